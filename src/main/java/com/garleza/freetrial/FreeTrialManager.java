/*
 * Manages a server-backed free trial. The trial state, start time and expiry time are kept as
 * encoded strings in the "FreeTrial" shared preferences, together with a plain timestamp of the
 * last state check. getFreeTrialState works from these saved values and checks the current clock
 * against the trial window. If the clock has gone back more than an hour since the last check, it
 * starts a background refresh from the server. Activation and refresh run an AsyncTask that calls
 * the endpoint up to three times, saves any valid server info on the UI thread and reports to the
 * listener. Only one task runs at a time: currentTask is set when a task starts and cleared once
 * that task publishes its result.
 */
package com.garleza.freetrial;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.appspot.garleza_server.freeTrialAPI.FreeTrialAPI;
import com.appspot.garleza_server.freeTrialAPI.model.FreeTrialInfo;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.json.gson.GsonFactory;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.server.utils.CloudEndpointUtils;
import com.garleza.server.utils.CryptMethodsClient;
import com.garleza.tracking.AnalyticsWrapper;
import com.garleza.utilities.UtilityBox;

import java.io.EOFException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class FreeTrialManager {
    private static final String TAG = FreeTrialManager.class.getSimpleName();

    /**
     * These are matched against the exception's exact class, not with instanceof, so an unlisted
     * subclass falls through to the later checks. They map to error code -5.
     */
    private static final List<Class<? extends IOException>> NETWORK_ERROR_EXCEPTIONS =
            Arrays.asList(ConnectException.class, UnknownHostException.class, SocketException.class, SocketTimeoutException.class);
    /**
     * These use the same exact-class match and map to error code -4.
     */
    private static final List<Class<? extends IOException>> BRIEF_NETWORK_ERROR_EXCEPTIONS =
            Arrays.asList(GoogleJsonResponseException.class, EOFException.class);

    /**
     * One hour, in milliseconds: the furthest the clock may move back since the last check before
     * the server is asked again.
     */
    private static final long MAX_TOLERATED_TIME_DIFF = TimeUnit.HOURS.toMillis(1);

    private Context context = null;

    /**
     * Non-null while a server call runs, so a second start is rejected with -3. It is cleared in
     * onProgressUpdate.
     */
    private AbstractFreeTrialTask currentTask = null;

    public FreeTrialManager(Context context) {
        this.context = context;
    }

    /**
     * Every path except a large clock rewind stamps the current time as the last check.
     */
    public FreeTrialState getFreeTrialState() {
        FreeTrialState state = getSavedState();

        switch(state) {
            case ON_GOING:
                long lastStateCheck = getSavedLastStateCheck();

                long currentTime = System.currentTimeMillis();
                long timeStart = getTimeStart();
                long timeExpire = getTimeExpire();
                // A missing or undecodable time reads as -1 and expires the trial. Otherwise the
                // trial runs only within (start, expire]. Example: with start 1000 and expire
                // 5000, now 1000 gives EXPIRED and now 5000 gives ON_GOING.
                if(timeStart == -1 || timeExpire == -1 || currentTime <= timeStart || currentTime > timeExpire) {
                    state = FreeTrialState.EXPIRED;
                    updateSavedLastStateCheck();
                } else {
                    // Example: last check at 10,000,000 and now 6,000,000 gives a difference of
                    // -4,000,000. That is beyond 3,600,000, so a refresh starts. A rewind of 30
                    // minutes only restamps the check time.
                    long diffTime = System.currentTimeMillis()-lastStateCheck;
                    // Local clock went back too far since the last check: confirm with the server
                    if(diffTime < 0 && Math.abs(diffTime) > MAX_TOLERATED_TIME_DIFF) {
                        // The check time is not restamped here. Only the background listener does
                        // that, once the server returns a state. Until then, each call with the
                        // rewound clock tries the refresh again, or is refused with -3 while one
                        // is already running.
                        refreshFreeTrial(new BackgroundRefreshFreeTrialListener());
                    } else {
                        updateSavedLastStateCheck();
                    }
                    // The trial still reads as ON_GOING locally. A refreshed server state only
                    // takes effect once it has been saved.
                    state = FreeTrialState.ON_GOING;
                }
                break;
            case NOT_STARTED:
            case EXPIRED:
                updateSavedLastStateCheck();
                break;
            default:
                state = null;
                updateSavedLastStateCheck();
                break;
        }
        return state;
    }

    /**
     * Returns the decoded start time in milliseconds, or -1 if none is stored or it cannot be
     * decoded.
     */
    public long getTimeStart() {
        String timeStartStr = getSharedPreference("TimeStart", null);
        return stringEncodedToLong(timeStartStr);
    }

    public long getTimeExpire() {
        String timeExpireStr = getSharedPreference("TimeExpire", null);
        return stringEncodedToLong(timeExpireStr);
    }

    /**
     * Failures are reported at once and synchronously: -3 if a task is already running, and -42 if
     * the UtilityBox check on the context fails. Otherwise the result arrives later on the UI
     * thread. The listener may be null.
     */
    public void activateFreeTrial(FreeTrialManagerListener listener) {
        if(currentTask != null) {
            if(listener != null) {
                listener.onFreeTrialError(-3, null);
            }
        } else if(!UtilityBox.isClariaZoomPlaystore(context)) {
            if(listener != null) {
                listener.onFreeTrialError(-42, null);
            }
        } else {
            currentTask = new FreeTrialTaskActivate(listener);

            Executor executor = Executors.newCachedThreadPool();
            currentTask.executeOnExecutor(executor);
        }
    }

    /**
     * Uses the same guards as activateFreeTrial but only fetches the current server info. It is
     * started from getFreeTrialState.
     */
    private void refreshFreeTrial(FreeTrialManagerListener listener) {
        if(currentTask != null) {
            if(listener != null) {
                listener.onFreeTrialError(-3, null);
            }
        } else if(!UtilityBox.isClariaZoomPlaystore(context)) {
            if(listener != null) {
                listener.onFreeTrialError(-42, null);
            }
        } else {
            currentTask = new FreeTrialTaskRefresh(listener);

            Executor executor = Executors.newCachedThreadPool();
            currentTask.executeOnExecutor(executor);
        }
    }

    /**
     * Built inside doInBackground for each task. The credential uses the first Google account that
     * UtilityBox finds on the device.
     */
    private static FreeTrialAPI getFreeTrialAPI(Context context) {
        final GoogleAccountCredential googleAccountCredential = GoogleAccountCredential.usingAudience(
                context, "server:client_id:YOUR_WEB_CLIENT_ID.apps.googleusercontent.com");
        googleAccountCredential.setSelectedAccountName(UtilityBox.getFirstGoogleAccount(context).name);

        FreeTrialAPI.Builder builder = new FreeTrialAPI.Builder(AndroidHttp.newCompatibleTransport(),
                new GsonFactory(), googleAccountCredential);
        builder.setApplicationName("sample-server");

        return CloudEndpointUtils.updateBuilder(builder).build();
    }

    private SharedPreferences getSharedPreferences() {
        // MODE_MULTI_PROCESS makes the platform reload the file when it changes in another
        // process.
        return context.getSharedPreferences("FreeTrial", Context.MODE_MULTI_PROCESS);
    }

    private String getSharedPreference(String key, String defaultValue) {
        return getSharedPreferences().getString(key, defaultValue);
    }

    private void setSharedPreference(String key, String value) {
        final SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(key, value);
        // apply writes asynchronously, and each key is written in its own edit.
        editor.apply();
    }

    /**
     * Returns -1 for null input, a null decode result or a non-integer. A stored -1 therefore
     * looks the same as a failure.
     */
    private int stringEncodedToInt(String stringEncoded) {
        int i = -1;
        if(stringEncoded != null) {
            String intDecodedStr = CryptMethodsClient.decode(stringEncoded);
            if(intDecodedStr != null) {
                try {
                    i = Integer.parseInt(intDecodedStr);
                } catch(Exception ex) {
                }
            }
        }
        return i;
    }

    private long stringEncodedToLong(String stringEncoded) {
        long l = -1;
        if(stringEncoded != null) {
            String longDecodedStr = CryptMethodsClient.decode(stringEncoded);
            if(longDecodedStr != null) {
                try {
                    l = Long.parseLong(longDecodedStr);
                } catch(Exception ex) {
                }
            }
        }
        return l;
    }

    /**
     * A missing or undecodable state counts as NOT_STARTED. A decoded number outside 0..2 gives
     * null.
     */
    private FreeTrialState getSavedState() {
        String statusStr = getSharedPreference("SavedState", null);
        FreeTrialState state;
        if(statusStr == null) {
            state = FreeTrialState.NOT_STARTED;
        } else {
            int stateInt = stringEncodedToInt(statusStr);
            if(stateInt == -1) {
                state = FreeTrialState.NOT_STARTED;
            } else {
                state = FreeTrialState.getByValue(stateInt);
            }
        }
        return state;
    }

    private void saveFreeTrialInfo(FreeTrialInfo info) {
        if(info != null) {
            // Values are stored exactly as received, still encoded. The getters decode them on
            // read.
            setSharedPreference("SavedState", info.getState());
            setSharedPreference("TimeStart", info.getTimeStart());
            setSharedPreference("TimeExpire", info.getTimeExpire());
        }
    }

    private long getSavedLastStateCheck() {
        // The default is the current time, so with no saved check the difference in
        // getFreeTrialState is about zero and no refresh starts.
        return getSharedPreferences().getLong("LastStateCheck", System.currentTimeMillis());
    }

    private void updateSavedLastStateCheck() {
        updateSavedLastStateCheck(System.currentTimeMillis());
    }

    private void updateSavedLastStateCheck(long timeMillis) {
        final SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putLong("LastStateCheck", timeMillis);
        // commit writes synchronously, unlike the apply in setSharedPreference.
        editor.commit();
    }

    public static FragmentScreen createFreeTrialActivationScreen(Context context, FragmentScreen fragmentScreenToLaunch) {
        return FreeTrialInformationDetailsScreen.createInstance(context, fragmentScreenToLaunch);
    }

    /**
     * The String progress values carry either the three encoded info fields or a single error code
     * from the background thread to the UI thread.
     */
    private abstract class AbstractFreeTrialTask extends AsyncTask<Void, String, FreeTrialInfo> {
        protected FreeTrialManagerListener listener = null;
        protected Intent resolveIntent = null;

        private AbstractFreeTrialTask(FreeTrialManagerListener listener) {
            this.listener = listener;
        }

        protected abstract FreeTrialInfo getFreeTrialInfo(FreeTrialAPI freeTrialAPI) throws Exception;

        @Override
        protected FreeTrialInfo doInBackground(Void... params) {
            final FreeTrialAPI freeTrialAPI = FreeTrialManager.getFreeTrialAPI(context);

            // Holds the last classified error. An unclassified exception leaves it unchanged, so
            // -42 remains only if no try was classified.
            int errorCode = -42;
            final int maxTries = 3;
            // A null result, a network error or an unknown exception leads to another try. Play
            // Services and auth errors break out of the loop at once.
            for(int i=0; i<maxTries; ++i) {
                try {
                    FreeTrialInfo freeTrialInfo = getFreeTrialInfo(freeTrialAPI);
                    if(freeTrialInfo != null) {
                        // Returns at the first non-null info. onProgressUpdate rebuilds the info
                        // on the UI thread from these three strings.
                        publishProgress(freeTrialInfo.getState(), freeTrialInfo.getTimeStart(), freeTrialInfo.getTimeExpire());
                        return freeTrialInfo;
                    }
                } catch(Exception ex) {
                    Log.w(TAG, "Exception while getting FreeTrialInfo", ex);

                    if(NETWORK_ERROR_EXCEPTIONS.contains(ex.getClass())) {
                        errorCode = -5;
                    } else if(BRIEF_NETWORK_ERROR_EXCEPTIONS.contains(ex.getClass())) {
                        errorCode = -4;
                    } else if(ex instanceof GooglePlayServicesAvailabilityIOException){
                        errorCode = -6;
                        break;
                    } else if(ex instanceof UserRecoverableAuthIOException){
                        errorCode = -7;
                        // Keeps the intent so the listener can let the user resolve the auth
                        // problem.
                        resolveIntent = ((UserRecoverableAuthIOException)ex).getIntent();
                        break;
                    } else {
                        AnalyticsWrapper.trackException(context, ex);
                    }
                }
            }

            // A single progress value marks a failure. Each path of doInBackground publishes
            // exactly once, which is what clears currentTask.
            publishProgress(errorCode+"");
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            int errorCode = -42;
            FreeTrialInfo freeTrialInfo = null;
            if(values != null) {
                if(values.length >= 3) {
                    freeTrialInfo = new FreeTrialInfo();
                    freeTrialInfo.setState(values[0]);
                    freeTrialInfo.setTimeStart(values[1]);
                    freeTrialInfo.setTimeExpire(values[2]);

                    // On success the decoded server state is used as the code. For example, a
                    // decoded "1" gives ON_GOING and activation, "2" is saved and then reported as
                    // error 2, and an undecodable state gives -1, which saves nothing.
                    errorCode = stringEncodedToInt(freeTrialInfo.getState());
                } else if(values.length > 0) {
                    errorCode = Integer.parseInt(values[0]);
                }
            }

            // Negative error codes match no state, so failures never overwrite the saved info. Any
            // state from 0 to 2 is saved.
            FreeTrialState state = FreeTrialState.getByValue(errorCode);
            if(state != null && freeTrialInfo != null) {
                saveFreeTrialInfo(freeTrialInfo);
            }

            if(listener != null) {
                if(state == FreeTrialState.ON_GOING) {
                    listener.onFreeTrialActivated();
                } else {
                    // NOT_STARTED (0) and EXPIRED (2) from the server also reach the listener as
                    // error codes.
                    switch(errorCode) {
                        case -42:
                            AnalyticsWrapper.trackEvent(context, "FreeTrial", "Error", "Cause", "Unknown");
                            break;
                        case -6:
                            AnalyticsWrapper.trackEvent(context, "FreeTrial", "Error", "Cause", "Outdated GMS");
                            break;
                        case -5:
                            AnalyticsWrapper.trackEvent(context, "FreeTrial", "Error", "Cause", "Network error");
                            break;
                        case -4:
                            AnalyticsWrapper.trackEvent(context, "FreeTrial", "Error", "Cause", "Brief network error");
                            break;
                        case -3:
                            AnalyticsWrapper.trackEvent(context, "FreeTrial", "Error", "Cause", "Task already performing");
                            break;
                        case -1:
                            AnalyticsWrapper.trackEvent(context, "FreeTrial", "Error", "Cause", "Time mismatch");
                            break;
                        case 2:
                            AnalyticsWrapper.trackEvent(context, "FreeTrial", "Error", "Cause", "Already expired");
                            break;
                        default:
                            AnalyticsWrapper.trackEvent(context, "FreeTrial", "Error", "Result Code", errorCode + "");
                            break;
                    }
                    listener.onFreeTrialError(errorCode, resolveIntent);
                }
            }
            // Clearing this on the UI thread lets the next activate or refresh start.
            currentTask = null;
        }
    }

    private class FreeTrialTaskActivate extends AbstractFreeTrialTask {
        private FreeTrialTaskActivate(FreeTrialManagerListener listener) {
            super(listener);
        }

        @Override
        protected FreeTrialInfo getFreeTrialInfo(FreeTrialAPI freeTrialAPI) throws Exception {
            // Sends the device's current time with the activation request.
            return freeTrialAPI.freeTrial().activate(System.currentTimeMillis()).execute();
        }
    }

    private class FreeTrialTaskRefresh extends AbstractFreeTrialTask {
        private FreeTrialTaskRefresh(FreeTrialManagerListener listener) {
            super(listener);
        }

        @Override
        protected FreeTrialInfo getFreeTrialInfo(FreeTrialAPI freeTrialAPI) throws Exception {
            return freeTrialAPI.freeTrial().refresh().execute();
        }
    }

    /**
     * On activation or any server state from 0 to 2, this restamps the last check to now. The
     * rewound clock then becomes the new baseline, so later getFreeTrialState calls stop
     * refreshing.
     */
    private class BackgroundRefreshFreeTrialListener implements FreeTrialManagerListener {
        @Override
        public void onFreeTrialActivated() {
            updateSavedLastStateCheck();
        }

        @Override
        public void onFreeTrialError(int resultCode, Intent resolveIntent) {
            // Only a known state from the server counts as a valid check
            switch(resultCode) {
                case 0:
                case 1:
                case 2:
                    updateSavedLastStateCheck();
                    break;
                default:
                    break;
            }
        }
    }
}
