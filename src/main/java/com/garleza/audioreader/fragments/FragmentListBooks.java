/*
 * Shows the library of books read from the local database as a filterable list, and opens the
 * reading screen that matches the chosen book's type. initBooks loads the rows into books, with
 * the last opened book first and the rest in name order. When no book is loaded, it adds a
 * placeholder row with id -10, which the menu and book-opening code skip. Typing into the filter
 * rebuilds subBooks from books and hands it to the adapter. Opening a book records its id in
 * preferences, and that id decides the first row on the next reload.
 */
package com.garleza.audioreader.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.audioreader.R;
import com.garleza.audioreader.adapters.ListBooksAdapter;
import com.garleza.audioreader.database.DatabaseHelperV2;
import com.garleza.audioreader.fragments.common.objects.BookInfo;
import com.garleza.audioreader.fragments.daisy.FragmentFrontMenuDaisyV2;
import com.garleza.audioreader.fragments.displaynimas.FragmentNimasFrontMenu;
import com.garleza.audioreader.fragments.epub.FragmentEpubFrontMenuV2;
import com.garleza.audioreader.fragments.epub3.FragmentEpub3FrontMenu;
import com.garleza.audioreader.fragments.mp3.FragmentMp3FrontMenuV2;
import com.garleza.audioreader.fragments.txt.FragmentTxtFrontMenuV2;
import com.garleza.audioreader.fragments.userguides.FragmentDownloadUserGuides;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.list.filter.FragmentScreenListDynamicFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class FragmentListBooks extends FragmentScreenListDynamicFilter {
    /**
     * Full list from the database; the adapter shows it after each resume, and shows subBooks
     * whenever a filter is applied.
     */
    private ArrayList<BookInfo> books = new ArrayList<BookInfo>();
    private ArrayList<BookInfo> subBooks = new ArrayList<BookInfo>();
    /**
     * onCreate already loads the list, so the first onResume skips the reload; later resumes
     * reload to pick up changes.
     */
    boolean firstLaunch = true;

    public FragmentListBooks() {
        super();
    }

    public FragmentListBooks(ListBooksAdapter adapter, int mOutOfControlAreaId) {
        super(adapter, mOutOfControlAreaId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBooks();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!firstLaunch)
            initBooks();
        else
            firstLaunch = false;

        // Clearing the filter and setting the full list again drops any filtered view left from
        // before.
        resetFilter();
        getAdapter().setContent(books);
        // firstLaunch was cleared just above, so the spoken title and scroll text are queued on
        // the first resume as well.
        if (!firstLaunch) {
            String titleAudioString = getTitleAudio();
            String dynamic = getAudioToReadOnScroll();
            launchAudioTask(61, titleAudioString+dynamic, true);
        }
    }

    @Override
    protected void speakFilterResult(String previousCount, String newCount, String filter, String selectedElement) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Touch selection acts only outside blind mode, and only on real rows of the adapter.
        if (!this.parent.isBlindMode && position >= 0 && position < getRealCount()) {
            vibrate();
            launchAction(position);
        }
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
        // The cursor is read before the parent handles the key, so MENU and YES act on the row
        // that was selected when the key was pressed.
        int position = getIndexCursor();
        super.handleKeyEvent(event);
        if (event == FragmentKeyboard.KeyboardEventEnum.MENU) {
            // The last real row gets no contextual menu; in blind mode launchAction treats that
            // row as the user-guides entry.
            if (position == getAdapter().getRealCount() -1)
                return;
            BookInfo infos = getAdapter().getBook(position);
            if (infos != null && infos.getId() != -10) {
                launchContextualMenuScreen(new FragmentMenuListBooks(infos, false));
            }
        }
        if (event == FragmentKeyboard.KeyboardEventEnum.YES && position < getRealCount())
            launchAction(position);
    }

    @Override
    public FragmentScreen getGlobalMenuScreen() {
        return new FragmentMenuListBooks();
    }

    @Override
    public FragmentScreen getContextualMenuScreen(int index) {
        BookInfo infos = getAdapter().getBook(index);
        // The placeholder row has no contextual menu, so null is returned for it.
        return infos.getId() != -10 ? new FragmentMenuListBooks(infos, true) : null;
    }

    private void launchAction(final int position) {
        // In blind mode the adapter's last real row opens the user-guides download screen instead
        // of a book.
        if (isBlindMode() && position == getAdapter().getRealCount() - 1) {
            launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentDownloadUserGuides(), true);
        } else {
            BookInfo infos = getAdapter().getBook(position);
            if (infos.getId() != -10) {
                setIndexCursor(position);
                int mode = 0;
                // Type names are matched exactly; an unlisted type keeps mode 0, so the id is
                // still saved below but no screen opens.
                if (infos.getBooktype().equals("Daisy 2.02"))
                    mode = 1;
                else if (infos.getBooktype().equals("MP3"))
                    mode = 2;
                else if (infos.getBooktype().equals("TXT"))
                    mode = 3;
                else if (infos.getBooktype().equals("EPUB 2"))
                    mode = 4;
                else if (infos.getBooktype().equals("EPUB 3"))
                    mode = 7;
                else if (infos.getBooktype().equals("MP3FOLDER"))
                    mode = 5;
                else if (infos.getBooktype().equals("NIMAS 1.1"))
                    mode = 6;



                // Saving the id before opening the book makes initBooks put this book first on the
                // next reload.
                SharedPreferences prefs = parent.getSharedPreferences("reader_preference", Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = prefs.edit();
                ed.putInt("last_used_id_preference", infos.getId());
                ed.apply();
                switch (mode) {
                    case 1:
                        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentFrontMenuDaisyV2(infos), true);
                        break;
                    case 2:
                        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentMp3FrontMenuV2(R.array.garleza_audioreader_mp3_front_operation, infos), true);
                        break;
                    case 3:
                        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentTxtFrontMenuV2(infos), true);
                        break;
                    case 4:
                        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentEpubFrontMenuV2(infos), true);
                        break;
                    // Folders reuse the MP3 front screen with a different operation list resource.
                    case 5:
                        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentMp3FrontMenuV2(R.array.garleza_audioreader_folder_front_operation, infos), true);
                        break;
                    case 6:
                        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentNimasFrontMenu(infos), true);
                        break;
                    case 7:
                        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentEpub3FrontMenu(infos), true);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public Map<FragmentKeyboard.KeyboardEventEnum,SkeletonActivity.FragmentScreenType> getDestinationTypesList() {
        Map<FragmentKeyboard.KeyboardEventEnum,SkeletonActivity.FragmentScreenType> mDestinationsTypes = super.getDestinationTypesList();
        mDestinationsTypes.put(FragmentKeyboard.KeyboardEventEnum.DEL, SkeletonActivity.FragmentScreenType.SCREEN);
        return mDestinationsTypes;
    }

    @Override
    // Need to override just for the type
    public ListBooksAdapter getAdapter() {
        return (ListBooksAdapter) mAdapter;
    }

    @Override
    protected void onFilterUpdate(String filter) {
        Log.e("Books", "onFilterUpdate: books.size()="+books.size()+" filter="+filter);
        // subBooks is reused and refilled from books on every update, so each filter is applied to
        // the full list, not to the previous result.
        subBooks.clear();
        for (BookInfo infos : books) {
            // Names are lowercased and split on single spaces, and a book matches when any word
            // begins with the filter: with filter hob, The Hobbit gives the and hobbit, and hobbit
            // matches.
            String[] words = infos.getName().toLowerCase().split(" ");
            if (checkFilter(words, filter))
                subBooks.add(infos);
        }
        Log.e("Books", "onFilterUpdate: subBooks.size()="+subBooks.size());
        getAdapter().setContent(subBooks);
    }

    /**
     * Returns true on the first word that begins with filter; an empty filter matches every book,
     * since every word starts with it.
     */
    public boolean checkFilter(String[] words, String filter) {
        boolean found = false;
        for (String word : words) {
            if (word.contains(filter) && word.startsWith(filter)) {
                found = true;
                break;
            }
        }
        return found;
    }

    private void initBooks() {
        DatabaseHelperV2 helper = new DatabaseHelperV2(parent);
        SQLiteDatabase database = helper.getReadableDatabase();
        books.clear();
        // Reads every row of the booklist table with all its columns, in the order the database
        // returns them.
        Cursor cursor = database.query("booklist", null, null, null, null, null, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String path = cursor.getString(cursor.getColumnIndex("path"));
                    String type = cursor.getString(cursor.getColumnIndex("type"));
                    float aspeed = cursor.getFloat(cursor.getColumnIndex("aspeed"));
                    float tspeed = cursor.getFloat(cursor.getColumnIndex("tspeed"));
                    // Rows with a null name are left out, since the sort below lowercases each
                    // name.
                    if (name != null)
                        books.add(new BookInfo(id, name, path, type, tspeed,aspeed));
                }
                SharedPreferences prefs = parent.getSharedPreferences("reader_preference", Context.MODE_PRIVATE);
                // -1 means no book has been opened yet, which skips the search below.
                int last_id =prefs.getInt("last_used_id_preference",-1);
                BookInfo tmpInfos = null;
                // The last opened book is taken out before sorting and put back at index 0: with
                // A, B, C by name and C last opened, the list becomes C, A, B.
                for (int i = 0; last_id != -1 && i < books.size(); i++) {
                    if (books.get(i).getId() == last_id) {
                        tmpInfos = books.remove(i);
                    }
                }
                // Compares lowercased names, so alpha sorts before Beta, even though uppercase
                // letters come first by character code.
                Collections.sort(books, new Comparator<BookInfo>() {
                    @Override
                    public int compare(BookInfo book1, BookInfo book2) {
                        String file1 = book1.getName().toLowerCase();
                        String file2 = book2.getName().toLowerCase();
                        return file1.compareTo(file2);
                    }
                });
                if (tmpInfos != null) {
                    books.add(0, tmpInfos);
                }
            }
        } finally {
            // The cursor is closed even if reading a row throws.
            if (cursor != null)
                cursor.close();
        }
        helper.close();
        Log.e("Books", "initList: bookSize="+books.size());
        // An empty library, or one whose rows all lack names, gets a single placeholder row with
        // the no-book message; launchAction, the MENU key and the contextual menu all skip it by
        // its id.
        if (books.size() == 0)
            this.books.add(new BookInfo(-10, parent.getResources().getString(R.string.garleza_audioreader_has_no_book), "", "" ,"", 1.0f, 0, "", null));
    }
}
