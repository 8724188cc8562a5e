/*
 * Tracks how many cloud OCR credits remain for this device through a token kept in private
 * SharedPreferences. The stored token has the form encoded;unreported: the encoded part decodes to
 * a device id followed by the remaining credits, and reads check the id against this device and
 * subtract the count of uses not yet reported. performBackgroundRefresh runs an AsyncTask that
 * sends the device id and current token to the server, stores the token it returns, and reports
 * each state change to the registered listener. release() cancels that task and drops the
 * listener.
 */
package com.garleza.ocrion;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.appspot.garleza_server.cloudVisionAPI.CloudVisionAPI;
import com.appspot.garleza_server.cloudVisionAPI.model.CloudVisionInfo;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.json.gson.GsonFactory;
import com.garleza.server.SessionManagerClient;
import com.garleza.server.utils.CloudEndpointUtils;
import com.garleza.server.utils.CryptMethodsClient;
import com.garleza.utilities.UtilityBox;

import java.io.EOFException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CloudVisionManager {
	private static final String TAG = CloudVisionManager.class.getSimpleName();
	
	private static final String SHARED_PREFERENCES_NAME = "CloudVision";
	private static final String PREFERENCES_REACHED_ZERO_CREDITS = "ReachedZeroCredits";
	private static final String PREFERENCES_TOKEN = "Token";
	
	/**
	 * Matched by exact class through contains(e.getClass()), so subclasses of these exceptions are
	 * not recognized.
	 */
	private static final List<Class<? extends IOException>> NETWORK_ERROR_EXCEPTIONS = Arrays.asList(ConnectException.class, SocketException.class, SocketTimeoutException.class);
	private static final List<Class<? extends IOException>> BRIEF_NETWORK_ERROR_EXCEPTIONS = Arrays.asList(GoogleJsonResponseException.class, EOFException.class);
	
	public interface CloudVisionRefreshListener {
		public void onCloudVisionRefreshStateChanged(CloudVisionRefreshState state);
	}
	
	public enum CloudVisionRefreshState {
		NOT_STARTED,
		IN_PROGRESS,
		FINISHED,
		ERROR
	}
	
	private Context context = null;
	
	
	private CloudVisionRefreshState refreshState = CloudVisionRefreshState.NOT_STARTED;
	private CloudVisionRefreshListener listener = null;

	private CloudVisionCreditRefreshTask refreshTask = null;
	
	public CloudVisionManager(Context context) {
		this.context = context;
	}
	
	public void release() {
		if( refreshTask != null) {
			// cancel(true) may interrupt a running refresh; clearing the field lets a later
			// performBackgroundRefresh start a new task.
			refreshTask.cancel(true);
			refreshTask = null;
		}
		listener = null;
	}
	
	public CloudVisionRefreshState getRefreshState() {
		return refreshState;
	}
	
	public void setBackgroundRefreshListener(CloudVisionRefreshListener listener) {
		this.listener = listener;
		// The new listener hears the current state at once, so one registered after a refresh has
		// ended still learns the result.
		notifyListenerState();
	}
	
	public void performBackgroundRefresh(CloudVisionRefreshListener listener) {
		setBackgroundRefreshListener(listener);
		// Once started, refreshTask is cleared only by release(), so later calls just swap the
		// listener. Shutting the executor down right after submission still lets the queued task
		// run, then ends its single thread.
		if(refreshTask == null) {
			ExecutorService executor = Executors.newSingleThreadExecutor();
			refreshTask = new CloudVisionCreditRefreshTask();
			refreshTask.executeOnExecutor(executor);
			executor.shutdown();
		}
	}
	
	public boolean hasBeenInitialized() {
		String token = getToken();
		return token != null && !token.isEmpty();
	}
	
	public int getRemainingUses() {
		String decodedToken = getDecodedToken();
		// Returns 0 unless the decoded token starts with this device's id. Decoded "<id>;50" with
		// stored "<encoded>;3" gives 50 - 3 = 47; the result can go negative when unreported uses
		// exceed the remaining count, and a non-numeric count gives 0.
		if(isCorrectImei(decodedToken)) {
			StringTokenizer stringTokenizer = new StringTokenizer(decodedToken, ";");
			if(stringTokenizer != null && stringTokenizer.countTokens() >= 2) {
				stringTokenizer.nextToken();
				String remainingUsesStr = stringTokenizer.nextToken();
				try {
					int remainingUses = Integer.parseInt(remainingUsesStr);
					return remainingUses - getUsedCreditsUnreported();
				}
				catch (Exception e) {}
			}
		}
		return 0;
	}
	
	public int getUsedCreditsUnreported() {
		String token = getToken();
		// Reads the second field of the raw stored token; an empty token, or one with no ';', has
		// fewer than two fields and gives 0.
		StringTokenizer stringTokenizer = new StringTokenizer(token, ";");
		if(stringTokenizer != null && stringTokenizer.countTokens() >= 2) {
			stringTokenizer.nextToken();
			String usedCreditsStr = stringTokenizer.nextToken();
			try {
				return Integer.parseInt(usedCreditsStr);
			}
			catch(Exception e) {}
		}
		return 0;
	}
	
	public void notifyCreditUsed() {
		notifyCreditsUsed(1);
	}
	
	public void cancelCreditUsedNotification() {
		notifyCreditsUsed(-1);
	}
	
	public boolean hasReachedZeroCredits() {
		return getSharedPreferences().getBoolean(CloudVisionManager.PREFERENCES_REACHED_ZERO_CREDITS, false);
	}
	
	public void setReachedZeroCreditsNotified() {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		// With the key removed, hasReachedZeroCredits falls back to its default of false.
		editor.remove(CloudVisionManager.PREFERENCES_REACHED_ZERO_CREDITS);
		editor.commit();
	}
	
	protected SharedPreferences getSharedPreferences() {
		return context.getSharedPreferences(CloudVisionManager.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
	
	protected String getToken() {
		return getSharedPreferences().getString(PREFERENCES_TOKEN, "");
	}
	
	protected void setToken(String token) {
		// A null or empty token is ignored, so an empty server reply keeps the previous token
		// while the refresh is still reported FINISHED.
		if(token != null && !token.isEmpty()) {
			SharedPreferences.Editor editor = getSharedPreferences().edit();
			editor.putString(PREFERENCES_TOKEN, token);
			editor.commit();
		}
	}

	protected String getOriginalToken() {
		String token = getToken();
		if(!token.isEmpty()) {
			StringTokenizer stringTokenizer = new StringTokenizer(token, ";");
			// With two or more fields only the first is kept; a token fresh from the server with
			// no ';' is returned whole.
			if(stringTokenizer != null && stringTokenizer.countTokens() >= 2) {
				token = stringTokenizer.nextToken();
			}
		}
		else {
			token = "";
		}
		return token;
	}
	
	protected String getDecodedToken() {
		String originalToken = getOriginalToken();
		// Decoding is skipped for an empty token, whose empty result then fails isCorrectImei.
		return (!originalToken.isEmpty()?CryptMethodsClient.decode(originalToken):"");
	}
	
	protected boolean isCorrectImei(String decodedToken) {
		boolean correctImei = false;
		StringTokenizer stringTokenizer = new StringTokenizer(decodedToken, ";");
		if(stringTokenizer != null && stringTokenizer.countTokens() > 0) {
			String imei = stringTokenizer.nextToken();
			if(imei != null && imei.equals(UtilityBox.getDeviceId(context))) {
				correctImei = true;
			}
		}
		return correctImei;
	}
	
	/**
	 * Rewrites the token as original;used, with the unreported count moved by nbUses and clamped
	 * at 0, so a cancel at 0 stays 0. Stored "abc;2" with 3 decoded credits: old remaining 1, used
	 * becomes 3, token "abc;3", new remaining 0, so the flag is set, and only on that crossing
	 * from above 0.
	 */
	protected void notifyCreditsUsed(int nbUses) {
		String originalToken = getOriginalToken();
		if(originalToken != null && !originalToken.isEmpty()) {
			int oldRemainingUses = getRemainingUses();
			int usedCredits = Math.max(0, getUsedCreditsUnreported() + nbUses);
			setToken(originalToken + ";" + usedCredits);
			if(oldRemainingUses > 0) {
				int newRemainingUses = getRemainingUses();
				if(newRemainingUses <= 0) {
					setReachedZeroCredits();
				}
			}
		}
	}
	
	protected void setRefreshState(CloudVisionRefreshState refreshState) {
		this.refreshState = refreshState;
		notifyListenerState();
	}
	
	protected void notifyListenerState() {
		// The local copy keeps the null check and the call on the same object even if release()
		// clears the field meanwhile; during a refresh the callback runs on the task's worker
		// thread.
		CloudVisionRefreshListener currentListener = listener;
		if(currentListener != null) {
			currentListener.onCloudVisionRefreshStateChanged(refreshState);
		}
	}

	protected void setReachedZeroCredits() {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putBoolean(CloudVisionManager.PREFERENCES_REACHED_ZERO_CREDITS, true);
		editor.commit();
	}
	
	
	protected CloudVisionAPI getCloudVisionAPI() {
		final SessionManagerClient sessionManager = new SessionManagerClient();
		boolean isConnected = false;
		// Up to three connect attempts, stopping at the first success; if all fail, null is
		// returned and the task reports ERROR.
		for(int i = 0 ; i < 3 ; i ++) {
			Log.i(CloudVisionManager.TAG, "SessionManagerClient connect attempt n°" + (i+1) + "...");
			if(sessionManager.connect()) {
				Log.i(CloudVisionManager.TAG, "SessionManagerClient connect attempt n°" + (i+1) + "... Done !");
				isConnected = true;
				break;
			}
		}
		CloudVisionAPI api = null;
		if(isConnected) {
		    HttpRequestInitializer httpRequestInitializer =new HttpRequestInitializer() {
		        @Override
		        public void initialize(HttpRequest req) throws IOException {
		                // Headers are taken from the session each time a request is initialized.
		                req.getHeaders().putAll(sessionManager.getAuthentificationHeaders());
		        }
		     };

		    CloudVisionAPI.Builder apiBuilder = new CloudVisionAPI.Builder(AndroidHttp.newCompatibleTransport(),new GsonFactory(),httpRequestInitializer);
		    apiBuilder.setApplicationName("garleza-server");
		    api = CloudEndpointUtils.updateBuilder(apiBuilder).build();
		}
		return api;
	}
	
	private class CloudVisionCreditRefreshTask extends AsyncTask<Void, CloudVisionInfo, CloudVisionInfo> {
		@Override
		protected CloudVisionInfo doInBackground(Void... params) {
			Log.d(CloudVisionManager.TAG, "Starting CloudVision credits refresh task...");
			setRefreshState(CloudVisionRefreshState.IN_PROGRESS);
			CloudVisionAPI api = getCloudVisionAPI();
			CloudVisionInfo cloudVisionInfosRefreshed = null;
			if(api != null) {
				CloudVisionInfo oldCloudVisionInfos = new CloudVisionInfo();
				oldCloudVisionInfos.setImei(UtilityBox.getDeviceId(context));
				oldCloudVisionInfos.setToken(getToken());
				// Up to three calls; a null reply or any IOException moves on to the next attempt,
				// whichever catch branch is taken.
				for(int i = 0 ; i < 3 ; i ++) {
					try {
						cloudVisionInfosRefreshed = api.cloudVision().refreshCloudVisionInfo(oldCloudVisionInfos).execute();
						if(cloudVisionInfosRefreshed != null) {
							break;
						}
					}
					catch (IOException e) {
						Log.e(CloudVisionManager.TAG, "IOException while retrieving CloudVisionInfo", e);
						// Cleared so that an exception on the last attempt leaves the result null
						// and the task reports ERROR.
						cloudVisionInfosRefreshed = null;
						if(CloudVisionManager.NETWORK_ERROR_EXCEPTIONS.contains(e.getClass())) {
							//Do nothing
						}
						else if(CloudVisionManager.BRIEF_NETWORK_ERROR_EXCEPTIONS.contains(e.getClass())) {
							//Do nothing
						}
						else {
							//Do nothing
						}
					}
				}
				if(cloudVisionInfosRefreshed != null) {
					Log.d(CloudVisionManager.TAG, "Starting CloudVision credits refresh task... Finished !");
					setToken(cloudVisionInfosRefreshed.getToken());
					setRefreshState(CloudVisionRefreshState.FINISHED);
				}
				else {
					Log.d(CloudVisionManager.TAG, "Starting CloudVision credits refresh task... error :'(");
					setRefreshState(CloudVisionRefreshState.ERROR);
				}
			}
			else {
				setRefreshState(CloudVisionRefreshState.ERROR);
			}
			return cloudVisionInfosRefreshed;
		}
		
		@Override
		protected void onProgressUpdate(CloudVisionInfo... values) {
			super.onProgressUpdate(values);
		}
	}
}
