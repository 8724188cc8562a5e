/*
 * Fetches a URL over HttpURLConnection and returns its body as one string. downloadSomething
 * prepares the connection and opens the response stream, and download reads that stream and closes
 * it.
 */
package com.garleza.audioreader.downloader.workers;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

public class PagesDownloader {
    private static final String TAG = PagesDownloader.class.getName();

    public static String download(String link, Map<String, String> postDatas) throws IOException {
        return download(link, null, postDatas);
    }

    public static String download(String link, String customUserAgent, Map<String, String> postDatas) throws IOException {
        Log.d(TAG, "download: link >"+link+"<");
        String resultCode="";
        // fetches url source text
        StringBuilder builder = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            // readLine drops line breaks, so a body of a, newline, b comes back as ab.
            bufferedReader = new BufferedReader(new InputStreamReader(downloadSomething(link, customUserAgent, postDatas)));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
            }
        } finally {
            // Closing in finally releases the stream even when reading throws; the IOException
            // still reaches the caller.
            if (bufferedReader != null)
                bufferedReader.close();
        }
        // An empty body is reported as null rather than as an empty string.
        if (TextUtils.isEmpty(builder.toString()))
            resultCode = null;
        else
            resultCode = builder.toString();
        return resultCode;
    }

    public static InputStream downloadSomething(String link, String customUserAgent, Map<String, String> postDatas) throws IOException {
        URL url = new URL(link);
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        if (customUserAgent != null)
            httpURLConnection.setRequestProperty("User-Agent", customUserAgent);
        // Any non-empty map switches the request to POST, but its entries are sent as request
        // headers, not as a body.
        if (postDatas != null && postDatas.size() >= 1) {
            httpURLConnection.setRequestMethod("POST");
            for (Map.Entry<String, String> entry : postDatas.entrySet())
                httpURLConnection.setRequestProperty(entry.getKey(), entry.getValue());
        }
        Locale locale = Locale.getDefault();
        // For example en-US; a locale with no country gives en- with nothing after the dash.
        httpURLConnection.setRequestProperty("Accept-Language", locale.getLanguage() + "-" + locale.getCountry());
        // Opening the stream performs the request; HttpURLConnection throws an IOException here
        // for HTTP error responses.
        return httpURLConnection.getInputStream();
    }
}
