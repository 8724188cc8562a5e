/*
 * Presents one alarm as a fixed form of seven rows: time, label, days, ringtone, vibrate,
 * progressive ringtone and a submit row. A list position is used directly as the index into
 * fields. getView fills each row's label and value from the first entry of the matching string
 * array, and getItem builds one line for the same row from the second entry. A null alarm is
 * tolerated: values fall back to empty text or the disabled state. getEditField lets callers find
 * which field a tapped position belongs to.
 */
package com.garleza.alarm.alarm.adapter;

import android.content.Context;
import android.media.RingtoneManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.alarm.R;
import com.garleza.alarm.alarm.Alarm;
import com.garleza.alarm.alarm.helper.AlarmHelper;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.textsize.TextSizeWrapper;

import java.util.ArrayList;

public class AlarmFieldsAdapter extends ListAbstractAdapter {

	private ArrayList<AlarmHelper.EditField> fields;
	private Alarm alarm;
	private Context mContext;

	static class ViewHolder {
		TextViewList label;
		TextViewList text;
		float textSize = 0.0F; // Detect and update on text size change
	}

	public AlarmFieldsAdapter(Context context, int layoutResourceId, Alarm alarm) {
		super(context, layoutResourceId);

		this.alarm = alarm;
		mContext = context;

		fields = new ArrayList<AlarmHelper.EditField>();

		// The order of these additions sets the row order and what getEditField returns for each
		// position.
		fields.add(new AlarmHelper.EditField(AlarmHelper.DATATYPE.TIME));
		fields.add(new AlarmHelper.EditField(AlarmHelper.DATATYPE.NAME));
		fields.add(new AlarmHelper.EditField(AlarmHelper.DATATYPE.DAYS));
		fields.add(new AlarmHelper.EditField(AlarmHelper.DATATYPE.RINGTONE));
		fields.add(new AlarmHelper.EditField(AlarmHelper.DATATYPE.VIBRATE));
		fields.add(new AlarmHelper.EditField(AlarmHelper.DATATYPE.PROG_RING));
		fields.add(new AlarmHelper.EditField(AlarmHelper.DATATYPE.SUBMIT));
	}

	@Override
	public int getRealCount() {
		int count = 0;
		// Guarded so a null list counts as zero rows instead of throwing.
		try {
			count = fields.size();
		}
		catch (Throwable t) {}

		return count;
	}

	@Override
	public Object getItem(int position) {
		String item = "";
		try {
			// Positions past the last field and any exception below both yield the empty string.
			if (fields != null && position < fields.size()) {
				switch (fields.get(position).type) {
					case TIME:
						// Minutes are left out when zero: 7:00 reads as "7", a space, the hour
						// string and a trailing space.
						item = mContext.getResources().getStringArray(R.array.garleza_alarm_snooze_field_time)[1] + " " + (alarm != null ? alarm.hour + " " + mContext.getString(R.string.garleza_alarm_hour_string) + " " + ((alarm.minutes != 0) ? alarm.minutes : "") : "");
						break;
					case NAME:
						item = mContext.getString(R.string.label_description) + " " + (alarm != null && !TextUtils.isEmpty(alarm.label) ? alarm.label : "");
						break;
					case DAYS:
						item = mContext.getResources().getStringArray(R.array.garleza_alarm_snooze_field_days)[1] + " " + (alarm != null ? alarm.daysOfWeek.toString(mContext, false) : "");
						break;
					case RINGTONE:
						String title = "";
						if (alarm != null) {
							// Text before the first "(" is removed along with every parenthesis,
							// so "Default (Chime)" becomes "Chime"; titles without "(" are kept
							// whole.
							title = RingtoneManager.getRingtone(mContext, alarm.alert).getTitle(mContext);
							if (title.contains("("))
								title = title.replace(title.substring(0, title.indexOf("(")), "").replace("(", "").replace(")", "");
						}
						item = mContext.getResources().getStringArray(R.array.garleza_alarm_snooze_field_ringtone)[1] + " " + title;
						break;
					case VIBRATE:
						// A missing alarm reads as disabled.
						item = mContext.getResources().getStringArray(R.array.garleza_alarm_snooze_field_vibrate)[1] + " " + ((alarm != null ? alarm.vibrate : false) ? mContext.getResources().getStringArray(R.array.garleza_alarm_state_enabled)[1] : mContext.getResources().getStringArray(R.array.garleza_alarm_state_disabled)[1]);
						break;
					case PROG_RING:
						item = mContext.getResources().getStringArray(R.array.garleza_alarm_snooze_field_prog_ringtone)[1] + " " + ((alarm != null ? alarm.incvol : false) ? mContext.getResources().getStringArray(R.array.garleza_alarm_state_enabled)[1] : mContext.getResources().getStringArray(R.array.garleza_alarm_state_disabled)[1]);
						break;
					case SUBMIT:
						item = mContext.getResources().getStringArray(R.array.garleza_alarm_snooze_field_validation)[1];
						break;
					default:
						item = "";
						break;
				}
			}
			else item = "";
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
			holder.label = (TextViewList) convertView.findViewById(R.id.garleza_alarm_label);
			holder.label.setTextSize(TextSizeWrapper.getTextSize(0));
			holder.text = (TextViewList) convertView.findViewById(R.id.garleza_alarm_text);
			holder.text.setTextSize(TextSizeWrapper.getTextSize(0));
			holder.textSize = TextSizeWrapper.getTextSize(0);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

			// A recycled row whose cached size differs from the current text size is replaced by a
			// fresh inflation instead of being resized.
			if (holder.textSize != TextSizeWrapper.getTextSize(0)) {
				convertView = mInflater.inflate(mItemLayout, null);
				holder = new ViewHolder();
				holder.label = (TextViewList) convertView.findViewById(R.id.garleza_alarm_label);
				holder.label.setTextSize(TextSizeWrapper.getTextSize(0));
				holder.text = (TextViewList) convertView.findViewById(R.id.garleza_alarm_text);
				holder.text.setTextSize(TextSizeWrapper.getTextSize(0));
				holder.textSize = TextSizeWrapper.getTextSize(0);
				convertView.setTag(holder);
			}
		}

		// Any exception while filling the row blanks both texts instead of breaking the draw.
		try {
			if (fields != null && position < fields.size()) {
				switch (fields.get(position).type) {
					case TIME:
						String time = "";
						int hour = alarm != null ? alarm.hour : 0;
						int minute = alarm != null ? alarm.minutes : 0;
						// Hour and minute are zero-padded, so 7:05 shows "07:05"; with no alarm
						// the value stays empty although "00:00" was computed.
						time += (hour <= 9 ? "0" + hour : hour) + ":" + (minute <= 9 ? "0" + minute : minute);
						holder.label.setText(mContext.getResources().getStringArray(R.array.garleza_alarm_snooze_field_time)[0]);
						holder.text.setText(alarm == null ? "" : time);
						break;
					case NAME:
						holder.label.setText(mContext.getString(R.string.label_description));
						holder.text.setText(alarm != null && !TextUtils.isEmpty(alarm.label) ? alarm.label : "");
						break;
					case DAYS:
						holder.label.setText(mContext.getResources().getStringArray(R.array.garleza_alarm_snooze_field_days)[0]);
						holder.text.setText(alarm != null ? alarm.daysOfWeek.toString(mContext, true) : "");
						break;
					case RINGTONE:
						holder.label.setText(mContext.getResources().getStringArray(R.array.garleza_alarm_snooze_field_ringtone)[0]);
						String title = "";
						if (alarm != null) {
							// Same title trimming as in getItem, so both texts name the ringtone
							// alike.
							title = RingtoneManager.getRingtone(mContext, alarm.alert).getTitle(mContext);
							if (title.contains("(")) {
								title = title.replace(title.substring(0, title.indexOf("(")), "").replace("(", "").replace(")", "");
							}
						}
						holder.text.setText(title);
						break;
					case VIBRATE:
						holder.label.setText(mContext.getResources().getStringArray(R.array.garleza_alarm_snooze_field_vibrate)[0]);
						holder.text.setText((alarm != null ? alarm.vibrate : false) ? mContext.getResources().getStringArray(R.array.garleza_alarm_state_enabled)[0] : mContext.getResources().getStringArray(R.array.garleza_alarm_state_disabled)[0]);
						break;
					case PROG_RING:
						holder.label.setText(mContext.getResources().getStringArray(R.array.garleza_alarm_snooze_field_prog_ringtone)[0]);
						holder.text.setText((alarm != null ? alarm.incvol : false) ? mContext.getResources().getStringArray(R.array.garleza_alarm_state_enabled)[0] : mContext.getResources().getStringArray(R.array.garleza_alarm_state_disabled)[0]);
						break;
					case SUBMIT:
						holder.label.setText(mContext.getResources().getStringArray(R.array.garleza_alarm_snooze_field_validation)[0]);
						// The submit row shows only its label, with an empty value.
						holder.text.setText("");
						break;
					default:
						break;
				}
			}
			else {
				holder.label.setText("");
				holder.text.setText("");
			}
		}
		catch (Throwable t) {
			holder.label.setText("");
			holder.text.setText("");
		}

		// The submit row removes states from its value text only, other rows set states on both
		// texts, and positions past the fields lose them.
		if (position < getRealCount()) {
			if (fields.get(position).type == AlarmHelper.DATATYPE.SUBMIT) {
				removeStatesOnItem(holder.text);
			}
			else {
				setStatesOnItem(holder.label);
				setStatesOnItem(holder.text);
			}
		}
		else {
			removeStatesOnItem(holder.label);
			removeStatesOnItem(holder.text);
		}

		return convertView;
	}

	@Override
	public boolean isEmpty() {
		// Judged on the field count, so it is false whenever the seven fields from the constructor
		// exist.
		return getRealCount() == 0;
	}

	public AlarmHelper.EditField getEditField(int position) {
		// Returns null for positions past the last field.
		return position < fields.size() ? fields.get(position) : null;
	}
}
