/*
 * Lists the categories of one newspaper and opens the article loader for the chosen one, using a
 * text-to-speech language and engine matched to the newspaper's locale. The t2s setup mirrors the
 * article list: onCreate stores a match in the custom parameters, and the overrides switch to them
 * only when a match was found. Favourites are a string set under the
 * "AllFavoritesSharedPreferences" key. The ONE key toggles this newspaper in that set, and the
 * MENU screen offers add or delete according to the same set. Rows with id -1 cannot be opened and
 * turn off the position indicator.
 */
package com.garleza.news.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.news.R;
import com.garleza.news.adapter.NewsAdapter;
import com.garleza.news.utils.NewsHelper;
import com.garleza.news.utils.TextToSpeechUtils;
import com.garleza.providers.ParametersInstance;
import com.garleza.providers.GarlezaParameters;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FragmentListCategory extends FragmentScreenListDynamic {

	private static final String TAG = FragmentListCategory.class.getSimpleName();
	
	/**
	 * Newspaper whose categories are listed; its name is the title, the entry in the favourites
	 * set and the name passed to the loader.
	 */
	private NewsHelper.Element newspaper = null;
	
	private String locale = null;

	private TextToSpeechUtils.LanguageAndEngine altLangAndEngine = null;

	public FragmentListCategory(){
		super();
	}

	public FragmentListCategory(NewsAdapter adapter, int title, NewsHelper.Element newspaper, String locale){
		super(adapter, title);
		this.newspaper = newspaper;
		this.locale = locale;
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// A null result leaves the inherited t2s parameters in use.
		altLangAndEngine = TextToSpeechUtils.getMatchingLanguageAndEngine(parent, locale);

		if (null != altLangAndEngine) {
			ParametersInstance.T2S_LANGUAGE_CUSTOM(parent, altLangAndEngine.language);
			ParametersInstance.T2S_PACKAGE_NAME_CUSTOM(parent, altLangAndEngine.engine);
		}
	}

	@Override
	protected GarlezaParameters getT2sLocaleGarlezaParameters() {
		return (null != altLangAndEngine ? GarlezaParameters.T2S_LANGUAGE_CUSTOM : super.getT2sLocaleGarlezaParameters());
	}

	@Override
	protected String getDefaultT2sLocaleGarlezaParameters() {
		return (null != altLangAndEngine ? GarlezaParameters.DEFAULT.T2S_LANGUAGE_CUSTOM : super.getDefaultT2sLocaleGarlezaParameters());
	}

	@Override
	protected GarlezaParameters getEngineParameter() {
		return (null != altLangAndEngine ? GarlezaParameters.T2S_PACKAGE_NAME_CUSTOM : super.getEngineParameter());
	}

	@Override
	protected String getDefaultEngineParameter() {
		return (null != altLangAndEngine ? "com.svox.pico" : super.getDefaultEngineParameter());
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		// Needs newspaper from the full constructor; the no-arg constructor leaves it null.
		setTitle(newspaper.name, true);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if(parent.isBlindMode) return;
		if(0 <= position && position <= getRealCount()){
			vibrate();
			setIndexCursor(position);
            launchAction(position);
        }
	}

	@Override
	public FragmentScreen.LanguageType getLanguageType() {
		return FragmentScreen.LanguageType.DYNAMIC;
	}
	
	private void launchAction(int position){
		if(position < getRealCount() &&
                ((NewsAdapter) mAdapter).getElement(position).id != -1){
			NewsHelper.Element category = ((NewsAdapter) mAdapter).getElement(position);

            // Hands the category element, the locale and the newspaper name to the loader screen.
            launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentArticlesLoading(getCurrentContext(), category, locale, newspaper.name), true);
		}
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyEvent){
		super.handleKeyEvent(keyEvent);
		switch(keyEvent){
			case YES: {
				launchAction(getIndexCursor());
			} break;
			case MENU: {
		  		launchFragmentMenu();
			} break;
			// ONE toggles the favourite status; it is the key declared with an icon in
			// getNavigationKeyboardTypes.
			case ONE: {
		  		addNewspaperToFavorite();
			} break;
			default:
				break;
		}// switch
	}

	private void launchFragmentMenu(){
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, getGlobalMenuScreen(), true);
	}

	@Override
	public FragmentScreen getGlobalMenuScreen() {

    String returned = newspaper.name;
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(parent.getBaseContext());
    HashSet<String> returned_data = new HashSet<>();

    Set<String> allFavorites = prefs.getStringSet("AllFavoritesSharedPreferences", null);
    if (null == allFavorites) {
      allFavorites = new HashSet<>();
    }
    FragmentMenuListNewspaper returnedFragment;
    // No stored set or a name not in it gives the add menu, otherwise the delete menu; unlike the
    // article list, no extra flag is passed.
    if (!allFavorites.contains(returned)) {
      returnedFragment = new FragmentMenuListNewspaper(returned, R.array.garleza_news_display_list_articles_menu_list_add_in_news);
    } else {
      returnedFragment = new FragmentMenuListNewspaper(returned, R.array.garleza_news_display_list_articles_menu_list_del_in_news);
    }

    return returnedFragment;

	}

	@Override
	public boolean isPositionIndicatorEnabled() {
		// The indicator is off when the first row is missing or has id -1, so a list with no real
		// categories shows no position.
		return (null != ((NewsAdapter) mAdapter).getElement(0) ? !(((NewsAdapter) mAdapter).getElement(0).id == -1) : false);
	}

    /**
     * ONE : add the newspaper to bookmark
     */
    @Override
    public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
        // Declares the keys shown in the navigation bar: INFOS and ONE carry an icon string, and
        // MENU uses its default look.
        return new FragmentKeyboard.NavigationKeyboardBuilder().
                addKey(FragmentKeyboard.KeyboardEventEnum.INFOS,"\ue042").
                addKey(FragmentKeyboard.KeyboardEventEnum.ONE,"\ue05c").
                addKey(FragmentKeyboard.KeyboardEventEnum.MENU).
                buildAsList();
    }

  /**
   * Toggles this newspaper's name in the stored favourites and saves the copied set with commit().
   * Both branches also drop the garleza_news_favorite_cheat string if the set holds it. For
   * example, a stored set {"A","B"} with name "A" becomes {"B"} with the delete toast, while name
   * "C" gives {"A","B","C"} with the add toast.
   */
  private void addNewspaperToFavorite() {

    String returned = newspaper.name;
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(parent.getBaseContext());
    HashSet<String> returned_data = new HashSet<>();

    Set<String> allFavorites = prefs.getStringSet("AllFavoritesSharedPreferences", null);
    // work on a copy: the stored instance must not be modified, or the change is not persisted
    allFavorites = (null == allFavorites) ? new HashSet<String>() : new HashSet<String>(allFavorites);
    if (allFavorites.contains(returned)) {
      allFavorites.remove(returned);
      if (allFavorites.contains(parent.getResources().getString(R.string.garleza_news_favorite_cheat))) {
        allFavorites.remove(parent.getResources().getString(R.string.garleza_news_favorite_cheat));
      }
      SharedPreferences.Editor editor = prefs.edit();
      editor.putStringSet("AllFavoritesSharedPreferences", allFavorites);
      editor.commit();
      makeToast(returned + " " + getString(R.string.garleza_news_del_newspaper_to_bookmark_info));
    } else {
      // In this branch the toast is shown before the set is updated and committed.
      makeToast(returned + " " + getString(R.string.garleza_news_add_newspaper_to_bookmark_info));
      allFavorites.add(returned);
      if (allFavorites.contains(parent.getResources().getString(R.string.garleza_news_favorite_cheat))) {
        allFavorites.remove(parent.getResources().getString(R.string.garleza_news_favorite_cheat));
      }
      SharedPreferences.Editor editor = prefs.edit();
      editor.putStringSet("AllFavoritesSharedPreferences", allFavorites);
      editor.commit();
    }
  }

}
