/*
 * All-calls screen: its selection joins the missed, incoming and outgoing types with OR.
 * getInstance builds the adapter with an extra true flag that the single-type screens do not pass.
 */
package com.garleza.calllog.fragments;

import android.content.Context;
import android.provider.CallLog;

import com.garleza.calllog.R;
import com.garleza.calllog.adapters.CallLogAdapter;

public class FragmentCallLog extends AbstractFragmentCallLog {

	public FragmentCallLog() {
		super();
	}

	public FragmentCallLog(CallLogAdapter adapter, int titleID) {
		super(adapter, titleID);
	}

	public static FragmentCallLog getInstance(Context context) {
		CallLogAdapter callLogAdapter = new CallLogAdapter(context, R.layout.garleza_calllog_content_list_item_calllog, true);
		return new FragmentCallLog(callLogAdapter, R.array.garleza_calllog_all_call_title);
	}

	@Override
	public String buildFilter() {
		// With the platform constants this gives "type = 3 OR type = 1 OR type = 2".
		return CallLog.Calls.TYPE + " = " + CallLog.Calls.MISSED_TYPE + " OR "
			+ CallLog.Calls.TYPE + " = " + CallLog.Calls.INCOMING_TYPE + " OR " +
			CallLog.Calls.TYPE + " = " + CallLog.Calls.OUTGOING_TYPE;
	}
}
