/*
 * Picks a text-to-speech engine for a language. It compares the language code with three
 * configured pairs of language and engine package read from ParametersInstance, and returns the
 * first pair whose language matches.
 */
package com.garleza.news.utils;

import android.content.Context;

import com.garleza.providers.ParametersInstance;

import java.util.ArrayList;
import java.util.Locale;

public class TextToSpeechUtils
{
	/**
	 * Pairs a configured language name with the engine package name read alongside it.
	 */
	public static class LanguageAndEngine
	{
		public String language;
		public String engine;

		public LanguageAndEngine(String language, String engineName)
		{
			this.language = "";
			this.engine = "";
			this.language = language;
			this.engine = engineName;
		}
	}

	/**
	 * Returns null when context or language is null or when no configured pair matches.
	 */
	public static LanguageAndEngine getMatchingLanguageAndEngine(Context context, String language)
	{
		LanguageAndEngine result = null;
		if (context != null && language != null)
		{
			ArrayList<LanguageAndEngine> languagesEngines = new ArrayList<LanguageAndEngine>();
			Locale currentLocale = LocaleUtils.createLocaleNoVariantFromString(language);
			if (currentLocale != null)
			{
				languagesEngines.add(new LanguageAndEngine(ParametersInstance.T2S_LANGUAGE_1(context), ParametersInstance.T2S_PACKAGE_NAME_1(context)));
				languagesEngines.add(new LanguageAndEngine(ParametersInstance.T2S_LANGUAGE_2(context), ParametersInstance.T2S_PACKAGE_NAME_2(context)));
				languagesEngines.add(new LanguageAndEngine(ParametersInstance.T2S_LANGUAGE_3(context), ParametersInstance.T2S_PACKAGE_NAME_3(context)));

				for (LanguageAndEngine languageAndEngine : languagesEngines)
				{
					Locale configuredLocale = LocaleUtils.createLocaleNoVariantFromString(languageAndEngine.language);
					// Only the language part counts, so "fr_CA" matches a configured "fr_FR"; list
					// order decides between several matches.
					if (configuredLocale != null && currentLocale.getLanguage().equals(configuredLocale.getLanguage()))
					{
						result = languageAndEngine;
						break;
					}
				}
			}
		}
		return result;
	}
}
