/*
 * Picks the OCR engine for a photo, or a screen that explains why none can run yet, and shows OCR
 * progress as scrollable, spoken text. The static createCorrectScreen and performOcr methods
 * choose between cloud OCR, local OCR, a cloud-refresh wait screen and a zero-credits screen, then
 * push the chosen screen. A fragment built with a worker type starts one OcrWorker in onCreate.
 * The worker calls back with partial results, errors and completion, which update messageDisplay
 * and the view. Menu screens reach the worker, the photo and the finish listener through
 * OcrRunningTask, and onDestroy cancels the worker and drops those references.
 */
package com.garleza.ocrion.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.ocrion.CloudVisionManager;
import com.garleza.ocrion.CloudVisionOcrWorker;
import com.garleza.ocrion.LocalOcrWorker;
import com.garleza.ocrion.OCRConstants;
import com.garleza.ocrion.OCRionActivity;
import com.garleza.ocrion.OcrFinishedListener;
import com.garleza.ocrion.OcrRunningTaskInterface;
import com.garleza.ocrion.OcrWorker;
import com.garleza.ocrion.OcrWorkerError;
import com.garleza.ocrion.OcrWorkerResult;
import com.garleza.ocrion.OcrWorkerType;
import com.garleza.ocrion.R;
import com.garleza.tracking.AnalyticsWrapper;
import com.garleza.utilities.UtilityBox;

import java.util.concurrent.Executors;

public class FragmentPerformOcr extends FragmentScreenScrollTextView implements CloudVisionManager.CloudVisionRefreshListener, OcrWorker.OcrWorkerListener{

	/* Variables */
	//OCR parameters
	protected byte[] photoData = null;
	/**
	 * Stays null when the public no-arg constructor is used, and then launchOcr starts nothing.
	 */
	protected OcrWorkerType ocrWorkerType = null;
	//Current running task
	protected OcrWorker ocrWorker = null;
	//Text to display
	protected String messageDisplay = null;
	/**
	 * Only one listener is held at a time; it is set through OcrRunningTask.registerOcrListener
	 * and called from onOcrFinished.
	 */
	protected OcrFinishedListener ocrFinishedListener = null;
	
	/* Constructor */
	public FragmentPerformOcr() {
		// Leaves photoData and ocrWorkerType null, so this instance never starts an OCR worker.
		super();
	}
	//Private constructor, instances are built through createCorrectScreen
	private FragmentPerformOcr(byte[] photoData, OcrWorkerType ocrWorkerType) {
		super(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.photoData = photoData;
		this.ocrWorkerType = ocrWorkerType;
	}
	
	public static FragmentScreen createCorrectScreen(Context appContext, CloudVisionManager cvManager, byte[] imageData) {
		return createCorrectScreen(appContext, cvManager, imageData, OcrWorkerType.AUTO);
	}
	public static FragmentScreen createCorrectScreen(Context appContext, CloudVisionManager cvManager, byte[] imageData, OcrWorkerType requestedOcrWorkerType) {
		FragmentScreen nextScreen = null;
		
		//Sanitize OCR worker type
		OcrWorkerType ocrWorkerType = requestedOcrWorkerType;
		// A disabled Cloud Vision setting overrides every request, including an explicit
		// CloudVision one.
		if (!OCRConstants.isCloudVisionEnabled(appContext)) {
			ocrWorkerType = OcrWorkerType.Local;
		}
		
		//Create the next Fragment according to requested OCR worker type
		switch(ocrWorkerType) {
			case AUTO:
				//Compute best OCR worker
				OcrWorkerType bestOcrWorker = null;
				// AUTO first prefers cloud OCR whenever the network is sufficient, then checks
				// quota below.
				if (CloudVisionOcrWorker.hasSufficientNetwork(appContext)) {
					bestOcrWorker = OcrWorkerType.CloudVision;
				} else {
					bestOcrWorker = OcrWorkerType.Local;
				}
				
				//Check cloud vision quota if needed
				boolean foundValidOCR = false;
				switch(bestOcrWorker) {
					case CloudVision:
						// With uses left, cloud OCR runs. With none left, a refresh in progress
						// gives the wait screen. Otherwise, reaching zero credits gives the
						// zero-credits screen, and anything else falls back to local OCR.
						if (cvManager.getRemainingUses() > 0) {
							//OCR can be done
							foundValidOCR = true;
						} else {
							//Build Fragment for refresh
							switch(cvManager.getRefreshState()) {
								case IN_PROGRESS:
									//Display a refresh in progress
									nextScreen = FragmentWaitCloudVisionRefresh.createInstance(imageData, bestOcrWorker);
									break;
								default:
									//Check if we've reached 0 credits
									if (cvManager.hasReachedZeroCredits()) {
										//Display a message telling that we reached 0 credits
										cvManager.setReachedZeroCreditsNotified();
										nextScreen = FragmentZeroCloudVisionCreditsReached.createInstance(imageData);
									} else {
										//Build Fragment for local OCR
										bestOcrWorker = OcrWorkerType.Local;
										foundValidOCR = true;
									}
									break;
							}
						}
						break;
					case Local:
						foundValidOCR = true;
						break;
				}
				//Any OCR is possible for the current Fragment
				if (foundValidOCR) {
					// When foundValidOCR is false, nextScreen already holds the wait or
					// zero-credits screen.
					nextScreen = new FragmentPerformOcr(imageData, bestOcrWorker);
				}
				
				break;
			// An explicit CloudVision or Local request skips the network and quota checks.
			default:
				//Build Fragment
				nextScreen = new FragmentPerformOcr(imageData, ocrWorkerType);
				break;
		}
		
		//Return nextScreen built
		return nextScreen;
	}
	public static void performOcr(FragmentScreen currentFragment, CloudVisionManager cvManager, byte[] imageData) {
		performOcr(currentFragment, cvManager, imageData, OcrWorkerType.AUTO);
	}
	public static void performOcr(FragmentScreen currentFragment, CloudVisionManager cvManager, byte[] imageData, OcrWorkerType requestedOcrWorkerType) {
		FragmentScreen screen = createCorrectScreen(currentFragment.getCurrentContext(), cvManager, imageData, requestedOcrWorkerType);
		if (screen != null) {
			// The wait and zero-credits screens open as a contextual menu over the current screen,
			// while an OCR screen replaces it as a full screen.
			if ((screen instanceof FragmentWaitCloudVisionRefresh) || (screen instanceof FragmentZeroCloudVisionCreditsReached)) {
				currentFragment.launchContextualMenuScreen(screen);
			} else {
				currentFragment.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, screen, true);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The worker starts here, before any view exists, and the null check in launchOcr stops a
		// second start.
		super.onCreate(savedInstanceState);
		
		//Launch OCR
		launchOcr();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// updateDisplay does nothing while scrollContentView is null, so it runs after the
		// superclass builds the view.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		//Update the screen
		updateDisplay();
		
		//Return View
		return view;
	}
	
	@Override
	public void onDestroy() {
		//Finish current OCR job
		if (ocrWorker != null) {
			ocrWorker.cancel(true);
			// After this, getOcrText and isOcrTaskRunning report null and false.
			ocrWorker = null;
		}
		
		//Release references for GC
		photoData = null;
		ocrFinishedListener = null;
		
		//Call super
		super.onDestroy();
	}
	
	/* Methods */
	protected void launchOcr() {
		// Guards against a second worker. This matters because a Cloud Vision refresh callback
		// also calls launchOcr.
		if (ocrWorker == null && ocrWorkerType != null) {
			//Create worker
			switch(ocrWorkerType) {
				case CloudVision:
					AnalyticsWrapper.trackEvent(parent, "Launch cloud OCR");
					// The cloud worker also receives the Cloud Vision manager from the
					// OCRionActivity parent.
					ocrWorker = new CloudVisionOcrWorker(parent, photoData, this, getParent().getCloudVisionManager());
					break;
				case Local:
				default:
					AnalyticsWrapper.trackEvent(parent, "Launch local OCR");
					ocrWorker = new LocalOcrWorker(parent, photoData, this);
					break;
			}
			
			//Execute worker
			ocrWorker.executeOnExecutor(Executors.newCachedThreadPool());
		}
	}
	
	/* CloudVisionManager callback */
	@Override
	public void onCloudVisionRefreshStateChanged(CloudVisionManager.CloudVisionRefreshState refreshState) {
		// Moves the call onto the UI thread and ignores refreshState; launchOcr's own guard
		// decides whether anything starts.
		parent.runOnUiThread(new LaunchOcrRunnable());
	}
	
	/* OcrWorker Callbacks */
	@Override
	public void onOcrResultAvailable(final OcrWorkerResult result) {
		if (result != null) {
			boolean isFirstResult = false;
			// A chunk as long as the whole text means no earlier text exists. For example, chunk
			// "Hello" (5) with full "Hello" (5) is first, but chunk " world" (6) with full "Hello
			// world" (11) is not.
			if (result.getOcrResult().length() == result.getFullOcrResult().length()) {
				isFirstResult = true;
			}
			
			//Update text
			updateDisplay(result.getFullOcrResult());
			
			//Launch audio only if it's the first text available
			if (isFirstResult) {
				// Only the first chunk restarts speech; later chunks are added to the wrapper's
				// sentence stack off the UI thread.
				launchAudioTask(50, true);
			} else {
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						//Add sentence in Garleza's wrapper
						parent.getGarlezaDynamicWrapper().addSentenceInWrapperStack(result.getOcrResult());
						
						return null;
					}
					
				}.execute();
			}
		}
	}
	
	@Override
	public void onSpeechRequest(String textToRead) {
		super.onSpeechRequest(textToRead);
	}
	
	@Override
	public void onError(OcrWorkerError error) {
		if (error != null) {
			// Codes -1, -2 and 0 are tracked; any other code is not tracked, but its message is
			// still shown and spoken.
			switch(error.getCode()) {
			case -1:
				//No text found
				AnalyticsWrapper.trackEvent(parent, "Error", "Cause", "No text found");
				break;
			case -2:
				//Unauthorized
				AnalyticsWrapper.trackEvent(getParent(), "Error", "Cause", "Unauthorized error");
				break;
			case 0:
				//Network error
				if (error.getException() == null) {
					AnalyticsWrapper.trackEvent(getParent(), "Error", "Cause", "Network error");
				} else {
					//Track exceptions found
					AnalyticsWrapper.trackEvent(getParent(), "Error", 
												"Exception", error.getException().getClass().getSimpleName() + " " + error.getException().getMessage());
				}
				break;
			}
			
			//Display error message and speech the error to user
			updateDisplay(error.getMessage(getResources()));
			launchAudioTask(50, true);
		}
	}
	@Override
	public void onOcrFinished() {
		if (ocrFinishedListener != null) {
			// Passes the worker's full text, which is null once the worker has been released.
			ocrFinishedListener.onOcrFinished(getOcrText());
		}
	}
	
	/* Keyboard events handling */
	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		//Call super for default events behavior
		super.handleKeyEvent(event);
		
		switch (event) {
		case MENU:
			launchContextualMenuScreen(getGlobalMenuScreen());
			break;
		}
	}
	@Override
	public FragmentScreen getGlobalMenuScreen() {
		// Each call builds a new menu, whose OcrRunningTask reads this fragment's fields live.
		return new FragmentMenuPerformOcr(new OcrRunningTask());
	}
	
	/* Accessors */
	public OCRionActivity getParent() {
		// Assumes the hosting activity is an OCRionActivity; any other activity fails with
		// ClassCastException.
		return ((OCRionActivity)parent);
	}
	
	/* Update methods */
	protected void updateDisplay() {
		if (scrollContentView != null) {
			// A null message means no result or error has arrived yet. The first two entries of
			// the running-message array are shown and spoken, and they are spoken again on every
			// view rebuild.
			if (messageDisplay == null) {
				String[] messages = parent.getResources().getStringArray(R.array.garleza_ocrion_ocr_running);
				setTextContent(messages[0], messages[1], UtilityBox.READ_MODE.SENTENCE);
				//Speak message
				launchAudioTask(50, true);
			} else {
				setTextContent(messageDisplay);
			}
		}
	}
	protected void updateDisplay(String textToDisplay) {
		// Keeping the text in the field lets onCreateView restore it after the view is recreated.
		messageDisplay = textToDisplay;
		updateDisplay();
	}
	
	/* Helpers */
	protected String getOcrText() {
		return (ocrWorker != null) ? ocrWorker.getFullOcrText() : null;
	}
	
	private class LaunchOcrRunnable implements Runnable {

		@Override
		public void run() {
			launchOcr();
		}
		
	}
	private class OcrRunningTask implements OcrRunningTaskInterface {

		@Override
		public OcrWorkerType getOcrWorkerType() {
			// Returns the fragment's current values at call time rather than a copy taken when the
			// menu was built.
			return ocrWorkerType;
		}

		@Override
		public String getOcrText() {
			return FragmentPerformOcr.this.getOcrText();
		}

		@Override
		public boolean isOcrTaskRunning() {
			// False when no worker exists, either before launch or after onDestroy.
			return (ocrWorker != null) ? ocrWorker.isRunning() : false;
		}

		@Override
		public byte[] getPhotoData() {
			return photoData;
		}

		@Override
		public void registerOcrListener(OcrFinishedListener listener) {
			// Replaces any earlier listener, and null clears it.
			ocrFinishedListener = listener;
		}
		
	}
}
