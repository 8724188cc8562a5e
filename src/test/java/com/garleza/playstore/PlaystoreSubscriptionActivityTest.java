/*
 * Checks the unpaid subscription screen's purchase flow against a billing service bound through
 * Robolectric. Setup binds an IInAppBillingService that forwards support, details and purchase
 * queries to an InAppBillingStandIn instance. Its getBuyIntent is handled here instead: it records
 * the request in asked and answers with a PendingIntent for a plain "buy" action. One test presses
 * ENTER and checks which product and type were requested and that the buy screen was launched for
 * request 2042. The other feeds a purchase result for 2042 and expects the activity to finish.
 */
package com.garleza.playstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.KeyEvent;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingStandIn;
import com.garleza.server.LicenceHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The subscription screen, unpaid: YES asks the Play Store to buy the subscription shown; the purchase result (request 2042). */
@RunWith(RobolectricTestRunner.class)
public class PlaystoreSubscriptionActivityTest {

    private Activity activity;
    /**
     * Product id and type of the last getBuyIntent call, joined by a space; it stays null until a
     * buy is requested.
     */
    private String asked;

    @Before
    public void open() throws Exception {
        Application app = LicenceHost.device();
        LicenceHost.googleAccount(app);
        // The unpaid Play Store, whose buy screen opens for what the app asks (paying there is the user's part).
        Intent bind = new Intent(InAppBillingStandIn.ACTION_BIND).setPackage(InAppBillingStandIn.PACKAGE);
        // The bound InAppBillingStandIn gives the answers for every call except getBuyIntent,
        // which this wrapper intercepts.
        IInAppBillingService unpaid = IInAppBillingService.Stub.asInterface(
                Robolectric.buildService(InAppBillingStandIn.class).create().get().onBind(bind));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(InAppBillingStandIn.PACKAGE, "store"),
                new IInAppBillingService.Stub() {
                    public int isBillingSupported(int api, String name, String type) throws RemoteException {
                        return unpaid.isBillingSupported(api, name, type);
                    }
                    public Bundle getSkuDetails(int api, String name, String type, Bundle skus) throws RemoteException {
                        return unpaid.getSkuDetails(api, name, type, skus);
                    }
                    public Bundle getPurchases(int api, String name, String type, String token) throws RemoteException {
                        return unpaid.getPurchases(api, name, type, token);
                    }
                    // Answers with its own buy intent so the test can see the request. The
                    // activity starts the PendingIntent under the BUY_INTENT key as an intent
                    // sender, and that launch is what the request-code check reads.
                    public Bundle getBuyIntent(int api, String name, String sku, String type, String payload) {
                        asked = sku + " " + type;
                        Bundle answer = new Bundle();
                        // FLAG_IMMUTABLE is required when creating a PendingIntent on recent
                        // Android targets.
                        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
                        return answer;
                    }
                });
        activity = Robolectric.buildActivity(PlaystoreSubscriptionActivity.class).setup().get();
        // Setup ends only once the monthly subscription is on screen, so each test starts from the
        // loaded screen.
        assertTrue(LicenceHost.waitFor(() -> LicenceHost.screen(activity).contains("Monthly subscription: full access")));
    }

    @Test
    public void yesAsksToBuyTheSubscriptionShownAndOpensTheBuyScreen() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Idling the main looper runs the work queued by the key, ending in the buy request,
        // before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(ClariaZoomPlaystoreSubscription.BASE_MONTHLY.getProductId() + " subs", asked);
        assertEquals(2042, shadowOf(activity).getLastIntentSenderRequest().requestCode);
    }

    @Test
    public void purchaseResultOpensTheRequestedScreenOrCloses() {
        // setPurchase returns the purchase data that goes back as INAPP_PURCHASE_DATA, alongside
        // RESPONSE_CODE 0.
        String purchase = InAppBillingStandIn.setPurchase(ClariaZoomPlaystoreSubscription.BASE_MONTHLY.getProductId(), "subs");
        Intent data = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase);
        shadowOf(activity).callOnActivityResult(2042, Activity.RESULT_OK, data);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
