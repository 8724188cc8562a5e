/*
 * Fetches a URL over HttpURLConnection and returns the whole response body as one string, or null
 * when the body is empty.
 */
package com.garleza.meteo.openweather.workers;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class PagesDownloader {

  public static InputStream downloadSomething(String address) throws IOException {
    URL url = new URL(address);
    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
    // For HTTP error statuses getInputStream throws an IOException, which propagates to download's
    // callers.
    return urlConnection.getInputStream();
  }

  public static String download(String urlString) throws IOException {
    StringBuilder webPage = new StringBuilder();
    BufferedReader in  = null;
    try {
      in  = new BufferedReader(new InputStreamReader(downloadSomething(urlString)));
      String line;
      // readLine strips line terminators, so lines are joined with no separator between them.
      while((line = in.readLine()) != null) {
        webPage.append(line);
      }
    } finally {
      if (in != null) {
        in.close();
      }
    }

    // An empty body yields null rather than "", so callers must handle null.
    return TextUtils.isEmpty(webPage.toString()) ? null : webPage.toString();
  }

}
