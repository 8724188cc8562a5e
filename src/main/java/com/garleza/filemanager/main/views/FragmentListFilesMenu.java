/*
 * Builds the action menu shown for a file-list entry or for the folder itself, and carries out the
 * chosen action. The constructor picks the menu resource from the selected file, the paste folder
 * and the contextual flag. onCreateView then adds name and navigation details to the matching
 * entries. Copy and cut only record the file in ListFileSingleton, and pasteFile later reads it
 * back and hands it, with the destination folder, to FragmentPasteFile. Delete, rename and
 * directory creation each open their own screen.
 */
package com.garleza.filemanager.main.views;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.contextual.FragmentScreenListContextual;
import com.garleza.filemanager.R;
import com.garleza.filemanager.main.controllers.AdapterFragmentListFiles;
import com.garleza.filemanager.main.utils.ListFileSingleton;

import java.io.File;

/**
 * Manage the menu of the action
 * 
 */
public class FragmentListFilesMenu extends FragmentScreenListContextual {

    private static final String TAG = FragmentListFilesMenu.class.getSimpleName();
    private Object menuMode = -1;
    /**
     * Destination folder for pasteFile, taken from the copyPath constructor argument; when no file
     * is selected, null picks the global menu without paste.
     */
    final String newPath;
    /**
     * Entry the menu was opened on, or null for the folder itself; copyFile, cutFile, deleteFile
     * and renameFile expect it to be non-null.
     */
    final File currentFile;
    /**
     * Folder handed to FragmentCreateDirectory.
     */
    private final String realPath;


    /**
     * Static because it is evaluated inside the super constructor call. No file and no paste path
     * gives the global menu, and no file with a paste path gives the global menu with paste. With
     * a file, isContextual chooses the contextual menu over the plain file menu.
     */
    private static int getCorrectMenu(File current, String copyPath, boolean isContextual) {
        return current == null
                ? copyPath == null ? R.array.garleza_filemanager_list_menu_global
                        : R.array.garleza_filemanager_list_menu_global_withpaste
                : isContextual ? R.array.garleza_filemanager_list_menu_contextual
                        : R.array.garleza_filemanager_list_menu;
    }
    
    public FragmentListFilesMenu(File current, String copyPath, String realPath, boolean isContextual) {
        super(getCorrectMenu(current,  copyPath, isContextual), R.layout.layout_list_item, R.array.garleza_filemanager_menu_display_title);
        this.newPath = copyPath;
        this.currentFile = current;
        this.realPath = realPath;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = super.onCreateView(inflater, container, savedInstanceState);
        StringBuilder text = new StringBuilder();
        StringBuilder audio = new StringBuilder();
        // The parent-folder entry gets no name suffix. Selecting song.mp3 passes " (song.mp3)" as
        // the extra text and audio for the copy, delete and cut entries.
        if (currentFile != null && !currentFile.getName().equals(AdapterFragmentListFiles.PARENT_FOLDER)) {
            text.append(" (").append(currentFile.getName()).append(")");
            audio.append(" (").append(currentFile.getName()).append(")");
            setExtra(R.array.garleza_filemanager_copy_file, text.toString(), audio.toString());
            setExtra(R.array.garleza_filemanager_delete_file, text.toString(), audio.toString());
            setExtra(R.array.garleza_filemanager_cut_file, text.toString(), audio.toString());

        }
        File fileToCopy = ListFileSingleton.getInstance().getFileToCopy();
        if (fileToCopy != null) {
            // Both builders are reset so the paste entry carries the pending file's name, not the
            // selected one.
            text.setLength(0);
            audio.setLength(0);
            text.append(" (").append(fileToCopy.getName()).append(")");
            audio.append(" (").append(fileToCopy.getName()).append(")");
            setExtra(R.array.garleza_filemanager_paste_file, text.toString(), audio.toString());

        }

        // Runs after the copy branch, so if both slots were set, the cut file's name is what stays
        // on the paste entry. copyFile and cutFile clear both slots first.
        File fileToCut = ListFileSingleton.getInstance().getFileToCut();
        if (fileToCut != null) {
           text.setLength(0);
            audio.setLength(0);
            text.append(" (").append(fileToCut.getName()).append(")");
            audio.append(" (").append(fileToCut.getName()).append(")");
           setExtra(R.array.garleza_filemanager_paste_file, text.toString(), audio.toString());
            
        }
        
        // Only text is reset, because the navigation extra uses text for both display and audio.
        text.setLength(0);
        // Choice 0 is shown when press-back navigation is on, choice 1 when it is off.
        if(ListFileSingleton.getInstance().getPreferenceNavigationByPressBack()){
            text.append(" ").append(getResources().getStringArray(R.array.garleza_filemanager_files_navigation_choices)[0]);
        }else{
            text.append(" ").append(getResources().getStringArray(R.array.garleza_filemanager_files_navigation_choices)[1]);
        }
        setExtra(R.array.garleza_filemanager_files_navigation, text.toString(), text.toString());

        
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(newPath!=null){
            menuMode = 101;
        }else{
            menuMode = 102;
        }
    }
    

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        super.onItemClick(adapterView, view, position, id);
    }

    @Override
    public boolean isAutoFillList() {
        return true;
    }


    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {

        switch (event) {
        case YES:
            break;
        case NO:
            break;
        }
        super.handleKeyEvent(event);
    }
    
    
    /**
     * Both slots are cleared before validation, so even a refused copy drops an earlier pending
     * copy or cut. The parent-folder entry and directories are refused with a toast; otherwise the
     * file becomes the pending copy and the menu closes.
     */
    public void copyFile(){
        // Delete previous pasting stuff
        ListFileSingleton.getInstance().setFileToCut(null);
        ListFileSingleton.getInstance().setFileToCopy(null);
        
        if (currentFile.getName().equals(AdapterFragmentListFiles.PARENT_FOLDER)) {
            makeToast(getResources().getStringArray(R.array.garleza_filemanager_error_copy_parent_directory)[0], getResources().getStringArray(R.array.garleza_filemanager_error_copy_parent_directory)[1]);
            return;
        }
        if (!currentFile.isFile()) {
            makeToast(getResources().getStringArray(R.array.garleza_filemanager_error_directory_copy)[0], getResources().getStringArray(R.array.garleza_filemanager_error_directory_copy)[1]);
            return;
        }
        ListFileSingleton.getInstance().setFileToCopy(currentFile);
        parent.finishCurrentFragment();
    
    }
    public void pasteFile(){
        File fileToPaste = null;
        boolean needToDelete = false;
        // A pending copy takes precedence over a pending cut, and only a cut sets needToDelete so
        // the paste screen removes the source afterwards.
        if (ListFileSingleton.getInstance().getFileToCopy() != null) {
            fileToPaste = ListFileSingleton.getInstance().getFileToCopy();
        }else if (ListFileSingleton.getInstance().getFileToCut() != null) {
            fileToPaste = ListFileSingleton.getInstance().getFileToCut();
            needToDelete = true;
        }else{
            makeToast(getResources().getStringArray(R.array.garleza_filemanager_nothing_to_paste)[0], getResources().getStringArray(R.array.garleza_filemanager_nothing_to_paste)[1]);
            return;
        }
        
        
        Log.d(TAG, "pasteFile : need to copy >" + fileToPaste.getAbsolutePath() + "<");
        Log.d(TAG, "pasteFile : to >" + newPath + "<");
        File fileTMP = new File(newPath);
        // The destination must be writable and must differ from the source's folder, and the
        // source must still be a regular file. The folder check compares path strings, so "/music"
        // and "/music/" count as different.
        if(!fileTMP.canWrite()){
            makeToast(getResources().getStringArray(R.array.garleza_filemanager_error_directory_permission)[0], getResources().getStringArray(R.array.garleza_filemanager_error_directory_permission)[1]);
            return;
        }
        if (fileToPaste.getParent().equals(newPath)) {
            makeToast(getResources().getStringArray(R.array.garleza_filemanager_error_directory_copy)[0], getResources().getStringArray(R.array.garleza_filemanager_error_directory_copy)[1]);
            return;
        }
        if (!fileToPaste.isFile()) {
            makeToast(getResources().getStringArray(R.array.garleza_filemanager_error_directory_copy)[0], getResources().getStringArray(R.array.garleza_filemanager_error_directory_copy)[1]);
            return;
        }

        // The menu closes before the paste screen opens. Nothing is cleared here:
        // FragmentPasteFile clears a cut on success, and a copy stays pending.
        parent.finishCurrentFragment();
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentPasteFile(fileToPaste, newPath, needToDelete), true);
    
    }

    /**
     * Refuses the parent-folder entry; otherwise closes the menu and opens FragmentDeleteFile. No
     * isFile check is made, so a directory reaches that screen too.
     */
    public void deleteFile(){
        if (currentFile.getName().equals(AdapterFragmentListFiles.PARENT_FOLDER)
                ) {
            makeToast(getResources().getStringArray(R.array.garleza_filemanager_error_delete_parent_directory)[0], getResources().getStringArray(R.array.garleza_filemanager_error_delete_parent_directory)[1]);
            return;
        }
        parent.finishCurrentFragment();
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentDeleteFile(currentFile), true);
    }

    /**
     * Same clearing and checks as copyFile, but records the file as the pending cut, so the next
     * paste also deletes the source.
     */
    public void cutFile(){
        // Delete previous pasting stuff
        ListFileSingleton.getInstance().setFileToCut(null);
        ListFileSingleton.getInstance().setFileToCopy(null);
        
        if (currentFile.getName().equals(AdapterFragmentListFiles.PARENT_FOLDER)) {
            makeToast(getResources().getStringArray(R.array.garleza_filemanager_error_copy_parent_directory)[0], getResources().getStringArray(R.array.garleza_filemanager_error_copy_parent_directory)[1]);
            return;
        }
        if (!currentFile.isFile()) {
            makeToast(getResources().getStringArray(R.array.garleza_filemanager_error_directory_copy)[0], getResources().getStringArray(R.array.garleza_filemanager_error_directory_copy)[1]);
            return;
        }
        ListFileSingleton.getInstance().setFileToCut(currentFile);
        parent.finishCurrentFragment();
    
    }
    /**
     * Flips the stored preference and rebuilds the navigation extra the same way onCreateView
     * does. notifyDataSetChanged makes the visible list show the new choice.
     */
    public void navigateByPressBack(){
        
        ListFileSingleton.getInstance().setPreferenceNavigationByPressBack(!ListFileSingleton.getInstance().getPreferenceNavigationByPressBack());
        StringBuilder text = new StringBuilder();
        if(ListFileSingleton.getInstance().getPreferenceNavigationByPressBack()){
            text.append(" ").append(getResources().getStringArray(R.array.garleza_filemanager_files_navigation_choices)[0]);
        }else{
            text.append(" ").append(getResources().getStringArray(R.array.garleza_filemanager_files_navigation_choices)[1]);
        }
        setExtra(R.array.garleza_filemanager_files_navigation, text.toString(), text.toString());
        getAdapter().notifyDataSetChanged();
    }
    
    
    /**
     * Opens the directory-creation screen on realPath and leaves the menu open, unlike copy, cut,
     * paste and delete.
     */
    public void createDirectory(){
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentCreateDirectory(realPath), true);
    }
    
    /**
     * Also leaves the menu open, and the parent-folder entry is not refused here.
     */
    public void renameFile(){
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentRenameFile(currentFile), true);

    }
    
    

}
