/*
 * List screen that shows forecast days from a supplied adapter under a title given by the caller.
 * Tapping a row does nothing. MENU vibrates and opens the weather menu, and other keys go to the
 * parent class.
 */
package com.garleza.meteo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.meteo.utils.DayWeatherDetails;
import com.garleza.weather.R;

import java.util.ArrayList;

public  class FragmentMeteo extends FragmentScreenListDynamic {

    private String title = null;
    /**
     * The rows come only from the adapter, and title is used for both title texts.
     */
    public FragmentMeteo(ListAbstractAdapter adapter, int layout, ArrayList<DayWeatherDetails> allDays, String title) {
        super(adapter, layout);
        this.title = title;
    }

    /**
     * Left empty, so tapping a row starts no action.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        setTitle(title, title, true);
        return v;
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
        switch (event){
            case MENU:
                vibrate();
                // Each MENU press builds a new menu screen with the standard weather menu title.
                FragmentScreen frag = getGlobalMenuScreen();
                launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, frag, true );
                break;
            default:
                super.handleKeyEvent(event);
        }
    }

    @Override
    public FragmentScreen getGlobalMenuScreen() {
        return new FragmentMeteoMenu(R.array.garleza_weather_menu_fragment_menu_title);
    }

    @Override
    public boolean setDividerVisible() {
        // Returning true shows dividers between the day rows.
        return true;
    }
}
