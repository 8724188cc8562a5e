/*
 * Fetches the country list from the server's getCountryList.php on its own thread and reports to a
 * FoldersLoadingHandler. run joins the response lines, splits them into country names and posts
 * message 1 with the list one second later. If anything throws, it posts message 0 at once
 * instead.
 */
package com.garleza.news.connection;

import android.util.Log;

import com.garleza.news.fragments.FragmentFoldersLoading;
import com.garleza.news.utils.NewsHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class GetCountryFromServer extends Thread {

	private final static String TAG = GetCountryFromServer.class.getSimpleName();
	
	ArrayList<String> elements = null;
	
	FragmentFoldersLoading.FoldersLoadingHandler handler = null;
	
	public GetCountryFromServer(FragmentFoldersLoading.FoldersLoadingHandler handler)
	{
		this.handler = handler;
	}
	
	/**
	 * Lines are trimmed and joined with no separator, so the whole answer becomes one string.
	 */
	private  String connectReceive() throws IOException
	{
		URL url = new URL(NewsHelper.SERVER_URL + "getCountryList.php");
		
		
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		BufferedReader buffRead = null;
		try {
		conn.connect();
	
		buffRead = new BufferedReader( new InputStreamReader(conn.getInputStream()));
					
		
		
		String answer = "";
		String line;
		while ((line = buffRead.readLine()) != null)
		{
			answer += line.trim();
		}
		
		return answer;
		} finally {
			try {
				if (buffRead != null)
					buffRead.close();
			} finally {
				conn.disconnect();
			}
		}
	}
	
	
	/**
	 * Splits on '&', adding a name only when its '&' is reached: "a&b&" and "a&b&c" both give [a,
	 * b], and an empty response gives an empty list. The result replaces the elements field that
	 * run sends.
	 */
	public void parseResponse(String response)
	{
		String buffer = "";
		
		
		elements = new ArrayList<String>();
		
		int count = 0;
		
		while(count <response.length())
		{
			if(response.charAt(count)=='&')
			{
				elements.add(buffer);
				buffer="";
				
			}
			else
			{
				buffer+=(response.charAt(count));
			}
			
			
			count++;
		}
		
		
		
	}
	
	
	@Override
	public void run() {

		super.run();
		
		try {
			
			String response = connectReceive();
			Log.d(TAG, "run : >" + response+ "<");
			

			parseResponse(response);
			
			
			handler.sendMessageDelayed(handler.obtainMessage(1, elements),
					1000);
			
			
		} catch (Exception e) {
			
			// Any exception from the connection or the parsing sends message 0 with no payload.
			handler.sendMessage(handler.obtainMessage(0));
			Log.e(TAG, "run : Probleme connexion get Country List", e);
		}
	}
	
}
