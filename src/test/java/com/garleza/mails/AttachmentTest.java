/*
 * Robolectric test of a received mail's attachment. The test registers an input-stream supplier
 * for the attachment URI that opens the attachment provider's file, then sends a mail with a text
 * attachment to the server. It opens the first mail from the list and chooses the attachments menu
 * row, then touches the only attachment. The attachment must be saved as Download/notes.txt on
 * external storage, and an intent with the GARLEZA_OPEN_DOCUMENT action must be started with that
 * file's path as its data.
 */
package com.garleza.mails;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.mails.fragments.list.mails.FragmentListMail;
import com.garleza.mails.fragments.read.FragmentDisplayAllAttachments;
import com.garleza.mails.fragments.read.FragmentDisplayMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** A mail's attachments are listed; the chosen one is saved to Download and handed to the document reader. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentTest extends MailTestBase {
    @Test
    public void downloadAndOpenAttachment() throws Exception {
        // External storage must read as mounted for the attachment to be saved under Download.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        com.fsck.k9.Account account = account("secret");
        // The content plumbing the system does: the reader gets the attachment provider's file. (Robolectric's own
        // ParcelFileDescriptor.close needs --add-opens java.base/java.io on Java 17, so the stream is opened on the fd.)
        android.net.Uri uri = com.fsck.k9.GarlezaK9ProvidersHelper.getAttachmentUri(RuntimeEnvironment.getApplication(), account, 1000);
        android.content.ContentProvider provider = RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient(uri).getLocalContentProvider();
        // The supplier runs each time the resolver is asked for this URI's stream, opening the
        // provider's file anew.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new java.io.FileInputStream(provider.openFile(uri, "r").getFileDescriptor());
            } catch (java.io.FileNotFoundException e) {
                throw new RuntimeException(e);
            }
        });
        // Sent through the server's SMTP to me@localhost, so the account's IMAP store receives it.
        GreenMailUtil.sendAttachmentEmail(ME, "ann@localhost", "Notes", "Notes attached.",
                "remember the milk".getBytes(), "text/plain", "notes.txt", "notes", server.getSmtp().getServerSetup());
        open(new Intent(Intent.ACTION_MAIN));
        FragmentListMail list = (FragmentListMail) screen();
        // When the compose button is enabled it takes row 0, and the first mail moves to row 1.
        int first = list.getAdapter().isComposeButtonEnabled() ? 1 : 0;
        // This await returns without failing on timeout, so a mail that never arrives shows up as
        // a failure in the steps after it.
        await(() -> list.getSelectedMessage(first) != null);
        // The list's item handler is called directly with null views; only the position and id are
        // used here.
        list.onItemClick(null, null, first, first);
        await(() -> screen() instanceof FragmentDisplayMail && shown().contains("notes.txt"));
        key(KeyboardEventEnum.MENU);
        choose("displayMenuAttachments");
        FragmentDisplayAllAttachments attachments = (FragmentDisplayAllAttachments) screen();
        assertEquals(1, attachments.getRealCount());
        click(0);
        File saved = new File(Environment.getExternalStorageDirectory(), "Download/notes.txt");
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Trimmed because the saved body may end with line breaks.
        assertEquals("remember the milk", new String(Files.readAllBytes(saved.toPath())).trim());
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.garleza.action.GARLEZA_OPEN_DOCUMENT", reader.getAction());
        // The reader gets the saved file's own path, not the provider URI.
        assertEquals(saved.getAbsolutePath(), reader.getData().getPath());
    }
}
