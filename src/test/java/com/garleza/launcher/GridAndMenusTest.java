/*
 * Checks the linear home's menus, plus the grid home's settings, edition mode, folders, app
 * installs and column wizard. Each test starts a home through Host and drives it with keys or
 * clicks, draining pending work with Host.settle. It then checks the screen or the grid's labels
 * using helpers from HomeTest. Settings such as blind mode or home type are changed on a running
 * home, which is then closed and started again so that the next start shows the chosen home.
 */
package com.garleza.launcher;

import static com.garleza.launcher.HomeTest.clickCell;
import static com.garleza.launcher.HomeTest.installApp;
import static com.garleza.launcher.HomeTest.key;
import static com.garleza.launcher.HomeTest.labels;
import static com.garleza.launcher.HomeTest.nextStarted;
import static com.garleza.launcher.HomeTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;

import com.garleza.Host;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.launcher.fragments.FragmentScreenAppMenu;
import com.garleza.launcher.fragments.FragmentScreenLauncher;
import com.garleza.launcher.fragments.FragmentScreenPhone;
import com.garleza.launcher.fragments.FragmentScreenSubMenuLauncher;
import com.garleza.launcher.gridlauncher.fragments.FragmentChooseColumnsWizard;
import com.garleza.launcher.gridlauncher.fragments.FragmentGridLauncher;
import com.garleza.launcher.gridlauncher.utils.GridLauncherPreferences;
import com.garleza.providers.ParametersInstance;
import com.garleza.ui.fragments.FragmentListMenu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The linear home's menus, the grid settings, edition, installs, the column wizard. */
@RunWith(RobolectricTestRunner.class)
// A tall screen: every cell of the grid and its footer are laid out at once.
@org.robolectric.annotation.Config(qualifiers = "h1200dp")
public class GridAndMenusTest {

    /**
     * Closes every started home after each test, so that no activity carries over into the next
     * one.
     */
    @After
    public void close() {
        Host.closeAll();
    }

    /** Each row of the menu names a public method, without arguments, of the screen that shows the menu. */
    static void assertRowsCall(Activity activity, int menuId, Class<?> screen) throws Exception {
        // A menu is a typed array whose entries point to string arrays, one per row.
        TypedArray rows = activity.getResources().obtainTypedArray(menuId);
        // A wrong or empty array would let the loop below check nothing, so an empty menu fails
        // here instead.
        assertTrue(rows.length() > 0);
        for (int i = 0; i < rows.length(); i++) {
            // getResourceId returns 0 when an entry is not a reference; getStringArray then
            // throws, which fails the test.
            String[] row = activity.getResources().getStringArray(rows.getResourceId(i, 0));
            // The last string of a row is a method name. getMethod throws NoSuchMethodException
            // unless the screen class declares or inherits a public method of that name with no
            // parameters.
            screen.getMethod(row[row.length - 1]);
        }
        // Hands the typed array back to the resources once all rows are read.
        rows.recycle();
    }

    @Test
    public void blindModeOpensTheLinearHomeWhoseRowsOpenTheApps() throws Exception {
        Activity home = Host.startHome(GarlezaLauncher.class);
        // Blind mode is set on a running home; the home is then closed and started again, so the
        // new start opens the linear home.
        ParametersInstance.BLIND_MODE(home, true);
        Host.closeAll();
        home = Host.startHome(GarlezaLauncher.class);
        assertTrue(screen(home) instanceof FragmentScreenLauncher);

        // The main menus, with and without telephony, must call methods of the linear home screen.
        // The loops below pair each sub-menu, phone menu and app menu with its own screen class.
        for (int menu : new int[]{R.array.garleza_launcher_menu, R.array.garleza_launcher_launcher_menu_zoom,
                R.array.garleza_launcher_launcher_menu_zoom_notelephony}) {
            assertRowsCall(home, menu, FragmentScreenLauncher.class);
        }
        for (int menu : new int[]{R.array.garleza_launcher_launcher_menu_utilities, R.array.garleza_launcher_launcher_menu_entertainment,
                R.array.garleza_launcher_launcher_menu_camera}) {
            assertRowsCall(home, menu, FragmentScreenSubMenuLauncher.class);
        }
        for (int menu : new int[]{R.array.garleza_launcher_menu_phone, R.array.garleza_launcher_menu_phone_zoom,
                R.array.garleza_launcher_menu_phone_extended_doro}) {
            assertRowsCall(home, menu, FragmentScreenPhone.class);
        }
        for (int menu : new int[]{R.array.garleza_launcher_menu_app_manager_menu, R.array.garleza_launcher_menu_app_manager_menu_norom}) {
            assertRowsCall(home, menu, FragmentScreenAppMenu.class);
        }

        // Utilities is the third row without telephony: its calculator row starts the calculator by its action.
        key(home, KeyboardEventEnum.THREE);
        assertTrue(screen(home) instanceof FragmentScreenSubMenuLauncher);
        // Row four of Utilities is the calculator, and its intent is checked only by its action.
        key(home, KeyboardEventEnum.FOUR);
        assertEquals("com.garleza.action.LAUNCH_CALC", nextStarted().getAction());
        // Its clock and calendar rows: an activity of this app answers each action.
        key(home, KeyboardEventEnum.ONE);
        // With MATCH_DEFAULT_ONLY, only activities whose filters carry the default category are
        // found. This checks which activity of the manifest answers the clock row's intent. Each
        // call to nextStarted takes the next started intent off the queue.
        assertEquals("com.garleza.alarm.main.MainClock", home.getPackageManager()
                .resolveActivity(nextStarted(), android.content.pm.PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        key(home, KeyboardEventEnum.TWO);
        assertEquals("com.garleza.calendar.GarlezaCalendarActivity", home.getPackageManager()
                .resolveActivity(nextStarted(), android.content.pm.PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        ParametersInstance.BLIND_MODE(home, false);
    }

    @Test
    public void leavingTheCameraMenuWhileTheTorchCameraOpensReleasesTheCamera() throws Exception {
        Activity home = Host.startHome(GarlezaLauncher.class);
        ParametersInstance.BLIND_MODE(home, true);
        Host.closeAll();
        home = Host.startHome(GarlezaLauncher.class);
        key(home, KeyboardEventEnum.TWO);       // camera (the second row without telephony)
        FragmentScreenSubMenuLauncher camera = (FragmentScreenSubMenuLauncher) screen(home);
        // The torch row opens the camera on its own thread; NO leaves the menu before that is reported.
        camera.activeFlash();
        camera.handleKeyEvent(KeyboardEventEnum.NO);
        // Runs the fragment removal right away, so the fragment stops being resumed while the
        // camera thread has not yet reported.
        home.getFragmentManager().executePendingTransactions();
        assertFalse(camera.isResumed());
        // Lets the camera thread report back to the main looper after the fragment has gone.
        Host.settle();
        // Reads the private field by reflection; renaming the field makes getDeclaredField throw.
        // A null value means the camera opened late was still released.
        java.lang.reflect.Field cam = FragmentScreenSubMenuLauncher.class.getDeclaredField("cam");
        cam.setAccessible(true);
        assertEquals(null, cam.get(camera));
        ParametersInstance.BLIND_MODE(home, false);
    }

    @Test
    public void uninstallingFromTheLinearHomesAppListTakesTheAppOffTheList() throws Exception {
        installApp("org.example.notes", "org.example.notes.Main", "Notes");
        // Makes the installer service's action bindable before the home starts, for the uninstall
        // step below.
        Host.bindableByAction("com.garleza.action.INSTALLER_SERVICE", null, null);
        Activity home = Host.startHome(GarlezaLauncher.class);
        ParametersInstance.HOME_TYPE(home, 0);  // the linear home
        Host.closeAll();
        home = Host.startHome(GarlezaLauncher.class);
        assertTrue(screen(home) instanceof FragmentScreenLauncher);
        key(home, KeyboardEventEnum.FIVE);      // Android apps (the fifth row without telephony)
        // This same list fragment is checked again after the uninstall, so its rows must be
        // refreshed in place.
        com.garleza.launcher.fragments.FragmentListApplications list = (com.garleza.launcher.fragments.FragmentListApplications) screen(home);
        int row = rowOf(list, "org.example.notes");
        assertTrue(row >= 0);
        // A long press with null views; the position and the id are both the row index.
        list.onItemLongClick(null, null, row, row);   // the app's menu
        Host.settle();
        assertTrue(screen(home) instanceof FragmentScreenAppMenu);
        key(home, KeyboardEventEnum.TWO);       // uninstall
        key(home, KeyboardEventEnum.YES);       // confirmed
        // After confirming, the app's package is gone from the list held above.
        assertEquals(-1, rowOf(list, "org.example.notes"));
    }

    @Test
    public void theMenuOfAnAppWithoutAVersionNameOpens() throws Exception {
        installApp("org.example.notes", "org.example.notes.Main", "Notes");
        // installApp has just given the package the version name "1.2". Clearing it after that
        // call means the app menu must cope with a null version name.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("org.example.notes").versionName = null;
        Activity home = Host.startHome(GarlezaLauncher.class);
        ParametersInstance.HOME_TYPE(home, 0);  // the linear home
        Host.closeAll();
        home = Host.startHome(GarlezaLauncher.class);
        key(home, KeyboardEventEnum.FIVE);      // Android apps
        com.garleza.launcher.fragments.FragmentListApplications list = (com.garleza.launcher.fragments.FragmentListApplications) screen(home);
        int row = rowOf(list, "org.example.notes");
        // The menu opening is the whole check: the long press and the settle must not fail on the
        // missing version.
        list.onItemLongClick(null, null, row, row);   // the app's menu
        Host.settle();
        assertTrue(screen(home) instanceof FragmentScreenAppMenu);
    }

    /**
     * Scans rows up to getRealCount and returns the first row whose app has this package name, or
     * -1 when none does.
     */
    static int rowOf(com.garleza.launcher.fragments.FragmentListApplications list, String packageName) {
        for (int i = 0; i < list.getRealCount(); i++) {
            // Rows without an app are skipped and so never match.
            if (list.getAdapter().getApp(i) != null && packageName.equals(list.getAdapter().getApp(i).getPackageName())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void gridSettingsSetTheColumnsAndClose() {
        // The settings activity is started by its action, the same way other screens launch it.
        Activity settings = Host.startHome(GarlezaGridLauncherSettingsActivity.class,
                new Intent("com.garleza.action.LAUNCH_LAUNCHER_GRID_LAUNCHER_SETTINGS"));
        assertTrue(screen(settings) instanceof FragmentListMenu);
        key(settings, KeyboardEventEnum.ONE);   // icons per row
        key(settings, KeyboardEventEnum.TWO);   // 2
        // The chosen value is stored at once in the shared grid preferences.
        assertEquals(2, GridLauncherPreferences.i().getNbColumnsPortrait());
        // Picking a value also closes the settings.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void plusAtTheMostColumnsKeepsTheCount() {
        Activity home = Host.startHome(GarlezaLauncher.class);
        // Starts from the highest portrait column count the preferences allow.
        GridLauncherPreferences.i().setNbColumnsPortrait(GridLauncherPreferences.i().getMaxNumColumnsPortrait());
        // The main footer button puts the grid into edition mode, where the plus button is shown.
        home.findViewById(R.id.garleza_launcher_gridview_footer_actions_main_button).performClick();
        Host.settle();
        // Plus at the maximum must not raise the count beyond it; after saving, the stored count
        // is still the maximum.
        home.findViewById(R.id.garleza_launcher_gridview_footer_actions_plus_button).performClick();
        Host.settle();
        key(home, KeyboardEventEnum.YES);       // save
        assertEquals(GridLauncherPreferences.i().getMaxNumColumnsPortrait(), GridLauncherPreferences.i().getNbColumnsPortrait());
    }

    /**
     * The "+large-port" qualifier adds a large portrait screen on top of the class's tall one. On
     * such a screen, the settings menu's second row sets the landscape columns.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "+large-port")
    public void tabletSettingsSetTheLandscapeColumnsApart() {
        Activity settings = Host.startHome(GarlezaGridLauncherSettingsActivity.class,
                new Intent("com.garleza.action.LAUNCH_LAUNCHER_GRID_LAUNCHER_SETTINGS"));
        // The portrait count is read first so the test can check afterwards that the landscape
        // choice left it unchanged.
        int portrait = GridLauncherPreferences.i().getNbColumnsPortrait();
        key(settings, KeyboardEventEnum.TWO);   // icons per row in landscape
        key(settings, KeyboardEventEnum.SEVEN); // 7
        assertEquals(7, GridLauncherPreferences.i().getNbColumnsLandscape());
        assertEquals(portrait, GridLauncherPreferences.i().getNbColumnsPortrait());
    }

    @Test
    public void deletingACellIsSavedWithYes() {
        Activity home = Host.startHome(GarlezaLauncher.class);
        // In edition mode, clicking a cell opens its menu instead of the cell.
        home.findViewById(R.id.garleza_launcher_gridview_footer_actions_main_button).performClick();
        Host.settle();
        String first = "Utilities";
        clickCell(home, first);
        assertTrue(screen(home) instanceof FragmentListMenu);
        key(home, KeyboardEventEnum.TWO);       // delete
        // Deleting returns to the grid straight away, without the cell, even before anything is
        // saved.
        assertTrue(screen(home) instanceof FragmentGridLauncher);
        assertFalse(labels(home).contains(first));
        key(home, KeyboardEventEnum.YES);       // save

        // Out of a folder and back: the home's cells are read again from the service's database.
        clickCell(home, "Music");
        // NO leaves the folder and the grid is shown again; the deleted cell must still be
        // missing.
        key(home, KeyboardEventEnum.NO);
        assertFalse(labels(home).toString(), labels(home).contains(first));
    }

    @Test
    public void aCellDeletedAfterAnEarlierPauseStaysDeletedWhenTheHomeStartsAgain() {
        Activity home = Host.startHome(GarlezaLauncher.class);
        home.findViewById(R.id.garleza_launcher_gridview_footer_actions_main_button).performClick();
        Host.settle();
        // The labels at the start of edition mode, before anything is deleted.
        java.util.List<String> before = labels(home);
        // The home pauses once while in edition mode: the edited cells go to the cache.
        com.garleza.launcher.gridlauncher.utils.GridLauncherCache.saveGridItemsModificationInCache(home);
        clickCell(home, "Utilities");
        key(home, KeyboardEventEnum.TWO);       // delete
        Host.closeAll();                        // paused again with one cell fewer

        home = Host.startHome(GarlezaLauncher.class);
        if (screen(home) instanceof FragmentChooseColumnsWizard) {
            key(home, KeyboardEventEnum.NO);    // the wizard of the third return to the grid
        }
        // remove drops the first Utilities. The labels after the restart must equal the remaining
        // ones, in the same order.
        before.remove("Utilities");
        assertEquals(before, labels(home));
    }

    @Test
    public void theAddCellAddsAFolderThatYesSaves() {
        Activity home = Host.startHome(GarlezaLauncher.class);
        home.findViewById(R.id.garleza_launcher_gridview_footer_actions_main_button).performClick();
        Host.settle();
        clickCell(home, "Add");
        assertTrue(screen(home) instanceof FragmentListMenu);
        key(home, KeyboardEventEnum.THREE);     // new folder
        ((com.garleza.display.screen.scroll.FragmentScreenScrollEditText) screen(home)).setTextContent("Games");
        Host.settle();
        // YES confirms the name and leads back toward the grid.
        key(home, KeyboardEventEnum.YES);
        // Back on the grid for the third time: the column wizard asks first; NO leaves it.
        assertTrue(screen(home) instanceof FragmentChooseColumnsWizard);
        key(home, KeyboardEventEnum.NO);
        assertTrue(screen(home) instanceof FragmentGridLauncher);
        assertTrue(labels(home).toString(), labels(home).contains("Games"));
        key(home, KeyboardEventEnum.YES);       // save

        // Opening the new folder and leaving it shows the grid again, and the folder must still be
        // there.
        clickCell(home, "Games");
        key(home, KeyboardEventEnum.NO);
        assertTrue(labels(home).toString(), labels(home).contains("Games"));
    }

    /** Edit, the add cell, "Android apps", then the app's row of the list: the grid takes the app where it is moved. */
    static void addAndroidApp(Activity home, String label) {
        // Turns edition mode on first, so that the add cell is shown.
        home.findViewById(R.id.garleza_launcher_gridview_footer_actions_main_button).performClick();
        Host.settle();
        clickCell(home, "Add");
        key(home, KeyboardEventEnum.TWO);       // Android apps
        com.garleza.launcher.gridlauncher.fragments.FragmentListApps list =
                (com.garleza.launcher.gridlauncher.fragments.FragmentListApps) screen(home);
        java.util.List<com.garleza.launcher.gridlauncher.model.GridItem> apps =
                ((com.garleza.launcher.gridlauncher.adapters.ListAppsAdapter) list.getAdapter()).getContent();
        // row stays -1 if no label matches; when several labels match, the loop keeps the last
        // one.
        int row = -1;
        for (int i = 0; i < apps.size(); i++) {
            if (label.equals(apps.get(i).getGoodLabel(home))) {
                row = i;
            }
        }
        // Clicking the row with null views adds the app to the grid and goes back to it.
        list.onItemClick(null, null, row, row);
        Host.settle();
        // The wizard appears only on the third return to the grid, so it is dismissed only when it
        // is shown.
        if (screen(home) instanceof FragmentChooseColumnsWizard) {
            key(home, KeyboardEventEnum.NO);    // the wizard of the third return to the grid
        }
        key(home, KeyboardEventEnum.YES);       // save
    }

    @Test
    public void anAppAddedFromTheListGetsACell() {
        // The app is installed before the home starts, yet it has no cell until it is added from
        // the list.
        installApp("org.example.notes", "org.example.notes.Main", "Notes");
        Activity home = Host.startHome(GarlezaLauncher.class);
        assertFalse(labels(home).contains("Notes"));
        addAndroidApp(home, "Notes");

        // Entering and leaving a folder shows the grid again with the saved cells.
        clickCell(home, "Music");
        key(home, KeyboardEventEnum.NO);
        assertTrue(labels(home).toString(), labels(home).contains("Notes"));
    }

    @Test
    public void theThirdStartAsksForTheColumnsOnce() {
        // The first two starts are only counted; the third one shows the column wizard.
        Host.startHome(GarlezaLauncher.class);
        Host.closeAll();
        Host.startHome(GarlezaLauncher.class);
        Host.closeAll();
        Activity home = Host.startHome(GarlezaLauncher.class);
        assertTrue(screen(home) instanceof FragmentChooseColumnsWizard);
        // The wizard's list view is a public field of the fragment.
        android.widget.ListView list = ((FragmentChooseColumnsWizard) screen(home)).listViewMenu;
        int twoIcons = 3;   // rows: question, 4, 3, 2 icons
        // Clicks position 3, the two-icon row, with a null view; YES then stores that choice.
        list.performItemClick(null, twoIcons, twoIcons);
        key(home, KeyboardEventEnum.YES);
        assertEquals(2, GridLauncherPreferences.i().getNbColumns());
        assertTrue(screen(home) instanceof FragmentGridLauncher);

        // The fourth start goes straight to the grid, because the wizard asks only once.
        Host.closeAll();
        home = Host.startHome(GarlezaLauncher.class);
        assertTrue(screen(home) instanceof FragmentGridLauncher);
    }

    @Test
    public void anInstalledAppIsAddedToTheHomeAndARemovedOneLeavesIt() throws Exception {
        Activity home = Host.startHome(GarlezaLauncher.class);
        installApp("org.example.notes", "org.example.notes.Main", "Notes");
        // The package-added broadcast is sent to the app the way the system sends it.
        Host.systemBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.notes")));
        // Runs the services started in answer to the broadcast, then settles, before the grid is
        // read.
        Host.runStartedServices();
        Host.settle();
        assertTrue(labels(home).toString(), labels(home).contains("Notes"));

        // The removal takes the same broadcast and service path, and it must take the cell away.
        Host.systemBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:org.example.notes")));
        Host.runStartedServices();
        Host.settle();
        assertFalse(labels(home).toString(), labels(home).contains("Notes"));
    }
}
