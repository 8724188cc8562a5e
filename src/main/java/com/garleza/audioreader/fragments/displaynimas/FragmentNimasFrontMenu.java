/*
 * Front menu for one NIMAS book: its items and titles come from resource arrays, and it starts
 * reading, opens the bookmark list, the level list or the speed screen, or deletes the book.
 * onCreateView must run first, because it initialises the shared preferences, creates the DBHelper
 * and reads the book's maximum depth, which the later actions use. Saved positions are rows of the
 * bookmark table whose booktag is the book name for page mode or "level:" plus the name for level
 * mode, and the page-mode flag in shared preferences is set from that tag before the display
 * fragment starts. Deletion runs on a worker thread and then returns to the book list on the UI
 * thread.
 */
package com.garleza.audioreader.fragments.displaynimas;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.audioreader.R;
import com.garleza.audioreader.adapters.ListBooksAdapter;
import com.garleza.audioreader.database.DBHelper;
import com.garleza.audioreader.fragments.FragmentListBooks;
import com.garleza.audioreader.fragments.common.objects.BookInfo;
import com.garleza.audioreader.fragments.displaynimas.adapters.NimasLevelListAdapter;
import com.garleza.audioreader.fragments.displaynimas.adapters.NimasListMarkAdapter;
import com.garleza.audioreader.fragments.displaynimas.sharedpreferences.OperationSharedPref;
import com.garleza.audioreader.fragments.displaynimas.utilities.Marks;
import com.garleza.audioreader.fragments.displaynimas.utilities.GarlezaNimasParser;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.display.screen.list.FragmentScreenListMenu;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class FragmentNimasFrontMenu extends FragmentScreenListMenu {


	private static final String[] TEMPO = {"tempo"};
	private BookInfo book;
	/**
	 * Deepest level found in the book's XML by initMaxlevel; it stays 0 if parsing fails. It is
	 * the starting level for level-mode replay and for the level list.
	 */
	private int MaxLevel;
	private Marks mark;
	private DBHelper db;
	private OperationSharedPref sharedPref=new OperationSharedPref(); 


	/**
	 * Leaves book and mark unset, so the methods here that read book cannot be used on an instance
	 * built this way.
	 */
	public FragmentNimasFrontMenu() {
		super(R.array.garleza_audioreader_nimas_front_operation,
				R.layout.layout_list_item,
				R.array.garleza_audioreader_menu_operation_title);
	}

	public FragmentNimasFrontMenu(BookInfo book) {
		super(R.array.garleza_audioreader_nimas_front_operation, R.layout.layout_list_item,
				R.array.garleza_audioreader_menu_operation_title);
		this.book = book;
		// Starts at chapiter 1 with an empty file and title, the same values launch_replay uses
		// for page mode.
		this.mark = new Marks(0, 0, 1, "", "", 0, 0);

	}
	
	@Override
	public boolean isAutoFillList() {
		return true;
	}

	// Initialization of text in play operation
	public void initStartText() {
		// Picks the text of the play item: the has_mem pair when any bookmark row exists for this
		// book in either mode, otherwise the no_mem pair, with a space before the first string. It
		// needs db, so it cannot run before onCreateView has created it.
		SQLiteDatabase dbhelper = db.getReadableDatabase();
		Cursor cursor = dbhelper.query("bookmark", null,
				"booktag = ? or booktag = ?",
				new String[] {String.valueOf(book.getName()), "level:" + book.getName()}, null,
				null, null);
		if (cursor != null && cursor.getCount() > 0) {
			String[] textStart = parent.getResources().getStringArray(R.array.garleza_audioreader_text_has_mem);
			setExtra(R.array.garleza_audioreader_play, " "+textStart[0],textStart[1]);
			cursor.close();
		} else {
			String[] textStart = parent.getResources().getStringArray(R.array.garleza_audioreader_text_no_mem);
			setExtra(R.array.garleza_audioreader_play, " "+ textStart[0], textStart[1]);
			cursor.close();
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {


		View view = super.onCreateView(inflater, container, savedInstanceState);



		// Preferences are initialised and the resume flag set to true each time the view is built;
		// FragmentNimasMarkList sets the same flag to false.
		sharedPref.initPref(parent);

		sharedPref.setTextResume(true);
		// db must exist before initStartText and the launch methods query it. initMaxlevel parses
		// the book file once here, so MaxLevel is ready for launch_replay and
		// launch_choose_chapter.
		db = new DBHelper(parent);
		initMaxlevel();
		initStartText();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs the bookmark query again so the play text matches the table each time the menu
		// comes back into view.
		initStartText();

	} 

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		if (event == FragmentKeyboard.KeyboardEventEnum.YES) {
		} 

		super.handleKeyEvent(event);


	}

    @Override
    public Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> getDestinationTypesList()
    {
        Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> mDestinationsTypes = super.getDestinationTypesList();

        // DEL is mapped to the SCREEN type on top of the inherited destinations.
        mDestinationsTypes.put(FragmentKeyboard.KeyboardEventEnum.DEL, SkeletonActivity.FragmentScreenType.SCREEN);
        return mDestinationsTypes;
    }
	
	
	/**
	 * Opens a yes/no screen built from the two delete_book_msg strings. YES runs
	 * actionYESRunnable; NO runs actionNORunnable, which does nothing, so the book stays.
	 * launch_delete_book reaches deletion only through this confirmation.
	 */
	protected void actionWhenNOPressed()
	{
		String [] tab = parent.getResources().getStringArray(R.array.garleza_audioreader_delete_book_msg);
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
				new FragmentScreenScrollYesNo(tab[0],tab[1],
						new Runnable() {
							  @Override
							  public void run() {
								  actionYESRunnable();
							  }
							}, 
							new Runnable() {
							  @Override
							  public void run() {
								  actionNORunnable();
							  }
							}
							),
							true);
	}

	protected void actionNORunnable()
	{

	}

	/**
	 * Files and rows are removed off the UI thread. If the directory cannot be deleted,
	 * deleteFromDb throws before it touches the database, and the exception is printed. The book
	 * list is then opened on the UI thread in both cases, with a new ListBooksAdapter.
	 */
	protected void actionYESRunnable()
	{

		// db operations in separated thread
		new Thread(new Runnable() {
			@Override
			public void run() {

				File path = new File(book.getUrl());
				try {
					deleteFromDb(path);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				parent.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ListBooksAdapter adapter = 
								new ListBooksAdapter(parent, R.layout.garleza_audioreader_content_list_item, parent.isBlindMode);	
						launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
								new FragmentListBooks(adapter, R.array.garleza_audioreader_book_list_title), 
								false);
					}
				});
			}
		}
				).start();
	}

	/**
	 * Resumes from a bookmark. Speech is stopped, the first row the query returns for either tag
	 * becomes a Marks, and its booktag picks page mode (equal to the book name) or level mode (the
	 * "level:" tag). With no row it falls back to launch_replay.
	 */
	public void launch_play() {

		parent.getGarlezaT2SWrapper().stop();
		SQLiteDatabase dbhelper = db.getReadableDatabase();
		Cursor cursor = dbhelper.query("bookmark", null,
				"booktag = ? or booktag = ?",
				new String[] {String.valueOf(book.getName()), "level:" + book.getName()},
				null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			int idBook = cursor.getInt(cursor.getColumnIndex("id_booklist"));
			int chapiter = cursor.getInt(cursor.getColumnIndex("chapiter"));
			String file = cursor.getString(cursor.getColumnIndex("file"));
			String title = cursor.getString(cursor.getColumnIndex("title"));
			int position = cursor.getInt(cursor.getColumnIndex("position"));
			int total = cursor.getInt(cursor.getColumnIndex("total"));
			String tagMode = cursor.getString(cursor.getColumnIndex("booktag"));
			Marks lastmark = new Marks(id, idBook, chapiter, file, title, position, total);
			cursor.close();
			if(tagMode.equals(book.getName()))
				sharedPref.setPageMode(true);
			else
				sharedPref.setPageMode(false);
			FragmentDisplayNimas displayNimas = new FragmentDisplayNimas("", lastmark, book);
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, displayNimas, 
					true);
		} else {
			if (cursor != null)
				cursor.close();
			launch_replay();
		}

	}

	public void list_bookmark() {
		NimasListMarkAdapter adapter = 
				new NimasListMarkAdapter(parent, R.layout.garleza_audioreader_content_list_item);
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
				new FragmentNimasMarkList(adapter, R.array.garleza_audioreader_mark_list_title, book), 
				true);

	}

	/**
	 * Starts the book from the beginning in the mode the preferences last recorded, with
	 * navigation mode off. Page mode starts at chapiter 1. Level mode puts MaxLevel and 1 in the
	 * slots FragmentNimasLevelList fills with the level and the chosen entry index; for a book of
	 * depth 3 that is 3 and 1.
	 */
	public void launch_replay() {

		if(sharedPref.isPageMode())
		{
			parent.getGarlezaT2SWrapper().stop();
			sharedPref.setModeNavigation(false);
			sharedPref.setPageMode(true);
			Marks mark = new Marks(0, 0, 1, "", "", 0, 0);
			FragmentDisplayNimas displayNimas = new FragmentDisplayNimas("", mark, book);
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, displayNimas, true);
		}
		else
		{
			parent.getGarlezaT2SWrapper().stop();
			sharedPref.setModeNavigation(false);
			sharedPref.setPageMode(false);
			Marks mark = new Marks(0, 0, 0, "", "", MaxLevel, 1);
			FragmentDisplayNimas displayNimas = new FragmentDisplayNimas("", mark, book);
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, displayNimas, true);
		}

	}


	/**
	 * The level list opens at MaxLevel, the deepest level, because this value is passed as its
	 * current level.
	 */
	public void launch_choose_chapter() {

		NimasLevelListAdapter adapter = 
				new NimasLevelListAdapter(parent, R.layout.garleza_audioreader_content_list_item);

		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
				new FragmentNimasLevelList(adapter, R.array.garleza_audioreader_mark_list_title, book, MaxLevel), 
				true);

	}

	public void launch_delete_book() {

		actionWhenNOPressed();


	}
	
	public void launch_change_speed()
	{
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
				new FragmentNimasChangeSpeed("", book),
				true);
		}


	/*
	 * Delete nimas directory with its children from the file 
	 * system 
	 * @param directory to be deleted 
	 * @return true if deletion successfull , false otherwise
	 */

	public boolean deleteDirectory(File path) {
		// Deletes children depth first, and the return value reports only whether path itself was
		// removed. When listFiles yields null, true is returned without deleting path. A path that
		// does not exist skips the loop and returns path.delete(), which is false, so deleteFromDb
		// throws.
		if( path.exists() ) {
			File[] files = path.listFiles();
			if (files == null) {
				return true;
			}
			for(int i=0; i<files.length; i++) {
				if(files[i].isDirectory()) {
					deleteDirectory(files[i]);
				}
				else {
					files[i].delete();
				}
			}
		}
		return( path.delete() );
	}


	/*
	 * delete associated data to nimas book into data base 
	 */

	public void deleteFromDb(File path) {

		// The directory goes first; if it fails, the exception stops every database delete below.
		if (!deleteDirectory(path))
			throw new IllegalStateException("Error in methode deleteDirectory");

		// case book was current in reading mode
		
		if (sharedPref.getLastPlayedId() == book.getId())
			sharedPref.setLastPlayedId(-1);
		// Bookmarks are removed both by book id and by a booktag equal to the book name. The
		// booklist row is then removed by URL, and the t2slang rows by book id. The last-played id
		// was already reset to -1 if it pointed at this book.
		db.getWritableDatabase().execSQL(
				"delete from bookmark"
				+ " where id_booklist = " + book.getId());
		db.getWritableDatabase().execSQL(
				"delete from bookmark"
				+ " where booktag = ?", new Object[] {String.valueOf(book.getName())});

		db.getWritableDatabase().execSQL(
				"delete from booklist"
				+ " where url = ?", new Object[] {String.valueOf(book.getUrl())});

		// delete from the table of foreign words
		db.getWritableDatabase().execSQL(
				"delete from t2slang"
				+ " where id_book = " + book.getId());

		db.close();

	}

	/**
	 * Parses the XML at book.getUrl() for its maximum depth. On a parse or read error the trace is
	 * printed and MaxLevel keeps its previous value.
	 */
	private void initMaxlevel(){

		GarlezaNimasParser nimasParser  = new GarlezaNimasParser(book.getUrl()); 
		try {
			this.MaxLevel=nimasParser.getMaxDepth();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}




}
