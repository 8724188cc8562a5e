/*
 * Start menu for one EPUB book, shown before reading begins. Building it with a BookInfo parses
 * the file at once through epublib; a parse error is kept and sent to analytics when onCreate
 * runs. The database helper lives from onCreate to onDestroy and is read for the last-position
 * bookmark: initStartText picks the play entry's text from it, and launch_play uses it up to
 * resume the reading screen. Deleting the book asks for confirmation, then removes the file and
 * the book's rows before returning to the book list.
 */
package com.garleza.audioreader.fragments.epub;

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
import com.garleza.audioreader.fragments.common.fragments.FragmentChangeT2SSpeed;
import com.garleza.audioreader.fragments.common.fragments.FragmentLanguagesChooseLocale;
import com.garleza.audioreader.fragments.common.fragments.TextBook;
import com.garleza.audioreader.fragments.common.objects.BookInfo;
import com.garleza.audioreader.fragments.common.objects.BookmarkV2;
import com.garleza.audioreader.fragments.epub.adapters.EpubBookmarkAdapterV2;
import com.garleza.audioreader.fragments.epub.adapters.EpubSpineAdapterV2;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.tracking.AnalyticsWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.epub.EpubReader;

public class FragmentEpubFrontMenuV2 extends FragmentScreenListMenu {

    private Book currentBook = null;
    private BookInfo infos = null;
    private DatabaseHelperV2 dbv2 = null;
    /**
     * Holds the parse failure from loadEbook until onCreate, where the activity is available for
     * tracking.
     */
    private Exception exception = null;

    public FragmentEpubFrontMenuV2() {
        // Leaves infos and currentBook null.
        super(R.array.garleza_audioreader_front_epub_operation, R.layout.layout_list_item, R.array.garleza_audioreader_menu_operation_title);
    }

    public FragmentEpubFrontMenuV2(BookInfo bookInfo) {
        super(R.array.garleza_audioreader_front_epub_operation, R.layout.layout_list_item, R.array.garleza_audioreader_menu_operation_title);
        infos = bookInfo;
        // Parses during construction, so a large file delays building the menu.
        loadEbook(infos.getUrl());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbv2 = new DatabaseHelperV2(parent);
        if (exception != null) {
            AnalyticsWrapper.trackEvent(parent, "Error ePub", "Exception", "" + exception);
        }
    }

    @Override
    public void onDestroy() {
        if (dbv2 != null) {
            dbv2.close();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The play entry's text depends on the bookmark table, so it is set each time the view is
        // built.
        initStartText();

        return view;
    }

    public Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> getDestinationTypesList() {
        Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> mDestinationsTypes = super.getDestinationTypesList();
        mDestinationsTypes.put(FragmentKeyboard.KeyboardEventEnum.DEL, SkeletonActivity.FragmentScreenType.SCREEN);
        return mDestinationsTypes;
    }

    @Override
    public boolean isAutoFillList() {
        return true;
    }

    public void initStartText() {
        SQLiteDatabase db = dbv2.getReadableDatabase();
        // Looks for this book's LAST bookmark, the automatic resume point.
        Cursor cursor = db.query("bookmark", null, "id_book=" + infos.getId() + " AND type=" + TextBook.BOOKMARK_TYPE.LAST.value, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            String[] textStart = parent.getResources().getStringArray(R.array.garleza_audioreader_text_has_mem);
            // Both branches fill the play entry with two strings; only the array they come from
            // differs.
            setExtra(R.array.garleza_audioreader_play, textStart[0], textStart[1]);
        } else {
            String[] textStart = parent.getResources().getStringArray(R.array.garleza_audioreader_text_no_mem);
            setExtra(R.array.garleza_audioreader_play, textStart[0], textStart[1]);
        }

        cursor.close();
    }

    protected void actionYESRunnable() {
        // The file is deleted first, and the database rows are removed whatever the result of that
        // delete.
        File file = new File(infos.getUrl());
        file.delete();
        deleteFromDb();
        ListBooksAdapter adapter = new ListBooksAdapter(parent, R.layout.garleza_audioreader_content_list_item, parent.isBlindMode);
        // The book list is rebuilt from a new adapter.
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentListBooks(adapter, R.array.garleza_audioreader_book_list_title), false);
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

    public void navigation_file() {

    }

    public void list_file() {

    }

    public void navigation_standard() {

    }

    public void navigation_by_page() {

    }

    public void navigation_ten_page() {

    }

    public void navigation_chapter() {

    }

    public void navigation_hun_page() {

    }

    public void navigation_one_percent() {

    }

    public void navigation_ten_percent() {

    }

    public void refresh() {

    }


    public void launch_change_speed_tts() {

    }

    public void launch_change_speed_audio() {

    }

    public void launch_change_speed() {
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentChangeT2SSpeed(infos), true);
    }

    public void launch_play() {
        SQLiteDatabase db = dbv2.getReadableDatabase();
        // Same LAST-bookmark query as initStartText; only the first row is used.
        Cursor cursor = db.query("bookmark", null, "id_book=" + infos.getId() + " AND type=" + TextBook.BOOKMARK_TYPE.LAST.value, null, null, null, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                BookmarkV2 bookmark = new BookmarkV2(cursor);
                // The resume bookmark is deleted before reading starts, so it is used only once.
                db.delete("bookmark", "id=" + bookmark.getId(), null);

                launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentDisplayEpubV2(currentBook, infos, bookmark), true);
            } else {
                launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentDisplayEpubV2(currentBook, infos), true);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    public void launch_replay() {
        // Starts from the beginning and leaves any stored resume bookmark in the table.
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentDisplayEpubV2(currentBook, infos), true);
    }

    public void launch_choose_chapter() {

        EpubSpineAdapterV2 adapter = new EpubSpineAdapterV2(parent, R.layout.garleza_audioreader_content_list_item, currentBook);
        // The chapter list opens as a contextual screen here, unlike the back menu, which opens it
        // as a new screen.
        launchContextualMenuScreen(new FragmentEpubListChapterV2(adapter, R.array.garleza_audioreader_chapiter_list_title, currentBook, infos));
    }

    public void launch_delete_book() {
        String[] tab = parent.getResources().getStringArray(R.array.garleza_audioreader_delete_book_msg);
        // The deletion only runs from the confirmation screen's yes runnable.
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentScreenScrollYesNo(tab[0], tab[1], new Runnable() {

            @Override
            public void run() {
                FragmentEpubFrontMenuV2.this.actionYESRunnable();
            }


        }), true);
    }


    public void deleteFromDb() {
        SQLiteDatabase dbw = dbv2.getWritableDatabase();
        // Rows go in the order bookmarks, TTS language, then the book list entry.
        dbw.execSQL("delete from bookmark where id_book=" + infos.getId());
        dbw.execSQL("delete from t2slang where id_book=" + infos.getId());
        dbw.execSQL("delete from booklist where id=" + infos.getId());
        // Both the database and the helper are closed after the deletion.
        dbw.close();
        dbv2.close();
    }

    /**
     * Returns true only when epublib built a Book; on any I/O failure currentBook stays null and
     * the exception is kept for onCreate. The stream is closed in every case.
     */
    public boolean loadEbook(String filename) {
        boolean result = false;
        EpubReader epubReader = new EpubReader();
        FileInputStream in = null;
        try {
            in = new FileInputStream(filename);
            currentBook = epubReader.readEpub(in);
            if (currentBook != null) {
                result = true;
            }
        } catch (FileNotFoundException e) {
            exception = e;
            Log.e("EPUB", "", e);
        } catch (IOException e) {
            exception = e;
            Log.e("EPUB", "", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e("EPUB", "", e);
                }
            }
        }
        return result;

    }


    public void list_bookmark() {
        EpubBookmarkAdapterV2 adapter = new EpubBookmarkAdapterV2(parent, R.layout.garleza_audioreader_content_list_item, currentBook, infos);
        launchContextualMenuScreen(new FragmentEpubListBookmarkV2(adapter, R.array.garleza_audioreader_mark_list_title, currentBook, infos));
    }

    public void launch_change_tts_language() {
        // The language choice is stored against this book through its BookInfo.
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentLanguagesChooseLocale.createInstance(parent, infos), true);
    }

    public void set_timeout() {

    }
}
