/*
 * Loads the full newspaper catalogue on a worker thread and picks the list to show for one locale,
 * reporting through a FragmentNewspapersLoading.MyHandler. run clears the shared
 * StorageAllNewspapers store and the current list, then fetches the country names and each
 * country's newspapers into the store. It then builds the current list from either the locale or
 * the saved favorites. Messages use what 2 for progress with a string, 1 for success and 0 for
 * final failure; the last two carry the current list. On an exception the whole sequence is
 * retried, for at most five attempts.
 */
package com.garleza.news.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.garleza.news.R;
import com.garleza.news.fragments.FragmentNewspapersLoading;
import com.garleza.news.utils.NewsHelper;
import com.garleza.news.utils.StorageAllNewspapers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class RetrieveAllNewsPapers extends Thread {

	private final static String TAG = RetrieveAllNewsPapers.class.getSimpleName();

	/**
	 * Replaced by checkFavorite in locale mode, so the list sent with the result may differ from
	 * the one passed in.
	 */
	private ArrayList<NewsHelper.Element> arrayCurrent = null;
	private ArrayList<String> arrayCountrys = null;

	private String locale = "";
	private Context context = null;
	private FragmentNewspapersLoading.MyHandler handler = null;
	/**
	 * Number of failed attempts, kept across retries.
	 */
	private int count = 0;
	/**
	 * Progress marker: 1 once the newspaper download starts, 2 after a locale list is built, 3
	 * once favorites are being read. run stops retrying when it is 3.
	 */
	private int state = 0;

	public RetrieveAllNewsPapers(String locale, Context context, FragmentNewspapersLoading.MyHandler handler,
			ArrayList<NewsHelper.Element> arrayBase, ArrayList<NewsHelper.Element> arrayCurrent) {

		this.arrayCurrent = arrayCurrent;
		this.locale = locale;
		this.context = context;
		this.handler = handler;

	}

	/**
	 * Lines are trimmed and joined without separators.
	 */
	private String connectReceive(String url) throws IOException {

		URL urlReceive = new URL(NewsHelper.SERVER_URL + url);

		StringBuilder total = new StringBuilder();

		HttpURLConnection conn = (HttpURLConnection) urlReceive
				.openConnection();
		try {
			conn.connect();

			BufferedReader buffRead = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));

			try {
				String line;
				while ((line = buffRead.readLine()) != null) {
					total.append(line.trim());
				}
			} finally {
				buffRead.close();
			}
		} finally {
			conn.disconnect();
		}

		Log.d(TAG, "connectReceive : suis la");
		
		return total.toString();

	}


	/**
	 * Each '&'-terminated entry has the form id=name, so "12=Daily&" stores Element(12, "Daily",
	 * pays). Text after the last '&' is ignored. A non-numeric id or an entry without '=' throws,
	 * which run treats as a failed attempt.
	 */
	private void parseResponseAll(String response, String pays) {
		String buffer = "";

		Integer id = -1;
		String name = "";

		int count = 0;

		while (count < response.length()) {
			if (response.charAt(count) == '&') {

				
				String[] decoupage = buffer.split("=");
				
				
				id = Integer.valueOf(decoupage[0]);
				name = decoupage[1];

				StorageAllNewspapers.STORAGE_ALL_NEWSPAPERS.add(new NewsHelper.Element(id, name, pays));

				buffer = "";

			} else {
				buffer += (response.charAt(count));
			}

			count++;
		}

	}

	private void getAllCountrys() throws IOException {
		arrayCountrys = new ArrayList<String>();
		String response = connectReceive("getCountryList.php");
		String [] tab = null;

		// String.split drops trailing empty strings, so "a&b&" gives two countries.
		tab = response.split("&");
		
		for (String country : tab) {
			
			arrayCountrys.add(country);
			
		}

	}

	private void getAllNewspapers() throws IOException {
		// Downloads only when the store is empty. Each country costs one request and sends a
		// progress message with its name.
		if (StorageAllNewspapers.STORAGE_ALL_NEWSPAPERS.isEmpty()) {
			Log.d(TAG, "run : retrieveAll start");
			state = 1;
			String responseAll;

			for (String country : arrayCountrys) {

				responseAll = connectReceive("getNewspaperList.php?country="+ country);

				Log.d(TAG, "run : getNewsPaperList for " + country +"\n>"+responseAll+ "<");

				
				if (responseAll != "") {

					parseResponseAll(responseAll, country);
				}
				
				handler.sendMessage(handler
						.obtainMessage(
								2,
								country));

			}
		}

	}

	private void checkFavorite() {

		// A locale equal to garleza_news_favorite_cheat selects favorites mode; any other locale
		// selects that locale's newspapers from the store.
		if (!locale
				.equals(context.getResources().getString(R.string.garleza_news_favorite_cheat))) {
			
			handler
					.sendMessage(handler
							.obtainMessage(
									2,
									"current"));
			
			arrayCurrent = StorageAllNewspapers.STORAGE_ALL_NEWSPAPERS.getArraySpecific(locale);
			
			// An empty result gets one placeholder element with id -1 and the
			// garleza_news_list_favorite_empty text, so the shown list always has at least one
			// entry.
			if(arrayCurrent.isEmpty())
			{
				
				arrayCurrent.add(new NewsHelper.Element(-1,context.getResources()
						.getStringArray(R.array.garleza_news_list_favorite_empty)[0],"no"));
				
			}
			state = 2;
		}
		else
		{
			handler
					.sendMessage(handler
							.obtainMessage(
									2,
									"favorite"));
			
			Set<String> favorites = new HashSet<String>();
			
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			// Set before the preferences are read, so a failure from this point on is not retried.
			state = 3;
			favorites = sp.getStringSet("AllFavoritesSharedPreferences", null);
			
			arrayCurrent.clear();
			
			if(favorites == null)
			{
				arrayCurrent.add(new NewsHelper.Element(-1,context.getResources()
						.getStringArray(R.array.garleza_news_list_favorite_empty)[0],"no"));
				
			}
			else
			{
				// Every stored newspaper whose name equals a favorite is added, so a favorite name
				// found under several countries adds several entries.
				for(String favorite : favorites)
				{
					for(NewsHelper.Element newspaper : StorageAllNewspapers.STORAGE_ALL_NEWSPAPERS.getArray())
					{
						if(newspaper.name.equals(favorite))
						{
							arrayCurrent.add(newspaper);
						}
					}
				}
				
				if(arrayCurrent.size() == 0)
					arrayCurrent.add(new NewsHelper.Element(-1,context.getResources()
							.getStringArray(R.array.garleza_news_list_favorite_empty)[0],"no"));
			}
			
			
			
			
			
		}

	}

	
	
	/**
	 * Clears the store and the list, then runs the whole sequence again on the same thread as a
	 * nested call.
	 */
	private void restart()
	{
		StorageAllNewspapers.STORAGE_ALL_NEWSPAPERS.clear();
		arrayCurrent.clear();
		
		this.run();
	}
	
	@Override
	public void run() {
		super.run();

		arrayCurrent.clear();
		StorageAllNewspapers.STORAGE_ALL_NEWSPAPERS.clear();

		try {

			getAllCountrys();

			getAllNewspapers();

			checkFavorite();

			Log.d(TAG, "run : get and check OK " + arrayCurrent.size());

			// Success is delivered one second later.
			handler.sendMessageDelayed(handler
					.obtainMessage(
							1,
							arrayCurrent), 1000);
		} catch (Exception e) {

			// retry up to 5 times unless the failure happened while reading favorites
			if (++count < 5 && state!=3) 
			{
				Log.d(TAG, "run : Exception repassage..."+count+"/5");
				restart();
			}
			else
				handler.sendMessage(handler
					.obtainMessage(
							0, arrayCurrent));
			// Logged for every failure, after any nested retry has returned.
			Log.e(TAG, "run : Probleme connexion get NewsPapers List", e);
		}
	}
}
