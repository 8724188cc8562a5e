/*
 * Lets the user type or dictate a new note in a scrolling edit-text screen and save it as a UTF-8
 * text file. The field bodyBackup keeps a copy of the editor text, refreshed after key presses,
 * long presses and recognized text, so that onCreateView can put it back when the view is rebuilt.
 * On YES the text goes to saveNote, which builds the file name from a sanitized prefix of the body
 * plus the time the view was created, and the note list is then opened.
 */
package com.garleza.note.fragments;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;
import com.garleza.note.R;
import com.garleza.note.adapters.AdapterListNote;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedList;

public class FragmentNewNote extends FragmentScreenScrollEditText {
	/**
	 * Latest known editor text; it stays null until a constructor seeds it or an event copies the
	 * editor, and onCreateView restores it only when it is non-null.
	 */
	private String bodyBackup=null;
	public FragmentNewNote() {}
	
	public FragmentNewNote(int nameRef) {
		super(nameRef);
	}

	public FragmentNewNote(int nameRef, String text) {
		super(nameRef);
		bodyBackup=text;
	}
	
	@Override
	public boolean isAutoUpperEnabled() {
		return true;
	}
	/**
	 * Set once per onCreateView and read by generateFileName, so the file name carries the time
	 * the screen was opened, not the time of saving; it stays 0 if saveNote runs before any view
	 * is created.
	 */
	private long timestamp;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		if (bodyBackup!=null) {
			setTextContent(bodyBackup);
		}
		timestamp=System.currentTimeMillis();
		
		return view;
	}

	@Override
	public LinkedList<FragmentKeyboard.KeyboardType> getKeyBoardTypeList() {
		return new LinkedList<FragmentKeyboard.KeyboardType>(Arrays.asList(FragmentKeyboard.KeyboardType.LETTER_LOWER_MULTILINE,FragmentKeyboard.KeyboardType.NUMERIC,FragmentKeyboard.KeyboardType.LETTER_UPPER_MULTILINE));
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		// NO is handled here only when launchConfirmationScreen() returns true; otherwise NO, like
		// every other event, goes to the parent handler below.
		if (event==FragmentKeyboard.KeyboardEventEnum.NO&&launchConfirmationScreen()) {
			vibrate();
			bodyBackup = getEditTextContent();
			actionWhenNOPressed();
		}
		else
		{	
			super.handleKeyEvent(event);
			// Copied after super.handleKeyEvent so that the backup includes the edit the parent
			// just applied.
			bodyBackup = getEditTextContent();		

			switch(event) {
			//Validate
			case YES:
				saveNote(bodyBackup);
				AdapterListNote adapter = new AdapterListNote(parent, R.layout.garleza_note_content_list_item);
				launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentListNote(adapter, R.array.garleza_note_note_list_title),false);
				break;
			default:
			}
		}
	}

	/**
	 * Handle LongKeys for edittext
	 */
	@Override
	public int handleLongKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEventEnum, int keyBoardLongTouchCount) {
		int res = super.handleLongKeyEvent(keyboardEventEnum, keyBoardLongTouchCount);
		bodyBackup = getEditTextContent();	
		return res;
	}

	@Override
	public void setRecognizedText(String text) {
		super.setRecognizedText(text);
		// Appends instead of rereading the editor, treating a null backup as empty: a backup of
		// "Hi " plus recognized "there" becomes "Hi there".
		bodyBackup = (bodyBackup == null ? "" : bodyBackup) + text;
	}



	@Override
	protected void actionYESRunnable() {
		AdapterListNote adapter = new AdapterListNote(parent, R.layout.garleza_note_content_list_item);
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentListNote(adapter, R.array.garleza_note_note_list_title),false);
	}

	@Override
	protected boolean defineActionWhenButtonNOPressed() {
		return true;
	}
	public void saveNote(String body)
	{
		String title = upperCaseWithoutAccent(body);
		Log.d("NoteDebug", "TEXT = "+body);
		FragmentListNote.initFolder();
		// A fixed folder under the external storage root, the generated name and .txt; two notes
		// with the same 15-character prefix and the same view-creation minute map to the same
		// path, and FileOutputStream then replaces that file's contents.
		File file = new File(Environment.getExternalStorageDirectory()+"/ClariaNote/"+generateFileName(title)+".txt");
		if(!file.exists())
		{
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		BufferedWriter buf;
		try {
			// Writes the body plus one line separator; an IOException is only printed, and the
			// caller is not told that nothing was saved.
			buf = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
			buf.append(body);
			buf.newLine();
			buf.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	public String generateFileName(String title)
	{
		Calendar currentDateTime;
		GregorianCalendar gCal = (GregorianCalendar) Calendar.getInstance();
		gCal.setTimeInMillis(timestamp);
		currentDateTime = gCal;
		// Fields are not zero-padded, and MONTH counts from zero, hence the +1; a time of 9:05
		// ends the suffix with _9H5.
		String date = "_"+currentDateTime.get(Calendar.DAY_OF_MONTH)+"_"
						+(currentDateTime.get(Calendar.MONTH)+1)+"_"
						+currentDateTime.get(Calendar.YEAR)+"_"
						+currentDateTime.get(Calendar.HOUR_OF_DAY)+"H"
						+currentDateTime.get(Calendar.MINUTE);
		// "cafe_au_lait_" (13 chars) is kept whole, "buy_milk_and_eggs" is cut to
		// "buy_milk_and_eg", and an empty title leaves only the date suffix.
		if(title.length() > 15)
			return(title.substring(0, 15)+date);
		else
			return(title.substring(0, title.length())+date);
	}
	public String upperCaseWithoutAccent(String s) {
		// Uppercasing first lets the switch list only uppercase accented letters; the result is
		// lowercased at the end, so "Café au lait!" becomes "cafe_au_lait_".
		char[] chars = s.toUpperCase().toCharArray();
		int size = chars.length;
		for (int i = 0; i < size; i++) {
			switch (chars[i]) {
			case '@':
				chars[i] = 'A';
				break;
			// 'Ä' falls through into the 'Â' case, which assigns the same 'A'.
			case 'Ä':
				chars[i] = 'A';
			case 'Â':
				chars[i] = 'A';
				break;
			case 'É':
			case 'È':
			case 'Ë':
			case 'Ê':
				chars[i] = 'E';
				break;
			case 'Î':
			case 'Ï':
				chars[i] = 'I';
				break;
			case 'Ô':
			case 'Ö':
				chars[i] = 'O';
				break;
			case 'Ü':
			case 'Ù':
			case 'Û':
				chars[i] = 'U';
				break;
			case 'Ñ':
				chars[i] = 'N';
				break;
			default:
				// ASCII letters and digits are kept; every other character, including accented
				// letters not listed above such as 'À' or 'Ç', becomes '_'.
				if ((chars[i] >= 'A' && chars[i] <= 'Z') || (chars[i] >= '0' && chars[i] <= '9')) {
					break;
				} else {
					chars[i] = '_';
					break;
				}
			}
		}
		return new String(chars).toLowerCase();
	}
}
