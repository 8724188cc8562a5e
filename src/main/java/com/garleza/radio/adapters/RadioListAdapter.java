/*
 * Turns a list of RadioItem entries into text rows, marking favorites with "* " and the radio
 * whose id matches the playing value with a prefix that blinks. setServiceStatus stores the
 * service mode and starts or stops the inner Handler. While active, the Handler posts itself every
 * 500 or 250 ms, flips radioLoadingDisplayValue and calls notifyDataSetChanged, so getView redraws
 * the prefix in its other state. setContent swaps the backing list and puts one placeholder entry
 * into an empty or null list, which getView and getItem show as localized "nothing present" text.
 */
package com.garleza.radio.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.radio.R;
import com.garleza.radio.utils.RadioItem;
import com.garleza.textsize.TextSizeWrapper;

import java.util.ArrayList;

/**
 * A bridge holding the link between a data model and the display.
 */
public class RadioListAdapter extends ListAbstractAdapter {

	private static final String TAG = RadioListAdapter.class.getSimpleName();

	private ArrayList<RadioItem> radios = new ArrayList<RadioItem>();
	private int playing = -1;
	private Context context = null; 
	private boolean paused = false;
	private final HandlerLoadingDisplay handlerLoadingDisplay = new HandlerLoadingDisplay();
	public boolean radioLoadingDisplayValue = true;

	private int serviceMode = -1;

	/**
	 * ViewHolder store data.
	 */
	static class ViewHolder
	{
		TextViewList content;
		float textSize = 0;
	}

	/**
	 * Constructor of Adapter
	 * @param appContext
	 */
	public RadioListAdapter(Context appContext) {
		// Calling the superclass constructor
		super(appContext, R.layout.garleza_radio_content_list_item);
		context = appContext;
	}

	/**
	 * Initialize the radios list.
	 * @param rads info about radio
	 */
	public void setContent(ArrayList<RadioItem> rads) {
		// The old list is cleared only when it is a different object, because clearing the same
		// object would also wipe the incoming content.
		if(radios != null && radios != rads){
			radios.clear();
		}
		radios = rads;
		// The list is never left empty: a placeholder named with the favorite_cheat string makes
		// getRealCount return 1, so one explanatory row shows.
		if(radios == null || (radios != null && radios.isEmpty())){
			if(radios == null)
				radios = new ArrayList<RadioItem>();
			radios.add(new RadioItem(context.getResources().getString(R.string.garleza_radio_favorite_cheat), context.getResources().getString(R.string.garleza_radio_favorite_cheat)));
		}
		notifyDataSetChanged();
	}

	/**
	 * Only stores the value, without a redraw; it is compared with RadioItem.getId in getView, not
	 * with a row index.
	 */
	public void setRadioPlayingPositionNoUpdate(int val)
	{
		playing  = val;
	}

	public void setCurrentRadio(int id)
	{
		playing = id;
	}

	public void setRadioPlayingPosition(int index){
		playing =index;
		notifyDataSetChanged();
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	// number of rows
	public int getCount() {
		// Pads the row count, so 5 radios give 35 rows; rows at or beyond radios.size are drawn
		// with empty text, and getItem returns "".
		return getRealCount() > 0 ?  getRealCount() + 30 : 0;
	}

	/**
	 * Give the name of the radio at the given position.
	 */
	public Object getItem(int position) {
		String name = "";

		if(position< getRealCount())
		{
			// For the placeholder, getItem returns entry [1] of the array, while getView displays
			// entry [0].
			name = radios.get(position).getName();
			if(name.equals(context.getResources().getString(R.string.garleza_radio_favorite_cheat)) )
				name = context.getResources().getStringArray(R.array.garleza_radio_nothing_present_in_list)[1];
		}
		else 
			name = "";

		return name;
	}
	/**
	 * Build the row showing the radio at the given position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		// will hold UI elements per row
		ViewHolder holder;

		// inflate android drawable.
		if (convertView == null) {
			convertView = mInflater.inflate(mItemLayout, null);

			holder = new ViewHolder();
			
			//The view 
			holder.content = (TextViewList)convertView.findViewById(R.id.garleza_radio_content_list_body);
			holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
			holder.textSize = TextSizeWrapper.getTextSize(0);
			
			convertView.setTag(holder);
		} else {
			
			holder = (ViewHolder) convertView.getTag();
			// A recycled row built with an older text size is dropped and inflated again, so a
			// size change shows on every row.
			if(holder.textSize != TextSizeWrapper.getTextSize(0))
			{
				//inflate android drawable.
				convertView = mInflater.inflate(mItemLayout, null);
				holder = new ViewHolder();
				//////////////////////////////////////////////////
				// setup UI elements
				///////////////////////////////////////////////
				//The textview with item 
				holder.content = (TextViewList)convertView.findViewById(R.id.garleza_radio_content_list_body);
				holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
				holder.textSize = TextSizeWrapper.getTextSize(0);
				convertView.setTag(holder);
			}
			
		}
		boolean tmp_bool = false;
		String radioName = "";

		if(position < radios.size())
		{
			//Build the string to display
			RadioItem radioInformation = radios.get(position);
			radioName = radioInformation.getName();
			if(radioName.equals(context.getResources().getString(R.string.garleza_radio_favorite_cheat)))
			{
				// tmp_bool marks the placeholder row so it never gets a playing or favorite
				// prefix.
				tmp_bool = true;
				radioName = context.getResources().getStringArray(R.array.garleza_radio_nothing_present_in_list)[0];
			}
			if(playing == radios.get(position).getId() && !tmp_bool)
			{
				if(serviceMode == 1)
				{
					// Each Handler tick flips radioLoadingDisplayValue, so with serviceMode 1 the
					// row alternates between "|| Name" and "   Name"; the spaces keep the name
					// from shifting sideways.
					if(radioLoadingDisplayValue)
						radioName = "|| "+radioName;
					else
						radioName = "   "+radioName;
				}
				else if(serviceMode == 0 || serviceMode == 3)
				{
					if(radioLoadingDisplayValue)
						radioName = "> "+radioName;
					else 
						radioName = "   "+radioName;
				}
				else
					radioName = ""+radioName;
			}
			// The favorite mark is added after the playing prefix, giving for example "* > Name".
			if(radioInformation.isFavorite() && !tmp_bool)
				radioName = "* "+radioName;
		}
		holder.content.setText(radioName);
		return convertView;
	}

	/**
	 * Return real count of the list 
	 */
	public int getRealCount() {
		int realCount = 0;
		// Any failure while reading the size counts as an empty list.
		try {
			realCount = radios.size();
		} catch (Throwable e) {
		}
		return realCount;
	}

	
	
	
	/**
	 * Test if the list is empty
	 */
	public boolean isEmpty() {
		return getRealCount() == 0;
	}

	/**
	 * Need update 
	 */
	public void needUpdate() {
	}

	/**
	 * Kill the handler in order to kill adapter
	 */
	public void release() {
		if(handlerLoadingDisplay != null){
			handlerLoadingDisplay.desactivate();
		}
	}

	/**
	 * Update the display
	 * @param mode
	 */
	private void sethandlerMode(int mode){
		// Mode 2 stops the blinking and triggers one redraw with the prefix in its current state.
		if(mode == 2)
		{
			if(handlerLoadingDisplay != null)
			{
				handlerLoadingDisplay.desactivate();
				notifyDataSetChanged();
			}

		}
		else
		{
			if(handlerLoadingDisplay != null)
				handlerLoadingDisplay.activate(mode);
		}
	}
	
	/**
	 * Descrive the status
	 * @param status
	 */
	public void setServiceStatus(int status)
	{
		serviceMode = status;
		switch(status)
		{
		case 0 :
			sethandlerMode(0);
			break;
		case 1 :
			sethandlerMode(1);
			break;
		case 2 :
			sethandlerMode(2);
			break;
		case 3 :
			sethandlerMode(3);
			break;
		default:
			break;
		}
	}

	/**
	 * Handler of loading display
	 *
	 */
	class HandlerLoadingDisplay extends Handler
	{
		private boolean isActive = false;
		private int mode = -1;
		/**
		 * Activate 
		 */
		public void activate(int selectionMode)
		{
			// Pending tick messages are removed first, so repeated calls never run two loops at
			// once; one message is then posted at once.
			mode = selectionMode;
			this.removeMessages(1);
			isActive = false;
			if(!isActive)
			{
				sendMessage(obtainMessage(1));
			}
			isActive = true;	
		}
		/**
		 * Desactivate
		 */
		public void desactivate()
		{
			// No message is removed here; the next pending tick sees isActive false and does not
			// post again, which ends the loop.
			isActive = false;
		}

		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case 1 :
				if(isActive)
				{
					// Modes 0 and 1 repeat every 500 ms and mode 3 every 250 ms; any other mode
					// toggles the display once and does not schedule another tick.
					if(mode == 0 || mode == 1){
						this.sendMessageDelayed(obtainMessage(1),500);
					}
					else 
					{
						if(mode == 3)
							this.sendMessageDelayed(obtainMessage(1),250);
					}

					radioLoadingDisplayValue = !radioLoadingDisplayValue;
					notifyDataSetChanged();
				}
				break;
			}
		}
	}

}
