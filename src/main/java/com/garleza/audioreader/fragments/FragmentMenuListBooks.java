/*
 * Shows a menu of book operations and handles the few that do work: deleting a book and reloading
 * the book list. The menu array is chosen from whether a book was given and whether the menu is
 * contextual. Deletion first opens a yes/no screen, and its yes action calls actionYESRunnable.
 * That method removes the book's files from disk, deletes the book's rows from four tables, and
 * then opens a new book list screen. The database helper is only created in onCreateView, so
 * deleteFromDb works only after the view has been created.
 */
package com.garleza.audioreader.fragments;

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
import com.garleza.audioreader.fragments.common.objects.BookInfo;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.display.screen.list.FragmentScreenListMenu;

import java.io.File;
import java.util.Map;

public class FragmentMenuListBooks extends FragmentScreenListMenu {

    /**
     * Null when the no-argument constructor is used. actionYESRunnable and deleteFromDb
     * dereference it, so they need a real book.
     */
    private BookInfo book = null;
    /**
     * Created in onCreateView and closed at the end of each deleteFromDb.
     */
    private DatabaseHelperV2 db = null;

    /**
     * With no book, getCorrectMenu returns the global operations menu whatever the contextual flag
     * is.
     */
    public FragmentMenuListBooks() {
        this(null, false);
    }

    public FragmentMenuListBooks(BookInfo book, boolean isContextual) {
        super(FragmentMenuListBooks.getCorrectMenu(book, isContextual), R.layout.layout_list_item, R.array.garleza_audioreader_menu_operation_title);
        this.book = book;
    }

    /**
     * A null book always selects the global menu. Otherwise isContextual picks the contextual
     * array or the plain one; for example, a book with isContextual false gives front_operation.
     */
    private static int getCorrectMenu(BookInfo book, boolean isContextual) {
        return book == null ? R.array.garleza_audioreader_front_operation_global : (isContextual ? R.array.garleza_audioreader_front_operation_contextual : R.array.garleza_audioreader_front_operation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Uses the superclass's parent as the context. deleteFromDb reads this field, so it is
        // null until this method has run.
        db = new DatabaseHelperV2(parent);

        return view;
    }

    @Override
    public boolean isAutoFillList() {
        return true;
    }

    /**
     * Listener for event and event destination
     */

    @Override
    public Map<KeyboardEventEnum, SkeletonActivity.FragmentScreenType> getDestinationTypesList() {
        Map<KeyboardEventEnum, SkeletonActivity.FragmentScreenType> mDestinationsTypes = super.getDestinationTypesList();
        // Adds DEL to the map from the superclass. An entry already there for DEL is replaced, and
        // the others are kept.
        mDestinationsTypes.put(KeyboardEventEnum.DEL, SkeletonActivity.FragmentScreenType.SCREEN);

        return mDestinationsTypes;
    }

    /**
     * Books operations
     */

    public void launch_play() {}

    public void launch_replay() {}

    public void launch_choose_chapter() {}

    /**
     * Delete a book, after confirmation
     */
    public void launch_delete_book() {
        // The array must hold at least two strings, because entries 0 and 1 become the two texts
        // of the confirmation screen.
        String[] tab = parent.getResources().getStringArray(R.array.garleza_audioreader_delete_book_msg);
        this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                new FragmentScreenScrollYesNo(tab[0], tab[1],
                new Runnable() {

                    @Override
                    public void run() {
                        actionYESRunnable();
                    }
                }), true);
    }

    public void launch_change_speed() {}

    /**
     * Books navigation
     */

    public void add_bookmark() {}

    public void navigation_one_min() {}

    public void navigation_five_min() {}

    public void navigation_thirty_min() {}

    public void which_position() {}

    public void list_bookmark() {}

    public void navigation_file() {}

    public void list_file() {}

    public void navigation_standard() {}

    public void navigation_by_page() {}

    public void navigation_ten_page() {}

    public void navigation_hun_page() {}

    public void navigation_chapter() {}

    public void navigation_one_percent() {}

    public void navigation_ten_percent() {}

    /**
     * Reload the books list
     */
    public void refresh() {
        // Entries 0 and 1 of the loading-message array are passed as the two texts of the loading
        // screen.
        this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                new FragmentLoadingBooks(getResources().getStringArray(R.array.garleza_audioreader_message_loading)[0],getResources().getStringArray(R.array.garleza_audioreader_message_loading)[1]), false);
    }

    public void launch_change_speed_tts() {}

    public void launch_change_speed_audio() {}

    public void set_timeout() {}

    public void launch_change_tts_language() {}

    public void actionYESRunnable() {
        // For a "Daisy 2.02" book whose url does not end in ".zip", the last path segment is cut
        // off so that the whole containing folder is deleted. For example, "/books/x/ncc.html"
        // becomes "/books/x", while a ".zip" url is deleted as a single file.
        String path = book.getUrl();
        if ("Daisy 2.02".equals(book.getBooktype()) && !path.endsWith(".zip")){
            path = path.substring(0, path.lastIndexOf("/"));
        }
        Log.e("DAISY","path="+path);
        File file = new File(path);

        // A path that no longer exists skips the disk step, but the database rows are still
        // removed below.
        if (file.exists()) {
            if(file.isFile()){
                file.delete();
            }else{
                this.deleteDirectory(file);
            }
        }
        // Runs whatever the outcome of the file deletion, because the results of delete and
        // deleteDirectory are not checked.
        this.deleteFromDb();

        // Builds a new adapter for the book list screen instead of reusing an existing one.
        ListBooksAdapter adapter = new ListBooksAdapter(parent,R.layout.garleza_audioreader_content_list_item,parent.isBlindMode);
        this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentListBooks(adapter, R.array.garleza_audioreader_book_list_title),
                false);
    }

    /**
     * Deletes depth first: children go before their folder, because File.delete does not remove a
     * non-empty directory. The return value covers only the final delete of path itself. Results
     * for subfolders and files are ignored. A path that does not exist goes straight to
     * path.delete, which returns false. When listFiles returns null, the method returns true
     * without deleting anything.
     */
    public boolean deleteDirectory(File path) {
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

    /**
     * Removes the rows that reference the book from bookmark, t2slang and page_mapping before its
     * own row in booklist. The book id is concatenated straight into each statement.
     */
    public void deleteFromDb() {
        SQLiteDatabase newDatabase = db.getWritableDatabase();
        newDatabase.execSQL("delete from bookmark where id_book = " + book.getId());
        newDatabase.execSQL("delete from t2slang where id_book = " + book.getId());
        newDatabase.execSQL("delete from page_mapping where id_book = " + book.getId());
        newDatabase.execSQL("delete from booklist where id = " + book.getId());

        db.close();
    }
}
