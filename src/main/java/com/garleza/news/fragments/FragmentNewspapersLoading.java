/*
 * Loading screen that fetches newspapers for a locale on a background RetrieveAllNewsPapers thread
 * and then opens the next screen. The thread reports back through MyHandler with codes 1 (done,
 * with the current list in msg.obj), 2 (loading) and 0 (network error). The handler is created in
 * onCreate, so it runs these updates on the main thread. On success, finishAndLaunch saves the
 * full list in StorageAllNewspapers, and launchFragment then picks either country selection or the
 * newspaper list.
 */
package com.garleza.news.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.news.R;
import com.garleza.news.adapter.NewsAdapter;
import com.garleza.news.connection.RetrieveAllNewsPapers;
import com.garleza.news.utils.NewsHelper;
import com.garleza.news.utils.StorageAllNewspapers;
import com.garleza.utilities.UtilityBox;

import java.util.ArrayList;
import java.util.List;

public class FragmentNewspapersLoading extends FragmentScreenScrollTextView {

	private static final String				TAG							= FragmentNewspapersLoading.class.getSimpleName();

	private Context							context						= null;
	private String							localeValue					= null;
	private MyHandler						handler						= null;
	/**
	 * When true, launchFragment goes to country selection even if a locale is set.
	 */
	private boolean							firstLaunch					= false;
	private ArrayList<NewsHelper.Element>	allNewspapers				= null;
	private ArrayList<NewsHelper.Element>	arrayCurrent				= null;
	/**
	 * Counts fetch starts; onResume starts the thread only while it is 0, so resuming again never
	 * fetches twice.
	 */
	private int								progress					= 0;
	/**
	 * Set by a code 0 message and cleared on each resume; handleKeyEvent reads it to decide what
	 * YES does.
	 */
	private boolean							networkError				= false;
	
	public FragmentNewspapersLoading(Context context, String locale, boolean firstLaunch) {
		this.context = context;
		this.localeValue = locale;
		this.firstLaunch = firstLaunch;
	}

	public class MyHandler extends Handler {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Messages arriving while the activity is finishing or changing configuration are
			// dropped, so no screen is launched on an activity that is going away.
			if ((msg != null) && (parent != null) && (!parent.isFinishing()) &&
					(!parent.isChangingConfigurations())) {
				switch (msg.what) {
					case 1 : // end of the loading with news
						ArrayList<NewsHelper.Element> obj = (ArrayList<NewsHelper.Element>) msg.obj;
						Log.d("handleMessage", "handleMessage : size = " + obj.size());
						// The full list is the allNewspapers field handed to the thread in
						// onResume, while the current list travels in the message.
						finishAndLaunch(allNewspapers, obj);
						break;
					case 2 : // loading
						Log.d(TAG, "handleMessage : loading :  (" + msg.obj + ")");
						setTextContent(context.getResources().getStringArray(R.array.garleza_news_newspapers_loading)[0], "", UtilityBox.READ_MODE.SENTENCE);
						break;
					case 0 : // network error
						networkError = true;
						parent.getGarlezaT2SWrapper().fflush();
						setTextContent(context.getResources().getStringArray(R.array.garleza_news_network_error)[0],
								context.getResources().getStringArray(R.array.garleza_news_network_error)[1], UtilityBox.READ_MODE.SENTENCE);
						launchAudioTask(50);
						break;
					default :
						break;
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new MyHandler();
		allNewspapers = new ArrayList<NewsHelper.Element>();
		arrayCurrent = new ArrayList<NewsHelper.Element>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		setTextContent(parent.getResources().getStringArray(R.array.garleza_news_newspapers_loading)[0],
				parent.getResources().getStringArray(R.array.garleza_news_newspapers_loading)[1], UtilityBox.READ_MODE.SENTENCE);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		networkError = false;
		if (this.progress == 0) {
			// Shares the two lists made in onCreate with the thread, so onCreate must have run
			// before this point.
			RetrieveAllNewsPapers retrieveAllNewsPapers = new RetrieveAllNewsPapers(localeValue, context, handler, allNewspapers, arrayCurrent);
			retrieveAllNewsPapers.start();
			this.progress++;
		}
	}

	private void launchFragment(ArrayList<NewsHelper.Element> arrayRef, ArrayList<NewsHelper.Element> arrayCur) {
		// A first launch, or a null or empty locale, opens country selection and clears the back
		// stack. Otherwise the newspaper list opens on top of this screen.
		if(this.firstLaunch || (localeValue == null) || ((localeValue != null) && localeValue.isEmpty())) {
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentFoldersLoading(), true);
		}
		else {
			Log.d("TAG", "launchFragment : size = " + arrayCur.size());
			if(arrayCur.isEmpty()) {
				// An empty result still gets one row, built from -5 and "fake data", so the
				// adapter is never given an empty list.
				arrayCur.add(new NewsHelper.Element(-5, "fake data", ""));
			}
			final NewsAdapter adapter = new NewsAdapter(getCurrentContext(), R.layout.garleza_news_content_list_item, arrayCur, this.localeValue);
			FragmentListNewspaper frag = new FragmentListNewspaper(adapter, R.array.garleza_news_main_news_title, 
					getCurrentContext(), localeValue, arrayRef, arrayCur);
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, frag, false);
		}
	}

	public void finishAndLaunch(ArrayList<NewsHelper.Element> arrayRef, ArrayList<NewsHelper.Element> arrayCur) {
		// Stored globally before launching, because FragmentMenuListNewspaper.favoritesNewspapers
		// later looks up favorite names in this list.
		StorageAllNewspapers.STORAGE_ALL_NEWSPAPERS.setArray(arrayRef);
		for(NewsHelper.Element elem : StorageAllNewspapers.STORAGE_ALL_NEWSPAPERS.getArray()) {
			Log.d("ALL", elem.name + " " + elem.locale);
		}
		for(NewsHelper.Element elem : arrayCur) {
			Log.d("CUR", elem.name + " " + elem.locale);
		}
		launchFragment(arrayRef, arrayCur);
	}

	/**
	 * Handles the basic keyboard events; YES closes the activity after a network error.
	 */
	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		super.handleKeyEvent(event);
		switch(event) {
		case YES :
			if(this.networkError) {
				parent.finish();
			}
			break;
		default :
			break;
		}
	}
	
    /**
     * Returns the navigation keyboard types used while loading.
     *               
     * @return NavigationKeyboard List 
     */
	@Override
    public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
		return FragmentKeyboard.NavigationKeyboard.Lists.DEFAULT_LOADING;
	}
}
