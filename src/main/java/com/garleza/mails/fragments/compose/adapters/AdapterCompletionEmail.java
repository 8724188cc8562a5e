package com.garleza.mails.fragments.compose.adapters;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.mails.R;
import com.garleza.textsize.TextSizeWrapper;

import java.util.ArrayList;

/**
 * Adapter for the completion list structure
 *
 */
public class AdapterCompletionEmail extends ListAbstractAdapter {

	/**
	 * Pairs of (first, second); second is shown in parentheses after first when present. Null
	 * means an empty list.
	 */
	private ArrayList<Pair<String, String>> list;

	/**
	 * Constructor with fields and layout instantiation
	 */
	public AdapterCompletionEmail(Context context, ArrayList<Pair<String, String>> list) {
		super(context, R.layout.content_list_item);
		this.list = list;
	}

	/**
	 * Scrolls the first item when it is wider than the list so that its end stays visible.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(mItemLayout, null);
			holder = new ViewHolder();
			holder.email = (TextViewList) convertView.findViewById(R.id.content_list_body);
			holder.email.setTextSize(TextSizeWrapper.getTextSize(0));
			holder.textSize = TextSizeWrapper.getTextSize(0);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row is reused only if it was built with the current text size. Otherwise
			// a fresh row is inflated so that a size change takes effect.
			if (holder.textSize != TextSizeWrapper.getTextSize(0)) {
				convertView = mInflater.inflate(mItemLayout, null);
				holder = new ViewHolder();
				holder.email = (TextViewList) convertView.findViewById(R.id.content_list_body);
				holder.email.setTextSize(TextSizeWrapper.getTextSize(0));
				holder.textSize = TextSizeWrapper.getTextSize(0);
				convertView.setTag(holder);
			}
		}

		try {
			if (position < getRealCount()) {
				String display = "";
				// Only the first row carries the "> " marker.
				if (position == 0) display = display + "> ";

				Pair<String, String> pair = list.get(position);
				// ("Ann", "ann@x") shows "Ann(ann@x)". A null or empty second shows "Ann".
				display = display + pair.first + (((pair.second)!=null&&!pair.second.equals("")) ? "(" + pair.second + ")" : "");

				holder.email.setText(display);
				setStatesOnItem(holder.email);
			}
			else {
				holder.email.setText("");
				removeStatesOnItem(holder.email);
			}
		} catch (Throwable tout) {
			holder.email.setText("");
			removeStatesOnItem(holder.email);
		}

		// remove recent animations
		holder.email.animate().cancel();

		if (position == 0) {
			// scroll the first item if it is wider than the list
			int widthReference = parent.getMeasuredWidth();
			float textViewWidth = getTextViewWidth(holder.email);
			if (textViewWidth > widthReference) {
				// Scrolls so the text end sits at 90% of the list width. With text 500 and list
				// 400: 500 - 360 = 140.
				int scrollX = Math.round(textViewWidth-widthReference*0.9f);
				holder.email.setScrollX(scrollX);
			}
			else {
				// Reset, since a recycled row may still hold an earlier scroll.
				holder.email.setScrollX(0);
			}
		}
		else {
			// Reset, since a recycled row may still hold the first row's scroll.
			holder.email.setScrollX(0);
		}

		return convertView;
	}

	/*
	 * (non-Javadoc)
	 * @see com.garleza.display.screen.list.adapters.ListAbstractAdapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		Object o = "";
		// Positions past the list, or a failed lookup, yield "".
		if (position < getRealCount()) {
			try {
				o = list.get(position).first;
			}
			catch (Exception e) {
			}
		}
		return o;
	}

	/*
	 * (non-Javadoc)
	 * @see com.garleza.display.screen.list.adapters.ListAbstractAdapter#getRealCount()
	 */
	@Override
	public int getRealCount() {
		if(list != null) {
			return list.size();
		}
		else {
			return 0;
		}
	}

	/**
	 * set list of completion item
	 */
	public void setList(ArrayList<Pair<String, String>> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * get list from completion item
	 * @return list
	 */
	public ArrayList<Pair<String, String>> getList() {
		return this.list;
	}

	/**
	 * Find the view width for a view
	 * @param view The View requested
	 * @return its width
	 */
	protected int getTextViewWidth(TextView view) {
		int textViewWidth = 0;
		if (view != null) {
			float textWidth = view.getPaint().measureText(view.getText().toString());
			int leftOffset = view.getLeft();

			View v = null;
			ViewParent parent = view.getParent();
			// Sums getLeft() up every View ancestor, so the result includes the row's horizontal
			// offset from the root. The walk stops at the first parent that is not a View.
			while (parent != null) {
				if (parent instanceof View) {
					v = (View) parent;
					leftOffset += v.getLeft();
					parent = v.getParent();
				}
				else {
					parent = null;
				}
			}
			textViewWidth = (int) (leftOffset + textWidth + view.getPaddingLeft() + view.getPaddingRight());
		}
		return textViewWidth;
	}

	/**
	 * Holder for display elements
	 */
	static class ViewHolder {
		TextViewList email;
		/**
		 * Size the row was built with, compared on reuse.
		 */
		float textSize = 0;
	}

}
