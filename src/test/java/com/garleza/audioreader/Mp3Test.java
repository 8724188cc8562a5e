/*
 * Runs an MP3 book through the library's speed setting and then through playback, counting the PCM
 * bytes that audio tracks receive through a Robolectric listener. The stored audio speed is read
 * back from the new database. Playback is then left to settle, and the byte count is checked
 * against the range that the chosen speed implies.
 */
package com.garleza.audioreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.media.MediaMetadataRetriever;

import com.garleza.Host;
import com.garleza.audioreader.database.DatabaseHelperV2;
import com.garleza.audioreader.fragments.common.fragments.FragmentChangeAudioSpeed;
import com.garleza.audioreader.fragments.mp3.FragmentMP3DisplayV2;
import com.garleza.display.Shell;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class Mp3Test {
    private final AtomicLong written = new AtomicLong();
    /**
     * Sums the bytes of every write to any audio track. The listener is registered on the shadow
     * class, so tearDown must remove it.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener counter = (track, data, format) -> written.addAndGet(data.length);

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(counter);
        Host.closeAll();
    }

    /** The book's audio speed, raised to 150% before the first playback, is kept for the book and the MP3 plays at it. */
    @Test
    public void playsAnMp3BookAtTheSpeedChosenForIt() throws Exception {
        File song = new File(Books.library(), "Song.mp3");
        Files.write(song.toPath(), Books.silence(40));
        // What the device's media framework reads from the file: its duration.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(song.getAbsolutePath()), MediaMetadataRetriever.METADATA_KEY_DURATION, "1045");
        ShadowAudioTrack.addAudioDataListener(counter);
        GarlezaAudioReaderActivity reader = Books.open();
        Books.tap(reader, "Song");
        Books.tap(reader, "Reading speed");
        Books.waitFor(reader, FragmentChangeAudioSpeed.class);
        // Five UP presses, then YES, must leave exactly 1.5 in aspeed, within a tolerance of
        // 0.001.
        Shell.key(reader, KeyboardEventEnum.UP, KeyboardEventEnum.UP, KeyboardEventEnum.UP, KeyboardEventEnum.UP, KeyboardEventEnum.UP, KeyboardEventEnum.YES);
        try (Cursor row = new DatabaseHelperV2(reader).getReadableDatabase().rawQuery("select aspeed from booklist where name = ?", new String[] {"Song"})) {
            assertTrue(row.moveToFirst());
            assertEquals(1.5f, row.getFloat(0), 0.001f);
        }

        Books.tap(reader, "Play (");
        Books.waitFor(reader, FragmentMP3DisplayV2.class);
        // before starts at -1, so the loop always runs at least once. It stops once bytes have
        // arrived and one settle adds no more, or after 30 rounds.
        long before = -1;
        for (int i = 0; i < 30 && (written.get() == 0 || written.get() != before); i++) {
            before = written.get();
            Shell.settle();
        }
        // 40 frames of 1152 samples (2 bytes each), at 150%: two thirds of them, less what Sonic still holds.
        assertTrue(String.valueOf(written.get()), written.get() > 40 * 2304 * 0.55 && written.get() < 40 * 2304 * 0.7);
    }
}
