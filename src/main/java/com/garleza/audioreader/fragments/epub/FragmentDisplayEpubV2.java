/*
 * Shows an EPUB book page by page for spoken reading, building on the shared text-book base class,
 * which owns the position fields used here (spine index, page, move mode, section). The epublib
 * Book given to a constructor is the single source for everything else: loadSections turns one
 * spine resource into the current section, getRealNumberPage splits every section into pages of
 * about 1024 characters, and searchTitle walks the table of contents to name the current spine
 * item. The back menu is opened with a listener that writes its mode choice, bookmark requests and
 * location queries back into this fragment.
 */
package com.garleza.audioreader.fragments.epub;

import android.media.ToneGenerator;
import android.util.Log;
import android.util.SparseIntArray;

import com.garleza.audioreader.R;
import com.garleza.audioreader.GarlezaAudioReaderActivity;
import com.garleza.audioreader.fragments.common.fragments.BetterTTSTextBook;
import com.garleza.audioreader.fragments.common.fragments.TextBook;
import com.garleza.audioreader.fragments.common.interfaces.ContextualActionListener;
import com.garleza.audioreader.fragments.common.objects.BookInfo;
import com.garleza.audioreader.fragments.common.objects.BookmarkV2;
import com.garleza.audioreader.fragments.epub.utilities.EpubSectionV2;
import com.garleza.audioreader.fragments.epub.utilities.SpineStruct;

import java.io.IOException;
import java.util.List;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.Spine;
import nl.siegmann.epublib.domain.TOCReference;

public class FragmentDisplayEpubV2 extends BetterTTSTextBook {

    /**
     * Parsed book; the no-argument constructor leaves it null, and almost every method here reads
     * it.
     */
    private Book currentBook = null;

    public FragmentDisplayEpubV2() {
        super();
    }

    public FragmentDisplayEpubV2(Book book, BookInfo infos) {
        super(R.array.garleza_audioreader_daisy_display_title, infos);
        currentBook = book;
    }

    public FragmentDisplayEpubV2(Book book, BookInfo infos, BookmarkV2 bookmark) {
        super(R.array.garleza_audioreader_daisy_display_title, infos, bookmark);
        currentBook = book;
    }

    public FragmentDisplayEpubV2(Book book, BookInfo infos, SpineStruct spineStruct) {
        super(R.array.garleza_audioreader_daisy_display_title, infos);
        currentBook = book;
        // Starts reading at the chosen spine item; no bookmark is passed, so the page within that
        // item is left to the base class.
        currentIndexSpine = spineStruct.getSpineIndex();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any action registered before the pause is dropped when the fragment comes back to the
        // front.
        if (mActionRegistered != null) {
            this.setActionRegister(null);
        }
    }

    /**
     * With forced speech the location is spoken and the restore flag is set first; otherwise it
     * only appears as a toast.
     */
    public void actionLocation() {
        String location = getLocationString();
        if (ttsForced) {
            setRestoreFlag();
            launchAudioTask(52, location, true, true, ttsForced);
        } else {
            makeToast(location, null);
        }
    }

    /**
     * Builds "page X of N" plus the chapter title when one is found. getPage is zero-based, hence
     * the +1: spine index 2 at its page 0 gives "page 1 of N" if getPage maps that to 0.
     */
    public String getLocationString() {
        String title = searchTitle(currentBook.getTableOfContents().getTocReferences(), currentIndexSpine);
        return parent.getResources().getString(R.string.garleza_audioreader_string_page) + " " + (getPage(currentIndexSpine, currentIndexPage) + 1) + " " + parent.getResources().getString(R.string.garleza_audioreader_speech_of) + " " + totalNbPages
                + (title != null ? ", " + title : "");

    }

    /**
     * Depth-first search of the table of contents: an entry is checked before its children, and
     * the first entry whose resource sits at spine index id wins. Returns null when chapters is
     * null or nothing matches, and a title is then left out of the location.
     */
    private String searchTitle(List<TOCReference> chapters, int id) {
        if (chapters != null) {
            for (int i = 0; i < chapters.size(); i++) {
                TOCReference chapter = chapters.get(i);
                Log.d("EPUB", "id=" + currentBook.getSpine().getResourceIndex(chapter.getResource()) + " title=" + chapter.getTitle() + " searchedId=" + id);
                if (currentBook.getSpine().getResourceIndex(chapter.getResource()) == id) {
                    return chapter.getTitle();
                } else {
                    String s = searchTitle(chapter.getChildren(), id);
                    if (s != null) {
                        return s;
                    }
                }

            }
        }
        return null;
    }

    @Override
    public void loadSections(int index) {

        // On a read failure the section is still rebuilt for this index, with empty content, so it
        // never stays on the previous section.
        Resource it = currentBook.getSpine().getResource(index);
        try {
            section = new EpubSectionV2(it.getData(), index);
        } catch (IOException e) {
            Log.e("EPUB", "", e);
            section = new EpubSectionV2("".getBytes(), index);
        }

    }


    @Override
    public int getRealNumberPage() {
        // Page rule: a page ends at a newline once at least 1024 characters have passed since the
        // last break, and the last character of a section always closes one more page. For 2500
        // characters with newlines at 1100 and 2200: page 1 ends at 1100, pos restarts and reaches
        // 1099 by 2200 to end page 2, and index 2499 closes page 3.
        int max = 1024;
        String ts = null;
        int nbPageInSection = 0;
        int countPage = 0;
        int idx = 0;
        int pos = 0;
        boolean isParagraph = false;
        for (int i = 0; i < currentBook.getSpine().size(); i++) {
            try {
                Resource it = currentBook.getSpine().getResource(i);
                ts = EpubSectionV2.getContentFromHTML(it.getData(), EpubSectionV2.getEncoding(it.getData()));
                nbPageInSection = 0;
                isParagraph = false;
                pos = 0;

            } catch (IOException e) {
                // One unreadable section makes the whole count -1, not a partial total.
                return -1;
            }
            // A page ends on a line break once at least max characters have been counted
            for (idx = 0; idx < ts.length(); idx++) {
                // This makes any non-empty section at least one page; an empty text skips the loop
                // and counts zero pages.
                if (idx == ts.length() - 1) {
                    nbPageInSection++;
                    break;
                }
                if ("\n".indexOf(ts.charAt(idx)) != -1) {
                    isParagraph = true;
                }


                // isParagraph is true only while the current character is a newline, since every
                // other character goes through the else branch and clears it.
                if (pos >= max && isParagraph) {
                    nbPageInSection++;
                    pos = 0;
                } else {
                    isParagraph = false;
                    pos++;
                }

            }

            // Per-section page counts are keyed by spine index in the base class's map.
            mapNumPage.put(i, nbPageInSection);
            Log.e("EPUB", "getRealNumberPage index[" + i + "]" + " page=" + nbPageInSection + " countPage=" + countPage);
            countPage += nbPageInSection;
        }
        Log.e("EPUB", "getRealNumberPage count=" + countPage);
        return countPage;

    }


    /**
     * Same count as the instance method, taken straight from a Spine with no fragment; its
     * per-section counts stay in a local map, so only the total comes back.
     */
    public static int getRealNumberPage(Spine spine) {
        SparseIntArray mapNumPage = new SparseIntArray();
        int max = 1024;
        String ts = null;
        int nbPageInSection = 0;
        int countPage = 0;
        int idx = 0;
        int pos = 0;
        boolean isParagraph = false;
        for (int i = 0; i < spine.size(); i++) {
            try {
                Resource it = spine.getResource(i);
                ts = EpubSectionV2.getContentFromHTML(it.getData(), EpubSectionV2.getEncoding(it.getData()));
                nbPageInSection = 0;
                isParagraph = false;
                pos = 0;

            } catch (IOException e) {
                return -1;
            }
            // A page ends on a line break once at least max characters have been counted
            for (idx = 0; idx < ts.length(); idx++) {
                if (idx == ts.length() - 1) {
                    nbPageInSection++;
                    break;
                }
                if ("\n".indexOf(ts.charAt(idx)) != -1) {
                    isParagraph = true;
                }


                if (pos >= max && isParagraph) {
                    nbPageInSection++;
                    pos = 0;
                } else {
                    isParagraph = false;
                    pos++;
                }

            }

            mapNumPage.put(i, nbPageInSection);
            Log.e("EPUB", "getRealNumberPage index[" + i + "]" + " page=" + nbPageInSection + " countPage=" + countPage);
            countPage += nbPageInSection;
        }
        Log.e("EPUB", "getRealNumberPage count=" + countPage);
        return countPage;

    }

    @Override
    public String getBookLanguage() {
        return currentBook.getMetadata().getLanguage();
    }

    @Override
    public void launchMenu() {
        // The listener lets the back menu change this fragment's move mode, add an ADD bookmark at
        // the current position and read the location string.
        launchContextualMenuScreen(new FragmentEpubBackMenuV2(currentBook, infos, new ContextualActionListener() {
            @Override
            public void changeMode(TextBook.MOVE_MODE mode) {
                moveMode = mode;
            }

            @Override
            public void addBookmark() {
                FragmentDisplayEpubV2.this.addBookmark(TextBook.BOOKMARK_TYPE.ADD);
            }

            @Override
            public String getLocation() {
                return FragmentDisplayEpubV2.this.getLocationString();
            }
        }, mTimeoutManager, moveMode));
    }

    public int getMaxSpineIndex() {
        // Last valid spine index, kept at 0 for an empty spine: 5 items give 4, 0 items give 0.
        return Math.max(0, currentBook.getSpine().size() - 1);
    }

    public boolean activateUtterance() {
        return true;
    }

    public TextBook.MOVE_MODE getStandardMode() {
        return TextBook.MOVE_MODE.ONE_PAGE;
    }

    public String getBookmarkTitle() {
        Log.e("EPUB", "bookmarkTitle=" +  searchTitle(currentBook.getTableOfContents().getTocReferences(), currentIndexSpine));
        // Null when the current spine item has no table-of-contents entry.
        return searchTitle(currentBook.getTableOfContents().getTocReferences(), currentIndexSpine);
    }

    /**
     * In chapter mode, a book with at most one table-of-contents entry has nowhere to move: beep instead.
     */
    @Override
    protected void actionUp() {
        if (moveMode == TextBook.MOVE_MODE.CHAPTER) {
            if (currentBook.getTableOfContents().size() <= 1) {
                GarlezaAudioReaderActivity.toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
            } else {
                super.actionUp();
            }

        } else {
            super.actionUp();
        }
    }

    protected void actionDown() {
        // Same rule as actionUp for the other direction: chapter moves with at most one
        // table-of-contents entry only beep.
        if (moveMode == TextBook.MOVE_MODE.CHAPTER) {
            if (currentBook.getTableOfContents().size() <= 1) {
                GarlezaAudioReaderActivity.toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
            } else {
                super.actionDown();
            }

        } else {
            super.actionDown();
        }
    }

    public boolean isAudioEnabled() {
        return false;
    }


    @Override
    public void actionTimeout() {
        // A timeout only stops speech already in progress; it has no effect otherwise.
        if (parent.getGarlezaT2SWrapper().getGarlezaText2Speech().isSpeaking()) {
            parent.getGarlezaT2SWrapper().stop();
        }
    }
}
