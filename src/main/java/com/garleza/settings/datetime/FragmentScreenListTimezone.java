/*
 * Shows a list of time zones and sets the device time zone to the chosen entry. A touch on a row
 * and the YES key on the highlighted row both go through launchAction. launchAction checks the
 * position, asks the alarm service to set the zone by its id, then closes the screen. On resume
 * the list scrolls to the zone that the default calendar reports.
 */
package com.garleza.settings.datetime;

import android.app.AlarmManager;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.settings.datetime.adapter.TimezoneAdapter;
import com.garleza.settings.datetime.helper.DateTimeHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class FragmentScreenListTimezone extends FragmentScreenListDynamic
{
	public FragmentScreenListTimezone() 
	{
	}
	
	public FragmentScreenListTimezone(TimezoneAdapter adapter,int titleId)
	{
		super(adapter,titleId);
	}
	
    @Override
    public void onItemClick(AdapterView<?> adapterView,
			View view, int position, long id) 
	{
    	launchAction(position);
	}
    
	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyCode)
	{
		switch (keyCode) {
		case YES:
			launchAction(getIndexCursor());
			break;

		default:
			break;
		}
		// The parent's key handling still runs after YES, even when launchAction has already
		// closed the screen.
		super.handleKeyEvent(keyCode);
	}
    
	private void launchAction(int position)
	{
		// The adapter adds padding rows after the real entries. A position in those rows, or a
		// negative cursor, does nothing and leaves the screen open.
		if(position<getRealCount()&&position>=0)
		{
			String value = ((TimezoneAdapter)mAdapter).getId(position);
			
			if(value!=null)
			{
				AlarmManager al = (AlarmManager)parent.getSystemService(Context.ALARM_SERVICE);
				al.setTimeZone(value);
			}
			
			parent.finishCurrentFragment();
		}
	}

	@Override
	public void onResume() {
		Calendar cal = Calendar.getInstance();
		TimeZone timezone = cal.getTimeZone();
		
		
		ArrayList<DateTimeHelper.Time_Zone_Struc> list = ((TimezoneAdapter)this.getAdapter()).getTimezones();
		int i;
		// The loop does not stop at a match, so if an id appears twice the last match sets the
		// scroll position.
		for(i=0;i<list.size();i++)
		{
			if(list.get(i).id.equals(timezone.getID()))
			{
				listViewMenu.setSelectionFromTop(i,0);
			}
		}
		
		super.onResume();
	}
	
}
