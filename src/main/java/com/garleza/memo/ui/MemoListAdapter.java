/*
 * Supplies memo descriptions to a list screen. setContent swaps in the memo list and notifies the
 * view. getCount reports 30 extra rows beyond the real memos whenever there is at least one, and
 * the per-row accessors return null or an empty string for those positions. getView reuses row
 * views through a ViewHolder and re-inflates them when the shared text size has changed.
 */
package com.garleza.memo.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.memo.R;
import com.garleza.textsize.TextSizeWrapper;

import java.util.ArrayList;

public class MemoListAdapter extends ListAbstractAdapter {

	/**
	 * Caches a row's text view together with the text size it was built with.
	 */
	static class ViewHolder {
		TextViewList content;
		float textSize = 0;
	}

	private ArrayList<MemoInformation> memos = new ArrayList<MemoInformation>();

	public MemoListAdapter(Context context, int itemLayout) {
		super(context, itemLayout);
	}

	public void setContent(ArrayList<MemoInformation> utterancesList) {
		memos = utterancesList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Three memos yield 33 rows, and rows 3 to 32 get no memo text; an empty list yields 0.
		return (getRealCount() > 0) ? (getRealCount() + 30) : 0;
	}

	public String getDesc(int position) {
		String result = null;
		if (position < getRealCount()) {
			result = memos.get(position).getDesc();
		}
		return result;
	}

	@Override
	public Object getItem(int position) {
		// Returns the spoken description, or "" for a padding row.
		String result = "";
		if (position < getRealCount()) {
			result = memos.get(position).getDescAudio();
		}
		return result;
	}

	/**
	 * Return the view displaying the element at position "position".
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(mItemLayout, null);
			holder = new ViewHolder();
			holder.content = (TextViewList)convertView.findViewById(R.id.garleza_memo_content_list_body);
			holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
			holder.textSize = TextSizeWrapper.getTextSize(0);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder)convertView.getTag();
			// The view is inflated again if the text size has changed
			if (holder.textSize != TextSizeWrapper.getTextSize(0)) {
				convertView = mInflater.inflate(mItemLayout, null);
				holder = new ViewHolder();
				holder.content = (TextViewList)convertView.findViewById(R.id.garleza_memo_content_list_body);
				holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
				holder.textSize = TextSizeWrapper.getTextSize(0);
				convertView.setTag(holder);
			}
		}

		String display = getDesc(position);
		holder.content.setText(display);
		return convertView;
	}

	@Override
	public int getRealCount() {
		int nb = 0;
		// Any failure while reading the list, including a null list passed to setContent, counts
		// as zero memos.
		try {
			nb = memos.size();
		} catch (Throwable t) {

		}
		return nb;
	}

	@Override
	public boolean isEmpty() {
		return (getRealCount() == 0);
	}
}
