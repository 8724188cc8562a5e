/*
 * Downloads a file from a URL on a background thread into a temporary file on external storage,
 * and separately parses such a file with SAX into a Road. The two parts share no state:
 * doInBackground writes the file, and a caller must then pass that file to fromKMLToRoad. That
 * method hands all element handling to KMLHandler and returns whatever Road it built.
 */
package com.garleza.gps.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.garleza.gps.utils.models.Road;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class KMLExtractor extends AsyncTask<String, Void, Void> {

	/**
	 * Kept as a field so onCancelled can disconnect a connection that is still open.
	 */
	private HttpURLConnection conn;
	
	@Override
	protected Void doInBackground(String... params) {
		String state = Environment.getExternalStorageState();
		// Without mounted external storage nothing is downloaded and the task ends normally.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			InputStream is = null;
			FileOutputStream out = null;
			try {
				URL url = new URL(params[0]);
				conn = (HttpURLConnection) url.openConnection();
				// Timeouts are in milliseconds: 10 s to connect and 5 s between reads.
				conn.setReadTimeout(5000);
				conn.setConnectTimeout(10000);
				conn.connect();
				File directory = new File(Environment.getExternalStorageDirectory() + "/ClariaGPS");
				if (!directory.exists()) {
					directory.mkdir();
				}
				is = conn.getInputStream();
				// Every run writes to the same temporary file, so a later download replaces an
				// earlier one.
				out = new FileOutputStream(new File(Environment.getExternalStorageDirectory() + "/ClariaGPS" + "/" + ".temp"));
		        byte[] buffer = new byte[4096];
		        if(is != null) {
			        // read returns -1 at end of stream, which ends the loop; each write copies
			        // only the bytes actually read.
			        for (int data = is.read(buffer); data >= 0; data = is.read(buffer)) {  
			            out.write(buffer, 0, data);
			        }
			        out.flush();
		        	is.close();
		        }
		        out.close();
			} catch (IOException e) {
				Log.e(KMLExtractor.class.getSimpleName(), "", e);
				// Cancelling makes the framework call onCancelled instead of onPostExecute, so a
				// caller can tell a failed download from a finished one.
				cancel(true);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						Log.e(KMLExtractor.class.getSimpleName(), "", e);
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						Log.e(KMLExtractor.class.getSimpleName(), "", e);
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		return null;
	}
	
	@Override
	protected void onCancelled() {
		if(conn != null) {
			conn.disconnect();
		}
		super.onCancelled();
	}
	
    /**
     * Parse errors are only logged, and the Road is returned in whatever state the handler
     * reached, possibly with no segments.
     */
    public static Road fromKMLToRoad(File f, Context context) {
    	KMLHandler handler = new KMLHandler(context);
        SAXParserFactory spf;
		try {
			spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true); // KMLHandler reads localName, which a parser fills only when namespace aware
			// the parsed file comes from the network, so external entities are never resolved
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser sp;
			sp = spf.newSAXParser();
			sp.parse(f, handler);
		} catch (ParserConfigurationException e) {
		   Log.e(KMLExtractor.class.getSimpleName(), "", e);
		} catch (SAXException e) {
		   Log.e(KMLExtractor.class.getSimpleName(), "", e);
		} catch (IOException e) {
		   Log.e(KMLExtractor.class.getSimpleName(), "", e);
		}
        return handler.mRoad;
    }

}
