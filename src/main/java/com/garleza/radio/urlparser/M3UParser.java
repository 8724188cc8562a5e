/*
 * Downloads an M3U playlist from a URL and hands each trimmed line that is neither blank nor a #
 * line to PlayListParser.parse. That call adds direct media links to the shared list, reads nested
 * playlists recursively, and logs and drops unknown paths. A failure stops reading and is logged,
 * but entries already added stay in the list.
 */
package com.garleza.radio.urlparser;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

class M3UParser
{
    // M3U Parser
    static void parseM3U ( final String aPath, final List<String> urlPaths )
    {
        BufferedReader reader = null;
     
        try
        {
         	// URL
        	final URL url = new URL(aPath);
        	
         	// Read file
        	final URLConnection connection = url.openConnection ();
        	connection.setConnectTimeout ( 5000 );
     		reader = new BufferedReader ( new InputStreamReader ( connection.getInputStream() ) );
        
            // Read all lines of the playlist
     		String line = reader.readLine ();
            while ( line != null )
            {
                line = line.trim ();
                
                // Check comment or new line
                if ( line.length() > 0 && !line.startsWith("#") )
                {
                	// Nested playlists are read on the same thread, so PlayListParser's
                	// thread-local set of open playlists stops a playlist that lists itself from
                	// looping.
                	PlayListParser.parse(line, urlPaths);
                }

                // Next line
                line = reader.readLine();
            }
        }
        catch ( final Exception lException )
        {
            // Bug report ! Log it !
            Log.e ( "M3UParser", "Issue while parsing " + aPath, lException );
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
