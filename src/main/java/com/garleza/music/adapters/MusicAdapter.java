/*
 * Adapts a music library cursor to a list, showing one column chosen by the filter type. Artist
 * and album lists get one extra "all" row before the cursor rows, so every position is shifted by
 * additionnalRow. getCount reports 30 more rows than the real data, and getView draws those as
 * blank items without item states. Rows show only after setCursor, which notifies the first-loaded
 * listener and refreshes the list.
 */
package com.garleza.music.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.music.R;
import com.garleza.music.helper.MusicHelper;
import com.garleza.textsize.TextSizeWrapper;

public class MusicAdapter extends ListAbstractAdapter
{ 
	private Cursor cursor;
	/**
	 * -1 means no song is playing, so no track row gets the "* " mark.
	 */
	private long currentSongID = -1;
	
	/**
	 * 1 for ARTIST and ALBUM lists, where position 0 is the "all" row; 0 otherwise.
	 */
	private int additionnalRow = 0;
	
	private MusicHelper.FirstLoadedCursorsInterface mListener; 
	
	private MusicHelper.FILTER_TYPE filterType;
	private String displayDataColumn;
	private String idColumn;
	private String countColumn;
	
	public MusicAdapter(Context context, int layout, MusicHelper.FILTER_TYPE filterType)
	{		
		super(context, layout);
		
		this.filterType = filterType;		
		this.displayDataColumn = MusicHelper.getDisplayDataColumn(this.filterType);
		this.idColumn = MusicHelper.getIDColumn(this.filterType);
		this.countColumn = MusicHelper.getCountColumn(this.filterType);
		
		if (this.filterType == MusicHelper.FILTER_TYPE.ARTIST || this.filterType == MusicHelper.FILTER_TYPE.ALBUM) {
			this.additionnalRow = 1;
		}
	}
	
	public void setFirstLoadedCursorsListener(MusicHelper.FirstLoadedCursorsInterface listener) {
		this.mListener = listener;
	}


	/////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////
	/////////Function for adapter's behavior/////////////////
	/////////////////////////////////////////////////////////
	@Override
	public int getRealCount() {
		int count = 0;
		try {
			// While the cursor is null this throws, the Throwable is caught and the count stays 0.
			count = this.cursor.getCount() + additionnalRow;
		}
		catch (Throwable ignore) {}
		return count;
		//returning incorrect value (cursor not ready) can crash app
	}
	/////////////////////////////////////////////////////////
	//These overriden function must be here because they are 
	//called in base parent // so we must overide this one 
	//with the same behavior for all adapter     //////////////
	
	  
	@Override
	public int getCount() {
		// Example: an ALBUM cursor with 5 rows gives a real count of 6 and getCount 36; positions
		// 6 to 35 are padding rows. An empty or missing cursor gives 0, not 30.
		return getRealCount() > 0 ?  getRealCount()+30 : 0; //return 0 if cursor == null or if it doesnt contain anything
	}
	/////////////////////////////////////////////////////////

	@Override
	public boolean isEmpty() {
		return getRealCount() == 0;
	}
	 
	/**
	 * The "all" row returns the IDs of every cursor row, a data row returns its own ID in a
	 * one-element array, and padding rows get null. This moves the cursor, so callers must not
	 * rely on its previous position.
	 */
	public long[] getIDs(int position)
	{
		long[] ls = null;

		if (position < additionnalRow) {
			final int n = this.cursor.getCount();		
	        ls = new long[n];
	        
	        for (int i = 0; i < n; i++) {
	        	this.cursor.moveToPosition(i);
	            ls[i] = this.cursor.getInt(this.cursor.getColumnIndex(idColumn));
	        }
	    } 
		else if (position < getRealCount()) {
			// The cursor is moved only when needed, shifted by the extra row. Example: in ALBUM,
			// position 3 reads cursor row 2.
			if (this.cursor.getPosition() != position-additionnalRow) {
				this.cursor.moveToPosition(position-additionnalRow);
			}
			ls = new long[] { this.cursor.getInt(this.cursor.getColumnIndex(idColumn)) };
		}
        return ls;
	}
	  
    @Override
    public Object getItem(int position)
	{
		String o = "";
		
		try {
			if (position < additionnalRow) {
				// The "all" row's item is entry 1 of this array, while getView displays entry 0
				// for the same row.
				o = this.mContext.getResources().getStringArray(R.array.garleza_music_list_all)[1];
			}
			else if (position < getRealCount()) {
				if (this.cursor.getPosition() != position-additionnalRow) {
					this.cursor.moveToPosition(position-additionnalRow);
				}				
				o = this.cursor.getString(this.cursor.getColumnIndex(this.displayDataColumn));
		    }
			else {
				// Padding rows beyond the real data show empty text.
				return "";
			}
		}
		catch (Throwable ignore) {
			//Avoid crash when cursor is not ready and adapter ask for objects ...
		}
		
		return o;
	}

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) 
    { 
    	ViewHolder viewHolder = null;
		if (convertView == null)         
        {
            convertView = this.mInflater.inflate(this.mItemLayout, null);
            viewHolder = new ViewHolder();
			viewHolder.content = (TextViewList) convertView.findViewById(R.id.garleza_music_content_list_body);
			viewHolder.content.setTextSize(TextSizeWrapper.getTextSize(0));
			viewHolder.textSize = TextSizeWrapper.getTextSize(0);
			convertView.setTag(viewHolder);
        } else {
        	// A reused view keeps the text size it was inflated with. If the global size has
        	// changed since then, a fresh view is inflated instead of restyling the old one.
        	viewHolder = (ViewHolder) convertView.getTag();
        	//Text size of convertView has changed !, we need to create new view !
        	if (viewHolder.textSize != TextSizeWrapper.getTextSize(0)) {
        		convertView = this.mInflater.inflate(this.mItemLayout, null);                
        		viewHolder = new ViewHolder();
    			viewHolder.content = (TextViewList) convertView.findViewById(R.id.garleza_music_content_list_body);
    			viewHolder.content.setTextSize(TextSizeWrapper.getTextSize(0));
    			viewHolder.textSize = TextSizeWrapper.getTextSize(0);
    			convertView.setTag(viewHolder);
        	}
        }
		
		//Setting data
		String displayData = (String) getItem(position);
		long[] IDs = getIDs(position);
		
		if (position < additionnalRow) {
			displayData = this.mContext.getResources().getStringArray(R.array.garleza_music_list_all)[0];
		}
		// Only track lists mark the playing song; there additionnalRow is 0, so IDs holds the
		// row's single ID. The null check skips padding rows.
		if (this.filterType == MusicHelper.FILTER_TYPE.TRACK && IDs != null && IDs[0] == this.currentSongID) { //is it the current song ? display "*" stuff
			displayData = "* "+displayData;
		}
		
		// Real rows get item states and padding rows have them removed, since recycled views may
		// carry either.
		if (position < getRealCount()) {
			setStatesOnItem(viewHolder.content);
		} else {
			removeStatesOnItem(viewHolder.content);
		}
		
		viewHolder.content.setText(displayData);
        
        return convertView;
    }
    
    public void setCursor(Cursor cursor) 
    {
    	this.cursor = cursor;
    	checkCursorsLoaded();
    }
    
    public void setCurrentSongID(long currentSongID) 
    {
    	this.currentSongID = currentSongID;
    	notifyDataSetChanged();
    }
    
    /**
     * Does nothing while the cursor is null. The listener fires on every non-null setCursor, not
     * just the first.
     */
    public void checkCursorsLoaded()
	{ 	
		if (this.cursor != null) 
		{
			if (mListener != null) {
				this.mListener.onFirstLoadedCursors();
			}
			
			//Cursors initialised => ready to display
	    	notifyDataSetChanged();
		}
	}
	
	/**
	 * textSize records the size a view was inflated with, so getView can spot stale recycled
	 * views.
	 */
	static class ViewHolder {		
		TextViewList content;
		float textSize = 0;
	}
}
