package com.garleza.sms.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.sms.R;
import com.garleza.sms.utilities.SmsHelper;
import com.garleza.textsize.TextSizeWrapper;

import java.util.HashMap;

/**
 * Handling the displayed data of the SMS/MMS List
 * This class displays (inflates) the view for SMS/MMS boxes (Contents given by subclasses)
 * 
 * To make it work, one just need to implement the data related abstract methods and the class will then be
 * able to display the correct content in the list
 */
public abstract class MessageBoxAdapter extends ListAbstractAdapter
{
	private final static String TAG                      = MessageBoxAdapter.class.getName();

	/**
	 * Holds the views of a list item
	 */
	public class ViewHolder {
		public TextViewList header;
		public TextViewList content;
		View iconContainer;
		TextView icon;
		TextView iconSpace;
		public float textSize = 0f;
	}

	protected Cursor                cursor;
	protected boolean               switchType = false;
	protected SparseIntArray        contactCursorPositionFromId = new SparseIntArray();
	protected HashMap<String, String> contactNameForAdressMapDisplay = new HashMap<>();
	protected HashMap<String, String> contactNameForAdressMapRead = new HashMap<>();
	protected int                   flags;
	protected int                   flagsReadable;
	protected Context               mContext;
	private MessageBoxAdapterInterface mListener;

	/**
	 * Constructor 
	 * @param context the context calling the constructor
	 * @param resource Default graphical layout of the message
	 * @param pswitched whether the SMS/MMS switch item is shown
	 */
	private MessageBoxAdapter(Context context, int resource, boolean pswitched)
	{
		super(context, resource);
		this.mContext = context;
		flags = 0;
		flags |= 0x1;
		flags |= 0x10;
		flags |= 0x10000;
		flagsReadable = 0;
		flagsReadable |= 0x1;
		flagsReadable |= 0x10;
		switchType = pswitched;
	}

	/**
	 * The switch row is shown according to the "easy_mms_mode" preference, which defaults to true
	 * when unset.
	 */
	public MessageBoxAdapter(Context context, int resource){
		this(context, resource, context.getSharedPreferences("sms_preferences", Context.MODE_PRIVATE).getBoolean("easy_mms_mode", true));
	}

	public void setMessageBoxAdapterInterface(MessageBoxAdapterInterface listener){
		mListener = listener;
	}

	/**
	 * Returns the listener given to setMessageBoxAdapterInterface, or null.
	 */
	public MessageBoxAdapterInterface getFirstLoadedCursor(){
		return mListener;
	}

	/**
	 * Without force, nothing happens until a cursor is set. The listener runs on every call that
	 * gets past this check, not only the first.
	 */
	public void checkCursorsLoaded(boolean force){
		if (force || getCursor() != null){
			if (mListener != null){
				mListener.onFirstLoadedCursors();
			}

			Log.d(TAG, "notifyDataSetChanged");
			notifyDataSetChanged();
		}
	}

	public Cursor getCursor(){
		return cursor;
	}

	public void checkCursorsLoaded(){
		checkCursorsLoaded(false);
	}

	/**
	 * Called when there is new data available
	 * Replaces the cursor, then notifies the listener and refreshes the list if the cursor is set
	 * @param newCursor
	 */
	public void swapCursor(Cursor newCursor){
		cursor = newCursor;
		checkCursorsLoaded();
	}

	/**
	 * Row layout: position 0 is "compose new" and position 1 is the SMS/MMS switch when switchType
	 * is set. Every later position maps to cursor row position - getExtraCount(). For example,
	 * with the switch shown, position 5 reads cursor row 3.
	 */
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent)
	{
		ViewHolder holder;

		if (convertView == null)
		{
			convertView = mInflater.inflate(mItemLayout, null);
			holder = new ViewHolder();

			//link particular elements of the holder to its view
			holder.content = (TextViewList) convertView.findViewById(R.id.garleza_sms_content_list_body);
			holder.header = (TextViewList) convertView.findViewById(R.id.garleza_sms_content_list_header);
			holder.content.setTextSize(TextSizeWrapper.getTextSize(0) * 0.75F);
			holder.content.setTypeface(Typeface.DEFAULT);
			holder.header.setTextSize(TextSizeWrapper.getTextSize(0));
			holder.iconContainer = convertView.findViewById(R.id.sms_left_icon_container);
			holder.icon = (TextView) convertView.findViewById(R.id.sms_left_icon);
			holder.icon.setTextSize(TextSizeWrapper.getTextSize(0));
			holder.iconSpace = (TextView) convertView.findViewById(R.id.sms_left_icon_space);
			holder.iconSpace.setTextSize(TextSizeWrapper.getTextSize(0) * 0.75F);
			holder.textSize = TextSizeWrapper.getTextSize(0);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
			if (holder.textSize != TextSizeWrapper.getTextSize(0))
			{
				//We need to recreate a view because the textSize of the view is outdated

				convertView = mInflater.inflate(mItemLayout, null);
				holder = new ViewHolder();

				//link particular elements of the holder to its view
				holder.content = (TextViewList) convertView.findViewById(R.id.garleza_sms_content_list_body);
				holder.header = (TextViewList) convertView.findViewById(R.id.garleza_sms_content_list_header);
				holder.content.setTextSize(TextSizeWrapper.getTextSize(0) * 0.75F);
				holder.content.setTypeface(Typeface.DEFAULT);
				holder.header.setTextSize(TextSizeWrapper.getTextSize(0));
				holder.iconContainer = convertView.findViewById(R.id.sms_left_icon_container);
				holder.icon = (TextView) convertView.findViewById(R.id.sms_left_icon);
				holder.icon.setTextSize(TextSizeWrapper.getTextSize(0));
				holder.iconSpace = (TextView) convertView.findViewById(R.id.sms_left_icon_space);
				holder.iconSpace.setTextSize(TextSizeWrapper.getTextSize(0) * 0.75F);
				holder.textSize = TextSizeWrapper.getTextSize(0);

				convertView.setTag(holder);
			}
		}
		try {
			// The unread marker is hidden first, so a recycled row does not keep it. Only unread
			// rows turn it back on.
			holder.iconContainer.setVisibility(View.GONE);
			if (position == 0) {
				holder.content.setText("");
				holder.header.setText(mContext.getResources().getStringArray(R.array.garleza_sms_sms_compose_new)[0]);
				setSpecialStatesOnItem(holder.header);
				holder.content.setVisibility(View.GONE);
			} else if (position == 1 && switchType) {
				holder.content.setText("");
				if (getMode() == SmsHelper.DISPLAY_MODE.SMS) {
					holder.header.setText(mContext.getResources().getStringArray(R.array.garleza_sms_goto_mms)[0]);
				} else if (getMode() == SmsHelper.DISPLAY_MODE.MMS) {
					holder.header.setText(mContext.getResources().getStringArray(R.array.garleza_sms_goto_sms)[0]);
				}
				setSpecialStatesOnItem(holder.header);
				holder.content.setVisibility(View.GONE);
			} else if (position < getRealCount()) {
				// getContent, getHeader and isUnread take no position, so the cursor must point at
				// this row first. getItem moves the same cursor.
				if (this.getCursor().getPosition() != position - getExtraCount()) {
					this.getCursor().moveToPosition(position - getExtraCount());
				}

				holder.content.setText(getContent(true));
				holder.header.setText(getHeader());
				applyStatesOnView(holder.header, "header");
				applyStatesOnView(holder.content, "content");
				holder.content.setVisibility(View.VISIBLE);

				if (isUnread()){
					setUnreadStyle(holder.iconContainer);
					setUnreadStyle(holder.icon);

					holder.icon.setText("*");
					holder.iconContainer.setVisibility(View.VISIBLE);
					holder.icon.setVisibility(View.VISIBLE);
				}
			} else {
				holder.header.setText("");
				holder.content.setText("");
				removeStatesOnItem(holder.header);
				removeStatesOnItem(holder.content);
				holder.content.setVisibility(View.VISIBLE);
			}
		} catch (Throwable e) {
			holder.header.setText("");
			holder.content.setText("");
		}
		return convertView;
	}

	protected void applyStatesOnView(TextView v, String viewTag){
		setStatesOnItem(v);
	}

	/**
	 * Get the number of list items: the box messages plus the extra menu items
	 * @return the number of list items
	 */
	@Override
	public int getRealCount()
	{
		try
		{
			return getCursor().getCount() + getExtraCount();
		} catch (Throwable e)
		{
			return getExtraCount();
		}
	}

	/**
	 * Get the text to talkback for the element at position
	 * @param position the position of the element to get the text from 
	 * @return the String contained in the element at position
	 */
	@Override
	public String getItem(final int position)
	{
		String retour = "";
		try
		{
			if (position == 0)
			{
				retour = this.mContext.getResources().getStringArray(R.array.garleza_sms_sms_compose_new)[1];
			}
			else if (position == 1 && switchType)
			{
				if (getMode() == SmsHelper.DISPLAY_MODE.SMS)
				{
					retour = this.mContext.getResources().getStringArray(R.array.garleza_sms_goto_mms)[1];
				}
				else if (getMode() == SmsHelper.DISPLAY_MODE.MMS)
				{
					retour = this.mContext.getResources().getStringArray(R.array.garleza_sms_goto_sms)[1];
				}
			}
			else if (position < getRealCount())
			{
				if (this.getCursor().getPosition() != position - getExtraCount())
				{
					this.getCursor().moveToPosition(position - getExtraCount());
				}
				retour = getReadString();
			}
			else
			{
				retour = "";
			}
		}
		catch (Throwable e)
		{}

		return retour;
	}

	/**
	 * Get the number of menu elements before the actual box messages of the SMS/MMS Box
	 * @return the number of additional elements before the box messages
	 */
	public int getExtraCount()
	{
		int extra = switchType ? 1 : 0;
		// the "compose new" item
		extra++;
		return extra;
	}

	/**
	 * Get the type the SMS/MMS switch is currently set to
	 * @return true the switch is activated, false else
	 */
	public boolean isSwitchActivated()
	{
		return switchType;
	}

	/**
	 * Set the state of the SMS/MMS switch from an outer data
	 * @param pvalue true to show the switch item, false else
	 */
	public void setSwitchType(final boolean pvalue)
	{
		switchType = pvalue;
		this.notifyDataSetChanged();
	}
	
	/**
	 * The base colors are inverted here: the background takes foreGround and the text takes
	 * backGround, turning red while pressed.
	 */
	protected void setUnreadStyle(View view){
		view.setBackgroundColor(foreGround);
		if (view instanceof TextView)
		{
			((TextView)view).setTextColor(new ColorStateList(
				new int[][] {
					new int[] { android.R.attr.state_pressed }, 
					new int[] { } 
				},
				new int[] { Color.RED, backGround }	));
		}
	}

	/**
	 * These getters read the row the cursor currently points at. Callers position the cursor
	 * before calling them.
	 */
	public abstract int getType();
	public abstract String getFromValue(final boolean forDisplay);
	public abstract String getId();
	public abstract String getContent(final boolean force);
	public abstract String getReadString();
	public abstract String getDateValue();
	public abstract String getHeader();
	public abstract SmsHelper.DISPLAY_MODE getMode();
	public abstract boolean isUnread();


	/**
	 * Called each time checkCursorsLoaded passes its cursor check, before the list is refreshed.
	 */
	public interface MessageBoxAdapterInterface {
		void onFirstLoadedCursors();
	}
}
