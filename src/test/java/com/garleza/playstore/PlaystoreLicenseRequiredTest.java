/*
 * Drives the licence-required screen by keys in a Robolectric shell. ENTER on the notice opens the
 * subscription list, and key ONE then opens the details of the first listed subscription rather
 * than the free-trial row. LicenceHost.device() prepares the device before Shell.start, and
 * LicenceHost.waitFor is used wherever the text appears only after a key has been handled.
 */
package com.garleza.playstore;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.garleza.SkeletonActivity;
import com.garleza.display.Shell;
import com.garleza.display.ShellActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.server.LicenceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** "Subscription required" → the subscription list (from the unpaid billing stand-in) → a row's details. */
@RunWith(RobolectricTestRunner.class)
public class PlaystoreLicenseRequiredTest {

    @Test
    public void keyOnePicksTheFirstRowNotTheFreeTrial() throws Exception {
        LicenceHost.device();
        ShellActivity activity = Shell.start(FragmentDisplayZoomPlaystoreLicenseRequired.createInstance(RuntimeEnvironment.getApplication(), null));
        assertTrue(LicenceHost.screen(activity).contains("A subscription is needed"));

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The ideographic space (U+3000) after the title is part of the rendered header, so the
        // list title and its first row are matched as one string.
        assertTrue(LicenceHost.waitFor(() -> LicenceHost.screen(activity).contains("Subscriptions\u3000\nMonthly subscription")));
        assertTrue(LicenceHost.screen(activity).contains("Start the free trial"));

        activity.handleKeyEvent(SkeletonActivity.FragmentScreenType.SCREEN, FragmentKeyboard.KeyboardEventEnum.ONE);
        assertTrue(LicenceHost.waitFor(() -> LicenceHost.screen(activity).contains("Monthly subscription: full access")));
    }
}
