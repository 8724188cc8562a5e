package com.garleza.gps.aidl;

/** The GPS service's location fixes, to GPSManager. */
interface IGPSListener {
    void onLocationChanged(in Location location);
}
