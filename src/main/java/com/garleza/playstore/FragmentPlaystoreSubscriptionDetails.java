/*
 * A yes/no screen showing one subscription's description, which starts that product's Play Store
 * purchase when the user confirms. yesAction gets a buy intent from the activity's billing manager
 * and launches it with request code 2042. If there is no Google account or no intent, it shows a
 * prompt offering to create an account instead. The purchase result comes back through
 * onPlaystoreActivityResult, which handles that request code only. A successful or already-owned
 * purchase is tracked and then either opens the pending screen or finishes the activity. Every
 * other response only logs its cause.
 */
package com.garleza.playstore;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Pair;

import com.garleza.R;
import com.garleza.SkeletonActivity;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNoSynchronous;
import com.garleza.license.playstore.PlaystoreBillingManager;
import com.garleza.license.playstore.PlaystoreBillingManagerException;
import com.garleza.license.playstore.PlaystorePurchaseInfo;
import com.garleza.license.playstore.PlaystorePurchaseType;
import com.garleza.tracking.AnalyticsWrapper;
import com.garleza.utilities.UtilityBox;

public class FragmentPlaystoreSubscriptionDetails 
extends FragmentScreenScrollYesNoSynchronous 
implements PlaystoreActivityResultListener
{
	/**
	 * Product to show and buy. createInstance reads its description and yesAction reads its
	 * product id.
	 */
	ClariaZoomPlaystoreSubscription playstoreSubscription = null;
	/**
	 * Screen opened after a successful purchase. When null, the activity is finished instead.
	 */
	FragmentScreen fragmentScreenToLaunch = null;
	

	public FragmentPlaystoreSubscriptionDetails()
	{
	}

	private FragmentPlaystoreSubscriptionDetails(int fragmentTitleId, String fragmentMessageDisplayErase, String fragmentMessageNoDisplayErase, ClariaZoomPlaystoreSubscription playstoreSubscription, FragmentScreen fragmentScreenToLaunch)
	{
		super(fragmentTitleId, fragmentMessageDisplayErase, fragmentMessageNoDisplayErase);
		this.playstoreSubscription = playstoreSubscription;
		this.fragmentScreenToLaunch = fragmentScreenToLaunch;
	}

	/**
	 * A null subscription makes the message array null, so indexing it throws. The description
	 * array needs at least two strings.
	 */
	public static FragmentPlaystoreSubscriptionDetails createInstance(Context context, ClariaZoomPlaystoreSubscription playstoreSubscription, FragmentScreen fragmentScreenToLaunch)
	{
		String[] fragmentMessage = getStringArrayForProduct(context.getResources(), playstoreSubscription);

		return new FragmentPlaystoreSubscriptionDetails(R.array.playstore_license_subscription_details_title, fragmentMessage[0], fragmentMessage[1], playstoreSubscription, fragmentScreenToLaunch);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AnalyticsWrapper.trackEvent(parent, "[Screen] ", "Subscription Details", AnalyticsWrapper.TrackerType.Amplitude);
	}
	
	@Override
	public void yesAction()
	{
		try
		{
			PendingIntent pendingIntent = getPlaystoreBillingManager().getBuyIntent(PlaystorePurchaseType.Subscription, playstoreSubscription.getProductId());		
			// The purchase flow starts only when both a Google account and a buy intent exist.
			// Otherwise the account prompt is shown.
			if (UtilityBox.getFirstGoogleAccount(parent) != null && pendingIntent != null)
			{
				try
				{
					// Request code 2042 must match the value checked in onPlaystoreActivityResult.
					// The fill-in intent is empty and all flags are 0.
					parent.startIntentSenderForResult(pendingIntent.getIntentSender(), 2042, new Intent(), 0, 0, 0);
				} 
				catch (IntentSender.SendIntentException e)
				{
					AnalyticsWrapper.trackEvent(parent, "Playstore License", "Error", "Exception", "SendIntentException");
				}
			}
			else
			{
				AnalyticsWrapper.trackEvent(parent, "Playstore License", "Error", "Cause", "No GoogleAccount");
				String[] fragmentMessage = this.getResources().getStringArray(R.array.playstore_license_freetrial_error_nogoogleaccount);

				// The Runnable runs when the user accepts the prompt, and opens the platform's
				// create-account screen.
				launchContextualMenuScreen(new FragmentScreenScrollYesNoSynchronous(fragmentMessage[0], fragmentMessage[1], new Runnable() {
					
					@Override
					public void run() {
						Intent intent = UtilityBox.getCreateGoogleAccountIntent();
						parent.startActivity(intent);

					}
				}));
			}
		} catch (RemoteException e)
		{
		} catch (PlaystoreBillingManagerException e)
		{
		}
	}

	@Override
	public boolean isHideKeyboardOnScrollEnabled()
	{
		return false;
	}

	@Override
	public void onPlaystoreActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results carrying any other request code are ignored here.
		if (requestCode == 2042)
		{
			// A null pair is logged as "NULL result data".
			Pair<Integer, PlaystorePurchaseInfo> purchaseInfoResponse = PlaystoreBillingManager.extractPurchaseDataFromActivityResult(data);
			if (purchaseInfoResponse != null)
			{
				// Codes 0 and 7 share the success branch through fall-through. Example: a user
				// cancel returns 1, which only logs "User canceled" and leaves this screen open.
				int responseCode = purchaseInfoResponse.first;
				switch (responseCode)
				{
				// BILLING_RESPONSE_RESULT_OK
				case 0:
					// BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED
				case 7:
					AnalyticsWrapper.trackPlaystoreLicenseInformation(parent, getPlaystoreBillingManager());					
					AnalyticsWrapper.trackEvent(parent, "Playstore License", "Purchased");
					
					// The pending screen replaces this one. Without one, the whole activity
					// closes.
					if(fragmentScreenToLaunch != null)
					{
						launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, fragmentScreenToLaunch, false);
					}
					else
					{
						parent.finish();
					}
					
					break;
					// BILLING_RESPONSE_RESULT_USER_CANCELED
				case 1:
					AnalyticsWrapper.trackEvent(parent, "Playstore License", "Error", "Cause", "User canceled");
					break;
					// BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE
				case 2:
					AnalyticsWrapper.trackEvent(parent, "Playstore License", "Error", "Cause", "Network error");
					break;
					// BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
				case 3:
					AnalyticsWrapper.trackEvent(parent, "Playstore License", "Error", "Cause", "Billing API not supported for the type requested");
					break;
					// BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE
				case 4:
					AnalyticsWrapper.trackEvent(parent, "Playstore License", "Error", "Cause", "Product not found");
					break;
					// BILLING_RESPONSE_RESULT_DEVELOPER_ERROR
				case 5:
					AnalyticsWrapper.trackEvent(parent, "Playstore License", "Error", "Cause", "Developer error");
					break;
					// BILLING_RESPONSE_RESULT_ERROR		
				case 6:
					AnalyticsWrapper.trackEvent(parent, "Playstore License", "Error", "Cause", "Fatal error during API call");
					break;

				default:
					// Codes not listed above are logged with their numeric value.
					AnalyticsWrapper.trackEvent(parent, "Playstore License", "Error", "Result Code", responseCode+"");
					break;
				}				
			}
			else
			{
				AnalyticsWrapper.trackEvent(parent, "Playstore License", "Error", "Cause", "NULL result data");	
			}
		}
	}

	/**
	 * Reads the billing manager from the parent activity, so the fragment must be attached.
	 */
	protected PlaystoreBillingManager getPlaystoreBillingManager()
	{
		return parent.getPlaystoreBillingManager();
	}

	/**
	 * Returns the product's description strings, or null when product is null.
	 */
	private static String[] getStringArrayForProduct(Resources resources, ClariaZoomPlaystoreSubscription product)
	{
		String[] items = null;
		if (product != null)
		{
			items = resources.getStringArray(product.getDescriptionArrayId());
		}

		return items;
	}
}
