/*
 * Backs the timer options list with four fixed rows (minutes, seconds, ringtone, start), each a
 * label paired with a display value. The constructor builds both lists once from the
 * "SHARED_CLOCK" preferences. The setters replace a value by row index and refresh the list, while
 * the get...Content methods read the stored preferences rather than the displayed values. getView
 * binds each position to two text views and rebuilds a recycled row whenever the global text size
 * has changed since it was inflated.
 */
package com.garleza.alarm.timer.adapter;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.alarm.R;
import com.garleza.alarm.mainutils.ClockPreferences;
import com.garleza.alarm.mainutils.UriUtils;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.textsize.TextSizeWrapper;

import java.util.ArrayList;

public class DynamicOptionTimerAdapter extends ListAbstractAdapter {

	 private Context context = null;
	
	 /**
	  * Labels and values are parallel lists indexed by row: 0 minutes, 1 seconds, 2 ringtone, 3
	  * start. getRealCount uses the label count for both, so the two must stay the same length.
	  */
	 private ArrayList<String> itemLabels = null;
	 private ArrayList<String> itemValues = null;

	/**
	 * Caches a row's two text views plus the text size they were built with, so getView can tell
	 * when a recycled row is stale.
	 */
	static class ViewHolder {
		TextViewList content_label;
		TextViewList content_value;
		float textSize = 0;
	}
	
	public DynamicOptionTimerAdapter(Context parent) {

		super(parent, R.layout.garleza_alarm_two_content_list_item);

		this.context = parent;

		itemLabels = new ArrayList<String>();
		itemLabels.add(parent.getString(R.string.garleza_alarm_timer_param_minutes));
		itemLabels.add(parent.getString(R.string.garleza_alarm_timer_param_seconds));
		itemLabels.add(parent.getString(R.string.garleza_alarm_timer_param_ringtone));
		itemLabels.add(parent.getString(R.string.garleza_alarm_timer_param_start));
		
		itemValues = new ArrayList<String>();

		// Saved hours are folded into the minutes row: hour_saved "1" and minute_saved "30"
		// display as "90". With no minute_saved the row shows "0" even if hours were saved.
		if(getDataSave("minute_saved") != null){
			if(getDataSave("hour_saved") != null){
				Integer value = Integer.parseInt(getDataSave("minute_saved"))
						+ 60 * Integer.parseInt(getDataSave("hour_saved"));
				itemValues.add(value.toString());
			}
			else
				itemValues.add(getDataSave("minute_saved"));
		}
		else
			itemValues.add("0");
		
		if(getDataSave("second_saved") != null){
			itemValues.add(getDataSave("second_saved"));
		}
		else
			itemValues.add("0");
		
		// ringtone
		if(getDataSave("ringtone_saved") != null){
			System.out.println("ringtone Uri saved:"+getDataSave("ringtone_saved"));
			// A saved ringtone path is turned into a Uri and resolved to its title; a path that no
			// longer resolves shows a fixed not-found text.
			String name = UriUtils.getRingtoneName(getContext(), UriUtils.getUriFromRingtoneStringPath(getDataSave("ringtone_saved")));
			if(name != null)
				itemValues.add(name);
			else
				itemValues.add("Sound selected not found");
		}
		else{
			// With nothing saved, the system default alarm sound is looked up and, when present,
			// persisted as ringtone_saved, so the fragment's ringtone chooser later starts from
			// it.
			Uri currentRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(getContext(), RingtoneManager.TYPE_ALARM);
			
			if(currentRingtoneUri != null)
				ClockPreferences.saveData(getContext(), "SHARED_CLOCK", "ringtone_saved", currentRingtoneUri.toString());
			String name = (currentRingtoneUri != null) ? UriUtils.getRingtoneName(getContext(), currentRingtoneUri) : null;
			if(name != null)
				itemValues.add(name);
			else
				itemValues.add("None");
		}
		
		
		// start button
		itemValues.add("");
	}
	
	private Context getContext(){
		return context;
	}
	
	private String getDataSave (String tag) {
	    return ClockPreferences.getDataSave(getContext(), "SHARED_CLOCK", tag);
	}
	
	private void saveData (String tag, String data) {
		ClockPreferences.saveData(getContext(), "SHARED_CLOCK", tag, data);
	}
	
	public void setHoursContent(String value){
	}
	
	/**
	 * Only the displayed value changes; nothing is written to preferences, so getMinutesContent
	 * keeps returning the stored value.
	 */
	public void setMinutesContent(String value){
		itemValues.set(0, value);
        notifyDataSetChanged();
	}
	
	public void setSecondsContent(String value){
		itemValues.set(1, value);
        notifyDataSetChanged();
	}
	
	/**
	 * Unlike the minute and second setters, this one also persists the path, so the choice is both
	 * shown and kept.
	 */
	public void setRingtoneContent(String path){
		
		itemValues.set(2, UriUtils.getRingtoneName(getContext(), UriUtils.getUriFromRingtoneStringPath(path)));
		notifyDataSetChanged();
		
		saveData("ringtone_saved", path);
	}
	
	/**
	 * Each getter reads preferences on every call and falls back to "0", so callers'
	 * Integer.parseInt never receives null.
	 */
	public String getHoursContent(){
		return (getDataSave("hour_saved") != null) ? getDataSave("hour_saved") : "0";
	}
	
	public String getMinutesContent(){
		return (getDataSave("minute_saved") != null) ? getDataSave("minute_saved") : "0";
	}
	
	public String getSecondsContent(){
		return (getDataSave("second_saved") != null) ? getDataSave("second_saved") : "0";
	}
	
    /**
     * Positions at or past the row count return null, which getView renders as empty text with its
     * states removed.
     */
    public String getItemLabel (int position) {
        return position < getRealCount() ?
        	itemLabels.get(position) : null;
    }
    
    public String getItemValue (int position) {
        return position < getRealCount() ?
   		itemValues.get(position) : null;
    }

	/**
	 * Returns the row label, or an empty string for out-of-range positions.
	 */
	@Override
	public Object getItem(int position) {
		
		String item = getItemLabel(position);
        if (item == null) item = "";
        return item;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
        
		// A fresh row is inflated, and its holder is stored as the view tag for reuse.
		if (convertView == null) {
			
            convertView = mInflater.inflate(mItemLayout, null);
            holder = new ViewHolder();
            
            holder.content_label = (TextViewList) convertView.findViewById(R.id.garleza_alarm_content_label);
            holder.content_label.setTextSize(TextSizeWrapper.getTextSize(0));
            
            holder.content_value = (TextViewList) convertView.findViewById(R.id.garleza_alarm_content_value);
            holder.content_value.setTextSize(TextSizeWrapper.getTextSize(0));
            
            holder.textSize = TextSizeWrapper.getTextSize(0);
            convertView.setTag(holder);
        }
		else {
			
			holder = (ViewHolder) convertView.getTag();
            // A recycled row built at an older text size is discarded and reinflated, so a size
            // change reaches rows already on screen.
            if(holder.textSize != TextSizeWrapper.getTextSize(0)) {
            	
                convertView = mInflater.inflate(mItemLayout, null);
                holder = new ViewHolder();
                
                holder.content_label = (TextViewList) convertView.findViewById(R.id.garleza_alarm_content_label);
                holder.content_label.setTextSize(TextSizeWrapper.getTextSize(0));
                
                holder.content_value = (TextViewList) convertView.findViewById(R.id.garleza_alarm_content_value);
                holder.content_value.setTextSize(TextSizeWrapper.getTextSize(0));
                
                holder.textSize = TextSizeWrapper.getTextSize(0);

                convertView.setTag(holder);
            }   
		}
		
        String label = getItemLabel(position);
        if (label != null) {
        	
        	setStatesOnItem (holder.content_label);
        	holder.content_label.setText(label);
        }
        else {
        	
        	removeStatesOnItem(holder.content_label);
            holder.content_label.setText("");
        }
        
		String value = getItemValue(position);
        if (value != null) {
        	
        	setStatesOnItem (holder.content_value);
        	holder.content_value.setText(value);
        }
        else {
        	
        	removeStatesOnItem(holder.content_value);
            holder.content_value.setText("");
        }
		
		return convertView;
	}
	
    @Override
    public int getRealCount () {
        // Any failure reading the label list counts as zero rows, which also makes isEmpty true.
        int count = 0; try { count = itemLabels.size(); } catch(Throwable tr) { }
        return count;
    }
    
    @Override
    public boolean isEmpty () {
        return (getRealCount () == 0);
    }
}
