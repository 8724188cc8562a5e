/*
 * Builds the About list. onCreateView attaches an extra value to each info row, taken from build
 * properties, telephony, the battery field and the mode setting. The infos_N and other action
 * methods open a screen for the selected row. batteryState is kept current by a receiver that
 * onResume registers and onPause removes. infos_8 chains two yes/no screens,
 * LaunchLastConfirmation and then SwitchMainMode, which switches between the blind and low-vision
 * setups. Leaving blind mode sets voxToZoom, and the next info action that checks it clears the
 * flag instead of opening its screen.
 */
package com.garleza.settings.about;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.contextual.FragmentScreenListYesNo;
import com.garleza.display.screen.contextual.FragmentScreenListYesNoSynchronous;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNoSynchronous;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.display.topbar.fragments.FragmentTopbar;
import com.garleza.license.playstore.PlaystoreBillingManager;
import com.garleza.license.playstore.PlaystoreBillingManagerException;
import com.garleza.playstore.ClariaZoomPlaystoreSubscription;
import com.garleza.providers.ParametersInstance;
import com.garleza.providers.GarlezaParameters;
import com.garleza.server.LicenceManager;
import com.garleza.settings.FragmentHomeSettings;
import com.garleza.settings.R;
import com.garleza.utilities.StorageLocation;
import com.garleza.utilities.StorageUtils;
import com.garleza.utilities.GarlezaDeviceProperties;
import com.garleza.utilities.UtilityBox;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

/**
 * Fragment for the About menu
 */
public class FragmentAbout extends FragmentScreenListMenu {

     /**
      * Holds the percentage followed by the charging word, for example "43% " plus the charging
      * label. It stays empty until the first battery broadcast arrives, so when the view is first
      * built row 4 carries only ": " for display and " " for speech.
      */
     private String batteryState = "";

    /**
     * True right after leaving blind mode; the next info screen launch is then skipped once
     */
    private boolean voxToZoom = false;


    /**
     * A public no-argument constructor is required so the platform can recreate the fragment.
     */
    public FragmentAbout() {
        super();
    }

    /**
     * Passes the list text array, the row layout and the title array unchanged to the list menu
     * base class.
     */
    public FragmentAbout(int stringArrayListTexts, int layoutListItem, int listTitle) {
        super(stringArrayListTexts, layoutListItem, listTitle);
    }


    @Override
    public boolean setDividerVisible() {
        return true;
    }

    /**
     * Battery listener. Used to get the battery level at any moment
     */
    private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The receiver is registered for this one action only, so this check is just a guard.
            if( Intent.ACTION_BATTERY_CHANGED.equals(action) ){
                String batteryPercent = getBatteryPercentage(intent);
                String batteryStatus = getBatteryStatus(getResources(), intent);
                // Builds the percentage first and the status second. Level 43 of scale 100 while
                // charging gives "43% " followed by the charging label. When not charging the
                // status is empty, so a trailing space remains.
                batteryState = batteryPercent + " " + batteryStatus;
                // The display variant gets a colon and space in front, and the spoken variant only
                // a space, matching the call in onCreateView.
                setExtra(R.array.garleza_settings_settings_about_infos_4, ": " + batteryState, " " + batteryState);
            }
        }
    };


    /**
     * Lets the base class inflate the list first, then attaches extras by string-array id. When
     * setExtra gets two values, the second is the spoken form. For example, Android release 8.1 is
     * spoken as 8, the localized point word, then 1, so speech does not read it as a decimal
     * number.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // infos n°1 : Phone model
        setExtra(R.array.garleza_settings_settings_about_infos_1, " " + Build.MODEL);

        // infos n°2 : Android version
        setExtra(R.array.garleza_settings_settings_about_infos_2,
                " " + Build.VERSION.RELEASE,
                " " + Build.VERSION.RELEASE.replace(".", " " + getResources().getString(R.string.garleza_settings_point_string) + " "));

        // infos n°3 : ClariaZoom version (Garleza rom or not)
        if (GarlezaDeviceProperties.isDoroClariaVox(parent)) {
            // The special device uses its own row array and always shows the ROM version, whatever
            // the ROM check would return.
            setExtra(R.array.garleza_settings_settings_about_infos_3_doro,
                    " " + UtilityBox.getRomVersionName(parent));
        } else {
            // On a Garleza ROM the ROM version is shown, otherwise the version name of the
            // installed app.
            if (UtilityBox.isGarlezaRom(parent)) {
                setExtra(R.array.garleza_settings_settings_about_infos_3, " " + UtilityBox.getRomVersionName(parent));
            } else {
                setExtra(R.array.garleza_settings_settings_about_infos_3, " " + UtilityBox.getCurrentVersionName(parent));
            }
        }

        // infos n°4 : Battery
        setExtra(R.array.garleza_settings_settings_about_infos_4, ": " + batteryState, " " + batteryState);

        // infos n°5 : IMEI Number
        setExtra(R.array.garleza_settings_settings_about_infos_5,
                " " + ((TelephonyManager) parent.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());

        // infos n°6 : Operator
        setExtra(R.array.garleza_settings_settings_about_infos_6,
                " " + ((TelephonyManager) parent.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName());

        // infos n°8 : blind mode or not

        int garleza_settings_settings_interface_blindactivated;

        // Row 8 takes its values from the array of the current mode: index 0 is displayed and
        // index 1 is spoken, so both mode arrays need at least two entries.
        if(ParametersInstance.BLIND_MODE(parent)){
            garleza_settings_settings_interface_blindactivated = R.array.garleza_settings_settings_interface_blindactivated;
        }
        else{
            garleza_settings_settings_interface_blindactivated = R.array.garleza_settings_settings_interface_loviactivated;
        }

        // infos n°8 : Garleza Vox
        setExtra(R.array.garleza_settings_settings_about_infos_8,
                " " + getResources().getStringArray(garleza_settings_settings_interface_blindactivated)[0],
                " " + getResources().getStringArray(garleza_settings_settings_interface_blindactivated)[1]);

        // infos n°8 doro special : Claria Vox
        setExtra(R.array.garleza_settings_settings_about_infos_8_doro,
                " " + Build.DISPLAY);

        // The battery row shows only the colon until onResume registers the receiver and the first
        // broadcast rewrites it.
        return v;
    }




    /*
     * updating the Battery infos
     *
     */
    @Override
    public void onResume() {
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state at once and batteryState fills in soon after the list is shown.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        parent.registerReceiver(mBatteryInfoReceiver, intentFilter);
        super.onResume();
    }

    @Override
    public void onPause() {
        // Must stay paired with the registration in onResume, because unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        parent.unregisterReceiver(mBatteryInfoReceiver);
        super.onPause();
    }


    @Override
    public boolean isAutoFillList() {
        return true;
    }

    private void launchScrollScreen(String content) {
        // Shows the same text and speaks it.
        launchScrollScreen(content, content);
    }

    private void launchScrollScreen(String [] textTtsSynchro) {
        // Index 0 is displayed and index 1 is spoken, so the array needs at least two elements.
        launchScrollScreen(textTtsSynchro[0], textTtsSynchro[1]);
    }

    /**
     * Every screen opened through here is skipped once while voxToZoom is set. The flag is cleared
     * instead, so the first such selection after the switch out of blind mode does nothing and the
     * next one opens normally.
     */
    private void launchScrollScreen(String textToDisplay, String textToSpeak) {
        if(!voxToZoom){
            launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                    new FragmentScreenScrollYesNoSynchronous(textToDisplay, textToSpeak), true);
        }
        else{
            voxToZoom = false;
        }
    }
    /*
     * Launch a sub list and print the selected infos in a text view
     */

    // action infos n° 1  (Phone model)
    public void infos_1() {
        launchScrollScreen(Build.MODEL);
    } // end of infos_1()


    // action infos_2 : Android version
    public void infos_2() {
        // Uses the same dot-to-point spoken form as the list row built in onCreateView.
        launchScrollScreen(Build.VERSION.RELEASE,
                Build.VERSION.RELEASE.replace(".", " " + getResources().getString(R.string.garleza_settings_point_string) + " "));
    }


    // action infos_3 : ClariaZoom version (Garleza rom or not)
    public void infos_3() {
        // Repeats the voxToZoom skip by hand because it builds its screen directly instead of
        // calling launchScrollScreen.
        if(!voxToZoom){
            String version;
            if (UtilityBox.isGarlezaRom(parent)) {
                version = UtilityBox.getRomVersionName(parent);
            }
            else {
                version = UtilityBox.getCurrentVersionName(parent);
            }
            launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                    new FragmentScreenScrollYesNoSynchronous(version, version) {
                    }, true);
        }else {
            voxToZoom = false;
        }
    }

    // action infos_4 : Battery
    public void infos_4() {
        // Reads whatever the receiver last stored. If no broadcast has arrived yet, both the
        // display and spoken text are empty.
        final String[] textTtsSynchro = {batteryState, batteryState};
        launchScrollScreen(textTtsSynchro);
    }

    // action infos_5 : IMEI Number
    public void infos_5() {
        if(!voxToZoom){
        // The screen is built as a subclass so its key handling can be extended. The base handling
        // runs first, and then the menu key also opens the license state screen on top.
        String number = ((TelephonyManager) parent.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                    new FragmentScreenScrollYesNoSynchronous(number, number) {
                        @Override
                        public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEvent) {
                            super.handleKeyEvent(keyboardEvent);
                            // the menu key opens the license state screen
                            if (keyboardEvent == FragmentKeyboard.KeyboardEventEnum.MENU) {
                                launchContextualMenuScreen(new FragmentLicenseState());
                            }
                        }
                    }, true);
        }else {
            voxToZoom = false;
        }

    }



    // action infos_6 : Operator
    public void infos_6() {
        // The operator name is both shown and spoken. Rows 5 and 6 are only listed on devices with
        // telephony, as filterAdapterList removes them otherwise.
        String operator = ((TelephonyManager) parent.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
        launchScrollScreen(operator);
    }


    // action infos_7 : Memories
    public void infos_7() {
        // Both texts start empty and each storage found appends a block that begins with two
        // newlines. The final trim removes the leading blank lines; if no storage is found, the
        // screen opens with empty text.
        String[] textTtsSynchro = {"", ""};

        // These two keys pick the removable card and the primary storage from the locations map. A
        // missing key leaves the File null, and that storage is skipped.
        Map<String, File> mapStorages = StorageLocation.ExternalStorage.getAllStorageLocations();
        File sdStorage = mapStorages.get("externalSdCard");
        File internalStorage = mapStorages.get("sdCard");

        // -1 marks a size that was not read. Each block below is appended only when both of its
        // sizes were set.
        long totalInternalMemorySize = -1;
        long totalSdMemorySize = -1;
        long availableInternalMemorySize = -1;
        long availableSdMemorySize = -1;
        /*
         * internal storage
         */
        if (StorageUtils.externalMemoryAvailable() && internalStorage != null) {
            // The primary storage sizes come from the external-storage helpers and not from the
            // mapped File; the File only needs to be present.
            totalInternalMemorySize = StorageUtils.getTotalExternalMemorySize();
            availableInternalMemorySize = StorageUtils.getAvailableExternalMemorySize();
        }

        /*
         * SD Card
         */
        if (StorageLocation.isAvailable() && sdStorage != null) {
            totalSdMemorySize = StorageUtils.getTotalMemorySize(sdStorage);
            availableSdMemorySize = StorageUtils.getAvailableMemorySize(sdStorage);
        }
        /*
         * don't display SD infos if not available
         */
        if (totalInternalMemorySize != -1 && availableInternalMemorySize != -1) {
            // The display line reads label, colon, free size, slash, total size. The spoken line
            // uses the spoken label and puts the localized "of" word in place of the slash.
            textTtsSynchro[0] += "\n\n" + parent.getResources().getStringArray(R.array.garleza_settings_internal_storage)[0]
                    + ": "+ StorageUtils.formatSize(parent, availableInternalMemorySize) + "/"
                    + StorageUtils.formatSize(parent, totalInternalMemorySize);
            textTtsSynchro[1] += "\n\n" + parent.getResources().getStringArray(R.array.garleza_settings_internal_storage)[1]
                    + ": "+ StorageUtils.formatSize(parent, availableInternalMemorySize) + " "
                    + getString(R.string.listmenu_suffix_of) + " "
                    + StorageUtils.formatSize(parent, totalInternalMemorySize);
        }

        if (totalSdMemorySize != -1 && availableSdMemorySize != -1) {
            textTtsSynchro[0] += "\n\n" + parent.getResources().getStringArray(R.array.garleza_settings_sd_memory)[0]
                    + ": "+ StorageUtils.formatSize(parent, availableSdMemorySize) + "/"
                    + StorageUtils.formatSize(parent, totalSdMemorySize);
            textTtsSynchro[1] += "\n\n" + parent.getResources().getStringArray(R.array.garleza_settings_sd_memory)[1]
                    + ": "+ StorageUtils.formatSize(parent, availableSdMemorySize) + " "
                    + getString(R.string.listmenu_suffix_of) + " "
                    + StorageUtils.formatSize(parent, totalSdMemorySize);
        }
        // Trimming removes the leading "\n\n" of the first block that was appended.
        textTtsSynchro[0] = textTtsSynchro[0].trim();
        textTtsSynchro[1] = textTtsSynchro[1].trim();

        launchScrollScreen(textTtsSynchro);

    }


    // action infos_8 : mag pro or Vox
    public void infos_8() {
        // On the special device this action only shows the build display string. On all other
        // devices it runs the license checks and then the mode-switch confirmation.
        if (!GarlezaDeviceProperties.isDoroClariaVox(parent)) {

            boolean isVox = LicenceManager.getInstance(parent).hasContent("MODE_VOX");
            boolean isZoom = LicenceManager.getInstance(parent).hasContent("MODE_ZOOM");
            // Store billing counts only when the manager exists and is not in connection error. An
            // exception while checking the subscription leaves the license treated as not valid.
            boolean isGoogleAccountPresent =  parent.getPlaystoreBillingManager() != null;
            if (isGoogleAccountPresent) {
                isGoogleAccountPresent =parent.getPlaystoreBillingManager().getConnectionState() != PlaystoreBillingManager.ConnectionState.CONNECTION_ERROR;
            }
            boolean isPlaystoreLicenseValid = false;
            if (isGoogleAccountPresent) {
                try {
                    isPlaystoreLicenseValid =  ClariaZoomPlaystoreSubscription.isClariaZoomPlaystoreLicenseValid(getPlaystoreBillingManager());
                } catch (RemoteException | PlaystoreBillingManagerException e) {
                    isPlaystoreLicenseValid = false;
                }
            }

            // If exactly one of the two mode contents is present, or the store subscription is
            // valid, the not-valid-license text is shown. Only with both contents or neither, and
            // no valid subscription, does the confirmation chain start.
            if ((isVox && !isZoom) ||  (!isVox && isZoom) || isPlaystoreLicenseValid) {
                launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                        new FragmentScreenScrollYesNoSynchronous(parent.getResources().getStringArray(R.array.garleza_settings_error_license_not_valid)[0]
                                , parent.getResources().getStringArray(R.array.garleza_settings_error_license_not_valid)[1]), true);
            }

            else {
                // This branch consumes voxToZoom like the other info actions.
                if(!voxToZoom){

                    // This runnable is the callback handed to the first yes/no screen. It opens
                    // the second confirmation, whose own callback is SwitchMainMode.
                    LaunchLastConfirmation launchConfirmationDelayed= new LaunchLastConfirmation();

                    int stringListArray;
                    // The step texts are chosen by the current mode; each array holds the display
                    // text at 0 and the spoken text at 1.
                    if (isBlindMode()) {

                        stringListArray = R.array.garleza_settings_settings_interface_mainmode_step1blind;
                    }
                    else {

                        stringListArray = R.array.garleza_settings_settings_interface_mainmode_step1lowvi;
                    }


                    launchContextualMenuScreen(new FragmentScreenListYesNo(
                            getResources().getStringArray(stringListArray)[0],
                            getResources().getStringArray(stringListArray)[1],
                            launchConfirmationDelayed));
                }
                else {
                    voxToZoom = false;
                }
            }
        }
        else {
            // Same text as row 8 on the special device.
            launchScrollScreen(Build.DISPLAY);
        }
    }

    // action infos_9 : SOS
    public void infos_9() {
        // Opens a further list screen built from the hidden menu and title arrays.
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentSOS(
                R.array.garleza_settings_settings_about_hidden_menu, R.array.garleza_settings_settings_about_hidden_title), true);
    }

    /*
     * Get the battery status
     */
    public String getBatteryStatus(Resources resources, Intent batteryData) {
        // A missing extra counts as unknown status. Only the charging status yields a label; every
        // other status returns an empty string.
        int status = batteryData.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        boolean batteryCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING) ;

        String batteryStatus = "";

        if (batteryCharging) {
            batteryStatus = parent.getResources().getStringArray(R.array.t2s_topbar_charging)[0];
        }
        return (batteryStatus);
    }

    /*
     * Get the battery percentage
     */
    public String getBatteryPercentage(Intent batteryData) {
        // Scales the level to a percentage with integer division. Level 150 of scale 200 gives
        // 75%, and level 7 of scale 9 gives 77%. A missing level counts as 0 and a missing scale
        // as 100.
        int level = batteryData.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = batteryData.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int percentage = (level * 100) / scale;
        return String.valueOf(percentage) + "%";
    }


    @Override
    public boolean isPositionIndicatorEnabled() {
        return false;
    }

    /**
     * Gets the {@link PlaystoreBillingManager} of play store billing service
     *
     * @return {@link PlaystoreBillingManager}
     */
    protected PlaystoreBillingManager getPlaystoreBillingManager() {
        // Delegates to the host activity. The result may be null, which is why infos_8 checks it
        // before use.
        return parent.getPlaystoreBillingManager();
    }


    /**
     * Action menu: review complete tutorial
     */
    public void review_tutorial() {
        Intent i = new Intent("com.garleza.action.LAUNCH_COMPLETE_TUTORIAL");
        // With NEW_TASK and CLEAR_TASK, the tutorial starts in a fresh task and any task it would
        // join is cleared first.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        parent.startActivity(i);
    }

    /**
     * Action menu: insert a license
     */
    public void insert_license() {
        // The licence activation screen is handed a newly built home settings list.
        FragmentHomeSettings homeSettingFragment = new FragmentHomeSettings(R.array.garleza_settings_settings_home_menu_100zoom, R.layout.layout_list_item, R.array.garleza_settings_settings_home_title);
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, LicenceManager.createLicenceActivationScreen(homeSettingFragment), true);
    }


    @Override
    public void filterAdapterList() {
        // Without telephony, the IMEI and operator rows are dropped from the list.
        HashSet<Integer> blackList = new HashSet<>();
        if (!UtilityBox.hasTelephony(parent)) {
            blackList.add(R.array.garleza_settings_settings_about_infos_5);
            blackList.add(R.array.garleza_settings_settings_about_infos_6);
        }
        // Nothing changes when the adapter is missing, the list is empty or nothing is
        // blacklisted.
        if ((mAdapter != null) && (getAdapter().listElements.length>0) && (blackList.size()>0)) {
            // The new length counts each blacklisted id as present once. The copy keeps the
            // original row order.
            int newList[] = new int[getAdapter().listElements.length-blackList.size()];
            int index=0;
            for (int i=0; i< getAdapter().listElements.length; i++) {
                if (!blackList.contains(getAdapter().listElements[i])) {
                    newList[index++]= getAdapter().listElements[i];
                }
            }
            getAdapter().listElements = newList;
            // Refreshes the list so the removed rows disappear.
            getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Second confirmation step, run as the callback of the first yes/no screen. Its texts follow
     * the current mode, and its callback performs the actual switch.
     */
    public class LaunchLastConfirmation implements Runnable {
        @Override
        public void run() {
            SwitchMainMode switchMainModeDelayed= new SwitchMainMode();
            int stringListArray;
            if (isBlindMode()) {
                stringListArray = R.array.garleza_settings_settings_interface_mainmode_step2blind;
            }
            else {
                stringListArray = R.array.garleza_settings_settings_interface_mainmode_step2lowvi;
            }
            launchContextualMenuScreen(new FragmentScreenListYesNoSynchronous(
                    getResources().getStringArray(stringListArray)[0],
                    getResources().getStringArray(stringListArray)[1],
                    switchMainModeDelayed));

        }
    }

    /**
     * Switches to the opposite setup, chosen by the current mode. The flag on the activity and the
     * stored parameter are both updated so they stay in agreement.
     */
    public class SwitchMainMode  implements  Runnable {

        public void run() {
            if (isBlindMode()) {

                // Raised before leaving blind mode, so the next info action that checks it clears
                // it instead of opening a screen.
                voxToZoom = true;
                parent.isBlindMode = false;
                ParametersInstance.setParameter(parent, GarlezaParameters.BLIND_MODE, false);

                // Speech is stopped and turned off with mute cleared. Text sizes become 70 in
                // landscape and 50 in portrait, and brightness goes back to automatic.
                parent.getGarlezaT2SWrapper().stop();
                ParametersInstance.T2S_ACTIVATED(parent, false);
                ParametersInstance.T2S_MUTE(parent, false);

                ParametersInstance.TEXTSIZE_LANDSCAPE(parent, 70);
                ParametersInstance.TEXTSIZE_PORTRAIT(parent, 50);
                getGarlezaGlobalSystemSettings().Screen_Settings.setScreenBrightnessAuto(true);


                // Disables the first installed accessibility service whose package matches this
                // literal and stops after that one match. The screen magnifier is then enabled.
                ArrayList<ComponentName> accessibilityList = getGarlezaGlobalSystemSettings().Accessibility_Settings.getInstalledAccessibilityServices();
                for (ComponentName item : accessibilityList) {
                    if ("com.google.android.marvin.talkback".equals(item.getPackageName())) {
                        getGarlezaGlobalSystemSettings().Accessibility_Settings.removeEnabledAccessibilityService(item);
                        break;
                    }
                }
                getGarlezaGlobalSystemSettings().Accessibility_Settings.setAndroidMagnifierEnabled(true);

                // The low-vision layout shows a small topbar and lets the user choose the
                // orientation.
                parent.changeTopbarType(FragmentTopbar.TopbarType.SMALL);
                parent.show(SkeletonActivity.FragmentScreenType.TOPBAR);



                parent.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            } else {
                // Blind setup: speech is on, unmuted and unblocked. Text size is 25 in both
                // orientations, and brightness is switched to manual at 10.
                parent.isBlindMode = true;
                ParametersInstance.BLIND_MODE(parent, true);
                ParametersInstance.T2S_ACTIVATED(parent, true);
                ParametersInstance.T2S_MUTE(parent, false);
                ParametersInstance.T2S_BLOCKED(parent, false);

                ParametersInstance.TEXTSIZE_LANDSCAPE(parent, 25);
                ParametersInstance.TEXTSIZE_PORTRAIT(parent, 25);
                getGarlezaGlobalSystemSettings().Screen_Settings.setScreenBrightnessAuto(false);
                getGarlezaGlobalSystemSettings().Screen_Settings.setScreenBrightness(10);

                // Enables the first installed service with the same package that the other branch
                // disables.
                ArrayList<ComponentName> accessibilityList = getGarlezaGlobalSystemSettings().Accessibility_Settings.getInstalledAccessibilityServices();
                for (ComponentName item : accessibilityList) {
                    if ("com.google.android.marvin.talkback".equals(item.getPackageName())) {
                        getGarlezaGlobalSystemSettings().Accessibility_Settings.addEnabledAccessibilityService(item);
                        break;
                    }
                }


                getGarlezaGlobalSystemSettings().Accessibility_Settings.setAndroidMagnifierEnabled(false);


	                // The topbar is hidden, the white-on-black theme is set and the screen is
	                // locked to portrait. handleSwitchToPortait is then run through runOnUiThread.
	                parent.hide(SkeletonActivity.FragmentScreenType.TOPBAR);

	                setNewTheme("main.WhiteBlack");
	                parent.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	                parent.runOnUiThread(new Runnable() {
	                    @Override
	                    public void run() {
	                    	handleSwitchToPortait();
	                    	
	                    }
	                });

            }
        }
    }

}
