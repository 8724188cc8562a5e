/*
 * Shows one contact's details as a list whose rows come from six cursor loaders, each querying the
 * contacts provider for the contact id taken from the infos map. onLoadFinished and onLoaderReset
 * hand each cursor to the DisplayAdapter under the same numeric id that the loader was started
 * with. A click, or the YES key, goes through launchAction, which picks a call-mode screen, an
 * email intent or a plain text screen from the adapter's row type. Once the adapter reports its
 * first cursors loaded, the saved selection is restored, the scroll audio is played, and the
 * listener is detached. Setting destroyOnResume makes the next onCreateView notify the listener,
 * flag the target contact list for refresh and finish this screen.
 */
package com.garleza.contacts.fragments;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.contacts.R;
import com.garleza.contacts.adapter.DisplayAdapter;
import com.garleza.contacts.fragments.menu.FragmentContactDisplayMenu;
import com.garleza.contacts.helper.ContactsHelper;
import com.garleza.contacts.utils.Utilities;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.display.screen.list.filter.FragmentScreenListDynamicLoaderFilter;
import com.garleza.utilities.UtilityBox;

import java.util.Map;

public class FragmentContactDisplay extends FragmentScreenListDynamic implements LoaderManager.LoaderCallbacks<Cursor>, ContactsHelper.FirstLoadedCursorsInterface{

	/**
	 * Copied from infos under ContactsHelper._ID and concatenated into every loader selection; it
	 * stays null with the no-arg constructor.
	 */
	private String contact_id;
	private Map<String, String> infos;
	/**
	 * When true, the next onCreateView closes this screen instead of just redisplaying it.
	 */
	private boolean destroyOnResume=false;
	
	private FragmentScreenListDynamicLoaderFilter.OnApplyActionFromFragment listener=null;


	public FragmentContactDisplay(){	
		super();
	}    
	
	/**
	 * Registers this fragment as the adapter's first-loaded listener, so onFirstLoadedCursors
	 * fires once cursors arrive; infos must not be null here.
	 */
	public FragmentContactDisplay(DisplayAdapter m_adapter, int title, final Map<String, String> infos, FragmentScreenListDynamicLoaderFilter.OnApplyActionFromFragment listener){
		super(m_adapter,title);
		m_adapter.setFirstLoadedCursorsListener(this);
		this.contact_id=infos.get(ContactsHelper._ID);
		this.infos=infos;
		this.listener=listener;
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// loader ids: 2 phone, 4 email, 5 address, 6 birthday, 7 note, 8 ringtone
		getLoaderManager().initLoader(2, null, this);
		getLoaderManager().initLoader(4, null, this);
		getLoaderManager().initLoader(5, null, this);
		getLoaderManager().initLoader(6, null, this);
		getLoaderManager().initLoader(7, null, this);
		getLoaderManager().initLoader(8, null, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The finishing path still falls through to build and return a view below, so the view
		// calls must tolerate a screen that is being closed.
		if (destroyOnResume){
			android.util.Log.e("DEBUG", "destroyOnResume");
			if (listener!=null)
				listener.applyAction();
			Fragment fragmentList=getTargetFragment();
			if (fragmentList!=null && fragmentList instanceof FragmentListContacts){
				FragmentListContacts fragmentListTyped=(FragmentListContacts)fragmentList;
				fragmentListTyped.setRefresh_list(true);
			}
			parent.finishCurrentFragment();
		}
		View view=super.onCreateView(inflater, container, savedInstanceState);
		listViewMenu.setDividerHeight(5);
		if (infos!=null)
			setTitle(getDisplayNameFromID(infos.get(ContactsHelper._ID)), false);
		return view;
	}	


	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id){
		// Only rows inside the real count vibrate, and launchAction repeats the same bound; in
		// blind mode a click only vibrates and the action is left to the YES key.
		if (position<getRealCount() && position>=0)
			vibrate();
		if (!parent.isBlindMode)
			launchAction(position);
	}

	@Override
	public int getRealCount(){
		// Bound used by onItemClick, launchAction and isPositionIndicatorEnabled, taken from the
		// adapter rather than from the list view.
		return ((DisplayAdapter)mAdapter).getRealCount();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Any id other than the six handled below returns null.
		Loader<Cursor> loader=null;
		CursorLoader cursorLoader;
		String where;
		switch(id){

		case 2:
			where=ContactsContract.CommonDataKinds.Phone.CONTACT_ID+"="+contact_id;
			cursorLoader=new CursorLoader(getActivity(), ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, where, null, null);
			loader=cursorLoader;
			break;

		case 4:
			where=ContactsContract.CommonDataKinds.Email.CONTACT_ID+"="+contact_id;
			cursorLoader=new CursorLoader(getActivity(), ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, where, null, null);
			loader=cursorLoader;
			break;

		case 5:
			where=ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID+"="+contact_id;
			cursorLoader=new CursorLoader(getActivity(), ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, null, where, null, null);
			loader=cursorLoader;
			break;

		case 6:
			where=ContactsContract.Data.CONTACT_ID+"="+contact_id+" AND "+ContactsContract.Data.MIMETYPE+"='"+ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE+"' AND "+ContactsContract.CommonDataKinds.Event.TYPE+"="+ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY;
			cursorLoader=new CursorLoader(getActivity(), ContactsContract.Data.CONTENT_URI, null, where, null, null);
			loader=cursorLoader;
			break;

		case 7:
			where=ContactsContract.Data.CONTACT_ID+"="+contact_id+" AND "+ContactsContract.Data.MIMETYPE+"='"+ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE+"' AND "+ContactsContract.CommonDataKinds.Note.NOTE+"<>''";
			cursorLoader=new CursorLoader(getActivity(), ContactsContract.Data.CONTENT_URI, null, where, null, null);
			loader=cursorLoader;
			break;

		case 8:
			where=ContactsContract.Contacts._ID+"="+contact_id+" AND "+ContactsContract.Contacts.CUSTOM_RINGTONE+" IS NOT NULL";
			cursorLoader=new CursorLoader(getActivity(), ContactsContract.Contacts.CONTENT_URI, null, where, null, null);
			loader=cursorLoader;
			break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Each loader id is reused unchanged as the adapter's cursor slot, so the ids here, in
		// onCreateLoader and in onLoaderReset must match.
		switch(loader.getId()){

		case 2:
			((DisplayAdapter)mAdapter).setCursor(2, cursor);
			break;


		case 4:
			((DisplayAdapter)mAdapter).setCursor(4, cursor);
			break;


		case 5:
			((DisplayAdapter)mAdapter).setCursor(5, cursor);
			break;


		case 6:
			((DisplayAdapter)mAdapter).setCursor(6, cursor);
			break;


		case 7:
			((DisplayAdapter)mAdapter).setCursor(7, cursor);
			break;


		case 8:
			((DisplayAdapter)mAdapter).setCursor(8, cursor);
			break;

		}
		// Makes the list re-measure after a slot's row count changes.
		listViewMenu.requestLayout();
	}



	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Clears each slot with null so the adapter stops using a cursor the loader is about to
		// release.
		switch(loader.getId()){
		case 2:
			((DisplayAdapter)mAdapter).setCursor(2, null);
			break;


		case 4:
			((DisplayAdapter)mAdapter).setCursor(4, null);
			break;


		case 5:
			((DisplayAdapter)mAdapter).setCursor(5, null);
			break;


		case 6:
			((DisplayAdapter)mAdapter).setCursor(6, null);
			break;


		case 7:
			((DisplayAdapter)mAdapter).setCursor(7, null);
			break;


		case 8:
			((DisplayAdapter)mAdapter).setCursor(8, null);
			break;

		}
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event){
		super.handleKeyEvent(event);
		// Read after super has handled the event, so it reflects any move that the event caused.
		final int position=getIndexCursor();
		switch(event){

		case YES:
			launchAction(position);
			break;
			
		case MENU:
				// The contextual menu needs infos, so it is skipped for a fragment built with the
				// no-arg constructor.
				if (infos!=null){
					FragmentScreen fs=getGlobalMenuScreen();
					launchContextualMenuScreen(fs);
				}
			break;

		}
	}

	public void launchAction(int position){
		if (position<getRealCount() && position>=0){
			// Type 101 is a phone row and 102 an email row; any other type just shows the row
			// text.
			final int type=((DisplayAdapter)mAdapter).getMyType(position);
			switch (type){
			// phone entry
			case 101:
				// Without telephony the number is shown as plain text instead of offering call
				// modes.
				if (UtilityBox.hasTelephony(parent)){
					String number=String.valueOf(((DisplayAdapter)mAdapter).getPhoneNumber(position));
					number=UtilityBox.getFormattedNumberToDisplay(parent, number);
					launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,new FragmentModeCallChoice(R.array.garleza_contacts_menu_mode_choice, R.layout.layout_list_item, -1, number),true);
				}else{
					launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,new FragmentScreenSimpleTextView("",(String)((DisplayAdapter)mAdapter).getItem(position)),true);
				}
				break;

			// email entry
			case 102:
				// Request code 1 is matched in onActivityResult, which closes this screen when the
				// mail app returns.
				startActivityForResult(Utilities.create_email_intent((String)((DisplayAdapter)mAdapter).getItem(position)), 1);
				break;

			default:
				launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,new FragmentScreenSimpleTextView("",(String)((DisplayAdapter)mAdapter).getItem(position)),true);
				break;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code, including a cancel, finishes the screen.
		if (requestCode==1){
			parent.finishCurrentFragment();
		}
	}


	public void setDestroyOnResume(boolean destroyOnResume) {
		this.destroyOnResume = destroyOnResume;
	}

	/**
	 * Returns an empty string when no contact row matches; any Throwable thrown during the query
	 * is swallowed and also yields an empty string.
	 */
	public String getDisplayNameFromID(String ID){
		String display_name="";
		try{
			String where=ContactsContract.Contacts._ID+"="+ID;
			Cursor idCursor = parent.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, where, null, null);
			if (idCursor.moveToFirst()) { 												
				display_name = idCursor.getString(idCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)); 										
			}
			idCursor.close();
		}catch(Throwable e){
		}
		return display_name;
	}

	public void onFirstLoadedCursors( int index) {
		// index is passed as the pixel offset from the top, so the no-arg overload places the
		// selected row flush with the top of the list.
		listViewMenu.setSelectionFromTop(getIndexCursor(), index);
		// Audio plays only for non-blank text; the listener is then cleared so this runs once per
		// adapter.
		if (!getAudioToReadOnScroll().trim().equals(""))
			launchAudioTask(52,getAudioToReadOnScroll(),false);
		((DisplayAdapter)mAdapter).setFirstLoadedCursorsListener(null);
	}	

	@Override
	public void onFirstLoadedCursors(){
		this.onFirstLoadedCursors(0);
	}

	@Override
	public boolean isPositionIndicatorEnabled(){
		// The indicator is shown only when at least one real row exists.
		return (getRealCount()>0);
	}
	
	@Override
	public FragmentScreen getGlobalMenuScreen(){
		return new FragmentContactDisplayMenu(R.array.garleza_contacts_menu_contact_display_menu_box, R.layout.layout_list_item, R.array.garleza_contacts_title_display_contact_menu, infos);
	}
}
