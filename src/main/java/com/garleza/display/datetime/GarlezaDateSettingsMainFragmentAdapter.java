package com.garleza.display.datetime;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.R;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.utilities.GarlezaThemeUtils;

import java.util.Calendar;

/**
 * Adapter for the date settings list: one row per distinct DateItem in the order given, then a
 * final validation row. Values are kept in a SparseIntArray keyed by each item's string-array
 * resource ID, and -1 (or absence) means unset.
 */
public class GarlezaDateSettingsMainFragmentAdapter extends ListAbstractAdapter {

	/**
	 * Validation button
	 */
	public static final DateItemDescription DATE_ITEM_VALIDATION = new DateItemDescription((GarlezaDateSettingsMainFragmentAdapter.DateItem)null, -1);
	
	// The SparseIntArray used to store the information
	private final SparseIntArray sparseIntArrayDateSetting = new SparseIntArray(DateItem.values().length);
	
	private GarlezaDateSettingsMainFragmentListener garlezaDateSettingsMainFragmentListener;
	
	// The order the items must be shown
	private final int[] order;
	
	/**
	 * <p>Constructor of this DateSettingAdapater</p>
	 * @param context The Context information 
	 * @param fillWithCurrentDate <code>true</code> to put the current date in this DateSettingAdapter. Otherwise <code>false</code>
	 * @param dateItemShowOrder one of the element of the {@link GarlezaDateSettingsMainFragmentAdapter.DateItem} as parameter
	 */
	public GarlezaDateSettingsMainFragmentAdapter(final Context context, final boolean fillWithCurrentDate, final DateItem... dateItemShowOrder) {
		// It calls the constructor from ListAbstractAdapter
		super(context, R.layout.date_settings_item, false);
		// The validation row alone is not accepted; at least one date row must be shown.
		if (dateItemShowOrder == null || dateItemShowOrder.length < 1) {
			throw new IllegalArgumentException("At least put one item to show");
		}
		
		// Sized to the enum count, because after dropping duplicates there can be no more entries
		// than DateItem values.
		final int[] localOrder = new int[DateItem.values().length];
		int localOrderSize = 0;
		boolean alreadyInOrder;
		// The copy starts
		for(final DateItem dateItem : dateItemShowOrder) {
			alreadyInOrder = false;
			// Search if the dateItem is already saved
			for(int i = localOrderSize - 1; i >= 0; i--) {
				if (localOrder[i] == dateItem.getDateID()) {
					alreadyInOrder = true;
					break;
				}
			}
			if (!alreadyInOrder) {
				localOrder[localOrderSize++] = dateItem.getDateID();
			}
		}
		
		// Copy of the final date into the order array
		order = new int[localOrderSize];
		System.arraycopy(localOrder, 0, order, 0, localOrderSize);
		
		// This runs before any listener can be set, so these initial values produce no listener
		// callbacks.
		if (fillWithCurrentDate) {
			this.setCurrentDate();
		}
	}
	
	/**
	 * Gives the {@link GarlezaDateSettingsMainFragmentListener} to this GarlezaDateSettingsMainFragmentAdapter
	 * @param garlezaDateSettingsMainFragmentListener The {@link GarlezaDateSettingsMainFragmentListener} linked to this {@link ListAbstractAdapter}
	 */
	public void setGarlezaDateSettingsMainFragmentListener(final GarlezaDateSettingsMainFragmentListener garlezaDateSettingsMainFragmentListener) {
		this.garlezaDateSettingsMainFragmentListener = garlezaDateSettingsMainFragmentListener;
	}
	
	/**
	 * Runs the given actions for a value which has been rejected
	 * @param dateItem the item whose value was rejected
	 * @param value the rejected value
	 * @param actionOnErrors the actions to run
	 */
	private void actionOnWrongValue(final DateItem dateItem, final int value, final ActionOnError... actionOnErrors) {
		// With no actions given, nothing happens here and the setter just returns false.
		for(ActionOnError actionOnError : actionOnErrors) {
			switch (actionOnError) {
			case FIRE_ERROR_TO_LISTENER:
				if (this.garlezaDateSettingsMainFragmentListener != null) {
					this.garlezaDateSettingsMainFragmentListener.wrongSetValue(dateItem, value);
				}
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * @return A positive number these represents the day of the current month.
	 * Otherwise the method returns a negative number.
	 */
	public int getDay() {
		return this.sparseIntArrayDateSetting.get(R.array.dateInformationDay, -1);
	}
	
	/**
	 * Returns -1 when no hour has been set.
	 */
	public int getHour() {
		return this.sparseIntArrayDateSetting.get(R.array.dateInformationHour, -1);
	}

	@Override
	public Object getItem(int position) {
		String result = null;
		if (position >= 0 && position < this.order.length) {
			final int textID = this.order[position];
			final int value = this.sparseIntArrayDateSetting.get(textID, -1);
			
			final String text = String.valueOf(value);
			// Index 1 of each string array is used for this text, while getView shows index 0 as
			// the label.
			result = this.mContext.getResources().getStringArray(this.order[position])[1] + " " + text;
		} else if (position == order.length) {
			result = this.mContext.getResources().getStringArray(R.array.dateItemButtonValidation)[1];
		}
		
		return result;
	}
	
	/**
	 * Method which gives a {@link DateItemDescription} according to the position and the
	 * input order
	 * @param position The position in the {@link ListAdapter} of the {@link GarlezaDateSettingsMainFragmentAdapter}
	 * @return A {@link DateItemDescription} linked to the position. If there is no
	 * 		{@link DateItemDescription} then the method returns <code>null</code>.
	 */
	public DateItemDescription getDateItemDescription(int position) {
		DateItemDescription result = null;
		if (position >= 0 && position < this.order.length) {
			// This get has no default, so an unset value comes out as 0 here rather than -1.
			result = new DateItemDescription(DateItem.getDateItemByID(this.order[position]), this.sparseIntArrayDateSetting.get(this.order[position]));
		} else if (position == order.length) {
			// This shared instance has a null DateItem.
			result = DATE_ITEM_VALIDATION;
		}
		
		return result;
	}

	/**
	 * @return A positive number these represents the minute in the current hour.
	 * Otherwise the method returns a negative number.
	 */
	public int getMinute() {
		return this.sparseIntArrayDateSetting.get(R.array.dateInformationMinute, -1);
	}

	/**
	 * @return A positive number these represents the month in the current year.
	 * Otherwise the method returns a negative number.
	 */
	public int getMonth() {
		return this.sparseIntArrayDateSetting.get(R.array.dateInformationMonth, -1);
	}

	/**
	 * @return A positive number these represents the number of item in the adapter
	 */
	@Override
	public int getRealCount() {
		// One extra row for the validation button, which sits at position order.length.
		return this.order.length + 1;
	}

	/**
	 * @return A positive number these represents the second in the current minute.
	 * Otherwise the method returns a negative number.
	 */
	public int getSecond() {
		return this.sparseIntArrayDateSetting.get(R.array.dateInformationSecond, -1);
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		GarlezaDateSettingsMainFragmentHolder garlezaDateSettingsMainFragmentHolder;
		View view;
		// Each holder records the text size it was built with, so a recycled view is reused only
		// while the global size is unchanged.
		if (convertView == null) {
			view = this.mInflater.inflate(this.mItemLayout, null);
			
            final TextViewList textViewListDateInformation = (TextViewList) view.findViewById(R.id.date_item_information);
            final TextViewList textViewListDateValue = (TextViewList) view.findViewById(R.id.date_item_value);
            garlezaDateSettingsMainFragmentHolder = new GarlezaDateSettingsMainFragmentHolder(textViewListDateInformation, textViewListDateValue);

            garlezaDateSettingsMainFragmentHolder.textViewListDateInformation = textViewListDateInformation;
            garlezaDateSettingsMainFragmentHolder.textViewListDateValue = textViewListDateValue;
            
            garlezaDateSettingsMainFragmentHolder.textViewListDateInformation.setTextSize(TextSizeWrapper.getTextSize());
            garlezaDateSettingsMainFragmentHolder.textViewListDateValue.setTextSize(TextSizeWrapper.getTextSize());
            
            garlezaDateSettingsMainFragmentHolder.textSize = TextSizeWrapper.getTextSize();
            
            
            view.setTag(garlezaDateSettingsMainFragmentHolder);
		} else {
			view = convertView;
			garlezaDateSettingsMainFragmentHolder = (GarlezaDateSettingsMainFragmentHolder) view.getTag();
			
			// We must control the text size
			
			if (garlezaDateSettingsMainFragmentHolder.textSize != TextSizeWrapper.getTextSize()) {
				// This is an obsolete view
				
				// Points to the new view
				view = this.mInflater.inflate(this.mItemLayout, null);
				
				// We create another holder
	            final TextViewList textViewListDateInformation = (TextViewList) view.findViewById(R.id.date_item_information);
	            final TextViewList textViewListDateValue = (TextViewList) view.findViewById(R.id.date_item_value);
	            garlezaDateSettingsMainFragmentHolder = new GarlezaDateSettingsMainFragmentHolder(textViewListDateInformation, textViewListDateValue);

	            garlezaDateSettingsMainFragmentHolder.textViewListDateInformation = textViewListDateInformation;
	            garlezaDateSettingsMainFragmentHolder.textViewListDateValue = textViewListDateValue;
	            
	            garlezaDateSettingsMainFragmentHolder.textViewListDateInformation.setTextSize(TextSizeWrapper.getTextSize());
	            garlezaDateSettingsMainFragmentHolder.textViewListDateValue.setTextSize(TextSizeWrapper.getTextSize());
	            
	            garlezaDateSettingsMainFragmentHolder.textSize = TextSizeWrapper.getTextSize();
	            
	            view.setTag(garlezaDateSettingsMainFragmentHolder);
			}
		}
		
		if (position < this.order.length) {

			final int textID = this.order[position];
			final int value = this.sparseIntArrayDateSetting.get(textID, -1);
			
			final String[] arrayText = parent.getResources().getStringArray(textID);
			
			this.setStatesOnItem(garlezaDateSettingsMainFragmentHolder.textViewListDateInformation);
			this.setStatesOnItem(garlezaDateSettingsMainFragmentHolder.textViewListDateValue);
			
			garlezaDateSettingsMainFragmentHolder.textViewListDateInformation.setText(arrayText[0]);
			// Unset values (-1) show as an empty field.
			if (value < 0) {
				garlezaDateSettingsMainFragmentHolder.textViewListDateValue.setText("");
			} else {
				garlezaDateSettingsMainFragmentHolder.textViewListDateValue.setText(
						String.valueOf(value));
			}
		} else if (position == this.order.length) {
			garlezaDateSettingsMainFragmentHolder.textViewListDateInformation.setText(
					this.mContext.getResources().getStringArray(R.array.dateItemButtonValidation)[0]);
			garlezaDateSettingsMainFragmentHolder.textViewListDateValue.setText("");
			
			GarlezaThemeUtils.setGarlezaButtonStyle(this.mContext, garlezaDateSettingsMainFragmentHolder.textViewListDateInformation);
		} else {
			garlezaDateSettingsMainFragmentHolder.textViewListDateInformation.setText("");
			garlezaDateSettingsMainFragmentHolder.textViewListDateValue.setText("");
			this.removeStatesOnItem(garlezaDateSettingsMainFragmentHolder.textViewListDateInformation);
			this.removeStatesOnItem(garlezaDateSettingsMainFragmentHolder.textViewListDateValue);
		}
		return view;
	}

	/**
	 * @return A positive number these represents the year. Otherwise the method returns
	 * a negative number just to say the value is unknown.
	 */
	public int getYear() {
		return this.sparseIntArrayDateSetting.get(R.array.dateInformationYear, -1);
	}

	/**
	 * Put the current date
	 */
	public void setCurrentDate() {
		// Year and month are set before the day, so the day is checked against the real length of
		// that month. Each setter validates against the values already stored, so an earlier
		// stored day can make a setter fail silently here.
		final Calendar calendar = Calendar.getInstance();
		
		this.setYear(calendar.get(Calendar.YEAR));
		// Calendar.MONTH is 0-based, but this adapter stores months as 1 to 12.
		this.setMonth(calendar.get(Calendar.MONTH) + 1);
		this.setDay(calendar.get(Calendar.DAY_OF_MONTH));
		this.setHour(calendar.get(Calendar.HOUR_OF_DAY));
		this.setMinute(calendar.get(Calendar.MINUTE));
		this.setSecond(calendar.get(Calendar.SECOND));
		
		// Fires the date changed
		this.fireDateChanged();
	}

	/**
	 * This method propagates the date changes
	 */
	private void fireDateChanged() {
		// Update the view
		this.notifyDataSetChanged();
		
		// The view is refreshed before the listener runs, so the list is already current when it
		// is called.
		if (this.garlezaDateSettingsMainFragmentListener != null) {
			this.garlezaDateSettingsMainFragmentListener.dateSettingChanged(this.getYear(), this.getMonth(), this.getDay(),
					this.getHour(), this.getMinute(), this.getSecond());
		}
	}
	
	/**
	 * Set the day in the current month
	 * @param day The number of the day.
	 */
	public boolean setDay(final int day, final ActionOnError... actionOnErrors) {
		boolean result = false;
		// A negative argument is always rejected, since validDate reads -1 as "use the stored
		// value".
		if (day >= 0 && this.validDate(-1, -1, day, -1, -1, -1)) {
			this.sparseIntArrayDateSetting.put(R.array.dateInformationDay, day);
			this.fireDateChanged();
			result = true;
		} else {
			actionOnWrongValue(DateItem.DAY, day, actionOnErrors);
		}
		
		return result;
	}
	
	/**
	 * Set the hour in the current day
	 * @param hour The number of the hour.
	 */
	public boolean setHour(final int hour, final ActionOnError... actionOnErrors) {
		boolean result = false;
		if (hour >= 0 && this.validDate(-1, -1, -1, hour, -1, -1)) {
			this.sparseIntArrayDateSetting.put(R.array.dateInformationHour, hour);
			this.fireDateChanged();
			result = true;
		} else {
			actionOnWrongValue(DateItem.HOUR, hour, actionOnErrors);
		}
		
		return result;
	}
	
	/**
	 * Set the minute in the current hour
	 * @param minute The number of the minute.
	 */
	public boolean setMinute(final int minute, final ActionOnError... actionOnErrors) {
		boolean result = false;
		if (minute >= 0 && this.validDate(-1, -1, -1, -1, minute, -1)) {
			this.sparseIntArrayDateSetting.put(R.array.dateInformationMinute, minute);
			this.fireDateChanged();
			result = true;
		} else {
			actionOnWrongValue(DateItem.MINUTE, minute, actionOnErrors);
		}
		
		return result;
	}
	
	/**
	 * Set the month in the current year
	 * @param month The number of the month.
	 */
	public boolean setMonth(final int month, final ActionOnError... actionOnErrors) {
		boolean result = false;
		// The month is checked together with the stored day: with day 31 stored, setMonth(4)
		// returns false.
		if (month >= 0 && this.validDate(-1, month, -1, -1, -1, -1)) {
			this.sparseIntArrayDateSetting.put(R.array.dateInformationMonth, month);
			this.fireDateChanged();
			result = true;
		} else {
			actionOnWrongValue(DateItem.MONTH, month, actionOnErrors);
		}
		
		return result;
	}
	
	/**
	 * Set the second in the current minute
	 * @param second The number of the second.
	 */
	public boolean setSecond(final int second, final ActionOnError... actionOnErrors) {
		boolean result = false;
		if (second >= 0 && this.validDate(-1, -1, -1, -1, -1, second)) {
			this.sparseIntArrayDateSetting.put(R.array.dateInformationSecond, second);
			this.fireDateChanged();
			result = true;
		} else {
			actionOnWrongValue(DateItem.SECOND, second, actionOnErrors);
		}
		
		return result;
	}
	
	/**
	 * Set the year
	 * @param year The number of the year.
	 */
	public boolean setYear(final int year, final ActionOnError... actionOnErrors) {
		boolean result = false;
		if (year >= 0 && this.validDate(year, -1, -1, -1, -1, -1)) {
			this.sparseIntArrayDateSetting.put(R.array.dateInformationYear, year);
			this.fireDateChanged();
			result = true;
		} else {
			actionOnWrongValue(DateItem.YEAR, year, actionOnErrors);
		}
		
		return result;
	}
	
	/**
	 * Arguments below 0 are replaced by the stored value, which may itself be -1 (unset). An unset
	 * field passes every range check below.
	 */
	private boolean validDate(final int year, int month, final int day, final int hour, final int minute, final int second) {
		boolean result = false;
		
		// Here we put the stored values into the components which aren't given.
		final int yearToSet;
		if (year < 0) {
			yearToSet = this.getYear();
		} else {
			yearToSet = year;
		}
		
		final int monthToSet;
		if (month < 0) {
			monthToSet = this.getMonth();
		} else {
			monthToSet = month;
		}
		
		final int dayToSet;
		if (day < 0) {
			dayToSet = this.getDay();
		} else {
			dayToSet = day;
		}
		
		final int hourToSet;
		if (hour < 0) {
			hourToSet = this.getHour();
		} else {
			hourToSet = hour;
		}
		
		final int minuteToSet;
		if (minute < 0) {
			minuteToSet = this.getMinute();
		} else {
			minuteToSet = minute;
		}
		
		final int secondToSet;
		if (second < 0) {
			secondToSet = this.getSecond();
		} else {
			secondToSet = second;
		}
		
		// We can start the control
		// The hour is in the correct range
		if (hourToSet > 23
				// The minute is in the correct range
				|| minuteToSet > 59
				// The second is in the correct range
				|| secondToSet > 59
				// There is a month to set
				|| monthToSet == 0
				// There is a day to set
				|| dayToSet == 0
				// The month is in its correct range
				|| monthToSet > 12) {
			// We don't have to control the year nor the day
			return result;
		}
		
		// The exact month length is checked only when year, month and day are all known.
		if (yearToSet >= 0 && monthToSet >= 0 && dayToSet >= 0) {
			// We have the three information to set
			
			final Calendar calendar = Calendar.getInstance();
			// The day is reset to 1 before the month changes. Otherwise a current date of 31
			// combined with April would be normalised into May, and May's maximum of 31 would be
			// read.
			calendar.set(Calendar.DATE, 1);
			calendar.set(Calendar.YEAR, yearToSet);// set year
			calendar.set(Calendar.MONTH, monthToSet - 1);// set month
			
			// Get the maximum day for this specific month
			if (dayToSet <= calendar.getActualMaximum(Calendar.DATE)) {
				result = true;
			}
		} else if (monthToSet <= 12) {
			// There is no year. Test if the day has to be between 0 and 30 31 or 29
			
			if (dayToSet > 0) {
				// Check now the number of days
				switch (monthToSet) {
				// The 30-day months fall through into the 31-day check on purpose.
				case 4:
				case 6:
				case 9:
				case 11:
					if (dayToSet > 30) {
						return result;
					}
					// Continue on the default... in case of 31 doesn't exist in the month
					
				default:
					if (dayToSet > 31) {
						return result;
					}
					break;
				
				case 2:
					if (dayToSet > 29) {
						return result;
					}
					break;
					
				}
			}
			
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Enum file which allows to give the time order to show all the information linked to a date.
	 */
	public enum DateItem {
		DAY(R.array.dateInformationDay), HOUR(R.array.dateInformationHour),
		MINUTE(R.array.dateInformationMinute), MONTH(R.array.dateInformationMonth),
		SECOND(R.array.dateInformationSecond), YEAR(R.array.dateInformationYear);
		
		private int dateID;
		
		DateItem(final int dateID) {
			this.dateID = dateID;
		}
		
		public int getDateID() {
			return this.dateID;
		}
		
		/**
		 * Returns null for an ID that matches no item.
		 */
		public static DateItem getDateItemByID(final int dateID) {
			DateItem result = null;
			for(final DateItem dateItem : DateItem.values()) {
				if (dateItem.dateID == dateID) {
					// We found it, so we are done...
					result = dateItem;
					break;
				}
			}
			
			return result;
		}
	}
	
	/**
	 * The class {@link DateItemDescription} gives the information needed to store an item
	 * and its value in a {@link Bundle} and to restore them from it
	 */
	public static class DateItemDescription {
		
		public final String EXTRA_DATE_ITEM_TYPE = "com.garleza.extras.EXTRA_DATE_ITEM_TYPE";
		public final String EXTRA_DATE_ITEM_VALUE = "com.garleza.extras.EXTRA_DATE_ITEM_VALUE";
		
		private final DateItem dateItem;
		private final int value;
		
		/**
		 * Create a {@link DateItemDescription} according to the {@link DateItem} enumeration
		 * @param dateItem the {@link DateItem} which gives the item information...
		 * @param value The value of this item in a {@link GarlezaDateSettingsMainFragmentAdapter}.
		 */
		public DateItemDescription(final DateItem dateItem, final int value) {
			this.dateItem = dateItem;
			this.value = value;
		}
		
		/**
		 * @return the dateItem
		 */
		public DateItem getDateItem() {
			return this.dateItem;
		}

		/**
		 * Create a {@link DateItemDescription} according to the {@link Bundle}.
		 * @param bundle The bundle which contains the description
		 */
		public DateItemDescription(final Bundle bundle) {
			final int dateItemID = bundle.getInt(EXTRA_DATE_ITEM_TYPE, -1);
			
			// Resource IDs are never negative, so -1 means the key is absent. A present but
			// unknown ID leaves dateItem null.
			if (dateItemID < 0) {
				throw new IllegalArgumentException("The bundle didn't have the value for the extra : " + EXTRA_DATE_ITEM_TYPE);
			}
			
			this.dateItem = DateItem.getDateItemByID(dateItemID);
			
			// Now we get the value
			this.value = bundle.getInt(EXTRA_DATE_ITEM_VALUE, -1);
			
			// A value of 0 is accepted here; only negative values are rejected.
			if (this.value < 0) {
				throw new IllegalArgumentException("The bundle didn't have the value for the extra : " + EXTRA_DATE_ITEM_VALUE);
			}
		}
		
		/**
		 * Put all the information in the bundle
		 * @param bundle where we want to store the description
		 */
		public void fillBundle(final Bundle bundle) {
			// Needs a non-null DateItem, so this cannot be called on DATE_ITEM_VALIDATION.
			bundle.putInt(EXTRA_DATE_ITEM_TYPE, this.dateItem.getDateID());
			bundle.putInt(EXTRA_DATE_ITEM_VALUE, this.value);
		}
	}
	/**
	 * Enum to say what we will do in case of an error
	 */
	public enum ActionOnError {
		/**
		 * If the input is not correct, the setter will fire an error
		 * to its {@link GarlezaDateSettingsMainFragmentListener} if one has been set
		 */
		FIRE_ERROR_TO_LISTENER
	}
}
