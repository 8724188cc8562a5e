/*
 * Sets up the news screen: it prepares the shared newspaper store, reads the saved locale and
 * favorites from the default SharedPreferences, and installs a FragmentNewspapersLoading for that
 * locale. The fragment's third argument is true only when the "GoToMenu" key has never been
 * stored. The key is written as false on every call, so later launches pass false.
 */
package com.garleza.news;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.garleza.SkeletonActivity;
import com.garleza.news.fragments.FragmentNewspapersLoading;
import com.garleza.news.utils.StorageAllNewspapers;

import java.util.HashSet;
import java.util.Set;

public class NewsActivity extends SkeletonActivity {

	private final static String TAG = NewsActivity.class.getSimpleName();
	private boolean connection_ok = true;
	private SharedPreferences sharedPreferences = null;

	@Override
	public void initializeContentFragments() {
		
		String locale ="";
		// Initialised first, so the store is ready before the loading fragment is created.
		StorageAllNewspapers.STORAGE_ALL_NEWSPAPERS.initialize(this);
		
		Log.d(TAG, "initializeContentFragments : \n"+ locale);
		
		 sharedPreferences = PreferenceManager.getDefaultSharedPreferences(NewsActivity.this);
				
		 // An unset locale yields the empty string, which is passed on to the fragment unchanged.
		 locale = sharedPreferences.getString("PreferencesLocale", "");
		 Log.d(TAG, "initializeContentFragments : "+locale);
		 
		 Set<String> favorites = new HashSet<String>();
		 favorites = sharedPreferences.getStringSet("AllFavoritesSharedPreferences", null);
		 
		 
		 Log.d(TAG, "initializeContentFragments : debut");
		 // getStringSet returns null when no favorites were ever saved, so the logging loop is
		 // skipped in that case.
		 if(favorites != null)
		 {
			 for(String favorite : favorites)
			 { 
				 Log.d(TAG, "initializeContentFragments : >"+favorite+"<");			 
			 }
		 }
		 Log.d(TAG, "initializeContentFragments : fin");
		 
		 if(!sharedPreferences.contains("GoToMenu"))
		{
			 
			 SharedPreferences.Editor edit = sharedPreferences.edit();
			 edit.putBoolean("GoToMenu", false);
			 // commit writes synchronously, so the key exists before the fragment is built.
			 edit.commit();
			 FragmentNewspapersLoading frag = new FragmentNewspapersLoading(getBaseContext(),locale,true);
			 setupFragments(frag);
			 
		}
		else
		{
			
			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.putBoolean("GoToMenu", false);
			edit.commit();
			
			FragmentNewspapersLoading frag = new FragmentNewspapersLoading(getBaseContext(),locale,false);
			setupFragments(frag);
			
		}
	}
	
	
	@Override
	public String getTrackedAppName() {
		return "News";
		
	}

}
