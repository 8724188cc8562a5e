/*
 * Stand-in for the ROM/store app's log-retrieval service (action com.garleza.action.RETRIEVE_LOGS),
 * which the settings' error report (about/FragmentLogsSender) starts. It writes the report file
 * (description, the dumped settings, this process's recent log) to the cache folder and answers
 * through the PendingIntent with its path.
 */
package com.garleza.settings.rom;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class LogsRetrieverService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		PendingIntent answer = intent.getParcelableExtra("com.garleza.extra.PENDING_INTENT");
		Intent result = new Intent();
		try {
			File file = new File(getCacheDir(), "logs_" + System.currentTimeMillis() + ".txt");
			FileWriter writer = new FileWriter(file);
			writer.write("description: " + intent.getStringExtra("com.garleza.extra.LOGS_DESCRIPTION") + "\n");
			writer.write("garleza apps only: " + intent.getBooleanExtra("com.garleza.extra.GARLEZA_APPS_ONLY", true) + "\n");
			ArrayList<String> configs = intent.getStringArrayListExtra("com.garleza.extra.LOGS_CONFIGS");
			if (configs != null) {
				for (String line : configs) writer.write(line + "\n");
			}
			writer.write(readLog());
			writer.close();
			result.putExtra("com.garleza.extra.LOGS_FILEPATH", file.getAbsolutePath());
		} catch (Exception e) {
			Log.e("LogsRetrieverService", "", e);
		}
		try {
			if (answer != null) answer.send(this, 0, result);
		} catch (PendingIntent.CanceledException e) {
			Log.e("LogsRetrieverService", "", e);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	private static String readLog() {
		StringBuilder log = new StringBuilder();
		try {
			Process process = new ProcessBuilder("logcat", "-d", "-t", "500").redirectErrorStream(true).start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) log.append(line).append('\n');
			reader.close();
		} catch (Exception e) {
			log.append("(no system log here)\n");
		}
		return log.toString();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
