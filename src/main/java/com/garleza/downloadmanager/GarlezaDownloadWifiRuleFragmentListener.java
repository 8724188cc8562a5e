package com.garleza.downloadmanager;

/**
 * Listener wifi téléchargement
 */
public interface GarlezaDownloadWifiRuleFragmentListener {
    /**
     * Avertis de la sélection de la régle
     * 
     * @param wifiRule
     *            le wifi sélectionner
     */
    public void wifiRuleSelected(GarlezaDownloadWifiRule wifiRule);

    /**
     * Annule la sélection d'une régle
     * 
     * @return true pour indiquer que l'on cosnsomme l'évenement de sélection
     */
    public boolean wifiRuleSelectionCancel();
}
