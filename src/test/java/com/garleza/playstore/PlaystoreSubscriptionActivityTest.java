package com.garleza.playstore;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.android.vending.billing.InAppBillingStandIn;
import com.garleza.server.LicenceHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The subscription screen shown from the billing stand-in, unpaid, and the purchase result (request 2042). */
@RunWith(RobolectricTestRunner.class)
public class PlaystoreSubscriptionActivityTest {

    private Activity activity;

    @Before
    public void open() throws Exception {
        LicenceHost.device();
        LicenceHost.googleAccount(org.robolectric.RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(PlaystoreSubscriptionActivity.class).setup().get();
        assertTrue(LicenceHost.waitFor(() -> LicenceHost.screen(activity).contains("Monthly subscription: full access")));
    }

    @Test
    public void unpaidUserCannotBuyFromTheStandIn() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // No buy intent: the Play Store is not started and the screen stays.
        assertTrue(shadowOf(activity).getLastIntentSenderRequest() == null);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void purchaseResultOpensTheRequestedScreenOrCloses() {
        String purchase = InAppBillingStandIn.setPurchase(ClariaZoomPlaystoreSubscription.BASE_MONTHLY.getProductId(), "subs");
        Intent data = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase);
        shadowOf(activity).callOnActivityResult(2042, Activity.RESULT_OK, data);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
