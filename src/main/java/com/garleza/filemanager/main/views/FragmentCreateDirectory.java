/*
 * Screen where the user types a folder name with lowercase, uppercase and numeric keyboards; a YES
 * key event creates that folder inside directoryParent. A name containing the path separator is
 * rejected with a toast before anything touches the disk. A failed mkdir shows a second toast and
 * keeps the screen open, while success closes it through parent.finishCurrentFragment.
 */
package com.garleza.filemanager.main.views;

import android.util.Log;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;
import com.garleza.filemanager.R;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;

/**
 *
 * File Explorer
 *
 * Fragment for creating a new directory
 *
 */
public class FragmentCreateDirectory extends FragmentScreenScrollEditText {

    private static final String TAG = FragmentCreateDirectory.class.getSimpleName();
	
	private final String directoryParent;

	public FragmentCreateDirectory(String directoryParent) {
		super();
		this.directoryParent = directoryParent;
	}	

	@Override
	public LinkedList<FragmentKeyboard.KeyboardType> getKeyBoardTypeList() {
		
		// Keyboards offered to the user, in this order.
		LinkedList<FragmentKeyboard.KeyboardType> mList = new LinkedList<FragmentKeyboard.KeyboardType>(
				Arrays.asList(
                        FragmentKeyboard.KeyboardType.LETTER_LOWER_SIMPLE,
						FragmentKeyboard.KeyboardType.LETTER_UPPER_SIMPLE,
						FragmentKeyboard.KeyboardType.NUMERIC_SIMPLE
				)
		);
		
		return mList;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		Log.d(TAG, "onResume : " + directoryParent);
		
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {

		// The base class handles the event first; only YES triggers creation here.
		super.handleKeyEvent(event);
		
		switch (event) {
		case YES:

            //Create a new directory with the given name
			createNewDirectory(getEditTextContent());

			break;
        default:
            break;
		}
	}

	/**
	 * Each makeToast call receives entries 0 and 1 of the chosen resource string array.
	 */
	private void createNewDirectory(String filename) {

		//Looking for a hard coded '/' (not allowed !)
		if(filename.contains(File.separator)){
			makeToast(getResources().getStringArray(R.array.garleza_filemanager_error_create_directory_invalid_name)[0], getResources().getStringArray(R.array.garleza_filemanager_error_create_directory_invalid_name)[1]);
		}
        else {
		
			// Appends a separator only when missing: "/sdcard" with "Music" gives "/sdcard/Music",
			// and "/sdcard/" with "Music" gives the same path.
			String fullPath = directoryParent;
			
			//The parent folder end with / or not
			if(!fullPath.endsWith(File.separator)){
				fullPath = fullPath + File.separatorChar;
			}
			
			//Merge to get the full path
			fullPath = fullPath + filename;
			
			Log.d(TAG, "createNewDirectory : " + fullPath);
			
			//Create the folder
			File mDiretory = new File(fullPath);
			// mkdir creates only the last path level and returns false if it already exists or its
			// parent is missing.
			if(!mDiretory.mkdir()){
                //Failed to create ?
				makeToast(getResources().getStringArray(R.array.garleza_filemanager_error_create_directory)[0], getResources().getStringArray(R.array.garleza_filemanager_error_create_directory)[1]);
			}
            else{
                //Return to explorer !
                parent.finishCurrentFragment();
			}
		}
	}
}
