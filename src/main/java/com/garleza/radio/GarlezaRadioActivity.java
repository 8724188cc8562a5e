/*
 * Hosts the radio screens and keeps a binding to the media player service while the activity is
 * visible. The launch intent's action or data picks the first fragment, showing a database-loading
 * fragment on first launch. onResume binds, and onServiceConnected wraps the binder, pushes the
 * background-playing preference and UI-active state to the service, and reattaches the list
 * listener. onPause tells the service the UI is inactive and stops playback when the home-key flag
 * is set and background playing is off, while onDestroy closes the preferences database and
 * unbinds.
 */
package com.garleza.radio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.radio.adapters.RadioListAdapter;
import com.garleza.radio.fragments.FragmentAddRadio;
import com.garleza.radio.fragments.FragmentRadioList;
import com.garleza.radio.fragments.FragmentRadioPlayer;
import com.garleza.radio.fragments.FragmentUpdateDatabaseLoading;
import com.garleza.radio.service.IMediaPlayerService;
import com.garleza.radio.service.MediaplayerService;

import static com.garleza.radio.utils.PreferencesUtils.PREFS_UTILS;

public class GarlezaRadioActivity extends SkeletonActivity implements ServiceConnection {

    private static final String TAG = GarlezaRadioActivity.class.getSimpleName();
    /**
     * Null until onServiceConnected runs, so each use must null-check it, as onPause does.
     */
    public IMediaPlayerService mediaPlayerService = null;
    /**
     * Defaults to true, so onPause takes the stopping branch unless something clears this first.
     */
    public boolean isHomeKeyPressed = true;
    public int id = -1;
    public boolean isConnectedervice = false;
    /**
     * Set only when the list fragment is chosen and stays null on the other launch paths, which is
     * why the service callbacks check it.
     */
    public FragmentRadioList radioList = null;
    public FragmentKeyboard.KeyboardEventEnum keyEvent = FragmentKeyboard.KeyboardEventEnum.YES;
    /**
     * Only cleared in this class; while true it suppresses the list's disconnect notification.
     */
    private boolean forced = false;
    private boolean isBound = false;

    @Override
    public void initializeContentFragments() {
        // PREFS_UTILS is a shared instance also initialized from onServiceConnected, so whichever
        // runs first initializes it and the other skips.
        if (!PREFS_UTILS.isInitialized()) {
            PREFS_UTILS.initialize(this);
        }

        Intent intent = getIntent();
        // Launcher starts and the LAUNCH_RADIO action share one path: the loading fragment on
        // first launch, otherwise the station list.
        if (Intent.ACTION_MAIN.equals(intent.getAction()) || "com.garleza.action.LAUNCH_RADIO".equals(intent.getAction())) {
            Log.i(TAG, "launch radio: main");
            if (PREFS_UTILS.isFirstTimeToLaunch()) {
                setupFragments(new FragmentUpdateDatabaseLoading(true));
            } else {
                RadioListAdapter adapter = new RadioListAdapter(this);
                radioList = new FragmentRadioList(adapter);
                setupFragments(radioList);
            }
        } else if ("com.garleza.action.LAUNCH_RADIO_ON_PLAYER".equals(intent.getAction())) {

            // Opening on the player still goes through the loading fragment on first launch, and
            // blind mode gets the list instead of the player.
            if (PREFS_UTILS.isFirstTimeToLaunch()) {
                setupFragments(new FragmentUpdateDatabaseLoading(true));
            } else if (isBlindMode) {
                RadioListAdapter adapter = new RadioListAdapter(this);
                radioList = new FragmentRadioList(adapter);
                setupFragments(radioList);
            } else {
                setupFragments(new FragmentRadioPlayer(null));
            }

        } else if (intent != null && intent.getData() != null) {
            Log.i(TAG, "launch radio: fist time launch");
            String fileName = intent.getData().toString();
            // Only file URIs are handled; any other data sets up no fragment.
            if (fileName.startsWith("file://")) {
                if (PREFS_UTILS.isFirstTimeToLaunch()) {
                    setupFragments(new FragmentUpdateDatabaseLoading(true));
                } else {
                    setupFragments(new FragmentAddRadio(fileName));
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent i = new Intent(this, MediaplayerService.class);
        // Binds on every resume; BIND_AUTO_CREATE creates the service if needed, and the result
        // records whether quitService must unbind.
        isBound = bindService(i, this, Context.BIND_AUTO_CREATE);
    }

    public void quitService() {
        // Unbinds only while a bind is held.
        if (isBound) {
            // Cleared before unbinding so a second call, such as from onDestroy, does not unbind
            // twice, which Android rejects with IllegalArgumentException.
            isBound = false;
            unbindService(this);

        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (!PREFS_UTILS.isInitialized()) {
            PREFS_UTILS.initialize(this);
        }

        // asInterface returns the local object when the service is in the same process, otherwise
        // a proxy for cross-process calls.
        mediaPlayerService = IMediaPlayerService.Stub.asInterface(service);

        try {
            if (mediaPlayerService != null) {
                mediaPlayerService.getServiceRadioIdLoading();
                mediaPlayerService.setServiceUserPrefBackground(PREFS_UTILS.isBackgroundPlaying());
                isConnectedervice = true;
                mediaPlayerService.setServiceUIActive(true, PREFS_UTILS.isBackgroundPlaying());
                // The list's listener needs the service, so it is attached here when the fragment
                // was created and initialized before the connection arrived.
                if (radioList != null && radioList.isInitialized) {
                    radioList.attachListener();
                }
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        isConnectedervice = false;
        // The list is told about the lost connection unless forced is set.
        if (radioList != null && !forced) {
            radioList.onServiceDisconnected();
        }
    }

    @Override
    protected void onPause() {
        forced = false;

        if (mediaPlayerService != null) {
            try {

                if (mediaPlayerService != null && isHomeKeyPressed && !PREFS_UTILS.isBackgroundPlaying()) {

                    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    // With the screen off nothing is sent, so playback is left running.
                    if (pm.isScreenOn() && !PREFS_UTILS.isBackgroundPlaying()) {
                        mediaPlayerService.setServiceUIActive(false, PREFS_UTILS.isBackgroundPlaying());
                        mediaPlayerService.stopRadio();
                    }

                } else if (((PowerManager) getSystemService(Context.POWER_SERVICE)).isScreenOn() && !PREFS_UTILS.isBackgroundPlaying()) {
                    mediaPlayerService.setServiceUIActive(false, PREFS_UTILS.isBackgroundPlaying());
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Closes the database held by PREFS_UTILS, then releases the service binding through
        // quitService.
        PREFS_UTILS.getDB().close();
        quitService();
        super.onDestroy();
    }

    @Override
    public String getTrackedAppName() {
        return "Radio";
    }
}
