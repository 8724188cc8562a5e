/*
 * Missed-calls screen: the loader keeps only rows whose type is MISSED_TYPE, and getInstance pairs
 * the shared row layout with the missed-call title array.
 */
package com.garleza.calllog.fragments;

import android.content.Context;
import android.provider.CallLog;

import com.garleza.calllog.R;
import com.garleza.calllog.adapters.CallLogAdapter;

public class FragmentMissedCall extends AbstractFragmentCallLog {

	public FragmentMissedCall() {
		super();
	}

	public FragmentMissedCall(CallLogAdapter adapter, int titleID) {
		super(adapter, titleID);
	}

	public static FragmentMissedCall getInstance(Context context) {
		CallLogAdapter callLogAdapter = new CallLogAdapter(context, R.layout.garleza_calllog_content_list_item_calllog);
		return new FragmentMissedCall(callLogAdapter, R.array.garleza_calllog_missed_call_title);
	}

	@Override
	public String buildFilter() {
		return CallLog.Calls.TYPE + " = " + CallLog.Calls.MISSED_TYPE;
	}
}
