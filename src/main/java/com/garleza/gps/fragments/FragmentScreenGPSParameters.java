/*
 * Builds the GPS settings screens from one list-menu fragment. The top-level instance reads the
 * unit, notification frequency and odd/even flag from the private "gps_preference" store and shows
 * each as an extra on its menu row. Its menu actions open nested instances of the same class with
 * sub-menus. Each sub-menu choice writes one key to that store with apply() and asks the parent
 * activity to finish the current screen. Numeric settings go to the nested
 * FragmentUpDownChangeValue, which loads the stored value in onCreate, steps it by 5 within bounds
 * and writes it back on YES.
 */
package com.garleza.gps.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.gps.R;
import com.garleza.utilities.UtilityBox;

import java.util.List;

/**
 * Fragment displaying the different parameters of the application
 */
public class FragmentScreenGPSParameters extends FragmentScreenListMenu {

	public FragmentScreenGPSParameters() {
		super();
	}

	public FragmentScreenGPSParameters(int menu, int layout_item, int title) {
		super(menu, layout_item, title);
	}

	/** 
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		// Every setting in this file lives in this one private preferences file, so readers and
		// writers must agree on both the file name and the key strings.
		SharedPreferences prefs = parent.getSharedPreferences(
				"gps_preference", Context.MODE_PRIVATE);
		
		// display the current unit choice
		String units = prefs.getString("typeofunits", "metric");
		// Any stored value other than "metric", including "imperial", shows the imperial label;
		// element 0 of the choice array is the label appended after " : ".
		if(units.equals("metric")){
			setExtra(R.array.garleza_gps_gps_main_parameters_units_choice, " : " + getResources().getStringArray(R.array.garleza_gps_gps_main_parameters_metric_choice)[0]);
		}else{
			setExtra(R.array.garleza_gps_gps_main_parameters_units_choice, " : " + getResources().getStringArray(R.array.garleza_gps_gps_main_parameters_imperial_choice)[0]);
		}
		
		// display the star on the correct option of the update frequency
		String prefOfUpdateItinerary = parent.getSharedPreferences("gps_preference", Context.MODE_PRIVATE).getString("frequency", "medium");
		Log.e("FragmentScreenGPSParameters", prefOfUpdateItinerary);
		// Putting the literal first keeps the test stable whatever string is stored; "never" or
		// any unknown value matches no branch, so no frequency option gets the star.
		if("medium".equals(prefOfUpdateItinerary)){
			setExtra(R.array.garleza_gps_gps_main_parameters_recurrence_notifications_medium_frequency, " *", parent.getString(R.string.garleza_gps_string_enabled));
		}else 
			if("low".equals(prefOfUpdateItinerary)){				
				setExtra(R.array.garleza_gps_gps_main_parameters_recurrence_notifications_low_frequency, " *", parent.getString(R.string.garleza_gps_string_enabled));
			}else if("high".equals(prefOfUpdateItinerary)){
					setExtra(R.array.garleza_gps_gps_main_parameters_recurrence_notifications_high_frequency, " *", parent.getString(R.string.garleza_gps_string_enabled));
		}

		// ODD_EVEN : display true or false
		boolean enabled = prefs.getBoolean("odd_even_preference", false);
		Log.d("DEBUG","onCreateView enabled="+enabled);
		if(enabled){
			// Element 0 of the enabled or disabled array is shown after ": ", and element 1 is
			// passed as the third argument of setExtra.
			setExtra(R.array.garleza_gps_gps_main_parameters_odd_even, ": "+parent.getResources().getStringArray(R.array.garleza_gps_array_enabled)[0] , parent.getResources().getStringArray(R.array.garleza_gps_array_enabled)[1]);
		}
		else{
			setExtra(R.array.garleza_gps_gps_main_parameters_odd_even, ": " + parent.getResources().getStringArray(R.array.garleza_gps_array_disabled)[0], parent.getResources().getStringArray(R.array.garleza_gps_array_disabled)[1]);
		}
		return v;
	}
	
	@Override
	public boolean isAutoFillList() {
		return true;
	}

	@Override
	public boolean isPositionIndicatorEnabled() {
		return true;
	}

	//---------
	//
	//    PARAMETERS => UPDATE TYPE
	//
	//---------
	public void change_update_type()
	{
		// Opens a nested instance with the update-type menu, whose two choices store "auto" or
		// "manual" under "update_type_preference".
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, 
				new FragmentScreenGPSParameters(R.array.garleza_gps_gps_main_parameters_update_type_menu, R.layout.layout_list_item, R.array.garleza_gps_gps_main_parameters_update_type_title),
				true);
	}

	/**
	 * apply() writes in the background and returns at once, so the screen can close straight after
	 * without waiting for the disk write.
	 */
	public void change_update_type_auto() {
		SharedPreferences prefs = parent.getSharedPreferences(
				"gps_preference", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString("update_type_preference", "auto");
		ed.apply();
		parent.finishCurrentFragment();
	}

	public void change_update_type_manual() {
		SharedPreferences prefs = parent.getSharedPreferences(
				"gps_preference", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString("update_type_preference", "manual");
		ed.apply();
		parent.finishCurrentFragment();
	}

	//---------
	//
	//    PARAMETERS => ALERT AND NOTIFICATION TIME
	//
	//---------
	public void change_recurrence_notifications()
	{
		// Opens a nested instance with the four-choice notification frequency sub-menu.
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, 
				new FragmentScreenGPSParameters(R.array.garleza_gps_gps_main_parameters_recurrence_notifications_menu, R.layout.layout_list_item, R.array.garleza_gps_gps_main_parameters_recurrence_notifications_title),
				true);
	}

	/**
	 * The four frequency actions differ only in the string stored under "frequency"; onCreateView
	 * stars "low", "medium" or "high", while "never" shows no star.
	 */
	public void recurrence_notifications_low_frequency()
	{
		SharedPreferences prefs = parent.getSharedPreferences("gps_preference", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString("frequency", "low");
		ed.apply();
		parent.finishCurrentFragment();
	}

	public void recurrence_notifications_medium_frequency()
	{
		SharedPreferences prefs = parent.getSharedPreferences("gps_preference", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString("frequency", "medium");
		ed.apply();
		parent.finishCurrentFragment();
	}

	public void recurrence_notifications_high_frequency()
	{
		SharedPreferences prefs = parent.getSharedPreferences("gps_preference", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString("frequency", "high");
		ed.apply();
		parent.finishCurrentFragment();
	}

	public void recurrence_notifications_never()
	{
		SharedPreferences prefs = parent.getSharedPreferences("gps_preference", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString("frequency", "never");
		ed.apply();
		parent.finishCurrentFragment();
	}

	//---------
	//
	//    DISCLAIMER
	//
	//---------

	public void display_terms_of_services()
	{
		// Shows the terms in a yes/no scroll screen, passing the same string as both arguments;
		// the override sends every key to the base handler first, and YES adds nothing beyond
		// that.
		launchContextualMenuScreen(new FragmentScreenScrollYesNo(parent.getResources().getString(R.string.garleza_gps_disclaimer_GPS_terms),
				parent.getResources().getString(R.string.garleza_gps_disclaimer_GPS_terms))
		{

			@Override
			public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
				super.handleKeyEvent(event);
				switch(event)
				{
				case YES:
					break;
				}
			}

		});
	}



	//---------
	//
	//    PARAMETERS => TIME THRESHOLD
	//
	//---------
	public void change_wia_time()
	{
		// Uses the one-argument constructor, so the time setting keeps the default bounds of 10 to
		// 60 seconds.
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentUpDownChangeValue(R.array.garleza_gps_gps_main_parameters_wia_time), true);
	}

	public void change_alert_radius()
	{
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentUpDownChangeValue(R.array.garleza_gps_gps_main_parameters_alert_radius), true);
	}

	public void change_alert_driving_radius()
	{
		// The two-argument constructor raises the upper bound to 500, so the driving radius ranges
		// from 10 to 500 in steps of 5.
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentUpDownChangeValue(R.array.garleza_gps_gps_main_parameters_alert_driving_radius, 5), true);
	}
	
	//---------
		//
		//    ODD_EVEN CHANGE
		//
		//---------
		public void change_odd_even()
		{
			final SharedPreferences prefs = parent.getSharedPreferences(
					"gps_preference", Context.MODE_PRIVATE);
			// The current flag picks which warning is shown: the disable warning when it is on,
			// the enable warning when it is off.
			final boolean enabled = prefs.getBoolean("odd_even_preference", false);
			String[] array1;
			
			if(enabled)
			{
				array1 = parent.getResources().getStringArray(R.array.garleza_gps_gps_main_parameters_odd_even_warning_disable);
			}
			else
			{
				array1 = parent.getResources().getStringArray(R.array.garleza_gps_gps_main_parameters_odd_even_warning_enable);
			}
			
			// The Runnable captures the flag as read when the dialog opened and writes its
			// negation on confirmation, so false becomes true and true becomes false.
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentScreenScrollYesNo(array1[0], array1[1], new Runnable() {

				@Override
				public void run() 
				{
					SharedPreferences.Editor ed = prefs.edit();
					ed.putBoolean("odd_even_preference", !enabled);
					ed.apply();
					parent.finishCurrentFragment();
				}
				
			}), true);
			
		}
	
	//---------
	//
	//    UnitMenu: select which unit to be used. Metric or Imperial
	//
	//---------
	public void change_unit() {
		// Opens a nested instance with the metric/imperial sub-menu; onResume marks the active
		// choice there.
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
				new FragmentScreenGPSParameters(
						R.array.garleza_gps_gps_main_parameters_units_choice_menu,
						R.layout.layout_list_item,
						R.array.garleza_gps_gps_main_parameters_unit_choice_title),
				true);
	}

	/**
	 * Marks the active unit with " *" and the enabled text, and the other with an empty mark and
	 * the disabled text; any value other than "metric" marks imperial.
	 */
	public void setExtraOfUnit() {
		SharedPreferences prefs = parent.getSharedPreferences("gps_preference", Context.MODE_PRIVATE);
		String listOfUnit = prefs.getString("typeofunits", "metric");
		if(listOfUnit.equals("metric")){
			setExtra(R.array.garleza_gps_gps_main_parameters_metric_choice, " *", getResources().getString(R.string.garleza_gps_string_enabled));
			setExtra(R.array.garleza_gps_gps_main_parameters_imperial_choice, "", getResources().getString(R.string.garleza_gps_string_disabled));	
		}else{
			setExtra(R.array.garleza_gps_gps_main_parameters_metric_choice, "", getResources().getString(R.string.garleza_gps_string_disabled));
			setExtra(R.array.garleza_gps_gps_main_parameters_imperial_choice, " *", getResources().getString(R.string.garleza_gps_string_enabled));
		}
	}

	public void change_unit_system_metric()
	{
		SharedPreferences prefs = parent.getSharedPreferences(
				"gps_preference", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		// onCreateView and FragmentUpDownChangeValue.onCreate compare against exactly this string.
		ed.putString("typeofunits", "metric");
		ed.apply();
		Log.e("Change to ", "metric");
		parent.finishCurrentFragment();
	}

	public void change_unit_system_imperial()
	{
		SharedPreferences prefs = parent.getSharedPreferences(
				"gps_preference", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString("typeofunits", "imperial");
		ed.apply();
		Log.e("Change to ", "imperial");
		parent.finishCurrentFragment();
	}

	// ================
	//
	//  Screen adjusting a numeric parameter with UP / DOWN
	//
	// ================
	public static class FragmentUpDownChangeValue extends FragmentScreenScrollTextView {

		/**
		 * Held unscaled in the units of the stored preference, so for the time setting it is whole
		 * seconds.
		 */
		private int value = 0;
		/**
		 * UP and DOWN clamp the value to [MIN_VALUE, MAX_VALUE].
		 */
		private final int MIN_VALUE = 10;
		/**
		 * Not final because the two-argument constructor and state restore both change it.
		 */
		private int MAX_VALUE = 60;

		private String[] nameOfUnit;
		/**
		 * Set to 1.0 or 3.0 in onCreate; it only scales what is shown and spoken, never what is
		 * saved.
		 */
		private double unitFactor = 1.0;

		/**
		 * Selects the setting this screen edits; an id matching none of the three arrays leaves
		 * value at 0 and sets no text.
		 */
		private int res;
		public FragmentUpDownChangeValue() {
			super(-2);
		}
		public FragmentUpDownChangeValue(int res) {
			super(-2);
			this.res = res;
		}
		public FragmentUpDownChangeValue(int res, int determineValue) {
			super(-2);
			this.res = res;
			MAX_VALUE = 500;
		}


		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// A recreated instance starts from the no-argument constructor with res 0 and
			// MAX_VALUE 60, so both are saved here and restored in onCreate; value is not saved
			// and is reread from preferences.
			outState.putInt("res", res);
			outState.putInt("max_value", MAX_VALUE);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if(savedInstanceState != null)
			{
				res = savedInstanceState.getInt("res", res);
				MAX_VALUE = savedInstanceState.getInt("max_value", MAX_VALUE);
			}

			SharedPreferences prefs = parent.getSharedPreferences(
					"gps_preference", Context.MODE_PRIVATE);
			String type = prefs.getString("typeofunits", "metric");
			// Reset on each onCreate so a unit change made since the last creation takes effect.
			unitFactor = 1.0;
			nameOfUnit = parent.getResources().getStringArray(R.array.garleza_gps_orientation_unit);
			if(type.equals("imperial"))
			{
				unitFactor = 3.0;
				nameOfUnit = parent.getResources().getStringArray(R.array.garleza_gps_orientation_unit_uk);
			}

			if(res == R.array.garleza_gps_gps_main_parameters_alert_radius)
			{
				// The float is truncated, so a stored 20.7 gives 20.
				value = (int)prefs.getFloat("alert_radius_preference", 20f);
			}
			else if(res == R.array.garleza_gps_gps_main_parameters_alert_driving_radius)
			{
				value = (int)prefs.getFloat("alert_radius_driving_preference", 100f);
			}
			else if(res == R.array.garleza_gps_gps_main_parameters_wia_time)
			{
				// The cast applies before the division, so the default 2500 ms becomes 2500 / 1000
				// = 2 seconds by integer division.
				value = (int)prefs.getLong("wia_time_preference", 2500)/1000;
			}

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = super.onCreateView(inflater, container, savedInstanceState);

			refresh();

			return v;
		}

		private void refresh()
		{
			// For example, a stored radius of 20 shows as 20 with the metric unit names, or as
			// (int)(20 * 3.0) = 60 with the imperial ones.
			int valueTmp = (int) (value * unitFactor);
			if(res == R.array.garleza_gps_gps_main_parameters_alert_radius)
			{
				setTextContent(valueTmp+" "+nameOfUnit[0], valueTmp+" "+nameOfUnit[1], UtilityBox.READ_MODE.PARAGRAPH);
			}
			else if(res == R.array.garleza_gps_gps_main_parameters_alert_driving_radius)
			{
				setTextContent(valueTmp+" "+nameOfUnit[0], valueTmp+" "+nameOfUnit[1], UtilityBox.READ_MODE.PARAGRAPH);
			}
			else if(res == R.array.garleza_gps_gps_main_parameters_wia_time)
			{
				// Time is shown unscaled in seconds, with the two entries of the seconds array as
				// suffixes.
				setTextContent(value+parent.getResources().getStringArray(R.array.garleza_gps_array_second)[0], value+parent.getResources().getStringArray(R.array.garleza_gps_array_second)[1], UtilityBox.READ_MODE.PARAGRAPH);
			}
		}
		private void readScreen() {
			int valueTmp = (int) (value * unitFactor);
			if(res == R.array.garleza_gps_gps_main_parameters_alert_radius)
			{
				// Speaks the scaled value joined directly to element 1 of the unit names.
				launchAudioTask(52, valueTmp+nameOfUnit[1], true);
			}
			else if(res == R.array.garleza_gps_gps_main_parameters_alert_driving_radius)
			{
				launchAudioTask(52, valueTmp+nameOfUnit[1], true);
			}
			else if(res == R.array.garleza_gps_gps_main_parameters_wia_time)
			{
				// a time in seconds does not depend on the unit system
				launchAudioTask(52, value+parent.getResources().getStringArray(R.array.garleza_gps_array_second)[1], true);
			}

		}

		@Override
		public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
			switch(event)
			{
			case UP:
				vibrate();
				// For example, 20 becomes 25, and 58 becomes min(63, 60) = 60.
				value = Math.min(value+5, MAX_VALUE);
				refresh();
				readScreen();
				break;
			case DOWN:
				vibrate();
				// A value loaded below the minimum jumps up: DOWN from 2 gives max(10, -3) = 10,
				// while UP from 2 gives 7.
				value = Math.max(MIN_VALUE, value-5);
				refresh();
				readScreen();
				break;
			case NO:
				super.handleKeyEvent(event);
				break;
			case YES:
				// Only YES saves; the value is stored unscaled, and the time is converted back to
				// milliseconds, so 7 seconds is saved as 7000.
				super.handleKeyEvent(event);
				SharedPreferences prefs = parent.getSharedPreferences(
						"gps_preference", Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = prefs.edit();

				if(res == R.array.garleza_gps_gps_main_parameters_alert_radius)
				{
					ed.putFloat("alert_radius_preference", value);
				}
				else	if(res == R.array.garleza_gps_gps_main_parameters_wia_time)
				{
					ed.putLong("wia_time_preference", value*1000);
				}	
				else	if(res == R.array.garleza_gps_gps_main_parameters_alert_driving_radius)
				{
					ed.putFloat("alert_radius_driving_preference", value);
				}

				ed.apply();
				parent.finishCurrentFragment();
				break;
			default:
				super.handleKeyEvent(event);
			}
		}


		@Override
		public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
			return FragmentKeyboard.NavigationKeyboard.Lists.ADJUST;
		}

		@Override
		public boolean isHideKeyboardOnScrollEnabled() {
			return false;
		}
	}

	@Override
	public void onResume() 
	{
		// Refreshes the unit marks each time the screen returns to the front, before the base
		// class resumes.
		setExtraOfUnit();
		super.onResume();
	}


}
