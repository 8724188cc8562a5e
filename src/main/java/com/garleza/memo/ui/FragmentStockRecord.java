/*
 * Text-entry screen for naming a freshly recorded memo, built by FragmentStockListMemo with the
 * file path, its formatted date, the timestamp and the duration. YES stores the memo through
 * MemoHelper with the typed text, or with the date when the text is empty, then returns to the
 * memo list. NO, when launchConfirmationScreen allows it, goes through actionWhenNOPressed, and
 * the confirmed path in actionYESRunnable deletes the audio file before returning to the list.
 */
package com.garleza.memo.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;
import com.garleza.memo.utils.MemoHelper;

import java.io.File;

public class FragmentStockRecord extends FragmentScreenScrollEditText {

	private String desc;
	private String fileName;
	private String memoDate;
	private long sDuration;
	private long tempTime;

	public FragmentStockRecord() {
		super();
	}

	public FragmentStockRecord(int id, String tUri, String tMemoDate, long tTempTime, long tDuration) {
		super(id);
		fileName = tUri;
		memoDate = tMemoDate;
		sDuration = tDuration;
		tempTime = tTempTime;
	}

	@Override
	public boolean isAutoUpperEnabled() {
		return true;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = super.onCreateView(inflater, container, savedInstanceState);
    	// Set the text content to empty if it is not
		setTextContent("");
		return view;
    }
	
	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		if (event == FragmentKeyboard.KeyboardEventEnum.NO && launchConfirmationScreen()) {
			vibrate();
			actionWhenNOPressed();
		} else {
			super.handleKeyEvent(event);
			switch (event) {
				case YES:
					desc = getEditTextContent();
					// We save the memo in the database
					insertToDb(fileName, desc, sDuration);
					// We go back to the list of all memos
					launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
							FragmentListMemo.getInstance(parent), false);
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected void actionYESRunnable() {
		super.actionYESRunnable();
		// Confirming the discard removes the audio file; this path writes no database row.
		deleteRecord();
		// We go back to the list of all memos
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
				FragmentListMemo.getInstance(parent), false);
	}

	@Override
	protected boolean defineActionWhenButtonNOPressed() {
		return true;
	}

	public void deleteRecord() {
		File file = new File(fileName);
		file.delete();
	}

	public void insertToDb(String filename, String desc, long duration) {
		// Empty input falls back to the date string, so "" is stored as memoDate while "Meeting"
		// is stored as typed.
		if (desc.equals("")) {
			MemoHelper.insertToDb(parent, filename, tempTime, memoDate, duration);
		} else {
			MemoHelper.insertToDb(parent, filename, tempTime, desc, duration);
		}
	}
}
