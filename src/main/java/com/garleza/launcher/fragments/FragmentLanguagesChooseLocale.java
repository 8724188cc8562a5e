/*
 * Builds a list of the locales that the installed text-to-speech engines can voice, keeps only
 * those named as keys in the engine configuration file, and applies the chosen locale to the
 * launcher settings. onCreate parses the configuration, builds the filter, the ISO3 lookup table
 * and the engine list, then starts one TTS data check activity per engine. The request code is the
 * engine's index. Each onActivityResult parses that engine's "availableVoices" into locales, fills
 * the shared engine/locale maps and refreshes the sorted adapter. A click, or YES followed by
 * confirmation, runs launchAction, which writes the menu, TTS, keyboard and voice recognition
 * parameters.
 */
package com.garleza.launcher.fragments;

import static com.garleza.launcher.utils.locale.LocaleUtils.localeToDisplay;
import static com.garleza.launcher.utils.locale.TextToSpeechEngineUtils.setAndroidTextToSpeech;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.Engine;
import android.speech.tts.TextToSpeech.EngineInfo;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity.FragmentScreenType;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.screen.FragmentScreen.LanguageType;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.launcher.R;
import com.garleza.launcher.adapter.LocaleAdapter;
import com.garleza.launcher.utils.EngineParser;
import com.garleza.launcher.utils.EngineParser.LocaleConfiguration;
import com.garleza.launcher.utils.locale.LocaleManager;
import com.garleza.launcher.utils.locale.LocaleUtils;
import com.garleza.launcher.utils.locale.TextToSpeechEngineUtils;
import com.garleza.launcher.utils.locale.TextToSpeechEngineUtils.TextToSpeechEngineAndLangInfo;
import com.garleza.launcher.utils.locale.TtsDataChecker;
import com.garleza.launcher.utils.locale.TtsDataChecker.OnTTSDataListener;
import com.garleza.launcher.utils.locale.VoiceRecognitionUtils;
import com.garleza.providers.ParametersInstance;
import com.garleza.providers.GarlezaParameters;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;

/** Manage the language settings **/
public class FragmentLanguagesChooseLocale extends FragmentScreenListDynamic {

	private static final String TAG = FragmentLanguagesChooseLocale.class.getSimpleName();

	// App settings
	private ArrayList<Locale> localeList = new ArrayList<Locale>();
	/**
	 * Lowercased configuration keys; a locale reaches localeList only if its lowercased toString()
	 * is in here, unless this is null. initFilter always leaves it non-null.
	 */
	private ArrayList<String> localeListFilter = null;
	private List<Locale> allLocales = null;
	/**
	 * Keys are lowercase ISO3 language and country joined by '-', e.g. French/France gives
	 * "fra-fra", so engine voice names can be matched to platform locales.
	 */
	private HashMap<String, Locale> iso3ToLocaleMap = new HashMap<String, Locale>();

	/**
	 * Set to the engine count by initEnginesList; bounds the check loop in onCreate.
	 */
	private int nbTtsToCheck = -1;
	/**
	 * Counts engines whose check activity could not be started; it is only reported in the log.
	 */
	private int nbTtsChecked = 0;

	/**
	 * Indexed by the request code passed to startActivityForResult, so onActivityResult can
	 * recover the engine.
	 */
	private List<EngineInfo> engineInfos = null;

	/**
	 * True when the stored menu language differs from the filtered system default locale; cleared
	 * by setTtsConfiguration.
	 */
	private boolean ttsLocaleMismatch = false;

	// Maps used to store data received from all engines
	private HashMap<EngineInfo, ArrayList<Locale>> engineToLocalesMap = new HashMap<EngineInfo, ArrayList<Locale>>();

	/**
	 * Keyed by the locale without variant; each value pairs an engine with the variant locale it
	 * reported, so one locale can map to several engines or voices.
	 */
	private HashMap<Locale, ArrayList<TextToSpeechEngineAndLangInfo>> localToEnginesMap = new HashMap<Locale, ArrayList<TextToSpeechEngineAndLangInfo>>();

	/**
	 * Stored TTS package name; currentEngine is built from it when that engine's result arrives.
	 */
	private String currentEngineStr = "";

	private TextToSpeechEngineAndLangInfo currentEngine = null;

	private Locale currentLocale = null;
	private Locale currentLocaleNoVariant = null;

	/**
	 * Filled by EngineParser and keyed by a locale string compared against Locale.toString(). It
	 * stays empty or partial if parsing fails.
	 */
	private HashMap<String, LocaleConfiguration> engineConfigs = new HashMap<String, LocaleConfiguration>();
	private LocaleManager localeManager = new LocaleManager();

	/**
	 * Empty constructor, needed for Android fragments
	 */
	public FragmentLanguagesChooseLocale() {
		// Needed when the system recreates the fragment; the adapter then comes from the
		// superclass.
		super();
	}

	/**
	 * Constructor
	 */
	private FragmentLanguagesChooseLocale(LocaleAdapter pAdapter) {
		super(pAdapter, R.array.garleza_launcher_locale_choice_title);
	}

	/**
	 * Creates the LocaleAdapter bound to the list item layout and hands it to the private
	 * constructor.
	 */
	public static FragmentLanguagesChooseLocale createInstance(Context pContext) {
		LocaleAdapter adapter = new LocaleAdapter(pContext, R.layout.layout_list_item);
		return new FragmentLanguagesChooseLocale(adapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order below matters: the filter is built from engineConfigs, and the check loop
		// needs engineInfos and nbTtsToCheck from initEnginesList.
		super.onCreate(savedInstanceState);

		// Parse the engines configuration file
		parseEnginesConfigurationFile();
		initFilter();
		initIso3ToLocaleMap();

		initEnginesList();
		initCurrentConfiguration();

		String currentClariaLocaleSetting = ParametersInstance.MENU_LANGUAGE(parent);

		Locale locale = Locale.getDefault();
		Locale filteredLocale = localeManager.getValidLocale(locale);

		// Detects a system locale that differs from the launcher language; it is resolved later,
		// per engine, in onActivityResult.
		if (!currentClariaLocaleSetting.equals(filteredLocale.toString())) {
			ttsLocaleMismatch = true;
		}

		// Request code i is the engine index; the empty map entry means an engine that reports no
		// voices still appears in engineToLocalesMap.
		for (int i = 0; i < nbTtsToCheck; i++) {
			EngineInfo engine = engineInfos.get(i);

			Intent intent = new Intent(Engine.ACTION_CHECK_TTS_DATA);
			intent.setPackage(engine.name);
			try {
				Log.d(TAG, "Check data for engine : " + engine.name);
				engineToLocalesMap.put(engine, new ArrayList<Locale>());
				startActivityForResult(intent, i);
			} catch (ActivityNotFoundException e) {
				// No check activity in the engine's package; that engine will never deliver a
				// result.
				nbTtsChecked++;
				Log.e(TAG, "Failed to check TTS data, no activity found for " + intent + ")");
			}
		}
	}

	/**
	 * Process the locales retrieved on the current engine
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is the index used in onCreate, so this assumes results only come from those
		// requests.
		final EngineInfo engine = engineInfos.get(requestCode);

		Log.d(TAG, "Data received for engine : " + engine.name + " (n°" + nbTtsChecked + "/" + nbTtsToCheck + ")");

		// Results without "availableVoices" add no locales, but the list is still re-sorted and
		// redrawn below.
		if (data != null && data.getExtras() != null && data.getExtras().containsKey("availableVoices")) {

			ArrayList<String> langsAvailable = data.getExtras().getStringArrayList("availableVoices");

			// Retrieve listed languages, associated to the engine
			retrieveSupportedLanguages(engine, langsAvailable);

			if (currentEngine == null && currentEngineStr.equals(engine.name)) {
				currentEngine = new TextToSpeechEngineAndLangInfo(engine, currentLocale);
			}

			Log.d(TAG, "ttsLocaleMismatch=" + ttsLocaleMismatch + " defaultLocale=" + Locale.getDefault());

			// The mismatch is handled only by the engine that the configuration names for the
			// filtered default locale. TtsDataChecker then applies that locale and engine, or
			// falls back to en_US with pico if its data is missing.
			if (ttsLocaleMismatch) {
				Locale locale = Locale.getDefault();
				final Locale filteredLocale = localeManager.getValidLocale(locale);
				LocaleConfiguration config = engineConfigs.get(filteredLocale.toString());
				Log.d(TAG, "mismatch fix config=" + config);

				// check for compatibility between set engine, and default engine for current locale
				if (config != null && engine.name.equalsIgnoreCase(config.getEngine())) {

					TtsDataChecker checker = new TtsDataChecker(parent,
							new TextToSpeechEngineAndLangInfo(engine, filteredLocale), new OnTTSDataListener() {

								@Override
								public void onTTSDataMissing() {
									Log.d(TAG, "onTTSDataMissing for locale " + filteredLocale + " on engine " + engine.name);
									setDefaultTtsConfiguration();
								}

								@Override
								public void onTTSDataInstalled() {
									Log.d(TAG, "onTTSDataInstalled for locale " + filteredLocale + " on engine " + engine.name);
									setTtsConfiguration(filteredLocale, engine.name);
								}
							});

					checker.launch();
				}
			}
		}

		// Runs after every engine result, so the list grows as each engine answers; the current
		// locale without variant is passed so the adapter can mark it.
		parent.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Collections.sort(localeList, new LocaleComparator());
				getAdapter().setContent(localeList, currentLocaleNoVariant);

				playAtResume(0);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

		// Ignored in blind mode and for positions outside 0 to getRealCount().
		if (!parent.isBlindMode && position >= 0 && position < getRealCount()) {
			vibrate();

			setIndexCursor(position);

			launchAction(position);
		}
	}

	@Override
	public void handleKeyEvent(KeyboardEventEnum pEvent) {

		switch (pEvent) {
		case YES:
			// Position and locale are read before delegating to super, so the confirmation acts on
			// the item selected when YES was pressed.
			final int selectedPos = getIndexCursor();
			Locale locale = getAdapter().getLocale(selectedPos);
			super.handleKeyEvent(pEvent);

			if (locale != null) {
				// Asks for confirmation with the language and country names substituted for
				// "$language"; only a positive answer runs launchAction on the saved position.
				launchContextualMenuScreen(new FragmentScreenScrollYesNo(
						parent.getString(R.string.garleza_launcher_locale_choice_message_display).replace("$language",
								locale.getDisplayLanguage() + "(" + locale.getDisplayCountry() + ")"),
						parent.getString(R.string.garleza_launcher_locale_choice_message_display).replace("$language",
								locale.getDisplayLanguage() + "(" + locale.getDisplayCountry() + ")"), new Runnable() {
							@Override
							public void run() {
								launchAction(selectedPos);
							}
						}) {
					@Override
					public LanguageType getLanguageType() {
						return LanguageType.DYNAMIC;
					};
				});
			}
			break;
		// NO only vibrates and is not passed to the superclass.
		case NO:
			vibrate();
			break;
		default:
			super.handleKeyEvent(pEvent);
			break;
		}
	}

	/**
	 * Update the launcher settings for the selected locale
	 */
	public void launchAction(int position) {
		Locale locale = getAdapter().getLocale(position);

		Log.d(TAG, "launchAction:locale=" + locale);

		if (locale != null) {

			// The ROOT entry means "use defaults": both stored values are cleared and the screen
			// closes without touching TTS or the system locale.
			if (locale.equals(Locale.ROOT)) {
				// default behavior
				ParametersInstance.MENU_LANGUAGE(parent, "");
				ParametersInstance.MENU_T2S_PACKAGE_NAME(parent, "");
				parent.finishCurrentFragment();
			} else {
				Locale filteredLocale = localeManager.getValidLocale(locale);
				// Nothing happens for a locale that no engine reported.
				if (localToEnginesMap.get(filteredLocale) != null && !localToEnginesMap.get(filteredLocale).isEmpty()) {
					LocaleConfiguration config = engineConfigs.get(filteredLocale.toString());

					Log.d(TAG, "launchAction:configuration found: " + engineConfigs.get(filteredLocale.toString()));
					if (config != null) {
						Log.d(TAG, "launchAction:Set new language parameters...");
						boolean found = false;
						TextToSpeechEngineAndLangInfo ptts = null;

						ArrayList<TextToSpeechEngineAndLangInfo> engines;

						// config engine settings
						if (!TextUtils.isEmpty(config.getEngine())) {
							// List of engines which embed the language
							engines = localToEnginesMap.get(filteredLocale);

							for (TextToSpeechEngineAndLangInfo t : engines) {
								if (config.getEngine().equals(t.getEngineName())) {
									found = true;
									ptts = t;
									break;
								}
							}

							if (found) {
								Log.d(TAG, "launchAction:found => engine=" + ptts.getEngineName());

								ParametersInstance.MENU_LANGUAGE(parent, config.getLocale());
								ParametersInstance.MENU_T2S_PACKAGE_NAME(parent, config.getEngine());

								// t2s
								ParametersInstance.T2S_LANGUAGE(parent, config.getLocale());
								ParametersInstance.T2S_PACKAGE_NAME(parent, config.getEngine());
							} else if (!engines.isEmpty()) {
								ptts = engines.get(0);
								Log.d(TAG, "launchAction:not found => engine=" + ptts.getEngineName());

								ParametersInstance.MENU_LANGUAGE(parent, filteredLocale.toString());
								ParametersInstance.MENU_T2S_PACKAGE_NAME(parent, ptts.getEngineName());

								// t2s
								ParametersInstance.T2S_LANGUAGE(parent, filteredLocale.toString());
								ParametersInstance.T2S_PACKAGE_NAME(parent, ptts.getEngineName());
							}

							if (ptts != null) {
								// Pushes the chosen engine and locale to the Android system TTS
								// settings through the global settings object.
								setAndroidTextToSpeech(parent.getGarlezaGlobalSystemSettings(), ptts);
							}
						}

						// config language, engine 1
						if (!TextUtils.isEmpty(config.getLanguage1()) && !TextUtils.isEmpty(config.getEngine1())) {
							found = false;
							// Config languages use the underscore form "language_country_variant",
							// parsed by getLocaleFromString.
							engines = localToEnginesMap.get(getLocaleFromString(config.getLanguage1()));
							if (engines == null) {
								engines = new ArrayList<TextToSpeechEngineAndLangInfo>();
							}

							for (TextToSpeechEngineAndLangInfo t : engines) {
								if (config.getEngine1().equals(t.getEngineName())) {
									found = true;
									break;
								}
							}

							Log.d(TAG, "launchAction:found=" + found);

							if (found) {
								Log.d(TAG, "launchAction:language1=" + config.getLanguage1() + " engine=" + config.getEngine1());
								ParametersInstance.T2S_LANGUAGE_1(parent, config.getLanguage1());
								ParametersInstance.T2S_PACKAGE_NAME_1(parent, config.getEngine1());
							} else if (!engines.isEmpty()) {
								ParametersInstance.T2S_LANGUAGE_1(parent, config.getLanguage1());
								ParametersInstance.T2S_PACKAGE_NAME_1(parent, engines.get(0).getEngineName());
							}
						}

						// config language, engine 2
						if (!TextUtils.isEmpty(config.getLanguage2()) && !TextUtils.isEmpty(config.getEngine2())) {
							found = false;
							engines = localToEnginesMap.get(getLocaleFromString(config.getLanguage2()));
							if (engines == null) {
								engines = new ArrayList<TextToSpeechEngineAndLangInfo>();
							}

							for (TextToSpeechEngineAndLangInfo t : engines) {
								if (config.getEngine2().equals(t.getEngineName())) {
									found = true;
									break;
								}
							}

							if (found) {
								ParametersInstance.T2S_LANGUAGE_2(parent, config.getLanguage2());
								ParametersInstance.T2S_PACKAGE_NAME_2(parent, config.getEngine2());
							} else if (!engines.isEmpty()) {
								ParametersInstance.T2S_LANGUAGE_2(parent, config.getLanguage2());
								ParametersInstance.T2S_PACKAGE_NAME_2(parent, engines.get(0).getEngineName());
							}
						}

						// config language, engine 3
						if (!TextUtils.isEmpty(config.getLanguage3()) && !TextUtils.isEmpty(config.getEngine3())) {
							found = false;
							engines = localToEnginesMap.get(getLocaleFromString(config.getLanguage3()));
							if (engines == null) {
								engines = new ArrayList<TextToSpeechEngineAndLangInfo>();
							}

							for (TextToSpeechEngineAndLangInfo t : engines) {
								if (config.getEngine3().equals(t.getEngineName())) {
									found = true;
									break;
								}
							}

							if (found) {
								ParametersInstance.T2S_LANGUAGE_3(parent, config.getLanguage3());
								ParametersInstance.T2S_PACKAGE_NAME_3(parent, config.getEngine3());
							} else if (!engines.isEmpty()) {
								ParametersInstance.T2S_LANGUAGE_3(parent, config.getLanguage3());
								ParametersInstance.T2S_PACKAGE_NAME_3(parent, engines.get(0).getEngineName());
							}
						}
					} else {
						// No configuration entry: falls back to en_US with pico. The keyboard and
						// voice recognition steps below still use the selected locale.
						setDefaultTtsConfiguration();
					}

					// Modify keyboard language and voice recognition language
					ParametersInstance.KEYBOARD_LANGUAGE(parent, filteredLocale.toString().substring(0, 2));

					VoiceRecognitionUtils.setVoiceRecognitionLanguageFromLocale(parent, getGarlezaGlobalSystemSettings(), filteredLocale);

					// save that the language has been chosen once
					SharedPreferences prefs = parent.getSharedPreferences("claria_one_time_init", Context.MODE_PRIVATE);
					SharedPreferences.Editor ed = prefs.edit();
					ed.putBoolean("language_set", true);
					ed.commit();

					Log.d(TAG, "launchAction:Locale.getDefault()=" + Locale.getDefault() + " filteredLocale=" + filteredLocale);
					// If the system locale already matches, ignoring variant, only the TTS engine
					// is restarted and the launcher screen opens. Otherwise TTS is shut down and
					// the system default locale is changed.
					if (LocaleUtils.equalsIgnoreVariant(Locale.getDefault(), filteredLocale)) {
						if (parent.getGarlezaT2SWrapper().getGarlezaText2Speech() != null) {
							// reinit T2S
							parent.getGarlezaT2SWrapper().getGarlezaText2Speech().shutdown();
							parent.getGarlezaT2SWrapper().getGarlezaText2Speech().initialize(parent, parent);
						}

						launchNewFragment(FragmentScreenType.SCREEN, FragmentScreenLauncher.createInstance(parent), false);
					} else {
						// Reset tt2
						if (parent.getGarlezaT2SWrapper().getGarlezaText2Speech() != null) {
							parent.getGarlezaT2SWrapper().getGarlezaText2Speech().shutdown();
						}

						// On false the user stays on this screen.
						if (!getGarlezaGlobalSystemSettings().Locale_Settings.setDefaultLocale(filteredLocale)) {
							// remain in the current Activity
						}
					}
				}
			}
		}
	}

	/** set new TTS configuration */
	private void setTtsConfiguration(Locale locale, String engine) {
		// Writes one locale and engine to the menu, main T2S and T2S slot 1 settings, plus
		// keyboard and voice recognition, then restarts TTS if it exists. Called from the
		// TtsDataChecker callbacks and from setDefaultTtsConfiguration.
		Log.d(TAG, "Set new language parameters...");
		ParametersInstance.MENU_LANGUAGE(parent, locale.toString());
		ParametersInstance.MENU_T2S_PACKAGE_NAME(parent, engine);

		// t2s
		ParametersInstance.T2S_LANGUAGE(parent, locale.toString());
		ParametersInstance.T2S_PACKAGE_NAME(parent, engine);

		ParametersInstance.T2S_LANGUAGE_1(parent, locale.toString());
		ParametersInstance.T2S_PACKAGE_NAME_1(parent, engine);

		// keyboard
		ParametersInstance.KEYBOARD_LANGUAGE(parent, locale.toString().substring(0, 2));

		// VR
		VoiceRecognitionUtils.setVoiceRecognitionLanguageFromLocale(parent, getGarlezaGlobalSystemSettings(), locale);

		// reset language processing
		if (parent.getGarlezaT2SWrapper().getGarlezaText2Speech() != null) {
			parent.getGarlezaT2SWrapper().getGarlezaText2Speech().shutdown();
			parent.getGarlezaT2SWrapper().getGarlezaText2Speech().initialize(parent, parent);
			playAtResume(0);
		}

		// Clearing the flag means later engine results no longer start mismatch checks.
		ttsLocaleMismatch = false;
	}

	/** set default TTS configuration */
	private void setDefaultTtsConfiguration() {
		Log.d(TAG, "setDefaultTtsConfiguration");
		setTtsConfiguration(new Locale("en", "US"), "com.svox.pico");
	}

	/** get locale from string format : [language]_[country]_[variant] */
	private Locale getLocaleFromString(String language) {
		Locale locale;
		String[] localeParts = language.split("_");
		if (localeParts.length == 3) {
			locale = new Locale(localeParts[0], localeParts[1], localeParts[2]);
		} else if (localeParts.length == 2) {
			locale = new Locale(localeParts[0], localeParts[1]);
		} else {
			locale = new Locale(language);
		}
		return locale;
	}

	@Override
	public LocaleAdapter getAdapter() {
		// Safe cast because every instance built through createInstance gets a LocaleAdapter.
		return (LocaleAdapter) super.getAdapter();
	}

	/**
	 * Initialize the locale filter with the supported locales of the app
	 */
	public void initFilter() {
		// Clearing first makes repeated calls rebuild rather than append.
		if (localeListFilter == null) {
			localeListFilter = new ArrayList<String>();
		}
		localeListFilter.clear();

		for (String key : engineConfigs.keySet()) {
			// Lowercased to match the lowercased Locale.toString() used in
			// retrieveSupportedLanguages.
			localeListFilter.add(key.toString().toLowerCase());
		}
	}

	/**
	 * Initialize the correspondence table between ISO3 locales and locales
	 */
	@SuppressLint("DefaultLocale")
	public void initIso3ToLocaleMap() {
		// Locales whose ISO3 codes cannot be resolved throw and are skipped.
		allLocales = Arrays.asList(Locale.getAvailableLocales());
		for (Locale l : allLocales) {
			try {
				iso3ToLocaleMap.put(l.getISO3Language().toLowerCase() + "-" + l.getISO3Country().toLowerCase(), l);
			} catch (Exception ex) {
			} // nothing to do
		}
	}

	/**
	 * Initialize a list of TTS engines available on the system
	 */
	public void initEnginesList() {
		// Reuses the launcher's live TextToSpeech when there is one. Otherwise a temporary
		// instance, with no init listener, is created only to list engines and is shut down at
		// once.
		if (parent.getGarlezaT2SWrapper() != null && parent.getGarlezaT2SWrapper().getGarlezaText2Speech() != null
				&& parent.getGarlezaT2SWrapper().getGarlezaText2Speech().getTextToSpeech() != null) {
			engineInfos = parent.getGarlezaT2SWrapper().getGarlezaText2Speech().getTextToSpeech().getEngines();
		} else {
			TextToSpeech tts = new TextToSpeech(parent, null);
			engineInfos = tts.getEngines();
			tts.shutdown();
		}
		nbTtsToCheck = engineInfos.size();
		nbTtsChecked = 0;
	}

	/**
	 * Loads the current menu language and TTS engine, or their default values
	 * when not set
	 */
	@SuppressLint("DefaultLocale")
	public void initCurrentConfiguration() {
		// Falls back to the parameters' declared defaults when nothing is stored.
		currentEngineStr = ParametersInstance.getStringParameter(parent, GarlezaParameters.MENU_T2S_PACKAGE_NAME,
				(String) GarlezaParameters.MENU_T2S_PACKAGE_NAME.getDefaultValue());
		currentLocale = LocaleUtils.createLocaleFromString(ParametersInstance.getStringParameter(parent, GarlezaParameters.MENU_LANGUAGE,
				(String) GarlezaParameters.MENU_LANGUAGE.getDefaultValue()));
		// The variant-free form matches the locales kept in localeList.
		currentLocaleNoVariant = LocaleUtils.createLocaleNoVariantFromLocale(currentLocale);

		Log.d(TAG, "Current locale : " + currentLocale);
		Log.d(TAG, "Current locale (no variant) : " + currentLocaleNoVariant);
		Log.d(TAG, "Current engine : " + currentEngineStr);
	}

	/**
	 * Parse the XML configuration file for the different languages and engines
	 */
	private void parseEnginesConfigurationFile() {
		try {
			EngineParser.parse(engineConfigs, parent);
		} catch (XmlPullParserException e) {
			// Parse errors are only logged. With no keys the filter is empty and no engine locale
			// passes it.
			Log.e(TAG, "", e);
		} catch (IOException e) {
			Log.e(TAG, "", e);
		}

		Set<String> keys = engineConfigs.keySet();
		for (Iterator<String> i = keys.iterator(); i.hasNext();) {
			String string = i.next();
			LocaleConfiguration value = engineConfigs.get(string);
			Log.d(TAG, "Engines: key=" + string + " value=" + value);
		}
	}

	/**
	 * Retrieve the locales supported by the given engine (ISO3, filtered and
	 * individual)
	 */
	@SuppressLint("DefaultLocale")
	public void retrieveSupportedLanguages(EngineInfo engine, ArrayList<String> langsAvailable) {

		// Voice names are ISO3 "language-country" with an optional "-variant". Example
		// "eng-USA-v1": two different dashes give lang "eng-usa" and variant "v1". "eng-USA" has
		// one dash, so lang is the whole lowercased string and variant is empty.
		for (int i = 0, n = langsAvailable.size(); i < n; i++) {
			String langTmp = langsAvailable.get(i);

			String lang;
			if (langTmp.lastIndexOf('-') != langTmp.indexOf('-') && langTmp.lastIndexOf('-') != -1) {
				lang = langTmp.substring(0, langTmp.lastIndexOf('-') != -1 ? langTmp.lastIndexOf('-') : langTmp.length()).toLowerCase();
			} else {
				lang = langTmp.substring(0, langTmp.length()).toLowerCase();
			}

			String variant;
			if (langTmp.lastIndexOf('-') != langTmp.indexOf('-') && langTmp.lastIndexOf('-') < langTmp.length() - 1) {
				variant = langTmp.substring(langTmp.lastIndexOf('-') + 1, langTmp.length());
			} else {
				variant = "";
			}

			// match with all locales available by the VM
			Locale locale = iso3ToLocaleMap.get(lang);
			// Unmatched names are split at the first dash into language and optional country, or
			// used whole as the language.
			if (locale == null) {
				int indexof = lang.indexOf('-');
				if (indexof == -1) {
					locale = new Locale(lang);
				} else {
					String languageTmp = langTmp.substring(0, indexof);
					if (indexof == lang.length() - 1) {
						locale = new Locale(languageTmp);
					} else {
						String countryTmp = lang.substring(indexof + 1, lang.length());
						locale = new Locale(languageTmp, countryTmp);
					}
				}
			}

			// The variant is kept only in the engine maps; localeList and the localToEnginesMap
			// key use the base locale.
			Locale localeVariant = locale;
			if (!variant.equals("")) {
				localeVariant = new Locale(locale.getLanguage(), locale.getCountry(), variant);
			}

			Log.d(TAG, "Engine : " + engine + " / Lang-ISO3 : " + langsAvailable.get(i) + " / Locale : " + localeVariant);

			// Filter locales which are not available in the configuration file
			if ((localeListFilter == null || localeListFilter.contains(locale.toString().toLowerCase())) && !localeList.contains(locale)) {
				localeList.add(locale);
			}

			// Store locale specific data
			if (localeVariant != null) {
				// engine to locales map
				if (engineToLocalesMap.get(engine) == null) {
					engineToLocalesMap.put(engine, new ArrayList<Locale>());
				}
				engineToLocalesMap.get(engine).add(localeVariant);

				// filtered locale to engines map
				if (localToEnginesMap.get(locale) == null) {
					localToEnginesMap.put(locale, new ArrayList<TextToSpeechEngineUtils.TextToSpeechEngineAndLangInfo>());
				}
				// Lets launchAction find every engine, with its exact voice locale, for a chosen
				// base locale.
				localToEnginesMap.get(locale).add(new TextToSpeechEngineAndLangInfo(engine, localeVariant));

			}
		}
	}

	/**
	 * Orders locales by their localeToDisplay text using plain String.compareTo, which is
	 * case-sensitive.
	 */
	class LocaleComparator implements Comparator<Locale> {

		@Override
		public int compare(Locale lhs, Locale rhs) {
			return localeToDisplay(lhs).compareTo(localeToDisplay(rhs));
		}
	}
}
