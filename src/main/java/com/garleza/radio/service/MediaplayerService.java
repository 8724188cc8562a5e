/*
 * Plays radio streams from a bound Android service. Clients call the binder stub, which stores the
 * chosen RadioItem and posts message 0 to a handler on a private HandlerThread, where play()
 * either turns the current stream off or launches the new one. launchNewRadio expands the URL
 * through PlayListParser and prepares MediaPlayer synchronously while a TimeoutDetecor thread
 * watches it; on failure it hands the URL to a separately bound MMS player service. Every state
 * change goes through preventListenerRadioChangedState, which records currentServiceMode, updates
 * the notification, tells the listener and may start a queued nextRadio. Binder threads, the
 * handler thread, the timeout thread and the main thread all read and write these fields without
 * locking.
 */
package com.garleza.radio.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.garleza.radio.urlparser.PlayListParser;
import com.garleza.radio.utils.PreferencesUtils;
import com.garleza.radio.utils.RadioItem;
import com.garleza.radio.utils.RadioNotificationManager;
import com.garleza.tracking.AnalyticsWrapper;

import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MediaplayerService extends Service implements ServiceConnection, MediaPlayer.OnPreparedListener {

    private String urlTMP = null;

    /**
     * This is the binder stub that onBind returns to every client. Its methods run on binder
     * threads, and play requests are forwarded to the RadioManager thread rather than played
     * inline.
     */
    class IMediaPlayerServiceImplementation extends IMediaPlayerService.Stub {

        @Override
        public void play(RadioItem radioItem, boolean background) throws RemoteException {
            setServiceUserPrefBackground(background);
            // The previous URL is remembered so that play() can tell when the same station is
            // selected again.
            if(radioItemPlaying != null) {
                oldUrlPlaying = radioItemPlaying.getUrl();
            }
            radioItemPlaying = radioItem;
            // Removing pending what-0 messages drops an unprocessed earlier request and the
            // long-delayed repeat that handleMessage schedules, so only the latest request runs.
            radioManager.removeMessages(0);
            radioManager.sendMessage(radioManager.obtainMessage(0));
        }

        @Override
        public void registerListener(IMediaPlayerServiceListener listener) throws RemoteException {
            // Only one listener is kept, so a new registration replaces the previous one.
            // unregisterListener clears whichever listener is registered, whatever its argument.
            MediaplayerService.this.listener = listener;
            listenerConnected = true;
        }

        @Override
        public void unregisterListener(IMediaPlayerServiceListener listener)
                throws RemoteException {
            MediaplayerService.this.listener = null;
            listenerConnected = false;
        }

        @Override
        public void playDelay(RadioItem radioItem, boolean background, int delay) throws RemoteException {
            // Unlike play, this leaves background unchanged and keeps pending messages. The sleep
            // blocks the calling binder thread for delay milliseconds before posting. If the sleep
            // is interrupted, the message is posted at once.
            if(radioItemPlaying != null) {
                oldUrlPlaying = radioItemPlaying.getUrl();
            }
            radioItemPlaying = radioItem;
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            radioManager.sendMessage(radioManager.obtainMessage(0));
        }

        @Override
        public void needUpdateInfos() throws RemoteException {
            // Both branches send the same value, because preventListenerIdRadioPlaying reads
            // radioItemPlaying itself. Re-sending the current mode also refreshes the
            // notification, and if the mode is 0 it can start a queued nextRadio.
            if(radioItemPlaying == null) {
                preventListenerIdRadioPlaying(-1);
            } else {
                preventListenerIdRadioPlaying(radioItemPlaying.getId());
            }
            preventListenerRadioChangedState(currentServiceMode);
        }

        @Override
        public void setSavedlastToppositionInFragment(int position) throws RemoteException {
            savedLastTopPositionInFragment = position;
        }

        @Override
        public int getSavedLastTopPositionInFragment() throws RemoteException {
            // A negative stored position reads back as 0; for example, -5 returns 0.
            return savedLastTopPositionInFragment < 0?0:savedLastTopPositionInFragment;
        }

        @Override
        public int getServiceRadioIdLoading() throws RemoteException {
            // Gives the id of the selected item, whether it is still loading or already playing,
            // and -1 when none has been selected.
            return radioItemPlaying == null?-1:radioItemPlaying.getId();
        }

        @Override
        public int getServiceStatus() throws RemoteException {
            return currentServiceMode;
        }

        @Override
        public boolean canInterruptRadioLoading() throws RemoteException {
            return true;
        }

        @Override
        public void setServiceUserPrefBackground(boolean value)
                throws RemoteException {
            background = value;
        }

        @Override
        public boolean isServiceListenerConnected() throws RemoteException {
            return listenerConnected;
        }

        @Override
        public void setServiceUIActive(boolean value, boolean back) throws RemoteException {
            uiActive = value;
            // Stopping here releases the wake lock and stops MediaPlayer but leaves
            // currentServiceMode and the listener untouched. uiActive is also read by
            // launchNewRadio when it decides whether to start playback.
            if(!uiActive && !back) {
                try {
                    stopRadioMediaPlayer();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void stopRadio() throws RemoteException {
            stopradios();
        }

        @Override
        public void setNextRadio(RadioItem nextRadio) throws RemoteException {
            // The queued item is played by playNextRadio as soon as a stream reaches mode 0 or an
            // error is reported.
            MediaplayerService.this.nextRadio = nextRadio;
        }

    }

    /**
     * Stops both players and swallows any exception. The finally block always reports id -1 and
     * mode 2, and while the MMS service is bound, that mode can be replaced by the MMS service's
     * own state.
     */
    private void stopradios() {
        try {
            if (mediaPlayer != null) {
                stopRadioMediaPlayer();
            }
            if (mmsPlayerServiceOnLine && mmsPlayerService != null) {
                mmsPlayerService.stopService();
            }
        } catch (Exception e) {
        } finally {
            preventListenerIdRadioPlaying(-1);
            preventListenerRadioChangedState(2);
        }
    }

    private IMMSPlayerService mmsPlayerService = null;
    private final IMediaPlayerServiceImplementation mediaPlayerServiceImplementation = new IMediaPlayerServiceImplementation();
    private MediaPlayerServiceListener mediaPlayerServiceListener = new MediaPlayerServiceListener();

    private MediaPlayer mediaPlayer = null;
    /**
     * Package-private and read from every thread. It stays null until the first play or playDelay
     * call.
     */
    RadioItem radioItemPlaying;
    private RadioItem nextRadio;

    /**
     * Compared with the new URL in play() to detect a second selection of the current station.
     */
    private String oldUrlPlaying = "";
    private RadioManager radioManager;
    private BroadcastReceiver receiver = null, receiver2;
    private boolean uiActive = false;
    private boolean listenerConnected = false;
    private boolean background;
    private TimeoutDetecor detectorMediaPlayer = null;

    private PowerManager.WakeLock wakelock = null;
    private boolean wakeLockAcquire = false;
    /**
     * Starts at 2, the value that stop and error paths report. 3 is set while a stream loads, 0
     * once MediaPlayer starts, and 1 when play() turns the current stream off.
     */
    private int currentServiceMode = 2;
    public IMediaPlayerServiceListener listener = null;
    public int savedLastTopPositionInFragment = 0;

    /**
     * Runs on the RadioManager thread for handler messages, but runs on the calling thread when
     * reached through playNextRadio.
     */
    void play() {
        String url = radioItemPlaying.getUrl();
        // The handler runs on the service's own thread, made in onCreate, so the playlist, testLink
        // and the synchronous prepare() do their network I/O off the main thread.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);

        preventListenerIdRadioPlaying(radioItemPlaying.getId());

        // A request that arrives while the mode is 3 is dropped, even though the listener has
        // already been sent the new id.
        if (currentServiceMode == 3) {
            return;
        }
        // Selecting the radio that is already playing toggles it off
        if (url.equals(oldUrlPlaying) && currentServiceMode == 0) {
            // Mode 1 is reported before the stop. onStartCommand treats 1 like 2, so the
            // notification button replays the station.
            preventListenerRadioChangedState(1);
            stopRadioMediaPlayer();
        } else {
            launchNewRadio(url);
        }
    }

    /**
     * Sends radioItemPlaying's id, or -1 when none is selected, only while a listener is
     * registered. A RemoteException is logged and ignored.
     */
    private void preventListenerIdRadioPlaying(int idPlaying) {
        if (listenerConnected) {
            if (listener != null) {
                try {
                    if (radioItemPlaying != null) {
                        listener.setServiceRadioIdLoading(radioItemPlaying.getId());
                    } else {
                        listener.setServiceRadioIdLoading(-1);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The order matters: the mode is stored, the notification is updated, a 2 may be overwritten
     * by the MMS service's state, and the listener gets the requested state rather than the
     * overwritten one. Last, a queued radio plays as soon as the mode is 0. For example, if
     * nextRadio is set when a stream starts, state 0 leads to playNextRadio, then to play(), which
     * launches the queued item.
     */
    private void preventListenerRadioChangedState(int stateLoading) {
        currentServiceMode = stateLoading;
        RadioNotificationManager.showOrUpdate(this, radioItemPlaying, stateLoading, background);
        if (currentServiceMode == 2) {
            if (mmsPlayerServiceOnLine) {
                try {
                    currentServiceMode = mmsPlayerService.getCurrentServiceState();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        if (listenerConnected) {
            if (listener != null) {
                try {
                    listener.setServiceStatus(stateLoading);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        if(nextRadio != null) {
            if(currentServiceMode == 0) {
                playNextRadio();
            }
        }
    }

    private void preventListenerRadioError() {
        // Only the mode is set here; the notification is left unchanged. When a radio is queued,
        // it is played instead and no error is reported.
        currentServiceMode = 2;
        if(nextRadio != null) {
            playNextRadio();
        } else {
            // The error is told on the main thread, so it reaches the screen registered once a screen
            // change under way is done.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if(listenerConnected) {
                        if(listener != null) {
                            try {
                                listener.setServiceStatus(2);
                                AnalyticsWrapper.trackEvent(getBaseContext(), "[Radio]", "Error", "Cause", "Invalid URL : " + radioItemPlaying.getUrl());
                                listener.sendErrorOccured();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    }

    // Checks that the stream host answers an HTTP request
    private boolean testLink(String link) {
        // Sends a POST with 40-second connect and read timeouts. Any response, whatever its HTTP
        // status, counts as success, and every exception yields false.
        boolean correct = false;
        if (!TextUtils.isEmpty(link)) {
            HttpParams my_httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(my_httpParams, 40000);
            HttpConnectionParams.setSoTimeout(my_httpParams, 40000);

            HttpClient httpclient = new DefaultHttpClient(my_httpParams);
            String url = link;
            String real = url.replace("mms", "http");
            try {
                HttpPost httppost = new HttpPost(real);
                httpclient.execute(httppost);
                correct = true;
            } catch (ClientProtocolException e) {
            } catch (Exception e) {
            }
        }
        return correct;
    }

    // Fallback when MediaPlayer cannot open the stream: retry it through the MMS player service
    void launchNewRadioAsMms(String url, String originalUrl) {
        String newUrl = url.replace("http://", "mms://");
        String urlforcheck = url;
        String[] verifications = urlforcheck.split("/");
        int pos = newUrl.lastIndexOf(".");
        int i = newUrl.length() - pos;
        if (verifications[verifications.length - 1].contains(".") || newUrl.substring(4).contains(":")) {
            preventListenerRadioError();
        } else {
            if (testLink(newUrl)) {
                urlTMP = newUrl;
                // Once the MMS service is bound, it plays directly; otherwise bindService is
                // asynchronous, and onServiceConnected plays urlTMP later.
                if (mmsPlayerServiceOnLine) {
                    try {
                        mmsPlayerService.play(newUrl);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    Intent intent = new Intent(this, MMSPlayerService.class);
                    bindService(intent, this, Context.BIND_AUTO_CREATE);
                }
            } else {
                preventListenerRadioError();
            }
        }
    }

    void launchNewRadio(String url) {
        // Any MMS playback is stopped first, so the two players never run at once.
        if (mmsPlayerServiceOnLine) {
            try {
                mmsPlayerService.stopService();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if (currentServiceMode == 3) {
            return;
        }
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        }
        // The loading state is reported before the playlist is fetched over the network, so the UI
        // shows loading during the parse.
        preventListenerRadioChangedState(3);
        List<String> urls;
        {
            urls = PlayListParser.parse(url);
        }
        // A null or empty list is reported as an error. Only the first entry is tried.
        if(urls != null && urls.size() != 0) {
            // reset returns a used player to the idle state, so setDataSource is accepted again.
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                urlTMP = urls.get(0);
                mediaPlayer.setDataSource(urls.get(0));
                // The previous detector is stopped before a new one starts, so only one watches
                // the current prepare.
                if (detectorMediaPlayer != null) detectorMediaPlayer.stopTimeout();
                detectorMediaPlayer = new TimeoutDetecor(urlTMP);
                detectorMediaPlayer.start();
                // prepare blocks this handler thread until the stream is buffered or fails.
                // Meanwhile the detector can stop the player from its own thread.
                mediaPlayer.prepare();
                // This is true whenever uiActive or background is set. Start is skipped only when
                // both are false, and the radio is then reported stopped so later requests play.
                if ((uiActive && !background) || (!uiActive && background) || (uiActive && background)) {
                    try {
                        // The wake lock is acquired at most once; stopRadioMediaPlayer releases it
                        // and clears the flag.
                        if (!wakeLockAcquire) {
                            wakelock.acquire();
                            wakeLockAcquire = true;
                        }
                        mediaPlayer.start();
                        preventListenerRadioChangedState(0);

                        if (detectorMediaPlayer != null) detectorMediaPlayer.stopTimeout();
                    } catch (Exception e) {
                    } catch (Error e) {
                    }
                } else {
                    preventListenerRadioChangedState(2);
                }
            } catch (Exception e) {
                // Any failure in setDataSource or prepare reports mode 2 and then retries the
                // first playlist entry through the MMS path.
                if (detectorMediaPlayer != null) detectorMediaPlayer.stopTimeout();
                preventListenerRadioChangedState(2);
                launchNewRadioAsMms(urlTMP, radioItemPlaying.getUrl());
            }
        } else {
            preventListenerRadioError();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

    }

    // Stops the player if loading the stream takes 40 seconds or more
    class TimeoutDetecor extends Thread {
        /**
         * Cleared by stopTimeout; run checks it once a second.
         */
        private boolean check = true;
        private final String urlth;

        public TimeoutDetecor(String url) {
            urlth = url;
        }

        public void stopTimeout() {
            check = false;
        }

        public void run() {
            try {
                int i = 1;
                // i runs from 1 to 39, so the loop sleeps 39 times, about 39 seconds, unless check
                // is cleared first.
                while ((i < 40) && check) {
                    Thread.sleep(1000);
                    Log.d("MediaplayerService", "run : THREAD TIMEOUT (" + urlth + ") " + i + "s / 40");
                    i++;
                }

                if (check) {
                    // This stops the player from the detector's thread. Neither the mode nor the
                    // listener is updated.
                    stopRadioMediaPlayer();
                }
            } catch (Exception e) {
                e.printStackTrace();
                stopRadioMediaPlayer();
            } catch (Error e) {
                stopRadioMediaPlayer();
            }
        }
    }

    private void stopRadioMediaPlayer() {
        try {
            // The wake lock is released before stop, so it is released even when stop throws, for
            // example on a player that was never prepared. Errors are logged, never thrown.
            if (wakeLockAcquire) {
                wakelock.release();
                wakeLockAcquire = false;
            }
            mediaPlayer.stop();
        } catch (Exception e) {
            Log.e("MediaplayerService", "stopRadioAACPlayer : ", e);
        } catch (Error e) {
            Log.e("MediaplayerService", "stopRadioAACPlayer : " + e);
        }
    }

    @Override
    public void onCreate() {
        AnalyticsWrapper.initialize(getApplication());
        // A partial wake lock keeps the CPU running while the screen is off during playback.
        wakelock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MediaplayerService");
        PreferencesUtils.PREFS_UTILS.initializeForService(getApplicationContext());
        // This thread serialises all play requests and is quit in onDestroy.
        HandlerThread radioThread = new HandlerThread("MediaplayerService");
        radioThread.start();
        radioManager = new RadioManager(radioThread.getLooper());
        mediaPlayer = new MediaPlayer();
        // Stops playback when the phone rings
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("MediaplayerService", "action reçu =" + intent.getAction());
                if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
                    // Only the ringing state stops playback; the broadcast is handled on the main
                    // thread.
                    String state = intent.getExtras().getString("state");
                    Log.e("MediaplayerService", "state reçu =" + state);
                    if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                        stopradios();
                    }
                }
            }
        };

        // Stops playback when the audio output becomes noisy (e.g. headphones unplugged)
        receiver2 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("MediaplayerService", "action reçu = " + intent.getAction());
                // Stops both players when audio output becomes noisy.
                if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
                        && AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                    stopradios();
                }

            }
        };

        registerReceiver(receiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        registerReceiver(receiver2, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));

    }

    @Override
    public void onDestroy() {
        // Background playing or not, nothing can reach the player once the service is gone, so it
        // is released and the receivers are unregistered.
        stopRadioMediaPlayer();
        mediaPlayer.release();
        if (receiver != null) unregisterReceiver(receiver);
        if (receiver2 != null) unregisterReceiver(receiver2);
        // Quitting the looper ends the handler thread and drops any pending message, including the
        // long-delayed repeat.
        radioManager.getLooper().quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mediaPlayerServiceImplementation.asBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            if("com.garleza.radio.PLAY_PAUSE_ACTION_FROM_NOTIFICATION".equals(intent.getAction())) {
                try {
                    // Modes 0 and 3 are stopped. Modes 1 and 2 replay the current item with the
                    // stored background preference.
                    if(currentServiceMode != 1 && currentServiceMode != 2) {
                        mediaPlayerServiceImplementation.stopRadio();
                    } else {
                        mediaPlayerServiceImplementation.play(radioItemPlaying, background);
                    }
                } catch (RemoteException e) {
                    Log.e("MediaplayerService", "onStartCommand: ", e);
                }
            }
        }
        // START_STICKY lets the system recreate the service with a null intent, which the check
        // above tolerates.
        return Service.START_STICKY;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Reached after bindService in launchNewRadioAsMms. The callbacks are registered before
        // playback, so the first status change is delivered.
        mmsPlayerService = IMMSPlayerService.Stub.asInterface(service);
        mmsPlayerServiceOnLine = true;
        try {
            mmsPlayerService.registerListener(mediaPlayerServiceListener);
            mmsPlayerService.play(urlTMP);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The flag is cleared first, so the mode 2 report below does not query the lost service.
        mmsPlayerServiceOnLine = false;
        if(listener != null) {
            try {
                preventListenerRadioChangedState(2);
                listener.sendErrorOccured();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set on connect and cleared on disconnect. It guards every call into mmsPlayerService.
     */
    private boolean mmsPlayerServiceOnLine = false;

    /**
     * Callbacks from the MMS service on binder threads. They mirror its mode to the listener
     * without updating the notification or starting nextRadio.
     */
    class MediaPlayerServiceListener extends IMMSPlayerServiceListener.Stub {

        @Override
        public void setServiceStatusMMSService(int mode) throws RemoteException {
            currentServiceMode = mode;
            if(listener != null) {
                listener.setServiceStatus(mode);
            }
        }

        @Override
        public void setMMsPlayerError() throws RemoteException {
            preventListenerRadioError();
        }
    }

    class RadioManager extends Handler {
        RadioManager(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only what 0 is handled; other messages are ignored.
                case 0:
                    play();
                    // obtainMessage() with no arguments has what 0, so play() runs again after
                    // 1,000,000,000 ms (about 11.6 days) unless the binder play() removes it or
                    // the looper quits.
                    sendMessageDelayed(obtainMessage(), 1000000000);
                    break;
            }
        }
    }

    private void playNextRadio() {
        // nextRadio is cleared before play(), so the queue is not entered again. oldUrlPlaying
        // holds the previous station, so if the queued item has the same URL while mode is 0,
        // play() turns it off with mode 1.
        oldUrlPlaying = radioItemPlaying.getUrl();
        radioItemPlaying = nextRadio;
        nextRadio = null;
        play();
    }
}
