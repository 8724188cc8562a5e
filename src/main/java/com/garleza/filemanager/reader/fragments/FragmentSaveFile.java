/*
 * Shows the save-progress message until the copy thread calls printError with either the done
 * array or a failure array. The copyStarted flag keeps a later resume from writing a second file.
 */
package com.garleza.filemanager.reader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.loading.FragmentScreenLoading;
import com.garleza.filemanager.R;
import com.garleza.filemanager.reader.io.CopyFileGarlezaBook;
import com.garleza.utilities.UtilityBox;

/**
 * Loading screen that writes the text to a .txt file on a CopyFileGarlezaBook thread and shows
 * the outcome through printError.
 */
public class FragmentSaveFile extends FragmentScreenLoading {

	private String text = "";
	private String fileName;
	private boolean copyStarted = false;

	public FragmentSaveFile(String txt, String filename) {
		
		text = txt;
		fileName = filename;
	}

	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v =  super.onCreateView(inflater, container, savedInstanceState);
		// Uses sentence mode, unlike the paragraph mode of the parsing and display screens.
		setTextContent(parent.getResources().getStringArray(R.array.garleza_filemanager_save_progress)[0], parent.getResources().getStringArray(R.array.garleza_filemanager_save_progress)[1], UtilityBox.READ_MODE.SENTENCE);
		return v;
	}
	
	

	@Override
	public void onResume()
	{
		
		super.onResume();
		// The copy thread starts on the first resume only.
		if (!copyStarted) {
			copyStarted = true;
			// The thread receives this fragment so it can report the outcome.
			CopyFileGarlezaBook copyFileGarlezaBook = new CopyFileGarlezaBook(text, fileName, this);
			copyFileGarlezaBook.start();
		}
	}
	
	public void printError(int ID)
	{
		// ID must name a string array. Entry 0 is used for both texts passed to setTextContent.
		setTextContent(parent.getResources().getStringArray(ID)[0], parent.getResources().getStringArray(ID)[0], UtilityBox.READ_MODE.SENTENCE);
	}

	
	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyValue)
	{
		switch(keyValue)
		{
		case YES:
			// YES is passed to the base handler as NO, so both keys act the same.
			super.handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.NO);
			break;
        default:
            super.handleKeyEvent(keyValue);
            break;
		}
		
	}
	
}
