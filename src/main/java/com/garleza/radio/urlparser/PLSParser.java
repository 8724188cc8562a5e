/*
 * Downloads a PLS playlist from a URL and passes the text after the first '=' of every trimmed
 * line to PlayListParser.parse. Keys other than FileN are fed in too, and they are dropped only
 * when their value classifies as unknown. Lines with no '=' or starting with it, such as section
 * headers, are skipped. A failure is logged and ends the read, and earlier entries stay in the
 * list.
 */
package com.garleza.radio.urlparser;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

class PLSParser
{
	public static String TAG = "PLSParser";
	
    // PLS Parser : entries look like FileN=<url>
    static void parsePLS ( final String aPath, final List<String> urlPaths )
    {
        BufferedReader reader = null;
     
        try
        {
         	// URL
        	final URL url = new URL( aPath );
        	
         	// Read file
        	final URLConnection connection = url.openConnection ();
        	connection.setConnectTimeout ( 5000 );
     		reader = new BufferedReader ( new InputStreamReader( connection.getInputStream() ) );

     		String line = reader.readLine ();
            while ( line != null )
            {
                line = line.trim ();  
                
                // RegExp like FileXXX=value
                int lIdx = line.indexOf ( '=' );
                // For Title1=My Radio, the value My Radio has no dot and no http prefix, so it is
                // classified unknown and ignored.
                if ( lIdx > 0 )
                {
                	PlayListParser.parse( line.substring ( lIdx + 1 ), urlPaths );
                }

                // Next line
                line = reader.readLine ();
            }
        }
        catch ( final Exception lException )
        {
            // Bug report ! Log it !
            Log.e ( TAG, "Issue while parsing " + aPath, lException );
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
