/*
 * Checks the phone number action menu started by the launcher's CALL intent. open() registers a
 * receiver for the callback broadcast and checks that the manifest routes the intent to this
 * activity before starting it. Keys ONE, TWO and THREE pick call, SMS and add to contacts, each
 * checked through the next started intent.
 */
package com.garleza.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.garleza.display.Shell;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Actions on a phone number: the launcher's CALL intent opens the menu; call (then the callback), SMS, add to contacts. */
@RunWith(RobolectricTestRunner.class)
public class PhoneNumberActionActivityTest {
    /**
     * The broadcast action the callback PendingIntent sends and the receiver listens for.
     */
    private static final String CALLBACK = "test.CALL_DONE";

    /**
     * Every callback broadcast received is appended to the given list.
     */
    private static PhoneNumberActionActivity open(List<Intent> callbacks) {
        Context app = RuntimeEnvironment.getApplication();
        final List<Intent> received = callbacks;
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(CALLBACK));
        Intent intent = new Intent("com.garleza.launcher.action.CALL", Uri.parse("tel:0612345678"))
                .putExtra("callback", PendingIntent.getBroadcast(app, 0, new Intent(CALLBACK), PendingIntent.FLAG_IMMUTABLE));
        // Queries the package manager so a missing manifest filter fails here, not later in
        // Shell.start.
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        boolean declared = false;
        for (ResolveInfo info : found) {
            declared |= PhoneNumberActionActivity.class.getName().equals(info.activityInfo.name);
        }
        assertTrue("the manifest routes the CALL intent here", declared);
        return Shell.start(PhoneNumberActionActivity.class, intent);
    }

    /** Row 1 calls the number and then fires the caller's callback. */
    @Test
    public void callThenCallback() {
        List<Intent> callbacks = new ArrayList<Intent>();
        PhoneNumberActionActivity activity = open(callbacks);
        // After the call starts, the callback must arrive exactly once.
        Shell.key(activity, KeyboardEventEnum.ONE);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals("tel:0612345678", String.valueOf(call.getData()));
        assertEquals(1, callbacks.size());
    }

    /** Row 2 writes an SMS to the number; row 3 (a number not in the contacts) adds it to the contacts. */
    @Test
    public void smsAndAddToContacts() {
        PhoneNumberActionActivity activity = open(new ArrayList<Intent>());
        Shell.key(activity, KeyboardEventEnum.TWO);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.garleza.action.SEND_SMS", sms.getAction());
        // The SMS screen gets the bare number, without the tel: scheme, in the "data1" extra.
        assertEquals("0612345678", sms.getStringExtra("data1"));
        Shell.key(activity, KeyboardEventEnum.THREE);
        Intent contact = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.garleza.action.LAUNCH_CONTACT", contact.getAction());
        assertEquals("0612345678", contact.getStringExtra("phone"));
    }

    /** A number whose spaces come percent-escaped in the tel: URI reaches the SMS screen as typed. */
    @Test
    public void smsToNumberWithEscapedSpaces() {
        // Each %20 decodes to a space, and the number must reach the SMS screen with its spaces.
        // No callback extra is given here.
        Intent intent = new Intent("com.garleza.launcher.action.CALL", Uri.parse("tel:06%2012%2034%2056%2078")).putExtra("from", "test");
        PhoneNumberActionActivity activity = Shell.start(PhoneNumberActionActivity.class, intent);
        Shell.key(activity, KeyboardEventEnum.TWO);
        assertEquals("06 12 34 56 78", shadowOf(activity).getNextStartedActivity().getStringExtra("data1"));
    }
}
