/*
 * Shows an EPUB 3 book either as paged text or as synchronized audio, and decides the mode again
 * for each section. Each spine section is taken from a private copy of the BookCache, or built
 * from the book, and passed to initCurrentSection, which picks the mode and builds the audio
 * sequence from the section's SMIL par elements. Gestures from the base class arrive in the action
 * methods: in audio mode they move by one, five or thirty minutes or by section, and in text mode
 * most of them defer to the base page moves. Audio jumps are added up in navigateMillisec and
 * applied after a 300 ms pause through UpdateHandler. They are then resolved across section
 * boundaries by the two moveInSectionAudioFiles overloads.
 */
package com.garleza.audioreader.fragments.epub3;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.garleza.audioreader.R;
import com.garleza.audioreader.GarlezaAudioReaderActivity;
import com.garleza.audioreader.fragments.common.fragments.AudioBook;
import com.garleza.audioreader.fragments.common.fragments.TextBook;
import com.garleza.audioreader.fragments.common.interfaces.ContextualActionListener;
import com.garleza.audioreader.fragments.common.objects.BookInfo;
import com.garleza.audioreader.fragments.common.objects.BookmarkV2;
import com.garleza.audioreader.fragments.epub.utilities.SpineStruct;
import com.garleza.audioreader.fragments.epub3.utilities.BookCache;
import com.garleza.audioreader.fragments.epub3.utilities.Epub3Section;
import com.garleza.epub3reader.model.BookSmilFile;
import com.garleza.epub3reader.model.OpfSpineItem;
import com.garleza.epub3reader.model.SmilParElement;
import com.garleza.epub3reader.model.epub3.Epub3Book;
import com.garleza.epub3reader.model.externeClass.Audio;
import com.garleza.gestures.GarlezaGesturesDetector;
import com.garleza.t2s.GarlezaT2sWrapper;
import com.garleza.utilities.UtilityBox;

import java.util.ArrayList;

public class FragmentEpub3Display extends AudioBook {

    private static final String TAG = FragmentEpub3Display.class.getSimpleName();
    /**
     * Set when a book with audio enters a section without audio. Text is then shown for the
     * moment, and initCurrentSection switches back to audio at the next section that has audio.
     */
    private boolean restoreAudioMode = false;
    /**
     * True while text is shown; isAudioEnabled is its negation, so every audio check in this class
     * reads this flag.
     */
    private boolean textMode;
    /**
     * True only for the length of an addBookmark call with type LAST; it makes getBookmarkTitle
     * return null for that bookmark.
     */
    private boolean saveLastPosition = false;
    /**
     * Sum of the audio jumps requested since the last applied move, in milliseconds;
     * moveInAllAudioFiles resets it to zero.
     */
    private long navigateMillisec = 0;
    private UpdateHandler updateHandler;
    private final Epub3Book currentBook;
    private Epub3Section currentSection;
    private final boolean hasAudio;
    private final BookCache preloadedCache;
    /**
     * Caches the total audio duration of each spine index, so getCurrentTimeInMillisec sums
     * previous sections without rereading their SMIL data each time.
     */
    private SparseArray<Long> sectionDurationList;//set cache for section durations

    /**
     * Restores a book from a bookmark: an audio_mode of 1 starts in audio mode, any other value in
     * text mode.
     */
    public FragmentEpub3Display(Epub3Book book, BookInfo bookinfos, BookmarkV2 bookmark, BookCache preloadedCache) {
        super(bookinfos, bookmark);
        Log.d(TAG, "loading book with bookmark... with offset position: " + bookmark.getOffset());
        currentBook = book;
        hasAudio = checkBookHasAudio();
        textMode = (bookmark.getAudio_mode() != 1);
        this.preloadedCache = new BookCache(preloadedCache);
        // Runs after textMode is set because getStandardMode depends on isAudioEnabled; called
        // earlier it would pick the move mode for the wrong reading mode.
        moveMode = getStandardMode();
        sectionDurationList = new SparseArray<>(book.getSpine().size());
    }

    /**
     * Opens the book at a spine index from the given SpineStruct, in audio mode only when the
     * cached section at that index has audio. The cast requires that the cache already holds an
     * Epub3Section for that index.
     */
    public FragmentEpub3Display(Epub3Book book, BookInfo bookinfos, SpineStruct epubSpine, BookCache preloadedCache, boolean audioMode) {
        super(bookinfos);
        currentBook = book;
        currentIndexSpine = epubSpine.getSpineIndex();
        hasAudio = checkBookHasAudio();

        this.preloadedCache = new BookCache(preloadedCache);//copy of the given cache

        textMode = !((Epub3Section) this.preloadedCache.getSection(currentIndexSpine)).hasAudio();
        moveMode = getStandardMode();
        sectionDurationList = new SparseArray<>(book.getSpine().size());
    }

    /**
     * Opens the book at its default position, in audio mode whenever the book has any audio at
     * all.
     */
    public FragmentEpub3Display(Epub3Book book, BookInfo bookinfos, BookCache preloadedCache) {
        super(bookinfos);
        currentBook = book;

        hasAudio = checkBookHasAudio();
        textMode = !hasAudio;
        this.preloadedCache = new BookCache(preloadedCache);
        moveMode = getStandardMode();
        sectionDurationList = new SparseArray<>(book.getSpine().size());
    }

    /**
     * Moves backward. CHAPTER mode always goes to the previous section. In audio mode the minute
     * modes queue a negative jump, but only if a player exists and its state is not 0. While audio
     * is temporarily replaced by text, a page jump that would pass the start of the section goes
     * to the previous section instead.
     */
    @Override
    protected void actionUp() {
        Log.d(TAG, "move mode: " + moveMode);
        if (moveMode == MOVE_MODE.CHAPTER) {
            previousSection();
        } else if (isAudioEnabled()) {
            switch (moveMode) {
                case ONE_MIN:
                    if (getAudioWrapper() != null && getAudioWrapper().getPlayerState() != 0) {
                        navigateInAudioMillisec(-1 * 60 * 1000);
                    }
                    break;
                case FIVE_MIN:
                    if (getAudioWrapper() != null && getAudioWrapper().getPlayerState() != 0) {
                        navigateInAudioMillisec(-1 * 5 * 60 * 1000);
                    }
                    break;
                case THIRTY_MIN:
                    if (getAudioWrapper() != null && getAudioWrapper().getPlayerState() != 0) {
                        navigateInAudioMillisec(-1 * 30 * 60 * 1000);
                    }
                    break;

                default:
                    super.actionUp();
                    break;
            }
        } else if (restoreAudioMode) {
            switch (moveMode) {
                case TEN_PAGE:
                    // Example: at page index 5, 5 + 1 - 10 = -4, which is not above zero, so the
                    // move goes to the previous section rather than ten pages back.
                    if (currentIndexPage + 1 - 10 <= 0) {
                        previousSection();
                    } else {
                        super.actionUp();
                    }
                    break;
                case HUNDRED_PAGE:
                    if (currentIndexPage + 1 - 100 <= 0) {
                        previousSection();
                    } else {
                        super.actionUp();
                    }
                    break;
                default:
                    super.actionUp();
                    break;
            }
        } else {
            super.actionUp();
        }
    }

    /**
     * Loads the section at spineIndex and makes it current, which also sets the reading mode and
     * the audio sequence for it.
     */
    @Override
    public void loadSections(int spineIndex) {
        Log.d(TAG, "======================== loading Section [" + spineIndex + "] ===================");
        updateCurrentSection(getSectionByIndexSpine(spineIndex));
        Log.d(TAG, "end of loading section...");
    }

    @Override
    public String getTitle(int spineIndex) {
        return getSectionTitle(spineIndex);
    }

    /**
     * Spine indices run from 0 to this value; an empty spine gives -1.
     */
    @Override
    public int getMaxSpineIndex() {
        return currentBook.getSpine().size() - 1;
    }

    /**
     * Returns the book's total page count and copies the per-section page map into mapNumPage,
     * which the base class uses for page lookups.
     */
    @Override
    public int getRealNumberPage() {
        if (preloadedCache == null) {
            Log.w(TAG, "no pre load cache detected: start count real number page...");
            ArrayList<OpfSpineItem> parsedSpine = currentBook.getSpine();
            String bookProgressionString;
            String bookDescriptionString;
            bookProgressionString = parent.getResources().getStringArray(R.array.garleza_audioreader_loading_book)[0];
            bookDescriptionString = parent.getResources().getStringArray(R.array.garleza_audioreader_loading_book)[1];

            for (int spineIndex = 0; spineIndex < parsedSpine.size(); spineIndex++) {
                displayAtScreen(bookProgressionString + "\n" + spineIndex + "/" + parsedSpine.size(), bookDescriptionString + " " + spineIndex + "/" + parsedSpine.size());
                Epub3Section sectionV3 = getEpubSectionV3BySpineIndex(spineIndex);
                preloadedCache.addPageMapping(spineIndex, sectionV3.getPages().size());
                preloadedCache.addSection(spineIndex, sectionV3);
            }
            mapNumPage = preloadedCache.getNumPageMap();
            return preloadedCache.getTotalPageNumber();
        } else {
            mapNumPage = preloadedCache.getNumPageMap();
            return preloadedCache.getTotalPageNumber();
        }
    }

    /**
     * Shows mainContent on screen and speaks auditoryContent through text-to-speech.
     */
    private void displayAtScreen(String mainContent, String auditoryContent) {
        setTextContent(mainContent, auditoryContent, UtilityBox.READ_MODE.PARAGRAPH);
        launchTTSTask(auditoryContent);
    }

    /**
     * Builds a section straight from the book's title, trimmed text and SMIL file for the index,
     * without using the cache.
     */
    private Epub3Section getEpubSectionV3BySpineIndex(int spineIndex) {
        return new Epub3Section(
                spineIndex,
                currentBook.getSectionTitleBySpineIndex(spineIndex),
                currentBook.getTextBySpineIndex(spineIndex).trim(),
                currentBook.getSmilFileBySpineIndex(spineIndex));
    }

    /**
     * Returns the section for a spine index. It takes the cached one when present; otherwise it
     * builds one and stores it in the cache.
     */
    private Epub3Section getSectionByIndexSpine(int idx) {

        Epub3Section section;
        if ((preloadedCache == null || preloadedCache.getSection(idx) == null)) {
            Log.d(TAG, "this section's cache no detected: slow load");
            section = getEpubSectionV3BySpineIndex(idx);
            preloadedCache.addSection(idx, section);
        } else {
            Log.d(TAG, "this section's cache detected: fast load");
            section = (Epub3Section) preloadedCache.getSection(idx);
        }
        if (section != null) {
            // A section without text is swapped for a copy whose text is a localized placeholder.
            // It keeps the spine index, title and par elements, so the audio still plays; the
            // cache keeps the original object.
            if (!section.hasText()) {
                section = new Epub3Section(section.getSpineIndex(), section.getTitle(), parent.getString(R.string.garleza_audioreader_no_text_section), section.getParElements());
            }
            return section;
        } else {
            throw new IllegalStateException("load section failed: loaded section = null");
        }
    }

    /**
     * Audio mode starts with one-minute jumps and text mode with one-page moves.
     */
    @Override
    public TextBook.MOVE_MODE getStandardMode() {
        return isAudioEnabled() ? MOVE_MODE.ONE_MIN : MOVE_MODE.ONE_PAGE;
    }

    /**
     * Reports the current position. With forced text-to-speech it is spoken through audio task 52,
     * which first sets a pause listener in audio mode or the restore flag in text mode; otherwise
     * it is shown as a toast.
     */
    @Override
    public void actionLocation() {
        String locationString = getLocationString();
        if (isAudioEnabled()) {
            if (ttsForced) {
                setPauseListener();
                launchAudioTask(52, locationString, true, true, ttsForced);
            } else {
                makeToast(getLocationString(), null);
            }
        } else {
            if (ttsForced) {
                setRestoreFlag();
                launchAudioTask(52, locationString, true, true, ttsForced);
            } else {
                makeToast(getLocationString(), null);
            }
        }
    }

    /**
     * Adds a bookmark through the base class. While text stands in for audio, textMode is cleared
     * for the duration of the call, so any isAudioEnabled check made during it sees audio mode.
     * textMode is then set back, and saveLastPosition is always reset afterwards.
     */
    @Override
    protected void addBookmark(BOOKMARK_TYPE bookmarkType) {
        if (bookmarkType == BOOKMARK_TYPE.LAST) {
            saveLastPosition = true;
        }
        if (textMode && restoreAudioMode) {
            textMode = false;
            super.addBookmark(bookmarkType);
            textMode = true;
        } else {
            super.addBookmark(bookmarkType);
        }
        saveLastPosition = false;
    }

    /**
     * Gives null for a LAST bookmark, the elapsed/total time string in audio mode, and the section
     * title in text mode.
     */
    @Override
    public String getBookmarkTitle() {
        if (saveLastPosition) {
            return null;
        } else if (isAudioEnabled()) {
            return getCurrentTimeString();
        } else {
            return getCurrentSectionTitle();
        }
    }

    private String getCurrentSectionTitle() {
        return currentSection.getTitle();
    }

    /**
     * Returns the elapsed time across the whole book. It adds the durations of all sections before
     * the current one to the player's position within the current section. Example: sections 0 and
     * 1 last 10 and 15 minutes, the current spine index is 2 and the player is at 3 minutes,
     * giving 28 minutes. In text mode it returns 0.
     */
    private long getCurrentTimeInMillisec() {
        if (!isAudioEnabled())
            return 0;

        long elapsedTime = 0;
        for (int i = currentIndexSpine - 1; i >= 0; i--) {
            //get duration of each previous section
            Long cachedSectionDuration = sectionDurationList.get(i);
            if (cachedSectionDuration != null) {
                elapsedTime += cachedSectionDuration;
            } else {
                //section's total duration
                long sectionDuration = 0;
                // A duration not cached yet is read from the cached section if there is one, or
                // else summed from the book's SMIL par elements. A section with neither counts as
                // 0.
                Epub3Section sectrionCache = (Epub3Section) preloadedCache.getSection(i);
                //read duration directly
                if (sectrionCache != null) {
                    sectionDuration = sectrionCache.getAudioDuration();
                } else {
                    BookSmilFile smilFile = currentBook.getSmilFileBySpineIndex(i);
                    if (smilFile != null) {
                        for (SmilParElement par : smilFile.getParList()) {
                            sectionDuration += par.getDurationInMillic();
                        }
                    }
                }
                elapsedTime += sectionDuration;
                //Put section's durations into cache
                sectionDurationList.put(i, sectionDuration);
            }
        }
        Log.i(TAG, "elapsedTime=" + getFormatedTimeString(elapsedTime));
        //get the specific time in mp3 currently
        try {
            long mp3Time = getAudioWrapper().getTime();
            elapsedTime += mp3Time;
            Log.d(TAG, "get time=" + mp3Time + ", elapsed time=" + getFormatedTimeString(elapsedTime));
        } catch (NullPointerException e) {
            elapsedTime = 0;
            Log.e(TAG, e.getMessage());
        }
        return elapsedTime;
    }

    /**
     * Rebuilds the shared playback sequence from the current section's par elements, one segment
     * per par, with the file path resolved only when the file changes from the previous par.
     */
    private void initAudioSequence() {
        Log.d(TAG, "init audio sequence");
        sequence.clear();
        ArrayList<SmilParElement> smilParList = currentSection.getParElements();
        String previewFilename = null, mediaFilename = null;
        int previewClipEnd = 0;
        for (int i = 0; i < smilParList.size(); i++) {
            Audio audioSegment = smilParList.get(i).getAudioSegment();
            // For consecutive pars in the same file, a segment starts at the later of its
            // clipBegin and the previous clipEnd. Example: par A plays 0 to 1000 and par B 800 to
            // 2000 in the same file, so B's segment becomes 1000 to 2000 and the audio does not
            // repeat.
            if (previewFilename != null && previewFilename.equals(audioSegment.getAudioFilename())) {
                if (audioSegment.getClipBegin() > previewClipEnd)
                    previewClipEnd = audioSegment.getClipBegin();
            } else {
                mediaFilename = currentBook.getBookResources().getMediaResourceAbsolutePath(audioSegment.getAudioFilename());
                previewClipEnd = audioSegment.getClipBegin();
            }
            sequence.addSequence(mediaFilename, previewClipEnd, audioSegment.getClipEnd());
            previewFilename = audioSegment.getAudioFilename();
            previewClipEnd = audioSegment.getClipEnd();
        }
    }

    @Override
    public boolean activateUtterance() {
        return !isAudioEnabled();
    }

    @Override
    public boolean activateContentReading() {
        return !isAudioEnabled();
    }

    /**
     * Called when the section's audio ends; playback moves on to the next section, or a tone plays
     * at the last one.
     */
    @Override
    public void soundFinished() {
        nextSection();
    }

    @Override
    protected void initBook() {

        Log.d(TAG, "==================== init Book =====================");

    }

    /**
     * Sets the reading mode for the newly loaded section and switches the section to it. Audio is
     * kept or resumed only when the book has audio and audio was active or temporarily replaced. A
     * section without audio forces text and marks audio for restoration; a section with audio
     * clears that mark.
     */
    private void initCurrentSection() {
        if (currentSection == null) {
            Log.e(TAG, "init current section failed: update section = null");
        }

        Log.d(TAG, "init state of the section...");

        // The sequence is built whenever the section has audio, even in text mode, so a later
        // switch to audio can start playing at once.
        if (currentSection.hasAudio())
            initAudioSequence();

        Log.d(TAG, "previews reading mode: " + (textMode ? "text mode" : "audio mode"));

        if (hasAudio && (!textMode || restoreAudioMode)) {
            if (!currentSection.hasAudio()) {
                Log.d(TAG, "================== no audio -> Text mode ================= ");
                textMode = true;
                restoreAudioMode = true;
                //further init of text mode
                if (moveMode != null && moveMode != MOVE_MODE.CHAPTER) {
                    moveMode = getStandardMode();
                }
            } else {
                Log.d(TAG, "================== Audio mode ================= ");
                textMode = false;
                if (restoreAudioMode) {
                    if (moveMode != null && moveMode != MOVE_MODE.CHAPTER) {
                        moveMode = getStandardMode();
                    }
                }
                restoreAudioMode = false;
            }
        } else {
            Log.d(TAG, "================== Text mode ================= ");
            textMode = true;
        }
        currentSection.switchToTextMode(textMode);
    }

    @Override
    public boolean isAudioEnabled() {
        return !textMode;
    }

    /**
     * Pauses playback, then opens the back menu with the audio or the text operation list. The
     * listener lets the menu change moveMode, add a bookmark and read the location on this
     * fragment.
     */
    @Override
    public void launchMenu() {
        Log.d(TAG, "================launch menu, current index position: " + currentIndexPosition);
        if (getAudioWrapper() != null && getAudioWrapper().getPlayerState() != 0) {
            getAudioWrapper().pause();
        }

        int backOperationArray = isAudioEnabled() ? R.array.garleza_audioreader_daisy_audio_back_operation : R.array.garleza_audioreader_daisy_text_back_operation;
        launchContextualMenuScreen(new FragmentEpub3BackMenu(backOperationArray, currentBook, infos, new ContextualActionListener() {
            @Override
            public void changeMode(MOVE_MODE moveMode) {
                FragmentEpub3Display.this.moveMode = moveMode;
            }

            @Override
            public void addBookmark() {
                FragmentEpub3Display.this.addBookmark(BOOKMARK_TYPE.ADD);
            }

            @Override
            public String getLocation() {
                return FragmentEpub3Display.this.getLocationString();
            }
        }, isAudioEnabled(), mTimeoutManager, moveMode));
    }

    /**
     * Moves playback to a position measured from the start of the given section. A negative
     * position counts back from the section's end. Positions beyond either end are passed to the
     * index-based overload with the leftover amount, so a jump can cross several sections one
     * recursion at a time.
     */
    private void moveInSectionAudioFiles(long destPositionFromStart, Epub3Section section) {
        if (destPositionFromStart == 0) {
            return;
        }

        long sectionDuration = getSectionDuration(section);
        Log.d(TAG, "current section duration: " + sectionDuration);

        if (destPositionFromStart > 0) {
            // Example: 13 minutes into a 10-minute section recurses with 3 minutes at the next
            // spine index, which plays the next section from 3 minutes.
            if (destPositionFromStart > sectionDuration) {
                moveInSectionAudioFiles(destPositionFromStart - sectionDuration, section.getSpineIndex() + 1);
                return;
            }
            // The section is swapped only when it differs from the current one, so moves within a
            // section keep the loaded state and only change the playback position.
            if (currentIndexSpine != section.getSpineIndex()) {
                updateCurrentSection(section);
                currentIndexSpine = section.getSpineIndex();
                currentIndexPage = 0;
            }
            currentIndexPosition = (int) destPositionFromStart;
            handler.sendMessage(handler.obtainMessage(2));
            changeSound(currentIndexPosition);
        } else if (destPositionFromStart < 0) {
            // Example: -3 minutes against a 10-minute section lands at 7 minutes; -12 minutes
            // recurses with -2 minutes, which the index overload applies to the section before
            // this one.
            if (sectionDuration + destPositionFromStart < 0) {
                moveInSectionAudioFiles(sectionDuration + destPositionFromStart, section.getSpineIndex());
                return;
            }
            if (currentIndexSpine != section.getSpineIndex()) {
                updateCurrentSection(section);
                currentIndexSpine = section.getSpineIndex();
                currentIndexPage = 0;
            }
            currentIndexPosition = (int) (sectionDuration + destPositionFromStart);
            handler.sendMessage(handler.obtainMessage(2));
            changeSound(currentIndexPosition);
        }
    }

    /**
     * Resolves a leftover jump by spine index. A negative amount is applied to the section before
     * itemToRead; at the start of the book it rewinds to position 0 of section 0 and plays a tone.
     * A non-negative amount is applied to section itemToRead, and past the last section only a
     * tone plays.
     */
    private void moveInSectionAudioFiles(long millisec, int itemToRead) {
        Log.d(TAG, "move in section audio files: spine: " + itemToRead + " millisec: " + millisec);
        if (millisec < 0) {
            if (itemToRead > 0) {
                moveInSectionAudioFiles(millisec, getSectionByIndexSpine(itemToRead - 1));
            } else {
                if (currentIndexSpine != 0) {
                    updateCurrentSection(getSectionByIndexSpine(0));
                    currentIndexSpine = 0;
                }
                currentIndexPage = 0;
                currentIndexPosition = 0;

                Log.i(TAG, "can't move: at beginning of book, play tone");
                GarlezaAudioReaderActivity.toneGenerator.startTone(26);
                handler.sendMessage(handler.obtainMessage(2));
                changeSound(currentIndexPosition);
            }
        } else {
            if (itemToRead <= getMaxSpineIndex()) {
                moveInSectionAudioFiles(millisec, getSectionByIndexSpine(itemToRead));
            } else {
                Log.i(TAG, "can't move: end of book, play tone");
                GarlezaAudioReaderActivity.toneGenerator.startTone(26);
            }
        }
    }

    /**
     * Applies an accumulated jump. It adds the offset to the position inside the current section
     * and then resolves the result across sections. A toast with the direction, the move mode and
     * the new time over the total is shown outside blind mode, with the time clamped at zero.
     */
    private void moveInAllAudioFiles(long audioMoveTime) {
        //reset navigate millisec for future navigation
        navigateMillisec = 0;
        Log.d(TAG, "Move in audio file: " + audioMoveTime + "ms");

        if (getAudioWrapper() == null || currentSection == null || !isAudioEnabled()) {
            return;
        }
        long currentPlayedMillisec;
        currentPlayedMillisec = getCurrentAudioElapsedTime();
        //target position relative to the current section
        long moveToMillisec = currentPlayedMillisec + audioMoveTime;
        //show progression toast only outside blind mode
        if (!isBlindMode()) {
            long totalTime = currentBook.getBookInfos().getTotalTimeInMillisec();

            long currentTime = getCurrentTimeInMillisec() + audioMoveTime;
            currentTime = Math.max(0, currentTime);

            // No toast when the clamped new time would pass the book's total duration.
            if (currentTime <= totalTime) {
                StringBuilder message = new StringBuilder(audioMoveTime >= 0 ? "+" : "-");
                message.append(getMoveModeString(moveMode));
                message.append("\n");
                message.append(replaceLocationStringTags(getFormatedTimeString(currentTime) + "/" + getFormatedTimeString(totalTime)));
                makeToast(message.toString(), null);
            }
        }
        moveInSectionAudioFiles(moveToMillisec, currentIndexSpine);
    }

    /**
     * Sums the par durations of a section; gives 0 for null or a section without audio.
     */
    private long getSectionDuration(Epub3Section section) {
        long duration = 0;
        if (section != null && section.hasAudio()) {
            ArrayList<SmilParElement> parElements = section.getParElements();
            for (SmilParElement par : parElements) {
                duration += par.getDurationInMillic();
            }
        } else {
            Log.w(TAG, "get section duration failed. Section = null or section hasn't audio, returning 0");
        }
        return duration;
    }

    /**
     * Queues a jump with a 300 ms debounce. Each call adds to navigateMillisec and replaces any
     * pending message 1, so three quick one-minute presses make one 180000 ms move. updateHandler
     * is created in onCreate, so this needs onCreate to have run.
     */
    private void navigateInAudioMillisec(int offsetMillis) {
        vibrate();
        beep();
        navigateMillisec += offsetMillis;
        updateHandler.removeMessages(1);
        updateHandler.sendMessageDelayed(updateHandler.obtainMessage(1, this), 300);
    }

    /**
     * In audio mode the audio-mark message is shown as a toast, or a pause listener is set under
     * forced text-to-speech, before the base action runs in both modes.
     */
    @Override
    protected void actionOne() {
        if (isAudioEnabled()) {
            if (ttsForced) {
                setPauseListener();
            } else {
                makeToast(parent.getResources().getStringArray(R.array.garleza_audioreader_audio_mark_added)[0]);
            }
        }
        super.actionOne();
    }

    /**
     * In audio mode this and the next three actions select a move mode and announce it, by speech
     * or toast; in text mode they keep the base behaviour.
     */
    @Override
    protected void actionTwo() {
        if (isAudioEnabled()) {
            moveMode = MOVE_MODE.ONE_MIN;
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
            moveMode = MOVE_MODE.FIVE_MIN;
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
            moveMode = MOVE_MODE.THIRTY_MIN;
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
            moveMode = MOVE_MODE.CHAPTER;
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

    /**
     * Does nothing in audio mode.
     */
    @Override
    protected void actionSix() {
        if (!isAudioEnabled()) {
            super.actionSix();
        }
    }

    /**
     * Toggles between text and audio, but only when both the book and the current section have
     * audio.
     */
    @Override
    protected void actionStar() {
        if (hasAudio && currentSection.hasAudio()) {
            switchAudioMode();
        }
    }

    /**
     * Goes to the previous section with vibration and a beep; at the first section only a tone
     * plays.
     */
    private void previousSection() {
        if (currentIndexSpine > 0) {
            Log.d(TAG, "previous section pls");
            moveToPreviousSection(true);
            vibrate();
            beep();
        } else {
            Log.d(TAG, "at beginning of book, play tone");
            GarlezaAudioReaderActivity.toneGenerator.startTone(26);
        }
    }

    /**
     * Goes to the next section with vibration; at the last section only a tone plays.
     */
    private void nextSection() {
        Log.d(TAG, "nextSection = " + currentIndexSpine + "/" + getMaxSpineIndex());
        if (currentIndexSpine < getMaxSpineIndex()) {
            Log.d(TAG, "next section pls");
            moveToNextSection();
            vibrate();
        } else {
            Log.d(TAG, "end of book, play tone");
            GarlezaAudioReaderActivity.toneGenerator.startTone(26);
        }
    }

    /**
     * Moves forward, mirroring actionUp: CHAPTER mode goes to the next section, the minute modes
     * queue positive jumps in audio mode, and page jumps that would pass the section's last page
     * go to the next section while audio is temporarily replaced.
     */
    @Override
    protected void actionDown() {
        Log.d(TAG, "move mode: " + moveMode);
        if (moveMode == MOVE_MODE.CHAPTER) {
            vibrate();
            nextSection();
        } else if (isAudioEnabled()) {
            vibrate();
            switch (moveMode) {
                case ONE_MIN:
                    if (getAudioWrapper() != null && getAudioWrapper().getPlayerState() != 0) {
                        navigateInAudioMillisec(60 * 1000);
                    }
                    break;
                case FIVE_MIN:
                    if (getAudioWrapper() != null && getAudioWrapper().getPlayerState() != 0) {
                        navigateInAudioMillisec(5 * 60 * 1000);
                    }
                    break;
                case THIRTY_MIN:
                    if (getAudioWrapper() != null && getAudioWrapper().getPlayerState() != 0) {
                        navigateInAudioMillisec(30 * 60 * 1000);
                    }
                    break;
                default:
                    super.actionDown();
                    break;
            }
        } else if (restoreAudioMode) {
            switch (moveMode) {
                case TEN_PAGE:
                    // Example: at page index 5 of a 12-page section, 5 + 1 + 10 = 16 exceeds 12,
                    // so the move goes to the next section.
                    if (currentIndexPage + 1 + 10 > currentSection.getNbPage()) {
                        nextSection();
                    } else {
                        super.actionDown();
                    }
                    break;
                case HUNDRED_PAGE:
                    if (currentIndexPage + 1 + 100 > currentSection.getNbPage()) {
                        nextSection();
                    } else {
                        super.actionDown();
                    }
                    break;
                default:
                    super.actionDown();
                    break;
            }
        } else {
            super.actionDown();
        }
    }

    /**
     * In audio mode this gives the elapsed/total time with its tags replaced, then the section
     * title. In text mode it gives a localized "page N of total" with N 1-based, then the title.
     */
    public String getLocationString() {
        String sectionTitle = currentSection.getTitle();
        String result;

        if (isAudioEnabled()) {
            result = replaceLocationStringTags(getCurrentTimeString()) + ", " + sectionTitle;
        } else {
            result = parent.getResources().getString(R.string.garleza_audioreader_string_page) + " " +
                    (getPage(currentIndexSpine, currentIndexPage) + 1) + " " +
                    parent.getResources().getString(R.string.garleza_audioreader_speech_of) + " " +
                    totalNbPages + ", " + sectionTitle;
        }
        return result;
    }

    private String getBookTotalDurationString() {
        return getFormatedTimeString(currentBook.getBookInfos().getTotalTimeInMillisec());
    }

    private String getCurrentTimeString() {
        return getFormatedTimeString(getCurrentTimeInMillisec()) + "/" + getBookTotalDurationString();
    }

    /**
     * While the player is in state 2 its own time is used, falling back to currentIndexPosition
     * when that time is 0; in any other state only currentIndexPosition is used.
     */
    private long getCurrentAudioElapsedTime() {
        if (getAudioWrapper() != null && getAudioWrapper().getPlayerState() == 2) {
            long playingTime = getAudioWrapper().getTime();
            return playingTime != 0 ? playingTime : (long) currentIndexPosition;
        } else {
            return currentIndexPosition;
        }
    }

    /**
     * Reads the title from the table of contents entry at idx rather than from the loaded section.
     */
    public String getSectionTitle(int idx) {
        return currentBook.getToc().getSectionByIndex(idx, false).getSectionTitle();
    }

    /**
     * Replaces the $hours, $minutes and $seconds tags and the slash. Blind mode gets localized
     * words suited to speech, such as "of" for the slash; otherwise it gets h, m, s and a spaced
     * slash.
     */
    private String replaceLocationStringTags(String currentTimeString) {
        String locationText;
        if (isBlindMode()) {
            locationText = currentTimeString.replace("$hours", " " + parent.getString(R.string.garleza_audioreader_where_rest_hrs) + " ");
            locationText = locationText.replace("$minutes", " " + parent.getString(R.string.garleza_audioreader_where_rest_min) + " ");
            locationText = locationText.replace("$seconds", " " + parent.getString(R.string.garleza_audioreader_where_rest_sec));
            locationText = locationText.replace("/", " " + parent.getString(R.string.garleza_audioreader_speech_of) + " ");
        } else {
            locationText = currentTimeString.replace("$hours", "h");
            locationText = locationText.replace("$minutes", "m");
            locationText = locationText.replace("$seconds", "s");
            locationText = locationText.replace("/", " / ");
        }
        return locationText;
    }

    private void switchAudioMode() {
        switchToTextMode(!textMode);
    }

    /**
     * Switches between text and audio for the current section. It restarts at position 0 and page
     * 0 with the standard move mode for the new reading mode. Entering audio stops speech and
     * starts the sequence at 0, or announces the change first under forced text-to-speech.
     * Entering text stops the player and shows the play button, or announces the change and then
     * reads the text through ReadingListener.
     */
    private void switchToTextMode(boolean toTextMode) {
        if (hasAudio) {
            textMode = toTextMode;
            currentIndexPosition = 0;
            currentIndexPage = 0;
            moveMode = getStandardMode();
            currentSection.switchToTextMode(toTextMode);
            handler.sendMessage(handler.obtainMessage(2));
            if (!ttsForced) {
                resetTTSActivateState();
            }
            if (isAudioEnabled()) {
                Log.d(TAG, "actionStar=" + getAudioWrapper().getPlayerState());
                parent.getGarlezaT2SWrapper().stop();
                if (ttsForced) {
                    setReplayListener();
                    launchAudioTask(52, parent.getResources().getStringArray(R.array.garleza_audioreader_switch_audio_mode)[1], true, true, ttsForced);
                } else {
                    changeSound(0);
                }
            } else {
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
     * The section is stored both here and in the base class's section field; initCurrentSection
     * must run after both are set.
     */
    private void updateCurrentSection(Epub3Section section) {
        currentSection = section;
        this.section = currentSection;
        initCurrentSection();
    }

    /**
     * A book counts as having audio when its total duration is above zero.
     */
    private boolean checkBookHasAudio() {
        return currentBook.getBookInfos().getTotalTimeInMillisec() > 0;
    }

    @Override
    public String getBookLanguage() {
        String language = currentBook.getBookInfos().getLanguage();
        if (language == null || language.isEmpty()) {
            //if no language present, default to english
            language = "en";
        }
        return language;
    }

    /**
     * Null listeners are ignored, and exceptions from the base class are logged instead of thrown.
     */
    @Override
    protected void unregisterListener(GarlezaT2sWrapper.OnEndOfSpeechListener listener) {
        if (listener != null) {
            Log.d(TAG, "-----unregister listener: " + listener.getClass().getSimpleName());
            try {
                super.unregisterListener(listener);
            } catch (Exception e) {
                Log.e(TAG, "!!!!Exception: " + e.getMessage(), e);
            }

        }
    }

    /**
     * On timeout, audio playback is paused in audio mode and speech is stopped in text mode.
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

    /**
     * A one-finger click runs actionYes; clicks with more fingers go to the base handler.
     */
    @Override
    public void onClick(GarlezaGesturesDetector detector, int pointerCount) {
        switch (pointerCount) {
            case 1:
                actionYes();
                break;
            default:
                super.onClick(detector, pointerCount);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateHandler = new UpdateHandler();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Clears any action left registered before the pause.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mActionRegistered != null) {
            setActionRegister(null);
        }
    }

    /**
     * Starts the shared sequence at timeInMillis with the current speed factor. The pause button
     * is shown even when there is no player.
     */
    @Override
    public void changeSound(long timeInMillis) {
        Log.d(TAG, "change Sound: timeInMillis=" + timeInMillis + " currentIndexPosition=" + currentIndexPosition);
        if (getAudioWrapper() != null) {
            Log.d(TAG + ":xiaohe", "launch sound.....");
            getAudioWrapper().launchSound(sequence, speedFactor, timeInMillis);
        }
        displayPauseButton();
    }

    /**
     * The title shows the section number out of the section count in audio mode, such as 3/10 at
     * spine index 2 of 10, and the absolute page out of the total pages in text mode.
     */
    @Override
    protected void setTitleContent() {

        Log.d(TAG, "set title content...");
        if (isAudioEnabled()) {
            setTitle((currentIndexSpine + 1) + "/" + (getMaxSpineIndex() + 1), true);
        } else {
            int page = getPage(currentIndexSpine, currentIndexPage) + 1;
            setTitle(page + "/" + totalNbPages, true);
        }
    }

    /**
     * The text comes from the loaded section at currentIndexPage; spineIndex is only logged. It
     * returns an empty string before any section is loaded.
     */
    @Override
    public String getSectionContent(int spineIndex) {
        Log.d(TAG, "getSectionContent spineSection=" + spineIndex);
        return section != null ? section.getText(currentIndexPage) : "";
    }

    /**
     * Used after the text-mode announcement: when speech ends it removes itself, so it fires only
     * once, then resets the utterance state and starts reading with audio task 50.
     */
    public class ReadingListener implements GarlezaT2sWrapper.OnEndOfSpeechListener {

        @Override
        public void onDone(String utteranceIdString, boolean hasMoreElementsInStack) {
            Log.d(TAG, "onEndOfSpeech: activateUtterance=" + activateUtterance());
            unregisterListener(this);
            initUtterance();
            launchAudioTask(50, true, true, ttsForced);
        }
    }

    /**
     * Carries the debounced audio jump: message 1 holds the fragment in obj and applies its
     * pending navigateMillisec. The exact class check skips subclasses and any other object.
     */
    static class UpdateHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    FragmentEpub3Display fragmentEpub3Display = (FragmentEpub3Display) msg.obj;
                    if (fragmentEpub3Display != null && (fragmentEpub3Display.getClass() == FragmentEpub3Display.class)) {
                        fragmentEpub3Display.moveInAllAudioFiles(fragmentEpub3Display.navigateMillisec);
                    }

                    break;
                default:
                    break;
            }
        }

    }
}
