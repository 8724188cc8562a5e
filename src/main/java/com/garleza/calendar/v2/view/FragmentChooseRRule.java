/*
 * Lists recurrence choices for an event and turns the selected row into an RRULE string on that
 * event. A tap outside blind mode and the YES key both reach launchAction with a row index.
 * launchAction fills a RecurrenceModel whose freq equals the row position (0 to 3), converts it
 * through RecurrenceUtils into an EventRecurrence and stores its toString as event.rrule. It then
 * asks the edit-event callback to refresh its row and finishes the fragment, even when building
 * the rule threw.
 */
package com.garleza.calendar.v2.view;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.garleza.calendar.utilities.EventRecurrence;
import com.garleza.calendar.v2.model.EventModel;
import com.garleza.calendar.v2.model.RRuleAdapter;
import com.garleza.calendar.v2.model.RecurrenceModel;
import com.garleza.calendar.v2.utils.RecurrenceUtils;
import com.garleza.calendar.v2.utils.Utils;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.FragmentScreenListDynamic;

import java.util.Calendar;

public class FragmentChooseRRule extends FragmentScreenListDynamic  {

    private EventModel event;
    private FragmentEditEvent.EditEventCallback mCallback;

	public FragmentChooseRRule() {}
	
    public FragmentChooseRRule(RRuleAdapter adapter, EventModel event,FragmentEditEvent.EditEventCallback mCallback) {
        super(adapter,com.garleza.calendar.R.array.garleza_calendar_list_repetition_title);
        this.event = event;
        this.mCallback = mCallback;
    }
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(!this.parent.isBlindMode) {
			vibrate();
			launchAction(position);
		}
	}

	private void launchAction(int position) {
		// Positions at or beyond getRealCount are ignored entirely, so nothing is written and the
		// screen stays open.
		if(position < getRealCount()) {
			try {
				if(event != null) {
					RecurrenceModel mModel = new RecurrenceModel();
					
				    // Allocate the variables common to all repetition types.
				    mModel.recurrenceState = 1;

				    EventRecurrence rec = new EventRecurrence();
				    Calendar c = Calendar.getInstance();
				    c.setTimeInMillis(event.getBegin());
				    // The day of week of the event's start is used only by the weekly case, to
				    // mark the single repeat day.
				    int day = c.get(Calendar.DAY_OF_WEEK);
				    switch(position) {
				    case 0:
				        mModel.freq = 0;
				    	break;
				    case 1:
				            mModel.freq = 1;
				            // Every weekday flag is cleared first so that only the start day is
				            // set; Calendar's DAY_OF_WEEK goes through calendarDay2Day and then
				            // day2TimeDay to get the array index.
				            java.util.Arrays.fill(mModel.weeklyByDayOfWeek, false);
				            int value = EventRecurrence.calendarDay2Day(day);
				            int time = EventRecurrence.day2TimeDay(value);
				            mModel.weeklyByDayOfWeek[time] = true;
				    	break;
				    case 2:
				        mModel.freq = 2;
				    	break;
				    case 3:
				        mModel.freq = 3;
				    	break;
				    }
					// The week start follows the user's first-day-of-week setting rather than a
					// fixed day.
					rec.wkst = EventRecurrence.calendarDay2Day(Utils.getFirstDayOfWeek(parent));
					mModel.end = 0;
					RecurrenceUtils.copyModelToEventRecurrence(mModel, rec);
					event.rrule = rec.toString();
					
					if(mCallback != null) {
						mCallback.changeRow();
					}
				}
			} catch(Throwable t) {
				// A failure is only logged and the finish below still runs; if the failure came
				// before the assignment, event.rrule keeps its previous value.
				Log.e("FragmentChooseRRule","",t);
			}
            parent.finishCurrentFragment();	
		}
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		// The base handling runs for every key before YES selects the row at the current cursor
		// index.
		super.handleKeyEvent(event);
		switch(event) {
		case YES:
			launchAction(getIndexCursor());
			break;
		}
			
	}
}
