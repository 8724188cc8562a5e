/*
 * A loading screen fetches the folder list on a background thread and speaks a loading sentence
 * while it waits. A handler receives message 1 with the list of names, or message 0 on a network
 * error. On success the favorites entry is added at the front and a folder list screen opens. On
 * error the error text is shown and read, YES or NO finishes the activity, and the next resume
 * starts a new fetch.
 */
package com.garleza.news.fragments;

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
import com.garleza.news.adapter.FoldersAdapter;
import com.garleza.news.connection.GetCountryFromServer;
import com.garleza.utilities.UtilityBox;

import java.util.ArrayList;
import java.util.List;

public class FragmentFoldersLoading extends FragmentScreenScrollTextView {

	/**
	 * Replaced by the fetched list, which then gets the favorites entry inserted at index 0.
	 */
	ArrayList<String> elements = null;
	/**
	 * Null until the first resume; used with networkError to decide whether to fetch.
	 */
	GetCountryFromServer getCountryFromServer = null;
	boolean check = false;
	boolean networkError = false;

	FoldersLoadingHandler handler = null;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		/*
		 * We need first to clean the previous fragment
		 */
		parent.finishCurrentFragment();
		View v = super.onCreateView(inflater, container, savedInstanceState);
		setTextContent(parent.getResources().getStringArray(R.array.garleza_news_loadind_folders_list)[0],parent.getResources().getStringArray(R.array.garleza_news_loadind_folders_list)[0], UtilityBox.READ_MODE.SENTENCE);
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate, so it is bound to the looper of the thread running the fragment
		// lifecycle.
		handler = new FoldersLoadingHandler();
		elements = new ArrayList<String>();

	}

	public class FoldersLoadingHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			if(msg != null){
				// Messages that arrive with no parent, or while the activity is finishing or being
				// recreated, are dropped.
				if(parent != null && !(parent.isFinishing()) && !(parent.isChangingConfigurations())){
					switch (msg.what) {
					case 0:
						// Here 0 means failure and 1 means success, the opposite of the codes used
						// by the category and article loaders.
						networkError = true;
						// Pending speech is flushed so the error sentence is read at once.
						parent.getGarlezaT2SWrapper().fflush();
						setTextContent(parent.getResources().getStringArray(R.array.garleza_news_network_error)[0], parent.getResources().getStringArray(R.array.garleza_news_network_error)[1],UtilityBox.READ_MODE.SENTENCE);
						launchAudioTask(50);
						break;
					case 1:
						// Unchecked cast; obj is expected to be an ArrayList of String.
						elements = (ArrayList<String>) msg.obj;
						AllFinished();
					}
				}
			}
		}
	}

	/*
	 * This function is called thanks to the Handler when we are finished to
	 * download the list of the country
	 */
	public void AllFinished(){
		check = true;
		/*
		 * The favorites entry always comes first in the list.
		 */
		elements.add(0, parent.getResources().getStringArray(R.array.garleza_news_my_favorite_string)[0]);

		// The adapter shows the list with favorites first; the application context is passed on
		// for preferences.
		FoldersAdapter adapter = new FoldersAdapter(getCurrentContext(), R.layout.garleza_news_content_list_item, elements);
		FragmentDisplayFolders fragmentDisplayCountry = new FragmentDisplayFolders(adapter,R.array.garleza_news_title_list_folder,R.layout.garleza_news_content_list_item,parent.getApplicationContext());
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, fragmentDisplayCountry, true);
	}

	@Override
	public void onResume() {
		// A new fetch starts only on the first resume or after a network error.
		super.onResume();
		// Example: the first resume finds getCountryFromServer null and fetches. After an error,
		// networkError is true, so the flag is reset and a new thread starts.
		if(getCountryFromServer == null || networkError){
			networkError = false;
			getCountryFromServer = new GetCountryFromServer(handler);
			getCountryFromServer.start();
		}

	}
	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		// The base class handles the key first. After a network error, YES and NO both finish the
		// activity.
		super.handleKeyEvent(event);
		switch (event) {
		case NO:
			if(networkError)
				parent.finish();
			break;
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
