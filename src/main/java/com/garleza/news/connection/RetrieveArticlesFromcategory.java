/*
 * Downloads the articles of one category on a worker thread, parses them with
 * NewsWrapper.parseArticle and passes them to a FragmentArticlesHandler. Another thread can call
 * setIsAlive(false) to cancel. run checks the flag before the request, before parsing and before
 * posting, so a cancelled task sends nothing further. Message 0 is success with the list, and 1 is
 * a network failure.
 */
package com.garleza.news.connection;

import com.garleza.news.fragments.FragmentArticlesLoading;
import com.garleza.news.utils.NewsHelper;
import com.garleza.news.wrapper.NewsWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class RetrieveArticlesFromcategory extends Thread {

	private final static String TAG = RetrieveArticlesFromcategory.class.getSimpleName();
	
	private String category = null;
	ArrayList<NewsHelper.Article> array = null;
	
	private FragmentArticlesLoading.FragmentArticlesHandler handler = null;
	/**
	 * Volatile, so a change made by another thread is seen by run.
	 */
	private volatile boolean isAlive = true;
	
	public RetrieveArticlesFromcategory( ArrayList<NewsHelper.Article> array, String category, FragmentArticlesLoading.FragmentArticlesHandler handler)
	{
		this.array = array;
		this.category = category;
		this.handler = handler;
	}
	
	/**
	 * The argument is appended to the getArticles.php category query. Lines keep their breaks,
	 * each followed by "\n".
	 */
	private  String connectReceive(String url) throws IOException
	{
		URL urlReceive = new URL(NewsHelper.SERVER_URL + "getArticles.php?category="+url);
		
		
		StringBuilder total = new StringBuilder();
		
		HttpURLConnection conn = (HttpURLConnection) urlReceive.openConnection();
		try {
		conn.connect();
	
		BufferedReader buffRead = new BufferedReader( new InputStreamReader(conn.getInputStream()));
		try {
		
		
		

		String line;
		while ((line = buffRead.readLine()) != null)
		{
			total.append(line).append("\n");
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
		
		try {
			sleep(200);
			
			String responseAll = null;
			
			if(isAlive)
			{
				responseAll = connectReceive(category);
			}
			
			if(isAlive)
			{
				array = NewsWrapper.parseArticle(responseAll);
				
				// A null parse result becomes an empty list, so the handler always gets a list on
				// success.
				if(array == null)
					array=new ArrayList<NewsHelper.Article>();
			}
			
			// Posted two seconds later; cancelling after this point no longer stops it.
			if(isAlive)
				handler.sendMessageDelayed(handler.obtainMessage(0, array),2000);	
		} catch (IOException e) {
			if(isAlive)
				handler.sendMessage(handler.obtainMessage(1));
		} catch (InterruptedException e) {
			
			e.printStackTrace();
		}
			
	}
	
	public void setIsAlive(boolean isAlive)
	{
		this.isAlive = isAlive;
	}


}
