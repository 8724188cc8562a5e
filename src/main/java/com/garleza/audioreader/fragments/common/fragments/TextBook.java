/*
 * Base fragment for a paged text book that is shown on screen and read aloud. It keeps the reading
 * position as a spine index, a page within that spine entry and a paragraph offset, and converts
 * between that position and a book-wide page number through mapNumPage. Keys move by page, ten
 * pages, a hundred pages or a section, depending on moveMode. onCreate loads the starting section,
 * places the speech cursor and picks a per-book TTS engine and language: from the t2slang table,
 * from the user's three preferred languages, or from the voice list an engine returns to
 * onActivityResult. Page changes go through the handler, whose message 1 redraws the page and may
 * start reading, and an end-of-speech listener posts message 0 to turn the page automatically.
 * onPause stores the position as a LAST bookmark and onResume deletes it, while subclasses supply
 * section loading, page counts and offsets through the abstract methods.
 */
package com.garleza.audioreader.fragments.common.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.garleza.SkeletonActivity;
import com.garleza.audioreader.R;
import com.garleza.audioreader.GarlezaAudioReaderActivity;
import com.garleza.audioreader.database.DatabaseHelperV2;
import com.garleza.audioreader.fragments.FragmentLoadingBooks;
import com.garleza.audioreader.fragments.common.objects.AbstractSection;
import com.garleza.audioreader.fragments.common.objects.BookInfo;
import com.garleza.audioreader.fragments.common.objects.BookmarkV2;
import com.garleza.audioreader.utils.TimeoutManager;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.gestures.GarlezaGesturesDetector;
import com.garleza.providers.ParametersInstance;
import com.garleza.providers.GarlezaParameters;
import com.garleza.t2s.GarlezaT2sWrapper;
import com.garleza.utilities.UtilityBox;
import com.garleza.utilities.dynamic.Text;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class TextBook extends FragmentScreenScrollTextView {

    /**
     * Runs when the timeout manager fires: the subclass reacts through actionTimeout, then the
     * manager is disabled so the runnable does not run again until something enables it.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            actionTimeout();
            if (mTimeoutManager != null){
                mTimeoutManager.disable();
            }
        }
    };

    /**
     * Unit moved by the UP and DOWN keys. STANDARD hands the keys to the base class, and ONE_PAGE,
     * TEN_PAGE, HUNDRED_PAGE and CHAPTER are handled in actionUp and actionDown. The remaining
     * constants have no case in this class.
     */
    public enum MOVE_MODE {
        STANDARD,
        ONE_PAGE,
        TEN_PAGE,
        HUNDRED_PAGE,
        CHAPTER,
        ONE_MIN,
        FIVE_MIN,
        THIRTY_MIN,
        FILE
    }

    /**
     * Kind of bookmark row. The int value is what addBookmark writes to the bookmark.type column
     * and what deleteLastSavedPosition filters on.
     */
    public enum BOOKMARK_TYPE {
        LAST(0),
        ADD(1);

        private BOOKMARK_TYPE(int value) {
            this.value = value;
        }

        public int value = 1;

        /**
         * Reverse lookup from the stored column value. It returns null when no constant carries
         * that value, so callers must handle null for unknown rows.
         */
        public static BOOKMARK_TYPE valueOf(int value) {
            for (BOOKMARK_TYPE t : BOOKMARK_TYPE.values()) {
                if (value == t.value) {
                    return t;
                }
            }
            return null;
        }

    }

    /**
     * Lazily built once per process by initIso3ToLocaleMap. It maps "iso3language-iso3country" in
     * lower case to the matching Locale and is used to resolve voice names returned by the TTS
     * engine.
     */
    private static HashMap<String, Locale> iso3ToLocaleMap;

    public static final ToneGenerator toneGenerator = new ToneGenerator(
            AudioManager.STREAM_MUSIC, 100);
    protected Handler handler = null;
    protected DatabaseHelperV2 dbv2;

    /**
     * Page count per spine entry, read in key order. getPage and moveToPage treat the i-th entry
     * as spine index i and add up the counts of earlier entries to get book-wide page numbers.
     */
    protected SparseIntArray mapNumPage = new SparseIntArray();

    protected BookInfo infos = null;
    /**
     * True only when the book is opened without a bookmark. initSectionInfos then starts from the
     * first non-empty section, and moveToFirstSection clears the flag.
     */
    protected boolean begining = false;
    /**
     * Book-wide page total from getRealNumberPage. Navigation clamps targets to 0..totalNbPages-1,
     * and the title shows it as the denominator.
     */
    protected int totalNbPages = 0;
    protected int currentIndexPage = 0;
    protected int currentIndexSpine = 0;
    /**
     * Paragraph index within the current page. setParagraphCursor uses it to place the speech
     * cursor, and every page or section change resets it to 0.
     */
    protected int currentIndexPosition = 0;
    protected String langEn;
    protected String langLa;
    /**
     * Copy of the parent's blind-mode flag taken in onCreate. When true, page moves start reading
     * on their own and announcements are spoken.
     */
    protected boolean ttsForced = false;
    protected AbstractSection section;

    protected TimeoutManager mTimeoutManager = null;
    protected AudioBook.OnActionRegister mActionRegistered = null;

    public abstract void actionTimeout();

    public abstract boolean activateContentReading();

    public abstract void launchMenu();

    public abstract void loadSections(int idSpine);

    public abstract int getMaxSpineIndex();

    public abstract boolean isAudioEnabled();

    public abstract long getOffsetPosition();

    public abstract MOVE_MODE getStandardMode();

    public abstract String getBookLanguage();

    public abstract void actionLocation();

    public abstract String getBookmarkTitle();

    public abstract boolean activateUtterance();

    public abstract int getRealNumberPage();

    /**
     * Runs during construction, before any subclass field initialisers. onCreate assigns it again
     * from getStandardMode.
     */
    protected MOVE_MODE moveMode = getStandardMode();

    public TextBook() {

    }

    public TextBook(int titleId, BookInfo infos) {
        super(titleId);
        this.infos = infos;
        begining = true;
    }

    /**
     * Restores the position stored in a bookmark. begining stays false, so initSectionInfos loads
     * the bookmarked spine directly instead of searching for the first non-empty one.
     */
    public TextBook(int titleId, BookInfo infos, BookmarkV2 bookmarkV2) {
        super(titleId);
        this.infos = infos;
        currentIndexSpine = bookmarkV2.getIndexSpine();
        currentIndexPage = bookmarkV2.getIndexPage();
        currentIndexPosition = bookmarkV2.getOffset();
    }

    /**
     * The order matters here. dbv2 must exist before initT2S reads t2slang, the handler must exist
     * before any navigation sends messages, and the TimeoutManager is built last because it needs
     * both the handler and timeoutRunnable.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBook();
        ttsForced = parent.isBlindMode;
        moveMode = getStandardMode();
        totalNbPages = getRealNumberPage();
        dbv2 = new DatabaseHelperV2(parent);

        // Message codes: 0 beeps and advances one page (sent by NavigationListener when speech
        // ends), 1 redraws the page and may start reading, 2 redraws without reading, and 3
        // registers the end-of-speech listener. The next page is clamped, so on the last page the
        // target equals the current page and moveToPage returns false without redrawing.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    case 0:
                        GarlezaAudioReaderActivity.toneGenerator.startTone(
                                ToneGenerator.TONE_PROP_BEEP);
                        moveToPage(Math.min(totalNbPages - 1, getPage(
                                currentIndexSpine, currentIndexPage) + 1));
                        break;

                    case 1:
                        updateTextContent(true);
                        break;

                    case 2:
                        updateTextContentLight();
                        break;

                    case 3:
                        initUtterance();
                        break;

                    default:
                        break;
                }

            }
        };

        //Initialisations
        initSectionInfos();
        initT2S();
        mTimeoutManager = new TimeoutManager(handler, timeoutRunnable);
    }

    /**
     * Each locale adds one key, built from its lower-cased ISO3 language and ISO3 country joined
     * by a dash. Locales whose ISO3 codes cannot be resolved throw, and they are logged and
     * skipped, so the map only holds resolvable locales.
     */
    private static void initIso3ToLocaleMap() {
        if (iso3ToLocaleMap == null) {
            iso3ToLocaleMap = new HashMap<String, Locale>();
            final List<Locale> allLocales = Arrays.asList(Locale.getAvailableLocales());
            for (final Locale locale : allLocales) {
                try {
                    iso3ToLocaleMap.put(locale.getISO3Language().toLowerCase() + "-"
                            + locale.getISO3Country().toLowerCase(), locale);
                } catch (final Exception e) {
                    Log.e("TextBook", "initIso3ToLocaleMap failed. " + e);
                }
            }
        }
    }

    /**
     * Hook for subclasses, called at the very start of onCreate before the position, page total or
     * database are set up.
     */
    protected void initBook() {

    }

    /**
     * Places the speech cursor first and then resolves the TTS language, which may open the
     * engine's voice-check activity and finish asynchronously in onActivityResult.
     */
    private void initT2S() {
        setParagraphCursor();
        checkT2SLanguage();
    }

    @Override
    public void onDestroy() {
        if (dbv2 != null) {
            dbv2.close();
        }

        // Removes every end-of-speech listener, including the NavigationListener registered in
        // initUtterance, so speech ending after destruction no longer posts page turns to this
        // fragment.
        parent.getGarlezaT2SWrapper().clearEosListeners();
        if (mTimeoutManager != null){
            mTimeoutManager.setTimeoutRunnable(-1L);
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Sent as a message rather than called directly, so the page text is set up after the view
        // returned here has been attached.
        handler.sendMessage(handler.obtainMessage(1));
        return view;
    }

    @Override
    public void onResume() {
        // Registers the navigation listener through message 3 on the handler.
        // deleteLastSavedPosition then removes the LAST bookmarks written by onPause, so such rows
        // exist only while the fragment is not resumed.
        if (needInitUtteranceAtResume()) {
            handler.sendMessage(handler.obtainMessage(3));
        }
        deleteLastSavedPosition();
        super.onResume();

        // Runs an action queued through setActionRegister, after the base resume has run.
        if (mActionRegistered != null) {
            mActionRegistered.launchAction();
        }

        if (!parent.isBlindMode) {
            refreshPlayPauseButtonState();
        }
    }

    protected boolean needInitUtteranceAtResume() {
        return true;
    }

    @Override
    public void onPause() {
        savePosition();
        super.onPause();
    }

    /**
     * Only when the subclass allows utterance handling: existing end-of-speech listeners are
     * cleared before registering a new NavigationListener, so repeated resumes keep a single one.
     * Any exception is logged and swallowed.
     */
    protected void initUtterance() {
        try {
            if (activateUtterance()) {
                parent.getGarlezaT2SWrapper().clearEosListeners();
                parent.getGarlezaT2SWrapper().register(new NavigationListener());
            }
        } catch (Exception e) {
            Log.e("TextBook", "", e);
        }
    }

    protected void unregisterListener(final GarlezaT2sWrapper.OnEndOfSpeechListener listener) {
        parent.getGarlezaT2SWrapper().unregister(listener);
    }

    public class NavigationListener implements GarlezaT2sWrapper.OnEndOfSpeechListener {

        public NavigationListener() {
            Log.d("TextBook", "onEndOfSpeech: constructor");
        }

        /**
         * Auto-advance happens only when utterance handling is active, the wrapper reports nothing
         * left to speak and no restore is pending (setRestoreFlag sets that before gestures and
         * mode changes). On the last book-wide page nothing is sent, so reading stops there.
         */
        @Override
        public void onDone(final String id, boolean hasMoreElementsInStack) {

            Log.d("TextBook", "onEndOfSpeech: hasMoreElementsInStack="
                    + hasMoreElementsInStack + " activateUtterance()="
                    + activateUtterance());

            if (activateUtterance() && !hasMoreElementsInStack && !parent.getGarlezaT2SWrapper().getToRestore()) {
                Log.d("TextBook", "onEndOfSpeech: getPage="
                        + getPage(currentIndexSpine, currentIndexPage)
                        + " totalNbPages=" + totalNbPages
                        + " hasMoreElementsInStack=" + hasMoreElementsInStack);
                if (getPage(currentIndexSpine, currentIndexPage) != totalNbPages - 1) {
                    handler.sendMessage(handler.obtainMessage(0));
                }

            }
        }
    }

    @Override
    public Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> getDestinationTypesList() {

        // Adds a DEL mapping to the base destinations so that key leads to a SCREEN-type fragment.
        Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> mDestinationsTypes = super
                .getDestinationTypesList();
        mDestinationsTypes.put(FragmentKeyboard.KeyboardEventEnum.DEL,
                SkeletonActivity.FragmentScreenType.SCREEN);
        return mDestinationsTypes;
    }

    @Override
    public void onPinchThreshold(final GarlezaGesturesDetector det,
                                 final int nbFingers) {
        // In blind mode the restore flag is set before the base pinch handling so the
        // end-of-speech listener does not turn the page. Afterwards the paragraph under the speech
        // cursor is stored, so a later setParagraphCursor resumes from there.
        if (parent.isBlindMode) {
            setRestoreFlag();
        }
        super.onPinchThreshold(det, nbFingers);
        if (parent.isBlindMode) {
            currentIndexPosition = getParagraphPosition();
        }
    }

    @Override
    public void onScrollVertical3FingersThreshold(
            final GarlezaGesturesDetector det, final int nbFingers) {
        super.onScrollVertical3FingersThreshold(det, nbFingers);
        // The base handler changes the dynamic speech rate, and the new rate is then saved to this
        // book's booklist row.
        updateT2SSpeed(ParametersInstance.DYNAMIC_RATE(parent));
    }

    @Override
    public FragmentScreen.LanguageType getLanguageType() {
        return FragmentScreen.LanguageType.DYNAMIC;
    }

    /**
     * @return index of the paragraph holding the current speech cursor
     */
    protected int getParagraphPosition() {
        int currentPara = 0;
        int currentWord;
        switch (parent.getGarlezaDynamicWrapper().getMode()) {
            case WORD:
                currentWord = parent.getGarlezaT2SWrapper().getCursor();
                currentPara = parent.getGarlezaDynamicWrapper()
                        .getParsedText()
                        .getParagraphIndexBySentenceIndex(parent
                                .getGarlezaDynamicWrapper().getParsedText()
                                .getSentenceIndexByWordIndex(currentWord));
                break;
            case SENTENCE:
                currentPara = parent.getGarlezaDynamicWrapper()
                        .getParsedText()
                        .getParagraphIndexBySentenceIndex(
                                parent.getGarlezaT2SWrapper().getCursor());
                break;
            case PARAGRAPH:
                currentPara = parent.getGarlezaT2SWrapper().getCursor();
                break;
            case LETTER:
                int currentLetter = parent.getGarlezaT2SWrapper().getCursor();
                currentWord = parent.getGarlezaDynamicWrapper().getParsedText()
                        .getWordIndexByLetterIndex(currentLetter);
                int currentSentence = parent.getGarlezaDynamicWrapper()
                        .getParsedText()
                        .getSentenceIndexByWordIndex(currentWord);
                currentPara = parent.getGarlezaDynamicWrapper()
                        .getParsedText()
                        .getParagraphIndexBySentenceIndex(currentSentence);
                break;
            default:
                break;
        }
        return currentPara;
    }

    /**
     * Clamps the stored paragraph offset to the last paragraph of the parsed text, switches to
     * paragraph reading and puts both the dynamic wrapper and the TTS cursor there. For example,
     * offset 7 with 5 paragraphs gives 4, and with no paragraphs the clamp gives -1.
     */
    protected void setParagraphCursor() {
        final Text text = parent.getGarlezaDynamicWrapper().getParsedText();
        int pos = Math.min(currentIndexPosition, text.getParagraphs().size() - 1);
        parent.getGarlezaDynamicWrapper().setMode(UtilityBox.READ_MODE.PARAGRAPH);
        parent.getGarlezaDynamicWrapper().setParagraphCursor(pos);
        parent.getGarlezaT2SWrapper().setCursor(pos, 0);
    }

    private void updateT2SSpeed(final float rate) {
        // Uses its own helper instance instead of dbv2 and closes the database after the single
        // UPDATE.
        DatabaseHelperV2 db = new DatabaseHelperV2(parent);
        SQLiteDatabase dbhelper = db.getWritableDatabase();
        dbhelper.execSQL("UPDATE booklist SET tspeed = " + rate + " WHERE id = "
                + infos.getId());
        dbhelper.close();
    }

    /**
     * A stored t2slang row for this book wins: its engine and language are copied into the custom
     * T2S parameters. With no row, setDefaultLanguage picks values and inserts the row, so the
     * choice is made once per book and later changed only through updateLanguage.
     */
    private void checkT2SLanguage() {
        Log.e("TextBook", "checkT2SLANG");
        Cursor cursor = null;
        SQLiteDatabase dbhelper = dbv2.getReadableDatabase();
        try {
            cursor = dbhelper.query("t2slang", null, "id_book = "
                    + infos.getId(), null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();
                langEn = cursor.getString(cursor.getColumnIndex("langen"));
                langLa = cursor.getString(cursor.getColumnIndex("langla"));
                Log.d("TextBook", "test engine=" + langEn + " language="
                        + langLa);
                dbhelper.close();
                ParametersInstance.T2S_LANGUAGE_CUSTOM(parent, langLa);
                ParametersInstance.T2S_PACKAGE_NAME_CUSTOM(parent, langEn);
            } else {
                setDefaultLanguage();
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reduces the book language to its base code and compares it with the base code of preferred
     * languages 1, 2 and 3 in that order, taking the matching slot's engine and language. For
     * example, a book language "fr-CA" becomes "fr" and matches a preferred "fr_FR". A null book
     * language skips straight to the global defaults.
     */
    private void setDefaultLanguage() {
        boolean found = false;
        String bookLanguage = getBookLanguage();
        String preferredLanguage;

        // get language from isoCode from book language (if applicable)
        if (bookLanguage != null) {
            bookLanguage = bookLanguage.replace('-', '_');
            bookLanguage = bookLanguage.substring(0,
                    bookLanguage.indexOf("_") != -1 ? bookLanguage.indexOf("_")
                            : bookLanguage.length());
        }
        Log.d("TextBook", "book language found=" + bookLanguage);

        // get language for preference
        Log.d("TextBook", "language l1="
                + ParametersInstance.T2S_LANGUAGE_1(parent) + " l2="
                + ParametersInstance.T2S_LANGUAGE_2(parent) + " l3="
                + ParametersInstance.T2S_LANGUAGE_3(parent));
        preferredLanguage = ParametersInstance.T2S_LANGUAGE_1(parent);

        // When no preferred slot matches, the engine's voice-check activity is started with
        // request code 1 and the method returns early. In that case no row is written here;
        // onActivityResult writes it. If the activity is missing, the code falls through to the
        // global defaults.
        if (bookLanguage != null) {

            // test language 1
            if (bookLanguage
                    .equals(preferredLanguage.substring(0, preferredLanguage.indexOf("_") != -1 ? preferredLanguage
                            .indexOf("_") : preferredLanguage.length()))) {
                Log.e("TextBook", "found 1");
                found = true;
                langEn = ParametersInstance.T2S_PACKAGE_NAME_1(parent);
                langLa = ParametersInstance.T2S_LANGUAGE_1(parent);
            } else {
                // test language 2

                preferredLanguage = ParametersInstance.T2S_LANGUAGE_2(parent);
                if (bookLanguage.equals(preferredLanguage.substring(0,
                        preferredLanguage.indexOf("_") != -1 ? preferredLanguage.indexOf("_") : preferredLanguage.length()))) {
                    Log.e("TextBook", "found 2");
                    found = true;
                    langEn = ParametersInstance.T2S_PACKAGE_NAME_2(parent);
                    langLa = ParametersInstance.T2S_LANGUAGE_2(parent);
                } else {
                    // test language 3

                    preferredLanguage = ParametersInstance.T2S_LANGUAGE_3(parent);
                    if (bookLanguage
                            .equals(preferredLanguage.substring(0,
                                    preferredLanguage.indexOf("_") != -1 ? preferredLanguage.indexOf("_")
                                            : preferredLanguage.length()))) {
                        Log.e("TextBook", "found 3");
                        found = true;
                        langEn = ParametersInstance.T2S_PACKAGE_NAME_3(parent);
                        langLa = ParametersInstance.T2S_LANGUAGE_3(parent);

                    } else {

                        /*
                          use default language, try getting the one form this
                          book
                         */
                        try {
                            Intent checkIntent = new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                            checkIntent.setPackage("com.svox.pico");
                            startActivityForResult(checkIntent, 1);
                            return;
                        } catch (ActivityNotFoundException e) {
                            Log.w("TextBook", "unable to get pico tts package, set default tts language");
                            found = false;
                        }
                    }
                }
            }
        }

        if (!found) {
            langEn = ParametersInstance.T2S_PACKAGE_NAME(parent);
            langLa = ParametersInstance.T2S_LANGUAGE(parent);
        }

        Log.e("TextBook", "setDefaultLanguage");
        // Persists the chosen pair so checkT2SLanguage finds it next time, then publishes it to
        // the custom T2S parameters that the base class reads through getEngineParameter and
        // getT2sLocaleGarlezaParameters.
        SQLiteDatabase database = dbv2.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id_book", infos.getId());
        values.put("langen", langEn);
        values.put("langla", langLa);
        database.insert("t2slang", null, values);
        database.close();
        ParametersInstance.T2S_LANGUAGE_CUSTOM(parent, langLa);
        ParametersInstance.T2S_PACKAGE_NAME_CUSTOM(parent, langEn);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is started only from setDefaultLanguage, so getBookLanguage was non-null
        // when this check began. A success result without an availableVoices list returns before
        // anything is stored, which leaves no t2slang row for the book, and the lookup repeats on
        // the next open.
        if (requestCode == 1) {
            Log.d("TextBook", "result: " + resultCode);
            boolean found = false;
            if (resultCode == Activity.RESULT_OK || resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                if (data == null || data.getExtras() == null ||
                        !data.getExtras().containsKey("availableVoices")) {
                    Log.e("TextBook", "onActivityResult: receveved data = null ");
                    return;
                }
                final ArrayList<String> langsAvailable = data.getExtras()
                        .getStringArrayList("availableVoices");
                initIso3ToLocaleMap();
                // get lang by ISO code
                final String bookLanguage = localeStringToLang(getBookLanguage());

                // get all the languages available fnd check if one is available
                // from the book
                for (final String ttsLang : langsAvailable) {
                    Log.d("TextBook", "available ttslang: " + ttsLang);
                    final Locale finalLocale = convertTTSLangToLocale(ttsLang,
                            iso3ToLocaleMap);
                    final String localeString = finalLocale.toString();
                    Log.d("TextBook", "final locale: " + finalLocale);
                    // if we find a language use it
                    if (bookLanguage.equals(localeStringToLang(finalLocale
                            .toString()))) {
                        Log.d("TextBook", "locale found: " + localeString);
                        found = true;
                        langEn = "com.svox.pico";
                        langLa = localeString;
                        break;
                    }
                }

                // else set a default one
                if (!found) {
                    langEn = ParametersInstance.T2S_PACKAGE_NAME(parent);
                    langLa = ParametersInstance.T2S_LANGUAGE(parent);
                }

                setTTSLang();
            } else {
                Log.e("TextBook", "onActivityResult: request canceled");
                langEn = ParametersInstance.T2S_PACKAGE_NAME(parent);
                langLa = ParametersInstance.T2S_LANGUAGE(parent);
                setTTSLang();
            }
        }
    }

    /**
     * Inserts the t2slang row for this book and updates the custom T2S parameters. It is the
     * asynchronous counterpart of the final steps of setDefaultLanguage.
     */
    private void setTTSLang() {
        Log.d("TextBook", "set found Language=" + langLa);
        final SQLiteDatabase database = dbv2.getWritableDatabase();
        final ContentValues values = new ContentValues();
        values.put("id_book", infos.getId());
        values.put("langen", langEn);
        values.put("langla", langLa);
        database.insert("t2slang", null, values);
        database.close();

        ParametersInstance.T2S_LANGUAGE_CUSTOM(parent, langLa);
        ParametersInstance.T2S_PACKAGE_NAME_CUSTOM(parent, langEn);
    }

    /**
     * Normalises dashes to underscores and keeps the lower-cased part before the first underscore.
     * For example, "en-US" and "en_US" both give "en", and "EN" gives "en". A null argument is not
     * handled.
     */
    private static String localeStringToLang(final String localeString) {
        final String lang = localeString.replace('-', '_');
        final int fistIndex = lang.indexOf("_");
        return fistIndex == -1 ? lang.toLowerCase() : lang.substring(0,
                fistIndex).toLowerCase();
    }

    /**
     * Builds a locale from a TTS voice name such as "eng-usa" or "eng-usa-variant".
     */
    private Locale convertTTSLangToLocale(final String langTmp,
                                          final HashMap<String, Locale> iso3ToLocaleMap) {

        final String lang;
        String variant = "";

        // With two or more dashes, everything before the last dash is the language-country part.
        // For example, "eng-usa-variant" gives lang "eng-usa" and variant "variant", while
        // "eng-usa" and "eng" are kept whole with no variant.
        if (langTmp.lastIndexOf('-') != langTmp.indexOf('-')
                && langTmp.lastIndexOf('-') != -1) {
            lang = langTmp
                    .substring(
                            0,
                            langTmp.lastIndexOf('-') != -1 ? langTmp
                                    .lastIndexOf('-') : langTmp.length())
                    .toLowerCase();
        } else {
            lang = langTmp.substring(0, langTmp.length()).toLowerCase();
        }

        if (langTmp.lastIndexOf('-') != langTmp.indexOf('-')
                && langTmp.lastIndexOf('-') < langTmp.length() - 1) {
            variant = langTmp.substring(langTmp.lastIndexOf('-') + 1,
                    langTmp.length());
        }

        // When the ISO3 map has no entry, a Locale is built from the raw parts. "xx" becomes
        // Locale("xx"), "xx-" becomes Locale("xx"), and "xx-yy" becomes Locale("xx", "yy"). The
        // language part is cut from the original string and the country part from the lower-cased
        // one.
        Locale locale = iso3ToLocaleMap.get(lang);
        if (locale == null) {
            final int indexof = lang.indexOf('-');
            if (indexof == -1) {
                locale = new Locale(lang);
            } else {
                final String languageTmp = langTmp.substring(0, indexof);
                if (indexof == lang.length() - 1) {
                    locale = new Locale(languageTmp);
                } else {
                    final String countryTmp = lang.substring(indexof + 1,
                            lang.length());
                    locale = new Locale(languageTmp, countryTmp);
                }
            }
        }

        Locale localeVariant = locale;
        if (!variant.equals("")) {
            localeVariant = new Locale(locale.getLanguage(),
                    locale.getCountry(), variant);
        }

        return localeVariant;
    }

    /**
     * Rewrites the existing t2slang row for this book instead of inserting one. It expects
     * checkT2SLanguage or setDefaultLanguage to have created that row already.
     */
    private void updateLanguage(final String engineCode, final String langCode) {
        final SQLiteDatabase database = dbv2.getWritableDatabase();
        final ContentValues values = new ContentValues();
        values.put("langen", engineCode);
        values.put("langla", langCode);
        database.update("t2slang", values, "id_book=" + infos.getId(), null);

        // set the variable for T2SWrapper
        ParametersInstance.T2S_LANGUAGE_CUSTOM(parent, langCode);
        ParametersInstance.T2S_PACKAGE_NAME_CUSTOM(parent, engineCode);
    }

    /**
     * These overrides point the base screen at the per-book custom engine and language parameters
     * written by this class, instead of the global TTS parameters.
     */
    @Override
    protected GarlezaParameters getT2sLocaleGarlezaParameters() {
        return GarlezaParameters.T2S_LANGUAGE_CUSTOM;
    }

    @Override
    protected String getDefaultT2sLocaleGarlezaParameters() {
        return GarlezaParameters.DEFAULT.T2S_LANGUAGE_CUSTOM;
    }

    @Override
    protected GarlezaParameters getEngineParameter() {
        return GarlezaParameters.T2S_PACKAGE_NAME_CUSTOM;
    }

    @Override
    protected String getDefaultEngineParameter() {
        return "com.svox.pico";
    }

    @Override
    public void handleKeyEvent(final FragmentKeyboard.KeyboardEventEnum event) {

        // UP and DOWN are handled by actionUp / actionDown according to the move mode
        if (event != FragmentKeyboard.KeyboardEventEnum.UP && event != FragmentKeyboard.KeyboardEventEnum.DOWN) {
            super.handleKeyEvent(event);
        }
        switch (event) {
            case ONE:
                actionOne();
                break;
            case TWO:
                actionTwo();
                break;
            case THREE:
                actionThree();
                break;
            case FOUR:
                actionFour();
                break;
            case FIVE:
                actionFive();
                break;
            case SIX:
                actionSix();
                break;
            case SHARP:
                actionSharp();
                break;
            case UP:
                actionUp();
                break;
            case DOWN:
                actionDown();
                break;
            case MENU:
                launchMenu();
                break;
            case INFOS:
                onInfosButtonClick();
                break;
            case STAR:
                actionStar();
                break;
            case YES:
                actionYes();
                break;
            case NO:
                // Replaces this screen with the loading screen for the book list, passing the
                // first two entries of the loading message array.
                FragmentScreen fragmentListBooks = new FragmentLoadingBooks(getResources().getStringArray(R.array.garleza_audioreader_message_loading)[0], getResources().getStringArray(R.array.garleza_audioreader_message_loading)[1]);
                launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, fragmentListBooks, false);
                break;
            default:
                break;
        }
    }

    protected void onInfosButtonClick() {
        Log.d("TextBook", "infos button clicked...");
        actionLocation();
    }

    /**
     * Toggles playback: speaking pauses and shows the play label, and silence starts reading and
     * shows the pause label.
     */
    protected void actionYes() {
        if (parent.getGarlezaT2SWrapper().getGarlezaText2Speech().isSpeaking()) {
            parent.getGarlezaT2SWrapper().pause(false);
            displayPlayButton();
        } else
        {
            launchAudioTask(50, true, true, true);
            displayPauseButton();
        }
    }

    /**
     * Both modes insert an ADD bookmark at the current position. In blind mode, entry 1 of the
     * message array is spoken after setting the restore flag. Otherwise, entry 0 is shown as a
     * toast.
     */
    protected void actionOne() {
        if (parent.isBlindMode) {
            addBookmark(BOOKMARK_TYPE.ADD);
            setRestoreFlag();
            launchAudioTask(52, parent.getResources()
                    .getStringArray(R.array.garleza_audioreader_audio_mark_added)[1], true, true, ttsForced);
        } else {
            addBookmark(BOOKMARK_TYPE.ADD);
            makeToast(
                    parent.getResources().getStringArray(R.array.garleza_audioreader_audio_mark_added)[0], null);
        }
    }

    /**
     * Each of the number keys two to six selects a move mode for UP and DOWN and announces it with
     * entry 1 of its message array. The restore flag is set first, so the interrupted reading is
     * not followed by an automatic page turn.
     */
    protected void actionTwo() {
        moveMode = MOVE_MODE.STANDARD;
        setRestoreFlag();
        if (activateContentReading()) {
            launchAudioTask(52, parent.getResources()
                    .getStringArray(R.array.garleza_audioreader_read_standard)[1], true, true, ttsForced);
        }
    }

    protected void actionThree() {
        moveMode = MOVE_MODE.ONE_PAGE;
        setRestoreFlag();
        if (activateContentReading()) {
            launchAudioTask(52, parent.getResources()
                    .getStringArray(R.array.garleza_audioreader_read_by_page)[1], true, true, ttsForced);
        }
    }

    protected void actionFour() {
        moveMode = MOVE_MODE.TEN_PAGE;
        setRestoreFlag();
        if (activateContentReading()) {
            launchAudioTask(52, parent.getResources()
                    .getStringArray(R.array.garleza_audioreader_read_ten_page)[1], true, true, ttsForced);
        }
    }

    protected void actionFive() {
        moveMode = MOVE_MODE.HUNDRED_PAGE;
        setRestoreFlag();

        if (activateContentReading()) {
            launchAudioTask(52, parent.getResources()
                    .getStringArray(R.array.garleza_audioreader_read_hun_page)[1], true, true, ttsForced);
        }
    }

    protected void actionSix() {
        moveMode = MOVE_MODE.CHAPTER;
        setRestoreFlag();
        if (activateContentReading()) {
            launchAudioTask(52, parent.getResources()
                    .getStringArray(R.array.garleza_audioreader_read_chapter)[1], true, true, ttsForced);
        }
    }

    protected void actionSharp() {
        actionLocation();
    }

    protected void actionStar() {

    }

    /**
     * Non-standard modes vibrate, then move back with the target clamped at page 0. For example,
     * from global page 3 in TEN_PAGE mode the target is max(0, -7) = 0. On page 0 in ONE_PAGE mode
     * the target is the current page, so moveToPage fails and the NACK tone plays.
     */
    protected void actionUp() {
        if (moveMode != MOVE_MODE.STANDARD) vibrate();

        switch (moveMode) {
            case STANDARD:
                super.handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.UP);
                break;
            case ONE_PAGE:
                moveToPageInternal(Math.max(0, getPage(currentIndexSpine, currentIndexPage) - 1));
                break;
            case TEN_PAGE:
                moveToPageInternal(Math.max(0, getPage(currentIndexSpine, currentIndexPage) - 10));
                break;
            case HUNDRED_PAGE:
                moveToPageInternal(Math.max(0, getPage(currentIndexSpine, currentIndexPage) - 100));
                break;
            case CHAPTER:
                GarlezaAudioReaderActivity.toneGenerator.startTone(
                        ToneGenerator.TONE_PROP_BEEP);
                // Chapter moves always land on the first page of the previous non-empty section
                // and start reading when content reading is active, regardless of ttsForced.
                moveToPreviousSection(true);
                if (activateContentReading()) {
                    launchAudioTask(50, true, true, ttsForced);
                    displayPauseButton();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Gives audible feedback on whether the page changed. Only in blind mode does it also start
     * reading and switch the label to pause.
     */
    private void moveToPageInternal(final int newPage) {
        if (moveToPage(newPage)) {
            GarlezaAudioReaderActivity.toneGenerator.startTone(
                    ToneGenerator.TONE_PROP_BEEP);
        } else {
            GarlezaAudioReaderActivity.toneGenerator
                    .startTone(ToneGenerator.TONE_PROP_NACK);
        }
        if (ttsForced && activateContentReading()) {
            launchAudioTask(50, true, true, ttsForced);
            displayPauseButton();
        }
    }

    /**
     * Mirror of actionUp, clamping the target at the last page. For example, from page 115 of 120
     * in TEN_PAGE mode the target is min(119, 125) = 119.
     */
    protected void actionDown() {
        if (moveMode != MOVE_MODE.STANDARD) vibrate();
        switch (moveMode) {
            case STANDARD:
                super.handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.DOWN);
                break;
            case ONE_PAGE:
                moveToPageInternal(Math.min(totalNbPages - 1, getPage(
                        currentIndexSpine, currentIndexPage) + 1));
                break;
            case TEN_PAGE:
                moveToPageInternal(Math.min(totalNbPages - 1, getPage(
                        currentIndexSpine, currentIndexPage) + 10));
                break;
            case HUNDRED_PAGE:
                moveToPageInternal(Math.min(totalNbPages - 1, getPage(
                        currentIndexSpine, currentIndexPage) + 100));
                break;
            case CHAPTER:
                GarlezaAudioReaderActivity.toneGenerator.startTone(
                        ToneGenerator.TONE_PROP_BEEP);
                moveToNextSection();
                if (activateContentReading()) {
                    launchAudioTask(50, true, true, ttsForced);
                    displayPauseButton();
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void setTextToSpeechLanguageByPosition(int position) {
        super.setTextToSpeechLanguageByPosition(position);
        Log.e("TextBook", "position=" + position);
        // Picks a preferred-language slot by position modulo 3. For example, position 4 selects
        // slot 2, and a negative position matches no case and keeps the current values. The row is
        // updated only when both engine and language are non-empty.
        switch (position % 3) {
            case 0:
                langEn = ParametersInstance.T2S_PACKAGE_NAME_1(parent);
                langLa = ParametersInstance.T2S_LANGUAGE_1(parent);
                break;
            case 1:
                langEn = ParametersInstance.T2S_PACKAGE_NAME_2(parent);
                langLa = ParametersInstance.T2S_LANGUAGE_2(parent);
                break;
            case 2:
                langEn = ParametersInstance.T2S_PACKAGE_NAME_3(parent);
                langLa = ParametersInstance.T2S_LANGUAGE_3(parent);
                break;

            default:
                break;
        }

        if (!langEn.isEmpty() && !langLa.isEmpty()) {
            updateLanguage(langEn, langLa);
        }
    }

    /**
     * Marks the wrapper to restore speech only when something is being spoken. NavigationListener
     * checks this flag and skips its automatic page turn while it is set.
     */
    protected void setRestoreFlag() {
        if (activateUtterance()
                && parent.getGarlezaT2SWrapper().getGarlezaText2Speech()
                .isSpeaking()) {
            parent.getGarlezaT2SWrapper().setToRestore(true);
        }
    }

    /**
     * Walks the page counts until their running sum passes the target. For counts {5, 3} and
     * target 6, the first entry gives sum 5, the second gives sum 8 > 6, so the spine becomes 1
     * and the page becomes 6 + 3 - 8 = 1. It returns false for an out-of-range target, or when the
     * target is the current page in the same spine, in which case no redraw is sent.
     */
    protected boolean moveToPage(final int numPage) {

        boolean result = false;
        int indexSpine;
        int indexPage;

        if (numPage >= 0 && numPage < totalNbPages) {
            int count = 0;

            for (int i = 0; i < mapNumPage.size(); i++) {
                int key = mapNumPage.keyAt(i);

                int value = mapNumPage.get(key);

                count += value;

                if (count > numPage) {
                    indexPage = currentIndexPage;
                    indexSpine = currentIndexSpine;
                    currentIndexSpine = i;
                    currentIndexPosition = 0;
                    currentIndexPage = numPage + value - count;

                    // A different spine needs its sections loaded before redrawing, and message 1
                    // then shows the new page and may start reading.
                    if (currentIndexSpine != indexSpine) {
                        loadSections(currentIndexSpine);
                    } else if (currentIndexPage == indexPage) {
                        return result;
                    }

                    handler.sendMessage(handler.obtainMessage(1));
                    Log.e("TextBook", "moveToPage indexSpine=" + currentIndexSpine + " key=" + key
                                    + " indexPage=" + currentIndexPage
                    );

                    return true;
                }
            }
        }

        return result;
    }

    /**
     * Inverse of moveToPage: the sum of the page counts of earlier entries plus the page index.
     * For counts {5, 3}, spine 1 page 1 gives 6. It returns -1 when the spine is past the map or
     * the page is past that spine's count.
     */
    protected int getPage(final int indexSpine, final int indexPage) {
        Log.d("TextBook", "getPage BEGIN indexSpine=" + indexSpine + " indexPage=" + indexPage + " size=" + mapNumPage.size());
        if (indexSpine >= mapNumPage.size() || indexPage >= mapNumPage.get(mapNumPage.keyAt(indexSpine))) {
            return -1;
        }

        int count = 0;

        for (int i = 0; i < mapNumPage.size(); i++) {
            int key = mapNumPage.keyAt(i);

            int value = mapNumPage.get(key);

            if (i == indexSpine) {
                return count + indexPage;
            } else {
                count += value;
            }
        }


        return -1;
    }

    /**
     * Stores the current position with a 1-based book-wide page number, the subclass offset and
     * whether audio is enabled. The row id is only logged.
     */
    protected void addBookmark(final BOOKMARK_TYPE type) {
        SQLiteDatabase dbhelper = dbv2.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id_book", infos.getId());
        values.put("title", getBookmarkTitle());
        values.put("indexSpine", currentIndexSpine);
        values.put("indexPage", currentIndexPage);
        values.put("numPage", getPage(currentIndexSpine, currentIndexPage) + 1);
        values.put("offset", getOffsetPosition());
        values.put("type", type.value);
        values.put("audio_mode", isAudioEnabled() ? 1 : 0);

        long res = dbhelper.insert("bookmark", null, values);

        Log.i("TextBook", "addBookmark res=" + res);
    }

    protected void savePosition() {
        addBookmark(BOOKMARK_TYPE.LAST);
    }

    /**
     * Deletes every LAST bookmark of this book, so the position saved on pause is used once and
     * then removed on resume.
     */
    protected void deleteLastSavedPosition() {
        SQLiteDatabase dbhelper = dbv2.getWritableDatabase();

        dbhelper.delete("bookmark", "id_book=" + infos.getId() + " AND type="
                + BOOKMARK_TYPE.LAST.value, null);

    }

    /**
     * Sets a visual title like "5/120" and a spoken form built from the page, the localized "of"
     * word and the total. A -1 from getPage shows as 0.
     */
    protected void setTitleContent() {
        int page = getPage(currentIndexSpine, currentIndexPage);
        setTitle((page + 1) + "/" + totalNbPages,
                (page + 1) + " " + parent.getResources().getString(R.string.garleza_audioreader_speech_of) + " "
                        + totalNbPages, true);
    }

    protected void updateTextContent(final boolean hasActivateUtterance) {
        Log.e("TextBook", "section=" + section);
        setTitleContent();
        // Without a loaded, non-empty section the literal text "null" is shown and no cursor or
        // reading change is made.
        if (section == null || section.getSize() == 0 || section.getNbPage() == 0) {
            setTextContent("null", "null", UtilityBox.READ_MODE.PARAGRAPH);
        } else {
            // Keeps the page text in mContentMemory, resets the paragraph cursor for the new text
            // and scrolls to the top. The scroll is posted so it runs after the new text has been
            // laid out.
            final String text = section.getText(currentIndexPage);

            mContentMemory = text;
            setTextContent(text, text, UtilityBox.READ_MODE.PARAGRAPH);
            setParagraphCursor();
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            });

            if (hasActivateUtterance && activateContentReading()) {
                launchAudioTask(50, true, true, ttsForced);
                displayPauseButton();
            }
        }
    }

    protected void updateTextContentLight() {
        updateTextContent(false);
    }

    /**
     * Steps back one spine at a time, skipping sections that are empty or fail to load, down to
     * spine 0. For example, from spine 3 with spines 2 and 1 empty, it loads 2, 1 and 0. If spine
     * 0 is empty too, the original spine is loaded again. The redraw is always sent.
     */
    protected void moveToPreviousSection(final boolean resetPosition) {
        int indexTmp = currentIndexSpine;
        currentIndexPosition = 0;
        resetAction(resetPosition);
        do {
            currentIndexSpine = Math.max(0, currentIndexSpine - 1);
            loadSections(currentIndexSpine);
        } while (currentIndexSpine > 0
                && (section == null || section.getSize() == 0));
        if (section == null || section.getSize() == 0) {
            currentIndexSpine = indexTmp;
            loadSections(currentIndexSpine);
        }
        Log.i("TextBook", "page=" + currentIndexPage + " spine="
                + currentIndexSpine);
        handler.sendMessage(handler.obtainMessage(1));
    }

    /**
     * @param resetPosition true to go to the first page, false to go to the last page of the current section
     */
    protected void resetAction(boolean resetPosition) {
        if (resetPosition) {
            currentIndexPage = 0;
        } else {
            currentIndexPage = Math.max(0, section != null ? section.getNbPage() - 1 : 0);
        }
    }

    /**
     * Forward counterpart of moveToPreviousSection, bounded by getMaxSpineIndex and always
     * starting at page 0. When every later section is empty, the original spine is restored.
     */
    protected void moveToNextSection() {

        final int maxIndex = getMaxSpineIndex();
        final int indexTmp = currentIndexSpine;
        currentIndexPosition = 0;
        currentIndexPage = 0;

        do {
            currentIndexSpine = Math.min(currentIndexSpine + 1, maxIndex);
            loadSections(currentIndexSpine);
        } while (currentIndexSpine < maxIndex
                && (section == null || section.getSize() == 0));
        if (section == null || section.getSize() == 0) {
            currentIndexSpine = indexTmp;
            loadSections(currentIndexSpine);
        }
        Log.i("TextBook", "page=" + currentIndexPage + " spine="
                + currentIndexSpine);
        handler.sendMessage(handler.obtainMessage(1));
    }

    /**
     * Starts at the current spine and moves forward past empty sections without returning. It
     * sends no redraw message, because onCreateView sends one after this runs from onCreate.
     */
    protected void moveToFirstSection() {
        begining = false;

        final int maxIndex = getMaxSpineIndex();
        currentIndexPage = 0;
        currentIndexPosition = 0;
        loadSections(currentIndexSpine);

        while (currentIndexSpine < maxIndex
                && (section == null || section.getSize() == 0)) {
            currentIndexSpine = Math.min(currentIndexSpine + 1, maxIndex);
            loadSections(currentIndexSpine);
        }

        Log.i("TextBook", "page=" + currentIndexPage + " spine="
                + currentIndexSpine);
    }

    protected void initSectionInfos() {
        if (begining) {
            moveToFirstSection();
        } else {
            loadSections(currentIndexSpine);
        }
    }

    /**
     * Stores an action that onResume runs each time the fragment resumes, until it is replaced.
     */
    public void setActionRegister(AudioBook.OnActionRegister onActionRegister) {
        mActionRegistered = onActionRegister;
    }

    protected void refreshPlayPauseButtonState() {
        if (parent.getGarlezaT2SWrapper().getGarlezaText2Speech().isSpeaking()) {
            displayPauseButton();
        } else {
            displayPlayButton();
        }
    }
    /**
     * Label changes are posted to the UI thread, because these methods are also called from
     * handler messages and speech callbacks. Nothing changes in blind mode.
     */
    protected void displayPlayButton() {
        if (!isBlindMode()){
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setNavKeyboardCustomLabelForKey(FragmentKeyboard.KeyboardEventEnum.YES, "\ue04c");
                }
            });
        }
    }

    protected void displayPauseButton() {
        if (!isBlindMode()){
            parent.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setNavKeyboardCustomLabelForKey(FragmentKeyboard.KeyboardEventEnum.YES, "\ue04d");
                }
            });
        }
    }

    @Override
    public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {

        // Six keys are defined, and YES starts with the same label displayPlayButton sets, so the
        // button matches the not-speaking state until refreshPlayPauseButtonState runs.
        return new FragmentKeyboard.NavigationKeyboardBuilder()
                .addKey(FragmentKeyboard.KeyboardEventEnum.UP,
                        "\ue04a").addKey(FragmentKeyboard.KeyboardEventEnum.YES, "\ue04c")
                .addKey(FragmentKeyboard.KeyboardEventEnum.DOWN, "\ue04f")
                .addKey(FragmentKeyboard.KeyboardEventEnum.SHARP, "?")
                .addKey(FragmentKeyboard.KeyboardEventEnum.MENU).addKey(FragmentKeyboard.KeyboardEventEnum.ONE,
                        "\ue05c")
                .buildAsList();
    }
}
