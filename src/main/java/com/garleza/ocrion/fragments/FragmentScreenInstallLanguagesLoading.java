/*
 * Copies each missing OCR language from the app's assets while showing a spoken loading message,
 * then moves on to the next screen. The install task starts in onCreate on its own thread pool,
 * increments installedLanguagesProgress per language and publishes after each one.
 * onProgressUpdate shows a percentage and, once the count reaches the list size, calls
 * onInstallFinished, which opens fragmentToLaunch or finishes the activity. onDestroy cancels the
 * task.
 */
package com.garleza.ocrion.fragments;

import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.loading.FragmentScreenLoading;
import com.garleza.ocrion.OCRLanguageUtils;
import com.garleza.ocrion.R;
import com.garleza.utilities.UtilityBox;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public class FragmentScreenInstallLanguagesLoading extends FragmentScreenLoading {
	
	/* Variables */
	protected int installedLanguagesProgress = -1;
	/**
	 * Must be non-null, because the task iterates over it. With an empty list nothing is
	 * published, so onInstallFinished is never reached.
	 */
	protected ArrayList<String> missingLanguages = null;
	//OCR lang task
	protected InstallOCRLanguagesTask installOcrLangTask = null;
	//Which fragment to launch when finished
	private FragmentScreen fragmentToLaunch = null;
	
	/* Constructor */
	public FragmentScreenInstallLanguagesLoading() {
		// Leaves missingLanguages and fragmentToLaunch null.
		super();
	}
	public FragmentScreenInstallLanguagesLoading(ArrayList<String> missingLanguages, FragmentScreen fragmentToLaunch) {
		super();
		this.missingLanguages = missingLanguages;
		// A null fragmentToLaunch makes the end of the install finish the activity.
		this.fragmentToLaunch = fragmentToLaunch;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		installOcrLangTask = new InstallOCRLanguagesTask();
		// Each screen gets a new cached pool, so the install does not wait behind tasks on the
		// default AsyncTask executor.
		installOcrLangTask.executeOnExecutor(Executors.newCachedThreadPool());
	}
	
	/* UI layout creation */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//Call super
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		// Until the first language is installed the progress is -1 or 0, so the generic message is
		// shown.
		updateProgressMessage();
		
		//Return View created
		return view;
	}
	
	/* Fragment life-cycle */
	@Override
	public void onDestroy() {
		//Destroy Async task
		if (installOcrLangTask != null) {
			installOcrLangTask.cancel(true);
			installOcrLangTask = null;
		}
		
		//Call super
		super.onDestroy();
	}
	
	/* Other methods */
	public void updateProgressMessage() {
		//Get loading message first
		String[] loadingMessages = null;
		// Positive only after at least one language is done: -1 before the task starts and 0 while
		// the first language installs.
		if (installedLanguagesProgress > 0) {	//Display percentage loading
			// Integer division truncates: 3 of 4 gives 75, and 1 of 3 gives 33.
			int percentProgress = installedLanguagesProgress*100/missingLanguages.size();
			loadingMessages = parent.getResources().getStringArray(R.array.garleza_ocrion_install_language_loading_message_percent);
			// The $percent placeholder is replaced in both entries, since setTextContent receives
			// both.
			loadingMessages[0] = loadingMessages[0].replace("$percent", "" + percentProgress);
			loadingMessages[1] = loadingMessages[1].replace("$percent", "" + percentProgress);
		} else {
			loadingMessages = parent.getResources().getStringArray(R.array.garleza_ocrion_install_language_loading_message);
		}
		
		//Display the message
		if (loadingMessages != null && scrollContentView != null) {
			setTextContent(loadingMessages[0], loadingMessages[1], UtilityBox.READ_MODE.PARAGRAPH);
		}
	}
	public void onInstallFinished() {
		//Launch the next Fragment if any
		if (fragmentToLaunch != null) {
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, fragmentToLaunch, false);
		} else {
			// No follow-up screen, so the whole activity closes.
			parent.finish();
		}
	}
	
	/* Install task */
	class InstallOCRLanguagesTask extends AsyncTask<Void, Integer, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// Moves the progress from -1 to 0, which still selects the generic message.
			installedLanguagesProgress = 0;
			//Install each missing language and publish progress
			AssetManager assets = parent.getResources().getAssets();
			for (String language : missingLanguages) {
				// Checked before each language, so a language already being copied always
				// completes before the task stops.
				if (isCancelled()) {
					return installedLanguagesProgress;
				}
				
				//Install language
				OCRLanguageUtils.installLanguageFromAssets(assets, language);
				
				//Update progress
				installedLanguagesProgress++;

				publishProgress(installedLanguagesProgress);
			}
			
			return installedLanguagesProgress;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Reads the shared field rather than the published value. With 2 languages, the first
			// update shows 50% and the second (2 == 2) calls onInstallFinished.
			if (installedLanguagesProgress < missingLanguages.size()) {
				updateProgressMessage();
			} else {
				//Last progress update
				onInstallFinished();
			}
		}
		
	}
}
