/*
 * Checks PlayListParser.parse on M3U playlists that are written to a temporary folder and read
 * back through file URIs. The stream URLs must come back in file order, without comment or blank
 * lines. A nested playlist must be expanded, and a playlist that lists itself must not be read
 * again.
 */
package com.garleza.radio.urlparser;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayListParserTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Creates the named file under the rule's folder, writes the text as UTF-8 and returns its
     * file: URI, the form parse is given here.
     */
    private String write(String name, String text) throws Exception {
        File f = dir.newFile(name);
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f.toURI().toString();
    }

    @Test
    public void m3uListsStreamsInOrderAndSkipsCommentsAndCycles() throws Exception {
        String inner = write("inner.m3u", "#EXTM3U\n  http://radio.test/b.mp3\n");
        // The outer list is written by hand because its own URI must be known before its text,
        // which ends with that URI to form a cycle.
        File outer = new File(dir.getRoot(), "outer.m3u");
        String outerUrl = outer.toURI().toString();
        Files.write(outer.toPath(), ("#EXTM3U\nhttp://radio.test/a.ogg\n\n" + inner + "\n" + outerUrl + "\n").getBytes("UTF-8"));

        List<String> found = PlayListParser.parse(outerUrl);

        // The test expects the leading spaces before b.mp3 to be trimmed, and the self-reference
        // to add nothing.
        assertEquals(Arrays.asList("http://radio.test/a.ogg", "http://radio.test/b.mp3"), found);
    }

    @Test
    public void streamWithOnlyAHostAndPortIsListed() throws Exception {
        String list = write("host.m3u", "#EXTM3U\nhttp://radio.test:8000\n");

        assertEquals(Arrays.asList("http://radio.test:8000"), PlayListParser.parse(list));
    }
}
