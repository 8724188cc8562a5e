/*
 * The clock's top menu, which opens the alarms list, the stopwatch or the timer as a new screen.
 */
package com.garleza.alarm.mainfragment;

import com.garleza.SkeletonActivity;
import com.garleza.alarm.R;
import com.garleza.alarm.alarm.adapter.AlarmAdapter;
import com.garleza.alarm.alarm.fragments.ListAlarms;
import com.garleza.alarm.alarm.provider.AlarmsProvider;
import com.garleza.alarm.chronometer.fragment.DynamicChronometerFragment;
import com.garleza.alarm.timer.fragment.DynamicOptionTimerFragment;
import com.garleza.display.screen.list.FragmentScreenListMenu;

/** The clock's main menu: alarms, stopwatch, timer. */
public class ClockFragment extends FragmentScreenListMenu {

	public ClockFragment() {
		// The items come from the clock menu array, and the title from its title array.
		super(R.array.garleza_alarm_clock_menu, R.layout.layout_list_item, R.array.garleza_alarm_clock_title);
	}

	public void open_alarms() {
		// The adapter gets a new cursor over every alarm, which the provider sorts by hour and
		// then minutes.
		AlarmAdapter adapter = new AlarmAdapter(parent, R.layout.garleza_alarm_content_list_item,
				AlarmsProvider.i().getAlarmsCursor(parent.getContentResolver()));
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
				new ListAlarms(adapter, R.array.garleza_alarm_title_fragment_list_alarm), true);
	}

	public void open_chrono() {
		// The stopwatch and timer screens are built by their own createInstance with the activity.
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, DynamicChronometerFragment.createInstance(parent), true);
	}

	public void open_timer() {
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, DynamicOptionTimerFragment.createInstance(parent), true);
	}
}
