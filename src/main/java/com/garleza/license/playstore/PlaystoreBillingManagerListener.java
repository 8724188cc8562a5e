/*
 * Callback that receives each connection state the billing manager reports through
 * setConnectionState.
 */
package com.garleza.license.playstore;

public interface PlaystoreBillingManagerListener {
    void onPlaystoreBillingManagerConnectionStateChanged(PlaystoreBillingManager.ConnectionState newConnectionState);
}
