/*
 * Outgoing-calls screen: the loader keeps only rows whose type is OUTGOING_TYPE, and getInstance
 * pairs the shared row layout with the outgoing title array.
 */
package com.garleza.calllog.fragments;

import android.content.Context;
import android.provider.CallLog;

import com.garleza.calllog.R;
import com.garleza.calllog.adapters.CallLogAdapter;

public class FragmentOutgoingCall extends AbstractFragmentCallLog {

	public FragmentOutgoingCall() {
		super();
	}

	public FragmentOutgoingCall(CallLogAdapter adapter, int titleID) {
		super(adapter, titleID);
	}

	public static FragmentOutgoingCall getInstance(Context context) {
		CallLogAdapter callLogAdapter = new CallLogAdapter(context, R.layout.garleza_calllog_content_list_item_calllog);
		return new FragmentOutgoingCall(callLogAdapter, R.array.garleza_calllog_outgoing_call_title);
	}

	@Override
	public String buildFilter() {
		return CallLog.Calls.TYPE + " = " + CallLog.Calls.OUTGOING_TYPE;
	}
}
