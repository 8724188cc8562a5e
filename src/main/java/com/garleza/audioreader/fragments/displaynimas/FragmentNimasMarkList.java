/*
 * Lists the saved bookmarks of a NIMAS book from the bookmark table and opens the chosen one in
 * FragmentDisplayNimas. The list is rebuilt from the database on create and on each resume, sorted
 * by id in descending order, and holds one placeholder with id -1 when no row matches. Entries
 * from "level:" rows get id -10 and reopen in level mode; the others reopen in page mode, and the
 * placeholder opens nothing.
 */
package com.garleza.audioreader.fragments.displaynimas;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.audioreader.R;
import com.garleza.audioreader.database.DBHelper;
import com.garleza.audioreader.fragments.common.objects.BookInfo;
import com.garleza.audioreader.fragments.displaynimas.adapters.NimasListMarkAdapter;
import com.garleza.audioreader.fragments.displaynimas.sharedpreferences.OperationSharedPref;
import com.garleza.audioreader.fragments.displaynimas.utilities.Marks;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.FragmentScreenListDynamic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class FragmentNimasMarkList extends FragmentScreenListDynamic
{

private ArrayList<Marks> marks = new ArrayList<Marks>();
private BookInfo book;
private OperationSharedPref sharedPref = new OperationSharedPref();


public FragmentNimasMarkList()
{
	super();
}

public FragmentNimasMarkList(NimasListMarkAdapter adapter,int title, BookInfo book) {
	super(adapter, title);
	this.book = book;
}

@Override
public void onCreate(Bundle savedInstanceState){
	super.onCreate(savedInstanceState);
	// Initialize the object for shared Preferences
	sharedPref.initPref(parent);
	// The resume flag is set to false here; FragmentNimasFrontMenu sets it to true.
	sharedPref.setTextResume(false);
	initList();

}

@Override
public void onResume()
{
	super.onResume();
	// Reloads from the table and moves the selection back to the top each time the screen returns.
	initList();
	listViewMenu.setSelection(0);
}

@Override
public void onItemClick(AdapterView<?> parentView, View viewClicked,
		int indexView, long idView) {

	if(!parent.isBlindMode) {
		if ((indexView >= 0) && (indexView < getRealCount())) {
			vibrate();

			setIndexCursor(indexView);

			// Index 0 holds the placeholder only when there are no bookmarks, so an id of -1 there
			// means there is nothing to open.
			if(marks.get(0).getId() != -1)
			{	
				cleanFragment();
				// Id -10 marks an entry from a "level:" row, which needs level mode; any other id
				// is a page-mode mark.
				if(marks.get(indexView).getId()==-10)
				{
					sharedPref.setPageMode(false);
				} else {
					sharedPref.setPageMode(true);
				}
				launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
						new FragmentDisplayNimas("", marks.get(indexView), book, true),
						true);
			}
		}
	}
}

@Override
public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {

	// Inherited key handling runs before YES opens the entry under the cursor, by the same rules
	// as a touch.
	super.handleKeyEvent(event);

	if (event == FragmentKeyboard.KeyboardEventEnum.YES) {

		if(marks.get(0).getId() != -1)
		{	cleanFragment();
			if(marks.get(getIndexCursor()).getId()==-10)
			{
				sharedPref.setPageMode(false);
			} else {
				sharedPref.setPageMode(true);
			}
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
					new FragmentDisplayNimas("", marks.get(getIndexCursor()), book, true),
					true);
		}
	} 

	
}

    @Override
    public Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> getDestinationTypesList()
    {
        Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> mDestinationsTypes = super.getDestinationTypesList();

        mDestinationsTypes.put(FragmentKeyboard.KeyboardEventEnum.DEL, SkeletonActivity.FragmentScreenType.SCREEN);
        return mDestinationsTypes;
    }
	
@Override
public NimasListMarkAdapter getAdapter() {
	return (NimasListMarkAdapter) mAdapter;
}


public void initList() {
	initList("");
}

protected void initList(String filter) {
	marks.clear();
	SQLiteDatabase db = new DBHelper(parent).getReadableDatabase();
	// SQL AND binds tighter than OR, so a row matches when id_booklist is this book and booktag =
	// 0, or when booktag is exactly "level:" for any book.
	Cursor cursor = db.query("bookmark", null,
			"id_booklist = " + book.getId() + " and booktag = 0  or booktag = \"level:\"", null,
			null, null, null);
	if (cursor != null && cursor.getCount() > 0) {

		int n = cursor.getCount();

		for (int i = 0; i < n; ++i) {
			cursor.moveToPosition(i);
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			int idBook = cursor.getInt(cursor.getColumnIndex("id_booklist"));
			int chapiter = cursor.getInt(cursor.getColumnIndex("chapiter"));
			String file = cursor.getString(cursor.getColumnIndex(
					"file"));
			String title = cursor.getString(cursor.getColumnIndex(
					"title"));
			int position = cursor.getInt(cursor.getColumnIndex("position"));
			int total = cursor.getInt(cursor.getColumnIndex("total"));
			String markType = cursor.getString(cursor.getColumnIndex("booktag"));
			
			// A "level:" row gets -10 in place of its real id; that value marks its mode and sorts
			// it after every positive id.
			if(markType.equals("level:"))
				marks.add(
						new Marks(-10, idBook, chapiter, file , title, position, total));
			
			else
				marks.add(
						new Marks(id, idBook, chapiter, file , title, position, total));
		}
		// Sort in descending order 
		Collections.sort(marks, new Comparator<Marks>() {
			@Override
			public int compare(Marks mark1, Marks mark2) {
				// Higher ids come first: ids 7, 3 and -10 sort as 7, 3, -10, and equal ids compare
				// as 0.
				int no_ch1 = mark1.getId();
				int no_ch2 = mark2.getId();
				int diff = no_ch1 - no_ch2;
				if (diff > 0)
					return -1;
				else if (diff == 0)
					return 0;
				else
					return 1;
			}
		});
		cursor.close();

	} 
	// The placeholder keeps the adapter and both click paths from seeing an empty list; its title
	// is the has_no_mark string.
	if(marks.size()==0){
		marks.add(
				new Marks(-1, -1, -1, "", 
						parent.getResources().getString(R.string.garleza_audioreader_has_no_mark), -1, -1));
		cursor.close();
	} 

	getAdapter().setContent(marks);

}


private void cleanFragment()
{
	if(getTargetFragment() instanceof FragmentNimasBackMenu)
		parent.finishCurrentFragment(3);
}




}
