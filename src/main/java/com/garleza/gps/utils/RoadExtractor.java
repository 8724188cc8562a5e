/*
 * Runs in the background: opens the address, feeds the answer to a KMLHandler through a SAX parser
 * and returns the road the handler built, or null after logging when the connection, the download
 * or the parsing fails.
 */
package com.garleza.gps.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.garleza.gps.utils.models.Road;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

/** Downloads a directions answer (XML) and reads it into a Road, as KMLExtractor.fromKMLToRoad does for a file. */
public class RoadExtractor extends AsyncTask<Void, Void, Road>
{
	private final String url;
	private final Context context;

	public RoadExtractor(String url, Context context)
	{
		this.url = url;
		this.context = context;
	}

	@Override
	protected Road doInBackground(Void... params)
	{
		KMLHandler handler = new KMLHandler(context);
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Reading may stall for 5 s and connecting for 10 s before the task gives up with
			// null.
			conn.setReadTimeout(5000);
			conn.setConnectTimeout(10000);
			try (InputStream is = conn.getInputStream())
			{
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true); // KMLHandler reads localName, which a parser fills only when namespace aware
				// Both external entity features are switched off, so the parser does not fetch
				// entities named in the answer.
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				spf.newSAXParser().parse(is, handler);
			}
		}
		catch (Exception e)
		{
			Log.e(RoadExtractor.class.getSimpleName(), "", e);
			return null;
		}
		finally
		{
			if (conn != null)
			{
				conn.disconnect();
			}
		}
		return handler.mRoad;
	}
}
