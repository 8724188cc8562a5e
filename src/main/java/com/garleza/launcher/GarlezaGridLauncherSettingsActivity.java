/*
 * Shows the grid launcher's settings menu as this activity's content. The menu manager is
 * initialized when views are created. The fragment list is built from the tablet or phone
 * predefined menu, depending on the device-size check. The close-at-end flag is raised just before
 * that list is built.
 */
package com.garleza.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.garleza.SkeletonActivity;
import com.garleza.launcher.gridlauncher.model.PredefinedMenu;
import com.garleza.launcher.gridlauncher.utils.GridLauncherUtils;
import com.garleza.launcher.gridlauncher.utils.MenuManager;

public class GarlezaGridLauncherSettingsActivity extends SkeletonActivity {

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View view = super.onCreateView(name, context, attrs);
        // initialize Menu Manager
        MenuManager.i().initialize(this);

        return view;
    }

    @Override
    public void initializeContentFragments() {
        // view Settings menu
        PredefinedMenu menu;
        // Large devices get the tablet menu; every other device gets the phone menu.
        if(GridLauncherUtils.isLargeDevice(getApplicationContext())) {
            menu = PredefinedMenu.MAIN_MENU_TABLET;
        } else {
            menu = PredefinedMenu.MAIN_MENU_PHONE;
        }
        // Set before building the fragment list. GarlezaLauncher.onResume sets this shared flag
        // back to false.
        MenuManager.i().setCloseAtEnd(true);
        setupFragments(MenuManager.i().getFragmentListMenuForMenu(getApplicationContext(), menu));
    }

    @Override
    public String getTrackedAppName() {
        return "Grid Launcher Settings";
    }
}
