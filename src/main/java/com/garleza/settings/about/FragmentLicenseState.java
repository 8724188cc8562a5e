/*
 * Shows one license-state message in a scroll text view. The message is picked from a four-entry
 * string array using the licence manager's banned flag, its validity and its pack name, together
 * with the special-device check.
 */
package com.garleza.settings.about;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.server.LicenceManager;
import com.garleza.settings.R;
import com.garleza.utilities.GarlezaDeviceProperties;

/**
 * This class manage to show the different message about license state
 */

public class FragmentLicenseState extends FragmentScreenScrollTextView {

    public FragmentLicenseState() {
        super(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);


        LicenceManager licenseManager = LicenceManager.getInstance(parent);
        String packName = licenseManager.getPackName();
        boolean isBanned = licenseManager.isBanned();
        boolean isLicenseValid = licenseManager.isLicenceValid();

        String[] arrayState = parent.getResources().getStringArray(R.array.garleza_settings_license_state);

        // Being banned overrides everything and shows entry 2. Otherwise, on a regular device or
        // with a real pack name, a valid licence shows entry 1 and an invalid one on a regular
        // device shows entry 3, and any other case there leaves the text unset. On the special
        // device with an empty or waiting pack name, entry 0 is shown.
        if (isBanned) {
            setTextContent(arrayState[2]);

        } else if (( !TextUtils.isEmpty(packName) && !"Doro Waiting".equals(packName)) || !GarlezaDeviceProperties.isDoroClariaVox(parent)) {
            if (!"Doro Waiting".equals(packName) && isLicenseValid) {
                setTextContent(arrayState[1]);
            } else if (!isLicenseValid && !GarlezaDeviceProperties.isDoroClariaVox(parent)) {
                setTextContent(arrayState[3]);
            }

        } else {
            setTextContent(arrayState[0]);
        }
        // The manager is released once all its values have been read.
        licenseManager.destroy();
        return v;
    }


}
