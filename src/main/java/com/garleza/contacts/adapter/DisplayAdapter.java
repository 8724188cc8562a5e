/*
 * Presents one contact's details as a single flat list by stacking six cursors in a fixed order:
 * phones, emails, addresses, birthdays, notes, then ringtone. Each cursor arrives through
 * setCursor under a numeric code, and once all six are set checkCursorsLoaded notifies the
 * listener and refreshes the list. Until then every count and lookup falls into a catch and
 * reports empty. getStringFromMode and getMyType walk the same cumulative offsets to map a list
 * position onto one cursor and a row in it, moving that shared cursor as they go.
 */
package com.garleza.contacts.adapter;

import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.contacts.R;
import com.garleza.contacts.helper.ContactsHelper;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.utilities.UtilityBox;

public class DisplayAdapter extends ListAbstractAdapter {

	/**
	 * Called through onFirstLoadedCursors each time checkCursorsLoaded finds all six cursors set,
	 * not only the first time.
	 */
	private ContactsHelper.FirstLoadedCursorsInterface mListener;

	public void setFirstLoadedCursorsListener(
			ContactsHelper.FirstLoadedCursorsInterface mListener) {
		this.mListener = mListener;
	}

	private Cursor cursorPhone;
	private Cursor cursorEmail;
	private Cursor cursorAddress;
	private Cursor cursorBirthday;
	private Cursor cursorNotes;
	private Cursor cursorRingtone;

	public DisplayAdapter(Context context, int itemLayout) {
		super(context, itemLayout);
	}

	/**
	 * Adds 30 positions past the real rows whenever there is at least one real row. Those
	 * positions fall beyond every cursor, so they show empty text with states removed.
	 */
	@Override
	public int getCount() {
		int cnt = this.getRealCount();
		if (cnt > 0) {
			cnt += 30;
		}
		return cnt;
	}

	/**
	 * cpt sums the sizes of the sections already passed, and local_pos is the position minus that
	 * sum. Example with 2 phones, 1 email, no addresses or birthdays and 1 note: position 3 fails
	 * phone (3≥2), then email (1≥1), then address and birthday (0≥0), and lands on note row 0.
	 * With enable_link false, numbers that UtilityBox.isFormated rejects also go through
	 * explodeNumber.
	 */
	private String getStringFromMode(int position, boolean enable_link) {
		int cpt = 0;
		int local_pos = position - cpt;
		String s = "";
		try {
			cpt += cursorPhone.getCount();
			if (local_pos < cursorPhone.getCount()) {
				if (cursorPhone.getPosition() != local_pos) {
					cursorPhone.moveToPosition(local_pos);
				}
				s = UtilityBox.getFormattedNumberToDisplay(
						mContext,
						cursorPhone.getString(cursorPhone
								.getColumnIndex("data1")));
				if (!enable_link && !UtilityBox.isFormated(s)) {
					s = UtilityBox.explodeNumber(s);
				}
			} else {
				local_pos = position - cpt;
				cpt += cursorEmail.getCount();
				if (local_pos < cursorEmail.getCount()) {
					if (cursorEmail.getPosition() != local_pos) {
						cursorEmail.moveToPosition(local_pos);
					}
					s = cursorEmail.getString(cursorEmail.getColumnIndex("data1"));
				} else {
					local_pos = position - cpt;
					cpt += cursorAddress.getCount();
					if (local_pos < cursorAddress.getCount()) {
						if (cursorAddress.getPosition() != local_pos) {
							cursorAddress.moveToPosition(local_pos);
						}
						s = cursorAddress.getString(cursorAddress
								.getColumnIndex("data1"));
					} else {
						local_pos = position - cpt;
						cpt += cursorBirthday.getCount();
						if (local_pos < cursorBirthday.getCount()) {
							if (cursorBirthday.getPosition() != local_pos) {
								cursorBirthday.moveToPosition(local_pos);
							}
							s = cursorBirthday.getString(cursorBirthday
									.getColumnIndex("data1"));
						} else {
							local_pos = position - cpt;
							cpt += cursorNotes.getCount();
							if (local_pos < cursorNotes.getCount()) {
								if (cursorNotes.getPosition() != local_pos) {
									cursorNotes.moveToPosition(local_pos);
								}
								s = cursorNotes.getString(cursorNotes
										.getColumnIndex("data1"));
							} else {
								local_pos = position - cpt;
								cpt += cursorRingtone.getCount();
								if (local_pos < cursorRingtone.getCount()) {
									if (cursorRingtone.getPosition() != local_pos) {
										cursorRingtone.moveToPosition(local_pos);
									}

									// The ringtone row holds a URI in custom_ringtone; the shown
									// text is that ringtone's title, not the stored value.
									Ringtone ringtone = RingtoneManager.getRingtone(
											mContext,
											Uri.parse(cursorRingtone
													.getString(cursorRingtone
															.getColumnIndex("custom_ringtone"))));
									s = ringtone.getTitle(mContext);
								}
							}
						}
					}
				}
			}
		} catch (Throwable e) {
			// Any exception, such as a cursor not yet set or a ringtone that cannot be resolved,
			// yields an empty string.
			s = "";
		}
		return s;
	}

	@Override
	public Object getItem(int position) {
		return getStringFromMode(position, false);
	}

	/**
	 * Uses the same offset walk as getStringFromMode: 101 for phone through 105 for notes, and 106
	 * for any position past the notes rows, ringtone and padding alike. If a cursor is unset, the
	 * default 7 is returned.
	 */
	public int getMyType(int position) {
		int type = 7;
		try {
			int cpt = 0;
			int local_pos = position - cpt;
			cpt += cursorPhone.getCount();
			if (local_pos < cursorPhone.getCount()) {
				if (cursorPhone.getPosition() != local_pos) {
					cursorPhone.moveToPosition(local_pos);
				}
				type = 101;
			} else {
				local_pos = position - cpt;
				cpt += cursorEmail.getCount();
				if (local_pos < cursorEmail.getCount()) {
					if (cursorEmail.getPosition() != local_pos) {
						cursorEmail.moveToPosition(local_pos);
					}
					type = 102;
				} else {
					local_pos = position - cpt;
					cpt += cursorAddress.getCount();
					if (local_pos < cursorAddress.getCount()) {
						if (cursorAddress.getPosition() != local_pos) {
							cursorAddress.moveToPosition(local_pos);
						}
						type = 103;
					} else {
						local_pos = position - cpt;
						cpt += cursorBirthday.getCount();
						if (local_pos < cursorBirthday.getCount()) {
							if (cursorBirthday.getPosition() != local_pos) {
								cursorBirthday.moveToPosition(local_pos);
							}
							type = 104;
						} else {
							local_pos = position - cpt;
							cpt += cursorNotes.getCount();
							if (local_pos < cursorNotes.getCount()) {
								if (cursorNotes.getPosition() != local_pos) {
									cursorNotes.moveToPosition(local_pos);
								}
								type = 105;
							} else {
								type = 106;
							}
						}
					}
				}
			}
		} catch (Throwable e) {

		}
		return type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(mItemLayout, null);

			holder = new ViewHolder();
			holder.content = (TextViewList) convertView
					.findViewById(R.id.garleza_contacts_content_list_body);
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
				holder.content = (TextViewList) convertView
						.findViewById(R.id.garleza_contacts_content_list_body);
				holder.content.setTextSize(TextSizeWrapper.getTextSize(0));
				holder.textSize = TextSizeWrapper.getTextSize(0);
				convertView.setTag(holder);
			}
		}
		holder.content.setText(getStringFromMode(position, true));
		// Only real rows get item states; the padding rows from getCount have theirs removed.
		if (position < this.getRealCount())
			setStatesOnItem(holder.content);
		else
			removeStatesOnItem(holder.content);

		return convertView;
	}

	@Override
	public int getRealCount() {
		int result = 0;
		try {
			// A null cursor makes this throw until all six are set, and the catch turns that into
			// 0.
			result = cursorPhone.getCount() + cursorEmail.getCount()
					+ cursorAddress.getCount() + cursorNotes.getCount()
					+ cursorBirthday.getCount() + cursorRingtone.getCount();
		} catch (Throwable t) {
			result = 0;
		}
		return result;
	}

	@Override
	public boolean isEmpty() {
		return (getRealCount() == 0);
	}

	/**
	 * Codes 2 and 4 to 8 pick the section; any other code stores nothing but still runs the loaded
	 * check.
	 */
	public void setCursor(int CURSOR_TYPE, Cursor cursor) {
		switch (CURSOR_TYPE) {
		case 2:
			this.cursorPhone = cursor;
			break;
		case 4:
			this.cursorEmail = cursor;
			break;
		case 5:
			this.cursorAddress = cursor;
			break;
		case 6:
			this.cursorBirthday = cursor;
			break;
		case 7:
			this.cursorNotes = cursor;
			break;
		case 8:
			this.cursorRingtone = cursor;
			break;
		}

		checkCursorsLoaded();
	}

	/**
	 * Runs on every setCursor, so once all six are non-null, each later replacement notifies
	 * again.
	 */
	public void checkCursorsLoaded() {
		if (cursorPhone != null && cursorEmail != null && cursorAddress != null
				&& cursorBirthday != null && cursorNotes != null
				&& cursorRingtone != null) {
			if (mListener != null) {
				mListener.onFirstLoadedCursors();
			}
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * Indexes the phone cursor alone, which matches list positions because phones come first. It
	 * returns null past the phone rows, and it needs cursorPhone already set.
	 */
	public String getPhoneNumber(int position) {
		String phone = null;
		if (position<cursorPhone.getCount()) {
			if (position<cursorPhone.getCount()) {
				if (cursorPhone.getPosition() != position) {
					cursorPhone.moveToPosition(position);
				}
				phone = cursorPhone.getString(cursorPhone
						.getColumnIndex("data1"));
			}
		}
		return phone;
	}

	/**
	 * Caches the text view and the text size it was built with, for the check in getView.
	 */
	static class ViewHolder {
		TextViewList content;
		float textSize = 0;
	}

}
