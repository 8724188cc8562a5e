/*
 * Renames a file to a name typed on an on-screen keyboard, keeping the original extension. The
 * extension is read once in the constructor, and pressing YES runs renameFileTo before the base
 * key handling.
 */
package com.garleza.filemanager.main.views;

import android.util.Log;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;
import com.garleza.filemanager.R;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;

import me.corentin.android.tools.FileUtils;

public class FragmentRenameFile extends FragmentScreenScrollEditText {

    private static final String TAG = FragmentRenameFile.class.getSimpleName();
    
    private final File currentFile;
    /**
     * Either empty or the extension with its leading dot, such as ".mp3" for song.mp3.
     */
    private final String ext;
    public FragmentRenameFile(File currentFile) {
        super();
        this.currentFile = currentFile;
        
        String e = FileUtils.retrieveExtension(currentFile.getAbsolutePath());
        if( e==null || e.length()==0){
            ext = "";
        }else{
            ext = "."+e;
        }
        
    }

    @Override
    public LinkedList<FragmentKeyboard.KeyboardType> getKeyBoardTypeList() {
        return new LinkedList<FragmentKeyboard.KeyboardType>(Arrays.asList(FragmentKeyboard.KeyboardType.LETTER_LOWER_SIMPLE,FragmentKeyboard.KeyboardType.LETTER_UPPER_SIMPLE ,FragmentKeyboard.KeyboardType.NUMERIC_SIMPLE));
    }



    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {

        switch (event) {
        case YES:
            renameFileTo(getEditTextContent());
            break;
        case NO:
            break;
        }
        super.handleKeyEvent(event);
    }



    /**
     * Trims the input and rejects an empty name, then builds parent + separator + name + ext.
     * Typing " new " for /music/song.mp3 gives /music/new.mp3.
     */
    private void renameFileTo(String editTextContent) {
        if(editTextContent!=null){
            editTextContent = editTextContent.trim();
        }
        Log.d(TAG, "handleKeyEvent : " + editTextContent);
        if(editTextContent==null || editTextContent.length()==0){
            makeToast(getResources().getStringArray(R.array.garleza_filemanager_rename_fail_empty)[0], getResources().getStringArray(R.array.garleza_filemanager_rename_fail_empty)[1]);
            return;
        }
      
        String newPath = currentFile.getParent()+File.separatorChar+editTextContent+ext;
        Log.d(TAG, "renameFileTo : final path = " + newPath);
        File newFile = new File(newPath);
        
       // The rename is refused when the folder already holds an entry whose absolute path string
       // equals the new one.
       File[] listFiles = newFile.getParentFile().listFiles();
        boolean ok = true;
        for (File tmp : listFiles) {
            if (tmp.getAbsolutePath().equals(newFile.getAbsolutePath())) {
                ok = false;
            }
        }
        if(!ok){
            makeToast(getResources().getStringArray(R.array.garleza_filemanager_rename_fail_file_exist)[0], getResources().getStringArray(R.array.garleza_filemanager_rename_fail_file_exist)[1]);
            return;
        }

        // On success the screen closes with finishCurrentFragment(2); a false result from renameTo
        // shows the generic failure toast.
        if(currentFile.renameTo(newFile)){
            parent.finishCurrentFragment(2);
        }else{
            makeToast(getResources().getStringArray(R.array.garleza_filemanager_rename_fail_generic)[0], getResources().getStringArray(R.array.garleza_filemanager_rename_fail_generic)[1]);
            return;
        }
        
        
    }
}
