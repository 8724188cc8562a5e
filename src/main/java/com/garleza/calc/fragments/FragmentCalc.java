/*
 * Calculator screen that builds an arithmetic expression in a scrolling edit text from keypad
 * events and typed characters, then evaluates it on demand. Pressing YES hands the text to a
 * Calculator, which reports back through ThreadUiHandler: message 0 carries the result string,
 * message 1 carries the error. The mode field is shared between key handling and the handler so
 * the next keystroke knows whether a result is on screen. Spoken feedback passes through
 * convertToT2s, which relies on the sign tables built in onCreate, so it must not run before
 * onCreate. The calculator is terminated in onDestroy.
 */
package com.garleza.calc.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.calc.R;
import com.garleza.calc.workers.Calculator;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;
import com.garleza.ui.zoomkeyboard.ZoomKeyboardLayout;
import com.garleza.utilities.UtilityBox;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.javia.arity.SyntaxException;

public class FragmentCalc extends FragmentScreenScrollEditText {

    private static final String TAG = FragmentCalc.class.getSimpleName();

    private Calculator calculator;

    final LinkedList<FragmentKeyboard.KeyboardType> keys = new LinkedList<FragmentKeyboard.KeyboardType>();
    private String[] signs = null;
    private String[] signs_t2s = null;

    /**
     * 1 means editing. 2 means a computed result is displayed (set by the handler). 3 is set when
     * YES starts a calculation, until the handler sets 2 or 1.
     */
    int mode = 1;

    /**
     * Replaces each sign at index i with the space-padded spoken word at the same index, stopping
     * at the shorter table. Throws if called before onCreate, because signs is still null.
     */
    String convertToT2s(String text) {
        for (int i = 0; i < signs.length && i < signs_t2s.length; i++) {
            // tts speak small word
            text = text.replace(signs[i], signs_t2s[i]);
        }
        return text;
    }

    public FragmentCalc() {
        keys.add(FragmentKeyboard.KeyboardType.NUMERIC_CALC);
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        // The handler is created here on the fragment's thread, so Calculator results are
        // delivered back to that thread where the views can be touched.
        calculator = new Calculator(new ThreadUiHandler());
        //build signs
        signs = parent.getResources().getStringArray(R.array.garleza_calc_signs);
        signs_t2s = new String[signs.length];
        String[] tab = parent.getResources().getStringArray(R.array.garleza_calc_signs_t2s);
        StringBuilder simpleBuilder = new StringBuilder();
        for (int i = 0; i < tab.length; i++) {
            simpleBuilder.setLength(0);
            // Padding each spoken word with spaces keeps it apart from neighbouring digits: an
            // entry "x" is stored as " x ", so "2x3" is read as "2 x 3".
            simpleBuilder.append(" ");
            simpleBuilder.append(tab[i]);
            simpleBuilder.append(" ");
            signs_t2s[i] = simpleBuilder.toString();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        setTitle(R.array.garleza_calc_calc_title, false);
        setEditTextOnTouchListener(this);
        return v;
    }

    @Override
    public void onText(CharSequence charSequence) {
        if (!TextUtils.isEmpty(charSequence)) {
            char c = charSequence.charAt(0);
            boolean textPushed = false;
            // With a result on screen, a digit replaces the result and starts a new expression.
            // Any other character is appended to the result, so a calculation can continue from
            // it. Either way the mode returns to editing.
            if (mode == 2) {
                //content display resolve on last call
                if (c >= '0' && c <= '9') {
                    //if it's digit then we begin a new calc with this first char
                    setTextContent(charSequence.toString());
                    textPushed = true;
                }
                // whatever the char is we reset the mode
                mode = 1;
            }
            if (!textPushed) {
                super.onText(charSequence.toString());
            }
        }
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum val) {
        switch (val) {
            case DEL:
                // In result mode, backspace wipes the whole result and announces the empty text.
                // Otherwise the parent deletes normally. DEL is not forwarded again below.
                if (mode == 2) {
                    //in display mode, backspace clears the result
                    setTextContent("");
                    launchAudioTask(52, getString(R.string.emptyTextAudio), true, false);
                    vibrate();
                } else {
                    super.handleKeyEvent(val);
                }
                mode = 1;
                break;
            case MENU:
                // MENU only shows a toast and is never passed to the parent.
                makeToast(getResources().getStringArray(R.array.garleza_calc_no_vocal_search)[0],
                        getResources().getStringArray(R.array.garleza_calc_no_vocal_search)[1]);
                vibrate();
                break;
            case YES:
                mode = 3;
                execCalc(getEditTextContent());
                break;
            case NINE:
            case ELEVEN:
                mode = 1;
                break;
            case ZERO:
            case THREE:
            case ONE:
            case TWO:
            case SIX:
            case FIVE:
            case FOUR:
            case EIGHT:
            case SEVEN:
                // Clearing the view first means the parent's handling of this digit below starts a
                // fresh expression instead of extending the result.
                if (mode == 2) {
                    scrollContentView.setText("");
                    mode = 1;
                }
                break;
            default:
                break;
        }

        // Every key except MENU and DEL reaches the parent after the local handling above, YES
        // included.
        if (val != FragmentKeyboard.KeyboardEventEnum.MENU && val != FragmentKeyboard.KeyboardEventEnum.DEL) {
            super.handleKeyEvent(val);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // In blind mode a touch reads the whole expression aloud, with signs replaced by words.
        if (isBlindMode()) {
            launchAudioTask(52, convertToT2s(getEditTextContent()), true, false);
        }
        return super.onTouch(v, event);
    }

    @Override
    public void onResume() {
        scrollView.setOnTouchListener(this);
        titleView.setOnTouchListener(this);
        super.onResume();
        // Set after super.onResume, so this value replaces anything assigned during it.
        currentMode = UtilityBox.READ_MODE.LETTER;
    }

    @Override
    public void onDestroy() {
        // Stops the calculator before the fragment is torn down, so it is no longer working for a
        // destroyed view.
        calculator.terminate();
        super.onDestroy();
    }

    @Override
    public LinkedList<FragmentKeyboard.KeyboardType> getKeyBoardTypeList() {
        return keys;
    }

    /**
     * Call method of Calc to display result.
     *
     * @param editTextContent the expression to compute
     */
    private void execCalc(String editTextContent) {
        calculator.calc(editTextContent);
    }

    @Override
    public boolean isSoftKeyboardEnabled() {
        return true;
    }

    @Override
    public List<ZoomKeyboardLayout> getCustomSoftKeyboardLayoutList() {
        return (Arrays.asList(new ZoomKeyboardLayout[]{new ZoomKeyboardLayout(R.xml.softkeyboard_layout_calc)}));
    }

    public class ThreadUiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Messages without a payload are ignored, so neither the display nor the mode changes.
            if (msg == null || msg.obj == null) {
                //invalid msg
                return;
            }

            switch (msg.what) {
                case 0: {
                    if (msg.obj instanceof String) {
                        //number match only display text and speech response
                        setTextContent((String) msg.obj);
                        launchAudioTask(52, convertToT2s((String) msg.obj), true);
                        // Mode 2 lets the next key decide between continuing from this result and
                        // starting over.
                        mode = 2;
                    }
                }
                break;
                case 1:
                    StringBuilder toast = new StringBuilder();
                    mode = 1;
                    if (msg.obj instanceof SyntaxException) {
                        SyntaxException ex = (SyntaxException) msg.obj;
                        // Only a positive error position is reported, as the message followed by
                        // the position, for example "<message> 4". Position 0 or a non-syntax
                        // error falls through to the generic message.
                        if (ex.position > 0) {
                            toast.append(getResources().getStringArray(R.array.garleza_calc_error_synthax)[0]).append(" ").append(ex.position);
                        }
                    }
                    if (toast.length() == 0) {
                        //generic
                        toast.append(getResources().getStringArray(R.array.garleza_calc_error_generic)[0]);
                    }

                    // The toast shows the raw text and speaks the version with signs turned into
                    // words.
                    makeToast(toast.toString(), convertToT2s(toast.toString()));
                    break;
                default:
                    break;
            }
        }
    }
}
