/*
 * Screen and security settings menu. On each resume it annotates entries with the current
 * brightness level, screen timeout, lock-screen type, and the scroll-lock and zoom-lock states,
 * read from the global system settings and the stored parameters. The launch methods open
 * sub-screens for brightness, timeout, lock screen, colour theme, padding, scroll speed and text
 * size. The scroll-lock and zoom-lock launchers instead open yes/no prompts that toggle those
 * flags. changeHomeType starts a separate activity by its action name. filterAdapterList hides
 * either the scroll-lock or the zoom-lock entry on a Garleza ROM, depending on blind mode.
 */
package com.garleza.settings.screen;

import android.content.Intent;
import android.os.RemoteException;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNoSynchronous;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.providers.ParametersInstance;
import com.garleza.settings.R;
import com.garleza.settings.screen.keyguard.FragmentKeyguardSettingsMenu;
import com.garleza.settings.screen.keyguard.FragmentOldKeyguardSettingsMenu;
import com.garleza.utilities.UtilityBox;

import java.util.ArrayList;
import java.util.Iterator;

public class FragmentScreenAndSecurity extends FragmentScreenListMenu {
	
	public FragmentScreenAndSecurity()
	{
	}
	
	public FragmentScreenAndSecurity( int menuID, int layoutListID, int titleID)
	{
		super(menuID, layoutListID, titleID);
	}
	
	@Override
	public void onResume() {
		int res;
		
		if(getGarlezaGlobalSystemSettings().Screen_Settings.isScreenBrightnessAuto())
		{
			res = R.array.garleza_settings_brightness_auto;
		}
		else
		{
			int valueBrightness = getGarlezaGlobalSystemSettings().Screen_Settings.getScreenBrightness();
			// These thresholds line up with the values the brightness screen writes: 10, 80, 150
			// and 255. Any other manual value falls into a band; for example, 120 shows as high
			// and 200 shows as max.
			if(valueBrightness <= 10)
				res = R.array.garleza_settings_brightness_min;
			else if(valueBrightness <= 80)
				res = R.array.garleza_settings_brightness_middle;
			else if(valueBrightness <= 150)
				res = R.array.garleza_settings_brightness_high;
			else
				res = R.array.garleza_settings_brightness_max;
		}
		
		if(res != 0)
		{
			setExtra(R.array.garleza_settings_setting_home_screen_brightness_mode,
				" ("+parent.getResources().getStringArray(res)[0]+")",
				" "+parent.getResources().getStringArray(res)[1]);
		}
		

		
		int value = getGarlezaGlobalSystemSettings().Screen_Settings.getScreenTimeout();
		// res is reset so that only an exact match of one of the six millisecond values gets a
		// label. A timeout of 45000, for example, leaves the timeout entry without an extra.
		res = 0;
		if(value == 15*1000)
			res = R.array.garleza_settings_timeout_15_sec;
		else if(value == 30*1000)
			res = R.array.garleza_settings_timeout_30_sec;
		else if(value == 60*1000)
			res = R.array.garleza_settings_timeout_1_min;
		else if(value == 2*60*1000)
			res = R.array.garleza_settings_timeout_2_min;
		else if(value == 5*60*1000)
			res = R.array.garleza_settings_timeout_5_min;
		else if(value == 10*60*1000)
			res = R.array.garleza_settings_timeout_10_min;

		if(res != 0)
		{
			setExtra(R.array.garleza_settings_setting_home_screen_timeout_config,
				" ("+parent.getResources().getStringArray(res)[0]+")",
				" "+parent.getResources().getStringArray(res)[1]);
		}

		// The value stays -1 when there is no keyguard service, or when the reported type is not
		// 0, 1 or 2. In either case the lock-screen entry gets no extra.
		int lockScreenExtraID = -1;
		
		if (getGarlezaGlobalSystemSettings().getKeyguardSettingsService() != null){ // is new lockscreen
			// If the remote call throws, the default of 1 is kept, so the entry shows the slide
			// label.
			int keyguardType = 1;

			try {
				keyguardType = getGarlezaGlobalSystemSettings().getKeyguardSettingsService().getKeyguardType();
			} catch (RemoteException e) { }

			// 0: none, 1: slide, 2: passcode
			switch (keyguardType) {
				case 0:
					lockScreenExtraID = R.array.garleza_settings_setting_home_screen_lockscreen_extraNone;
					break;

				case 1:
					lockScreenExtraID = R.array.garleza_settings_setting_home_screen_lockscreen_extraSlide;
					break;

				case 2:
					lockScreenExtraID = R.array.garleza_settings_setting_home_screen_lockscreen_extraPasscode;
					break;
			}
		}

		if (lockScreenExtraID != -1){
			String[] lockScreenExtra = parent.getResources().getStringArray(lockScreenExtraID);
			this.setExtra(R.array.garleza_settings_setting_home_screen_lockscreen,
					" : "+lockScreenExtra[0],
					" "+lockScreenExtra[1]);
		}

		// lock scroll
        String scrollLockExtras =  getResources().getString(ParametersInstance.SCROLL_BLOCK_VOX_LIST(parent) ? R.string.garleza_settings_activated_yes : R.string.garleza_settings_activated_no);
        // The same yes/no word is used for both extras; only the prefix differs.
        setExtra(R.array.garleza_settings_setting_home_scroll_lock,
                " : " + scrollLockExtras,
                " " + scrollLockExtras);

        // lock zoom
        String zoomLockExtras =  getResources().getString(ParametersInstance.ZOOM_LOCK(parent) ? R.string.garleza_settings_activated_yes : R.string.garleza_settings_activated_no);
        setExtra(R.array.garleza_settings_setting_home_zoom_lock,
                " : " + zoomLockExtras,
                " " + zoomLockExtras);

		// super.onResume runs only after every extra above is set.
		super.onResume();
	}

	// Launch brigthness choice
	public void launch_setting_brigthness_mode() {
		this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
				new FragmentScreenBrightnessConfiguration(
						R.array.garleza_settings_screen_settings_brightness_menu,
						R.layout.layout_list_item,
						R.array.garleza_settings_brightness_configuration_title
						),
						true);
	}
	
	// Launch screen timeout choice
	public void launch_setting_timeout_config()
	{
		this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
				new FragmentScreenTimeoutConfiguration(
						R.array.garleza_settings_timeout_array_menu,
						R.layout.layout_list_item,
						-2
						),
						true);
	}
	
    public void launch_setting_lockscreen() {

        // A null keyguard service selects the old lock-screen menu. This is the same test onResume
        // uses to decide whether to show a lock-screen extra.
        if (getGarlezaGlobalSystemSettings().getKeyguardSettingsService() == null) { // is old lockscreen?
            this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                    new FragmentOldKeyguardSettingsMenu(
                            R.array.garleza_settings_settings_home_screen_lockscreen_menu,
                            R.layout.layout_list_item,
                            R.array.garleza_settings_settings_home_screen_lockscreen_title),
                    true);
        } else {
            this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                    FragmentKeyguardSettingsMenu.createInstance(parent,
                            getGarlezaGlobalSystemSettings().getKeyguardSettingsService()
                    ),
                    true);
        }
    }

	public void launch_setting_home_screen_colortheme() {

	    int resourceId;

	    // The explanatory message differs between blind and low-vision mode.
	    if(isBlindMode()){
	        resourceId = R.array.garleza_settings_settings_interaction_color_theme_message_blind;
        }else{
	        resourceId = R.array.garleza_settings_settings_interaction_color_theme_message_lowvi;
        }

		// The null runnable means confirming does nothing by itself; all behaviour comes from the
		// handleKeyEvent override below.
		FragmentScreen fs = new FragmentScreenScrollYesNoSynchronous(
		        getResources().getStringArray(resourceId)[0],
				getResources().getStringArray(resourceId)[1],
				(Runnable) null
				){

			@Override
			public void handleKeyEvent( FragmentKeyboard.KeyboardEventEnum keyboardEventEnum) {
				// UP and DOWN both call actionClick3FingersForced. YES opens the theme chooser
				// only outside blind mode; in blind mode it just closes this prompt. Every other
				// key goes to the base handling.
				if(keyboardEventEnum == FragmentKeyboard.KeyboardEventEnum.DOWN || keyboardEventEnum == FragmentKeyboard.KeyboardEventEnum.UP)
					actionClick3FingersForced();
				else if(keyboardEventEnum == FragmentKeyboard.KeyboardEventEnum.YES)
				{
					if(!parent.isBlindMode)
						launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
										FragmentChooseColorTheme.createInstance()
										,true
        								);
					else
						parent.finishCurrentFragment();
				}
				else
					super.handleKeyEvent(keyboardEventEnum);
			}
		};
		launchContextualMenuScreen(fs);
	}
	
	public void launch_setting_home_screen_menu_padding() {
	    this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
				new FragmentUtilsChoseValue(
						R.array.garleza_settings_settings_padding_menu , 24), 
				true);
	}
	
	public void launch_setting_home_screen_hscroll_speed() {
		this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
				FragmentHorizontalScrollSpeedChooser.createInstance(),true);
	}
	
	public void launch_setting_home_screen_text_size() {
	    this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
				FragmentChangeTextSize.createInstance(),true);
	}

    public void launch_setting_home_scroll_lock() {
        // The current state is captured once when the prompt opens. The runnable writes its
        // negation, so it toggles relative to that snapshot.
        final boolean isScrollLocked = ParametersInstance.SCROLL_BLOCK_VOX_LIST(parent);
        String[] message = parent.getResources().
                getStringArray(isScrollLocked ? R.array.garleza_settings_setting_home_scroll_lock_disable_message : R.array.garleza_settings_setting_home_scroll_lock_enable_message);


        FragmentScreen ms = new FragmentScreenScrollYesNoSynchronous(
                message[0],
                message[1],
                new Runnable(){
                    @Override
                    public void run() {
                        ParametersInstance.SCROLL_BLOCK_VOX_LIST(parent,!isScrollLocked);
                    }
                }
        );
        launchContextualMenuScreen(ms);
    }

    public void launch_setting_home_zoom_lock() {
        final boolean isZoomLocked = ParametersInstance.ZOOM_LOCK(parent);
        String[] message = parent.getResources().
                getStringArray(isZoomLocked ? R.array.garleza_settings_setting_home_zoom_lock_disable_message : R.array.garleza_settings_setting_home_zoom_lock_enable_message);

        FragmentScreen ms = new FragmentScreenScrollYesNoSynchronous(
                message[0],
                message[1],
                new Runnable(){
                    @Override
                    public void run() {
                        ParametersInstance.ZOOM_LOCK(parent,!isZoomLocked);
                        // Besides storing the flag, this also mirrors it into parent.isZoomLocked,
                        // which the scroll-lock toggle does not do.
                        parent.isZoomLocked = !isZoomLocked;
                    }
                }
        );
        launchContextualMenuScreen(ms);
    }


	public void changeHomeType() {
		Intent i = new Intent("com.garleza.action.LAUNCH_LAUNCHER_GRID_LAUNCHER_SETTINGS");
		// NEW_TASK with CLEAR_TASK starts the target in a fresh task, clearing any task it already
		// had. Any failure to start it, such as no activity handling the action, is caught and
		// only printed.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		try {
			parent.startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    @Override
    public void filterAdapterList() {
        // Filtering happens only on a Garleza ROM. Elsewhere both lock items stay in the list.
        if(UtilityBox.isGarlezaRom(parent))
        {
            // Exactly one id is blacklisted: scroll lock outside blind mode, zoom lock in blind
            // mode.
            ArrayList<Integer> blacklist = new ArrayList<Integer>();
            // hide scroll lock when not in blind mode, zoom lock otherwise
            if(!parent.isBlindMode)
                blacklist.add(R.array.garleza_settings_setting_home_scroll_lock);
            else
                blacklist.add(R.array.garleza_settings_setting_home_zoom_lock);

            // The filter is skipped when there is no adapter or the list is empty.
            if(mAdapter != null && getAdapter().listElements.length > 0)
            {
                // Ids that are not in the list are dropped from the blacklist, so its size equals
                // the number of entries actually removed. Without this, the array below would be
                // one slot too short and the copy loop would overrun it.
                Iterator<Integer> iterator = blacklist.iterator();
                while(iterator.hasNext()){
                    if(!contains(getAdapter().listElements, iterator.next()))
                        iterator.remove();
                }

                // For example, 8 entries including the blacklisted one give a new array of 7,
                // filled in the original order.
                int[] newList = new int[getAdapter().listElements.length - blacklist.size()];
                int position = 0;
                for(int i = 0; i < getAdapter().listElements.length ; ++i)
                    if(!blacklist.contains(getAdapter().listElements[i]))
                        newList[position++] = getAdapter().listElements[i];
                // The adapter's array is replaced and then the adapter is notified, so the list
                // redraws without the hidden entry.
                getAdapter().listElements = newList;
                getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * This is a linear scan without early exit; it returns true if any element equals value, and
     * false for an empty array.
     */
    private boolean contains(int[] tab, int value)
    {
        boolean found = false;
        for(int i : tab)
            if(i == value)
                found = true;
        return found;
    }
}
