package com.garleza.gps.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.gps.R;
import com.garleza.gps.fragments.FragmentListShortcutsGPS;
import com.garleza.gps.fragments.FragmentListShortcutsGPS.BrowserShortcut;
import com.garleza.textsize.TextSizeWrapper;

import java.util.ArrayList;

/**
 * Extends abstract list adapter to display shortcuts
 * with key and description on two lines
 * 
 *
 */
public class ShortcutsAdapter extends ListAbstractAdapter {

	/**
	 * Browser shortcuts content
	 */
	private ArrayList<FragmentListShortcutsGPS.BrowserShortcut> shortcuts = null;

	/**
	 * Android context
	 */
	private Context context = null;

	
	/**
	 * Constructor
	 * 
	 * @param context Android context
	 * @param res Item layout
	 */
	public ShortcutsAdapter(Context context, int res) {
		super(context, res);
		this.context = context;
	}

	/**
	 * Set list data
	 * 
	 * @param shortcuts Shortcuts content
	 * 
	 */
	public void setContent(final ArrayList<BrowserShortcut> shortcuts) {
		// The list is kept by reference, not copied. Null is accepted and counts as no content.
		this.shortcuts = shortcuts;
		notifyDataSetChanged();
	}

	/**
	 * Get the shortcut at the given index
	 * 
	 * @return shortcut, or null if the index is outside the real content
	 * 
	 */
	public BrowserShortcut getShortcut(final int index) {
		BrowserShortcut ret = null;
		// Negative indexes and padding rows (5..34 with 5 shortcuts) return null, which getItem
		// and getView render as blank rows.
		if (index >= 0 && index < getRealCount()) {
			ret = shortcuts.get(index);
		}
		return ret;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {

		// Add 30 empty elements after the real content
		int result = 0;
		if (getRealCount() > 0) {
			// Pads 30 blank rows after the real content, e.g. 5 shortcuts give 35 rows. An empty
			// or unset list gives 0 rows, not 30.
			result = getRealCount() + 30;
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(final int index) {

		// First and second items, dedicated to long and short press on heads et
		// buttons
		// First item : double click (of long await on the heads set button)
		// Second item : short click (on heads set button)
		// Other items : key and description only

		BrowserShortcut item = getShortcut(index);

		// Padding rows yield an empty string, never null.
		String ret = "";
		if (item != null) {
			// Rows 0 and 1 get the extra headset-button text. The read text uses keyRead and
			// descriptionRead, while getView shows key and description.
			if (index == 0) {
				ret = item.getKeyRead()
						+ " "
						+ context.getResources().getString(
								R.string.garleza_gps_or_double_ckick_heaset_button)
						+ ", " + item.getDescriptionRead();
			} else if (index == 1) {
				ret = item.getKeyRead()
						+ " "
						+ context.getResources().getString(
								R.string.garleza_gps_or_ckick_heaset_button)
						+ ", " + item.getDescriptionRead();
			} else {
				ret = item.getKeyRead() + ", " + item.getDescriptionRead();
			}
		}

		return ret;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(mItemLayout, null);

			holder = new ViewHolder();
			holder.key = (TextViewList) convertView
					.findViewById(R.id.garleza_gps_content_list_keylabel);
			holder.key.setTextSize(TextSizeWrapper.getTextSize(0));

			holder.description = (TextViewList) convertView
					.findViewById(R.id.garleza_gps_content_list_keydesc);
			holder.description.setTextSize(TextSizeWrapper
					.getTextSize(0));

			// The size is stored in the holder so a recycled view inflated at an older text size
			// can be detected below.
			holder.textSize = TextSizeWrapper.getTextSize(0);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// check is text size is uptodate
			if (holder.textSize != TextSizeWrapper.getTextSize(0)) {
				// A stale recycled view is not resized in place. A fresh view and holder are
				// inflated instead, and the old one is dropped.
				convertView = mInflater.inflate(mItemLayout, null);

				holder = new ViewHolder();
				holder.key = (TextViewList) convertView
						.findViewById(R.id.garleza_gps_content_list_keylabel);
				holder.key.setTextSize(TextSizeWrapper.getTextSize(0));

				holder.description = (TextViewList) convertView
						.findViewById(R.id.garleza_gps_content_list_keydesc);
				holder.description.setTextSize(TextSizeWrapper
						.getTextSize(0));

				holder.textSize = TextSizeWrapper.getTextSize(0);

				convertView.setTag(holder);
			}
		}

		// Check if index if before or after real content
		BrowserShortcut item = getShortcut(index);

		// Set content
		if (item != null) {
			// Labels for rows 0 and 1 must match the spoken text built in getItem.
			if (index == 1) {
				holder.key.setText(item.getKey()
						+ " "
						+ context.getResources().getString(
								R.string.garleza_gps_or_ckick_heaset_button));
			} else if (index == 0) {
				holder.key
						.setText(item.getKey()
								+ " "
								+ context
										.getResources()
										.getString(
												R.string.garleza_gps_or_double_ckick_heaset_button));
			} else {
				holder.key.setText(item.getKey());
			}
			setStatesOnItem(holder.key);

			holder.description.setText(item.getDescription());
			setStatesOnItem(holder.description);
		} else {

			holder.key.setText("");
			// Blank rows lose their item states so they do not keep the look of the shortcut last
			// bound to the recycled view.
			removeStatesOnItem(holder.key);

			holder.description.setText("");
			removeStatesOnItem(holder.description);
		}

		return convertView;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.garleza.display.screen.list.adapters.ListAbstractAdapter#getRealCount
	 * ()
	 */
	@Override
	public int getRealCount() {
		int result = 0;
		if (shortcuts != null) {
			result = shortcuts.size();
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.garleza.display.screen.list.adapters.ListAbstractAdapter#isEmpty()
	 */
	@Override
	public boolean isEmpty() {
		// Empty is judged on the real content only, ignoring the padding rows.
		return (getRealCount() == 0);
	}
	/**
	 * Class use to display an item in the list
	 * 
	 * 
	 */
	static class ViewHolder {

		/**
		 * TextView for the key
		 */
		TextViewList key;

		/**
		 * TextView for the description
		 */
		TextViewList description;

		/**
		 * Text size
		 */
		float textSize = 0;
	}
}
