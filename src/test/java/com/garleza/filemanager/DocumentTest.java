/*
 * Tests that a document opened through the open-document action, or through ACTION_VIEW, is read
 * by an extractor chosen from its type and content and shown in FragmentDisplay. The display menu
 * can then save the text into the book folder. Each file is written onto the card from
 * FilesTestBase before it is opened: with iText, Apache POI, a hand-built zip or raw bytes. The
 * read helper waits for the display and returns every shown text. An unreadable file shows a
 * message and leaves MENU without effect.
 */
package com.garleza.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.garleza.display.Shell;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.filemanager.reader.fragments.FragmentDisplay;
import com.garleza.filemanager.reader.fragments.FragmentDisplayMenu;

import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.hslf.usermodel.HSLFTextBox;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A document another app sends is read by the extractor of its type; its text is saved for the book reader. */
@RunWith(RobolectricTestRunner.class)
public class DocumentTest extends FilesTestBase {

    /**
     * Kept as a field so that a test can still send keys to the last opened reader after read has
     * returned.
     */
    private GarlezaAttachmentsReader reader;

    /**
     * Extraction runs off the main thread, so await polls for up to 30 s until FragmentDisplay is
     * the screen. Shell.settle then lets the text reach the views before shown collects it.
     */
    private String read(File file, String type) {
        reader = open(GarlezaAttachmentsReader.class,
                new Intent("com.garleza.action.GARLEZA_OPEN_DOCUMENT").setDataAndType(Uri.fromFile(file), type));
        assertTrue(file.getName(), await(() -> screen(reader) instanceof FragmentDisplay));
        Shell.settle();
        return shown(reader);
    }

    @Test
    public void eachTypeIsReadByItsExtractor() throws Exception {
        File pdf = new File(card, "letter.pdf");
        com.itextpdf.text.Document document = new com.itextpdf.text.Document();
        com.itextpdf.text.pdf.PdfWriter.getInstance(document, new FileOutputStream(pdf));
        document.open();
        document.add(new com.itextpdf.text.Paragraph("Dear reader of portable tools"));
        document.newPage();
        String page2 = "Total of the second page, long enough to wrap onto another line of it where the words must stay apart from each other";
        document.add(new com.itextpdf.text.Paragraph(page2));
        document.close();
        // neither the pages nor a page's lines run together
        assertTrue(read(pdf, "application/pdf").contains("Dear reader of portable tools " + page2));

        File xls = new File(card, "budget.xls");
        try (HSSFWorkbook book = new HSSFWorkbook(); OutputStream out = new FileOutputStream(xls)) {
            Row row = book.createSheet("Money").createRow(0);
            row.createCell(0).setCellValue("Rent");
            // The assertion only checks that "450" is contained, so a numeric rendering with a
            // decimal part also passes.
            row.createCell(1).setCellValue(450);
            book.write(out);
        }
        String sheet = read(xls, "application/vnd.ms-excel");
        assertTrue(sheet, sheet.contains("Rent") && sheet.contains("450"));

        File ppt = new File(card, "talk.ppt");
        try (HSLFSlideShow show = new HSLFSlideShow(); OutputStream out = new FileOutputStream(ppt)) {
            HSLFTextBox box = show.createSlide().createTextBox();
            box.setText("Slides about gardening");
            show.write(out);
        }
        assertTrue(read(ppt, "application/vnd.ms-powerpoint").contains("Slides about gardening"));

        File docx = new File(card, "minutes.docx");
        // A minimal docx holds only a content-types entry and word/document.xml with two
        // paragraphs. The expected "First point\nSecond point" means each w:p ends in a newline.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            zip.putNextEntry(new ZipEntry("[Content_Types].xml"));
            zip.write("<Types/>".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("word/document.xml"));
            zip.write(("<w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body>"
                    + "<w:p><w:r><w:t>First point</w:t></w:r></w:p><w:p><w:r><w:t>Second point</w:t></w:r></w:p>"
                    + "</w:body></w:document>").getBytes(StandardCharsets.UTF_8));
        }
        String minutes = read(docx, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        assertTrue(minutes, minutes.contains("First point\nSecond point"));

        String rtfText = "{\\rtf1\\ansi\\ansicpg1252{\\fonttbl{\\f0 Arial;}}{\\*\\generator Pad;}\\f0 Caf\\'e9 menu\\par Tea\\tab 2\\u8364?\\par}";
        File rtf = new File(card, "menu.rtf");
        Files.write(rtf.toPath(), rtfText.getBytes(StandardCharsets.US_ASCII));
        String menu = read(rtf, "application/rtf");
        assertTrue(menu, menu.contains("Café menu") && menu.contains("Tea\t2€") && !menu.contains("Arial") && !menu.contains("Pad"));
        // A .doc that is RTF inside (as word processors often save) goes to the RTF extractor.
        File doc = new File(card, "menu.doc");
        Files.write(doc.toPath(), rtfText.getBytes(StandardCharsets.US_ASCII));
        assertTrue(read(doc, "application/msword").contains("Café menu"));

        File txt = new File(card, "recipe.txt");
        // The bytes are ISO-8859-1, not UTF-8, so the accented letters survive only if the text
        // extractor reads them in that single-byte charset.
        Files.write(txt.toPath(), "Crème brûlée for four".getBytes("ISO-8859-1"));
        assertTrue(read(txt, "text/plain").contains("Crème brûlée for four"));
    }

    @Test
    public void anRtfDocIsReadAfterAnotherDoc() throws Exception {
        // An office file (not RTF) under a .doc name makes the Word extractor the cached one.
        File word = new File(card, "old.doc");
        // An empty POIFS container is an office file with no Word text. Reading it is not checked;
        // it only precedes the RTF file. The next .doc must still be recognised as RTF, so the
        // content check must run on every open and not only on the first.
        try (org.apache.poi.poifs.filesystem.POIFSFileSystem office = new org.apache.poi.poifs.filesystem.POIFSFileSystem();
                OutputStream out = new FileOutputStream(word)) {
            office.writeFilesystem(out);
        }
        read(word, "application/msword");
        File rtf = new File(card, "notes.doc");
        Files.write(rtf.toPath(), "{\\rtf1\\ansi Buy bread\\par}".getBytes(StandardCharsets.US_ASCII));
        assertTrue(read(rtf, "application/msword").contains("Buy bread"));
    }

    @Test
    public void aDownloadWhoseNameHasAPlusIsRead() throws Exception {
        // The browser hands over "file://" and the raw path of what it saved.
        File txt = new File(card, "Download/tea+cake.txt");
        txt.getParentFile().mkdirs();
        Files.write(txt.toPath(), "two spoons of sugar".getBytes(StandardCharsets.UTF_8));
        reader = open(GarlezaAttachmentsReader.class, new Intent("com.garleza.action.GARLEZA_OPEN_DOCUMENT")
                .setDataAndType(Uri.parse("file://" + txt.getAbsolutePath()), "text/plain"));
        assertTrue(await(() -> screen(reader) instanceof FragmentDisplay && shown(reader).contains("two spoons of sugar")));
    }

    @Test
    public void shownTextIsSavedAsABook() throws Exception {
        File txt = new File(card, "Download/recipe.txt");
        txt.getParentFile().mkdirs();
        Files.write(txt.toPath(), "Bake for one hour".getBytes(StandardCharsets.UTF_8));
        File books = new File(card, "ClariaBook");
        books.mkdirs();
        // An older recipe.txt is already in the book folder, so the save must choose recipe_1.txt
        // instead of overwriting it.
        Files.write(new File(books, "recipe.txt").toPath(), "older".getBytes(StandardCharsets.UTF_8));
        reader = open(GarlezaAttachmentsReader.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(txt), "text/plain"));
        assertTrue(await(() -> screen(reader) instanceof FragmentDisplay));
        // MENU opens FragmentDisplayMenu, and YES confirms its selected row, which the next
        // assertions show is the save.
        key(reader, KeyboardEventEnum.MENU);
        assertTrue(screen(reader) instanceof FragmentDisplayMenu);
        key(reader, KeyboardEventEnum.YES);
        File saved = new File(books, "recipe_1.txt");
        assertTrue(await(() -> saved.length() > 0 && shown(reader).contains("Saved in the book library")));
        // trim lets trailing whitespace added on save pass the comparison.
        assertEquals("Bake for one hour", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).trim());
    }

    @Test
    public void anUnreadableDocumentSaysSoAndOffersNoSave() throws Exception {
        File pdf = new File(card, "broken.pdf");
        Files.write(pdf.toPath(), "not a pdf at all".getBytes(StandardCharsets.US_ASCII));
        // A .pdf name and type over plain ASCII text make the PDF extractor fail, and the failure
        // message is shown in place of text.
        assertTrue(read(pdf, "application/pdf").contains("The document could not be read"));
        key(reader, KeyboardEventEnum.MENU);
        // After a failed read, MENU leaves FragmentDisplay on screen, so no save menu is offered.
        assertTrue(screen(reader) instanceof FragmentDisplay);
    }
}
