/*
 * Builds mail list rows from a message cursor and the messages ModelMail returns for the same
 * index. The list can start with a compose row and always ends with one row that shows either
 * loading or load more. getItem gives each row a single string, while getView fills the from and
 * subject views. The setters for the compose flag, loading state and cursor each trigger
 * notifyDataSetChanged.
 */
package com.garleza.mails.fragments.list.mails;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fsck.k9.mail.Flag;
import com.fsck.k9.mail.Message;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.mails.R;
import com.garleza.mails.fragments.ModelMail;
import com.garleza.textsize.TextSizeWrapper;

public class AdapterListMail extends ListAbstractAdapter {

	private ModelMail model;
	private Cursor cursorMsg;

	/**
	 * Is 1 or 0. It is both the compose flag and the offset subtracted from a list position to get
	 * the cursor and message index.
	 */
	private int additionalPositionForComposeButton = 1;
	private boolean isLoading = false;

	private OnFirstLoadedCursorsInterface mListener;

	public AdapterListMail(Context context, ModelMail model,
			boolean isComposeButtonEnabled) {
		super(context, R.layout.content_mail_list_item);
		this.model = model;
		setComposeButtonEnabled(isComposeButtonEnabled);
	}

	public boolean isComposeButtonEnabled() {
		return additionalPositionForComposeButton == 1;
	}
	public void setComposeButtonEnabled(boolean isComposeButtonEnabled){
		additionalPositionForComposeButton = isComposeButtonEnabled ? 1 : 0;
		notifyDataSetChanged();
	}

	public void setIsLoading(boolean newValue) {
		isLoading = newValue;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		String message = "";
		try {
			if (isComposeButtonEnabled() && position == 0) {
				message = mContext
						.getResources()
						.getStringArray(
								R.array.garleza_mails_message_list_compose_new_message)[1];
			} else if (cursorMsg != null
					&& position < getRealCount() - 1) {
				cursorMsg.moveToPosition(position
						- additionalPositionForComposeButton);
				Message m = model.getMessageAtPosition(position
						- additionalPositionForComposeButton);
				if (m != null) {
					message = m.getFrom()[0].toFriendly() + ". "
							+ m.getSubject();
					if (message.equalsIgnoreCase("")) {
						message = mContext.getResources().getString(
								R.string.general_no_subject);
					}
					// Unread messages get the unread label in front of the text.
					if (!m.isSet(Flag.SEEN)) {
						message = mContext
								.getResources()
								.getStringArray(
										R.array.garleza_mails_list_mail_unread)[1]
								+ " " + message;
					}
				}
			} else if (position == getRealCount() - 1) {
				if (isLoading) {
					message = mContext
							.getResources()
							.getStringArray(
									R.array.garleza_mails_message_list_message_loading)[1];
				} else {
					message = mContext
							.getResources()
							.getStringArray(
									R.array.garleza_mails_message_list_load_more_messages)[1];
				}
			}
		} catch (Exception e) {
			// Any exception, such as indexing an empty from array, gives an empty string.
			message = "";
		}
		return message;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// As in the folder list, a row is re-inflated when the base text size changes. The subject
		// and icon space use 0.75 of the base size, so a base of 20 gives 15.
		if (convertView == null) {
			convertView = mInflater.inflate(mItemLayout, null);
			holder = new ViewHolder();

			holder.from = (TextViewList) convertView
					.findViewById(R.id.content_list_from);
			holder.subject = (TextViewList) convertView
					.findViewById(R.id.content_list_subject);
			holder.subject.setTextSize(TextSizeWrapper.getTextSize(0) * 0.75f);
			holder.subject.setTypeface(Typeface.DEFAULT);
			holder.from.setTextSize(TextSizeWrapper.getTextSize(0));
			holder.iconContainer = convertView
					.findViewById(R.id.mail_left_icon_container);
			holder.icon = (TextView) convertView
					.findViewById(R.id.mail_left_icon);
			holder.icon.setTextSize(TextSizeWrapper.getTextSize(0));
			holder.iconSpace = (TextView) convertView
					.findViewById(R.id.mail_left_icon_space);
			holder.iconSpace.setTextSize(TextSizeWrapper.getTextSize(0) * 0.75f);
			holder.iconSpace.setTextSize(TextSizeWrapper.getTextSize(0) * 0.75f);
			holder.textSize = TextSizeWrapper.getTextSize(0);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			if (holder.textSize != TextSizeWrapper.getTextSize(0)) {
				convertView = mInflater.inflate(mItemLayout, null);
				holder = new ViewHolder();

				holder.from = (TextViewList) convertView
						.findViewById(R.id.content_list_from);
				holder.subject = (TextViewList) convertView
						.findViewById(R.id.content_list_subject);
				holder.subject.setTextSize(TextSizeWrapper.getTextSize(0) * 0.75f);
				holder.subject.setTypeface(Typeface.DEFAULT);
				holder.from.setTextSize(TextSizeWrapper.getTextSize(0));
				holder.iconContainer = convertView
						.findViewById(R.id.mail_left_icon_container);
				holder.icon = (TextView) convertView
						.findViewById(R.id.mail_left_icon);
				holder.icon.setTextSize(TextSizeWrapper.getTextSize(0));
				holder.iconSpace = (TextView) convertView
						.findViewById(R.id.mail_left_icon_space);
				holder.iconSpace.setTextSize(TextSizeWrapper.getTextSize(0) * 0.75f);
				holder.textSize = TextSizeWrapper.getTextSize(0);
				convertView.setTag(holder);
			}
		}
		try {
			// The unread marker is hidden first, because a recycled row may still show it from an
			// earlier message.
			holder.iconContainer.setVisibility(View.GONE);
			if (isComposeButtonEnabled() && position == 0) {
				setStatesOnItem(holder.subject);
				setSpecialStatesOnItem(holder.from);
				holder.from
						.setText(mContext
								.getResources()
								.getStringArray(
										R.array.garleza_mails_message_list_compose_new_message)[0]);

				holder.subject.setText("");
				holder.from.setVisibility(View.VISIBLE);
				holder.subject.setVisibility(View.GONE);
			} else if (cursorMsg != null
					&& position < getRealCount() - 1) {
				cursorMsg.moveToPosition(position
						- additionalPositionForComposeButton);

				Message m = model.getMessageAtPosition(position
						- additionalPositionForComposeButton);
				String s = m.getSubject();
				if (s.equalsIgnoreCase("")) {
					s = mContext.getResources().getString(
							R.string.general_no_subject);
				}
				holder.subject.setText(s);
				if (!m.isSet(Flag.SEEN)) {
					holder.icon.setText("*");
					setUnreadStyle(holder.iconContainer);
					setUnreadStyle(holder.icon);
					holder.iconContainer.setVisibility(View.VISIBLE);
				}
				holder.from.setText(m.getFrom()[0].toFriendly());
				setStatesOnItem(holder.subject);
				setStatesOnItem(holder.from);
				holder.from.setVisibility(View.VISIBLE);
				holder.subject.setVisibility(View.VISIBLE);
			} else if (position == getRealCount() - 1) {
				String message;
				if (isLoading) {
					message = mContext
							.getResources()
							.getStringArray(
									R.array.garleza_mails_message_list_message_loading)[0];
				} else {
					message = mContext
							.getResources()
							.getStringArray(
									R.array.garleza_mails_message_list_load_more_messages)[0];
				}
				holder.subject.setText("");
				holder.from.setText(message);
				setStatesOnItem(holder.subject);
				setSpecialStatesOnItem(holder.from);
				holder.from.setVisibility(View.VISIBLE);
				holder.subject.setVisibility(View.GONE);
			} else {
				holder.subject.setText("");
				holder.from.setText("");
				removeStatesOnItem(holder.subject);
				removeStatesOnItem(holder.from);
				holder.from.setVisibility(View.VISIBLE);
				holder.subject.setVisibility(View.GONE);
			}
		} catch (Throwable e) {
			// Any Throwable while filling the row leaves it blank rather than failing the list.
			holder.subject.setText("");
			holder.from.setText("");
			removeStatesOnItem(holder.subject);
			removeStatesOnItem(holder.from);
		}
		return convertView;
	}

	@Override
	public int getRealCount() {
		// With no cursor the count is 1, or 2 with compose on, so the last row always exists.
		return getItemsCount()
				+ 1 // last item of list
				+ additionalPositionForComposeButton;
	}

	public void setCursor(Cursor cursor) {
		this.cursorMsg = cursor;
		checkCursorsLoaded();
	}

	public int getItemsCount() {
		return cursorMsg == null ? 0 : cursorMsg.getCount();
	}

	public void setFirstLoadedCursorsListener(
			OnFirstLoadedCursorsInterface listener) {
		this.mListener = listener;
	}

	/**
	 * The listener fires every time a non-null cursor is set, not only the first time, and the
	 * adapter is notified even when the cursor is null.
	 */
	public void checkCursorsLoaded() {
		if (cursorMsg != null && mListener != null) {
			mListener.onFirstLoadedCursors();
		}
		notifyDataSetChanged();
	}

	static class ViewHolder {
		TextViewList from;
		TextViewList subject;
		View iconContainer;
		TextView icon;
		TextView iconSpace;
		float textSize = 0;
	}

	public interface OnFirstLoadedCursorsInterface {
		public void onFirstLoadedCursors();
	}

	/**
	 * Sets the background to foreGround. A TextView's text turns red while pressed and is
	 * backGround otherwise.
	 */
	protected void setUnreadStyle(View view){
		view.setBackgroundColor(foreGround);
		if (view instanceof TextView) {
			((TextView) view)
					.setTextColor(new ColorStateList(new int[][] {
							new int[] { android.R.attr.state_pressed },
							new int[] {} }, new int[] { Color.RED,
							backGround }));
		}
	}
}
