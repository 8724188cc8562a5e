/*
 * Menu for the alarm list, with actions to create, edit or delete an alarm and to switch it on or
 * off. When built for one alarm, onCreateView labels the state row "disable" if the alarm is
 * enabled or has been snoozed according to the "AlarmPreference" shared preferences, and "enable"
 * otherwise. create_alarm, edit_alarm and delete_alarm set killOnResume, so the next time this
 * menu's view is created it asks the parent to finish it. The target fragment must be a
 * ListAlarms, which is told to refresh and, after a delete, loses the alarm from its adapter.
 */
package com.garleza.alarm.alarm.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.alarm.R;
import com.garleza.alarm.alarm.Alarm;
import com.garleza.alarm.alarm.adapter.AlarmAdapter;
import com.garleza.alarm.alarm.adapter.AlarmFieldsAdapter;
import com.garleza.alarm.alarm.provider.AlarmsProvider;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNoSynchronous;
import com.garleza.display.screen.list.FragmentScreenListMenu;

public class ListAlarmMenu extends FragmentScreenListMenu {

	
	/**
	 * Set by create_alarm, edit_alarm and delete_alarm, then checked in onCreateView so that the
	 * menu closes itself when its view is created again.
	 */
	private boolean killOnResume=false;
	/** the alarm this menu acts on, null for the global menu **/
	private Alarm alarm = null;



	public ListAlarmMenu() {
	}

	public ListAlarmMenu(int labelList, int listItemLayout, int labelTitle,
			Alarm alarm) {
		super(labelList, listItemLayout, labelTitle, true);
		this.alarm = alarm;

	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("ListAlarmMenu","killOnResume=="+killOnResume);
		if(killOnResume){
			// The view is still built below after the finish request.
			parent.finishCurrentFragment();
		}
		View v = super.onCreateView(inflater, container, savedInstanceState);
		if (alarm != null) {
			// A snoozed alarm counts as active here, so it is offered "disable" even when its
			// enabled flag is false.
			if (alarm.enabled||AlarmsProvider.i().hasAlarmBeenSnoozed(parent.getSharedPreferences("AlarmPreference",Activity.MODE_PRIVATE),alarm.id)) {
				setExtra(
						R.array.garleza_alarm_change_alarm_state,
						parent.getResources().getStringArray(
								R.array.garleza_alarm_disable_alarm)[0],
						parent.getResources().getStringArray(
								R.array.garleza_alarm_disable_alarm)[1]);
			} else {
				setExtra(
						R.array.garleza_alarm_change_alarm_state,
						parent.getResources().getStringArray(
								R.array.garleza_alarm_enable_alarm)[0],
						parent.getResources().getStringArray(
								R.array.garleza_alarm_enable_alarm)[1]);
			}
		}

		return v;
	}

	public void create_alarm() {
		((ListAlarms) getTargetFragment()).setRefresh_list(true);
		killOnResume=true;
		// The same new Alarm object goes to both the adapter and the editing screen, so both work
		// on one instance.
		Alarm alarm = new Alarm();

		AlarmFieldsAdapter adapter = new AlarmFieldsAdapter(parent,
				R.layout.garleza_alarm_listeditfield, alarm);
		launchNewFragment(
				SkeletonActivity.FragmentScreenType.SCREEN,
				new FragmentListAlarmFields(
						adapter,
						R.array.garleza_alarm_title_fragment_list_editable_fields,
						alarm), true);
	}

	public void edit_alarm() {
		killOnResume=true;
		if (alarm != null) {
			AlarmFieldsAdapter adapter = new AlarmFieldsAdapter(parent,
					R.layout.garleza_alarm_listeditfield, alarm);
			launchNewFragment(
					SkeletonActivity.FragmentScreenType.SCREEN,
					new FragmentListAlarmFields(
							adapter,
							R.array.garleza_alarm_title_fragment_list_editable_fields,
							alarm), true);
		}
	}

	public void delete_alarm() {
		killOnResume=true;
		// An id of -1 skips the confirmation and just closes this menu.
		if (alarm != null && alarm.id != -1) {
			Runnable deleteMessage = new Runnable() {
				@Override
				public void run() {
					// Removes the alarm from the provider first, then from the ListAlarms adapter,
					// then asks the list to refresh.
					AlarmsProvider.i().deleteAlarm(parent, alarm.id);
					((AlarmAdapter) ((ListAlarms) getTargetFragment())
							.getAdapter()).deleteElement(alarm.id);
					((ListAlarms) getTargetFragment()).setRefresh_list(true);
				}
			};
			launchContextualMenuScreen(new FragmentScreenScrollYesNoSynchronous(
					parent.getResources().getStringArray(
							R.array.garleza_alarm_contact_delete_contact_message)[0],
					parent.getResources().getStringArray(
							R.array.garleza_alarm_contact_delete_contact_message)[1],
					deleteMessage));
		} else {
			parent.finishCurrentFragment();
		}

	}

	public void change_alarm_state() {
		if (alarm != null) {
			// enable is true only if the alarm is neither enabled nor snoozed. With enabled false
			// and snoozed true, enable is false, which matches the "disable" label shown by
			// onCreateView.
			boolean enable = !alarm.enabled&&!AlarmsProvider.i().hasAlarmBeenSnoozed(parent.getSharedPreferences("AlarmPreference",Activity.MODE_PRIVATE),alarm.id);
			AlarmsProvider.i().enableAlarm(parent, alarm.id, enable);
			// Keeps the in-memory alarm equal to the stored state, so later labels read the right
			// value.
			alarm.enabled = enable;
		}
		// Runs with or without an alarm.
		parent.finishCurrentFragment();
	}

	@Override
	public boolean isAutoFillList() {
		return true;
	}


}
