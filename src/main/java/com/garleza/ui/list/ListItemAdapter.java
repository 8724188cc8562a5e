/*
 * An adapter that renders ListItem objects into rows of layout_list_item, using each item's
 * already built label. getView reuses rows through a ViewHolder tag and applies the current global
 * text size. A row with an item gets its display label, its item states and the item's optional
 * ViewUpdater; a row without one is blanked. getItem returns the read label rather than the item,
 * and getRealCount counts only the real items.
 */
package com.garleza.ui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.minigames.R;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.ui.list.items.ListItem;
import com.garleza.ui.list.items.ViewUpdater;

import java.util.List;

public class ListItemAdapter
		extends
		ListAbstractAdapter
{

	/*
	 * ViewHolder
	 */

	static class ViewHolder
	{
		TextView content;
		float textSize = 0f;
	}

	/*
	 * Attributes
	 */
	protected List<ListItem> listItems = null;

	/*
	 * Constructeur
	 */
	public ListItemAdapter(Context context)
	{
		super(context, R.layout.layout_list_item);
	}

	/*
	 * listItems
	 */
	public List<ListItem> getListItems()
	{
		return this.listItems;
	}

	public void setListItems(List<ListItem> listItems)
	{
		this.listItems = listItems;
		this.notifyDataSetChanged();
	}

	/*
	 * G&S ListItem
	 */
	public ListItem getListItem(int position)
	{
		// Returns null for a null list or an out-of-range position, and getView then draws an
		// empty row.
		return ((this.listItems != null) && (position >= 0) && (position < this.listItems.size())) ? this.listItems.get(position) : null;
	}

	/*
	 * Labels (Display, Read)
	 */

	public String getDisplayLabel(int position)
	{
		ListItem listItem = this.getListItem(position);
		return (listItem != null) ? listItem.getLabel().getDisplayLabel() : null;
	}

	public String getReadLabel(int position)
	{
		ListItem listItem = this.getListItem(position);
		return (listItem != null) ? listItem.getLabel().getReadLabel() : null;
	}

	/*
	 * get*
	 */

	@Override
	public Object getItem(int position)
	{
		return this.getReadLabel(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The text size is applied to recycled rows as well, so a change in the global size shows
		// on the next bind.
		float newTextSize = TextSizeWrapper.getTextSize();
		ViewHolder viewHolder;
		if (convertView == null)
		{
			convertView = this.mInflater.inflate(this.mItemLayout, null);
			viewHolder = new ViewHolder();
			viewHolder.content = (TextView) convertView.findViewById(R.id.listScreenItem);
		}
		else
		{
			// A recycled row carries the holder stored by setTag further down.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.textSize = newTextSize;
		viewHolder.content.setTextSize(newTextSize);
		convertView.setTag(viewHolder);
		String label = this.getDisplayLabel(position);
		if (label != null)
		{
			viewHolder.content.setText(label);
			this.setStatesOnItem(viewHolder.content);
			// A non-null label means getListItem found an item at this position, so this call
			// never runs on a missing item.
			ViewUpdater viewUpdater = this.getListItem(position).getViewUpdater();
			if (viewUpdater != null)
			{
				viewUpdater.updateView(this.mContext, viewHolder.content);
			}
		}
		else
		{
			// Rows without an item lose their states and text, so a recycled view keeps nothing
			// from its last item.
			this.removeStatesOnItem(viewHolder.content);
			viewHolder.content.setText("");
		}
		return convertView;
	}

	@Override
	public int getRealCount()
	{
		return (this.listItems != null) ? this.listItems.size() : 0;
	}

}
