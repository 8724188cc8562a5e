/*
 * Drives the NFC tag screens by opening the activity with a TAG_DISCOVERED intent that carries a
 * fixed tag id, so every touch is the same tag. A tag with no text leads to the save menu. Once a
 * text is saved for it, a later touch leads to the reader, which must show that text. Each step
 * waits for the screen it expects with settled before it acts, because the screen appears only
 * after some settles.
 */
package com.garleza.photo;

import static com.garleza.photo.PhotoTest.key;
import static com.garleza.photo.PhotoTest.open;
import static com.garleza.photo.PhotoTest.screen;
import static com.garleza.photo.PhotoTest.tapRow;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garleza.Host;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;
import com.garleza.photo.fragments.tag.FragmentTagFinish;
import com.garleza.photo.fragments.tag.FragmentTagMenuSave;
import com.garleza.photo.fragments.tag.FragmentTagReader;
import com.garleza.photo.fragments.tag.FragmentTagSaveMemo;
import com.garleza.photo.fragments.tag.FragmentTagSaveNote;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** NFC tag labels: a new tag gets a text, the tag read again shows it. */
@RunWith(RobolectricTestRunner.class)
public class TagTest {
    /**
     * Every touch uses this same id, so a text saved during one touch is found by the next; only
     * that the id stays the same matters here.
     */
    private static final byte[] ID = {0x04, (byte) 0xA2, 0x1F, 0x00};

    @After
    public void close() {
        Host.closeAll();
    }

    private static GarlezaPhotoActivity touch() {
        // Only EXTRA_ID is put on the intent, with no Tag extra.
        return open(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, ID));
    }

    /** The screen once the background tag lookup has answered. */
    private static FragmentScreen settled(GarlezaPhotoActivity activity, Class<?> expected) {
        // Tries up to 20 settles; if the screen never arrives, the assertion message gives the
        // actual screen through its toString.
        for (int i = 0; i < 20 && !expected.isInstance(screen(activity)); i++) {
            Host.settle();
        }
        assertTrue(String.valueOf(screen(activity)), expected.isInstance(screen(activity)));
        return screen(activity);
    }

    /** The texts the view shows. */
    private static String shown(View view) {
        // A TextView's text is returned with a newline and its children are not visited; groups
        // join their children's texts in order, so contains finds text in any descendant.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(shown(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    @Test
    public void aNewTagIsLabelledAndReadBack() {
        GarlezaPhotoActivity activity = touch();
        // A tag with no saved text opens on the save menu.
        settled(activity, FragmentTagMenuSave.class);
        tapRow(activity, "saveToNote");
        assertTrue(screen(activity) instanceof FragmentTagSaveNote);
        ((FragmentScreenScrollEditText) screen(activity)).setTextContent("Kitchen cupboard");
        key(activity, KeyboardEventEnum.YES);
        settled(activity, FragmentTagFinish.class);
        // Closing everything ends the first session, so the next touch opens a fresh activity.
        Host.closeAll();

        FragmentTagReader reader = (FragmentTagReader) settled(touch(), FragmentTagReader.class);
        // The reader's text may fill in only after the screen appears, so its view is checked
        // again for up to 20 settles.
        for (int i = 0; i < 20 && !shown(reader.getView()).contains("Kitchen cupboard"); i++) {
            Host.settle();
        }
        assertTrue(shown(reader.getView()), shown(reader.getView()).contains("Kitchen cupboard"));
    }

    @Test
    public void aMemoDroppedWithNoLeavesYesToCloseTheScreen() {
        GarlezaPhotoActivity activity = touch();
        settled(activity, FragmentTagMenuSave.class);
        tapRow(activity, "saveToMemo");
        assertTrue(screen(activity) instanceof FragmentTagSaveMemo);
        // NO on the memo screen, then YES, must lead back to the save menu rather than leave the
        // memo screen open.
        key(activity, KeyboardEventEnum.NO);
        key(activity, KeyboardEventEnum.YES);
        assertTrue(String.valueOf(screen(activity)), screen(activity) instanceof FragmentTagMenuSave);
    }

    @Test
    public void aTagsTextRewrittenFromItsMenuIsReportedAsText() {
        GarlezaPhotoActivity activity = touch();
        settled(activity, FragmentTagMenuSave.class);
        tapRow(activity, "saveToNote");
        ((FragmentScreenScrollEditText) screen(activity)).setTextContent("Kitchen cupboard");
        key(activity, KeyboardEventEnum.YES);
        settled(activity, FragmentTagFinish.class);
        Host.closeAll();

        activity = touch();
        settled(activity, FragmentTagReader.class);
        // On a tag that already has a text, YES on the reader opens a menu with the saveToNote
        // row, which rewrites the text.
        key(activity, KeyboardEventEnum.YES);
        tapRow(activity, "saveToNote");
        ((FragmentScreenScrollEditText) screen(activity)).setTextContent("Spice drawer");
        key(activity, KeyboardEventEnum.YES);
        FragmentScreen finish = settled(activity, FragmentTagFinish.class);
        // A rewrite of a tag that already held text must still be reported as the text being saved
        // on the tag.
        assertTrue(shown(finish.getView()), shown(finish.getView()).contains("The text is saved on the tag"));
    }
}
