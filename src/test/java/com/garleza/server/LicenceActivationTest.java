/*
 * Opens the licence activation screen that LicenceManager builds around a licence-required Play
 * Store screen, types a serial into its first text field and confirms with YES. The test then
 * waits for the server's answer to appear as a yes/no list whose first line carries the
 * invalid-licence text. Set-up binds the device services and starts the local server before each
 * test. Tear-down stops the server and removes the server URL property so that later tests do not
 * use it.
 */
package com.garleza.server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.appspot.garleza_server.standin.GarlezaServerStandIn;
import com.garleza.SkeletonActivity;
import com.garleza.display.Shell;
import com.garleza.display.ShellActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.contextual.FragmentScreenListYesNoSynchronous;
import com.garleza.playstore.FragmentDisplayZoomPlaystoreLicenseRequired;
import com.garleza.server.utils.CloudEndpointUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Serial entry (licence activation, as settings › About opens it): the server stand-in refuses the serial. */
@RunWith(RobolectricTestRunner.class)
public class LicenceActivationTest {

    /**
     * Started in device() and stopped in stop(), so each test gets its own instance.
     */
    private GarlezaServerStandIn server;

    @Before
    public void device() throws Exception {
        LicenceHost.device();
        server = LicenceHost.server();
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty(CloudEndpointUtils.SERVER_URL_PROPERTY);
    }

    /**
     * Depth-first search of the view tree that returns the first EditText in child order, or null
     * if there is none; the test calls setText on the result without a check, so a screen with no
     * field fails with a NullPointerException.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void refusedSerialShowsTheInvalidLicenceMessage() throws Exception {
        ShellActivity activity = Shell.start(LicenceManager.createLicenceActivationScreen(
                FragmentDisplayZoomPlaystoreLicenseRequired.createInstance(RuntimeEnvironment.getApplication(), null)));
        assertTrue(LicenceHost.screen(activity).contains("Licence serial number"));
        editText(activity.getWindow().getDecorView()).setText("ABCD-1234-EFGH");
        activity.handleKeyEvent(SkeletonActivity.FragmentScreenType.SCREEN, FragmentKeyboard.KeyboardEventEnum.YES);
        // The refusal arrives from background work, so the main looper is pumped until the screen
        // changes, for at most the 15 s that waitFor allows.
        assertTrue(LicenceHost.waitFor(() -> Shell.screen(activity) instanceof FragmentScreenListYesNoSynchronous));
        String message = ((FragmentScreenListYesNoSynchronous) Shell.screen(activity)).getDisplayTextAtPosition(0);
        assertTrue(message, message.contains("No valid licence was found for this device"));
        // The refusal must also leave the stored licence state invalid, not only show the message.
        assertFalse(LicenceManager.getInstance(activity).isLicenceValid());
    }
}
