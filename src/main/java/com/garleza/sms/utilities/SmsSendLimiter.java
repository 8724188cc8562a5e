/*
 * Counts sent SMS in a private preferences file and records whether the send limit was reached.
 * canSendSms returns true for every context, so the count does not gate sending here.
 * reportSmsSent adds one to the stored counter per call. reportSmsLimitReached sends one analytics
 * event and sets a flag so that later calls do nothing.
 */
package com.garleza.sms.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.garleza.tracking.AnalyticsWrapper;

public class SmsSendLimiter {
	
	public static boolean canSendSms(Context context) {
		return true;
	}
	
	public static void reportSmsSent(Context context) {
		// For example, a stored 4 becomes 5, and a missing key reads as 0 and becomes 1.
		writeSmsSentCount(context, getSmsSentCount(context) + 1);
	}
	
	private static int getSmsSentCount(Context context) {
		final SharedPreferences sharedPrefs = getSharedPreferences(context);
		
		int counter = sharedPrefs.getInt("SMS_SENT_COUNT", 0);
		
		// just to make sure we don' end up having a negative value
		if(counter < 0) {
			// A negative stored value is flipped to its absolute value and written back, so -3 is
			// read and stored as 3.
			counter = -counter;
			writeSmsSentCount(context, counter);
		}
		
		return counter;
	}
	
	private static void writeSmsSentCount(Context context, int count) {
		final SharedPreferences sharedPrefs = getSharedPreferences(context);
		SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
		
		sharedPrefsEditor.putInt("SMS_SENT_COUNT", count);
		sharedPrefsEditor.commit();
	}
	
	private static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences("SMS_LIMITER", Context.MODE_PRIVATE);
	}
	
	public static void reportSmsLimitReached(Context context) {
		SharedPreferences sharedPrefs = getSharedPreferences(context);
		// The flag makes the analytics event fire at most once for as long as this preference file
		// is kept.
		boolean isAlreadyReported = sharedPrefs.getBoolean("SMS_LIMIT_REACHED", false);
		
		if(!isAlreadyReported) {
			// The result is unused; the call only writes back a negative stored count as positive.
			getSmsSentCount(context);
			
			AnalyticsWrapper.trackEvent(context, "SMS", "Send Limit Reached");
			
			// update shared preferences
			final SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
			sharedPrefsEditor.putBoolean("SMS_LIMIT_REACHED", true);
			sharedPrefsEditor.commit();
		}
	}
}
