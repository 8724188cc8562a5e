/*
 * Shows one article's title and body as scrollable text that is also read aloud, and keeps the
 * screen on while it is visible. At creation it looks for a speech language and engine that match
 * the article's locale. If one is found, it writes them to the custom speech parameters, and the
 * four parameter getters then point to those custom keys instead of the inherited ones. YES
 * controls playback depending on blind mode and whether speech is running. MENU opens a menu that
 * adds the newspaper to, or removes it from, the stored favorites.
 */
package com.garleza.news.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.news.R;
import com.garleza.news.utils.NewsHelper;
import com.garleza.news.utils.TextToSpeechUtils;
import com.garleza.providers.ParametersInstance;
import com.garleza.providers.GarlezaParameters;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FragmentDisplayArticle extends FragmentScreenScrollTextView{

	private static final String TAG = FragmentDisplayArticle.class.getSimpleName();

	/**
	 * Set only by the argument constructor; onCreateView reads its title and body.
	 */
	private NewsHelper.Article article;
	private String locale = null;
	private String titleNews = null;
	/**
	 * Non-null only when a matching language and engine were found for the locale. It selects
	 * between custom and inherited speech parameters.
	 */
	private TextToSpeechUtils.LanguageAndEngine altLangAndEngine = null;



	/*
	 * This constructor is required by Android for fragment restoration
	 * from a saved instance.
	 */
	public FragmentDisplayArticle() {
	}

	/**
	 * Title is a resource id passed to the base screen; titleNews is the newspaper name used for
	 * the favorites menu.
	 */
	public FragmentDisplayArticle(int title, NewsHelper.Article article, String locale, String titleNews) {
		super(title);
		this.article = article;
		this.locale = locale;
		this.titleNews = titleNews;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before speech starts, because the getters below read the custom parameters only
		// when this lookup succeeded.
		altLangAndEngine = TextToSpeechUtils.getMatchingLanguageAndEngine(parent, locale);
		if( altLangAndEngine != null ){
			// Override Text to speech params
			ParametersInstance.T2S_LANGUAGE_CUSTOM(parent, altLangAndEngine.language);
			ParametersInstance.T2S_PACKAGE_NAME_CUSTOM(parent, altLangAndEngine.engine);
		}

		// The keep-screen-on flag is set here, added again on each resume and cleared on pause, so
		// it holds only while the article is visible.
		parent.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	@Override
	public void onResume() {
		super.onResume();
		parent.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onPause() {
		parent.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onPause();
	}

	/**
	 * in order to override language for this one fragment, we need to handle t2s parameters
	 */
	@Override
	protected GarlezaParameters getT2sLocaleGarlezaParameters() {
		// All four getters switch together on the same condition, so the language and engine
		// always come from the same set of parameters.
		return (altLangAndEngine != null) ? GarlezaParameters.T2S_LANGUAGE_CUSTOM : super.getT2sLocaleGarlezaParameters();
	}
	@Override
	protected String getDefaultT2sLocaleGarlezaParameters() {
		return (altLangAndEngine != null) ? GarlezaParameters.DEFAULT.T2S_LANGUAGE_CUSTOM : super.getDefaultT2sLocaleGarlezaParameters();
	}
	@Override
	protected GarlezaParameters getEngineParameter() {
		return (altLangAndEngine != null) ? GarlezaParameters.T2S_PACKAGE_NAME_CUSTOM : super.getEngineParameter();
	}
	@Override
	protected String getDefaultEngineParameter() {
		// Fallback engine package used when the custom engine parameter has no value.
		return (altLangAndEngine != null) ? "com.svox.pico" : super.getDefaultEngineParameter();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// The title and body are joined by a blank line into one block of text.
		setTextContent(article.title +"\n\n" + article.body);
		return v;
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		// YES has three branches. Not blind and silent runs the temporary blind action. Blind and
		// speaking vibrates, pauses and turns autoplay off. Blind and silent vibrates and restarts
		// audio. Not blind while speaking does nothing here.
		switch (event) {
		case YES:
			if(!isBlindMode() && !parent.getGarlezaT2SWrapper().getGarlezaText2Speech().isSpeaking() ){
				launchActionforTemporaryBlind();
			}
			else if(parent.getGarlezaT2SWrapper().getGarlezaText2Speech().isSpeaking() && isBlindMode()){
				vibrate();
				parent.getGarlezaT2SWrapper().pause(false);
				parent.getGarlezaT2SWrapper().setAutoPlay(false);
			}
			else if(isBlindMode()){
				vibrate();
				launchAudioTask(50, true, true);
			}
			break;
		case MENU:
			launchFragmentMenu();
			break;
		default:
			break;
		}
		// The base class also gets every event after the switch, YES and MENU included.
		super.handleKeyEvent(event);
	}

	private void launchFragmentMenu() {
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, getGlobalMenuScreen(), true);
	}

	@Override
	public FragmentScreen getGlobalMenuScreen() {

		FragmentMenuListNewspaper frag = null;
		String returned = titleNews;

		SharedPreferences sp  = PreferenceManager.getDefaultSharedPreferences(parent.getBaseContext());

		Set<String> topStories = new HashSet<String>();
		// Favorites are newspaper names stored as a string set in the default preferences. A
		// missing set is treated as empty.
		topStories = sp.getStringSet("AllFavoritesSharedPreferences", null);
		if(topStories == null){
			topStories = new HashSet<String>();
		}

		// Offers "add" when this newspaper is not yet a favorite and "delete" when it is.
		if(!topStories.contains(returned)){
			frag = new FragmentMenuListNewspaper(returned, R.array.garleza_news_display_list_articles_menu_list_add_in_news,true);
		}
		else{
			frag = new FragmentMenuListNewspaper(returned, R.array.garleza_news_display_list_articles_menu_list_del_in_news,true);
		}
		return frag;
	}

	@Override
	public FragmentScreen.LanguageType getLanguageType() {
		// Marks the screen's language as DYNAMIC rather than fixed.
		return FragmentScreen.LanguageType.DYNAMIC;
	}
	
	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
		// The keyboard offers the INFOS and VOCALIZE keys, each labelled with a glyph string.
		return new FragmentKeyboard.NavigationKeyboardBuilder().
				addKey(FragmentKeyboard.KeyboardEventEnum.INFOS, "\ue042").
				addKey(FragmentKeyboard.KeyboardEventEnum.VOCALIZE, "\ue048")
				.buildAsList();
	}
}
