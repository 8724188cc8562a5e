/*
 * Downloads an ASX playlist from a URL and appends to the caller's list the text between the first
 * and last double quote of each trimmed line that starts with "<ref href", compared
 * case-insensitively. Unlike the M3U and PLS readers, these values are added as they are and never
 * go back through PlayListParser.parse, so they are not classified or expanded. A failure is
 * logged and ends the read, and entries already added stay in the list.
 */
package com.garleza.radio.urlparser;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

class ASXParser
{
	// ASX Parser : keeps the quoted target of each <ref href="..." /> line
    static void parseASX ( final String aPath, final List<String> urlPaths )
	{
        BufferedReader reader = null;
     
        try
        {
         	// URL
        	final URL url = new URL(aPath);
         	
         	// Read file
        	final URLConnection connection = url.openConnection ();
        	// The 5-second limit applies only to opening the connection.
        	connection.setConnectTimeout ( 5000 );
     		reader = new BufferedReader ( new InputStreamReader ( connection.getInputStream() ) );
        
            // Read all lines of the playlist
     		String line = reader.readLine ();
            while ( line != null )
            {
                line = line.trim ();

                // Keep only non-empty reference lines
                if ( (line.length() > 0) && ( line.toLowerCase().startsWith("<ref href") ) )
                {
                	// <ref href="http://something" />
                	String valueSubString = "";
                	final int begin = line.indexOf("\"");
                	final int end = line.lastIndexOf("\"");
                	if ( begin > 0 && end > 0 )
                	{
                		valueSubString = line.substring(begin + 1, end);
                	}
                	
                	urlPaths.add(valueSubString);
                	Log.d ( "ASXParser","parseASX : >" + valueSubString + "<");
                }

                // Next line
                line = reader.readLine();
            }
        }
        catch ( final Exception lException )
        {
            // Bug report ! Log it !
            Log.e ( "ASXParser", "Issue while parsing " + aPath, lException );
        }
        finally
        {
            // Close Reader, if any
            if ( reader != null )
            {
                try
                {
                    reader.close();
                }
                catch ( final Exception lException )
                {
                    // Ignore
                }
            }
        }
    }
}
