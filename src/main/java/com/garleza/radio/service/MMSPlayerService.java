/*
 * Plays an AAC radio stream from a URL inside a bound Android service and reports numeric status
 * codes to one remote listener. Clients bind, register a listener and call play through the binder
 * stub. Each play call starts an AACPlayerControl2 thread, which replaces the shared
 * ArrayAACPlayer and starts a TimeoutDetecor watchdog. Player callbacks disarm the watchdog and
 * push status 0 or 2; a watchdog that is never disarmed stops playback and reports an error. The
 * fields aacPlayer, timeoutDetecor and currentServiceState are read and written from binder,
 * player and watchdog threads.
 */
package com.garleza.radio.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.tornelix.radioplayer.ArrayAACPlayer;
import com.tornelix.radioplayer.ArrayDecoder;
import com.tornelix.radioplayer.PlayerCallback;
import com.garleza.tracking.AnalyticsWrapper;

public class MMSPlayerService extends Service {
    private static final String TAG = MMSPlayerService.class.getSimpleName();
    /**
     * One stub instance serves every bind, so all clients share the same player and listener.
     */
    private final IMMSPlayerServiceImplementation mmsPlayerServiceImplementation = new IMMSPlayerServiceImplementation();
    /**
     * Holds only one listener, so registering a new one replaces the previous one.
     */
    private IMMSPlayerServiceListener immsPlayerServiceListener = null;
    private AACPlayerControl2 aaControl2 = null;
    private ArrayAACPlayer aacPlayer = null;
    public boolean aacPlayerPlaying = false;
    private TimeoutDetecor timeoutDetecor = null;
    /**
     * Last status sent to the listener: 3 while starting, 0 after playerStarted, 2 after a stop or
     * timeout.
     */
    public int currentServiceState;

    @Override
    public void onCreate() {
        super.onCreate();
        AnalyticsWrapper.initialize(getApplication());
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return mmsPlayerServiceImplementation.asBinder();
    }

    /**
     * The state is stored before the listener is called, so getCurrentServiceState stays correct
     * even when no listener is registered or the remote call throws.
     */
    void setServiceStatusForParentService(int status) {
        currentServiceState = status;
        Log.d(TAG, "setServiceStatusForParentService : " + immsPlayerServiceListener);
        try {
            if (immsPlayerServiceListener != null) {
                immsPlayerServiceListener.setServiceStatusMMSService(status);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the watchdog: it stops playback, publishes status 2, and only then signals
     * setMMsPlayerError, so the listener sees the stopped state before the error.
     */
    void preventPlayerErrorForParentService(boolean isServiceRunning) {
        if (isServiceRunning) {
            mmsPlayerServiceImplementation.stopService();
        }
        setServiceStatusForParentService(2);
        if (immsPlayerServiceListener != null) {
            try {
                immsPlayerServiceListener.setMMsPlayerError();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    class IMMSPlayerServiceImplementation extends IMMSPlayerService.Stub {

        @Override
        public void play(final String url) throws RemoteException {
            Log.d(TAG, "play : " + url + " thr = " + aaControl2);
            // The previous control thread is not stopped here; its player is stopped when the new
            // thread's play() finds aacPlayer still set.
            AACPlayerControl2 aaPC2 = new AACPlayerControl2(url);
            aaControl2 = aaPC2;
            aaPC2.start();
        }

        @Override
        public void stopService() {
            Log.d(TAG, "stopService : ");
            // Both references are cleared after stopping, so a repeated stopService call does
            // nothing.
            if (aaControl2 != null) {
                aaControl2.stopRadio();
                aaControl2 = null;
            }
            if (aacPlayer != null) {
                aacPlayer.stop();
                aacPlayer = null;
            }
        }

        @Override
        public void registerListener(IMMSPlayerServiceListener iListener) throws RemoteException {
            Log.d(TAG, "registerListener : " + iListener);
            MMSPlayerService.this.immsPlayerServiceListener = iListener;
        }

        @Override
        public void unregisterListener(IMMSPlayerServiceListener iListener) throws RemoteException {
            Log.d(TAG, "unregisterListener : ");
            // Clears the listener whatever argument is passed, even one that was never registered.
            MMSPlayerService.this.immsPlayerServiceListener = null;
        }

        @Override
        public int getCurrentServiceState() throws RemoteException {
            return currentServiceState;
        }

    }


    public class AACPlayerControl2 extends Thread implements PlayerCallback {
        final String url;

        public AACPlayerControl2(String url) {
            this.url = url;
            Log.d(TAG, "AACPlayerControl2 : Contructor with url = " + this.url);
        }

        @Override
        public void run() {
            play();
        }

        private void play() {
            // Status 3 is published before the player exists, so clients see the starting state
            // during construction and connection.
            setServiceStatusForParentService(3);
            Log.d(TAG, "play : Before Constructor of AAC PLAYER");
            // aacPlayer is shared across control threads, so an earlier stream is stopped before
            // it is replaced.
            if (aacPlayer != null) {
                aacPlayer.stop();
            }
            aacPlayer = new ArrayAACPlayer(ArrayDecoder.create(8), this, 1900, 700);
            Log.d(TAG, "play : After Constructor of AAC PLAYER");
            try {
                Log.d(TAG, "run : Before play, url = " + url);
                // Disarming the old watchdog and then replacing the field keeps it from reporting
                // an error for a stream that is no longer current.
                if (timeoutDetecor != null && timeoutDetecor.isActive()) {
                    timeoutDetecor.stopTimeout();
                }
                timeoutDetecor = new TimeoutDetecor(url);
                timeoutDetecor.start();
                aacPlayer.play(url, -1);
            } catch (Exception npe) {
                Log.d(TAG, "run : Esception during play()", npe);
            }
        }

        @Override
        public void playerStarted() {
            Log.d(TAG, "playerStarted : " + this);
            // Disarming here means the error path runs only when the stream never reaches
            // playerStarted within the watchdog window.
            if (timeoutDetecor != null && timeoutDetecor.isActive()) {
                timeoutDetecor.stopTimeout();
            }
            setServiceStatusForParentService(0);
        }

        @Override
        public void playerPCMFeedBuffer(boolean isPlaying, int bufferDuration, int trackSizeInDuration) {
        }

        @Override
        public void playerStopped(int perf) {
            if (timeoutDetecor != null && timeoutDetecor.isActive()) {
                timeoutDetecor.stopTimeout();
            }
            setServiceStatusForParentService(2);
            Log.d(TAG, "playerStopped : " + this);
        }

        public void stopRadio() {
            if (aacPlayer != null) {
                aacPlayer.stop();
            }
            if (timeoutDetecor != null && timeoutDetecor.isActive()) {
                timeoutDetecor.stopTimeout();
            }
        }

    }

    /**
     * Watchdog that sleeps about one second per loop and reports a player error if it is still
     * armed and still the current detector when the loop ends.
     */
    class TimeoutDetecor extends Thread {
        private boolean check = true;
        private final String urlth;

        public TimeoutDetecor(String url) {
            urlth = url;
        }

        public boolean isActive() {
            return check;
        }

        public void stopTimeout() {
            check = false;
        }

        @Override
        public void run() {
            try {
                Log.d(TAG, "run : THREAD TIMEOUT START THREAD with " + urlth);
                int intervals = 1;
                // intervals runs from 1 to 39, so an armed watchdog sleeps 39 times, about 39
                // seconds, before it checks check at the end.
                while (intervals < 40) {
                    // It leaves early only when disarmed and still current; a replaced detector
                    // keeps sleeping until the loop ends, and the identity test after the loop
                    // then fails.
                    if (check == false && this == timeoutDetecor) {
                        Log.e(TAG, "run : TIMEOUT RADIO MMS STOPPED");
                        break;
                    }
                    Thread.sleep(1000);
                    Log.d(TAG, "run : aacPlayer = " + aacPlayer + " isPlaying = " + currentServiceState);
                    Log.d(TAG, "run : THREAD TIMEOUT (" + urlth + ") " + intervals + "s / 40");
                    intervals++;
                }
                // Both conditions are needed: a disarmed watchdog, or one replaced by a newer play
                // call, must not stop the stream.
                if (check && this == timeoutDetecor) {
                    Log.d(TAG, "run : RADIO MMS STOPPE PAR TIMEOUT");
                    preventPlayerErrorForParentService(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                preventPlayerErrorForParentService(true);
            } catch (Error err) {
                err.printStackTrace();
                preventPlayerErrorForParentService(true);
            }
        }
    }
}
