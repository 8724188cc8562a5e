/*
 * Tests of the scrolling reader, the yes/no screens and the loading screen, each started through
 * Shell and checked by pressing keys and reading what was spoken, the current screen, a counter or
 * the next started intent. Two helpers are shared: counting makes a Runnable that bumps an
 * AtomicInteger, so a test can count how often a yes action ran, and shows searches a view tree
 * for a TextView whose text starts with a string; VoiceRecognitionTest reuses shows to find its
 * error message. The URL test reads the links a reader finds in its text, lists them on a new
 * screen and checks the intent YES starts.
 */
package com.garleza.display.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.TextView;

import com.garleza.R;
import com.garleza.display.Shell;
import com.garleza.display.ShellActivity;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.keyboard.FragmentScreenKeyboardPicker;
import com.garleza.display.screen.contextual.FragmentScreenListYesNo;
import com.garleza.display.screen.contextual.FragmentScreenListYesNoSynchronous;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.display.screen.loading.FragmentScreenLoading;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The scrolling text reader and the yes/no and loading screens built on the base screens. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    /**
     * Three sentences ending in full stops give the sentence unit three separate steps to move
     * through.
     */
    private static final String TEXT = "First sentence here. Second one follows. Third and last.";

    /**
     * Each call makes a new Runnable tied to the counter it is given; passing a fresh
     * AtomicInteger, as for the no action, throws that count away.
     */
    private static Runnable counting(final AtomicInteger counter) {
        return new Runnable() {
            @Override
            public void run() {
                counter.incrementAndGet();
            }
        };
    }

    /**
     * Matches on startsWith, so a label with more text after the expected words still counts; a
     * null view matches nothing, since instanceof is false for null, and the method returns false.
     */
    static boolean shows(android.view.View view, String text) {
        if (view instanceof TextView && String.valueOf(((TextView) view).getText()).startsWith(text)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Read aloud by sentence, DOWN goes on to a later sentence; the word unit is announced and words are then read; YES runs the yes action. */
    @Test
    public void readsByUnitAndAnswersYes() {
        AtomicInteger yes = new AtomicInteger();
        // The first Runnable counts into yes, read at the end of the test; the second counts into
        // a counter nobody reads.
        ShellActivity activity = Shell.start(new FragmentScreenScrollYesNo(TEXT, "", counting(yes), counting(new AtomicInteger())));
        Shell.speechReady();
        Shell.key(activity, KeyboardEventEnum.VOCALIZE);
        assertTrue(String.valueOf(Shell.spoken()), Shell.said("First sentence here"));
        Shell.key(activity, KeyboardEventEnum.DOWN);
        // Either later sentence is accepted, since the test does not fix how far one DOWN moves.
        assertTrue(String.valueOf(Shell.spoken()), Shell.said("Second one follows") || Shell.said("Third and last"));
        // EXTENDED_TWO is expected to announce the word unit, checked through the spoken text
        // below.
        Shell.key(activity, KeyboardEventEnum.EXTENDED_TWO);
        List<String> spoken = Shell.spoken();
        assertTrue(String.valueOf(spoken), Shell.said("word"));
        Shell.key(activity, KeyboardEventEnum.YES);
        assertEquals(1, yes.get());
    }

    /** A list yes/no opened above a screen shows the question in its row; YES runs the action; the synchronous one then closes. */
    @Test
    public void yesNoAboveAScreen() {
        AtomicInteger yes = new AtomicInteger();
        ShellActivity activity = Shell.start(FragmentScreenKeyboardPicker.createInstance());
        FragmentScreenKeyboardPicker picker = (FragmentScreenKeyboardPicker) Shell.screen(activity);
        // The same yes counter is used for both screens in this test, so it must read 1 after the
        // first YES and 2 after the second.
        picker.launchContextualMenuScreen(new FragmentScreenListYesNo("Delete all?", "", counting(yes)));
        Shell.settle();
        FragmentScreenListYesNo question = (FragmentScreenListYesNo) Shell.screen(activity);
        // endsWith is used because the row may put other text before the question.
        assertTrue(question.getDisplayTextAtPosition(0), question.getDisplayTextAtPosition(0).endsWith("Delete all?"));
        Shell.key(activity, KeyboardEventEnum.YES);
        assertEquals(1, yes.get());
        // The plain list yes/no is left with NO, while the synchronous one below returns to the
        // picker on YES alone.
        Shell.key(activity, KeyboardEventEnum.NO);
        assertTrue(Shell.screen(activity) instanceof FragmentScreenKeyboardPicker);

        picker.launchContextualMenuScreen(new FragmentScreenListYesNoSynchronous("Send?", "", counting(yes)));
        Shell.settle();
        Shell.key(activity, KeyboardEventEnum.YES);
        assertEquals(2, yes.get());
        assertTrue(Shell.screen(activity) instanceof FragmentScreenKeyboardPicker);
    }

    /** The loading screen shows the text named by its arguments. */
    @Test
    public void loadingScreenShowsItsText() {
        FragmentScreenLoading loading = new FragmentScreenLoading();
        Bundle arguments = new Bundle();
        // The screen takes a string resource id under the key "text_ID"; the "Loading" check
        // depends on the English text of that resource.
        arguments.putInt("text_ID", R.string.generic_word_loading);
        loading.setArguments(arguments);
        Shell.start(loading);
        assertTrue(shows(loading.getView(), "Loading"));
    }

    /** The links of a text, listed as the mail and SMS readers list them: YES opens the one under the cursor in the in-app browser. */
    @Test
    public void urlListOpensTheBrowser() {
        // One link has a scheme and one starts with www, and the size check expects getURLs to
        // find both of them.
        FragmentScreenScrollYesNo reader = new FragmentScreenScrollYesNo("See http://example.org/a or www.example.com today.", "");
        ShellActivity activity = Shell.start(reader);
        java.util.ArrayList<com.garleza.utilities.GarlezaURL> urls = reader.getURLs();
        assertEquals(2, urls.size());
        reader.launchNewFragment(com.garleza.SkeletonActivity.FragmentScreenType.SCREEN,
                com.garleza.display.screen.list.FragmentScreenListURL.createInstance(activity, R.array.empty_title, urls), true);
        Shell.settle();
        // DOWN moves the cursor from the first link to the second, which is why the URL extra must
        // contain the www address.
        Shell.key(activity, KeyboardEventEnum.DOWN, KeyboardEventEnum.YES);
        // Robolectric records the intent the activity started instead of running it, so its action
        // and extras can be read here.
        android.content.Intent browser = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("com.garleza.action.LAUNCH_BROWSER", browser.getAction());
        assertTrue(browser.getStringExtra("com.garleza.extra.URL"), browser.getStringExtra("com.garleza.extra.URL").contains("www.example.com"));
    }
}
