/*
 * Picks the first screen of the photo features from the launching intent's action and passes it to
 * setupFragments. Image viewing, gallery browsing or picking, tag reading, photo or movie capture,
 * code scanning, camera settings and the system image-capture action each map to one fragment, and
 * any other action opens FragmentWelcomeToPhoto. The gallery cache is set up in onCreate and the
 * database singleton in initializeContentFragments, and onDestroy releases both. The gesture
 * setters find the main view on demand and switch its two-finger gestures.
 */
package com.garleza.photo;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.garleza.SkeletonActivity;
import com.garleza.customComponents.RelativeLayoutGarlezaMain;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.photo.adapters.AdapterGalleryMediasList;
import com.garleza.photo.fragments.FragmentMenuCameraParameters;
import com.garleza.photo.fragments.FragmentNotifyMessage;
import com.garleza.photo.fragments.FragmentWelcomeToPhoto;
import com.garleza.photo.fragments.camera.FragmentNewTakePicture;
import com.garleza.photo.fragments.camera.FragmentTakeMovie;
import com.garleza.photo.fragments.gallery.FragmentGalleryMediasList;
import com.garleza.photo.fragments.gallery.FragmentNewExpoImage;
import com.garleza.photo.fragments.qrcode.detectors.FragmentDecoderQRCodeVoicEye;
import com.garleza.photo.fragments.tag.FragmentTagReader;
import com.garleza.photo.fragments.utils.FragmentErrorGeneric;
import com.garleza.photo.gallery2.utils.cache.GalleryGridCacheManager;
import com.garleza.photo.util.DBSingleton;
import com.garleza.photo.util.GalleryUtilities;

import java.io.File;
import java.io.InputStream;

public class GarlezaPhotoActivity extends SkeletonActivity {

	/**
	 * Log tag for logcat output.
	 */
	private final static String TAG = GarlezaPhotoActivity.class.getSimpleName();
	
	//View
	private RelativeLayoutGarlezaMain mainView = null;
	
	private Bundle extras = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set up with the application context; onDestroy calls the matching close(true).
		GalleryGridCacheManager.i().initialize(this.getApplicationContext());
	}

	@Override
	public void initializeContentFragments() {
		Intent startIntent = getIntent();
		String action = startIntent.getAction();
		
		// Set up before any fragment is built here; released in onDestroy.
		DBSingleton.DB_SINGLETON.initialize(getApplicationContext());
		
		// The brackets make an empty or absent action visible: a null action logs as ">null<".
		Log.d(TAG, "initializeContentFragments : >" + action + "<");
		
		// A file path extra takes priority over a URI extra. If neither yields a fragment, an
		// error screen is shown.
		// LAUNCH_PHOTO with no image (the home's photo entry) opens the main menu below.
		if ("com.garleza.action.LAUNCH_PHOTO".equals(action) && (startIntent.hasExtra("com.garleza.extra.IMAGE_FILEPATH") || startIntent.hasExtra("com.garleza.extra.IMAGE_URI"))){
			// Left null only when the URI branch fails, which leads to the error screen below.
			FragmentScreen frag = null;
			if(startIntent.hasExtra("com.garleza.extra.IMAGE_FILEPATH"))
			{
				String messageFilePath = null;
				if (startIntent.hasExtra("com.garleza.extra.IMAGE_FILEPATH")){
					messageFilePath = startIntent.getExtras().getString("com.garleza.extra.IMAGE_FILEPATH");
				}				
				File mediaFile = null;
				if (messageFilePath != null){
					mediaFile = new File(messageFilePath);
				}
				// Missing media files are not handled here
				if (messageFilePath != null && messageFilePath.startsWith("/")) {
					if (GalleryUtilities.isPhoto(messageFilePath) || GalleryUtilities.isVideo(messageFilePath)) {
						if (mediaFile != null && ! mediaFile.exists()) {
						}
					}
				}
				
				// The file-path branch always builds a fragment, even for a null or relative path,
				// so the error screen can come only from the URI branch.
				frag = new FragmentNewExpoImage(messageFilePath, true);
				
			}
			else if(startIntent.hasExtra("com.garleza.extra.IMAGE_URI"))
			{
				try
				{
					// A missing or null URI leaves frag null.
					Uri uri = startIntent.getParcelableExtra("com.garleza.extra.IMAGE_URI");
					if (uri != null)
					{
						// Opening fails with an exception, caught below, when the content resolver
						// cannot open the URI.
						InputStream in = getContentResolver().openInputStream(uri);
						try
						{
							// The whole image is decoded only to check it; the bitmap is
							// discarded, and a null result means the data is not a decodable
							// image.
							if (BitmapFactory.decodeStream(in) != null)
							{
								frag = new FragmentNewExpoImage(uri);
							}
						}
						finally
						{
							if (in != null)
							{
								// Errors on close are ignored so they cannot undo a fragment
								// already built.
								try { in.close(); } catch (Exception closeEx) { }
							}
						}
					}
				}
				catch(Exception ex)
				{
					// Any failure while opening or decoding shows the error screen.
					frag = null;
				}
			}
			
			// FRAGMENT OPEN ERROR
			if(frag == null) {
				FragmentErrorGeneric frag_errorGeneric = new FragmentErrorGeneric(this.getString(R.string.garleza_photo_intent_open_error));
				frag_errorGeneric.setReturnToExit(true);
				this.setupFragments(frag_errorGeneric);
			}
			// FRAGMENT OPENING
			else {
				setupFragments(frag);
			}			
									
			
		} else if ("com.garleza.action.PICK_MEDIA_IN_GALLERY".equals(action)) {
			// Stays null unless a non-empty FILTER extra is present; for example "a;b" becomes
			// {"a", "b"}.
			String []filter = null;
			Bundle extras = startIntent.getExtras();
			if (extras != null)
			{
				if(extras.containsKey("com.garleza.extra.FILTER"))
				{
					String fil = extras.getString("com.garleza.extra.FILTER");
					if (!TextUtils.isEmpty(fil))
						filter = fil.split(";");
				}
			}
			//Create and setup list adapter
			AdapterGalleryMediasList localFilesListAdapter = new AdapterGalleryMediasList(this.getApplicationContext(),
					102, getResources().getString(R.string.garleza_photo_gallery_title_for_folders), isBlindMode, filter);

			FragmentGalleryMediasList frag = new FragmentGalleryMediasList(localFilesListAdapter, true, null);
			
			setupFragments(frag);
		} 
		else if("android.nfc.action.TAG_DISCOVERED".equals(action))
		{
			// The whole discovered-tag intent is handed to the reader fragment.
			setupFragments(new FragmentTagReader(startIntent));
		}
		else if ("com.garleza.action.TAKE_PHOTO".equals(action)) {
			setupFragments(new FragmentNewTakePicture());
		}	
		else if ("com.garleza.action.TAKE_VIDEO".equals(action)) {
			// With a wired headset plugged in on a device whose model appears inside the quoted
			// string (a substring test), a notice screen replaces the movie recorder.
			final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			/* HACK TO AVOID VIDEO RECORDING BLOCK WITH JACK CONNECTED PROBLEM */
			if (audioManager.isWiredHeadsetOn() && "GT-I9195|GT-I9190".contains(android.os.Build.MODEL)) {
				// The array needs at least two entries; the first and second are passed to the
				// notice fragment.
				final String[] message = getResources().getStringArray(R.array.garleza_photo_take_movie_jack_connected);
				setupFragments(new FragmentNotifyMessage(message[0], message[1]));
			}
			else {
				setupFragments(new FragmentTakeMovie(-1));
			}
		}	
		else if ("com.garleza.action.LAUNCH_GALLERY".equals(action)) {
			//Create and setup list adapter & fragment
			AdapterGalleryMediasList localFilesListAdapter = new AdapterGalleryMediasList(this.getApplicationContext(),
					102, getResources().getString(R.string.garleza_photo_gallery_title_for_folders), isBlindMode, null);	
			// Same adapter setup as the pick action but with no filter, using the one-argument
			// fragment constructor.
			setupFragments(new FragmentGalleryMediasList(localFilesListAdapter));
		}
		else if ("com.garleza.action.LAUNCH_CODE_SCANNER".equals(action)) {
			FragmentDecoderQRCodeVoicEye fragment = new FragmentDecoderQRCodeVoicEye(this.getApplicationContext());
			setupFragments(fragment);
		} else if ("com.garleza.action.LAUNCH_CAMERA_SETTINGS".equals(action)) {
			setupFragments(FragmentMenuCameraParameters.createInstance());
		} else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
			Uri outputFileUri = null;
			// EXTRA_OUTPUT is accepted as a Uri or as a String parsed with Uri.parse; any other
			// type, or no extra at all, leaves outputFileUri null.
			if (getIntent().getExtras() != null && getIntent().getExtras().get(MediaStore.EXTRA_OUTPUT) != null) {
				if (getIntent().getExtras().get(MediaStore.EXTRA_OUTPUT) instanceof Uri) {
					outputFileUri = (Uri) getIntent().getExtras().get(MediaStore.EXTRA_OUTPUT);
				}
				else if (getIntent().getExtras().get(MediaStore.EXTRA_OUTPUT) instanceof String) {
					outputFileUri = Uri.parse((String) getIntent().getExtras().get(MediaStore.EXTRA_OUTPUT));
				}
			}
		    // outputFileUri may be null here.
		    setupFragments(new FragmentNewTakePicture(true, outputFileUri));
		}
		else
		{
			//default fragment
			this.setupFragments(new FragmentWelcomeToPhoto());
		}
		
	}

	/**
	 * The body is empty and never calls setIntent, so a new intent leaves the current screen alone
	 * and getIntent() still returns the launching intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		
	}



	/**
	 * The gesture setters call this on demand, and the result is kept in mainView.
	 */
	private void initMainView() {
		mainView = (RelativeLayoutGarlezaMain) findViewById(R.id.viewContainer);
	}	
	
	/**
	 * Function used to change the set of gestures
	 * (two-finger gestures disabled)
	 */
	public void setCustomGestures() {
		// INIT THE MAIN VIEW IF IS NULL
		if(mainView == null) {
			initMainView();
		}
		// ACTIVATE CUSTOM CUSTURES
		mainView.setGarlezaGesture2FingersEnabled(false);		
	}
	
	/**
	 * Function used to change the set of gestures
	 * (two-finger gestures enabled)
	 */
	public void setDefaultGestures() {
		// INIT THE MAIN VIEW IF IS NULL
		if(mainView == null) {
			initMainView();
		}
		// ACTIVATE DEFAULT CUSTURES
		mainView.setGarlezaGesture2FingersEnabled(true);			
	}	
	
	@Override
	protected void onDestroy() {
		Log.d("Vie", "activity onDestroy");
		// The database and gallery cache are released before super.onDestroy runs.
		DBSingleton.DB_SINGLETON.release();
		GalleryGridCacheManager.i().close(true);
		super.onDestroy();
	}
	
	@Override
	public String getTrackedAppName() {
		// Both photo activities report the same tracked name.
		return "Photo";
	}
}
