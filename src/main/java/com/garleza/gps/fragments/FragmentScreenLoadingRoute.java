/*
 * Loading screen that runs one AddressRecoverTask and hands the resulting Road to a listener two
 * seconds after the task reports it. onResume picks the task form by priority: a start location,
 * then a favorite route, then just the GPS wrapper. The NO key cancels the task and sets a flag
 * that also suppresses a delivery already waiting on the handler. With autoKill set, the screen
 * closes itself right after delivery.
 */
package com.garleza.gps.fragments;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.loading.FragmentScreenLoading;
import com.garleza.gps.R;
import com.garleza.gps.GarlezaGPS;
import com.garleza.gps.fragments.favorite.FavoriteRoute;
import com.garleza.gps.utils.AddressRecoverTask;
import com.garleza.gps.utils.models.Road;

public class FragmentScreenLoadingRoute extends FragmentScreenLoading {

    private Handler mHandler;
    private Location startLocation;
    private FavoriteRoute favRoute;
    /**
     * Also serves as a started flag: once non-null, later onResume calls start no second task.
     */
    private AsyncTask<Void,String,Void> process = null;
    private boolean wasCanceled = false;
    private AddressRecoverTask.OnRecalculationFinished recalculationListener;
    private int messageId = R.string.garleza_gps_gps_message_loading_display;
    private String travel_mode;
    private boolean autoKill;



    public FragmentScreenLoadingRoute(String travel_mode, boolean autokill, AddressRecoverTask.OnRecalculationFinished recalculationListener) {

        super(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.travel_mode = travel_mode;
        this.recalculationListener = recalculationListener;
        this.autoKill = autokill;

    }

    public FragmentScreenLoadingRoute(String travel_mode, boolean autokill, FavoriteRoute favRoute, AddressRecoverTask.OnRecalculationFinished recalculationListener){

        this(travel_mode, autokill, recalculationListener);
        this.favRoute = favRoute;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate on the UI thread, so the delayed delivery below runs on that thread.
        mHandler = new Handler();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        setTextContent(parent.getString(messageId));

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (process != null)
            return;

        AddressRecoverTask.OnRecalculationFinished callback = new AddressRecoverTask.OnRecalculationFinished() {
            @Override
            public void loadNewRoute(Road road) {

                // The 2000 ms wait is checked when the runnable runs, not when it is posted. A NO
                // pressed during the wait therefore still stops the listener and autoKill.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!wasCanceled && recalculationListener != null) {
                            recalculationListener.loadNewRoute(road);
                            if (autoKill)
                                parent.finishCurrentFragment();
                        }

                    }
                }, 2000);
            }
        };

        // startLocation takes precedence over favRoute. When neither is set, the task works from
        // the wrapper's stored addresses alone.
        if (startLocation != null) {

            process = new AddressRecoverTask(travel_mode, ((GarlezaGPS) parent).getGPSWrapper(), startLocation, callback).execute();

        }
        else if (favRoute != null)
            process = new AddressRecoverTask(parent, travel_mode, ((GarlezaGPS) parent).getGPSWrapper(), favRoute, callback).execute();
        else
            process = new AddressRecoverTask(travel_mode, ((GarlezaGPS) parent).getGPSWrapper(), callback).execute();

    }


    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {

        if (event == FragmentKeyboard.KeyboardEventEnum.NO) {

            // The flag is set as well as cancelling the task, because cancelling cannot withdraw a
            // result already posted to mHandler.
            wasCanceled = true;
            process.cancel(true);

        }

        // The base class still receives NO after the cancellation.
        super.handleKeyEvent(event);

    }

}
