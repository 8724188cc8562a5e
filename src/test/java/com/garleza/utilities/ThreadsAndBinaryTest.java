/*
 * Exercises several utilities under the Robolectric runner: ThreadManager's immediate, delayed and
 * cancelled tasks, StateMachine's refused and queued transitions, ByteArray round trips of
 * Binarizable lists, strings and int arrays, a boolean preference read through a content provider,
 * sentence splitting in Paragraph, and a Spanish correction lookup. The threaded tests wait on
 * CountDownLatch with timeouts and collect results in CopyOnWriteArrayList, because the callbacks
 * arrive on threads other than the test's.
 */
package com.garleza.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garleza.utilities.thread.ThreadManager;
import com.garleza.utilities.thread.ThreadedSimpleTask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreadsAndBinaryTest {
	/**
	 * One instance serves all three scheduled tasks. The latch counts only actions that actually
	 * ran, so with two expected, the await returns once both "now" and "late" are done.
	 */
	static class Recorder extends ThreadedSimpleTask<String> {
		final List<String> done = new CopyOnWriteArrayList<String>();
		final CountDownLatch latch;
		/**
		 * volatile so that the flag set on the worker thread is seen by the assertion on the test
		 * thread.
		 */
		volatile boolean canceled = false;

		Recorder(int expected) {
			latch = new CountDownLatch(expected);
		}

		@Override
		protected void doSimpleAction(String parameter) {
			done.add(parameter);
			latch.countDown();
		}

		@Override
		protected void canceled() {
			canceled = true;
		}
	}

	/** Delayed tasks run in order of their delay; a cancelled one never runs and is told so. */
	@Test
	public void threadManagerRunsDelaysAndCancels() throws InterruptedException {
		ThreadManager manager = ThreadManager.THREAD_MANAGER;
		Recorder recorder = new Recorder(2);
		manager.delayedThread(recorder, "late", 1500);
		// delayedThread returns an id that cancelTask takes. The cancel comes well before the 1000
		// ms delay elapses, so this task must not run, and canceled() is called on the recorder
		// instead.
		int cancelled = manager.delayedThread(recorder, "cancelled", 1000);
		manager.doThread(recorder, "now");
		manager.cancelTask(cancelled);
		assertTrue(recorder.latch.await(10, TimeUnit.SECONDS));
		// The order follows the start times: "now" at 0 ms comes before "late" at 1500 ms. A third
		// entry would mean the cancel did not take.
		assertEquals(List.of("now", "late"), recorder.done);
		assertTrue(recorder.canceled);
	}

	/** A refused transition keeps the state; changes asked from a transition run after it; destroy drops the rest. */
	@Test
	public void stateMachineAppliesAcceptedTransitionsInOrder() throws InterruptedException {
		final List<String> seen = new CopyOnWriteArrayList<String>();
		final CountDownLatch latch = new CountDownLatch(1);
		StateMachine<String> machine = new StateMachine<String>() {
			@Override
			public boolean stateChanged(int previous, int current, String parameter) {
				seen.add(previous + ">" + current);
				// A change asked for from inside the callback for state 1 is queued: the expected
				// list has "1>2" after "0>1", not nested inside it.
				if (current == 1) changeState(2, null);
				if (current == 2) latch.countDown();
				// Returning false refuses the change. For state 3 the current state therefore
				// stays 0, which is why the next transition is recorded as "0>1".
				return current != 3;
			}
		};
		machine.changeState(3, null);
		machine.changeState(1, null);
		assertTrue(latch.await(2, TimeUnit.SECONDS));
		// The short sleep lets any extra transition land before the list is compared.
		Thread.sleep(50);
		assertEquals(List.of("0>3", "0>1", "1>2"), seen);
		assertEquals(2, machine.getCurrentState());
		machine.destroy();
		machine.changeState(4, null);
		// After destroy, the request for state 4 must leave the state at 2.
		Thread.sleep(50);
		assertEquals(2, machine.getCurrentState());
	}

	public static class Entry implements Binarizable {
		String name;
		boolean enabled;

		@Override
		public void serializeBinary(ByteArray out) {
			out.writeString(name);
			out.writeBoolean(enabled);
		}

		@Override
		public void parseBinary(ByteArray in) {
			name = in.readString();
			enabled = in.readBoolean();
		}
	}

	/** Lists travel as a ByteArray (as the APN replies do): a count, then each entry's fields, read back in order. */
	@Test
	public void byteArrayCarriesBinarizableLists() {
		Entry first = new Entry();
		first.name = "web.net";
		first.enabled = true;
		ByteArray out = new ByteArray();
		out.writeInteger(2);
		out.writeBinarizable(first);
		out.writeBinarizable(new Entry());
		out.writeString("\u00e9");
		out.writeIntegerArray(new int[] { -1, 65536 });

		ByteArray in = new ByteArray();
		in.write(out.toArray());
		// Reads the count 2 that was written first, then builds each Entry from its class and lets
		// it parse its own fields. Entry therefore needs the public no-argument constructor it has
		// by default.
		Entry[] read = in.readBinarizableArray(Entry.class);
		assertEquals(2, read.length);
		assertEquals("web.net", read[0].name);
		assertTrue(read[0].enabled);
		// The second entry was written with a null name and false, and the null must come back as
		// null.
		assertEquals(null, read[1].name);
		assertEquals("\u00e9", in.readString());
		// The values go past two bytes and include a negative, so a read that truncated them or
		// dropped the sign would fail here.
		assertArrayEquals(new int[] { -1, 65536 }, in.readIntegerArray());
	}

	/** A boolean preference served by a preferences provider reads as 1 or 0 through getInt and getLong. */
	@Test
	public void booleanPreferenceReadsThroughTheIntegerGetters() {
		org.robolectric.Robolectric.setupContentProvider(com.garleza.browser.provider.BrowserPreferencesProvider.class, "com.garleza.browser.provider");
		android.content.ContentResolver resolver = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver();
		android.net.Uri uri = new com.garleza.utilities.preferences.GenericPreferencesProviderHelper("com.garleza.browser.provider").getContentUri();
		android.content.ContentValues values = new android.content.ContentValues();
		values.put("ZoomEnabled", true);
		resolver.insert(uri, values);
		// The selection arguments name the key, its stored type and a default value; the value is
		// read from the cursor's first column.
		android.database.Cursor cursor = resolver.query(uri, com.garleza.utilities.preferences.GenericPreferencesProvider.SELECTION_VALUE,
				"key=? AND type=? AND defaultValue=?", new String[] { "ZoomEnabled", "BOOLEAN", "false" }, null);
		assertTrue(cursor.moveToNext());
		// The stored true must read as 1 through both integer getters.
		assertEquals(1, cursor.getInt(0));
		assertEquals(1L, cursor.getLong(0));
		cursor.close();
	}

	/** A paragraph holding a newline ends a sentence there and goes on after it. */
	@Test
	public void paragraphSplitsAtANewline() {
		com.garleza.utilities.dynamic.Paragraph paragraph = new com.garleza.utilities.dynamic.Paragraph("Hi. Yes\nNo!");
		// The three sentences are "Hi.", "Yes" and "No!". The period ends the first; the newline
		// ends the second even though it has no punctuation.
		assertEquals(3, paragraph.getSentences().size());
		assertEquals("Yes", paragraph.getSentences().get(1).getOriginalText());
		assertEquals("No!", paragraph.getSentences().get(2).getOriginalText());
	}

	/** A comma looked up through the "es" code, as the spelling does, is spoken in Spanish. */
	@Test
	public void spanishCorrectionSpeaksSpanish() {
		// languages maps a language code to a table from a symbol to its spoken word.
		assertEquals("coma", new com.garleza.utilities.dynamic.CorrectionWrapper().languages.get("es").get(","));
	}
}
