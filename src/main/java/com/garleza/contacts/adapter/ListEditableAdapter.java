/*
 * Backs a list of a contact's editable fields, one row per ContactsHelper.EditField plus 30 blank
 * padding rows whenever the list is non-empty. getView fills each row's label from entry 0 of the
 * field type's label string array and its text from the field's value, while getItem builds a
 * one-line string from entry 1 of the same array followed by the value. Ringtone fields hold a URI
 * string and are shown through the ringtone's title rather than the raw text. The field list is
 * shared by reference: getFields hands out the same instance, and removeEditField edits it in
 * place before refreshing the list.
 */
package com.garleza.contacts.adapter;

import android.content.Context;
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
import com.garleza.utilities.GarlezaThemeUtils;

import java.util.ArrayList;

/**
 * Liste des champs éditables d'un contact
 */
public class ListEditableAdapter extends ListAbstractAdapter {

	/**
	 * Rows 0 to size-1 map directly to these entries; if it is null every row renders blank and
	 * the real count is 0.
	 */
	private ArrayList<ContactsHelper.EditField> fields;

	/**
	 * Constructeur par défaut
	 * 
	 * @param context
	 * @param res
	 */
	public ListEditableAdapter(Context context, int res, ArrayList<ContactsHelper.EditField> fields) {
		super(context, res);
		this.fields = fields;
	}

	public int getCount() {
		// Padding rows follow the real fields: 5 fields give 33 rows, with positions 5 to 32 blank
		// and without item states; an empty or null list gives 0 rows.
		return (getRealCount() > 0 ? getRealCount() + 30 : 0);
	}

	public Object getItem(int position) {
		String value = "";
		// The catch-all means a missing array entry or a failed ringtone lookup ends in the empty
		// string instead of an exception.
		try {
			if (fields != null && position < fields.size()) {
				String txt = "";
				switch (fields.get(position).type) {
				case FIRST_NAME:
					txt = mContext.getResources().getStringArray(R.array.garleza_contacts_contact_first_name_label)[1];
					break;
				case LAST_NAME:
					txt = mContext.getResources().getStringArray(R.array.garleza_contacts_contact_last_name_label)[1];
					break;
				case NUMBER:
					txt = mContext.getResources().getStringArray(R.array.garleza_contacts_contact_number_label)[1];
					break;
				case EMAIL:
					txt = mContext.getResources().getStringArray(R.array.garleza_contacts_contact_email_label)[1];
					break;
				case ADDRESS:
					txt = mContext.getResources().getStringArray(R.array.garleza_contacts_contact_address_label)[1];
					break;
				case BIRTHDAY:
					txt = mContext.getResources().getStringArray(R.array.garleza_contacts_contact_birthday_label)[1];
					break;
				case NOTE:
					txt = mContext.getResources().getStringArray(R.array.garleza_contacts_contact_note_label)[1];
					break;
				case RINGTONE:
					txt = mContext.getResources().getStringArray(R.array.garleza_contacts_contact_ringtone_label)[1];
					// Ringtone rows return early with the ringtone's title in place of the stored
					// URI, as label + " " + title.
					Ringtone r = RingtoneManager.getRingtone(mContext, Uri.parse(fields.get(position).text));
					return txt + " " + r.getTitle(mContext);
				case SUBMIT:
					txt = mContext.getResources().getStringArray(R.array.garleza_contacts_contact_validation_label)[1];
					break;
				default:
					break;
				}
				// For unknown types txt stays empty, so the result is a leading space followed by
				// the value.
				value = txt + " " + fields.get(position).text;
			}
		} catch (Throwable t) {
		}
		return value;
	}

	/**
	 * Caches an inflated row's two text views together with the text size they were built with.
	 */
	static class ViewHolder {
		TextViewList label;
		TextViewList text;
		float textSize = 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(mItemLayout, null);
			holder = new ViewHolder();
			holder.label = (TextViewList) convertView.findViewById(R.id.garleza_contacts_label);
			holder.label.setTextSize(TextSizeWrapper.getTextSize(0));
			holder.text = (TextViewList) convertView.findViewById(R.id.garleza_contacts_text);
			holder.text.setTextSize(TextSizeWrapper.getTextSize(0));
			holder.textSize = TextSizeWrapper.getTextSize(0);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// If the global text size changed since this row was built, the recycled view is
			// stale, so a fresh row is inflated and tagged instead of resizing the old one.
			if (holder.textSize != TextSizeWrapper.getTextSize(0)) {

				convertView = mInflater.inflate(mItemLayout, null);
				holder = new ViewHolder();
				holder.label = (TextViewList) convertView.findViewById(R.id.garleza_contacts_label);
				holder.label.setTextSize(TextSizeWrapper.getTextSize(0));
				holder.text = (TextViewList) convertView.findViewById(R.id.garleza_contacts_text);
				holder.text.setTextSize(TextSizeWrapper.getTextSize(0));
				holder.textSize = TextSizeWrapper.getTextSize(0);
				convertView.setTag(holder);

			}
		}

		// Any failure while filling the row, such as a ringtone URI that cannot be resolved,
		// blanks both views instead of propagating.
		try {
			if (fields != null && position < fields.size()) {
				// Unknown field types leave the label untouched
				String txt = null;
				switch (fields.get(position).type) {
				case FIRST_NAME:
					txt = mContext.getResources().getStringArray(R.array.garleza_contacts_contact_first_name_label)[0];
					break;
				case LAST_NAME:
					txt = mContext.getResources().getStringArray(R.array.garleza_contacts_contact_last_name_label)[0];
					break;
				case NUMBER:
					txt = mContext.getResources().getStringArray(R.array.garleza_contacts_contact_number_label)[0];
					break;
				case EMAIL:
					txt = mContext.getResources().getStringArray(R.array.garleza_contacts_contact_email_label)[0];
					break;
				case ADDRESS:
					txt = mContext.getResources().getStringArray(R.array.garleza_contacts_contact_address_label)[0];
					break;
				case BIRTHDAY:
					txt = mContext.getResources().getStringArray(R.array.garleza_contacts_contact_birthday_label)[0];
					break;
				case NOTE:
					txt = mContext.getResources().getStringArray(R.array.garleza_contacts_contact_note_label)[0];
					break;
				case RINGTONE:
					txt = mContext.getResources().getStringArray(R.array.garleza_contacts_contact_ringtone_label)[0];
					break;
				case SUBMIT:
					txt = mContext.getResources().getStringArray(R.array.garleza_contacts_contact_validation_label)[0];
					break;
				default:
					break;
				}
				if (txt != null) {
					holder.label.setText(txt);
				}
				// Ringtone values are URI strings; the view shows the resolved ringtone title.
				if (fields.get(position).type == ContactsHelper.DATATYPE.RINGTONE) {
					Ringtone r = RingtoneManager.getRingtone(mContext, Uri.parse(fields.get(position).text));
					holder.text.setText(r.getTitle(mContext));
				} else {
					holder.text.setText(fields.get(position).text);
				}
			} else {
				// Padding rows are cleared explicitly because a recycled view may still hold
				// another row's text.
				holder.label.setText("");
				holder.text.setText("");
			}

		} catch (Throwable t) {
			holder.label.setText("");
			holder.text.setText("");
		}

		// Real rows get interactive states; the SUBMIT row is styled as a button on its label
		// only, and padding rows lose their states.
		if (position < getRealCount()) {
			if (fields.get(position).type == ContactsHelper.DATATYPE.SUBMIT) {

				GarlezaThemeUtils.setGarlezaButtonStyle(mContext, holder.label);
				removeStatesOnItem(holder.text);

			} else {
				setStatesOnItem(holder.label);
				setStatesOnItem(holder.text);
			}
		} else {
			removeStatesOnItem(holder.label);
			removeStatesOnItem(holder.text);
		}

		return convertView;
	}

	/**
	 * @return Number of objects
	 */
	public int getRealCount() {
		// A null list makes size() throw, and the catch turns that into 0.
		int size = 0;
		try {
			size = fields.size();
		} catch (Throwable t) {

		}
		return size;
	}

	/**
	 * @return true is data is empty
	 */
	public boolean isEmpty() {
		// Counts only real fields, so padding rows never make the list look non-empty.
		return getRealCount() == 0;
	}

	/**
	 * Returns the adapter's own list, so changes made through it show up in the rows after the
	 * next refresh.
	 */
	public ArrayList<ContactsHelper.EditField> getFields() {
		return fields;
	}

	/**
	 * @param position
	 * @return contact field
	 */
	public ContactsHelper.EditField getEditField(int position) {

		// Positions at or past the end, padding rows included, give null.
		return position < fields.size() ? fields.get(position) : null;
	}

	public void removeEditField(int position) {
		// Out-of-range positions are ignored, but both refresh notifications still fire.
		if (position >= 0 && position < fields.size()) {
			fields.remove(position);
		}
		notifyDataSetInvalidated();
		notifyDataSetChanged();
	}

}
