/*
 * Incoming-calls screen: the loader keeps only rows whose type is INCOMING_TYPE, and getInstance
 * pairs the shared row layout with the incoming title array.
 */
package com.garleza.calllog.fragments;

import android.content.Context;
import android.provider.CallLog;

import com.garleza.calllog.R;
import com.garleza.calllog.adapters.CallLogAdapter;

public class FragmentIncomingCall extends AbstractFragmentCallLog {

	public FragmentIncomingCall() {
		super();
	}

	public FragmentIncomingCall(CallLogAdapter adapter, int titleID) {
		super(adapter, titleID);
	}

	public static FragmentIncomingCall getInstance(Context context) {
		CallLogAdapter callLogAdapter = new CallLogAdapter(context, R.layout.garleza_calllog_content_list_item_calllog);
		return new FragmentIncomingCall(callLogAdapter, R.array.garleza_calllog_incoming_call_title);
	}

	@Override
	public String buildFilter() {
		return CallLog.Calls.TYPE + " = " + CallLog.Calls.INCOMING_TYPE;
	}
}
