/*
 * Edits the begin or end time of an event from a five-character HH:MM buffer, typed freely or in
 * assisted mode, in 24-hour or 12-hour format. The buffer layout is given by the overrides the
 * superclass reads: length 5, separator ':' at index 2, and a placeholder for empty slots. submit
 * normalises and parses the buffer and applies hour and minute to a Calendar seeded with the
 * event's current begin or end. Out-of-range values are rejected with a warning screen. A 12-hour
 * value with no AM/PM marker is handed to FragmentChooseAMPMFormat; otherwise the time is stored
 * in the event, the listener hears of the change, the destroy callback runs and the fragment
 * closes.
 */
package com.garleza.calendar.v2.view;

import android.util.Log;

import com.garleza.SkeletonActivity;
import com.garleza.calendar.R;
import com.garleza.calendar.helper.CalendarHelper;
import com.garleza.calendar.v2.model.EventModel;
import com.garleza.calendar.v2.utils.AgendaHelper;
import com.garleza.calendar.v2.view.vox.FragmentChooseAMPMFormat;

import java.util.Calendar;
import java.util.StringTokenizer;

public class FragmentEditTime extends FragmentAbstractDateAndTime {

	private CalendarHelper.DATATYPE type;

	public FragmentEditTime(EventModel mEvent, CalendarHelper.DATATYPE a_type, long defaultTime,
							CalendarHelper.CheckFieldListener listener) {
		this(mEvent, a_type, defaultTime, listener, null);
	}

	public FragmentEditTime(EventModel mEvent, CalendarHelper.DATATYPE a_type, long defaultTime,
							CalendarHelper.CheckFieldListener listener, AgendaHelper.DestroyFragmentCallback destroy) {
		super(-1, mEvent, defaultTime, listener, destroy);
		this.type = a_type;
	}

	@Override
	public int getMaxBufferSize() {
		return 5;
	}

	@Override
	public char getEmptyCharacter(int index) {
		// The same placeholder is used for every position; submit and onClick1Finger swap it for
		// '0' before parsing or speaking.
		return (char) 8226;
	}

	@Override
	public int getSeparatorIndex() {
		return 2;
	}

	@Override
	public int getFlags() {
		return 1;
	}

	@Override
	public boolean isDate() {
		return false;
	}

	@Override
	public boolean isTime() {
		return true;
	}

	@Override
	public char getSeparatorCharacter() {
		return ':';
	}

	// =======================================

	@Override
	public void submit() {
		// -1 means no AM/PM is known; 0 and 1 match Calendar.AM and Calendar.PM as later passed to
		// Calendar.AM_PM.
		int marker = -1;
		// A 24-hour entry is accepted only when all five slots, separator included, are present.
		if (is24HourFormat() && buffer.length() != 5)
			return;
		if (mode == DATE_FIELD.ASSISTED && !is24HourFormat()) {
			if (buffer.toString().toLowerCase().contains("am"))
				marker = 0;
			else if (buffer.toString().toLowerCase().contains("pm"))
				marker = 1;
		}
		// A set zoom marker overrides any typed AM/PM: -50 selects AM and any other value PM.
		if (am_pm_zoom_marker != -1) {
			if (am_pm_zoom_marker == -50)
				marker = 0;
			else
				marker = 1;
		}
		transformBufferIfNeeded();
		StringTokenizer st = new StringTokenizer(buffer.toString()
				.replace(getEmptyCharacter(-1), '0'), String.valueOf(getSeparatorCharacter()));
		int value_h = 0, value_m = 0;
		if (st.countTokens() == 2) {
			// Starting from the event's stored begin or end keeps its date, so only hour and
			// minute change; a zero or negative stored time leaves the current date and time.
			Calendar c = Calendar.getInstance();
			// initialise with right data inside
			if (type == CalendarHelper.DATATYPE.B_TIME && mEvent.getBegin() > 0)
				c.setTimeInMillis(mEvent.getBegin());
			else if (type == CalendarHelper.DATATYPE.E_TIME && mEvent.getEnd() > 0)
				c.setTimeInMillis(mEvent.getEnd());
			if (is24HourFormat() || mode == DATE_FIELD.ASSISTED) {
				value_h = Integer.parseInt(st.nextToken());
				value_m = Integer.parseInt(st.nextToken());
			} else {
				// In 12-hour manual entry the digits are read by count. One or two digits are a
				// whole hour, three are one hour digit plus two minute digits ("930" gives 9:30),
				// and four use the two tokens; any other count aborts.
				String sub = buffer.toString().trim().replace(String.valueOf(getSeparatorCharacter()), "")
						.replace(String.valueOf(getEmptyCharacter(-1)), "");
				try {
					int number = Integer.parseInt(sub);
					switch (sub.length()) {
						case (1):
						case (2): {
							value_h = number;
							value_m = 0;
						}
							;
							break;
						case (3): {
							value_h = Integer.parseInt(sub.substring(0, 1));
							value_m = Integer.parseInt(sub.substring(1, 3));
						}
							;
							break;
						case (4): {
							value_h = Integer.parseInt(st.nextToken());
							value_m = Integer.parseInt(st.nextToken());
						}
							;
							break;
						default:
							return;
					}
				} catch (NumberFormatException e) {
					Log.e("FragmentEditTime", "Number isn't well formated", e);
					return;
				}
			}
			Log.d("FragmentEditTime", "Hour=" + value_h + " min=" + value_m + " marker=" + marker);
			if (is24HourFormat()) {
				c.set(Calendar.HOUR_OF_DAY, value_h);
			} else {
				// Calendar.HOUR runs 0 to 11, so 12 is stored as 0, which is noon with PM and
				// midnight with AM.
				if (value_h == 12)
					value_h = 0;
				c.set(Calendar.HOUR, value_h);
				if (marker != -1)
					c.set(Calendar.AM_PM, marker);
			}
			c.set(Calendar.MINUTE, value_m);
			// This lines will check bad format. eg: 61:63 or 25:18
			if (is24HourFormat()) {
				if (value_h > 23) {
					launchWarningScreen(R.string.garleza_calendar_message_bad_format_hour_display, 23);
					return;
				}
				if (value_m > 59) {
					launchWarningScreen(R.string.garleza_calendar_message_bad_format_minute_display);
					return;
				}
			}else{
				if (value_h > 12) {
					launchWarningScreen(R.string.garleza_calendar_message_bad_format_hour_display, 12);
					return;
				}
				if (value_m > 59) {
					launchWarningScreen(R.string.garleza_calendar_message_bad_format_minute_display);
					return;
				}
			}
			timeInMillis = c.getTimeInMillis();
			// Without a marker the AM/PM choice is delegated; that screen's destroy callback marks
			// this fragment for removal and passes the destroy on.
			if (!is24HourFormat() && marker == -1)
				launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentChooseAMPMFormat(mEvent, c, type, listener,
						new AgendaHelper.DestroyFragmentCallback() {

							@Override
							public void destroy() {
								FragmentEditTime.this.killMe = true;
								if (FragmentEditTime.this.destroyCallback != null) {
									FragmentEditTime.this.destroyCallback.destroy();
								}
							}
						}), true);
			else {
				long old = -1;
				long newer = -1;
				if (type == CalendarHelper.DATATYPE.B_TIME) {
					old = mEvent.getBegin();
					mEvent.setBegin(c.getTimeInMillis());
					newer = mEvent.getBegin();
				}
				else if (type == CalendarHelper.DATATYPE.E_TIME) {
					old = mEvent.getEnd();
					mEvent.setEnd(c.getTimeInMillis());
					newer = mEvent.getEnd();
				}
				// The listener gets the shift in milliseconds; moving a begin from 9:00 to 10:30
				// reports 5,400,000.
				if (listener != null)
					listener.onCheck(type, newer - old);
				if (destroyCallback != null) {
					destroyCallback.destroy();
				}
				parent.finishCurrentFragment();
			}
		}
	}

	// =======================================

	@Override
	public void onClick1Finger() {
		// Unfilled slots are read out as zeros.
		String result = getEditTextContent().replace(getEmptyCharacter(-1), '0');
		launchAudioTask(52, result);
	}

	@Override
	public void updateTitle(boolean launchAudio) {
		setTitle(parent.getString(R.string.garleza_calendar_title_manual_choose_time),
				parent.getString(R.string.garleza_calendar_title_manual_choose_time), true);
		if (launchAudio) {
			launchAudioTask(52,
					parent.getString(R.string.garleza_calendar_title_manual_choose_time));
		}
	}

	@Override
	public void transformBufferIfNeeded() {
		// Only 12-hour buffers are normalised: the first five characters are trimmed and
		// left-padded with '0', so "9:30 " becomes "09:30".
		if (!is24HourFormat()) {
			String sub = buffer.toString().substring(0, getMaxBufferSize()).trim();
			if (sub.length() < getMaxBufferSize())
				while (sub.length() < getMaxBufferSize())
					sub = "0" + sub;
			buffer = new StringBuilder(getMaxBufferSize());
			buffer.append(sub);
		}
	}

	@Override
	public String getAssistedTTSHelp() {
		return parent.getString(R.string.garleza_calendar_edit_time_assisted_help_message);
	}

}
