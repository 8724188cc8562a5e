/*
 * Shows a text screen from a string resource and offers a single YES key, which runs OCR on the
 * stored photo with the Local worker. The photo bytes come from the two-argument constructor or
 * createInstance; the no-argument constructor leaves them null. Key events reach handleKeyEvent,
 * and getNavigationKeyboardTypes sets which keys are offered.
 */
package com.garleza.ocrion.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.ocrion.OCRionActivity;
import com.garleza.ocrion.OcrWorkerType;
import com.garleza.ocrion.R;
import com.garleza.utilities.UtilityBox;

import java.util.List;

public class FragmentZeroCloudVisionCreditsReached extends FragmentScreenScrollTextView {
	
	/*** LIFECYCLE ***/
	protected byte[] photoData = null;

	/**
	 * Constructor called by Android before onCreateView function
	 */
	public FragmentZeroCloudVisionCreditsReached() {}

	public FragmentZeroCloudVisionCreditsReached(int titleResId, byte[] photoData) {
		super(titleResId);
		this.photoData = photoData;
	}
	
	/**
	 * Function to allow to create an instance of FragmentZeroCloudVisionCreditsReached
	 * @param photoData
	 * @return
	 */
	public static FragmentZeroCloudVisionCreditsReached createInstance(byte[] photoData) {
		return new FragmentZeroCloudVisionCreditsReached(-2, photoData);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		String content = this.getString(R.string.garleza_ocrion_ocr_cloud_no_credits_error);
		// The same text serves as both arguments and is read in PARAGRAPH mode.
		setTextContent(content, content, UtilityBox.READ_MODE.PARAGRAPH);
		return rootView;
	}
	
	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEventEnum) {
		// The base class handles the key first, and only then does the YES case run.
		super.handleKeyEvent(keyboardEventEnum);
		switch(keyboardEventEnum) {
		case YES:
			// Forces OcrWorkerType.Local whatever worker was first requested.
			FragmentPerformOcr.performOcr(this, getParent().getCloudVisionManager(), photoData, OcrWorkerType.Local);
			break;
		default:
			break;

		}	
	}
	
	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes()
	{
		// YES is the only key in the navigation keyboard.
		return new FragmentKeyboard.NavigationKeyboardBuilder().addKey(FragmentKeyboard.KeyboardEventEnum.YES, "\ue040").buildAsList();
	}		
    
	public OCRionActivity getParent() {
		return (OCRionActivity) this.parent;
	}	
    
}
