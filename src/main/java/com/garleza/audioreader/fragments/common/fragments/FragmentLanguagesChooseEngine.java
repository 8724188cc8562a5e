/*
 * Shows the engine-and-locale pairs that can speak one language, preselects the book's current
 * pair, and saves the chosen pair as the book's speech setting. A touch outside blind mode and the
 * YES key both call launchAction with the selected position. Engines whose name contains "google"
 * are probed first: a temporary TextToSpeech binds to the engine and tries the locale. Only if the
 * locale is accepted is handleChangeEngineAndLang posted to the UI thread; otherwise an error
 * screen opens. handleChangeEngineAndLang upserts the book's t2slang row, mirrors the values into
 * ParametersInstance, then calls finishCurrentFragment(2).
 */
package com.garleza.audioreader.fragments.common.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garleza.audioreader.R;
import com.garleza.audioreader.database.DatabaseHelperV2;
import com.garleza.audioreader.fragments.common.adapters.TextToSpeechEngineAndLangInfoAdapter;
import com.garleza.audioreader.fragments.common.objects.BookInfo;
import com.garleza.audioreader.fragments.common.utils.TextToSpeechEngineUtils.TextToSpeechEngineAndLangInfo;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.providers.ParametersInstance;

import java.util.ArrayList;

public class FragmentLanguagesChooseEngine extends FragmentScreenListDynamic {

	private static final String TAG = FragmentLanguagesChooseEngine.class.getSimpleName();
	
	/**
	 * Book whose id keys the t2slang row. Only the three-argument constructor sets it, and
	 * handleChangeEngineAndLang reads it, so an instance built with the no-argument constructor
	 * has no book.
	 */
	private BookInfo bookInfos;
	
	public FragmentLanguagesChooseEngine() {
		super();
	}
	
	public FragmentLanguagesChooseEngine(TextToSpeechEngineAndLangInfoAdapter adapterEngineLang, int arrayTitleResourceId, BookInfo bookInfos) {
		super(adapterEngineLang, arrayTitleResourceId);
		this.bookInfos = bookInfos;
	}
	
	/**
	 * Fills the adapter with the candidate pairs and the current pair, which onCreateView uses to
	 * find the row to preselect. The title comes from a string-array resource.
	 */
	public static FragmentLanguagesChooseEngine createInstance(Context context,
			ArrayList<TextToSpeechEngineAndLangInfo> ttsEnginesLang,
			TextToSpeechEngineAndLangInfo currentEngine, BookInfo bookInfos) {

        TextToSpeechEngineAndLangInfoAdapter adapter = new TextToSpeechEngineAndLangInfoAdapter(context, R.layout.layout_list_item);
        adapter.setContent(ttsEnginesLang, currentEngine);
        FragmentLanguagesChooseEngine fragment = new FragmentLanguagesChooseEngine(adapter, R.array.garleza_audioreader_languages_opt1engine_title, bookInfos);

        return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View inflatedView = super.onCreateView(inflater,container,savedInstanceState);
		
		// Walks only the real items and stops at the first one equal to the current pair, moving
		// both the cursor and the list scroll there. With no match, the cursor keeps whatever the
		// base class set.
		for (int i = 0; i < getAdapter().getRealCount(); ++i) {
			if (getAdapter().getEngine(i).equals(getAdapter().getCurrentEngine())) {
				setIndexCursor(i);
				listViewMenu.setSelectionFromTop(i, 0);
				break;
			}
		}
		return inflatedView;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
		
		// touch selection is ignored in blind mode
		if (parent.isBlindMode == true) {
			return;
		} 
		// Positions outside the real items are dropped before any vibration or action.
		int size = getRealCount();
		if (position < 0 || position >= size)
			return;
		
		vibrate();
		
		setIndexCursor(position);
		this.launchAction(position);
	}
	
	@Override
	public void handleKeyEvent(KeyboardEventEnum keyEvent) {
		// The base class handles the key first, so a YES acts on the cursor position after any
		// movement it applied.
		super.handleKeyEvent(keyEvent);
		
		switch(keyEvent) {
		case YES:
			this.launchAction(getIndexCursor());
			break;
		default:
			break;
		}
	}

	/**
	 * An empty slot (null engine) does nothing. Otherwise the pair is either probed through a
	 * temporary engine or saved directly.
	 */
	public void launchAction(int pos) {
		TextToSpeechEngineAndLangInfo engine = getAdapter().getEngine(pos);
		
		if (engine != null) {
			if (engine.getEngineName().contains("google")) {
				//Google TTS Engine
				TextToSpeechOnInitLanguageTester textToSpeechTester = new TextToSpeechOnInitLanguageTester(engine);
				textToSpeechTester.launch();
			} else {
				//Not Google TTS Engine
				handleChangeEngineAndLang(engine);
			}
		}
	}
	
	protected void handleChangeEngineAndLang(TextToSpeechEngineAndLangInfo engine){
		// Locale.toString joins parts with underscores: language fr, country FR and variant f00
		// give "fr_FR_f00". This exact string is stored in langla and in ParametersInstance.
		String localeStr = engine.getLocale().toString();
		Log.d(TAG, "selected locale = " + localeStr);
		
		String engineStr = engine.getEngineName();
		
		String text = "change Default tts Language to: " + localeStr;
        Log.d(TAG, text);
        
        DatabaseHelperV2 dbv2 = new DatabaseHelperV2(parent);
        SQLiteDatabase dbhelperRead = dbv2.getReadableDatabase();
        SQLiteDatabase dbhelperWrite = dbv2.getWritableDatabase();
        Cursor c = null;
        try {
            c = dbhelperRead.query(
            		"t2slang",
                    null,
                    "id_book = " + bookInfos.getId(),
                    null,
                    null,
                    null,
                    null);
            // A row for the book is updated in place; without one, a new row carrying id_book is
            // inserted, so the book has a row either way.
            if (c != null && c.getCount() > 0) {
            		Log.d(TAG, "found language in db, update");
            		ContentValues values = new ContentValues();
            		values.put("langen", engineStr);
            		values.put("langla", localeStr);
            		String[] selectionArgs = { String.valueOf(bookInfos.getId()) };
            		dbhelperWrite.update("t2slang", values, "id_book= ?", selectionArgs);
            		dbhelperWrite.close();
            } else {
            		Log.d(TAG, "no found language in db, insert new one");
            		SQLiteDatabase dbhelperInsert = dbv2.getWritableDatabase();
        			ContentValues values = new ContentValues();
            		values.put("id_book", bookInfos.getId());
            		values.put("langen", engineStr);
            		values.put("langla", localeStr);
            		dbhelperInsert.insert("t2slang", null, values);
            		dbhelperInsert.close();
            }
        } finally {
            if (c != null)
                c.close();
        }
		
		// The same engine package and locale are also written to the app-wide parameters, so both
		// the per-book row and the global setting point at the new choice.
		ParametersInstance.T2S_LANGUAGE_CUSTOM(parent, localeStr);
		ParametersInstance.T2S_PACKAGE_NAME_CUSTOM(parent, engineStr);
		parent.finishCurrentFragment(2);
	}
	
	@Override
	public TextToSpeechEngineAndLangInfoAdapter getAdapter() {
		
		return (TextToSpeechEngineAndLangInfoAdapter) super.getAdapter();
	}
	
	////// Inner Class ///////////////////////////////////////////////
	
	class TextToSpeechOnInitLanguageTester implements OnInitListener {
		
		/**
		 * Probe instance created in launch and shut down at the end of onInit whatever the
		 * outcome; it is never used to speak.
		 */
		private TextToSpeech textToSpeechTester = null;
		private TextToSpeechEngineAndLangInfo engine = null;
		
		private TextToSpeechOnInitLanguageTester(TextToSpeechEngineAndLangInfo engine) {
			this.engine = engine;
		}
		
		/**
		 * The TextToSpeech constructor binds to the named engine asynchronously and reports back
		 * through onInit on this listener.
		 */
		public void launch() {
			textToSpeechTester = new TextToSpeech(parent,
					this, engine.getEngineName());
		}
	
		@Override
		public void onInit(int status) {
			// initialization of Text to speech engine
				
			if (status == TextToSpeech.SUCCESS) {
					
				// setLanguage returns a status code. Only LANG_NOT_SUPPORTED and LANG_MISSING_DATA
				// count as failure, so any other result, such as country-level availability, lets
				// the choice be saved.
				int resSetLang = textToSpeechTester.setLanguage(engine.getLocale());
					
				switch (resSetLang) {
				case TextToSpeech.LANG_NOT_SUPPORTED:
				case TextToSpeech.LANG_MISSING_DATA:
					launchErrorMessage();
					break;
				default:
					// runOnUiThread runs the save at once if already on the UI thread and
					// otherwise queues it there, so the database write and screen change happen on
					// the UI thread.
					parent.runOnUiThread(
						new Runnable() {
							@Override
							public void run() {
								handleChangeEngineAndLang(engine);
							}
						}
					);
					break;
				}
			} else {
				launchErrorMessage();
			}
			
			// Released after both branches so the probe never stays bound; the save reads only the
			// engine info, not this instance.
			if (textToSpeechTester != null) {
				textToSpeechTester.shutdown();
				textToSpeechTester = null;
			}
		}
		
		private void launchErrorMessage() {
			// The error text is a two-entry string array. Entries 0 and 1 are passed to the yes/no
			// contextual screen, which is opened on the UI thread.
			parent.runOnUiThread(
    			new Runnable() {@Override
    				public void run() {
    					String[] alertText = getResources().getStringArray(R.array.garleza_audioreader_error_no_tts_data);
    					FragmentScreenScrollYesNo fSA = new FragmentScreenScrollYesNo(alertText[0], alertText[1]);
    					launchContextualMenuScreen(fSA);
    				}
    			}
			);
		}
	}
	///// Inner class //
}
