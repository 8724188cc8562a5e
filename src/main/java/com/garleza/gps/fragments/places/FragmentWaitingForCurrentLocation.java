/*
 * Waits for a position, then opens the place-category list screen for it. With a location given at
 * construction, the base class's GPS listener is never registered, and the launch is posted 2 s
 * after resume on a Handler made in onResume. Otherwise the base class registers a
 * CallbackListener, and the first fix with accuracy under 40 m triggers the launch. onPause
 * cancels any pending delayed launch.
 */
package com.garleza.gps.fragments.places;

import android.location.Location;
import android.os.Handler;
import android.util.Log;

import com.garleza.SkeletonActivity;
import com.garleza.gps.fragments.FragmentAbstractWaitingLocation;
import com.garleza.gps.utils.GPSHelper;

public class FragmentWaitingForCurrentLocation extends FragmentAbstractWaitingLocation {

    /**
     * When non-null, registerListener and unregisterListener do nothing, so this location is the
     * only one used.
     */
    private Location knownLocation;
    private Handler mHandler = null;
    private boolean firstTime = true;
    private boolean hasQuit = false;

    public FragmentWaitingForCurrentLocation(String message,
                                             Location knownLocation) {
        super(message);
        this.knownLocation = knownLocation;
    }

    @Override
    public int getListenerID() {
        return 3333333;
    }

    @Override
    public GPSHelper.GPSCallback getCallback(GPSHelper.CALLBACK_TYPE type,
                                             int id) {
        return new CallbackListener(type, id);
    }

    @Override
    protected void registerListener(GPSHelper.CALLBACK_TYPE type) {
        if (knownLocation == null)
            super.registerListener(type);
    }

    @Override
    protected void unregisterListener(GPSHelper.CALLBACK_TYPE type) {
        if (knownLocation == null)
            super.unregisterListener(type);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Handler() binds to the looper of the thread calling onResume, so the delayed launch runs
        // on that thread.
        mHandler = new Handler();

        Log.d("FragmentWaitingForCurrentLocation", "onResume: knownLocation="
                + knownLocation + " firstTime=" + firstTime);
        // firstTime makes the delayed launch run only once, even if the fragment is resumed
        // again; a launch still pending at pause is posted again here.
        if (knownLocation != null && firstTime) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    firstTime = false;
                    launchProcess(knownLocation);
                }
            }, 2000);
        }
    }

    @Override
    public void onPause() {
        hasQuit = true;
        // Dropping all callbacks cancels the pending launch, so launchProcess does not run from it
        // while the fragment is paused.
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    /**
     * Callback handed to the base class; it reports back the type and id it was created with.
     */
    public class CallbackListener implements GPSHelper.GPSCallback {

        private GPSHelper.CALLBACK_TYPE type;
        private int id;

        public CallbackListener(GPSHelper.CALLBACK_TYPE type, int id) {
            this.type = type;
            this.id = id;
        }

        @Override
        public GPSHelper.CALLBACK_TYPE getType() {
            return type;
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public void onLocationChangeListener(Location location) {
            Log.e("FragmentWaitingForCurrentLocation",
                    "onLocationChangeListener from fragment");
            if (location != null) {
                Log.e("FragmentWaitingForCurrentLocation", "acc :"
                        + location.getAccuracy());
                // Fixes at 40 m or worse are ignored: an accuracy of 35 launches, while 40 keeps
                // waiting.
                if (location.getAccuracy() < 40) {

                    unregisterListener(type);
                    launchProcess(location);

                }

            }

        }

    }

    private void launchProcess(Location currentLocation) {

        // Replaces the current screen with the category list built for this location.
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                FragmentListPlacesCategory.createInstance(parent,
                        currentLocation), true);

    }
}
