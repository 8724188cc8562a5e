/*
 * Lists the contacts stored for one group in the app's own SQLite database: a fixed add-new-entry
 * row at position 0, then the contacts sorted by name. The constructor and refreshDB reload the
 * in-memory list from the contacts table. The position accessors, getItem and getView read that
 * list with a one-row offset for the leading entry.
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

public class GroupContactsAdapter extends ListAbstractAdapter {
	private static final String TAG = GroupContactsAdapter.class.getName();
	
	private ArrayList<GroupContact> contacts = new ArrayList<GroupContact>();
	private long group_id = -1;

	public GroupContactsAdapter(Context context, long group_id) {
		super(context, R.layout.layout_list_item);
		this.group_id = group_id;
		
		refreshDB();
	}
	
	/**
	 * Opens a fresh readable database for each load and closes the cursor and database afterwards.
	 * Rows are filtered by the group_id number written into the selection. An exception is only
	 * logged, so the caller gets whatever rows were read before it, possibly none.
	 */
	private ArrayList<GroupContact> getContactsFromDB(Context context, long group_id) {
		ArrayList<GroupContact> contactList = new ArrayList<GroupContact>();
		try {
			ContactsDatabase contactDB = new ContactsDatabase(context);
			SQLiteDatabase db = contactDB.getReadableDatabase();
	
			Cursor c = db.query(
					"contacts", // The table to query
					null, // The columns to return
					"group_id=" + group_id,
					null, // The values for the WHERE clause
					null, // don't group the rows
					null, // don't filter by row groups
					"contact_name ASC" // The sort order
					);
			
			if (c != null) {
				try {
					while (c.moveToNext()) {
						long id = c.getLong(c.getColumnIndex("id"));
						String name = c.getString(c.getColumnIndex("contact_name"));
						String number = c.getString(c.getColumnIndex("contact_number"));
						contactList.add(new GroupContact(id, name, number));
					}
				} finally {
					c.close();
				}
			}
			db.close();
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		
		return contactList;
	}
	
	/**
	 * Replaces the list contents without calling notifyDataSetChanged, so the view is not
	 * refreshed here.
	 */
	public void refreshDB() {
		contacts.clear();
		contacts.addAll(getContactsFromDB(mContext, group_id));
	}
	
	/**
	 * Position 0 is the add row, so contact i sits at position i+1. Example: with 3 contacts,
	 * positions 1 to 3 map to indexes 0 to 2, while position 0 and anything from 4 up return -1.
	 */
	public long getId(int position) {
		long id = -1;
		if (position > 0 && position < getRealCount()) {
			id = contacts.get(position-1).id;
		}
		return id;
	}
	
	public String getName(int position) {
		String name = null;
		if (position > 0 && position < getRealCount()) {
			name = contacts.get(position-1).name;
		}
		return name;
	}
	
	public String getNumber(int position) {
		String number = null;
		if (position > 0 && position < getRealCount()) {
			number = contacts.get(position-1).number;
		}
		return number;
	}

	/**
	 * Returns the add-entry label at 0 and name and number joined by a space otherwise. Positions
	 * past the real rows give an empty string.
	 */
	@Override
	public Object getItem(int position) {
		String s = "";

		if (position < this.getRealCount()) {
			try {
				if (position == 0) {
					s = mContext.getString(R.string.add_new_entry);
				} else {
					s = getName(position) + " " + getNumber(position);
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
				// Row 0 gets special states; contacts show as name(number), unlike the
				// space-joined text from getItem.
				if (position == 0) {
					holder.content.setText(mContext.getString(R.string.add_new_entry));
					setSpecialStatesOnItem(holder.content);
				} else {
					String name = getName(position) + "(" + getNumber(position) + ")";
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
		// One more than the contact count, so even an empty group keeps its add row.
		int result = 1;
		try {
			result = contacts.size() + 1;
		} catch (Throwable t) {
		}
		return result;
	}

	static class ViewHolder {
		TextViewList content;
		float textSize = 0;
	}
	
	public static class GroupContact {
		public long id;
		public String name;
		public String number;
		public GroupContact(long id, String name, String number) {
			this.id = id;
			this.name = name;
			this.number = number;
		}
	}
}
