/*
 * Translates between Java Locale objects and BCP-47 tags for voice recognition, and pushes the
 * chosen tag into the system settings. Two static maps are built together by initMaps on first
 * use: a hand-written tag-to-Locale table and its inversion. localeToBcp47 reads the inverted map.
 * setVoiceRecognitionLanguageFromLocale converts a Locale through it, and
 * setVoiceRecognitionLanguageFromBcp47 writes the resulting tag to the input-method settings and
 * to ParametersInstance.
 */
package com.garleza.launcher.utils.locale;

import android.content.Context;
import android.util.Log;

import com.garleza.providers.ParametersInstance;
import com.garleza.systemmanip.GarlezaGlobalSystemSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class VoiceRecognitionUtils {

    private final static String TAG = VoiceRecognitionUtils.class.getSimpleName();

    /**
     * Both maps stay null until the first lookup. initMaps fills bcp47ToLocaleMap first and
     * derives localeToBcp47Map from it, so the two hold the same pairs once it returns.
     */
    private static HashMap<String, Locale> bcp47ToLocaleMap = null;
    private static HashMap<Locale, String> localeToBcp47Map = null;
    private static ArrayList<Object> listVoiceRecoInfo = null;
    private static ArrayList<Object> listeners = new ArrayList<>();

    public static String localeToBcp47(Locale locale) {
        // Lazy initialization is keyed on the inverted map, the one this method reads.
        if (localeToBcp47Map == null)  {
            initMaps();
        }
        // The lookup uses Locale.equals, so language, country and variant must all match.
        // Locale("en","US","POSIX") finds nothing and yields "", while Locale("en","US") gives
        // "en-US". A null locale also yields "", since no null key is stored.
        String bcp47Language = localeToBcp47Map.get(locale);
        if (bcp47Language == null) {
            bcp47Language = "";
        }
        return bcp47Language;
    }

    public static void setVoiceRecognitionLanguageFromLocale(Context context, GarlezaGlobalSystemSettings systemSettings, Locale voiceRecognitionLocaleSelected) {
        if (localeToBcp47Map == null)  {
            initMaps();
        }
        // An unmapped locale produces "" rather than null, so it passes the null check in the next
        // method and the empty tag is written as well.
        String bcp47Language = localeToBcp47(voiceRecognitionLocaleSelected);
        setVoiceRecognitionLanguageFromBcp47(context, systemSettings, bcp47Language);
    }

    public static void setVoiceRecognitionLanguageFromBcp47(Context context, GarlezaGlobalSystemSettings systemSettings, String bcp47Language) {
        // Only null is skipped. Any other string, including "", goes to the system setting first
        // and then to ParametersInstance.
        if (bcp47Language != null) {
            systemSettings.InputMethod_Settings.setVoiceRecognitionLanguage(bcp47Language);
            ParametersInstance.VOICE_RECOGNITION_LANGUAGE(context, bcp47Language);
        }
    }

    private static void initMaps() {
        Log.d(TAG, "Initializing bcp47 to Locale map");
        // Clearing instead of reallocating means a repeated call rebuilds the table from scratch
        // rather than merging with old entries.
        if (bcp47ToLocaleMap == null)  {
            bcp47ToLocaleMap = new HashMap<>();
        } else {
            bcp47ToLocaleMap.clear();
        }
        bcp47ToLocaleMap.put("af-ZA", new Locale("af", "ZA")); //Afrikaans,
        // The Locale side uses the language code "in" here and "iw" for Hebrew below, while the
        // tag side uses "id" and "he". The reverse lookup succeeds only for a Locale equal to the
        // one built here.
        bcp47ToLocaleMap.put("id-ID", new Locale("in", "ID")); //Bahasa Indonesia,
        bcp47ToLocaleMap.put("ms-MY", new Locale("ms", "MY")); //Bahasa Melayu,
        bcp47ToLocaleMap.put("cs-CZ", new Locale("cs", "CZ")); //Čeština,
        bcp47ToLocaleMap.put("ca-ES", new Locale("ca", "ES")); //Català,
        bcp47ToLocaleMap.put("de-DE", new Locale("de", "DE")); //Deutsch,
        bcp47ToLocaleMap.put("en-AU", new Locale("en", "AU")); //English (Australia),
        bcp47ToLocaleMap.put("en-CA", new Locale("en", "CA")); //English (Canada),
        // This is the only entry for a language-only English locale, so Locale("en") with no
        // country, like Locale.ENGLISH, maps back to "en-001".
        bcp47ToLocaleMap.put("en-001", new Locale("en")); //English (World),
        bcp47ToLocaleMap.put("en-IN", new Locale("en", "IN")); //English (India),
        bcp47ToLocaleMap.put("en-NZ", new Locale("en", "NZ")); //English (New Zealand),
        bcp47ToLocaleMap.put("en-ZA", new Locale("en", "ZA")); //English (South Africa),
        bcp47ToLocaleMap.put("en-GB", new Locale("en", "GB")); //English (United Kingdom),
        bcp47ToLocaleMap.put("en-US", new Locale("en", "US")); //English (United States),
        bcp47ToLocaleMap.put("es-AR", new Locale("es", "AR")); //Español (Argentina)
        bcp47ToLocaleMap.put("es-BO", new Locale("es", "BO")); //Español (Bolivia),
        bcp47ToLocaleMap.put("es-CL", new Locale("es", "CL")); //Español (Chile),
        bcp47ToLocaleMap.put("es-CO", new Locale("es", "CO")); //Español (Colombia),
        bcp47ToLocaleMap.put("es-CR", new Locale("es", "CR")); //Español (Costa Rica),
        bcp47ToLocaleMap.put("es-EC", new Locale("es", "EC")); //Español (Ecuador),
        bcp47ToLocaleMap.put("es-US", new Locale("es", "US")); //Español (Estados Unidos),
        bcp47ToLocaleMap.put("es-SV", new Locale("es", "SV")); //Español (El Salvador),
        bcp47ToLocaleMap.put("es-ES", new Locale("es", "ES")); //Español (España),
        bcp47ToLocaleMap.put("es-GT", new Locale("es", "GT")); //Español (Guatemala),
        bcp47ToLocaleMap.put("es-HN", new Locale("es", "HN")); //Español (Honduras),
        bcp47ToLocaleMap.put("es-MX", new Locale("es", "MX")); //Español (México),
        bcp47ToLocaleMap.put("es-NI", new Locale("es", "NI")); //Español (Nicaragua),
        bcp47ToLocaleMap.put("es-PA", new Locale("es", "PA")); //Español (Panamá),
        bcp47ToLocaleMap.put("es-PY", new Locale("es", "PY")); //Español (Paraguay),
        bcp47ToLocaleMap.put("es-PE", new Locale("es", "PE")); //Español (Perú),
        bcp47ToLocaleMap.put("es-PR", new Locale("es", "PR")); //Español (Puerto Rico),
        bcp47ToLocaleMap.put("es-DO", new Locale("es", "DO")); //Español (República Dominicana),
        bcp47ToLocaleMap.put("es-UY", new Locale("es", "UY")); //Español (Uruguay),
        bcp47ToLocaleMap.put("es-VE", new Locale("es", "VE")); //Español (Venezuela),
        bcp47ToLocaleMap.put("eu-ES", new Locale("eu", "ES")); //Euskara,
        bcp47ToLocaleMap.put("fr-FR", new Locale("fr", "FR")); //Français,
        bcp47ToLocaleMap.put("gl-ES", new Locale("gl", "ES")); //Galego,
        bcp47ToLocaleMap.put("zu-ZA", new Locale("zu", "ZA")); //IsiZulu,
        bcp47ToLocaleMap.put("is-IS", new Locale("is", "IS")); //Íslenska,
        bcp47ToLocaleMap.put("it-IT", new Locale("it", "IT")); //Italiano (Italia),
        bcp47ToLocaleMap.put("hu-HU", new Locale("hu", "HU")); //Magyar,
        bcp47ToLocaleMap.put("nl-NL", new Locale("nl", "NL")); //Nederlands,
        bcp47ToLocaleMap.put("nb-NO", new Locale("nb", "NO")); //Norsk bokmål,
        bcp47ToLocaleMap.put("pl-PL", new Locale("pl", "PL")); //Polski,
        bcp47ToLocaleMap.put("pt-BR", new Locale("pt", "BR")); //Português (Brasil),
        bcp47ToLocaleMap.put("pt-PT", new Locale("pt", "PT")); //Português (Portugal),
        bcp47ToLocaleMap.put("ro-RO", new Locale("ro", "RO")); //Română,
        bcp47ToLocaleMap.put("sk-SK", new Locale("sk", "SK")); //Slovenčina,
        bcp47ToLocaleMap.put("fi-FI", new Locale("fi", "FI")); //Suomi,
        bcp47ToLocaleMap.put("sv-SE", new Locale("sv", "SE")); //Svenska,
        bcp47ToLocaleMap.put("tr-TR", new Locale("tr", "TR")); //Turkish,
        bcp47ToLocaleMap.put("bg-BG", new Locale("bg", "BG")); //Български,
        bcp47ToLocaleMap.put("ru-RU", new Locale("ru", "RU")); //Pусский,
        bcp47ToLocaleMap.put("sr-RS", new Locale("sr", "RS")); //Српски,
        bcp47ToLocaleMap.put("he-IL", new Locale("iw", "IL")); //עברית,
        bcp47ToLocaleMap.put("ar-IL", new Locale("ar", "IL")); //Arabic (Israel),
        bcp47ToLocaleMap.put("ar-JO", new Locale("ar", "JO")); //Arabic (Jordan),
        bcp47ToLocaleMap.put("ar-AE", new Locale("ar", "AE")); //Arabic (United Arab Emirates),
        bcp47ToLocaleMap.put("ar-BH", new Locale("ar", "BH")); //Arabic (Bahrain),
        bcp47ToLocaleMap.put("ar-SA", new Locale("ar", "SA")); //Arabic (Saudi Arabia),
        bcp47ToLocaleMap.put("ar-KW", new Locale("ar", "KW")); //Arabic (Kuwait),
        bcp47ToLocaleMap.put("ar-OM", new Locale("ar", "OM")); //Arabic (Oman),
        bcp47ToLocaleMap.put("ar-PS", new Locale("ar", "PS")); //Arabic (Palestine)
        bcp47ToLocaleMap.put("ar-QA", new Locale("ar", "QA")); //Arabic (State of Qatar)
        bcp47ToLocaleMap.put("ar-LB", new Locale("ar", "LB")); //Arabic (Lebanon),
        bcp47ToLocaleMap.put("ar-EG", new Locale("ar", "EG")); //Arabic (Egypt)
        bcp47ToLocaleMap.put("ko-KR", new Locale("ko", "KR")); //한국어,
        bcp47ToLocaleMap.put("cmn-Hans-CN", new Locale("zh", "CN")); //中文  (简体中文),
        // This tag maps to Locale.ROOT, whose language and country are empty, so
        // localeToBcp47(Locale.ROOT) returns "cmn-Hans-HK".
        bcp47ToLocaleMap.put("cmn-Hans-HK", Locale.ROOT); //中文  (普通话 (香港)),
        bcp47ToLocaleMap.put("cmn-Hant-TW", new Locale("zh", "TW")); //中文  (國語),
        bcp47ToLocaleMap.put("yue-Hant-HK", new Locale("zh", "HK")); //中文  (粵語),
        bcp47ToLocaleMap.put("ja-JP", new Locale("ja", "JP")); //日本語,
        // Latin has a language-only tag and locale, with no region on either side.
        bcp47ToLocaleMap.put("la", new Locale("la")); //Latin

        Log.d(TAG, "Initializing Locale to bcp47 map");
        if (localeToBcp47Map == null)  {
            localeToBcp47Map = new HashMap<>();
        } else {
            localeToBcp47Map.clear();
        }
        // Inverts the table. Every Locale value above is distinct, so each one keeps exactly one
        // tag. If two tags ever shared a Locale, the one visited last in HashMap iteration order
        // would win, and that order is not insertion order.
        for (Map.Entry<String, Locale> entry : bcp47ToLocaleMap.entrySet()) {
            localeToBcp47Map.put(entry.getValue(), entry.getKey());
        }
    }


}
