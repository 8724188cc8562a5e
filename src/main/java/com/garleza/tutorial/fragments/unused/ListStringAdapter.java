/*
 * Feeds a list of plain string labels into the list screen. Item views are recycled unless the
 * global text size has changed since a view was built. Before setContent, or with a null list, the
 * real count is 0.
 */
package com.garleza.tutorial.fragments.unused;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.settings.R;
import com.garleza.textsize.TextSizeWrapper;

import java.util.List;

public class ListStringAdapter extends ListAbstractAdapter {

	private List<String> itemLabels = null;

	public ListStringAdapter(Context context) {
		super(context, R.layout.layout_list_item);
	}

	public void setContent(List<String> itemLabels) {
		this.itemLabels = itemLabels;
		notifyDataSetChanged();
	}

	public String getItemLabel(int position) {
		// Positions at or past the real count give null instead of reading the list.
		return position < getRealCount() ? itemLabels.get(position) : null;
	}

	@Override
	public Object getItem(int position) {
		String itemLabel = getItemLabel(position);
		// A null label becomes an empty string, so callers always get a non-null item.
		return (itemLabel == null) ? "" : itemLabel;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(mItemLayout, null);
			holder = new ViewHolder();
			holder.content = (TextViewList) convertView.findViewById(R.id.listScreenItem);
			holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
			holder.textSize = TextSizeWrapper.getTextSize(0);
			convertView.setTag(holder);
		} else {
			// Update
			holder = (ViewHolder) convertView.getTag();
			// The holder remembers the size it was built with. Comparing that to the current size
			// catches a zoom change, and then the recycled view is replaced rather than resized.
			if (holder.textSize != TextSizeWrapper.getTextSize(0)) {
				// Text size changed: inflate a fresh item
				convertView = mInflater.inflate(mItemLayout, null);
				holder = new ViewHolder();
				holder.content = (TextViewList) convertView.findViewById(R.id.listScreenItem);
				holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
				holder.textSize = TextSizeWrapper.getTextSize(0);
				convertView.setTag(holder);
			}
		}

		String itemString = getItemLabel(position);
		if (itemString == null) {
			// Placeholder label on position 19 when the list is short
			if (getRealCount() < 5) {
				if (position == 19) itemString = "Ninja !!";
			}
		}
		if (itemString != null) {
			holder.content.setText(itemString);
			setStatesOnItem(holder.content);
		} else {
			// Rows with no label lose their states and show empty text, so a recycled view keeps
			// nothing from its previous row.
			removeStatesOnItem(holder.content);
			holder.content.setText("");
		}

		return convertView;
	}

	@Override
	public int getRealCount() {
		int size = 0;
		try {
			// A null list throws here and is caught, leaving size 0.
			size = itemLabels.size();
		} catch (Throwable t) {
		}
		return size;
	}

	@Override
	public boolean isEmpty() {
		return getRealCount() == 0;
	}

	@Override
	public void setZoom(float mScaleFactor) {
		TextSizeWrapper.changeZoomCoefficient(mScaleFactor);
		// Refreshing makes getView see the new size and rebuild its items.
		notifyDataSetChanged();
	}

	static class ViewHolder {

		TextViewList content;
		float textSize = 0;
	}

}
