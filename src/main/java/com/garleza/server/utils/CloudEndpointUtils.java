package com.garleza.server.utils;

import com.google.api.client.googleapis.services.AbstractGoogleClient;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;

/**
 * Points the generated Cloud Endpoints clients at the server named by the setting {@link #SERVER_URL_PROPERTY}
 * (a base URL such as http://host:port/); without it the clients keep their built-in root URL.
 */
public class CloudEndpointUtils {

	/** Setting (system property) holding the base URL of the product's server. */
	public static final String SERVER_URL_PROPERTY = "garleza.server.url";

	/** @return the base URL of the product's server, ending with '/', or null if none is set */
	public static String getServerUrl() {
		String url = System.getProperty(SERVER_URL_PROPERTY);
		if (url == null || url.isEmpty()) {
			return null;
		}
		return url.endsWith("/") ? url : url + "/";
	}

	/**
	 * Updates the builder's root URL when a server is set; requests are then sent uncompressed,
	 * as a plain HTTP server reads them.
	 */
	public static <B extends AbstractGoogleClient.Builder> B updateBuilder(B builder) {
		String serverUrl = getServerUrl();
		if (serverUrl != null) {
			builder.setRootUrl(serverUrl + "_ah/api/");
			builder.setGoogleClientRequestInitializer(new GoogleClientRequestInitializer() {
				@Override
				public void initialize(AbstractGoogleClientRequest<?> request) {
					request.setDisableGZipContent(true);
				}
			});
		}
		return builder;
	}
}
