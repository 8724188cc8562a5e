/*
 * List screen of geocoder matches. Choosing one opens the weather loading screen with code 1003,
 * passing that match's coordinates, locality and display line. A row is chosen by touch (except in
 * blind mode) or by YES on the cursor row. Padding rows at or past getRealCount are ignored.
 */
package com.garleza.meteo.fragments;

import android.location.Address;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.weather.R;

import java.util.List;

public class FragmentDisplayResultsGeocoder extends FragmentScreenListDynamic {

    /**
     * Must be in the same order as the adapter's rows, since one position indexes both.
     */
    private List<Address> list = null;

    private static final String TAG = FragmentDisplayResultsGeocoder.class.getSimpleName();

    public FragmentDisplayResultsGeocoder(ListAbstractAdapter adapter, List<Address> list) {
        super(adapter, R.layout.layout_list_item);
        this.list = list;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // In blind mode taps are ignored, and only YES selects.
        if (position < getRealCount() && !parent.isBlindMode) {
            launch(position);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Entries 0 and 1 of the title array are passed as the two title texts.
        setTitle(parent.getResources().getStringArray(R.array.garleza_weather_geocoder_list_title)[0],
                parent.getResources().getStringArray(R.array.garleza_weather_geocoder_list_title)[1], true);
        return v;
    }

    private void launch(int id) {
        FragmentWeatherDataLoading frag;
        frag = new FragmentWeatherDataLoading(1003,
                list.get(id).getLatitude(), list.get(id).getLongitude(),
                list.get(id).getLocality(), (String) mAdapter.getItem(id));
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, frag, true);
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
        // The parent handles every key first, and the cursor index is read after that.
        super.handleKeyEvent(event);
        switch (event) {
            case YES:
                if (getIndexCursor() < getRealCount()) {
                    launch(getIndexCursor());
                }
                break;
        }
    }
}
