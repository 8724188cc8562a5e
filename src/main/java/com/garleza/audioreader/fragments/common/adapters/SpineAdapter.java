/*
 * Abstract adapter for a chapter list. Position 0 is a header showing the current level as
 * localDepth plus one, and the spine entries follow, each shifted up by one position. Subclasses
 * implement initList to rebuild the entries, usually through setContent. incrementDepth moves to
 * the next level and wraps back to the first after the last.
 */
package com.garleza.audioreader.fragments.common.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.audioreader.R;
import com.garleza.audioreader.fragments.epub.utilities.SpineStruct;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.textsize.TextSizeWrapper;

import java.util.ArrayList;

public abstract class SpineAdapter extends ListAbstractAdapter {
	/**
	 * Number of levels. It starts at 0 and must be positive before incrementDepth is called,
	 * because the modulo by zero would throw ArithmeticException.
	 */
	protected int depth = 0;
	/**
	 * Zero-based current level. It is shown one-based, so 0 appears as level 1.
	 */
	protected int localDepth = 0;
	protected ArrayList<SpineStruct> spineReferences = new ArrayList<SpineStruct>();
	
	public SpineAdapter(Context context, int layout) {
		super(context, layout);
	}
	
	public void setContent(ArrayList<SpineStruct> spineReferences){
		this.spineReferences = spineReferences;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Position 0 is the header and returns null. Position n maps to entry n-1.
	 */
	public SpineStruct getSpineReference(int position) {
		if (position < getRealCount() && position > 0) {
			return spineReferences.get(position-1);
		}
		return null;
	}

	@Override
	public Object getItem(int position) {
		if (position < getRealCount()) {
			if(position == 0){
				// Item text for the header is the level label and localDepth plus one. The row
				// drawn by getView adds asterisks around it.
				return mContext.getString(R.string.garleza_audioreader_ch_level) + " " + (localDepth + 1);
			}else{
				return spineReferences.get(position-1).getTitle();
			}
		}
		return "";
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;

        if (view == null) {
            view = mInflater.inflate(mItemLayout, null);
            holder = new ViewHolder();
            holder.content = (TextViewList) view.findViewById(R.id.garleza_audioreader_content_list_body);
            holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
            holder.textSize = TextSizeWrapper.getTextSize(0);
           	view.setTag(holder);
       }else {
            holder = (ViewHolder) view.getTag();

            if(holder.textSize != TextSizeWrapper.getTextSize(0)){
            	view = mInflater.inflate(mItemLayout, null);
                holder = new ViewHolder();
                holder.content = (TextViewList) view.findViewById(R.id.garleza_audioreader_content_list_body);
                holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
                holder.textSize = TextSizeWrapper.getTextSize(0);
               	view.setTag(holder);
            }
       }

		String display = "";
		if (position < getRealCount()) {
			if(position == 0){
				display = "* " +  mContext.getString(R.string.garleza_audioreader_ch_level) + " " + (localDepth + 1) + " *";
			}else{
				display = spineReferences.get(position-1).getTitle();
			}
		}
		if (position < getRealCount()) {
			holder.content.setText(display);
			setStatesOnItem(holder.content);
		} else {
			holder.content.setText("");
			removeStatesOnItem(holder.content);
		}
       
		return view;
    }

	@Override
	public int getRealCount() {
		try {
			// The 1 is for the header row, so an empty list still gives 1.
			return spineReferences.size()+1;
		} catch (Throwable e) {
		}
		return 1;
	}

	public void incrementDepth(){
		// With depth 3, repeated calls go 0, 1, 2, 0, and the entries are reloaded after each
		// step.
		localDepth = (localDepth + 1)%depth;
		
		initList();
	}

	abstract public void initList();
	
	static class ViewHolder {
		TextViewList content;
        float textSize = 0;
	}

}
