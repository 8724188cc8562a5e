/*
 * Builds the keyboard settings list menu, shows each row's current value as an "extra", and sends
 * each row's action to a sub-screen or a confirmation dialog. createInstance picks which menu rows
 * exist from device checks and the blind or zoom mode. refreshExtra reads every stored setting and
 * writes a display string and a spoken string per row. While the fragment is resumed, a
 * ContentObserver on one system setting re-runs refreshExtra, so it must be registered in onResume
 * and released in onPause. On the Garleza ROM, filterAdapterList removes rows whose service or
 * Android version is missing.
 */
package com.garleza.settings.keyboards;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;

import com.garleza.SkeletonActivity;
import com.garleza.braille.BrailleWrapper;
import com.garleza.display.keyboard.FragmentScreenKeyboardLanguage;
import com.garleza.display.keyboard.FragmentScreenKeyboardPicker;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNoSynchronous;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.providers.ParametersInstance;
import com.garleza.settings.R;
import com.garleza.settings.languages.LocaleUtils;
import com.garleza.utilities.GarlezaDeviceProperties;
import com.garleza.utilities.GarlezaKeyboardTheme;
import com.garleza.utilities.UtilityBox;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class FragmentKeyboardsMainMenu extends FragmentScreenListMenu  {
	private static final String TAG = FragmentKeyboardsMainMenu.class.getSimpleName(); 
	/**
	 * Created in onCreate and handed to the observer, so onChange callbacks are delivered on the
	 * looper of the thread that ran onCreate.
	 */
	private Handler mHandler = null;
    /**
     * Replaced on every onResume and unregistered in onPause; it stays null until the first
     * onResume.
     */
    private GarlezaModeObserver mGarlezaModeObserver;

	public FragmentKeyboardsMainMenu(){};
	


	public FragmentKeyboardsMainMenu(int menuId, int layoutListItem, int title){
		super(menuId, layoutListItem, title);
	}
	
	/**
	 * Chooses the menu array in order: the device-specific menu when the first device check holds
	 * and the second does not, then the Play Store zoom menu, then the blind-mode or zoom menu by
	 * BLIND_MODE. The row layout and title are the same in all three cases.
	 */
	public static FragmentKeyboardsMainMenu createInstance(Context c){
        if(GarlezaDeviceProperties.isDoroClariaVox(c) && !GarlezaDeviceProperties.isDoro8030()) {
            return new FragmentKeyboardsMainMenu(R.array.garleza_settings_settings_keyboards_menu_for_doro, R.layout.layout_list_item, R.array.garleza_settings_settings_keyboards_title);
        }
        else {
            if (UtilityBox.isClariaZoomPlaystore(c))
                return new FragmentKeyboardsMainMenu(R.array.garleza_settings_settings_keyboardszoomplaystore_menu, R.layout.layout_list_item, R.array.garleza_settings_settings_keyboards_title);
            else
                return new FragmentKeyboardsMainMenu(  ParametersInstance.BLIND_MODE(c) ? R.array.garleza_settings_settings_keyboards_menu : R.array.garleza_settings_settings_keyboardszoom_menu, R.layout.layout_list_item, R.array.garleza_settings_settings_keyboards_title);
        }
	}
	
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
	}
    
    @Override
    public void onResume() {
        // A fresh observer is registered on each resume and paired with release() in onPause, so
        // at most one registration is active at a time.
        mGarlezaModeObserver = new GarlezaModeObserver(mHandler);
        mGarlezaModeObserver.observe();
        // Recomputes all extras on each resume, so values changed in sub-screens opened from this
        // menu show when the user returns.
        refreshExtra();
        super.onResume();

    }

    @Override
    public void onPause() {
        // Assumes onResume has already set mGarlezaModeObserver; onPause is only reached after
        // onResume.
        mGarlezaModeObserver.release();
        super.onPause();
    }
    

    @Override
    public boolean isAutoFillList(){
         return true;
    }
    
    /**
     * Every extra uses index 0 of a resource array for the display text, prefixed with " : ", and
     * index 1 for the spoken text, prefixed with a space. When a stored value matches no known
     * case, setExtra is not called and the row keeps its previous extra.
     */
    public void refreshExtra(){

        //update repeat delay
        String[] milliseconds = parent.getResources().getStringArray(R.array.garleza_settings_settings_keyboards_milliseconds);
        int repeatDelay = ParametersInstance.TIMER_EDIT_TEXT(parent);
        // For a delay of 600 the display text is " : 600" plus milliseconds[0] with no space, and
        // the spoken text is " 600 " plus milliseconds[1].
        setExtra(R.array.garleza_settings_settings_keyboards_repeatdelay, " : " + repeatDelay + milliseconds[0],
                " " + repeatDelay + " " + milliseconds[1]);

        // update keyboard language
        Locale keyboardLanguage = LocaleUtils.createLocaleFromString(ParametersInstance.KEYBOARD_LANGUAGE(parent));
        // createLocaleFromString can return null for an unusable stored value; the language row is
        // then left unchanged.
        if(keyboardLanguage!=null) {
            setExtra(R.array.garleza_settings_settings_keyboards_keyboardlang, " : " + LocaleUtils.localeToDisplay(keyboardLanguage),
                    " " + LocaleUtils.localeToRead(keyboardLanguage));
        }
        // update vibrate pattern/mode
        int arrayVibrateModeExtraID = -1;
        // Modes 0 to 3 map to none, vibration, sound, and both. Any other value leaves the ID at
        // -1 and skips the row.
        switch( ParametersInstance.VIBRATE_MODE(parent) ){
            case 0:
                arrayVibrateModeExtraID = R.array.garleza_settings_settings_keyboards_keypressfeedback_extraNone;
                break;
            case 1:
                arrayVibrateModeExtraID = R.array.garleza_settings_settings_keyboards_keypressfeedback_extraVibration;
                break;
            case 2:
                arrayVibrateModeExtraID = R.array.garleza_settings_settings_keyboards_keypressfeedback_extraSound;
                break;
            case 3:
                arrayVibrateModeExtraID = R.array.garleza_settings_settings_keyboards_keypressfeedback_extraBoth;
                break;
            default:
                break;
        }
        if (arrayVibrateModeExtraID != -1){
            String[] vibrateModeExtra = parent.getResources().getStringArray(arrayVibrateModeExtraID);
            setExtra(R.array.garleza_settings_settings_keyboards_keypressfeedback, " : " + vibrateModeExtra[0],
                    " " + vibrateModeExtra[1]);
        }
        // update vibrate duration
        int vibrationDuration = ParametersInstance.VIBRATE_DURATION(parent);
        setExtra(R.array.garleza_settings_settings_keyboards_vibrationduration, " : " + vibrationDuration  + milliseconds[0],
                " " + vibrationDuration  + " " + milliseconds[1]);

        // update vibrate intensity
        try {
            String[] percent = parent.getResources()
                    .getStringArray(R.array.garleza_settings_settings_keyboards_percents);
            // Shows 50 when no vibrator service is available. A RemoteException from the service
            // skips only this row, and the later rows are still refreshed.
            int vibrationIntensity = 50;
            if(getGarlezaGlobalSystemSettings().getVibratorSettingsService()!=null) {
                vibrationIntensity = getGarlezaGlobalSystemSettings().getVibratorSettingsService().getVibrationIntensity();
            }
            setExtra(R.array.garleza_settings_settings_keyboards_vibrationintensity, " : " + vibrationIntensity + percent[0],
                    " " + vibrationIntensity + " " + percent[1]);
        }
        catch(RemoteException ignored){

        }

        int arrayVolumeButtonsExtraID = -1;
        // 0 means the volume buttons adjust volume and 1 means they scroll; any other value is
        // skipped.
        switch( ParametersInstance.VOLUME_BUTTONS_ACTION(parent) ){
            case 0:
                arrayVolumeButtonsExtraID = R.array.garleza_settings_settings_keyboards_volumebuttons_extraAdjustVol;
                break;
            case 1:
                arrayVolumeButtonsExtraID = R.array.garleza_settings_settings_keyboards_volumebuttons_extraScroll;
                break;
            default:
                break;
        }
        if (arrayVolumeButtonsExtraID != -1){
            String[] volumeButtonExtra = parent.getResources().getStringArray(arrayVolumeButtonsExtraID);
            setExtra(R.array.garleza_settings_settings_keyboards_volumebuttons, " : " + volumeButtonExtra[0],
                    " " + volumeButtonExtra[1]);
        }

        int arraySensitivityIdExtra = -1;
        // A SENSITIVE value of 1 overrides the press time. Otherwise press times of 10, 33, 60 and
        // 90 map to high, average, low and very low, and any other time leaves the row unchanged.
        if(ParametersInstance.SENSITIVE(parent) == 1){
            arraySensitivityIdExtra = R.array.garleza_settings_settings_keyboards_sensitivity_veryhigh;
        }
        else {
            switch( ParametersInstance.TIME_PRESS_CONSIDER_KEY_TOUCH_AS_CLICK(parent) ){
                case 10:
                    arraySensitivityIdExtra = R.array.garleza_settings_settings_keyboards_sensitivity_high;
                    break;
                case 33:
                    arraySensitivityIdExtra = R.array.garleza_settings_settings_keyboards_sensitivity_average;
                    break;
                case 60:
                    arraySensitivityIdExtra = R.array.garleza_settings_settings_keyboards_sensitivity_low;
                    break;
                case 90:
                    arraySensitivityIdExtra = R.array.garleza_settings_settings_keyboards_sensitivity_verylow;
                    break;
                default:
                    break;
            }
        }
        if (arraySensitivityIdExtra != -1){
            setExtra(R.array.garleza_settings_settings_keyboards_sensitivity, " : " + parent.getResources().getStringArray(arraySensitivityIdExtra)[0],
                    " " + parent.getResources().getStringArray(arraySensitivityIdExtra)[1]);
        }

        // Reuses the generic enabled/disabled string pair from the sound settings for both
        // telephony toggles.
        String[]powerToHangUpExtra= getResources()
                .getStringArray(getGarlezaGlobalSystemSettings().Telephony_Settings.isPowerButtonToHangUpEnabled() ? R.array.garleza_settings_settings_sounds_extra_enabled
                        : R.array.garleza_settings_settings_sounds_extra_disabled);
        setExtra(R.array.garleza_settings_settings_keyboards_incall_power_behaviour,
                 " : " + powerToHangUpExtra[0], " " + powerToHangUpExtra[1]);
        // Skipped on the same device that filterAdapterList strips this row from.
        if(!GarlezaDeviceProperties.isNexus5()){
           String[] homeToAnswer= getResources().getStringArray(getGarlezaGlobalSystemSettings()
                    .Telephony_Settings.isHomeButtonToAnswerEnabled()
                    ? R.array.garleza_settings_settings_sounds_extra_enabled
                    : R.array.garleza_settings_settings_sounds_extra_disabled);
            setExtra(R.array.garleza_settings_settings_keyboards_ringing_home_behaviour,
                    " : " + homeToAnswer[0], " " + homeToAnswer[1]);
        }

       // update keyboard Design
        String currentTheme = ParametersInstance.PREFERRED_KEYBOARD_THEME(parent);
        // A resolved theme file sets no extra. Without a file, a name containing "classic" shows
        // classic, and an empty name or one containing "main" shows modern. Any other name is left
        // as is.
        File currentThemeFile = GarlezaKeyboardTheme.getValidKeyboardThemeFile(parent, currentTheme);
        String[] keyboardDesignExtra = null;
        if(currentThemeFile==null && currentTheme.contains("classic")){
            keyboardDesignExtra = parent.getResources().getStringArray(R.array.garleza_settings_settings_keyboards_design_classic);
        }
        else if(currentThemeFile==null && ( currentTheme.isEmpty() || currentTheme.contains("main") )){
            keyboardDesignExtra = parent.getResources().getStringArray( R.array.garleza_settings_settings_keyboards_design_modern);
        }
        if(keyboardDesignExtra!= null){
            setExtra(R.array.garleza_settings_settings_keyboards_design, " : " + keyboardDesignExtra[0],
                    " " + keyboardDesignExtra[1]);
        }

     }
  
   /**
     * Opens the "FragmentKeyboardsRepeatDelay" screen.
     */
    public void changeRepeatDelay(){   
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentKeyboardsRepeatDelay.createInstance(), true);
	}
    
    /**
     * Opens the "FragmentScreenKeyboardLanguage" screen.
     */
    public void changeKeyboardLanguage(){
    	launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentScreenKeyboardLanguage.createInstance(), true);
  }
    
    /**
     * Opens the keypress feedback submenu, whose value refreshExtra shows through VIBRATE_MODE.
     */
    public void changeKeypressFeedback(){
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentKeyboardsKeypressFeedbackMenu.createInstance(), true);

    }
	
	
	 /**
     * Opens the "FragmentKeyboardsVibrationDuration" screen.
     */
    public void changeVibrationDuration(){
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentKeyboardsVibrationDuration.createInstance(), true);
	}
    	
	 /**
     * Opens the "FragmentKeyboardsVibrationIntensity" screen.
     */
    public void changeVibrationIntensity(){
		// Hands over the vibrator service, which can be null; on the Garleza ROM this row is
		// hidden in that case by filterAdapterList.
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                            FragmentKeyboardsVibrationIntensity.createInstance(parent,
                                    getGarlezaGlobalSystemSettings().getVibratorSettingsService()),
											true);
	}

    /**
     * Opens the volume buttons submenu, whose choice refreshExtra shows from
     * VOLUME_BUTTONS_ACTION.
     */
    public void changeVolumeButtonsFunction(){
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentKeyboardsVolumeButtonsMenu.createInstance(), true);
    }
    
     /**
     * Opens the "FragmentKeyboardsZoomKeyboardMenu" screen.
     */
    public void launchZoomKeyboardMenu(){
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentKeyboardsZoomKeyboardMenu.createInstance(), true);
    }

    public void launch_keyboards_hardware_keyboard_type(){
        // Below API 17 this shows an error dialog instead of the key layout list. The list reuses
        // this menu's layoutListItem.
        if(Build.VERSION.SDK_INT < 17){ launchBadSystemScreen();}
        else {
            launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                    new FragmentKeyboardsListKeyLayout(R.array.garleza_settings_settings_keyboards_list_keylayout_menu,
                            layoutListItem,
                            R.array.garleza_settings_settings_keyboards_list_keylayout_title), true);
        }
    }

    private void launchBadSystemScreen(){
        // Passes both entries of the bad ROM version message array to a synchronous yes/no dialog.
        FragmentScreen fs = new FragmentScreenScrollYesNoSynchronous(getResources().getStringArray( R.array.garleza_settings_message_error_bad_rom_version)[0],
                getResources().getStringArray( R.array.garleza_settings_message_error_bad_rom_version)[1]);
        launchContextualMenuScreen(fs);
    }

	public void launchBrailleSettings() {
        // When no Braille wrapper instance is available, the call does nothing.
        if( BrailleWrapper.getInstance( parent )!=null ) {
            BrailleWrapper.getInstance( parent ).displaySettings();
        }
    }
    
   /**
    * Opens the "FragmentKeyboardsSensitivity" screen.
    */
    public void launchSensitivitySettings() {
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentKeyboardsSensitivity
				(R.array.garleza_settings_settings_keyboards_sensitivity_menu, layoutListItem, 
						R.array.garleza_settings_settings_keyboards_sensitivity_title), true);
	}



    /**
     * Does nothing below API 19, where filterAdapterList also hides this row on the ROM. The
     * confirm callback writes the negation of the state captured when the row was activated, not
     * the state at confirm time.
     */
    public void toggleIncallPowerBehaviour(){
        if(Build.VERSION.SDK_INT >=  19) {
            final boolean enabled = getGarlezaGlobalSystemSettings().
                    Telephony_Settings.isPowerButtonToHangUpEnabled();
            String[] message = getResources().getStringArray(enabled ? R.array.garleza_settings_string_push_ok_disable
                    : R.array.garleza_settings_string_push_ok_enable);

            launchContextualMenuScreen(new FragmentScreenScrollYesNoSynchronous(message[0], message[1], new Runnable() {
                @Override
                public void run() {
                    getGarlezaGlobalSystemSettings().Telephony_Settings
                            .setPowerButtonToHangUp(!enabled);
                }
            }));
        }
    }

    /**
     * Same flow as the power-button toggle, but uses the non-synchronous yes/no dialog. The change
     * it writes is the setting GarlezaModeObserver watches, which triggers refreshExtra.
     */
    public void toggleRingingHomeBehaviour(){
        if(Build.VERSION.SDK_INT >=  19) {
            final boolean enabled = getGarlezaGlobalSystemSettings().
                    Telephony_Settings.isHomeButtonToAnswerEnabled();
            String[] message = getResources().getStringArray(enabled ? R.array.garleza_settings_string_push_ok_disable
                    : R.array.garleza_settings_string_push_ok_enable);

            launchContextualMenuScreen(new FragmentScreenScrollYesNo(message[0], message[1], new Runnable() {
                @Override
                public void run() {
                    getGarlezaGlobalSystemSettings().Telephony_Settings
                            .setHomeButtonToAnswer(!enabled);
                }
            }));
        }
    }

    /**
     * Linear scan that stops at the first match; an empty array gives false.
     */
    private boolean contains(int[] tab,int value) {
        boolean result = false;
        for (int i : tab) {
            if (i == value) {
                result = true;
                break;
            }
        }
        return result;
    }

    /*
    * Handle settings which are not available with bundled Garleza Rom
    * */
    @Override
    public void filterAdapterList(){
        // Rows are only filtered on the Garleza ROM; otherwise the full menu stays.
        if(UtilityBox.isGarlezaRom(parent.getApplicationContext())) {
            // Collects row IDs to remove: vibration intensity when no vibrator service exists, and
            // the telephony toggles below API 19 or on the device check.
            ArrayList<Integer> blacklist = new ArrayList<Integer>();
            if(getGarlezaGlobalSystemSettings().getVibratorSettingsService() == null){
                blacklist.add(R.array.garleza_settings_settings_keyboards_vibrationintensity);
            }
            if(Build.VERSION.SDK_INT < 19) blacklist.add(R.array.garleza_settings_settings_keyboards_incall_power_behaviour);
            if(Build.VERSION.SDK_INT < 19 || GarlezaDeviceProperties.isNexus5()){
                blacklist.add(R.array.garleza_settings_settings_keyboards_ringing_home_behaviour);
            }
            // Leaves the list untouched when the adapter is missing or empty.
            if (mAdapter != null && getAdapter().listElements.length > 0) {
                // Drops blacklisted IDs that are not in the menu, so that the size computed below
                // equals the number of kept rows. Otherwise newList would be too short for the
                // copy loop.
                Iterator<Integer> blackListIterator = blacklist.iterator();
                while (blackListIterator.hasNext()) {
                    int blacklistedItem = blackListIterator.next();
                    if (!contains(getAdapter().listElements, blacklistedItem))
                        blackListIterator.remove();
                }
                // For 10 rows with 2 blacklisted IDs present, newList has 8 slots and keeps the
                // original order.
                int whitelistSize = getAdapter().listElements.length - blacklist.size();
                int[] newList = new int[whitelistSize];
                for (int i = 0, j = 0; i < getAdapter().listElements.length; i++) {
                    if (!blacklist.contains(getAdapter().listElements[i])) {
                        newList[j++] = getAdapter().listElements[i];
                    }
                }
                // Replaces the adapter's array and notifies it, so the list view redraws without
                // the removed rows.
                getAdapter().listElements = newList;
                getAdapter().notifyDataSetChanged();
            }
        }
    }

    public void changeKeyboardColors(){
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentKeyboardsThemeColors.createInstance(parent), true);
    }

    public void changeKeyboardDesign(){
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentKeyboardsDesign.createInstance(), true);
    }

    public void changeKeyboardType(){
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentScreenKeyboardPicker.createInstanceNoLanguage(), true);
    }

    public void changeZoomKeyboardHeight(){
        // Zoom keyboard mode 2 opens the text size screen; every other mode opens the height
        // screen.
        if(getZoomKeyboardMode() == 2)
            launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentKeyboardsZoomKeyboardTextSize.createInstance(), true);
        else
            launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentKeyboardsZoomKeyboardHeight.createInstance(), true);
    }

    /**
     * Inner class, so it reaches the fragment's parent and refreshExtra.
     */
    class GarlezaModeObserver extends ContentObserver {

        GarlezaModeObserver(Handler handler) {
            super(handler);
        }
        void observe() {
            ContentResolver resolver = parent.getContentResolver();
            // Watches one System setting key with notifyForDescendants false, so only that exact
            // URI triggers onChange.
            resolver.registerContentObserver(Settings.System
                    .getUriFor("key_home_answer_ringing_call"), false, this);
        }

        void release(){
            ContentResolver resolver = parent.getContentResolver();
            resolver.unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Recomputes every row's extra, not only the home-answer row, on the handler's thread.
            refreshExtra();
        }
    }
}
