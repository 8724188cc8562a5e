package com.garleza.t2s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.garleza.display.FragmentSkeleton;
import com.garleza.display.ShellActivity;
import com.garleza.providers.ParametersInstanceTest;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest {
	private static List<String> spoken() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
	}

	/** With speech switched on (activated and kept on), a screen's text is spoken through the app's engine; separators are spoken one by one and a single sign by its name. */
	@Test
	public void screenSpeaksTextAndSpellsLetters() throws InterruptedException {
		RuntimeEnvironment.getApplication().getSharedPreferences("PARAMETERS_SHARED_PREFERENCES_NAME", Context.MODE_PRIVATE)
				.edit().putBoolean("T2S_ACTIVATED", true).putBoolean("T2S_BLOCKED", true).putString("T2S_LANGUAGE", "en_US").commit();
		ShellActivity activity = ParametersInstanceTest.createScreen().start().resume().get();
		ShadowLooper.idleMainLooper();
		for (int i = 0; i < 100 && ShadowTextToSpeech.getLastTextToSpeechInstance() == null; i++) Thread.sleep(20);
		TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
		assertNotNull("the screen starts the engine", engine);
		shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);

		FragmentSkeleton screen = (FragmentSkeleton) activity.getFragmentForType(com.garleza.SkeletonActivity.FragmentScreenType.SCREEN);
		screen.launchAudioTask(52, "Hello, world!!!", true);
		List<String> said = spoken();
		assertEquals("Hello , world ! ! !  ", said.get(said.size() - 1));

		screen.launchAudioTask(52, "?", true);
		said = spoken();
		assertEquals("question mark ", said.get(said.size() - 1));

		// Reading a list with autoplay: the end of each utterance is reported to the listeners
		// (with whether more follows) and the cursor moves on.
		GarlezaT2sWrapper wrapper = activity.getGarlezaT2SWrapper();
		final List<Boolean> ends = new java.util.concurrent.CopyOnWriteArrayList<Boolean>();
		wrapper.register(new GarlezaT2sWrapper.OnEndOfSpeechListener() {
			@Override
			public void onDone(String utteranceId, boolean hasNext) {
				ends.add(hasNext);
			}
		});
		wrapper.clearStack();
		wrapper.addToStack("one");
		wrapper.addToStack("two");
		screen.launchAudioTask(50, true);
		said = spoken();
		assertEquals("one ", said.get(said.size() - 1));
		assertEquals(List.of(true), ends);
		assertEquals(1, wrapper.getCursor());
	}
}
