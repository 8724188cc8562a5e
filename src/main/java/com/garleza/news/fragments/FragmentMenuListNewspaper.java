/*
 * Context menu for one newspaper: it edits the favorites set kept in default SharedPreferences
 * under "AllFavoritesSharedPreferences", opens the favorites list, or moves on to country
 * selection. Each public add or delete action calls a private worker, then closes this fragment
 * through parent.finishCurrentFragment. Each worker copies the stored set, changes the copy and
 * commits it. Together the two workers keep one rule: after a deletion the stored set is never
 * empty, because the garleza_news_favorite_cheat string is put in, and the next addition takes it
 * out again.
 */
package com.garleza.news.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.contextual.FragmentScreenListContextual;
import com.garleza.news.R;
import com.garleza.news.adapter.NewsAdapter;
import com.garleza.news.utils.NewsHelper;
import com.garleza.news.utils.StorageAllNewspapers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class FragmentMenuListNewspaper extends FragmentScreenListContextual {
	
	private static final String			TAG									= FragmentMenuListNewspaper.class.getSimpleName();
	
	private String						newspaperChecked					= null;
	/**
	 * List screen to refresh after a deletion; only the third constructor sets it, so with the
	 * other constructors nothing is refreshed.
	 */
	private FragmentListNewspaper		fragmentListNewspaper				= null;
	private int							layoutlist							= 0;
	/**
	 * Passed to launchNewFragment by chooseCountry; only the second constructor can make it true.
	 */
	private boolean						clearStack							= false;
	
	public FragmentMenuListNewspaper(String newspaperchecked, int layoutList) {
		super(layoutList, R.layout.layout_list_item, R.array.garleza_news_menu_list_title);
		newspaperChecked = newspaperchecked;
		layoutlist = layoutList;
		clearStack = false;
		Log.d(TAG, "FragmentMenuListNewspaper : newspaper selected >" + newspaperchecked + "<");
	}
	
	public FragmentMenuListNewspaper(String newspaperchecked, int layoutList, boolean clearStack) {
		super(layoutList, R.layout.layout_list_item, R.array.garleza_news_menu_list_title);
		newspaperChecked = newspaperchecked;
		layoutlist = layoutList;
		this.clearStack = clearStack;
		Log.d(TAG, "FragmentMenuListNewspaper : newspaper selected >" + newspaperchecked + "<");
	}
	
	public FragmentMenuListNewspaper(String newspaperchecked, FragmentListNewspaper frag, int layoutList) {
		super(layoutList, R.layout.layout_list_item, R.array.garleza_news_menu_list_title);
		newspaperChecked = newspaperchecked;
		fragmentListNewspaper = frag;
		layoutlist = layoutList;
		clearStack = false;
		Log.d(TAG, "FragmentMenuListNewspaper : newspaper selected >" + newspaperchecked + "<");
	}
	
	public void addToFavorite() {
		addToFavorite(newspaperChecked);
		parent.finishCurrentFragment();
	}
	
	/**
	 * An already stored name gives a toast and no write; otherwise the name is added and the
	 * garleza_news_favorite_cheat string is dropped, so the set again holds only real names.
	 */
	private void addToFavorite(String newspaper) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(parent.getBaseContext());
		// work on a copy: the set returned by SharedPreferences must not be modified
		Set<String> set = new HashSet<String>();
		Set<String> stored = sp.getStringSet("AllFavoritesSharedPreferences", null);
		if(stored != null) {
			set.addAll(stored);
		}
		if(set.contains(newspaper)) {
			makeToast(">" + newspaper + "< already present");
		}
		else {
			set.add(newspaper);
			if(set.contains(this.parent.getResources().getString(R.string.garleza_news_favorite_cheat))) {
				set.remove(this.parent.getResources().getString(R.string.garleza_news_favorite_cheat));
			}
			SharedPreferences.Editor editor = sp.edit();
			editor.putStringSet("AllFavoritesSharedPreferences", set);
			editor.commit();
		}
	}
	
	public void deleteFavorite() {
		deleteFavorite(newspaperChecked);
		parent.finishCurrentFragment();
	}
	
	/**
	 * Mirror of the add worker: a name that is not stored gives a toast and no write.
	 */
	private void deleteFavorite(String newspaper) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(parent.getBaseContext());
		// work on a copy: the set returned by SharedPreferences must not be modified
		Set<String> set = new HashSet<String>();
		Set<String> stored = sp.getStringSet("AllFavoritesSharedPreferences", null);
		if(stored != null) {
			set.addAll(stored);
		}
		if(!set.contains(newspaper)) {
			makeToast(">" + newspaper + "< not exist");
		}
		else {
			set.remove(newspaper);
			// Removing the last name would leave an empty set, so the garleza_news_favorite_cheat
			// string is stored in its place.
			if(set.isEmpty()) {
				set.add(this.parent.getResources().getString(R.string.garleza_news_favorite_cheat));
			}
			SharedPreferences.Editor editor = sp.edit();
			editor.putStringSet("AllFavoritesSharedPreferences", set);
			editor.commit();
			// Passes the garleza_news_favorite_cheat string as the first argument, matching the
			// value favoritesNewspapers stores as "PreferencesLocale".
			if(fragmentListNewspaper != null) {
				fragmentListNewspaper.reDisplayList(this.parent.getResources().getString(R.string.garleza_news_favorite_cheat), false);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Stores the garleza_news_favorite_cheat string as "PreferencesLocale" and maps each stored
	 * favorite name to an element of StorageAllNewspapers. It then opens a FragmentListNewspaper
	 * over the result with the back stack cleared.
	 */
	public void favoritesNewspapers() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(parent);
        ArrayList<NewsHelper.Element> arrayCurrent = new ArrayList<NewsHelper.Element>();

        SharedPreferences.Editor editor = sp.edit();
        editor.putString("PreferencesLocale", this.parent.getResources().getString(R.string.garleza_news_favorite_cheat));
        editor.commit();

        Set<String> set = new HashSet<String>();
        set = sp.getStringSet("AllFavoritesSharedPreferences", null);
        if(set == null) {
            set = new HashSet<String>();
        }
        for(String favorite : set) {
            // Names for which getElement returns null are skipped and never reach the adapter.
            NewsHelper.Element element = StorageAllNewspapers.STORAGE_ALL_NEWSPAPERS.getElement(favorite);
            if(element != null) {
                arrayCurrent.add(element);
            }
        }
        if(arrayCurrent.isEmpty()) {
            // The adapter always gets at least one row: with no known favorites, one element built
            // from 0 and two empty strings is shown.
            arrayCurrent.add(new NewsHelper.Element(0, "", ""));
        }
    	NewsAdapter adapter = new NewsAdapter(getCurrentContext(), R.layout.garleza_news_content_list_item, arrayCurrent, "");
	    FragmentListNewspaper frag = new FragmentListNewspaper(adapter, R.array.garleza_news_main_news_title, getCurrentContext(),
	    		this.parent.getResources().getStringArray(R.array.garleza_news_my_favorite_string_as_title)[0], StorageAllNewspapers.STORAGE_ALL_NEWSPAPERS.getArray(), arrayCurrent);
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, frag, true);
	}
	
	public void chooseCountry() {
		// Unlike favoritesNewspapers, whether the back stack is cleared here depends on the
		// constructor used.
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentFoldersLoading(), clearStack);
	}
}
