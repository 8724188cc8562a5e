/*
 * Makes three checks on received MMS content. The first persists a three-part message into the
 * inbox with PduPersister and opens it through the box with key sequences. The attachments list
 * must show all three parts, including the text and the card's name, and choosing the card row
 * must start an import-card service for the app's own package. A menu action must then save the
 * picture and the card under Downloads. The second test calls ListDisplayAttachments.getParts
 * directly to fix the order of text and pictures. The third checks that a recycled
 * AttachmentsAdapter row does not keep the previous picture when the next one cannot be loaded.
 */
package com.garleza.sms;

import static com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.DOWN;
import static com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.MENU;
import static com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum.YES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garleza.sms.adapters.AttachmentsAdapter;
import com.garleza.sms.fragments.ListDisplayAttachments;
import com.garleza.sms.imported.pdu.EncodedStringValue;
import com.garleza.sms.imported.pdu.PduBody;
import com.garleza.sms.imported.pdu.PduPart;
import com.garleza.sms.imported.pdu.PduPersister;
import com.garleza.sms.imported.pdu.SendReq;
import com.garleza.sms.utilities.ConversationUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** Read a received MMS's parts, import its contact card and save its attachments. */
@RunWith(RobolectricTestRunner.class)
public class ReadMmsTest {
    /**
     * Builds an unsaved part holding only a content type, a name and data. The data may be null
     * when a data URI is set afterwards.
     */
    private static PduPart part(String type, String name, byte[] data) {
        PduPart p = new PduPart();
        p.setContentType(type.getBytes());
        p.setName(name.getBytes());
        p.setData(data);
        return p;
    }

    @After
    public void tearDown() {
        SmsApp.close();
    }

    @Test
    public void partsAreListedImportedAndSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SmsApp.provider();
        ConversationUtils.setConversationModeEnabled(app, false);
        SendReq received = new SendReq();
        received.setFrom(new EncodedStringValue("+33699999999"));
        PduBody body = new PduBody();
        body.addPart(part("text/plain", "text.txt", "Here is Anna's card".getBytes()));
        body.addPart(part("text/x-vCard", "anna.vcf", "BEGIN:VCARD\nVERSION:3.0\nFN:Anna Petit\nTEL:+33612121212\nEND:VCARD\n".getBytes()));
        body.addPart(part("image/png", "anna.png", new byte[]{1, 2, 3}));
        received.setBody(body);
        // Stores the message as received in the inbox, so the box lists it when the activity
        // starts.
        PduPersister.getPduPersister(app).persist(received, Uri.parse("content://mms/inbox"), true, true, null);

        GarlezaSms activity = SmsApp.start();
        SmsApp.key(activity, DOWN, YES);
        // The two key sequences must end on the attachments list, as the cast on the next line
        // requires.
        SmsApp.key(activity, DOWN, DOWN, YES);
        ListDisplayAttachments parts = (ListDisplayAttachments) SmsApp.screen(activity);
        assertEquals(3, parts.getAdapter().getRealCount());
        String shown = "";
        // The items are joined with newlines so that every part's description can be searched at
        // once. The card part must appear under the name from its FN line.
        for (int i = 0; i < 3; i++) shown += parts.getAdapter().getItem(i) + "\n";
        assertTrue(shown.contains("Here is Anna's card"));
        assertTrue(shown.contains("Anna Petit"));

        // Finds the card's index by content type instead of assuming a position, because the list
        // code decides the order of parts.
        int card = 0;
        while (!"text/x-vCard".equals(new String(parts.getAdapter().getPart(card).getContentType()))) card++;
        // Moves the selection down from the first row to the card row, one DOWN per row.
        for (int i = 0; i < card; i++) SmsApp.key(activity, DOWN);
        SmsApp.key(activity, YES, YES);
        // Started services are read in order until the import action appears, skipping any others
        // the app started before it.
        Intent importCard = shadowOf(app).getNextStartedService();
        while (!"com.garleza.action.IMPORT_VCARD".equals(importCard.getAction())) importCard = shadowOf(app).getNextStartedService();
        assertEquals(app.getPackageName(), importCard.getPackage());

        SmsApp.key(activity, MENU);
        // Six DOWN keys from the top of the attachment menu reach the row whose effect the file
        // checks below expect.
        for (int i = 0; i < 6; i++) SmsApp.key(activity, DOWN);
        SmsApp.key(activity, YES);
        // Saving can finish after the key returns, so the test settles the app up to 20 times
        // until the picture appears under Download.
        for (int i = 0; i < 20 && !new File(Environment.getExternalStorageDirectory(), "Download/anna.png").exists(); i++) SmsApp.settle();
        // DIRECTORY_DOWNLOADS names the same Download folder polled above, so both checks look in
        // one place.
        File downloads = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        assertTrue(new File(downloads, "anna.png").exists());
        assertTrue(new File(downloads, "anna.vcf").exists());
    }

    @Test
    public void textComesFirstAndPicturesKeepTheirOrder() {
        PduBody body = new PduBody();
        body.addPart(part("text/plain", "text.txt", "Holiday pictures".getBytes()));
        body.addPart(part("image/jpeg", "first.jpg", new byte[]{1}));
        body.addPart(part("image/jpeg", "second.jpg", new byte[]{2}));
        body.addPart(part("image/jpeg", "third.jpg", new byte[]{3}));
        String order = "";
        // getParts must return the text first and the pictures in their insertion order; each name
        // in the expected string is followed by a space.
        for (PduPart p : ListDisplayAttachments.getParts(body)) order += new String(p.getName()) + " ";
        assertEquals("text.txt first.jpg second.jpg third.jpg ", order);
    }

    private static Bitmap picture(ImageView image) {
        // Returns null when the view has no drawable or when its drawable is not a BitmapDrawable.
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
    }

    @Test
    public void pictureRowThatCannotBeOpenedShowsNoOtherPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A real 40 by 40 PNG is written so that the first part's data URI decodes to a bitmap.
        // The second part points to a file that is never created.
        File png = new File(app.getFilesDir(), "shown.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PduPart shown = part("image/png", "shown.png", null);
        shown.setDataUri(Uri.fromFile(png));
        PduPart missing = part("image/png", "missing.png", null);
        missing.setDataUri(Uri.fromFile(new File(app.getFilesDir(), "missing.png")));
        ArrayList<PduPart> parts = new ArrayList<>(Arrays.asList(shown, missing));
        AttachmentsAdapter adapter = new AttachmentsAdapter(app, parts, new Bundle());
        FrameLayout list = new FrameLayout(app);
        // Row 0 is built from scratch, and its view is then passed back as the convertView for row
        // 1, as a list does when it recycles rows. The second image must not still show the first
        // picture.
        View row = adapter.getView(0, null, list);
        ImageView image = row.findViewById(R.id.garleza_sms_image);
        assertTrue(picture(image) != null);
        row = adapter.getView(1, row, list);
        image = row.findViewById(R.id.garleza_sms_image);
        assertEquals(null, picture(image));
    }
}
