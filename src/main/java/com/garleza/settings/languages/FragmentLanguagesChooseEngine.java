/*
 * Lets the user pick a text-to-speech engine and language for one language slot, chosen by
 * languageType, and saves the choice as settings. createInstance fills the adapter with the
 * candidate entries and the engine now in use, and onCreateView moves the cursor onto that entry.
 * A touch outside blind mode, or a YES key, passes the cursor position to launchAction. For
 * engines whose name contains "google", a TextToSpeech probe must first accept the locale; other
 * engines go straight to handleChangeEngineAndLang. For the menu language, that method also
 * updates the keyboard, voice recognition and system speech settings, and may change the system
 * locale through reflection.
 */
package com.garleza.settings.languages;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.providers.ParametersInstance;
import com.garleza.providers.GarlezaParameters;
import com.garleza.settings.R;
import com.garleza.settings.languages.TextToSpeechEngineUtils.TextToSpeechEngineAndLangInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

public class FragmentLanguagesChooseEngine extends
		FragmentScreenListDynamic {

	private static final String TAG = FragmentLanguagesChooseEngine.class.getSimpleName();

	/**
	 * Picks which parameter keys are written and which title is shown; only the three-argument
	 * constructor sets it.
	 */
	private GarlezaParameters languageType = null;
	
	public FragmentLanguagesChooseEngine() {
		super();
	}

	public FragmentLanguagesChooseEngine(
			TextToSpeechEngineAndLangInfoAdapter adapter,
			int title, GarlezaParameters languageType) {
		super(adapter, title);
		this.languageType = languageType;
	}

	/**
	 * The current engine goes into the adapter so onCreateView can find it in the list;
	 * paramToTitle supplies -2 for slots it does not map.
	 */
	public static FragmentLanguagesChooseEngine createInstance(
			Context context,
			GarlezaParameters languageType,
			ArrayList<TextToSpeechEngineAndLangInfo> ttsEnginesLang,
			TextToSpeechEngineAndLangInfo currentEngine) {
		TextToSpeechEngineAndLangInfoAdapter adapter = new TextToSpeechEngineAndLangInfoAdapter(
				context, R.layout.layout_list_item);
		adapter.setContent(ttsEnginesLang, currentEngine);
		return new FragmentLanguagesChooseEngine(adapter,
				FragmentLanguagesChooseEngine.paramToTitle(languageType),
				languageType);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		View view = super.onCreateView(inflater, container,
				savedInstanceState);

		// Finds the first entry equal to the current engine; if none matches, the cursor keeps its
		// default position.
		for (int i = 0; i < getAdapter().getRealCount(); i++) {
			if (getAdapter().getEngine(i).equals(getAdapter().getCurrentEngine())) {
				// do not forget to set index
				setIndexCursor(i);
				// An offset of 0 scrolls the matching row to the top of the list.
				listViewMenu.setSelectionFromTop(
						i, 0);
				break;
			}
		}

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long i_id) {
		// Blind mode ignores touches here, so choices are made with keys through handleKeyEvent;
		// positions outside the real entries are dropped.
		if (!parent.isBlindMode) {
			if (position < 0 || position >= getRealCount())
				return;
			vibrate();
			// do not forget to set index
			setIndexCursor(position);
			launchAction(position);
		}
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		// The superclass handles the event first; YES then applies whichever entry the cursor is
		// on.
		super.handleKeyEvent(event);
		switch (event) {
		case YES:
			launchAction(getIndexCursor());
			break;
		default:
			break;
		}
	}

	/**
	 * Applies the engine and language at the given position.
	 *
	 * @param position
	 */
	public void launchAction(int position) {

		// A null entry at this position does nothing.
		TextToSpeechEngineAndLangInfo engine = getAdapter().getEngine(position);
		if (engine != null) {
			// The match is a case-sensitive substring test, so "com.google.android.tts" takes the
			// probing path and the locale is applied only after onInit accepts it.
			if (engine.getEngineName().contains("google")) {
				// check if TTS data are installed for this language on Google
				// engines before applying it
				TextToSpeechOnInitLanguageTester textToSpeechTester = 
						new TextToSpeechOnInitLanguageTester(engine);
				textToSpeechTester.launch();
			}else {
				handleChangeEngineAndLang(engine);
			}
		}
	}

	/**
	 * Numbered slots save the locale and engine under paired keys. The custom slot sets the
	 * Android system engine. The menu language also copies the choice into slot 1, the keyboard,
	 * voice recognition and the system engine. Any other languageType changes nothing.
	 */
	protected void handleChangeEngineAndLang(TextToSpeechEngineAndLangInfo engine) {
		switch (languageType) {
		case T2S_LANGUAGE_1:
		case T2S_LANGUAGE_2:
		case T2S_LANGUAGE_3:
			// The locale is stored in Locale.toString form, for example "fr_FR", and
			// languageToEngine gives the key that holds the engine package.
			ParametersInstance.setStringParameter(
					parent, languageType, engine.getLocale().toString());
			ParametersInstance.setStringParameter(
					parent, languageToEngine(languageType),
					engine.getEngineName());
			
			parent.finishCurrentFragment(2);
			break;
		case T2S_LANGUAGE_CUSTOM:
			TextToSpeechEngineUtils.setAndroidTextToSpeech(
					getGarlezaGlobalSystemSettings(),
					engine);
			parent.finishCurrentFragment(2);
			break;
		case MENU_LANGUAGE:
			ParametersInstance.setStringParameter(
					parent,
					languageType,
					engine.getLocale().toString());
			ParametersInstance.setStringParameter(
					parent,
					languageToEngine(languageType),
					engine.getEngineName());
			// The menu language also overwrites text-to-speech slot 1 with the same locale and
			// engine.
			ParametersInstance.T2S_LANGUAGE_1(
					parent,
					engine.getLocale().toString());
			ParametersInstance.T2S_PACKAGE_NAME_1(
					parent,
					engine.getEngineName());
			
			/*
			 *  keyboard language
			 */
			ParametersInstance.KEYBOARD_LANGUAGE(
					parent, engine.getLocale().toString().substring(0,2));
			
			/*
			 *  voice recognition
			 */
			VoiceRecognitionUtils.setVoiceRecognitionLanguageFromLocale(
					parent,
					getGarlezaGlobalSystemSettings(),
					engine.getLocaleNoVariant());
			/*
			 *  system text to speech
			 */
			TextToSpeechEngineUtils.setAndroidTextToSpeech(
					getGarlezaGlobalSystemSettings(),					
					engine);			
			
			/*
			 * system menu language
			 */
			if (!LocaleUtils.equalsIgnoreVariant(
					Locale.getDefault(), engine.getLocaleNoVariant())) {
				
				// Speech is shut down only when the locale really changes, ignoring variants. If
				// setDefaultLocale returns false, only this screen closes; otherwise the activity
				// finishes before changeSysLang applies the new configuration.
				if (parent.getGarlezaT2SWrapper().
						getGarlezaText2Speech() != null) {
					parent.getGarlezaT2SWrapper().
					getGarlezaText2Speech().shutdown();
				}
				
				if ( !getGarlezaGlobalSystemSettings().Locale_Settings.
						setDefaultLocale(
								engine.getLocaleNoVariant()) ) {
					parent.finishCurrentFragment(2);
				}
				else {
					parent.finish();
					changeSysLang(engine.getLocaleNoVariant());
				}
			}else {
				parent.finishCurrentFragment(2);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A one-shot probe: launch binds a TextToSpeech to the chosen engine package, and onInit then
	 * reports whether that engine can speak the entry's locale.
	 */
	class TextToSpeechOnInitLanguageTester implements TextToSpeech.OnInitListener {
		
		private TextToSpeech textToSpeechTester = null;
		private TextToSpeechEngineAndLangInfo engine = null;

		private TextToSpeechOnInitLanguageTester(TextToSpeechEngineAndLangInfo engine) {
			this.engine = engine;
		}

		public void launch() {

			// The constructor returns at once; the result arrives later through onInit on this
			// listener.
			textToSpeechTester = new TextToSpeech(
					parent, this,
					engine.getEngineName());
		}

		@Override
		public void onInit(int arg0) {
			//handle not installed data language
			if(arg0==TextToSpeech.SUCCESS){
				// LANG_MISSING_DATA and LANG_NOT_SUPPORTED show the error screen; any other
				// result, such as LANG_AVAILABLE, applies the choice.
				int result = textToSpeechTester.setLanguage(engine.getLocale());
				switch (result) {
				case TextToSpeech.LANG_MISSING_DATA:
					launchErrorMessage();
					break;
				case TextToSpeech.LANG_NOT_SUPPORTED:
					launchErrorMessage();
					break;
				default:
					// Posted to the UI thread because applying the choice finishes fragments or
					// the activity.
					parent.runOnUiThread(new Runnable() {	
						@Override
						public void run() {
							handleChangeEngineAndLang(engine);
						}
					});
					break;
				}
			}
			else{
				launchErrorMessage();
			}
		}

		private void launchErrorMessage() {
			parent.runOnUiThread(new Runnable() {	
				@Override
				public void run() {
					// The array needs at least two items, used as the two texts of the yes/no
					// screen.
					String [] message = getResources().getStringArray(
							R.array.garleza_settings_error_no_tts_data);
					launchContextualMenuScreen(new FragmentScreenScrollYesNo(
							message[0], message[1]));
				}
			});			
		}
	}
	
	@Override
	public TextToSpeechEngineAndLangInfoAdapter getAdapter() {
		// The cast holds for instances built with a TextToSpeechEngineAndLangInfoAdapter, as
		// createInstance does.
		return (TextToSpeechEngineAndLangInfoAdapter) super.getAdapter();
	}
	
	/**
	 * Maps each slot to its title array resource, returning -2 for unmapped parameters.
	 */
	private static int paramToTitle(GarlezaParameters parameter) {
		switch (parameter) {
		case T2S_LANGUAGE_1:
			return R.array.garleza_settings_settings_languages_opt1engine_title;
		case T2S_LANGUAGE_2:
			return R.array.garleza_settings_settings_languages_opt2engine_title;
		case T2S_LANGUAGE_3:
			return R.array.garleza_settings_settings_languages_opt3engine_title;
		case T2S_LANGUAGE_CUSTOM:
			return R.array.garleza_settings_settings_languages_androidengine_title;
		case MENU_LANGUAGE:
			return R.array.garleza_settings_settings_languagesengine_title;
		default:
			return -2;
		}		
	}


	/**
	 * Maps each language key to the key that stores its engine package name, or null for any other
	 * parameter.
	 */
	private static GarlezaParameters languageToEngine(
			GarlezaParameters parameter) {
		switch (parameter) {
		case T2S_LANGUAGE_1:
			return GarlezaParameters.T2S_PACKAGE_NAME_1;
		case T2S_LANGUAGE_2:
			return GarlezaParameters.T2S_PACKAGE_NAME_2;
		case T2S_LANGUAGE_3:
			return GarlezaParameters.T2S_PACKAGE_NAME_3;
		case T2S_LANGUAGE_CUSTOM:
			return GarlezaParameters.T2S_PACKAGE_NAME_CUSTOM;
		case MENU_LANGUAGE:
			return GarlezaParameters.MENU_T2S_PACKAGE_NAME;
		default:
			return null;
		}
	}

	/**
	 * Changes the system language through the hidden
	 * ActivityManagerNative API, using reflection.
	 *
	 * @param lang
	 */
	private void changeSysLang(Locale lang) {

		// Speech is shut down again here, since this method reads only its argument and may be
		// called on its own.
		if (parent.getGarlezaT2SWrapper().
				getGarlezaText2Speech() != null) {
			parent.getGarlezaT2SWrapper().
			getGarlezaText2Speech().shutdown();
		}
		
		try {
			// Reads the current global configuration from ActivityManagerNative.getDefault(),
			// changes its locale and pushes it back with updateConfiguration.
			Class<?> amnClass = Class
					.forName("android.app.ActivityManagerNative");
			Method methodGetDefault = amnClass.getMethod("getDefault");
			methodGetDefault.setAccessible(true);
			Object amn = methodGetDefault.invoke(amnClass);
			Method methodGetConfiguration = amnClass
					.getMethod("getConfiguration");
			methodGetConfiguration.setAccessible(true);
			Configuration config = (Configuration) methodGetConfiguration
					.invoke(amn);
			// userSetLocale marks the locale as set by the user; the public locale field is then
			// replaced.
			config.getClass().getField("userSetLocale").setBoolean(config, true);
			config.locale = lang;
			Method methodUpdateConfiguration = amnClass.getMethod(
					"updateConfiguration", android.content.res.Configuration.class);
			methodUpdateConfiguration.setAccessible(true);
			methodUpdateConfiguration.invoke(amn, config);
		} catch (ClassNotFoundException e) {
			// Each reflection failure is logged with the exception's own name as the tag, and the
			// locale stays unchanged.
			Log.e("ClassNotFoundException", "ClassNotFoundException", e);
		} catch (NoSuchMethodException e) {
			Log.e("NoSuchMethodException", "NoSuchMethodException", e);
		} catch (IllegalArgumentException e) {
			Log.e("IllegalArgumentException", "IllegalArgumentException", e);
		} catch (IllegalAccessException e) {
			Log.e("IllegalAccessException", "IllegalAccessException", e);
		} catch (InvocationTargetException e) {
			Log.e("InvocationTargetException", "InvocationTargetException", e);
		} catch (NoSuchFieldException e) {
			Log.e("NoSuchFieldException", "NoSuchFieldException", e);
		}
	}
}
