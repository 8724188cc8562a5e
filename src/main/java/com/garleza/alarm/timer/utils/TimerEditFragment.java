/*
 * Provides a numeric edit screen for one timer field, chosen by the result tag given to the
 * constructor: hours, minutes or seconds. On YES the text is checked in order: empty text gives a
 * spoken message, and '#' or '*' opens a warning screen. A value in range updates the given
 * adapter, may save to SHARED_CLOCK preferences, marks the target fragment to increment and then
 * leaves through a NO event. Any other value gives a spoken message with the allowed range. The
 * target fragment must be a DynamicOptionTimerFragment, because it is cast to that type without a
 * check.
 */
package com.garleza.alarm.timer.utils;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.alarm.R;
import com.garleza.alarm.mainutils.ClockPreferences;
import com.garleza.alarm.timer.adapter.DynamicOptionTimerAdapter;
import com.garleza.alarm.timer.fragment.DynamicOptionTimerFragment;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardType;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNoSynchronous;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;

import java.util.Arrays;
import java.util.LinkedList;

public class TimerEditFragment extends FragmentScreenScrollEditText {
	/**
	 * The tags are compared with the constructor's result tag case-insensitively to decide which
	 * field is validated.
	 */
	public static String HOUR_TAG    = "hour_clock_edit_result";
	public static String MINUTE_TAG  = "minute_clock_edit_result";
	public static String SECOND_TAG  = "second_clock_edit_result";
	private String clockEditResultTag             = null;
	private DynamicOptionTimerAdapter adapter     = null;

	public TimerEditFragment(String result, DynamicOptionTimerAdapter adapter){
		super();
		clockEditResultTag = result;
		this.adapter       = adapter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// A key event supplied as an extra is replayed as soon as the view exists, as if it had
		// just been pressed.
		KeyboardEventEnum keyboardEventEnum = this.getExtraKeyEvent();
		if(keyboardEventEnum != null){
			this.handleKeyEvent(keyboardEventEnum);
		}
		return v;
	}

	@Override
	public LinkedList<KeyboardType> getKeyBoardTypeList() {
		// Only the numeric keyboard is offered, but YES still rejects text containing '#' or '*'.
		return new LinkedList<KeyboardType>(Arrays.asList(KeyboardType.NUMERIC));
	}

	@Override
	public void handleKeyEvent(KeyboardEventEnum event) {
		// MENU is the only event not passed to the superclass; every other event reaches super
		// before the field validation below.
		if(!event.equals(KeyboardEventEnum.MENU)){
			super.handleKeyEvent(event);
		}
		switch(event){
			case YES:
				// Hours accept 0 to 24 and only update the adapter, with no preference write.
				if(clockEditResultTag.equalsIgnoreCase(HOUR_TAG)){
					/**
					 * CASE EMPTY
					 */
					if(this.getEditTextContent() != null && this.getEditTextContent().isEmpty()){
						this.launchAudioTask(52,
									     	 this.getString(R.string.garleza_alarm_timer_field_empty),
									         true,
									         true,
									         false
						);
					}
					/**
					 * CASE '#' OR '*'
					 */
					else if(this.getEditTextContent().contains("#") || this.getEditTextContent().contains("*")){
						this.launchWarningScreen(R.array.garleza_alarm_message_bad_format);
						return;
					}
					/**
					 * CASE VALID RANGE
					 */
					else if(this.getEditTextContent() != null && (parseOrMinusOne(this.getEditTextContent()) >= 0  && parseOrMinusOne(this.getEditTextContent()) <= 24)){
						this.getAdapter().setHoursContent(this.getEditTextContent());
						((DynamicOptionTimerFragment)this.getTargetFragment()).setNeedToIncrement(true);
						// The recursive NO call goes to the superclass and then falls to the empty
						// default case.
						this.handleKeyEvent(KeyboardEventEnum.NO);
					}
					/**
					 * OUT OF RANGE
					 */
					else{
						this.launchAudioTask(52,
										     this.getString(R.string.garleza_alarm_timer_number_0_24),
											 true,
											 true,
											 false
						);
					}
				}else if(clockEditResultTag.equalsIgnoreCase(MINUTE_TAG)){
					/**
					 * CASE EMPTY
					 */
					if(this.getEditTextContent() != null && this.getEditTextContent().isEmpty()){
						this.launchAudioTask(52,
									     	 this.getString(R.string.garleza_alarm_timer_field_empty),
									         true,
									         true,
									         false
						);
					}
					/**
					 * CASE '#' OR '*'
					 */
					else if(this.getEditTextContent().contains("#") || this.getEditTextContent().contains("*")){
						this.launchWarningScreen(R.array.garleza_alarm_message_bad_format);
						return;
					}
					/**
					 * CASE VALID RANGE
					 */
					else if(this.getEditTextContent() != null && (parseOrMinusOne(this.getEditTextContent()) >= 0  && parseOrMinusOne(this.getEditTextContent()) <= 1440)){
						// parseInt cannot fail here because the range check has already parsed the
						// same text.
						int value = Integer.parseInt(this.getEditTextContent());
						// Values above 59 are split into hours and minutes, so 90 saves
						// minute_saved "30" and hour_saved "1", while 45 saves "45" and "0".
						if(value > 59){
							Log.d("DYNAMIC_EDIT_FRAGMENT", "VALUE SET_:" + this.getEditTextContent());
							Log.d("DYNAMIC_EDIT_FRAGMENT", "MINUTE VALUE:" + Integer.toString(value % 60));
							Log.d("DYNAMIC_EDIT_FRAGMENT", "HOUR VALUE:" + Integer.toString(value / 60));
							this.saveData("minute_saved", Integer.toString(value % 60));
							this.saveData("hour_saved", Integer.toString(value / 60));

						}else {
							Log.d("DYNAMIC_EDIT_FRAGMENT", "MINUTE VALUE:" + this.getEditTextContent());
							this.saveData("minute_saved", this.getEditTextContent());
							this.saveData("hour_saved", "0");
						}
						// The adapter receives the raw entered text, for example "90", not the
						// split value.
						this.getAdapter().setMinutesContent(this.getEditTextContent());
						((DynamicOptionTimerFragment)this.getTargetFragment()).setNeedToIncrement(true);
						this.handleKeyEvent(KeyboardEventEnum.NO);
					}
					/**
					 * OUT OF RANGE
					 */
					else{
						this.launchAudioTask(52,
										     this.getString(R.string.garleza_alarm_timer_number_0_1440),
											 true,
											 true,
											 false
						);
					}
				}else if(clockEditResultTag.equalsIgnoreCase(SECOND_TAG)){
					/**
					 * CASE EMPTY
					 */
					if(this.getEditTextContent() != null && this.getEditTextContent().isEmpty()){
						this.launchAudioTask(52,
									     	 this.getString(R.string.garleza_alarm_timer_field_empty),
									         true,
									         true,
									         false
						);
					}
					/**
					 * CASE '#' OR '*'
					 */
					else if(this.getEditTextContent().contains("#") || this.getEditTextContent().contains("*")){
						this.launchWarningScreen(R.array.garleza_alarm_message_bad_format);
						return;
					}
					/**
					 * CASE VALID RANGE
					 */
					else if(this.getEditTextContent() != null && (parseOrMinusOne(this.getEditTextContent()) >= 0  && parseOrMinusOne(this.getEditTextContent()) <= 59)){
						this.getAdapter().setSecondsContent(this.getEditTextContent());
						this.saveData("second_saved", this.getEditTextContent());
						((DynamicOptionTimerFragment)this.getTargetFragment()).setNeedToIncrement(true);
						this.handleKeyEvent(KeyboardEventEnum.NO);
					}
					/**
					 * OUT OF RANGE
					 */
					else{
						this.launchAudioTask(52,
										     this.getString(R.string.garleza_alarm_timer_number_0_59),
											 true,
											 true,
											 false
						);
					}
				}else{
					// For an unknown tag the exception is created only to print a stack trace; no
					// field changes.
					try {
						throw new Exception("Bad ClockEditResult Tag");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			default:
		}
	}

	private DynamicOptionTimerAdapter getAdapter(){
		return this.adapter;
	}

	/**
	 * Overflowing text such as "99999999999" also returns -1, and every range check rejects it
	 * because each lower bound is 0.
	 */
	private int parseOrMinusOne(String text){
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Show a warning screen built from the first two entries of a string array
	 */
	public void launchWarningScreen(int stringArray) {
		// The string array needs at least two entries, the first and second being passed to the
		// yes/no screen; a shorter array throws ArrayIndexOutOfBoundsException.
		this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
							   new FragmentScreenScrollYesNoSynchronous(
							    this.parent.getResources().getStringArray(stringArray)[0],
							    this.parent.getResources().getStringArray(stringArray)[1]
				               ),
				               true
		);
	}

	/**
	 * All saves go to the SHARED_CLOCK store that TimerEndFragment also reads and clears.
	 */
	private void saveData(String tag, String data){
		ClockPreferences.saveData(this.getCurrentContext(),
				                  "SHARED_CLOCK",
				                  tag,
				                  data
		);
	}

}
