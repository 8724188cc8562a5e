/*
 * Loading screen that runs a geocoder lookup for a typed city on a GeocoderThr thread and turns
 * its result into the next screen. The thread starts in onCreate and reports back through
 * HandlerFrangmentChooseCity. Message 0 with a non-empty address list replaces this screen with
 * the results list. An empty or null list, or message 1, shows and speaks the failure text. After
 * a failure geo is set, so YES then closes the screen; before that, YES only vibrates.
 */
package com.garleza.meteo.fragments;

import android.content.Context;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.meteo.adapters.FragmentDisplayResultsGeocoderAdapter;
import com.garleza.meteo.utils.GeocoderThr;
import com.garleza.utilities.UtilityBox;
import com.garleza.weather.R;

import java.util.List;

public class FragmentGeocoderLoading extends FragmentScreenScrollTextView {

    private GeocoderThr geocoder = null;
    private String location = null;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this fragment, so
     * results from the worker thread are handled on that thread.
     */
    private HandlerFrangmentChooseCity handler = null;
    private Context context = null;
    /**
     * Set to true only once the lookup has failed; it lets YES close the screen.
     */
    private boolean geo = false;

    public FragmentGeocoderLoading(Context context, String location) {
        super();
        this.context = context;
        this.location = location;
        handler = new HandlerFrangmentChooseCity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Entries 0 and 1 of the loading array are passed as the two text arguments.
        setTextContent(context.getResources().getStringArray(R.array.garleza_weather_geocoder_loading)[0],
                context.getResources().getStringArray(R.array.garleza_weather_geocoder_loading)[1],
                UtilityBox.READ_MODE.SENTENCE);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lookup starts in onCreate, before the view is created, and uses the context given to
        // the constructor.
        geocoder = new GeocoderThr(context, location, handler);
        geocoder.start();
    }

    @Override
    public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
        return FragmentKeyboard.NavigationKeyboard.Lists.DEFAULT_LOADING;
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
        switch (event) {
            case YES:
                vibrate();
                // While the lookup is running or after a success, YES only vibrates.
                if (geo) {
                    parent.finishCurrentFragment();
                }
                break;
            default:
                super.handleKeyEvent(event);
                break;
        }
    }

    public class HandlerFrangmentChooseCity extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A lookup that ends after this screen was closed (NO) is dropped, so it neither
            // closes the screen shown then nor opens its results.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    List<Address> list = null;
                    if (msg.obj != null) {
                        // The cast is unchecked; message 0 is expected to carry a List of Address.
                        list = (List<Address>) msg.obj;
                        // An empty list is treated the same as a failed lookup.
                        if (list.size() < 1) {
                            geo = true;
                            setTextContent(context.getResources().getStringArray(R.array.garleza_weather_geocoder_failed)[0],
                                    context.getResources().getStringArray(R.array.garleza_weather_geocoder_failed)[1],
                                    UtilityBox.READ_MODE.SENTENCE);
                            launchAudioTask(50, true);
                        } else {
                            // This screen is finished first, and then the results screen opens.
                            // Its adapter and list come from the same List, so row positions match
                            // addresses.
                            parent.finishCurrentFragment();
                            FragmentDisplayResultsGeocoderAdapter adapter = new FragmentDisplayResultsGeocoderAdapter(parent, list);
                            FragmentDisplayResultsGeocoder frag = new FragmentDisplayResultsGeocoder(adapter, list);
                            launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, frag, true);
                        }
                    } else {
                        geo = true;
                        setTextContent(context.getResources().getStringArray(R.array.garleza_weather_geocoder_failed)[0],
                                context.getResources().getStringArray(R.array.garleza_weather_geocoder_failed)[1],
                                UtilityBox.READ_MODE.SENTENCE);
                        launchAudioTask(50, true);
                    }
                    break;
                // Message 1 is shown as a failure, the same way as an empty result.
                case 1:
                    geo = true;
                    setTextContent(context.getResources().getStringArray(R.array.garleza_weather_geocoder_failed)[0],
                            context.getResources().getStringArray(R.array.garleza_weather_geocoder_failed)[1],
                            UtilityBox.READ_MODE.SENTENCE);
                    launchAudioTask(50, true);
                    break;
                // Other message codes are ignored.
                default:
                    break;
            }
        }
    }

}
