package com.garleza.t2s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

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

	/** An engine of its own, started and reported ready, for speaking without a screen. */
	private static GarlezaText2Speech readyEngine(GarlezaText2Speech t2s) throws InterruptedException {
		Context app = RuntimeEnvironment.getApplication();
		t2s.initialize(app, null);
		for (int i = 0; i < 250 && !t2s.getParameters().containsKey(TextToSpeech.Engine.KEY_PARAM_VOLUME); i++) Thread.sleep(20);
		Thread.sleep(100);
		assertNotNull("the engine is started", t2s.getTextToSpeech());
		t2s.initializationComplete();
		return t2s;
	}

	/** Speaking with no parameters map still speaks the text. */
	@Test
	public void textSpokenWithoutParametersIsSaid() throws InterruptedException {
		GarlezaText2Speech t2s = readyEngine(new GarlezaText2Speech(RuntimeEnvironment.getApplication(), null));
		t2s.speak("Good morning", true, null);
		List<String> said = spoken();
		assertEquals("Good morning", said.get(said.size() - 1));
	}

	/** While a call is off-hook, speech is sent to the call's stream. */
	@Test
	public void speechDuringACallGoesToTheCallStream() throws InterruptedException {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		GarlezaT2sWrapper wrapper = new GarlezaT2sWrapper(app, null, false);
		readyEngine(wrapper.getGarlezaText2Speech());
		wrapper.readString(7, "Hello", true);
		List<String> said = spoken();
		assertEquals("Hello", said.get(said.size() - 1));
		assertEquals(String.valueOf(AudioManager.STREAM_VOICE_CALL),
				String.valueOf(ShadowTextToSpeech.getLastParams().get(TextToSpeech.Engine.KEY_PARAM_STREAM)));
	}
}
