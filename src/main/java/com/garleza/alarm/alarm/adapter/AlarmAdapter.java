/*
 * Turns the alarms read from a cursor into list rows, with an "add alarm" entry first so alarm i
 * sits at position i + 1. The constructor and rebuildList both fill the list through fillList,
 * which reads and closes the cursor. getView draws a short row from the first entry of each string
 * array, and getItem builds a longer text from the second entry. Each row's ViewHolder is rebuilt
 * when the global text size changes.
 */
package com.garleza.alarm.alarm.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.alarm.R;
import com.garleza.alarm.alarm.Alarm;
import com.garleza.alarm.alarm.provider.AlarmsProvider;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.textsize.TextSizeWrapper;

import java.util.ArrayList;

public class AlarmAdapter extends ListAbstractAdapter {

	private ArrayList<Alarm> alarms;
	private Context mContext;

	// Position in the list of the "Add alarm" button
	private int createAlarmLine = 0;

	static class ViewHolder {
		TextViewList content;
		float textSize = 0.0F; // Detect and update on text size change
	}

	public AlarmAdapter(Context context, int layoutResourceId, Cursor cursor) {
		super(context, layoutResourceId);

		alarms = new ArrayList<Alarm>();

		mContext = context;
		fillList(cursor);
	}

	/**
	 * Appends one Alarm per row, reading forward from the cursor's current position; a null cursor
	 * leaves the list unchanged.
	 */
	private void fillList(Cursor cursor) {
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Alarm alarm = new Alarm(cursor);
				alarms.add(alarm);
			}
			// The cursor is closed here, so callers must not reuse it after passing it in.
			cursor.close();
		}
	}

	@Override
	public int getRealCount() {
		// Adds one slot for the "add alarm" row, so an empty list still counts 1.
		return (alarms != null ? alarms.size() + 1 : 1);
	}

	@Override
	public Object getItem(int position) {
		String item = "";
		// Any failure is swallowed and "" is returned, because item is only assigned once the text
		// is complete.
		try {
			if (position == createAlarmLine)
				item = mContext.getResources().getStringArray(R.array.garleza_alarm_add_alarm)[1];
			else if (position < getRealCount()) {
				// Position 1 maps to index 0; the max guard keeps the index from going negative.
				Alarm alarmTmp = alarms.get(Math.max(position - 1, 0));
				int hour = alarmTmp.hour;
				int minute = alarmTmp.minutes;
				String message = alarmTmp.label;

				String time = "";
				if (!TextUtils.isEmpty(message))
					time += message + ", ";
				// Minutes are added only when non-zero and without padding: 7:00 gives "7" plus
				// the hour string, and 7:05 adds "5".
				time += hour + mContext.getString(R.string.garleza_alarm_hour_string) + (minute != 0 ? minute : "");
				// A snoozed alarm reads as enabled even when its enabled flag is false.
				if (!alarmTmp.enabled && !AlarmsProvider.i().hasAlarmBeenSnoozed(mContext.getSharedPreferences("AlarmPreference", Context.MODE_PRIVATE), alarmTmp.id))
					time += ", " + mContext.getResources().getStringArray(R.array.garleza_alarm_state_disabled)[1];
				else
					time += ", " + mContext.getResources().getStringArray(R.array.garleza_alarm_state_enabled)[1];
				time += ", " + alarmTmp.daysOfWeek.toString(mContext, false);

				item = time;
			}
		}
		catch (Throwable t) {}
		return item;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(mItemLayout, null);
			holder = new ViewHolder();
			holder.content = (TextViewList) convertView.findViewById(R.id.garleza_alarm_content_list_body);
			holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
			holder.textSize = TextSizeWrapper.getTextSize(0);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

			// A recycled row built at an older text size is dropped and a fresh one is inflated.
			if (holder.textSize != TextSizeWrapper.getTextSize(0)) {
				convertView = mInflater.inflate(mItemLayout, null);
				holder = new ViewHolder();
				holder.content = (TextViewList) convertView.findViewById(R.id.garleza_alarm_content_list_body);
				holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
				holder.textSize = TextSizeWrapper.getTextSize(0);
				convertView.setTag(holder);
			}
		}

		String alarmString = "";
		if (position == createAlarmLine)
			alarmString = "> " + mContext.getResources().getStringArray(R.array.garleza_alarm_add_alarm)[0];
		else if (position < getRealCount()) {
			Alarm alarmTmp = alarms.get(Math.max(position - 1, 0));
			// "* " marks rows that are enabled or snoozed, the same test getItem uses.
			if (alarmTmp.enabled || AlarmsProvider.i().hasAlarmBeenSnoozed(mContext.getSharedPreferences("AlarmPreference", Context.MODE_PRIVATE), alarmTmp.id))
				alarmString += "* ";
			String message = alarmTmp.label;
			if (!TextUtils.isEmpty(message))
				alarmString += message + " ";
			int hour = alarmTmp.hour;
			int minute = alarmTmp.minutes;
			// Both parts are zero-padded to two digits, so 7:05 shows as "07:05".
			alarmString += (hour <= 9 ? "0" + hour : hour) + ":" + (minute <= 9 ? "0" + minute : minute);
			alarmString += " " + alarmTmp.daysOfWeek.toString(mContext, true);
		}
		holder.content.setText(alarmString);

		// Positions at or past getRealCount get empty text and lose their states.
		if (position < getRealCount())
			setStatesOnItem(holder.content);
		else removeStatesOnItem(holder.content);

		return convertView;
	}

	/**
	 * Returning the list of alarms.
	 * @return The list of alarms.
	 */
	public ArrayList<Alarm> getAlarms() {
		// Returns the adapter's own list, so changes made through it change what the rows show.
		return alarms;
	}

	/**
	 * Clearing the list of alarms and re-creating it from an updated cursor.
	 * @param cursor The updated cursor.
	 */
	public void rebuildList(Cursor cursor) {
		alarms.clear();
		fillList(cursor);
		notifyDataSetChanged();
	}

	/**
	 * Deleting the specified alarm.
	 * @param idToDelete The ID of the alarm to delete.
	 */
	public void deleteElement(int idToDelete) {
		// Removes matching alarms from this list only; unlike rebuildList it does not notify
		// observers.
		for (int i = 0; i < alarms.size(); i++)
			if (alarms.get(i).id == idToDelete)
				alarms.remove(i);
	}
}
