/*
 * Calendar entry screen whose only content fragment is the event list from
 * FragmentListEvents.createInstance, tracked under "Calendar".
 */
package com.garleza.calendar;

import com.garleza.SkeletonActivity;
import com.garleza.calendar.v2.view.FragmentListEvents;

public class GarlezaCalendarActivity extends SkeletonActivity{


	
	@Override
	public void initializeContentFragments() {
		setupFragments(FragmentListEvents.createInstance(this));
	}

	@Override
	public String getTrackedAppName() {
		return "Calendar";
	}



	
}
