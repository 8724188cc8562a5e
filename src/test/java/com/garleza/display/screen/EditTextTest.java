package com.garleza.display.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garleza.display.Shell;
import com.garleza.display.ShellActivity;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardType;
import com.garleza.display.keyboard.FragmentScreenKeyboardPicker;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Multi-tap text editing on the phone keypad (FragmentScreenScrollEditText). */
@RunWith(RobolectricTestRunner.class)
public class EditTextTest {
    /** The editor as a screen of an app would make it (the class has no abstract member). */
    public static class Editor extends FragmentScreenScrollEditText {
    }

    /** The editor, with the classic keypad chosen in the picker that a long press on MODE opens. */
    private static ShellActivity editor() {
        ShellActivity activity = Shell.start(new Editor());
        activity.fireHandleLongKeyEvent(KeyboardEventEnum.MODE, 0);
        Shell.settle();
        assertTrue(Shell.screen(activity) instanceof FragmentScreenKeyboardPicker);
        Shell.key(activity, KeyboardEventEnum.ONE);
        assertTrue(Shell.screen(activity) instanceof Editor);
        assertTrue(activity.getFragmentKeyboard() != null);
        Shell.speechReady();
        Shell.key(activity, KeyboardEventEnum.VOCALIZE);
        return activity;
    }

    private static Editor screen(ShellActivity activity) {
        return (Editor) Shell.screen(activity);
    }

    /** Repeated presses of a key cycle through its letters, each spoken; DEL removes and speaks the last one. */
    @Test
    public void multiTapTypesAndDeletes() {
        ShellActivity activity = editor();
        Shell.key(activity, KeyboardEventEnum.ONE, KeyboardEventEnum.ONE);
        assertEquals("b", screen(activity).getEditTextContent());
        assertTrue(String.valueOf(Shell.spoken()), Shell.said("b"));
        Shell.key(activity, KeyboardEventEnum.TEN);
        Shell.key(activity, KeyboardEventEnum.TWO);
        assertEquals("b d", screen(activity).getEditTextContent());
        Shell.key(activity, KeyboardEventEnum.DEL);
        assertEquals("b ", screen(activity).getEditTextContent());
        assertTrue(String.valueOf(Shell.spoken()), Shell.said("d deleted"));
    }

    private static android.widget.EditText field(ShellActivity activity) {
        java.util.ArrayList<android.view.View> views = new java.util.ArrayList<android.view.View>();
        views.add(screen(activity).getView());
        while (!views.isEmpty()) {
            android.view.View view = views.remove(0);
            if (view instanceof android.widget.EditText) {
                return (android.widget.EditText) view;
            }
            if (view instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                    views.add(((android.view.ViewGroup) view).getChildAt(i));
                }
            }
        }
        return null;
    }

    /** Text set off the UI thread with a cursor index keeps it; DOWN and UP move by word and speak it, then announce the ends of the text. */
    @Test
    public void cursorMovesByWord() throws InterruptedException {
        ShellActivity activity = editor();
        final Editor screen = screen(activity);
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                screen.setTextContent("abc def", 3);
            }
        });
        worker.start();
        worker.join();
        Shell.settle();
        assertEquals(3, field(activity).getSelectionStart());
        Shell.key(activity, KeyboardEventEnum.DOWN);
        assertEquals(4, field(activity).getSelectionStart());
        assertTrue(String.valueOf(Shell.spoken()), Shell.said("def"));
        Shell.key(activity, KeyboardEventEnum.UP, KeyboardEventEnum.UP, KeyboardEventEnum.UP);
        assertEquals(0, field(activity).getSelectionStart());
        assertTrue(String.valueOf(Shell.spoken()), Shell.said("Beginning of text"));
    }

    /** Text set on the UI thread with a cursor index keeps it, as text set from a worker does. */
    @Test
    public void cursorIndexKeptOnTheUiThread() {
        ShellActivity activity = editor();
        screen(activity).setTextContent("abc def", 3);
        Shell.settle();
        assertEquals(3, field(activity).getSelectionStart());
    }

    /** Spanish keypad: the TUV key cycles to the accented u's, each spoken by its own name. */
    @Test
    public void spanishKeypadSpeaksEachU() {
        ShellActivity activity = editor();
        com.garleza.providers.ParametersInstance.KEYBOARD_LANGUAGE(activity, "es");
        Shell.key(activity, KeyboardEventEnum.MODE, KeyboardEventEnum.MODE, KeyboardEventEnum.MODE);
        assertEquals(KeyboardType.LETTER_LOWER, screen(activity).getCurrentKeyBoardType());
        Shell.key(activity, KeyboardEventEnum.SEVEN, KeyboardEventEnum.SEVEN, KeyboardEventEnum.SEVEN, KeyboardEventEnum.SEVEN);
        assertEquals("ù", screen(activity).getEditTextContent());
        assertTrue(String.valueOf(Shell.spoken()), Shell.said("u con acento grave"));
        Shell.key(activity, KeyboardEventEnum.SEVEN, KeyboardEventEnum.SEVEN);
        assertEquals("ü", screen(activity).getEditTextContent());
        assertTrue(String.valueOf(Shell.spoken()), Shell.said("u con diéresis"));
    }

    /** Outside zoom mode 2 (here the simple keypad, mode 1), MODE switches keyboard and speaks its name. */
    @Test
    public void modeSpeaksTheKeyboardName() {
        ShellActivity activity = editor();
        com.garleza.providers.ParametersInstance.VI_KEYBOARD_MODE(activity, 1);
        Shell.controller.pause().resume();
        Shell.settle();
        if (!screen(activity).isBlindMode()) {
            Shell.key(activity, KeyboardEventEnum.VOCALIZE);
        }
        Shell.key(activity, KeyboardEventEnum.MODE);
        assertEquals(KeyboardType.NUMERIC, screen(activity).getCurrentKeyBoardType());
        assertTrue(String.valueOf(Shell.spoken()), Shell.said("numbers"));
    }

    /** MODE switches to the next keyboard of the screen (zoom mode 2: no spoken name); numbers then go in as typed. */
    @Test
    public void modeSwitchesKeyboards() {
        ShellActivity activity = editor();
        Shell.key(activity, KeyboardEventEnum.MODE);
        assertEquals(KeyboardType.NUMERIC, screen(activity).getCurrentKeyBoardType());
        Shell.key(activity, KeyboardEventEnum.SEVEN, KeyboardEventEnum.ZERO);
        assertEquals("70", screen(activity).getEditTextContent());
    }


    private static void press(com.garleza.ui.zoomkeyboard.ZoomKeyboardView view, int code) {
        for (android.inputmethodservice.Keyboard.Key key : ((android.inputmethodservice.KeyboardView) view).getKeyboard().getKeys()) {
            if (key.codes.length > 0 && key.codes[0] == code) {
                float x = key.x + key.width / 2f;
                float y = key.y + key.height / 2f;
                long now = android.os.SystemClock.uptimeMillis();
                view.onTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
                view.onTouchEvent(android.view.MotionEvent.obtain(now, now + 30, android.view.MotionEvent.ACTION_UP, x, y, 0));
                Shell.settle();
                return;
            }
        }
        throw new AssertionError("no key " + code);
    }

    private static com.garleza.ui.zoomkeyboard.ZoomKeyboardView keyboardView(android.view.View view) {
        if (view instanceof com.garleza.ui.zoomkeyboard.ZoomKeyboardView) {
            return (com.garleza.ui.zoomkeyboard.ZoomKeyboardView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                com.garleza.ui.zoomkeyboard.ZoomKeyboardView found = keyboardView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The soft zoom keyboard (the default input method here): its keys type into the editor, delete included. */
    @Test
    public void softZoomKeyboardTypes() {
        ShellActivity activity = Shell.start(new Editor());
        com.garleza.display.keyboard.FragmentSoftKeyboard soft = activity.getFragmentSoftKeyboard();
        com.garleza.ui.zoomkeyboard.ZoomKeyboardView view = keyboardView(soft.getZoomKeyboardManager().getView());
        press(view, 'h');
        press(view, 'i');
        press(view, 'x');
        press(view, -5);
        assertEquals("hi", screen(activity).getEditTextContent().toLowerCase());
    }

    /** MENU starts dictation; the recognised phrases are offered in a list, and YES inserts the chosen one at the cursor. */
    @Test
    public void dictationInsertsTheChosenPhrase() {
        ShellActivity activity = editor();
        android.provider.Settings.Secure.putString(activity.getContentResolver(), "voice_recognition_service", "recognizer/.Service");
        Shell.key(activity, KeyboardEventEnum.MENU);
        android.speech.SpeechRecognizer recognizer = org.robolectric.shadows.ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        android.os.Bundle results = new android.os.Bundle();
        results.putStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION, new java.util.ArrayList<String>(java.util.Arrays.asList("hello world", "yellow world")));
        org.robolectric.Shadows.shadowOf(recognizer).triggerOnResults(results);
        Shell.settle();
        assertTrue(Shell.screen(activity) instanceof com.garleza.display.screen.list.FragmentScreenListVoiceRecoChoice);
        Shell.key(activity, KeyboardEventEnum.DOWN, KeyboardEventEnum.YES);
        assertTrue(Shell.screen(activity) instanceof Editor);
        assertEquals("yellow world ", screen(activity).getEditTextContent());
    }

    /** On a text screen read aloud, the language keys pick one of the favourite TTS languages and say its name. */
    @Test
    public void favouriteLanguageKeys() {
        ShellActivity activity = editor();
        String engine = "com.google.android.tts";
        com.garleza.providers.ParametersInstance.setStringParameter(activity, com.garleza.providers.GarlezaParameters.T2S_PACKAGE_NAME, engine);
        com.garleza.providers.ParametersInstance.setStringParameter(activity, com.garleza.providers.GarlezaParameters.T2S_LANGUAGE_1, "en");
        com.garleza.providers.ParametersInstance.setStringParameter(activity, com.garleza.providers.GarlezaParameters.T2S_LANGUAGE_2, "fr");
        com.garleza.providers.ParametersInstance.setStringParameter(activity, com.garleza.providers.GarlezaParameters.T2S_PACKAGE_NAME_1, engine);
        com.garleza.providers.ParametersInstance.setStringParameter(activity, com.garleza.providers.GarlezaParameters.T2S_PACKAGE_NAME_2, engine);
        Shell.key(activity, KeyboardEventEnum.EXTENDED_SEVEN);
        assertEquals("fr", com.garleza.providers.ParametersInstance.T2S_LANGUAGE(activity));
        assertTrue(String.valueOf(Shell.spoken()), Shell.said("français"));
    }
}
