/*
 * Home activity that picks a legacy helper (Zoom or Vox) in onCreate and forwards most lifecycle
 * calls and new intents to it. The first content screen comes from getFragmentForIntent, which
 * asks the helper, then the dialer rule, then the grid-launcher mode. The grid launcher service is
 * bound on resume and unbound on pause, and grid changes are saved to the cache on pause. On
 * resume, the current intent is dispatched again when the home type has changed, which replaces
 * the shown screen fragment.
 */
package com.garleza.launcher;

import android.app.Fragment;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.topbar.fragments.FragmentTopbar;
import com.garleza.launcher.fragments.FragmentDialer;
import com.garleza.launcher.fragments.FragmentScreenLauncher;
import com.garleza.launcher.gridlauncher.fragments.FragmentGridLauncher;
import com.garleza.launcher.gridlauncher.services.clients.GridLauncherServiceClientManager;
import com.garleza.launcher.gridlauncher.utils.GridLauncherCache;
import com.garleza.launcher.gridlauncher.utils.GridLauncherPreferences;
import com.garleza.launcher.gridlauncher.utils.GridLauncherProperties;
import com.garleza.launcher.gridlauncher.utils.MenuManager;
import com.garleza.launcher.utils.HomeLegacyCodeAbstract;
import com.garleza.launcher.utils.HomeLegacyCodeVox;
import com.garleza.launcher.utils.HomeLegacyCodeZoom;
import com.garleza.providers.ParametersInstance;
import com.garleza.utilities.GarlezaDeviceProperties;
import com.garleza.utilities.UtilityBox;
import com.garleza.utilities.tutorial.TutorialManager;

public class GarlezaLauncher extends SkeletonActivity {

    private static final String TAG = GarlezaLauncher.class.getSimpleName();

    protected GridLauncherServiceClientManager gridLauncherServiceClientManager = null;
    /**
     * Boxed so that null means not yet checked; getFragmentForIntent fills it before its mode
     * test, whose unboxing would otherwise throw on null.
     */
    protected Boolean isGridLauncherMode = null;

    /**
     * Assigned at the start of onCreate and used by every later lifecycle callback here, so it is
     * non-null from then on.
     */
    protected HomeLegacyCodeAbstract legacyCode = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (UtilityBox.isClariaZoomPlaystore(this)) {
            legacyCode = new HomeLegacyCodeZoom(this);
        } else {
            legacyCode = new HomeLegacyCodeVox(this);
        }
        // Created before super.onCreate because onCreateView calls into it, and views may already
        // be inflated during the superclass setup.
        gridLauncherServiceClientManager = new GridLauncherServiceClientManager(
                this);
        super.onCreate(savedInstanceState);
        legacyCode.onCreate();

        // Preferences are initialized before the next statement reads them to copy the old-users
        // welcome flag into the shared properties.
        GridLauncherPreferences.i().initialize(getApplicationContext());
        GridLauncherProperties.i()
                .setWelcomeMessageForOldUsers(GridLauncherPreferences.i().isWelcomeMessageForOldUsers());
    }

    @Override
    public View onCreateView(View parent, String name, Context context,
                             AttributeSet attrs) {
        // Activity.onCreateView runs once per inflated view, so these two calls repeat for each
        // view before the default creation.
        gridLauncherServiceClientManager.onCreateViewFromActivity();
        // initialize Menu Manager
        MenuManager.i().initialize(this);
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public void onResume() {
        // when coming back in this activity, if the list of Grid Launcher items
        // have changed, we re dispatch the intent to the fragment.
        // these types of intents arrive here when a control change has been made
        // in 'FragmentGrid Launcher' and then user presses home
        if (ParametersInstance.isBound(this) && initGridLauncherMode()) {
            // Reached only when parameters are bound and the mode changed, e.g. isGridLauncherMode
            // false and HOME_TYPE now 1; while unbound the && skips the mode check.
            onNewIntent(getIntent());
        }

        super.onResume();

        /** indicate that next time user be came to screen, it will escape the menu */
        MenuManager.i().setCloseAtEnd(false);

        // Bound on each resume and unbound in onPause, so the binding lasts only while home is in
        // the foreground.
        gridLauncherServiceClientManager.bindToGridLauncherService();

        legacyCode.onResume();
        Log.d(TAG, "GarlezaDeviceProperties.isDoro8030()="
                + GarlezaDeviceProperties.isDoro8030());
        // On the device model this check detects, every resume broadcasts a request to stop the
        // emergency service.
        if (GarlezaDeviceProperties.isDoro8030()) {
            sendBroadcast(new Intent("com.doro.apps.STOP_EMERGENCY_SERVICE"));
        }

    }

    /**
     * Acts only for the Zoom-playstore variant with an unpassed tutorial. A stored ignored state
     * skips one launch and is reset to false, so the next call starts the tutorial with
     * post-tutorial actions enabled.
     */
    protected void launchTutorialIfNecessary() {
        // start tutorial if necessary
        if (UtilityBox.isClariaZoomPlaystore(getApplicationContext())) {
            if (!TutorialManager.isPassed(getApplicationContext())) {
                TutorialManager.i().initialize(getApplicationContext());
                if (TutorialManager.i().isIgnored()) {
                    TutorialManager.i().saveIgnoredState(false);
                } else {
                    Intent tutorialIntent = new Intent(
                            "com.garleza.action.LAUNCH_TUTORIAL");
                    // NEW_TASK is required because the start goes through the application context
                    // rather than an activity; CLEAR_TASK empties the target task first.
                    tutorialIntent
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                    tutorialIntent.putExtra(
                            "com.garleza.extra.POST_TUTORIAL_ACTIONS_ENABLED", true);
                    try {
                        getApplicationContext().startActivity(
                                tutorialIntent);
                    } catch (ActivityNotFoundException anf) {
                        Log.e(TAG, "Couldn't find Tutorial activity", anf);
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        // The cache saved here is what getFragmentForIntent restores on the next screen build.
        gridLauncherServiceClientManager.unbindToGridLauncherService();
        /** Save the modification in the cache */
        GridLauncherCache
                .saveGridItemsModificationInCache(this);
        super.onPause();

    }

    @Override
    public void onBackPressed() {
        // Back first shrinks a large topbar; only a back press with the small topbar reaches
        // SkeletonActivity's handling.
        if (getTopbarType() == FragmentTopbar.TopbarType.LARGE) {
            changeTopbarType(FragmentTopbar.TopbarType.SMALL);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only an existing screen fragment is told to show the fragment picked for this intent,
        // passing false, and the topbar is shrunk; the legacy helper gets the intent either way.
        Fragment fragment = getFragmentForType(SkeletonActivity.FragmentScreenType.SCREEN);
        if (fragment != null) {
            // handle intent in case FragmentScreenLauncher active
            FragmentScreen fragmentScreen = getFragmentForIntent(intent);
            ((com.garleza.display.screen.FragmentScreen) fragment)
                    .launchNewFragment(
                            com.garleza.SkeletonActivity.FragmentScreenType.SCREEN,
                            fragmentScreen, false);
            changeTopbarType(FragmentTopbar.TopbarType.SMALL);
        }
        legacyCode.onNewIntent(intent);
    }

    /**
     * Priority order: the legacy helper's fragment, then a dialer for a view or call action with a
     * data URI, then the grid or screen launcher by mode.
     */
    protected FragmentScreen getFragmentForIntent(Intent intent) {
        if (isGridLauncherMode == null) {
            initGridLauncherMode();
        }

        FragmentScreen fragmentScreen = legacyCode.getFragmentForIntent(intent);
        if (fragmentScreen != null) {
            return fragmentScreen;
        }

        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }
        if (Intent.ACTION_VIEW.equals(action)
                || "com.garleza.launcher.action.CALL".equals(action)) {
            Uri uri = intent.getData();
            if (uri != null) {
                FragmentDialer fdPhone = FragmentDialer.createInstance();
                String content = uri.toString();
                PendingIntent callback = (PendingIntent) intent.getParcelableExtra("callback");
                fdPhone.setCallbackIntent(callback);
                // The first four characters are dropped, so "tel:0123" becomes "0123"; a URI of
                // four characters or fewer leaves the dialer text unset.
                if (content.length() > 4) {
                    fdPhone.setTextContent(content.substring(4));
                }
                fragmentScreen = fdPhone;
                return fragmentScreen;
            }
        }

        // Blind mode always gets the screen launcher, even when grid mode is on.
        if (!this.isBlindMode && isGridLauncherMode) {
            /** indicate that next time user be came to screen, it will escape the menu */
            MenuManager.i().setCloseAtEnd(false);

            /** if the list and status are prepared */
            if (GridLauncherCache.restoreGridItemsModificationInCache(this)) {
                // Both branches create the same grid fragment; when the cache cannot be restored,
                // the shared properties are cleared first.
                fragmentScreen = FragmentGridLauncher.getInstance(true);
            } else {
                //if the caches of grid items are lost
                GridLauncherProperties.i().clear();
                fragmentScreen = FragmentGridLauncher.getInstance(true);
            }
        } else {
            fragmentScreen = FragmentScreenLauncher.createInstance(this);
        }


        return fragmentScreen;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        legacyCode.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        legacyCode.onDestroy();
        legacyCode.release();
        super.onDestroy();
    }

    @Override
    public void initializeContentFragments() {
        setupFragments(getFragmentForIntent(getIntent()));
        launchTutorialIfNecessary();
    }

    @Override
    public String getTrackedAppName() {
        return "Home";
    }

    /**
     * Initialize the var {@link #isGridLauncherMode} and indicate whether the
     * current home has been modified.
     *
     * @return true if the grid launcher mode has changed
     */
    protected boolean initGridLauncherMode() {
        boolean isIntentModified = false;
        // Home type 1 means grid mode. A null field counts as a change, so the first call returns
        // true; e.g. stored true with home type 1 returns false.
        boolean isModeActivated = (ParametersInstance.HOME_TYPE(this) == 1) ? true
                : false;

        /** The mode has been changed */
        if (isGridLauncherMode == null || isGridLauncherMode != isModeActivated) {
            isGridLauncherMode = isModeActivated;
            isIntentModified = true;
        }

        return isIntentModified;
    }

    public HomeLegacyCodeAbstract getHomeLegacyCode() {
        return this.legacyCode;
    }

    /**
     * Returns null unless onCreate chose the Vox helper.
     */
    public HomeLegacyCodeVox getHomeLegacyCodeVox() {
        if (this.getHomeLegacyCode() instanceof HomeLegacyCodeVox) {
            return (HomeLegacyCodeVox) getHomeLegacyCode();
        }
        return null;
    }

    public GridLauncherServiceClientManager getGridLauncherServiceClientManager() {
        return gridLauncherServiceClientManager;
    }
}
