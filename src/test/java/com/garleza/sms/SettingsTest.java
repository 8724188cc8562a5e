/*
 * Runs the SMS settings screens with conversation mode off. One test opens the menu, moves eight
 * rows down to the parameters screen, and checks that YES turns delivery reports from on to off in
 * both the stored preference and the shown text. Another sets a different default SMS package and
 * expects the app to request the default change at start, and again after YES twice through a
 * yes/no screen. The last leaves the parameters screen with NO and checks that a later change to
 * the auto-retrieval preference starts no service.
 */
package com.garleza.sms;

import static com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.DOWN;
import static com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.MENU;
import static com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.NO;
import static com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.YES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.provider.Telephony;

import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.sms.fragments.menu.FragmentSmsParameters;
import com.garleza.sms.utilities.ConversationUtils;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SMS settings, and the check that this is the default SMS app. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Before
    public void setUp() {
        SmsApp.provider();
        ConversationUtils.setConversationModeEnabled(RuntimeEnvironment.getApplication(), false);
    }

    @After
    public void tearDown() {
        SmsApp.close();
    }

    @Test
    public void deliveryReportIsSwitchedFromTheSettings() {
        GarlezaSms activity = SmsApp.start();
        SmsApp.key(activity, MENU);
        for (int i = 0; i < 8; i++) SmsApp.key(activity, DOWN);
        SmsApp.key(activity, YES);
        assertTrue(SmsApp.screen(activity) instanceof FragmentSmsParameters);
        assertTrue(SmsApp.shown(activity).contains("Delivery report: on"));
        SmsApp.key(activity, YES);
        // getBoolean defaults to true here, so the assertion passes only once false has been
        // stored.
        assertFalse(activity.getSharedPreferences("sms_preferences", Context.MODE_PRIVATE).getBoolean("delivery_report_preference", true));
        assertTrue(SmsApp.shown(activity).contains("Delivery report: off"));
    }

    @Test
    public void anotherDefaultSmsAppIsReportedAndChangeable() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "sms_default_application", "org.other.sms");
        GarlezaSms activity = SmsApp.start();
        // At start the app must launch the change-default request naming its own package.
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, asked.getAction());
        assertEquals(activity.getPackageName(), asked.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));

        SmsApp.key(activity, YES);
        assertTrue(SmsApp.screen(activity) instanceof FragmentScreenScrollYesNo);
        SmsApp.key(activity, YES);
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void closedSettingsNoLongerFollowRetrievalChanges() {
        GarlezaSms activity = SmsApp.start();
        SmsApp.key(activity, MENU);
        for (int i = 0; i < 8; i++) SmsApp.key(activity, DOWN);
        SmsApp.key(activity, YES);
        assertTrue(SmsApp.screen(activity) instanceof FragmentSmsParameters);
        SmsApp.key(activity, NO);
        assertFalse(SmsApp.screen(activity) instanceof FragmentSmsParameters);
        // Drains every service started so far, so the check below sees only a service started
        // after the preference change.
        while (shadowOf(activity.getApplication()).getNextStartedService() != null) { }
        // Changes the auto-retrieval key in the default shared preferences, with a synchronous
        // commit.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pref_key_mms_auto_retrieval", false).commit();
        SmsApp.settle();
        // A null result means no service was started in response to the change once the parameters
        // screen had been left.
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
    }
}
