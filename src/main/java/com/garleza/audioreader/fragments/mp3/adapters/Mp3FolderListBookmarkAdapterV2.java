/*
 * Supplies bookmark titles for an MP3 bookmark list in two forms. The display form swaps the time
 * placeholders for the letters h, m and s. The spoken form replaces the slash and each placeholder
 * with localized words. A position out of range gives an empty string.
 */
package com.garleza.audioreader.fragments.mp3.adapters;

import android.content.Context;
import android.util.Log;

import com.garleza.audioreader.R;
import com.garleza.audioreader.fragments.common.adapters.BookmarkAdapter;
import com.garleza.audioreader.fragments.common.objects.BookInfo;

public class Mp3FolderListBookmarkAdapterV2 extends BookmarkAdapter {

	public Mp3FolderListBookmarkAdapterV2(Context context, int layout, BookInfo infos)
	{
		super(context, layout, infos);
	}
	
	@Override
	public String getTitle(int position, boolean display)
	{
		String text;
		if (position >= getRealCount() || position < 0)
		{
			text="";
		}
		else
			if (getRealCount()==0 || bookmarks.get(0).getId()==-1)
			{
				text = mContext.getString(R.string.garleza_audioreader_has_no_mark);
			}
			else
				if (display)
				{
					// For example, "3/10 1$hours 5$minutes" becomes "3/10 1h 5m".
					text = getBookmark(position).getTitle().replace("$hours","h").replace("$minutes","m").replace("$seconds","s");
				}
				else
				{
					// The spoken form turns "3/10 1$hours" into "3 <of> 10 1 <hours> " with the
					// localized words; the seconds replacement adds no trailing space.
					text = getBookmark(position).getTitle().replace("/",
																	" "+mContext.getString(R.string.garleza_audioreader_speech_of)+" ")
														   .replace("$hours", 
																	" "+mContext.getString(R.string.garleza_audioreader_where_rest_hrs)+" ")
														   .replace("$minutes", 
																	" "+mContext.getString(R.string.garleza_audioreader_where_rest_min)+" ")	
														   .replace("$seconds", 
																	" "+mContext.getString(R.string.garleza_audioreader_where_rest_sec));
					Log.e("MP3","textDisplay="+text);
				}	
		return text;
	}
	
}
