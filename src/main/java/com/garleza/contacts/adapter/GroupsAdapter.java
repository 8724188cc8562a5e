/*
 * Lists every group from the app's SQLite groups table sorted by name, optionally preceded by an
 * add-new-entry row. The constructor and refreshDB reload the in-memory list. While displayAddLine
 * is true, getRealCount, getId, getName, getItem and getView all shift positions by one to make
 * room for that row.
 */
package com.garleza.contacts.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.contacts.R;
import com.garleza.contacts.database.ContactsDatabase;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.textsize.TextSizeWrapper;

import java.util.ArrayList;

public class GroupsAdapter extends ListAbstractAdapter {
	private static final String TAG = GroupsAdapter.class.getName();
	
	private ArrayList<Group> groups = new ArrayList<Group>();
	/**
	 * When true, position 0 is the add row and group i is at position i+1; when false, group i is
	 * at position i.
	 */
	private boolean displayAddLine = true;

	public GroupsAdapter(Context context) {
		super(context, R.layout.layout_list_item);
		refreshDB();
	}
	
	/**
	 * Opens a fresh readable database for each load and closes the cursor and database afterwards.
	 * An exception is only logged, so the caller gets whatever rows were read before it, possibly
	 * none.
	 */
	private ArrayList<Group> getGroupsFromDB(Context context) {
		ArrayList<Group> groupList = new ArrayList<Group>();
		try {
			ContactsDatabase contactDB = new ContactsDatabase(context);
			SQLiteDatabase db = contactDB.getReadableDatabase();
	
			Cursor c = db.query(
					"groups", // The table to query
					null, // The columns to return
					null, // The columns for the WHERE clause
					null, // The values for the WHERE clause
					null, // don't group the rows
					null, // don't filter by row groups
					"group_name ASC" // The sort order
					);
			
			if (c != null) {
				try {
					while (c.moveToNext()) {
						long id = c.getLong(c.getColumnIndex("id"));
						String name = c.getString(c.getColumnIndex("group_name"));
						groupList.add(new Group(id, name));
					}
				} finally {
					c.close();
				}
			}
			db.close();
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		
		return groupList;
	}
	
	/**
	 * Replaces the list contents without calling notifyDataSetChanged, so the view is not
	 * refreshed here.
	 */
	public void refreshDB() {
		groups.clear();
		groups.addAll(getGroupsFromDB(mContext));
	}
	
	/**
	 * The lower bound follows displayAddLine. Example with 3 groups: with the add row shown,
	 * positions 1 to 3 give indexes 0 to 2; without it, positions 0 to 2 do. Positions out of
	 * range return -1.
	 */
	public long getId(int position) {
		long id = -1;
		if (position >= (displayAddLine ? 1 : 0) && position < getRealCount()) {
			if (displayAddLine) {
				id = groups.get(position-1).id;
			} else {
				id = groups.get(position).id;
			}
		}
		return id;
	}

	/**
	 * Same position mapping as getId, returning null out of range.
	 */
	public String getName(int position) {
		String name = null;
		if (position >= (displayAddLine ? 1 : 0) && position < getRealCount()) {
			if (displayAddLine) {
				name = groups.get(position-1).name;
			} else {
				name = groups.get(position).name;
			}
		}
		return name;
	}

	@Override
	public Object getItem(int position) {
		String s = "";

		if (position < this.getRealCount()) {
			try {
				// The add label is returned here without the "> " prefix that getView adds.
				if (position == 0 && displayAddLine) {
					s = mContext.getString(R.string.add_new_entry);
				} else {
					s = getName(position);
				}
			} catch (Exception e) {
				s = "";
			}
		}
		return s;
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
			holder = (ViewHolder) convertView.getTag();
			// A recycled view is re-inflated when its stored text size differs from the current
			// TextSizeWrapper size.
			if (holder.textSize != TextSizeWrapper.getTextSize(0)) {
				convertView = mInflater.inflate(mItemLayout, null);

				holder = new ViewHolder();
				holder.content = (TextViewList) convertView.findViewById(R.id.listScreenItem);
				holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
				holder.textSize = TextSizeWrapper.getTextSize(0);
				convertView.setTag(holder);
			}
		}

		if (position < this.getRealCount()) {
			try {
				// The add row gets special states; group rows get the normal item states.
				if (position == 0 && displayAddLine) {
					holder.content.setText("> " + mContext.getString(R.string.add_new_entry));
					setSpecialStatesOnItem(holder.content);
				} else {
					String name = getName(position);
					holder.content.setText(name);
					setStatesOnItem(holder.content);
				}
			} catch (Exception e) {
				holder.content.setText("");
				removeStatesOnItem(holder.content);
			}
		} else {
			holder.content.setText("");
			removeStatesOnItem(holder.content);
		}

		return convertView;
	}

	@Override
	public int getRealCount() {
		int result = 0;
		try {
			// The group count, plus one for the add row when it is shown.
			if (displayAddLine) {
				result = groups.size() + 1;
			} else {
				result = groups.size();
			}
		} catch (Throwable t) {
			result = displayAddLine ? 1 : 0;
		}
		return result;
	}
	
	/**
	 * Every accessor's position mapping changes at once, so the list is refreshed right away.
	 */
	public void setDisplayAddLine(boolean display) {
		displayAddLine = display;
		notifyDataSetChanged();
	}

	static class ViewHolder {
		TextViewList content;
		float textSize = 0;
	}

	public static class Group {
		public long id;
		public String name;

		public Group(long id, String name) {
			this.id = id;
			this.name = name;
		}
	}
}
