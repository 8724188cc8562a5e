/*
 * Shows one SMS as scrolling text plus a separate spoken version, using loader 0 for the message
 * row and loader 1 for a raw-contacts cursor. onResume starts both loaders, and every
 * onLoadFinished stores its cursor and calls updateViews, which renders only once both cursors are
 * set and the SMS cursor has a row. Loading the message also marks it read and seen. canRead is
 * reset on each resume, so playback starts on the first complete render after it. YES opens a
 * compose screen addressed to the sender; MENU builds a menu chosen by message type and whether
 * the address matches a contact.
 */
package com.garleza.sms.fragments;

import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.format.DateUtils;
import android.util.Log;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.contextual.FragmentScreenListContextual;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.sms.R;
import com.garleza.sms.fragments.menu.FragmentSmsDetailMenu;
import com.garleza.sms.utilities.SmsHelper;
import com.garleza.utilities.UtilityBox;

import java.util.ArrayList;
import java.util.List;

public class FragmentSmsDetail extends FragmentScreenScrollTextView implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Static, so every instance shares whatever onCreate last wrote; used for the on-screen date.
	 */
	public static int flags;
	/**
	 * Spoken date format: time and date, without the year or month abbreviation used on screen.
	 */
	public static int flagsReadable;

	/**
	 * Used both as a selection argument for loader 0 and to choose between the light and full menu
	 * arrays.
	 */
	private int mType;
	private long mSmsID;
	public Cursor cursorSms;
	public Cursor cursorContact;

	/**
	 * One-shot playback guard: onResume sets it, and updateViews clears it when it first plays.
	 */
	private boolean canRead = true;
	/**
	 * Set by updateViews and reused as "display_name" in the menu bundle, so it stays "" until a
	 * full render has happened.
	 */
	private String from = "";
	private boolean isMe = false;
	
	/**
	 * Leaves mType and mSmsID at 0, which loader 0 then uses as its type and _id arguments.
	 */
	public FragmentSmsDetail(){
	    	
	}
	
	public FragmentSmsDetail(int title, int mType, long smsID){
		super(title);
		this.mType = mType;
		this.mSmsID = smsID;
	}

	public FragmentSmsDetail(int title, int mType, long smsID, boolean isMe){
		this(title, mType, smsID);
		this.isMe = isMe;
	}

	/**
	 * cursorContact is only checked for null here, so the view waits for both loaders but reads
	 * nothing from contacts.
	 */
	public void updateViews() {
		if (cursorContact == null || cursorSms == null || cursorSms.getCount() <= 0)
			return;
		
		cursorSms.moveToFirst();
		
		String msgDate = DateUtils.formatDateTime(getActivity(),
				cursorSms.getLong(cursorSms.getColumnIndex("date")), flags);
		Log.d("CORENTIN", "updateViews date=" + msgDate);
		String body = cursorSms.getString(cursorSms.getColumnIndex("body"));
		
		// The screen label uses getNameByNum with true and the spoken label with false; for the
		// own-message case both are the same self string.
		if(isMe)
			from = parent.getString(R.string.garleza_sms_messagelist_sender_self);
		else
			from = SmsHelper.getNameByNum(
					cursorSms.getString(cursorSms.getColumnIndex("address")), parent, true);
		
		String readableText = (isMe ? from :
			SmsHelper.getNameByNum(cursorSms.getString(
							cursorSms.getColumnIndex("address")), parent, false))
			+ " " + "\n" + body + " " + "\n"
			+ DateUtils.formatDateTime(getActivity(),
					cursorSms.getLong(cursorSms.getColumnIndex("date")),
					flagsReadable);
		
		// Example: the screen shows "name\ndate\n\nbody", while the spoken text is "name \nbody
		// \ndate" in SENTENCE mode.
		setTextContent(from + "\n" + msgDate + "\n\n" + body,
				readableText,
				UtilityBox.READ_MODE.SENTENCE);
		
		// Both loaders call this method, so without the flag a second delivery would restart
		// playback.
		if(canRead) {
			canRead = false;
			playContent(0);
		}
	}

	/**
	 * Left empty because automatic playback is started from updateViews once the data has arrived.
	 */
	@Override
	public void playAtResume(int READ_MODE) {
		
	}
	
	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum key){
		super.handleKeyEvent(key);

		switch(key){
			case MENU: 
				launchContextualMenuScreen(getGlobalMenuScreen());
				break;
			case YES:
				// Same readiness check as updateViews; before both loaders deliver, YES does
				// nothing here.
				if (cursorContact == null || cursorSms == null || cursorSms.getCount() <= 0)
					return;
				String phoneNumberValue = cursorSms.getString(
						cursorSms.getColumnIndex("address"));
				// The compose screen opens only when the helper returns true, with the sender
				// address as its single recipient and an empty body.
				if((SmsHelper.launchWarningIfNotDefaultAPplication(parent, this))){
					ArrayList<String> phoneNumbers = new ArrayList<String>();
					phoneNumbers.add(phoneNumberValue);
					launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentSmsComposeEdit.createInstance(
							phoneNumbers, "", FragmentSmsComposeEdit.CONTENT_TYPE.MESSAGE), true);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Example: display flags give date, time, year and abbreviated month; flagsReadable gives
		// only time and date.
		flags = 0;
		flags |= DateUtils.FORMAT_SHOW_DATE;
		flags |= DateUtils.FORMAT_SHOW_TIME;
		flags |= DateUtils.FORMAT_SHOW_YEAR;
		flags |= DateUtils.FORMAT_ABBREV_MONTH;
		
		flagsReadable = 0;
		flagsReadable |= DateUtils.FORMAT_SHOW_TIME;
		flagsReadable |= DateUtils.FORMAT_SHOW_DATE;

	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Reset before initLoader, because an existing loader that already has data delivers it
		// again, which re-runs updateViews and plays the content again.
		canRead = true;
		
		getLoaderManager().initLoader(0, null, this);
		getLoaderManager().initLoader(1, null, this);
	}
	

	@Override
	public FragmentScreen getGlobalMenuScreen() {

		Bundle bundle = new Bundle();
		FragmentScreenListContextual fs = null;
		
		boolean isNewContact = false;
		// Without loaded data the bundle stays empty and isNewContact stays false, so the non-add
		// menu variant is used.
		if (cursorContact != null && cursorSms != null && cursorSms.getCount() > 0) {
			cursorSms.moveToFirst();
			String phoneNumberValue = cursorSms.getString(cursorSms.getColumnIndex("address"));
			
			bundle.putString(
					"display_name",				from);
			bundle.putString("address",
												phoneNumberValue);
			bundle.putString(
					"date", 		cursorSms.getString(cursorSms.getColumnIndex("date")));
			bundle.putString(
					"_id", 			cursorSms.getString(cursorSms.getColumnIndex("_id")));
			bundle.putString(
					"body", 		cursorSms.getString(cursorSms.getColumnIndex("body")));

			Cursor contacts = parent.getContentResolver().query(
							Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumberValue)),
							null, null, null, null);
			
			// A null lookup cursor counts as a known contact; only an empty result offers the
			// add-contact entry.
			if (contacts != null && contacts.getCount() < 1)
				isNewContact = true;
			
			if(contacts != null)
				contacts.close();
		}
		

		if(isNewContact){
			// Types 2, 4 and 6 get the light arrays; every other type gets the full arrays.
			if(mType == 4 || mType == 6 || mType == 2)
				fs = new FragmentSmsDetailMenu(R.array.garleza_sms_menu_sms_detail_with_add_light, cursorSms);
			else
				fs = new FragmentSmsDetailMenu(R.array.garleza_sms_menu_sms_detail_with_add, cursorSms);
		}
		else{
			if(mType == 4 || mType == 6 || mType == 2)
				fs = new FragmentSmsDetailMenu(R.array.garleza_sms_menu_sms_detail_light, cursorSms);
			else
				fs = new FragmentSmsDetailMenu(R.array.garleza_sms_menu_sms_detail, cursorSms);
		}
			
		fs.setArguments(bundle);
		return fs;
	}

	@Override
	public FragmentScreen.LanguageType getLanguageType() {
		return FragmentScreen.LanguageType.DYNAMIC;
	}

	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
		FragmentKeyboard.NavigationKeyboardBuilder builder = new FragmentKeyboard.NavigationKeyboardBuilder();
		builder.addKey(FragmentKeyboard.KeyboardEventEnum.YES, "\uE064");
		builder.addKey(FragmentKeyboard.KeyboardEventEnum.GLOBAL_MENU);
		builder.addKey(FragmentKeyboard.KeyboardEventEnum.VOCALIZE);

		return builder.buildAsList();
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader cursorLoader = null;
		
		switch(id){
		case 0 :
			// Selects by both type and _id, so a mismatched type yields an empty cursor, and
			// updateViews then renders nothing.
			cursorLoader = new CursorLoader(this.getActivity(),
					SmsHelper.Sms.CONTENT_URI,
					null, "type= ? AND _id = ?", 
					new String[] { mType + "", mSmsID + "" },
					"date DESC");
			break;
		case 1 :
			// All raw contacts, unfiltered; the result only serves as a readiness signal for
			// updateViews.
			cursorLoader = new CursorLoader(this.getActivity(),
					ContactsContract.RawContacts.CONTENT_URI,
					null, null, 
					null, null);
			break;
		}
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loaderCursor, Cursor cursor) {

		switch(loaderCursor.getId()){
		case 0 :	
			cursorSms = cursor;
			// Runs on every delivery of loader 0, but it writes only while read is 0, so a reload
			// after the update does not repeat it.
			setMessageRead(cursorSms, mSmsID);
			break;
			
		case 1 :
			cursorContact = cursor;
			break;
		}
		updateViews();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loaderCursor) {
		
		switch(loaderCursor.getId()){
		case  0 :	
			// Clearing the reference makes the updateViews and menu guards skip work until new
			// data arrives.
			cursorSms = null;
			break;
		case 1 :
			cursorContact = null;
			break;
		}
	}	
	
	/**
	 * Reads the first row and, only if its read column is 0, writes seen=1 and read=1 for that
	 * row's _id; any Throwable is caught, so a failed update leaves the message as it was without
	 * reporting anything.
	 */
	public void setMessageRead(final Cursor contactSms, final long smsID) {
		try {
			if (contactSms.getCount() > 0) {
				contactSms.moveToFirst();
				boolean setRead = (contactSms.getInt(contactSms
						.getColumnIndex("read")) != 0);
				if (!setRead) {
					int smsId = contactSms.getInt(contactSms
							.getColumnIndex("_id"));
					ContentValues values = new ContentValues();
					values.put("_id", smsId);
					values.put("seen", 1);
					values.put("read", 1);
					parent.getContentResolver().update(SmsHelper.Sms.CONTENT_URI,
							values, "_id = ?", new String[] { "" + smsId });
				}

			}
		} catch (Throwable ex) {
		}
	}

}
