/*
 * Stand-in for the Play Store's in-app billing service (IInAppBillingService, API 3). It answers unpaid:
 * no purchases and no buy intent. Only a test's own call to setPurchase records a purchase.
 */
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class InAppBillingStandIn extends Service {

    /** The action and package that billing clients bind. */
    public static final String ACTION_BIND = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PACKAGE = "com.android.vending";

    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;

    private static final List<JSONObject> purchases = new ArrayList<>();

    /**
     * For tests only: records that the user owns productId (type "subs" or "inapp").
     * @return the purchase data, as the Play Store hands it back in INAPP_PURCHASE_DATA
     */
    public static synchronized String setPurchase(String productId, String type) {
        try {
            JSONObject purchase = new JSONObject()
                    .put("orderId", "stand-in." + (purchases.size() + 1))
                    .put("productId", productId)
                    .put("type", type)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("autoRenewing", "subs".equals(type))
                    .put("purchaseToken", "token." + productId);
            purchases.add(purchase);
            return purchase.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** For tests only: forgets every purchase. */
    public static synchronized void clearPurchases() {
        purchases.clear();
    }

    private static synchronized ArrayList<String> purchasesOf(String type, String productId) {
        ArrayList<String> result = new ArrayList<>();
        for (JSONObject purchase : purchases) {
            if (purchase.optString("type").equals(type) && (productId == null || purchase.optString("productId").equals(productId))) {
                result.add(purchase.toString());
            }
        }
        return result;
    }

    private static boolean isKnownType(String type) {
        return "subs".equals(type) || "inapp".equals(type);
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 && isKnownType(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            // No product catalogue here: no details for any product.
            Bundle bundle = response(isBillingSupported(apiVersion, packageName, type));
            bundle.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            if (!purchasesOf(type, sku).isEmpty()) {
                return response(RESULT_ITEM_ALREADY_OWNED);
            }
            // For a product not yet owned, the real service answers RESULT_OK with a BUY_INTENT
            // pending intent. Here no purchase flow can start, and only an owned product gets the
            // same ITEM_ALREADY_OWNED code the real service gives.
            return response(RESULT_BILLING_UNAVAILABLE);
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            int code = isBillingSupported(apiVersion, packageName, type);
            Bundle bundle = response(code);
            if (code == RESULT_OK) {
                ArrayList<String> data = purchasesOf(type, null);
                ArrayList<String> items = new ArrayList<>();
                ArrayList<String> signatures = new ArrayList<>();
                for (String purchase : data) {
                    try {
                        items.add(new JSONObject(purchase).getString("productId"));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    // The real service signs each purchase with the app's key. Here the signature
                    // is empty, so it cannot pass a check against the app's public key.
                    signatures.add("");
                }
                bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
                bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            }
            return bundle;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
