/*
 * The list counterpart of the grid worker. Each run turns the current grid item into one
 * CharSequence whose first character is covered by the item's icon through a GarlezaImageSpan,
 * followed by a space and the label. That text is posted with its view holder to the list adapter
 * handler. It uses the same start-or-wake scheme through WaitingThread, and posts only when no
 * newer request arrived during the run.
 */
package com.garleza.launcher.gridlauncher.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Pair;

import com.garleza.launcher.R;
import com.garleza.launcher.gridlauncher.adapters.ListAppsAdapter;
import com.garleza.launcher.gridlauncher.utils.GridLauncherThemeUtils;
import com.garleza.ui.span.GarlezaImageDrawable;
import com.garleza.ui.span.GarlezaImageDrawableManager;
import com.garleza.ui.span.GarlezaImageSpan;

public class ListAppsThread extends WaitingThread {

	final Context context;
	final ListAppsAdapter.ViewHolder viewHolder;
	final GarlezaImageDrawableManager garlezaImageDrawableManager;
	final ListAppsAdapter.ListAppsAdapterHandler handler;
	GridItem gridItem;

	public ListAppsThread(Context context, ListAppsAdapter.ViewHolder viewHolder, GarlezaImageDrawableManager garlezaImageDrawableManager,
			ListAppsAdapter.ListAppsAdapterHandler handler) {
		super();
		this.handler = handler;
		this.context = context;
		this.viewHolder = viewHolder;
		this.garlezaImageDrawableManager = garlezaImageDrawableManager;
	}

	/**
	 * Starts the thread on first use; later calls wake it, or flag a rerun when it is busy.
	 */
	public void setToCalc(GridItem gridItem) {
		this.gridItem = gridItem;
		if (!this.isStarted()) {
			this.start();
		} else {
			this.goNotify();
		}
	}

	@Override
	public void exec() {
		// Cleared before work so a request made during this run can be detected before posting.
		this.setExecWaiting(false);

		CharSequence span = null;
		if (this.gridItem != null) {
			// The background color gets its alpha forced to 0x80, as in the grid worker.
			Bitmap bitmap = this.gridItem.getIcon(context, GridLauncherThemeUtils.i().getBackground(this.context)
					& 0x00FFFFFF | 0x80000000, GridLauncherThemeUtils.i().getForeground(this.context));
			Drawable loadedIcon = null;
			if (bitmap != null) {
				loadedIcon = new BitmapDrawable(context.getResources(), bitmap);
			}
			// A null bitmap falls back to the default grid item drawable, so the span always has
			// an image when an item is set.
			if (loadedIcon == null) {
				loadedIcon = context.getResources().getDrawable(R.drawable.garleza_launcher_default_griditem_icon);
			}
			GarlezaImageDrawable tsd = garlezaImageDrawableManager.createGarlezaImageDrawable("-1", loadedIcon);
			if (this.gridItem != null) {
				// The '#' is only a placeholder covered by the image span on range 0 to 1; for
				// label "Mail" the text is "# Mail" and shows as icon, space, "Mail".
				String invisible = "# ";
				String label = this.gridItem.getGoodLabel(this.context);
				String content = invisible + label;
				SpannableStringBuilder ssb = new SpannableStringBuilder(content);
				ssb.setSpan(new GarlezaImageSpan(tsd), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				span = ssb;
			}
		}
		// With no item, an empty string is still posted, so the holder is cleared instead of
		// keeping the previous row.
		if (span == null) {
			span = "";
		}
		if (!this.isExecWaiting()) {
			// Older pending messages from this thread are dropped so only the newest text reaches
			// this holder.
			this.handler.removeMessages((int) this.getId());
			this.handler.sendMessage(this.handler.obtainMessage((int) getId(),
					new Pair<ListAppsAdapter.ViewHolder, CharSequence>(this.viewHolder, span)));
		}

	}

}
