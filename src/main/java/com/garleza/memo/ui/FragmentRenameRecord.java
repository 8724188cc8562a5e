package com.garleza.memo.ui;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;
import com.garleza.memo.database.DBHelper;

/**
 * Screen to rename a memo.
 */
public class FragmentRenameRecord extends FragmentScreenScrollEditText {
	private String desc;
	private MemoInformation memos = null;

	public FragmentRenameRecord() {
		super();
	}

	public FragmentRenameRecord(int id, MemoInformation memoInfo) {
		super(id);
		this.memos = memoInfo;
	}

	@Override
	public boolean isAutoUpperEnabled() {
		return true;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = super.onCreateView(inflater, container, savedInstanceState);
    	// Pre-fills the field only when a memo with a non-empty name was given. The no-argument
    	// constructor leaves memos null.
    	if(memos != null && !TextUtils.isEmpty(memos.getDesc())) {
    		// We display the memo's current name in the text field
    		setTextContent(memos.getDesc());
    	}
		return view;
    }
	
	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		// NO is handled here only when launchConfirmationScreen returns true. Otherwise it goes to
		// the base class like any other key.
		if (event == FragmentKeyboard.KeyboardEventEnum.NO && launchConfirmationScreen()) {
			vibrate();
			actionWhenNOPressed();
		} else {
			super.handleKeyEvent(event);
			switch (event) {
				case YES:
					// memos must be non-null here, and only the two-argument constructor sets it.
					desc = getEditTextContent();
					// We update the memo's name in the list of memos
					renameToDb(memos.getUri(), memos.getDate(), desc);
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
		// After the base YES action of the confirmation screen, the user goes back to the list and
		// the name stays unchanged.
		super.actionYESRunnable();
		// We go back to the list of all memos
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentListMemo.getInstance(parent), false);
	}

	@Override
	protected boolean defineActionWhenButtonNOPressed() {
		return true;
	}

	/**
	 * Rename the memo in the database.
	 * This does not rename the memo's file.
	 * Nothing is done if desc is empty.
	 */
	public void renameToDb(String uri, String date, String desc) {
		DBHelper db = new DBHelper(parent);
		// Empty text keeps the old name. The row is matched by its filename, which is the memo's
		// path.
		if (!TextUtils.isEmpty(desc)) {
			ContentValues cv = new ContentValues();
			cv.put("desc", desc);
			db.getWritableDatabase().update("Memovocal", cv, "filename=?", new String[] { uri });			
		}
		db.close();
	}

}
