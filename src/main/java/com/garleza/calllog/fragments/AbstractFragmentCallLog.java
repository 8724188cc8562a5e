/*
 * Lists entries from the platform call log through a cursor loader, newest first, using a
 * selection that each subclass supplies through buildFilter. The loaded cursor goes to the
 * CallLogAdapter. When the adapter reports its first loaded cursor, the list scrolls back to the
 * stored index and speaks the element text, then the listener is removed. Keys ONE to FOUR switch
 * between the missed, incoming, outgoing and all-call screens. YES or a touch opens the action
 * menu for the selected entry, and DEL deletes that entry. On every pause, each call flagged new
 * is marked as not new.
 */
package com.garleza.calllog.fragments;

import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.calllog.R;
import com.garleza.calllog.adapters.CallLogAdapter;
import com.garleza.calllog.fragments.menu.FragmentCallLogAction;
import com.garleza.calllog.fragments.menu.FragmentCallLogMenu;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.list.FragmentScreenListDynamic;

import java.util.Map;

public abstract class AbstractFragmentCallLog extends FragmentScreenListDynamic implements
		LoaderManager.LoaderCallbacks<Cursor>, CallLogAdapter.FirstLoadedCursorsInterface {

	/**
	 * Overrides the element text spoken next, and null means the inherited text is used. Menus set
	 * it through setTemporaryElementAudioToRead after deleting entries.
	 */
	private String temporaryElementAudioToRead = null;

	/**
	 * Registers no adapter listener; only the two-argument constructor does that.
	 */
	public AbstractFragmentCallLog() {
	}

	public AbstractFragmentCallLog(CallLogAdapter adapter, int titleID) {
		super(adapter, titleID);
		// Lets the adapter call onFirstLoadedCursors; that method unregisters this fragment again,
		// so the callback fires once per registration.
		adapter.setFirstLoadedCursorsListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Loader id 0 is the only loader, and onCreateLoader ignores both the id and the
		// arguments.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		listViewMenu.setDividerHeight(1);

		return rootView;
	}

	@Override
	public void onFirstLoadedCursors() {
		// Puts the stored index back at the top of the list after a reload, so for example row 3
		// stays selected after the list is rebuilt.
		listViewMenu.setSelectionFromTop(getIndexCursor(), 0);
		// 52 is the audio task code used to speak the element
		if (!getAudioToReadOnScroll().equals(""))
			launchAudioTask(52, getAudioToReadOnScroll(), false);
		// Cleared here so that later scrolling speaks the inherited text again.
		temporaryElementAudioToRead = null;
		
		((CallLogAdapter) mAdapter).setFirstLoadedCursorsListener(null);
	}

	@Override
	public boolean setDividerVisible() {
		return true;
	}

	public void setTemporaryElementAudioToRead(String temporaryElementAudioToRead) {
		this.temporaryElementAudioToRead = temporaryElementAudioToRead;
	}

	@Override
	protected String getElementAudioToReadOnScroll() {
		// A non-null override, including an empty string, replaces the inherited text. It is
		// reset to null once it has been read at resume or by the first loaded cursor.
		return temporaryElementAudioToRead == null ? super.getElementAudioToReadOnScroll() : temporaryElementAudioToRead;
	}

	@Override
	public void playAtResume(int position) {
		super.playAtResume(position);
		temporaryElementAudioToRead = null;
	}

	// ===========================================================
	// Loader
	// ===========================================================

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// A null projection returns all columns, and the subclass filter is used without selection
		// arguments.
		return new CursorLoader(getActivity(), CallLog.Calls.CONTENT_URI, null, buildFilter(), null, "date DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loaderCursor, Cursor cursor) {
		// requestLayout makes the list remeasure for the new row count.
		getAdapter().setCursor(cursor);
		listViewMenu.requestLayout();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loaderCursor) {
		// Drops the adapter's cursor because the loader closes it on reset.
		getAdapter().setCursor(null);
	}

	public abstract String buildFilter();

	// ===========================================================
	// Menu
	// ===========================================================

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		// In blind mode a touch does nothing here, so selection happens only through keys.
		if (!parent.isBlindMode) {
			// Touches outside the range 0 to getRealCount() - 1 are ignored.
			if (position >= 0 && position < getRealCount()) {
				vibrate();
				setIndexCursor(position);
				action(position);
			}
		}
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum eventEnum) {
		// Base handling runs first. Each screen key then builds a new fragment with its own new
		// adapter through getInstance.
		super.handleKeyEvent(eventEnum);
		switch (eventEnum) {
		case ONE:
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentMissedCall.getInstance(parent), false);
			break;
		case TWO:
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentIncomingCall.getInstance(parent), false);
			break;
		case THREE:
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentOutgoingCall.getInstance(parent), false);
			break;
		case FOUR:
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentCallLog.getInstance(parent), false);
			break;
		case MENU:
			launchContextualMenuScreen(getGlobalMenuScreen());
			break;
		case YES:
			action(getIndexCursor());
			break;
		case DEL: {
			int indexCursor = getIndexCursor();
			// DEL acts only on a valid selected index, so an empty list deletes nothing.
			if (indexCursor >= 0 && indexCursor < getRealCount()) {
				parent.getGarlezaT2SWrapper().stop();
				parent.playSoundForNotification(R.raw.garleza_calllog_test2, 200.0F);

				// Registered again before the delete so that the reloaded cursor restores the
				// position and speaks, as it did on the first load.
				getAdapter().setFirstLoadedCursorsListener(this);
				parent.getContentResolver().delete(CallLog.Calls.CONTENT_URI, "_id = " + getAdapter().getID(indexCursor), null);
			}
		}
			break;
		default:
			break;
		}
	}

	@Override
	public Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> getDestinationTypesList() {
		Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> destinationTypes = super.getDestinationTypesList();
		// Adds DEL to the inherited key map, with the SCREEN destination type.
		destinationTypes.put(FragmentKeyboard.KeyboardEventEnum.DEL, SkeletonActivity.FragmentScreenType.SCREEN);
		return destinationTypes;
	}

	@Override
	public FragmentScreen getGlobalMenuScreen() {
		return new FragmentCallLogMenu();
	}

	@Override
	public void onPause() {
		super.onPause();

		// set all calls to "not new"
		final ContentValues values = new ContentValues();
		// The selection "new = 1" limits the update to unseen entries. This runs on every pause,
		// including a switch to another call-log screen.
		values.put("new", 0);
		parent.getContentResolver().update(CallLog.Calls.CONTENT_URI, values, "new = 1", null);
	}

	@Override
	public CallLogAdapter getAdapter() {
		return (CallLogAdapter) mAdapter;
	}

	public void action(final int indexCursor) {
		// Only the upper bound of the index is checked here, and a null or empty number opens no
		// menu.
		if (indexCursor < getRealCount()) {
			final String number = getAdapter().getNumber(indexCursor);
			if (number != null && !number.isEmpty()) {
				// For the number "-2" the name is entry 1 of garleza_calllog_unknown_call, not
				// the adapter's name.
				String name = "-2".equals(number) ? getResources().getStringArray(R.array.garleza_calllog_unknown_call)[1]
					: getAdapter().getName(indexCursor);

				// Looks up the encoded number in contacts. No match selects the menu that offers
				// adding the number to contacts.
				final Cursor cursorNumbers = parent.getContentResolver().query(
					Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)), null,
					null, null, null);

				boolean isNumberNotInContacts = (cursorNumbers.getCount() < 1);
				// Only the row count is needed, so the cursor is closed right away.
				cursorNumbers.close();

				launchContextualMenuScreen(new FragmentCallLogAction(getAdapter().getID(indexCursor), number, name,
					isNumberNotInContacts));
			}
		}
	}
}
