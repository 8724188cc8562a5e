/*
 * Screen listing the stored alarms, where row 0 opens the editor for a new alarm and row p, for p
 * of 1 or more, is alarm p-1 of the adapter. The title counts the enabled alarms by reading the
 * provider's cursor. On each resume the adapter is rebuilt from a fresh cursor and the selection
 * returns to row 0. Touch clicks (outside blind mode), the YES and ONE keys and the MENU key all
 * end in launchAction or a ListAlarmMenu built for the alarm under the cursor.
 */
package com.garleza.alarm.alarm.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.alarm.R;
import com.garleza.alarm.alarm.Alarm;
import com.garleza.alarm.alarm.adapter.AlarmAdapter;
import com.garleza.alarm.alarm.adapter.AlarmFieldsAdapter;
import com.garleza.alarm.alarm.provider.AlarmsProvider;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.list.FragmentScreenListDynamic;

import java.util.List;

/**
 * List of the alarms
 */
public class ListAlarms extends FragmentScreenListDynamic {

	/**
	 * LifeCycle Empty constructor
	 */
	public ListAlarms() {
	}

	/**
	 * The adapter supplies the list rows, and labelTitle is the default title resource.
	 */
	public ListAlarms(AlarmAdapter adapter, int labelTitle) {
		super(adapter, labelTitle);
		

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Sets the title from the current enabled count without forcing the view to be created
		// again.
		setTitle(false);
		// setDividerHeight takes pixels, so rows are 5 pixels apart.
		listViewMenu.setDividerHeight(5);
		return v;
	}

	

	private void updateAlarmStatus() {
	}

	/**
	 * Counts the rows whose "enabled" column equals 1; any other value is not counted. The cursor
	 * is closed after the loop.
	 */
	public void setTitle(boolean forceCreateView) {
		int nbAlarm = 0;
		Cursor c = AlarmsProvider.i().getAlarmsCursor(parent.getContentResolver());
		if (c != null) {
			Log.e("ListAlarms", "alarmCount=" + c.getCount());
			while (c.moveToNext()) {
				int enabled = c.getInt(c.getColumnIndex("enabled"));
				Log.e("ListAlarms", "enabled="+enabled);
				if (enabled == 1) {
					nbAlarm++;
				}
			}
			c.close();
		}
		Log.e("ListAlarms", "nbAlarm="+nbAlarm);
		if (nbAlarm != 0) {

			// With 3 enabled alarms, both title texts end in "(3)", and the second also uses the
			// formatted count string.
			this.setTitle(
					parent.getResources().getStringArray(
							R.array.garleza_alarm_title_fragment_list_alarm)[0]
							+ "(" + nbAlarm + ")",
					parent.getResources().getStringArray(
							R.array.garleza_alarm_title_fragment_list_alarm)[1]
							+ "("
							+ parent.getString(
									R.string.garleza_alarm_nb_alarm_activated_string,
									nbAlarm) + ")", forceCreateView);
		} else {

			// Uses the plain title resource when no alarm is enabled.
			this.setTitle(
					R.array.garleza_alarm_title_fragment_list_alarm,
					forceCreateView);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		Log.e("ListAlarms", "refreshList in onResume");
		
		// A non-null cursor is handed to rebuildList and is not closed here.
		Cursor c = AlarmsProvider.i().getAlarmsCursor(parent.getContentResolver());
		if (c != null) {
			((AlarmAdapter) getAdapter()).rebuildList(c);
			
		}else{
			if (c != null) {
				c.close();
			}
		}
		// Every resume sends the cursor and the selection back to row 0.
		setIndexCursor(0);
		listViewMenu.setSelection(0);
		updateAlarmStatus();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			final int position, long id) {
		// In blind mode a touch click does nothing.
		if (!isBlindMode()) {
			vibrate();
			launchAction(position);
		}
	}

	/**
	 * Row 0 creates an alarm. Rows 1 up to getRealCount()-1 open the alarm menu. A position equal
	 * to getRealCount() falls through both tests and does nothing.
	 */
	private void launchAction(int position) {
		final int realCount = getRealCount();
		try {

			if (position <= realCount) {
				if (position == 0) {
					this.setRefresh_list(true);
					Alarm alarm = new Alarm();

					AlarmFieldsAdapter adapter = new AlarmFieldsAdapter(parent,
							R.layout.garleza_alarm_listeditfield, alarm);
					launchNewFragment(
							SkeletonActivity.FragmentScreenType.SCREEN,
							new FragmentListAlarmFields(
									adapter,
									R.array.garleza_alarm_title_fragment_list_editable_fields,
									alarm), true);

				} else

				if (position < getRealCount()) {
					// The offset of 1 skips the create row. Position 2 maps to alarm index 1.
					int index = 1;
					ListAlarmMenu fs = new ListAlarmMenu(
							R.array.garleza_alarm_menu_list_alarm_menu_bis,
							R.layout.layout_list_item,
							R.array.garleza_alarm_title_list_alarm_menu,
							((AlarmAdapter) mAdapter).getAlarms().get(position - index));
					launchContextualMenuScreen(fs);
				}

			}

		} catch (Throwable e) {
			// Any failure while launching is logged and swallowed, so the list stays open.
			Log.e("ListAlarms", "", e);
		}

	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		// The superclass handles the key before the cursor position is read.
		super.handleKeyEvent(event);
		int position = getIndexCursor();
		switch (event) {
		case MENU:
			// With a real count of 1, no position from 1 upward is below the count, so no alarm
			// row can be picked and the menu without an alarm is shown.
			if (getRealCount() == 1) {
				ListAlarmMenu fs = new ListAlarmMenu(
						R.array.garleza_alarm_menu_list_no_alarm_menu,
						R.layout.layout_list_item,
						R.array.garleza_alarm_title_list_alarm_menu, null);
				launchContextualMenuScreen(fs);
			}else if (position > 0 && position < getRealCount()) {
				int index = 1;
				ListAlarmMenu fs = new ListAlarmMenu(
						R.array.garleza_alarm_menu_list_alarm_menu,
						R.layout.layout_list_item,
						R.array.garleza_alarm_title_list_alarm_menu,
						((AlarmAdapter)mAdapter).getAlarms().get(position - index));
				launchContextualMenuScreen(fs);
			}
			break;
		case YES:
			// Same action as a touch click, but with no blind-mode check and no vibration.
			launchAction(position);
			break;
		case ONE:
			// Always acts as row 0, which creates a new alarm.
			launchAction(0);
			break;

		}
	}

	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
		// ONE is shown with the label "+", matching its create action in handleKeyEvent.
		return new FragmentKeyboard.NavigationKeyboardBuilder().addKey(
				FragmentKeyboard.KeyboardEventEnum.INFOS).addKey(
				FragmentKeyboard.KeyboardEventEnum.ONE,  "+", FragmentKeyboard.KeyboardEventEnum.MENU)
				.buildAsList();
	}

	@Override
	public boolean isPositionIndicatorEnabled() {
		return true;
	}

	@Override
	public FragmentScreen getGlobalMenuScreen() {
		// A null alarm makes ListAlarmMenu skip its enable or disable label.
		return new ListAlarmMenu(
				R.array.garleza_alarm_menu_list_no_alarm_menu,
				R.layout.layout_list_item,
				R.array.garleza_alarm_title_list_alarm_menu, null);
	}

	@Override
	public FragmentScreen getContextualMenuScreen(int position) {
		FragmentScreen fs = null;
		// Only alarm rows get a contextual menu; row 0 and positions at or beyond the count return
		// null.
		if (position > 0 && position < getRealCount()) {
			int index = 1;
			fs = new ListAlarmMenu(
					R.array.garleza_alarm_menu_list_alarm_menu_bis,
					R.layout.layout_list_item,
					R.array.garleza_alarm_title_list_alarm_menu,
					((AlarmAdapter) mAdapter).getAlarms().get(position - index));
		}
		return fs;
	}

	public void setRefresh_list(boolean b) {
		
	}

	@Override
	public boolean setDividerVisible() {
		return true;
	}

}
