/*
 * Flattens a message's From, To and Cc addresses into one list of rows, with a label row before
 * each non-empty group. The constructor builds the list once. getItem formats each row as the
 * friendly name plus the raw address, getEmail returns the raw address, and getCount pads the list
 * with blank rows after the real entries. Callers tell label rows from real addresses by comparing
 * getEmail with the same localized label strings.
 */
package com.garleza.mails.fragments.read.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fsck.k9.mail.Address;
import com.fsck.k9.mail.Message;
import com.fsck.k9.mail.MessagingException;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.mails.R;
import com.garleza.textsize.TextSizeWrapper;

import java.util.ArrayList;

/**
 * Adapter that add mail header information (from, to, cc) to a list
 * 
 */
public class AdapterMailInfos extends ListAbstractAdapter {

	private ArrayList<Address> addresses  ;
	private Message currentMessage;
	
	public AdapterMailInfos(Context c, Message currentMessage) {
		this(c, R.layout.content_list_item, currentMessage);
	}

	/**
	 * Constructor of the class. Init the list of addresses
	 * 
	 * @param c application context
	 * @param layout layout to use
	 * @param currentMessage message to display the header
	 */
	public AdapterMailInfos(Context c, int layout, Message currentMessage) {
		super(c, layout);
		this.currentMessage = currentMessage;
		addresses = new ArrayList<Address>();

		Address[] fromAddresses = this.currentMessage.getFrom();

		// A label row is an Address built from the localized From string, so it takes a list
		// position like a real address. For example, one sender and two To recipients give: 0 From
		// label, 1 sender, 2 To label, 3 and 4 recipients.
		if (fromAddresses != null && fromAddresses.length > 0) {
			addresses.add(new Address(c.getResources().getString(R.string.message_compose_quote_header_from)));
		}

		for (Address address : fromAddresses) {
			addresses.add(address);
		}

		// A MessagingException here is only logged and leaves out the To group; the Cc group is
		// still tried.
		try {
			Address[] toAddresses = this.currentMessage.getRecipients(Message.RecipientType.TO);

			if (toAddresses != null && toAddresses.length > 0) {
				addresses.add(new Address(c.getResources().getString(R.string.message_compose_quote_header_to)));
			}

			for (Address address : toAddresses) {
				addresses.add(address);
			}

		} catch (MessagingException e) {
			Log.e("DisplayMailDetailsAdapter", "MessagingException while getting toAddresses : " + e);

		}


		try {
			Address[] ccAddresses = this.currentMessage.getRecipients(Message.RecipientType.CC);

			if (ccAddresses != null && ccAddresses.length > 0) {
				addresses.add(new Address(c.getResources().getString(R.string.message_compose_quote_header_cc)));
			}

			for (Address address : ccAddresses) {
				addresses.add(address);
			}

		} catch (MessagingException e) {
			Log.e("DisplayMailDetailsAdapter", "MessagingException while getting ccAddresses : " + e);
		}

	}

	@Override
	public int getCount() {
		// Thirty blank rows follow the real entries whenever there is at least one, and an empty
		// list reports zero. For example, 5 addresses give a count of 35, and getView draws
		// positions 5 to 34 blank.
		return getRealCount()>0?getRealCount() + 30:0;
	}

	@Override
	public Object getItem(int position) {
		String res = "";
		// Positions past the real count return an empty string.
		if (addresses != null && position < getRealCount()) {
			Address address = addresses.get(position);
			res = ""+address.toFriendly();
			String address2 = address.getAddress();

			// The raw address is added after " - " only when it differs, ignoring case, from the
			// friendly text, so an address with no separate display name is shown once.
			if(address2!=null && !res.equalsIgnoreCase(address2)) {
				res +=" - " +  address2;
			}
		}
		return res;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(mItemLayout, null);
			holder = new ViewHolder();
			holder.content = (TextView) convertView.findViewById(R.id.content_list_body);
			holder.content.setTextSize(TextSizeWrapper.getTextSize(0));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			if (holder.textSize != TextSizeWrapper.getTextSize(0)) {
				convertView = mInflater.inflate(mItemLayout, null);
				holder = new ViewHolder();
				holder.content = (TextView) convertView.findViewById(R.id.content_list_body);
				holder.content.setTextSize(TextSizeWrapper.getTextSize(0));

				convertView.setTag(holder);
			}
		}

		// Padding rows get empty text and lose their item states; real rows get the formatted
		// text.
		if (position < getRealCount()) {
			holder.content.setText((String)getItem(position));
			setStatesOnItem(holder.content);
		} else {
			holder.content.setText("");
			removeStatesOnItem(holder.content);
		}

		// body
		if (position < getRealCount()) {
			setStatesOnItem(holder.content);
		}
		return convertView;
	}

	@Override
	public int getRealCount(){
		return addresses == null ? 0: addresses.size();
	}

	public String getEmail(int position){
		// Returns an empty string past the real count, which displayAddress treats as nothing to
		// act on.
		return addresses != null && position < getRealCount() ? addresses.get(position).getAddress():"";
	}

	static class ViewHolder {
		TextView content;
		float textSize = 0.0F;
	}

}
