/* Replacement for the DAISY reader library's book utilities: finds a DAISY 2.02 book's NCC file. */
package com.ader.utilities;

import java.io.File;

public class DaisyBookUtils {
	/** The name of the folder's NCC file (ncc.html, in any case), or null when it has none. */
	public static String getNccFileName(File folder) {
		String[] names = folder.list();
		if (names != null) {
			for (String name : names) {
				if (name.equalsIgnoreCase("ncc.html")) return name;
			}
		}
		return null;
	}
}
