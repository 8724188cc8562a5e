/*
 * Lists voice-recognition results so the user can pick one: a tap outside blind mode, or YES on
 * the cursor row, passes that result to the target fragment and closes this screen. NO closes it
 * without a choice, first sending a one-character marker string to the target when it is a
 * FragmentScreenScrollEditText. FIVE and TWO step forward and back through the words of the result
 * under the cursor, speaking each word followed by its characters spelled out through
 * getExplosedString. The split words live in stack and cursor; they are filled on the first FIVE
 * or TWO and emptied by initList when UP or DOWN is pressed.
 */
package com.garleza.display.screen.list;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.garleza.R;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;
import com.garleza.providers.ParametersInstance;
import com.garleza.utilities.Debug;
import com.garleza.utilities.VoiceRecoResultAdapter;
import com.garleza.utilities.dynamic.CorrectionWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * List voice reco choice fragment.
 *
 */
public class FragmentScreenListVoiceRecoChoice extends
        FragmentScreenListDynamic {

    /**
     * Words of the result being spelled, in order; empty until the first FIVE or TWO after a
     * reset.
     */
    private ArrayList<String> stack = new ArrayList<String>();

    /**
     * Index into stack of the word most recently spoken.
     */
    private int cursor = 0;
    

    public FragmentScreenListVoiceRecoChoice() {
        dividerHeight = 2;
    }

    /**
     * Constructors.
     * 
     * @param adapter
     *            the voice recognition result adapter.
     * @param titleId
     *            the title ID.
     */
    public FragmentScreenListVoiceRecoChoice(VoiceRecoResultAdapter adapter, int titleId) {
        super(adapter, -2);
        dividerHeight = 2;
    }

    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {

        // Taps on padding rows and taps in blind mode are ignored.
        if ((position < getRealCount()) && (!parent.isBlindMode)) {
            launchAction(position);
        }
    }

    public void launchAction(int position) {

        // Requires the target fragment to be a FragmentScreenScrollEditText, since the cast throws
        // otherwise; the screen closes only after the text has been handed over.
        if (position < getRealCount()) {
            ((FragmentScreenScrollEditText) getTargetFragment())
                    .setRecognizedText(((VoiceRecoResultAdapter) mAdapter).getResult(position));
            parent.finishCurrentFragment();
        }
    }

    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum eventType) {
        Debug.println(eventType);
        switch (eventType) {
            case NO:
                // Back
                if (getTargetFragment() instanceof FragmentScreenScrollEditText) {
                    ((FragmentScreenScrollEditText) getTargetFragment())
                            .setRecognizedText(new String(new char[] { 1 }));
                }
                parent.finishCurrentFragment();
                // Returns early so the base key handling is skipped once the screen is closing.
                return;

            case YES:
                launchAction(getIndexCursor());
                break;

            case UP:

            // UP falls through to DOWN; both drop the split words so the next FIVE or TWO splits
            // whichever result the cursor is on then.
            case DOWN:
                initList();
                break;

            case FIVE:

                if (getIndexCursor() < getRealCount()) {
                    // The first press splits the result on ".?!,\n " and speaks word 0 without
                    // advancing; later presses advance, capped at the last word. For "call me
                    // now", FIVE four times speaks call, me, now, now.
                    if (stack.size() == 0) {
                        StringTokenizer st = new StringTokenizer(((VoiceRecoResultAdapter) mAdapter)
                                .getItem(getIndexCursor()), ".?!,\n ");
                        while (st.hasMoreTokens()) {
                            stack.add(st.nextToken());
                        }
                    } else {
                        cursor = Math.min(cursor + 1, stack.size() - 1);
                    }
                    // A result made only of delimiter characters yields no words, so nothing is
                    // spoken.
                    if (!stack.isEmpty()) {
                        launchAudioTask(52,
                                getExplosedString(parent,
                                        stack.get(Math.min(cursor, stack.size() - 1)), true));
                    }
                }

                break;

            case TWO:

                if (getIndexCursor() < getRealCount()) {
                    if (stack.size() == 0) {
                        StringTokenizer st = new StringTokenizer(((VoiceRecoResultAdapter) mAdapter)
                                .getItem(getIndexCursor()), ".?!,\n ");
                        while (st.hasMoreTokens()) {
                            stack.add(st.nextToken());
                        }
                    } else {
                        // Stepping back stops at word 0; on a first press the split happens and
                        // word 0 is spoken.
                        cursor = Math.max(cursor - 1, 0);
                    }
                    if (!stack.isEmpty()) {
                        launchAudioTask(52,
                                getExplosedString(parent,
                                        stack.get(Math.max(cursor, 0)), true));
                    }
                }

                break;

            default:
                // Nothing.
                break;

        }

        // Every key except NO also reaches the base handling, after the handling above.
        super.handleKeyEvent(eventType);

    }

    private void initList() {

        stack.clear();
        cursor = 0;
    }

    @Override
    public boolean setDividerVisible() {
        return true;
    }

    @Override
    public boolean isPositionIndicatorEnabled() {
        // The position indicator appears only when at least one result exists.
        return getRealCount() > 0;
    }

    /**
     * Builds the spoken form of a word: optionally the word itself, then each character of the
     * trimmed word after ", ". The word and each character are replaced by their pronunciation
     * from the correction table for the text-to-speech language when one is listed. An uppercase
     * character with no listed pronunciation is followed by the first entry of the uppercase
     * string array.
     */
    public static String getExplosedString(Context c, String aString, boolean withInitialText) {
        String toReturn = "";
        if (withInitialText) {
            toReturn = aString;
        }
        // A string of one character or none gets no spelling: it is returned as it is, or as ""
        // when withInitialText is false.
        if (aString.length() > 1) {
            CorrectionWrapper correcteur = new CorrectionWrapper();
            String l = ParametersInstance.T2S_LANGUAGE(c);
            // Only the first two characters of the language setting select the table, e.g. "en_US"
            // becomes "en".
            if(l!= null && l.length()>2)
                l = l.substring(0, 2);
            HashMap<String, String> toUse = correcteur.languages.get(l);
            // Without a table for the language, only the initial text is returned, with no
            // spelling.
            if (toUse != null) {
                if (!toReturn.equals("")) {
                    String pronounce = toUse.get(toReturn);
                    toReturn = pronounce != null ? pronounce : toReturn;
                }
                // With no pronunciations listed, "Ab" becomes "Ab, A " plus the uppercase word,
                // followed by ", b".
                char[] t1 = aString.trim().toCharArray();
                for (int i = 0; i < t1.length; i++) {
                    String pronounce = toUse.get("" + t1[i]);
                    if (pronounce != null) {
                        toReturn += ", " + pronounce;
                    } else if (Character.isUpperCase(t1[i])) {
                        toReturn += ", " + t1[i] + " "
                                + c.getResources().getStringArray(R.array.t2s_uppercase)[0];
                    } else {
                        toReturn += ", " + t1[i];
                    }
                }
            }
        }
        return toReturn;
    }

    @Override
    public FragmentScreen.LanguageType getLanguageType() {
        return FragmentScreen.LanguageType.DYNAMIC;
    }



}
