/*
 * Shows each address in a caller-owned list by contact name, in a spoken form from getItem and a
 * display form in the row view. The field holds the same list object the caller passed, so
 * deleteElement also changes the caller's list. A position at or past the list size gives an empty
 * string and a blank row with its item states removed.
 */
package com.garleza.sms.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.sms.R;
import com.garleza.sms.utilities.SmsHelper;
import com.garleza.textsize.TextSizeWrapper;

import java.util.ArrayList;

/**
 * The recipients of a message being written, by contact name; an entry can be removed.
 */
public class RecipientAdapter extends ListAbstractAdapter {
	/**
	 * Shared with the caller and never copied; changes on either side show here.
	 */
	private final ArrayList<String> recipients;

	public RecipientAdapter(Context context, int resource, ArrayList<String> recipients) {
		super(context, resource);
		this.recipients = recipients;
	}

	@Override
	public int getRealCount() {
		return recipients.size();
	}

	/**
	 * The spoken form of the recipient at this position.
	 */
	@Override
	public Object getItem(int position) {
		// The false flag asks getNameByNum for the read form of the name, while getView passes
		// true for the display form.
		return position < recipients.size() ? SmsHelper.getNameByNum(recipients.get(position), mContext, false) : "";
	}

	public void deleteElement(int position) {
		// An out-of-range position is ignored; this method does not refresh the list view.
		if (position >= 0 && position < recipients.size()) recipients.remove(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when there is no recycled view to reuse.
		if (convertView == null) convertView = mInflater.inflate(mItemLayout, null);
		TextViewList text = (TextViewList) convertView.findViewById(R.id.garleza_sms_content_list_body);
		text.setTextSize(TextSizeWrapper.getTextSize(0));
		if (position < recipients.size()) {
			text.setText(SmsHelper.getNameByNum(recipients.get(position), mContext, true));
			setStatesOnItem(text);
		} else {
			// A recycled view may still hold an earlier name and its states, so a blank row clears
			// both.
			text.setText("");
			removeStatesOnItem(text);
		}
		return convertView;
	}
}
