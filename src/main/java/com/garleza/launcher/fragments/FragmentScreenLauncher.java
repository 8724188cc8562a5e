package com.garleza.launcher.fragments;

import android.content.Context;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.launcher.R;
import com.garleza.launcher.gridlauncher.utils.GridLauncherUtils;
import com.garleza.utilities.GarlezaDeviceProperties;
import com.garleza.utilities.GarlezaManifest;
import com.garleza.utilities.UtilityBox;

/**
 * The linear home: a menu of the apps, used in blind mode or when the home type is "linear". Each
 * row of the menu arrays names one of the public methods below.
 */
public class FragmentScreenLauncher extends FragmentScreenListMenu {

    public FragmentScreenLauncher() {
    }

    FragmentScreenLauncher(final int menuId, final int menuItemLayout, final int titleId) {
        super(menuId, menuItemLayout, titleId);
    }

    public static FragmentScreen createInstance(Context context) {
        int menu;
        if (UtilityBox.isClariaZoomPlaystore(context)) {
            menu = UtilityBox.hasTelephony(context) ? R.array.garleza_launcher_launcher_menu_zoom
                    : R.array.garleza_launcher_launcher_menu_zoom_notelephony;
        } else {
            menu = R.array.garleza_launcher_menu;
        }
        int title = GarlezaDeviceProperties.isDoro8030() ? R.array.garleza_launcher_launcher_title_doro
                : R.array.garleza_launcher_launcher_title;
        return new FragmentScreenLauncher(menu, R.layout.layout_list_item, title);
    }

    public void launchPhone() {
        int menu;
        if (UtilityBox.isClariaZoomPlaystore(parent)) {
            menu = R.array.garleza_launcher_menu_phone_zoom;
        } else if (GarlezaDeviceProperties.isDoro8030()) {
            menu = R.array.garleza_launcher_menu_phone_extended_doro;
        } else {
            menu = R.array.garleza_launcher_menu_phone;
        }
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                new FragmentScreenPhone(menu, R.layout.layout_list_item, R.array.garleza_launcher_phone_title), true);
    }

    public void launchSms() {
        GridLauncherUtils.launchApp(parent, "com.garleza.sms", "com.garleza.sms.GarlezaSms");
    }

    public void launchEmail() {
        GridLauncherUtils.launchApp(parent, "com.garleza.mails", "com.garleza.mails.GarlezaMailActivity");
    }

    public void launchParameters() {
        GridLauncherUtils.launchApp(parent, "com.garleza.settings", "com.garleza.settings.GarlezaParametersActivity");
    }

    public void launchUtilities() {
        launchSubMenu(R.array.garleza_launcher_launcher_menu_utilities, R.array.garleza_launcher_tool_title);
    }

    public void launchEntertainment() {
        launchSubMenu(R.array.garleza_launcher_launcher_menu_entertainment, R.array.garleza_launcher_media_title);
    }

    public void launchCamera() {
        launchSubMenu(R.array.garleza_launcher_launcher_menu_camera, R.array.garleza_launcher_camera_title);
    }

    /** The other Android apps of the device, with their app menu (version, uninstall...). */
    public void launchApplications() {
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                FragmentListApplications.createInstance(parent, GarlezaManifest.GARLEZA_APP_TYPE.NotGarleza), true);
    }

    private void launchSubMenu(int menuId, int titleId) {
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                new FragmentScreenSubMenuLauncher(menuId, R.layout.layout_list_item, titleId), true);
    }
}
