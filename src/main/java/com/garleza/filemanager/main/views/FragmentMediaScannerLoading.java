/*
 * Registers a file with the media store through ListFileSingleton, then sends its media id to
 * whatever activity handles the launch-MP3 action. onResume starts the request once and closes the
 * screen at once. The outcome arrives later through onSuccess, which this class receives as a
 * FileSavedMediaStoreListener.
 */
package com.garleza.filemanager.main.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.screen.loading.FragmentScreenLoading;
import com.garleza.filemanager.R;
import com.garleza.filemanager.main.utils.FileSavedMediaStoreListener;
import com.garleza.filemanager.main.utils.ListFileSingleton;

import java.io.File;

import me.corentin.android.tools.FileUtils;

/**
 * Loading screen waiting for the media scanner to notice the file
 * 
 */
public class FragmentMediaScannerLoading extends FragmentScreenLoading implements FileSavedMediaStoreListener {

    /**
     * Set before the request so a later onResume does not register the file again.
     */
    private boolean askFileSaved = false;
    private final File fileToSave;

    public FragmentMediaScannerLoading(File fileToSave) {
        this.fileToSave = fileToSave;

    }
    
    

    private void askToSaveFile() {
        askFileSaved = true;
        ListFileSingleton.getInstance().setMedia(fileToSave, FileUtils.getMimeType(fileToSave), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        setTextContent("Chargement");
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!askFileSaved) {
            askToSaveFile();
        }
        // The screen closes right after the request, so onSuccess reaches resources and
        // startActivity through parent rather than through the fragment.
        parent.finishCurrentFragment();
    }

    @Override
    public void onSuccess(String pathFile) {
        // launch new activity with MP3ID
        long id = ListFileSingleton.getInstance().getMediaScannerUtils().getFileId(fileToSave);
        // An id of -1 from getFileId shows the media-store error and launches nothing.
        if(id==-1){
            makeToast(parent.getResources().getStringArray(R.array.garleza_filemanager_error_mediastore_save)[0], parent.getResources().getStringArray(R.array.garleza_filemanager_error_mediastore_save)[1]);
        }else{
            try {
                
                String action = "com.garleza.action.LAUNCH_MP3_ON_FILE_ID";
                Intent intent = new Intent(action);
                intent.putExtra("com.garleza.extra.EXTRA_FILE_ID", id  );
                // startActivity throws when nothing handles this action. An error message is
                // shown in that case.
                parent.startActivity(intent);
                
            } catch (Exception e) {
                makeToast(parent.getResources().getStringArray(R.array.garleza_filemanager_error_intent)[0], parent.getResources().getStringArray(R.array.garleza_filemanager_error_intent)[1]);
            }
        }
    }
}
