/*
 * Shows the articles of one newspaper category as a navigable list, spoken with a text-to-speech
 * voice chosen for the newspaper's locale. onCreate looks up a language and engine matching the
 * locale and writes them into the custom parameters. While a match exists, the four t2s overrides
 * point the base screen at those custom parameters instead of the inherited ones. A click or the
 * YES key opens the selected article in a FragmentDisplayArticle. MENU opens a newspaper menu
 * whose entries depend on whether the newspaper is already in the favourites set stored in shared
 * preferences.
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
import com.garleza.news.adapter.ArticleAdapter;
import com.garleza.news.utils.NewsHelper;
import com.garleza.news.utils.TextToSpeechUtils;
import com.garleza.providers.ParametersInstance;
import com.garleza.providers.GarlezaParameters;

import java.util.HashSet;
import java.util.Set;

public class FragmentListArticles extends FragmentScreenListDynamic {

	private static final String TAG = FragmentListArticles.class.getSimpleName();
	
	/**
	 * Locale string passed to the text-to-speech lookup and on to the article screen.
	 */
	private String locale = null;
	
	private String nameNewspaper = null;
	
	private String category = null;

	/**
	 * Null when no matching language and engine was found; every t2s override checks it to choose
	 * between custom and inherited parameters.
	 */
	private TextToSpeechUtils.LanguageAndEngine altLangAndEngine = null;

	/**
	 * The no-arg constructor leaves category, locale and newspaper name null.
	 */
	public FragmentListArticles(){
		super();
	}
	
	public FragmentListArticles(ArticleAdapter adapter, int title, String category, String locale, String nameNews){
		super(adapter, title);
		this.category = category;
		this.locale = locale;
		nameNewspaper = nameNews;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate so that parent is set; the result stays null when nothing
		// matches the locale.
		altLangAndEngine = TextToSpeechUtils.getMatchingLanguageAndEngine(parent, locale);

		if (null != altLangAndEngine) {
			// Stores the matched language and engine in the custom parameters that the overrides
			// below name.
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
		// Fixed engine package used whenever a custom language is in effect.
		return (null != altLangAndEngine ? "com.svox.pico" : super.getDefaultEngineParameter());
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		// The title is the category string rather than the resource id given to the constructor.
		setTitle(category, true);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// In blind mode touch selection is ignored, and navigation goes through handleKeyEvent.
		if(parent.isBlindMode) return;
		if(0 <= position && position <= getRealCount()){
			vibrate();
			// Moving the cursor first keeps YES and the position indicator in step with the
			// touched row.
			setIndexCursor(position);
			launchAction(position);
		}
	}

	@Override
	public FragmentScreen.LanguageType getLanguageType() {
		return FragmentScreen.LanguageType.DYNAMIC;
	}

	private void launchAction(int position){
		// Positions at or past the real item count open nothing, and neither do articles whose
		// body is empty.
		if(position < getRealCount() &&
				(!((ArticleAdapter) mAdapter).getArticle(position).body.equals(""))){
			NewsHelper.Article article = ((ArticleAdapter) mAdapter).getArticle(position);
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentDisplayArticle(-2, article, locale, nameNewspaper), true);
		}
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyEvent){
		// The base class handles the key first; YES then acts on wherever the cursor points
		// afterwards.
		super.handleKeyEvent(keyEvent);
		switch(keyEvent){
			case YES: {
				launchAction(getIndexCursor());
			} break;
			case MENU: {
		  		launchFragmentMenu();
			} break;
			default:
				break;
		}// switch
	}

	@Override
	public boolean setDividerVisible() {
		return true;
	}

	private void launchFragmentMenu(){
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, getGlobalMenuScreen(), true);
	}

	@Override
	public boolean isPositionIndicatorEnabled() {
		return true;
	}

  @Override
  public FragmentScreen getGlobalMenuScreen() {

    // The add or delete variant of the menu is chosen by looking up this newspaper's name in the
    // stored favourites; a missing set counts as empty, so the add variant is shown.
    String returned = nameNewspaper;
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(parent.getBaseContext());
    HashSet<String> returned_data = new HashSet<>();

    Set<String> allFavorites = prefs.getStringSet("AllFavoritesSharedPreferences", null);
    if (null == allFavorites) {
      allFavorites = new HashSet<>();
    }
    FragmentMenuListNewspaper returnedFragment;
    if (!allFavorites.contains(returned)) {
      returnedFragment = new FragmentMenuListNewspaper(returned, R.array.garleza_news_display_list_articles_menu_list_add_in_news, true);
    } else {
      returnedFragment = new FragmentMenuListNewspaper(returned, R.array.garleza_news_display_list_articles_menu_list_del_in_news, true);
    }

    return returnedFragment;
  }
}
