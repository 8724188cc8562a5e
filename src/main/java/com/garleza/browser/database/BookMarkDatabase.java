package com.garleza.browser.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.garleza.browser.R;
import com.garleza.customComponents.ListViewGarleza;
import com.garleza.utilities.Debug;
import com.garleza.utilities.thread.ThreadManager;
import com.garleza.utilities.thread.ThreadedVerySimpleTask;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The BookMarkDatabase class stores the {@link BookMark} in a SQLite database
 * and keeps the {@link BookMarkAdapter} displaying them up to date.
 *
 */
public class BookMarkDatabase implements DatabaseErrorHandler {


    /**
     * The column names for the select of the old version 1 database
     */
    private static final String[] SELECT_ALL_OLD_BOOKMARK=new String[]{"bookmarkURL","bookmarkTitle","bookmarkOrder","bookmarkParentFolder"};

    /**
     * The colomun names of the database bookmark table
     */
    private static final String[] SELECT_ALL_BOOKMARK =new String[]{"bookmarkID",SELECT_ALL_OLD_BOOKMARK[0],SELECT_ALL_OLD_BOOKMARK[1],SELECT_ALL_OLD_BOOKMARK[2],SELECT_ALL_OLD_BOOKMARK[3],"bookmarkCreationDate","bookmarkLastVisited"};


    /**
     * The where close values for a bookmark id in the database
     */
    private static final String[] WHERE_COLUMN_BOOKMARK_ID_VALUES=new String[1];

    /**
     * The where close value for its id in the database
     */
    private static final String WHERE_COLUMN_BOOKMARK_ID=Debug.createMessage(SELECT_ALL_BOOKMARK[0], "=?");


    /**
     * The context this database is used from
     */
    private final Context context;
    /**
     * The database in which the bookmark are stored on the disk
     */
    private final SQLiteDatabase database;


    /**
     * The Adapter containing all the bookmarks that are read from the database
     */
    private final BookMarkAdapter bookMarkAdapter;


    /**
     * Creates the database associated to this manager
     * @param context The context from which android is accessed and this database is used
     */
    public BookMarkDatabase(Context context) {
        this.context=context;
        // Private database file. This object is also its error handler, so corruption reaches
        // onCorruption.
        database=this.context.openOrCreateDatabase("garleza_browser_bookmarks", Context.MODE_PRIVATE, null, this);
        //controls view
        this.bookMarkAdapter=new BookMarkAdapter(this.context);
        // bookMarkAdapter must be built before checkVersion, because the version 1 migration adds
        // the copied bookmarks straight into it. Otherwise the table is read on a worker thread,
        // so the adapter may still be filling after the constructor returns.
        if(checkVersion()) {
            ThreadManager.THREAD_MANAGER.doThread(new TaskFillBookmarks(), null);
        }
    }

    /**
     * Add a new bookmark
     * @param bookmark the bookmark to be added to the followed database
     */
    private void addBookMark(BookMark bookmark) {
        //Add a new bookmark
        ContentValues content=obtainContentValues(bookmark);
        // insert returns the new row id, or -1 on failure, which leaves the bookmark looking
        // unstored to addUpdateBookMark.
        long id=database.insert("bookmark", null, content);
        bookmark.setDatabseID((int)id);
        // Attaching the database makes later setTitle calls persist this bookmark.
        bookmark.setBookMarkDatabase(this);
        bookMarkAdapter.addElement(bookmark);
    }


    /**
     * check that the version used is the right one. Upgrade it if necessary
     * @return true if the bookmark adapter has to be filled from the database
     */
    private boolean checkVersion() {
        // Only version 2 is current. A fresh file (version 0) gets the table created and then
        // read, which adds nothing. Version 1 is copied and its rows reach the adapter during the
        // copy.
        int version=database.getVersion();
        boolean isFilled;
        if(version==2) {
            isFilled=true;
        }
        else {
            isFilled=true;
            if(version<=0) {
                initializeDatabase();
            }
            else {
                switch(version) {
                    case 1: {
                        //the bookmarks are added to the adapter while being copied
                        goFromOldVersionToNew();
                        // The migration already put every bookmark in the adapter, and filling
                        // again would show each one twice.
                        isFilled=false;
                        break;
                    }
                    case 2: {
                        version2ToVersion3();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
            database.setVersion(2);
        }
        return isFilled;
    }

    /**
     * Get all the old bookmark, recreate a new database and add the bookmark. Then go to the version 2
     */
    private void goFromOldVersionToNew() {
        //create  a new list of bookmarks
        List<BookMark> bookmarks=new ArrayList<BookMark>();
        //get all the old version bookmark
        Cursor cursor=database.query("bookmark", SELECT_ALL_OLD_BOOKMARK, null, null, null, null, null);
        if(cursor!=null) {
            // The old rows have no dates, so every migrated bookmark gets the migration time as
            // both creation and last visit.
            long createDate=System.currentTimeMillis();
            long lastVisited=System.currentTimeMillis();
            while(cursor.moveToNext()) {
                String url = cursor.getString(0);
                String title = cursor.getString(1);
                // -1 stands for a missing order. obtainContentValues leaves the column NULL for
                // any negative order, so the value round-trips.
                int order=-1;
                if(!cursor.isNull(2)) {
                    order = cursor.getInt(2);
                }
                String parentFolder=null;
                if(!cursor.isNull(3)) {
                    parentFolder = cursor.getString(3);
                }
                //register this bookmark
                bookmarks.add(new BookMark(this, -1, url, title, order, parentFolder, createDate, lastVisited));
                //this database version don't known creation date and last visited date. set them actual date
            }
            // All old rows are held in memory before the table is dropped, because the new table
            // reuses the name "bookmark".
            cursor.close();
        }
        //drop the old database table
        database.execSQL(Debug.createMessage("DROP TABLE IF EXISTS ", "bookmark"));
        //reinitialize the database to its new version
        initializeDatabase();
        //add each bookmark to the database
        for(BookMark bookmark : bookmarks) {
            // Each insert assigns a fresh id, attaches this database and adds the bookmark to the
            // adapter.
            addBookMark(bookmark);
        }
        //now add the new field in the bookmark if necessary
        version2ToVersion3();
    }

    /**
     * Add the creation date and the last visited date to the new bookmark table
     */
    private void version2ToVersion3() {
        //nothing to do because this change also modified the bookmark table. it has been done when creating the table. it is just kept for the rest of graph of versions
    }

    /**
     * Creates the bookmark table in the database
     */
    private void initializeDatabase() {
        // Column names and order must match SELECT_ALL_BOOKMARK, whose indexes fillBookmarks reads
        // by position. Dates are stored as INTEGER milliseconds, and AUTOINCREMENT keeps the ids
        // of deleted rows from being reused.
        StringBuilder request=new StringBuilder();
        request.append("CREATE TABLE ").append("bookmark").append("(");
        request.append("bookmarkID").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        request.append("bookmarkURL").append(" VARCHAR(255), ");
        request.append("bookmarkTitle").append(" VARCHAR(255), ");
        request.append("bookmarkOrder").append(" INTEGER, ");
        request.append("bookmarkParentFolder").append(" VARCHAR(255), ");
        request.append("bookmarkCreationDate").append(" INTEGER, ");
        request.append("bookmarkLastVisited").append(" INTEGER");
        request.append(")");
        database.execSQL(request.toString());
    }


    /**
     * Utilities method that creates the {@link ContentValues} necessary to be added to the first request (create bookmark or update bookmark) to the database
     * @param bookmark the bookmark concerned by this content change
     * @return the content values containing the url, title, order, parent folder, creation date and last visited date of the given bookmark
     */
    private ContentValues obtainContentValues(BookMark bookmark) {
        ContentValues content=new ContentValues();
        content.put("bookmarkURL", bookmark.getUrl());
        content.put("bookmarkTitle", bookmark.getTitle());
        int order=bookmark.getOrder();
        // Negative orders and null folders are left out so their columns stay NULL. fillBookmarks
        // reads NULL back as -1 and null.
        if(order>=0) {
            content.put("bookmarkOrder", order);
        }
        String parentFolder=bookmark.getParentFolder();
        if(parentFolder!=null) {
            content.put("bookmarkParentFolder", parentFolder);
        }
        // Both dates are stored as epoch milliseconds.
        content.put("bookmarkCreationDate", bookmark.getCreatedDate().getTimeInMillis());
        content.put("bookmarkLastVisited", bookmark.getLastVisitedDate().getTimeInMillis());
        return content;
    }

    /**
     * Update the given bookmark in the database
     * @param bookmark the bookmark to be updated in the database
     */
    private void updateBookMark(BookMark bookmark) {
        ContentValues content=obtainContentValues(bookmark);
        WHERE_COLUMN_BOOKMARK_ID_VALUES[0]=String.valueOf(bookmark.getDatabaseID());
        database.update("bookmark", content, WHERE_COLUMN_BOOKMARK_ID, WHERE_COLUMN_BOOKMARK_ID_VALUES);
        // The adapter is refreshed so the changed values show up in the list.
        bookMarkAdapter.refresh();
    }

    /**
     * Fill the bookmark information from the all the bookmarks add read in the bookmark database
     */
    void fillBookmarks() {
        Cursor cursor = null;
        try {
            cursor = database.query("bookmark", SELECT_ALL_BOOKMARK, null, null, null, null, null);
            if(cursor!=null) {
                while(cursor.moveToNext()) {
                    // Indexes follow SELECT_ALL_BOOKMARK: id, url, title, order, parent folder,
                    // creation date, last visit.
                    int id=cursor.getInt(0);
                    String url=cursor.getString(1);
                    String title=cursor.getString(2);
                    // NULL order and folder come back as -1 and null, the values
                    // obtainContentValues leaves out.
                    int order=-1;
                    if(!cursor.isNull(3)) {
                        order=cursor.getInt(3);
                    }
                    String parentFolder=null;
                    if(!cursor.isNull(4)) {
                        parentFolder=cursor.getString(4);
                    }
                    long creationDate=cursor.getLong(5);
                    long lastVisited=cursor.getLong(6);
                    bookMarkAdapter.addElement(new BookMark(this, id, url, title, order, parentFolder, creationDate, lastVisited));
                }
            }
        } catch (Exception e) {
            // Any failure stops the reading and is only logged. Bookmarks added before it stay in
            // the adapter.
            Debug.printException(e, "Failed to collect all bookmarks");
        }
        finally {
            // The cursor is closed on every path, including after an exception.
            if(cursor!=null) {
                cursor.close();
            }
        }

    }

    /**
     * Add the given bookmark to the database, or update it if it is already stored
     */
    public void addUpdateBookMark(BookMark bookMark) {
        // A non-negative id means the row exists. New and deleted bookmarks carry -1 and are
        // inserted.
        if(bookMark.getDatabaseID()>=0) {
            updateBookMark(bookMark);
        }
        else {
            addBookMark(bookMark);
        }
    }

    /**
     * Registers the bookmark adapter to the ListViewGarleza displaying its elements
     * @param listGarleza This listGarleza to be associated to the database for the bookmark adapter
     */
    public void associateBookMarkAdapterToList(ListViewGarleza listGarleza) {
        listGarleza.setAdapter(bookMarkAdapter);
    }


    /**
     * Closes the database
     */
    public void closeDatabase() {
        database.close();
    }

    /**
     * Delete the bookmark from the database and the associated adapter
     * @param bookMark the bookmark to be deleted
     */
    public void deleteBookMark(BookMark bookMark) {
        int id=bookMark.getDatabaseID();
        // Bookmarks that were never stored have no row to delete, but they are still removed from
        // the adapter.
        if(id>=0) {
            WHERE_COLUMN_BOOKMARK_ID_VALUES[0]=String.valueOf(id);
            database.delete("bookmark", WHERE_COLUMN_BOOKMARK_ID, WHERE_COLUMN_BOOKMARK_ID_VALUES);
        }
        // Detaching keeps a later setTitle on this object from inserting it again.
        bookMark.setDatabseID(-1);
        bookMark.setBookMarkDatabase(null);
        bookMarkAdapter.removeElement(bookMark);
    }

    /**
     * Start filtering the bookmark adapter from the collection informations
     * @param bookMarkFilter the book mark filter to apply to the bookmark adapter
     */
    public void filterBookMark(BookMarkFilter bookMarkFilter) {
        bookMarkAdapter.setFilter(bookMarkFilter);
    }

    /**
     * Gets the adapter from which list view get its elements
     */
    public BookMarkAdapter getBookMarkAdapter() {
        return bookMarkAdapter;
    }

    /**
     * Get the String the speech synthesis has to read from the visible {@link BookMark} from its postition
     * @param position The position of the {@link BookMark} in the visible collection
     * @return The string corresponding to the {@link BookMark} read text at the given position
     */
    public String getVisibileSpeakText(int position) {
        String text;
        // Position 0 can hold the add entry, whose spoken text wraps its title in the add label.
        if(position==0) {
            BookMark bookMark=getVisibleBookMark(0);
            if(bookMark==BookMark.BOOK_MARK_CURRENT) {
                text=context.getString(R.string.garlezaBookmarkMenuAdd, bookMark.getReadText());
            }
            else {
                text=(String)bookMarkAdapter.getItem(position);
            }
        }
        else {
            text=(String)bookMarkAdapter.getItem(position);
        }
        return text;
    }

    /**
     * Get the {@link BookMark} that is visible in the ListViewGarleza from its position
     * @param position The position of the {@link BookMark} in the visible {@link BookMark} collection
     * @return The {@link BookMark} that is visible in the ListViewGarleza associated to its position
     */
    public BookMark getVisibleBookMark(int position) {
        return bookMarkAdapter.getVisibleElement(position);
    }

    /**
     * The number of bookmarks of the bookmark adapter
     * @return The number of bookmarks of the bookmark adapter
     */
    public int getVisibleBookMarksNumber() {
        return bookMarkAdapter.getRealCount();
    }

    /**
     * Called by SQLite when the file opened in the constructor is found to be corrupt.
     */
    @Override
    public void onCorruption(SQLiteDatabase dbObj) {
        //TODO find what to do in this bad case
        Debug.printTodo("Implements onCorruption in BookMarkDatabase : Find what to do in this bad case");
    }

    /**
     * Set the new text to be search in the bookmark database
     *
     * @param text The text to be in the bookmark in order to be displayed at the first position
     */
    public void setAddText(String text) {
        //search is text is already accessible to change dynamically the menu based on the text no in the bookmark
        int collectionSize=bookMarkAdapter.getRealCount();
        for(int i=0 ; i<collectionSize ; i++) {
            BookMark bookmark = bookMarkAdapter.getElement(i);
            // The add entry is skipped so its own title never counts as an existing bookmark.
            if(bookmark== BookMark.BOOK_MARK_CURRENT) {
                continue;
            }
            //text is already accessible through the bookmark list
            if(bookmark.getReadText().equals(text)) {
                // An exact, case-sensitive match with an existing bookmark's read text hides the
                // add entry.
                text=null;
                break;
            }
        }
        // A null text also removes the add entry.
        if(text==null) {
            bookMarkAdapter.removeElement(BookMark.BOOK_MARK_CURRENT);
        }
        else {
            // setTitle stores nothing while BOOK_MARK_CURRENT has no database attached.
            BookMark.BOOK_MARK_CURRENT.setTitle(text);
            // The entry is inserted at 0 so it shows first. When it is already present, a refresh
            // is enough to redraw the new title.
            if(bookMarkAdapter.indexOf(BookMark.BOOK_MARK_CURRENT)<0) {
                bookMarkAdapter.insert(0, BookMark.BOOK_MARK_CURRENT);
            }
            else {
                bookMarkAdapter.refresh();
            }
        }
    }

    /**
     * Sort the list applying the given order.
     * @param comparatorSort The comparator to use to sort the elements
     */
    public void sortBookmarks(Comparator<BookMark> comparatorSort) {
        // Rejected up front so that no sort starts with a null comparator.
        if(comparatorSort==null) {
            throw new NullPointerException("comparator musn't be null !");
        }
        bookMarkAdapter.sortElements(comparatorSort);
    }

    /**
     * Classe used to collect the bookmarks
     */
    class TaskFillBookmarks extends ThreadedVerySimpleTask {

        /**
         * Fill the book marks
         */
        @Override
        protected void doVerySimpleAction() {
            // Runs on the thread started from the constructor.
            fillBookmarks();
        }
    }

}
