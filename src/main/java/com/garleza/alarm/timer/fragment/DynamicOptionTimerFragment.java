/*
 * Drives the timer settings screen, a four-row list whose rows open a minutes or seconds editor or
 * a ringtone chooser, or start a countdown screen. On view creation it decides whether to stay on
 * the list or jump to the countdown screen. That choice rests on a saved pause time, an existing
 * broadcast PendingIntent for TimerReceiver, and the end flag that receiver sets in MainClock.
 * Resuming a running timer rebuilds the remaining time from the saved start time, the current
 * clock and the duration held by the adapter. Touch and keyboard input both end in launchYesAction
 * or launchAction, keyed by the cursor row.
 */
package com.garleza.alarm.timer.fragment;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.alarm.R;
import com.garleza.alarm.alarm.Alarm;
import com.garleza.alarm.alarm.fragments.FragmentChooseRingtone;
import com.garleza.alarm.main.MainClock;
import com.garleza.alarm.mainutils.ClockPreferences;
import com.garleza.alarm.mainutils.UriUtils;
import com.garleza.alarm.timer.TimerReceiver;
import com.garleza.alarm.timer.adapter.DynamicOptionTimerAdapter;
import com.garleza.alarm.timer.utils.TimerEditFragment;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.FragmentScreenListDynamic;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DynamicOptionTimerFragment extends FragmentScreenListDynamic {
    
	/**
	 * Argument key. When it is set true, onViewCreated leaves the user on the list instead of
	 * redirecting to a running, paused or finished timer.
	 */
	public static String TIMER_SETTINGS = "timer_settings";
	
	/**
	 * Set through setNeedToIncrement and consumed by the next onCreateView.
	 */
	private boolean needToIncrement = false;
	
	public DynamicOptionTimerFragment() {
        super();
    }
	
    public DynamicOptionTimerFragment(final DynamicOptionTimerAdapter adapter, final int title) {
        super(adapter, title);
    }
    
    /**
     * The adapter is built first, so the fragment starts with rows already loaded from
     * preferences.
     */
    public static DynamicOptionTimerFragment createInstance (final Context parent) {
        DynamicOptionTimerAdapter adapter = new DynamicOptionTimerAdapter(parent);
        return new DynamicOptionTimerFragment(adapter, R.array.garleza_alarm_timer_option_title);
    }
    
    @Override
    public void onCreate (Bundle bundle) {

        super.onCreate(bundle);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	View v = super.onCreateView(inflater, container, savedInstanceState);
    	
    	// The step is clamped by getRealCount and the list scrolls to the new cursor. Clearing the
    	// flag keeps later view recreations from moving it again.
    	if(needToIncrement){
    		// move the cursor one item forward, once, at this creation of the view
    		setIndexCursor(Math.min(getIndexCursor() + 1, getRealCount()));
			listViewMenu.setSelection(getIndexCursor());
    		
    		needToIncrement = false;
    	}
    	
    	return v;
    }
    
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {

    	super.onViewCreated(view, savedInstanceState);
    	
		// On peut passer dans cette ligne de launch pending intent :
    	// - si une pending intent est déjà lancée (alarme ou timer), donc, si un timer ou alarme doit être arrêté.
    	// - tant qu'un timer est démarré
		if(getArguments() != null && getArguments().containsKey(TIMER_SETTINGS) && getArguments().getBoolean(TIMER_SETTINGS)){
			// on entre dans le menu autre que l'appel depuis le menu principal
    	} else if(ClockPreferences.dataSaveExist(getCurrentContext(), "SHARED_CLOCK", "timer_pause_status")){
			// Timer is pause, so launch timer screen
    		launchTimerInPauseMode();
		} else if(checkIfPendingIntentIsRegistered(TimerReceiver.class)){
			
			// The end flag that TimerReceiver sets in MainClock separates a timer that has already
			// fired from one still counting.
			if(MainClock.timerIsFinished()){
				// Timer must be finish, ie launch endTimerFragment
				launchTimerInEndMode();
			}else{
				// Timer still in active mode, so launch timer in resume mode
				launchTimerInProgress();
			}						
		}	
    }
    
    /**
     * Timer is pause, so launch timer screen in pause mode
     */
    private void launchTimerInPauseMode() {

		Log.d("DYNAMIC_OPTION_TIMER_FRAGMENT", "TIMER PAUSED_MODE");
		// The pause value is read as fixed-width text: characters 0-1 are hours, 3-4 minutes and
		// 6-7 seconds, so "00:05:07" gives 0 h 5 min 7 s. A shorter value makes substring throw.
		String pauseTime = ClockPreferences.getDataSave(getCurrentContext(), "SHARED_CLOCK", "timer_pause_status");
		int paused_hour = Integer.parseInt(pauseTime.substring(0, 2));
		int paused_minute = Integer.parseInt(pauseTime.substring(3, 5));
		int paused_second = Integer.parseInt(pauseTime.substring(6, 8));
		// The configured duration goes in alongside the paused remaining time, with the last
		// argument 0. The timer_pause_status argument marks the new screen as opened from a paused
		// timer.
		DynamicTimerFragment f = DynamicTimerFragment.createInstance(getCurrentContext(), 
																	Integer.parseInt(this.getAdapter().getHoursContent()), 
																	Integer.parseInt(this.getAdapter().getMinutesContent()),
																	Integer.parseInt(this.getAdapter().getSecondsContent()), 
																	paused_hour, 
																	paused_minute, 
																	paused_second, 
																	0);
		Bundle b = new Bundle();
		b.putBoolean("timer_pause_status", true);
		f.setArguments(b);
		
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, f, false);
	}
    
    /**
     * Timer must be finish, ie launch endTimerFragment
     */
    private void launchTimerInEndMode(){
    	
    	// Clears the saved start time and resets the end flag set by TimerReceiver before opening
    	// the timer screen with every time value zero.
    	Log.d("DYNAMIC_OPTION_TIMER_FRAGMENT", "TIMER FINISHED_MODE");
		
		System.out.println("Create FragmentEnd");
		
		// delete last timer started
		ClockPreferences.saveData(getCurrentContext(), "SHARED_CLOCK", "timer_start_saved", null);
		
		// Reset the timer end flag
		MainClock.setTimerEnd(false);

		// Launch the end of the timer screen
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, DynamicTimerFragment.createInstance(getCurrentContext(), 0, 0, 0, 0, 0, 0, 0), false);
    }
    
    private void launchTimerInProgress(){
    	
    	Log.d("DYNAMIC_OPTION_TIMER_FRAGMENT", "TIMER RESUME_MODE");
    	
		String[] timerData = getPendingIntentTime();
	
		// The timer screen opens only for a four-value result with hours, minutes or seconds above
		// zero. When the duration has already elapsed, getTimeToSimulate yields all zeros and the
		// user stays on the list.
		if (timerData != null && timerData.length == 4
				&& (Integer.parseInt(timerData[0]) > 0
						|| Integer.parseInt(timerData[1]) > 0
						|| Integer.parseInt(timerData[2]) > 0)) {
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, DynamicTimerFragment.createInstance(getCurrentContext(), 
																			Integer.parseInt(this.getAdapter().getHoursContent()),
																			Integer.parseInt(this.getAdapter().getMinutesContent()),
																			Integer.parseInt(this.getAdapter().getSecondsContent()),
																			Integer.parseInt(timerData[0]), // hours
																			Integer.parseInt(timerData[1]), // minutes
																			Integer.parseInt(timerData[2]), // seconds
																			Integer.parseInt(timerData[3]) // hundredth
																		), false);
		}
    }
    
    @Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop(){
		super.onStop();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
    /**
     * Check if a pending intent is registered in android. It is used to know if a timer or an alarm is in progress
     * @param pendingIntentclass : Class of the receiver of the alarm or timer
     * @return true if such a pending intent exists
     */
    private boolean checkIfPendingIntentIsRegistered(Class pendingIntentclass) {
		// FLAG_NO_CREATE makes getBroadcast return null instead of creating one. So this only
		// detects a broadcast PendingIntent with request code 0 whose Intent targets the given
		// class.
		Intent intent = new Intent(getCurrentContext(), pendingIntentclass);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getCurrentContext(), 0, intent,
				PendingIntent.FLAG_NO_CREATE);
	
		if (pendingIntent != null) {
			return true;
		}
		return false;
    }
    
    private String[] getPendingIntentTime() {
		// timer_start_saved holds the clock time at which the countdown began. When nothing is
		// recorded it is null, and getTimeToSimulate then returns null.
		String time_start = ClockPreferences.getDataSave(getCurrentContext(), "SHARED_CLOCK", "timer_start_saved");
		System.out.println("Pending intent time saved:" + time_start);
	
		return getTimeToSimulate(time_start);
	}
    
    /**
     * Computes the time to simulate the start of the timer.
     * @param dataToParse the HH:mm:ss to parse
     * @return a String[4] containing the hours:minutes:seconds:hundredth values of the timer, or null if nothing was saved or the time could not be parsed
     */
    private String[] getTimeToSimulate(String dataToParse) {
		String[] data = null;
		if (dataToParse != null) {
			
			// Only the time of day is compared; both values go through the same HH:mm:ss format,
			// so their date parts match.
			Calendar cal = Calendar.getInstance();
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);
			int second = cal.get(Calendar.SECOND);
			
			String dateStart = dataToParse.substring(0, 2) + ":"+ dataToParse.substring(3, 5) + ":"+ dataToParse.substring(6, 8);
			String currentDate = String.format("%02d", hour) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", second);
			
			SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
	
			System.out.println("Data saved:" + dateStart);
			System.out.println("Current time:" + currentDate);

			long diffSeconds = 0;
			long diffMinutes = 0;
			long diffHours = 0;
			long diffHundredth = 0;
			try {
				
			    // parse the saved start time
			    Date d1 = format.parse(dateStart);
				
				// convert time to time difference
				long diff = format.parse(currentDate).getTime() - d1.getTime();
				// Worked example: a start of 23:59:50 and a current time of 00:00:10 give
				// -86,380,000 ms, and adding one day leaves 20,000 ms elapsed.
				if (diff < 0) {
					// the countdown crossed midnight
					diff += 24L * 60 * 60 * 1000;
				}
				
				System.out.println("Time elapsed:" +Double.toString(diff)+ " ms");
	
				System.out.println( "Saved for_countdown" +
									String.format("%02d",Integer.parseInt(this.getAdapter().getHoursContent())) + ":" +
									String.format("%02d",Integer.parseInt(this.getAdapter().getMinutesContent())) + ":" +
									String.format("%02d",Integer.parseInt(this.getAdapter().getSecondsContent()))
								  );
				
				// The duration in milliseconds comes from the stored preferences: 0 h, 1 min and
				// 30 s give 90,000 ms.
				long endTime = 	Integer.parseInt(this.getAdapter().getHoursContent())*1000*60*60 + 
								Integer.parseInt(this.getAdapter().getMinutesContent())*1000*60 +  
								Integer.parseInt(this.getAdapter().getSecondsContent()) * 1000;
				
				// Continuing the example, 90,000 - 20,000 leaves 70,000 ms, which splits below
				// into 1 minute and 10 seconds. A zero or negative result leaves every field at 0.
				long time_to_simulate = endTime - diff;
				
				if(time_to_simulate > 0){
					diffHundredth  = (time_to_simulate / (1000)) ;
					diffSeconds    = (time_to_simulate / (1000)) % 60;
					diffMinutes    = (time_to_simulate / (60 * 1000)) % 60;
					diffHours 	   = (time_to_simulate / (60 * 60 * 1000)) % 24;
				
					System.out.println(diffHours + " hours ");
					System.out.println(diffMinutes + " minutes ");
					System.out.println(diffSeconds + " seconds");
					System.out.println(diffHundredth + " hundredth");
				}

				// All four values come back as strings even when zero. A parse failure inside the
				// try returns null instead.
				data = new String[] { Integer.toString((int) diffHours),Integer.toString((int) diffMinutes),
									  Integer.toString((int) diffSeconds),Integer.toString((int) diffHundredth)};				
			} catch (Exception e) {
				e.printStackTrace();
				data = null;
			}
		}
	
		return data;
    }
    
    @Override
	public void onItemClick(AdapterView<?> viewParent, View view, int position, long id) {
		
		// Touches are ignored in blind mode. Otherwise a valid row vibrates, becomes the cursor
		// and runs the same action as the YES key.
		if (parent.isBlindMode) return;
		
		if ((position >= 0) && (position < getRealCount())) {
			
			vibrate();
		    
			setIndexCursor(position);
		    launchYesAction(position);
		}
	}
    
    @Override
    public void handleKeyEvent (FragmentKeyboard.KeyboardEventEnum event) {
    	
    	super.handleKeyEvent(event);
    	
    	// Digit keys reach the editors only through launchAction, which packs the pressed key into
    	// the editor's arguments. MENU and DEL call handlers with empty bodies.
    	switch (event) {
    	
    		case YES:
    			int position = getIndexCursor();
    			launchYesAction(position);
    			break;
    			
    		case MENU:
    			position = getIndexCursor(); 
    			launchMenuAction(position);
    			break;
    			
    		case DEL:
    			position = getIndexCursor();
    			launchDelAction(position);
    			break;
    			
    		case ZERO:
			case ONE:
	    	case TWO:
	    	case THREE:
	    	case FOUR:
	    	case FIVE:
	    	case SIX:
	    	case SEVEN:
	    	case EIGHT:
	    	case NINE:
	    		position = getIndexCursor();
	    		if (getAdapter() != null && position < getRealCount()) {
	    			launchAction(getIndexCursor(), event);
	    		}
	    		break;
    			
    		default:
    			break;
    	}	
    }

    /**
     * Rows map as 0 minutes editor, 1 seconds editor, 2 ringtone chooser and 3 start; other
     * positions do nothing.
     */
    public void launchYesAction(int position) {
        switch(position){
	    	case 0:
	    		getAndSaveMinute(null);
	    		break;
	    	case 1:
	    		getAndSaveSecond(null);
	    		break;
	    	case 2:
	    		getAndSaveRingtone();
	    		break;
	    	case 3:
	    		// check start timer > 0
	    		if(Integer.parseInt(this.getAdapter().getHoursContent()) == 0 
	    				&& Integer.parseInt(this.getAdapter().getMinutesContent()) == 0 
	    				&& Integer.parseInt(this.getAdapter().getSecondsContent()) == 0){
	    			
	    			launchAudioTask(52, getString(R.string.garleza_alarm_timer_bad_start_value), true, true, false);
	    		}
	    		else {
	    			
	    			// A new countdown passes the configured duration twice, as both the total and
	    			// the remaining time. The timer_new_countdown argument marks it as fresh
	    			// rather than resumed.
	    			DynamicTimerFragment f = 
								DynamicTimerFragment.createInstance(getCurrentContext(), 
																		Integer.parseInt(this.getAdapter().getHoursContent()),
																		Integer.parseInt(this.getAdapter().getMinutesContent()),
																		Integer.parseInt(this.getAdapter().getSecondsContent()),
																		Integer.parseInt(this.getAdapter().getHoursContent()),
																		Integer.parseInt(this.getAdapter().getMinutesContent()),
																		Integer.parseInt(this.getAdapter().getSecondsContent()),
																		0);
	    			Bundle b = new Bundle();
					b.putBoolean("timer_new_countdown", true);
					f.setArguments(b);
	    			
	    			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, f, false);
	    		}
	    		break;
	    	default:
    			break;
        }
    }
    
     public void launchAction(int position, FragmentKeyboard.KeyboardEventEnum event) {

        if (getAdapter() != null && position < getRealCount()) {
        	
        	Bundle bundle = new Bundle();
    		
        	if(event != null){
        		
        		// The key is stored both as its translated number in text form and as the event
        		// itself. A null event leaves the bundle empty.
        		bundle.putString("EXTRA_KEY_TOUCHED", "" + (FragmentKeyboard.KeyboardEventEnum.getIntEventKeyBoardTranslation(event, parent)));
                bundle.putSerializable("EXTRA_INITIAL_KEYEVENT_CONTENT", event);
        	}
        	
            switch(position){
            	case 0:
            		getAndSaveMinute(bundle);
            		break;
            	case 1:
            		getAndSaveSecond(bundle);
            		break;
            	// The ringtone row ignores the key and simply opens the chooser, and the start row
            	// does nothing on a digit.
            	case 2:
            		getAndSaveRingtone();
            		break;
            	case 3: break;
            	default:
        			break;
            }
        }
    }
    
    public void launchMenuAction(int position) {

    }
    
    public void launchDelAction(int position) {
    	
    }
    
    private void getAndSaveMinute(Bundle bundle){
    	
    	// The editor is given MINUTE_TAG and this list's adapter. The bundle, when present,
    	// becomes its arguments.
    	TimerEditFragment f = 
    			new TimerEditFragment(TimerEditFragment.MINUTE_TAG, getAdapter());
        
    	if(bundle != null){
    		f.setArguments(bundle);
    	}
    	
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, f, true);
    }
    
    private void getAndSaveSecond(Bundle bundle){
    	
    	TimerEditFragment f = 
    			new TimerEditFragment(TimerEditFragment.SECOND_TAG, getAdapter());
        
    	if(bundle != null){
    		f.setArguments(bundle);
    	}
    	
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, f, true);
    }
    
    private void getAndSaveRingtone(){

    	// A throwaway Alarm carries the saved ringtone Uri in alert, which is passed to the
    	// chooser. With nothing saved, alert keeps whatever value Alarm starts with.
    	Alarm alarm = new Alarm();
    	String ringtone = ClockPreferences.getDataSave(this.getCurrentContext(), "SHARED_CLOCK", "ringtone_saved");
    	if (ringtone != null) {
    		alarm.alert = UriUtils.getUriFromRingtoneStringPath(ringtone);
    		System.out.println("ringtone:" + ringtone);
    	}
    		
    	FragmentChooseRingtone fragment = FragmentChooseRingtone.createInstance (parent, 4, alarm, false);
    	launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, fragment, true);
    }
    
    @Override
	public DynamicOptionTimerAdapter getAdapter() {
		// The cast assumes the adapter came from createInstance or the two-argument constructor.
		return (DynamicOptionTimerAdapter) super.getAdapter();
	}
    
    /**
     * create a TTS to tell the label, value and cursor
     * @param cursor
     * @return
     */
    private String getTtxOptionCursorString(int cursor){
    	
    	String optionName = getAdapter().getItemLabel(cursor);
    	String optionValue = getAdapter().getItemValue(cursor);

    	String tts;
    	// Rows with an empty value, such as the start row, are spoken as label then position, e.g.
    	// "<label>. 4 <of-label> 4". Other rows add the value: "<label>. 30. 2 <of-label> 4".
    	if(optionValue != null && !optionValue.isEmpty())
    		tts = new String(optionName + ". " + 
    						optionValue + ". " +
    						Integer.toString(cursor + 1) + " " + this.getString(R.string.garleza_alarm_timer_of_label) + " " +
    	    					Integer.toString(getAdapter().getRealCount()));
    	else
    		tts = new String(optionName + ". " + 
    						Integer.toString(cursor + 1) + " " + this.getString(R.string.garleza_alarm_timer_of_label) + " " +
    	    					Integer.toString(getAdapter().getRealCount()));
    	    	
    	return tts;
    }
    
    @Override
	protected String getAudioToReadOnScroll() {

		// Speaks the cursor row using its current label, its value and the row count.
		return getTtxOptionCursorString(getIndexCursor());
	}
    
    public void setNeedToIncrement(boolean needToIncrement) {
		
		this.needToIncrement = needToIncrement;
	}
}
