/*
 * A list screen fragment that shows a ListItems collection through a ListItemAdapter and passes
 * activated items to an optional click listener. On create and on each resume, updateContent
 * rebuilds every item's label against the parent, keeps the visible ones and gives that list to
 * the adapter. Taps and the YES key both go through launchAction(int). That method checks the
 * position, moves the cursor there and hands the adapter's item to the listener. onDestroy clears
 * the items and the listener.
 */
package com.garleza.ui.list;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.ui.list.items.ListItem;
import com.garleza.ui.list.items.ListItems;

import java.util.List;

public class FragmentList
		extends FragmentScreenListDynamic
{

	protected ListItems listItems = null;

	protected OnListItemClickedListener listItemClickedListener = null;

	public FragmentList()
	{
		// Leaves the items null, so updateContent does nothing until setListItems supplies a
		// collection.
		this.listItems = null;
	}

	public FragmentList(ListItemAdapter listItemAdapter, int idTitle, ListItems listItems)
	{
		super(listItemAdapter, idTitle);
		setListItems(listItems);
	}

	public FragmentList(Context context, int idTitle, ListItems listItems)
	{
		this(new ListItemAdapter(context), idTitle, listItems);
	}

	public FragmentList(ListItemAdapter listItemAdapter, int idTitle)
	{
		this(listItemAdapter, idTitle, null);
	}

	/*
	 * listItems
	 */
	public ListItems getListItems()
	{
		return this.listItems;
	}

	public void setListItems(ListItems listItems)
	{
		this.listItems = listItems;
	}

	public OnListItemClickedListener getListItemClickedListener()
	{
		return this.listItemClickedListener;
	}

	public void setListItemClickedListener(OnListItemClickedListener onListItemClickedListener)
	{
		this.listItemClickedListener = onListItemClickedListener;
	}

	/*
	 * Activity Lifecycle
	 */

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.updateContent();
	}

	@Override
	public void onResume()
	{
		// Content is rebuilt before the superclass resume runs, so the adapter already holds fresh
		// labels and visibility by then.
		this.updateContent();
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		this.setListItems(null);
		this.setListItemClickedListener(null);
		super.onDestroy();
	}

	/*
	 * OnItemClickListener
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
	{
		// Taps do nothing while the parent is in blind mode. Positions outside 0 to
		// getRealCount()-1 are also ignored.
		if ((!this.parent.isBlindMode) && (position >= 0) && (position < this.getRealCount()))
		{
			this.vibrate();
			this.launchAction(position);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id)
	{
		return super.onItemLongClick(adapter, view, position, id);
	}

	/*
	 * KeyboardInterceptor
	 */
	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyEvent)
	{
		super.handleKeyEvent(keyEvent);
		switch (keyEvent)
		{
			case YES:
				// YES activates the item under the cursor, after the superclass has handled the
				// key.
				this.launchAction(this.getIndexCursor());
				break;
			default:
		}
	}

	/*
	 * launchAction
	 */
	public void launchAction(int position)
	{
		if ((position >= 0) && (position < this.getRealCount()))
		{
			// The cursor is set before the listener runs, so the activated item is already the
			// current one when the listener is called.
			this.setIndexCursor(position);
			this.launchAction(this.getAdapter().getListItem(position));
		}
	}

	public void launchAction(ListItem listItem)
	{
		if (this.getListItemClickedListener() != null)
		{
			this.getListItemClickedListener().onListItemClicked(listItem);
		}
	}

	/*
	 * getAdapter
	 */
	public ListItemAdapter getAdapter()
	{
		return (ListItemAdapter) super.getAdapter();
	}

	/*
	 * updateContent
	 */
	public List<ListItem> buildListItems()
	{
		List<ListItem> newListItems = null;
		if (this.getListItems() != null)
		{
			// Labels are refreshed before filtering because the filter reads each item's current
			// display label.
			this.getListItems().refreshListItems(this.parent);
			newListItems = this.getListItems().getVisibleListItems(this.parent);
		}
		return newListItems;
	}

	protected void updateContent()
	{
		if (this.getListItems() != null)
		{
			// Replaces the adapter's whole list, and setListItems also notifies the adapter's
			// observers so the rows are redrawn.
			this.getAdapter().setListItems(this.buildListItems());
		}
	}

	/*
	 * OnListItemClickedListener
	 */

	public interface OnListItemClickedListener
	{

		public void onListItemClicked(ListItem listItem);
	}
}
