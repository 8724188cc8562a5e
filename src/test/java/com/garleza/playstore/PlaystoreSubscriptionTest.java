/*
 * Tests the subscription licence check of ClariaZoomPlaystoreSubscription through a
 * PlaystoreBillingManager connected to an InAppBillingStandIn service. Setup clears the stored
 * purchases, binds the service for its billing action and requires the CONNECTED state. Each test
 * then records purchases with InAppBillingStandIn.setPurchase and watches how licence validity and
 * the not-owned offer change.
 */
package com.garleza.playstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.InAppBillingStandIn;
import com.garleza.license.playstore.PlaystoreBillingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Play Store subscription check against the billing stand-in, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PlaystoreSubscriptionTest {

    private PlaystoreBillingManager billing;

    @Before
    public void playStore() {
        // Purchases are kept on the InAppBillingStandIn class rather than on an instance, so they
        // are cleared before each test; otherwise one test's purchase would carry into the next.
        InAppBillingStandIn.clearPurchases();
        Application app = RuntimeEnvironment.getApplication();
        InAppBillingStandIn service = Robolectric.buildService(InAppBillingStandIn.class).create().get();
        Intent bind = new Intent(InAppBillingStandIn.ACTION_BIND).setPackage(InAppBillingStandIn.PACKAGE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(InAppBillingStandIn.PACKAGE, InAppBillingStandIn.class.getName()), service.onBind(bind));
        billing = new PlaystoreBillingManager(app, null);
        // The manager's bind completes on the main looper, so the looper is idled before the state
        // is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(PlaystoreBillingManager.ConnectionState.CONNECTED, billing.getConnectionState());
    }

    @Test
    public void unpaidUserIsOfferedTheVisibleSubscription() throws Exception {
        assertFalse(ClariaZoomPlaystoreSubscription.isClariaZoomPlaystoreLicenseValid(billing));
        assertEquals(ClariaZoomPlaystoreSubscription.BASE_MONTHLY, ClariaZoomPlaystoreSubscription.getNotOwnedSubscriptions(billing));
    }

    @Test
    public void anyListedSubscriptionCountsButNotAnInAppPurchase() throws Exception {
        // A purchase with this id but of type inapp leaves the licence invalid; only purchases of
        // type subs count.
        InAppBillingStandIn.setPurchase("premium_access_monthly", "inapp");
        assertFalse(ClariaZoomPlaystoreSubscription.isClariaZoomPlaystoreLicenseValid(billing));

        // The hidden old product still makes the licence valid.
        InAppBillingStandIn.setPurchase("access_monthly", "subs");
        assertTrue(ClariaZoomPlaystoreSubscription.isClariaZoomPlaystoreLicenseValid(billing));
        // With a listed subscription owned, nothing is left to offer, so getNotOwnedSubscriptions
        // gives null.
        assertNull(ClariaZoomPlaystoreSubscription.getNotOwnedSubscriptions(billing));
    }
}
