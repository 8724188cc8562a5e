/*
 * Translates between BCP 47 speech-recognition tags and Locale objects, asks the installed
 * recognizer which languages it supports, and stores the chosen tag. Two static maps are built on
 * first lookup from one fixed table, the reverse map by inverting the forward one. Language lists
 * come from an ordered broadcast: callers queue a listener, the result receiver builds a list
 * starting with an Auto entry, sorts the rest by display name, calls and drops each waiting
 * listener, and keeps the list as a static cache. Storing a language writes the same tag to both
 * the system input settings and ParametersInstance.
 */
package com.garleza.settings.languages;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;

import com.garleza.providers.ParametersInstance;
import com.garleza.settings.R;
import com.garleza.systemmanip.GarlezaGlobalSystemSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class VoiceRecognitionUtils {

    private static final String TAG = VoiceRecognitionUtils.class.getSimpleName();

    /**
     * Both maps are null until initMaps runs, and initMaps fills them together, so whichever map a
     * lookup checks, the other exists too.
     */
    private static HashMap<String, Locale>             bcp47ToLocaleMap = null;
    private static HashMap<Locale, String>             localeToBcp47Map = null;
    /**
     * Shared cache: the same instance is handed to listeners and refilled by the next query unless
     * an empty reply replaced it.
     */
    private static ArrayList<VoiceRecoInfo>            listVoiceRecoInfo = null;
    /**
     * Listeners waiting for the broadcast reply; each is called once by the receiver and then
     * removed.
     */
    private static ArrayList<VoiceRecognitionUtilsListener> listeners = new ArrayList<VoiceRecognitionUtilsListener>();

    // -----------------------------------------------------------------------------------------------------------------
    // Public utility method
    // -----------------------------------------------------------------------------------------------------------------

    public static Locale bcp47ToLocale(String bcp47) {
        // Tags missing from the table, including "" and null, give Locale.ROOT; "cmn-Hans-HK" also
        // gives Locale.ROOT because its entry maps there.
        if (bcp47ToLocaleMap == null) {
            initMaps();
        }
        Locale out = bcp47ToLocaleMap.get(bcp47);
        if (out == null) {
            return Locale.ROOT;
        } else {
            return out;
        }
    }

    /**
     * Returns "" for any locale without a tag, such as Locale.ROOT or any locale carrying a
     * variant; new Locale("en") gives "en-001".
     */
    public static String localeToBcp47(Locale locale) {
        if (localeToBcp47Map == null) {
            initMaps();
        }
        String out = localeToBcp47Map.get(locale);
        if (out == null) {
            return "";
        } else {
            return out;
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Public access methods
    // -----------------------------------------------------------------------------------------------------------------

    public static void getSupportedVoiceRecognitionLanguages(Context context, VoiceRecognitionUtilsListener listener) {
        // Only a non-empty cache is served here, and then the listener runs inside this call;
        // otherwise it is queued and called later from the broadcast reply.
        if ((listVoiceRecoInfo != null) && (listVoiceRecoInfo.size() > 0)) {
            listener.onVoiceRecognitionLanguagesReady(listVoiceRecoInfo);
        } else {
            listeners.add(listener);
            initSupportedVoiceRecognitionLanguagesList(context);
        }
    }


    public static VoiceRecoInfo getCurrentVoiceRecognitionLanguage(Context context) {
        // The stored tag goes through the same name fallback as received languages: the
        // LocaleUtils display text, then Locale.toString, then the tag, then the Auto label. An
        // empty stored tag maps to Locale.ROOT, whose toString is "", so it ends at the Auto label
        // unless LocaleUtils names ROOT.
        String bcp47 = ParametersInstance.VOICE_RECOGNITION_LANGUAGE(context);
        Locale locale = bcp47ToLocale(bcp47);
        String displayName = LocaleUtils.localeToDisplay(locale);
        if ((displayName == null) || (displayName.length() == 0)) {
            displayName = locale.toString();
            if ((displayName == null) || (displayName.length() == 0)) {
                displayName = bcp47;
                if ((displayName == null) || (displayName.length() == 0)) {
                    displayName = context.getResources().getStringArray(R.array.garleza_settings_settings_languages_voicereco_auto)[0];
                }
            }
        }
        // The result is always marked selected and carries ID -1, like every listed entry.
        return new VoiceRecoInfo(-1, locale, bcp47, displayName, true);
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Utility methods
    // -----------------------------------------------------------------------------------------------------------------

    public static void setVoiceRecognitionLanguageFromLocale(Context context, GarlezaGlobalSystemSettings systemSettings, Locale locale) {
        if (localeToBcp47Map == null) {
            initMaps();
        }
        // A locale absent from the map gives "", which is then stored as the automatic setting.
        // Locale.ROOT also gives "".
        String bcp47 = localeToBcp47(locale);
        setVoiceRecognitionLanguageFromBcp47(context, systemSettings, bcp47);
    }

    /**
     * A null tag is ignored, while "" is stored in both places and later makes the Auto entry the
     * selected one.
     */
    public static void setVoiceRecognitionLanguageFromBcp47(Context context, GarlezaGlobalSystemSettings systemSettings, String bcp47) {
        if (bcp47 != null) {
            // The system setting is written before the parameter, so if that call throws, the
            // parameter keeps its old value.
            systemSettings.InputMethod_Settings.setVoiceRecognitionLanguage(bcp47);
            ParametersInstance.VOICE_RECOGNITION_LANGUAGE(context, bcp47);
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Private utility method
    // -----------------------------------------------------------------------------------------------------------------

    private static void initMaps() {
        // Rebuilds both maps each time it runs, clearing and refilling existing instances. Each
        // tag maps to a language and country, except "en-001", which maps to plain "en", and "la";
        // "id-ID" and "he-IL" use the language codes "in" and "iw".
        Log.d(TAG, "Initializing bcp47 to Locale map");
        if (bcp47ToLocaleMap == null) {
            bcp47ToLocaleMap = new HashMap<>();
        } else {
            bcp47ToLocaleMap.clear();
        }

        // af-ZA
        bcp47ToLocaleMap.put("af-ZA", new Locale("af", "ZA"));
        // id-ID
        bcp47ToLocaleMap.put("id-ID", new Locale("in", "ID"));
        // ms-MY
        bcp47ToLocaleMap.put("ms-MY", new Locale("ms", "MY"));
        // cs-CZ
        bcp47ToLocaleMap.put("cs-CZ", new Locale("cs", "CZ"));
        // ca-ES
        bcp47ToLocaleMap.put("ca-ES", new Locale("ca", "ES"));
        // de-DE
        bcp47ToLocaleMap.put("de-DE", new Locale("de", "DE"));
        // en-AU
        bcp47ToLocaleMap.put("en-AU", new Locale("en", "AU"));
        // en-CA
        bcp47ToLocaleMap.put("en-CA", new Locale("en", "CA"));
        // en-001
        bcp47ToLocaleMap.put("en-001", new Locale("en"));
        // en-IN
        bcp47ToLocaleMap.put("en-IN", new Locale("en", "IN"));
        // en-NZ
        bcp47ToLocaleMap.put("en-NZ", new Locale("en", "NZ"));
        // en-ZA
        bcp47ToLocaleMap.put("en-ZA", new Locale("en", "ZA"));
        // en-GB
        bcp47ToLocaleMap.put("en-GB", new Locale("en", "GB"));
        // en-US
        bcp47ToLocaleMap.put("en-US", new Locale("en", "US"));
        // es-AR
        bcp47ToLocaleMap.put("es-AR", new Locale("es", "AR"));
        // es-BO
        bcp47ToLocaleMap.put("es-BO", new Locale("es", "BO"));
        // es-CL
        bcp47ToLocaleMap.put("es-CL", new Locale("es", "CL"));
        // es-CO
        bcp47ToLocaleMap.put("es-CO", new Locale("es", "CO"));
        // es-CR
        bcp47ToLocaleMap.put("es-CR", new Locale("es", "CR"));
        // es-EC
        bcp47ToLocaleMap.put("es-EC", new Locale("es", "EC"));
        // es-US
        bcp47ToLocaleMap.put("es-US", new Locale("es", "US"));
        // es-SV
        bcp47ToLocaleMap.put("es-SV", new Locale("es", "SV"));
        // es-ES
        bcp47ToLocaleMap.put("es-ES", new Locale("es", "ES"));
        // es-GT
        bcp47ToLocaleMap.put("es-GT", new Locale("es", "GT"));
        // es-HN
        bcp47ToLocaleMap.put("es-HN", new Locale("es", "HN"));
        // es-MX
        bcp47ToLocaleMap.put("es-MX", new Locale("es", "MX"));
        // es-NI
        bcp47ToLocaleMap.put("es-NI", new Locale("es", "NI"));
        // es-PA
        bcp47ToLocaleMap.put("es-PA", new Locale("es", "PA"));
        // es-PY
        bcp47ToLocaleMap.put("es-PY", new Locale("es", "PY"));
        // es-PE
        bcp47ToLocaleMap.put("es-PE", new Locale("es", "PE"));
        // es-PR
        bcp47ToLocaleMap.put("es-PR", new Locale("es", "PR"));
        // es-DO
        bcp47ToLocaleMap.put("es-DO", new Locale("es", "DO"));
        // es-UY
        bcp47ToLocaleMap.put("es-UY", new Locale("es", "UY"));
        // es-VE
        bcp47ToLocaleMap.put("es-VE", new Locale("es", "VE"));
        // eu-ES
        bcp47ToLocaleMap.put("eu-ES", new Locale("eu", "ES"));
        // fr-FR
        bcp47ToLocaleMap.put("fr-FR", new Locale("fr", "FR"));
        // gl-ES
        bcp47ToLocaleMap.put("gl-ES", new Locale("gl", "ES"));
        // zu-ZA
        bcp47ToLocaleMap.put("zu-ZA", new Locale("zu", "ZA"));
        // is-IS
        bcp47ToLocaleMap.put("is-IS", new Locale("is", "IS"));
        // it-IT
        bcp47ToLocaleMap.put("it-IT", new Locale("it", "IT"));
        // hu-HU
        bcp47ToLocaleMap.put("hu-HU", new Locale("hu", "HU"));
        // nl-NL
        bcp47ToLocaleMap.put("nl-NL", new Locale("nl", "NL"));
        // nb-NO
        bcp47ToLocaleMap.put("nb-NO", new Locale("nb", "NO"));
        // pl-PL
        bcp47ToLocaleMap.put("pl-PL", new Locale("pl", "PL"));
        // pt-BR
        bcp47ToLocaleMap.put("pt-BR", new Locale("pt", "BR"));
        // pt-PT
        bcp47ToLocaleMap.put("pt-PT", new Locale("pt", "PT"));
        // ro-RO
        bcp47ToLocaleMap.put("ro-RO", new Locale("ro", "RO"));
        // sk-SK
        bcp47ToLocaleMap.put("sk-SK", new Locale("sk", "SK"));
        // fi-FI
        bcp47ToLocaleMap.put("fi-FI", new Locale("fi", "FI"));
        // sv-SE
        bcp47ToLocaleMap.put("sv-SE", new Locale("sv", "SE"));
        // tr-TR
        bcp47ToLocaleMap.put("tr-TR", new Locale("tr", "TR"));
        // bg-BG
        bcp47ToLocaleMap.put("bg-BG", new Locale("bg", "BG"));
        // ru-RU
        bcp47ToLocaleMap.put("ru-RU", new Locale("ru", "RU"));
        // sr-RS
        bcp47ToLocaleMap.put("sr-RS", new Locale("sr", "RS"));
        // he-IL
        bcp47ToLocaleMap.put("he-IL", new Locale("iw", "IL"));
        // ar-IL
        bcp47ToLocaleMap.put("ar-IL", new Locale("ar", "IL"));
        // ar-JO
        bcp47ToLocaleMap.put("ar-JO", new Locale("ar", "JO"));
        // ar-AE
        bcp47ToLocaleMap.put("ar-AE", new Locale("ar", "AE"));
        // ar-BH
        bcp47ToLocaleMap.put("ar-BH", new Locale("ar", "BH"));
        // ar-SA
        bcp47ToLocaleMap.put("ar-SA", new Locale("ar", "SA"));
        // ar-KW
        bcp47ToLocaleMap.put("ar-KW", new Locale("ar", "KW"));
        // ar-OM
        bcp47ToLocaleMap.put("ar-OM", new Locale("ar", "OM"));
        // ar-PS
        bcp47ToLocaleMap.put("ar-PS", new Locale("ar", "PS"));
        // ar-QA
        bcp47ToLocaleMap.put("ar-QA", new Locale("ar", "QA"));
        // ar-LB
        bcp47ToLocaleMap.put("ar-LB", new Locale("ar", "LB"));
        // ar-EG
        bcp47ToLocaleMap.put("ar-EG", new Locale("ar", "EG"));
        // ko-KR
        bcp47ToLocaleMap.put("ko-KR", new Locale("ko", "KR"));
        // cmn-Hans-CN
        bcp47ToLocaleMap.put("cmn-Hans-CN", new Locale("zh", "CN"));
        // cmn-Hans-HK
        bcp47ToLocaleMap.put("cmn-Hans-HK", Locale.ROOT);
        // cmn-Hant-TW
        bcp47ToLocaleMap.put("cmn-Hant-TW", new Locale("zh", "TW"));
        // yue-Hant-HK
        bcp47ToLocaleMap.put("yue-Hant-HK", new Locale("zh", "HK"));
        // ja-JP
        bcp47ToLocaleMap.put("ja-JP", new Locale("ja", "JP"));
        // la
        bcp47ToLocaleMap.put("la", new Locale("la"));

        // The reverse map is a plain inversion and stays one-to-one only while no two tags share a
        // Locale. Locale.ROOT is left out so it maps back to "", and plain "en" maps back to
        // "en-001".
        Log.d(TAG, "Initializing Locale to bcp47 map");
        if (localeToBcp47Map == null) {
            localeToBcp47Map = new HashMap<>();
        } else {
            localeToBcp47Map.clear();
        }
        for (Map.Entry<String, Locale> entry : bcp47ToLocaleMap.entrySet()) {
            localeToBcp47Map.put(entry.getValue(), entry.getKey());
        }
        localeToBcp47Map.remove(Locale.ROOT);
    }

    /**
     * The cache is cleared at once but refilled only when the reply arrives. Until then it holds
     * just the Auto entry, and because that is non-empty, a getSupportedVoiceRecognitionLanguages
     * call in that window is answered immediately with that single entry.
     */
    private static void initSupportedVoiceRecognitionLanguagesList(Context context) {
        Log.d(TAG, "Initializing voice recognition languages list...");

        if (listVoiceRecoInfo == null) {
            listVoiceRecoInfo = new ArrayList<>();
        } else {
            listVoiceRecoInfo.clear();
        }

        String currentVoiceRecognitionLanguage = ParametersInstance.VOICE_RECOGNITION_LANGUAGE(context);
        // The Auto entry has an empty tag and locale, and is selected when no language is stored.
        // It stays first, as only the entries after it are sorted.
        listVoiceRecoInfo.add(new VoiceRecoInfo(-1, "", "", context.getResources().getStringArray(R.array.garleza_settings_settings_languages_voicereco_auto)[0], (currentVoiceRecognitionLanguage.length() == 0)));

        // The broadcast is ordered so the recognizer can fill the result extras; the anonymous
        // receiver runs last, on the main thread since no handler is passed, starting from
        // RESULT_OK with no initial data or extras.
        Intent detailsIntent = new Intent(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS);
        context.sendOrderedBroadcast(
                detailsIntent,
                null,
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Passing true makes getResultExtras return an empty Bundle instead of
                        // null when no extras were set, so containsKey below always has a Bundle
                        // to check.
                        Bundle results = getResultExtras(true);
                        // Read again here, so the selected flags match the stored tag at reply
                        // time rather than when the query started.
                        String currentVoiceRecognitionLanguage = ParametersInstance.VOICE_RECOGNITION_LANGUAGE(context);
                        // Without the supported-languages extra, listeners get only the Auto
                        // entry, and the cache is dropped so later calls query again.
                        if (results.containsKey(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES)) {
                            List<String> supportedLanguages = results.getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES);
                            // A null list under the key adds nothing, so listeners get the Auto
                            // entry alone.
                            if (supportedLanguages != null) {
                                for (int i = 0; i < supportedLanguages.size(); i++) {
                                    String bcp47 = supportedLanguages.get(i);
                                    // Unknown tags still get an entry: the locale becomes
                                    // Locale.ROOT, whose string form is "", so a tag such as
                                    // "xx-YY" shows the tag itself as its name unless LocaleUtils
                                    // names ROOT.
                                    Locale locale = bcp47ToLocale(bcp47);
                                    String displayName = LocaleUtils.localeToDisplay(locale);
                                    if ((displayName == null) || (displayName.length() == 0)) {
                                        displayName = locale.toString();
                                        if ((displayName == null) || (displayName.length() == 0)) {
                                            displayName = bcp47;
                                            if ((displayName == null) || (displayName.length() == 0)) {
                                                displayName = context.getResources().getStringArray(R.array.garleza_settings_settings_languages_voicereco_auto)[0];
                                            }
                                        }
                                    }
                                    boolean isCurrent;
                                    // A null tag counts as current only when the stored tag is
                                    // empty, the same rule the Auto entry uses.
                                    if (bcp47 == null) {
                                        isCurrent = (currentVoiceRecognitionLanguage.length() == 0);
                                    } else {
                                        isCurrent = bcp47.equals(currentVoiceRecognitionLanguage);
                                    }
                                    Log.d(TAG, "Received language : " + bcp47 + " (bcp47), " + locale + " (locale)" + (isCurrent ? " <CURRENT>" : ""));
                                    listVoiceRecoInfo.add(new VoiceRecoInfo(-1, locale, bcp47, displayName, isCurrent));
                                }
                                // Sorts the received languages with VoiceRecoInfo.compareTo, by
                                // display name, keeping the Auto entry first.
                                Collections.sort(listVoiceRecoInfo.subList(1, listVoiceRecoInfo.size()));
                            }
                        }
                        if (listeners != null) {
                            Iterator<VoiceRecognitionUtilsListener> iterator = listeners.iterator();
                            while (iterator.hasNext()) {
                                VoiceRecognitionUtilsListener listener = iterator.next();
                                listener.onVoiceRecognitionLanguagesReady(listVoiceRecoInfo);
                            }
                            // Clearing after the loop means each waiting listener is called once
                            // per reply; a listener that needs the list again must make a new
                            // call.
                            listeners.clear();
                        }
                        // With no received language, the cache is dropped so the next call queries again.
                        if (listVoiceRecoInfo.size() <= 1) {
                            // A new list is assigned instead of clearing, so listeners that just
                            // received the old instance keep its Auto entry, while the next
                            // request sees an empty cache and queries again.
                            listVoiceRecoInfo = new ArrayList<>();
                        }
                    }
                },
                null,
                Activity.RESULT_OK,
                null,
                null);

    }

    // -----------------------------------------------------------------------------------------------------------------
    // Subclasses
    // -----------------------------------------------------------------------------------------------------------------

    static class VoiceRecoInfo implements Comparable<VoiceRecoInfo> {
        /**
         * Every entry built here gets ID -1; locale holds the Locale's toString form, such as
         * en_US, while bcp47 holds the tag, such as en-US.
         */
        public int     ID          = -1;
        public String  locale      = "";
        public String  bcp47       = "";
        public String  displayName = "";
        public boolean selected    = false;

        /**
         * Used for the Auto entry, which has "" for both locale and tag.
         */
        public VoiceRecoInfo(int ID, String locale, String bcp47, String displayName, boolean selected) {
            this.ID          = ID;
            this.locale      = locale;
            this.bcp47       = bcp47;
            this.displayName = displayName;
            this.selected    = selected;
        }

        /**
         * Stores locale.toString(), so new Locale("en", "US") becomes "en_US" and Locale.ROOT
         * becomes "".
         */
        public VoiceRecoInfo(int ID, Locale locale, String bcp47, String displayName, boolean selected) {
            this.ID          = ID;
            this.locale      = locale.toString();
            this.bcp47       = bcp47;
            this.displayName = displayName;
            this.selected    = selected;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "@" + hashCode() + " : ID = " + ID + " / Locale = " + locale + " / BCP47 = " + bcp47 + " / DisplayName = " + displayName + " / selected = " + selected;
        }

        @Override
        public boolean equals(Object o) {
            // All five fields must match, the selected flag included, so the same language
            // selected and unselected are not equal.
            boolean result = false;

            if (this == o) {
                result = true;
            } else if (o == null || getClass() != o.getClass()) {
                result = false;
            } else {
                result = (
                        (ID == ((VoiceRecoInfo)o).ID) &&
                        (locale.equals(((VoiceRecoInfo)o).locale)) &&
                        (bcp47.equals(((VoiceRecoInfo)o).bcp47)) &&
                        (displayName.equals(((VoiceRecoInfo)o).displayName)) &&
                        (selected == ((VoiceRecoInfo)o).selected)
                );
            }

            return result;
        }

        @Override
        public int compareTo(VoiceRecoInfo another) {
            // Entries with a null tag sort before all others; the rest are ordered by display name
            // in plain String order, which is case-sensitive. The Auto entry has tag "" rather
            // than null, so it would be ordered by name as well, which is why the sort starts at
            // index 1.
            return  (
                        ((bcp47 == null) && (another.bcp47 == null)) ?
                        0
                    :
                        ((bcp47 == null) && (another.bcp47 != null)) ?
                        -1
                    :
                        ((bcp47 != null) && (another.bcp47 == null)) ?
                        1
                    :
                        displayName.compareTo(another.displayName)
                    );
        }
    }

    /**
     * Called from the broadcast receiver on the main thread after a query, or inside
     * getSupportedVoiceRecognitionLanguages itself when the cache is non-empty.
     */
    public interface VoiceRecognitionUtilsListener {
        /**
         * Receives the shared cached list, which later queries may clear and refill.
         */
        public void onVoiceRecognitionLanguagesReady(ArrayList<VoiceRecoInfo> voiceRecoInfos);
    }
}
