/*
 * Lists the bookmarks kept in a BookMarkDatabase, limited to bookmarked entries and narrowed by
 * typed filter text, and handles keys and touches on them. The database owns the filtered list and
 * the adapter; this fragment reads visible items and speech text from it by cursor position.
 * Selecting an item adds the current page, loads the bookmark's URL, or passes it to home-page
 * selection when callbackSelectBookmark is set. The remaining public methods forward to the
 * database, ending with closeBookMark, which closes it.
 */
package com.garleza.browser.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garleza.browser.R;
import com.garleza.browser.GarlezaBrowserManagerActivity;
import com.garleza.browser.GarlezaConstants;
import com.garleza.browser.database.BookMark;
import com.garleza.browser.database.BookMarkDatabase;
import com.garleza.browser.database.BookMarkFilter;
import com.garleza.browser.database.BookMarkFilterType;
import com.garleza.browser.utilities.CommunicationHelper;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.filter.FragmentScreenListDynamicFilter;

import java.util.Comparator;

public class FragmentBookMarks extends FragmentScreenListDynamicFilter implements GarlezaConstants{

	/**
	 * Holds the bookmarks, the visible filtered subset and the adapter shown in the list.
	 */
	private final BookMarkDatabase bookMarkDatabase;

	/**
	 * When true, YES and NO serve home-page selection instead of loading a URL or returning to the
	 * main menu.
	 */
	private boolean callbackSelectBookmark;

	private final GarlezaBrowserManagerActivity garlezaBrowserManagerActivity;

	/**
	 * Kept as a field so onFilterUpdate can change the text of the same object the database was
	 * given.
	 */
	private final BookMarkFilter bookMarkFilter;

	/**
	 * A null activity throws before the database is created. The filter type is set before the
	 * filter is handed to the database, and the adapter is fetched only afterwards.
	 */
	public FragmentBookMarks(final GarlezaBrowserManagerActivity garlezaBrowserManagerActivity) {
		super(null, -2);

		if (garlezaBrowserManagerActivity == null) {
			throw new NullPointerException("garlezaBrowserManagerActivity musn't be null !");
		}

		this.garlezaBrowserManagerActivity = garlezaBrowserManagerActivity;

		bookMarkDatabase = new BookMarkDatabase(garlezaBrowserManagerActivity);
		bookMarkFilter = new BookMarkFilter();
		bookMarkFilter.setType(BookMarkFilterType.BOOKMARKED);
		bookMarkDatabase.filterBookMark(bookMarkFilter);

		callbackSelectBookmark = false;


		mAdapter = bookMarkDatabase.getBookMarkAdapter();
	}

	/**
	 * A certain position was clicked or we pressed YES on a certain position
	 * 
	 * @param position    The position
	 */
	private void clickOn (final int position){
		// The BOOK_MARK_CURRENT entry is matched by identity; choosing it bookmarks the current
		// page and leaves the list. A null result does nothing.
		BookMark bookMark = bookMarkDatabase.getVisibleBookMark(position);
		if (bookMark == BookMark.BOOK_MARK_CURRENT) {
			garlezaBrowserManagerActivity.doAddBookMark();
			garlezaBrowserManagerActivity.returnToMainMenu();
		}
		else if (bookMark != null) {
			if (callbackSelectBookmark) {
				garlezaBrowserManagerActivity.bookmarkSelectedForHome(bookMark);
			}
			else {
				CommunicationHelper.sendLoadURL (garlezaBrowserManagerActivity, garlezaBrowserManagerActivity.getTabsInformation (),
						bookMark.getUrl ());
			}
		}
	}


	@Override
	protected void launchAudioTaskScroll() {
		// Example: speech text " News " at cursor 2 with 5 visible items is trimmed and formatted
		// as genericListMenuPosition with "News", 3 and 5. Null or blank text speaks nothing.
		String text = bookMarkDatabase.getVisibileSpeakText(getIndexCursor());
		if (text != null) {
			text = text.trim();
			if (text.length() > 0) {
				text = parent.getResources ().getString (R.string.genericListMenuPosition, text, getIndexCursor()+1, getRealCount());
				launchAudioTask(61, text, Boolean.valueOf(true));
			}
		}
	}

	@Override
	protected void onFilterUpdate(final String filter) {
		// Only the filter's text changes here; the filter type stays BOOKMARKED.
		bookMarkFilter.setFilter(filter);
	}

	/**
	 * Remove a bookmark
	 * 
	 * @param bookMark		The bookmark to remove
	 */
	public void removeBookMark (final BookMark bookMark) {
		bookMarkDatabase.deleteBookMark(bookMark);
	}

	/**
	 * Add a bookmark given a title and url
	 * 
	 * @param title		The title
	 * @param url		The url
	 */
	public void addBookMark (final String title, final String url) {
		BookMark newBookmark = new BookMark (title, url, true);

		bookMarkDatabase.addUpdateBookMark (newBookmark);
	}

	/**
	 * Get the name of a bookmark for audio reading
	 * 
	 * @param position		The bookmark position
	 * @return				The sentence to read
	 */
	@Override
	public String getDisplayTextAtPosition (final int position) {
		// Returns the raw speech text, untrimmed and possibly null, unlike the scroll audio.
		String text = bookMarkDatabase.getVisibileSpeakText(position);

		return (text);

	}

	@Override
	public int getRealCount (){
		// Counts only the bookmarks left visible by the filter.
		return bookMarkDatabase.getVisibleBookMarksNumber ();
	}


	@Override
	public void handleKeyEvent(final FragmentKeyboard.KeyboardEventEnum event) {
		// The position is read once, so YES and MENU act on the item under the cursor. NO returns
		// before the superclass sees the key; every other key reaches it after the switch.
		int position = getIndexCursor();
		switch (event) {
		case YES: {
			clickOn (position);
			break;
		}
		case NO: {
			if (callbackSelectBookmark) {
				garlezaBrowserManagerActivity.returnChooseHomePage();

			}
			else {
				garlezaBrowserManagerActivity.returnToMainMenu();
			}
			vibrate();

			// Don't call the super
			return;
		}
		case MENU: {
			garlezaBrowserManagerActivity.showBookMarkMenu(bookMarkDatabase.getVisibleBookMark(position));
			break;
		}
		default:
			break;
		}

		// We can now call handleKeyEvent
		super.handleKeyEvent(event);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View	view;

		view = super.onCreateView(inflater, container, savedInstanceState);

		// Binding needs listViewMenu, which only exists after super.onCreateView. The height 4 is
		// applied to the list and stored in dividerHeight.
		bookMarkDatabase.associateBookMarkAdapterToList (listViewMenu);

		setDividerVisible();
		listViewMenu.setDividerHeight (4);

		dividerHeight = 4;

		return view;

	}


	/**
	 * Has the divider to be enabled
	 * 
	 * @return			TRUE or FALSE
	 */
	@Override
	public boolean setDividerVisible () {
		return (true);
	}

	@Override
	public void onItemClick(final AdapterView<?> av, final View v, final int position, final long l) {
		// In blind mode taps are ignored and selection goes through YES.
		if (!parent.isBlindMode) {
			clickOn(position);
		}
	}

	@Override
	public boolean onItemLongClick (final AdapterView<?> av, final View v, final int position, final long l) {
		// Returning false in blind mode leaves the long press unconsumed; otherwise it vibrates
		// and opens the menu for that item.
		boolean result = true;
		if (parent.isBlindMode) {
			result = false;
		}
		else {
			vibrate();

			garlezaBrowserManagerActivity.showBookMarkMenu(bookMarkDatabase.getVisibleBookMark(position));
		}
		return (result);
	}

	@Override
	public void onListTop () {	
		// Do nothing
	}

	@Override
	public void onListBottom () {	
		// Do nothing
	}

	public void setCallbackSelectBookmark(final boolean callbackSelectBookmark) {
		this.callbackSelectBookmark = callbackSelectBookmark;
	}

	@Override
	protected String getAudioToReadOnScroll (){
		// Builds the same position phrase as launchAudioTaskScroll but returns "" instead of
		// skipping when the text is null or blank.
		String text = bookMarkDatabase.getVisibileSpeakText(getIndexCursor());
		if (text != null) {
			text = text.trim();
			if (text.length() > 0) {
				text = parent.getResources ().getString (R.string.genericListMenuPosition, text, getIndexCursor()+1, getRealCount());
			}
			else{
				text ="";
			}
		}
		else{
			text ="";
		}

		return (text);
	}

	/**
	 * Set the add text to use on the bookmark list
	 * 
	 * @param addText				The add text to use
	 */
	public void setAddText (final String addText) {
		bookMarkDatabase.setAddText(addText);
	}

	/**
	 * Sort the bookmarks using a comparator
	 * 
	 * @param comparator			The comparator
	 */
	public void sortBookmarks (final Comparator<BookMark> comparator){
		bookMarkDatabase.sortBookmarks(comparator);
	}

	/**
	 * Close the database
	 */
	public void closeBookMark (){
		bookMarkDatabase.closeDatabase();
	}
}
