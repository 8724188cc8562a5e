/*
 * Robolectric tests of the tutorial that the launcher home starts and of the complete tutorial,
 * driven through keyboard events. The first home start must ask for the short tutorial with a
 * LAUNCH_TUTORIAL intent. Pressing YES through it marks it passed, after which the home neither
 * asks again nor shows a "Tutorial" label. Pressing NO leaves it unpassed, and it is asked for
 * again on the second start after that. The helpers key, labels, nextStarted and screen come from
 * HomeTest, and Host starts and closes the activities, so every test begins from a freshly started
 * home.
 */
package com.garleza.launcher;

import static com.garleza.launcher.HomeTest.key;
import static com.garleza.launcher.HomeTest.labels;
import static com.garleza.launcher.HomeTest.nextStarted;
import static com.garleza.launcher.HomeTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garleza.Host;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.tutorial.TutorialActivity;
import com.garleza.tutorial.fragments.FragmentColorThemeTutorial;
import com.garleza.tutorial.fragments.FragmentIntroPinchTutorial;
import com.garleza.utilities.tutorial.TutorialManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The tutorial the home offers, the complete one, skipping it; the tutorial cell is in HomeTest. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    /**
     * Closing every activity Host started keeps one test's screens and started intents from
     * reaching the next test.
     */
    @After
    public void close() {
        Host.closeAll();
    }

    /** The tutorial that this start of the home asked for, null if none. */
    static Intent tutorialAsked() {
        Intent intent;
        Intent asked = null;
        // Drains the whole queue of started intents, keeping the last one with the tutorial
        // action, so each call only sees the intents started since the previous call or drain.
        while ((intent = nextStarted()) != null) {
            if ("com.garleza.action.LAUNCH_TUTORIAL".equals(intent.getAction())) {
                asked = intent;
            }
        }
        return asked;
    }

    @Test
    public void theFirstStartOffersTheShortTutorialWhichYesGoesThrough() {
        // Only the home is started here; the tutorial intent it asks for is then read back from
        // the started-activity queue.
        Host.startHome(GarlezaLauncher.class);
        Intent asked = tutorialAsked();
        assertNotNull(asked);

        Activity tutorial = Host.startHome(TutorialActivity.class, asked);
        assertTrue(screen(tutorial) instanceof FragmentIntroPinchTutorial);
        // At most three YES presses, stopping as soon as the activity finishes, so the test does
        // not depend on the exact page count as long as three presses reach the end.
        for (int step = 0; step < 3 && !tutorial.isFinishing(); step++) {
            key(tutorial, KeyboardEventEnum.YES);
        }
        assertTrue(tutorial.isFinishing());
        assertTrue(TutorialManager.isPassed(RuntimeEnvironment.getApplication()));

        // A fresh home start after passing must ask for nothing, and the home grid must carry no
        // cell labelled "Tutorial".
        Host.closeAll();
        Activity home = Host.startHome(GarlezaLauncher.class);
        assertNull(tutorialAsked());
        assertFalse(labels(home).contains("Tutorial"));
    }

    @Test
    public void noSkipsTheTutorialWhichComesBackTheStartAfterNext() {
        Host.startHome(GarlezaLauncher.class);
        Activity tutorial = Host.startHome(TutorialActivity.class, tutorialAsked());
        key(tutorial, KeyboardEventEnum.NO);
        assertTrue(tutorial.isFinishing());
        assertFalse(TutorialManager.isPassed(RuntimeEnvironment.getApplication()));

        // After a skip, the next start asks for nothing and the start after it asks again; each
        // tutorialAsked call drains only the intents of its own start.
        Host.closeAll();
        Host.startHome(GarlezaLauncher.class);
        assertNull(tutorialAsked());
        Host.closeAll();
        Host.startHome(GarlezaLauncher.class);
        assertNotNull(tutorialAsked());
    }

    @Test
    public void theCompleteTutorialShowsTheColoursAfterThePinch() {
        // The complete tutorial is opened directly with its own action, without going through the
        // home.
        Activity tutorial = Host.startHome(TutorialActivity.class, new Intent("com.garleza.action.LAUNCH_COMPLETE_TUTORIAL"));
        assertTrue(screen(tutorial) instanceof FragmentIntroPinchTutorial);
        key(tutorial, KeyboardEventEnum.YES);
        assertTrue(screen(tutorial) instanceof FragmentColorThemeTutorial);
        // A bound of six presses covers the rest of the complete tutorial's pages; the loop stops
        // as soon as the activity finishes.
        for (int step = 0; step < 6 && !tutorial.isFinishing(); step++) {
            key(tutorial, KeyboardEventEnum.YES);
        }
        assertTrue(tutorial.isFinishing());
        assertTrue(TutorialManager.isPassed(RuntimeEnvironment.getApplication()));
    }

    /**
     * Depth-first search of the view tree for the first view whose class simple name is
     * ColorThemeViewText, matched by string so the class need not be referenced. It returns null
     * if no such view exists.
     */
    private static TextView themeLetter(View view) {
        if ("ColorThemeViewText".equals(view.getClass().getSimpleName())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = themeLetter(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** On a dense screen the colour samples' letter is 55% of the keyboard preview size, in pixels. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void theColourLetterKeepsItsSizeOnADenseScreen() {
        // The xhdpi qualifier makes getDimension return pixels already scaled for that density.
        // The letter's getTextSize is also in pixels, so it must equal 0.55 of the preview size to
        // within half a pixel. For example, a 40 px preview needs a letter between 21.5 and 22.5
        // px.
        Activity tutorial = Host.startHome(TutorialActivity.class, new Intent("com.garleza.action.LAUNCH_COMPLETE_TUTORIAL"));
        key(tutorial, KeyboardEventEnum.YES);
        TextView letter = themeLetter(tutorial.getWindow().getDecorView());
        assertNotNull(letter);
        float preview = tutorial.getResources().getDimension(com.garleza.R.dimen.garleza_soft_keyboard_previewtextsize);
        assertEquals(preview * 0.55f, letter.getTextSize(), 0.5f);
    }
}
