/*
 * Context menu for a single SMS. It acts on the message given by the fragment's arguments ("body",
 * "address", "_id") and on the cursor passed at construction. Before the list shows, onResume
 * gathers the URLs from the target text fragment and puts their count on the links row. Delete,
 * forward and reply run only after the default-application check passes. Delete hands
 * SmsDeleterRunnable to a yes/no confirmation screen; that runnable removes the row and posts
 * FragmentCloser to the UI thread, which closes the menus and hands the message box its adapter
 * listener again.
 */
package com.garleza.sms.fragments.menu;

import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.contextual.FragmentScreenListContextual;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNoSynchronous;
import com.garleza.display.screen.list.FragmentScreenListURL;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.sms.R;
import com.garleza.sms.fragments.FragmentChooseRecipient;
import com.garleza.sms.fragments.FragmentMessageBox;
import com.garleza.sms.fragments.FragmentMessageDetails;
import com.garleza.sms.fragments.FragmentSmsComposeEdit;
import com.garleza.sms.utilities.MmsHelper;
import com.garleza.sms.utilities.SmsHelper;
import com.garleza.utilities.PhoneUtils;
import com.garleza.utilities.GarlezaURL;

import java.util.ArrayList;

public class FragmentSmsDetailMenu extends FragmentScreenListContextual {
	
	/**
	 * Used to manage the closing process
	 */
	private final FragmentCloser fragmentCloser = new FragmentCloser();
	
	/**
	 * Used to remove an SMS
	 */
	private final SmsDeleterRunnable smsDeleter = new SmsDeleterRunnable(); 
	
	/**
	 * The list of URLs in this message
	 */
	private ArrayList<GarlezaURL> urls = null;
	
	/**
     * The cursor associated to the message
     */
    private Cursor mMessageCursor = null;

    /**
     * Just to have a default constructor
     */
    public FragmentSmsDetailMenu() {
    	// mMessageCursor stays null here, so display_details does nothing for an instance built
    	// this way.
    	super();
    }
	
	/**
	 * Builds a default fragment
	 * @param menuId
	 * @param c
	 */
	public FragmentSmsDetailMenu(int menuId, Cursor c) {
		super(menuId, R.layout.layout_list_item, R.array.garleza_sms_menu_sms_contextual_title, true);
		// The cursor is only kept here; display_details passes it on to FragmentMessageDetails.
		mMessageCursor = c;
	}
	
	public boolean isAutoFillList() {
		return true;
	}
	
	@Override
	public void onResume() {
		
		// URLs are fetched once, and only when the target fragment is a
		// FragmentScreenScrollTextView; otherwise urls stays null and the row shows a count of 0.
		if (urls == null) {
			Fragment fragment = getTargetFragment();
			if (fragment != null && fragment instanceof FragmentScreenScrollTextView) {
				urls = ((FragmentScreenScrollTextView)fragment).getURLs();
			}
		}
		
		int nbUrls = 0;
		
		if (urls != null) {
			nbUrls = urls.size();
		}
		
		// With 3 URLs the links row gets " (3)" as its first extra, and " 3 " plus the second
		// entry of the URL title array as its second.
		setExtra(R.array.garleza_sms_menu_sms_detail_displaylinks, " (" + nbUrls +")", " " + nbUrls + " " + parent.getResources().getStringArray(R.array.garleza_sms_display_urls_title)[1]);
		
		super.onResume();
	}
	
	public void removeSMS (int position) {
		
		// The rest runs only if this check returns true; the same guard protects forward and
		// reply.
		if (SmsHelper.launchWarningIfNotDefaultAPplication(parent, this)) {
			String [] message = parent.getResources().getStringArray(R.array.garleza_sms_confirm_suppress_mms);
			
		    String messageDisplay = message[0];
		    // In both entries of the confirmation array, "$mms" is replaced by the message body,
		    // which goes through encodeStringByMarker before the replacement; the whole text is
		    // then passed through decodeStringByMarker.
		    messageDisplay = MmsHelper.decodeStringByMarker(messageDisplay.replaceAll("\\$mms", MmsHelper.encodeStringByMarker(getArguments().getString("body"))));
		    
		    String messageRead = message[1];
		    messageRead = MmsHelper.decodeStringByMarker(messageRead.replaceAll("\\$mms", MmsHelper.encodeStringByMarker(getArguments().getString("body"))));
		    
		    // The confirmation screen receives smsDeleter; the message is deleted only through
		    // that runnable.
		    launchContextualMenuScreen(new FragmentScreenScrollYesNoSynchronous(messageDisplay, messageRead, smsDeleter));
		}
	
	}
	
	public void forwardSMS (int position) {
		
		if (SmsHelper.launchWarningIfNotDefaultAPplication(parent, this)) {
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentChooseRecipient(getArguments().getString("body")), true);
		}
	}
	
	public void replySMS (int position) {
		
		if (SmsHelper.launchWarningIfNotDefaultAPplication(parent, this)) {
			
			ArrayList<String> list = new ArrayList<String>();
			list.add(getArguments().getString("address")); // The actual recipient
					
			// Opens a compose screen with the sender as the only recipient and an empty body.
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentSmsComposeEdit.createInstance(list, "", FragmentSmsComposeEdit.CONTENT_TYPE.MESSAGE), true);
		}
	}
	
	public void call (int position) {
		PhoneUtils.call(parent, getArguments().getString("address"));
		// The menu closes right after the call is started.
		parent.finishCurrentFragment();
	}
	
	public void displayLinks(){
		// A null or empty URL list shows a toast built from the two-entry "no URLs" array instead
		// of an empty list screen.
		if (urls != null && urls.size()>0){
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentScreenListURL.createInstance(parent, R.array.garleza_sms_display_urls_title, urls), true);
		}
		else {
			String[] message = parent.getResources().getStringArray(R.array.garleza_sms_no_urls_found);
			makeToastAutoResize(message[0],  message[1], true, false);
		}
	}
	
	public void addToContacts() {
		Intent intent;
		// A custom pick-contact action carries the sender's address in the "phone" extra; the menu
		// closes right after startActivity.
		intent = new Intent("com.garleza.action.PICK_CONTACT");
		intent.putExtra("GARLEZA_ACTION_PICK_CONTACT", "android.intent.action.PICK");
		intent.putExtra("GARLEZA_ACTION_FROM", "add_to_contact");
		intent.putExtra("phone",getArguments().getString("address"));
		startActivity(intent);
		parent.finishCurrentFragment();
	}
	
    /**
     * Displays the message details.
     */
    public void display_details() {
    	if (mMessageCursor != null)
    		launchContextualMenuScreen(new FragmentMessageDetails(null, mMessageCursor, false));
    }
	
	/**
	 * Closes the menu screens and restores the message box adapter listener
	 */
	class FragmentCloser implements Runnable {
		
		public void run() {
			// Let's make sure we are back to the right screen
			parent.finishCurrentFragment(3);
			try {
				// If the fragment reached through getTargetFragment(3) is a FragmentMessageBox,
				// its adapter's listener is set back to that box; any throwable is logged, so
				// closing still completes.
				Fragment f = getTargetFragment(3);
				if (f != null && f instanceof FragmentMessageBox) {
					FragmentMessageBox frag = (FragmentMessageBox)f;
					frag.getAdapter().setMessageBoxAdapterInterface(frag);
				}
			}
			catch (Throwable e) {
				Log.e("Sms", "", e);
			}
		}
	}
	
	class SmsDeleterRunnable implements Runnable {
		
		public void run() {
			// Deletes the message, then closes the menus on the UI thread
			try {
				// The row's URI is the SMS content URI with the "_id" argument appended. A
				// throwable from delete is swallowed, so the menus below are closed either way.
				parent.getContentResolver().delete(Uri.withAppendedPath(SmsHelper.Sms.CONTENT_URI,  getArguments().getString("_id")), null, null);
			}
			catch (Throwable e) {
			}
			parent.runOnUiThread(fragmentCloser);
		}
	}
}
