/*
 * Hosts the Wi-Fi rule list screen. It obtains the download manager and builds the list fragment
 * with the manager's current rule preselected. Whichever rule the user picks is stored back into
 * the manager before the screen closes. Cancel returns false, so the fragment's NO key falls
 * through to its default handling. The manager is released through exitFromManager when the
 * activity is destroyed.
 */
package com.garleza.downloadmanager;

import android.os.Bundle;

import com.garleza.SkeletonActivity;

public class GarlezaDownloadWifiRuleActivity extends SkeletonActivity implements GarlezaDownloadWifiRuleFragmentListener {
    private GarlezaDownloadManager downloadManager;
    private GarlezaDownloadWifiRuleFragment wifiRuleFragment;

    @Override
    protected void onDestroy() {
        downloadManager.exitFromManager();
        super.onDestroy();
    }

    @Override
    public void initializeContentFragments() {
        downloadManager = GarlezaDownloadManager.obtainGarlezaDownloadManager(this);
        wifiRuleFragment = new GarlezaDownloadWifiRuleFragment(this, downloadManager.getWifiRule(), this);
        setupFragments(wifiRuleFragment);
        // Only marks the current rule in the list; it does not call wifiRuleSelected, so the
        // screen stays open.
        wifiRuleFragment.selectWifiRule(downloadManager.getWifiRule());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void wifiRuleSelected(GarlezaDownloadWifiRule wifiRule) {
        downloadManager.setWifiRule(wifiRule);
        finish();
    }

    @Override
    public boolean wifiRuleSelectionCancel() {
        return false;
    }

    @Override
    public String getTrackedAppName() {
        return "DownloadManager";
    }
}
