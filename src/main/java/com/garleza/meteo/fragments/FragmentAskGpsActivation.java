/*
 * Screen that asks whether to turn location on; on creation it shows and speaks the confirmation
 * message. YES either turns location on through GpsUtils or opens the system location settings,
 * and then moves straight on to the weather loading screen with code 1002. NO opens the weather
 * menu in its variant for no localisation.
 */
package com.garleza.meteo.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.meteo.utils.GpsUtils;
import com.garleza.utilities.UtilityBox;
import com.garleza.weather.R;

public class FragmentAskGpsActivation extends FragmentScreenScrollTextView {
    /**
     * This is the mode passed to GpsUtils.activateGPS. It stays 2 unless setModeToActivate is
     * called before YES.
     */
    private int modeToActivate = 2;

    public FragmentAskGpsActivation() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The same string is passed as both text arguments and to the audio task with id 52.
        setTextContent(getResources().getString(R.string.garleza_weather_enable_confirm_message_display),
                getResources().getString(R.string.garleza_weather_enable_confirm_message_display),
                UtilityBox.READ_MODE.SENTENCE);
        launchAudioTask(52,
                getResources().getString(R.string.garleza_weather_enable_confirm_message_display),
                true, true);
        return v;
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
        switch (event){
            case YES:
                    // When isGarlezaRom holds, the app turns location on itself. Otherwise it
                    // opens the system location settings with request code 0.
                    if (UtilityBox.isGarlezaRom(parent)) {
                        GpsUtils.activateGPS((SkeletonActivity) getActivity(), modeToActivate);
                    } else {
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                    }
                    // The loading screen is launched in both branches, without waiting for the
                    // settings screen to return.
                    launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new
                            FragmentWeatherDataLoading(1002), false);
                break;
            case NO:
                // Keys other than YES and NO are ignored.
                launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new
                        FragmentMeteoMenu(R.array.garleza_weather_menu_fragment_menu_title_no_localisation), false);
                break;
        }
    }

    public void setModeToActivate(int modeToActivate) {
        this.modeToActivate = modeToActivate;
    }
}
