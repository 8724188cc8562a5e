/*
 * Collects a log bundle from a separate service and uploads it to a server, reporting each step on
 * screen and by audio. On creation it registers a broadcast receiver under a one-off action. It
 * then starts a retrieval service, passing a PendingIntent for that action, the apps-only flag, an
 * optional description and a dump of selected settings. When the receiver gets a file path, an
 * AsyncTask opens a session, asks the server for an upload URL and posts the file as multipart
 * data. Every outcome goes through updateProgress, which stores the state, refreshes the text and
 * drops the receiver; the YES key closes the screen only once a final state is reached.
 */
package com.garleza.settings.about;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.loading.FragmentScreenLoading;
import com.garleza.providers.ParametersInstance;
import com.garleza.providers.GarlezaParameters;
import com.garleza.server.SessionManagerClient;
import com.garleza.server.utils.CloudEndpointUtils;
import com.garleza.settings.R;
import com.garleza.utilities.UtilityBox;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;

public class FragmentLogsSender extends FragmentScreenLoading {
	
	private static final String TAG = FragmentLogsSender.class.getSimpleName();
	
	/**
	 * Settings whose current values are written as "name = value" lines into the retrieval
	 * request, so the log bundle records the user's configuration.
	 */
	protected static final GarlezaParameters[] DUMPED_GARLEZA_PARAMETERS = {
		GarlezaParameters.BLIND_MODE,
		GarlezaParameters.VI_KEYBOARD_MODE,
		GarlezaParameters.T2S_ACTIVATED,
		GarlezaParameters.T2S_BLOCKED,
		GarlezaParameters.MENU_LANGUAGE,
		GarlezaParameters.MENU_T2S_PACKAGE_NAME,
		GarlezaParameters.T2S_LANGUAGE_1,
		GarlezaParameters.T2S_PACKAGE_NAME_1,
		GarlezaParameters.VOICE_RECOGNITION_LANGUAGE,
		GarlezaParameters.T2S_MUTE,
		GarlezaParameters.TEXTSIZE_PORTRAIT,
		GarlezaParameters.TEXTSIZE_LANDSCAPE
	};
	
	/**
	 * Sent to the retrieval service as its apps-only flag; the no-argument constructor keeps the
	 * default true.
	 */
	protected boolean garlezaAppsOnly = true;
	/**
	 * Optional text sent with the request; null or empty means the extra is left out.
	 */
	protected String logsDescription = null;
	
	/**
	 * Non-null only while waiting for the retrieval reply; updateProgress and onDestroy unregister
	 * it and then null it, so it is never unregistered twice.
	 */
	protected LogsRetrieverReceiver logsRetrieverReceiver = null;
	/**
	 * Non-null while an upload runs; it keeps a second upload from starting and lets onDestroy
	 * cancel the running one.
	 */
	protected LogsUploader logsUploader = null;
	
	/**
	 * RETRIEVING_LOGS and UPLOADING are in-progress states; the others are final states in which
	 * YES closes the screen. UPLOADING has no message in updateDisplay, so the previous text stays
	 * shown.
	 */
	enum ProgressState { RETRIEVING_LOGS, UPLOADING, ERROR, ERROR_LOGS_NOT_CREATED, ERROR_CONNECTION, ERROR_STORE_OUTDATED, FINISHED };
	protected ProgressState currentProgressState = ProgressState.RETRIEVING_LOGS;

	public static FragmentLogsSender createInstance(boolean garlezaAppsOnly, String logsDescription) {
		return new FragmentLogsSender(-2, garlezaAppsOnly, logsDescription);
	}

	public FragmentLogsSender() {
		super();
	}
	
	public FragmentLogsSender(int title, boolean garlezaAppsOnly, String logsDescription) {
		super(title);
		this.garlezaAppsOnly = garlezaAppsOnly;
		this.logsDescription = logsDescription;
	}
	
	/**
	 * Handles the reply broadcast from the retrieval service: a reply carrying the file path extra
	 * moves on to the upload, and any other reply marks the report as failed.
	 */
	class LogsRetrieverReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null && intent.hasExtra("com.garleza.extra.LOGS_FILEPATH")) {
				onLogsRetrieveFinished(intent.getStringExtra("com.garleza.extra.LOGS_FILEPATH"));
			} else {
				onLogsRetrieveFailed();
			}
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logsRetrieverReceiver = new LogsRetrieverReceiver();
		// The random suffix makes the action unique to this fragment instance, so only this
		// instance's receiver matches the reply.
		String responseAction = "com.garleza.action.RETRIEVE_LOGS_FINISHED." + UUID.randomUUID().toString();
		parent.registerReceiver(logsRetrieverReceiver, new IntentFilter(responseAction));
		Intent responseBroadcast = new Intent(responseAction);
		responseBroadcast.setPackage(parent.getPackageName());
		// The retrieval service fires this PendingIntent to send its reply, restricted to this
		// app's package, back to the receiver registered above.
		PendingIntent responseIntent = PendingIntent.getBroadcast(parent, 0, responseBroadcast, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Intent logcatRetrieveIntent = new Intent("com.garleza.action.RETRIEVE_LOGS");
		logcatRetrieveIntent.setPackage(parent.getPackageName());
		logcatRetrieveIntent.putExtra("com.garleza.extra.PENDING_INTENT", responseIntent);
		logcatRetrieveIntent.putExtra("com.garleza.extra.GARLEZA_APPS_ONLY", garlezaAppsOnly);
		if(logsDescription != null && !logsDescription.isEmpty()) {
			logcatRetrieveIntent.putExtra("com.garleza.extra.LOGS_DESCRIPTION", logsDescription);
		}
		// Builds one line per listed setting, reading the stored value with the setting's default
		// as fallback, e.g. "name = true" for a boolean; a type outside the five cases leaves just
		// "name = ".
		if(DUMPED_GARLEZA_PARAMETERS != null) {
			ArrayList<String> config = new ArrayList<String>();
			for(GarlezaParameters parameter : DUMPED_GARLEZA_PARAMETERS) {
				String configLine = parameter.getName();
				configLine += " = ";
				switch(parameter.getType()) {
					case BOOLEAN : configLine += ParametersInstance.getBooleanParameter(parent, parameter, parameter.getBooleanDefaultValue()); break;
					case FLOAT : configLine += ParametersInstance.getFloatParameter(parent, parameter, parameter.getFloatDefaultValue()); break;
					case INTEGER : configLine += ParametersInstance.getIntParameter(parent, parameter, parameter.getIntDefaultValue()); break;
					case LONG : configLine += ParametersInstance.getLongParameter(parent, parameter, parameter.getLongDefaultValue()); break;
					case STRING : configLine += ParametersInstance.getStringParameter(parent, parameter, parameter.getStringDefaultValue()); break;
					default : break;
				}
				config.add(configLine);
			}
			// The list extra is added only when it holds lines, which the non-empty settings array
			// above guarantees.
			if(config.size() > 0) {
				logcatRetrieveIntent.putExtra("com.garleza.extra.LOGS_CONFIGS", config);
			}
		}
		// startService returns null when no service resolves for the intent; since no reply can
		// then come, the state jumps to the store error, which also unregisters the receiver.
		ComponentName serviceName = parent.startService(logcatRetrieveIntent);
		// No service handles the logs retrieval: the store app is outdated
		if(serviceName == null) {
			updateProgress(ProgressState.ERROR_STORE_OUTDATED);
		}
		// Shows the current state's message; if the view is not built yet, nothing appears here
		// and onCreateView calls this again.
		updateDisplay();
	}
	
	@Override
	public void onDestroy() {
		// Unregistering before super keeps a late reply from reaching a destroyed fragment.
		// Cancelling the task makes AsyncTask skip onPostExecute, so the finished upload won't
		// touch the screen.
		if(logsRetrieverReceiver != null) {
			parent.unregisterReceiver(logsRetrieverReceiver);
			logsRetrieverReceiver = null;
		}
		if(logsUploader != null) {
			logsUploader.cancel(true);
			logsUploader = null;
		}
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		updateDisplay();
		return view;
	}
	
	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		super.handleKeyEvent(event);
		// YES does nothing while logs are being retrieved or uploaded; in any final state it
		// closes the screen with the count from getFinishCurrentFragmentCountOnPressNo.
		switch(event) {
			case YES :
				if(
					currentProgressState == ProgressState.FINISHED || 
					currentProgressState == ProgressState.ERROR || 
					currentProgressState == ProgressState.ERROR_LOGS_NOT_CREATED || 
					currentProgressState == ProgressState.ERROR_CONNECTION || 
					currentProgressState == ProgressState.ERROR_STORE_OUTDATED
				) {
					parent.finishCurrentFragment(getFinishCurrentFragmentCountOnPressNo());
				}
				break;
				
			default : break;
		}
	}
	
	/**
	 * A null or empty path is treated like a failed retrieval, and the null check on logsUploader
	 * keeps a repeated reply from launching a second upload.
	 */
	public void onLogsRetrieveFinished(String logFilepath) {
		if(logFilepath != null && !logFilepath.isEmpty()) {
			updateProgress(ProgressState.UPLOADING);
			if(logsUploader == null) {
				logsUploader = new LogsUploader(logFilepath);
				// Running on its own thread pool instead of AsyncTask's default serial executor
				// keeps the upload from queueing behind other tasks.
				Executor executor = Executors.newCachedThreadPool();
				logsUploader.executeOnExecutor(executor);
			}
		} else {
			onLogsRetrieveFailed();
		}
	}
	
	public void onLogsRetrieveFailed() {
		updateProgress(ProgressState.ERROR);
	}
	
	/**
	 * Redraws only when the state changes, so setting the same state again does not replay the
	 * message. The receiver is dropped on every call, since by the time any state is set the
	 * retrieval step is over.
	 */
	public void updateProgress(ProgressState progress) {
		if(progress != currentProgressState) {
			currentProgressState = progress;
			updateDisplay();
		}
		if(logsRetrieverReceiver != null) {
			parent.unregisterReceiver(logsRetrieverReceiver);
			logsRetrieverReceiver = null;
		}
	}
	
	public void updateDisplay() {
		// scrollContentView is null until the view exists; then nothing is shown or spoken. Each
		// message array needs at least two strings: both are passed to setTextContent, and the
		// second is also read aloud.
		if(scrollContentView != null) {
			String[] message = null;
			switch(currentProgressState) {
			case RETRIEVING_LOGS:
				message = parent.getResources().getStringArray(R.array.garleza_settings_send_error_report_progress_loading);
				break;
				
			case ERROR_CONNECTION:
				message = parent.getResources().getStringArray(R.array.garleza_settings_send_error_report_progress_error_connection);
				break;
				
			case ERROR:
			case ERROR_LOGS_NOT_CREATED:
				message = parent.getResources().getStringArray(R.array.garleza_settings_send_error_report_progress_error);
				break;
				
			case FINISHED:
				message = parent.getResources().getStringArray(R.array.garleza_settings_send_error_report_progress_finished);
				break;
				
			case ERROR_STORE_OUTDATED:
				message = parent.getResources().getStringArray(R.array.garleza_settings_send_error_report_progress_error_store);
				break;
				
			default : break;
			}
			
			if(message != null) {
				setTextContent(message[0], message[1], UtilityBox.READ_MODE.PARAGRAPH);
				launchAudioTask(52, message[1], true, false);
			}
		}
	}

	@Override
	public int getFinishCurrentFragmentCountOnPressNo() {
		// Count passed to finishCurrentFragment when YES closes this screen from a final state.
		return 4;
	}

	/**
	 * Runs the connection, URL lookup and upload off the UI thread; doInBackground returns a final
	 * state, which onPostExecute applies on the UI thread.
	 */
	class LogsUploader extends AsyncTask<Void,ProgressState,ProgressState> {
		
		protected String logFilepath;
		protected SessionManagerClient sessionManager = null;
		
		public LogsUploader(String logFilepath) {
			this.logFilepath = logFilepath;
			// One session per task: connect() logs it in, and its authentication headers are
			// reused for both the URL lookup and the upload.
			sessionManager = new SessionManagerClient();
		}
		
		@Override
		protected ProgressState doInBackground(Void... params) {
			ProgressState state = null;
			File logsFile = new File(logFilepath);
			if(!logsFile.exists()) {
				state = ProgressState.ERROR_LOGS_NOT_CREATED;
			} else {
				boolean isConnected = connect();
				if(!isConnected) {
					state = ProgressState.ERROR_CONNECTION;
				} else {
					Log.i(TAG, "Getting upload URL...");
					String uploadUrl = getUploadUrl();
					Log.i(TAG, "Getting upload URL... Done : " + uploadUrl);
					if(uploadUrl != null && !uploadUrl.isEmpty()) {
						Log.i(TAG, "Uploading...");
						HttpClient httpclient = new DefaultHttpClient();
						try {
							HttpPost httppost = new HttpPost(uploadUrl);
							MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
							// The device id goes as a text part next to the file part named
							// "uploadedFile".
							multipartEntityBuilder.addTextBody("imei", UtilityBox.getDeviceId(parent));
							multipartEntityBuilder.addBinaryBody("uploadedFile", logsFile);
							httppost.setEntity(multipartEntityBuilder.build());
							HashMap<String,String> authentificationHeaders = sessionManager.getAuthentificationHeaders();
							for(String headerName : authentificationHeaders.keySet()) {
								httppost.addHeader(headerName, authentificationHeaders.get(headerName));
							}
							HttpResponse response = httpclient.execute(httppost);
							Log.i(TAG, "Uploading... Done !");
							Log.i(TAG, "Server response : " + response.getStatusLine().getStatusCode());
							// Only 200 counts as success; a 201 or a 500 both end as ERROR.
							switch(response.getStatusLine().getStatusCode()) {
							case HttpStatus.SC_OK:
								return ProgressState.FINISHED;
								
							default:
								return ProgressState.ERROR;
							}
						} catch(FileNotFoundException e) {
							Log.e(TAG,"FileNotFoundException while uploading logs file",e);
						} catch(ClientProtocolException e) {
							Log.e(TAG,"ClientProtocolException while uploading logs file",e);
						} catch(IOException e) {
							Log.e(TAG,"IOException while uploading logs file",e);
						} finally {
							// Runs whether the post returned or threw, including after the returns
							// inside the try, so the client's connections are always released.
							httpclient.getConnectionManager().shutdown();
						}
						// Reached only after one of the catches above has logged an exception.
						state = ProgressState.ERROR;
					} else {
						state = ProgressState.ERROR_CONNECTION;
					}
				}
			}
			return state;
		}
		
		@Override
		protected void onPostExecute(ProgressState result) {
			super.onPostExecute(result);
			updateProgress(result);
			// Clearing the field lets a later reply start a new upload and keeps onDestroy from
			// cancelling a task that has already finished.
			logsUploader = null;
		}
		
		/**
		 * Tries the session connect up to three times with no pause between tries, stopping at the
		 * first success.
		 */
		private boolean connect() {
			boolean isConnected = false;
			for(int i = 0; i < 3; i++) {
				Log.i(TAG, "SessionManagerClient connect attempt n°" + (i+1) + "...");
				if(sessionManager.connect()) {
					Log.i(TAG, "SessionManagerClient connect attempt n°" + (i+1) + "... Done !");
					isConnected = true;
					break;
				}
			}
			return isConnected;
		}
		
		/**
		 * Sends an authenticated GET to "logs_retriever" under the configured server URL, or a
		 * fixed base when none is set. It joins the response lines with no separators into the
		 * URL. A failure is logged and the method returns whatever was read before it, which is
		 * empty if nothing was read.
		 */
		private String getUploadUrl() {
			String uploadUrl = "";
			try {
				String serverUrl = CloudEndpointUtils.getServerUrl();
				URL url = new URL((serverUrl != null ? serverUrl : "http://server.example/") + "logs_retriever");
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");
				HashMap<String,String> authentificationHeaders = sessionManager.getAuthentificationHeaders();
				for(String headerName : authentificationHeaders.keySet()) {
					connection.addRequestProperty(headerName, authentificationHeaders.get(headerName));
				}
				// The device id is also sent here, as an IMEI request header.
				connection.addRequestProperty("IMEI", UtilityBox.getDeviceId(parent));
				BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				try {
					String serverResponse;
					while((serverResponse=br.readLine())!= null){
						uploadUrl += serverResponse;
					}
				} finally {
					br.close();
				}
			} catch (MalformedURLException e) {
				Log.e(TAG,"MalformedURLException while getting upload URL",e);
			} catch (IOException e) {
				Log.e(TAG,"IOException while getting upload URL",e);
			}
			return uploadUrl;
		}
		
	}

}
