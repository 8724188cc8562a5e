/*
 * Handles an intent carrying a tel: URI by building the phone-number action menu for the
 * scheme-specific part. Only for the launcher CALL action is the "callback" PendingIntent extra
 * handed to the fragment. An intent with no extras or another scheme closes the activity at once.
 */
package com.garleza.main;

import android.app.PendingIntent;
import android.content.Intent;

import com.garleza.SkeletonActivity;

public class PhoneNumberActionActivity extends SkeletonActivity
{
	public PhoneNumberActionActivity ()
	{
		super ();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initializeContentFragments ()
	{
		Intent intent = getIntent ();
		boolean finish = false;
		if (null == intent || null == intent.getExtras () ||
			!"tel".equals (intent.getData ().getScheme ()))
		{
			finish = true;
		} else
		{
			FragmentChooseActionOnPhoneNumber fragmentChooseActionOnPhoneNumber =
					FragmentChooseActionOnPhoneNumber.createInstance (
						this,
						intent.getData ().getSchemeSpecificPart ());
			PendingIntent callBack = null;
			if ("com.garleza.launcher.action.CALL".equals (intent.getAction ()))
				callBack = (PendingIntent) intent.getParcelableExtra ("callback");
			fragmentChooseActionOnPhoneNumber.setCallbackIntent (callBack);
			setupFragments (
				fragmentChooseActionOnPhoneNumber);
		}
		if (finish)
			finish ();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getTrackedAppName ()
	{
		// No app name is reported for tracking.
		return null;
	}

}
