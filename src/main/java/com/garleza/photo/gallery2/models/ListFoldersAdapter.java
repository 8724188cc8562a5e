/*
 * Text list adapter over FolderItem entries that shows each folder's computed title.
 */
package com.garleza.photo.gallery2.models;

import android.content.Context;

import com.garleza.display.screen.list.adapters.ListAbstractAdapterBasic;

import java.util.List;

public class ListFoldersAdapter extends ListAbstractAdapterBasic {
	
	private List<FolderItem> content;
	
	public ListFoldersAdapter(Context context, List<FolderItem> content) {
		super(context);
		this.content = content;
	}
	
	@Override
	protected String getDisplayText(int position, ViewHolder holder) {
		// A null list or a position past the end yields an empty string instead of an exception.
		return content != null && content.size() > position ? content.get(position).obtainTitle(this.mContext) : "";
	}

	@Override
	protected String getReadText(int position) {
		// The read-out text equals the display text; holder is passed as null because
		// getDisplayText does not use it.
		return getDisplayText(position, null);
	}

	@Override
	public int getRealCount() {
		return content != null ? content.size() : 0;
	}

	public FolderItem getRealItem(int position) {
		// Returns null for a position at or past the end.
		return position<content.size() ? content.get(position) : null;
	}

}
