/*
 * Edits the day and month of an event's begin or end date, either typed into a five-character
 * buffer or picked in assisted mode, and then hands over to year selection. onCreate resolves the
 * date format from the app preference, then the system setting, then a bundled default.
 * getShortFormat strips the "yyyy" part and the surrounding dashes from that format to decide the
 * field order and the empty-slot hints. submit either copies the assisted pick into timeInMillis
 * or checks the typed month and day against Calendar limits. In blind assisted mode it writes the
 * date straight to the event; otherwise it opens FragmentChooseYear.
 */
package com.garleza.calendar.v2.view;

import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.garleza.SkeletonActivity;
import com.garleza.calendar.R;
import com.garleza.calendar.helper.CalendarHelper;
import com.garleza.calendar.v2.model.EventModel;
import com.garleza.calendar.v2.utils.AgendaHelper;
import com.garleza.calendar.v2.utils.Utils;

import java.util.Calendar;
import java.util.StringTokenizer;

public class FragmentEditDate extends FragmentAbstractDateAndTime {
	
	protected CalendarHelper.DATATYPE type;
	private String currentDateFormat = "";

	public FragmentEditDate(EventModel mEvent,CalendarHelper.DATATYPE type,long timeInMillis, CalendarHelper.CheckFieldListener listener,AgendaHelper.DestroyFragmentCallback destroy) {
		super(-1,mEvent,timeInMillis,listener,destroy);
		this.type = type;
		Log.d("FragmentEditDate","listener=" + this.listener + " destroy=" + this.destroyCallback);
	}
	
	public FragmentEditDate(EventModel mEvent,CalendarHelper.DATATYPE type,long timeInMillis,CalendarHelper.CheckFieldListener listener) {
		this(mEvent,type,timeInMillis,listener,null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The app preference wins; the system DATE_FORMAT and then the bundled default are used
		// only when the value read so far is empty.
		currentDateFormat = Utils.getSharedPreference(parent,"format_date_preference",parent.getString(com.garleza.calendar.R.string.garleza_calendar_default_date_format));
		if(TextUtils.isEmpty(currentDateFormat)) {
	        currentDateFormat = Settings.System.getString(parent.getContentResolver(), Settings.System.DATE_FORMAT);
	        if(TextUtils.isEmpty(currentDateFormat)) {
	        	Log.w("FragmentEditDate","No date format found in Settings.system, let's use a default one.");
	        	currentDateFormat = parent.getString(com.garleza.calendar.R.string.garleza_calendar_default_date_format);
	        }
		}
	}

	@Override
	public int getMaxBufferSize() {
		// Five characters hold two two-digit fields plus the separator, e.g. "12/05".
		return 5;
	}

	@Override
	public char getEmptyCharacter(int index) {
		Log.d("FragmentEditDate","getEmptyCharacter currentDateFormat=" + currentDateFormat);
		// Formats of six characters or fewer have no short form, so every slot shows a bullet;
		// this matches the length test in getShortFormat.
		if(TextUtils.isEmpty(currentDateFormat) || currentDateFormat.length() <= 6) {
			return '•';
		} else {
			// Same stripping as getShortFormat: "dd-MM-yyyy" becomes "dd-MM-", the trailing dash
			// is dropped to leave "dd-MM", and the character at index is the hint for that slot.
			String cleaned = currentDateFormat.replace("yyyy","");
	        if (cleaned.indexOf('-') == 0) {
	        	cleaned = cleaned.substring(1, cleaned.length());
	        }
	        if (cleaned.lastIndexOf('-') == cleaned.length() - 1) {
	        	cleaned = cleaned.substring(0, cleaned.length() - 1);
	        }
	        Log.d("FragmentEditDate","getEmptyCharacter cleanedString=" + cleaned);
			return cleaned.charAt(index);
		}
	}

	@Override
	public int getSeparatorIndex() {
		return 2;
	}

	@Override
	public int getFlags() {
		return 18;
	}

	@Override
	public boolean isDate() {
		return true;
	}

	@Override
	public boolean isTime() {
		return false;
	}

	@Override
	public char getSeparatorCharacter() {
		// Typed input always uses '/', while the stored format uses '-'; transformBufferIfNeeded
		// converts the dashes to match.
		return '/';
	}

	@Override
	public void submit() {
		// Typed input is accepted only once all five characters are in; other modes proceed at
		// once.
		if(mode != DATE_FIELD.MANUAL || buffer.length() == 5) {
			Calendar c = Calendar.getInstance();
			// Starts from the event's existing date so that its time of day and year are kept; a
			// begin or end of 0 or less keeps the current time instead.
			if(type == CalendarHelper.DATATYPE.B_DATE) {
				if(mEvent.getBegin() > 0) {
					c.setTimeInMillis(mEvent.getBegin());
				}
			} else if(type == CalendarHelper.DATATYPE.E_DATE) {
				if(mEvent.getEnd() > 0) {
					c.setTimeInMillis(mEvent.getEnd());
				}
			}
			if(mode == DATE_FIELD.ASSISTED) {
				Calendar picked = Calendar.getInstance();
				picked.setTimeInMillis(timeInMillis);
				c.set(Calendar.DAY_OF_MONTH, picked.get(Calendar.DAY_OF_MONTH));
				c.set(Calendar.MONTH, picked.get(Calendar.MONTH));
				c.set(Calendar.YEAR, picked.get(Calendar.YEAR));
			} else { 
				// The separator is removed so the check sees only the digits, e.g. "05/12" gives
				// "0512".
				String s = buffer.toString().trim().replace(String.valueOf(getSeparatorCharacter()),"");
				if(!TextUtils.isDigitsOnly(s)) {
					launchWarningScreen(R.string.garleza_calendar_message_bad_format_day_month_display);
					return;
				}
				StringTokenizer tokens = new StringTokenizer(buffer.toString(),String.valueOf(getSeparatorCharacter()));
				// Input that does not split into exactly two fields on the separator returns
				// silently, without a warning.
				if(tokens.countTokens() == 2) {
					int value_dd = 1,value_mm = 1;
					try {
						Integer.parseInt(s);
						Log.d("FragmentEditDate","sub=" + s);
						// The count of joined digits decides the case: fewer than four gives the
						// format warning, exactly four are read in format order, and more are
						// rejected.
						switch(s.length()) {
						case 1:
						case 2:
						case 3:
							launchWarningScreen(R.string.garleza_calendar_message_bad_format_day_month_display);
							return;
						case 4:
							Log.d("FragmentEditDate","currentDateFormat=" + currentDateFormat);
							String format = getShortFormat();
							Log.d("FragmentEditDate","format=" + format);
							if(format == null) {
								Log.e("FragmentEditDate","Not supposed to happen...");
								launchWarningScreen(R.string.garleza_calendar_message_bad_format_day_month_display);
								return;
							}
							// The field order comes from the short format's first letter: with
							// "MM-dd" the input "12/05" is December 5, and with "dd-MM" it is 12
							// May.
							char firstLetter = format.toLowerCase().charAt(0);
							Log.d("FragmentEditDate","first=" + firstLetter);
							switch(firstLetter) {
							case 'm':
								value_mm = Integer.parseInt(tokens.nextToken());
								value_dd = Integer.parseInt(tokens.nextToken());
								break;
							case 'd':
								value_dd = Integer.parseInt(tokens.nextToken());
								value_mm = Integer.parseInt(tokens.nextToken());
								break;
							default:
								Log.e("FragmentEditDate","Not supposed to happen...");
								launchWarningScreen(R.string.garleza_calendar_message_bad_format_day_month_display);
								return;
							}
							break;
						default:
							Log.e("FragmentEditDate","Not supposed to happen...");
							launchWarningScreen(R.string.garleza_calendar_message_bad_format_day_month_display);
							return;
						}
					} catch(NumberFormatException nfe) {
						Log.e("FragmentEditDate","Number isn't well formated",nfe);
						return;
					}
					
		            Log.e("FragmentEditDate","value=" + value_mm + " min=" + c.getActualMinimum(Calendar.MONTH) + " max=" + c.getActualMaximum(Calendar.MONTH));
		            // The user types a 1-based month, checked against Calendar's 0-based range
		            // plus one, so 13 fails and the warning shows 12.
		            if(value_mm > c.getActualMaximum(Calendar.MONTH) + 1 || value_mm < c.getActualMinimum(Calendar.MONTH) + 1) {
						launchWarningScreen(R.string.garleza_calendar_message_month_out_of_bounds_display,c.getActualMaximum(Calendar.MONTH) + 1);
						return;
		            }
		            // The day is reset to 1 before the month is set, so a current day such as 31
		            // cannot roll over into the next month when moving to a shorter month.
		            c.set(Calendar.DAY_OF_MONTH, 1);
		            c.set(Calendar.MONTH,Math.max(0,value_mm - 1));
		            Log.d("FragmentEditDate","value=" + value_dd + " min=" + c.getActualMinimum(Calendar.DAY_OF_MONTH) + " max=" + c.getActualMaximum(Calendar.DAY_OF_MONTH));
					// The day is checked against the chosen month's real length in the event's
					// year, e.g. 30 in February fails and the warning shows 28 or 29.
					if(value_dd > c.getActualMaximum(Calendar.DAY_OF_MONTH) ||
							value_dd < c.getActualMinimum(Calendar.DAY_OF_MONTH)) {
						launchWarningScreen(R.string.garleza_calendar_message_day_out_of_bounds_display,c.getActualMaximum(Calendar.DAY_OF_MONTH));
						return;
					}
					c.set(Calendar.DAY_OF_MONTH,value_dd);
				} else {
					return;
				}
			}
			// The assembled date is kept in timeInMillis for the year screen or for the blind-mode
			// write below.
			timeInMillis = c.getTimeInMillis();
			Log.d("FragmentEditDate","mode=" + mode);
			// Only blind assisted mode writes the event here and skips year selection; the
			// listener gets new minus old milliseconds even for E_DATE, unlike the -1 that
			// FragmentChooseYear sends.
			if(parent.isBlindMode && mode == DATE_FIELD.ASSISTED) {
				long old = -1,newer = -1;
				if(type == CalendarHelper.DATATYPE.B_DATE) {
					old = mEvent.getBegin();
					mEvent.setBegin(c.getTimeInMillis());
					newer = mEvent.getBegin();
				} else if(type == CalendarHelper.DATATYPE.E_DATE) {
					old = mEvent.getEnd();
					mEvent.setEnd(c.getTimeInMillis());
					newer = mEvent.getEnd();
				}
				if(listener != null) {
					listener.onCheck(type,newer - old);
				}
				if(destroyCallback != null) { destroyCallback.destroy(); }
				parent.finishCurrentFragment();
			} else {
				// The year screen gets its own destroy callback, which sets killMe on this
				// fragment and then forwards to this fragment's destroyCallback.
				launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,FragmentChooseYear.createInstance(parent,mEvent,type,timeInMillis,listener,new AgendaHelper.DestroyFragmentCallback() {
					@Override
					public void destroy() {
						killMe = true;
						if(destroyCallback != null) { destroyCallback.destroy(); }
					}
				}),true);
			}
		}
	}

	@Override
	public void onClick1Finger() {
		String text = getEditTextContent();
		launchAudioTask(52,text);
	}
	
	@Override
	public void updateTitle(boolean audioMode) {
		String format = getShortFormat();
		if(!TextUtils.isEmpty(format)) {
		    // Dashes are dropped for the shown and spoken title, e.g. "dd-MM" becomes "DDMM" after
		    // upper-casing.
		    format = format.replace(String.valueOf("-"),"");
		} else {
			format = "";
		}
		String title = parent.getString(com.garleza.calendar.R.string.garleza_calendar_title_manual_choose_date,format.toUpperCase());
        setTitle(title,true);
        if(audioMode) {
        	launchAudioTask(52,title);
        }
	}
	
	private String getShortFormat() {
		String format = null;
		// Formats of six characters or fewer return null; submit treats null as an error and
		// transformBufferIfNeeded as nothing to do.
		if(!TextUtils.isEmpty(currentDateFormat) && currentDateFormat.length() > 6) {
			format = currentDateFormat.replace("yyyy","");
	        if (format.indexOf('-') == 0) {
	        	format = format.substring(1, format.length());
	        }
	        if (format.lastIndexOf('-') == format.length() - 1) {
	        	format = format.substring(0, format.length() - 1);
	        }
		}
		return format;
	}

	@Override
	public void transformBufferIfNeeded() {
		String format = getShortFormat();
		if(format == null) {
			return;
		}
		// Formats timeInMillis with the short pattern and swaps '-' for the '/' separator, so
		// "dd-MM" on 5 December gives "05/12"; the result replaces the buffer.
		format = DateFormat.format(format,timeInMillis).toString().replace('-','/');
		buffer = new StringBuilder(getMaxBufferSize());
		buffer.append(format);
	}

	@Override
	public String getAssistedTTSHelp() {
		return parent.getString(com.garleza.calendar.R.string.garleza_calendar_edit_date_assisted_help_message);
	}

}
