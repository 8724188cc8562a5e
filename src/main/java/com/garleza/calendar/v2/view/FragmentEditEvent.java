/*
 * Lets the user build or change one calendar event as a list of field rows, then saves it to the
 * Android calendar provider. A key press or click on a row goes through launchAction or
 * handleKeyEvent, which open a sub-screen for that field; the sub-screens change the shared
 * EventModel directly and report back through mCallback or listener, which mark rows as changed.
 * On the SUBMIT row, createEvent or editEvent builds ContentValues from rows whose status is not
 * NONE, plus the rows recorded in mDeletedFields, and hands them to EventActionQueryHandler for an
 * asynchronous insert or update. mCallback, mHandler and mQueryHandler are only built in onCreate,
 * so menus, row editors and saving depend on it having run.
 */
package com.garleza.calendar.v2.view;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.garleza.SkeletonActivity.FragmentScreenType;
import com.garleza.calendar.R;
import com.garleza.calendar.adapter.CalendarsAdapterChoice;
import com.garleza.calendar.adapter.RemindersAdapter;
import com.garleza.calendar.fragments.FragmentChooseCalendar;
import com.garleza.calendar.helper.CalendarHelper.CheckFieldListener;
import com.garleza.calendar.helper.CalendarHelper.DATATYPE;
import com.garleza.calendar.helper.CalendarHelper.EDIT_LIST_TYPE;
import com.garleza.calendar.helper.CalendarHelper.EventField;
import com.garleza.calendar.helper.CalendarHelper.UPDATE_STATUS;
import com.garleza.calendar.utilities.Utilities;
import com.garleza.calendar.v2.model.EditEventAdapter;
import com.garleza.calendar.v2.model.EventActionQueryHandler;
import com.garleza.calendar.v2.model.EventModel;
import com.garleza.calendar.v2.model.EventModel.ReminderEntry;
import com.garleza.calendar.v2.model.RRuleAdapter;
import com.garleza.calendar.v2.utils.Utils;
import com.garleza.calendar.v2.view.FragmentListEvents.ListEventCallback;
import com.garleza.calendar.v2.view.menu.FragmentEditEventMenu;
import com.garleza.calendar.v2.view.zoom.FragmentChooseDateZoom;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardType;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.contextual.FragmentScreenListContextual;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNoSynchronous;
import com.garleza.display.screen.list.FragmentScreenListDynamicEditable;
import com.garleza.utilities.UtilityBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;

public class FragmentEditEvent extends FragmentScreenListDynamicEditable {

	private final static String TAG = "FragmentEditEvent";
	/**
	 * Calls the field sub-screens and menus make back into this screen: drop a row, add a row of a
	 * given type, or mark the row under the cursor as changed.
	 */
	public interface EditEventCallback {
		public void delete(EventField f);

		public void addNewField(DATATYPE type);

		public void changeRow();
	}
	private Calendar begin;

	private Calendar end;

	private EditEventCallback mCallback;

	private EventActionQueryHandler mQueryHandler = null;
	private ListEventCallback mListCallback = null;
	/**
	 * Rows the user removed whose status was not NEW; editEvent turns them into column clears
	 * through fillContentValueWithDeletedField.
	 */
	private ArrayList<EventField> mDeletedFields = new ArrayList<EventField>();


	/**
	 * Built in onCreate; message 0 carrying a row position opens that row's editor.
	 */
	private Handler mHandler = null;
	private EventModel event = null;

	/**
	 * Given to the date and time sub-screens, which call it after changing the event's begin or
	 * end. It marks all four date and time rows as changed so fillContentValue writes both DTSTART
	 * and DTEND, then checks or adjusts the end time.
	 */
	private CheckFieldListener listener = new CheckFieldListener(){
		@Override
		public void onCheck(DATATYPE whatChanged, long delta) {
			Log.d(TAG,"event.begin="+event.getBegin()+" event.end="+event.getEnd()+" whatChanged="+whatChanged+" delta="+delta);
			ArrayList<EventField> fields =getAdapter().getFields();
			for (EventField eventField : fields) {
				switch(eventField.type){
				case B_DATE:
				case E_DATE:
				case B_TIME:
				case E_TIME:
					// Only NONE is raised to UP; a NEW row keeps its status so delete still knows
					// it was never stored.
					if (eventField.status==UPDATE_STATUS.NONE){
						eventField.status = UPDATE_STATUS.UP;
					}
					break;
				}
			}
			switch(whatChanged){
			case E_DATE:
			case E_TIME:
				// An end before the begin is kept, with a toast; createEvent and editEvent later
				// refuse to save such an event.
				if (event.getBegin()>event.getEnd()){
					Toast.makeText(parent,parent.getString(R.string.illegal_times_selected_dialog_text), Toast.LENGTH_SHORT).show();
				}
				break;
			case B_DATE:
				case B_TIME:
					// A changed begin shifts the end by delta. Example: end 11:00 and delta
					// 1,800,000 ms gives 11:30, which is kept only if it is later than the begin;
					// otherwise the end is left unchanged.
					long newValue = event.getEnd()+delta;
					Log.d(TAG,"newvalue="+newValue);
					if (newValue>event.getBegin()){
						event.setEnd(newValue);
					}
					break;
			}
			// Null only before onCreate has run.
			if (mCallback!= null){
				mCallback.changeRow();
			}
		}
	};

	/**
	 * CREATE makes SUBMIT insert a new event; EDIT makes it update the stored event with event.id.
	 */
	private final EDIT_LIST_TYPE editType;
	/**
	 * Private; instances come from createInstance or editInstance, which build the adapter for the
	 * chosen mode.
	 */
	private FragmentEditEvent(EditEventAdapter adapter,EventModel event,EDIT_LIST_TYPE editType,ListEventCallback listCallback) {
		super(adapter, R.array.garleza_calendar_event_title_list_edit_field);
		this.editType = editType;
		this.event = event;
		this.mListCallback = listCallback;
	}
	/**
	 * Starts a new event at the next whole hour lasting one hour. Example: at 14:37 the minutes
	 * and seconds are cleared to 14:00 and one hour is added, so begin is 15:00 and end 16:00. The
	 * millisecond field is not cleared and carries the current clock's value.
	 */
	public static FragmentEditEvent createInstance(Context context,ListEventCallback listCallback){
		EventModel event = new EventModel(context);
		Calendar begin = Calendar.getInstance();
		begin.set(Calendar.MINUTE, 0);
		begin.set(Calendar.SECOND, 0);
		begin.add(Calendar.HOUR_OF_DAY, 1);
		Calendar end =  Calendar.getInstance();
		end.setTimeInMillis(begin.getTimeInMillis());
		end.add(Calendar.HOUR_OF_DAY, 1);
		event.setBegin(begin.getTimeInMillis());
		event.setEnd(end.getTimeInMillis());
		Log.d(TAG,"event.begin="+event.getBegin()+" event.end="+event.getEnd());
		return createInstance(context, event, listCallback);
	}
	/**
	 * Uses the blank field list from Utilities.getNewFieldList and opens in CREATE mode.
	 */
	public static FragmentEditEvent createInstance(Context context,EventModel event,ListEventCallback listCallback){
		EditEventAdapter adapter =new EditEventAdapter(context, Utilities.getNewFieldList(context),event);
		return new FragmentEditEvent(adapter, event,EDIT_LIST_TYPE.CREATE,listCallback);
	}
	/**
	 * Builds the rows for the stored event from event.id and opens in EDIT mode.
	 */
	public static FragmentEditEvent editInstance(Context context,EventModel event,ListEventCallback listCallback){
		EditEventAdapter adapter =new EditEventAdapter(context, Utilities.getFieldList(context,event.id),event);
		return new FragmentEditEvent(adapter, event,EDIT_LIST_TYPE.EDIT,listCallback);
	}
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		begin = Calendar.getInstance();
		end = Calendar.getInstance();
		// Needs parent, so it is built here rather than in the factories.
		mQueryHandler = new EventActionQueryHandler(parent);
		// Without a supplied event, the same next-hour, one-hour default as createInstance is
		// used.
		if (event != null){
			begin.setTimeInMillis(event.getBegin());
			end.setTimeInMillis(event.getEnd());
		} else {
			event = new EventModel(parent);
			begin = Calendar.getInstance();
			begin.set(Calendar.MINUTE, 0);
			begin.set(Calendar.SECOND, 0);
			begin.add(Calendar.HOUR_OF_DAY, 1);
			end =  Calendar.getInstance();
			end.setTimeInMillis(begin.getTimeInMillis());
			end.add(Calendar.HOUR_OF_DAY, 1);
			event.setBegin(begin.getTimeInMillis());
			event.setEnd(end.getTimeInMillis());
		}
		mCallback = new EditEventCallback(){
			@Override
			public void delete(EventField field) {
				int i;
				EventField f = null;
				ArrayList<EventField> fields = getAdapter().getFields();
				for (i=0;i<fields.size();i++){
					EventField eventField = fields.get(i);
					if (eventField.type==field.type && 
							eventField.id == field.id){
						f = fields.remove(i);
						break;
					}
				}
				if (f != null){
					// A NEW row was never stored, so nothing needs clearing in the provider; other
					// rows are kept for the update.
					if (f.status != UPDATE_STATUS.NEW) {
						mDeletedFields.add(f);
					}
					switch(f.type){
					case DESCRIPTION: {
						if (event != null) {
							event.description = null;
						}
						break;
					}
					case LOCATION:{
						if (event != null) {
							event.location = null;
						}
					}
						break;
					case REMINDER:{
						if (event != null) {
							for (ReminderEntry entry:event.reminders){
								if (entry.id == f.id){
									// Marks the entry as having no reminder; cleanReminders then
									// drops entries whose id and reminder are both -1, while
									// entries with a real id stay in the list.
									entry.reminder =-1;
									break;
								}
							}
							cleanReminders();
						}
					}
						break;
					case RRULE: {
						if (event != null) {
							event.rrule = null;
						}
						break;
					}
					default:
						break;
					}
				}
			}

			@Override
			public void addNewField(DATATYPE field) {
				ArrayList<EventField> fields = getAdapter().getFields();
				int position = fields.size()-1;
				fields.add(position,new EventField(field,UPDATE_STATUS.NEW));
				if (field == DATATYPE.REMINDER && event!=null){
					// A new reminder row gets its own ReminderEntry for the reminder screen to
					// fill.
					event.reminders.add(new ReminderEntry());
				}
				// The cursor moves to the new row, and the delayed message then opens its editor.
				setIndexCursor(position);
				// open the new field once the list has been refreshed
				mHandler.sendMessageDelayed(mHandler.obtainMessage(0, position), 100);
				return;
			}

			@Override
			public void changeRow() {
				// Marks the row under the cursor, so the caller must leave the cursor on the
				// edited row. NEW and UP rows keep their status.
				EventField field = getAdapter().getFields().get(getIndexCursor());
				if (field.status == UPDATE_STATUS.NONE){
					field.status = UPDATE_STATUS.UP;
				}
			}
		};
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (msg.what==0){
					int position = (Integer)msg.obj;
					launchAction(position);
				}

			}
		};
	}
	/**
	 * Walks backwards so removing by index does not skip the entry that slides into the freed
	 * slot.
	 */
	private void cleanReminders(){
		for (int i = event.reminders.size()-1;i>=0;i--){
			ReminderEntry entry = event.reminders.get(i);
			if (entry.id == -1 && entry.reminder == -1){
				event.reminders.remove(i);
			}
		}
	}
	@Override
	public void handleKeyEvent(KeyboardEventEnum event){
		switch(event){
		case YES:
			super.handleKeyEvent(event);
			launchAction(getIndexCursor());
			break;
		case MENU:{
			super.handleKeyEvent(event);
			ArrayList<EventField> fields =getAdapter().getFields();
			if (fields!=null){
				// The types of the rows already present are passed so the menu can see which
				// fields exist.
				ArrayList<DATATYPE> keys = new ArrayList<DATATYPE>();
				for (int i=0;i<fields.size();i++){
					keys.add(fields.get(i).type);
				}
				EventField field = fields.get(getIndexCursor());
				FragmentScreenListContextual fs;
				// Fixed rows get the light menu resource; every other row gets the full one.
				switch(field.type){
				case NAME:
				case B_DATE:
				case E_DATE:
				case B_TIME:
				case E_TIME:
				case SUBMIT:
					fs = new FragmentEditEventMenu(R.array.garleza_calendar_menu_contextual_add_fields_light, keys,field,mCallback);
					break;

				default:
					fs = new FragmentEditEventMenu(R.array.garleza_calendar_menu_contextual_add_fields,keys,field,mCallback);
					break;
				}
				launchContextualMenuScreen(fs);
			}
			break;
		}
		case ZERO:
		case ONE:
		case TWO:
		case THREE:
		case FOUR:
		case FIVE:
		case SIX:
		case SEVEN:
		case EIGHT:
		case NINE:
		case TEN:
		case ELEVEN:
		case TWELVE:
			FragmentScreen fragment;
			// Without translation the key's translated number is passed as the touched key; with
			// translation that number indexes keyboardTranslator.used and its first entry is
			// passed. SUBMIT, REMINDER, CALENDAR and RRULE rows take no typed input and vibrate
			// instead.
			if (!getCurrentKeyBoardType().needsToBeTranslated()){
				if (getAdapter().getEventField(getIndexCursor()).type!=DATATYPE.SUBMIT && 
						getAdapter().getEventField(getIndexCursor()).type!=DATATYPE.REMINDER
						&& getAdapter().getEventField(getIndexCursor()).type!=DATATYPE.CALENDAR && getAdapter().getEventField(getIndexCursor()).type!=DATATYPE.RRULE){
					EventField editF = getAdapter().getEventField(getIndexCursor());
					switch(editF.type){
					case B_DATE:
						fragment = new FragmentEditDate(this.event,editF.type,this.event.getBegin(),listener);
						break;
					case E_DATE:
						fragment = new FragmentEditDate(this.event,editF.type,this.event.getEnd(),listener);
						break;
					case B_TIME:
						fragment = new FragmentEditTime(this.event,editF.type,this.event.getBegin(),listener);
						break;
					case E_TIME:
						fragment = new FragmentEditTime(this.event,editF.type,this.event.getEnd(),listener);
						break;
					default:
						fragment = new FragmentEditTextField(editF.type,this.event,mCallback);
						break;
					}
					Bundle bundle = new Bundle();
					bundle.putString("EXTRA_KEY_TOUCHED", ""+KeyboardEventEnum.getIntEventKeyBoardTranslation(event,parent));
					// The key event itself travels along so the editor can start from the pressed
					// key.
					bundle.putSerializable("EXTRA_INITIAL_KEYEVENT_CONTENT", event);
					fragment.setArguments(bundle);
					launchNewFragment(FragmentScreenType.SCREEN,fragment,true);
				} else {
					vibrate();
				}
			} else {
				if (getAdapter().getEventField(getIndexCursor()).type!=DATATYPE.SUBMIT 
						&& getAdapter().getEventField(getIndexCursor()).type!=DATATYPE.REMINDER
						&& getAdapter().getEventField(getIndexCursor()).type!=DATATYPE.CALENDAR && getAdapter().getEventField(getIndexCursor()).type!=DATATYPE.RRULE){
					int position = (KeyboardEventEnum.getIntEventKeyBoardTranslation(event,parent));
					Bundle bundle = new Bundle();
					try {
						EventField editF = getAdapter().getEventField(getIndexCursor());
						switch(editF.type){
						case B_DATE:
							fragment = new FragmentEditDate(this.event,editF.type,this.event.getBegin(),listener);
							break;
						case E_DATE:
							fragment = new FragmentEditDate(this.event,editF.type,this.event.getEnd(),listener);
							break;
						case B_TIME:
							fragment = new FragmentEditTime(this.event,editF.type,this.event.getBegin(),listener);
							break;
						case E_TIME:
							fragment = new FragmentEditTime(this.event,editF.type,this.event.getEnd(),listener);
							break;
						default:
							fragment = new FragmentEditTextField(editF.type,this.event,mCallback);
							break;
						}
						bundle.putString("EXTRA_KEY_TOUCHED", ""+keyboardTranslator.used[position][0]);
						bundle.putSerializable("EXTRA_INITIAL_KEYEVENT_CONTENT", event);
						fragment.setArguments(bundle);
						launchNewFragment(FragmentScreenType.SCREEN,fragment,true);		
					} catch (Throwable e) {
						Log.e(TAG,"",e);
					}
				} else {
					vibrate();
				}
			}
			break;
		default:
			super.handleKeyEvent(event);
			break;
		}

	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Touch clicks are ignored in blind mode, where keys drive the screen.
		if (!parent.isBlindMode){
			vibrate();
			launchAction(position);
		}

	}
	/**
	 * Opens the editor matching the row type at position; positions at or beyond getRealCount do
	 * nothing.
	 */
	public void launchAction(int position){

		if (position < getRealCount()){
			EventField editF = getAdapter().getEventField(position);
			DATATYPE type= editF.type;
			switch(type){
			case DESCRIPTION:
			case LOCATION:
			case NAME:{

				// Text editors get the event's current value for their field as initial content.
				Bundle bundle = new Bundle();
				FragmentScreen editField = new FragmentEditTextField(editF.type,event,mCallback);
				switch(type){
				case DESCRIPTION:
					bundle.putString("EXTRA_INITIAL_CONTENT", event.description);
					break;
				case LOCATION:
					bundle.putString("EXTRA_INITIAL_CONTENT", event.location);
					break;
				case NAME:
					bundle.putString("EXTRA_INITIAL_CONTENT", event.title);
					break;
				}
				editField.setArguments(bundle);
				launchNewFragment(FragmentScreenType.SCREEN, editField,true);
				break;
			}
			case REMINDER:
			{
				RemindersAdapter remAdapter = new RemindersAdapter(parent);
				ReminderEntry remEntry = null;
				// Finds the reminder entry with the row's id; remEntry stays null if none matches
				// and is passed on as is.
				for (ReminderEntry entry:event.reminders){
					if (entry.id == editF.id){
						remEntry = entry;
						break;
					}
				}
				FragmentScreen fragment = new FragmentChooseReminder(remAdapter,event,remEntry,mCallback);
				launchNewFragment(FragmentScreenType.SCREEN, fragment,true);
			}
			break;
			case RRULE:
			{
				RRuleAdapter rruleAdapter = new RRuleAdapter(parent);
				FragmentScreen fragment = new FragmentChooseRRule(rruleAdapter,event,mCallback);
				launchNewFragment(FragmentScreenType.SCREEN, fragment,true);
			}
			break;
			case E_DATE:
			case B_DATE:
			case E_TIME:
			case B_TIME:{
				// Only on a Garleza ROM do the separate date and time screens open directly.
				// Elsewhere the zoom chooser handles all four fields.
				if (!UtilityBox.isGarlezaRom(parent)){
					launchNewFragment(FragmentScreenType.SCREEN,FragmentChooseDateZoom.createInstance(parent,event,type,listener),true);
				} else {
					// Picks the time or date screen by type and hands it the begin value for B_
					// types and the end value for E_ types.
					FragmentScreen fragment;
					if (type==DATATYPE.B_TIME || type == DATATYPE.E_TIME){
						fragment =new FragmentEditTime(event,type,type==DATATYPE.B_TIME?event.getBegin():event.getEnd(),listener);
					} else {
						fragment = new FragmentEditDate(event,type,type==DATATYPE.B_DATE?event.getBegin():event.getEnd(),listener);
					}
					launchNewFragment(FragmentScreenType.SCREEN, fragment,true);
				}
			}
			break;
			case SUBMIT:{
				// On success the event list is refreshed and this screen closed; on failure a
				// warning screen was already shown and the form stays open.
				switch(editType){
				case CREATE:
					if (createEvent()){
						if (mListCallback!= null){
							mListCallback.refresh();
						}
						parent.finishCurrentFragment();
					}
					break;
				case EDIT:
					// An EDIT screen whose event has id -1 ignores SUBMIT.
					if (event.id != -1){
						if (editEvent()){
							if (mListCallback!= null){
								mListCallback.refresh();
							}
							parent.finishCurrentFragment();
						}
					}
					break;
				}
			}
			break;
			case CALENDAR:{
				CalendarsAdapterChoice calAdapter = new CalendarsAdapterChoice(parent);
				// The calendar chooser receives the event to set the calendar on.
				launchNewFragment(FragmentScreenType.SCREEN,new FragmentChooseCalendar(calAdapter,event), true);
			}
			break;
			}
		}

	}
	@Override
	public LinkedList<KeyboardType> getKeyBoardTypeList() {
		
		if (mAdapter== null){
			return new LinkedList<KeyboardType>(Arrays.asList(FragmentKeyboard.KeyboardType.FILTER,FragmentKeyboard.KeyboardType.NUMERIC)); 
		}
		ArrayList<EventField> fields =getAdapter().getFields();
		switch(fields.get(getIndexCursor()).type){
		case NAME:
		case DESCRIPTION:
		case LOCATION:
			return new LinkedList<KeyboardType>(Arrays.asList(FragmentKeyboard.KeyboardType.LETTER_UPPER,FragmentKeyboard.KeyboardType.LETTER_LOWER,FragmentKeyboard.KeyboardType.NUMERIC));
		case RRULE:
		case CALENDAR:
		case REMINDER:
		case ATTENDEES:
		case SUBMIT:
			return new LinkedList<KeyboardType>(Arrays.asList(FragmentKeyboard.KeyboardType.MENU));
		case B_DATE:
		case B_TIME:
		case E_DATE:
		case E_TIME:
			return new LinkedList<KeyboardType>(Arrays.asList(FragmentKeyboard.KeyboardType.NUMERIC));
		default:
			return new LinkedList<KeyboardType>(Arrays.asList(FragmentKeyboard.KeyboardType.FILTER,FragmentKeyboard.KeyboardType.NUMERIC));
		}

	}
	@Override
	public FragmentScreen getGlobalMenuScreen() {
		FragmentScreen menu; 
		ArrayList<EventField> fields =getAdapter().getFields();
		if (fields!=null){
			ArrayList<DATATYPE> keys = new ArrayList<DATATYPE>();
			for (int i=0;i<fields.size();i++){
				keys.add(fields.get(i).type);
			}
			menu = new FragmentEditEventMenu(R.array.garleza_calendar_menu_contextual_add_fields_light, keys,null,mCallback);
		} else {
			menu = null;
		}
		return menu;
	}
	@Override
	public FragmentScreen getContextualMenuScreen(int position){
		ArrayList<EventField> fields =getAdapter().getFields();
		if (fields!=null){
			ArrayList<DATATYPE> keys = new ArrayList<DATATYPE>();
			for (int i=0;i<fields.size();i++){
				keys.add(fields.get(i).type);
			}
			EventField field = fields.get(position);
			switch(field.type){
			case NAME:
			case B_DATE:
			case E_DATE:
			case B_TIME:
			case E_TIME:
			case SUBMIT:
				return null;
			default:
				return new FragmentEditEventMenu(R.array.garleza_calendar_menu_contextual_add_fields_contextual,keys,field,mCallback);
			}
		}
		return null;
	}
	@Override
	public EditEventAdapter getAdapter() {
		return (EditEventAdapter)super.getAdapter();
	}


	/**
	 * The same string serves as both texts of the yes/no screen.
	 */
	public void launchWarningScreen(int string){
		launchNewFragment(FragmentScreenType.SCREEN, new FragmentScreenScrollYesNoSynchronous(parent.getString(string),parent.getString(string)),true);
	}
	@Override
	protected boolean defineActionWhenButtonNOPressed() {
		return true;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			super.handleKeyEvent(KeyboardEventEnum.NO);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * Writes only columns whose rows have a status other than NONE. A title is written only if it
	 * is not empty.
	 */
	private void fillContentValue(ContentValues values,ArrayList<EventField> fields){
		for (EventField field:fields){
			switch(field.type){
			case DESCRIPTION:
				if (field.status!=UPDATE_STATUS.NONE){
					values.put(Events.DESCRIPTION, event.description);
				}
				break;
			case LOCATION:
				if (field.status!=UPDATE_STATUS.NONE){
					values.put(Events.EVENT_LOCATION, event.location);
				}
				break;
			// A non-empty recurrence rule is written with a computed duration and a null DTEND.
			case RRULE:
				if (!TextUtils.isEmpty(event.rrule)){
					if (field.status!=UPDATE_STATUS.NONE){
						values.put(Events.RRULE, event.rrule);
						String duration = computeDuration();
						values.put(Events.DURATION, duration);
						values.put(Events.DTEND, (Long)null);
					}
				}
				break;
			case NAME:
				Log.d(TAG,"name="+event.title+" status="+field.status);
				if (!TextUtils.isEmpty(event.title) && field.status!=UPDATE_STATUS.NONE){
					values.put(Events.TITLE, event.title);
				}
				break;
			case B_DATE:
			case B_TIME:{
				// B_DATE and B_TIME both map to DTSTART, so the first changed row writes it and
				// the second is skipped.
				if (!values.containsKey(Events.DTSTART)){
					if (event.getBegin()!=-1 && field.status!=UPDATE_STATUS.NONE){
						values.put(Events.DTSTART, event.getBegin());
					}
				}
			}
			break;
			case E_DATE:
			case E_TIME:{
				// If the RRULE case already put a null DTEND, containsKey is true and this block
				// is skipped, so the order of rows decides which case sets the time columns.
				if (!values.containsKey(Events.DTEND))
					if ( field.status!=UPDATE_STATUS.NONE && event.getEnd()!=-1){
						if (TextUtils.isEmpty(event.rrule)){
							values.put(Events.DTEND, event.getEnd());
							values.put(Events.DURATION, (String)null);
						} else {
							// recurring events store a duration instead of an end date
							String duration = computeDuration();
							// Kept on the event so editEvent can reuse it when DTEND is not part
							// of the values.
							event.duration = duration;
							values.put(Events.DTEND, (Long)null);
							values.put(Events.DURATION,duration);
						}
					}
			}
			break;
			}
		}
	}
	/**
	 * Builds a duration string from begin and end. All-day events round up to whole days: 25 hours
	 * gives (25h + 24h - 1 ms) / 24h = 2, so "P2D". Timed events use whole seconds: 90 minutes
	 * gives "P5400S". When the end is before the begin the string stays empty and falls back to
	 * "P1D" or "P3600S"; equal times give "P0D" or "P0S", which are kept.
	 */
	private String computeDuration(){
		long seconds;
		long days;
		String duration ="";
		boolean isAllDay = event.all_day;
		if (event.getEnd()>= event.getBegin()){
			if (isAllDay){
				days = (event.getEnd()-event.getBegin()+android.text.format.DateUtils.DAY_IN_MILLIS-1)/(android.text.format.DateUtils.DAY_IN_MILLIS);
				duration = "P"+days+"D";
			}
			else{
				seconds = (event.getEnd()-event.getBegin())/1000;
				duration = "P"+seconds+"S";
			}
		}
		if (TextUtils.isEmpty(duration)){
			if (isAllDay){
				duration = "P1D";
			} else {
				duration = "P3600S";
			}
		}
		return duration;
	}
	/**
	 * For each deleted description, location or rrule row whose value is now empty, puts a null
	 * for that column so the update clears it; a deleted rrule also clears DURATION.
	 */
	private void fillContentValueWithDeletedField(ContentValues values){
		if (event!= null){
			for (EventField field:mDeletedFields){
				switch(field.type){
				case DESCRIPTION:
					if (TextUtils.isEmpty(event.description)){
						values.put(Events.DESCRIPTION, (String)null);
					}
					break;
				case LOCATION:
					if (TextUtils.isEmpty(event.location)){
						values.put(Events.EVENT_LOCATION, (String)null);
					}
					break;
				case RRULE:
					if (TextUtils.isEmpty(event.rrule)){
						values.put(Events.RRULE, (String)null);
						values.put(Events.DURATION, (String)null);
					}
				}
			}
		}
	}

	/**
	 * Checks the times, fills the values, picks a calendar, then starts an asynchronous insert. It
	 * returns true once the insert is started, not when it completes.
	 */
	private boolean createEvent(){
		if (event.getBegin()>event.getEnd()){
			launchWarningScreen(R.string.illegal_times_selected_dialog_text);
			return false;
		}
		if (event== null){
			return false;
		}

		ContentValues values = new ContentValues();
		ArrayList<EventField> fields =getAdapter().getFields();
		// Always present, so the timezone part of the final check passes even if the value is
		// null, because containsKey only tests for the key.
		values.put(Events.EVENT_TIMEZONE, event.event_timezone);
		fillContentValue(values,fields);


		// Calendar order: event.calendar_id if it is among the usable calendars, else the first
		// usable calendar seen, else the first local calendar made visible, else a new local
		// calendar inserted as a sync adapter.
		Cursor curs = Utilities.getUsableCalendar(parent);
		long default_cal = -1;
		if (curs !=null){
			try {
				while (curs.moveToNext()){
					long calendar_id = curs.getLong(curs.getColumnIndex(BaseColumns._ID));
					if (event.calendar_id==calendar_id){
						values.put(Events.CALENDAR_ID, calendar_id);
						break;
					}
					// Only the first calendar seen before a match is remembered as the fallback.
					if (default_cal == -1){
						default_cal = calendar_id;
					}
				}
			} finally {
				curs.close();
			}
		}
		if (!values.containsKey(Events.CALENDAR_ID)){
			if (default_cal!=-1){
				values.put(Events.CALENDAR_ID, default_cal);
			} else {
				Cursor localCal = Utilities.getLocalCalendar(parent);
				if (localCal != null && localCal.getCount()>0) {
					try {
						localCal.moveToFirst();
						ContentValues v = new ContentValues();
						v.put(Calendars.VISIBLE,1);
						long id  = localCal.getLong(localCal.getColumnIndex(BaseColumns._ID));
						Uri updateUri = ContentUris.withAppendedId(Calendars.CONTENT_URI, id);
						values.put(Events.CALENDAR_ID, id);
						parent.getContentResolver().update(updateUri,v ,null,null);
					} finally {
						localCal.close();
					}
				} else {
					if (localCal != null) {
						localCal.close();
					}
					Log.d(TAG,"No local calendars");
					Uri calUri = Utilities.asSyncAdapter(
							Calendars.CONTENT_URI, "Local", "LOCAL");
					// The new calendar's id is the last path segment of the returned URI, stored
					// as a string; getAsLong converts it later.
					values.put(Events.CALENDAR_ID,parent.getContentResolver().insert(calUri, Utilities.buildContentValuesForCalendars("Local")).getLastPathSegment());
					Log.d(TAG,"creation of account local +\"Local\"");
				}
			}
		}

		// Inserts only when title, timezone, start, end and calendar keys are all present; a
		// recurring event passes with its DTEND key holding null.
		if (values.containsKey(Events.TITLE) && values.containsKey(Events.EVENT_TIMEZONE) && values.containsKey(Events.DTSTART) 
				&& values.containsKey(Events.DTEND) && values.containsKey(Events.CALENDAR_ID)){
			// Remembers the calendar that was used for the next event.
			Utils.setSharedPreference(parent,"last_calendar_used_preference",values.getAsLong(Events.CALENDAR_ID).longValue());
			// Token 0 marks an insert and token 2 an update; the event is passed as the cookie.
			mQueryHandler.startInsert(0, event, Events.CONTENT_URI, values);
			return true;
		} else {
			launchWarningScreen(R.string.garleza_calendar_message_not_all_fields_filled_display);
			return false;
		}

	}
	/**
	 * Sends only changed columns plus clears for deleted rows, then starts an asynchronous update;
	 * returns false when the times are out of order, the id is -1 or the title is empty.
	 */
	private boolean editEvent(){
		if (event.getBegin()>event.getEnd()){
			launchWarningScreen(R.string.illegal_times_selected_dialog_text);
			return false;
		}
		if (event!= null && event.id!=-1) {
			ContentValues values = new ContentValues();
			ArrayList<EventField> fields =getAdapter().getFields();
			fillContentValue(values,fields);
			fillContentValueWithDeletedField(values);
			// any change to the timing requires the full set of time columns
			if (values.containsKey(Events.DTSTART) || values.containsKey(Events.DTEND) || values.containsKey(Events.DURATION) || values.containsKey(Events.ALL_DAY) || values.containsKey(Events.RRULE) || values.containsKey(Events.EVENT_TIMEZONE)){
				// Each time column not already set is filled from the event so the provider
				// receives a full timing set.
				if (!values.containsKey(Events.DTSTART)){
					values.put(Events.DTSTART, event.getBegin());
				}
				if (!values.containsKey(Events.ALL_DAY)){
					values.put(Events.ALL_DAY, event.all_day);
				}
				if (!values.containsKey(Events.RRULE)){
					values.put(Events.RRULE, event.rrule);
				}
				if (!values.containsKey(Events.EVENT_TIMEZONE)){
					values.put(Events.EVENT_TIMEZONE, event.event_timezone);
				}
				if (!values.containsKey(Events.DTEND)){
					// With a recurrence rule the end is stored as event.duration with a null
					// DTEND; otherwise DTEND is set and DURATION cleared.
					if (!TextUtils.isEmpty(event.rrule)){
						values.put(Events.DTEND, (Long)null);
						values.put(Events.DURATION, event.duration);
					} else {
						values.put(Events.DURATION, (String)null);
						values.put(Events.DTEND, event.getEnd());
					}
				}
			}
			// A non-empty title is required even when only other columns changed; otherwise a
			// warning screen is shown and nothing is saved.
			if (!TextUtils.isEmpty(event.title)){
				Uri updateUri = ContentUris.withAppendedId(Events.CONTENT_URI, event.id);
				mQueryHandler.startUpdate(2, event, updateUri, values, null, null);
				return true;
			} else {
				launchWarningScreen(R.string.garleza_calendar_message_not_all_fields_filled_display);
			}
		}
		return false;
	}
}
