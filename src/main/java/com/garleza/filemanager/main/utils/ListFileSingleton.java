/*
 * Process-wide shared state for the file browser: one file held for a copy-paste, one for a
 * cut-paste, the storage roots, a preferences handle and a media scanner client.
 * initialize(Context) fills the roots, preferences and scanner and must succeed before the
 * preference accessors or setMedia are used. Until then setMedia does nothing and the preference
 * methods would dereference a null SharedPreferences. The copy and cut slots are independent:
 * setting one never clears the other.
 */
package com.garleza.filemanager.main.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.util.Log;

import com.garleza.utilities.StorageLocation;

import java.io.File;
import java.util.Map;

/**
 *
 * File Browser Shared Context
 *
 */
public class ListFileSingleton {

    private static final String TAG = ListFileSingleton.class.getSimpleName();
	
	/**
	 * Created eagerly when the class loads, so getInstance never returns null, though the instance
	 * is unusable until initialize runs.
	 */
	private final static ListFileSingleton singleton = new ListFileSingleton();

    //The file kept for a copy / paste
	private File fileToCopy = null;

    //The file kept for a cut / paste
    private File fileToCut = null;

    //Need to initialize it before used
    private SharedPreferences sp = null;

    //App status
	private boolean isInitialized = false;

    //Not null because of initialization
    private Context context = null;

    //SmartPhone Storage
    private Map<String, File> externalLocations = null;

    //Internal and external sd cards
    private File sdCard = null;

	private File externalSdCard = null;

    //Media scanner client used to register files in the media store
    private MediaScannerUtils mediaScannerUtils = null;

	private ListFileSingleton(){}//Hidden constructor : only one instance
	
	/**
	 * Returns whether initialization succeeded; a null context only sets the flag to false and
	 * leaves fields from any earlier successful call in place.
	 */
	public boolean initialize(Context pContext){
			
		if(pContext == null){
			isInitialized = false;
		}
        else {

            externalLocations = StorageLocation.ExternalStorage.getAllStorageLocations();
            // Both lookups give null when the storage map has no such key, which getNbOfSdCards
            // relies on.
            sdCard = externalLocations.get("sdCard");
            externalSdCard = externalLocations.get("externalSdCard");

            Log.d("SD1", ""+sdCard);
            Log.d("SD2", ""+externalSdCard);
            Log.d("SD3", ""+externalLocations);
            //TODO canWriteXT
			
			context = pContext;

            //Retrieve Shared Preferences
            sp = context.getSharedPreferences("preferences_explorer", Context.MODE_PRIVATE);

            // Building the scanner helper immediately connects it to the media scanner service.
            mediaScannerUtils = new MediaScannerUtils(context);

			if(sp == null){
				isInitialized = false;
			}
			else{
				isInitialized = true;
			}
		}
		
		return isInitialized;
	}
	
	public static ListFileSingleton getInstance(){
		return singleton;
	}

    public File getFileToCopy(){
        return fileToCopy;
    }

    public void setFileToCopy(File file){
        this.fileToCopy = file;
    }

    public File getFileToCut(){
        return fileToCut;
    }

    public void setFileToCut(File file){
        this.fileToCut = file;
    }

    /**
     * Defaults to true when the preference has never been written.
     */
    public boolean getPreferenceNavigationByPressBack(){
        return sp.getBoolean("preferences_explorer_navigation_by_press_back", true);
    }

    public boolean setPreferenceNavigationByPressBack(boolean set){
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("preferences_explorer_navigation_by_press_back", set);
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    public File getSdCard(){
        return sdCard;
    }

    public File getExternalSdCard(){
        return externalSdCard;
    }

    /**
     * Counts the non-null storage roots, so the result is 0, 1 or 2.
     */
    public int getNbOfSdCards(){

        int nbOfSdCards = 0;

        if(sdCard != null){
            nbOfSdCards++;
        }

        if(externalSdCard != null){
            nbOfSdCards++;
        }

        Log.d("NB", ""+nbOfSdCards);

        return nbOfSdCards;
    }

    public MediaScannerUtils getMediaScannerUtils(){
        return mediaScannerUtils;
    }


    /**
     *
     * Set the mediaStore
     *
     * @param file
     * @param mimeType
     * @param fileSavedMediaStoreListener
     */
    public void setMedia(File file, String mimeType, FileSavedMediaStoreListener fileSavedMediaStoreListener) {

        if(isInitialized){

            // The listener is stored on the one shared scanner helper, so a second setMedia call
            // before the first scan finishes replaces it, and both completions go to the newer
            // listener.
            mediaScannerUtils.setFileSavedMediaStoreListener(fileSavedMediaStoreListener);

            // The helper is the scan callback; its onScanCompleted forwards the scanned path to
            // the listener set just above.
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{mimeType}, mediaScannerUtils);

            Log.d(TAG, "setMedia : mimeType = " + mimeType);
            Log.d(TAG, "setMedia : file = " + file.getAbsolutePath());
        }
    }

}
