/*
 * Lists the Play Store subscription products the app recognises. Each entry carries a product id,
 * a recurrence type, title and description string-array ids, and a visibility flag. Static helpers
 * find an entry by product id, list every product id, and ask a PlaystoreBillingManager whether
 * any of those products was bought as a subscription. getNotOwnedSubscriptions combines these:
 * when nothing is owned, it returns the first visible entry in declaration order.
 */
package com.garleza.playstore;

import android.os.RemoteException;

import com.garleza.R;
import com.garleza.license.playstore.PlaystoreBillingManager;
import com.garleza.license.playstore.PlaystoreBillingManagerException;
import com.garleza.license.playstore.PlaystorePurchaseType;

import java.util.ArrayList;
import java.util.List;

public enum ClariaZoomPlaystoreSubscription
{
	/**
	 * All three entries share the same title and description arrays. They differ only in product
	 * id and visibility, and declaration order decides which visible entry
	 * getNotOwnedSubscriptions picks.
	 */
	BASE_MONTHLY_OLD(
			"access_monthly",
			PlaystoreRecurrenceType.Monthly,
			R.array.playstore_license_subscription_base_monthly,
			R.array.playstore_license_subscription_base_monthly_details,
			false),
	BASE_MONTHLY(
			"premium_access_monthly_nofreetrial",
			PlaystoreRecurrenceType.Monthly,
			R.array.playstore_license_subscription_base_monthly,
			R.array.playstore_license_subscription_base_monthly_details,
			true),
	BASE_MONTHLY_30DAYS_TRIAL(
			"premium_access_monthly",
			PlaystoreRecurrenceType.Monthly,
			R.array.playstore_license_subscription_base_monthly,
			R.array.playstore_license_subscription_base_monthly_details,
			// DISABLED
			false);

	private String productId;
	private PlaystoreRecurrenceType recurrenceType;
	/**
	 * The -1 defaults are always overwritten by the constructor.
	 */
	private int titleArrayId = -1;
	private int descriptionArrayId = -1;
	private boolean isVisible = false;

	ClariaZoomPlaystoreSubscription(String productId, PlaystoreRecurrenceType recurrenceType, int titleArrayId, int descriptionArrayId, boolean isVisible)
	{
		this.productId = productId;
		this.recurrenceType = recurrenceType;
		this.isVisible = isVisible;
		this.titleArrayId = titleArrayId;
		this.descriptionArrayId = descriptionArrayId;
	}

	public String getProductId()
	{
		return productId;
	}

	public PlaystoreRecurrenceType getRecurrenceType()
	{
		return recurrenceType;
	}	

	public int getTitleArrayId()
	{
		return titleArrayId;
	}

	public int getDescriptionArrayId()
	{
		return descriptionArrayId;
	}

	/**
	 * Does a linear, case-sensitive exact match. Returns null for a null or unknown id.
	 */
	public static ClariaZoomPlaystoreSubscription getFromProductId(String productId)
	{
		ClariaZoomPlaystoreSubscription playstoreSubscription = null;
		if (productId != null)
		{
			for(ClariaZoomPlaystoreSubscription subscription : values())
			{
				if (productId.equals(subscription.productId))
				{
					playstoreSubscription = subscription;
					break;
				}
			}
		}

		return playstoreSubscription;
	}

	
	/**
	 * Includes invisible entries, so owning a hidden product still counts in
	 * isClariaZoomPlaystoreLicenseValid.
	 */
	public static List<String> getAllAsProductIds()
	{
		List<String> productIds = new ArrayList<String>();
		for(ClariaZoomPlaystoreSubscription playstoreSubscription : values())
		{
			productIds.add(playstoreSubscription.getProductId());
		}

		return productIds;
	}

	/*
	 * static methods
	 */
	public static boolean isClariaZoomPlaystoreLicenseValid(PlaystoreBillingManager playstoreBillingManager) throws PlaystoreBillingManagerException, RemoteException
	{
		// Billing and remote exceptions propagate to the caller.
		return playstoreBillingManager.hasPurchasedOneOfProducts(PlaystorePurchaseType.Subscription, ClariaZoomPlaystoreSubscription.getAllAsProductIds());
	}

	/**
	 * @param playstoreBillingManager, PlaystoreBillingManager supervising purchases
	 * @return ClariaZoomPlaystoreSubscription the first visible subscription if none is owned, null otherwise
	 */
	public static ClariaZoomPlaystoreSubscription getNotOwnedSubscriptions(PlaystoreBillingManager playstoreBillingManager) throws PlaystoreBillingManagerException, RemoteException
	{
		// Returns null both when a license is already valid and when no entry is visible. Example:
		// with nothing owned, BASE_MONTHLY_OLD is skipped as invisible and BASE_MONTHLY is
		// returned.
		ClariaZoomPlaystoreSubscription subscription = null;
		boolean isValid = ClariaZoomPlaystoreSubscription.isClariaZoomPlaystoreLicenseValid(playstoreBillingManager);
		if (!isValid)
		{
			for (ClariaZoomPlaystoreSubscription notOwnedSubscription : ClariaZoomPlaystoreSubscription.values())
			{
				if (notOwnedSubscription.isVisible)
				{
					subscription = notOwnedSubscription;
					break;
				}
			}
		}

		return subscription;
	}
}
