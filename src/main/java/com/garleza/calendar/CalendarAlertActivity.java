/*
 * Shows calendar reminder alerts as a list, one row per alert that reaches the activity through an
 * intent. getPairFromIntent finds the alert in the calendar provider by its alarm time extra and
 * builds two texts for it: the display lines, split by line breaks, and the read lines, the same
 * fields joined by commas. AlertReminderAdapter shows the display text in each row and returns the
 * read text from getItem; alerts from later intents arrive through onNewIntent and go to the top
 * of the same list. Answering YES on an alert marks the list fragment, so that when its view is
 * next built the cursor moves to the next alert, or the screen closes after the last one.
 */
package com.garleza.calendar;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.calendar.utilities.DateCalendar;
import com.garleza.calendar.utilities.EventRecurrence;
import com.garleza.calendar.utilities.EventRecurrenceFormatter;
import com.garleza.calendar.v2.model.EventModel;
import com.garleza.calendar.v2.utils.Utils;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.screen.list.adapters.TextViewList;
import com.garleza.textsize.TextSizeWrapper;

import java.util.ArrayList;
import java.util.TimeZone;

public class CalendarAlertActivity extends SkeletonActivity {

	static final Object mStartingServiceSync = new Object();
	
	private FragmentAlertReminders fragment=null;
	
	/**
	 * getPairFromIntent always returns a pair, using placeholder text when no alert is found, so
	 * the list starts with exactly one row.
	 */
	@Override
	public void initializeContentFragments() {
		ArrayList<Pair<Container,Container>> list=new ArrayList<Pair<Container,Container>>();
		Pair<Container,Container> alert=getPairFromIntent(getIntent());
		if(alert!=null){
			list.add(alert);
		}
			AlertReminderAdapter adapter=new AlertReminderAdapter(this,R.layout.garleza_calendar_content_list_item,list);
			fragment=new FragmentAlertReminders(adapter,R.array.garleza_calendar_title_calendar_event_receive);
			setupFragments(fragment);

	}
	
	
	/**
	 * The first container of the pair holds newline-separated display text and the second the same
	 * fields joined with ", "; without an ALARM_TIME extra or a matching row, both keep the
	 * "Unknown event" defaults.
	 */
	private Pair<Container,Container> getPairFromIntent(Intent intent){
		Log.d("CalendarAlertActivity","getPairFromIntent");
		// getExtras can be null; an empty Bundle lets the lookups below run without null checks.
		Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
		String line1_display = "Unknown event, check the calendar";
		String line2_display = "";
		String line1_read = "Unknown event, check the calendar";
		String line2_read = "";

		Log.d("CalendarAlertActivity","extras="+extras.getString(CalendarContract.CalendarAlerts.ALARM_TIME,""));
		if (extras.containsKey(CalendarContract.CalendarAlerts.ALARM_TIME)) {
			// Selects alert rows whose alarm time equals the extra's value; only the first
			// matching row is read.
			Cursor c=getContentResolver().query(CalendarContract.CalendarAlerts.CONTENT_URI,
					null,
					CalendarContract.CalendarAlerts.ALARM_TIME+"=?",
					new String[]{extras.getString(CalendarContract.CalendarAlerts.ALARM_TIME)},
					null);
			if(c!=null){
				if(c.moveToNext()){
					int flag_display= DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY;
					int flag_read= DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE;
					String title=c.getString(c.getColumnIndex(CalendarContract.Events.TITLE));
					String duration=c.getString(c.getColumnIndex(CalendarContract.Events.DURATION));
					int all_day=c.getInt(c.getColumnIndex(CalendarContract.Events.ALL_DAY));
					String rrule=c.getString(c.getColumnIndex(CalendarContract.Events.RRULE));

					long begin=c.getLong(c.getColumnIndex(CalendarContract.CalendarAlerts.BEGIN));
					long end= EventModel.getEndTimeInMillis(begin, c.getLong(c.getColumnIndex(CalendarContract.CalendarAlerts.END)),
							rrule, duration, all_day==1);
					// All-day bounds are converted with the device's default time zone ID before
					// formatting, so the dates shown are local ones.
					if (all_day==1) {
						begin = Utils.convertAlldayUtcToLocal(null, begin, TimeZone.getDefault().getID() );
						end = Utils.convertAlldayUtcToLocal(null, end, TimeZone.getDefault().getID());
					}
					// Each piece is added twice: with "\n" for the screen and with ", " for the
					// read text.
					line1_display=DateUtils.formatDateTime(this,begin,flag_display)+"\n";
					line1_read=DateUtils.formatDateTime(this,begin,flag_read)+", ";

					// All-day alerts show the first entry of the all-day label array instead of a
					// time range; timed alerts show 24-hour "kk:mm" bounds, for example
					// "09:00-10:30" on screen and "09:00 10:30" in the read text.
					if(all_day==1){
						line1_display +=getResources().getStringArray(R.array.garleza_calendar_all_day)[0]+" "+DateCalendar.getExtraDay(this,begin, end, true)+"\n";
						line1_read +=getResources().getStringArray(R.array.garleza_calendar_all_day)[0]+", "+DateCalendar.getExtraDay(this,begin, end, true)+", ";
					}else{
						line1_display +=android.text.format.DateFormat.format("kk:mm", begin).toString()+"-"+android.text.format.DateFormat.format("kk:mm", end).toString()+" "+DateCalendar.getExtraDay(this,begin, end,false)+"\n";
						line1_read +=android.text.format.DateFormat.format("kk:mm", begin).toString()+ " " + android.text.format.DateFormat.format("kk:mm", end).toString() + ", " + DateCalendar.getExtraDay(this,begin, end, false)+", ";
					}
					line2_display+=(title!=null?title:"")+"\n";
					line2_read+=(title!=null?title:"")+", ";

					// Location and description are added only when non-empty, so missing fields
					// leave no blank line or stray comma.
					String location =c.getString(c.getColumnIndex(CalendarContract.Events.EVENT_LOCATION));
					if(location!=null && !location.equals("")){
						line2_display+=location+"\n";
						line2_read+=location+", ";
					}

					String description=c.getString(c.getColumnIndex(CalendarContract.Events.DESCRIPTION));
					if(description!=null && !description.equals("")){
						line2_display+=description+"\n";
						line2_read+=description+", ";
					}
					// A recurring event's rule is parsed and given the event's DTSTART, set in the
					// event's time zone, or in UTC for all-day events, so the formatter can
					// describe the repetition.
					if (!TextUtils.isEmpty(rrule)) {					
						EventRecurrence eventRec = new EventRecurrence();
						eventRec.parse(rrule);
						Time date=new Time(c.getString(c.getColumnIndex(CalendarContract.Events.EVENT_TIMEZONE)));
						if (all_day == 1) {
							date.timezone=Time.TIMEZONE_UTC;
						} 
						date.set(Long.parseLong(c.getString(c.getColumnIndex(CalendarContract.Events.DTSTART))));
						eventRec.setStartDate(date);

						String repeatString=EventRecurrenceFormatter.getRepeatString(getResources(), eventRec);
						line2_display+=repeatString+"\n";
						line2_read+=repeatString+", ";
					}
				}
				c.close();
			}
		}
		return new Pair<Container,Container>(new Container(line1_display,line2_display),new Container(line1_read,line2_read));
	}

	
	@Override
	protected void onNewIntent(Intent intent) {
		Log.d("CalendarAlertActivity","onNewIntent");

		// setIntent makes later getIntent calls, including the one in initializeContentFragments,
		// see this new alert and not the one that started the activity.
		setIntent(intent);
		Log.d("CalendarAlertActivity","onNewIntent action="+intent.getAction());

		// An existing list gets the new alert at the top; with no fragment yet, the whole list is
		// built from this intent.
		if(fragment!=null){
			fragment.getAdapter().addAlert(getPairFromIntent(intent));
		}else{
			initializeContentFragments();
		}
	}
	
	@Override
	public String getTrackedAppName() {
		return "Calendar";
	}

	
	/**
	 * Holds the two lines of one alert; toString joins them with a single space for getItem and
	 * the yes/no screen.
	 */
	private class Container{
		 public String line1;
		 public String line2;
		 
		 public Container(String line1,String line2){
			 this.line1=line1;
			 this.line2=line2;
		 }
		 
		 @Override
		public String toString() {
			return line1+" "+line2;
		}
	}
	
	private class AlertReminderAdapter extends ListAbstractAdapter {


		/**
		 * Each pair holds display text first and read text second; addAlert inserts new pairs at
		 * index 0.
		 */
		private ArrayList<Pair<Container,Container>> reminders;

		public AlertReminderAdapter(Context context, int itemsLayout,ArrayList<Pair<Container,Container>> reminders) {
			super(context, itemsLayout);
			this.reminders = reminders;

		}

		@Override
		public Object getItem(int position) {
			// Positions at or past getRealCount return an empty string instead of indexing past
			// the list.
			return position<getRealCount()?reminders.get(position).second.toString():"";
		}

	

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			// A recycled row is reused only if it was built with the current text size; otherwise
			// it is inflated again so both lines use the new size.
			if (convertView == null) {
				convertView = mInflater.inflate(mItemLayout, null);
				holder = new ViewHolder();
				holder.line1 = (TextViewList) convertView.findViewById(R.id.garleza_calendar_line1);
				holder.line1.setTextSize(TextSizeWrapper.getTextSize(0));
				holder.line2 = (TextViewList) convertView.findViewById(R.id.garleza_calendar_line2);
				holder.line2.setTextSize(TextSizeWrapper.getTextSize(0));
				holder.textSize=TextSizeWrapper.getTextSize(0);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				if(holder.textSize!=TextSizeWrapper.getTextSize(0)){
					convertView = mInflater.inflate(mItemLayout, null);
					holder = new ViewHolder();
					holder.line1 = (TextViewList) convertView.findViewById(R.id.garleza_calendar_line1);
					holder.line1.setTextSize(TextSizeWrapper.getTextSize(0));
					holder.line2 = (TextViewList) convertView.findViewById(R.id.garleza_calendar_line2);
					holder.line2.setTextSize(TextSizeWrapper.getTextSize(0));
					holder.textSize=TextSizeWrapper.getTextSize(0);
					convertView.setTag(holder);
				}
			}

			
			// Rows with no reminder are cleared and lose their item states, so recycled views keep
			// no old text.
			if (reminders != null && position < getRealCount()) {
				holder.line1.setText(reminders.get(position).first.line1);
				holder.line2.setText(reminders.get(position).first.line2);
			} else {
				holder.line1.setText("");
				holder.line2.setText("");
			}

			if (position < getRealCount()) {
				setStatesOnItem(holder.line1);
				setStatesOnItem(holder.line2);
			} else {
				removeStatesOnItem(holder.line1);
				removeStatesOnItem(holder.line2);
			}

			return convertView;
		}


		private class ViewHolder {
			TextViewList line1;
			TextViewList line2;
			float textSize=0;
		}

		@Override
		public int getRealCount() {
			return reminders!=null ? reminders.size() : 0;
		}

		/**
		 * Newest alert first; notifyDataSetChanged makes the list redraw with it.
		 */
		public void addAlert(Pair<Container,Container> reminder){
			reminders.add(0, reminder);
			notifyDataSetChanged();
		}
		
		/**
		 * Returns null for positions with no reminder; launchAction checks the count before
		 * calling it.
		 */
		private Pair<Container,Container> getPair(int position){
			return position<getRealCount()?reminders.get(position):null;
		}
	}
	
	private class FragmentAlertReminders extends FragmentScreenListDynamic{
		
		
		public FragmentAlertReminders(AlertReminderAdapter adapter,int title_string_array){
			super(adapter,title_string_array);
		}

		/**
		 * Set by goToNext when an alert is confirmed, and cleared by onCreateView the next time
		 * this fragment's view is built.
		 */
		private boolean changeRow=false;
		

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// Clicks act only outside blind mode; handleKeyEvent handles YES for the row under the
			// cursor.
			if(parent.isBlindMode==false){
				vibrate();
				launchAction(position);
			}
		}
		
		private void launchAction(int position){
			if(position<getRealCount()){
				final Pair<Container,Container> pair=getAdapter().getPair(position);
				// Opens a yes/no screen with both texts; YES there marks this list to move on, and
				// super.handleKeyEvent still runs so the yes/no screen handles the key too.
				launchContextualMenuScreen(new FragmentScreenScrollYesNo(pair.first.toString(),pair.second.toString()){
					@Override
					public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
						if(event==FragmentKeyboard.KeyboardEventEnum.YES){
							if(fragment!=null){
								fragment.goToNext();
							}
						}
						super.handleKeyEvent(event);
					}
				});
			}
		}
	
		
		@Override
		public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
			super.handleKeyEvent(event);
			switch(event){
			case YES:
				launchAction(getIndexCursor());
				break;
			}
		}



		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v=super.onCreateView(inflater, container, savedInstanceState);
			// With three alerts and the cursor on 0, the cursor moves to 1 and the list scrolls to
			// it; with the cursor on 2, 2+1 is not below 3, so the current fragment is finished
			// instead.
			if(changeRow){
				if(getIndexCursor()+1<getRealCount()){
					setIndexCursor(getIndexCursor()+1);
					listViewMenu.setSelection(getIndexCursor());
				}else{
					parent.finishCurrentFragment();
				}
				changeRow=false;
			}
			return v;
		}

		public void goToNext(){
			changeRow=true;
		}

		/**
		 * Narrows the base adapter to AlertReminderAdapter, so addAlert and getPair can be called
		 * without casts.
		 */
		@Override
		public AlertReminderAdapter getAdapter() {
			return (AlertReminderAdapter) super.getAdapter();
		}
		
	}
	
	


	
}
