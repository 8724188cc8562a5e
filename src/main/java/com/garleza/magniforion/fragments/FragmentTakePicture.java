/*
 * Camera screen that captures the page to magnify and hands the captured bytes to a new
 * FragmentDisplayResult. The constructor limits flash to off and torch and turns off face
 * detection. onCreate fills the colour-effect cycle, and onCreateView adapts the key set to
 * whether the device has a flash. Key presses wait for onPreviewReady: YES takes the picture and
 * TWO moves to the next colour effect.
 */
package com.garleza.magniforion.fragments;

import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.camera.TakePictureViewCallback;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.camera.FragmentTakePictureDefaultZoom;
import com.garleza.magniforion.utils.Constants;
import com.garleza.ocrion.R;
import com.garleza.ocrion.fragments.FragmentNotifyMessage;
import com.garleza.utilities.CameraUtils;

import java.util.ArrayList;
import java.util.List;

public class FragmentTakePicture extends FragmentTakePictureDefaultZoom  implements TakePictureViewCallback {
	private List<String> effects = null;
	private boolean previewReady = false;
	/**
	 * Key set used when the device has a flash; updateKeyboard replaces it otherwise.
	 */
	private List<FragmentKeyboard.NavigationKeyboard> navigationKeyboards = FragmentKeyboard.NavigationKeyboardBuilder.buildAsList(
			new FragmentKeyboard.NavigationKeyboardBuilder().addKey(
					FragmentKeyboard.KeyboardEventEnum.ONE, "\ue059").addKey(
							FragmentKeyboard.KeyboardEventEnum.YES, "\ue057").addKey(
									FragmentKeyboard.KeyboardEventEnum.TWO, "\ue067").build());
	
	public FragmentTakePicture() {
		super();
		setFaceDetection(false);
		setTakePictureViewCallback(this);

		clearFlashModesList();
		addFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		addFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	}

	/**
	 * Finds the current effect's index in effects, moves one past it and wraps. With NONE,
	 * NEGATIVE, MONO: MONO gives 3, which equals the size, so it wraps to 0. An effect missing
	 * from the list leaves -1 and also resets to 0. Nothing happens if effects is null or the
	 * camera reports no effect.
	 */
	private void changeEffect() {
		final Camera.Parameters parameters = getCameraParameters();

		String currentEffect = parameters.getColorEffect();
		int currentEffectPosition = -1;
		if (effects != null && !TextUtils.isEmpty(currentEffect)) {
			for (int i = 0 ; i < effects.size() ; i++) {
				if (currentEffect.equals(effects.get(i))) {
					currentEffectPosition = i+1;
				}
			}
			if (currentEffectPosition == effects.size() || currentEffectPosition == -1) {
				currentEffectPosition = 0;
			}
			setEffect(currentEffectPosition);
		}
	}

	@Override
	protected void definePictureSize(Camera.Parameters parameters) {
		final List<Camera.Size> listPictureSize = parameters.getSupportedPictureSizes();
		int photoWidth = -1, photoHeight = -1;
		// Keeps the largest-area size whose width fits the limit, and the first fitting size is
		// taken while photoWidth is still -1. Example with a limit of 2048: among 4000x3000,
		// 2048x1536 and 1600x1200, 2048x1536 wins.
		for(int i = 0; i < listPictureSize.size(); i++) {
			final Camera.Size size = listPictureSize.get(i);
			if ((photoWidth == -1 || photoWidth * photoHeight < size.width * size.height) && size.width <= Constants.MAX_PICTURE_WIDTH()) {
				photoWidth = size.width;
				photoHeight = size.height;
			}
		}
		parameters.setPictureSize(photoWidth, photoHeight);
	}

	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
		return navigationKeyboards;
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyEvent) {
		super.handleKeyEvent(keyEvent);
		switch(keyEvent) {
		// Capturing and changing the effect both need a running preview, so they wait for
		// onPreviewReady.
		case YES:
			if (previewReady) {
				takePicture(true);
			}
			break;
		case TWO:
			if (previewReady) {
				changeEffect();
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This order is the cycle order used by changeEffect.
		effects = new ArrayList<String>();
		effects.add(Camera.Parameters.EFFECT_NONE);
		effects.add(Camera.Parameters.EFFECT_NEGATIVE);
		effects.add(Camera.Parameters.EFFECT_MONO);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		updateKeyboard();
		return v;
	}
	
	private void updateKeyboard() {
		// Without a flash, key ONE becomes INFOS while YES and TWO stay the same.
		if (!CameraUtils.hasFlash(parent)) {
			navigationKeyboards = FragmentKeyboard.NavigationKeyboardBuilder.buildAsList(
					new FragmentKeyboard.NavigationKeyboardBuilder().addKey(
							FragmentKeyboard.KeyboardEventEnum.INFOS).addKey(
									FragmentKeyboard.KeyboardEventEnum.YES, "\ue057").addKey(
											FragmentKeyboard.KeyboardEventEnum.TWO, "\ue067").build());
		}
	}

	@Override
	public void onAutoFocus(boolean success) {}

	@Override
	public void onCameraError() {
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentNotifyMessage(-2, getString(R.string.garleza_ocrion_camera_error_display)), false);
	}

	@Override
	public void onFaceDetection(Camera.Face[] faces) {}

	@Override
	public void onPictureTaken(byte[] data) {
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentDisplayResult(data), true);
	}

	@Override
	public void onPreviewFrame(byte[] data) {}

	@Override
	public void onPreviewReady() {
		previewReady = true;
	}

	private void setEffect(int position) {
		final Camera.Parameters parameters = getCameraParameters();
		// An out-of-range position or an unsupported effect falls back to EFFECT_NONE, and the
		// next TWO press cycles on from there. Example: if MONO is unsupported, NEGATIVE moves to
		// NONE and then to NEGATIVE again.
		if (effects != null && position >= 0 && position < effects.size() && CameraUtils.isColorEffectSupported(getCamera(), effects.get(position))) {
			parameters.setColorEffect(effects.get(position));
		} else {
			parameters.setColorEffect(Camera.Parameters.EFFECT_NONE);
		}
		setCameraParameters(parameters);
	}

	@Override
	public Camera.Parameters appendParameters(Camera.Parameters parameters) {return null;}
}
