/*
 * Registers DictionaryContentProvider under its authority and queries its words table by locale
 * and name. The test expects a French entry stored under a symbol name and an English abbreviation
 * to come back with their values.
 */
package com.garleza.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import com.garleza.settings.dictionary.DictionaryContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {

	/** The provider loads each language's word file, patterns stored as their symbols, and answers queries. */
	@Test
	public void answersWordsOfEachLanguage() throws Exception {
		Robolectric.setupContentProvider(DictionaryContentProvider.class, "com.garleza.settings.dictionary");
		Uri uri = Uri.parse("content://com.garleza.settings.dictionary/words");
		String[] columns = { "DICTIONARY_NAME", "DICTIONARY_VALUE" };
		String selection = "DICTIONARY_LOCALE = ? AND DICTIONARY_NAME = ?";
		Cursor heart = null;
		// The words are not there at once, so the query is retried every 20 ms, up to 100 times,
		// until the French row appears; the English query is then run only once.
		for (int i = 0; i < 100 && (heart == null || heart.getCount() == 0); i++) {
			Thread.sleep(20);
			heart = RuntimeEnvironment.getApplication().getContentResolver().query(uri, columns, selection, new String[] { "fr_fr", "<3" }, null);
		}
		assertTrue(heart.moveToFirst());
		// Column 1 is DICTIONARY_VALUE, the second name in the projection.
		assertEquals("coeur", heart.getString(1));
		Cursor lol = RuntimeEnvironment.getApplication().getContentResolver().query(uri, columns, selection, new String[] { "en_us", "lol" }, null);
		assertTrue(lol.moveToFirst());
		assertEquals("laughing out loud", lol.getString(1));
	}
}
