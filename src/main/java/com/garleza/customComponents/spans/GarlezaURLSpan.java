/*
 * A URLSpan that logs a debug trace on click, on draw-state update and in toString, then defers to
 * URLSpan. toString returns the URL itself.
 */
package com.garleza.customComponents.spans;

import android.text.TextPaint;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;

/**
 * Dedicated URL SPAN
 */
public class GarlezaURLSpan extends URLSpan {

	// Log parameters
	private static final String TAG = GarlezaURLSpan.class.getSimpleName();

	public GarlezaURLSpan(String url) {
		super(url) ;
	}

	@Override
	public void onClick(View widget) {
		Log.d(TAG, "TRACE GarlezaURLSpan.onClick : ") ;
		super.onClick(widget);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		Log.d(TAG, "TRACE GarlezaURLSpan.updateDrawState : ") ;
		super.updateDrawState(ds);
	}

	@Override
	public String toString() {
		Log.d(TAG, "TRACE GarlezaURLSpan.toString : ") ;
		return getURL() ;
	}

}
