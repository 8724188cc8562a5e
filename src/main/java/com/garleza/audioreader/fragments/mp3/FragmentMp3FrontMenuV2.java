/*
 * Shows the front menu for one MP3 book: play, replay, speed, bookmark list, file list and book
 * deletion. A database helper is opened in onCreate and closed in onDestroy. Each time the view is
 * created, the helper is queried for the book's LAST bookmark, and the play entry's extra text is
 * set from that result. launch_play resumes from that bookmark and removes it, or starts from the
 * beginning if there is none. Deletion asks for confirmation, removes the book's files and
 * database rows, and then replaces the screen with the book list.
 */
package com.garleza.audioreader.fragments.mp3;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.audioreader.R;
import com.garleza.audioreader.adapters.ListBooksAdapter;
import com.garleza.audioreader.database.DatabaseHelperV2;
import com.garleza.audioreader.fragments.FragmentListBooks;
import com.garleza.audioreader.fragments.common.adapters.FileAdapter;
import com.garleza.audioreader.fragments.common.fragments.FragmentChangeAudioSpeed;
import com.garleza.audioreader.fragments.common.fragments.TextBook;
import com.garleza.audioreader.fragments.common.objects.BookInfo;
import com.garleza.audioreader.fragments.common.objects.BookmarkV2;
import com.garleza.audioreader.fragments.mp3.adapters.Mp3FolderListBookmarkAdapterV2;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.display.screen.list.FragmentScreenListMenu;

import java.io.File;
import java.util.Map;

public class FragmentMp3FrontMenuV2 extends FragmentScreenListMenu {


    private BookInfo infos;
    /**
     * Created in onCreate and used by initStartText, launch_play and deleteFromDb; deleteFromDb
     * closes it before onDestroy closes it again.
     */
    private DatabaseHelperV2 dbv2;

    public FragmentMp3FrontMenuV2() {
        super(R.array.garleza_audioreader_folder_front_operation, R.layout.layout_list_item, R.array.garleza_audioreader_menu_operation_title);
    }

    public FragmentMp3FrontMenuV2(int menu, BookInfo infos) {
        super(menu, R.layout.layout_list_item, R.array.garleza_audioreader_menu_operation_title);
        this.infos = infos;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper must exist before onCreateView runs initStartText; the fragment lifecycle
        // calls onCreate first.
        dbv2 = new DatabaseHelperV2(parent);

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
        // Runs on every view creation, so the play entry's text follows the current state of the
        // database, for example after launch_play has consumed the LAST bookmark.
        initStartText();

        return view;
    }

    @Override
    public Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> getDestinationTypesList() {
        Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> mDestinationsTypes = super.getDestinationTypesList();
        mDestinationsTypes.put(FragmentKeyboard.KeyboardEventEnum.DEL, SkeletonActivity.FragmentScreenType.SCREEN);
        return mDestinationsTypes;
    }

    @Override
    public boolean isAutoFillList() {

        return true;
    }

    public void navigation_standard() {

    }

    public void navigation_one_percent() {

    }

    public void navigation_ten_percent() {

    }

    public void navigation_by_page() {

    }

    public void navigation_ten_page() {

    }

    public void navigation_hun_page() {

    }

    public void navigation_chapter() {

    }

    public void navigation_one_min() {

    }

    public void navigation_five_min() {

    }

    public void navigation_thirty_min() {

    }

    public void navigation_file() {

    }

    public void set_timeout() {

    }

    public void which_position() {

    }

    public void refresh() {

    }

    public void initStartText() {

        // Selects every column of the bookmark rows that belong to this book and have the LAST
        // type; the ids are written straight into the WHERE clause.
        Cursor mCursor = dbv2.getReadableDatabase().query("bookmark", null,
                "id_book=" + infos.getId() + " AND type=" + TextBook.BOOKMARK_TYPE.LAST.value,
                null, null, null, null);

        String[] textStart;
        // Any matching row selects the "has memory" text, and zero rows select the "no memory"
        // text; only the count matters here.
        if (mCursor != null && mCursor.getCount() > 0) {

            textStart = parent.getResources().getStringArray(R.array.garleza_audioreader_text_has_mem);

            // The chosen string array must hold at least two entries, since both index 0 and index
            // 1 are passed to setExtra for the play entry.
            setExtra(R.array.garleza_audioreader_play, textStart[0], textStart[1]);
        } else {

            textStart = parent.getResources().getStringArray(R.array.garleza_audioreader_text_no_mem);

            setExtra(R.array.garleza_audioreader_play, textStart[0], textStart[1]);
        }

        mCursor.close();

    }

    /**
     * Runs only from the delete confirmation screen. It removes the book from disk and from the
     * database, then leaves for the book list.
     */
    protected void actionYESRunnable() {

        File temp;
        // The book's url can name either a single file or a folder of files; both cases are
        // handled below.
        File file = new File(infos.getUrl());

        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                temp = file;
                // listFiles returns null when the folder cannot be read, so the loop is guarded
                // against that case.
                final File[] files = temp.listFiles();
                if (files != null) {
                    // Each direct entry is deleted first, because File.delete removes a directory
                    // only when it is empty.
                    for (final File mp3 : files) {
                        mp3.delete();
                    }
                }
                temp.delete();
            }
        }

        // The database rows are removed even when nothing existed on disk at the url.
        deleteFromDb();

        // A new book list adapter is built with the activity's current blind-mode flag; unlike the
        // other pushes in this class, this one passes false as the last argument.
        ListBooksAdapter adapter = new ListBooksAdapter(parent,
                R.layout.garleza_audioreader_content_list_item, parent.isBlindMode);
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentListBooks(adapter, R.array.garleza_audioreader_book_list_title), false);
    }

    public void deleteFromDb() {

        // Removes the book's bookmarks and t2slang rows, then its booklist row, in that order;
        // afterwards both the database and the helper are closed.
        SQLiteDatabase sqLiteDatabase = dbv2.getWritableDatabase();

        // On applique les modifications

        sqLiteDatabase.execSQL("delete from bookmark where id_book=" + infos.getId());

        sqLiteDatabase.execSQL("delete from t2slang where id_book=" + infos.getId());

        sqLiteDatabase.execSQL("delete from booklist where id=" + infos.getId());

        sqLiteDatabase.close();
        dbv2.close();
    }

    public void launch_play() {

        // Uses the same LAST-bookmark query as initStartText.
        Cursor mCursor = dbv2.getReadableDatabase().query("bookmark", null,
                "id_book=" + infos.getId() + " AND type=" + TextBook.BOOKMARK_TYPE.LAST.value,
                null, null, null, null);

        try {

            if (mCursor != null && mCursor.getCount() > 0) {

                // Only the first matching row is read into a BookmarkV2, even if the query
                // returned more than one.
                mCursor.moveToFirst();
                BookmarkV2 bookmark = new BookmarkV2(mCursor);

                // The LAST row is deleted before the display opens, so a later play without a new
                // LAST row starts from the beginning.
                dbv2.getReadableDatabase().delete("bookmark", "id=" + bookmark.getId(), null);
                launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentMP3DisplayV2(infos, bookmark), true);
            } else {
                // With no LAST row, the display opens without a bookmark.
                launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentMP3DisplayV2(infos), true);
            }

        } finally {

            // The finally block closes the cursor even if building the bookmark or launching the
            // screen throws.
            if (mCursor != null) {
                mCursor.close();
            }
        }

    }

    public void launch_replay() {
        // Replay ignores any LAST bookmark and leaves it in the database, unlike launch_play.
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentMP3DisplayV2(infos), true);
    }

    public void launch_choose_chapter() {
        // Nothing
    }

    public void launch_change_tts_language() {
        // Nothing

    }

    public void launch_delete_book() {
        // The first two entries of the delete-book message array are passed to the yes/no screen.
        String[] tab = parent.getResources().getStringArray(R.array.garleza_audioreader_delete_book_msg);
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentScreenScrollYesNo(tab[0], tab[1],
                new Runnable() {

                    @Override
                    public void run() {

                        // Deletion happens only when the confirmation screen runs this Runnable.
                        actionYESRunnable();

                    }
                }), true);
    }

    public void launch_change_speed() {
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentChangeAudioSpeed(infos), true);
    }

    public void launch_change_speed_tts() {
        // Nothing
    }

    public void launch_change_speed_audio() {
        // Nothing
    }


    public void list_bookmark() {
        Mp3FolderListBookmarkAdapterV2 adapter = new Mp3FolderListBookmarkAdapterV2(
                parent, R.layout.garleza_audioreader_content_list_item, infos);

        // The bookmark list opens as a contextual menu screen here, whereas the back menu pushes
        // it as a full screen.
        this.launchContextualMenuScreen(new FragmentMp3ListBookmarkV2(adapter,
                R.array.garleza_audioreader_mark_list_title, infos));
    }

    public void add_bookmark() {

    }

    public void list_file() {
        FileAdapter adapter = new FileAdapter(parent,
                R.layout.garleza_audioreader_content_list_item, infos);

        // The file list also opens as a contextual menu screen, with a file adapter built fresh
        // for this book.
        launchContextualMenuScreen(new FragmentMp3FileListV2(adapter,
                R.array.garleza_audioreader_file_list_title, infos));

    }
}
