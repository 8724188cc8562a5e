/*
 * A yes/no screen saying a subscription is required. Its message depends on the free-trial state,
 * and its yes action opens the subscription list. createInstance builds the message, optionally
 * prefixes both message strings with a resource string, and hands the screen to launch afterwards
 * on to the subscription list.
 */
package com.garleza.playstore;

import android.content.Context;
import android.os.Bundle;

import com.garleza.R;
import com.garleza.SkeletonActivity;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNoSynchronous;
import com.garleza.freetrial.FreeTrialManager;
import com.garleza.freetrial.FreeTrialState;
import com.garleza.tracking.AnalyticsWrapper;

public class FragmentDisplayZoomPlaystoreLicenseRequired
extends FragmentScreenScrollYesNoSynchronous
{
	/**
	 * Passed on to the subscription list when the user accepts.
	 */
	private FragmentScreen fragmentScreenToLaunch = null;

	/**
	 * A no-argument constructor, which Android needs to recreate the fragment. It leaves
	 * fragmentScreenToLaunch null.
	 */
	public FragmentDisplayZoomPlaystoreLicenseRequired()
	{
	}

	private FragmentDisplayZoomPlaystoreLicenseRequired(int fragmentTitleId, String fragmentMessageDisplayErase, String fragmentMessageNoDisplayErase, FragmentScreen fragmentScreenToLaunch)
	{
		super(fragmentTitleId, fragmentMessageDisplayErase, fragmentMessageNoDisplayErase);
		this.fragmentScreenToLaunch = fragmentScreenToLaunch;
	}

	public static FragmentScreen createInstance(Context context, FragmentScreen fragmentScreenToLaunch)
	{
		// -1 means no prefix, because only ids greater than 0 are looked up.
		return createInstance(context, fragmentScreenToLaunch, -1);
	}	

	public static FragmentScreen createInstance(Context context, FragmentScreen fragmentScreenToLaunch, int fragmentPrefixMessageStringId)
	{
		FreeTrialManager freeTrialManager = new FreeTrialManager(context);
		FreeTrialState freeTrialState = freeTrialManager.getFreeTrialState();
		String fragmentPrefixMessage = null;
		if(fragmentPrefixMessageStringId>0)
		{
			fragmentPrefixMessage = context.getResources().getString(fragmentPrefixMessageStringId);
		}
		
		int fragmentMessageId = R.array.playstore_license_require_base_subscription_message;
		// The base-subscription message is used in every state except EXPIRED, which gets the
		// expired-trial message.
		switch (freeTrialState) {
		case EXPIRED:
			fragmentMessageId = R.array.playstore_license_freetrial_error_expired;
			break;
		default:
			break;
		}
		// The chosen array needs at least two strings, which become the two message arguments of
		// the constructor.
		String[] fragmentMessage = context.getResources().getStringArray(fragmentMessageId);

		if (fragmentPrefixMessage != null)
		{
			// The prefix goes in front of both variants. Example: prefix "A. " and strings "x",
			// "y" give "A. x" and "A. y".
			fragmentMessage[0] = fragmentPrefixMessage + fragmentMessage[0];
			fragmentMessage[1] = fragmentPrefixMessage + fragmentMessage[1];
		}

		return new FragmentDisplayZoomPlaystoreLicenseRequired(R.array.playstore_license_require_base_subscription_title, fragmentMessage[0], fragmentMessage[1], fragmentScreenToLaunch);
	}	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AnalyticsWrapper.trackEvent(parent, "[Screen] ", "License Required", AnalyticsWrapper.TrackerType.Amplitude);
	}

	@Override
	public void yesAction()
	{
		// The stored target screen travels with the subscription list, so it can be opened after a
		// purchase.
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentPlaystoreSubscriptionsList.createInstance(parent, fragmentScreenToLaunch), false);
	}
}
