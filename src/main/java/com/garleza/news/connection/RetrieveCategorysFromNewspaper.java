/*
 * Fetches the categories of one newspaper on a worker thread and reports them to a
 * FragmentCategorysHandler. The newspaper name is turned into its id through
 * StorageAllNewspapers.getIDFromNewspaper. The response is parsed with NewsWrapper.parse and sent
 * as message 0 one second later. A network error or an empty response sends message 1 instead.
 */
package com.garleza.news.connection;

import android.util.Log;

import com.garleza.news.fragments.FragmentCategorysLoading;
import com.garleza.news.utils.NewsHelper;
import com.garleza.news.utils.StorageAllNewspapers;
import com.garleza.news.wrapper.NewsWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class RetrieveCategorysFromNewspaper extends Thread {

	private final static String TAG = RetrieveCategorysFromNewspaper.class.getSimpleName();
	
	ArrayList<NewsHelper.Element> array = null;
	
	private FragmentCategorysLoading.FragmentCategorysHandler handler = null;
	private  String newspaper = null;
	
	public RetrieveCategorysFromNewspaper(FragmentCategorysLoading.FragmentCategorysHandler handler, String newspaper)
	{
		
		this.newspaper = newspaper;
		this.handler = handler;
		
	}
	
	/**
	 * Lines are joined as received, without trimming or separators.
	 */
	private  String connectReceive(String url) throws IOException
	{
		Log.d(TAG, "connectReceive : " + NewsHelper.SERVER_URL + "getCategoryList.php?newspaper="+url);
		URL urlReceive = new URL(NewsHelper.SERVER_URL + "getCategoryList.php?newspaper="+url);
		
		StringBuilder total = new StringBuilder();
		
		HttpURLConnection conn = (HttpURLConnection) urlReceive.openConnection();
		try {
		conn.connect();
	
		BufferedReader buffRead = new BufferedReader( new InputStreamReader(conn.getInputStream()));
		try {
		
		
		

		String line;
		while ((line = buffRead.readLine()) != null)
		{
			total.append(line);
		}
		} finally {
			buffRead.close();
		}
			
		
		return total.toString();
		} finally {
			conn.disconnect();
		}
		
		
	
	}
	
	
	@Override
	public void run() {

		super.run();
		
		try {
			sleep(200);
			String responseAll = connectReceive(StorageAllNewspapers.STORAGE_ALL_NEWSPAPERS.getIDFromNewspaper(newspaper));
			
			Log.d(TAG, "run : response >"+responseAll+"<");
			
			// This guard keeps substring(1) from throwing on an empty response. A response of
			// "xabc" is parsed as "abc".
			if (responseAll.length() == 0) throw new IOException("Empty response");
			array = NewsWrapper.parse(responseAll.substring(1));
			
			Log.d(TAG, "run : "+array.size());
			
			handler.sendMessageDelayed(handler.obtainMessage(0, array),1000);	
		} catch (IOException e) {

			
			handler.sendMessage(handler.obtainMessage(1));	
			
			
			Log.e(TAG, "run : Probleme connexion ",e);
		} catch (InterruptedException e) {
			
			e.printStackTrace();
		}
			
		
		
		
		// The thread stays alive one more second after reporting, whether it sent the categories
		// or an error.
		try { 
			sleep(1000);
		} catch (InterruptedException e) {
			
			e.printStackTrace();
		}
		
		
	}
	
	
}
