/*
 * Supplies a list screen with items whose text is a string resource, optionally prefixed by the
 * item's extendedText. Both the displayed and the spoken text come from the same
 * IncomingCallAdapterItem.getText call, using the adapter's context, and a position outside the
 * list yields an empty string.
 */
package com.garleza.callscreen.adapters;

import android.content.Context;
import android.text.TextUtils;

import com.garleza.display.screen.list.adapters.ListAbstractAdapterBasic;

import java.util.ArrayList;

public class IncomingCallAdapter extends ListAbstractAdapterBasic {
	private ArrayList<IncomingCallAdapterItem> listItems;

	public IncomingCallAdapter(Context context,
			ArrayList<IncomingCallAdapterItem> listItems) {
		super(context);
		this.listItems = listItems;
	}

	@Override
	protected String getDisplayText(int position, ViewHolder holder) {
		// Out-of-range positions give an empty string; for example, extendedText "* " in front of
		// resource text S shows "* S".
		return position >=0 && position < listItems.size() ? listItems.get(position).getText(mContext) : "";
	}

	@Override
	protected String getReadText(int position) {
		return position >=0 && position < listItems.size() ? listItems.get(position).getText(mContext) : "";
	}

	@Override
	public int getRealCount() {
		return listItems != null ? listItems.size() : 0;
	}
	
	public IncomingCallAdapterItem getIncomingCallAdapterItem(int position) {
		// Returns null for an out-of-range position, so callers such as the preference fragment
		// must check the result.
		return position >=0 && position < listItems.size() ? listItems.get(position) : null;
	}
	public static class IncomingCallAdapterItem {
		public int resId = 0;
		public String extendedText = null;
		
		public IncomingCallAdapterItem(int resId, String extendedText) {
			this.resId = resId;
			this.extendedText = extendedText;
		}
		
		public String getText(Context context) {
			String t = context.getString(resId);
			if (!TextUtils.isEmpty(extendedText))
				t = extendedText + t;
			return t;
		}
	}

}
