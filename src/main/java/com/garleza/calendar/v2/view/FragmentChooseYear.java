/*
 * Shows a list of years and applies the chosen one to an event's begin or end date;
 * FragmentEditDate opens it after assembling a day and month. createInstance builds a YearAdapter
 * from that assembled date, and onCreate puts the cursor on the row the adapter reports as
 * today's. launchAction, reached by a tap outside blind mode or by the YES key, writes the
 * adapter's time for the chosen row as the begin (B_DATE) or the end (E_DATE). It then notifies
 * the listener, runs the destroy callback and finishes itself.
 */
package com.garleza.calendar.v2.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.garleza.calendar.helper.CalendarHelper;
import com.garleza.calendar.v2.model.EventModel;
import com.garleza.calendar.v2.model.YearAdapter;
import com.garleza.calendar.v2.utils.AgendaHelper;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.FragmentScreenListDynamic;

public class FragmentChooseYear extends FragmentScreenListDynamic {
	
	private EventModel mEvent = null;
	private CalendarHelper.DATATYPE mType = null;
	private CalendarHelper.CheckFieldListener listener;
	private AgendaHelper.DestroyFragmentCallback destroy;
	
	/**
	 * initialDate is used only in createInstance, to build the adapter; this constructor does not
	 * store it.
	 */
	private FragmentChooseYear(YearAdapter adapter,EventModel mEvent,CalendarHelper.DATATYPE mType,long initialDate,CalendarHelper.CheckFieldListener listener,AgendaHelper.DestroyFragmentCallback destroy) {
		super(adapter,com.garleza.calendar.R.array.garleza_calendar_string_year);
		this.mType = mType;
		this.mEvent = mEvent;
		this.listener = listener;
		this.destroy = destroy;
	}
	
	public static FragmentChooseYear createInstance(Context c,EventModel mEvent,CalendarHelper.DATATYPE mType,long initialDate,CalendarHelper.CheckFieldListener listener,AgendaHelper.DestroyFragmentCallback destroy) {
		YearAdapter adapter = new YearAdapter(c,initialDate);
		return new FragmentChooseYear(adapter,mEvent,mType,initialDate,listener,destroy);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate so the starting cursor lands on the adapter's today row.
		setIndexCursor(getAdapter().getTodayIndex());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(!this.parent.isBlindMode) {
			vibrate();
			launchAction(position);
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
	
	private void launchAction(int position) {
		// Both negative and too-large positions are rejected, leaving the event untouched and the
		// screen open.
		if(position >= 0 && position < getRealCount()) {
			switch(mType) {
			case B_DATE:
				long oldValue = mEvent.getBegin();
				mEvent.setBegin(getAdapter().getTimeInMillis(position));
				if(listener != null) {
					// The listener gets the begin change as new minus old milliseconds, so a
					// positive value means the begin moved later; E_DATE passes -1 instead.
					listener.onCheck(mType,mEvent.getBegin() - oldValue);
				}
				break;
			case E_DATE:
				mEvent.setEnd(getAdapter().getTimeInMillis(position));
				if(listener != null) {
					listener.onCheck(mType,-1L);
				}
				break;
			}
			// The destroy callback runs before this fragment finishes; the one FragmentEditDate
			// passes in sets killMe on that screen.
			if(destroy != null) { destroy.destroy(); }
            parent.finishCurrentFragment();
		}
	}
	
	@Override
	public YearAdapter getAdapter() {
		return (YearAdapter)super.getAdapter();
	}
	
}
