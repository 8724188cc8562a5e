/*
 * Shows one text row per folder of a ModelFolder, using the folder's display name from
 * FolderInfoHolder for the model's current account. The adapter holds no folder data itself: each
 * call reads the model, so rows change once the model's folder array is replaced and the adapter
 * is notified.
 */
package com.garleza.mails.fragments.list.folders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fsck.k9.activity.FolderInfoHolder;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.mails.R;
import com.garleza.textsize.TextSizeWrapper;

public class AdapterFolder extends ListAbstractAdapter {
	private ModelFolder mModel;

	public AdapterFolder(Context context, ModelFolder model) {
		this(context, R.layout.content_list_item, model);
	}

	public AdapterFolder(Context context, int layout, ModelFolder model) {
		super(context, layout);
		this.mModel = model;
	}

	@Override
	public Object getItem(int position) {
		// Returns the empty string when there is no model or the position is at or past the folder
		// count, so callers always get a non-null CharSequence.
		return (mModel != null && position < getRealCount()) ? FolderInfoHolder
				.getDisplayName(mContext, mModel.getCurrentAccount(), mModel
						.getFolder(position).getName()) : "";
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row keeps its ViewHolder in the view's tag, and the holder records the text
		// size the row was built with.
		if (convertView == null) {
			convertView = mInflater.inflate(mItemLayout, null);
			holder = new ViewHolder();

			holder.content = (TextView) convertView
					.findViewById(R.id.content_list_body);
			holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
			holder.textSize = TextSizeWrapper.getTextSize(0);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// Re-inflate the row when the text size setting has changed
			if (holder.textSize != TextSizeWrapper.getTextSize(0)) {
				convertView = mInflater.inflate(mItemLayout, null);
				holder = new ViewHolder();

				holder.content = (TextView) convertView
						.findViewById(R.id.content_list_body);
				holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
				holder.textSize = TextSizeWrapper.getTextSize(0);
				convertView.setTag(holder);
			}
		}
		// Rows at or beyond getRealCount get empty text and have their item states removed, so a
		// recycled row shows nothing from its earlier folder.
		if (position < getRealCount()) {
			holder.content.setText((CharSequence) getItem(position));
			setStatesOnItem(holder.content);
		} else {
			holder.content.setText("");
			removeStatesOnItem(holder.content);
		}
		return convertView;
	}

	@Override
	public int getRealCount() {
		// A null model counts as zero folders.
		return mModel == null ? 0 : mModel.getNbFolders();
	}

	static class ViewHolder {
		TextView content;
		float textSize = 0;
	}
}
