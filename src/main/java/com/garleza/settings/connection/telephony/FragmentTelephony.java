/*
 * Builds the telephony settings menu and keeps each row's status text current: master sync, mobile
 * data, data roaming, default SMS app and preferred network type, plus entries that open SIM and
 * APN screens. onCreate obtains the APN manager that onDestroy releases, and every onResume runs
 * refreshInfos to read each state again, preferring the global settings' services and falling back
 * to the reflective helper or Telephony_Settings. The data and roaming actions read the current
 * value, then open a yes/no screen whose Runnable writes the opposite value and updates the row.
 * The preferred network type arrives asynchronously through a binder listener and is stored on the
 * UI thread before the change screen can open. filterAdapterList hides rows whose backing service
 * is absent.
 */
package com.garleza.settings.connection.telephony;

import android.content.ContentResolver;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Telephony;
import android.util.Log;

import com.android.phone.ITelorionTelephonySettings;
import com.android.phone.ITelorionTelephonySettingsListener;
import com.garleza.SkeletonActivity;
import com.garleza.apn.GarlezaManagerAPN;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNoSynchronous;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.settings.R;
import com.garleza.settings.connection.telephony.apn.APNAdapter;
import com.garleza.settings.connection.telephony.apn.FragmentScreenListAPN;
import com.garleza.settings.connection.telephony.sim.FragmentSimSettingsMenu;

import java.util.ArrayList;

public class FragmentTelephony extends FragmentScreenListMenu {

    /**
     * Shared APN manager: created in onCreate, handed to both the adapter and the list screen in
     * launchAPNConfiguration, and destroyed in onDestroy.
     */
    GarlezaManagerAPN apnManager = null;
    /**
     * Stays null until the listener first reports a type, and is written only on the UI thread;
     * launchChangePreferredNetworkType does nothing while it is null.
     */
    PreferredNetworkType currentPreferredNetworkType = null;

    public FragmentTelephony() {
        super();
    }

    public FragmentTelephony(int menuId, int layoutListItem, int title) {
        super(menuId, layoutListItem, title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apnManager = GarlezaManagerAPN.obtainGarlezaManagerAPN(parent, getGarlezaGlobalSystemSettings());
    }

    @Override
    public void onDestroy() {
        // The null check lets onDestroy finish even when no manager was assigned.
        if (apnManager != null)
            apnManager.destroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Runs on every resume, so values changed while another screen was showing, such as the
        // SIM or network type choosers, are read again.
        refreshInfos();
        super.onResume();
    }

    @Override
    public boolean isAutoFillList() {
        return true;
    }

    /**
     * Try to fetch the current state of the connection on the interface.
     */
    private void refreshInfos() {

        //Refreshing the state of the synchronization state
        if (ContentResolver.getMasterSyncAutomatically()) {
            updateExtra(R.array.garleza_settings_telephony_change_sync_state, true, false);
        } else {
            updateExtra(R.array.garleza_settings_telephony_change_sync_state, false, false);
        }

        //Refreshing the state of the data
        boolean isDataActive = false;
        // The network settings service is asked first; a RemoteException leaves isDataActive
        // false, so the row shows "no". Without the service, the reflective helper reads the value
        // from ConnectivityManager instead.
        if (getGarlezaGlobalSystemSettings() != null && getGarlezaGlobalSystemSettings().getNetworkSettingsService() != null) {
            try {
                if (getGarlezaGlobalSystemSettings().getNetworkSettingsService().isMobileDataEnabled()) {
                    isDataActive = true;
                } else {
                    isDataActive = false;
                }
            } catch (RemoteException ex) {
                //nothing
            }
        } else {
            if (NetworkDataHelper.getMobileDataEnabled(parent)) {
                isDataActive = true;
            } else {
                isDataActive = false;
            }
        }
        updateExtra(R.array.garleza_settings_telephony_change_data_state, isDataActive, false);

        //Refreshing the state of the data roaming
        boolean isDataRoamingEnable = false;
        // Without the service, roaming falls back to Telephony_Settings. With no global settings
        // at all, isDataRoamingEnable stays false and the row shows "no".
        if (getGarlezaGlobalSystemSettings() != null && getGarlezaGlobalSystemSettings().getNetworkSettingsService() != null) {
            try {
                if (getGarlezaGlobalSystemSettings().getNetworkSettingsService().isDataRoamingEnabled()) {
                    isDataRoamingEnable = true;
                } else {
                    isDataRoamingEnable = false;
                }
            } catch (RemoteException ex) {
                Log.e("FragmentTelephony", "", ex);
            }
        } else if (getGarlezaGlobalSystemSettings() != null) {
            if (getGarlezaGlobalSystemSettings().Telephony_Settings.isDataRoamingEnabled()) {
                isDataRoamingEnable = true;
            } else {
                isDataRoamingEnable = false;
            }
        }
        updateExtra(R.array.garleza_settings_telephony_change_data_roaming_state, isDataRoamingEnable, false);

        //Inspecting the default sms application and the kind of mobile network
        if (getGarlezaGlobalSystemSettings() != null) {

            //Refreshing the defaut sms application
            if (getGarlezaGlobalSystemSettings().getSmsAppSettingsService() != null) {

                String packageName = Telephony.Sms.getDefaultSmsPackage(parent);
                String label;

                //get label
                PackageManager pm = parent.getPackageManager();
                ApplicationInfo ai;
                try {
                    ai = packageName != null ? pm.getApplicationInfo(packageName, 0) : null;
                    label = packageName != null ? packageName : "";
                    if (ai != null) {
                        label = "" + pm.getApplicationLabel(ai);
                    }
                } catch (final PackageManager.NameNotFoundException e) {
                    Log.e("FragmentTelephony", "NameNotFoundException", e);
                    label = packageName;
                }
                //end of get label
                this.setExtra(R.array.garleza_settings_telephony_default_smsapp, " : " + label, " " + label);
            }

            //fetching the current prefered network type
            ITelorionTelephonySettings telephonyService = getGarlezaGlobalSystemSettings().getTelephonySettingsService();
            if (telephonyService != null) {
                try {
                    // The call returns before any value is known. The type comes later through
                    // onPreferredNetworkTypeReceived, and onPreferredNetworkTypeChanged may report
                    // it again, so the row can update after refreshInfos has returned.
                    ITelorionTelephonySettingsListener cb = new GarlezaTelephonySettingsListener();
                    telephonyService.getPreferredNetworkType(cb);//asynchronous
                } catch (RemoteException e) {
                    Log.e(this.getClass().getSimpleName(), "RemoteException", e);
                }
            }
        }
    }

    /**
     * Unlike data and roaming, sync is toggled at once with no confirmation screen. The row is
     * updated to the value just written, then the scroll audio is launched.
     */
    public void change_sync_state() {
        if (ContentResolver.getMasterSyncAutomatically()) {
            ContentResolver.setMasterSyncAutomatically(false);
            updateExtra(R.array.garleza_settings_telephony_change_sync_state, false, false);
        } else {
            ContentResolver.setMasterSyncAutomatically(true);
            updateExtra(R.array.garleza_settings_telephony_change_sync_state, true, false);
        }
        launchAudioTask(61, getAudioToReadOnScroll(), true);
    }

    public void change_data_state() {
        // API 19 and below read and write through the reflective helper. Later versions need the
        // network settings service, and if it is missing the method does nothing.
        if (android.os.Build.VERSION.SDK_INT <= 19) {
            //using fallback method to get and set the network state
            if (NetworkDataHelper.getMobileDataEnabled(parent)) {
                // Each pair of push_ok strings gives the two texts of the yes/no screen. The
                // Runnable holds the change and the row update for that screen.
                String[] data = parent.getResources().getStringArray(R.array.garleza_settings_string_push_ok_disable);
                launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentScreenScrollYesNoSynchronous(data[0], data[1], new Runnable() {
                    public void run() {
                        NetworkDataHelper.setMobileDataEnabled(false, parent);
                        updateExtra(R.array.garleza_settings_telephony_change_data_state, false, false);
                    }
                }), true);
            } else {
                String[] data = parent.getResources().getStringArray(R.array.garleza_settings_string_push_ok_enable);
                launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentScreenScrollYesNoSynchronous(data[0], data[1], new Runnable() {
                    public void run() {
                        NetworkDataHelper.setMobileDataEnabled(true, parent);
                        updateExtra(R.array.garleza_settings_telephony_change_data_state, true, false);
                    }
                }), true);
            }
        } else {
            //using new method to get and set the network state
            if (getGarlezaGlobalSystemSettings() != null && getGarlezaGlobalSystemSettings().getNetworkSettingsService() != null) {
                try {
                    // The current value is read when the screen is built, and the Runnable writes
                    // its opposite. For example, with data on, the disable text is shown and the
                    // Runnable calls setMobileData(false).
                    if (getGarlezaGlobalSystemSettings().getNetworkSettingsService().isMobileDataEnabled()) {
                        String[] data = parent.getResources().getStringArray(R.array.garleza_settings_string_push_ok_disable);
                        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentScreenScrollYesNoSynchronous(data[0], data[1], new Runnable() {
                            public void run() {
                                try {
                                    getGarlezaGlobalSystemSettings().getNetworkSettingsService().setMobileData(false);
                                } catch (RemoteException ex) {
                                    Log.e("FragmentTelephony", "", ex);
                                }
                                updateExtra(R.array.garleza_settings_telephony_change_data_state, false, false);
                            }
                        }), true);
                    } else {
                        String[] data = parent.getResources().getStringArray(R.array.garleza_settings_string_push_ok_enable);
                        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentScreenScrollYesNoSynchronous(data[0], data[1], new Runnable() {
                            public void run() {
                                try {
                                    getGarlezaGlobalSystemSettings().getNetworkSettingsService().setMobileData(true);
                                } catch (RemoteException ex) {
                                    Log.e("FragmentTelephony", "", ex);
                                }
                                updateExtra(R.array.garleza_settings_telephony_change_data_state, true, false);
                            }
                        }), true);
                    }
                } catch (RemoteException ex) {
                    Log.e("FragmentTelephony", "", ex);
                }
            }
        }
    }

    public void change_data_roaming() {
        // Below API 17, an error screen is shown instead. API 17 to 19 use Telephony_Settings
        // directly, and later versions go through the network settings service in the same
        // read-then-confirm pattern as change_data_state.
        if (Build.VERSION.SDK_INT < 17) {
            launchBadSystemScreen();
        } else {
            if (android.os.Build.VERSION.SDK_INT <= 19) {
                //using fallback method to get and set the network state
                if (getGarlezaGlobalSystemSettings().Telephony_Settings.isDataRoamingEnabled() == true) {
                    String[] data = parent.getResources().getStringArray(R.array.garleza_settings_string_push_ok_disable);
                    launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentScreenScrollYesNoSynchronous(data[0], data[1], new Runnable() {
                        public void run() {
                            getGarlezaGlobalSystemSettings().Telephony_Settings.setDataRoamingEnabled(false);
                            updateExtra(R.array.garleza_settings_telephony_change_data_roaming_state, false, false);
                        }
                    }), true);
                } else {
                    String[] data = parent.getResources().getStringArray(R.array.garleza_settings_string_push_ok_enable);
                    launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentScreenScrollYesNoSynchronous(data[0], data[1], new Runnable() {
                        public void run() {
                            getGarlezaGlobalSystemSettings().Telephony_Settings.setDataRoamingEnabled(true);
                            updateExtra(R.array.garleza_settings_telephony_change_data_roaming_state, true, false);
                        }
                    }), true);
                }
            } else {
                //using new method to get and set the network state
                if (getGarlezaGlobalSystemSettings() != null && getGarlezaGlobalSystemSettings().getNetworkSettingsService() != null) {
                    try {
                        if (getGarlezaGlobalSystemSettings().getNetworkSettingsService().isDataRoamingEnabled()) {
                            String[] data = parent.getResources().getStringArray(R.array.garleza_settings_string_push_ok_disable);
                            launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentScreenScrollYesNoSynchronous(data[0], data[1], new Runnable() {
                                public void run() {
                                    try {
                                        getGarlezaGlobalSystemSettings().getNetworkSettingsService().setDataRoamingEnabled(false);
                                    } catch (RemoteException ex) {
                                        Log.e("FragmentTelephony", "", ex);
                                    }
                                    updateExtra(R.array.garleza_settings_telephony_change_data_roaming_state, false, false);
                                }
                            }), true);
                        } else {
                            String[] data = parent.getResources().getStringArray(R.array.garleza_settings_string_push_ok_enable);
                            launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentScreenScrollYesNoSynchronous(data[0], data[1], new Runnable() {
                                public void run() {
                                    try {
                                        getGarlezaGlobalSystemSettings().getNetworkSettingsService().setDataRoamingEnabled(true);
                                    } catch (RemoteException ex) {
                                        Log.e("FragmentTelephony", "", ex);
                                    }
                                    updateExtra(R.array.garleza_settings_telephony_change_data_roaming_state, true, false);
                                }
                            }), true);
                        }
                    } catch (RemoteException ex) {
                        Log.e("FragmentTelephony", "", ex);
                    }
                }

            }
        }
    }

    public void sim_parameters() {
        // The SIM menu is given the SIM settings service taken from the global settings.
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentSimSettingsMenu.createInstance(parent, getGarlezaGlobalSystemSettings().getSimSettingsService()), true);
    }

    public void launchAPNConfiguration() {
        if (Build.VERSION.SDK_INT < 17)
            launchBadSystemScreen();
        else {
            // The adapter and the APN list screen share the one apnManager, so both work on the
            // same manager this fragment owns.
            APNAdapter adapterList = new APNAdapter(parent, R.layout.garleza_settings_content_list_item, apnManager);
            FragmentScreen fs = new FragmentScreenListAPN(adapterList, R.array.garleza_settings_title_apn_list, apnManager);
            launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, fs, true);
        }
    }

    //add default sms app configurator
    public void launchChangeDefaultSmsApp() {
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentChooseDefaultSmsApp.createInstance(parent), true);
    }

    public void launchChangePreferredNetworkType() {
        // Returns silently until the asynchronous network type has arrived at least once.
        if (currentPreferredNetworkType == null)
            return;
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentChoosePreferredNetwork.createInstance(parent, currentPreferredNetworkType.getValue()), true);
    }

    private void launchBadSystemScreen() {
        // The first two entries of the bad ROM version array are the two texts of the screen. No
        // Runnable is given, and it opens as a contextual menu.
        FragmentScreen fs = new FragmentScreenScrollYesNoSynchronous(getResources().getStringArray(R.array.garleza_settings_message_error_bad_rom_version)[0], getResources().getStringArray(
                R.array.garleza_settings_message_error_bad_rom_version)[1]);
        this.launchContextualMenuScreen(fs);
    }

    /* Util method to reload the UI when anything change */
    public void updateExtra(int xmlArrayResourceListToRemplace, boolean isChecked, boolean reloadInterface) {
        // The row text becomes " : " followed by the yes or no string. refreshUi runs only when
        // reloadInterface is true, and every call in this class passes false.
        if (isChecked) {
            this.setExtra(xmlArrayResourceListToRemplace, " : " + getResources().getString(R.string.garleza_settings_activated_yes));
        } else {
            this.setExtra(xmlArrayResourceListToRemplace, " : " + getResources().getString(R.string.garleza_settings_activated_no));
        }
        if (reloadInterface)
            refreshUi();
    }

    @Override
    public void filterAdapterList() {
        //we will create a simple int list of index that we do not want to diplay.
        ArrayList<Integer> mBlackList = new ArrayList<Integer>();
        // The blacklist holds the array resource ids of rows to hide: the SMS row without an SMS
        // app service, and the network type row without a telephony service.
        if (this.getGarlezaGlobalSystemSettings() == null || getGarlezaGlobalSystemSettings().getSmsAppSettingsService() == null) {
            mBlackList.add(R.array.garleza_settings_telephony_default_smsapp);
        }
        if (this.getGarlezaGlobalSystemSettings() == null || getGarlezaGlobalSystemSettings().getTelephonySettingsService() == null) {
            mBlackList.add(R.array.garleza_settings_telephony_preferred_network_type);
        }

        if (mAdapter != null && getAdapter().listElements.length > 0) {
            // The new array has room for every element that is not blacklisted. For example, 6
            // elements with only the SMS service missing gives a blacklist of 1 and an array of 5,
            // filled in the original order.
            int[] newTableau = new int[getAdapter().listElements.length - mBlackList.size()];
            int indexMenu = 0;
            for (int i = 0; i < getAdapter().listElements.length; i++) {
                if (!(mBlackList.contains(getAdapter().listElements[i]))) {
                    newTableau[indexMenu++] = getAdapter().listElements[i];
                }
            }
            getAdapter().listElements = newTableau;
            getAdapter().notifyDataSetChanged();
        }

    }

    private void updateCurrentPreferredNetworkType(final int type) {
        // Binder callbacks arrive on a binder thread, so the field and the row are updated on the
        // UI thread.
        parent.runOnUiThread(new Runnable() {
            public void run() {
                currentPreferredNetworkType = PreferredNetworkType.createFromValue(parent, type);
                setExtra(R.array.garleza_settings_telephony_preferred_network_type, " : " + currentPreferredNetworkType.getDisplayName(), " " + currentPreferredNetworkType.getReadName());
            }
        });
    }

    /**
     * Both callbacks, the first reply and a later change, go through the same update path.
     */
    class GarlezaTelephonySettingsListener extends ITelorionTelephonySettingsListener.Stub {
        @Override
        public void onPreferredNetworkTypeChanged(final int type) throws RemoteException {
            updateCurrentPreferredNetworkType(type);
        }

        @Override
        public void onPreferredNetworkTypeReceived(final int type) throws RemoteException {
            updateCurrentPreferredNetworkType(type);
        }
    }
}
