package com.garleza.memo.ui;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.contextual.FragmentScreenListContextual;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.memo.R;
import com.garleza.memo.database.DBHelper;

import java.io.File;

/**
 * Contextual menu screen 
 */
public class FragmentMenuOperation extends FragmentScreenListContextual {

	private MemoInformation memos = null;

	public FragmentMenuOperation(MemoInformation memoInfo) {
		super(R.array.garleza_memo_menu_operation, R.layout.layout_list_item,
				R.array.garleza_memo_menu_operation_title);
		memos = memoInfo;
	}

	/**
	 * Deletes the memo after confirmation.
	 */
	public void menuDeleteRecord() {
		// tab[0] and tab[1] become the two texts of the yes/no screen, so the array must hold at
		// least two entries.
		String[] tab = parent.getResources().getStringArray(R.array.garleza_memo_valid_operation_delete);
		// Yes/no screen to confirm the deletion
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentScreenScrollYesNo(tab[0], tab[1],
				new Runnable() {
					@Override
					public void run() {
						// The database row and the file are both found by the same path, because
						// the filename column stores the memo's absolute path.
						deleteFromDb(memos.getUri());
						deleteRecord(memos.getUri());
						// We go back to the list of all memos
						launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
								FragmentListMemo.getInstance(parent), false);
					}
				}), true);
	}

	/**
	 * Opens the screen to rename the memo.
	 */
	public void menuRenameRecord() { 
		// Keyboard screen to enter the memo's new name
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentRenameRecord(R.array.garleza_memo_valid_with_custom, memos),false);
	}

	public void deleteFromDb(String uri) {
		DBHelper db = new DBHelper(parent);
		// Deletes every row whose filename equals uri. A path with no row deletes nothing.
		try {
			db.getWritableDatabase().delete("Memovocal", "filename = ?", new String[] { uri });
		} finally {
			db.close();
		}
	}

	public void deleteRecord(String uri) {
		File file = new File(uri);
		// The result of delete is ignored, so a file that is already gone is not reported.
		file.delete();
	}
}
