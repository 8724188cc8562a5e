/*
 * A list of folders: the favorites entry followed by the folder names shown by the adapter.
 * Picking one, by touch outside blind mode or by YES at the cursor, saves it as the preferred
 * locale. It then opens a newspaper list for that choice. For favorites, the list is built from
 * the newspaper names stored in preferences, and any that are not found in the shared storage are
 * dropped. For any other folder, it is the storage's list for that name.
 */
package com.garleza.news.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.news.R;
import com.garleza.news.adapter.FoldersAdapter;
import com.garleza.news.adapter.NewsAdapter;
import com.garleza.news.utils.NewsHelper;
import com.garleza.news.utils.StorageAllNewspapers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

@SuppressLint("CommitPrefEdits")
public class FragmentDisplayFolders extends FragmentScreenListDynamic {

	private static final String TAG = FragmentDisplayFolders.class.getSimpleName();

	/**
	 * Application context used for preferences and resource strings.
	 */
	private Context context = null;

	private FoldersAdapter adapter = null;

	public FragmentDisplayFolders(FoldersAdapter adapter, int title, int layoutListItem, Context contxt) {
		super(adapter, title);
		this.adapter = adapter;
		this.context = contxt;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// Touch selection is ignored in blind mode. Positions outside the real item count, such as
		// padding rows, are ignored too.
		if(!parent.isBlindMode){
			if(position >= 0 && position < getRealCount()){
				vibrate();
				setIndexCursor(position);
				Log.d(TAG,"onItemClick : position = " +String.valueOf(position) +  " arg3 = " +String.valueOf(id));
				saveCurrentLocale(position);
			}
		}
	}

	private void saveCurrentLocale(int position){
		SharedPreferences sp  = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();

		// The favorites entry is stored as a dedicated string rather than its visible label; any
		// other item is stored as-is.
		if(adapter.getRealItem(position).equals(parent.getResources().getStringArray(R.array.garleza_news_my_favorite_string)[0])){
			editor.putString("PreferencesLocale", context.getResources().getString(R.string.garleza_news_favorite_cheat));
		}
		else{
			editor.putString("PreferencesLocale", adapter.getRealItem(position));
		}
		// commit writes synchronously, so the preference is saved before the next screen opens.
		editor.commit();

		//DEBUG
		Log.d(TAG, "saveCurrentLocale : " + sp.toString());

		String s = adapter.getRealItem(position);
		if(s.equals(parent.getResources().getStringArray(R.array.garleza_news_my_favorite_string)[0])){
			ArrayList<NewsHelper.Element> arrayCurrent = new ArrayList<NewsHelper.Element>();
			Set<String> favorites = new HashSet<String>();

			// A missing set is treated as empty.
			favorites = sp.getStringSet("AllFavoritesSharedPreferences", null);
			if(favorites == null){
				favorites = new HashSet<String>();
			}	

			for(String favorite : favorites){
				// Names with no Element in the shared storage are skipped.
				NewsHelper.Element element = StorageAllNewspapers.STORAGE_ALL_NEWSPAPERS.getElement(favorite);
				if(element != null){
					arrayCurrent.add(element);
				}
			}
			// If empty array, then we put an empty placeholder element so the list is never empty
			if(arrayCurrent.isEmpty()){
				arrayCurrent.add(new NewsHelper.Element(0, "", ""));
			}
			// The favorites list gets an empty locale string.
			NewsAdapter adapter = new NewsAdapter(getCurrentContext(), R.layout.garleza_news_content_list_item, arrayCurrent, "");
			// The new screen receives both the complete newspaper array and the current subset.
			FragmentListNewspaper frag = new FragmentListNewspaper(adapter, R.array.garleza_news_main_news_title, getCurrentContext(), parent.getResources().getStringArray(R.array.garleza_news_my_favorite_string_as_title)[0], StorageAllNewspapers.STORAGE_ALL_NEWSPAPERS.getArray(), arrayCurrent);

			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, frag, true);
		}
		else{
			Log.d(TAG,"saveCurrentLocale : favorite2");
			// The subset for the chosen folder is looked up by its name.
			NewsAdapter adapter = new NewsAdapter(getCurrentContext(), R.layout.garleza_news_content_list_item, StorageAllNewspapers.STORAGE_ALL_NEWSPAPERS.getArraySpecific(s), "");
			FragmentListNewspaper frag = new FragmentListNewspaper(adapter, R.array.garleza_news_main_news_title, getCurrentContext(), s, StorageAllNewspapers.STORAGE_ALL_NEWSPAPERS.getArray(), StorageAllNewspapers.STORAGE_ALL_NEWSPAPERS.getArraySpecific(s));

			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, frag, true);
		}
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		// YES picks the cursor item and is not passed to the base class; all other keys are.
		switch (event) {
		case YES:
			saveCurrentLocale(getIndexCursor());
			break;
		default:
			super.handleKeyEvent(event);
			break;
		}
	}

}
