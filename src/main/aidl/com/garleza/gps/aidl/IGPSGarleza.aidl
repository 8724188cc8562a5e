package com.garleza.gps.aidl;

import com.garleza.gps.aidl.IGPSListener;

/** The GPS service bound by GPSManager. */
interface IGPSGarleza {
    void launchLocationListener();
    void stopLocationListener();
    void registerListener(IGPSListener listener);
    void unregisterListener();
}
