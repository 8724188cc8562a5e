/*
 * Shows a spoken waiting message while the host OCRionActivity's cloud vision manager refreshes,
 * then hands the stored photo to FragmentPerformOcr. The fragment registers itself as the
 * manager's refresh listener in onCreate and unregisters in onDestroy. A NOT_STARTED state asks
 * the activity to prepare the cloud again, while FINISHED and ERROR both post LaunchOcrRunnable to
 * the UI thread. The photo bytes and worker type are set only by the three-argument constructor,
 * so an instance built with the no-argument constructor passes nulls on to performOcr.
 */
package com.garleza.ocrion.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.ocrion.CloudVisionManager;
import com.garleza.ocrion.OCRionActivity;
import com.garleza.ocrion.OcrWorkerType;
import com.garleza.ocrion.R;
import com.garleza.utilities.UtilityBox;

public class FragmentWaitCloudVisionRefresh extends FragmentScreenScrollTextView 
	implements CloudVisionManager.CloudVisionRefreshListener {

	/*** LIFECYCLE ***/
	protected byte[] photoData = null;
	/**
	 * Forwarded unchanged to FragmentPerformOcr.performOcr once the refresh ends.
	 */
	protected OcrWorkerType requestedOcrWorkerType = null;
	
	/**
	 * Constructor called by Android before onCreateView function
	 */
	public FragmentWaitCloudVisionRefresh() {}

	/**
	 * Constructor to use internally
	 * @param titleResId
	 */
	public FragmentWaitCloudVisionRefresh(int titleResId, byte[] photoData, OcrWorkerType requestedOcrWorkerType) {
		super(titleResId);
		this.photoData = photoData;
		this.requestedOcrWorkerType = requestedOcrWorkerType;
	}
	
	/**
	 * Function to create a new instance of FragmentWaitCloudVisionRefresh
	 * @param photoData
	 * @param requestedOcrWorkerType
	 * @return
	 */
	public static FragmentWaitCloudVisionRefresh createInstance(byte[] photoData, OcrWorkerType requestedOcrWorkerType) {
		// Passes -2 as the title resource id to the superclass.
		return new FragmentWaitCloudVisionRefresh(-2, photoData, requestedOcrWorkerType);
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here lets refresh state changes reach this fragment while it exists;
		// onDestroy clears the listener again.
		getParent().getCloudVisionManager().setBackgroundRefreshListener(this);
	}
	
	@Override
	public void onDestroy() {
		// Cleared before super.onDestroy so the manager stops calling back into this fragment once
		// it is being destroyed.
		getParent().getCloudVisionManager().setBackgroundRefreshListener(null);
		super.onDestroy();
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		// The array must hold at least two entries; the first and second are passed to
		// setTextContent in order.
		String[] messageContent = parent.getResources().getStringArray(R.array.garleza_ocrion_ocr_running);
		setTextContent(messageContent[0], messageContent[1], UtilityBox.READ_MODE.SENTENCE);
		launchAudioTask(50, true);
		return rootView;
	}
		
	/*** CLOUD VISION ***/

	@Override
	public void onCloudVisionRefreshStateChanged(final CloudVisionManager.CloudVisionRefreshState refreshState) {
		switch(refreshState) {
		case NOT_STARTED:
			// RERUN REFRESH IF NOT STARTED
			getParent().prepareOcrCloud();
			break;
		case FINISHED:
		case ERROR:
			// An ERROR state also continues to OCR, so a failed refresh does not block
			// recognition; runOnUiThread makes performOcr run on the UI thread.
			parent.runOnUiThread(new LaunchOcrRunnable());
			break;
		default:
			break;  		    			
		}
	}
	
	private class LaunchOcrRunnable implements Runnable {

		@Override
		public void run() {
			// Reads the outer fragment's photoData and requestedOcrWorkerType at run time, not
			// when the runnable was created.
			FragmentPerformOcr.performOcr(FragmentWaitCloudVisionRefresh.this, getParent().getCloudVisionManager(), photoData, requestedOcrWorkerType);
		}
		
	}
	
	public OCRionActivity getParent() {
		// The cast throws ClassCastException if the fragment is hosted by any other activity type.
		return (OCRionActivity) this.parent;
	}
    
}
