/*
 * Front menu for a DAISY book chosen from the library: it opens the book and runs the menu's
 * actions. The BookInfo constructor loads the book at once, using a ZippedBookContext for .zip
 * URLs and otherwise a FileSystemContext on the folder, then parses ncc.html into a Daisy202Book.
 * Any failure is kept in exception and reported to analytics in onCreate. DatabaseHelperV2 is only
 * created in onCreate, so initStartText (run from onCreateView), launch_play and deletion depend
 * on onCreate having run first. Play resumes from the LAST bookmark and removes it. Delete asks
 * yes/no, then removes the files and database rows and shows the book list again.
 */
package com.garleza.audioreader.fragments.daisy;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.audioreader.R;
import com.garleza.audioreader.adapters.ListBooksAdapter;
import com.garleza.audioreader.database.DatabaseHelperV2;
import com.garleza.audioreader.fragments.FragmentListBooks;
import com.garleza.audioreader.fragments.common.fragments.FragmentChangeAudioSpeed;
import com.garleza.audioreader.fragments.common.fragments.FragmentChangeT2SSpeed;
import com.garleza.audioreader.fragments.common.fragments.FragmentLanguagesChooseLocale;
import com.garleza.audioreader.fragments.common.fragments.TextBook;
import com.garleza.audioreader.fragments.common.objects.BookInfo;
import com.garleza.audioreader.fragments.common.objects.BookmarkV2;
import com.garleza.audioreader.fragments.daisy.adapters.DaisyBookmarkAdapterV2;
import com.garleza.audioreader.fragments.daisy.adapters.DaisySpineAdapterV2;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.tracking.AnalyticsWrapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.androiddaisyreader.model.BookContext;
import org.androiddaisyreader.model.Daisy202Book;
import org.androiddaisyreader.model.FileSystemContext;
import org.androiddaisyreader.model.NccSpecification;
import org.androiddaisyreader.model.ZippedBookContext;

public class FragmentFrontMenuDaisyV2 extends FragmentScreenListMenu {

	private BookInfo infos;
	private DatabaseHelperV2 dbv2;
	private Daisy202Book book;
	/**
	 * bookContext and book stay null if loading failed, and the screens opened later receive them
	 * as they are.
	 */
	private BookContext bookContext;
	/**
	 * Holds the loading failure from the constructor until onCreate sends it to analytics.
	 */
	private Exception exception = null;

	/**
	 * This constructor loads nothing and leaves infos null, so any action that reads infos needs
	 * the other constructor.
	 */
	public FragmentFrontMenuDaisyV2() {
		super(R.array.garleza_audioreader_front_daisy_operation,
				R.layout.layout_list_item,
				R.array.garleza_audioreader_menu_operation_title);
	}

	public FragmentFrontMenuDaisyV2(BookInfo infos) {
		super(R.array.garleza_audioreader_front_daisy_operation,
				R.layout.layout_list_item,
				R.array.garleza_audioreader_menu_operation_title);

		this.infos = infos;

		// Runs before onCreate, so the book is read synchronously while the fragment is being
		// built.
		loadBook();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		dbv2 = new DatabaseHelperV2(parent);

		if (exception != null) {
			AnalyticsWrapper.trackEvent(parent, "Error Daisy", "Exception",
					exception + "");
		}
	}

	@Override
	public void onDestroy() {
		if (dbv2 != null)
			dbv2.close();
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		initStartText();
		return v;
	}

	private void loadBook() {

		try {

			Log.d("DAISY", "getUrl=" + infos.getUrl());

			// The .zip test ignores case, so "Book.ZIP" also opens as a zip. Other URLs get
			// "ncc.html" appended directly: "/sdcard/books/mybook/" becomes
			// "/sdcard/books/mybook/ncc.html", which only works if the URL ends with a separator.
			if (infos.getUrl().toLowerCase().endsWith(".zip")) {
				bookContext = new ZippedBookContext(infos.getUrl());
			} else {
				bookContext = openBook(infos.getUrl() + "ncc.html");
			}

			// Both context kinds look up ncc.html by name relative to their root.
			InputStream contents = bookContext.getResource("ncc.html");
			try {
				book = NccSpecification.readFromStream(contents);
			} finally {
				// The stream is closed even when parsing throws.
				contents.close();
			}
			Log.e("DAISY", "title=" + book.getTitle());

		} catch (Exception e) {
			Log.e("DAISY", "", e);
			// The error is not rethrown; the menu is still built, with book or bookContext
			// possibly null.
			exception = e;
		}
	}

	private static BookContext openBook(String filename) throws IOException {

		if (filename.toLowerCase().endsWith(".zip")) {
			return new ZippedBookContext(filename);
		} else {

			File nccFile = new File(filename);

			// The context is rooted at the folder that holds ncc.html, e.g.
			// "/sdcard/books/mybook".
			return new FileSystemContext(nccFile.getParent());

		}
	}

	@Override
	public Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> getDestinationTypesList() {
		Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> mDestinationsTypes = super
				.getDestinationTypesList();

		mDestinationsTypes.put(FragmentKeyboard.KeyboardEventEnum.DEL,
				SkeletonActivity.FragmentScreenType.SCREEN);

		return mDestinationsTypes;
	}

	@Override
	public boolean isAutoFillList() {
		return true;
	}

	public void initStartText() {

		// Looks for a LAST-type bookmark of this book; only whether any row exists matters here.
		Cursor cursor = dbv2
				.getReadableDatabase()
				.query("bookmark", null,
						"id_book=" + infos.getId() + " AND type="
								+ TextBook.BOOKMARK_TYPE.LAST.value, null, null, null,
						null);

		if (cursor != null && cursor.getCount() > 0) {
			// When a saved position exists, the play entry gets the first two strings of the
			// has_mem array; otherwise it gets those of the no_mem array.
			String[] textStart = parent.getResources().getStringArray(
					R.array.garleza_audioreader_text_has_mem);
			setExtra(R.array.garleza_audioreader_play, textStart[0],
					textStart[1]);
		} else {
			String[] textStart = parent.getResources().getStringArray(
					R.array.garleza_audioreader_text_no_mem);
			setExtra(R.array.garleza_audioreader_play, textStart[0],
					textStart[1]);
		}

		cursor.close();

	}

	public void launch_play() {

		Cursor cursor = dbv2
				.getReadableDatabase()
				.query("bookmark", null,
						"id_book=" + infos.getId() + " AND type="
								+ TextBook.BOOKMARK_TYPE.LAST.value, null, null, null,
						null);

		try {

			if (cursor != null && cursor.getCount() > 0) {
				// Only the first matching row is used if several LAST bookmarks exist.
				cursor.moveToFirst();
				BookmarkV2 bookmark = new BookmarkV2(cursor);

				// The last-position bookmark is removed once it is used to resume
				dbv2.getReadableDatabase().delete(
						"bookmark",
						"id=" + bookmark.getId(), null);

				launchContextualMenuScreen(new FragmentLoadingBook(infos,
						bookContext, book, bookmark));

			} else {
				// With no saved position, the book is opened without a bookmark.
				launchContextualMenuScreen(new FragmentLoadingBook(infos,
						bookContext, book));
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}

	}

	public void launch_replay() {
		
		// Opens the book without a bookmark and leaves any saved LAST bookmark in place.
		launchContextualMenuScreen(new FragmentLoadingBook(infos, bookContext,
				book));

	}

	public void launch_choose_chapter() {

		DaisySpineAdapterV2 adapter = new DaisySpineAdapterV2(parent,
				R.layout.garleza_audioreader_content_list_item, book);

		launchContextualMenuScreen(new FragmentDaisyListChapiterV2(adapter,
				R.array.garleza_audioreader_section_list_title, infos,
				bookContext, book));

	}

	public void launch_delete_book() {

		// The first two strings of the array become the yes/no screen's texts, and the Runnable
		// calls actionYESRunnable when the user confirms.
		String[] tab = parent.getResources().getStringArray(
				R.array.garleza_audioreader_delete_book_msg);

		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
				new FragmentScreenScrollYesNo(tab[0], tab[1], new Runnable() {

					@Override
					public void run() {

						actionYESRunnable();
					}
				}), true);
	}

	public void launch_change_speed_tts() {

		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
				new FragmentChangeT2SSpeed(infos), true);

	}
	
	public void launch_change_speed_audio() {

		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
				new FragmentChangeAudioSpeed(infos), true);

	}

	public void set_timeout() {

	}

	public void add_bookmark() {

	}

	public void navigation_one_min() {

	}

	public void navigation_five_min() {

	}

	public void navigation_thirty_min() {

	}

	public void which_position() {

	}

	public void list_bookmark() {

		DaisyBookmarkAdapterV2 adapter = new DaisyBookmarkAdapterV2(parent,
				R.layout.garleza_audioreader_content_list_item, book, infos);

		launchContextualMenuScreen(new FragmentDaisyListBookmarkV2(adapter,
				R.array.garleza_audioreader_mark_list_title, infos,
				bookContext, book));

	}

	public void navigation_file() {

	}

	public void list_file() {

	}

	public void refresh() {

	}

	public void launch_change_speed() {

	}

	public void navigation_standard() {

	}

	public void navigation_by_page() {

	}

	public void navigation_ten_page() {

	}

	public void navigation_hun_page() {

	}

	public void navigation_chapter() {

	}

	public void navigation_one_percent() {

	}

	public void navigation_ten_percent() {

	}
	

	/** ACTION ON YES CLICKED */
	protected void actionYESRunnable() {

		String pathString;
		/**
		 * On a une url de repertoire completement differente pour un livre issu
		 * d'un zip ou non, on regle ça en fonction
		 * */
		if (!infos.getUrl().toLowerCase().endsWith(".zip")) {
			// For a folder URL, everything from the last "/" is cut: "/sdcard/books/mybook/"
			// becomes "/sdcard/books/mybook", the book's folder. A zip URL is deleted as the file
			// itself.
			pathString = infos.getUrl().substring(0,
					infos.getUrl().lastIndexOf("/"));
		} else {
			pathString = infos.getUrl();
		}

		File file = new File(pathString);

		// A missing path is skipped, but the database rows are still removed below.
		if (file.exists()) {
			if (file.isFile())
				file.delete();
			else
				deleteDirectory(file);
		}

		deleteFromDb();

		ListBooksAdapter adapter = new ListBooksAdapter(parent,
				R.layout.garleza_audioreader_content_list_item,
				parent.isBlindMode);

		// A new ListBooksAdapter is built only after the book's rows are gone.
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentListBooks(
				adapter, R.array.garleza_audioreader_book_list_title), false);

	}

	/**
	 * Delete a directory and its content
	 * 
	 * @param path
	 *            path to delete
	 * @return true if the content can't be listed, otherwise the result of
	 *         deleting path itself
	 */
	public boolean deleteDirectory(File path) {
		if (path.exists()) {
			File[] files = path.listFiles();
			// listFiles returns null when the path cannot be listed; the method then returns true
			// without deleting the path.
			if (files == null) {
				return true;
			}
			// Children are removed depth-first and their results are ignored. If any of them stays
			// behind, the final path.delete() fails and returns false.
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDirectory(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		return (path.delete());
	}

	public void deleteFromDb() {
		// Every row tied to the book is removed from bookmark, t2slang and page_mapping before its
		// booklist entry.
		SQLiteDatabase db = dbv2.getWritableDatabase();

		/*
		 * Delete BOOKMARK and LAST BOOKMARK associated to the book to delete
		 */
		db.execSQL("delete from bookmark where id_book=" + infos.getId());

		// Removes the book's saved text-to-speech language rows.
		db.execSQL("delete from t2slang where id_book=" + infos.getId());

		// Removes the book's page mapping rows.
		db.execSQL("delete from page_mapping where id_book = "
				+ infos.getId());

		/*
		 * Delete the book from base book list
		 */
		db.execSQL("delete from booklist where id=" + infos.getId());

		// Both the database and the helper are closed after the deletes.
		db.close();

		dbv2.close();
	}

	public void launch_change_tts_language() {
		// The language chooser is built from the activity and this book's BookInfo.
		launchNewFragment(
				SkeletonActivity.FragmentScreenType.SCREEN,
				FragmentLanguagesChooseLocale.createInstance(parent, infos),
				true);
	}

}
