/*
 * Shows the sender, To and Cc addresses of one message as a list, and opens a per-address action
 * screen when a row is chosen. getInstance builds the AdapterMailInfos that holds the list
 * contents. A row click and the keyboard YES event both go through displayAddress, which moves the
 * cursor and, for a real address row, pushes an ActionScreen carrying that address. ActionScreen
 * keeps the address across recreation through its saved-state bundle.
 */
package com.garleza.mails.fragments.read;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.fsck.k9.mail.Message;
import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.contextual.FragmentScreenListContextual;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.mails.R;
import com.garleza.mails.fragments.FragmentNotifyMessage;
import com.garleza.mails.fragments.ModelMail;
import com.garleza.mails.fragments.read.adapters.AdapterMailInfos;

/**
 * Fragment that displays the mail header (from, to, cc)
 * 
 */
public class FragmentDisplayMailInfos extends FragmentScreenListDynamic {

	private ModelMail mModel = null;
    private Message currentMessage;
	
	/**
	 * This constructor leaves the adapter, model and message unset; the fragment gets its list
	 * contents only through the other constructors.
	 */
	@Deprecated
	public FragmentDisplayMailInfos() {}

	/**
	 * Constructor of the class
	 * 
	 * @param adapter Adapter containing the mail header informations
	 * @param title Title of the screen
	 * @param model mail model
	 * @param currentMessage message to display
	 */
	public FragmentDisplayMailInfos(
			AdapterMailInfos adapter, 
			int title, 
			ModelMail model,
            Message currentMessage) {
		super(adapter, title);
        this.mModel = model;
        this.currentMessage = currentMessage;
	}
	
	/**
	 * Uses the fixed details title array as the screen title.
	 */
	public FragmentDisplayMailInfos(
			AdapterMailInfos adapter, 
			ModelMail model,
            Message currentMessage
	) {
		this(
				adapter, 
				R.array.garleza_mails_display_mail_details_title, 
				model, 
				currentMessage
		);
	}
	
	/**
	 * The adapter is built from the message before the fragment exists, so the list rows are
	 * computed once, from the message headers as they are at this moment.
	 */
	public static FragmentDisplayMailInfos getInstance(
			Context context,
			ModelMail model,
            Message currentMessage
	){
		AdapterMailInfos adapter = new AdapterMailInfos(context, currentMessage);
		return new FragmentDisplayMailInfos(
				adapter, 
				model,
                currentMessage
		);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Sets a 5-pixel gap between rows once the base class has created the list view.
		listViewMenu.setDividerHeight(5);
		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		displayAddress(position);
	}
	
	@Override
	public int getRealCount() {
		return ((AdapterMailInfos)mAdapter).getRealCount();
	}
	
	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum eventEnum){
		// The base class handles every event first; only YES also opens the address under the
		// current cursor.
		super.handleKeyEvent(eventEnum);
        switch (eventEnum){
		case YES :
			displayAddress(getIndexCursor());
			break;
		default :
			break;
		}
	}

    /**
     * For an index past the adapter's real count, getEmail returns an empty string, so padding
     * rows do nothing. Rows whose address equals the localized From, To or Cc label are the
     * section rows the adapter inserts, so they are skipped as well. For example, with one sender,
     * index 0 is the From label and index 1 opens the sender.
     */
    public void displayAddress(int index) {
		this.setIndexCursor(index);
		String address = ((AdapterMailInfos)mAdapter).getEmail(index);
		if (!address.equalsIgnoreCase("") &&  !address.equalsIgnoreCase(parent.getString(R.string.message_compose_quote_header_from)) &&  
				!address.equalsIgnoreCase(parent.getString(R.string.message_compose_quote_header_to)) &&  
				!address.equalsIgnoreCase(parent.getString(R.string.message_compose_quote_header_cc)))
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new ActionScreen(address), true);
	}
	
	
	public static class ActionScreen extends FragmentScreenListContextual {

		private static final String STATE_ADDRESS = "address";

		private String address;
		
		/**
		 * This path is used on recreation: address starts null and is then restored from the saved
		 * bundle in onCreate.
		 */
		public ActionScreen() {
			this(null);
		}
		
		public ActionScreen(String address) {
			super(R.array.garleza_mails_menu_recipient_option, R.layout.layout_list_item, R.array.garleza_mails_title_recipient_option);
			this.address = address;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// A saved value overrides the constructor value, so a recreated screen keeps the
			// address it was opened for.
			if (savedInstanceState != null) {
				address = savedInstanceState.getString(STATE_ADDRESS);
			}
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putString(STATE_ADDRESS, address);
		}
		
	    @Override
		public boolean isAutoFillList() {
			return true;
		}

	    @Override
		public void onActivityResult(int requestCode, int resultCode, Intent data){
			switch (requestCode) {
			default:
				return;
			}
		}
		
	    public void add_to_contact() {
			// The address travels in the "email" extra. It is null if the screen came from the
			// no-argument constructor and was never restored.
			Intent i = new Intent("com.garleza.action.ADD_MAIL_TO_CONTACT");
			i.putExtra("email", address);
			startActivityForResult(i, 0);
		}
	    
	    public void display() {
	    	launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentNotifyMessage(address), true);
	    }
	}
}
