/*
 * Runs the note app on real files in a folder of external storage. setUp writes one note in
 * windows-1252 and one in UTF-8 and gives them set modification times; tests launch through
 * Shell.start and press keys through Shell.key. The tests cover listing, filtering by typed text,
 * reading, and modifying so that the rewrite keeps the note's own encoding and replaces the old
 * file. They also cover deleting from the menu, saving intent text as a UTF-8 file, and keeping
 * the old file when a modified note cannot be written.
 */
package com.garleza.note;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import com.garleza.display.Shell;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.note.fragments.FragmentListNote;
import com.garleza.note.fragments.FragmentMenuOperation;
import com.garleza.note.fragments.FragmentModifyNote;
import com.garleza.note.fragments.FragmentNewNote;
import com.garleza.note.fragments.FragmentNoteDetail;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoteTest {
    /**
     * Accented letters and œ take single bytes here, so the recipe's bytes differ from UTF-8 and a
     * rewrite in the wrong charset fails the byte comparison.
     */
    private static final Charset LATIN = Charset.forName("windows-1252");
    private File folder;

    @Before
    public void setUp() throws Exception {
        folder = new File(Environment.getExternalStorageDirectory(), "ClariaNote");
        folder.mkdirs();
        File latin = new File(folder, "recette.txt");
        Files.write(latin.toPath(), ("Recette du gâteau\nMélanger la crème fraîche, les œufs et le sucre très légèrement."
                + " Préchauffer le four à cent quatre-vingts degrés, été comme hiver.\n").getBytes(LATIN));
        // The recipe gets the later time, so it lists above the shopping note.
        latin.setLastModified(2_000_000L);
        File plain = new File(folder, "courses.txt");
        Files.write(plain.toPath(), "Courses\nlait, pain\n".getBytes(StandardCharsets.UTF_8));
        plain.setLastModified(1_000_000L);
    }

    private static GarlezaNoteActivity open(Intent intent) {
        return Shell.start(GarlezaNoteActivity.class, intent);
    }

    /** The text the screen's views show. */
    static String shown(android.view.View v) {
        // A TextView gives its own text; a group joins its children's text one per line,
        // depth-first.
        if (v instanceof android.widget.TextView) return ((android.widget.TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) sb.append(shown(((android.view.ViewGroup) v).getChildAt(i))).append('\n');
        }
        return sb.toString();
    }

    private File[] files() {
        // listFiles gives no fixed order, so callers find files by name prefix rather than by
        // position.
        return folder.listFiles();
    }

    @Test
    public void listFiltersReadsModifiesInItsEncodingAndDeletes() throws Exception {
        GarlezaNoteActivity activity = open(new Intent("com.garleza.action.LAUNCH_NOTE"));
        FragmentListNote list = (FragmentListNote) Shell.screen(activity);
        // Row 0 takes a new note; then newest first, titled by their first line.
        assertEquals(3, list.getAdapter().getRealCount());
        assertEquals("Recette du gâteau", list.getAdapter().getDesc(1));
        assertEquals("Courses", list.getAdapter().getDesc(2));
        // After settle, only Courses is left beside the new-note row.
        list.onText("c");
        list.onText("o");
        Shell.settle();
        assertEquals(2, list.getAdapter().getRealCount());
        assertEquals("Courses", list.getAdapter().getDesc(1));

        // Read, then modify: the new text is written in the note's own encoding, the old file goes.
        list.setIndexCursor(1);
        Shell.key(activity, KeyboardEventEnum.YES);
        FragmentNoteDetail detail = (FragmentNoteDetail) Shell.screen(activity);
        assertTrue(shown(detail.getView()).contains("lait, pain"));
        // Finished so the next start builds a fresh, unfiltered list in which row 1 is the recipe
        // again.
        activity.finish();

        GarlezaNoteActivity again = open(new Intent(Intent.ACTION_MAIN));
        ((FragmentListNote) Shell.screen(again)).setIndexCursor(1);
        // The first YES opens the recipe and the second opens it for modification.
        Shell.key(again, KeyboardEventEnum.YES, KeyboardEventEnum.YES);
        FragmentModifyNote modify = (FragmentModifyNote) Shell.screen(again);
        modify.setTextContent("Recette du gâteau\nSucre glace\n");
        Shell.key(again, KeyboardEventEnum.YES);
        assertTrue(Shell.screen(again) instanceof FragmentListNote);
        assertFalse(new File(folder, "recette.txt").exists());
        File[] now = files();
        assertEquals(2, now.length);
        // The new name starts with the lower-case, accent-free title, so the test checks which of
        // the two entries it is.
        File saved = now[0].getName().startsWith("recette_du_gate") ? now[0] : now[1];
        // The bytes must equal the new text in windows-1252 plus a line separator, which shows the
        // recipe's encoding was kept.
        assertArrayEquals(("Recette du gâteau\nSucre glace\n" + System.lineSeparator()).getBytes(LATIN),
                Files.readAllBytes(saved.toPath()));

        // The note's menu deletes it after confirmation.
        FragmentListNote list2 = (FragmentListNote) Shell.screen(again);
        list2.setIndexCursor(1);
        Shell.key(again, KeyboardEventEnum.MENU);
        assertTrue(Shell.screen(again) instanceof FragmentMenuOperation);
        // TWO picks delete in the operations menu and YES confirms it.
        Shell.key(again, KeyboardEventEnum.TWO, KeyboardEventEnum.YES);
        assertFalse(saved.exists());
        assertEquals(1, files().length);
    }

    @Test
    public void launchNoteOpensANewNoteWithTheTextAndSavesItInUtf8() throws Exception {
        // The extra's text opens a new-note screen prefilled with it.
        GarlezaNoteActivity activity = open(new Intent("com.garleza.action.LAUNCH_NOTE")
                .putExtra("com.garleza.extra.TEXT_NOTE", "Appeler Léa"));
        FragmentNewNote note = (FragmentNewNote) Shell.screen(activity);
        assertEquals("Appeler Léa", note.getEditTextContent());
        Shell.key(activity, KeyboardEventEnum.YES);
        assertTrue(Shell.screen(activity) instanceof FragmentListNote);
        File saved = null;
        for (File f : files()) {
            // The saved name starts with the title lower-cased, é as e and the space as an
            // underscore, followed by more characters.
            if (f.getName().startsWith("appeler_lea_")) saved = f;
        }
        // Saved as UTF-8 with a trailing line separator.
        assertEquals("Appeler Léa" + System.lineSeparator(), new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aModifiedNoteThatCannotBeWrittenKeepsItsFile() throws Exception {
        GarlezaNoteActivity activity = open(new Intent(Intent.ACTION_MAIN));
        ((FragmentListNote) Shell.screen(activity)).setIndexCursor(1);
        Shell.key(activity, KeyboardEventEnum.YES, KeyboardEventEnum.YES);
        FragmentModifyNote modify = (FragmentModifyNote) Shell.screen(activity);
        String text = "Recette du gâteau\nSucre glace\n";
        modify.setTextContent(text);
        // A folder already holds the new note's name, so the new file cannot be written.
        new File(folder, modify.generateFileName(modify.upperCaseWithoutAccent(text)) + ".txt").mkdir();
        Shell.key(activity, KeyboardEventEnum.YES);
        // The failed write leaves recette.txt in place rather than deleting it.
        assertTrue(new File(folder, "recette.txt").exists());
    }
}
