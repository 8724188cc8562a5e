/*
 * A date and time settings menu. While first_launch is set, onResume labels the automatic
 * date/time, automatic timezone and 24-hour rows from the stored settings. The toggle methods open
 * a yes/no screen whose Runnable first relabels the row and then writes the opposite of the value
 * read at launch. The date, time and timezone editors open only when the matching automatic mode
 * is off; otherwise an error screen is shown. The timezone list is read from an XML resource, each
 * entry is given a GMT offset label, and the list is sorted by offset.
 */
package com.garleza.settings.datetime;

import android.content.res.XmlResourceParser;
import android.util.Log;

import com.garleza.SkeletonActivity;
import com.garleza.display.datetime.FragmentScreenListDateTime;
import com.garleza.display.datetime.GarlezaDateSettingsMainFragmentAdapter;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNoSynchronous;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.settings.R;
import com.garleza.settings.datetime.adapter.TimezoneAdapter;
import com.garleza.settings.datetime.helper.DateTimeHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParserException;

public class FragmentScreenDateTime extends FragmentScreenListMenu
{	
	/**
	 * onResume rebuilds the row labels only while this is true.
	 */
	private boolean first_launch = true;
	
	public FragmentScreenDateTime() {
		super();
	}
	
	public FragmentScreenDateTime(int title, int menu, int menuContent) {
		super(title, menu, menuContent);
	}
	
	@Override
	public void onResume()
	{
		if (first_launch)
		{
			// Index 0 of the network or manual string array becomes the row's first extra text
			// after " : ", and index 1 becomes the second.
			if (getGarlezaGlobalSystemSettings().Calendar_Settings.isAutoDateAndTime())
				setExtra(R.array.garleza_settings_settings_auto_datetime, " : " + (parent.getResources().getStringArray(R.array.garleza_settings_settings_network_string)[0]) , (parent.getResources().getStringArray(R.array.garleza_settings_settings_network_string)[1]));
			else
				setExtra(R.array.garleza_settings_settings_auto_datetime, " : " + (parent.getResources().getStringArray(R.array.garleza_settings_settings_manual_string)[0]) , (parent.getResources().getStringArray(R.array.garleza_settings_settings_manual_string)[1]));
			
			if (getGarlezaGlobalSystemSettings().Calendar_Settings.isAutoTimezone())
				setExtra(R.array.garleza_settings_settings_auto_timezone, " : " + (parent.getResources().getStringArray(R.array.garleza_settings_settings_network_string)[0]) , (parent.getResources().getStringArray(R.array.garleza_settings_settings_network_string)[1]));
			else
				setExtra(R.array.garleza_settings_settings_auto_timezone, " : " + (parent.getResources().getStringArray(R.array.garleza_settings_settings_manual_string)[0]) , (parent.getResources().getStringArray(R.array.garleza_settings_settings_manual_string)[1]));
			
			if (getGarlezaGlobalSystemSettings().Calendar_Settings.is24HoursTimeFormat())
				setExtra(R.array.garleza_settings_settings_change_time_format, R.array.garleza_settings_settings_enabled_string);
			else
				setExtra(R.array.garleza_settings_settings_change_time_format, R.array.garleza_settings_settings_disabled_string);
		}
		
		super.onResume();
	}
	
	public void launch_setting_auto_datetime()
	{
		// The Runnable writes the negation of this snapshot, not of the value at the moment the
		// user confirms.
		final boolean isAutoDateTime = getGarlezaGlobalSystemSettings().Calendar_Settings.isAutoDateAndTime();
		if (isAutoDateTime)
		{
			String[] actionTexts = parent.getResources().getStringArray(R.array.garleza_settings_string_action_manual_mode);
			launchNewFragment(
							SkeletonActivity.FragmentScreenType.SCREEN, 
									new FragmentScreenScrollYesNo(actionTexts[0],
											actionTexts[1],
														new Runnable()
								{
							@Override
							public void run()
							{
								// The label is changed before the stored setting is flipped.
								setExtra(R.array.garleza_settings_settings_auto_datetime, " : " + (parent.getResources().getStringArray(R.array.garleza_settings_settings_manual_string)[0]) , (parent.getResources().getStringArray(R.array.garleza_settings_settings_manual_string)[1]));
								getGarlezaGlobalSystemSettings().Calendar_Settings.setAutoDateAndTime(!isAutoDateTime);
							}
								}), true);
		}
		else
		{
			String[] actionTexts = parent.getResources().getStringArray(R.array.garleza_settings_string_action_network_mode);
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
							new FragmentScreenScrollYesNo(actionTexts[0],
											actionTexts[1],
									new Runnable()
								{
							@Override
							public void run()
							{
								setExtra(R.array.garleza_settings_settings_auto_datetime, " : " + (parent.getResources().getStringArray(R.array.garleza_settings_settings_network_string)[0]) , (parent.getResources().getStringArray(R.array.garleza_settings_settings_network_string)[1]));
								getGarlezaGlobalSystemSettings().Calendar_Settings.setAutoDateAndTime(!isAutoDateTime);
							}
								}), true);
		}
	}
	
	public void launch_setting_auto_timezone()
	{
		// Same snapshot pattern as the date and time toggle: the confirmation stores the opposite
		// of this value.
		final boolean isAutoTimezone = getGarlezaGlobalSystemSettings().Calendar_Settings.isAutoTimezone();
		if (isAutoTimezone)
		{
			String[] actionTexts = parent.getResources().getStringArray(R.array.garleza_settings_string_action_manual_mode);
			launchNewFragment(
									SkeletonActivity.FragmentScreenType.SCREEN,
									new FragmentScreenScrollYesNo(actionTexts[0],
											actionTexts[1],
									new Runnable()
								{
							@Override
							public void run()
							{
								setExtra(R.array.garleza_settings_settings_auto_timezone, " : " + (parent.getResources().getStringArray(R.array.garleza_settings_settings_manual_string)[0]) , (parent.getResources().getStringArray(R.array.garleza_settings_settings_manual_string)[1]));
								getGarlezaGlobalSystemSettings().Calendar_Settings.setAutoTimezone(!isAutoTimezone);
							}
								}), true);
		}
		else
		{
			String[] actionTexts = parent.getResources().getStringArray(R.array.garleza_settings_string_action_network_mode);
			launchNewFragment(
							SkeletonActivity.FragmentScreenType.SCREEN,
							new FragmentScreenScrollYesNo(actionTexts[0],
											actionTexts[1],
									new Runnable()
								{
							@Override
							public void run()
							{
								setExtra(R.array.garleza_settings_settings_auto_timezone, " : " + (parent.getResources().getStringArray(R.array.garleza_settings_settings_network_string)[0]) , (parent.getResources().getStringArray(R.array.garleza_settings_settings_network_string)[1]));
								getGarlezaGlobalSystemSettings().Calendar_Settings.setAutoTimezone(!isAutoTimezone);
							}
								}), true);
		}
	}
	
	public void launch_setting_change_date()
	{
		// Manual date entry is offered only when automatic date and time is off.
		if ((!getGarlezaGlobalSystemSettings().Calendar_Settings.isAutoDateAndTime()))
		{	
			// The editor shows year, month and day in that order.
			FragmentScreenListDateTime garlezaDateSettingsMainFragment = FragmentScreenChangeDate.createGarlezaDateSettingsMainFragment(
					                                                           parent,
					                                                           GarlezaDateSettingsMainFragmentAdapter.DateItem.YEAR,
					                                                           GarlezaDateSettingsMainFragmentAdapter.DateItem.MONTH,
					                                                           GarlezaDateSettingsMainFragmentAdapter.DateItem.DAY);		
		
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, garlezaDateSettingsMainFragment, true);
		}
		else
		{
			String[] actionTexts = parent.getResources().getStringArray(R.array.garleza_settings_error_network_mode);
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
					new FragmentScreenScrollYesNoSynchronous(actionTexts[0], actionTexts[1]), true);
		}
	}
	
	public void launch_setting_change_time()
	{
		// Shares the automatic date-and-time check with the date editor, not the timezone check.
		if ((!getGarlezaGlobalSystemSettings().Calendar_Settings.isAutoDateAndTime()))
		{	
			FragmentScreenListDateTime garlezaDateSettingsMainFragment = FragmentScreenChangeTime.createGarlezaDateSettingsMainFragment(
																			parent,
																			GarlezaDateSettingsMainFragmentAdapter.DateItem.HOUR,
																			GarlezaDateSettingsMainFragmentAdapter.DateItem.MINUTE);		
		
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, garlezaDateSettingsMainFragment, true);
		}
		else
		{
			String[] actionTexts = parent.getResources().getStringArray(R.array.garleza_settings_error_network_mode);
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
					new FragmentScreenScrollYesNoSynchronous(actionTexts[0], actionTexts[1]), true);
		}
	}
	
	public void launch_setting_change_timezone()
	{
		// Depends on the automatic timezone setting, not on automatic date and time.
		if ((!getGarlezaGlobalSystemSettings().Calendar_Settings.isAutoTimezone()))
		{	
			ArrayList<DateTimeHelper.Time_Zone_Struc> mAllTimezones = getZones();
			// Sorts ascending by current UTC offset, so zones west of GMT come first.
			Collections.sort(mAllTimezones, new MyComparator());
			TimezoneAdapter adapter = new TimezoneAdapter(parent, R.layout.garleza_settings_content_list_item, mAllTimezones);
			FragmentScreenListTimezone fragment = new FragmentScreenListTimezone(adapter, -2);
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, fragment, true);
		}
		else
		{
			String[] actionTexts = parent.getResources().getStringArray(R.array.garleza_settings_error_network_mode);
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
					new FragmentScreenScrollYesNoSynchronous(actionTexts[0], actionTexts[1]), true);
		}
	}
	
	public void launch_setting_change_time_format()
	{
		// Snapshot for the confirmation Runnable, which stores its negation.
		final boolean is24HoursTimeFormat = getGarlezaGlobalSystemSettings().Calendar_Settings.is24HoursTimeFormat();
		if (is24HoursTimeFormat)
		{
			String[] actionTexts = parent.getResources().getStringArray(R.array.garleza_settings_string_push_ok_disable);
			launchNewFragment(
							SkeletonActivity.FragmentScreenType.SCREEN,
							new FragmentScreenScrollYesNo(actionTexts[0],
											actionTexts[1],
									new Runnable()
								{
							@Override
							public void run()
							{
								setExtra(R.array.garleza_settings_settings_change_time_format, " " + (parent.getResources().getStringArray(R.array.garleza_settings_settings_disabled_string)[0]) , (parent.getResources().getStringArray(R.array.garleza_settings_settings_disabled_string)[1]));
								getGarlezaGlobalSystemSettings().Calendar_Settings.set24HoursTimeFormat(!is24HoursTimeFormat);
							}
								}), true);
		}
		else
		{
			String[] actionTexts = parent.getResources().getStringArray(R.array.garleza_settings_string_push_ok_enable);
			launchNewFragment(
							SkeletonActivity.FragmentScreenType.SCREEN,
							new FragmentScreenScrollYesNo(actionTexts[0],
											actionTexts[1],
									new Runnable()
								{
							@Override
							public void run()
							{
								setExtra(R.array.garleza_settings_settings_change_time_format, " " + (parent.getResources().getStringArray(R.array.garleza_settings_settings_enabled_string)[0]) , (parent.getResources().getStringArray(R.array.garleza_settings_settings_enabled_string)[1]));
								getGarlezaGlobalSystemSettings().Calendar_Settings.set24HoursTimeFormat(!is24HoursTimeFormat);
							}
								}), true);
		}
	}

	/**
	 * Reads the string array with id value and uses its entries 0 and 1, each with a leading
	 * space, as the two extra texts. The array must have at least two entries.
	 */
	@Override
	public void setExtra(int index, int value)
	{
		setExtra(index, " " + parent.getResources().getStringArray(value)[0], " " + parent.getResources().getStringArray(value)[1]);
	}

	/**
	 * Returns the zones parsed before any XML or read error, which is only logged. A broken file
	 * therefore gives a partial or empty list.
	 */
	private ArrayList<DateTimeHelper.Time_Zone_Struc> getZones()
	{
		ArrayList<DateTimeHelper.Time_Zone_Struc> m = new ArrayList<DateTimeHelper.Time_Zone_Struc>();
		// All offsets are taken at this one instant, so daylight saving in effect right now is
		// included.
		long date = Calendar.getInstance().getTimeInMillis();

		try
		{
			XmlResourceParser xrp = parent.getResources().getXml(R.xml.garleza_settings_timezones);

			// Skips to the root element's start tag. The next() below then moves inside it.
			while (xrp.next() != XmlResourceParser.START_TAG)
			{
				continue;
			}
			xrp.next();

			// Stops at the root's end tag, which is where the parser lands once every child has
			// been skipped.
			while (xrp.getEventType() != XmlResourceParser.END_TAG)
			{
				while (xrp.getEventType() != XmlResourceParser.START_TAG)
				{
					// Reaching the end of the document returns the list collected so far.
					if (xrp.getEventType() == XmlResourceParser.END_DOCUMENT)
					{
						return m;
					}
					xrp.next();
				}
				if (xrp.getName().equals("timezone"))
				{
					// The first attribute is taken as the zone id, whatever its name.
					String id = xrp.getAttributeValue(0);
					// nextText reads the element's text and leaves the parser on its end tag, so
					// the loop below does not move.
					String displayName = xrp.nextText();
					addItem(m, id, displayName, date);
				}
				while (xrp.getEventType() != XmlResourceParser.END_TAG)
				{
					xrp.next();
				}
				// Steps past the end tag to the next sibling or to the root's end tag.
				xrp.next();
			}
			xrp.close();
		}
		catch (XmlPullParserException xppe)
		{
			Log.e("Timezone", "Ill-formatted timezones.xml file");
		}
		catch (IOException ioe)
		{
			Log.e("Timezone", "Unable to read timezones.xml file");
		}

		return m;
	}

	/**
	 * Builds a label of the form GMT, a sign, unpadded hours, a colon and two-digit minutes. An
	 * offset of -12600000 ms gives p=12600000, 3 hours and 210 % 60 = 30 minutes, so "GMT-3:30".
	 * An offset of 3600000 gives "GMT+1:00". An unknown id resolves to GMT with offset 0, giving
	 * "GMT+0:00".
	 */
	private void addItem(List<DateTimeHelper.Time_Zone_Struc> myData, String id, String displayName, long date)
	{
		TimeZone tz = TimeZone.getTimeZone(id);
		int offset = tz.getOffset(date);
		int p = Math.abs(offset);
		StringBuilder name = new StringBuilder();
		name.append("GMT");

		if (offset < 0)
		{
			name.append('-');
		}
		else
		{
			name.append('+');
		}

		name.append(p / (60 * 60000));
		name.append(':');

		int min = p / 60000;
		min %= 60;

		if (min < 10)
		{
			name.append('0');
		}
		name.append(min);

		myData.add(new DateTimeHelper.Time_Zone_Struc(id, displayName, name.toString(), offset));
	}

	/**
	 * Orders zones by raw offset in milliseconds.
	 */
	private static class MyComparator implements Comparator<DateTimeHelper.Time_Zone_Struc>
	{
		public MyComparator()
		{
		}

		@Override
		public int compare(DateTimeHelper.Time_Zone_Struc a, DateTimeHelper.Time_Zone_Struc b)
		{
			// Equal offsets compare as 0, and Collections.sort is stable, so zones sharing an
			// offset keep their file order.
			return a.offset < b.offset ? -1 : a.offset > b.offset ? 1 : 0;
		}
	}
}
