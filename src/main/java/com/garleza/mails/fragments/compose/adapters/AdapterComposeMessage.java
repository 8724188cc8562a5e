package com.garleza.mails.fragments.compose.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.mails.R;
import com.garleza.mails.fragments.compose.MailData;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.utilities.GarlezaThemeUtils;

/**
 * Adapter for the list that will generate the Compose fragment
 *
 */
public class AdapterComposeMessage extends ListAbstractAdapter {

	/**
	 * The object containing the information of the structure of this list
	 */
	protected MailData mailData;

	/**
	 * Constructor with layout by default (R.layout.content_list_item)
	 */
	public AdapterComposeMessage(Context context, MailData mailData) {
		this(context, R.layout.content_list_item, mailData);
	}

	/**
	 * Constructor
	 * @param itemLayout the line layout
	 */
	public AdapterComposeMessage(Context context, int itemLayout, MailData mailData) {
		super(context, itemLayout);
		this.mailData = mailData;
	}

	/*
	 * (non-Javadoc)
	 * @see com.garleza.display.screen.list.adapters.ListAbstractAdapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		// Returns the spoken form, read label plus read data, not the displayed text.
		return getReadLabel(position) + " " + getReadData(position);
	}

	/*
	 * (non-Javadoc)
	 * @see com.garleza.display.screen.list.adapters.ListAbstractAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(mItemLayout, null);
			holder = new ViewHolder();
			holder.body = (TextView) convertView.findViewById(R.id.content_list_body);
			holder.body.setTextSize(TextSizeWrapper.getTextSize(0));
			holder.textSize = TextSizeWrapper.getTextSize(0);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row is reused only if it was built with the current text size. Otherwise
			// it is re-inflated so a size change applies.
			if (holder.textSize != TextSizeWrapper.getTextSize(0)) {
				convertView = mInflater.inflate(mItemLayout, null);
				holder = new ViewHolder();
				holder.body = (TextView) convertView.findViewById(R.id.content_list_body);
				holder.body.setTextSize(TextSizeWrapper.getTextSize(0));
				holder.textSize = TextSizeWrapper.getTextSize(0);
				convertView.setTag(holder);
			}
		}

		// display fields
		String display = (getDisplayLabel(position)+" "+getDisplayData(position)).trim();

		// Action rows (the add rows and SEND) get a leading space and button styling instead of
		// the item states of regular rows.
		if (getTargetType(position) == MailData.TARGET_FIELD.ADD_TO
				|| getTargetType(position) == MailData.TARGET_FIELD.ADD_CC
				|| getTargetType(position) == MailData.TARGET_FIELD.ADD_BCC
				|| getTargetType(position) == MailData.TARGET_FIELD.ADD_ATTACHMENT
				|| getTargetType(position) == MailData.TARGET_FIELD.SEND) {
			display = " " + display;
			if (getTargetType(position) == MailData.TARGET_FIELD.ADD_TO
					|| getTargetType(position) == MailData.TARGET_FIELD.ADD_CC
					|| getTargetType(position) == MailData.TARGET_FIELD.ADD_BCC
					|| getTargetType(position) == MailData.TARGET_FIELD.ADD_ATTACHMENT) {
				// The add rows share one button style with explicit arguments. SEND uses the
				// default style.
				GarlezaThemeUtils.setGarlezaButtonStyle(mContext, holder.body, 6.0f, 1.0f);
			}
			else {
				GarlezaThemeUtils.setGarlezaButtonStyle(mContext, holder.body);
			}
		}
		else {
			// regular list
			if (position < getRealCount()) {
				setStatesOnItem(holder.body);
			}
			else {
				removeStatesOnItem(holder.body);
			}
		}

		// Only MESSAGE is multi-line, with the label on its own line. This replaces the text built
		// above.
		if (getTargetType(position) == MailData.TARGET_FIELD.MESSAGE) {
			holder.body.setSingleLine(false);
			display = (getDisplayLabel(position)+"\n"+getDisplayData(position)).trim();
		}
		else {
			// Forced back to single line because a recycled row may have shown the message.
			holder.body.setSingleLine();
		}

		holder.body.setText(display);

		return convertView;
	}

	/*
	 * (non-Javadoc)
	 * @see com.garleza.display.screen.list.adapters.ListAbstractAdapter#getRealCount()
	 */
	@Override
	public int getRealCount() {
		return mailData.getCount();
	}


	/********************************************************************************************************
	 *
	 * Method to get strings to display from mailDatas
	 *
	 ********************************************************************************************************/

	/**
	 * Get the displayed label of the requested line
	 * @param position position of the requested line
	 * @return Label to display
	 */
	public String getDisplayLabel(int position) {
		return getStringArray(position)[0];
	}

	/**
	 * Get the label to read of the requested line
	 * @param position position of the requested line
	 * @return Label to read aloud
	 */
	public String getReadLabel(int position) {
		return getStringArray(position)[1];
	}

	/**
	 * Get the displayed datas of the requested line
	 * @param position position of the requested line
	 * @return Datas to display
	 */
	public String getDisplayData(int position) {
		return mailData.getDisplayData(getTargetType(position), getTargetIndex(position));
	}

	/**
	 * Get the datas to read of the requested line
	 * @param position position of the requested line
	 * @return Datas to read
	 */
	public String getReadData(int position) {
		return mailData.getReadData(getTargetType(position), getTargetIndex(position));
	}

	/**
	 * Get the field corresponding to the requested line
	 * @param position position of the requested line
	 * @return Type of field
	 */
	public MailData.TARGET_FIELD getTargetType(int position) {
		// Rows run in this order: TO entries, ADD_TO, CC entries, ADD_CC, BCC entries, ADD_BCC,
		// SUBJECT, MESSAGE, ATTACHMENT entries, ADD_ATTACHMENT, SEND. Take 2 TO, 1 CC, 0 BCC and 1
		// attachment, with each ADD_* counted as 1. Then rows 0-1 are TO, 2 ADD_TO, 3 CC, 4
		// ADD_CC, 5 ADD_BCC, 6 SUBJECT, 7 MESSAGE, 8 ATTACHMENT, 9 ADD_ATTACHMENT and 10 SEND.
		MailData.TARGET_FIELD returnedField;

		// Anything at or beyond getRealCount(), or past SEND, maps to NOTHING.
		if (position >= getRealCount()) { // position out of bound
			returnedField = MailData.TARGET_FIELD.NOTHING;
		}
		else {
			int localCpt;
			localCpt = mailData.getCount(MailData.TARGET_FIELD.TO);
			if (position < localCpt) {
				returnedField = MailData.TARGET_FIELD.TO;
			}
			else if (position == localCpt) {
				returnedField = MailData.TARGET_FIELD.ADD_TO;
			}
			else {
				localCpt = localCpt + mailData.getCount(MailData.TARGET_FIELD.ADD_TO) + mailData.getCount(MailData.TARGET_FIELD.CC);
				if (position < localCpt) {
					returnedField = MailData.TARGET_FIELD.CC;
				}
				else if (position == localCpt) {
					returnedField = MailData.TARGET_FIELD.ADD_CC;
				}
				else {
					localCpt = localCpt + mailData.getCount(MailData.TARGET_FIELD.ADD_CC) + mailData.getCount(MailData.TARGET_FIELD.BCC);
					if (position < localCpt) {
						returnedField = MailData.TARGET_FIELD.BCC;
					}
					else if (position == localCpt) {
						returnedField = MailData.TARGET_FIELD.ADD_BCC;
					}
					else {
						localCpt = localCpt + mailData.getCount(MailData.TARGET_FIELD.ADD_BCC);
						if (position == localCpt) {
							returnedField = MailData.TARGET_FIELD.SUBJECT;
						}
						else if (position == localCpt+1) {
							returnedField = MailData.TARGET_FIELD.MESSAGE;
						}
						else {
							// The 2 skips the SUBJECT and MESSAGE rows.
							localCpt = localCpt + 2 + mailData.getCount(MailData.TARGET_FIELD.ATTACHMENT);
							if (position < localCpt) {
								returnedField = MailData.TARGET_FIELD.ATTACHMENT;
							}
							else if (position == localCpt) {
								returnedField = MailData.TARGET_FIELD.ADD_ATTACHMENT;
							}
							else if (position == localCpt+1) {
								returnedField = MailData.TARGET_FIELD.SEND;
							}
							else {
								returnedField = MailData.TARGET_FIELD.NOTHING;
							}
						}
					}
				}
			}
		}
		return returnedField;
	}

	/**
	 * Get the index of the requested line inside its field, 0 for single lines
	 */
	public int getTargetIndex(int position) {
		// Subtracts the rows that come before the field's first entry. In the example above,
		// position 3 (CC) gives 3 - (2 + 1) = 0. Single-line and action rows give 0.
		int i = 0;
		if (getTargetType(position) == MailData.TARGET_FIELD.TO) {
			i = position;
		}
		else if (getTargetType(position) == MailData.TARGET_FIELD.CC) {
			i = position - (mailData.getCount(MailData.TARGET_FIELD.TO) + mailData.getCount(MailData.TARGET_FIELD.ADD_TO));
		}
		else if (getTargetType(position) == MailData.TARGET_FIELD.BCC) {
			i = position - (mailData.getCount(MailData.TARGET_FIELD.TO) + mailData.getCount(MailData.TARGET_FIELD.ADD_TO) + mailData.getCount(MailData.TARGET_FIELD.CC) + mailData.getCount(MailData.TARGET_FIELD.ADD_CC));
		}
		else if (getTargetType(position) == MailData.TARGET_FIELD.ATTACHMENT) {
			i = position - (mailData.getCount(MailData.TARGET_FIELD.TO) + mailData.getCount(MailData.TARGET_FIELD.ADD_TO) + mailData.getCount(MailData.TARGET_FIELD.CC) + mailData.getCount(MailData.TARGET_FIELD.ADD_CC) + mailData.getCount(MailData.TARGET_FIELD.BCC) + mailData.getCount(MailData.TARGET_FIELD.ADD_BCC) + mailData.getCount(MailData.TARGET_FIELD.SUBJECT) + mailData.getCount(MailData.TARGET_FIELD.MESSAGE));
		}
		return i;
	}

	/**
	 * Labels come from a string array resource chosen per field. Entry 0 is the displayed label
	 * and entry 1 the spoken one.
	 */
	protected String[] getStringArray(int i) {
		return mContext.getResources().getStringArray(mailData.getLabelID(getTargetType(i)));
	}

	/**
	 * class for display
	 */
	static class ViewHolder {
		TextView body;
		/**
		 * Size the row was built with, compared on reuse.
		 */
		float textSize = 0;
	}
}
