/*
 * EOL is the platform line separator, or "\n" when that property is not set.
 */
package com.garleza.filemanager.reader.parser.rtf.constants;

public class Constants {

	public static final String EOL = System.getProperty("line.separator", "\n");
	
}
