/*
 * Lists the states a download can be in; isCancelable returns true only for a download in progress
 * or one waiting for a network or Wi-Fi.
 */
package com.garleza.downloadmanager;

public enum GarlezaDownloadStatus {
    COMPLETED,
    DOWNLOADING,
    FAILED,
    NOT_STARTED,
    WAITING_FOR_NETWORK,
    WAITING_FOR_WIFI;

    public boolean isCancelable() {
        switch (this) {
            case DOWNLOADING:
            case WAITING_FOR_WIFI:
            case WAITING_FOR_NETWORK:
                return true;

            default:
                return false;
        }
    }
}
