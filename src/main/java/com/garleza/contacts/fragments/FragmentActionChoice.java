/*
 * Shows the phone numbers or email addresses of one contact and performs the chosen action on the
 * picked entry. onCreate maps the action to a loader id (2 for phone rows, 4 for email rows), and
 * onCreateLoader turns that id into a query filtered by the contact id from infos; the loaded
 * cursor feeds the BasicAdapter. When the view is created, onCheckNumberElement runs the same
 * query synchronously and launches the action at once if there is exactly one entry. The screen
 * value then decides whether to start an SMS, email or call activity with request code 0, which
 * closes this fragment on return, or to hand the choice back to the parent activity as a result
 * and finish it.
 */
package com.garleza.contacts.fragments;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garleza.contacts.adapter.BasicAdapter;
import com.garleza.contacts.helper.ContactsHelper;
import com.garleza.contacts.utils.Utilities;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.utilities.PhoneUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Simple action choice fragment
 * 
 */
public class FragmentActionChoice extends FragmentScreenListDynamic implements LoaderManager.LoaderCallbacks<Cursor>, ContactsHelper.FirstLoadedCursorsInterface,
		PhoneUtils.GetIntentCallListener {

	/**
	 * Map of infos
	 */
	private final Map<String, String> infos;

	/**
	 * The action type
	 */
	private ContactsHelper.ACTION_TYPE action_type;

	/**
	 * Actual view
	 */
	private ContactsHelper.FROM_SCREEN screen;

	/**
	 * Empty constructor
	 */
	public FragmentActionChoice() {
		super();
		// Seeds an empty display name and id "0" so the title and the contact queries have values
		// to read.
		infos = new HashMap<String, String>();
		infos.put(ContactsHelper._DISPLAY_NAME, "");
		infos.put(ContactsHelper._ID, "0");
		cursor_type = -1;
	}

	/**
	 * @param m
	 * @param i
	 * @param idTitle
	 */
	public FragmentActionChoice(BasicAdapter m, Map<String, String> i, ContactsHelper.ACTION_TYPE t, int idTitle, ContactsHelper.FROM_SCREEN screen) {
		super(m, idTitle);
		// Registers for the adapter's first-load callback so the list can be scrolled to the
		// current index once data arrives.
		m.setFirstLoadedCursorsListener(this);
		action_type = t;
		cursor_type = -1;
		this.screen = screen;
		infos = i;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = super.onCreateView(inflater, container, savedInstanceState);
		// May already start the action, or set a result and finish the parent, when the contact
		// has a single entry.
		onCheckNumberElement();
		setTitle(infos != null && infos.containsKey(ContactsHelper._DISPLAY_NAME) ? infos.get(ContactsHelper._DISPLAY_NAME) : "", false);
		return v;
	}

	/**
	 * The list acton id
	 */
	private int cursor_type;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		// SMS and CALL both read phone rows, so they share loader id 2, and EMAIL uses 4; any
		// other action keeps -1, for which onCreateLoader returns null.
		switch (action_type) {
		case SMS:
			cursor_type = 2;
			break;
		case CALL:
			cursor_type = 2;
			break;
		case EMAIL:
			cursor_type = 4;
			break;
		default:
			break;
		}

		getLoaderManager().initLoader(cursor_type, null, this);

	}

	public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

		// Vibration is feedback for real rows only; launchAction applies its own range check.
		if (position < getRealCount() && position >= 0) {
			vibrate();
		}
		// In blind mode a tap only gives feedback, and the action is started from the YES key in
		// handleKeyEvent instead.
		if (!parent.isBlindMode) {
			launchAction(position);
		}
	}

	/**
	 * Launch the action on the information
	 * 
	 * @param position
	 */
	public void launchAction(int position) {
		// Positions at or past the real count do nothing.
		if (position < getRealCount()) {

			Intent returnIntent;
			switch (action_type) {

			case SMS:
				// CONTACT opens the SMS composer; VOICELINK and ASSISTANCE return the contact id,
				// display name, the row's display text and the row id to the calling activity,
				// with ASSISTANCE adding the lookup key; SMS returns only the name and the item.
				switch (screen) {
				case CONTACT:
					startActivityForResult(Utilities.create_sms_intent((String) ((BasicAdapter) mAdapter).getItem(position)),
							0);
					break;
				case VOICELINK:
					returnIntent = new Intent();
					returnIntent.putExtra("contact_id", infos.get(ContactsHelper._ID));
					returnIntent.putExtra("display_name", infos.get(ContactsHelper._DISPLAY_NAME));
					returnIntent.putExtra("data1", ((BasicAdapter) mAdapter).getDisplay(position));
					returnIntent.putExtra("_id", ((BasicAdapter) mAdapter).getId(position));
					parent.setResult(Activity.RESULT_OK, returnIntent);
					parent.finish();
					break;
				case ASSISTANCE:
					returnIntent = new Intent();
					returnIntent.putExtra("contact_id", infos.get(ContactsHelper._ID));
					returnIntent.putExtra("display_name", infos.get(ContactsHelper._DISPLAY_NAME));
					returnIntent.putExtra("data1", ((BasicAdapter) mAdapter).getDisplay(position));
					returnIntent.putExtra("_id", ((BasicAdapter) mAdapter).getId(position));
					returnIntent.putExtra("lookup", infos.get(ContactsHelper._LOOKUP_KEY));
					parent.setResult(Activity.RESULT_OK, returnIntent);
					parent.finish();
					break;
				case SMS:
					returnIntent = new Intent();
					returnIntent.putExtra("display_name", infos.get(ContactsHelper._DISPLAY_NAME));
					returnIntent.putExtra("data1", (String) ((BasicAdapter) mAdapter).getItem(position));
					parent.setResult(Activity.RESULT_OK, returnIntent);
					parent.finish();
					break;
				default:
					break;
				}
				break;
			case CALL:
				// The call intent arrives later through getIntentCallResponse, which starts it
				// with request code 0.
				PhoneUtils.get_intent_call(parent, (String) ((BasicAdapter) mAdapter).getItem(position), this);
				break;
			case EMAIL:
				// Only the CONTACT and EMAIL screens act on an email choice; VOICELINK and
				// ASSISTANCE do nothing.
				switch (screen) {
				case CONTACT:
					startActivityForResult(Utilities.create_email_intent((String) ((BasicAdapter) mAdapter).getItem(position)),
							0);
					break;
				case VOICELINK:
					break;
				case ASSISTANCE:
					break;
				case EMAIL:
					returnIntent = new Intent();
					returnIntent.putExtra("data1", (String) ((BasicAdapter) mAdapter).getItem(position));
					parent.setResult(Activity.RESULT_OK, returnIntent);
					parent.finish();
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Variant used when the value comes straight from a query rather than an adapter row; with no
	 * row id available, VOICELINK and ASSISTANCE do nothing for SMS.
	 */
	public void launchAction(String text) {

		Intent returnIntent;
		switch (action_type) {

		case SMS:
			switch (screen) {
			case CONTACT:
				startActivityForResult(Utilities.create_sms_intent(text), 0);
				break;
			case VOICELINK:
				break;
			case ASSISTANCE:
				break;
			case SMS:
				returnIntent = new Intent();
				returnIntent.putExtra("display_name", infos.get(ContactsHelper._DISPLAY_NAME));
				returnIntent.putExtra("data1", text);
				parent.setResult(Activity.RESULT_OK, returnIntent);
				parent.finish();
				break;
			default:
				break;
			}
			break;
		case CALL:
			PhoneUtils.get_intent_call(parent, text, this);
			break;
		case EMAIL:
			switch (screen) {
			case CONTACT:
				// Request code 0 closes this fragment on return, like the other launches.
				startActivityForResult(Utilities.create_email_intent(text), 0);
				break;
			case VOICELINK:
				break;
			case ASSISTANCE:
				break;
			case EMAIL:
				returnIntent = new Intent();
				returnIntent.putExtra("data1", text);
				parent.setResult(Activity.RESULT_OK, returnIntent);
				parent.finish();
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}

	}

	@Override
	public int getRealCount() {
		return ((BasicAdapter) mAdapter).getRealCount();
	}

	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		CursorLoader resultat = null;
		String selection;
		switch (id) {
		case 2:
			// The contact id is concatenated into the selection, so id 42 gives contact_id=42
			// against the Phone table.
			selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + infos.get(ContactsHelper._ID);
			resultat = new CursorLoader(getActivity(), ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, selection, null, null);
			break;
		case 4:
			selection = ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=" + infos.get(ContactsHelper._ID);
			resultat = new CursorLoader(getActivity(), ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, selection, null, null);
			break;

		}
		// Ids other than 2 and 4 yield null.
		return resultat;

	}

	/**
	 * Hands the loaded cursor to the adapter; the loader keeps ownership of its lifetime.
	 */
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
		((BasicAdapter) mAdapter).setCursor(cursor);
	}

	/**
	 * Clears the adapter's cursor so it stops reading the one being released.
	 */
	public void onLoaderReset(Loader<Cursor> cursorLoader) {
		((BasicAdapter) mAdapter).setCursor(null);
	}

	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {

		super.handleKeyEvent(event);

		switch (event) {
		case YES:
			// YES acts on the row at the current cursor index after the base class has handled the
			// key.
			launchAction(getIndexCursor());
			break;
		default:
			break;

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			// Every launch here uses request code 0, so returning from the SMS, email or call
			// activity closes this fragment whatever the result.
			parent.finishCurrentFragment();
			break;
		default:
			break;
		}
	}

	/**
	 * Launches the action directly when the contact has exactly one element
	 */
	public void onCheckNumberElement() {

		try {
			String selection = "";
			Uri uri = null;
			String data1 = "";
			// Picks the data table and the value column for the action; the selection matches the
			// loader's, so both see the same rows.
			switch (action_type) {

			case SMS:
				switch (screen) {
				// SMS from screens other than CONTACT queries the phone rows of the contact too,
				// as the loader does.
				case CONTACT:
				default:
					selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + infos.get(ContactsHelper._ID);
					uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
					data1 = ContactsContract.CommonDataKinds.Phone.NUMBER;
					break;
				}

				break;
			case CALL:
				selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + infos.get(ContactsHelper._ID);
				uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
				data1 = ContactsContract.CommonDataKinds.Phone.NUMBER;
				break;
			case EMAIL:
				selection = ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=" + infos.get(ContactsHelper._ID);
				uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
				data1 = ContactsContract.CommonDataKinds.Email.DATA;
				break;
			default:
				break;
			}

			// Synchronous query on the calling thread, separate from the loader's.
			Cursor curs = parent.getContentResolver().query(uri, null, selection, null, null);

			if (curs != null) {
				// Exactly one row leaves nothing to choose: its value is read, the cursor closed,
				// and the action launched directly. Zero or several rows leave the choice to the
				// user in the list.
				if (curs.getCount() == 1) {
					String value = "";
					try {
						curs.moveToNext();
						value = curs.getString(curs.getColumnIndex(data1));
					} finally {
						curs.close();
					}

					// Called only after the cursor is closed, since launching may finish the
					// parent.
					launchAction(value);
				} else {
					curs.close();
				}
			}

		} catch (Throwable t) {
			Log.e("DEBUG", "Error:" + t.getMessage(), t);
		}

	}

	public void onFirstLoadedCursors(int lastItemReco) {
		// Restores the list position to the current index, with lastItemReco as the pixel offset
		// from the top, then plays the pending scroll audio if there is any.
		listViewMenu.setSelectionFromTop(getIndexCursor(), lastItemReco);
		if (!getAudioToReadOnScroll().equals("")) {
			launchAudioTask(52, getAudioToReadOnScroll(), false);
		}
	}

	@Override
	public void onFirstLoadedCursors() {
		// Offset 0 places the current row at the top edge.
		onFirstLoadedCursors(0);
	}

	@Override
	public void getIntentCallResponse(Intent intent) {
		// Request code 0 makes onActivityResult close this fragment once the call activity
		// returns.
		startActivityForResult(intent, 0);
	}

}
