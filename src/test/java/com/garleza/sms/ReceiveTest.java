package com.garleza.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.provider.Telephony;

import com.android.providers.telephony.StandInTelephonyProvider;
import com.garleza.sms.imported.transaction.SmsReceiver;
import com.garleza.sms.services.MessageNotificationService;
import com.garleza.sms.utilities.SmsMmsReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** A delivered SMS is stored in the inbox and announced. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveTest {
    /** SMS-DELIVER from +31641600986: "How are you?". */
    static final String PDU = "07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07";

    private Application app;

    /**
     * Parses the hex PDU with BigInteger and drops a leading 0 byte, which toByteArray adds when
     * the top bit of the first byte is set. The PDU goes into a one-element pdus array with the
     * 3gpp format.
     */
    static Intent delivered(String action) {
        byte[] pdu = new java.math.BigInteger(PDU, 16).toByteArray();
        if (pdu[0] == 0) pdu = java.util.Arrays.copyOfRange(pdu, 1, pdu.length);
        return new Intent(action).putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp");
    }

    /** The first service the app started with this action (null: with a "uri" extra), or null. */
    static Intent started(String action) {
        Intent i;
        // Each call consumes started-service records as it searches, so a later call only sees
        // services after the match. It returns null once the queue is empty. With a null action,
        // it matches the first service carrying a uri extra.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (action == null ? i.hasExtra("uri") : action.equals(i.getAction())) return i;
        }
        return null;
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StandInTelephonyProvider.register(app);
        Settings.Secure.putString(app.getContentResolver(), "sms_default_application", app.getPackageName());
    }

    @Test
    public void deliveredSmsIsStoredAndAnnounced() {
        new SmsReceiver().onReceive(app, delivered(Telephony.Sms.Intents.SMS_DELIVER_ACTION));
        try (Cursor c = app.getContentResolver().query(Uri.parse("content://sms/inbox"), null, null, null, null)) {
            c.moveToFirst();
            assertEquals("+31641600986", c.getString(c.getColumnIndex("address")));
            assertEquals("How are you?", c.getString(c.getColumnIndex("body")));
            // The read column is 0, so storing a delivered message leaves it unread.
            assertEquals(0, c.getInt(c.getColumnIndex("read")));
        }

        // The announcement comes from the separate received broadcast, which SmsMmsReceiver
        // handles with the same PDU.
        new SmsMmsReceiver().onReceive(app, delivered(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Intent play = started("com.garleza.action.PLAY_NOTIFICATION");
        assertNotNull(play);
        // The vibrate extra defaults to false in this lookup, so only an explicit true passes.
        assertEquals(true, play.getBooleanExtra("com.garleza.extra.EXTRA_VIBRATE", false));
    }

    @Test
    public void notificationsSwitchedOffStaySilent() {
        // commit writes synchronously, so the preference is stored before the receiver runs.
        app.getSharedPreferences("sms_preferences", Context.MODE_PRIVATE).edit().putBoolean("status_enabled_preference", false).commit();
        new SmsMmsReceiver().onReceive(app, delivered(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        assertNull(started("com.garleza.action.PLAY_NOTIFICATION"));
    }

    /**
     * True when every player's shadow is in the END state. An empty list also counts as ended, so
     * the caller checks the size as well.
     */
    private static boolean ended(List<MediaPlayer> players) {
        for (MediaPlayer p : players) if (shadowOf(p).getState() != ShadowMediaPlayer.State.END) return false;
        return true;
    }

    @Test
    public void deliveryAndFailureSoundsReleaseTheirPlayers() throws Exception {
        // Every data source gets a 200 ms duration and no preparation delay, so playback can
        // complete within the wait loop.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        // Collects each player created during the test. The copy-on-write list lets players be
        // added while the loop iterates over it.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(p));
        MessageNotificationService service = Robolectric.buildService(MessageNotificationService.class).create().get();
        service.onStartCommand(new Intent("com.garleza.action.MESSAGE_DELIVERED"), 0, 1);
        service.onStartCommand(new Intent("com.garleza.action.NOTIF_SEND_FAILED"), 0, 2);
        // Polls up to 250 times, each a 20 ms sleep plus 100 ms of main-looper time, until two
        // players exist and both have ended. The asserts after it report which of these conditions
        // failed.
        for (int i = 0; i < 250 && !(players.size() == 2 && ended(players)); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(2, players.size());
        for (MediaPlayer p : players) assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());
    }
}
