package com.garleza.memo.ui;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.memo.R;
import com.garleza.memo.utils.MemoHelper;

import java.io.File;

/**
 * Memo main menu to validate or not a memo
 */
public class FragmentStockListMemo extends FragmentScreenListMenu {

	private String memoDate;
	private String fileName;
	private long sDuration;
	/**
	 * This is the time this screen was built, not the start of the recording. memoDate is its
	 * formatted form and serves as the default name.
	 */
	private long tempTime;

	public FragmentStockListMemo(String uri, long duration) {
		super(R.array.garleza_memo_main_menu, R.layout.layout_list_item, R.array.garleza_memo_stock_frag_title);
		this.fileName = uri;
		this.sDuration = duration;
	}

	/**
	 * Runs on every onCreateView, so a recreated view takes a fresh time and default name.
	 */
	public void initView() {
		tempTime = System.currentTimeMillis();
		// We must display date in short format (no day of the week, just date and time)
		int flag = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NUMERIC_DATE
				| DateUtils.FORMAT_SHOW_YEAR;
		// Uses the same flags as FragmentNewMemo, so both default names look alike: a numeric date
		// with the year, plus the time.
		memoDate = DateUtils.formatDateTime(parent, tempTime, flag);
		setExtra(R.array.garleza_memo_memo_date, memoDate);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		initView();
		return view;
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		if (event == FragmentKeyboard.KeyboardEventEnum.NO) {
			vibrate();
			// Yes/no screen to confirm the deletion
			String[] tab = parent.getResources().getStringArray(R.array.exit_message);
			// NO asks for confirmation before anything is discarded.
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentScreenScrollYesNo(tab[0], tab[1],
					new Runnable() {
						@Override
						public void run() {
							// The memo has no database row yet at this stage, so only the file is
							// removed.
							deleteRecord();
							// We go back to the list of all memos
							launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
									FragmentListMemo.getInstance(parent), false);
						}
					}), true);
		} else {
			super.handleKeyEvent(event);
		}
	}

	/**
	 * Saves the memo with its date as name
	 */
	public void validWithDate() {
		// We save the memo in the database
		MemoHelper.insertToDb(parent, fileName, tempTime, memoDate, sDuration);
		// We go back to the list of all memos
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentListMemo.getInstance(parent),
				false);
	}

	/**
	 * Opens the screen to enter a custom name for the memo
	 */
	public void validWithCustom() {
		// Passes the path, default name, time and duration, so the next screen can save under
		// either a typed name or the date.
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
				new FragmentStockRecord(R.array.garleza_memo_valid_with_custom, fileName, memoDate, tempTime, sDuration),
				false);
	}

	/**
	 * Delete the memo record 
	 */
	public void deleteRecord() {
		File file = new File(fileName);
		file.delete();
	}
}
