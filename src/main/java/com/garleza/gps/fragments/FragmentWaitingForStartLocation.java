/*
 * Waiting screen that takes a GPS fix as the route's starting point. getCallback hands the base
 * class a CallbackListener that records the requested type and id. Null fixes and fixes with
 * accuracy of 40 or more are ignored. The first fix accurate enough becomes the wrapper's start
 * address, and the travel-mode menu opens.
 */
package com.garleza.gps.fragments;

import android.location.Address;
import android.location.Location;
import android.util.Log;

import com.garleza.SkeletonActivity;
import com.garleza.gps.utils.GPSHelper;
import com.garleza.gps.utils.GPSWrapper;

import java.util.Locale;

public class FragmentWaitingForStartLocation extends FragmentAbstractWaitingLocation {



    public FragmentWaitingForStartLocation(String message){

        super(message);

    }

    @Override
    public int getListenerID(){

        // The same constant is returned on every call, giving this screen one fixed listener id.
        return 1111111;

    }

    @Override
    public GPSHelper.GPSCallback getCallback(GPSHelper.CALLBACK_TYPE type, int id){

        return new CallbackListener(type, id);
    }


    /**
     * Declared as an inner class so it can use the outer fragment's wrapper and parent fields.
     */
    public class CallbackListener implements GPSHelper.GPSCallback {

        private GPSHelper.CALLBACK_TYPE type;
        private int id;

        public CallbackListener(GPSHelper.CALLBACK_TYPE type, int id){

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

            Log.e("FragmentWaitingForStartLocation", "onLocationChangeListener from fragment");
            if (location != null) {
                Log.e("FragmentWaitingForStartLocation", "acc :"+ location.getAccuracy());
                // Android reports accuracy in meters. A fix of 35 passes, while 40 or 55 is
                // skipped, and the screen waits for the next update.
                if (location.getAccuracy() < 40) {

                    Address address = new Address((Locale) null);
                    address.setLatitude(location.getLatitude());
                    address.setLongitude(location.getLongitude());

                    // A missing wrapper is created here from the parent activity, so the start
                    // address always has somewhere to go.
                    if (wrapper == null){

                        wrapper = new GPSWrapper(parent);

                    }

                    // Only coordinates are stored; no address text is looked up for this start
                    // point.
                    wrapper.setStartAddress(address);
                    launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentScreenMeansOfTransports(), true);
                }
            }
        }
    }

}
