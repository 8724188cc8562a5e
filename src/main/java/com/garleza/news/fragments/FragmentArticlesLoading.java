/*
 * A loading screen for one newspaper category shows and speaks a loading sentence, then fetches
 * that category's articles on a background thread started at the first resume. The thread reports
 * back through the handler: message 0 carries the article list, and message 1 reports a network
 * failure. On success the screen finishes itself and opens the article list. On failure it shows
 * the error text, and YES closes the activity. NO and onDestroy clear isAlivethr and stop the
 * thread, so a late result does not open the list.
 */
package com.garleza.news.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.news.R;
import com.garleza.news.adapter.ArticleAdapter;
import com.garleza.news.connection.RetrieveArticlesFromcategory;
import com.garleza.news.utils.NewsHelper;
import com.garleza.tracking.AnalyticsWrapper;
import com.garleza.utilities.UtilityBox;

import java.util.ArrayList;
import java.util.List;

public class FragmentArticlesLoading extends FragmentScreenScrollTextView {



	/**
	 * The category id and name are copied from the Element at construction. The id goes to the
	 * fetch as a string; the name titles the list and labels analytics.
	 */
	private  String categoryname = null;
	private int category = 0;
	private FragmentArticlesHandler handler = null;
	/**
	 * Counts starts. onResume fetches only while this is 0, so coming back to this screen never
	 * starts a second thread.
	 */
	private int verif = 0;
	private String locale = null;
	private boolean networkError = false;

	private String nameNewspaper = null;

	RetrieveArticlesFromcategory thr = null;
	/**
	 * The handler opens the list only while this is true.
	 */
	private boolean isAlivethr = true;


	/**
	 * This list is handed to the fetch thread and is then replaced by the list carried in a
	 * success message.
	 */
	ArrayList<NewsHelper.Article> allArticles = new ArrayList<NewsHelper.Article>();

	public FragmentArticlesLoading(Context context, NewsHelper.Element category, String localef, String name) {
		this.category = category.id;
		this.categoryname = category.name;
		this.nameNewspaper = name;
		handler = new FragmentArticlesHandler();
		locale = localef;
	}
	
	/**
	 * Built in the constructor with no looper argument, so messages run on the looper of the
	 * thread that created the fragment.
	 */
	public class FragmentArticlesHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if(msg != null){
				// Results that arrive with no parent, or while the activity is finishing or being
				// recreated, are dropped.
				if(parent != null && !(parent.isFinishing()) && !(parent.isChangingConfigurations())){
					switch (msg.what) {
					case 0:
						// Unchecked cast; obj is expected to be an ArrayList of Article.
						allArticles = (ArrayList<NewsHelper.Article>) msg.obj;
						if(isAlivethr)
							finishAndLaunch();
						break;
					case 1:
						// Lets YES finish the activity.
						networkError = true;
						// Speech is stopped before the text is swapped, so the loading sentence is
						// not still being read over the error.
						parent.getGarlezaT2SWrapper().getGarlezaText2Speech().stop();
						setTextContent(parent.getResources().getStringArray(R.array.garleza_news_network_error)[0], parent.getResources().getStringArray(R.array.garleza_news_network_error)[1],UtilityBox.READ_MODE.SENTENCE);
						launchAudioTask(50);
						break;

					}
				}
			}
		}
	};

	public void finishAndLaunch(){
		//First we do no longer display or talk fragment
		parent.finishCurrentFragment();
		verif++;

		// The adapter is built even when the list is null or empty, so an empty list screen still
		// opens. Its title is passed as -1.
		ArticleAdapter adapter = new ArticleAdapter(parent, R.layout.garleza_news_content_list_item, allArticles);
		FragmentListArticles fragmentArticles = new FragmentListArticles(adapter,-1,categoryname,locale,nameNewspaper);
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, fragmentArticles, true);

		// Example label: locale "fr", newspaper "Daily", category "Sport" gives "[fr] Daily >
		// Sport".
		if(allArticles == null || allArticles.isEmpty()){
			String name = "[" + locale + "] " + nameNewspaper + " > " + categoryname;
			AnalyticsWrapper.trackEvent(parent, "No articles found", "Cause", name);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


		View v = super.onCreateView(inflater, container, savedInstanceState);
		setTextContent(parent.getResources().getStringArray(R.array.garleza_news_articles_loading)[0], parent.getResources().getStringArray(R.array.garleza_news_articles_loading)[0],UtilityBox.READ_MODE.SENTENCE);
		return v;
	}


	@Override
	public void onResume() {

		// Each resume clears what is shown and spoken and resets the error flag before the base
		// class resumes.
		parent.finishCurrentFragment();
		networkError = false;
		super.onResume();
		if(verif == 0){
			thr = new RetrieveArticlesFromcategory(allArticles,String.valueOf(category),handler);
			thr.start();

			verif++;
		}
	}


	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		super.handleKeyEvent(event);
		switch (event) {
		case YES:
			if(networkError)
				parent.finish();
			break;
		case NO:
			// Marks the result as unwanted and asks the thread to stop.
			isAlivethr = false;
			thr.setIsAlive(false);
			break;	
		default:
		}
	}


	@Override
	public void onDestroy() {
		isAlivethr = false;
		// The null check covers destruction before the first resume started a thread.
		if(thr != null)
			thr.setIsAlive(false);
		super.onDestroy();
	}

	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
		return FragmentKeyboard.NavigationKeyboard.Lists.DEFAULT_LOADING;
	}

}
