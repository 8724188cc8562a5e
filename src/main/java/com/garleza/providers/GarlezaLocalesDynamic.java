/*
 * Turns a device Locale into a lowercase "language_country" key limited to a small supported set,
 * falling back to "en_us". It also reads localized text-to-speech phrases from app resources: one
 * per reading granularity, plus phrases for the start, end and emptiness of edited text.
 * getFormattedLocale depends on supportedLanguagesDictionary, which the static block fills when
 * the class initializes.
 */
package com.garleza.providers;

import android.content.Context;

import com.garleza.R;
import com.garleza.utilities.UtilityBox;

import java.util.ArrayList;
import java.util.Locale;

public class GarlezaLocalesDynamic {

	/**
	 * Each constant joins language and country with an underscore in the case Locale gives them,
	 * so FRANCE is "fr_FR"; FRENCH and ENGLISH stop at the underscore and carry no country.
	 */
	public static final String FRANCE=Locale.FRANCE.getLanguage()+"_"+Locale.FRANCE.getCountry(),
			USA=Locale.US.getLanguage()+"_"+Locale.US.getCountry(),
			UK=Locale.UK.getLanguage()+"_"+Locale.UK.getCountry(),
			GERMANY=Locale.GERMANY.getLanguage()+"_"+Locale.GERMANY.getCountry(),
			ITALY=Locale.ITALY.getLanguage()+"_"+Locale.ITALY.getCountry(),
			SPAIN=new Locale("es","ES").getLanguage()+"_"+new Locale("es","ES").getCountry(),
			PORTUGAL=new Locale("pt","PT").getLanguage()+"_"+new Locale("pt","PT").getCountry(),
			GREECE=new Locale("el","GR").getLanguage()+"_"+new Locale("el","GR").getCountry(),
			FRENCH=Locale.FRENCH.getLanguage()+"_",
			ENGLISH=Locale.ENGLISH.getLanguage()+"_",
			DUTCH=new Locale("nl","NL").getLanguage()+"_"+new Locale("nl","NL").getCountry();
	
	public static String getFormattedLocale(Locale locale){
		// Lowercased so it can match the all-lowercase dictionary entries; for example
		// Locale.CANADA_FRENCH yields "fr_ca", which is not listed, so the method returns "en_us".
		String _rawLocale=(locale.getLanguage() + "_" + locale.getCountry()).toLowerCase();
		if(supportedLanguagesDictionary.contains(_rawLocale)){
			return _rawLocale.toLowerCase();
		}
		return USA.toLowerCase();
	}

	/**
	 * Holds only "fr_fr" and "en_us", so getFormattedLocale maps every other locale to the
	 * fallback.
	 */
	public static ArrayList<String> supportedLanguagesDictionary;
	
	static {
		supportedLanguagesDictionary = new ArrayList<String>();
		supportedLanguagesDictionary.add("fr_fr");
		supportedLanguagesDictionary.add("en_us");
	}
	
	public static String enunciationLevel(Context c, UtilityBox.READ_MODE READ_MODE, String format){
		String temp=null;
		// Takes the first entry of the matching string array; any mode without a case leaves temp
		// null, so callers can receive null, and a null READ_MODE throws NullPointerException in
		// the switch.
		switch (READ_MODE) {
		case PARAGRAPH:
			temp=c.getResources().getStringArray(R.array.t2s_paragraph)[0];
			break;
		case SENTENCE:
			temp=c.getResources().getStringArray(R.array.t2s_sentence)[0];
			break;
		case WORD:
			temp=c.getResources().getStringArray(R.array.t2s_word)[0];
			break;
		case LETTER:
			temp=c.getResources().getStringArray(R.array.t2s_letter)[0];
			break;
		default:
			break;
		}
		return temp;
	}
	
	public static String beginOrEnd(Context c, boolean begin, String format){
		return begin?c.getString(R.string.beginEditTextAudio):c.getString(R.string.endEditTextAudio);
	}
	public static String emptyString(Context c, String format){
		return c.getString(R.string.emptyTextAudio);
	}
	
		
}
