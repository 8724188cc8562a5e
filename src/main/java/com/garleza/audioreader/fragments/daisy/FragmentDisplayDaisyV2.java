/*
 * Shows a DAISY 2.02 book either as recorded audio or as text read by speech, switching between
 * the two on the star key when the book has audio. The constructors copy a DaisyCache and pick the
 * starting mode, and initBook creates the Controller that finds the n-th section in the book's
 * nested navigable tree. loadSections builds or reuses a DaisySection for a spine index, and
 * populateAudioSequence turns that section's audio clips into the sequence that changeSound hands
 * to the audio wrapper. Key actions move by chapter or by 1, 5 or 30 minutes. A minute jump that
 * leaves the current SMIL file scans every section with a Navigator to find the one holding the
 * target time.
 */
package com.garleza.audioreader.fragments.daisy;

import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;

import com.garleza.audioreader.R;
import com.garleza.audioreader.GarlezaAudioReaderActivity;
import com.garleza.audioreader.fragments.common.fragments.AudioBook;
import com.garleza.audioreader.fragments.common.fragments.TextBook;
import com.garleza.audioreader.fragments.common.interfaces.ContextualActionListener;
import com.garleza.audioreader.fragments.common.objects.BookInfo;
import com.garleza.audioreader.fragments.common.objects.BookmarkV2;
import com.garleza.audioreader.fragments.daisy.utilities.DaisyCache;
import com.garleza.audioreader.fragments.daisy.utilities.DaisySection;
import com.garleza.audioreader.fragments.daisy.utilities.TempFileForAudioContentProvider;
import com.garleza.audioreader.fragments.epub.utilities.SpineStruct;
import com.garleza.t2s.GarlezaT2sWrapper;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.androiddaisyreader.model.Audio;
import org.androiddaisyreader.model.BookContext;
import org.androiddaisyreader.model.Daisy202Book;
import org.androiddaisyreader.model.Daisy202Section;
import org.androiddaisyreader.model.Navigable;
import org.androiddaisyreader.model.Navigator;
import org.androiddaisyreader.model.Part;
import org.androiddaisyreader.model.Section;
import org.androiddaisyreader.model.Smil;

public class FragmentDisplayDaisyV2 extends AudioBook {

    /**
     * True plays the recorded clips through the audio wrapper; false shows text and leaves reading
     * to the speech engine. Most key handlers branch on it through isAudioEnabled.
     */
    private boolean soundEnabled = true;

    private Daisy202Book book;
    private BookContext bookContext;
    /**
     * Holds the per-book section objects keyed by spine index and the page counts per section;
     * loadSections and getRealNumberPage read it.
     */
    private DaisyCache cache;
    private Controller controller;
    /**
     * Held while populateAudioSequence rebuilds the shared sequence.
     */
    private final Object mLock = new Object();


    public FragmentDisplayDaisyV2() {
    }

    /**
     * Restores from a bookmark: the audio mode comes from the bookmark (1 means audio), and the
     * offset logged here is the one loadSections later uses as the playback start.
     */
    public FragmentDisplayDaisyV2(BookInfo infos, BookContext bookContext, Daisy202Book book, BookmarkV2 bookmark, DaisyCache cache) {
        super(infos, bookmark);

        Log.e("FragmentDaisyV2", "constructor: offset=" + currentIndexPosition);
        this.soundEnabled = bookmark.getAudio_mode() == 1 ? true : false;
        this.bookContext = bookContext;
        this.book = book;

        // Fills a fresh DaisyCache through copy rather than keeping the caller's object as this
        // fragment's cache.
        this.cache = new DaisyCache();
        this.cache.copy(cache);
    }

    public FragmentDisplayDaisyV2(BookInfo infos, BookContext bookContext, Daisy202Book book, DaisyCache cache) {
        super(infos);
        this.bookContext = bookContext;
        this.book = book;
        this.cache = new DaisyCache();
        this.cache.copy(cache);
        // A book whose total time is zero has no audio, so it starts in text mode.
        if (isFullText()) this.soundEnabled = false;
    }


    public FragmentDisplayDaisyV2(BookInfo infos, BookContext bookContext, Daisy202Book book, SpineStruct spineStruct, DaisyCache cache) {
        super(infos);
        this.bookContext = bookContext;
        this.book = book;
        this.currentIndexSpine = spineStruct.getSpineIndex();
        this.cache = new DaisyCache();
        this.cache.copy(cache);
        if (isFullText()) this.soundEnabled = false;
    }

    /**
     * True only when the book's total time has exactly three colon-separated fields whose numeric
     * sum is zero, e.g. "0:00:00.000". A null total time or one with another field count gives
     * false, so the book is treated as having audio.
     */
    private boolean isFullText() {
        boolean result = true;
        String totalTime = book.getTotalTime();
        String tmp[];
        if (totalTime != null) {
            tmp = totalTime.split(":");
            if (tmp.length == 3 && (Double.parseDouble(tmp[0]) + Double.parseDouble(tmp[1]) + Double.parseDouble(tmp[2])) == 0)
                return result;
        }
        return false;
    }


    @SuppressWarnings("WeakerAccess")
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The starting move mode is set after the base class has restored its state.
        moveMode = getStandardMode();
    }

    @Override
    protected void initBook() {
        controller = new Controller();
    }

    /**
     * Maps a spine index to a navigable in the book tree, and moves between sections for the
     * chapter move mode and for end of audio.
     */
    private class Controller {

        /**
         * Running depth-first position shared by the recursive search; the public getNavigable
         * resets it so each lookup starts counting at zero.
         */
        private int counter = 0;

        public void next() {
            Log.i("FragmentDaisyV2", "Controller:next");
            // Beyond the last spine index only a tone is played; the position is not changed.
            if (currentIndexSpine < getMaxSpineIndex()) {
                daisyNextSection();
            } else {
                atEndOfBook();
            }
        }

        public void previous() {
            if (currentIndexSpine > 0) {
                daisyPreviousSection();
            } else {
                atBeginingOfBook();
            }
        }

        public Navigable getNavigable(List<? extends Navigable> navigables, int indexSpine) {
            counter = 0;
            return getNavigable(navigables, counter, indexSpine);
        }

        /**
         * Counts every navigable in depth-first preorder, Sections and Parts alike, but returns
         * only when the one at the requested count is a Section. For example, with top-level [A,
         * C] and A holding child B, all of them Sections, index 0 gives A, index 1 gives B and
         * index 2 gives C. A null list or negative index gives null.
         */
        private Navigable getNavigable(List<? extends Navigable> navigables, int temp, int indexSpine) {
            if (navigables != null && indexSpine >= 0) {
                for (int i = 0; i < navigables.size(); i++) {
                    Navigable navResult = navigables.get(i);
                    if (navResult instanceof Section) {
                        if (indexSpine == counter) {
                            return navResult;
                        }
                    }
                    counter++;
                    navResult = getNavigable(navResult.getChildren(), counter, indexSpine);
                    if (navResult != null) return navResult;
                }
                return null;
            } else {
                return null;
            }
        }
    }

    @Override
    public String getTitle(int indexSpine) {
        Log.d("FragmentDaisyV2", "getTitle indexSpine=" + indexSpine);
        String title;
        // In audio mode the title is the elapsed/total time; a NullPointerException while building
        // it leaves an empty title. In text mode it is the section title, which may be null.
        if (isAudioEnabled()) {
            title = "";
            try{
                title = getCurrentTimeString();
            }catch(NullPointerException e){

            }
        } else {
            title = getSectionTitle();
        }
        return title;
    }

    /**
     * Adds the page counts stored under keys 0 to size-1; a missing key adds 0. It also publishes
     * the map as mapNumPage, which getMaxSpineIndex reads for its size.
     */
    @Override
    public int getRealNumberPage() {
        int cpt = 0;
        final SparseIntArray map = cache.getMapNumPage();
        for (int i = 0; i < map.size(); i++) {
            cpt += map.get(i);
        }
        mapNumPage = map;
        return cpt;
    }

    @Override
    public void loadSections(int indexSpine) {
        loadSections(indexSpine, false);
    }

    /**
     * A cached section is reused when one exists for the index; otherwise one is built from the
     * navigable found by the Controller and stored in the cache. With launchAudio set in audio
     * mode, any speech is stopped and playback starts at currentIndexPosition.
     */
    private void loadSections(int indexSpine, boolean launchAudio) {
        Log.d("FragmentDaisyV2", "Loading section index=" + indexSpine + " offset=" + currentIndexPosition);
        if (cache.getSectionsMaps().indexOfKey(indexSpine) >= 0) {
            section = cache.getSectionsMaps().valueAt(cache.getSectionsMaps().indexOfKey(indexSpine));
        } else {
            final Navigable nav = controller.getNavigable(book.getChildren(), indexSpine);
            if (nav == null) {
                section = new DaisySection();
            } else if (nav instanceof Section) {
                final Section sec = (Section) nav;
                final Daisy202Section currentSection = new Daisy202Section.Builder()
                        .setHref(sec.getHref())
                        .setContext(bookContext)
                        .build();
                // A Section is built from its href within the book context; the audio flag decides
                // which content the DaisySection prepares.
                section = new DaisySection(currentSection, isAudioEnabled());
            } else if (nav instanceof Part) {
                Log.e("FragmentDaisyV2", "part found");
                section = new DaisySection((Part) nav);
            } else {
                // No navigable at that index, or an unexpected type, yields an empty DaisySection,
                // so later casts of section still succeed.
                section = new DaisySection();
            }
            cache.getSectionsMaps().put(indexSpine, (DaisySection) section);
        }
        ((DaisySection) section).switchMode(isAudioEnabled());
        synchronized (mLock) {
            populateAudioSequence();
        }
        // Keeps the spine index within the page map after a load.
        if (currentIndexSpine > getMaxSpineIndex()) {
            currentIndexSpine = getMaxSpineIndex();
        }
        if (isAudioEnabled() && launchAudio) {
            if (parent.getGarlezaT2SWrapper().getGarlezaText2Speech().isSpeaking()) {
                parent.getGarlezaT2SWrapper().stop();
            }
            changeSound(currentIndexPosition);
        }
    }

    /**
     * Rebuilds the play sequence from scratch: each audio element of each part adds one entry with
     * its file URI and its clip begin and end.
     */
    private void populateAudioSequence() {
        sequence.clear();
        final TempFileForAudioContentProvider tempFileCreator = new TempFileForAudioContentProvider(bookContext);
        for (Part part : ((DaisySection) section).getParts()) {
            for (int i = 0; i < part.getAudioElements().size(); i++) {
                boolean doesContentNeedUnzipping = tempFileCreator.doesContentNeedUnzipping();
                String filename = ((Audio) part.getAudioElements().get(i)).getAudioFilename();
                if (doesContentNeedUnzipping) {
                    filename = "zip://" + bookContext.getBaseUri() + "//" + getTruePathInZipFile(filename);
                } else {
                    filename = "file://" + bookContext.getBaseUri() + File.separator + filename;
                }
                sequence.addSequence(filename,
                        ((Audio) part.getAudioElements().get(i)).getClipBegin(),
                        ((Audio) part.getAudioElements().get(i)).getClipEnd());
            }
        }
        Log.d("FragmentDaisyV2", "Sequence:" + sequence.toString());
    }

    /**
     * Starts the whole sequence at the given offset in milliseconds with the current speed factor,
     * then shows the pause button because playback is running.
     */
    @Override
    public void changeSound(long timeInMillis) {

        Log.e("FragmentDaisyV2", "ChangeSound: current index: " + currentIndexSpine + ", timeInMillis=" + timeInMillis + " currentIndexPosition=" + currentIndexPosition);
        if (getAudioWrapper() != null) {
            getAudioWrapper().launchSound(sequence, speedFactor, timeInMillis);
        }
        displayPauseButton();
    }

    /**
     * Announces the current location, spoken when speech is forced and shown as a toast otherwise.
     * The two modes differ only in setting the pause listener in audio mode or the restore flag in
     * text mode before speaking.
     */
    @Override
    public void actionLocation() {
        String text = getLocationString();
        if (isAudioEnabled()) {
            if (ttsForced) {
                setPauseListener();
                launchAudioTask(52, text, true, true, ttsForced);
            } else {
                makeToast(getLocationString(), null);
            }
        } else {
            if (ttsForced) {
                setRestoreFlag();
                launchAudioTask(52, text, true, true, ttsForced);
            } else {
                makeToast(getLocationString(), null);
            }
        }
    }


    /**
     * Parses "h:m:s" into milliseconds, with fractional parts allowed, e.g. "1:02:03.5" gives
     * 3600000 + 120000 + 3500 = 3723500. A null string or one without exactly three fields gives
     * -1, which callers treat as unknown.
     */
    private long convertTimeInMillis(String time) {

        if (time != null) {
            final String[] tab = time.split(":");
            if (tab.length == 3) {
                return (long) (Double.valueOf(tab[0]) * 3600000 + Double.valueOf(tab[1]) * 60000 + Double.valueOf(tab[2]) * 1000);
            }
        }
        return -1;
    }

    /**
     * Book-wide position is the section's elapsed time from its SMIL plus the player's time within
     * the section, e.g. a SMIL elapsed of "0:10:00" (600000) and player time 30000 give 630000,
     * shown as that time over the book's total. Any missing SMIL, time, wrapper or unparseable
     * value leaves an empty string.
     */
    private String getCurrentTimeString() {
        String title = "";

        if (((DaisySection) section).getSmil() != null) {
            final String elapsedTime = ((DaisySection) section).getSmil().getTotalElapsedTime();
            final String totalTime = book.getTotalTime();
            long currentTime = -1;

            if (getAudioWrapper() != null) {
                currentTime = getAudioWrapper().getTime();
            }
            if (elapsedTime != null && totalTime != null && currentTime != -1) {
                long elapsedInMillis = convertTimeInMillis(elapsedTime);
                final long totalTimeInMillis = convertTimeInMillis(totalTime);
                if (elapsedInMillis != -1) {
                    if (totalTimeInMillis != -1) {
                        Log.d("FragmentDaisyV2", "getCurrentTimeString: currentTime=" + getFormatedTimeString(currentTime) + " elapsedTime=" + elapsedTime);
                        Log.d("FragmentDaisyV2", "timeInMillis=" + getFormatedTimeString(elapsedInMillis + currentTime) + "/" + getFormatedTimeString(totalTimeInMillis));
                        title = getFormatedTimeString(elapsedInMillis + currentTime) + "/" + getFormatedTimeString(totalTimeInMillis);
                    }
                }
            }
        }
        return title;
    }

    /**
     * Same book-wide sum as getCurrentTimeString but as a number; -1 when the SMIL, its elapsed
     * time or the wrapper is missing.
     */
    private long getCurrentTimeInMillisec() {
        long currentTime = -1;

        if (((DaisySection) section).getSmil() != null) {
            final String elapsedTime = ((DaisySection) section).getSmil().getTotalElapsedTime();
            if (elapsedTime != null) {

                if (getAudioWrapper() != null) {
                    final long elapsedInMillis = convertTimeInMillis(elapsedTime);
                    currentTime = elapsedInMillis + getAudioWrapper().getTime();
                }
            }
        }
        return currentTime;
    }

    /**
     * Uses the Controller's depth-first count for currentIndexSpine; null when that index is not a
     * Section.
     */
    private String getSectionTitle() {
        String title;
        final Navigable nav = controller.getNavigable(book.getChildren(), currentIndexSpine);
        if (nav instanceof Section) {
            final Section sec = (Section) nav;
            title = sec.getTitle();
        } else {
            title = null;
        }
        return title;
    }

    public String getLocationString() {
        String title;
        title = getSectionTitle();
        if (isAudioEnabled()) {
            // Audio mode gives "time, section title" with the time placeholders filled in; text
            // mode gives a one-based page number over totalNbPages, then the title.
            title = replaceLocationStringTags(getCurrentTimeString() + ", " + title);
        } else {
            title = parent.getResources().getString(R.string.garleza_audioreader_string_page) + " " + (getPage(currentIndexSpine, currentIndexPage) + 1) + " " + parent.getResources().getString(R.string.garleza_audioreader_speech_of) + " " + totalNbPages + ", " + title;
        }
        return title;

    }

    /**
     * Fills the $hours, $minutes and $seconds placeholders of a formatted time. Blind mode uses
     * spoken unit words and replaces the slash with the word for "of"; otherwise compact h, m and
     * s and a spaced slash are used.
     */
    private String replaceLocationStringTags(String timeWithTags) {
        String timeString = timeWithTags;
        if (isBlindMode()) {
            timeString = timeString.replace("$hours", " " + parent.getString(R.string.garleza_audioreader_where_rest_hrs) + " ")
                    .replace("$minutes", " " + parent.getString(R.string.garleza_audioreader_where_rest_min) + " ")
                    .replace("$seconds", " " + parent.getString(R.string.garleza_audioreader_where_rest_sec) + " ")
                    .replace("/", parent.getString(R.string.garleza_audioreader_speech_of) + " ");
        } else {
            timeString = timeString.replace("$hours", "h")
                    .replace("$minutes", "m")
                    .replace("$seconds", "s")
                    .replace("/", " / ");
        }
        return timeString;
    }

    @Override
    public String getBookLanguage() {
        return book.getLanguage();
    }


    @Override
    public void launchMenu() {
        // Playback is paused while the menu is open; a player state of 0 is skipped.
        if (getAudioWrapper() != null && getAudioWrapper().getPlayerState() != 0)
            getAudioWrapper().pause();
        // The menu's operation list depends on whether the book is in audio or text mode.
        final int backOperationArray = (isAudioEnabled() ? R.array.garleza_audioreader_daisy_audio_back_operation : R.array.garleza_audioreader_daisy_text_back_operation);
        launchContextualMenuScreen(new FragmentDaisyBackMenuV2(backOperationArray, infos, bookContext, book, new ContextualActionListener() {

            @Override
            public void changeMode(TextBook.MOVE_MODE mode) {
                moveMode = mode;
            }

            @Override
            public void addBookmark() {
                FragmentDisplayDaisyV2.this.addBookmark(TextBook.BOOKMARK_TYPE.ADD);
            }

            @Override
            public String getLocation() {
                return getLocationString();
            }
        }, isAudioEnabled(), mTimeoutManager, moveMode));
    }


    @Override
    public int getMaxSpineIndex() {
        // One less than the number of page-map entries; an empty map gives -1.
        return mapNumPage.size() - 1;
    }


    @Override
    public boolean isAudioEnabled() {
        return soundEnabled;
    }

    private void daisyNextSection() {
        moveToNextSection();
    }

    private void daisyPreviousSection() {
        moveToPreviousSection(true);
    }


    /**
     * Moves playback by a signed offset in milliseconds. A target inside the current SMIL is a
     * plain seek, and otherwise the target is made book-wide and the section holding it is found.
     * Example: section elapsed 600000, player at 120000, section length 180000, +300000 gives
     * 420000, which is past the section. The book time is then 1020000, and a section spanning
     * 900000 to 1200000 is loaded at offset 120000.
     */
    private void moveInAllAudioFiles(long timeInMillis) {
        long currentTimeInMillisec;
        long newTime;
        // Outside blind mode a preview toast shows the target book time, clamped at zero, only
        // when it does not pass the total length.
        if (!isBlindMode()) {
            currentTimeInMillisec = getCurrentTimeInMillisec();
            currentTimeInMillisec = Math.max(0, currentTimeInMillisec + timeInMillis);
            final long totalTimeInMillisec = convertTimeInMillis(book.getTotalTime());

            if (currentTimeInMillisec <= totalTimeInMillisec) {
                StringBuilder progressionString = new StringBuilder(timeInMillis >= 0 ? "+" : "-");
                progressionString.append(getMoveModeString(moveMode)).append("\n").append(replaceLocationStringTags(getFormatedTimeString(currentTimeInMillisec) + "/" + getFormatedTimeString(totalTimeInMillisec)));
                makeToast(progressionString.toString(), null);
            }
        }

        int cpt = 0;
        if (getAudioWrapper() != null) {
            // Without a SMIL no section length is known, so nothing moves and the closing toast is
            // skipped.
            if (((DaisySection) section).getSmil() == null) return;

            long time = getAudioWrapper().getTime();
            Log.e("FragmentDaisyV2", "moveInAllAudioFiles: getTime=" + time + " getTimeStr=" + getFormatedTimeString(time));
            newTime = time + timeInMillis;
            Log.e("FragmentDaisyV2", "moveInAllAudioFiles: newTime=" + getFormatedTimeString(newTime) + "(" + newTime + ")");
            final long timeInSmil = convertTimeInMillis(((DaisySection) section).getSmil().getTimeInThisSmil());
            // A seek behind zero or at or past this SMIL's length leaves the current sequence, so
            // a book-wide search is needed.
            if (newTime < 0 || newTime >= timeInSmil) {
                Log.e("FragmentDaisyV2", "actionLocation: BEGIN TEST");

                Navigator navigator = new Navigator(book);
                long elaspedTime = convertTimeInMillis(((DaisySection) section).getSmil().getTotalElapsedTime());

                Log.d("FragmentDaisyV2", "elaspedTime=" + getFormatedTimeString(elaspedTime) + " oldCurrentTime=" + getFormatedTimeString(elaspedTime + time));
                // Adding the section's elapsed time turns the offset into a book-wide time,
                // clamped at zero so a backward jump past the start lands at the start.
                newTime += elaspedTime;
                newTime = Math.max(0, newTime);

                Log.d("FragmentDaisyV2", "newTime2=" + getFormatedTimeString(newTime));
                // cpt counts only Sections in Navigator order and serves as the spine index; it
                // still advances when a section has no light SMIL.
                while (navigator.hasNext()) {
                    final Navigable nav = navigator.next();
                    if (nav instanceof Section) {

                        final Section sec = (Section) nav;
                        final Smil smil = new Daisy202Section.Builder()
                                .setHref(sec.getHref())
                                .setContext(bookContext)
                                .build()
                                .getSmilLight();
                        if (smil != null) {

                            final long begin = convertTimeInMillis(smil.getTotalElapsedTime());
                            // A section spans from its elapsed time to its elapsed time plus its
                            // own length, with the end excluded.
                            final long end = convertTimeInMillis(smil.getTotalElapsedTime()) + convertTimeInMillis(smil.getTimeInThisSmil());
                            if (begin != -1 && end != -1 && newTime != -1) {
                                // A target at or past the end of the last section plays the
                                // end-of-book tone and stops the search.
                                if (cpt == getMaxSpineIndex() && newTime >= end) {
                                    atEndOfBook();
                                    break;
                                }
                                if (newTime >= begin) {

                                    if (newTime < end) {
                                        currentIndexSpine = cpt;
                                        currentIndexPage = 0;
                                        long newCurrentTime = newTime - begin;
                                        // The offset inside the found section becomes the start
                                        // position that loadSections hands to changeSound.
                                        currentIndexPosition = (int) newCurrentTime;
                                        if (getAudioWrapper() != null) {
                                            // The current clip is paused before the new section's
                                            // sequence is built and started.
                                            getAudioWrapper().pause();
                                        }
                                        loadSections(cpt, true);
                                        handler.sendMessage(handler.obtainMessage(2));
                                        Log.d("FragmentDaisyV2", "begin=" + getFormatedTimeString(begin) + " newCurrentTime=" + newCurrentTime + " newCurrentTime=" + getFormatedTimeString(newCurrentTime) + " newTime=" + getFormatedTimeString(newTime));
                                        break;
                                    }
                                }
                            }
                        }
                        cpt++;
                    }
                }
                Log.e("FragmentDaisyV2", "actionLocation: END TEST");
            } else {
                changeSound(newTime);
            }
        }
        // Outside blind mode a second toast reports the position after the move, read from the
        // newly loaded state.
        if (!isBlindMode())
            makeToast(((timeInMillis >= 0 ? "+" : "-") + getMoveModeString(moveMode) + "\n" + replaceLocationStringTags(getCurrentTimeString())), null);
    }

    @Override
    protected void actionUp() {
        // In audio mode up moves backwards: one section in chapter mode, or 1, 5 or 30 minutes
        // when the player state is not 0; any other mode does nothing. Text mode uses the base
        // handling.
        if (isAudioEnabled()) {
            vibrate();
            switch (moveMode) {
                case CHAPTER:
                    GarlezaAudioReaderActivity.toneGenerator.startTone(24);
                    controller.previous();
                    break;
                case ONE_MIN:
                    if (getAudioWrapper() != null && getAudioWrapper().getPlayerState() != 0)
                        moveInAllAudioFiles(-60 * 1000L);
                    break;
                case FIVE_MIN:
                    if (getAudioWrapper() != null && getAudioWrapper().getPlayerState() != 0)
                        moveInAllAudioFiles(-5 * 60 * 1000L);
                    break;
                case THIRTY_MIN:
                    if (getAudioWrapper() != null && getAudioWrapper().getPlayerState() != 0)
                        moveInAllAudioFiles(-30 * 60 * 1000L);
                    break;
                default:
            }
        } else {
            super.actionUp();
        }
    }

    @Override
    protected void actionDown() {
        Log.d("FragmentDaisyV2", "actionDown: currentIndexSpine="+currentIndexSpine + " getMaxIndexSpine="+getMaxSpineIndex()+" moveMode="+moveMode+" isAudioEnabled="+isAudioEnabled());
        // Mirror of actionUp moving forwards; in chapter mode the Controller plays the end tone
        // instead of moving at the last section.
        if (isAudioEnabled()) {
            vibrate();
            switch (moveMode) {
                case CHAPTER:
                    GarlezaAudioReaderActivity.toneGenerator.startTone(24);
                    controller.next();
                    break;
                case ONE_MIN:
                    if (getAudioWrapper() != null && getAudioWrapper().getPlayerState() != 0)
                        moveInAllAudioFiles(60 * 1000L);
                    break;
                case FIVE_MIN:
                    if (getAudioWrapper() != null && getAudioWrapper().getPlayerState() != 0)
                        moveInAllAudioFiles(5 * 60 * 1000L);
                    break;
                case THIRTY_MIN:
                    if (getAudioWrapper() != null && getAudioWrapper().getPlayerState() != 0)
                        moveInAllAudioFiles(30 * 60 * 1000L);
                    break;
                default:
            }
        } else {
            super.actionDown();
        }
    }


    @Override
    protected void actionOne() {
        // In audio mode a toast confirms the mark unless speech is forced, in which case the pause
        // listener is set; the base handling then runs in both modes.
        if (isAudioEnabled()) {
            if (ttsForced) {
                setPauseListener();
            } else {
                makeToast(parent.getResources().getStringArray(R.array.garleza_audioreader_audio_mark_added)[0]);
            }
        }
        super.actionOne();
    }

    @Override
    protected void actionTwo() {
        // In audio mode keys two to five choose the move mode; forced speech speaks entry [1] of
        // the message array, otherwise entry [0] is shown as a toast.
        if (isAudioEnabled()) {
            moveMode = TextBook.MOVE_MODE.ONE_MIN;
            if (ttsForced) {
                setPauseListener();
                launchAudioTask(52, parent.getResources().getStringArray(R.array.garleza_audioreader_read_one_min)[1], true, true, ttsForced);
            } else {
                makeToast(parent.getResources().getStringArray(R.array.garleza_audioreader_read_one_min)[0]);
            }
        } else {
            super.actionTwo();
        }
    }

    @Override
    protected void actionThree() {
        if (isAudioEnabled()) {
            moveMode = TextBook.MOVE_MODE.FIVE_MIN;
            if (ttsForced) {
                setPauseListener();
                launchAudioTask(52, parent.getResources().getStringArray(R.array.garleza_audioreader_read_five_min)[1], true, true, ttsForced);
            } else {
                makeToast(parent.getResources().getStringArray(R.array.garleza_audioreader_read_five_min)[0]);
            }
        } else {
            super.actionThree();
        }
    }

    @Override
    protected void actionFour() {
        if (isAudioEnabled()) {
            moveMode = TextBook.MOVE_MODE.THIRTY_MIN;
            if (ttsForced) {
                setPauseListener();
                launchAudioTask(52, parent.getResources().getStringArray(R.array.garleza_audioreader_read_thirty_min)[1], true, true, ttsForced);
            } else {
                makeToast(parent.getResources().getStringArray(R.array.garleza_audioreader_read_thirty_min)[0]);
            }
        } else {
            super.actionFour();
        }
    }

    @Override
    protected void actionFive() {
        if (isAudioEnabled()) {
            moveMode = TextBook.MOVE_MODE.CHAPTER;
            if (ttsForced) {
                setPauseListener();
                launchAudioTask(52, parent.getResources().getStringArray(R.array.garleza_audioreader_read_section)[1], true, true, ttsForced);
            } else {
                makeToast(parent.getResources().getStringArray(R.array.garleza_audioreader_read_section)[0]);
            }
        } else {
            super.actionFive();
        }
    }

    @Override
    protected void actionSix() {
        // In audio mode this key does nothing.
        if (!isAudioEnabled()) {
            super.actionSix();
        }
    }


    @Override
    protected void actionStar() {
        // Books without audio stay in text mode; for others the mode flips and the position resets
        // to the start of the section.
        super.actionStar();
        if (!isFullText()) {
            soundEnabled = !soundEnabled;
            moveMode = getStandardMode();
            changeMode(soundEnabled);
            currentIndexPage = 0;
            currentIndexPosition = 0;

            if (!ttsForced) {
                resetTTSActivateState();
            }
            if (soundEnabled) {
                Log.d("FragmentDaisyV2", "actionStar=" + getAudioWrapper().getPlayerState());

                // Speech is stopped before audio so the two do not overlap; with forced speech the
                // mode change is announced and the replay listener is set, otherwise playback
                // starts at zero.
                parent.getGarlezaT2SWrapper().stop();

                if (ttsForced) {
                    setReplayListener();
                    launchAudioTask(52, parent.getResources().getStringArray(R.array.garleza_audioreader_switch_audio_mode)[1], true, true, ttsForced);
                } else {
                    changeSound(0L);
                }
            } else {
                // Leaving audio mode stops the player if its state is not 0. With forced speech
                // the announcement is followed by content reading through ReadingListener;
                // otherwise the play button is shown.
                if (getAudioWrapper().getPlayerState() != 0) {
                    getAudioWrapper().stop();
                }
                if (ttsForced) {
                    parent.getGarlezaT2SWrapper().register(new ReadingListener());
                    launchAudioTask(52, parent.getResources().getStringArray(R.array.garleza_audioreader_switch_text_mode)[1], true, true, ttsForced);
                } else {
                    displayPlayButton();
                }
            }
        }
    }

    /**
     * Applies the mode to the loaded section and messages the handler; before any section is
     * loaded nothing happens.
     */
    private void changeMode(boolean soundEnabled) {
        if (section != null) {
            ((DaisySection) section).switchMode(soundEnabled);
            handler.sendMessage(handler.obtainMessage(2));
        }

    }

    /**
     * Runs once after the mode-switch announcement: it unregisters itself, resets the utterance
     * state and starts reading through launchAudioTask.
     */
    public class ReadingListener implements GarlezaT2sWrapper.OnEndOfSpeechListener {
        @Override
        public void onDone(String utteranceIdString, boolean hasMoreElementsInStack) {
            Log.d("FragmentDaisyV2", "onEndOfSpeech: activateUtterance=" + activateUtterance());
            unregisterListener(this);
            initUtterance();
            launchAudioTask(50, true, true, ttsForced);
        }
    }

    /**
     * When the recorded audio of a section ends in audio mode, playback goes on to the next
     * section, or the end tone plays at the last one.
     */
    @Override
    public void soundFinished() {
        Log.d("FragmentDaisyV2", "soundFinished");
        if (isAudioEnabled()) {
            controller.next();
            GarlezaAudioReaderActivity.toneGenerator.startTone(24);
        }
    }


    /**
     * Both book limits only play a tone and leave position and playback unchanged.
     */
    private void atEndOfBook() {
        Log.e("FragmentDaisyV2:Controller", "end of book");
        GarlezaAudioReaderActivity.toneGenerator.startTone(26);
    }

    private void atBeginingOfBook() {
        Log.e("FragmentDaisyV2:Controller", "beginning of book");
        GarlezaAudioReaderActivity.toneGenerator.startTone(26);
    }


    /**
     * Text comes from the loaded section at currentIndexPage; before any section is loaded it is
     * empty.
     */
    @Override
    public String getSectionContent(int spineSection) {
        String text;
        if (section != null) {
            final DaisySection sec = (DaisySection) section;
            text = sec.getText(currentIndexPage);
        } else {
            text = "";
        }
        return text;
    }

    @Override
    protected void setTitleContent() {
        // In audio mode the title counts sections, e.g. "3/12", with a spoken form using the word
        // for "of"; text mode uses the base page title.
        if (!isAudioEnabled()) {
            super.setTitleContent();
        } else {
            final int page = currentIndexSpine;
            setTitle((page + 1) + "/" + (getMaxSpineIndex() + 1), (page + 1) + " " + parent.getResources().getString(R.string.garleza_audioreader_speech_of) + " " + (getMaxSpineIndex() + 1), true);
        }
    }


    /**
     * Speech reading is active only in text mode, and recorded audio only in audio mode.
     */
    @Override
    public boolean activateUtterance() {
        return !isAudioEnabled();
    }

    @Override
    public boolean activateContentReading() {
        return !isAudioEnabled();
    }

    /**
     * On timeout the player is paused in audio mode, only when its state is not 0; speech is
     * stopped in text mode.
     */
    @Override
    public void actionTimeout() {
        if (isAudioEnabled()) {
            if (getAudioWrapper() != null && getAudioWrapper().getPlayerState() != 0) {
                getAudioWrapper().pause();
            }
        } else {
            parent.getGarlezaT2SWrapper().stop();
        }
    }

    // Returns the full name of the first zip entry whose name contains the given path
    private String getTruePathInZipFile(String shortPath) {
        // When the archive cannot be opened or read, or no entry matches, the given path is
        // returned unchanged. The archive is closed in every case. Matching uses contains rather
        // than equality, so a bare name like "a.mp3" finds "book/a.mp3"; the first entry in
        // archive order wins.
        ZipFile zip = null;
        try {
            zip = new ZipFile(bookContext.getBaseUri());
            final Enumeration list = zip.entries();
            while (list.hasMoreElements()) {
                final ZipEntry entry = (ZipEntry) list.nextElement();
                if (entry.getName().contains(shortPath)) {
                    shortPath = entry.getName();
                    break;
                }
            }
        } catch (final IOException e) {
            Log.e("FragmentDaisyV2", "", e);
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (final IOException e) {
                    Log.e("FragmentDaisyV2", "", e);
                }
            }
        }
        return shortPath;
    }
}
