/*
 * Base input-method service that shows a zoom keyboard: onCreate builds the keyboard options,
 * installs this service as the keyboard's listener and a nested client interface as its view of
 * the editor text, then creates the manager that owns the view. Each time an editor starts, its
 * input type picks the layouts, capitalization rule, key swap rules and whether candidates show.
 * Keyboard callbacks become input-connection calls that commit text, delete, run the editor action
 * or replace the word around the cursor with a suggestion. Editor-side events are passed back as
 * data-changed notifications, and subclasses customize through the protected hooks.
 */
package com.garleza.ime;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.text.InputType;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.google.android.voiceime.VoiceRecognitionTrigger;
import com.garleza.ui.zoomkeyboard.CapitalizeRule;
import com.garleza.ui.zoomkeyboard.ZoomKeyboardClientInterface;
import com.garleza.ui.zoomkeyboard.ZoomKeyboardKey;
import com.garleza.ui.zoomkeyboard.ZoomKeyboardLayout;
import com.garleza.ui.zoomkeyboard.ZoomKeyboardListener;
import com.garleza.ui.zoomkeyboard.ZoomKeyboardManager;
import com.garleza.ui.zoomkeyboard.ZoomKeyboardOptions;
import com.garleza.ui.zoomkeyboard.ZoomKeyboardPopupMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public abstract class AbstractZoomKeyboardInputMethodService extends InputMethodService implements ZoomKeyboardListener.MainListener {

    // Constants
    private static final String TAG = AbstractZoomKeyboardInputMethodService.class.getSimpleName();

    // Data
    protected ZoomKeyboardManager zoomKeyboardManager = null;
    /**
     * Created in onCreate; only onStartInputView and the voice-typing custom key use it.
     */
    protected VoiceRecognitionTrigger voiceRecognitionTrigger = null;
    /**
     * Kept with its concrete type, besides being installed in the options, so onSuggestedText can
     * call getCurrentWordAndCursorPosition, which this nested class declares.
     */
    protected DefaultImeKeyboardClientInterface imeKeyboardClientInterface = null;

    // ================================================================
    // Constructor & Destructor
    // ================================================================

    @Override
    public void onCreate() {
        super.onCreate();
        ZoomKeyboardOptions mainOptions = ZoomKeyboardOptions.getDefault(getBaseContext());
        mainOptions.setListener(new ZoomKeyboardListener(this));
        imeKeyboardClientInterface = new DefaultImeKeyboardClientInterface();
        mainOptions.setClientInterface(imeKeyboardClientInterface);
        // The subclass hook runs after the listener and client interface are set, so an override
        // sees them and may replace them. It also runs before the manager is built, since the
        // manager receives the options at construction.
        prepareZoomKeyboardOptions(mainOptions);
        zoomKeyboardManager = new ZoomKeyboardManager(getBaseContext(), mainOptions);
        // The service's own candidates area stays hidden; whether suggestions show is instead a
        // keyboard option set per editor in applyRecommendedOptions.
        setCandidatesViewShown(false);
        voiceRecognitionTrigger = new VoiceRecognitionTrigger(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        zoomKeyboardManager.release();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        zoomKeyboardManager.refreshUi();
    }

    // ================================================================
    // LifeCycle
    // ================================================================

    @Override
    public View onCreateInputView() {
        // The manager keeps one view for the life of the service, and a view can have only one
        // parent. It is therefore detached from whatever window held it before being returned
        // again; adding a view that still has a parent throws IllegalStateException.
        if ((zoomKeyboardManager.getView().getParent() != null) && (zoomKeyboardManager.getView().getParent() instanceof ViewGroup)) {
            ((ViewGroup) zoomKeyboardManager.getView().getParent()).removeView(zoomKeyboardManager.getView());
        }
        return zoomKeyboardManager.getView();
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        // With no editor info nothing is reconfigured, and the keyboard keeps its previous layouts
        // and options.
        if (info != null) {
            ZoomKeyboardOptions keyboardOptions = zoomKeyboardManager.getOptions();
            ZoomKeyboardClientInterface keyboardClientInterface = keyboardOptions.getClientInterface();
            // Layouts are built first from the editor's input class, but they are installed only
            // after the options below have been applied.
            List<ZoomKeyboardLayout> availableKeyboards = buildAvailableKeyboards(info);
            switch (info.inputType & InputType.TYPE_MASK_CLASS) {
                case InputType.TYPE_CLASS_TEXT:
                    // Only the flag bits are tested, and the checks run in priority order: a field
                    // with both CAP_WORDS and CAP_SENTENCES gets EACH_SENTENCES, and
                    // CAP_CHARACTERS beats both. A class this switch does not match, such as
                    // TYPE_NULL, leaves the previous rule in place.
                    boolean capsOnly = ((info.inputType & InputType.TYPE_MASK_FLAGS & InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS) > 0);
                    boolean capSentences = ((info.inputType & InputType.TYPE_MASK_FLAGS & InputType.TYPE_TEXT_FLAG_CAP_SENTENCES) > 0);
                    boolean capWords = ((info.inputType & InputType.TYPE_MASK_FLAGS & InputType.TYPE_TEXT_FLAG_CAP_WORDS) > 0);
                    CapitalizeRule capitalizeRule = CapitalizeRule.NONE;
                    if (capsOnly) {
                        capitalizeRule = CapitalizeRule.ALWAYS_UPPER;
                    } else if (capSentences) {
                        capitalizeRule = CapitalizeRule.EACH_SENTENCES;
                    } else if (capWords) {
                        capitalizeRule = CapitalizeRule.EACH_WORDS;
                    }
                    keyboardClientInterface.setCapitalizeRule(capitalizeRule);
                    break;
                case InputType.TYPE_CLASS_NUMBER:
                    keyboardClientInterface.setCapitalizeRule(CapitalizeRule.NONE);
                    break;
                case InputType.TYPE_CLASS_PHONE:
                    keyboardClientInterface.setCapitalizeRule(CapitalizeRule.NONE);
                    break;
                case InputType.TYPE_CLASS_DATETIME:
                    keyboardClientInterface.setCapitalizeRule(CapitalizeRule.NONE);
                    break;
            }
            if (voiceRecognitionTrigger != null) {
                voiceRecognitionTrigger.onStartInputView();
            }
            // The options object was fetched from the manager and changed in place, both here and
            // through its client interface. It is then set back before the layouts, and
            // notifyDataInvalidated comes last, once the new configuration is in place.
            applyRecommendedOptions(info, keyboardOptions);
            zoomKeyboardManager.setOptions(keyboardOptions);
            zoomKeyboardManager.setAvailableKeyboards(availableKeyboards);
            keyboardClientInterface.notifyDataInvalidated();
        }
    }

    @Override
    public void onFinishInput() {
        super.onFinishInput();
        // The manager is released whenever input finishes or the window hides, not only in
        // onDestroy; onStartInputView sets options and layouts again for the next editor.
        zoomKeyboardManager.release();
    }

    @Override
    public void onWindowHidden() {
        super.onWindowHidden();
        zoomKeyboardManager.release();
    }

    @Override
    public void onUpdateCursor(Rect newCursor) {
        super.onUpdateCursor(newCursor);
        // Cursor, selection, key and extracted-text callbacks all let the base class run first and
        // then send notifyDataChanged, so the keyboard learns that the text around the cursor may
        // have changed.
        zoomKeyboardManager.getClientInterface().notifyDataChanged();
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        zoomKeyboardManager.getClientInterface().notifyDataChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = super.onKeyDown(keyCode, event);
        zoomKeyboardManager.getClientInterface().notifyDataChanged();
        // The base class result is returned unchanged, so the notification never affects whether
        // the key counts as handled.
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = super.onKeyUp(keyCode, event);
        zoomKeyboardManager.getClientInterface().notifyDataChanged();
        return result;
    }

    @Override
    public void onExtractedCursorMovement(int dx, int dy) {
        super.onExtractedCursorMovement(dx, dy);
        zoomKeyboardManager.getClientInterface().notifyDataChanged();
    }

    @Override
    public void onExtractedSelectionChanged(int start, int end) {
        super.onExtractedSelectionChanged(start, end);
        zoomKeyboardManager.getClientInterface().notifyDataChanged();
    }

    // ================================================================
    // Assemblies
    // ================================================================

    @Override
    public void onText(CharSequence text) {
        if (getCurrentInputConnection() != null) {
            // With flags 0 the selection comes back as plain text, or null when nothing is
            // selected; null is mapped to an empty string.
            CharSequence selectedText = getCurrentInputConnection().getSelectedText(0);
            String currentSelectedText = (selectedText != null) ? selectedText.toString() : "";
            // A newCursorPosition of 1 leaves the cursor right after the inserted text. Setting
            // composing text and then finishing it commits the text as ordinary, non-composing
            // input.
            int newCursorPosition = 1;
            if (!currentSelectedText.isEmpty()) {
                newCursorPosition = text.length();
            }
            getCurrentInputConnection().setComposingText(text, newCursorPosition);
            getCurrentInputConnection().finishComposingText();
            zoomKeyboardManager.getClientInterface().notifyDataChanged();
        }
    }

    @Override
    public void onPressDel() {
        if (getCurrentInputConnection() != null) {
            // Deletes one character before the cursor and none after it.
            getCurrentInputConnection().deleteSurroundingText(1, 0);
            zoomKeyboardManager.getClientInterface().notifyDataChanged();
        }
    }

    @Override
    public void onPressCancel() {
    }

    @Override
    public void onPressDone() {
        if ((getCurrentInputConnection() != null) && (getCurrentInputEditorInfo() != null)) {
            EditorInfo editorInfo = getCurrentInputEditorInfo();
            // A custom action label means the editor defined its own action, so its actionId is
            // sent. Otherwise only the IME_MASK_ACTION bits of imeOptions are used:
            // IME_ACTION_SEARCH combined with IME_FLAG_NO_EXTRACT_UI sends IME_ACTION_SEARCH.
            int editorAction = (editorInfo.actionLabel != null) ? editorInfo.actionId : (editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION);
            getCurrentInputConnection().performEditorAction(editorAction);
        }
    }

    @Override
    public void onSuggestedText(String text) {
        // The suggestion is applied only if the client interface has already cached a word pair;
        // this method does not build one, so with no cached pair the suggestion is dropped.
        if ((getCurrentInputConnection() != null) && (imeKeyboardClientInterface != null)
                && (imeKeyboardClientInterface.getCurrentWordAndCursorPosition() != null)) {
            if (text != null) {
                Pair<String, Integer> currentWordAndCursorPosition = imeKeyboardClientInterface.getCurrentWordAndCursorPosition();
                // The whole current word around the cursor is removed before the suggestion is
                // inserted. For the word "hello" with the cursor after "hel" the pair is ("hello",
                // 3), so 3 characters go on the left and 2 on the right.
                int leftDeleteLength = currentWordAndCursorPosition.second;
                int rightDeleteLength = currentWordAndCursorPosition.first.length() - currentWordAndCursorPosition.second;
                getCurrentInputConnection().deleteSurroundingText(leftDeleteLength, rightDeleteLength);
                onText(text);
            }
        }
    }

    @Override
    public void onPressCustomKey(ZoomKeyboardKey zoomKeyboardKey) {
        // -8: voice typing key
        if ((zoomKeyboardKey != null) && (zoomKeyboardKey.primaryCode == -8)) {
            Locale keyboardLanguage = getKeyboardLanguage();
            // Only the locale's language code is passed, or null when no locale is returned.
            String voiceInputLanguage = (keyboardLanguage != null ? keyboardLanguage.getLanguage() : null);
            voiceRecognitionTrigger.startVoiceRecognition(voiceInputLanguage);
        }
    }

    @Override
    public void onLongPressCustomKey(ZoomKeyboardKey zoomKeyboardKey, boolean firstPress) {
        // Acts only on the first long-press callback for the key with code -2. The default
        // buildSettingsActivityIntent returns null, so nothing opens unless a subclass supplies an
        // intent.
        if ((zoomKeyboardKey != null) && (zoomKeyboardKey.primaryCode == -2) && (firstPress)) {
            Intent imeSettingsIntent = buildSettingsActivityIntent();
            if (imeSettingsIntent != null) {
                try {
                    // A missing activity is logged and otherwise ignored.
                    getBaseContext().startActivity(imeSettingsIntent);
                } catch (ActivityNotFoundException ex) {
                    Log.e(TAG, "ActivityNotFoundException", ex);
                }
            }
        }
    }

    // ================================================================
    // Non used call backs
    // ================================================================

    @Override
    public void onPressShift() {
    }

    @Override
    public void onPressAlt() {
    }

    @Override
    public void onPressMode() {
    }

    @Override
    public void onPopupModePreloaded(ZoomKeyboardPopupMode mode) {
    }

    @Override
    public void onPopupModeChanged(ZoomKeyboardPopupMode mode) {
    }

    @Override
    public void onKeyboardLayoutChanged(ZoomKeyboardLayout keyboardLayout) {
    }

    // ================================================================
    // Protected Assemblies
    // ================================================================

    /**
     * Called to have the IME generate its available keyboards.
     *
     * @param info
     * @return
     */
    protected List<ZoomKeyboardLayout> buildAvailableKeyboards(EditorInfo info) {
        List<ZoomKeyboardLayout> availableKeyboards;
        int alphabeticKeyboardIndex = 0;
        switch (info.inputType & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_CLASS_NUMBER:
            case InputType.TYPE_CLASS_DATETIME:
                // Collections.singletonList is immutable, so nothing can add to these
                // single-layout lists, and numeric and phone layouts never receive key swap rules.
                availableKeyboards = Collections.singletonList(new ZoomKeyboardLayout(ZoomKeyboardLayout.Predefined.Numeric));
                break;
            case InputType.TYPE_CLASS_PHONE:
                availableKeyboards = Collections.singletonList(new ZoomKeyboardLayout(ZoomKeyboardLayout.Predefined.ComposeNumber));
                break;
            case InputType.TYPE_CLASS_TEXT:
            default:
                // Text input and any class not listed above, including TYPE_NULL, get the default
                // alphabetic layouts for the keyboard language plus swap rules. Index 0 is treated
                // as the alphabetic layout.
                availableKeyboards = ZoomKeyboardManager.getDefaultAlphabeticKeyboards(getBaseContext(), getKeyboardLanguage());
                applyRecommendedKeySwapRules(info, availableKeyboards, alphabeticKeyboardIndex);
                break;
        }
        return availableKeyboards;
    }

    /**
     * Called to apply the default rules regarding the key swapping.
     *
     * @param info
     * @param alphabeticKeyboardIndex
     */
    protected void applyRecommendedKeySwapRules(EditorInfo info, List<ZoomKeyboardLayout> availableKeyboards, int alphabeticKeyboardIndex) {
        if ((info != null) && (availableKeyboards != null)) {
            // Either multi-line flag adds DOT_TO_NEWLINE, but only to the layout at the given
            // index; an index outside the list is skipped.
            boolean isMultiline = ((info.inputType & InputType.TYPE_MASK_FLAGS & InputType.TYPE_TEXT_FLAG_MULTI_LINE) > 0);
            boolean isMultilineFullScreen = ((info.inputType & InputType.TYPE_MASK_FLAGS & InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE) > 0);
            if (isMultiline || isMultilineFullScreen) {
                if ((alphabeticKeyboardIndex >= 0) && (alphabeticKeyboardIndex < availableKeyboards.size())) {
                    ZoomKeyboardLayout alphabeticKeyboard = availableKeyboards.get(alphabeticKeyboardIndex);
                    alphabeticKeyboard.addKeySwapRule(ZoomKeyboardLayout.KeySwapRule.DOT_TO_NEWLINE);
                }
            }
            // Variation rules go to every layout in the list: an email field gets
            // VOICETYPING_TO_AT and VOICETYPING_TO_DOTCOM, a URI field gets VOICETYPING_TO_SLASH
            // and VOICETYPING_TO_DOTCOM, and any other variation gets none.
            List<ZoomKeyboardLayout.KeySwapRule> defaultRules = new ArrayList<>();
            switch (info.inputType & InputType.TYPE_MASK_VARIATION) {
                case InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS:
                case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
                    defaultRules.add(ZoomKeyboardLayout.KeySwapRule.VOICETYPING_TO_AT);
                    defaultRules.add(ZoomKeyboardLayout.KeySwapRule.VOICETYPING_TO_DOTCOM);
                    break;
                case InputType.TYPE_TEXT_VARIATION_URI:
                    defaultRules.add(ZoomKeyboardLayout.KeySwapRule.VOICETYPING_TO_SLASH);
                    defaultRules.add(ZoomKeyboardLayout.KeySwapRule.VOICETYPING_TO_DOTCOM);
                    break;
            }
            for (ZoomKeyboardLayout zoomKeyboardLayout : availableKeyboards) {
                for (ZoomKeyboardLayout.KeySwapRule keySwapRule : defaultRules) {
                    zoomKeyboardLayout.addKeySwapRule(keySwapRule);
                }
            }
        }
    }

    /**
     * Called to apply the default rules regarding the options.
     *
     * @param info
     */
    protected void applyRecommendedOptions(EditorInfo info, ZoomKeyboardOptions currentOptions) {
        // Candidates are hidden for password, email and URI variations and shown for everything
        // else. The option is set either way, so a value from the previous editor never carries
        // over.
        switch (info.inputType & InputType.TYPE_MASK_VARIATION) {
            case InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD:
            case InputType.TYPE_TEXT_VARIATION_PASSWORD:
            case InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS:
            case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
            case InputType.TYPE_TEXT_VARIATION_URI:
                currentOptions.setCandidatesViewShown(false);
                break;
            default:
                currentOptions.setCandidatesViewShown(true);
                break;
        }
    }

    /**
     * Allow the implementation to change the default IME options.
     *
     * @param options
     */
    protected void prepareZoomKeyboardOptions(ZoomKeyboardOptions options) {
    }

    /**
     * Return the Locale used for the keyboard layouts and voice typing.
     *
     * @return
     */
    protected Locale getKeyboardLanguage() {
        // Uses the JVM default locale at the time of each call; this one value drives both the
        // alphabetic layouts and the voice-typing language.
        return Locale.getDefault();
    }

    /**
     * Build the Settings Activity Intent to use. Make sure the intent built is starting a new task if needed properly.
     *
     * @return the settings activity intent to open or NULL if not used.
     */
    protected Intent buildSettingsActivityIntent() {
        return null;
    }

    // ================================================================
    // Inner Classes
    // ================================================================

    /**
     * Basic ZoomKeyboardClientInterface that allow insertion in supporting text editors, facilitating other IMEs.
     */
    protected class DefaultImeKeyboardClientInterface extends ZoomKeyboardClientInterface {
        /**
         * Cached pair of the word around the cursor and the cursor's offset within that word. Null
         * means it has not been built yet or was cleared; getText and getCursorPosition rebuild it
         * lazily.
         */
        protected Pair<String, Integer> currentWordAndCursorPosition = null;

        public Pair<String, Integer> getCurrentWordAndCursorPosition() {
            return currentWordAndCursorPosition;
        }

        /**
         * Asks the input connection for one more character per round until fewer come back than
         * were requested (start or end of the text) or a space appears. Each round is a separate
         * call, and only the space character bounds a word, so tabs and newlines are scanned
         * through.
         */
        protected void buildCurrentWordAndCursorPosition() {
            if (getCurrentInputConnection() != null) {
                int leftSizeLength = 0;
                int rightSizeLenth = 0;
                String leftSizeText = "";
                String rightSizeText = "";

                // grab text before cursor
                do {
                    leftSizeText = "" + getCurrentInputConnection().getTextBeforeCursor(leftSizeLength + 1, 0);
                    leftSizeLength++;
                } while ((leftSizeText.length() == leftSizeLength) && (!leftSizeText.contains(" ")));
                // The loop stops once a space has been pulled in at the front, so that space is
                // dropped. The counter ends one past the characters kept, and decrementing it
                // gives the offset: for "say hel|lo" the rounds return "l", "el", "hel", " hel",
                // leaving "hel" and offset 3.
                if (leftSizeText.startsWith(" ")) {
                    leftSizeText = leftSizeText.substring(1);
                }
                leftSizeLength--;

                // grab text after cursor
                do {
                    rightSizeText = "" + getCurrentInputConnection().getTextAfterCursor(rightSizeLenth + 1, 0);
                    rightSizeLenth++;
                } while ((rightSizeText.length() == rightSizeLenth) && (!rightSizeText.contains(" ")));

                // Any trailing space on the right is kept in the text and then removed by trim, so
                // "hel" joined with "lo " gives "hello".
                currentWordAndCursorPosition = new Pair<>((leftSizeText + rightSizeText).trim(), leftSizeLength);
            } else {
                currentWordAndCursorPosition = null;
            }
        }

        @Override
        public void onDataChanged() {
            // Clearing the pair here makes the next getText or getCursorPosition rebuild it from
            // the editor.
            super.onDataChanged();
            // clear the current buffer.
            currentWordAndCursorPosition = null;
        }

        @Override
        public String getText() {
            if (currentWordAndCursorPosition == null) {
                buildCurrentWordAndCursorPosition();
            }
            // With no input connection the build leaves the pair null, so the word falls back to
            // an empty string and the offset to 0.
            return (currentWordAndCursorPosition != null) ? currentWordAndCursorPosition.first : "";
        }

        @Override
        public String getTextBeforeCursor(int beforeLength) {
            return (getCurrentInputConnection() != null) ? "" + getCurrentInputConnection().getTextBeforeCursor(beforeLength, 0) : "";
        }

        @Override
        public int getCursorPosition() {
            if (currentWordAndCursorPosition == null) {
                buildCurrentWordAndCursorPosition();
            }
            return (currentWordAndCursorPosition != null) ? currentWordAndCursorPosition.second : 0;
        }
    }

}
