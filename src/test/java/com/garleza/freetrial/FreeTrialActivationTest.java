/*
 * Tests the free-trial activation screen against the local licence server set up by LicenceHost.
 * Once the welcome text shows, ENTER confirms. With a Google account the screen shows the server's
 * error; without one it asks for an account. In the refused case the trial state read through
 * FreeTrialManager stays NOT_STARTED.
 */
package com.garleza.freetrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.KeyEvent;

import com.appspot.garleza_server.standin.GarlezaServerStandIn;
import com.garleza.server.LicenceHost;
import com.garleza.server.utils.CloudEndpointUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The free-trial activation screen: the server stand-in refuses, the trial stays unstarted. */
@RunWith(RobolectricTestRunner.class)
public class FreeTrialActivationTest {

    private GarlezaServerStandIn server;
    private Application app;

    @Before
    public void device() throws Exception {
        // LicenceHost prepares both the application and the server before each test. stop() shuts
        // the server down and clears its URL property so the next test starts without it.
        app = LicenceHost.device();
        server = LicenceHost.server();
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty(CloudEndpointUtils.SERVER_URL_PROPERTY);
    }

    /**
     * The test waits for the welcome text before pressing ENTER, so the key reaches a screen that
     * has finished loading.
     */
    private Activity openAndConfirm() throws Exception {
        Activity activity = Robolectric.buildActivity(FreeTrialActivationActivity.class).setup().get();
        assertTrue(LicenceHost.waitFor(() -> LicenceHost.screen(activity).contains("Try every application free of charge")));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        return activity;
    }

    @Test
    public void refusedActivationShowsTheErrorAndTheTrialStaysUnstarted() throws Exception {
        // The account is added before the screen opens, so the activation request gets past the
        // account check and reaches the server.
        LicenceHost.googleAccount(app);
        Activity activity = openAndConfirm();
        assertTrue(LicenceHost.waitFor(() -> LicenceHost.screen(activity).contains("the server did not answer")));
        assertEquals(FreeTrialState.NOT_STARTED, new FreeTrialManager(app).getFreeTrialState());
    }

    @Test
    public void withoutGoogleAccountTheUserIsAskedToAddOne() throws Exception {
        Activity activity = openAndConfirm();
        assertTrue(LicenceHost.waitFor(() -> LicenceHost.screen(activity).contains("A Google account is needed")));
    }
}
