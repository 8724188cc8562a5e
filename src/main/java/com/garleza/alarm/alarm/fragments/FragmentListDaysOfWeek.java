/*
 * Shows the seven weekdays of one alarm as a menu list and lets the user switch each day on or
 * off. onCreateView builds the list through the superclass, then writes two texts into each day's
 * row from the alarm's daysOfWeek flags, using setExtra keyed by that row's array resource. The
 * seven public day methods each pass a fixed index to clickOnItem. clickOnItem flips that flag on
 * the shared Alarm object, rewrites the row's texts and scrolls the list to the row. YES and NO
 * keys first mark the target FragmentListAlarmFields for increment and then go to the superclass.
 */
package com.garleza.alarm.alarm.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.alarm.R;
import com.garleza.alarm.alarm.Alarm;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.FragmentScreenListMenu;

public class FragmentListDaysOfWeek extends FragmentScreenListMenu {

	/**
	 * The Alarm passed in by the caller, not a copy, so flag changes made here are seen by whoever
	 * holds it. It stays null after the no-argument constructor; then no labels are set and clicks
	 * only scroll.
	 */
	private Alarm alarm;

	/**
	 * Leaves alarm null, so the screen shows the rows' default texts and clicks do not change any
	 * days.
	 */
	public FragmentListDaysOfWeek() {
	}

	public FragmentListDaysOfWeek(int labelList, int listItemLayout,
			int labelTitle, Alarm alarm) {
		super(labelList, listItemLayout, labelTitle, true);
		this.alarm = alarm;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The day texts are written only after the superclass has built the list view.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		if (alarm != null) {
			// Index i of this array maps to entry i of garleza_alarm_table_days and to the row of
			// the same day below.
			boolean[] tab = alarm.daysOfWeek.getBooleanArray();
			// An array of any other length leaves all seven rows with their default texts.
			if (tab.length == 7) {
				// A selected day gets " *" appended to its name, and its second text is the
				// selected word followed by the day. Element [1] of
				// garleza_alarm_snooze_selected_item is used.
				if (tab[0]) {
					// Each row is addressed by its own array resource id. If the day name at index
					// 0 is D and the selected word is S, this row shows "D *" and "S D".
					setExtra(
							R.array.garleza_alarm_snooze_day_monday,
							parent.getResources().getStringArray(
									R.array.garleza_alarm_table_days)[0]
									+ " *",
							parent.getResources()
									.getStringArray(
											R.array.garleza_alarm_snooze_selected_item)[1]
									+ " "
									+ parent.getResources()
											.getStringArray(
													R.array.garleza_alarm_table_days)[0]);
				} else

				{
					// An unselected day shows its bare name, and its second text is the day
					// followed by element [1] of garleza_alarm_snooze_not_selected_item. The
					// leading "" only forces string concatenation.
					setExtra(
							R.array.garleza_alarm_snooze_day_monday,
							""
									+ parent.getResources().getStringArray(
											R.array.garleza_alarm_table_days)[0],
							parent.getResources().getStringArray(
									R.array.garleza_alarm_table_days)[0]
									+ " "
									+ parent.getResources()
											.getStringArray(
													R.array.garleza_alarm_snooze_not_selected_item)[1]);
				}
				// Indices 1 to 6 repeat the Monday pattern, one row id per index. A row id paired
				// with the wrong index would put one day's state on another day's row.
				if (tab[1]) {
					setExtra(
							R.array.garleza_alarm_snooze_day_tuesday,
							parent.getResources().getStringArray(
									R.array.garleza_alarm_table_days)[1]
									+ " *",
							parent.getResources()
									.getStringArray(
											R.array.garleza_alarm_snooze_selected_item)[1]
									+ " "
									+ parent.getResources()
											.getStringArray(
													R.array.garleza_alarm_table_days)[1]);
				} else

				{
					setExtra(
							R.array.garleza_alarm_snooze_day_tuesday,
							""
									+ parent.getResources().getStringArray(
											R.array.garleza_alarm_table_days)[1],
							parent.getResources().getStringArray(
									R.array.garleza_alarm_table_days)[1]
									+ " "
									+ parent.getResources()
											.getStringArray(
													R.array.garleza_alarm_snooze_not_selected_item)[1]);
				}
				if (tab[2]) {
					setExtra(
							R.array.garleza_alarm_snooze_day_wednesday,
							parent.getResources().getStringArray(
									R.array.garleza_alarm_table_days)[2]
									+ " *",
							parent.getResources()
									.getStringArray(
											R.array.garleza_alarm_snooze_selected_item)[1]
									+ " "
									+ parent.getResources()
											.getStringArray(
													R.array.garleza_alarm_table_days)[2]);
				} else

				{
					setExtra(
							R.array.garleza_alarm_snooze_day_wednesday,
							""
									+ parent.getResources().getStringArray(
											R.array.garleza_alarm_table_days)[2],
							parent.getResources().getStringArray(
									R.array.garleza_alarm_table_days)[2]
									+ " "
									+ parent.getResources()
											.getStringArray(
													R.array.garleza_alarm_snooze_not_selected_item)[1]);
				}
				if (tab[3]) {
					setExtra(
							R.array.garleza_alarm_snooze_day_thursday,
							parent.getResources().getStringArray(
									R.array.garleza_alarm_table_days)[3]
									+ " *",
							parent.getResources()
									.getStringArray(
											R.array.garleza_alarm_snooze_selected_item)[1]
									+ " "
									+ parent.getResources()
											.getStringArray(
													R.array.garleza_alarm_table_days)[3]);
				} else

				{
					setExtra(
							R.array.garleza_alarm_snooze_day_thursday,
							""
									+ parent.getResources().getStringArray(
											R.array.garleza_alarm_table_days)[3],
							parent.getResources().getStringArray(
									R.array.garleza_alarm_table_days)[3]
									+ " "
									+ parent.getResources()
											.getStringArray(
													R.array.garleza_alarm_snooze_not_selected_item)[1]);
				}
				if (tab[4]) {
					setExtra(
							R.array.garleza_alarm_snooze_day_friday,
							parent.getResources().getStringArray(
									R.array.garleza_alarm_table_days)[4]
									+ " *",
							parent.getResources()
									.getStringArray(
											R.array.garleza_alarm_snooze_selected_item)[1]
									+ " "
									+ parent.getResources()
											.getStringArray(
													R.array.garleza_alarm_table_days)[4]);
				} else

				{
					setExtra(
							R.array.garleza_alarm_snooze_day_friday,
							""
									+ parent.getResources().getStringArray(
											R.array.garleza_alarm_table_days)[4],
							parent.getResources().getStringArray(
									R.array.garleza_alarm_table_days)[4]
									+ " "
									+ parent.getResources()
											.getStringArray(
													R.array.garleza_alarm_snooze_not_selected_item)[1]);
				}
				if (tab[5]) {
					setExtra(
							R.array.garleza_alarm_snooze_day_saturday,
							parent.getResources().getStringArray(
									R.array.garleza_alarm_table_days)[5]
									+ " *",
							parent.getResources()
									.getStringArray(
											R.array.garleza_alarm_snooze_selected_item)[1]
									+ " "
									+ parent.getResources()
											.getStringArray(
													R.array.garleza_alarm_table_days)[5]);
				} else

				{
					setExtra(
							R.array.garleza_alarm_snooze_day_saturday,
							""
									+ parent.getResources().getStringArray(
											R.array.garleza_alarm_table_days)[5],
							parent.getResources().getStringArray(
									R.array.garleza_alarm_table_days)[5]
									+ " "
									+ parent.getResources()
											.getStringArray(
													R.array.garleza_alarm_snooze_not_selected_item)[1]);
				}
				if (tab[6]) {
					setExtra(
							R.array.garleza_alarm_snooze_day_sunday,
							parent.getResources().getStringArray(
									R.array.garleza_alarm_table_days)[6]
									+ " *",
							parent.getResources()
									.getStringArray(
											R.array.garleza_alarm_snooze_selected_item)[1]
									+ " "
									+ parent.getResources()
											.getStringArray(
													R.array.garleza_alarm_table_days)[6]);
				} else

				{
					setExtra(
							R.array.garleza_alarm_snooze_day_sunday,
							""
									+ parent.getResources().getStringArray(
											R.array.garleza_alarm_table_days)[6],
							parent.getResources().getStringArray(
									R.array.garleza_alarm_table_days)[6]
									+ " "
									+ parent.getResources()
											.getStringArray(
													R.array.garleza_alarm_snooze_not_selected_item)[1]);
				}
			}
		}

		return v;
	}

	/**
	 * Each day method passes a fixed index, and that index must agree with the string_tab order in
	 * clickOnItem.
	 */
	public void monday() {
		clickOnItem(0);
	}

	public void tuesday() {
		clickOnItem(1);
	}

	public void wednesday() {
		clickOnItem(2);
	}

	public void thursday() {
		clickOnItem(3);
	}

	public void friday() {
		clickOnItem(4);
	}

	public void saturday() {
		clickOnItem(5);
	}

	public void sunday() {
		clickOnItem(6);
	}

	/**
	 * Toggles one day and keeps its row text in line with the new flag. The index must be 0 to 6,
	 * because string_tab and the day table are indexed directly.
	 */
	private void clickOnItem(int index) {
		// This order must match the day indices used by daysOfWeek and garleza_alarm_table_days:
		// Monday is 0 and Sunday is 6. Otherwise a click would relabel the wrong row.
		int[] string_tab = {
				R.array.garleza_alarm_snooze_day_monday,
				R.array.garleza_alarm_snooze_day_tuesday,
				R.array.garleza_alarm_snooze_day_wednesday,
				R.array.garleza_alarm_snooze_day_thursday,
				R.array.garleza_alarm_snooze_day_friday,
				R.array.garleza_alarm_snooze_day_saturday,
				R.array.garleza_alarm_snooze_day_sunday };
		if (alarm != null) {
			// Reads the current flag and writes back its negation. If Wednesday was off,
			// wednesday() turns it on.
			alarm.daysOfWeek.set(index,
					!alarm.daysOfWeek.getBooleanArray()[index]);

			// The array is read again after set, so the branch below labels the row by the new
			// value, not the old one.
			if (alarm.daysOfWeek.getBooleanArray()[index]) {

				setExtra(
						string_tab[index],
						parent.getResources().getStringArray(
								R.array.garleza_alarm_table_days)[index]
								+ " *",
						parent.getResources().getStringArray(
								R.array.garleza_alarm_snooze_selected_item)[1]
								+ " "
								+ parent.getResources().getStringArray(
										R.array.garleza_alarm_table_days)[index]);
			} else

			{
				setExtra(
						string_tab[index],
						""
								+ parent.getResources().getStringArray(
										R.array.garleza_alarm_table_days)[index],
						parent.getResources().getStringArray(
								R.array.garleza_alarm_table_days)[index]
								+ " "
								+ parent.getResources().getStringArray(
										R.array.garleza_alarm_snooze_not_selected_item)[1]);
			}
			// Runs only when an alarm is attached, after the row text has changed.
			launchAudioTaskScroll();
		}
		// Runs even with no alarm and puts the clicked row at the top edge of the list, with
		// offset 0.
		listViewMenu.setSelectionFromTop(index, 0);
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		// The target fragment must be a FragmentListAlarmFields, because of the cast below. Other
		// keys go straight to the superclass.
		if (FragmentKeyboard.KeyboardEventEnum.YES == event
				|| FragmentKeyboard.KeyboardEventEnum.NO == event) {
			((FragmentListAlarmFields) getTargetFragment())
					.setNeedToIncrement(true);
		}
		super.handleKeyEvent(event);
	}

}
