/*
 * Lists the stopwatch laps in the order they were added. Each lap is shown numbered from 1, and
 * positions past the laps draw as blank rows.
 */
package com.garleza.alarm.chronometer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.alarm.R;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.textsize.TextSizeWrapper;

import java.util.ArrayList;

/** The stopwatch's laps ("mm:ss:hh"), newest last. */
public class ChronoAdapter extends ListAbstractAdapter {

	private final ArrayList<String> laps = new ArrayList<String>();

	public ChronoAdapter(Context context, int itemLayout) {
		super(context, itemLayout);
	}

	public void addLaps(String lap) {
		laps.add(lap);
		notifyDataSetChanged();
	}

	public void clearLapsList() {
		laps.clear();
		notifyDataSetChanged();
	}

	/** The lap at position, or null past the laps. */
	public String getItemLabel(int position) {
		// Negative positions and positions at or past the lap count both give null.
		return position >= 0 && position < laps.size() ? laps.get(position) : null;
	}

	@Override
	public int getRealCount() {
		return laps.size();
	}

	@Override
	public Object getItem(int position) {
		String lap = getItemLabel(position);
		// The list gets an empty string instead of null for rows past the laps.
		return lap == null ? "" : lap;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(mItemLayout, null);
		}
		TextViewList content = (TextViewList) convertView.findViewById(R.id.garleza_alarm_content_list_body);
		content.setTextSize(TextSizeWrapper.getTextSize(0));
		String lap = getItemLabel(position);
		// Position 0 with lap 01:23:45 shows as 1. 01:23:45.
		content.setText(lap == null ? "" : (position + 1) + ". " + lap);
		// Only real laps get the item states; blank rows have them removed.
		if (lap != null) setStatesOnItem(content);
		else removeStatesOnItem(content);
		return convertView;
	}
}
