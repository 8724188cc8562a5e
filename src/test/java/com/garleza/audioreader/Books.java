/*
 * Builds test books on disk and drives the reader's screens. The book formats are plain text,
 * DAISY folders and zips, EPUB 2 and 3, and NIMAS. The book makers write through write() or a zip
 * stream, under library() or a given parent, and silence() supplies the MP3 bytes for every audio
 * file they reference. The screen helpers read the fragment that Shell reports as shown. waitFor
 * and waitForText settle the UI at most 60 times before failing, so asynchronous library scans are
 * waited on without an endless loop.
 */
package com.garleza.audioreader;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garleza.SkeletonActivity;
import com.garleza.audioreader.fragments.FragmentListBooks;
import com.garleza.display.Shell;
import com.garleza.display.screen.list.FragmentScreenList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.shadows.ShadowEnvironment;

/** Makes the books the tests read (in the library folder the reader scans) and drives the reader's screens. */
final class Books {
    /**
     * Holds static helpers only.
     */
    private Books() {
    }

    /** The reader's library folder on the (mounted) card. */
    static File library() {
        // Sets the storage state to mounted on every call, so a test that only writes through
        // library() before opening the reader still sees a mounted card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = new File(Environment.getExternalStorageDirectory(), "ClariaBook");
        // The result of mkdirs is ignored, so a folder that already exists is fine.
        folder.mkdirs();
        return folder;
    }

    static File write(File file, String text, Charset charset) throws IOException {
        // Creates missing parent folders; Files.write replaces any earlier content of the file.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(charset));
        return file;
    }

    /** MPEG-1 layer III frames of silence (mono, 128 kbit/s, 44.1 kHz, 26 ms each). */
    static byte[] silence(int frames) {
        // Each frame takes 417 bytes, and only the first four bytes of each frame are set, to the
        // same values; the rest stay zero. For example, 40 frames give 16,680 bytes.
        byte[] mp3 = new byte[frames * 417];
        for (int i = 0; i < frames; i++) {
            mp3[i * 417] = (byte) 0xFF;
            mp3[i * 417 + 1] = (byte) 0xFB;
            mp3[i * 417 + 2] = (byte) 0x90;
            mp3[i * 417 + 3] = (byte) 0xC0;
        }
        return mp3;
    }

    /**
     * Shared by the DAISY and EPUB 3 makers: index 0 is the chapter title, index 1 its text.
     */
    static final String[][] DAISY_CHAPTERS = {{"One", "The first chapter begins here."}, {"Two", "The second chapter follows."}};

    /** The files of a DAISY 2.02 book: an NCC with two h1 headings, a SMIL and a text file each, and one MP3 clip each. */
    static List<String[]> daisyFiles(String title) {
        return daisyFiles(title, true);
    }

    /** The same; without audio, a full-text book (total time 0:00:00, no audio clips). */
    static List<String[]> daisyFiles(String title, boolean audio) {
        // The NCC is built alongside the per-chapter files and inserted at index 0 at the end, so
        // ncc.html always comes first in the returned list.
        List<String[]> files = new ArrayList<String[]>();
        StringBuilder ncc = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + title
                + "</title><meta name=\"dc:title\" content=\"" + title + "\"/><meta name=\"dc:language\" content=\"en\"/>"
                + "<meta name=\"ncc:totalTime\" content=\"0:00:0" + (audio ? 2 : 0) + "\"/></head><body>");
        for (int i = 0; i < DAISY_CHAPTERS.length; i++) {
            String n = String.valueOf(i + 1);
            // Each heading links to the par in its chapter's SMIL; chapter 2, for example, links
            // to s2.smil#p2, and that SMIL's par has id p2.
            ncc.append("<h1 id=\"h").append(n).append("\"><a href=\"s").append(n).append(".smil#p").append(n).append("\">")
                    .append(DAISY_CHAPTERS[i][0]).append("</a></h1>");
            // totalElapsedTime uses the zero-based i, so chapter 1 starts at 0:00:00 and chapter 2
            // at 0:00:01. The audio element pointing at a<n>.mp3 for 0 to 1 s is left out when
            // audio is false.
            files.add(new String[] {"s" + n + ".smil", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!DOCTYPE smil PUBLIC \"-//W3C//DTD SMIL 1.0//EN\" \"http://www.w3.org/TR/REC-smil/SMIL10.dtd\">\n"
                    + "<smil><head><meta name=\"title\" content=\"" + DAISY_CHAPTERS[i][0] + "\"/><meta name=\"ncc:totalElapsedTime\" content=\"0:00:0" + i
                    + "\"/><meta name=\"ncc:timeInThisSmil\" content=\"0:00:01\"/></head><body><seq dur=\"1s\"><par id=\"p" + n + "\" endsync=\"last\">"
                    + "<text src=\"t" + n + ".html#x" + n + "\"/>" + (audio ? "<seq><audio src=\"a" + n + ".mp3\" clip-begin=\"npt=0.000s\" clip-end=\"npt=1.000s\"/></seq>" : "")
                    + "</par></seq></body></smil>"});
            // The h1 id x<n> is the target of the SMIL's text src, for example t1.html#x1.
            files.add(new String[] {"t" + n + ".html", "<html><body><h1 id=\"x" + n + "\">" + DAISY_CHAPTERS[i][1] + "</h1></body></html>"});
        }
        files.add(0, new String[] {"ncc.html", ncc.append("</body></html>").toString()});
        return files;
    }

    /**
     * Always writes the audio version. The two MP3 names match the audio src of the two chapters'
     * SMILs, and each file holds 40 silent frames.
     */
    static File daisyFolder(File parent, String title) throws IOException {
        File folder = new File(parent, title);
        for (String[] file : daisyFiles(title)) {
            write(new File(folder, file[0]), file[1], java.nio.charset.StandardCharsets.UTF_8);
        }
        Files.write(new File(folder, "a1.mp3").toPath(), silence(40));
        Files.write(new File(folder, "a2.mp3").toPath(), silence(40));
        return folder;
    }

    /**
     * Each entry is named prefix plus file name, so a prefix ending in a slash puts the book in a
     * folder inside the archive; only the given string files are stored, encoded as UTF-8.
     */
    static File zip(File zip, String prefix, List<String[]> files) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String[] file : files) {
                out.putNextEntry(new ZipEntry(prefix + file[0]));
                out.write(file[1].getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
        }
        return zip;
    }

    /** An EPUB 2 book made with epublib: one XHTML file per chapter, each with a title and a paragraph. */
    static File epub2(File file, String title, String[]... chapters) throws IOException {
        // epublib builds the package; each addSection registers one chapter resource under its
        // title.
        nl.siegmann.epublib.domain.Book book = new nl.siegmann.epublib.domain.Book();
        book.getMetadata().addTitle(title);
        for (int i = 0; i < chapters.length; i++) {
            String html = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + chapters[i][0]
                    + "</title></head><body><h1>" + chapters[i][0] + "</h1><p>" + chapters[i][1] + "</p></body></html>";
            // The resource names are zero-based (c0.xhtml, c1.xhtml), unlike the one-based names
            // in epub3.
            book.addSection(chapters[i][0], new nl.siegmann.epublib.domain.Resource(html.getBytes(java.nio.charset.StandardCharsets.UTF_8), "c" + i + ".xhtml"));
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            new nl.siegmann.epublib.epub.EpubWriter().write(book, out);
        }
        return file;
    }

    /** An EPUB 3 book: a navigation document and two chapters, each with a media overlay (a SMIL of one paragraph's clip). */
    static File epub3(File file, String title) throws IOException {
        List<String[]> files = new ArrayList<String[]>();
        // The OCF container format expects mimetype as the first entry, and entries are written in
        // list order, so it is added first.
        files.add(new String[] {"mimetype", "application/epub+zip"});
        // Points at OEBPS/package.opf, which is only added after the loop, once manifest and spine
        // are complete.
        files.add(new String[] {"META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                + "<rootfiles><rootfile full-path=\"OEBPS/package.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>"});
        StringBuilder manifest = new StringBuilder("<item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>");
        StringBuilder spine = new StringBuilder();
        StringBuilder nav = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\"><head><title>"
                + title + "</title></head><body><nav epub:type=\"toc\"><ol>");
        for (int i = 0; i < DAISY_CHAPTERS.length; i++) {
            String n = String.valueOf(i + 1);
            // Adds three manifest items per chapter: the content c<n> naming its overlay m<n>, the
            // overlay itself (c<n>.smil), and the audio a<n>. Chapter 1 gives c1, m1 and a1.
            manifest.append("<item id=\"c").append(n).append("\" href=\"c").append(n).append(".xhtml\" media-type=\"application/xhtml+xml\" media-overlay=\"m")
                    .append(n).append("\"/><item id=\"m").append(n).append("\" href=\"c").append(n).append(".smil\" media-type=\"application/smil+xml\"/>")
                    .append("<item id=\"a").append(n).append("\" href=\"a").append(n).append(".mp3\" media-type=\"audio/mpeg\"/>");
            // The spine lists only the content documents, in chapter order.
            spine.append("<itemref idref=\"c").append(n).append("\"/>");
            nav.append("<li><a href=\"c").append(n).append(".xhtml\">").append(DAISY_CHAPTERS[i][0]).append("</a></li>");
            files.add(new String[] {"OEBPS/c" + n + ".xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>"
                    + DAISY_CHAPTERS[i][0] + "</title></head><body><p id=\"p" + n + "\">" + DAISY_CHAPTERS[i][1] + "</p></body></html>"});
            // Each overlay pairs paragraph p<n> of c<n>.xhtml with the first second of a<n>.mp3.
            files.add(new String[] {"OEBPS/c" + n + ".smil", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><smil xmlns=\"http://www.w3.org/ns/SMIL\" version=\"3.0\"><body>"
                    + "<par id=\"par" + n + "\"><text src=\"c" + n + ".xhtml#p" + n + "\"/><audio src=\"a" + n + ".mp3\" clipBegin=\"0:00:00.000\" clipEnd=\"0:00:01.000\"/></par>"
                    + "</body></smil>"});
        }
        // The duration 0:00:02 matches the two one-second clips.
        files.add(new String[] {"OEBPS/package.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"id\">"
                + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"id\">urn:test:" + title + "</dc:identifier><dc:title>" + title
                + "</dc:title><dc:language>en</dc:language><meta property=\"media:duration\">0:00:02</meta></metadata><manifest>" + manifest + "</manifest><spine>" + spine
                + "</spine></package>"});
        files.add(new String[] {"OEBPS/nav.xhtml", nav.append("</ol></nav></body></html>").toString()});
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String[] entry : files) {
                out.putNextEntry(new ZipEntry(entry[0]));
                out.write(entry[1].getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            // The MP3 entries are written separately as binary, because the files list holds only
            // strings.
            for (int i = 1; i <= DAISY_CHAPTERS.length; i++) {
                out.putNextEntry(new ZipEntry("OEBPS/a" + i + ".mp3"));
                out.write(silence(40));
            }
        }
        return file;
    }

    /** A NIMAS 1.1 book: a folder with its DTBook XML (levels with headings, page numbers, paragraphs). */
    static File nimas(File parent, String title) throws IOException {
        // One book.xml with two level1 sections, on pages 1 and 2; the first level1 holds a level2
        // with its own heading.
        File folder = new File(parent, title);
        write(new File(folder, "book.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<dtbook version=\"2005-3\"><head><meta name=\"dc:Title\" content=\""
                + title + "\"/></head><book><bodymatter>"
                + "<level1><h1>First part</h1><pagenum>1</pagenum><p>The first part opens.</p>"
                + "<level2><h2>A detail</h2><p>The detail is small.</p></level2></level1>"
                + "<level1><h1>Second part</h1><pagenum>2</pagenum><p>The second part closes.</p></level1>"
                + "</bodymatter></book></dtbook>", java.nio.charset.StandardCharsets.UTF_8);
        return folder;
    }

    /** The home's cell with this label, clicked: the reader it starts, started (the system's part). */
    static GarlezaAudioReaderActivity openFromHome(String label) {
        android.app.Activity home = com.garleza.Host.startHome(com.garleza.launcher.GarlezaLauncher.class);
        android.widget.GridView grid = (android.widget.GridView) home.findViewById(com.garleza.launcher.R.id.garleza_home_grid_launcher_gridview);
        List<String> labels = new ArrayList<String>();
        // Cells whose item is not a GridItem get a null label, so each list index stays equal to
        // its adapter position.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            labels.add(item instanceof com.garleza.launcher.gridlauncher.model.GridItem
                    ? ((com.garleza.launcher.gridlauncher.model.GridItem) item).getGoodLabel(home) : null);
        }
        int position = labels.indexOf(label);
        if (position < 0) throw new AssertionError(label + " not in " + labels);
        // The position is passed both as the position and as the item id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        Shell.settle();
        // The launcher's click only records the intent on the shadow; the reader is then started
        // with that same intent, after the sound service is made bindable.
        Intent started = shadowOf(home).getNextStartedActivity();
        com.garleza.Host.bindable(com.garleza.audioreader.service.GarlezaSoundService.class);
        GarlezaAudioReaderActivity reader = Shell.start(GarlezaAudioReaderActivity.class, started);
        waitFor(reader, FragmentListBooks.class);
        return reader;
    }

    /** Opens the reader as the launcher's books item does, and lets the library scan end. */
    static GarlezaAudioReaderActivity open() {
        // Makes the sound service bindable before the reader starts, in the same order as
        // openFromHome.
        com.garleza.Host.bindable(com.garleza.audioreader.service.GarlezaSoundService.class);
        GarlezaAudioReaderActivity activity = Shell.start(GarlezaAudioReaderActivity.class,
                new Intent("com.garleza.action.LAUNCH_AUDIO_READER"));
        waitFor(activity, FragmentListBooks.class);
        return activity;
    }

    /** Settles until the screen shown is of this kind (bounded). */
    static <T> T waitFor(SkeletonActivity activity, Class<T> screen) {
        // Settles at most 60 times; on failure, the message names both the expected screen and the
        // one shown.
        for (int i = 0; i < 60 && !screen.isInstance(Shell.screen(activity)); i++) {
            Shell.settle();
        }
        Object shown = Shell.screen(activity);
        if (!screen.isInstance(shown)) throw new AssertionError("expected " + screen.getSimpleName() + ", shown " + shown);
        return screen.cast(shown);
    }

    /** The rows of the list shown. */
    static List<String> rows(SkeletonActivity activity) {
        // Fails with a cast error unless a FragmentScreenList is shown. Rows are counted by
        // getRealCount, and each row view is built from the adapter with no recycled view; its
        // first TextView's text, trimmed, becomes the row.
        FragmentScreenList list = (FragmentScreenList) Shell.screen(activity);
        ListView view = find(list.getView(), ListView.class);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getRealCount(); i++) {
            rows.add(String.valueOf(find(list.getAdapter().getView(i, null, view), android.widget.TextView.class).getText()).trim());
        }
        return rows;
    }

    /** Taps the row of the list shown whose text starts with this (the sighted user's path). */
    static void tap(SkeletonActivity activity, String row) {
        int position = -1;
        List<String> rows = rows(activity);
        // The first row whose text starts with the prefix wins, and the loop stops there; "Sleep
        // timer", for example, also matches "Sleep timer (15 min)".
        for (int i = 0; i < rows.size() && position < 0; i++) {
            if (rows.get(i).trim().startsWith(row)) position = i;
        }
        if (position < 0) throw new AssertionError(row + " not in " + rows);
        ListView list = find(((FragmentScreenList) Shell.screen(activity)).getView(), ListView.class);
        // The click goes through the ListView so that the screen's item listener runs, then the UI
        // settles.
        list.performItemClick(list.getChildAt(position), position, position);
        Shell.settle();
    }

    /** Settles until the screen shown holds this text (bounded). */
    static void waitForText(SkeletonActivity activity, String text) {
        // Matches a substring of all the texts on screen joined, so the text may lie within a
        // longer line.
        for (int i = 0; i < 60 && !shown(activity).contains(text); i++) {
            Shell.settle();
        }
        if (!shown(activity).contains(text)) throw new AssertionError(text + " not in " + shown(activity));
    }

    /** The texts of the screen shown. */
    static String shown(SkeletonActivity activity) {
        StringBuilder text = new StringBuilder();
        collect(((android.app.Fragment) Shell.screen(activity)).getView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // Walks the tree depth first, adding each TextView's text followed by a newline.
        if (view instanceof android.widget.TextView) text.append(((android.widget.TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
        }
    }

    static <V extends View> V find(View view, Class<V> type) {
        // Returns the first match in depth-first order, the given view included, or null when
        // there is none.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void idle() {
        // Runs the tasks already due on the main looper without moving its clock forward.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
