/*
 * Lets the user pick a reminder lead time for an event, either replacing an existing reminder
 * entry or appending a new one. A tap outside blind mode and the YES key both go through
 * launchAction, which uses the row position as an index into the
 * garleza_calendar_reminder_minutes_values integer array. If the fragment was built with an entry,
 * that entry's value is overwritten; otherwise a new ReminderEntry is added to event.reminders.
 * The callback is then notified and the screen closes.
 */
package com.garleza.calendar.v2.view;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.garleza.calendar.adapter.RemindersAdapter;
import com.garleza.calendar.v2.model.EventModel;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.FragmentScreenListDynamic;

public class FragmentChooseReminder extends FragmentScreenListDynamic  {

    private EventModel event;
    private EventModel.ReminderEntry entry = null;
    private FragmentEditEvent.EditEventCallback mCallback;

	public FragmentChooseReminder() {}
	
	private FragmentChooseReminder(RemindersAdapter adapter, EventModel event,FragmentEditEvent.EditEventCallback mCallback) {
		super(adapter,com.garleza.calendar.R.array.garleza_calendar_title_reminder_screen);
        this.event = event;
        this.mCallback = mCallback;
	}
	
    public FragmentChooseReminder(RemindersAdapter adapter, EventModel event,EventModel.ReminderEntry entry,FragmentEditEvent.EditEventCallback mCallback) {
        // Chains to the private constructor; a null entry here makes launchAction add a reminder
        // instead of replacing one.
        this(adapter,event,mCallback);
        this.entry = entry;
    }
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(!this.parent.isBlindMode) {
			vibrate();
			launchAction(position);
		}
	}

	private void launchAction(int position) {
		// Out-of-range positions are ignored and the screen stays open.
		if(position < getRealCount()) {
			try {
				if(entry != null) {
					// The row position is used directly as the array index, so the list rows must
					// match that resource array in order and count; an index past its end throws,
					// and the exception is caught and logged below.
					entry.reminder = parent.getResources().getIntArray(com.garleza.calendar.R.array.garleza_calendar_reminder_minutes_values)[position];
				} else {
					event.reminders.add(new EventModel.ReminderEntry(parent.getResources().getIntArray(com.garleza.calendar.R.array.garleza_calendar_reminder_minutes_values)[position]));
				}
				
				if(mCallback != null) {
					mCallback.changeRow();
				}
			} catch(Throwable t) {
				// A failure is only logged; the screen still closes afterwards.
				Log.e("FragmentRemindersScreen","",t);
			}
            parent.finishCurrentFragment();	
		}
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		super.handleKeyEvent(event);
		switch(event) {
		case YES:
			launchAction(getIndexCursor());
			break;
		}
			
	}
}
