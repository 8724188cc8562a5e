/*
 * A reusable worker bound to one grid adapter view holder: setToCalc hands it a grid item and
 * either starts the thread or wakes it, and exec then works out the icon, label, notification
 * count and counter text size for that item. Results collect in a private GridViewThreadDatas.
 * Unless a newer request arrived during the work, they are copied into a fresh object and posted
 * to the adapter handler, with the thread id as the message code.
 */
package com.garleza.launcher.gridlauncher.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.garleza.launcher.gridlauncher.adapters.GridViewAdapter;
import com.garleza.launcher.gridlauncher.utils.GridLauncherThemeUtils;
import com.garleza.launcher.gridlauncher.utils.NotificationCounterManager;

/**
 * Thread for GridLauncher grid items, that loads the icon, label and notification count of an item and sends them to the
 * adapter handler.
 *
 */
public class GridViewThread extends WaitingThread {

	/**
	 * Scratch holder rewritten on every run; only copies of it are handed to the handler.
	 */
	private final GridViewThreadDatas gridViewThreadDatas = new GridViewThreadDatas();
	private final Context context;
	private GridItem gridItem;
	private final GridViewAdapter.GridViewAdapterHandler handler;
	private Point displaySize;

	public GridViewThread(Context context, GridViewAdapter.ViewHolder viewHolder, GridViewAdapter.GridViewAdapterHandler handler) {
		super();
		this.context = context;
		this.handler = handler;
		this.gridViewThreadDatas.viewHolder = viewHolder;
	}

	/**
	 * If the thread is busy inside exec, goNotify sets execWaiting instead of waking it, so the
	 * loop runs exec again with this new item.
	 */
	public void setToCalc(GridItem gridItem, Point displaySize) {
		this.gridItem = gridItem;
		this.displaySize = displaySize;
		if (!this.isStarted()) {
			this.start();
		} else {
			this.goNotify();
		}
	}

	@Override
	public void exec() {
		// Cleared first so that any setToCalc arriving during this run sets it again, which both
		// suppresses the stale message below and makes run call exec once more.
		this.setExecWaiting(false);
		if (this.gridItem != null) {
			// Bitmap
			Bitmap bitmap = this.gridItem.getIcon(this.context, GridLauncherThemeUtils.i().getBackground(this.context)
					& 0x00FFFFFF | 0x80000000, GridLauncherThemeUtils.i().getForeground(this.context));

			// The background color's alpha was forced to 0x80, so 0xFF336699 became 0x80336699. A
			// null icon clears the earlier bitmap in the reused holder.
			this.gridViewThreadDatas.bitmap = bitmap;
			// Label
			String label = this.gridItem.getLabel();
			// A null stored label falls back to the item's loaded label.
			if (label == null) {
				label = this.gridItem.getLoadedLabel(context);
			}
			this.gridViewThreadDatas.label = label;

			// Counter
			this.gridViewThreadDatas.numNotifications = 0;
			// Only applications get a count; other types keep the 0 set just above, which also
			// clears a count left from the previous item in this holder.
			if (this.gridItem.getType() == GridItemType.APPLICATION) {
				this.gridViewThreadDatas.numNotifications = NotificationCounterManager.i().getNotificationCount(
						gridItem);
			}

			// Notifications Text
			this.gridViewThreadDatas.notifCounterTextSize = 1.4f * GridLauncherThemeUtils.i().getGridItemTextSize(displaySize, context);

			if (!this.isExecWaiting()) {
				// Pending messages from this thread are dropped so the handler applies only the
				// latest result for this holder.
				this.handler.removeMessages((int) this.getId());
				// A new object is sent because the scratch holder is overwritten on the next run
				// while the handler may still be reading this one.
				GridViewThreadDatas datas = new GridViewThreadDatas();
				datas.viewHolder = this.gridViewThreadDatas.viewHolder;
				datas.bitmap = this.gridViewThreadDatas.bitmap;
				datas.label = this.gridViewThreadDatas.label;
				datas.numNotifications = this.gridViewThreadDatas.numNotifications;
				datas.notifCounterTextSize = this.gridViewThreadDatas.notifCounterTextSize;
				this.handler.sendMessage(this.handler.obtainMessage((int) getId(), datas));
			}
		}

	}

}
