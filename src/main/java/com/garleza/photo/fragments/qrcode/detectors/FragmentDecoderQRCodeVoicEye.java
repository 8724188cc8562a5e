/*
 * Scans camera preview frames for QR codes, decoding at most one frame every 500 ms once the
 * preview is ready, and opens a result screen on success. onPreviewReady turns decoding on, and
 * onPreviewFrame throttles frames into checkForQrCodes, which builds the decoder on first use. The
 * decode result goes to decodeSucceed or decodeFailed, which post message codes 1 or 2 to
 * UiHandler. UiHandler then swaps the green and red preview circles. decodersRunning gates all
 * decoding and is cleared after a success and in onPause. Flash is limited to off and torch, and
 * focus prefers continuous picture mode over auto.
 */
package com.garleza.photo.fragments.qrcode.detectors;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.Result;
import com.garleza.SkeletonActivity.FragmentScreenType;
import com.garleza.camera.TakePictureViewCallback;
import com.garleza.customComponents.photoPreview.PhotoPreviewAddonCircle;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.keyboard.FragmentKeyboard.NavigationKeyboard;
import com.garleza.display.keyboard.FragmentKeyboard.NavigationKeyboardBuilder;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.camera.FragmentTakePictureDefaultZoom;
import com.garleza.photo.R;
import com.garleza.photo.fragments.FragmentMenuCameraParameters;
import com.garleza.photo.fragments.qrcode.result.FragmentQRCodeResult;
import com.garleza.photo.fragments.utils.FragmentErrorGeneric;
import com.garleza.photo.util.DBSingleton;
import com.garleza.photo.util.QRCodeDetectorGarleza;
import com.garleza.photo.util.Utilities;
import com.garleza.utilities.CameraUtils;

import java.util.List;

import jim.h.common.android.lib.zxing.config.ZXingLibConfig;

public class FragmentDecoderQRCodeVoicEye extends FragmentTakePictureDefaultZoom implements TakePictureViewCallback{

	/**
	 * QR code decoder
	 */
	private QRCodeDetectorGarleza qrCodeDecoder = null;

	/** UI / event thread handler. */
	private UiHandler uiHandler;

	private ZXingLibConfig qrCodeConfiguration = new ZXingLibConfig();

	/** Whether the code decoders are currently running. */
	private boolean decodersRunning;

	/** Display circle **/
	boolean circleDisplayed = false;

	/**
	 * Green circle added on a successful decode, red circle shown on failed ones.
	 */
	final PhotoPreviewAddonCircle previewCodeSucceed;
	final PhotoPreviewAddonCircle previewCodeFailed;

	/**
	 * Starting at -1 lets the first frame pass the 500 ms check, since the current time minus -1
	 * is far above 500.
	 */
	private long lastDecodeTime = -1;

	public FragmentDecoderQRCodeVoicEye(Context context) {

		// Registers this fragment for the preview, frame, focus and picture callbacks below.
		setTakePictureViewCallback(this);

		Paint paintGreen = new Paint();
		// Alpha 180 out of 255 makes the circles semi-transparent over the preview.
		paintGreen.setColor(Color.argb(180, 0, 255, 0));

		Paint paintRed = new Paint();
		paintRed.setColor(Color.argb(180, 255, 0, 0));

		// A radius of 20 dp is converted to pixels for the device density.
		final float circleRadius = Utilities.convertDpToPixel(20, context);
		previewCodeSucceed = new PhotoPreviewAddonCircle(1, 70, 70,
				paintGreen, circleRadius);
		previewCodeFailed = new PhotoPreviewAddonCircle(2, 70, 70, paintRed,
				circleRadius);

		// Only two flash modes are offered, off and torch.
		clearFlashModesList();
		addFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		addFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// Create a new handler to be used for dispatching results back to the UI thread.
		uiHandler = new UiHandler();

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/*
	 * Barcode detection with VoicEye is not performed.
	 */
	void checkForBarcodesUsingVoiceEye(byte[] data) {
	}

	void checkForQrCodes(byte[] data) {

		if (qrCodeDecoder == null) {
			// Built once, so the preview size is taken as fixed from then on.
			qrCodeDecoder = new QRCodeDetectorGarleza(getPreviewWidth(), getPreviewHeight(), qrCodeConfiguration);
		}

		// A null result means no QR code was found in this frame.
		final Result resultQrCode = qrCodeDecoder.decode(data, getPreviewWidth(), getPreviewHeight());

		if (resultQrCode != null) {
			decodeSucceed(resultQrCode);
		} else {
			decodeFailed();
		}

	}

	@Override
	public void onPictureTaken(byte[] data) {

	}

	@Override
	public void onPreviewFrame(byte[] data) {
		// Example: frames at 1000, 1300 and 1501 ms with lastDecodeTime 1000 after the first; the
		// 1300 frame gives 300 and is skipped, while the 1501 frame gives 501 and is decoded.
		if (decodersRunning) {
			long timeCurrent = System.currentTimeMillis();

			// decode at most one frame every 500 ms
			if (timeCurrent - lastDecodeTime > 500) {
				lastDecodeTime = timeCurrent;

				checkForBarcodesUsingVoiceEye(data);
				checkForQrCodes(data);
			}
		}
	}

	@Override
	public void onFaceDetection(Camera.Face[] faces) {

	}

	@Override
	public void onAutoFocus(boolean success) {

	}

	@Override
	public void onPreviewReady() {
		decodersRunning = true;

		// Applies the stored scanner flash mode, then speaks a message that depends on whether the
		// device has a flash.
		setFlash(DBSingleton.DB_SINGLETON.getFlashScannerMode());
		if (CameraUtils.hasFlash(parent)) {
			launchAudioTask(52,
					getString(R.string.garleza_photo_qrcode_message_display_flash),
					true, true);
		} else {
			launchAudioTask(52,
					getString(R.string.garleza_photo_qrcode_message_display_no_flash),
					true, true);
		}

		askAutofocus();

	}

    @Override
	public Camera.Parameters appendParameters(Camera.Parameters parameters) {

		// Continuous picture focus is used if supported, otherwise auto; if neither is supported
		// the focus mode is left unchanged.
		if (CameraUtils.isAutofocusSupported(getCamera(),
				Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		} else if (CameraUtils.isAutofocusSupported(getCamera(),
				Camera.Parameters.FOCUS_MODE_AUTO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}

		return parameters;
	}

	/**
	 * Stops decoding and shows the decoded QR code.
	 * 
	 * @param resultQrCode
	 *            The decoded QR code.
	 */
	void decodeSucceed(final Result resultQrCode) {

		// Decoding stops first so later frames are ignored while the result screen launches.
		decodersRunning = false;
		// Message 1 replaces the red circle with the green one.
		uiHandler.sendEmptyMessage(1);

		vibrate(200);

		launchNewFragment(FragmentScreenType.SCREEN,
				new FragmentQRCodeResult(resultQrCode), true);
	}

	void decodeFailed() {
		uiHandler.sendEmptyMessage(2);
	}

	@Override
	public void onPause(){
		// Decoding is turned off before the base class pauses the camera.
		decodersRunning = false;

		super.onPause();
	}

	@Override
	public List<NavigationKeyboard> getNavigationKeyboardTypes() {
		// The ONE key is offered only on devices with a flash.
		if (CameraUtils.hasFlash(parent)){
			return NavigationKeyboardBuilder.buildAsList(new NavigationKeyboardBuilder()
			.addKey(KeyboardEventEnum.ONE, "\uE059")
			.addKey(KeyboardEventEnum.GLOBAL_MENU)
			.build());
		}
		else{
			return NavigationKeyboardBuilder.buildAsList(new NavigationKeyboardBuilder()
			.addKey(KeyboardEventEnum.GLOBAL_MENU)
			.build());
		}
	}

	@Override
	public void handleKeyEvent(final KeyboardEventEnum event) {
		// YES bypasses the base class and instead requests autofocus and vibrates; every other
		// event goes to the base first, and MENU also opens the contextual menu.
		if (event != KeyboardEventEnum.YES) {
			super.handleKeyEvent(event);
		}

		switch (event) {
		case YES:
			askAutofocus();
			vibrate();
			break;

		case MENU:
			launchContextualMenuScreen(getGlobalMenuScreen());
			break;
		default:
			break;
		}
	}

	@Override
	public FragmentScreen getGlobalMenuScreen() {
		return FragmentMenuCameraParameters.createInstance(203);
	}

	@Override
	public void onCameraError() {
		launchNewFragment(FragmentScreenType.SCREEN,
				new FragmentErrorGeneric(13), false);
	}
	
	/**
	 * Created with no Looper argument in onCreateView, so it handles messages on the main thread,
	 * where it can change the preview overlays.
	 */
	class UiHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				removePhotoPreviewAddOn(previewCodeFailed);
				addPhotoPreviewAddOn(previewCodeSucceed);
				break;
			case 2:
				// Example: on the first failure circleDisplayed is false, so red is removed and
				// the flag becomes true; on the second failure red is added and the flag returns
				// to false, so red shows on every second failed frame.
				removePhotoPreviewAddOn(previewCodeSucceed);

				// the failure circle blinks on successive failed decodes
				if (circleDisplayed == false) {
					removePhotoPreviewAddOn(previewCodeFailed);
				} else {
					addPhotoPreviewAddOn(previewCodeFailed);
				}

				circleDisplayed = !circleDisplayed;

				break;
			default:
				break;
			}
		}
	}
	
}
