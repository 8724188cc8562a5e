/*
 * Feeds a list screen with grid items, showing each item's label in a row and keeping a
 * word-prefix filter over the full item list. setContent stores the full list, and
 * updateListFroFilterUpdate swaps the shown list for a filtered one built from it. Each recycled
 * row holder owns a ListAppsThread that getView retargets to the row's item. The handler writes a
 * label back into a holder's text view. Every thread created is kept so terminateThreads can stop
 * the started ones and then forget all of them.
 */
package com.garleza.launcher.gridlauncher.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.launcher.R;
import com.garleza.launcher.gridlauncher.model.GridItem;
import com.garleza.launcher.gridlauncher.model.ListAppsThread;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.ui.span.GarlezaImageDrawableManager;

import java.util.ArrayList;
import java.util.List;

public class ListAppsAdapter extends ListAbstractAdapter {
	private List<GridItem> allContent;
	private List<GridItem> currentContent;
	/**
	 * Reused buffer for filter results, cleared rather than replaced on each non-empty filter, so
	 * the list currentContent points at changes with the next filter call.
	 */
	private List<GridItem> filterredContent;
	/**
	 * Every thread getView creates, kept so terminateThreads can reach them after their holders
	 * are recycled.
	 */
	private final List<ListAppsThread> listAppsThreads;
	final GarlezaImageDrawableManager garlezaImageDrawableManager;

	public ListAppsAdapter(Context context, GarlezaImageDrawableManager garlezaImageDrawableManager) {
		super(context, R.layout.garleza_launcher_content_list_item_with_icon);
		listAppsThreads = new ArrayList<ListAppsThread>();
		this.garlezaImageDrawableManager = garlezaImageDrawableManager;
	}

	@Override
	public Object getItem(int position) {
		String s = null;

		// Out-of-range positions, such as the padding rows added by getCount, and null labels both
		// give an empty string rather than null.
		if (currentContent != null && position >= 0 && position < currentContent.size()) {
			s = currentContent.get(position).getGoodLabel(mContext);
		}
		return s == null ? "" : s;
	}

	public void setContent(List<GridItem> content) {
		allContent = content;
		currentContent = content;
		notifyDataSetChanged();
	}

	public List<GridItem> getContent() {
		return currentContent;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {

		ViewHolder holder;
		if (view == null) {

			view = mInflater.inflate(mItemLayout, null);

			holder = new ViewHolder();
			holder.content = (TextViewList) view.findViewById(R.id.garleza_launcher_content_list_body_with_icon);
			holder.content.setTextSize(TextSizeWrapper.getTextSize());
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// A recycled row keeps the size it had when it was inflated, so it is checked on every
		// bind in case TextSizeWrapper now returns another size.
		if (holder.content.getTextSize() != TextSizeWrapper.getTextSize()) {
			holder.content.setTextSize(TextSizeWrapper.getTextSize());
		}

		if (position >= 0 && position < currentContent.size()) {
			holder.content.setText("    " + currentContent.get(position).getGoodLabel(mContext));

			// A new thread is made only when the holder has none or its thread has terminated;
			// otherwise the existing thread is pointed at this row's item.
			if (holder.thread == null || holder.thread.isTerminate()) {
				holder.thread = new ListAppsThread(mContext, holder, garlezaImageDrawableManager, new ListAppsAdapterHandler());
				listAppsThreads.add(holder.thread);
			}

			holder.thread.setToCalc(currentContent.get(position));

		} else {
			// Padding rows past the real items are blanked, and the holder's thread is given null
			// instead of an item.
			holder.content.setText("");
			if (holder.thread != null) {
				holder.thread.setToCalc(null);
			}
		}

		setStatesOnItem(holder.content);
		setStatesOnItem(view);

		return view;
	}

	@Override
	public int getRealCount() {
		return currentContent != null ? currentContent.size() : 0;
	}

	@Override
	public int getCount() {
		int ret;
		if (getRealCount() > 0) {
			// pads the list with 30 extra rows past the real items
			ret = getRealCount() + 30;
		} else {
			ret = 0;
		}
		return ret;
	}

	/**
	 * An empty or null filter restores the full list. Otherwise an item is kept when any
	 * space-separated word of its label starts with the lowercased filter. For example, filter
	 * "Ca" becomes "ca" and matches "Google Camera" through "camera", but it does not match
	 * "Maps".
	 */
	public void updateListFroFilterUpdate(String filter) {
		if (TextUtils.isEmpty(filter)) {
			currentContent = allContent;
		} else {
			if (filterredContent == null) {
				filterredContent = new ArrayList<GridItem>();
			} else {
				filterredContent.clear();
			}

			filter = filter.toLowerCase();
			for (GridItem gridItem : allContent) {
				String label = gridItem.getGoodLabel(mContext);
				if (label != null) {
					String[] splittedLabel = label.split(" ");
					for (String str : splittedLabel) {
						str = str.trim().toLowerCase();
						if (str.startsWith(filter)) {
							// A label such as "Car Care" matches on two words, so this check keeps
							// the item from being added twice.
							if (!filterredContent.contains(gridItem)) {
								filterredContent.add(gridItem);
							}
						}
					}
				}

			}

			currentContent = filterredContent;
		}

		notifyDataSetChanged();

	}

	public static class ViewHolder {
		TextView content;
		ListAppsThread thread;
	}

	public static class ListAppsAdapterHandler extends Handler {

		@Override
		public void dispatchMessage(Message msg) {
			if (msg.obj != null) {
				if (msg.obj instanceof Pair) {
					@SuppressWarnings("unchecked")
					Pair<ViewHolder, CharSequence> pair = (Pair<ViewHolder, CharSequence>) msg.obj;
					ViewHolder viewHolder = pair.first;
					CharSequence label = pair.second;
					if (viewHolder.content.getText() != null && !viewHolder.content.getText().equals(label)) {
						viewHolder.content.setText(label);
					}
				}
			}
		}
	}

	/**
	 * Only threads that report being started are terminated, but the list is cleared of all of
	 * them.
	 */
	public void terminateThreads() {
		for (ListAppsThread listAppsThread : listAppsThreads) {
			if (listAppsThread.isStarted()) {
				listAppsThread.terminate();
			}
		}
		listAppsThreads.clear();
	}

}
