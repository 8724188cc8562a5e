/*
 * Tests of a voice recognition screen: Listener extends FragmentAbstractVoiceRecognition and keeps
 * every string it is given, and open writes the Settings.Secure voice_recognition_service entry
 * before launching it above a keyboard picker. Results and errors are injected through
 * Robolectric's shadow of the most recently created SpeechRecognizer, and Shell.settle runs before
 * each check. The tests cover results reaching the screen, a new recognizer after pause and
 * resume, and an error message followed by YES going back to the picker.
 */
package com.garleza.display.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.provider.Settings;
import android.speech.SpeechRecognizer;

import com.garleza.display.Shell;
import com.garleza.display.ShellActivity;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.keyboard.FragmentScreenKeyboardPicker;
import com.garleza.display.screen.scroll.FragmentAbstractVoiceRecognition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A voice recognition screen: listens on resume, hands results to its screen, shows the error; YES after an error leaves. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecognitionTest {
    /** A recognition screen as an app writes one: it only parses the results. */
    public static class Listener extends FragmentAbstractVoiceRecognition {
        /**
         * Each test makes a new Listener, so the list starts empty and holds the results of that
         * test only.
         */
        final List<String> heard = new ArrayList<String>();

        @Override
        public void parseRecognitionResults(Bundle results) {
            // Every bundle the tests inject sets RESULTS_RECOGNITION, so this list is never
            // missing here.
            heard.addAll(results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION));
        }
    }

    /**
     * The current screen must be a FragmentScreenKeyboardPicker, or the cast fails; the return
     * cast expects the Listener to be on top after settling.
     */
    private static Listener open(ShellActivity activity) {
        // The setting is written before the screen opens, since the screen starts listening when
        // it resumes.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "voice_recognition_service", "recognizer/.Service");
        ((FragmentScreenKeyboardPicker) Shell.screen(activity)).launchContextualMenuScreen(new Listener());
        Shell.settle();
        return (Listener) Shell.screen(activity);
    }

    @Test
    public void resultsReachTheScreen() {
        ShellActivity activity = Shell.start(FragmentScreenKeyboardPicker.createInstance());
        Listener listener = open(activity);
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList("call home")));
        // The latest recognizer is the one the screen made when it was opened.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        Shell.settle();
        assertEquals(Arrays.asList("call home"), listener.heard);
    }

    /** After the app is paused and resumed, the screen listens again with a new recognizer. */
    @Test
    public void listensAgainAfterPauseAndResume() {
        ShellActivity activity = Shell.start(FragmentScreenKeyboardPicker.createInstance());
        Listener listener = open(activity);
        SpeechRecognizer first = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        Shell.controller.pause().resume();
        Shell.settle();
        SpeechRecognizer again = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // Compares references: the pause and resume must have made a new recognizer object, not
        // reused the first one.
        assertTrue("no new recognizer after resume", again != first);
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList("call home")));
        // Results given to the new recognizer must reach the same Listener instance that existed
        // before the pause.
        shadowOf(again).triggerOnResults(results);
        Shell.settle();
        assertEquals(Arrays.asList("call home"), listener.heard);
    }

    @Test
    public void errorIsShownAndYesLeaves() {
        ShellActivity activity = Shell.start(FragmentScreenKeyboardPicker.createInstance());
        open(activity);
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        Shell.settle();
        // If the top screen is no longer the Listener, null goes to shows, which returns false and
        // fails the assertion instead of throwing a ClassCastException.
        assertTrue(ReaderTest.shows(Shell.screen(activity) instanceof Listener ? ((Listener) Shell.screen(activity)).getView() : null, "Nothing was recognised"));
        // YES after the error closes the recognition screen and leaves the picker below it on top.
        Shell.key(activity, KeyboardEventEnum.YES);
        assertTrue(Shell.screen(activity) instanceof FragmentScreenKeyboardPicker);
    }
}
