/*
 * Builds a horizontal strip of three equal-width, tappable text cells that show spelling
 * suggestions for the word at the cursor. The strip is visible, and a spell checker session is
 * opened, only when options are set, the options ask for the candidates view, and a keyboard
 * language is set. Text changes reach it through the client interface's listener, which sends the
 * word under the cursor to the session. The session's asynchronous callback flattens the
 * suggestions and fills the cells. Tapping a cell passes its tag to the options' base listener.
 * When the session is missing, the middle cell shows an error message instead.
 */
package com.garleza.ui.zoomkeyboard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextInfo;
import android.view.textservice.TextServicesManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garleza.ui.zoomkeyboard.utils.AnimationUtils;
import com.garleza.ui.zoomkeyboard.utils.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

class ZoomKeyboardCandidatesView {

    /**
     * Tag placed on the middle cell while the error message is shown; updateView and the click
     * listener compare cell tags against it to pick the error colors and the null suggestion
     * callback.
     */
    protected static final Integer ERROR_MESSAGE_RES_ID = R.string.tcv_zoomkeyboard_spellcheck_error_shortmessage;

    protected Context context = null;
    protected LinearLayout viewContainer = null;
    protected TextView[] candidatesViews = null;
    protected SpellCheckerSession spellCheckerSession = null;
    protected CandidatesViewDataChangedListener dataChangedListener = null;
    protected CandidatesViewSpellCheckListener spellCheckListener = null;
    /**
     * Last word sent to the spell checker, so repeated change events for the same word do not
     * trigger a new request; it is cleared on invalidation.
     */
    protected String previousSpellCheckedWord = null;
    protected ZoomKeyboardOptions options = null;
    /**
     * Built by updateView from the theme and null until the strip is first styled, which is why
     * the reset and error paths check them before applying.
     */
    protected ColorStateList originalTextColor = null, errorTextColor = null;
    protected Locale currentKeyboardLanguage = null;

    public ZoomKeyboardCandidatesView(Context context) {
        super();

        this.context = context;

        this.viewContainer = new LinearLayout(context);
        LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        this.viewContainer.setLayoutParams(containerLayoutParams);
        this.viewContainer.setLayoutTransition(AnimationUtils.getNonChangingLayoutTransition());
        this.viewContainer.setOrientation(LinearLayout.HORIZONTAL);
        this.candidatesViews = new TextView[3];
        LinearLayout.LayoutParams candidateViewLayoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Every cell gets weight 1 with the same parameters, so each takes an equal third of the
        // strip's width.
        candidateViewLayoutParam.weight = 1;
        for (int i = 0; i < candidatesViews.length; i++) {
            candidatesViews[i] = new TextView(context);
            candidatesViews[i].setTypeface(Typeface.DEFAULT_BOLD);
            candidatesViews[i].setSingleLine();
            candidatesViews[i].setGravity(Gravity.CENTER);
            candidatesViews[i].setOnClickListener(new OnCandidateViewClickedListener());
            this.viewContainer.addView(candidatesViews[i], candidateViewLayoutParam);
        }

        this.dataChangedListener = new CandidatesViewDataChangedListener();
        this.spellCheckListener = new CandidatesViewSpellCheckListener();

        // Options are still null here, so this only hides the strip until setOptions is called.
        updateView();
    }

    public Context getContext() {
        return context;
    }

    public LinearLayout getView() {
        return viewContainer;
    }

    public ZoomKeyboardOptions getOptions() {
        return options;
    }


    /**
     * Registers the data listener on the client interface, whose HashSet keeps a repeated
     * registration of the same listener from being added twice, then restyles the strip.
     */
    public void setOptions(ZoomKeyboardOptions options) {
        this.options = options;

        if (options.getClientInterface() != null) {
            options.getClientInterface().addDataChangedListener(dataChangedListener);
        }

        // The candidates flag decides whether a session is needed; it is only rebuilt here when
        // that need changed, so setting the same options again keeps the open session.
        if (isSpellCheckEnabled() != (spellCheckerSession != null)) {
            updateSpellCheckerSession();
        }
        this.updateView();
    }

    /**
     * The session is always rebuilt, because its locale is fixed when it is opened; a null
     * language disables suggestions and hides the strip.
     */
    public void setCurrentKeyboardLanguage(Locale currentKeyboardLanguage) {
        this.currentKeyboardLanguage = currentKeyboardLanguage;
        updateSpellCheckerSession();
        updateView();
    }

    public void updateView() {
        if (isSpellCheckEnabled() &&
                this.getOptions() != null) {
            viewContainer.setVisibility(View.VISIBLE);

            ZoomKeyboardTheme zoomKeyboardTheme = this.getOptions().getZoomKeyboardTheme();

            // The suggestions use a quarter of the keyboard text size dimension, applied in raw
            // pixels.
            float textSize = getContext().getResources().getDimension(R.dimen.tcv_zoomkeyboard_textsize) * 0.25f;

            originalTextColor = zoomKeyboardTheme.getDefaultKeyTheme().getTextColor();
            int errorColor = zoomKeyboardTheme.getDefaultKeyTheme().getHighlightKeyTheme().getTextColor();;
            // Error text uses the highlight key color when selected or pressed, and pure red in
            // every other state.
            errorTextColor = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_selected},
                            new int[]{android.R.attr.state_pressed},
                            new int[]{}
                    },
                    new int[]{
                            errorColor,
                            errorColor,
                            Color.rgb(255, 0, 0)
                    }
            );

            for (TextView candidatesView : candidatesViews) {
                candidatesView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                // Keeps the error cell in error colors when the theme is reapplied.
                candidatesView.setTextColor(candidatesView.getTag() == ERROR_MESSAGE_RES_ID ? errorTextColor : originalTextColor);
                candidatesView.setBackground(zoomKeyboardTheme.getDefaultKeyTheme().buildDrawable());
            }
        } else {
            viewContainer.setVisibility(View.GONE);
        }
    }

    protected boolean isSpellCheckEnabled() {
        return this.getOptions() != null &&
                this.getOptions().isCandidatesViewShown() &&
                currentKeyboardLanguage != null;
    }

    /**
     * Closes any existing session first, so at most one is open. When enabled, it opens a new one
     * for the current language, ignoring the service's own language setting, and clears the cells.
     * If the platform returns no session, for example when no spell checker is available, the
     * setCandidates call shows the error message.
     */
    protected void updateSpellCheckerSession() {
        if (spellCheckerSession != null) {
            spellCheckerSession.close();
        }
        if (isSpellCheckEnabled()) {
            TextServicesManager textServicesManager =
                    (TextServicesManager) context.getSystemService(Context.TEXT_SERVICES_MANAGER_SERVICE);
            spellCheckerSession = textServicesManager.newSpellCheckerSession(
                    null /*bundle*/,
                    currentKeyboardLanguage,
                    spellCheckListener,
                    false /*referToSpellCheckerLanguageSettings*/
            );
            setCandidates(null);
        } else {
            spellCheckerSession = null;
        }
    }

    /**
     * Always blanks all cells first; while disabled they stay blank, otherwise they get the words
     * or, without a session, the error message.
     */
    protected void setCandidates(List<String> words) {
        resetCandidatesView();

        if (isSpellCheckEnabled()) {
            if (spellCheckerSession != null) {
                realSetCandidates(words);
            } else {
                setError();
            }
        }
    }

    protected void resetCandidatesView() {
        for (TextView candidateView : candidatesViews) {
            candidateView.setText("");
            candidateView.setTag(null);
            candidateView.setTextScaleX(1.0f);
            if (originalTextColor != null) {
                candidateView.setTextColor(originalTextColor);
            }
        }
    }

    /**
     * Fills cells left to right with at most three words. A null or empty word leaves its cell
     * blank and untagged, so tapping it does nothing. The tag holds the word that a click sends.
     */
    protected void realSetCandidates(List<String> words) {
        if (words != null) {
            int candidatesCount = Math.min(words.size(), candidatesViews.length);

            for (int i = 0; i < candidatesCount; i++) {
                String word = words.get(i);
                if (word != null && !word.isEmpty()) {
                    candidatesViews[i].setText(word);
                    candidatesViews[i].setTag(word);
                    float measuredText = candidatesViews[i].getPaint().measureText(word, 0, word.length());
                    // Shrinks wide words horizontally so they fit with about 5% spare. For
                    // example, a 190 px text in a 190 px cell gives 190 / 0.95 = 200, so the scale
                    // is 190 / 200 = 0.95.
                    if (candidatesViews[i].getMeasuredWidth() < (measuredText / 0.95f)) {
                        candidatesViews[i].setTextScaleX(((float) candidatesViews[i].getMeasuredWidth() + 0.f) / (measuredText / 0.95f));
                    }
                }
            }
        }
    }

    /**
     * Shows the message in the middle cell, with blanks on each side. It then replaces that cell's
     * string tag with the resource id, so a click reports null rather than the message text.
     */
    protected void setError() {
        realSetCandidates(Arrays.asList(
                "",
                getContext().getString(ERROR_MESSAGE_RES_ID),
                ""
        ));

        if (candidatesViews != null && candidatesViews.length > 1) {
            candidatesViews[1].setTag(ERROR_MESSAGE_RES_ID);
            if (errorTextColor != null) {
                candidatesViews[1].setTextColor(errorTextColor);
            }
        }
    }

    protected class CandidatesViewDataChangedListener implements ZoomKeyboardClientInterface.DataChangedListener {
        @Override
        public void onDataInvalidated() {
            // Forgetting the last word makes the same word be checked again on the next change.
            previousSpellCheckedWord = null;
            setCandidates(null);
        }

        @Override
        public void onDataChanged(String currentText, String textBeforeCursor, int cursorPosition) {
            if (isSpellCheckEnabled()) {
                if (currentText != null) {
                    if (spellCheckerSession != null) {
                        String wordOnCursor = TextUtils.findWordOnCursor(currentText, cursorPosition);
                        if (wordOnCursor.isEmpty()) {
                            setCandidates(null);
                        } else if (previousSpellCheckedWord == null || !previousSpellCheckedWord.equals(wordOnCursor)) {
                            // The request is asynchronous; results arrive in
                            // onGetSentenceSuggestions, with up to three suggestions per word to
                            // match the three cells.
                            spellCheckerSession.getSentenceSuggestions(new TextInfo[]{new TextInfo(wordOnCursor)}, 3);
                        }
                        // Also stored when empty, so moving back onto the previous word afterwards
                        // sends a fresh request.
                        previousSpellCheckedWord = wordOnCursor;
                    } else {
                        setCandidates(null);
                    }
                }
            }
        }
    }

    /**
     * Only sentence-level results are handled, since the data listener requests only sentence
     * suggestions.
     */
    protected class CandidatesViewSpellCheckListener implements SpellCheckerSession.SpellCheckerSessionListener{

        @Override
        public void onGetSuggestions(SuggestionsInfo[] results) {
           //nothing
        }

        @Override
        public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] results) {
            // A null or empty result array leaves the cells unchanged.
            if (results != null && results.length > 0) {
                List<String> candidatesList = new ArrayList<>();
                // Flattens every suggestion of every segment of the first result in order; only
                // the first three are shown.
                if (results[0] != null) {
                    //first element => current word
                    for (int i = 0; i < results[0].getSuggestionsCount(); i++) {
                        if (results[0].getSuggestionsInfoAt(i) != null) {
                            for (int j = 0; j < results[0].getSuggestionsInfoAt(i).getSuggestionsCount(); j++) {
                                candidatesList.add(results[0].getSuggestionsInfoAt(i).getSuggestionAt(j));
                            }
                        }
                    }
                }

                if (candidatesList != null && !candidatesList.isEmpty()) {
                    setCandidates(candidatesList);
                } else {
                    // No suggestions at all clears the cells.
                    setCandidates(null);
                }
            }
        }
    }

    protected class OnCandidateViewClickedListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v != null) {
                // A non-empty word tag is sent as the chosen suggestion; a null tag or an empty
                // string tag is ignored.
                if (v.getTag() != null && v.getTag() instanceof String) {
                    String candidate = (String) v.getTag();
                    if (!candidate.isEmpty()) {
                        if (getOptions() != null &&
                                getOptions().getListener() != null &&
                                getOptions().getListener().getBaseListener() != null) {
                            getOptions().getListener().getBaseListener().onSuggestedText(candidate);
                        }
                    }

                } else if (v.getTag() == ERROR_MESSAGE_RES_ID) {
                    // The error cell reports null to the base listener to signal that the spell
                    // checker is unavailable.
                    if (getOptions() != null &&
                            getOptions().getListener() != null &&
                            getOptions().getListener().getBaseListener() != null) {
                        //spell checker unavailable
                        getOptions().getListener().getBaseListener().onSuggestedText(null);
                    }
                }
            }
        }
    }


}
