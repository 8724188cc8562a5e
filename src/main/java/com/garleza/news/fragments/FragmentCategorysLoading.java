/*
 * A loading screen for one newspaper speaks a loading sentence and fetches that newspaper's
 * categories on a background thread started at the first resume. The thread posts message 0 with
 * the category list, or message 1 on a network failure, to a handler. On success the screen
 * finishes itself and opens a category list. It gets the newspaper's Element by looking up its
 * name in the shared newspaper storage. On failure it shows and reads the error text, and YES then
 * closes the activity.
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
import com.garleza.news.adapter.NewsAdapter;
import com.garleza.news.connection.RetrieveCategorysFromNewspaper;
import com.garleza.news.utils.NewsHelper;
import com.garleza.news.utils.StorageAllNewspapers;
import com.garleza.utilities.UtilityBox;

import java.util.ArrayList;
import java.util.List;

public class FragmentCategorysLoading extends FragmentScreenScrollTextView {


	private FragmentCategorysHandler handler = null;
	/**
	 * Guards onResume so that the fetch starts only once for this instance.
	 */
	private int verif = 0;
	private String locale = null;
	private boolean networkError = false;

	private String nameNewspaper = null;

	/**
	 * Holds categories despite its name; the success message replaces it.
	 */
	ArrayList<NewsHelper.Element> allArticles = new ArrayList<NewsHelper.Element>();

	public FragmentCategorysLoading(Context context, String name, String localef) {
		this.nameNewspaper = name;
		// Created with no looper argument, so it handles messages on the constructing thread's
		// looper.
		handler = new FragmentCategorysHandler();
		locale = localef;
	}

	public class FragmentCategorysHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if(msg != null){
				// Results are ignored once this screen was left (NO) or the activity is finishing or
				// changing configuration.
				if(parent != null && isAdded() && !(parent.isFinishing()) && !(parent.isChangingConfigurations())){
					switch (msg.what) {
					// Message 0 carries the categories in obj and message 1 reports a network
					// failure. A result opens the list while this screen is still open.
					case 0:
						allArticles = (ArrayList<NewsHelper.Element>) msg.obj;
						finishAndLaunch();
						break;
					case 1:
						// Switches YES from a no-op to finishing the activity.
						networkError = true;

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
		// Raising the counter keeps a later resume from starting a second fetch.
		verif++;

		NewsAdapter adapter = new NewsAdapter(parent, R.layout.garleza_news_content_list_item, allArticles, locale);
		// The Element is found by name in the shared storage, and the list title is passed as -1.
		FragmentListCategory fragmentCategorys = new FragmentListCategory(adapter,-1,StorageAllNewspapers.STORAGE_ALL_NEWSPAPERS.getElement(nameNewspaper),locale);
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, fragmentCategorys, true);


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		setTextContent(parent.getResources().getStringArray(R.array.garleza_news_categorys_loading)[0], parent.getResources().getStringArray(R.array.garleza_news_categorys_loading)[0],UtilityBox.READ_MODE.SENTENCE);
		return v;
	}


	@Override
	public void onResume() {
		// Clears the current display and speech, and resets the error state, on every resume.
		parent.finishCurrentFragment();
		networkError = false;
		super.onResume();
		if(verif == 0){
			// The thread is not kept in a field, so nothing here can tell it to stop.
			RetrieveCategorysFromNewspaper thr = new RetrieveCategorysFromNewspaper(handler, nameNewspaper);
			thr.start();
			verif++;
		}
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		// The base class sees the key first. YES then finishes the activity only after a network
		// error.
		super.handleKeyEvent(event);
		switch (event) {
		case YES:
			if(networkError)
				parent.finish();
			break;

		default:
		}
	}

	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
		return FragmentKeyboard.NavigationKeyboard.Lists.DEFAULT_LOADING;
	}
}
