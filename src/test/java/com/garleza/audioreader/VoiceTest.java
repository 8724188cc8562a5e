/*
 * Tests a book's voice choice. It registers a text-to-speech engine service in the shadow package
 * manager, turns speech on in the app's preferences and writes a UTF-8 book. It then walks the
 * book's "Voice and language" screens and plays the book. chooseVoice answers the engine's
 * check-data request with two voices. engineLanguage reports ready each new speech engine created
 * while reading until one has the expected language.
 */
package com.garleza.audioreader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.speech.tts.TextToSpeech;

import com.garleza.Host;
import com.garleza.audioreader.fragments.txt.FragmentDisplayTxtV2;
import com.garleza.display.Shell;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    @After
    public void tearDown() {
        Host.closeAll();
    }

    /** A book's "Voice and language" lists the locales the device's engine reports; the locale and engine chosen are kept for the book (marked on reopening) and set on the engine when the book is read. */
    @Test
    public void chosenVoiceIsKeptForTheBookAndUsedWhenReading() throws Exception {
        // An engine is found by its service answering the TTS service action with the default
        // category, so the component gets both a service entry and that intent filter.
        ComponentName engine = new ComponentName("org.example.tts", "org.example.tts.Engine");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addServiceIfNotPresent(engine);
        IntentFilter filter = new IntentFilter(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForService(engine, filter);
        RuntimeEnvironment.getApplication().getSharedPreferences("PARAMETERS_SHARED_PREFERENCES_NAME", Context.MODE_PRIVATE).edit()
                .putBoolean("T2S_ACTIVATED", true).putBoolean("T2S_BLOCKED", true).putString("T2S_LANGUAGE", "en_US").commit();
        Books.write(new File(Books.library(), "Diary.txt"), "Lundi était calme.", StandardCharsets.UTF_8);
        GarlezaAudioReaderActivity reader = Books.open();
        Shell.speechReady();
        // The set starts with the engine that speechReady already handled, so engineLanguage does
        // not report it ready a second time.
        Set<TextToSpeech> ready = new HashSet<TextToSpeech>(List.of(ShadowTextToSpeech.getLastTextToSpeechInstance()));
        Books.tap(reader, "Diary");

        assertEquals(List.of("French (France)"), chooseVoice(reader));
        Books.tap(reader, "French (France)");
        assertEquals(List.of("org.example.tts.Engine"), Books.rows(reader));
        Books.tap(reader, "org.example.tts.Engine");
        // On reopening, the chosen locale is listed with a "* " prefix.
        assertEquals(List.of("* French (France)"), chooseVoice(reader));

        // NO leaves the voice screen for the book's screen, where "Play (from the start)" is
        // offered.
        Shell.key(reader, KeyboardEventEnum.NO);
        Books.tap(reader, "Play (from the start)");
        Books.waitFor(reader, FragmentDisplayTxtV2.class);
        // The locale uses the engine's three-letter codes, as in the "fra-FRA" voice it reported.
        Locale french = new Locale("fra", "FRA");
        assertEquals(french, engineLanguage(ready, french));
    }

    /** Opens the book's voice choice; the engine's check-data activity answers with its voices (English and French). */
    private static List<String> chooseVoice(GarlezaAudioReaderActivity reader) {
        Books.tap(reader, "Voice and language");
        // Opening the voice screen starts the engine's check activity for a result. The package
        // check proves that the registered engine was the one asked.
        Intent check = shadowOf(reader).getNextStartedActivityForResult().intent;
        assertEquals("org.example.tts", check.getPackage());
        // The voices are given as three-letter "language-COUNTRY" codes, as engines report them in
        // EXTRA_AVAILABLE_VOICES.
        shadowOf(reader).receiveResult(check, Activity.RESULT_OK, new Intent().putStringArrayListExtra(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES,
                new ArrayList<String>(Arrays.asList("eng-USA", "fra-FRA"))));
        // Lets the activity handle the result before the rows are read.
        Shell.settle();
        return Books.rows(reader);
    }

    /** The language last set on the engine, once it is the one expected or after 20 settles, each new engine reporting ready as a device's does. */
    private static Locale engineLanguage(Set<TextToSpeech> ready, Locale expected) {
        // Stops as soon as the latest engine has the expected language, or after 20 rounds.
        for (int i = 0; i < 20 && !expected.equals(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage()); i++) {
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            // Set.add is true only for an engine not seen before, so each new engine gets exactly
            // one onInit(SUCCESS).
            if (ready.add(tts)) shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            Shell.settle();
        }
        // Returns whatever language the last engine has, so a failed assertEquals shows the actual
        // value.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage();
    }
}
