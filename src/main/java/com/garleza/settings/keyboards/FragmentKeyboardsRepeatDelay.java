/*
 * Lets the user change the stored repeat delay while keeping the original value until the change
 * is confirmed. UP and DOWN step the delay, speak it, and play a two-vibration sample spaced by
 * the delay. YES stores the value and closes the screen, and NO writes back the value read in
 * onCreate. MENU and the digit keys first store the current value so the editor screen opens from
 * it; on return, onResume writes the initial value back to the store.
 */
package com.garleza.settings.keyboards;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.providers.ParametersInstance;
import com.garleza.settings.R;
import com.garleza.utilities.UtilityBox;

import java.util.List;

/**
 * Screen to adjust the key repeat delay.
 */
public class FragmentKeyboardsRepeatDelay extends FragmentScreenScrollTextView{
	private static final String TAG = FragmentKeyboardsRepeatDelay.class.getSimpleName();
	/**
	 * Cleared on YES, so a later restore cannot overwrite the value just saved.
	 */
	private boolean restoreInitialValue = true;
	/**
	 * Both timers are overwritten in onCreate from the stored setting; 1000 is only the value
	 * before that.
	 */
	private int initialTimer= 1000;
	private int currentTimer=1000;

    private Handler mHandler;

    /**
     * Posted currentTimer ms after an immediate vibration, so the gap between the two pulses
     * matches the delay being chosen.
     */
    private final Runnable sampleTimer = new Runnable() {
        @Override
        public void run() {
            vibrateForced();
        } };

	private String[] message = null;
	private String[] ms = null;

	public FragmentKeyboardsRepeatDelay(){
        mHandler = new Handler();
    };
	
	public FragmentKeyboardsRepeatDelay(int title){
		super(title);
        mHandler = new Handler();
	}

    public static FragmentKeyboardsRepeatDelay createInstance(){
        return new FragmentKeyboardsRepeatDelay(R.array.garleza_settings_settings_keyboards_repeatdelay_title);
    }


  
  @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        initialTimer = ParametersInstance.TIMER_EDIT_TEXT(parent);
        currentTimer = initialTimer;
	}

  @Override
  public void onResume(){
      super.onResume();
      // launchEditor stored currentTimer temporarily; this puts the initial value back.
      // currentTimer itself is kept, so the unsaved choice is only written on YES.
      if(initialTimer!= currentTimer)ParametersInstance.TIMER_EDIT_TEXT(parent, initialTimer);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
	  View v = super.onCreateView(inflater, container, savedInstanceState);
	  // Index 0 is the display form and index 1 the spoken form, as used by updateDisplay.
	  message = parent.getResources().getStringArray(R.array.garleza_settings_settings_keyboards_repeatdelay_message);
	  ms = parent.getResources().getStringArray(R.array.garleza_settings_settings_keyboards_milliseconds);
	  updateDisplay(false);
	  return v;
  }
  
  	
    @Override
	 public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event){
		switch(event){
		case YES:
			vibrate();
			restoreInitialValue = false;
			ParametersInstance.TIMER_EDIT_TEXT(parent, currentTimer);
			parent.finishCurrentFragment();
			break;
		case UP:
			vibrate();
			increaseTimer();
			 break;
		case DOWN:
			vibrate();
			decreaseTimer();
			 break;
		case MENU:
			vibrate();
			launchEditor(null);		
			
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
		case TEN:
		case ELEVEN:
			vibrate();
			Bundle bundle = new Bundle();
			// Sends the touched key to the editor: the cursor index as text, or the translator's
			// first entry for that index when the keyboard type needs translation.
			String extraContent = (!getCurrentKeyBoardType().needsToBeTranslated()) ? ""+getIndexCursor():keyboardTranslator.used[getIndexCursor()][0];
			bundle.putString("EXTRA_KEY_TOUCHED", extraContent);
			bundle.putSerializable("EXTRA_INITIAL_KEYEVENT_CONTENT", event);
			launchEditor(bundle);		
			break;
		case NO:
			// Has no break, so NO also reaches the parent's default handling after the stored
			// value is restored.
			restoreInitialValue();
		default:
			super.handleKeyEvent(event);
			break;
		}
	}
	
	public void updateDisplay(boolean read){
		setTextContent(currentTimer+" "+ms[0]+"\n"+message[0],  
				currentTimer+" "+ms[1]+", "+message[1], UtilityBox.READ_MODE.PARAGRAPH);
		if(read){
			String messageToRead =  (currentTimer+" "+ms[1]);
			launchAudioTask(52, messageToRead);
		}
	}
	
	public void decreaseTimer(){
		// Steps of 50 clamped to 300 at the low end: 320 goes to 300, and 300 stays at 300.
		currentTimer = Math.max(currentTimer-50, 300);
		updateDisplay(true);
        playSample();
	}

	public void  increaseTimer(){
		// Clamped to 1500 at the high end: 1480 goes to 1500.
		currentTimer = Math.min(currentTimer+50, 1500);
		updateDisplay(true);
        playSample();
	}

    public void playSample(){
        vibrateForced();
        // Cancels any pending sample, so only the latest delay's second pulse fires.
        mHandler.removeCallbacks(sampleTimer);
        mHandler.postDelayed(sampleTimer, currentTimer);
    }
	
    public void launchEditor(Bundle bundle){
        // Stores the current value so the editor opens with it.
        ParametersInstance.TIMER_EDIT_TEXT(parent, currentTimer);
        FragmentScreen fragment = getGlobalMenuScreen();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, fragment, true);
    }
	
	@Override
	public FragmentScreen getGlobalMenuScreen() {
		return new FragmentKeyboardsRepeatDelayEditText(-2);
	}
	
	  public void restoreInitialValue(){
		  if(restoreInitialValue)ParametersInstance.TIMER_EDIT_TEXT(parent, initialTimer);
	  }

    @Override
    public void onDestroy(){
        // Cancels any pending sample so the vibration does not fire after the screen is destroyed.
        mHandler.removeCallbacks(sampleTimer);
        super.onDestroy();
    }

    @Override
    public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes(){
        return FragmentKeyboard.NavigationKeyboard.Lists.ADJUST;
    }

    @Override
    public boolean isHideKeyboardOnScrollEnabled(){ return false;}
}
