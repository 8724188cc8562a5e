/*
 * Confirmation screen that deletes a file or a whole folder tree. onCreateView shows the question
 * with the target's name. The first YES starts a DeleteFileAsync that deletes in the background
 * and puts each entry's name on screen. When it ends, isFinished becomes true and the next YES
 * closes the screen. onPause and onResume switch the task's uiInteractions flag, so task callbacks
 * leave the view alone while paused. A task ending during a pause only sets isFinished, and the
 * result text is never shown.
 */
package com.garleza.filemanager.main.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.filemanager.R;

import java.io.File;
import java.util.List;

import me.corentin.android.tools.TaskCorentin;

/**
 *
 * File Browser
 *
 * Delete a file or a folder after confirmation
 *
 */
public class FragmentDeleteFile extends FragmentScreenScrollTextView {

    private static final String TAG = FragmentDeleteFile.class.getSimpleName();

    private final File fileToDelete;

    /**
     * Stays null until the first YES; once set, it is never cleared, so at most one deletion runs
     * per screen.
     */
    private DeleteFileAsync deleteFileAsync = null;

    //Flag if the task has finished
    boolean isFinished = false;

    public FragmentDeleteFile(File fileToDelete){
        super();
        this.fileToDelete = fileToDelete;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        StringBuilder text = new StringBuilder();

        // Builds "<question entry 0> <name> ?" from the first entry of the question array.
        text.append(getResources().getStringArray(R.array.garleza_filemanager_delete_question)[0]).append(" ").append(fileToDelete.getName()).append(" ?");

        setTextContent(text.toString());

        return view;
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {

        switch(event){

            case YES:

                //Delete the file if asked
                if(!isFinished && deleteFileAsync == null) {
                    deleteFile();
                }
                //Return
                else if(isFinished){
                    parent.finishCurrentFragment();
                }

                break;
            default:
                break;

        }

        // The base class receives the event after this screen's own handling.
        super.handleKeyEvent(event);
    }

    @Override
    public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
        return FragmentKeyboard.NavigationKeyboard.Lists.DEFAULT_YESNO;
    }

    private void deleteFile(){

        if(deleteFileAsync == null) {
            //Start the Async Task
            deleteFileAsync = new DeleteFileAsync();
            deleteFileAsync.execute(fileToDelete);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(deleteFileAsync != null){

            // Re-enables screen updates; progress published while paused is not replayed.
            deleteFileAsync.setUiInteractions(true);
        }
    }

    @Override
    public void onPause() {

        if(deleteFileAsync != null){
            deleteFileAsync.setUiInteractions(false);
        }

        super.onPause();
    }

    /**
     * Takes File params, reports File progress and returns a Boolean result, as its overridden
     * methods show.
     */
    private class DeleteFileAsync extends TaskCorentin<File, Boolean, File> {

        private boolean uiInteractions = true;

        /**
         * Deletes depth-first, children before the folder itself. It stops at the first failure,
         * so entries already deleted stay gone.
         */
        private Boolean deleteFolder(File file) {

            File[] files = file.listFiles();

            //The folder can't be listed
            if (files == null) {
                return false;
            }

            File tmpFile = null;

            for (File aFile : files) {

                tmpFile = aFile;

                publishProgress(tmpFile);

                // A file that isn't writable aborts the whole deletion before any delete attempt.
                if (tmpFile.isFile()) {
                    if (!tmpFile.canWrite()) {
                        return false;
                    }

                    if (!tmpFile.delete()) {
                        return false;
                    }
                }

                if (tmpFile.isDirectory()) {
                    if (!deleteFolder(tmpFile)) {
                        return false;
                    }
                }
            }

            // The folder can only be removed after all its children are gone, and only when it is
            // writable.
            Boolean result = false;

            if (file.canWrite()) {
                result = file.delete();
            }

            return result;
        }

        @Override
        protected void onBeforeTask() {

            // Reset so YES can't close the screen while the task runs.
            isFinished = false;

            if (uiInteractions) {
                setTextContent(getResources().getStringArray(R.array.garleza_filemanager_delete_in_progress)[0]);
            }
        }

        @Override
        protected void onProgress(File progress) {

            if (uiInteractions && progress != null && progress.getName() != null) {
                setTextContent(getResources().getStringArray(R.array.garleza_filemanager_delete_in_progress)[0] + " " + progress.getName());
            }
        }

        @Override
        protected void onAfterTask(Boolean result) {

            // While paused, the result is only recorded, without touching the view.
            if (!uiInteractions) {
                isFinished = true;
            } else {

                if (result) {
                    setTextContent(getResources().getStringArray(R.array.garleza_filemanager_delete_ok)[0]);

                    // Speaks the outcome only in blind mode and only if nothing is being spoken
                    // already.
                    if (!parent.getGarlezaT2SWrapper().getGarlezaText2Speech().isSpeaking() && isBlindMode()) {
                        launchAudioTask(52, getResources().getStringArray(R.array.garleza_filemanager_delete_ok)[1], true, false, true);
                    }
                } else {
                    setTextContent(getResources().getStringArray(R.array.garleza_filemanager_delete_ko)[0]);

                    if (!parent.getGarlezaT2SWrapper().getGarlezaText2Speech().isSpeaking() && isBlindMode()) {
                        launchAudioTask(52, getResources().getStringArray(R.array.garleza_filemanager_delete_ko)[1], true, false, true);
                    }
                }

                isFinished = true;
            }
        }

        @Override
        protected Boolean doBackground(File... params) {

            Boolean result;

            // A single file is deleted directly, without the writability check used inside
            // folders.
            if (params[0].isFile()) {
                publishProgress(params[0]);
                result = params[0].delete();
            } else {
                result = deleteFolder(params[0]);
            }

            return result;
        }

        public void setUiInteractions(boolean uiInteractions) {
            this.uiInteractions = uiInteractions;
        }
    }
}
