package com.garleza.server;

import com.garleza.server.utils.CloudEndpointUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Opens a session on the product's server (POST {server}/session) and hands the session id on as the
 * authentication header of the later requests. Without a server setting, no session can be opened.
 */
public class SessionManagerClient {

	private static final String SESSION_HEADER = "Session-ID";

	private String sessionId = null;

	/** @return true if the server gave a session id */
	public boolean connect() {
		sessionId = null;
		String serverUrl = CloudEndpointUtils.getServerUrl();
		if (serverUrl == null) {
			return false;
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + "session").openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.getOutputStream().close();
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				String line = reader.readLine();
				reader.close();
				if (line != null && !line.trim().isEmpty()) {
					sessionId = line.trim();
				}
			}
			connection.disconnect();
		} catch (IOException e) {
			sessionId = null;
		}
		return sessionId != null;
	}

	/** @return the headers that authenticate a request of the current session (empty when not connected) */
	public HashMap<String, String> getAuthentificationHeaders() {
		HashMap<String, String> headers = new HashMap<String, String>();
		if (sessionId != null) {
			headers.put(SESSION_HEADER, sessionId);
		}
		return headers;
	}
}
