/*
 * A camera screen that sets up the camera from stored settings and takes a photo once autofocus
 * finishes after the YES key or a blind-mode touch. It writes the JPEG either to the DCIM/Camera
 * folder or, in pick mode, to a target given by the calling app. Gallery photos go to a media
 * scanner helper, which is created in onCreate, connected in onResume and disconnected in onPause.
 * Photos saved while the scanner is not connected are queued and sent once its connection callback
 * fires. In pick mode the result is set on the activity's intent and the activity is finished.
 */
package com.garleza.photo.fragments.camera;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.Face;
import android.hardware.Camera.Parameters;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.garleza.SkeletonActivity.FragmentScreenType;
import com.garleza.camera.TakePictureViewCallback;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.keyboard.FragmentKeyboard.NavigationKeyboard;
import com.garleza.display.keyboard.FragmentKeyboard.NavigationKeyboardBuilder;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.camera.FragmentTakePictureDefaultZoom;
import com.garleza.photo.R;
import com.garleza.photo.fragments.FragmentMenuCameraParameters;
import com.garleza.photo.fragments.utils.FragmentErrorGeneric;
import com.garleza.photo.gallery2.utils.BitmapUtils;
import com.garleza.photo.util.CommunicationListener;
import com.garleza.photo.util.DBSingleton;
import com.garleza.photo.util.MediaScannerUtilities;
import com.garleza.photo.util.PictureUtilities.PictureSizes;
import com.garleza.utilities.CameraUtils;
import com.garleza.utilities.UtilityBox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FragmentNewTakePicture extends FragmentTakePictureDefaultZoom implements TakePictureViewCallback, CommunicationListener {


	private static final String TAG = FragmentNewTakePicture.class.getName();
	private static final String PATH_OF_PICS = Environment.getExternalStorageDirectory()+"/DCIM/Camera/";

	private MediaScannerUtilities mediaScanner = null;
	private boolean mediaScannerConnected = false;

	private PictureSizes pictureSizes = null;
	private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss",Locale.getDefault());
	/**
	 * Absolute paths of photos saved while the scanner was not connected; the list is created on
	 * first use and read by sendOldPictures.
	 */
	private ArrayList<String> tookPhotos = null;
	/**
	 * Set by the YES key or by a blind-mode touch release, and reset after every autofocus
	 * callback; an autofocus result triggers a capture only while this is true.
	 */
	private boolean focusFromKey = false;

	private boolean pickMode = false;
	private Uri pickModePath = null;

	public FragmentNewTakePicture() {
		// The camera id comes from the stored choice, and registering this object as the callback
		// routes picture and preview events to the overrides below.
		super(-2, null, DBSingleton.DB_SINGLETON.getCameraChoosen());
		setTakePictureViewCallback(this);
	}

	/**
	 * Fragment for taking a photo, optionally returning it to a calling application
	 * @param pickMode the picture is returned to the calling activity as its result
	 * @param pickModePath target path where the picture is written in pick mode, or null
	 */
	public FragmentNewTakePicture(boolean pickMode, Uri pickModePath) {
		this();
		this.pickMode = pickMode;
		this.pickModePath = pickModePath;
	}

	/**
	 * Returns true only when the folder was created by this call; it returns false both when the
	 * folder already exists and when mkdirs fails, and the caller ignores the result.
	 */
	private boolean createPathIfNotExist() {
		File filePath = new File(PATH_OF_PICS);
		if (!filePath.exists()) {
			return filePath.mkdirs();
		}
		return false;
	}

	@Override
	public FragmentScreen getGlobalMenuScreen() {
		return FragmentMenuCameraParameters.createInstance(202);
	}

	@Override
	public Parameters getParameters(Camera camera) {
		// Each setting is applied only if the camera reports support for it. Focus prefers
		// continuous-picture and then auto, and flash prefers the stored mode, then auto, then
		// off. When none of these is supported, the camera's current value is kept.
		Parameters parameters = camera.getParameters();

		if (CameraUtils.isAutofocusSupported(camera,Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		} else {
			if (CameraUtils.isAutofocusSupported(camera,Camera.Parameters.FOCUS_MODE_AUTO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
		}

		if (CameraUtils.isFlashModesSupported(camera,DBSingleton.DB_SINGLETON.getFlashMode())) {
			parameters.setFlashMode(DBSingleton.DB_SINGLETON.getFlashMode());
		} else {
			if (CameraUtils.isFlashModesSupported(camera,Camera.Parameters.FLASH_MODE_AUTO)) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
			} else if (CameraUtils.isFlashModesSupported(camera,Camera.Parameters.FLASH_MODE_OFF)) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			}
		}

		if (CameraUtils.isSceneModesSupported(camera,Camera.Parameters.SCENE_MODE_AUTO)) {
			parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
		}

		if (CameraUtils.isWhiteBalanceSupported(camera,Camera.Parameters.WHITE_BALANCE_AUTO)) {
			parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
		}

		if (CameraUtils.isPreviewFormatSupported(camera,ImageFormat.NV21)) {
			parameters.setPreviewFormat(ImageFormat.NV21);
		}

		if (CameraUtils.isPictureFormatSupported(camera,ImageFormat.JPEG)) {
			parameters.setPictureFormat(ImageFormat.JPEG);
		}

		parameters.setJpegQuality(90);

		setFaceDetection(DBSingleton.DB_SINGLETON.getFacialRecognition());
		
		// Camera 0 takes its size from a PictureSizes built on the supported sizes, while other
		// cameras use definePictureSize.
		if (getCameraId() == 0) {
			pictureSizes = new PictureSizes(getCameraParameters().getSupportedPictureSizes());
			parameters.setPictureSize(pictureSizes.getCurrentSize().width, pictureSizes.getCurrentSize().height);
		} else {
			definePictureSize(parameters);
		}
		definePreviewSize(parameters);

		return parameters;
	}

	@Override
	public Parameters appendParameters(Parameters parameters) {
		return null;
	}

	@Override
	public void mediaScannerConnected() {
		// The flag is set before sendOldPictures runs because that method checks it for each
		// queued photo.
		mediaScannerConnected = true;
		sendOldPictures();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passing this fragment as the listener is what lets a successful connection call
		// mediaScannerConnected.
		mediaScanner = new MediaScannerUtilities(parent,this);
	}

	@Override
	public void onDestroy() {
		if(mediaScanner != null)
			mediaScanner.close();
		super.onDestroy();
	}


	@Override
	public void onFaceDetection(Face[] faces) {
		// Announces the face count only when faces are present, the setting is on and speech is
		// idle, so repeated detection callbacks do not pile up announcements.
		if (faces != null && faces.length > 0 && DBSingleton.DB_SINGLETON.getFacialRecognition() && !parent.getGarlezaT2SWrapper().getGarlezaText2Speech().isSpeaking()) {
			Toast.makeText(parent.getApplicationContext(), faces.length+", "+getString(R.string.garleza_photo_t2s_face_detection), Toast.LENGTH_SHORT).show();
			launchAudioTask(52, faces.length+", "+getString(R.string.garleza_photo_t2s_face_detection), true, true);
		}
	}

	@Override
	public void onPause() {
		if(mediaScanner != null)
			mediaScanner.disconnect();
		super.onPause();
	}

	@Override
	public void onPictureTaken(byte[] data) {
		try {
			// The shutter sound plays only when the ringer stream volume is above zero.
			if (((AudioManager)parent.getApplicationContext().getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_RING) > 0) {
				parent.playSound(R.raw.camera_click,AudioManager.STREAM_MUSIC);
			}
			vibrate(200);
			File pictureFile = null;

			// In pick mode without a target, no file is written and the caller gets a downsampled
			// bitmap through finishPickMode.
			if (pickMode && pickModePath == null) {
				finishPickMode(data, null);
			} else {
				//Get output stream
				OutputStream outStream = null;
				if (pickMode && pickModePath != null) {
					// A content Uri is opened through the ContentResolver and a file Uri as a
					// plain file. Any other scheme ends the pick as cancelled. A null scheme
					// throws here, and the outer catch then also cancels.
					final String scheme = pickModePath.getScheme();
					if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
						outStream = getActivity().getContentResolver().openOutputStream(pickModePath);
					} else if (scheme.equals(ContentResolver.SCHEME_FILE)) {
						final File targetFile = new File(pickModePath.getPath());
						// A file target that resolves inside this app's own data directory is
						// refused and the pick ends as cancelled.
						if (isInsideAppDataDir(targetFile)) {
							finishPickMode(null, null);
							return;
						}
						outStream = new FileOutputStream(targetFile);
					} else {
						finishPickMode(null, null);
						return;
					}
				} else {
					// Outside pick mode the photo is named IMG_ followed by the capture time in
					// yyyyMMdd_HHmmss form.
					createPathIfNotExist();
					pictureFile = new File(PATH_OF_PICS, "IMG_" +simpleDateFormat.format(new java.util.Date(System.currentTimeMillis()))+".jpg");
					outStream = new FileOutputStream(pictureFile);
				}
				if (outStream != null) {
					try {
						outStream.write(data);
						outStream.flush();
					} finally {
						// Closing in finally releases the stream even when the write fails, and
						// the exception then reaches the outer catch.
						outStream.close();
					}
				}
			
				if (pickMode) {
					// Here pickModePath is non-null, so the caller receives the target Uri rather
					// than a bitmap.
					finishPickMode(data, pickModePath);
				} else {
					if (mediaScanner != null && mediaScannerConnected) {
						// The scanner is connected, so the new file is sent straight away instead
						// of being queued.
						mediaScanner.sendMedia(pictureFile.getAbsolutePath(),7000);
					} else {
						// Kept until the media scanner is connected
						if (tookPhotos == null) {
							tookPhotos = new ArrayList<String>();
						}
						tookPhotos.add(pictureFile.getAbsolutePath());
					}
					// Blind users on a Garleza ROM get the follow-up menu for the picture just
					// saved.
					if (!pickMode && parent.isBlindMode && UtilityBox.isGarlezaRom(parent)) {
						launchNewFragment(FragmentScreenType.SCREEN, new FragmentMenuBlind(pictureFile) , true);
					}
				}
			}
		} catch (Exception e) {
			// Any failure while saving is printed. In pick mode the pick then ends as
			// cancelled.
			e.printStackTrace();
			if (pickMode) {
				finishPickMode(null, null);
			}
		}
	}
	
	/**
	 * Both paths are made canonical, so segments such as ".." and links are resolved before
	 * comparing. The separator is added to the prefix so that a sibling folder does not match:
	 * with a data path of /d/app, the target /d/app2/x.jpg fails the startsWith check on "/d/app/"
	 * and is allowed.
	 */
	private boolean isInsideAppDataDir(File target) throws IOException {
		final File dataDir = new File(getActivity().getApplicationInfo().dataDir).getCanonicalFile();
		final String targetPath = target.getCanonicalFile().getPath();
		final String dataPath = dataDir.getPath();
		return targetPath.equals(dataPath) || targetPath.startsWith(dataPath + File.separator);
	}

	/**
	 * Puts the result on the activity's own launching intent. A target Uri takes priority over
	 * image bytes, and when both are null the result is RESULT_CANCELED.
	 */
	private void finishPickMode(byte[] data, Uri pathUri) {
		final Intent returnIntent = getActivity().getIntent();
		int returnCode = Activity.RESULT_OK;
		//if target path
		if (pathUri != null) {
			returnIntent.putExtra(MediaStore.EXTRA_OUTPUT, pathUri);
			returnIntent.setData(pathUri);
		} else if (data != null) {
			// Without EXTRA_OUTPUT the caller reads the small bitmap under "data".
			returnIntent.putExtra("data", BitmapUtils.decodeSampledBitmapFromByteArray(data, 50));
		} else {
			returnCode = Activity.RESULT_CANCELED;
		}
		getActivity().setResult(returnCode, returnIntent);
		getActivity().finish();
	}


	@Override
	public void onCameraError() {
		launchNewFragment(FragmentScreenType.SCREEN, new FragmentErrorGeneric(13) , false);
	}

	@Override
	public void onResume() {
		// The camera id is refreshed from settings before super.onResume runs, so that resume sees
		// the current choice.
		setCameraId(DBSingleton.DB_SINGLETON.getCameraChoosen());
		super.onResume();
		// Connects on every resume, paired with the disconnect in onPause.
		mediaScanner.connect();
	}

	private void sendOldPictures() {
		if (tookPhotos != null && tookPhotos.size() > 0) {
			for (String photo : tookPhotos) {
				// Queued paths whose file no longer exists are skipped.
				if (mediaScannerConnected && mediaScanner != null && photo != null && new File(photo).exists())
					mediaScanner.sendMedia(photo,7000);
			}
		}
	}

	@Override
	public void onPreviewFrame(byte[] dataDisplay) {
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		super.onTouch(v, event);
		int action = event.getAction();
		// Only a single-finger release on a ready preview in blind mode arms a capture. No
		// autofocus is requested here, so the photo is taken only when the next onAutoFocus
		// callback arrives. Returning true consumes the touch.
		if (parent.isBlindMode && event.getPointerCount() <= 1) {
			if(action == MotionEvent.ACTION_UP && previewReady) {
				focusFromKey = true;
			}
		}
		return true;
	}

	@Override
	public void onAutoFocus(boolean success) {
		// This condition holds exactly when focusFromKey is true, whether or not blind mode is on.
		if ((parent.isBlindMode || focusFromKey) && focusFromKey) {
			takePicture(false);
		}
		focusFromKey = false;
	}

	@Override
	public void onPreviewReady() {
		// The flash is set from settings, and the welcome message spoken depends on blind mode
		// and, in blind mode, on whether the device has a flash.
		setFlash(DBSingleton.DB_SINGLETON.getFlashMode());
		if (isBlindMode()){
			if (CameraUtils.hasFlash(parent)){
				launchAudioTask(52, getString(R.string.garleza_photo_welcome_message_display_vox_flash), true, true);
			}else{
				launchAudioTask(52, getString(R.string.garleza_photo_welcome_message_display_vox_no_flash), true, true);
			}
		}else{
			launchAudioTask(52, getString(R.string.garleza_photo_welcome_message_display_zoom), true, true);
		}
	}


	@Override
	public List<NavigationKeyboard> getNavigationKeyboardTypes() {
		// If the flash check throws, the error is logged and the layouts without the flash key are
		// used.
		boolean hasFlash = false;
		try {
			hasFlash = CameraUtils.hasFlash(parent);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		// Each case builds two layouts. With a flash, the ONE key is added and MENU moves to the
		// UP/DOWN row of the three-column layout. Without a flash, MENU takes the place of ONE.
		return hasFlash ? NavigationKeyboardBuilder.buildAsList(
				new NavigationKeyboardBuilder().addKey(KeyboardEventEnum.ONE,"\ue059").addKey(KeyboardEventEnum.YES,"\ue057").addKey(KeyboardEventEnum.MODE).build(), 
				new NavigationKeyboardBuilder().setNbColumns(3).addKey(KeyboardEventEnum.UP,"\ue060").addKey(KeyboardEventEnum.DOWN,"\ue061").addKey(KeyboardEventEnum.MENU).addRowSeparator().addKey(KeyboardEventEnum.ONE,"\ue059").addKey(KeyboardEventEnum.YES,"\ue057").addKey(KeyboardEventEnum.MODE).build()
		) : NavigationKeyboardBuilder.buildAsList(
				new NavigationKeyboardBuilder().addKey(KeyboardEventEnum.MENU).addKey(KeyboardEventEnum.YES,"\ue057").addKey(KeyboardEventEnum.MODE).build(), 
				new NavigationKeyboardBuilder().setNbColumns(3).addKey(KeyboardEventEnum.UP,"\ue060").addKey(KeyboardEventEnum.DOWN,"\ue061").addRowSeparator().addKey(KeyboardEventEnum.MENU).addKey(KeyboardEventEnum.YES,"\ue057").addKey(KeyboardEventEnum.MODE).build()
		);
	}

	@Override
	public void handleKeyEvent(KeyboardEventEnum event) {
		// YES is kept from the superclass and handled only here, while MENU reaches both the
		// superclass and the switch below.
		if (event != KeyboardEventEnum.YES)
			super.handleKeyEvent(event);
		switch(event) {
		case YES :
			// YES only arms the capture and asks for autofocus, and the photo is taken in
			// onAutoFocus. The vibration runs even when the preview is not ready.
			if(previewReady) {
				focusFromKey = true;
				askAutofocus();
			}
			vibrate();
			break;

		case MENU :
			launchContextualMenuScreen(getGlobalMenuScreen());
			break;

		default :
			break;
		}
	}
}
