/*
 * Shows a processed photo for magnification by driving a MagnifierWorker through numbered states
 * and reacting to its callbacks. Creating the view starts pretreatment (state 1), and its finish
 * triggers state 3, which delivers a view-mode bitmap to onImageReady. DEL rotates the image (4),
 * UP or DOWN cycles the view mode (3) and YES sends the photo to OCR (5). Each of these keys locks
 * the keys and swaps the image for the progress bar until a callback unlocks them. After OCR is
 * launched, onResume brings the image back into view.
 */
package com.garleza.magniforion.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.ortiz.touch.TouchImageView;
import com.garleza.SkeletonActivity;
import com.garleza.customComponents.RelativeLayoutGarlezaMain;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.gestures.GarlezaGesturesDetector;
import com.garleza.ocrion.R;

import java.util.List;
import java.util.Map;

public class FragmentDisplayResult extends FragmentScreen implements View.OnTouchListener, MagnifierWorkerCallback{
	private TouchImageView imgView = null;
	private MagnifierWorker magnifierWorker = null;
	private ProgressBar progressBar = null;
	/**
	 * Set by ocrLaunched so that the next onResume shows the image again, since pressing YES hid
	 * it.
	 */
	private boolean ocrLaunched = false;
	/**
	 * Blocks new key actions while the worker is busy; onImageReady or ocrLaunched clears it.
	 */
	private boolean buttonsLocked = false;
	private byte[] photoData = null;
	
	public FragmentDisplayResult() {
		super();
	}
	
	public FragmentDisplayResult(byte[] _photoData) {
		super();
		photoData = _photoData;
	}

	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
		return FragmentKeyboard.NavigationKeyboardBuilder.buildAsList(new FragmentKeyboard.NavigationKeyboardBuilder().addKey(FragmentKeyboard.KeyboardEventEnum.DEL, "\ue044", FragmentKeyboard.KeyboardEventEnum.ONE).addKey(FragmentKeyboard.KeyboardEventEnum.UP, "\ue067").addKey(FragmentKeyboard.KeyboardEventEnum.YES, "\ue068", FragmentKeyboard.KeyboardEventEnum.ONE).build());
	}
	
	@Override
	public Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> getDestinationTypesList() {
		Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> toReturn = super.getDestinationTypesList();
		toReturn.put(FragmentKeyboard.KeyboardEventEnum.DEL, SkeletonActivity.FragmentScreenType.SCREEN);
		return toReturn;
	}
	
	@Override
	public int getRealCount() {return 0;}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEventEnum) {
		super.handleKeyEvent(keyboardEventEnum);
		// Only one action runs at a time; keys pressed while a result is pending are ignored.
		if (!buttonsLocked) {
			buttonsLocked = true;
			switch (keyboardEventEnum) {
				case DEL:
					inverseComponentsVisibility();
					// rotate the current image
					magnifierWorker.changeState(4, null);
					break;
				case UP:
				case DOWN:
					inverseComponentsVisibility();
					// switch to the next view mode
					magnifierWorker.changeState(3, null);
					break;
				case YES:
					inverseComponentsVisibility();
					// hand the picture over to the OCR
					magnifierWorker.changeState(5, null);
					break;
			}
		}
	}

    @Override
    public void onBrailleCursorChanged(int brailleCursor) {}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View toReturn = inflater.inflate(R.layout.garleza_ocrion_fragment_image_expo2, container, false);
		imgView = (TouchImageView) toReturn.findViewById(R.id.img);
		imgView.setOnTouchListener(this);
		// Lets the user zoom up to 100 times; the image stays hidden until the first bitmap
		// arrives.
		imgView.setMaxZoom(100.0f);
		imgView.setVisibility(View.INVISIBLE);
		progressBar = (ProgressBar) toReturn.findViewById(R.id.progressBar1);
		magnifierWorker = new MagnifierWorker(this, getCurrentContext(), photoData);
		// start the image pretreatment
		magnifierWorker.changeState(1, null);
		return toReturn;
	}
	
	@Override
	public void onDestroy() {
		// Release frees the worker's Pix and bitmap before the state machine is torn down.
		if (magnifierWorker != null) {
			magnifierWorker.release();
			magnifierWorker.destroy();
		}
		photoData = null;
		super.onDestroy();
	}

	@Override
	public void onImageReady(Bitmap imgBitmap) {
		// Any worker failure arrives here as a null bitmap, so the user is told and the screen
		// closes.
		if (imgBitmap != null && progressBar != null && imgView != null) {
			inverseComponentsVisibility();
			imgView.setImageBitmap(imgBitmap);
		} else {
			makeToast("Error, please retry");
			parent.finishCurrentFragment();
		}
		buttonsLocked = false;
	}
	
	/**
	 * Gives the main layout back its two- and three-finger gestures, which onResume turns off
	 * while this screen is active.
	 */
	@Override
	public void onPause() {
		((RelativeLayoutGarlezaMain)parent.findViewById(R.id.viewContainer)).setGarlezaGesture2FingersEnabled(true);
		((RelativeLayoutGarlezaMain)parent.findViewById(R.id.viewContainer)).setGarlezaGesture3FingersEnabled(true);
		super.onPause();
	}

	@Override
	public void onPinchContinuous(GarlezaGesturesDetector detector, float factor) {}
	
	@Override
	public void onPinchThreshold(GarlezaGesturesDetector detector, int orientation) {}
	
	@Override
	public void onPretreatmentFinished() {
		magnifierWorker.changeState(3, null);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		((RelativeLayoutGarlezaMain)parent.findViewById(R.id.viewContainer)).setGarlezaGesture2FingersEnabled(false);
		((RelativeLayoutGarlezaMain)parent.findViewById(R.id.viewContainer)).setGarlezaGesture3FingersEnabled(false);
		if (ocrLaunched) {
			ocrLaunched = false;
			inverseComponentsVisibility();
		}
	}
	
	@Override
	public void ocrLaunched() {
		ocrLaunched = true;
		buttonsLocked = false;
	}

	/**
	 * Flips each view on its own, so the pair stays opposite only because the image starts hidden
	 * in onCreateView. Example: with the image shown and the bar hidden, a key press shows the bar
	 * and hides the image, and the next result reverses it.
	 */
	private void inverseComponentsVisibility() {
		int progressBarVisibility, imgViewVisibility;
		progressBarVisibility = (progressBar.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
		imgViewVisibility = (imgView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
		progressBar.setVisibility(progressBarVisibility);
		imgView.setVisibility(imgViewVisibility);
	}
}
