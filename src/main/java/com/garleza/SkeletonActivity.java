/*
 * Serves as the base activity for the app's screens. It hosts three fragments, a top bar, a
 * keyboard and a screen, in fixed containers, and routes key events, posted messages and back
 * presses to them. It also runs text-to-speech, sounds, vibration, Braille and licence checks
 * around the activity lifecycle. onCreate builds the speech wrappers and binds the parameters
 * service; only when that service reports a connection does onGarlezaParametersConnected reconcile
 * the stored modes and call launchContentView, which sets the layout once and asks the subclass to
 * add its fragments. Fragments are looked up by the tag strings of FragmentScreenType, and
 * replaceFragment records the back-stack ids of contextual menus so that finishCurrentFragment can
 * pop menus that are exposed when the top entry is removed.
 */
package com.garleza;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.garleza.braille.BrailleWrapper;
import com.garleza.customComponents.RelativeLayoutGarlezaMain;
import com.garleza.display.FragmentSkeleton;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.keyboard.FragmentSoftKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.topbar.fragments.FragmentTopbar;
import com.garleza.firstdaystrial.FirstDaysTrialManager;
import com.garleza.freetrial.FreeTrialManager;
import com.garleza.freetrial.FreeTrialState;
import com.garleza.license.playstore.PlaystoreBillingManager;
import com.garleza.license.playstore.PlaystoreBillingManagerException;
import com.garleza.license.playstore.PlaystoreBillingManagerListener;
import com.garleza.playstore.ClariaZoomPlaystoreSubscription;
import com.garleza.playstore.FragmentDisplayZoomPlaystoreLicenseRequired;
import com.garleza.playstore.PlaystoreActivityResultListener;
import com.garleza.providers.IGarlezaParameters;
import com.garleza.providers.ParametersInstance;
import com.garleza.providers.GarlezaParameters;
import com.garleza.screenshot.ScreenShotManager;
import com.garleza.server.LicenceManager;
import com.garleza.server.SystemCoreService;
import com.garleza.sounds.GarlezaSoundManager;
import com.garleza.systemmanip.GarlezaGlobalSystemSettings;
import com.garleza.t2s.GarlezaDynamicWrapper;
import com.garleza.t2s.GarlezaT2sWrapper;
import com.garleza.tracking.AnalyticsWrapper;
import com.garleza.utilities.Debug;
import com.garleza.utilities.HistoricApplicationVersions;
import com.garleza.utilities.Mutex;
import com.garleza.utilities.GarlezaConstantes;
import com.garleza.utilities.GarlezaThemeUtils;
import com.garleza.utilities.UtilityBox;
import com.garleza.utilities.thread.ThreadManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Subclasses supply initializeContentFragments and getTrackedAppName; the activity is also the
 * TextToSpeech init listener, so onInit receives the engine's status once it has been initialized
 * with this as listener.
 */
public abstract class SkeletonActivity extends Activity implements TextToSpeech.OnInitListener {

    private static final String TAG = SkeletonActivity.class.getSimpleName();

    /**
     * Each constant's value is the tag string passed to replace and findFragmentByTag, so at most
     * one fragment per kind is reachable through getFragmentForType at a time.
     */
    public enum FragmentScreenType {
        TOPBAR("topbar"), SCREEN("screen"), KEYBOARD("keyboard");

        public String value;

        private FragmentScreenType(String value) {
            this.value = value;
        }
    }

    /**
     * Used only when playSoundForNotification gets a negative volume; 6 / 20 is integer division
     * giving 0, so the computed gain is 10^0 = 1.0.
     */
    private static int SOUND_EFFECT_VOLUME_DB = 6;

    /**
     * Holds the one replacement whose commit threw, so onPostResume can retry it; a later failure
     * overwrites an earlier one.
     */
    private ReplaceFragmentInfo fragmentToLaunchOnResume;

    /**
     * Runs after the activity and its fragments have resumed, a point where committing a
     * transaction is allowed again, and clears the pending replacement so it is attempted only
     * once.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (fragmentToLaunchOnResume != null) {
            replaceFragment(fragmentToLaunchOnResume.containerId, fragmentToLaunchOnResume.fragment, fragmentToLaunchOnResume.tag, fragmentToLaunchOnResume.withBackStack);
            fragmentToLaunchOnResume = null;
        }
    }

    /**
     * Last task started by launchAudioTask; cancelAudioTask, the incoming-call receiver and onStop
     * cancel it through this field.
     */
    protected FragmentSkeleton.AudioReading scrollTaskAudio;
    /**
     * Copied from the VI_KEYBOARD_MODE parameter; onResume compares it with the stored value to
     * decide whether the keyboard must redraw.
     */
    public int zoomKeyboardMode;
    /**
     * Mirrors the BLIND_MODE parameter; it decides whether the top bar is hidden and whether
     * speech stays activated.
     */
    public boolean isBlindMode;
    /**
     * Set by onStop and by the incoming-call receiver from isApplicationOnBackground, and read by
     * onRestart to decide how the screen replays audio.
     */
    public boolean isInBackground = false;
    private final ScreenShotManager screenShotManager = new ScreenShotManager();
    public boolean isT2sBlocked;
    /**
     * Defaults used until parameters are read: mode 3 both vibrates and plays the tick sound, for
     * 10 ms.
     */
    public int vibrateMode = 3, vibrateDuration = 10;
    /**
     * Commit ids of transactions added through replaceFragment as contextual menus;
     * finishCurrentFragment pops these entries together with the top entry. The list is recreated
     * in onCreate.
     */
    public List<Integer> backStackContextualMenus = new ArrayList<Integer>();

    /**
     * Cancels with interruption allowed; a task that already finished is unaffected.
     */
    public void cancelAudioTask() {
        if (scrollTaskAudio != null) {
            scrollTaskAudio.cancel(true);
        }
    }

    /**
     * Acts on the keyboard kept in the fragmentKeyboard field by setupFragments, not on a tag
     * lookup, so it does nothing before setupFragments has run.
     */
    public void setAllowToChangeZoomStateKeyBoard(boolean isAllowToChange) {
        if (fragmentKeyboard != null)
            fragmentKeyboard.setAllowToChangeZoomStateKeyBoard(isAllowToChange);
    }

    /**
     * Each call builds its own cached thread pool and shuts it down right after submitting, so the
     * pool accepts no more work but the submitted task still runs to completion on its own thread.
     * The task is stored first so it can be cancelled later.
     */
    public void launchAudioTask(FragmentSkeleton.AudioReading audioTask, Object... arg) {
        scrollTaskAudio = audioTask;
        ExecutorService exec = Executors.newCachedThreadPool();
        audioTask.executeOnExecutor(exec, arg);
        exec.shutdown();
    }

    /**
     * Finishes speech initialization off the main thread; it only logs when the wrapper or its
     * speech object is missing.
     */
    private class T2SInitTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... urls) {
            if (getGarlezaT2SWrapper() != null) {
                if (getGarlezaT2SWrapper().getGarlezaText2Speech() != null) {
                    getGarlezaT2SWrapper().getGarlezaText2Speech().initializationComplete();
                } else {
                    MyLog.log(this, "GarlezaText2Speech.getInstance() is null");
                }
            } else {
                Log.w(TAG, "OMG !! GarlezaT2SWrapper IS NULL !!!");
            }
            return null;
        }

    }

    /**
     * Kept so that a new initialization, an incoming call or onStop can cancel a task that is
     * still running.
     */
    private T2SInitTask initT2STask;

    private GarlezaT2sWrapper mGarlezaWrapper;
    private GarlezaDynamicWrapper mGarlezaDynamicWrapper;

    /**
     * Creates the engine only when none exists yet, then cancels any earlier completion task
     * before starting a new one, so only the newest initialization completes. Assumes the wrapper
     * and its speech object are non-null; onInit catches anything thrown here.
     */
    private final void initT2S() {
        Log.d(TAG, "initT2S : start");
        Log.d(TAG, "initT2S : state of this.getGarlezaT2SWrapper().getGarlezaText2Speech().getTextToSpeech() == " + this.getGarlezaT2SWrapper().getGarlezaText2Speech().getTextToSpeech());
        if (this.getGarlezaT2SWrapper().getGarlezaText2Speech().getTextToSpeech() == null) {
            this.getGarlezaT2SWrapper().getGarlezaText2Speech().initialize(this, this);
        }
        if (initT2STask != null) {
            initT2STask.cancel(true);
        }
        initT2STask = new T2SInitTask();
        initT2STask.execute();
        Log.d(TAG, "initT2S : end");
    }

    /**
     * Only TextToSpeech.SUCCESS continues into initT2S; any other status, or a throwable raised
     * during initT2S, is logged and speech stays uninitialized.
     */
    @Override
    public final void onInit(int status) {
        switch (status) {
            case TextToSpeech.SUCCESS:
                try {
                    initT2S();
                } catch (Throwable t) {
                    Log.e("TTS", "Can't initialize tts!");
                    Log.e(TAG, "", t);
                }
                break;

            default:
                Log.e("TTS", "Can't initialize tts!");
                break;
        }
    }

    public GarlezaT2sWrapper getGarlezaT2SWrapper() {
        return mGarlezaWrapper;
    }

    public GarlezaDynamicWrapper getGarlezaDynamicWrapper() {
        return mGarlezaDynamicWrapper;
    }

    /**
     * Returns null when nothing is registered under the type's tag; a fragment of another class
     * under that tag makes the cast throw.
     */
    public FragmentSkeleton getFragmentForType(FragmentScreenType type) {
        FragmentSkeleton f = (FragmentSkeleton) getFragmentManager().findFragmentByTag(type.value);

        if (f == null) {
            f = null;
        }
        return f;
    }

    /**
     * Compares the exact runtime class rather than using instanceof, so a fragment of any other
     * class under the keyboard tag, a subclass included, yields null.
     */
    public FragmentKeyboard getFragmentKeyboard() {
        FragmentSkeleton fsk = getFragmentForType(FragmentScreenType.KEYBOARD);
        if (fsk != null && fsk.getClass() == FragmentKeyboard.class) {
            fsk = (FragmentKeyboard) fsk;
        } else {
            fsk = null;
        }
        return (FragmentKeyboard) fsk;
    }

    /**
     * Same exact-class test as getFragmentKeyboard, for the soft keyboard held under the same
     * keyboard tag.
     */
    public FragmentSoftKeyboard getFragmentSoftKeyboard() {
        FragmentSkeleton fsk = getFragmentForType(FragmentScreenType.KEYBOARD);
        if (fsk != null && fsk.getClass() == FragmentSoftKeyboard.class) {
            fsk = (FragmentSoftKeyboard) fsk;
        } else {
            fsk = null;
        }
        return (FragmentSoftKeyboard) fsk;
    }

    /**
     * Passes false, so emptying the back stack never finishes the activity; a count of zero or
     * less does nothing.
     */
    public final void finishCurrentFragment(int nbFinish) {
        for (int i = 0; i < nbFinish; i++) {
            finishCurrentFragment(false);
        }
    }

    public final void finishCurrentFragment(int nbFinish, boolean finishIfNoBackStack) {
        for (int i = 0; i < nbFinish; i++) {
            finishCurrentFragment(finishIfNoBackStack);
        }
    }

    /**
     * With nothing left to pop, this variant finishes the activity.
     */
    public void finishCurrentFragment() {
        finishCurrentFragment(true);
    }

    /**
     * Declared final so subclasses cannot change how the activity finishes.
     */
    @Override
    public final void finish() {
        super.finish();
    }

    /**
     * One call pops the top entry, then keeps popping while the newly exposed top is a recorded
     * contextual menu. Example: entry ids 3, 5, 7 with menus 5 and 7 recorded: 7 is removed from
     * the list and popped, then 5 is on top and recorded, so it is popped and removed, then 3 is
     * not recorded and the loop stops. Any throwable is logged and swallowed.
     */
    public final void finishCurrentFragment(boolean finishIfNoBackStack) {
        try {
            boolean popped = false;
            String ids = "";
            String contextualids = "";
            for (int i = 0; i < getFragmentManager().getBackStackEntryCount(); i++) {
                ids += getFragmentManager().getBackStackEntryAt(i).getId() + " ";
            }
            for (int i = 0; i < backStackContextualMenus.size(); i++) {
                contextualids += backStackContextualMenus.get(i) + " ";
            }
            // Drops the top id from the menu list before popping so that list never keeps ids of
            // entries no longer on the stack.
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                int id = getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getId();
                if (backStackContextualMenus.size() > 0 && backStackContextualMenus.contains(id)) {
                    backStackContextualMenus.remove(Integer.valueOf(id));
                }
            }

            // popBackStackImmediate runs the pop synchronously and returns false when the back
            // stack was empty, which the finish test below relies on.
            popped = getFragmentManager().popBackStackImmediate();

            // The id is re-read after each pop; -1 once the stack is empty ends the loop, since no
            // commit id recorded for a back-stack entry is negative.
            if (backStackContextualMenus.size() > 0 && getFragmentManager().getBackStackEntryCount() > 0) {
                try {
                    int id = getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getId();
                    while (backStackContextualMenus.contains(id)) {
                        getFragmentManager().popBackStackImmediate();
                        backStackContextualMenus.remove(Integer.valueOf(id));
                        if (getFragmentManager().getBackStackEntryCount() > 0) {
                            id = getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getId();
                        } else {
                            id = -1;
                        }
                    }
                } catch (Throwable e) {
                    // If walking the stack fails, the recorded ids can no longer be trusted, so
                    // all of them are forgotten.
                    backStackContextualMenus.clear();
                }
            }

            // Finishes only when nothing was popped and the caller asked for it.
            if (!popped && finishIfNoBackStack) {
                finish();
            }
        } catch (Throwable t) {
            Log.e(TAG, "", t);
        }
    }

    /**
     * Returns the licence type as recorded by the analytics wrapper.
     */
    public AnalyticsWrapper.LicenseType getLicenseType() {
        return AnalyticsWrapper.getTrackedLicenseType();
    }

    /**
     * Casts whatever fragment holds the topbar tag; null when there is none.
     */
    public FragmentTopbar getFragmentTopbar() {
        FragmentSkeleton fsk = getFragmentForType(FragmentScreenType.TOPBAR);
        if (fsk != null) {
            fsk = (FragmentTopbar) fsk;
        } else {
            fsk = null;
        }
        return (FragmentTopbar) fsk;
    }

    /**
     * Null when no top bar is present.
     */
    public FragmentTopbar.TopbarType getTopbarType() {
        FragmentTopbar fsk = getFragmentTopbar();
        if (fsk != null) {
            return fsk.getType();
        }
        return null;
    }

    /**
     * Ignored when no top bar is present.
     */
    public void changeTopbarType(FragmentTopbar.TopbarType type) {
        FragmentTopbar fsk = getFragmentTopbar();
        if (fsk != null) {
            fsk.changeTopbarType(type);
        }
    }

    /**
     * Creates a fresh top bar each time; onRestart calls this too, replacing the previous one.
     */
    private void setupFragmentTopBar() {
        FragmentTopbar fragmentTopbar = new FragmentTopbar();
        setupFragment(fragmentTopbar, FragmentScreenType.TOPBAR);
    }

    /**
     * Called once, from launchContentView, after the layout with the three containers has been
     * set.
     */
    public abstract void initializeContentFragments();

    /**
     * Adds the top bar first, then a keyboard built from the screen's first keyboard type and
     * first navigation keyboard type, then the screen. Both lists must be non-empty, or get(0)
     * throws.
     */
    public void setupFragments(final FragmentScreen fragmentScreenToLaunch) {
        setupFragmentTopBar();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Display metrics let the keyboard size itself to the current screen.
        fragmentKeyboard = new FragmentKeyboard(fragmentScreenToLaunch.getKeyBoardTypeList().get(0).getKeyboardData(), fragmentScreenToLaunch.getNavigationKeyboardTypes().get(0),
                metrics);
        setupFragment(fragmentKeyboard, FragmentScreenType.KEYBOARD);
        setupFragment(fragmentScreenToLaunch, FragmentScreenType.SCREEN);
    }

    /**
     * Runs licence tracking off the main thread because it queries the billing manager.
     */
    private class BackgroundTrackPlaystoreInfoTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            AnalyticsWrapper.trackPlaystoreLicenseInformation(SkeletonActivity.this, playstoreBillingManager);
            return null;
        }
    }

    /**
     * With a null screen, as the billing listener passes, it only records licence analytics:
     * tracking runs, and when the licence is invalid and the user has no app access, an expired
     * free trial and no ongoing first-days trial, the free licence type is tracked. With a screen,
     * a valid licence shows it, an invalid one goes through the licence refresh, and a billing
     * manager that is not connected finishes the activity.
     */
    private void checkPlaystoreLicense(final FragmentScreen fragmentScreenToLaunch) {
        if ((playstoreBillingManager != null) && (playstoreBillingManager.getConnectionState() == PlaystoreBillingManager.ConnectionState.CONNECTED)) {
            // Track information of the Playstore License, in a separate Thread
            (new BackgroundTrackPlaystoreInfoTask()).executeOnExecutor(Executors.newCachedThreadPool());

            // Then, check the Playstore License for real
            boolean isPlaystoreLicenseValid = false;
            try {
                isPlaystoreLicenseValid = ClariaZoomPlaystoreSubscription.isClariaZoomPlaystoreLicenseValid(playstoreBillingManager);
            } catch (PlaystoreBillingManagerException playstoreBillingManagerException) {
                Log.w(TAG, "PlaystoreBillingManagerException while checking Playstore License", playstoreBillingManagerException);
            } catch (RemoteException remoteException) {
                Log.w(TAG, "RemoteException while checking Playstore License", remoteException);
            }

            // Uses the current screen's own launching when one exists, otherwise installs the
            // screen directly as the first screen fragment.
            if (isPlaystoreLicenseValid) {
                if (fragmentScreenToLaunch != null) {
                    FragmentSkeleton currentFragmentSkeleton = getFragmentForType(FragmentScreenType.SCREEN);
                    if (currentFragmentSkeleton != null) {
                        FragmentScreen currentScreen = (FragmentScreen) currentFragmentSkeleton;
                        if (currentScreen != null) {
                            currentScreen.launchNewFragment(FragmentScreenType.SCREEN, fragmentScreenToLaunch, false);
                        }
                    } else {
                        setupFragment(fragmentScreenToLaunch, FragmentScreenType.SCREEN);
                    }
                }
            } else {
                if (fragmentScreenToLaunch != null) {
                    launchRefreshGarlezaLicenceForPlaystore(fragmentScreenToLaunch);
                } else {
                    final LicenceManager licenceManager = LicenceManager.getInstance(this);
                    if (!licenceManager.hasAppAccess()) {
                        final FreeTrialManager freeTrialManager = new FreeTrialManager(this);
                        if ((freeTrialManager.getFreeTrialState() == FreeTrialState.EXPIRED) && !FirstDaysTrialManager.isFirstDaysTrialOngoing(this)) {
                            AnalyticsWrapper.trackFreeLicenseTypeProperty(this);
                        }
                    }
                }
            }

            // Detaches the listener after a check, so later connection changes no longer trigger
            // this check.
            playstoreBillingManager.setListener(null);
        } else {
            // With no screen to show, an unavailable billing connection is silently ignored.
            if (fragmentScreenToLaunch != null) {
                finish();
            }
        }
    }

    /**
     * Chooses what the refresh screen shows on failure: the free-trial activation screen when the
     * trial has not started, otherwise the licence-required screen.
     */
    private void launchRefreshGarlezaLicenceForPlaystore(final FragmentScreen fragmentScreenToLaunch) {
        final FreeTrialManager freeTrialManager = new FreeTrialManager(this);
        FragmentScreen fragmentLicenseToLaunch = null;
        switch (freeTrialManager.getFreeTrialState()) {
            case NOT_STARTED:
                fragmentLicenseToLaunch = FreeTrialManager.createFreeTrialActivationScreen(this, fragmentScreenToLaunch);
                break;
            default:
                fragmentLicenseToLaunch = FragmentDisplayZoomPlaystoreLicenseRequired.createInstance(this, fragmentScreenToLaunch);
                break;
        }

        launchRefreshGarlezaLicence(fragmentScreenToLaunch, fragmentLicenseToLaunch);
    }

    /**
     * Wraps the target and failure screens in a licence refresh screen, launched through the
     * current screen when one exists or installed directly otherwise.
     */
    private void launchRefreshGarlezaLicence(final FragmentScreen fragmentScreenToLaunch, final FragmentScreen fragmentScreenToLaunchOnFailure) {
        FragmentSkeleton currentFragmentSkeleton = getFragmentForType(FragmentScreenType.SCREEN);
        if (currentFragmentSkeleton != null) {
            FragmentScreen currentScreen = (FragmentScreen) currentFragmentSkeleton;
            if (currentScreen != null) {
                currentScreen.launchNewFragment(FragmentScreenType.SCREEN, LicenceManager.createLicenceRefreshScreen(fragmentScreenToLaunch, fragmentScreenToLaunchOnFailure), false);
            }
        } else {
            setupFragment(LicenceManager.createLicenceRefreshScreen(fragmentScreenToLaunch, fragmentScreenToLaunchOnFailure), FragmentScreenType.SCREEN);
        }
    }

    /**
     * Every kind is installed without a back-stack entry, so a screen added here also clears the
     * back stack inside replaceFragment.
     */
    private void setupFragment(FragmentSkeleton fragment, FragmentScreenType type) {

        switch (type) {
            case SCREEN: {
                replaceFragment(R.id.viewContainerScreen, fragment, type.value, false);
                break;
            }
            case KEYBOARD: {
                replaceFragment(R.id.viewContainerKeyboard, fragment, type.value, false);
                break;
            }
            // The replacement is committed first in its own transaction; the show or hide is
            // committed afterwards in the transaction begun just before, so it is applied to the
            // newly added top bar according to blind mode.
            case TOPBAR: {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                replaceFragment(R.id.viewContainerTopbar, fragment, type.value, false);
                if (isBlindMode) {
                    transaction.hide(fragment);
                    try {
                        transaction.commit();
                    } catch (Throwable e) {
                        Log.e(TAG, "", e);
                    }
                } else {
                    transaction.show(fragment);
                    try {
                        transaction.commit();
                    } catch (Throwable e) {
                        Log.e(TAG, "", e);
                    }
                }
            }
            break;
        }

    }

    /**
     * Set only by setupFragments; setAllowToChangeZoomStateKeyBoard and setExtendedMode act on it.
     */
    private FragmentKeyboard fragmentKeyboard;
    /**
     * The same connection instance is used for binding and unbinding, which lets the parameters
     * service match the two calls.
     */
    protected GarlezaParametersServiceConnection garlezaParamServiceConnexion = new GarlezaParametersServiceConnection();
    
    /**
     * Forwards parameter service events to the activity's hooks.
     */
    public class GarlezaParametersServiceConnection implements ParametersInstance.AbstractGarlezaParametersServiceConnection {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // A null binder skips initialization, but onGarlezaParametersConnected still runs, so
            // content is set up either way.
            if (service != null) {
                ParametersInstance.init(SkeletonActivity.this, IGarlezaParameters.Stub.asInterface(service));
            }
            onGarlezaParametersConnected();
        }

        /**
         * Reports the loss first, then routes through onServiceNotReallyDisconnected, so both
         * paths end in onGarlezaParametersDisconnected.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            ParametersInstance.notifyConnexionLost(SkeletonActivity.this);

            onServiceNotReallyDisconnected();
        }

        @Override
        public void onServiceNotReallyDisconnected() {
            onGarlezaParametersDisconnected();
        }
        
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Tracking happens before super.onResume; afterwards the service is rebound if needed and the
     * fields mirrored from parameters are refreshed, because settings may have changed while the
     * activity was hidden.
     */
    @Override
    protected void onResume() {
        AnalyticsWrapper.trackScreen(this, getTrackedAppName());
        AnalyticsWrapper.updateCrashlyticsCustomKey(this, AnalyticsWrapper.CrashlyticsCustomKey.CurrentActivity, this.getClass().getSimpleName());

        super.onResume();

        rebindParameters();

        AnalyticsWrapper.updateCrashlyticsGarlezaParamsKeys(this);

        isBlindMode = ParametersInstance.BLIND_MODE(this);
        Debug.println("this.isBlindMode=", isBlindMode);
        isT2sBlocked = ParametersInstance.T2S_BLOCKED(this);

        vibrateMode = ParametersInstance.VIBRATE_MODE(this);
        vibrateDuration = ParametersInstance.VIBRATE_DURATION(this);

        int newZoomKeyboardMode = ParametersInstance.VI_KEYBOARD_MODE(this);

        // The keyboard redraws only when the mode actually changed since the last read.
        if (zoomKeyboardMode != newZoomKeyboardMode) {
            zoomKeyboardMode = newZoomKeyboardMode;
            FragmentKeyboard fk = getFragmentKeyboard();
            if (fk != null) {
                fk.refreshUI();
            }
        }
        
        // A Braille session is created on each resume and released again in onPause.
        if (isBrailleEnabled()) {
            BrailleWrapper.createInstance(this, brailleServiceConnection);
            if (BrailleWrapper.getInstance(this) != null) {
                BrailleWrapper.getInstance(this).requestFocus();
            }
        }

        // Top bar visibility follows blind mode only when parameters are bound, since unbound
        // values may not be current.
        if (ParametersInstance.isBound(this)) {
            if (isBlindMode) {
                hide(FragmentScreenType.TOPBAR);
            } else {
                show(FragmentScreenType.TOPBAR);
            }
        }
        
    }

    /**
     * Analytics, version history, thread registration, global settings and, for the Playstore
     * build, the billing manager are set up before super.onCreate; the speech wrappers and the
     * parameter binding come after it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AnalyticsWrapper.initialize(this.getApplication());

        HistoricApplicationVersions.checkIfNewVersionToSaved(this);

        ThreadManager.THREAD_MANAGER.registerActivity(this);

        globalSystemSettings = new GarlezaGlobalSystemSettings(this, globalSystemSettingsListener);

        if (UtilityBox.isClariaZoomPlaystore(this)) {
            playstoreBillingManager = new PlaystoreBillingManager(this, new PlaystoreBillingWrapperBackgroundListener());
        }

        mutexSound = new Mutex();
        // Makes the hardware volume keys adjust the music stream, which playSound and speech
        // output use by default.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // requestWindowFeature must run before any content is set, so it precedes super.onCreate
        // and launchContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Emptying the saved state means super.onCreate finds no fragment state to restore;
        // fragments are instead created afresh once the parameters service connects.
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);

        UtilityBox.isGarlezaRom(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        backStackContextualMenus = new ArrayList<Integer>();

        // The wrapper is built on the application context; the dynamic wrapper wraps it, so the
        // order of these two constructions matters.
        mGarlezaWrapper = new GarlezaT2sWrapper(getApplicationContext(), this, true);
        Log.d(TAG, "onCreate : new GarlezaT2sWrapper");
        mGarlezaDynamicWrapper = new GarlezaDynamicWrapper(mGarlezaWrapper);
        Log.d(TAG, "onCreate : new GarlezaDynamicWrapper");

        // Content view setup waits for this binding: onGarlezaParametersConnected is what finally
        // calls launchContentView.
        ParametersInstance.bindParameters(this, garlezaParamServiceConnexion);

        // Phone state broadcasts drive the receiver that silences speech on an incoming call; it
        // is unregistered in onDestroy.
        registerReceiver(receiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));

        // Subclasses opt in through isApplicationWillTakeScreenShot; stopScreenShot runs in
        // onDestroy under the same test.
        if (isApplicationWillTakeScreenShot()) {
            prepareScreenShot();
        }
    }

    /**
     * Binds only when not bound and no connection is in progress, so repeated resumes do not start
     * duplicate bindings.
     */
    public void rebindParameters() {
        if (!ParametersInstance.isBound(this) && (ParametersInstance.getConnexionState(this) != ParametersInstance.ConnexionState.CONNECTING)) {
            ParametersInstance.bindParameters(this, garlezaParamServiceConnexion);
        }
    }

    /**
     * Reconciles stored modes with the licence contents, refreshes the mirrored fields, then backs
     * up the licence hash, checks the licence and builds the content view, in that order.
     */
    public void onGarlezaParametersConnected() {
        Context context = this;
        boolean isVox = LicenceManager.getInstance(context).hasContent("MODE_VOX");
        boolean isZoom = LicenceManager.getInstance(context).hasContent("MODE_ZOOM");

        AnalyticsWrapper.updateCrashlyticsGarlezaParamsKeys(this);

        isBlindMode = ParametersInstance.BLIND_MODE(this);
        Debug.println("isBlindMode=", isBlindMode, " isVox=", isVox, " isZoom=", isZoom);
        // The Playstore build always stores blind mode off and keyboard mode 2, whatever the
        // licence contents.
        if (UtilityBox.isClariaZoomPlaystore(context)) {
            ParametersInstance.BLIND_MODE(this, false);
            ParametersInstance.VI_KEYBOARD_MODE(this, 2);
        } else {
            // A licence with zoom but no vox leaves blind mode: speech is stopped and deactivated,
            // text sizes become 70 landscape and 50 portrait, keyboard mode 1, and orientation
            // follows the user.
            if (isBlindMode && !isVox && isZoom) {
                isBlindMode = false;
                ParametersInstance.BLIND_MODE(this, false);
                ParametersInstance.VI_KEYBOARD_MODE(this, 1);
                getGarlezaT2SWrapper().stop();
                ParametersInstance.T2S_ACTIVATED(this, false);
                ParametersInstance.T2S_MUTE(this, false);
                ParametersInstance.TEXTSIZE_LANDSCAPE(this, 70);
                ParametersInstance.TEXTSIZE_PORTRAIT(this, 50);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            } else if (!isBlindMode && isVox && !isZoom) {
                isBlindMode = true;
                ParametersInstance.BLIND_MODE(this, true);
                ParametersInstance.T2S_ACTIVATED(this, true);
                ParametersInstance.T2S_MUTE(this, false);
                ParametersInstance.T2S_BLOCKED(this, false);
                ParametersInstance.TEXTSIZE_LANDSCAPE(this, 25);
                ParametersInstance.TEXTSIZE_PORTRAIT(this, 25);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // Zoom without vox never keeps keyboard mode 0; it is raised to 1.
            if (isZoom && !isVox) {
                if (ParametersInstance.VI_KEYBOARD_MODE(this) == 0) {
                    ParametersInstance.VI_KEYBOARD_MODE(this, 1);
                }
            }
        }
        zoomKeyboardMode = ParametersInstance.VI_KEYBOARD_MODE(this);
        isT2sBlocked = ParametersInstance.T2S_BLOCKED(this);
        boolean isT2sActivated = ParametersInstance.T2S_ACTIVATED(this);

        // Outside blind mode, speech stays activated only when it is blocked; otherwise the stored
        // flag is turned off.
        if (!isBlindMode && isT2sActivated) {
            if (!isT2sBlocked) {
                ParametersInstance.setBooleanParameter(this, GarlezaParameters.T2S_ACTIVATED, false);
            }
        }

        vibrateMode = ParametersInstance.VIBRATE_MODE(this);
        vibrateDuration = ParametersInstance.VIBRATE_DURATION(this);
        isZoomLocked = ParametersInstance.ZOOM_LOCK(this);

        updateHashSharedPreferences();

        updateLicenceStatus();

        launchContentView();
    }

    /**
     * Starts the licence update service if it has never run or last ran more than a week ago
     */
    private void updateLicenceStatus() {
        // Nothing happens without a network. In the Playstore build the check runs only from the
        // launcher activity class and only while the licence is valid.
        if (UtilityBox.isNetworkAvailable(getApplicationContext())) {
            if(UtilityBox.isClariaZoomPlaystore(this)) {
                if (!this.getClass().getName().equals(GarlezaConstantes.LAUNCHER_CLASS_ACTIVITY_PATH)) {
                    return;
                }

                final LicenceManager licenceManager = LicenceManager.getInstance(this);
                if (!licenceManager.isLicenceValid()) {
                    return;
                }
            }

            long previousTimeCheck = ParametersInstance.getLongParameter(getApplicationContext(), "system.core.time", 0);
            // The threshold is 1000 * 60 * 60 * 24 * 7 = 604800000 ms, one week, which still fits
            // in an int.
            boolean needToCheckLicence = (System.currentTimeMillis() - previousTimeCheck) > (1000 * 60 * 60 * 24 * 7);
            if (previousTimeCheck <= 0 || needToCheckLicence) {
                ComponentName name = startService(new Intent(getApplicationContext(), SystemCoreService.class));
                Log.d(TAG, "updateLicenceStatus : startService = " + name);
            }
        }
    }

    /**
     * Copies a non-empty hash parameter into private shared preferences, writing only when the
     * stored backup is missing or different; apply writes asynchronously. Exceptions are logged
     * and ignored.
     */
    public void updateHashSharedPreferences() {
        try {
            String si = ParametersInstance.getStringParameter(this, "LicenceHash_GAE_version", "");
            if (si != null && !si.equals("")) {
                SharedPreferences esp = getSharedPreferences("app_shared_parameter", Context.MODE_PRIVATE);
                String sp = esp.getString("hash_backup", null);
                if (sp == null || !si.equals(sp)) {
                    SharedPreferences.Editor editor = esp.edit();
                    editor.putString("hash_backup", si);
                    editor.apply();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

    }

    /**
     * The counter lets only the first connection set the layout and add fragments; later
     * reconnections still reach here but rebuild nothing.
     */
    protected void launchContentView() {
        nbServiceConnected++;
        if (nbServiceConnected == 1) {
            setContentView(R.layout.garleza_main_container);

            RelativeLayoutGarlezaMain layout = (RelativeLayoutGarlezaMain) findViewById(R.id.viewContainer);
            layout.setSkeletonActivity(this);

            // The main layout and both side containers get the same layout transition, so they
            // animate alike when children change.
            layout.setLayoutTransition(GarlezaThemeUtils.getNonChangingLayoutTransition());
            
            // Must follow setContentView, because it looks up the main layout by id.
            updateBackgroundColor();

            LinearLayout viewContainerTopbar = ((LinearLayout) findViewById(R.id.viewContainerTopbar));
            viewContainerTopbar.setLayoutTransition(GarlezaThemeUtils.getNonChangingLayoutTransition());

            LinearLayout viewContainerKeyboard = ((LinearLayout) findViewById(R.id.viewContainerKeyboard));
            viewContainerKeyboard.setLayoutTransition(GarlezaThemeUtils.getNonChangingLayoutTransition());

            initializeContentFragments();
        }
    }

    /**
     * Empty hook reached on every disconnection; subclasses may override it.
     */
    public void onGarlezaParametersDisconnected() {
    }

    /**
     * Counts parameter connections handled by launchContentView.
     */
    private int nbServiceConnected = 0;

    /**
     * A large top bar is shrunk first; otherwise the screen receives a NO key event as its back
     * action, and without a screen the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (getTopbarType() == FragmentTopbar.TopbarType.LARGE) {
            changeTopbarType(FragmentTopbar.TopbarType.SMALL);
        } else {

            FragmentSkeleton fscreen = getFragmentForType(FragmentScreenType.SCREEN);
            if (fscreen != null) {
                FragmentScreen screen = (FragmentScreen) fscreen;
                screen.handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.NO);
            } else {
                finish();
            }

        }
    }

    /**
     * Reports true unless a running process matches this process's pid and uid with foreground
     * importance; a null process list therefore counts as background.
     */
    public boolean isApplicationOnBackground() {

        boolean status = true;
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        int myPid = android.os.Process.myPid();
        int myUid = android.os.Process.myUid();
        if (mActivityManager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo appInfo : mActivityManager.getRunningAppProcesses()) {
                if (appInfo.uid == myUid && appInfo.pid == myPid
                        && appInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    status = false;
                    break;
                }
            }
        }

        return status;
    }

    /**
     * Listens for phone state changes registered in onCreate and acts only on the ringing state.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("SkeletonActivity", "action=" + intent.getAction());
            if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                Bundle bundle = intent.getExtras();
                // The state extra is compared with EXTRA_STATE_RINGING; any other state is
                // ignored.
                String phone_state = bundle.getString("state");
                Log.e("SkeletonActivity", "state=" + phone_state);
                if (phone_state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    // Incoming call: stop speech while the app is in the foreground
                    isInBackground = isApplicationOnBackground();
                    Log.e("SkeletonActivity", "isInBackground=" + isInBackground);
                    if (!isInBackground) {
                        if (initT2STask != null) {
                            initT2STask.cancel(true);
                        }
                        if (scrollTaskAudio != null) {
                            scrollTaskAudio.cancel(true);
                        }
                        try {
                            getGarlezaT2SWrapper().getGarlezaText2Speech().stop();
                            getGarlezaT2SWrapper().getGarlezaText2Speech().shutdown();
                        } catch (Throwable t) {
                            Log.e("SkeletonActivity", "", t);
                        }
                    }
                }
            }
        }
    };

    /**
     * Speech and pending audio are stopped only when the whole application has left the
     * foreground, not when switching between its own activities; the result is kept in
     * isInBackground for onRestart.
     */
    @Override
    protected void onStop() {
        Log.e("SkeletonActivity", "onStop");
        isInBackground = isApplicationOnBackground();
        if (isInBackground) {
            isInBackground = true;
            if (initT2STask != null) {
                initT2STask.cancel(true);
            }
            if (scrollTaskAudio != null) {
                scrollTaskAudio.cancel(true);
            }
            try {
                getGarlezaT2SWrapper().getGarlezaText2Speech().stop();
                getGarlezaT2SWrapper().getGarlezaText2Speech().shutdown();
            } catch (Throwable t) {
                Log.e("SkeletonActivity", "", t);
            }
        }
        super.onStop();
    }

    /**
     * Guards mediaPlayer across the playback threads, the completion and error callbacks and
     * onPause.
     */
    private Mutex mutexSound;
    /**
     * Releases the finished player only if it is still the current one; a player already replaced
     * by a newer playSound was released there, so it is not released twice.
     */
    private final MediaPlayer.OnCompletionListener mediaPlayerCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mutexSound.lock();
            if (mp == mediaPlayer && mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            mutexSound.unlock();
        }
    };

    /**
     * Returning true marks the error as handled, so the player does not then report completion.
     */
    private final MediaPlayer.OnErrorListener mediaPlayerErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            mutexSound.lock();
            try {
                if (mp == mediaPlayer && mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            } finally {
                mutexSound.unlock();
            }
            return true;
        }
    };

    private final MediaPlayer.OnPreparedListener mediaPlayerPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            if (mp != null) {
                if (mp == mediaPlayer) {
                    mediaPlayer.start();
                }
            }
        }
    };

    /**
     * Playback runs on a new thread under the mutex, so each call stops and releases the previous
     * sound first. A non-negative stream builds and prepares a player for that stream; a negative
     * one uses MediaPlayer.create with its default stream. Volume is fixed at 0.2 on both
     * channels.
     */
    public void playSound(final int idRawSound, final int stream) {
        new Thread(new Runnable() {
            public void run() {
                mutexSound.lock();
                try {
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    if (stream >= 0) {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setAudioStreamType(stream);
                        try {
                            AssetFileDescriptor afd = getResources().openRawResourceFd(idRawSound);
                            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                            afd.close();
                            mediaPlayer.prepare();
                        } catch (IOException e) {
                            Log.e(TAG, "", e);
                            mediaPlayer.release();
                            mediaPlayer = null;
                            return;
                        }
                    } else {
                        mediaPlayer = MediaPlayer.create(SkeletonActivity.this, idRawSound);
                    }
                    mediaPlayer.setVolume(0.2f, 0.2f);
                    mediaPlayer.start();
                    // The listeners are attached after start, so a sound that ends very quickly
                    // may finish before they are set.
                    mediaPlayer.setOnCompletionListener(mediaPlayerCompletionListener);
                    mediaPlayer.setOnErrorListener(mediaPlayerErrorListener);
                } finally {
                    mutexSound.unlock();
                }
            }
        }).start();
    }


    /**
     * Set in onCreate from the audio system service.
     */
    public AudioManager audioManager;


    /**
     * Passes -1, so the player comes from MediaPlayer.create.
     */
    public void playSound(final int idRawSound) {
        playSound(idRawSound, -1);
    }

    /**
     * The default 1000 maps to a gain of 1.0 in the overload below.
     */
    public void playSoundForNotification(final int idRawSound) {
        playSoundForNotification(idRawSound, 1000f);
    }

    /**
     * Volumes are on a 0 to 1000 scale divided by 1000, so 500 gives 0.5; a negative volume uses
     * the fixed gain from SOUND_EFFECT_VOLUME_DB. The sound itself is played by the sound manager,
     * under the same lock that guards the pool.
     */
    public void playSoundForNotification(final int idRawSound, final float volume) {

        synchronized (mSoundEffectsLock) {
            if (mSoundPool == null) {
                Log.e(TAG, "mSoundPool null");
            } else {
                float vol;
                if (volume < 0)
                {
                    vol = (float) Math.pow(10.0f, SOUND_EFFECT_VOLUME_DB / 20);
                } else {
                    vol = volume / 1000f;
                }

                GarlezaSoundManager.SOUND_MANAGER.playSoundSystem(this, idRawSound, vol, vol, 0);
            }
        }
    }
    /**
     * Allows four simultaneous streams on the system stream; released in onDestroy under
     * mSoundEffectsLock.
     */
    private final SoundPool mSoundPool = new SoundPool(4, AudioManager.STREAM_SYSTEM, 0);
    private final Object mSoundEffectsLock = new Object();

    /**
     * Like the single-argument version but with caller-chosen channel volumes, always through
     * MediaPlayer.create.
     */
    public void playSound(final int idRawSound, final float leftVolume, final float rightVolume) {
        new Thread(new Runnable() {
            public void run() {
                mutexSound.lock();
                try {
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    mediaPlayer = MediaPlayer.create(SkeletonActivity.this, idRawSound);
                    mediaPlayer.setVolume(leftVolume, rightVolume);
                    mediaPlayer.start();
                    mediaPlayer.setOnCompletionListener(mediaPlayerCompletionListener);
                    mediaPlayer.setOnErrorListener(mediaPlayerErrorListener);
                } finally {
                    mutexSound.unlock();
                }
            }
        }).start();
    }

    /**
     * The one player currently playing; replaced by each playSound and released in onPause or when
     * playback completes or fails.
     */
    private MediaPlayer mediaPlayer;

    /**
     * When returning in the foreground, a click is played and replay is skipped if speech is still
     * running, otherwise the screen replays its audio on rebuild; after a background stop, scroll
     * audio is turned off. The top bar is then rebuilt.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        FragmentScreen fscreen = (FragmentScreen) getFragmentForType(FragmentScreenType.SCREEN);
        if (fscreen != null) {
            if (!isInBackground) {
                if (getGarlezaT2SWrapper().getGarlezaText2Speech() != null) {
                    if (getGarlezaT2SWrapper().getGarlezaText2Speech().isSpeaking()) {
                        playSound(R.raw.camera_click);
                        fscreen.playAudio_when_rebuildview = false;
                    } else {
                        fscreen.playAudio_when_rebuildview = true;
                    }
                } else {
                    fscreen.playAudio_when_rebuildview = true;
                }
            } else {
                fscreen.audioScrollFromScreen = false;
            }
        }

        setupFragmentTopBar();

    }

    /**
     * Releases the Braille session opened in onResume, then the media player under the mutex, so
     * no sound keeps playing while paused.
     */
    @Override
    protected void onPause() {
        Log.e("SkeletonActivity", "onPause");
        if (BrailleWrapper.getInstance(this) != null) {
            BrailleWrapper.getInstance(this).release(brailleServiceConnection);
        } else {
            Log.e(TAG, "BrailleWrapper is null, can't release it");
        }
        super.onPause();
        mutexSound.lock();
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } finally {
            mutexSound.unlock();
        }

    }

    /**
     * Teardown mirrors onCreate: screenshot, settings, billing, receiver, sound pool, speech, then
     * the parameters binding and thread registration. After this, getGarlezaT2SWrapper returns
     * null.
     */
    @Override
    protected void onDestroy() {

        if (isApplicationWillTakeScreenShot()) {
            stopScreenShot();
        }

        if (globalSystemSettings != null) {
            globalSystemSettings.release();
        }

        if (playstoreBillingManager != null) {
            playstoreBillingManager.release();
            playstoreBillingManager = null;
        }

        unregisterReceiver(receiver);
        synchronized (mSoundEffectsLock) {
            mSoundPool.release();
        }
        Log.e("SkeletonActivity", "onDestroy");
        mGarlezaWrapper.shutDown();
        if (getGarlezaT2SWrapper().getGarlezaText2Speech() != null) {
            getGarlezaT2SWrapper().getGarlezaText2Speech().shutdown();
            getGarlezaT2SWrapper().getGarlezaText2Speech().unregisterListener();
        } else {
            Log.e("SkeletonActivity", "GarlezaText2Speech instance is null");
        }
        
        mGarlezaWrapper = null;
        ParametersInstance.unbindParameters(this, garlezaParamServiceConnexion);
        ThreadManager.THREAD_MANAGER.unregisterActivity(this);
        super.onDestroy();
    }

    /**
     * The screen fragment gets the key first; only keys it does not consume reach the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        FragmentScreen fscreen = (FragmentScreen) getFragmentManager().findFragmentByTag(FragmentScreenType.SCREEN.value);
        if (fscreen != null) {
            if (fscreen.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Ignored when no keyboard fragment is present.
     */
    public void launchNewKeyboard(FragmentKeyboard.KeyboardType keyboardType) {
        FragmentKeyboard fk = getFragmentKeyboard();
        if (fk != null) {
            fk.launchNewKeyboard(keyboardType.getKeyboardData());
        }

    }

    /**
     * Hiding the top bar also shrinks it to SMALL, so it reappears small when shown again. The
     * transaction is committed even when nothing was found, and commit failures are logged.
     */
    public void hide(FragmentScreenType type) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        switch (type) {
            case TOPBAR: {
                changeTopbarType(FragmentTopbar.TopbarType.SMALL);
                Fragment frag = getFragmentManager().findFragmentByTag(type.value);
                if (frag != null) {
                    transaction.hide(frag);
                }
                break;
            }
            default: {
                Fragment frag = getFragmentManager().findFragmentByTag(type.value);
                if (frag != null) {
                    transaction.hide(frag);
                }
                break;
            }

        }
        try {
            transaction.commit();
        } catch (Throwable e) {
            Log.e("SkeletonActivity", "", e);
        }
    }

    /**
     * Commit errors are only logged, so showing before the fragment exists does nothing.
     */
    public void show(FragmentScreenType type) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment frag = getFragmentManager().findFragmentByTag(type.value);
        if (frag != null) {
            transaction.show(frag);
        }
        try {
            transaction.commit();
        } catch (Throwable e) {
            Log.e("SkeletonActivity", "", e);
        }
    }

    /**
     * For a contextual menu, the id returned by the commit is recorded so finishCurrentFragment
     * can later pop it; the id is recorded whatever replaceFragment returns.
     */
    public final void replaceFragment(int viewIdContainer, FragmentSkeleton fragment, String fragmentTag, boolean addToBackStack, boolean isContextualMenu) {
        if (isContextualMenu) {
            backStackContextualMenus.add(replaceFragment(viewIdContainer, fragment, fragmentTag, addToBackStack));
        } else {
            replaceFragment(viewIdContainer, fragment, fragmentTag, addToBackStack);
        }
    }

    /**
     * Does nothing and returns -1 when the container is missing or the activity is finishing or
     * changing configuration. Otherwise it returns the commit id, which is a back-stack entry id
     * only when addToBackStack is set. A screen added without back stack first clears the whole
     * back stack; a commit that throws is saved for onPostResume.
     */
    public final int replaceFragment(int viewIdContainer, Fragment fragment, String fragmentTag, boolean addToBackStack) {
        if ((findViewById(viewIdContainer) != null) && (!isFinishing()) && (!isChangingConfigurations())) {
            try {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                if (fragment instanceof FragmentScreen && addToBackStack) {
                    FragmentScreen fscreen = (FragmentScreen) getFragmentManager().findFragmentByTag(FragmentScreenType.SCREEN.value);
                    if (fscreen != null) {
                        // A screen pushed onto the back stack gets the current screen as target,
                        // linking it to the screen it covers.
                        fragment.setTargetFragment(fscreen, 0);
                    }
                }
                transaction.replace(viewIdContainer, fragment, fragmentTag);
                if (addToBackStack) {
                    transaction.addToBackStack(null);
                } else {
                    if (fragment instanceof FragmentScreen) {
                        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                }
                return transaction.commit();
            } catch (Throwable e) {
                Log.e("SkeletonActivity", "", e);
                fragmentToLaunchOnResume = new ReplaceFragmentInfo(viewIdContainer, fragment, fragmentTag, addToBackStack);
            }
        }

        return -1;
    }
    
    /**
     * Holds the arguments of a failed replaceFragment call for a later retry.
     */
    private class ReplaceFragmentInfo {

        private int containerId;
        private Fragment fragment;
        private String tag;
        private boolean withBackStack;

        private ReplaceFragmentInfo(int containerId, Fragment fragment, String tag, boolean withBackStack) {
            this.containerId = containerId;
            this.fragment = fragment;
            this.tag = tag;
            this.withBackStack = withBackStack;
        }
    }

    /**
     * The current screen maps each key event to the fragment that should handle it; unmapped
     * events go to the screen.
     */
    public void fireHandleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEventEnum) {
        FragmentScreen fscreen = (FragmentScreen) getFragmentForType(FragmentScreenType.SCREEN);
        if (fscreen != null) {
            Map<FragmentKeyboard.KeyboardEventEnum, FragmentScreenType> mapDest = fscreen.getDestinationTypesList();
            FragmentScreenType dtype = mapDest.get(keyboardEventEnum);
            if (dtype == null) {
                dtype = FragmentScreenType.SCREEN;
            }
            handleKeyEvent(dtype, keyboardEventEnum);
        }

    }

    /**
     * Same routing as fireHandleKeyEvent, for long presses; the result of handleLongKeyEvent is
     * dropped.
     */
    public void fireHandleLongKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEventEnum, int longTouchKeyboard) {
        FragmentScreen fscreen = (FragmentScreen) getFragmentForType(FragmentScreenType.SCREEN);
        if (fscreen != null) {
            Map<FragmentKeyboard.KeyboardEventEnum, FragmentScreenType> mapDest = fscreen.getDestinationTypesList();
            FragmentScreenType dtype = mapDest.get(keyboardEventEnum);
            if (dtype == null) {
                dtype = FragmentScreenType.SCREEN;
            }
            handleLongKeyEvent(dtype, keyboardEventEnum, longTouchKeyboard);
        }
    }

    /**
     * Screen events go to the screen fragment; the top bar handles only DEL and INFOS and ignores
     * every other key.
     */
    public void handleKeyEvent(FragmentScreenType destinationType, FragmentKeyboard.KeyboardEventEnum keyboardEventEnum) {
        switch (destinationType) {
            case SCREEN: {
                FragmentScreen fragment = (FragmentScreen) getFragmentManager().findFragmentByTag(FragmentScreenType.SCREEN.value);
                if (fragment != null) {
                    fragment.handleKeyEvent(keyboardEventEnum);
                }

            }
            break;
            case TOPBAR: {

                // DEL and INFOS toggle the top bar between SMALL and LARGE, then read its
                // information aloud.
                switch (keyboardEventEnum) {
                    case DEL:
                    case INFOS: {
                        FragmentTopbar fragment = (FragmentTopbar) getFragmentForType(FragmentScreenType.TOPBAR);
                        if (fragment != null) {
                            FragmentTopbar.TopbarType toChange = null;
                            switch (fragment.getType()) {
                                case SMALL:
                                    toChange = FragmentTopbar.TopbarType.LARGE;
                                    break;
                                case LARGE:
                                    toChange = FragmentTopbar.TopbarType.SMALL;
                                    break;
                            }
                            fragment.changeTopbarType(toChange);
                            readTopbarInfo();
                        }
                    }
                        break;
                    default:
                        break;
                }

            }
            break;

        }
    }

    /**
     * Speaks only when speech is activated and a screen exists, passing the code 52 and the top
     * bar's text to the screen's audio task.
     */
    public void readTopbarInfo() {
        FragmentTopbar fragmentTopbar = (FragmentTopbar) getFragmentForType(FragmentScreenType.TOPBAR);
        if (fragmentTopbar != null) {
            boolean t2sActivated = ParametersInstance.T2S_ACTIVATED(this);
            if (t2sActivated) {
                FragmentSkeleton currentFragment = getFragmentForType(FragmentScreenType.SCREEN);
                if (currentFragment != null) {
                    currentFragment.launchAudioTask(52, fragmentTopbar.buildTextToSpeechInfos(), true, false);
                }
            }
        }
    }

    /**
     * Returns the screen's result, or -1 when the destination is the top bar or no screen is
     * present.
     */
    public int handleLongKeyEvent(FragmentScreenType destinationType, FragmentKeyboard.KeyboardEventEnum keyboardEventEnum, int longTouchKeyboard) {
        switch (destinationType) {
            case SCREEN: {
                FragmentScreen fragment = (FragmentScreen) getFragmentManager().findFragmentByTag(FragmentScreenType.SCREEN.value);
                if (fragment != null) {
                    return fragment.handleLongKeyEvent(keyboardEventEnum, longTouchKeyboard);
                }

            }
            break;
            case TOPBAR:
                break;

        }
        return -1;
    }

    /**
     * Mirrors the VIBRATE_DURATION parameter.
     */
    public int getVibrationTime() {
        return vibrateDuration;
    }

    public void vibrate() {
        vibrate(getVibrationTime());
    }

    /**
     * Calls before this time are dropped; -1 lets the first call through.
     */
    private long nextAllowedVibrationTime = -1;

    /**
     * Throttles feedback to one pulse per duration: with time 10 at t = 1000 ms the next allowed
     * time is 1010, so a call at 1005 is skipped. Mode 1 vibrates, 2 plays the tick sound, 3 does
     * both, and any other mode does nothing.
     */
    public void vibrate(final int time) {

        long currentTime = System.currentTimeMillis();

        // Skip if the current time is before the next allowed vibration time
        if (currentTime < nextAllowedVibrationTime)  return;

        nextAllowedVibrationTime = currentTime + time;

        new Thread(new Runnable() {
            @Override
            public void run() {
                switch (vibrateMode) {
                    case 1:
                        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(time);
                        break;
                    case 2:
                        playSoundForNotification(R.raw.effect_tick);
                        break;
                    case 3:
                        Vibrator vf = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        vf.vibrate(time);
                        playSoundForNotification(R.raw.effect_tick);
                        break;

                }
            }
        }).start();
    }

    /**
     * The pattern starts with a delay: the vibrator waits the configured vibration time, then
     * vibrates 150 ms once, since -1 means no repeat.
     */
    public void vibrateError() {

        long[] iPaternVibrator = {getVibrationTime(), 150};
        Vibrator vi = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vi.vibrate(iPaternVibrator, -1);

    }

    /**
     * Ignores vibrateMode and the throttle, so it always vibrates.
     */
    public void vibrateForced(final int time) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(time);
            }
        }).start();
    }

    /**
     * Same as vibrateForced(int) with the configured duration.
     */
    public void vibrateForced() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(getVibrationTime());
            }
        }).start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Acts on the keyboard kept by setupFragments; ignored before it exists.
     */
    public void setExtendedMode(boolean isZoom) {
        if (fragmentKeyboard != null) {
            fragmentKeyboard.setExtendedMode(isZoom);
        }
    }

    /**
     * Results carrying this request code are passed to the screenshot manager.
     */
    private final static int REQUEST_SCREENSHOT = 1550771288;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_SCREENSHOT) {
            // Cancelled screenshot requests are ignored.
            if (resultCode == RESULT_OK) {
                screenShotManager.screenShotParse(data);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);

        // Results with request code 2042 go to the current screen only when it implements
        // PlaystoreActivityResultListener.
        if (requestCode == 2042) {
            FragmentSkeleton fragmentSkeleton = getFragmentForType(FragmentScreenType.SCREEN);
            if (fragmentSkeleton != null) {
                if (fragmentSkeleton instanceof PlaystoreActivityResultListener) {
                    PlaystoreActivityResultListener playstoreActivityResultListener = (PlaystoreActivityResultListener) fragmentSkeleton;
                    playstoreActivityResultListener.onPlaystoreActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Name passed to screen tracking on each resume.
     */
    public abstract String getTrackedAppName();

    /**
     * Returns false here; a subclass returning true gets screenshot setup in onCreate and teardown
     * in onDestroy.
     */
    public boolean isApplicationWillTakeScreenShot() {
        return false;
    }

    public final void prepareScreenShot() {
        screenShotManager.initializeScreenShot(this);
    }

    public final void stopScreenShot() {
        screenShotManager.stopScreenShot(this);
    }

    public final boolean isScreenShotAvailable() {
        return screenShotManager.isAvailable();
    }

    // Messages posted to the activity are forwarded to the current screen fragment

    private final SkeletonActivityHandler skeletonActivityHandler = new SkeletonActivityHandler();

    /**
     * Created with the activity, which the framework constructs on the main thread, so messages
     * are handled there.
     */
    class SkeletonActivityHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            SkeletonActivity.this.handleMessage(msg);
        }
    }

    /**
     * Messages are queued rather than handled immediately; postDelayedMessage does the same after
     * the delay.
     */
    public void postMessage(int messageCode, int parameter1, int parameter2, Object object) {
        skeletonActivityHandler.sendMessage(skeletonActivityHandler.obtainMessage(messageCode, parameter1, parameter2, object));
    }

    public void postDelayedMessage(int messageCode, long delay) {
        postDelayedMessage(messageCode, 0, 0, null, delay);
    }

    public void postDelayedMessage(int messageCode, int parameter1, int parameter2, Object object, long delay) {
        skeletonActivityHandler.sendMessageDelayed(skeletonActivityHandler.obtainMessage(messageCode, parameter1, parameter2, object), delay);
    }

    /**
     * Messages arriving while no screen fragment exists are dropped.
     */
    public void handleMessage(Message msg) {
        FragmentScreen fscreen = (FragmentScreen) getFragmentManager().findFragmentByTag(FragmentScreenType.SCREEN.value);
        if (fscreen != null) {
            fscreen.handleMessage(msg);
        }
    }

    /**
     * Created in onCreate and released in onDestroy.
     */
    protected GarlezaGlobalSystemSettings globalSystemSettings = null;
    protected GarlezaGlobalSystemSettings.GarlezaGlobalSystemSettingsListener globalSystemSettingsListener = new GarlezaGlobalSystemSettings.DefaultGarlezaGlobalSystemSettingsListener(true);

    /**
     * Exists only in the Playstore build; null otherwise and after onDestroy.
     */
    protected PlaystoreBillingManager playstoreBillingManager = null;

    /**
     * Each transition to CONNECTED runs the licence analytics path of checkPlaystoreLicense until
     * that check detaches the listener.
     */
    private class PlaystoreBillingWrapperBackgroundListener implements PlaystoreBillingManagerListener {
        @Override
        public void onPlaystoreBillingManagerConnectionStateChanged(PlaystoreBillingManager.ConnectionState state) {
            if (state == PlaystoreBillingManager.ConnectionState.CONNECTED) {
                checkPlaystoreLicense(null);
            }
        }
    }

    public GarlezaGlobalSystemSettings getGarlezaGlobalSystemSettings() {
        return globalSystemSettings;
    }
    
    /**
     * Requires the main layout to be set, which launchContentView does before calling this.
     */
    public void updateBackgroundColor() {
        RelativeLayoutGarlezaMain layout = ((RelativeLayoutGarlezaMain) findViewById(R.id.viewContainer));

        layout.setBackgroundColor(GarlezaThemeUtils.getBackgroundColor(this));
    }

    /**
     * Mirrors the ZOOM_LOCK parameter, read when parameters connect.
     */
    public boolean isZoomLocked = false;

    public PlaystoreBillingManager getPlaystoreBillingManager() {
        return playstoreBillingManager;
    }
    
    /**
     * Braille is off in the Playstore build and when the Braille package is not installed;
     * otherwise it follows the BRAILLE_ENABLED parameter.
     */
    public boolean isBrailleEnabled() {
        boolean isEnabled = false;
        if (UtilityBox.isClariaZoomPlaystore(this)) {
            return isEnabled;
        }
        PackageManager pm = this.getPackageManager();
        try {
            pm.getApplicationInfo("com.garleza.braille", 0);
        } catch (PackageManager.NameNotFoundException e) {
            return isEnabled;
        }
        isEnabled = ParametersInstance.BRAILLE_ENABLED(this);
        return isEnabled;
    }
    
    /**
     * Both callbacks are empty here.
     */
    class BrailleServiceConnection extends BrailleWrapper.AbstractBrailleServiceConnection {

        @Override
        public void onBrailleServiceConnected() {
        }

        @Override
        public void onBrailleServiceDisconnected() {
        }
    }
    
    /**
     * The same instance is used when creating the Braille session in onResume and releasing it in
     * onPause.
     */
    protected BrailleServiceConnection brailleServiceConnection = new BrailleServiceConnection();
}
