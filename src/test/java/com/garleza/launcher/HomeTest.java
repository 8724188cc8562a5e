/*
 * Tests the grid home: its cells and folders, its keys, the app list, the dialer, the extra zoom
 * wizard, onboarding, pinch zoom, a call log badge and a ringer service. The static helpers here
 * are shared with the other launcher tests. screen finds the current fragment, and labels waits
 * for the grid's adapter and reads its cell labels. clickCell and key act and then settle,
 * installApp registers a launchable activity with the package manager, and nextStarted pops the
 * next started activity intent. Each test ends by closing all hosts.
 */
package com.garleza.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.garleza.Host;
import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.launcher.fragments.FragmentDialer;
import com.garleza.launcher.gridlauncher.fragments.FragmentGridLauncher;
import com.garleza.launcher.gridlauncher.fragments.FragmentListApps;
import com.garleza.launcher.gridlauncher.fragments.FragmentWelcomeExtraZoom;
import com.garleza.launcher.gridlauncher.model.GridItem;
import com.garleza.launcher.utils.onboarding.HomeOnboardingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The home: the grid, its cells, folders, keys, and the intents it answers. */
@RunWith(RobolectricTestRunner.class)
// A tall screen: every cell of the grid and its footer are laid out at once.
@org.robolectric.annotation.Config(qualifiers = "h1200dp")
public class HomeTest {

    @After
    public void close() {
        Host.closeAll();
    }

    /**
     * The fragment in the SCREEN slot; the cast requires the home to be a SkeletonActivity.
     */
    static FragmentScreen screen(Activity home) {
        return (FragmentScreen) ((SkeletonActivity) home).getFragmentForType(SkeletonActivity.FragmentScreenType.SCREEN);
    }

    static GridView grid(Activity home) {
        return (GridView) home.findViewById(R.id.garleza_home_grid_launcher_gridview);
    }

    /**
     * Returns the labels of the grid's cells in adapter order, skipping any item that is not a
     * GridItem.
     */
    static List<String> labels(Activity home) {
        List<String> labels = new ArrayList<String>();
        GridView grid = grid(home);
        // The home loads its cells on the grid service's own thread.
        for (int i = 0; i < 40 && (grid.getAdapter() == null || grid.getAdapter().getCount() == 0); i++) {
            Host.settle();
        }
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof GridItem) {
                labels.add(((GridItem) item).getGoodLabel(home));
            }
        }
        return labels;
    }

    /**
     * Clicks the cell with this label; if the label is absent, the test fails with the full label
     * list.
     */
    static void clickCell(Activity home, String label) {
        GridView grid = grid(home);
        int position = labels(home).indexOf(label);
        assertTrue(label + " in " + labels(home), position >= 0);
        // The label's index serves both as the adapter position and as the child index. This holds
        // only when every item before it is a GridItem and all cells are laid out from the first
        // one, which the tall screen allows.
        grid.performItemClick(grid.getChildAt(position), position, position);
        Host.settle();
    }

    /**
     * Sends the key to whichever fragment holds the screen, then drains pending work.
     */
    static void key(Activity home, KeyboardEventEnum key) {
        screen(home).handleKeyEvent(key);
        Host.settle();
    }

    /** An app of another package, on the device before the home first starts. */
    static void installApp(String packageName, String activityName, String label) {
        org.robolectric.shadows.ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName component = new ComponentName(packageName, activityName);
        // Adds the activity only if the package manager does not already know it.
        ActivityInfo activityInfo = packageManager.addActivityIfNotPresent(component);
        // This label is the one the grid and the lists show.
        activityInfo.nonLocalizedLabel = label;
        activityInfo.exported = true;
        // MAIN together with LAUNCHER makes the activity one that launcher queries find.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(component, filter);
        // The app's own package keeps its version name; only another package is given "1.2".
        if (!packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
            packageManager.getInternalMutablePackageInfo(packageName).versionName = "1.2";
        }
    }

    /**
     * Pops the next activity intent the app has started, or returns null when none is left.
     */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void homeShowsTheGridAndOpensTheTutorialCell() {
        Activity home = Host.startHome(GarlezaLauncher.class);
        assertTrue(screen(home) instanceof FragmentGridLauncher);
        List<String> labels = labels(home);
        assertTrue(labels.toString(), labels.contains("Utilities") && labels.contains("Tutorial"));

        // The tutorial cell names the settings package: in this one-package app it opens here.
        clickCell(home, "Tutorial");
        Intent started = nextStarted();
        // The component belongs to this app's package, so it is built from the home itself.
        assertEquals(new ComponentName(home, "com.garleza.tutorial.TutorialActivity"), started.getComponent());
    }

    /** Each app of the suite has a cell of its own name (the file manager in Utilities), and its cell opens it. */
    @Test
    public void eachAppHasACellWithItsOwnName() {
        // Turns the phone feature on, so that phone cells such as call history are shown.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY, true);
        Activity home = Host.startHome(GarlezaLauncher.class);
        List<String> labels = labels(home);
        assertTrue(labels.toString(), labels.containsAll(java.util.Arrays.asList("Call history", "Contacts", "Messages", "E-mail", "Magnifier", "Settings"))
                && !labels.contains("Garleza"));
        clickCell(home, "Messages");
        assertEquals(new ComponentName(home, "com.garleza.sms.GarlezaSms"), nextStarted().getComponent());
        clickCell(home, "Utilities");
        // The file manager appears inside Utilities, not on the top grid.
        assertTrue(labels(home).toString(), labels(home).contains("Files"));
    }

    @Test
    public void folderOpensAndNoGoesBackUp() {
        Activity home = Host.startHome(GarlezaLauncher.class);
        String folder = "Utilities";
        clickCell(home, folder);
        TextView title = (TextView) home.findViewById(R.id.garleza_home_grid_launcher_titleview);
        assertEquals(View.VISIBLE, title.getVisibility());
        // An open folder shows its name in the title view.
        assertEquals(folder, title.getText().toString());
        assertTrue(labels(home).toString(), !labels(home).contains("Tutorial"));

        key(home, KeyboardEventEnum.NO);
        assertTrue(labels(home).contains("Tutorial"));
        // Back at the top level, the logo is shown again.
        assertEquals(View.VISIBLE, home.findViewById(R.id.garleza_home_grid_launcher_claria_logo).getVisibility());
    }

    @Test
    public void androidAppGoesThroughTheExtraZoomWizardOnce() {
        installApp("com.android.chrome", "com.google.android.apps.chrome.Main", "Chrome");
        Activity home = Host.startHome(GarlezaLauncher.class);

        clickCell(home, "Chrome");
        // The first click on an Android app opens the extra zoom wizard instead of the app.
        assertTrue(screen(home) instanceof FragmentWelcomeExtraZoom);
        key(home, KeyboardEventEnum.ONE);   // no thanks
        key(home, KeyboardEventEnum.YES);   // go to the app
        assertEquals("com.android.chrome", nextStarted().getComponent().getPackageName());

        // The wizard is passed: the next time the app opens straight away.
        key(home, KeyboardEventEnum.NO);
        assertTrue(screen(home) instanceof FragmentGridLauncher);
        clickCell(home, "Chrome");
        // The second click starts the app's activity directly.
        assertEquals("com.google.android.apps.chrome.Main", nextStarted().getComponent().getClassName());
    }

    @Test
    public void extraZoomSetupFromTheSettingsWaitsForTheServiceToBeOn() {
        // The setup activity is opened by its action, as the settings open it.
        Activity setup = Host.startHome(ExtraZoomSetupActivity.class, new Intent("com.garleza.action.LAUNCH_EXTRAZOOM_SETUP"));
        assertTrue(screen(setup) instanceof FragmentWelcomeExtraZoom);
        key(setup, KeyboardEventEnum.YES);      // enable now
        key(setup, KeyboardEventEnum.YES);      // to the accessibility settings
        // Enabling sends the user to the system's accessibility settings.
        assertEquals(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS, nextStarted().getAction());

        // The user turns the extra zoom service on: the wizard counts as passed.
        android.provider.Settings.Secure.putString(setup.getContentResolver(),
                android.provider.Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "com.garleza.main/com.garleza.extrazoom.ServiceCaptureEvents");
        // Lets the settings observer see the new list of enabled services.
        Host.settle();
        assertTrue(com.garleza.launcher.gridlauncher.utils.GridLauncherPreferences.i().isExtraZoomSetupWizardPassed());
    }

    @Test
    public void keyOneListsEveryAppAndKeyTwoDials() {
        Activity home = Host.startHome(GarlezaLauncher.class);
        key(home, KeyboardEventEnum.ONE);
        assertTrue(screen(home) instanceof FragmentListApps);
        String shown = String.valueOf(((FragmentListApps) screen(home)).getAdapter().getCount());
        // At least two apps are listed; the count is given as the failure message.
        assertTrue(shown, ((FragmentListApps) screen(home)).getAdapter().getCount() >= 2);
        // The list has come: its progress bar is gone.
        assertEquals(null, home.findViewById(R.id.garleza_home_grid_launcher_list_apps_preogressbar));

        // NO goes back to the grid, where TWO opens the dialer.
        key(home, KeyboardEventEnum.NO);
        key(home, KeyboardEventEnum.TWO);
        assertTrue(screen(home) instanceof FragmentDialer);
    }

    /** The phone's call log as the system keeps it: each row is a call of a type, new or seen. */
    public static class CallLogProvider extends android.content.ContentProvider {
        /**
         * Each row holds a call type and a new flag (1 for new, 0 for seen). The rows are two new
         * missed calls, one seen missed call and one new incoming call.
         */
        static final Object[][] CALLS = {{android.provider.CallLog.Calls.MISSED_TYPE, 1}, {android.provider.CallLog.Calls.MISSED_TYPE, 1},
                {android.provider.CallLog.Calls.MISSED_TYPE, 0}, {android.provider.CallLog.Calls.INCOMING_TYPE, 1}};

        /**
         * Keeps the rows whose type equals args[0] and whose new flag equals args[1], comparing
         * their string forms. The selection text, projection and sort order are not read, and args
         * must hold two values. For args {"3", "1"}, with MISSED_TYPE being 3, the first two rows
         * match and the count is 2.
         */
        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{"type", "new"});
            for (Object[] call : CALLS) {
                // The selection the home asks: "type = ? AND new = ?".
                if (String.valueOf(call[0]).equals(args[0]) && String.valueOf(call[1]).equals(args[1])) {
                    cursor.addRow(call);
                }
            }
            return cursor;
        }

        /**
         * The other operations do nothing; onCreate returns true so that the provider counts as
         * loaded.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void theCallLogCellShowsTheNewMissedCalls() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY, true);
        // Adds the call log activity to the app's own package, labelled Calls, so that the grid
        // gives it a cell.
        installApp(RuntimeEnvironment.getApplication().getPackageName(), "com.garleza.calllog.GarlezaCallLog", "Calls");
        // Registers the provider under the call log authority, so that the home's call log queries
        // reach it.
        Robolectric.setupContentProvider(CallLogProvider.class, android.provider.CallLog.AUTHORITY);
        Activity home = Host.startHome(GarlezaLauncher.class);

        int position = labels(home).indexOf("Calls");
        assertTrue(labels(home).toString(), position >= 0);
        // The badge is inside the cell's laid-out view, found through the cell's position.
        TextView badge = (TextView) grid(home).getChildAt(position).findViewById(R.id.garleza_home_grid_launcher_item_notification_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Only new missed calls are counted, two of the four rows; the text is trimmed before it
        // is compared.
        assertEquals("2", badge.getText().toString().trim());
    }

    @Test
    public void telIntentOpensTheDialerWithTheNumber() {
        // Starts the home with a tel: view intent instead of a plain launch.
        Activity home = Host.startHome(GarlezaLauncher.class, new Intent(Intent.ACTION_VIEW, Uri.parse("tel:0123456789")));
        assertTrue(screen(home) instanceof FragmentDialer);
        assertEquals("0123456789", ((FragmentDialer) screen(home)).getEditTextContent());
    }

    @Test
    public void everyFifthStartOffersToBeTheDefaultHome() {
        for (int i = 1; i <= 5; i++) {
            Activity home = Host.startHome(GarlezaLauncher.class);
            Intent started;
            boolean onboarding = false;
            // Drains every activity intent started since the last check, so that earlier starts in
            // the loop are not counted again.
            while ((started = nextStarted()) != null) {
                onboarding |= started.getComponent() != null
                        && started.getComponent().getClassName().equals(HomeOnboardingActivity.class.getName());
            }
            // Onboarding must be opened on the fifth start and on none of the first four.
            assertEquals("start " + i, i == 5, onboarding);
        }
    }

    @Test
    public void yesInTheOnboardingTurnsTheHomeComponentOn() {
        Activity onboarding = Host.startHome(HomeOnboardingActivity.class, new Intent("com.garleza.action.LAUNCH_HOME_ONBOARDING"));
        key(onboarding, KeyboardEventEnum.YES);
        // YES turns the home component on.
        assertEquals(android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED, onboarding.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(onboarding, GarlezaHome.class)));
        // YES then starts an intent with the home category and finishes the onboarding.
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(onboarding.isFinishing());
    }

    /** A touch event of pointers at these (x, y) places. */
    static android.view.MotionEvent touch(long time, int action, float... xy) {
        // Values are taken in pairs, one pair per pointer; an odd last value is ignored.
        int count = xy.length / 2;
        android.view.MotionEvent.PointerProperties[] properties = new android.view.MotionEvent.PointerProperties[count];
        android.view.MotionEvent.PointerCoords[] coords = new android.view.MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new android.view.MotionEvent.PointerProperties();
            // Pointer ids are the pair indexes, counting up from 0; every pointer is a finger with
            // pressure 1 and size 1.
            properties[i].id = i;
            properties[i].toolType = android.view.MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new android.view.MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The down time is 0. After the coordinates come meta state 0, button state 0, precision 1
        // on both axes, device 0, edge flags 0, the touchscreen source and flags 0.
        return android.view.MotionEvent.obtain(0, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void pinchingOutMakesTheLabelsBigger() {
        Activity home = Host.startHome(GarlezaLauncher.class);
        GridView grid = grid(home);
        grid.dispatchTouchEvent(touch(0, android.view.MotionEvent.ACTION_DOWN, 150, 200));
        // The second finger goes down; shifting 1 left by 8 puts pointer index 1 into the action.
        grid.dispatchTouchEvent(touch(10, android.view.MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 150, 200, 170, 200));
        for (int step = 1; step <= 10; step++) {
            // Each step moves both fingers 10 px outward. By step 10 they are at 50 and 270, so
            // the gap has grown from 20 to 220.
            grid.dispatchTouchEvent(touch(10 + 20 * step, android.view.MotionEvent.ACTION_MOVE, 150 - 10 * step, 200, 170 + 10 * step, 200));
        }
        // Pointer 1 lifts at its final spot, then the last finger lifts.
        grid.dispatchTouchEvent(touch(250, android.view.MotionEvent.ACTION_POINTER_UP | (1 << 8), 50, 200, 270, 200));
        grid.dispatchTouchEvent(touch(260, android.view.MotionEvent.ACTION_UP, 50, 200));
        Host.settle();
        float scale = com.garleza.launcher.gridlauncher.utils.GridLauncherPreferences.i().getScaleGridItemLabelTextSize();
        // The stored label scale must be above 1 and at most 3.
        assertTrue(String.valueOf(scale), scale > 1f && scale <= 3f);
    }

    @Test
    public void ringVolumeFixerStartsTheVibrateActionWhenTheRingerTurnsQuiet() {
        android.media.AudioManager audio = (android.media.AudioManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.AUDIO_SERVICE);
        // The ringer starts in normal mode at volume 5.
        audio.setRingerMode(android.media.AudioManager.RINGER_MODE_NORMAL);
        audio.setStreamVolume(android.media.AudioManager.STREAM_RING, 5, 0);
        // The service is only created, not started by an intent.
        android.app.Service fixer = Robolectric.buildService(com.garleza.launcher.services.RingtoneVolumeFixerService.class).create().get();
        // The ringer turns to vibrate and the ring volume to 2: the settings observer sees the change.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        audio.setRingerMode(android.media.AudioManager.RINGER_MODE_VIBRATE);
        audio.setStreamVolume(android.media.AudioManager.STREAM_RING, 2, 0);
        // Sends the change notice by hand on the system settings URI, where the service's observer
        // watches.
        fixer.getContentResolver().notifyChange(android.provider.Settings.System.CONTENT_URI, null);
        Host.settle();
        Intent vibrate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The started service intent carries the vibrate action and is aimed at this app's
        // package.
        assertEquals("com.garleza.action.VIBRATE", vibrate.getAction());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), vibrate.getPackage());
    }
}
