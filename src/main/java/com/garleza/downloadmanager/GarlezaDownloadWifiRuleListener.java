package com.garleza.downloadmanager;

/**
 * Indique qu'une régle a été choisie
 * 
 */
public interface GarlezaDownloadWifiRuleListener {
    /**
     * Receives the chosen rule. Unlike the fragment listener, it has no cancel callback.
     */
    void wifiRuleChoose(GarlezaDownloadWifiRule rule);
}
