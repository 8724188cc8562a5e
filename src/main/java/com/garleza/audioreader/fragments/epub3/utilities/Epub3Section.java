/*
 * Wraps one spine entry of an EPUB 3 book as a section whose text is cut into character ranges
 * that serve as pages. When a SMIL par list is present, it marks the section as audio and supplies
 * its total duration. Every constructor funnels into the first one, which must set originalText
 * before fillArrayPages runs. While text mode is off, getText yields the title instead of the page
 * text.
 */
package com.garleza.audioreader.fragments.epub3.utilities;

import android.util.Pair;

import com.garleza.audioreader.fragments.common.objects.AbstractSection;
import com.garleza.epub3reader.model.BookSmilFile;
import com.garleza.epub3reader.model.SmilParElement;
import com.garleza.epub3reader.model.epub3.Epub3Book;

import java.util.ArrayList;

public class Epub3Section extends AbstractSection {
    /**
     * Equals 1536 characters, and once this many have passed, a page may also end at a period
     * followed by a space.
     */
    private static final long ULTRA_LIMITE_OF_PARSING_SECTION_SIZE = Math.round(1024.0 * 1.5); //A little bit above the normal dim

    private final String title;
    private final int spineIndex;
    private final ArrayList<SmilParElement> parElementList;
    private final boolean hasAudio;
    private boolean textMode;

    public Epub3Section(int spineIndex,
                        String title,
                        String sectionText,
                        ArrayList<SmilParElement> parElementList) {
        this.title = title;
        this.spineIndex = spineIndex;
        this.originalText = sectionText;
        this.parElementList=parElementList;
        // A null par list means no audio, and such a section starts in text mode.
        hasAudio = (parElementList != null);
        textMode = !hasAudio;
        size = originalText.length();
        fillArrayPages();
        nbPage = pages.size();
    }

    public Epub3Section(int spineIndex,
                        String title,
                        String sectionText,
                        BookSmilFile bookSmilFile) {
        // A null text becomes a single space, so the split still yields one page with the range 0
        // to 1.
        this(spineIndex,
                title,
                (sectionText == null) ? " " : sectionText,
                (bookSmilFile!= null) ? bookSmilFile.getParList() : null);
    }

    public Epub3Section(int spineIndex, Epub3Book book) {
        this(spineIndex,
                book.getSectionTitleBySpineIndex(spineIndex),
                book.getTextBySpineIndex(spineIndex),
                book.getSmilFileBySpineIndex(spineIndex));
    }

    public ArrayList<SmilParElement> getParElements() {return parElementList;}
    public boolean hasAudio() {return hasAudio;}
    public String getTitle() {return title;}
    public int getSpineIndex() {return spineIndex;}
    @Override
    protected void fillArrayPages() {
        int nbPage = 0;
        int pageStartCharIndex = 0;
        int i = 0;
        int cptChar = 0;
        // A cut happens at the last character, at a newline once 1024 characters have passed since
        // the last cut, or at ". " once 1536 have passed, and the cut character ends its page. For
        // example, a 3000-character text whose first newline is at index 1100 gets a first page
        // from 0 to 1101. The first test short-circuits, so charAt(i + 1) is never read past the
        // end, and an empty text gives no pages.
        while (i < originalText.length()) {
            if (i == originalText.length() - 1 ||
                    ((cptChar >= ULTRA_LIMITE_OF_PARSING_SECTION_SIZE
                            && (originalText.charAt(i) == '.' && originalText.charAt(i + 1) == ' ')) ||
                            ((cptChar >= 1024) && originalText.charAt(i) == '\n'))) {
                pages.put(nbPage, new Pair<>(pageStartCharIndex, i + 1));
                pageStartCharIndex = i + 1;
                nbPage++;
                cptChar = 0; //reset char cpt
            } else {
                cptChar++;
            }
            i++;
        }
    }
    public long getAudioDuration() {
        long duration = 0;
        if (hasAudio) {
            for (SmilParElement par: parElementList) {
                duration += par.getDurationInMillic();
            }
        }
        return duration;
    }
    public boolean hasText() {return getSize()>1 || !originalText.trim().isEmpty();}
    public void switchToTextMode(boolean textmode) {textMode = textmode;}
    @Override
    public String getText(int nbPage) {return (textMode==false) ? title : super.getText(nbPage);}
}
