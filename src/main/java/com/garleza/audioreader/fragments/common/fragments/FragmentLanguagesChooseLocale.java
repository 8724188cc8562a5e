/*
 * Builds the list of languages a book can be read in by asking every installed TTS engine for its
 * voices. onCreate prepares a fixed whitelist, a map from three-letter codes to Locales, the
 * engine list and the book's saved engine and locale. It then sends each engine a CHECK_TTS_DATA
 * intent whose request code is the engine's index. Each result is parsed into a deduplicated,
 * whitelisted list of base locales and into maps linking engines and locales; the list is then
 * re-sorted and redisplayed. Choosing a locale opens FragmentLanguagesChooseEngine with the engine
 * pairs for it.
 */
package com.garleza.audioreader.fragments.common.fragments;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.EngineInfo;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity.FragmentScreenType;
import com.garleza.audioreader.R;
import com.garleza.audioreader.database.DatabaseHelperV2;
import com.garleza.audioreader.fragments.common.adapters.LocaleAdapter;
import com.garleza.audioreader.fragments.common.objects.BookInfo;
import com.garleza.audioreader.fragments.common.utils.TextToSpeechEngineUtils.TextToSpeechEngineAndLangInfo;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.utilities.LocaleUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class FragmentLanguagesChooseLocale extends FragmentScreenListDynamic {

	private static final String TAG = FragmentLanguagesChooseLocale.class.getSimpleName();
	
	private BookInfo bookInfos;
	
	/**
	 * Base locales (no variant) shown in the list: whitelisted, each added once, and re-sorted by
	 * display name after every engine result.
	 */
	private ArrayList<Locale> localeList = new ArrayList<Locale>();
	/**
	 * Whitelist checked before a locale joins localeList. A null filter would let every locale
	 * through, but initFilter always creates it in onCreate.
	 */
	private ArrayList<Locale> localeListFilter = null;
	private List<Locale> allLocales = null;
	// map to translate 3 letters iso to Locale object
	private HashMap<String, Locale> iso3ToLocaleMap = new HashMap<String, Locale>();
	
	// Number of engine tts used to check language available
	private int nbTtsToCheck = -1;
	// number of engine tts check language available
	private int nbTtsChecked = 0;
	
	// list of all engine tts of this device
	private List<EngineInfo> engineInfos = null;
	// locales supported by each engine, and engines supporting each locale
	private HashMap<EngineInfo, ArrayList<Locale>> engineToLocalesMap = new HashMap<EngineInfo, ArrayList<Locale>>();
	/**
	 * Keyed by the base locale, while each value pair carries the variant locale, so all voices
	 * for one language and country from every engine gather under one key. Unlike localeList, it
	 * is not filtered by the whitelist.
	 */
	private HashMap<Locale, ArrayList<TextToSpeechEngineAndLangInfo>> localToEnginesMap = new HashMap<Locale, ArrayList<TextToSpeechEngineAndLangInfo>>();
	
	/**
	 * Engine package name saved for the book, or empty when none is saved; compared with each
	 * engine's name as results arrive.
	 */
	private String currentEngineStr = "";
	/**
	 * Built from the first result of the saved engine that carries a voice list, and passed to the
	 * engine screen for preselection; stays null otherwise.
	 */
	private TextToSpeechEngineAndLangInfo currentEngine = null;
	private Locale currentLocale = null;
	/**
	 * Saved locale with its variant dropped, given to the adapter so the matching base-locale row
	 * can be marked.
	 */
	private Locale currentLocaleNoVariant = null;
	
	public FragmentLanguagesChooseLocale() {
		super();
	}
	
	public FragmentLanguagesChooseLocale(LocaleAdapter adapterLang, int arrayTitleResourceId, BookInfo bookInfos) {
		super(adapterLang, arrayTitleResourceId);
		this.bookInfos = bookInfos;
	}
	
	public static FragmentLanguagesChooseLocale createInstance(Context context, BookInfo bookInfos) {
        LocaleAdapter adapter = new LocaleAdapter(context, R.layout.layout_list_item);
        FragmentLanguagesChooseLocale fragment = new FragmentLanguagesChooseLocale(adapter, R.array.garleza_audioreader_change_tts_language, bookInfos);
        
        return fragment;
	}
	
	/**
	 * The init calls run before any result can arrive, and their order matters. The whitelist and
	 * iso3 map are used when parsing voices, engineInfos and nbTtsToCheck drive the loop, and
	 * currentEngineStr is compared in onActivityResult.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	
		initFilter();
		initIso3ToLocaleMap();
		initEnginesList();
		initCurrentConfiguration();
		
		for (int i = 0; i < nbTtsToCheck; ++i) {
			EngineInfo engine = engineInfos.get(i);
			Intent checkIntent = new Intent();
			checkIntent.setAction("android.speech.tts.engine.CHECK_TTS_DATA");
			// setPackage aims the check at one engine, and the loop index i becomes the request
			// code so the result can be matched back to engineInfos.
			checkIntent.setPackage(engine.name);
			try {
				Log.d(TAG, "Check data for engine : "+engine.name);
				// Each probed engine gets an empty entry up front, so it has a key even if it
				// reports no voices.
				engineToLocalesMap.put(engine, new ArrayList<Locale>());
				startActivityForResult(checkIntent, i);
			} catch (ActivityNotFoundException ex) {
				// An engine with no check activity is counted as checked; otherwise nbTtsChecked
				// only appears in the log.
				++nbTtsChecked;
				Log.e(TAG, "Failed to check TTS data, no activity found for "+checkIntent+")");
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// requestCode is the index given to startActivityForResult in onCreate.
		EngineInfo engine = engineInfos.get(requestCode);
		Log.d(TAG, "Data received for engine : "+engine.name +" (n°"+nbTtsChecked+"/"+nbTtsToCheck+")");
		
		// Results without extras or without the voice list add nothing, but the list below is
		// still refreshed.
		if (data != null && data.getExtras() != null) {
			if (data.getExtras().containsKey(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES)) {
				// Get list of languages given by the {@code data}
				ArrayList<String> langsAvailable = data.getExtras().getStringArrayList(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES);
				// fill the locale list and the engine/locale maps
				retrieveSupportedLanguages(engine, langsAvailable);
				
				// Only the first qualifying result from the saved engine sets currentEngine,
				// pairing it with the saved full locale, variant included.
				if (currentEngine == null && currentEngineStr.equals(engine.name)) {
					currentEngine = new TextToSpeechEngineAndLangInfo(engine, currentLocale);
				}
			}
		}
		
		// Every result, including empty ones, re-sorts the whole list and resets the adapter with
		// the saved base locale as the selection, then calls playAtResume(0).
		parent.runOnUiThread(
    			new Runnable() {
					@Override
    				public void run() {
						// sort list of Locale
		    	    	Collections.sort(localeList, new LocaleComparator()); 
		    			
		    			LocaleAdapter localeAdapter = getAdapter();
		    			localeAdapter.setContent(localeList, currentLocaleNoVariant);
		    	    	
		    			playAtResume(0);
    				}
    			}
			);
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
		
		// touch selection is ignored in blind mode
		if (parent.isBlindMode == true) {
			return;
		} 
		int size = getRealCount();
		if (position < 0 || position >= size)
			return;
		
		vibrate();
		
		setIndexCursor(position);
		this.launchAction(position);
	}
	
	@Override
	public void handleKeyEvent(KeyboardEventEnum keyEvent) {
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
	 * Locale.ROOT closes this screen instead of opening another, and a locale with no entry in
	 * localToEnginesMap does nothing. Otherwise its pairs are sorted in their natural order and
	 * passed, with currentEngine, to the engine screen.
	 */
	public void launchAction(int pos) {
		Locale locale = getAdapter().getLocale(pos);
		if (locale != null) {
			if (locale.equals(Locale.ROOT)) {
				parent.finishCurrentFragment();
				return;
			}
			if (localToEnginesMap.get(locale) != null) {
				Collections.sort(localToEnginesMap.get(locale));
				launchNewFragment(FragmentScreenType.SCREEN, FragmentLanguagesChooseEngine.createInstance(parent, localToEnginesMap.get(locale), currentEngine, bookInfos), true);
			}
		}
	}
	
	@Override
	public LocaleAdapter getAdapter() {
		
		return (LocaleAdapter) super.getAdapter();
	}
	
	////// Inner Class ///////////////////////////////////////////////
	
	class LocaleComparator implements Comparator<Locale> {
		
		@Override
		public int compare(Locale lhs, Locale rhs) {
			// Orders by the text LocaleUtils.localeToDisplay produces, using String.compareTo,
			// which compares by character code and is case-sensitive.
			return LocaleUtils.localeToDisplay(lhs).compareTo(LocaleUtils.localeToDisplay(rhs));
		}
	
	}
	///// end Inner Class ////////////////////////////////////////////
	
	public void initFilter() {
		if (localeListFilter == null) localeListFilter = new ArrayList<Locale>();
		
		localeListFilter.clear();
		
		localeListFilter.add(Locale.FRANCE);
		localeListFilter.add(Locale.UK);
		localeListFilter.add(Locale.US);
		localeListFilter.add(Locale.ITALY);
		localeListFilter.add(Locale.GERMANY);
		localeListFilter.add(new Locale("es","ES"));
		localeListFilter.add(new Locale("nl","NL"));
		localeListFilter.add(new Locale("pt","BR"));
		localeListFilter.add(new Locale("pt","PT"));
		localeListFilter.add(LocaleUtils.EN_US_POSIX);
	}
	
	@SuppressLint("DefaultLocale")
	public void initIso3ToLocaleMap () {
		// Keys are the lowercase ISO3 language and country joined by a dash: French France gives
		// fra and FRA, hence "fra-fra". Locales without three-letter codes throw
		// MissingResourceException and are skipped by the empty catch. A locale without a country
		// gives a key ending in a dash.
		allLocales = Arrays.asList(Locale.getAvailableLocales());
		for (Locale locale : allLocales) {
			try {
				iso3ToLocaleMap.put(locale.getISO3Language().toLowerCase()+"-"+locale.getISO3Country().toLowerCase(), locale);
			} catch (Exception e) {
				
			}
		}
	}
	
	/**
	 * Borrows the app's running TextToSpeech when it exists. Otherwise a short-lived instance with
	 * no listener is created just to call getEngines and is then shut down. The engine count sets
	 * how many checks onCreate sends.
	 */
	public void initEnginesList() {
		// Use number of TTS installed for check
		TextToSpeech t2s;
		if (parent.getGarlezaT2SWrapper() == null || parent.getGarlezaT2SWrapper().getGarlezaText2Speech() == null
				|| parent.getGarlezaT2SWrapper().getGarlezaText2Speech().getTextToSpeech() == null) {
			// engine tts not loaded, create a new one to get EngineInfos
			t2s = new TextToSpeech(parent, null);
			engineInfos = t2s.getEngines();
			t2s.shutdown();
		} else {
			t2s = parent.getGarlezaT2SWrapper().getGarlezaText2Speech().getTextToSpeech();
			engineInfos = t2s.getEngines();
		}
		
		nbTtsToCheck = engineInfos.size();
		nbTtsChecked = 0;
		
		return;
	}
	
	/**
	 * Reads the book's row from t2slang: langen is the engine package name and langla the locale
	 * string, which is parsed into the full locale and a copy without variant. Without a row, the
	 * engine name is empty and both locales are null.
	 */
	@SuppressLint("DefaultLocale")
	public void initCurrentConfiguration() {
		///////////////////
		//current language
		//////////////////
		Cursor c = null;
		
		DatabaseHelperV2 dbv2 = new DatabaseHelperV2(parent);
        SQLiteDatabase dbhelper = dbv2.getReadableDatabase();
        try {
            c = dbhelper.query(
                    "t2slang",
                    null,
                    "id_book = " + bookInfos.getId(),
                    null,
                    null,
                    null,
                    null);
            if (c != null && c.getCount() > 0) {
            		String ttsengineName = "";
                    String lang = "";
            		// Only the first row is read, even if the book has several.
            		c.moveToFirst();
            		ttsengineName = c.getString(c.getColumnIndex("langen"));
            		lang = c.getString(c.getColumnIndex("langla"));
            		Log.d("jsmith", "book lang db = "+lang);
            		currentEngineStr = ttsengineName;
            		currentLocale = LocaleUtils.createLocaleFromString(lang);
            		currentLocaleNoVariant = LocaleUtils.createLocaleNoVariantFromLocale(currentLocale);
            		Log.d("jsmith", "current locale: "+currentLocale+", currentLocale novariant: "+currentLocaleNoVariant);
            } else {
            		currentEngineStr = "";
            		currentLocale = null;
            		currentLocaleNoVariant = currentLocale;
            }
        } finally {
            if (c != null)
                c.close();
            // The database is closed in the finally block whether the query succeeds or throws.
            dbhelper.close();
        }
	}
	
	/**
	 * Example "fra-FRA-f00": the first and last dashes differ (3 and 7), so language becomes
	 * "fra-fra"; the last dash is not final, so the variant is "f00". The iso3 map turns "fra-fra"
	 * into fr_FR, and localeVariant becomes fr_FR_f00. A two-part code such as "fra-FRA" keeps the
	 * whole lowercased string as the language and gets no variant.
	 */
	@SuppressLint("DefaultLocale")
	public void retrieveSupportedLanguages(EngineInfo engine, ArrayList<String> langsAvailable) {
		int n = langsAvailable.size();
		
		// for each lang-code, fill localeList and the engine/locale maps
		for (int i = 0; i < n; ++i) {
			String langTmp = langsAvailable.get(i);
			String language;
			
			// identify language and country and get locale corresponding, create new locale if needed
			if (langTmp.lastIndexOf('-') != langTmp.indexOf('-') && langTmp.lastIndexOf('-') != -1) {
				int lastSpecialCharIndex = langTmp.lastIndexOf('-') != -1 ? langTmp.lastIndexOf('-') : langTmp.length();
				language = langTmp.substring(0, lastSpecialCharIndex).toLowerCase();
			} else {
				language = langTmp.substring(0, langTmp.length()).toLowerCase();
			}
			
			String languageVariant;
			// identify voice, if existing; exemple : fr-fr-f00 -> voice = f00
			if (langTmp.lastIndexOf('-') != langTmp.indexOf('-') && langTmp.lastIndexOf('-') < langTmp.length()-1) {
				languageVariant = langTmp.substring(langTmp.lastIndexOf('-')+1, langTmp.length());
			} else {
				languageVariant = "";
			}
			
			// Codes missing from the iso3 map are split at the first dash. No dash gives a
			// language-only Locale, a trailing dash gives language only, and otherwise the parts
			// become language and country.
			Locale locale = iso3ToLocaleMap.get(language);
			if (locale == null) {
				int indofof = language.indexOf('-');
				if (indofof == -1)
					locale = new Locale(language);
				else {
					String languageTmp = langTmp.substring(0, indofof);
					if (indofof == language.length()-1) {
						locale = new Locale(languageTmp);
					} else {
						String countryTmp = language.substring(indofof+1, language.length());
						locale = new Locale(languageTmp, countryTmp);
					}
				}
			}
			
			Locale localeVariant = locale;
			if (!languageVariant.equals("")) {
				localeVariant = new Locale(locale.getLanguage(), locale.getCountry(), languageVariant);
			}
			
			Log.d(TAG,"Engine : "+engine+" / Lang-ISO3 : "+langsAvailable.get(i)+" / Locale : "+localeVariant);
			
			// fill list of supported languages(Locale)
			if ((localeListFilter == null || localeListFilter.contains(locale)) && !localeList.contains(locale)) {
				localeList.add(locale);
			}
			
			// fill maps
			if (localeVariant != null) {
				if (engineToLocalesMap.get(engine) == null) {
					engineToLocalesMap.put(engine, new ArrayList<Locale>());
				}
				engineToLocalesMap.get(engine).add(localeVariant);
				
				if (localToEnginesMap.get(locale) == null) {
					localToEnginesMap.put(locale, new ArrayList<TextToSpeechEngineAndLangInfo>());
				}
				// Each voice adds one pair under its base locale, so an engine with several voices
				// for fr_FR contributes one pair per voice to that language's engine screen.
				localToEnginesMap.get(locale).add(new TextToSpeechEngineAndLangInfo(engine, localeVariant));
			}
		}
	}
}
