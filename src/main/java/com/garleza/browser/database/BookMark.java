package com.garleza.browser.database;

import android.graphics.Bitmap;

import com.garleza.ui.adapters.ReadableElement;

import java.util.GregorianCalendar;

/**
 * The BookMark class represents a {@link BookMark} with a title, an url, a menu order, a parent folder and creation date and last visited date.
 * <p>A {@link BookMark} is build by the {@link BookMarkDatabase} or by a user.
 * The way the bookmark is created decides if the title, the bookmark is modifiable or not
 *
 */
public class BookMark implements ReadableElement {

    /**
     * the current page bookmark. It allow to display it as an add tool bar
     */
    public static final BookMark BOOK_MARK_CURRENT = new BookMark("");

    /**
     * The {@link BookMarkDatabase} where this {@link BookMark} is stored
     */
    private BookMarkDatabase bookMarkDatabase;

    /**
     * The database id of this {@link BookMark}
     */
    private int databaseID;

    /**
     * flag that indication if this {@link BookMark} is a bookmark or just an history
     */
    private boolean bookmarked;

    /**
     * the {@link BookMark} title
     */
    private String title;

    /**
     * the {@link BookMark} link
     */
    private String url;

    /**
     * the {@link BookMark} order in the collection
     */
    private int order;

    /**
     * the {@link BookMark} parent folder (not yet supported)
     */
    private String parentFolder;

    /**
     * the {@link BookMark} creation date
     */
    private final GregorianCalendar createdDate;

    /**
     * the date of the last time this {@link BookMark} is visited
     */
    private GregorianCalendar lastVisitedDate;

    /**
     * the icon link to this {@link BookMark} (not supported yet)
     */
    private final Bitmap favoriteIcon;

    /**
     * the number of time this page has been visited
     */
    private int numberOfVisits;


    /**
     * Instantly create a {@link BookMark} from the {@link BookMarkDatabase}
     * @param bookMarkDatabase the database to register the new bookmark
     * @param databaseID the user id of this bookmark (a negative value if the link is broken)
     * @param url the url of this bookmark
     * @param title the title of this this bookmark
     * @param order the order of this bookmark in the database
     * @param parentFolder the parent folder name of this bookmark
     * @param creationDate the timestamp of the creation date of this bookmark
     * @param lastVisited the timestamp of the last visit date of this bookmark
     */
    BookMark(BookMarkDatabase bookMarkDatabase, int databaseID, String url, String title, int order, String parentFolder, long creationDate, long lastVisited) {
        this.bookMarkDatabase=bookMarkDatabase;
        this.databaseID = databaseID;
        // Every row of the bookmark table is treated as a bookmark, never as history.
        this.bookmarked = true;
        this.url = url;
        this.title = title;
        this.order = order;
        this.parentFolder = parentFolder;
        // Timestamps are milliseconds since the epoch, read into a calendar in the device's
        // default time zone.
        this.createdDate = this.getDate(creationDate);
        this.lastVisitedDate = this.getDate(lastVisited);
        // No icon is read from the database, so rows always come back with a null icon and a visit
        // count of zero.
        favoriteIcon = null;
    }

    /**
     * Create a new history without title
     * @param url The history text
     */
    public BookMark(String url) {
        // The url doubles as the title, and the result counts as a bookmark. BOOK_MARK_CURRENT is
        // built this way with an empty string.
        this(url, url);
    }

    /**
     * Create a new history with the given title and link
     * @param title the history title
     * @param url the history link
     */
    public BookMark(String title, String url) {
        this(title, url, true);
    }

    /**
     * Create a new history with the given title, link and icon
     * @param title the history title
     * @param url the history link
     * @param favoriteIcon the icon image
     * @param bookmarked flag that indicate that this is a bookmark or an history
     */
    public BookMark(String title, String url, Bitmap favoriteIcon, boolean bookmarked) {
        // -1 marks a bookmark not yet stored. addUpdateBookMark inserts rather than updates while
        // the id is negative.
        this.databaseID=-1;
        this.title = title;
        this.url = url;
        this.favoriteIcon = favoriteIcon;
        this.bookmarked = bookmarked;
        this.createdDate = new GregorianCalendar();
        this.lastVisitedDate=new GregorianCalendar();
        this.numberOfVisits=1;
        // A null title falls back to the url, so getTitle only returns null when the url is null
        // too.
        if(this.title==null) {
            this.title=this.url;
        }
    }

    /**
     * Create a new history with the given title and link
     * @param title the history title
     * @param url the history link
     * @param bookmarked flag that indicate that this is a bookmark or an history
     */
    public BookMark(String title, String url, boolean bookmarked) {
        this(title, url, null, bookmarked);
    }

    /**
     * get the calendar corresponding to the given time stamp
     * @param timestamp the time stamp in milliseconds to get the calendar
     * @return the calendar corresponding to the given time stamp
     */
    private GregorianCalendar getDate(long timestamp) {
        GregorianCalendar gregorianCalendar=new GregorianCalendar();
        // This replaces the current time the calendar starts with.
        gregorianCalendar.setTimeInMillis(timestamp);
        return gregorianCalendar;
    }

    /**
     * The bookmark id in the database
     * @return the user id of this bookmark (a negative value if the link is broken)
     */
     int getDatabaseID() {
        return this.databaseID;
    }

    /**
     * the the {@link BookMarkDatabase} associate to the bookmark
     * @param bookMarkDatabase the database to register the new bookmark
     */
    void setBookMarkDatabase(BookMarkDatabase bookMarkDatabase) {
        this.bookMarkDatabase=bookMarkDatabase;
    }

    /**
     * set the bookmark id in the database
     * @param databseID the user id that reference this bookmark in the database
     */
    void setDatabseID(int databseID) {
        this.databaseID=databseID;
    }

    /**
     * The creation date of this bookmark
     * @return the date when this bookmark has been created
     */
    public GregorianCalendar getCreatedDate() {
        return this.createdDate;
    }

    /**
     * The text to display for the {@link BookMark}
     * @return The title of the {@link BookMark}
     */
    public CharSequence getDisplayText() {
        // An empty title counts as missing here, so the url is shown instead. getReadText differs
        // and keeps an empty title.
        if((title!=null)&&(title.length()>0)) {
            return this.title;
        }
        if(url==null) {
            return "";
        }
        return this.url;
    }

    /**
     * The last visited date of this bookmark
     * @return the date when this bookmark has been lastly visited
     */
    public GregorianCalendar getLastVisitedDate() {
        return this.lastVisitedDate;
    }

    /**
     * The order index of this bookmark to be displayed in the view
     * @return the order index of this bookmark
     */
    public int getOrder() {
        return order;
    }

    /**
     * The parent folder name of this bookmark (not supported yet)
     * @return the parent folder name of this bookmark
     */
    public String getParentFolder() {
        return parentFolder;
    }

    /**
     * The text to speak when this {@link BookMark} is read
     * @return The title of this {@link BookMark}
     */
    @Override
    public String getReadText() {
        if(title!=null) {
            return this.title;
        }
        // Spoken fallback when there is neither a title nor a url, so a reader never gets null.
        if(url==null) {
            return "bookmark";
        }
        return this.url;
    }

    /**
     * The title of this {@link BookMark}
     *
     * @return The title of this {@link BookMark}
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * The url of this {@link BookMark}
     *
     * @return The url of this {@link BookMark}
     */
    public String getUrl() {
        return this.url;
    }

    /**
     * flag that indicate is this element is a bookmark or just an history one
     * @return if this is a bookmark (false if this is an history)
     */
    public boolean isBookmarked() {
        return this.bookmarked;
    }

    /**
     * Change the title of this bookmark
     * @param newTitle the new bookmark title
     */
    public void setTitle(String newTitle) {
        // Writes only on an actual change. A null current title always counts as a change.
        if( (this.title==null) || (!this.title.equals(newTitle)) ) {
            this.title = newTitle;
            if(this.title==null) {
                // Same fallback as the constructor: a null title becomes the url.
                this.title = this.url;
            }
            // Persisting happens only while a database is attached. Bookmarks made by the public
            // constructors start without one, and deleteBookMark detaches it, so renaming them
            // touches no table.
            if(bookMarkDatabase!=null) {
                bookMarkDatabase.addUpdateBookMark(this);
            }
        }
    }


}
