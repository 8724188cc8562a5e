package com.garleza.radio.urlparser;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PlayListParser
{
	/** Playlists currently being read on this thread */
	private static final ThreadLocal<Set<String>> OPENED_PLAYLISTS = new ThreadLocal<Set<String>>()
	{
		// Each thread gets its own empty set, so parses on other threads never block each other's
		// playlists.
		@Override
		protected Set<String> initialValue ()
		{
			return new HashSet<String>();
		}
	};

	/**
     * Enum type to manage File Type.
     * It contains available extension
     * 
     */
    public enum PathType
    {
        /**
         * obtainPathType takes the first constant whose extension matches. A found extension
         * always starts with a dot, so NO_EXTENTION comes only from the explicit branches and
         * UNKNOWN, with null, never matches.
         */
        M3U(".m3u", false),
        MP3(".mp3", true),
        OGG(".ogg", true),
        PLS(".pls", false),
        NO_EXTENTION("", true),
        UNKNOWN(null, false),
        ASX(".asx", false);

        /**
         * @param aPath
         * @return PathType
         */
        public static PathType obtainPathType ( final String aPath )
        {
            // Check for last occurrence of dot ( which would indicate the file extension
            final int lLastDotIdx = aPath.lastIndexOf ( '.' );
            final int lLastSepIdx = aPath.lastIndexOf ( '/' );
            final int lSchemeIdx = aPath.indexOf ( "://" );

            final PathType lType;
            if ( lLastDotIdx < 0 )
            {
                // No extension for sure !
            	if ( aPath.startsWith("http") )
            	{
            		lType = NO_EXTENTION;
            	}
            	else
            	{
            		lType = UNKNOWN;
            	}
            }
            else
            {
                // If last slash appears AFTER last dot:
                // then it means the dot is contained in the Path but is not an extension dot.
                // Same when the only slashes are those of the scheme: the dot is in the host.
                if ( (lLastSepIdx >= 0) && ( (lLastDotIdx < lLastSepIdx)
                        || ( (lSchemeIdx >= 0) && (lLastSepIdx == lSchemeIdx + 2) ) ) )
                {
                    lType = NO_EXTENTION;
                }
                else
                {
                	// -- get the extension
                	// remove what appears after a ? sign
                	int idxMarkSign = aPath.indexOf('?', lLastDotIdx);
                	if (idxMarkSign<0)
                	{
                		idxMarkSign = aPath.length();
                	}
                    // Lower-cased so ".MP3" matches; the '?' is searched only after the last dot.
                    final String lExtension = aPath.substring ( lLastDotIdx, idxMarkSign ).toLowerCase();
                    
                    // Compare extension with defined one
                    PathType lTmp = UNKNOWN;
                    for ( final PathType lCurType : values() )
                    {
                        if ( lExtension.equals( lCurType.extention ) )
                        {
                            lTmp = lCurType;
                            break;
                        }
                    }

                    // Fill output var
                    lType = lTmp;
                }
            }
            
            return lType;
        }

        // -----------------------------------------------------
        // -- instance

        /** Managed Extension */
        private final String extention;
        /** Indicate if the managed type is a music */
        private final boolean isMusic;

        /**
         * Private constructor
         * 
         * @param aExtenstion
         * @param aIsMusic Indicate if the managed type is a music
         */
        private PathType ( final String aExtenstion, final boolean aIsMusic )
        {
            this.extention = aExtenstion;
            this.isMusic = aIsMusic;
        }
    }

    // -----------------------------------------------------
    /**
     * @param aPath
     * @param urlPaths receives the found sources
     */
    static void parse ( final String aPath, final List<String> urlPaths )
    {
    	Log.v("PlayListParser", "PARSE : " + aPath);
        // Get its type
        final PathType lType = PathType.obtainPathType ( aPath );

        // A playlist already being read higher up is not read again
        final boolean lIsPlayList = ( lType == PathType.M3U || lType == PathType.PLS || lType == PathType.ASX );
        final Set<String> lOpened = OPENED_PLAYLISTS.get();
        // add returns false when this exact string is already open higher up, so a playlist
        // listing itself or its parent ends the cycle. Another spelling of the same URL is read
        // again.
        if ( lIsPlayList && !lOpened.add ( aPath ) )
        {
        	Log.w("PlayListParser", "Ignore nested path : " + aPath);
        	return;
        }

        try
        {
            switch ( lType )
            {
                // -- Direct Media files
                case MP3:
                case OGG:
                case NO_EXTENTION:
                	// Added as-is and not tracked, so the same media path can appear more than
                	// once.
                	urlPaths.add ( aPath );
                    break;

                // -- Playlist format
                case M3U:
                	M3UParser.parseM3U(aPath, urlPaths);
                    break;

                case PLS:
                	PLSParser.parsePLS(aPath, urlPaths);
                    break;
                    
                case ASX:
                	ASXParser.parseASX(aPath, urlPaths);
                    break;
                    
                case UNKNOWN:
                	Log.w("PlayListParser", "Ignore path : " + aPath);
                	break;
                
                default:
                    break;
            }
        }
        finally
        {
            // Removed even when a parser throws, so a sibling listing the same playlist reads it
            // again and the set is empty after the top call.
            if ( lIsPlayList )
            {
                lOpened.remove ( aPath );
            }
        }
    }
    
    
    /**
     * Returns a fresh list in depth-first document order; empty when nothing is found.
     */
    public static List<String> parse ( final String aPath )
    {
    	final List<String> urlPaths = new ArrayList<String>();
    	parse(aPath, urlPaths);
    	return urlPaths;
    }
}
