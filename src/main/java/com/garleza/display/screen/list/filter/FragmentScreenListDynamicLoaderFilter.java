package com.garleza.display.screen.list.filter;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;

/**
 * Fragment that handles a scroll menu and its speech answer using loaders
 *
 */
public abstract class FragmentScreenListDynamicLoaderFilter extends FragmentScreenListDynamicFilter  implements LoaderManager.LoaderCallbacks<Cursor> {

	/** Indicates if the filter's result should be spoken when the load finishes */
	protected boolean shouldRead = true;
	/** Indicates the filter_mode of the filtering (filter or normal) */
	private FILTER_MODE filter_mode = FILTER_MODE.NORMAL;
	/** Indicates if we should read the list or not */
	protected boolean canRead = true;

	//--- Constructor and lifecycle ---//

    /**
     * Public constructor
     */
	public FragmentScreenListDynamicLoaderFilter() {
		super();
	}

	public FragmentScreenListDynamicLoaderFilter(ListAbstractAdapter adapter, int titleId) {
		super(adapter, titleId);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialize loader
		initLoaders();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Speaking is switched off on resume; only onFilterUpdate turns it back on, so returning
		// to this screen does not re-announce the last filter result.
		shouldRead = false;
	}

	//--- LoaderCallbacks ---//

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The filter is read when the loader is created, so a new filter value only reaches the
		// query once restartLoaders() recreates the loaders.
		String filter = getFilter();
		return new CursorLoader(getActivity(),
				buildContentURI(id, args, filter), 
				buildProjection(id, args), 
				buildSelection(id, args, filter),
				buildSelectionArgs(id, args, filter), 
				buildSortOrder(id, args));
	}

	/**
	 * Initializes all the loaders
	 */
	public void initLoaders(){
		// Loaders are started with null args, so every build* method receives a null Bundle from
		// this class.
		for (int loaderID : getLoaderIDs()){

			// Init every loader
			getLoaderManager().initLoader(loaderID , null, this);
		}
	}

	/**
	 * Restarts every loader
	 */
	public void restartLoaders(){
		for (int loaderID : getLoaderIDs()){

			// Restart every loader
			getLoaderManager().restartLoader(loaderID , null, this);
		}
	}

	// abstract methods

	/**
	 * Action done from onLoadFinished()
	 * @param loaderCursor
	 * @param cursor
	 */
	public abstract void onLoadFinishedAction(Loader<Cursor> loaderCursor, Cursor cursor);

	/**
	 * Returns the list of loader IDs
	 *
	 * @return list of loader IDs
	 */
	public abstract int[] getLoaderIDs();

	/**
	 * Builds the projection (array of string containing information to recover) of the loader
	 *
	 * @param loader
	 * @param args
	 * @return
	 */
	public abstract String[] buildProjection(int loader, Bundle args);

	/**
	 * Builds the URI of the content (in the dataloader). A filter is given as argument
	 *
	 * @param loader
	 * @param args
	 * @param filter
	 * @return
	 */
	public abstract Uri buildContentURI(int loader, Bundle args, String filter);

	/**
	 * Builds the selection (sting containing the conditions in the where part of SQL)
	 *
	 * @param loader
	 * @param args
	 * @param filter
	 * @return
	 */
	public abstract String buildSelection(int loader, Bundle args, String filter);

	/**
	 * Builds the parameters of the selection
	 *
	 * @param loader
	 * @param args
	 * @param filter
	 * @return
	 */
	public abstract String[] buildSelectionArgs(int loader, Bundle args, String filter);

	/**
	 * Builds the SQL containing the elements to order to do in the SQL query
	 *
	 * @param loader
	 * @param args
	 * @return
	 */
	public abstract String buildSortOrder(int loader, Bundle args);

	@Override
	public void playAtResume(int resumeCount) {
		// While canRead is false, list playback is held back until onLoadFinished re-enables it.
		if (canRead) super.playAtResume(resumeCount);
	}

	@Override
	protected void onFilterUpdate(String newFilterValue) {
		shouldRead = true;
		// Restart rather than init, because initLoader would reuse the existing loader and its old
		// filter.
		restartLoaders();
	}

	@Override
	protected void onFilterUpdated() {
	}

	/**
	 * Indicates if the filtering mode is on or off
	 *
	 */
	private static enum FILTER_MODE  {
		/** indicates that the filtering mode is ON */
		FILTER, 
		/** indicates that the filtering mode is OFF */
		NORMAL 
	}

	/**
	 * Interface used to identify if the fragment has to apply the action or not
	 *
	 */
	public interface OnApplyActionFromFragment{

		/**
		 * Applies the action to the caller
		 */
		public void applyAction();
	}

	/**
	 * Method that does specific action on load finished. 
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// The subclass action runs first, before the selection is reset or clamped below.
		onLoadFinishedAction(loader, cursor);

		// filter
		if (filter_mode == FILTER_MODE.FILTER){
			// A digit key set FILTER mode, so the first load after it jumps to the top and then
			// returns to NORMAL; later loads keep their position.
			setIndexCursor(0);
			listViewMenu.setSelectionFromTop(0, 0);
			filter_mode = FILTER_MODE.NORMAL;
		}
		
		// Prevent selection on empty items
		if (!canRead) {
			// Clamp the index to the new row count, e.g. index 7 with 5 rows gives 4; an empty
			// cursor gives 0.
			if (cursor.getCount() == 0) setIndexCursor(0);
			else if (getIndexCursor() >= cursor.getCount()) setIndexCursor(cursor.getCount() - 1);
		
			listViewMenu.setSelectionFromTop(getIndexCursor(), 0);
			canRead = true;
			// canRead must already be true here, or the playAtResume override would skip playback.
			this.playAtResume(0);
		}

		// Read the filter's result in case the filter must be updated
		if (shouldRead )	this.speakFilterResult();
		// Reset so that only one load per filter update is spoken.
		shouldRead = false;
	} 


	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum key) {
		switch (key) {
		case ZERO:
		case ONE:
		case TWO:
		case THREE:
		case FOUR:
		case FIVE:
		case SIX:
		case SEVEN:
		case EIGHT:
		case NINE:
		case TEN:
		case ELEVEN:
			// Digit keys mark filter mode before the parent class handles the key.
			this.filter_mode = FILTER_MODE.FILTER;
			break;
		default:
			break;
		}
		super.handleKeyEvent(key);
	}
}
