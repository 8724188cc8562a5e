/*
 * Holds one section's text and splits it into numbered pages, each kept as a start offset and an
 * exclusive end offset into that text. The byte constructor detects the charset with
 * UniversalDetector, asks getContent for the text, records its length, then builds the page table
 * and counts its entries. getText later cuts one page out of the text using those offsets. The
 * base getContent returns an empty string, which leaves size 0 and no pages. getContentFromHTML is
 * a static helper that tries a lazy HTML parse and falls back to a heavy one.
 */
package com.garleza.audioreader.fragments.common.objects;

import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;

import com.garleza.audioreader.fragments.epub.utilities.HTMLParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.universalchardet.UniversalDetector;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Text content of a section of a book (a TOC or EPUB spine entry), split into pages
 * of at least 1024 characters that end after a sentence or line end.
 */
public abstract class AbstractSection
{
    /**
     * Maps each page index, from 0 to nbPage-1, to its start and exclusive end offset in
     * originalText; the instance fillArrayPages fills it.
     */
    protected SparseArray<Pair<Integer, Integer>> pages = new SparseArray<>();
    /**
     * size of text section
     */
    protected int size;
    /**
     * number of pages
     */
    protected int nbPage;
    /**
     * The text content of the section
     */

    protected String originalText;

    /**
     * Leaves originalText null and the page table empty, so size and nbPage stay 0 unless
     * something else sets them.
     */
    public AbstractSection()
    {
    }

    public AbstractSection(byte[] datas)
    {
        String encoding = getEncoding(datas);
        // getContent is called from inside this constructor, so an override runs before any
        // subclass field initializer or constructor body.
        originalText = getContent(datas, encoding);
        size = originalText.length();
        // Must come after originalText is set, because the split reads it; nbPage is then just the
        // number of entries the split added.
        fillArrayPages();
        nbPage = pages.size();
    }

    public String getContent(byte[] datas, String encoding)
    {
        return "";
    }

    public int getNbPage()
    {
        return nbPage;
    }

    public long getSize()
    {
        return size;
    }

    /**
     * nbPage must be an existing page index: SparseArray.get returns null for a missing key, and
     * the substring step reads fields from the result.
     */
    public String getText(int nbPage)
    {
        Log.e("EPUB", "nbPage=" + nbPage + " pages=" + pages.size());
        Pair<Integer, Integer> p = getPageOffsets(nbPage);
        return originalText.substring(p.first, p.second);
    }

    /**
     * A page closes at the first '.', '?', '!' or newline met after 1024 characters have been
     * counted since the page start, and it includes that character, so every page but the last is
     * at least 1025 characters long. The flag is cleared on every character that does not close a
     * page, so only the current character matters. The final character always closes the last
     * page, whatever its length. Example: 3000 characters whose only '.' is at index 1500 give
     * pages [0,1501) and [1501,3000). Empty text gives no pages.
     */
    protected void fillArrayPages()
    {
        int start = 0, posPage = 0, cpt = 0;
        boolean endOfParagraph;
        int pageSize = 1024;

        endOfParagraph = false;
        for (int i = 0; i < originalText.length(); i++)
        {
            // last char of the text
            if (i == originalText.length() - 1)
            {
                pages.put(posPage, new Pair<>(start, i + 1));
                Log.e("AbstractSection", "page[" + posPage + "] start=" + start + " end=" + (i + 1));
                break;
            }
            if (".?!\n".indexOf(originalText.charAt(i)) != -1)
                endOfParagraph = true;
            if (cpt >= pageSize && endOfParagraph)
            {
                pages.put(posPage, new Pair<>(start, i + 1));
                Log.e("AbstractSection", "page[" + posPage + "] start=" + start + " end=" + (i + 1));
                posPage++;
                start = i + 1;
                cpt = 0;
            }
            else
            {
                endOfParagraph = false;
                cpt++;
            }
        }
    }

    /**
     * Same split as the instance version, but only a newline can end a page, and it returns a new
     * table instead of filling the field. A text with no newline after its first 1024 characters
     * becomes a single page.
     */
    public static SparseArray<Pair<Integer, Integer>> fillArrayPages(String p_text)
    {
        SparseArray<Pair<Integer, Integer>> pages = new SparseArray<>();
        int start = 0, posPage = 0, cpt = 0;
        boolean endOfParagraph;
        int pageSize = 1024;

        endOfParagraph = false;
        for (int i = 0; i < p_text.length(); i++)
        {
            // last char of the text
            if (i == p_text.length() - 1)
            {
                pages.put(posPage, new Pair<>(start, i + 1));
                Log.e("AbstractSection", "page[" + posPage + "] start=" + start + " end=" + (i + 1));
                break;
            }
            if ("\n".indexOf(p_text.charAt(i)) != -1)
                endOfParagraph = true;
            if (cpt >= pageSize && endOfParagraph)
            {
                pages.put(posPage, new Pair<>(start, i + 1));
                Log.e("AbstractSection", "page[" + posPage + "] start=" + start + " end=" + (i + 1));
                posPage++;
                start = i + 1;
                cpt = 0;
            }
            else
            {
                endOfParagraph = false;
                cpt++;
            }
        }
        return pages;
    }

    /**
     * @param nbPage
     * @return Pair ((start offset, end offset in originalText) of the page required
     */
    private Pair<Integer, Integer> getPageOffsets(int nbPage)
    {
        return pages.get(nbPage);
    }

    public SparseArray<Pair<Integer, Integer>> getPages()
    {
        return pages;
    }

    /**
     * Feeds the bytes to the detector in 4096-byte chunks until it reports done or the data runs
     * out. If no charset is detected, or an IOException occurs, it falls back to "UTF-8".
     */
    public static String getEncoding(byte[] datas)
    {
        String encoding;
        try
        {
            byte[] buf = new byte[4096];
            java.io.InputStream fis = new ByteArrayInputStream(datas);

            UniversalDetector detector = new UniversalDetector(null);

            int nread;
            while ((nread = fis.read(buf)) > 0 && !detector.isDone())
            {
                detector.handleData(buf, 0, nread);
            }

            detector.dataEnd();
            encoding = detector.getDetectedCharset();
            if (encoding == null)
                encoding = "UTF-8";
            detector.reset();
        }
        catch (IOException ex)
        {
            encoding = "UTF-8";
        }
        return encoding;
    }

    /**
     * Runs the same detection over a file's contents. The stream is closed in finally, and an
     * error while closing is ignored, so the detected or fallback name is still returned.
     */
    public static String getEncoding(File f)
    {
        String encoding;
        InputStream java = null;
        try
        {
            byte[] buf = new byte[4096];
            java = new FileInputStream(f);

            UniversalDetector detector = new UniversalDetector(null);

            int nread;
            while ((nread = java.read(buf)) > 0 && !detector.isDone())
            {
                detector.handleData(buf, 0, nread);
            }

            detector.dataEnd();
            encoding = detector.getDetectedCharset();
            if (encoding == null)
                encoding = "UTF-8";
            detector.reset();
        }
        catch (IOException ex)
        {
            encoding = "UTF-8";
        }
        finally
        {
            if (java != null)
            {
                try
                {
                    java.close();
                }
                catch (IOException e)
                {
                }
            }
        }
        return encoding;
    }

    /**
     * "&amp;" becomes the marker "_AMP_" before the lazy parse. If that parse throws
     * XmlPullParserException, the heavy parse gets the untouched bytes, so the marker is absent
     * there. An IOException or a failed heavy parse yields "".
     */
    public static String getContentFromHTML(byte[] datas, String encoding)
    {
        Log.d("AbstractSection", "encoding=" + encoding);

        String s;
        try
        {
            try
            {
                // An unknown charset name throws UnsupportedEncodingException, which is an
                // IOException, so it ends in the empty-string branch and no heavy parse is tried.
                s = new String(datas, encoding);
                s = s.replace("&amp;", "_AMP_");
                // Re-encodes with the same charset, so the lazy parser reads the text with the
                // marker already in place.
                s = HTMLParser.parseLazy(s.getBytes(encoding), encoding);
            }
            catch (IOException e)
            {
                Log.e("EPUB", "Catch 1", e);
                s = "";
            }
        }
        catch (XmlPullParserException e)
        {
            Log.e("EPUB", "Catch 1", e);
            try
            {
                // HTML not parsable => heavy parsing
                s = HTMLParser.parseHeavy(datas, encoding);
            }
            catch (XmlPullParserException e2)
            {
                Log.e("EPUB", "Catch 2", e2);
                s = "";
            }
            catch (IOException e2)
            {
                Log.e("EPUB", "Catch 2", e2);
                s = "";
            }

        }
        return s;
    }
}
