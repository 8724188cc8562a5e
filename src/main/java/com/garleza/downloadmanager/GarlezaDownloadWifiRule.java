package com.garleza.downloadmanager;

import android.content.Context;
import android.content.res.Resources;

/**
 * Régle de téléchargement avec le wifi
 */
public enum GarlezaDownloadWifiRule {
    /**
     * The first argument is the value getSizeBeforeForceWifi returns. WIFI_NORMAL_SIZE is 1024 *
     * 1024 = 1,048,576 bytes, and the other two use the int extremes.
     */
    WIFI_ALWAYS(Integer.MIN_VALUE, R.string.garlezaDownloadWifiRuleAlways),
    WIFI_FREE(Integer.MAX_VALUE, R.string.garlezaDownloadWifiRuleFree),
    WIFI_NORMAL_SIZE(1024 * 1024, R.string.garlezaDownloadWifiRuleNormalFile);
    private final int resourceText;
    private final int sizeBeforeForceWifi;

    private GarlezaDownloadWifiRule(int sizeBeforeForceWifi, int resourceText) {
        this.sizeBeforeForceWifi = sizeBeforeForceWifi;
        this.resourceText = resourceText;
    }

    /**
     * Test de la régle téléchargement
     *
     * @param rule la régle en cours
     * @return la régle si elle existe et sinon la régle par défaut
     */
    public static GarlezaDownloadWifiRule obtainWifiRule(String rule) {
        // Matches the exact, case-sensitive constant name. Null or unknown text falls back to
        // WIFI_NORMAL_SIZE.
        for (GarlezaDownloadWifiRule downloadWifiRule : GarlezaDownloadWifiRule.values()) {
            if (downloadWifiRule.name().equals(rule)) {
                return downloadWifiRule;
            }
        }
        return WIFI_NORMAL_SIZE;
    }
    
    /**
     * Récupére la régle correspondant à la position donné à l'IHM utilisateur
     * 
     * @param index
     *            la position du bouton dans l'IHM
     * @return la régle associé
     */
    public static GarlezaDownloadWifiRule obtainWifiRule(final int index) {
        GarlezaDownloadWifiRule wifiRule;
        // Index order follows the list shown to the user (0 always, 1 normal size, 2 free), not
        // the declaration order, so ordinal() gives different rules. Any other index gives null.
        switch (index) {
            case 0: {
                wifiRule = WIFI_ALWAYS;
                break;
            }
            case 1: {
                wifiRule = WIFI_NORMAL_SIZE;
                break;
            }
            case 2: {
                wifiRule = WIFI_FREE;
                break;
            }
            default: {
                wifiRule = null;
            }
        }
        return wifiRule;
    }

    /**
     * @return the resourceText
     */
    public int getResourceText() {
        return resourceText;
    }

    /**
     * La taille maximal autorisé pour un téléchargement autorisé sans le wifi
     * 
     * @return la taille maximal autorisé pour cette régle
     */
    public int getSizeBeforeForceWifi() {
        return sizeBeforeForceWifi;
    }
    
    public String getText(Context context) {
        return getText(context.getResources());
    }
    
    public String getText(Resources resources) {
        return resources.getString(resourceText);
    }
}
