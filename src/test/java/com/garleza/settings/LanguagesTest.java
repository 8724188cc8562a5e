/*
 * Tests the languages and voice menu. The speech-rate screen must commit a change on YES and
 * restore it on NO. The Android voice row must open the locale chooser when the default engine
 * reports a locale the platform does not know. The voice recognition list must grow once a
 * receiver answers the language-details broadcast.
 */
package com.garleza.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.speech.RecognizerIntent;

import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.list.FragmentScreenList;
import com.garleza.providers.ParametersInstance;
import com.garleza.settings.languages.FragmentLanguagesChooseLocale;
import com.garleza.settings.languages.VoiceRecoAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguagesTest {

	/** The speech rate (one rate for all voices in this build) raised one step and confirmed is kept; one
	 * changed and cancelled is restored. */
	@Test
	public void speechRateKeptOrRestored() {
		GarlezaParametersActivity activity = SettingsApp.start();
		// Fixing the rate at 1.0 first makes the result predictable: one UP step then YES gives
		// 1.2, a step of 0.2.
		ParametersInstance.MENU_RATE(activity, 1.0f);
		SettingsApp.tap(activity, "setting_home_languages_and_voc");
		FragmentScreen rate = SettingsApp.tap(activity, "settings_languages_speechrate");
		rate.handleKeyEvent(KeyboardEventEnum.UP);
		rate.handleKeyEvent(KeyboardEventEnum.YES);
		SettingsApp.settle();
		assertEquals(1.2f, ParametersInstance.MENU_RATE(activity), 0.001f);
		// Both the menu rate and the dynamic rate read 1.2, so a single confirmed change writes
		// both values.
		assertEquals(1.2f, ParametersInstance.DYNAMIC_RATE(activity), 0.001f);

		rate = SettingsApp.tap(activity, "settings_languages_speechrate");
		rate.handleKeyEvent(KeyboardEventEnum.DOWN);
		// DOWN would move 1.2 to 1.0, but NO cancels it, so the stored rate must still be 1.2.
		rate.handleKeyEvent(KeyboardEventEnum.NO);
		SettingsApp.settle();
		assertEquals(1.2f, ParametersInstance.MENU_RATE(activity), 0.001f);
	}

	/** The Android voice screen opens when the default engine's language, with a variant, is unknown to the platform. */
	@Test
	public void androidVoiceWithUnknownEngineLanguage() {
		GarlezaParametersActivity activity = SettingsApp.start();
		// The secure settings name the default engine and its locale, written as the engine
		// package, a colon, then a locale with a variant part.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.TTS_DEFAULT_SYNTH, "com.example.tts");
		Settings.Secure.putString(activity.getContentResolver(), "tts_default_locale", "com.example.tts:xyz_ABC_var");
		SettingsApp.tap(activity, "setting_home_languages_and_voc");
		assertTrue(SettingsApp.tap(activity, "settings_languages_androidvoice") instanceof FragmentLanguagesChooseLocale);
	}

	/** Without a recognizer the voice recognition list offers Automatic; once one answers, its languages follow Automatic. */
	@Test
	public void voiceRecognitionListWithoutThenWithRecognizer() {
		GarlezaParametersActivity activity = SettingsApp.start();
		// The label the Automatic row must start with is taken from resources, so the check does
		// not hard-code its text.
		String auto = activity.getResources().getStringArray(R.array.garleza_settings_settings_languages_voicereco_auto)[0];
		SettingsApp.tap(activity, "setting_home_languages_and_voc");
		VoiceRecoAdapter list = (VoiceRecoAdapter) ((FragmentScreenList) SettingsApp.tap(activity, "settings_languages_voicerecognition")).getAdapter();
		// With no receiver registered for the language-details broadcast, only the Automatic row
		// is listed.
		assertEquals(1, list.getRealCount());
		assertTrue(((String) list.getItem(0)).startsWith(auto));
		// NO leaves the list, so the next tap on the row builds a fresh adapter after the receiver
		// is registered.
		SettingsApp.screen(activity).handleKeyEvent(KeyboardEventEnum.NO);
		SettingsApp.settle();

		activity.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The ordered broadcast's result extras carry the supported languages back to the
				// sender; two languages plus Automatic make the three rows expected below.
				getResultExtras(true).putStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES, new ArrayList<String>(Arrays.asList("fr-FR", "af-ZA")));
			}
		}, new IntentFilter(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS));
		list = (VoiceRecoAdapter) ((FragmentScreenList) SettingsApp.tap(activity, "settings_languages_voicerecognition")).getAdapter();
		assertEquals(3, list.getRealCount());
		assertTrue(((String) list.getItem(0)).startsWith(auto));
	}
}
