/*
 * Binds to the Playstore billing service and wraps its calls for billing support, owned purchases,
 * buy intents and product details. The constructor starts the bind right away, but the service
 * binder arrives later through the inner ServiceConnection. That connection stores the binder in
 * playstoreService and reports each state change to the listener through setConnectionState. Any
 * query that reaches the service throws RemoteException while playstoreService is null, so callers
 * should wait for CONNECTED. Each reply is a Bundle whose RESPONSE_CODE must be 0, and its JSON
 * strings become PlaystorePurchaseInfo or PlaystoreSkuDetails objects.
 */
package com.garleza.license.playstore;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Pair;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PlaystoreBillingManager {

    protected static final String TAG = PlaystoreBillingManager.class.getSimpleName();

    /**
     * States of the service binding. CONNECTING is set in init, and CONNECTION_ERROR only when
     * bindService returns false. CONNECTED follows a non-null binder, NOT_CONNECTED holds at start
     * and after the service disconnects, and DISCONNECTING is set in release.
     */
    public enum ConnectionState {
        CONNECTION_ERROR,
        NOT_CONNECTED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING
    }

    protected Context context = null;
    protected PlaystoreServiceConnection playstoreServiceConnection = null;
    /**
     * Null until onServiceConnected delivers a binder, and null again after onServiceDisconnected;
     * each query checks it before anything else.
     */
    protected IInAppBillingService playstoreService = null;
    protected ConnectionState connectionState = ConnectionState.NOT_CONNECTED;
    protected PlaystoreBillingManagerListener listener = null;

    /**
     * Create a PlaystoreBillingManager instance and bind it to the Playstore billing service
     * through the given context.
     */
    public PlaystoreBillingManager(Context context, PlaystoreBillingManagerListener listener) {
        this.context = context;
        // The listener is set before init so that it receives the CONNECTING state that init
        // reports.
        setListener(listener);
        init();
    }

    protected void init() {
        playstoreServiceConnection = new PlaystoreServiceConnection();

        // The explicit action plus setPackage pins the bind to the Playstore app's billing
        // service, since bindService needs an explicit intent on recent Android releases.
        Intent bindPlaystoreIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        bindPlaystoreIntent.setPackage("com.android.vending");
        // CONNECTING is reported before binding so that a failed bind can overwrite it with
        // CONNECTION_ERROR. A successful bind reaches CONNECTED only later, through the connection
        // callback.
        setConnectionState(ConnectionState.CONNECTING);
        boolean bindSucceed = context.bindService(bindPlaystoreIntent, playstoreServiceConnection, Context.BIND_AUTO_CREATE);
        if (!bindSucceed) {
            setConnectionState(ConnectionState.CONNECTION_ERROR);
        }
    }

    public void release() {
        // The guard makes a second call do nothing, so the connection is never unbound twice,
        // which Android rejects with IllegalArgumentException.
        if ((context != null) && (playstoreServiceConnection != null)) {
            connectionState = ConnectionState.DISCONNECTING;
            context.unbindService(playstoreServiceConnection);
            playstoreServiceConnection = null;
            context = null;
        }
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }

    /**
     * The one place that both updates the state and passes the new value to the listener, if there
     * is one.
     */
    protected void setConnectionState(ConnectionState connectionState) {
        this.connectionState = connectionState;
        if (listener != null) {
            listener.onPlaystoreBillingManagerConnectionStateChanged(connectionState);
        }
    }

    public void setListener(PlaystoreBillingManagerListener listener) {
        this.listener = listener;
    }

    public boolean isBillingSupported(PlaystorePurchaseType purchaseType) throws RemoteException {
        boolean supported = false;
        if (playstoreService == null) {
            throw new RemoteException("Not connected to Playstore service");
        }
        if (purchaseType == null) {
            throw new IllegalArgumentException("Argument 'purchaseType' can not be null !!");
        }
        // Supported means the service answered 0; any other code gives false. The version argument
        // 3 goes to every service call, and purchaseType is sent as its string, e.g. InApp as
        // "inapp".
        supported = (playstoreService.isBillingSupported(3, context.getPackageName(), purchaseType.getPurchaseType()) == 0);
        return supported;
    }

    public List<PlaystorePurchaseInfo> getPurchases(PlaystorePurchaseType purchaseType) throws RemoteException, PlaystoreBillingManagerException {
        if (playstoreService == null) {
            throw new RemoteException("Not connected to Playstore service");
        }
        if (purchaseType == null) {
            throw new IllegalArgumentException("Argument 'purchaseType' can not be null !!");
        }
        // Checked first so that an unsupported type surfaces as PlaystoreBillingManagerException
        // with error code 0 instead of a failing response code; it costs one extra service call.
        if (isBillingSupported(purchaseType) == false) {
            throw new PlaystoreBillingManagerException("purchaseType '" + purchaseType + "' not available");
        }
        // The reply carries RESPONSE_CODE and one purchase JSON string per entry under
        // INAPP_PURCHASE_DATA_LIST.
        Bundle purchasedItemsBundle = playstoreService.getPurchases(3, context.getPackageName(), purchaseType.getPurchaseType(), null);
        int responseCode = purchasedItemsBundle.getInt("RESPONSE_CODE");
        if (responseCode != 0) {
            throw new PlaystoreBillingManagerException("Error " + responseCode + " while retrieving purchases (purchaseType = '" + purchaseType + "')", responseCode);
        }
        ArrayList<String> purchasedItemsJsonList = purchasedItemsBundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<PlaystorePurchaseInfo> purchasedItems = new ArrayList<>();
        // A missing list gives an empty result, never null. Entries whose JSON fails to parse are
        // dropped, so the result can be shorter than the service's list.
        if (purchasedItemsJsonList != null) {
            for (String purchasedItemJson : purchasedItemsJsonList) {
                PlaystorePurchaseInfo purchasedItem = PlaystorePurchaseInfo.createFromJson(purchasedItemJson);
                if (purchasedItem != null) {
                    purchasedItems.add(purchasedItem);
                }
            }
        }
        return purchasedItems;
    }

    public PendingIntent getBuyIntent(PlaystorePurchaseType purchaseType, String productId) throws RemoteException, PlaystoreBillingManagerException {
        if (playstoreService == null) {
            throw new RemoteException("Not connected to Playstore service");
        }
        if ((purchaseType == null) || (productId == null)) {
            throw new IllegalArgumentException("Arguments 'purchaseType' and 'productId' can not be null !!");
        }
        // A non-zero RESPONSE_CODE becomes an exception that carries that code. On 0, whatever
        // Parcelable sits under BUY_INTENT is returned, which is null if the key is absent.
        Bundle buyIntentBundle = playstoreService.getBuyIntent(3, context.getPackageName(), productId, purchaseType.getPurchaseType(), "");
        int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
        if (responseCode != 0) {
            throw new PlaystoreBillingManagerException("Error " + responseCode + " while retrieving buy intent for productId : " + productId + " (purchaseType = '" + purchaseType + "')", responseCode);
        }
        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
        return pendingIntent;
    }

    public List<PlaystoreSkuDetails> getSkuDetails(PlaystorePurchaseType purchaseType, Collection<String> productIds) throws RemoteException, PlaystoreBillingManagerException {
        if (playstoreService == null) {
            throw new RemoteException("Not connected to Playstore service");
        }
        if ((purchaseType == null) || (productIds == null)) {
            throw new IllegalArgumentException("Arguments 'purchaseType' and 'productIds' can not be null !!");
        }
        // Copied into an ArrayList because Bundle.putStringArrayList takes only that type; the
        // collection's duplicates and iteration order are kept.
        ArrayList<String> productIdsList = new ArrayList<>();
        productIdsList.addAll(productIds);

        Bundle productIdsBundle = new Bundle();
        productIdsBundle.putStringArrayList("ITEM_ID_LIST", productIdsList);


        // The product ids travel under ITEM_ID_LIST, and the reply's JSON strings come back under
        // DETAILS_LIST.
        Bundle skuDetailsBundle = playstoreService.getSkuDetails(3, context.getPackageName(), purchaseType.getPurchaseType(), productIdsBundle);
        int responseCode = skuDetailsBundle.getInt("RESPONSE_CODE");
        if (responseCode != 0) {
            throw new PlaystoreBillingManagerException("Error " + responseCode + " while retrieving skuDetails", responseCode);
        }
        ArrayList<String> skuDetailsJsonList = skuDetailsBundle.getStringArrayList("DETAILS_LIST");
        ArrayList<PlaystoreSkuDetails> skuDetails = new ArrayList<>();
        // Handled as in getPurchases: no list means an empty result, and entries that fail to
        // parse are skipped.
        if (skuDetailsJsonList != null) {
            for (String skuDetailsJson : skuDetailsJsonList) {
                PlaystoreSkuDetails skyDetailsItem = PlaystoreSkuDetails.createFromJson(skuDetailsJson);
                if (skyDetailsItem != null) {
                    skuDetails.add(skyDetailsItem);
                }
            }
        }
        return skuDetails;
    }

    public PlaystoreSkuDetails getSkuDetails(PlaystorePurchaseType purchaseType, String productId) throws RemoteException, PlaystoreBillingManagerException {
        // Wraps the single id in a one-element set and returns the first parsed entry, or null
        // when none came back.
        List<PlaystoreSkuDetails> skuDetails = getSkuDetails(purchaseType, Collections.singleton(productId));
        return (((skuDetails != null) && (!skuDetails.isEmpty())) ? skuDetails.get(0) : null);
    }

    public boolean hasPurchasedOneOfProducts(PlaystorePurchaseType purchaseType, Collection<String> productIds) throws RemoteException, PlaystoreBillingManagerException {
        boolean purchased = false;
        // A null productIds returns false without contacting the service. Otherwise every purchase
        // of the type is fetched, and any failure of that fetch propagates as an exception.
        if (productIds != null) {
            List<PlaystorePurchaseInfo> purchasedProducts = getPurchases(purchaseType);
            // Stops at the first purchase whose productId equals any requested id; e.g. purchases
            // a, b with ids {b} give true on the second purchase. Matching ignores purchaseState.
            for (PlaystorePurchaseInfo purchasedProduct : purchasedProducts) {
                boolean itemPurchased = false;
                for (String productId : productIds) {
                    if (purchasedProduct.productId.equals(productId)) {
                        itemPurchased = true;
                        break;
                    }
                }
                if (itemPurchased) {
                    purchased = true;
                    break;
                }
            }
        }
        return purchased;
    }

    /**
     * Null data gives null. Otherwise the result pairs RESPONSE_CODE, read as 0 when the extra is
     * absent, with the parsed purchase, which is null when INAPP_PURCHASE_DATA is missing or not
     * valid JSON.
     */
    public static Pair<Integer, PlaystorePurchaseInfo> extractPurchaseDataFromActivityResult(Intent data) {
        Pair<Integer, PlaystorePurchaseInfo> result = null;
        if (data != null) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            result = new Pair<Integer, PlaystorePurchaseInfo>(responseCode, PlaystorePurchaseInfo.createFromJson(purchaseData));
        }
        return result;
    }


    /**
     * Callback target handed to bindService, and the only code that assigns playstoreService.
     */
    class PlaystoreServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A null binder is ignored, which leaves the state at CONNECTING.
            if (service != null) {
                playstoreService = IInAppBillingService.Stub.asInterface(service);
                setConnectionState(ConnectionState.CONNECTED);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the service makes later queries throw RemoteException until
            // onServiceConnected runs again.
            playstoreService = null;
            setConnectionState(ConnectionState.NOT_CONNECTED);
        }
    }
}
