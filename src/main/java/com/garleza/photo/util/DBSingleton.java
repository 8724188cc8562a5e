package com.garleza.photo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.garleza.photo.database.DBPhoto;
import com.garleza.photo.database.DBPhoto2;
import com.garleza.photo.database.DBTag;
import com.garleza.photo.fragments.FragmentMenuCameraParameters;
import com.garleza.utilities.CameraUtils;

/**
 * Single process-wide instance; initialize must run before any getter or setter, since the
 * preferences start out null.
 */
public class DBSingleton {

	// Database of photo
	private DBPhoto dbPhoto = null;

	// Database of photo
	private DBPhoto2 dbPhoto2 = null;

	// Database of tag
	private DBTag dbTag = null;

	// Shared preferences
	private SharedPreferences sp = null;

	// Context
	private Context context = null;

	// Singleton
	public static final DBSingleton DB_SINGLETON = new DBSingleton();

	/*
	 * Initalize the singleton
	 */
	private DBSingleton() {
	}

	/*
	 * Initialize the DBSingleton
	 * 
	 * @param ctx The context
	 */
	public void initialize(final Context ctx) {
		// Save the context
		this.context = ctx;
		// Calling initialize again replaces the databases without closing the previous ones.
		dbPhoto2 = new DBPhoto2(this.context);
		dbTag = new DBTag(this.context);
		sp = this.context.getSharedPreferences(
				"preferences_photos", Context.MODE_PRIVATE);
	}

	/*
	 * Close database
	 */
	public void release() {
		// Each database is closed only if it was created, so release is safe before initialize.
		if (dbPhoto != null) {
			dbPhoto.close();
		}
		if (dbPhoto2 != null) {
			dbPhoto2.close();
		}
		if (dbTag != null) {
			dbTag.close();
		}
	}

	/*
	 * Get DBPhoto object to play with database
	 * 
	 * @return The DBPhoto Object
	 */
	public DBPhoto2 getDB2() {
		return dbPhoto2;
	}

	/*
	 * Get DBTag object to play with database
	 * 
	 * @return The DBTag Object
	 */
	public DBTag getDBTag() {
		return dbTag;
	}

	/*
	 * Get the camera photo flash mode
	 * 
	 * @return The current camera photo flash mode
	 */
	public String getFlashMode() {

		// Read the preferences
		String mode = sp.getString("preferences_photos_flash",
				PictureUtilities.FlashMode.MODE_FLASH_AUTO.androidReferenceParameter);
		// Return the statut
		return mode;
	}

	/*
	 * Set the camera flash mode
	 * 
	 * @param flashStatut the value of flash mode
	 */
	public boolean setFlashMode(final String flashStatut) {

		SharedPreferences.Editor edit = sp.edit();
		edit.putString("preferences_photos_flash", flashStatut);
		// commit writes synchronously and returns false if the write failed.
		return edit.commit();
	}

	public String getPictureSize() {
		// Returns "0x0" when no picture size has been saved.
		return sp.getString("preferences_photos_picturesize", "0x0");
	}

	public boolean setPictureSize(final String value) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("preferences_photos_picturesize", value);
		return edit.commit();
	}

	public String getVideoSize() {
		// Returns "-1" when no video size has been saved.
		return sp.getString("preferences_photos_videosize", "-1");
	}

	public boolean setVideoSize(final String value) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("preferences_photos_videosize", value);
		return edit.commit();
	}
	
	/**
	 * Stored as decimal text, so getVideoSize returns it as a string, e.g. 3 becomes "3".
	 */
	public boolean  setVideoSize(int currentSize) {
		return setVideoSize(String.valueOf(currentSize));
	}

	public String getFlashVideoMode() {
		// Video and scanner flash default to MODE_FLASH_NO, while photo flash defaults to auto.
		return sp.getString("preferences_photos_video_flash",
				PictureUtilities.FlashMode.MODE_FLASH_NO.androidReferenceParameter);
	}

	public boolean setFlashVideoMode(final String value) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("preferences_photos_video_flash", value);
		return edit.commit();
	}

	public String getFlashScannerMode() {
		return sp.getString("preferences_photos_scanner_flash",
				PictureUtilities.FlashMode.MODE_FLASH_NO.androidReferenceParameter);
	}

	public boolean setFlashScannerMode(final String value) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("preferences_photos_scanner_flash", value);
		return edit.commit();
	}

	/**
	 * Set the scanner focus mode
	 * 
	 * @param autofocus
	 * @return
	 */
	public boolean setFocusScanner(final String autofocus) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("preferences_photos_scanner_focus", autofocus);
		return edit.commit();
	}

	/**
	 * Get the focus mode of scanner
	 * 
	 * @return
	 */
	public String getScannerFocus() {
		// Defaults to "macro" when no scanner focus has been saved.
		return sp.getString("preferences_photos_scanner_focus",
				"macro");
	}

	/**
	 * Gets the facial recognition setting
	 * 
	 * @return
	 */
	public boolean getFacialRecognition() {
		// Unsupported on some device models
		return FragmentMenuCameraParameters.DEVICES_RECOGNITION_NOT_SUPPORTED
				.contains(Build.MODEL) ? false : sp.getBoolean(
				"preferences_photos_facial_recognition", true);
	}

	/**
	 * Save the facial recognition setting
	 * 
	 * @param enable
	 * @return
	 */
	public boolean setFacialRecognition(Boolean enable) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("preferences_photos_facial_recognition", enable);
		return edit.commit();
	}

	/**
	 * Get the current camera choosed
	 * 
	 * @return
	 */
	public int getCameraChoosen() {
		// When nothing is saved, the default camera is looked up on every call.
		return sp.getInt("preferences_photos_camera_choosen",
				CameraUtils.getDefaultCameraId());
	}

	/**
	 * Save the current camera choosed
	 * 
	 * @param cameraId
	 * @return
	 */
	public boolean setCameraChoosen(Integer cameraId) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("preferences_photos_camera_choosen", cameraId);
		return edit.commit();
	}
}
