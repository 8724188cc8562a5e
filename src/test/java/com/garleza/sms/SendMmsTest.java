/*
 * Builds an MMS from a picture file handed to the app by intent. First the access-point parser is
 * pointed at a one-entry configuration that matches the SIM operator. composeMms walks the flow up
 * to the send screen: YES, the recipient, YES, the text, YES. One test sends the message and
 * expects an SmsManager send, one outbox row with the recipient, the text as part 0, the PNG as
 * part 1, and a finishing activity. The other deletes the picture before sending and expects a
 * failure message on screen.
 */
package com.garleza.sms;

import static com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.YES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.garleza.apn.MmsLocalFileConfParser;
import com.garleza.sms.fragments.FragmentSmsComposeEdit;
import com.garleza.sms.imported.pdu.PduBody;
import com.garleza.sms.utilities.MmsHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** Send a picture (from the photo app) as an MMS through the operator's MMS access point. */
@RunWith(RobolectricTestRunner.class)
public class SendMmsTest {
    @After
    public void tearDown() {
        SmsApp.close();
    }

    /** The picture attached from the photo app, recipient and text typed, on the send screen. */
    private static GarlezaSms composeMms(File picture) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SmsApp.provider();
        // The operator code 20801 is the mcc 208 followed by the mnc 01 of the single access-point
        // entry below, so that entry matches the SIM.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("20801");
        File conf = new File(app.getCacheDir(), "apns-conf.xml");
        Files.write(conf.toPath(), ("<apns><apn carrier=\"Orange MMS\" mcc=\"208\" mnc=\"01\" apn=\"orange.acte\""
                + " mmsc=\"http://mms.orange.fr\" type=\"mms\" /></apns>").getBytes());
        // apnsConfFile is a private static field, set by reflection so that the parser reads the
        // file written above.
        Field file = MmsLocalFileConfParser.class.getDeclaredField("apnsConfFile");
        file.setAccessible(true);
        file.set(null, conf);
        // The file starts with the PNG signature bytes and then three filler bytes, and the sent
        // part must carry the image/png type.
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});

        GarlezaSms activity = SmsApp.start(new Intent("com.garleza.action.LAUNCH_SMS_ON_FILE_ATTACHMENT")
                .putExtra("com.garleza.extra.IMAGE_FILEPATH", picture.getAbsolutePath()));
        // Each YES moves the flow to its next step, and the compose screen's text is set directly
        // on the steps that follow: the recipient first, then the message.
        SmsApp.key(activity, YES);
        ((FragmentSmsComposeEdit) SmsApp.screen(activity)).setTextContent("+33688888888");
        SmsApp.key(activity, YES);
        ((FragmentSmsComposeEdit) SmsApp.screen(activity)).setTextContent("At the beach");
        SmsApp.key(activity, YES);
        return activity;
    }

    @Test
    public void pictureGoesOutAsMms() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GarlezaSms activity = composeMms(new File(app.getFilesDir(), "beach.png"));
        SmsApp.key(activity, YES);

        assertNotNull(shadowOf(SmsManager.getDefault()).getLastSentMultimediaMessageParams());
        try (Cursor c = app.getContentResolver().query(Uri.parse("content://mms/outbox"), null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            long id = c.getLong(c.getColumnIndex("_id"));
            // Passing false to getAddress yields the recipient; the download test passes true for
            // the sender.
            assertEquals("+33688888888", MmsHelper.getAddress(app, id, false));
            PduBody body = MmsHelper.getBody(app, id);
            // The text is part 0 and the picture is part 1, even though the picture was attached
            // first.
            assertEquals("At the beach", new String(body.getPart(0).getData()));
            assertEquals("image/png", new String(body.getPart(1).getContentType()));
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedSendIsReported() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "beach.png");
        GarlezaSms activity = composeMms(picture);
        // Deleting the file after composing leaves nothing to read at send time, and the shown
        // text must then contain Failed.
        picture.delete();
        SmsApp.key(activity, YES);
        assertTrue(SmsApp.shown(activity), SmsApp.shown(activity).contains("Failed"));
    }
}
