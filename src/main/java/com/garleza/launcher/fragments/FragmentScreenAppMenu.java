/*
 * Shows a list menu of actions for one installed application, described by the AppInfo given at
 * construction. When the view is built, two entries get extra text: the version name read from
 * PackageManager, and an uninstall label chosen by whether the app is an updated system app. Each
 * public action method opens a yes/no screen through launchNewFragment. Most pass a Runnable that
 * starts a FragmentLoadingInformation tagged with a WHAT value and the same AppInfo;
 * clear_preferred_activity's Runnable instead clears preferred activities through the global
 * settings object.
 */
package com.garleza.launcher.fragments;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.launcher.R;
import com.garleza.launcher.utils.AppInfo;

public class FragmentScreenAppMenu extends FragmentScreenListMenu {

    /**
     * Tells FragmentLoadingInformation which operation to run on the AppInfo it receives.
     */
    public enum WHAT {
        UNINSTALL,
        CLEARDATA,
        CLEARCACHE
    }

    /**
     * Set only by the three-argument constructor. Every method below dereferences it, including
     * the Runnables, which read the field when they run.
     */
    private AppInfo info = null;

    public FragmentScreenAppMenu() {
    }

    public FragmentScreenAppMenu(final int menuId, final int titleId, final AppInfo info) {
        super(menuId, R.layout.layout_list_item, titleId, true);
        this.info = info;
    }

    /**
     * If the package lookup throws NameNotFoundException, the version extra is skipped and the
     * error is only logged; the uninstall label is still set.
     */
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = super.onCreateView(inflater, container, savedInstanceState);

        try {
            final PackageInfo packageInfo = this.parent.getPackageManager().getPackageInfo(this.info.getPackageName(), 0);
            // Each extra comes in two forms. With versionName "2.1" they are ": 2.1" and " 2 P 1",
            // where P is the point string resource. A null versionName becomes "null" in both
            // forms.
            this.setExtra(R.array.garleza_launcher_field_app_manager_version, ": " + packageInfo.versionName, " " + String.valueOf(packageInfo.versionName).replace(".", " " + getResources().getString(R.string.garleza_launcher_point_string) + " "));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AppManager", "", e);
        }

        // 0x80 is ApplicationInfo.FLAG_UPDATED_SYSTEM_APP
        final boolean mUpdatedSysApp = (this.info.getFlags() & 0x00000080) != 0;
        // Each string array holds two items, used as the first and second forms of the extra.
        // Flags 0x81 (system plus updated) pick the update-removal wording; any flags without 0x80
        // pick the plain wording.
        if(mUpdatedSysApp) {
            this.setExtra(R.array.garleza_launcher_field_app_manager_uninstall, this.parent.getResources().getStringArray(R.array.garleza_launcher_string_uninstall_system_app_updates)[0], this.parent.getResources().getStringArray(R.array.garleza_launcher_string_uninstall_system_app_updates)[1]);
        }
        else {
            this.setExtra(R.array.garleza_launcher_field_app_manager_uninstall, this.parent.getResources().getStringArray(R.array.garleza_launcher_string_uninstall)[0], this.parent.getResources().getStringArray(R.array.garleza_launcher_string_uninstall)[1]);
        }

        return v;
    }

    public boolean isAutoFillList(){
        return true;
    }

    /**
     * Looks up the version again at call time and shows it in the same two forms on a yes/no
     * screen with no Runnable. A failed lookup opens nothing.
     */
    public void version() {
        try {
            final PackageInfo packageInfo = this.parent.getPackageManager().getPackageInfo(this.info.getPackageName(), 0);
            Log.e("AppManager", "packageInfo=" + packageInfo.toString());
            this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentScreenScrollYesNo("" + packageInfo.versionName, "" + String.valueOf(packageInfo.versionName).replace(".", " " + getResources().getString(R.string.garleza_launcher_point_string) + " ")), true);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AppManager", "", e);
        }
    }

    /**
     * Chooses one of three screens from the flags. FLAG_SYSTEM without the updated bit (flags 0x1)
     * shows the cannot-uninstall message with no Runnable. Flags 0x81 show the update warning, and
     * a normal app the plain warning; both pass a Runnable that starts the UNINSTALL loading
     * screen.
     */
    public void uninstall() {
        final boolean mUpdatedSysApp = (this.info.getFlags() & 0x00000080) != 0;
        Log.e("AppManager", "mUpdatedSysApp=" + mUpdatedSysApp + " (info.getFlags()& ApplicationInfo.FLAG_SYSTEM)=" + (this.info.getFlags() & ApplicationInfo.FLAG_SYSTEM));
        if (!mUpdatedSysApp && (this.info.getFlags() & ApplicationInfo.FLAG_SYSTEM) != 0) {
            this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentScreenScrollYesNo(this.parent.getResources().getStringArray(R.array.garleza_launcher_message_warning_uninstall_not_able)[0], this.parent.getResources().getStringArray(R.array.garleza_launcher_message_warning_uninstall_not_able)[1]), true);
        }
        else {
            int n;
            if (mUpdatedSysApp) {
                n = R.array.garleza_launcher_message_warning_uninstall_update;
            }
            else {
                n = R.array.garleza_launcher_message_warning_uninstall;
            }
            this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentScreenScrollYesNo(this.parent.getResources().getStringArray(n)[0], this.parent.getResources().getStringArray(n)[1], new Runnable() {
                public void run() {
                    FragmentScreenAppMenu.this.launchContextualMenuScreen(new FragmentLoadingInformation(WHAT.UNINSTALL, info));
                }
            }), true);
        }
    }

    /**
     * Same pattern as uninstall: a warning pair from resources and a Runnable that starts the
     * CLEARDATA loading screen with this AppInfo.
     */
    public void clear_data() {
        this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentScreenScrollYesNo(this.parent.getResources().getStringArray(R.array.garleza_launcher_message_warning_clear_data)[0], this.parent.getResources().getStringArray(R.array.garleza_launcher_message_warning_clear_data)[1], new Runnable() {
            public void run() {
                FragmentScreenAppMenu.this.launchContextualMenuScreen(new FragmentLoadingInformation(WHAT.CLEARDATA, info));
            }
        }), true);
    }

    /**
     * Like clear_data, but the Runnable starts the CLEARCACHE loading screen.
     */
    public void clear_cache() {
        this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentScreenScrollYesNo(this.parent.getResources().getStringArray(R.array.garleza_launcher_message_warning_clear_cache)[0], this.parent.getResources().getStringArray(R.array.garleza_launcher_message_warning_clear_cache)[1], new Runnable() {
            public void run() {
                FragmentScreenAppMenu.this.launchContextualMenuScreen(new FragmentLoadingInformation(WHAT.CLEARCACHE, info));
            }
        }), true);
    }

    /**
     * Unlike the other actions, the Runnable does the work itself: it clears the package's
     * preferred activities through Misc_Settings, without a loading screen.
     */
    public void clear_preferred_activity() {
        this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentScreenScrollYesNo(this.parent.getResources().getStringArray(R.array.garleza_launcher_message_warning_clear_preferred_activity)[0], this.parent.getResources().getStringArray(R.array.garleza_launcher_message_warning_clear_preferred_activity)[1], new Runnable() {
            public void run() {
                FragmentScreenAppMenu.this.getGarlezaGlobalSystemSettings().Misc_Settings.clearPackagePreferredActivities(FragmentScreenAppMenu.this.info.getPackageName());
            }
        }), true);
    }
}
