/*
 * List adapter that shows app entries by name, optionally numbered, with an optional extra row at
 * the end that shows a fixed title. The row count, item text and rendering all treat that final
 * position as the extra row when the section flag is set. Rows cache the global text size and are
 * re-inflated when it changes. Positions past the real count render blank.
 */
package com.garleza.launcher.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.launcher.R;
import com.garleza.launcher.utils.AppInfo;
import com.garleza.textsize.TextSizeWrapper;

import java.util.ArrayList;
import java.util.List;

public class AppInfoAdapter extends ListAbstractAdapter {
	private List<AppInfo> list = new ArrayList<AppInfo>();
	private boolean withMenuShortcuts = false;
	/**
	 * When true, one row is appended after the apps, and getApp and getIntent return null for it.
	 */
	private boolean addClariaSection = false;

	static class ViewHolder {
		TextView content;
		float textSize = 0;
	}


	public AppInfoAdapter(Context context, int layoutItem) {
		super(context, layoutItem);
	}
	
	@Override
	public int getRealCount() {
		// e.g. 3 apps with the section gives 4 rows, position 3 being the title; a null list with
		// the section gives 1.
		return list != null ? addClariaSection ? list.size() + 1 : list.size() : addClariaSection ? 1 : 0;
	}
	
	@Override
	public String getItem(int position) {
		// App rows return getAppNameRead here, while getView shows getAppName.
		return list != null && position < getRealCount() ? addClariaSection && position == getRealCount() -1 ? mContext.getString(R.string.garleza_launcher_am_telorionapp_title_display) : getApp(position)
				.getAppNameRead() : "";
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			convertView = mInflater.inflate(mItemLayout, null);
			holder = new ViewHolder();
			holder.content = (TextViewList) convertView.findViewById(R.id.garleza_launcher_content_list_body);
			holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
			// Kept in the holder so a recycled row can detect that the global size changed since
			// it was built.
			holder.textSize = TextSizeWrapper.getTextSize(0);
			convertView.setTag(holder);
			
		}
		else {
			holder = (ViewHolder) convertView.getTag();
			
			// rebuild the item when the text size has changed
			if (holder.textSize != TextSizeWrapper.getTextSize(0)) {
				convertView = mInflater.inflate(mItemLayout, null);
				holder = new ViewHolder();
				holder.content = (TextViewList) convertView.findViewById(R.id.garleza_launcher_content_list_body);
				holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
				holder.textSize = TextSizeWrapper.getTextSize(0);
				convertView.setTag(holder);
			}
		}

		if (list != null && position < getRealCount()) {
			if (addClariaSection && position == getRealCount() -1) {
				holder.content.setText(mContext.getString(R.string.garleza_launcher_am_telorionapp_title_display));
				setSpecialStatesOnItem(holder.content);
			} else {
				String display = getApp(position).getAppName();
				if (this.withMenuShortcuts && isDisplayNumberEnabled()) {
					// Position 0 becomes "1- Name", so numbers start at 1.
					display = (position + 1) + "- " + display;
				}
				holder.content.setText(display);
				setStatesOnItem(holder.content);
			}
		} else {
			holder.content.setText("");
			removeStatesOnItem(holder.content);
		}
		return convertView;
	}
	
	public void initContent(List<AppInfo> listImported) {
		// Keeps the caller's list itself and, unlike setContent, does not notify observers.
		list = listImported;		
	}
	
	public void setContent(List<AppInfo> subList) {
		this.list = subList;
		notifyDataSetChanged();
	}

	public void setWithMenuShortcuts(boolean withMenuShortcuts) {
		this.withMenuShortcuts = withMenuShortcuts;
		notifyDataSetChanged();
	}

	public void setClariaSection(boolean addClariaSection) {
		this.addClariaSection = addClariaSection;
		notifyDataSetChanged();
	}
	
	public boolean isClariaSection() {
		return this.addClariaSection;
	}

	public AppInfo getApp(int position) {
		if (list != null && position < list.size()) {
			return list.get(position);
		}
		return null;
	}

	public Intent getIntent(int position) {
		if (list != null && position < list.size()) {
			return list.get(position).getIntent();
		}
        return null;
	}
	
	public boolean removeApp(String packageName) {
		boolean result = false;
		for (AppInfo app : list) {
			if (app.getPackageName().equals(packageName)) {
				result = list.remove(app);
				if (result) {
					notifyDataSetChanged();
				}
				// Stopping right after removal matters: continuing a for-each over a list just
				// modified would throw ConcurrentModificationException.
				break;
			}
		}
		return result;
	}
}
