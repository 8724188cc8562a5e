/*
 * Shows a list of newspapers for one locale, or the user's favourite newspapers when the locale
 * string equals the favourites marker or the favourites title. The constructor derives the title
 * from the locale. In favourites mode onResume rebuilds the adapter from the favourites set in
 * shared preferences, matching names against StorageAllNewspapers. It adds a -1 "empty" row when
 * nothing matched and then appends a -5 row that leads to country selection. Selecting a row opens
 * the category loader for that newspaper, the -5 row opens the folders loader, and the empty row
 * opens nothing. The MENU key and the contextual menu offer add or delete depending on whether the
 * row text is already a favourite.
 */
package com.garleza.news.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.news.R;
import com.garleza.news.adapter.NewsAdapter;
import com.garleza.news.utils.NewsHelper;
import com.garleza.news.utils.StorageAllNewspapers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class FragmentListNewspaper extends FragmentScreenListDynamic {

  private static final String TAG = FragmentListNewspaper.class.getSimpleName();

  private String locale = "";
  /**
   * Context from the constructor; the resource lookups in the constructor, reDisplayList and
   * onResume go through it.
   */
  private Context context = null;

  public FragmentListNewspaper(NewsAdapter adapter, int title, Context context, String locale, ArrayList<NewsHelper.Element> all_elements, ArrayList<NewsHelper.Element> elements) {
    super(adapter, title);
		this.context = context;
		this.locale = locale;
    Log.d(TAG, "FragmentListNewspaper : title: " + this.locale);
		// Favourites mode is recognised by either of two strings, the marker and the first
		// favourites title.
		if (this.locale.equals(context.getResources().getString(R.string.garleza_news_favorite_cheat)) ||
				this.locale.equals(context.getResources().getStringArray(R.array.garleza_news_my_favorite_string_as_title)[0])) {
			setTitle(context.getResources().getStringArray(R.array.garleza_news_my_favorite_string_as_title)[0], false);
		} else {
			// Otherwise the locale is read as language_country: "fr_FR" splits into {"fr","FR"},
			// and the title becomes the country's display name followed by the language's in
			// parentheses. A string without an underscore gives the title "News".
			String[] tab = this.locale.split("_");
			if (tab.length <= 1) {
				setTitle("News", false);
			} else {
				Locale titleLocale = new Locale(tab[0], tab[1]);
				setTitle(titleLocale.getDisplayCountry() + " (" + titleLocale.getDisplayLanguage() + ")", false);
			}
		}
  }

  @Deprecated
  public void reDisplayList(String locale, boolean isFavorite) {
		// Rebuilds the favourites list in the same way as onResume; here an empty stored set has
		// the marker string added before matching.
		if (this.locale.equals(context.getResources().getString(R.string.garleza_news_favorite_cheat)) ||
				this.locale.equals(context.getResources().getStringArray(R.array.garleza_news_my_favorite_string_as_title)[0])) {

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(parent.getBaseContext());
			HashSet<String> returned_data = new HashSet<String>();

			Set<String> allFavorites = prefs.getStringSet("AllFavoritesSharedPreferences", null);
			if (allFavorites == null) {
				allFavorites = new HashSet<String>();
			}
			if (allFavorites.isEmpty()) {
				allFavorites.add(context.getResources().getString(R.string.garleza_news_favorite_cheat));
			}
			((NewsAdapter)mAdapter).deleteAll();
			// The nested loop keeps the order of STORAGE_ALL_NEWSPAPERS, not the order of the
			// favourites set.
			for (NewsHelper.Element newspaper : StorageAllNewspapers.STORAGE_ALL_NEWSPAPERS.getArray() ) {
				for (String favorite : allFavorites) {
					if (favorite.equals(newspaper.name)) {
						((NewsAdapter)mAdapter).addElement(newspaper);
					}
				}
			}
			// A list with no match gets the -1 "empty favourites" row, and the -5 "choose country"
			// row is always appended after it.
			if (mAdapter.isEmpty()) {
				((NewsAdapter) mAdapter).addElement(-1, parent.getResources().getStringArray(R.array.garleza_news_list_favorite_empty)[0]);
			}
			((NewsAdapter) mAdapter).addElement(-5, parent.getResources().getStringArray(R.array.garleza_news_choose_country)[0]);

			mAdapter.notifyDataSetChanged();
		}
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if(parent.isBlindMode) return;

		if(0 <= position && position <= getRealCount()){
			Log.d(TAG, "onItemClick : position = " + position);

			vibrate();
			// launchFragment(int) checks the bounds again against the real count.
			launchFragment(position);
    }
  }

	private void launchFragment(int index) {
		// Only real rows map to elements; any other index does nothing.
		if (0 <= index && index < getRealCount()) {
      launchFragment(((NewsAdapter)mAdapter).getElement(index));
		}
	}

  private void launchFragment(NewsHelper.Element newspaper) {

		// Replaces null with an id -1 element so the name comparisons below have a non-null
		// element to read.
		if (null == newspaper) {
			newspaper = new NewsHelper.Element(-1, "", "");
		}

    String no_newspaper = parent.getResources().getStringArray(R.array.garleza_news_list_favorite_empty)[0];
    String nameOfTheNewspaper = newspaper.name;
    String newspaper_ask_user = parent.getResources().getStringArray(R.array.garleza_news_choose_country)[0];

    Log.d(TAG, "launchFragment : " + nameOfTheNewspaper);

    // The empty-favourites row is recognised by its text and opens nothing; the country-choice row
    // is recognised the same way and opens the folders loader.
    if (!no_newspaper.equals(nameOfTheNewspaper)) {
      if(nameOfTheNewspaper.equals(newspaper_ask_user)) {
				launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentFoldersLoading(), true);
      } else {
				String newsTitle = newspaper.name;
				// The loader's locale is looked up from StorageAllNewspapers by newspaper name
				// rather than taken from this screen, so favourites from different countries each
				// get their own.
				launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentCategorysLoading(context, newsTitle, StorageAllNewspapers.STORAGE_ALL_NEWSPAPERS.getLocaleFromNewspaper(newsTitle)), true);
      }
    }
  }

  @Override
  public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyEvent){
		super.handleKeyEvent(keyEvent);
		switch(keyEvent){
			case YES: {
				launchFragment(getIndexCursor());
			} break;
			case MENU: {
				launchFragmentMenu();
			} break;
			default:
				break;
		}// switch
	}


	@Override
	public void onResume() {
		super.onResume();

		// The favourites rebuild runs on each resume, so changes made from the menu screens show
		// on return.
		if (locale.equals(context.getResources().getString(R.string.garleza_news_favorite_cheat)) ||
				locale.equals(context.getResources().getStringArray(R.array.garleza_news_my_favorite_string_as_title)[0])) {

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(parent.getBaseContext());
			HashSet<String> returned_data = new HashSet<String>();

			Set<String> allFavorites = prefs.getStringSet("AllFavoritesSharedPreferences", null);
			// A missing or empty set is replaced by a fresh set holding only the marker string, so
			// the stored instance is not modified.
			if (allFavorites == null || (allFavorites != null && allFavorites.isEmpty())) {
				allFavorites = new  HashSet<String>();
				allFavorites.add(context.getResources().getString(R.string.garleza_news_favorite_cheat));
			}
			((NewsAdapter)mAdapter).deleteAll();
			for (NewsHelper.Element newspaper : StorageAllNewspapers.STORAGE_ALL_NEWSPAPERS.getArray() ) {
				for (String favorite : allFavorites) {
					// The contains check stops a favourite name from being added twice when
					// several stored newspapers share it.
					if (favorite.equals(newspaper.name) && !((NewsAdapter)mAdapter).contains(favorite)) {
						((NewsAdapter)mAdapter).addElement(newspaper);
					}
				}
			}
			// Same tail as reDisplayList: an empty result gets the -1 row, then the -5 "choose
			// country" row is appended.
			if (mAdapter.isEmpty()) {
				((NewsAdapter) mAdapter).addElement(-1, parent.getResources().getStringArray(R.array.garleza_news_list_favorite_empty)[0]);
			}
			((NewsAdapter) mAdapter).addElement(-5, parent.getResources().getStringArray(R.array.garleza_news_choose_country)[0]);

			mAdapter.notifyDataSetChanged();
		}

		// Announces the title followed by the text read on scroll once the list has been rebuilt.
		launchAudioTask(61,getTitleAudio()+" "+getAudioToReadOnScroll(),Boolean.TRUE);
	}

	/**
	 * Left empty; the announcement is launched directly from onResume instead.
	 */
	@Override
	public void playAtResume(int cpt) {
	}

  private void launchFragmentMenu(){

    // The displayed text of the cursor row serves as the newspaper name for the favourites lookup.
    String returned = getDisplayTextAtPosition(getIndexCursor());
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(parent.getBaseContext());
    HashSet<String> returned_data = new HashSet<String>();

    Set<String> allFavorites = prefs.getStringSet("AllFavoritesSharedPreferences", null);
    if (null == allFavorites) {
      allFavorites = new HashSet<String>();
    }
    FragmentMenuListNewspaper returnedFragment;
    if (!allFavorites.contains(returned)) {
      returnedFragment = new FragmentMenuListNewspaper(returned, this, R.array.garleza_news_display_list_articles_menu_list_add);
    } else {
      returnedFragment = new FragmentMenuListNewspaper(returned, this, R.array.garleza_news_display_list_articles_menu_list_del);
    }

		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, returnedFragment, true);
	}

	@Override
	public FragmentScreen getGlobalMenuScreen() {
		// The global menu carries no newspaper name.
		return new FragmentMenuListNewspaper("", this, R.array.garleza_news_display_list_articles_menu_list_global);
	}

	@Override
	public FragmentScreen getContextualMenuScreen(int position) {

		// Same add or delete choice as launchFragmentMenu, but for the given position and with the
		// contextual menu resources.
		String returned = getDisplayTextAtPosition(position);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(parent.getBaseContext());
		HashSet<String> returned_data = new HashSet<String>();

		Set<String> allFavorites = prefs.getStringSet("AllFavoritesSharedPreferences", null);
		if (null == allFavorites) {
			allFavorites = new HashSet<String>();
		}
		FragmentMenuListNewspaper returnedFragment;
		if (!allFavorites.contains(returned)) {
			returnedFragment = new FragmentMenuListNewspaper(returned, this, R.array.garleza_news_display_list_articles_menu_list_contextual_add);
		} else {
			returnedFragment = new FragmentMenuListNewspaper(returned, this, R.array.garleza_news_display_list_articles_menu_list_contextual_del);
		}

		return returnedFragment;
	}

	@Override
	public boolean isPositionIndicatorEnabled() {
		// The indicator is off when the first row has id -1, which is the empty-favourites row.
		return (null != mAdapter ? !(((NewsAdapter) mAdapter).getElement(0).id == -1) : false);
	}
}
