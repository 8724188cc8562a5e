/*
 * Lets the user pick a language for one language parameter by asking each installed text-to-speech
 * engine which voices it has available. onCreate builds an ISO3-to-Locale lookup, an optional menu
 * filter, the engine list and the currently stored locale and engine. It then starts one
 * ACTION_CHECK_TTS_DATA request per engine, using the engine's index as the request code. Each
 * reply in onActivityResult turns the reported voice codes into locales, adds them to the shared
 * list and maps, then re-sorts and redraws the list. Choosing an entry opens the engine chooser
 * with the engines offering that locale, or clears both parameters for the root locale.
 */
package com.garleza.settings.languages;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.EngineInfo;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity.FragmentScreenType;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.screen.list.filter.FragmentScreenListDynamicFilter;
import com.garleza.providers.ParametersInstance;
import com.garleza.providers.GarlezaParameters;
import com.garleza.settings.R;
import com.garleza.settings.languages.TextToSpeechEngineUtils.TextToSpeechEngineAndLangInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Request codes double as indices into engineInfos, so that list must stay unchanged between
 * onCreate and the last reply.
 */
public class FragmentLanguagesChooseLocale extends FragmentScreenListDynamicFilter {
    private final static String TAG = FragmentLanguagesChooseLocale.class.getSimpleName();

    /**
     * The language parameter being edited; it also picks the title, the cancellable flag and,
     * through languageToEngine, the paired engine parameter.
     */
    private GarlezaParameters languageType;

    /**
     * Locales without variant shown in the list, each at most once; it grows as engine replies
     * arrive.
     */
    private ArrayList<Locale> localeList = new ArrayList<Locale>();
    /**
     * Languages allowed in the list, compared by language only; null means no filter, and only
     * MENU_LANGUAGE fills it.
     */
    private ArrayList<Locale> localeListFilter = null;
    private List<Locale> allLocales = null;

    /**
     * Keys are the lowercase ISO3 language and country joined by a dash, such as eng-usa, matching
     * the lowercased voice codes engines report.
     */
    private HashMap<String, Locale> iso3ToLocaleMap = new HashMap<String, Locale>();
    /**
     * Stays -1 until initEnginesList runs, so onCreate must list engines before its request loop
     * reads this count.
     */
    private int nbTtsToCheck = -1;
    /**
     * Only incremented for engines whose check activity cannot be started, since no reply will
     * come for them.
     */
    private int nbTtsChecked = 0;
    private List<EngineInfo> engineInfos = null;
    /**
     * Per engine, every full locale (with variant) it reported; duplicates are kept.
     */
    private HashMap<EngineInfo, ArrayList<Locale>> engineToLocalesMap = new HashMap<EngineInfo, ArrayList<Locale>>();
    /**
     * Per displayed locale (without variant), each engine and full locale that provides it;
     * launchAction hands this list to the engine chooser.
     */
    private HashMap<Locale, ArrayList<TextToSpeechEngineAndLangInfo>> localToEnginesMap = new HashMap<Locale, ArrayList<TextToSpeechEngineAndLangInfo>>();

    private String currentEngineStr = "";
    /**
     * Set from the reply of the engine whose package equals currentEngineStr, paired with
     * currentLocale; stays null until that reply arrives.
     */
    private TextToSpeechEngineAndLangInfo currentEngine = null;
    /**
     * The no-variant form is what the adapter receives as the current entry, since listed locales
     * carry no variant.
     */
    private Locale currentLocale = null, currentLocaleNoVariant = null;


    public FragmentLanguagesChooseLocale() {
        super();
    }

    public FragmentLanguagesChooseLocale(LocaleAdapter iAdapter, int iTitle, GarlezaParameters languageType) {
        super(iAdapter, iTitle);
        this.languageType = languageType;
    }

    public static FragmentLanguagesChooseLocale createInstance(Context iContext, GarlezaParameters languageType) {
        // isCancellable is true only for the second and third text-to-speech languages; the title
        // comes from paramToTitle.
        LocaleAdapter lAdapter = new LocaleAdapter(iContext, R.layout.layout_list_item, isCancellable(languageType));
        return new FragmentLanguagesChooseLocale(lAdapter, paramToTitle(languageType), languageType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the filter must exist before replies arrive, and the ISO3 map is read by
        // initCurrentConfiguration and by reply parsing.
        initFilter();
        initIso3ToLocaleMap();
        initEnginesList();
        initCurrentConfiguration();
        for (int i = 0; i < nbTtsToCheck; i++) {
            EngineInfo engine = engineInfos.get(i);
            Intent intent = new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            // Targeting the engine's package sends the check to that engine only.
            intent.setPackage(engine.name);
            try {
                Log.d(TAG, "Check data for engine : " + engine.name);
                // An empty entry is registered before the request, so the engine appears in the
                // map even if it reports no voices.
                engineToLocalesMap.put(engine, new ArrayList<Locale>());
                // Request code i lets onActivityResult find the engine again by index.
                startActivityForResult(intent, i);
            }
            catch (ActivityNotFoundException e) {
                nbTtsChecked++;
                Log.e(TAG, "Failed to check TTS data, no activity found for " + intent + ")");
            }
        }
    }

    @Override
    public void onActivityResult(int iRequestCode, int iResultCode, Intent iData) {
        super.onActivityResult(iRequestCode, iResultCode, iData);
        // iRequestCode is the engine index chosen in onCreate.
        EngineInfo engine = engineInfos.get(iRequestCode);
        Log.d(TAG, "Data received for engine : " + engine.name + " (n°" + nbTtsChecked + "/" + nbTtsToCheck + ")");
        // A reply without the voices extra adds nothing, but the list is still redrawn below.
        if (iData != null && iData.getExtras() != null && iData.getExtras().containsKey(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES)) {
            ArrayList<String> langsAvailable = iData.getExtras().getStringArrayList(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES);
            retrieveSupportedLanguages(engine, langsAvailable);
            // currentEngineStr is set by initCurrentConfiguration, so it is reloaded from the
            // stored parameter only when that left it null.
            if (currentEngineStr == null)
                currentEngineStr = ParametersInstance.getStringParameter(parent, languageToEngine(languageType), (String) languageToEngine(languageType).getDefaultValue());
            // Only the first reply from the matching engine sets currentEngine; later ones see it
            // non-null.
            if (currentEngine == null && currentEngineStr != null && currentEngineStr.equals(engine.name))
                currentEngine = new TextToSpeechEngineAndLangInfo(engine, currentLocale);
        }
        // Adapter updates are posted to the UI thread; each reply re-sorts the whole list by
        // display name before handing it over with the current locale.
        parent.runOnUiThread(new Runnable() {
            public void run() {
                Collections.sort(localeList, new LocaleComparator());
                getAdapter().setContent(localeList, currentLocaleNoVariant);
                playAtResume(0);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The parameter named parent is the AdapterView, so this.parent reaches the activity; taps
        // are ignored in blind mode and outside the real item range.
        if (!this.parent.isBlindMode && position >= 0 && position < getRealCount()) {
            vibrate();
            setIndexCursor(position);
            launchAction(position);
        }
    }

    @Override
    public void handleKeyEvent(KeyboardEventEnum iKeyEvent) {
        super.handleKeyEvent(iKeyEvent);
        switch (iKeyEvent) {
            case YES:
                // YES acts on the entry under the cursor after the superclass has handled the key.
                launchAction(getIndexCursor());
                break;
        }
    }

    public void launchAction(int iPosition) {
        Locale locale = getAdapter().getLocale(iPosition);
        if (locale != null) {
            // The root locale means clearing: both the language and its engine parameter are set
            // to empty and the screen closes.
            if (locale.equals(Locale.ROOT)) {
                ParametersInstance.setStringParameter(parent, languageType, "");
                ParametersInstance.setStringParameter(parent, languageToEngine(languageType), "");
                parent.finishCurrentFragment();
            }
            else if (localToEnginesMap.get(locale) != null) {
                Collections.sort(localToEnginesMap.get(locale));
                launchNewFragment(FragmentScreenType.SCREEN, FragmentLanguagesChooseEngine.createInstance(parent, languageType, localToEnginesMap.get(locale), currentEngine), true);
            }
        }
    }

    @Override
    public LocaleAdapter getAdapter() {
        return (LocaleAdapter) super.getAdapter();
    }

    private static int paramToTitle(GarlezaParameters iParam) {
        // Any parameter outside the five language types yields -2.
        int lResult = -2;
        switch (iParam) {
            case MENU_LANGUAGE:
                lResult = R.array.garleza_settings_settings_languageslanguage_title;
                break;
            case T2S_LANGUAGE_1:
                lResult = R.array.garleza_settings_settings_languages_opt1language_title;
                break;
            case T2S_LANGUAGE_2:
                lResult = R.array.garleza_settings_settings_languages_opt2language_title;
                break;
            case T2S_LANGUAGE_3:
                lResult = R.array.garleza_settings_settings_languages_opt3language_title;
                break;
            case T2S_LANGUAGE_CUSTOM:
                lResult = R.array.garleza_settings_settings_languages_androidlanguage_title;
                break;
        }
        return lResult;
    }

    private static boolean isCancellable(GarlezaParameters iParam) {
        boolean lResult = false;
        switch (iParam) {
            case T2S_LANGUAGE_2:
            case T2S_LANGUAGE_3:
                lResult = true;
                break;
            default:
                break;
        }
        return lResult;
    }

    private static GarlezaParameters languageToEngine(GarlezaParameters iParam) {
        // Maps each language parameter to the parameter holding its engine package; other
        // parameters yield null.
        GarlezaParameters lResult = null;
        switch (iParam) {
            case MENU_LANGUAGE:
                lResult = GarlezaParameters.MENU_T2S_PACKAGE_NAME;
                break;
            case T2S_LANGUAGE_1:
                lResult = GarlezaParameters.T2S_PACKAGE_NAME_1;
                break;
            case T2S_LANGUAGE_2:
                lResult = GarlezaParameters.T2S_PACKAGE_NAME_2;
                break;
            case T2S_LANGUAGE_3:
                lResult = GarlezaParameters.T2S_PACKAGE_NAME_3;
                break;
            case T2S_LANGUAGE_CUSTOM:
                lResult = GarlezaParameters.T2S_PACKAGE_NAME_CUSTOM;
                break;
        }
        return lResult;
    }

    public void initFilter() {
        // Only the menu language is restricted to these languages; other types keep
        // localeListFilter null and list every reported locale.
        if (languageType == GarlezaParameters.MENU_LANGUAGE) {
            if (localeListFilter == null)
                localeListFilter = new ArrayList<Locale>();
            localeListFilter.clear();
            localeListFilter.add(new Locale("fr"));
            localeListFilter.add(new Locale("en"));
            localeListFilter.add(new Locale("it"));
            localeListFilter.add(new Locale("de"));
            localeListFilter.add(new Locale("es"));
            localeListFilter.add(new Locale("nl"));
            localeListFilter.add(new Locale("pt"));
            localeListFilter.add(new Locale("da"));
            localeListFilter.add(new Locale("sv"));
            localeListFilter.add(new Locale("nb")); //norvégien
            localeListFilter.add(new Locale("fi"));
        }
    }

    @SuppressLint("DefaultLocale")
    public void initIso3ToLocaleMap() {
        // Kept so initCurrentConfiguration can test whether the configured locale is a platform
        // locale.
        allLocales = Arrays.asList(Locale.getAvailableLocales());
        for (Locale locale : allLocales) {
            try {
                // getISO3Language and getISO3Country throw MissingResourceException for codes with
                // no three-letter form, and such locales are skipped; locales sharing one ISO3
                // pair overwrite each other, the last one winning.
                iso3ToLocaleMap.put(locale.getISO3Language().toLowerCase() + "-" + locale.getISO3Country().toLowerCase(), locale);
            }
            catch (Exception e) {
                // Nop
            }
        }
        // Put after the loop so this entry replaces whatever the loop stored under nor-nor.
        iso3ToLocaleMap.put("nor-nor", LocaleUtils.createLocaleFromString("nb_NO"));
    }

    public void initEnginesList() {
        // The app's running TextToSpeech is reused when all three levels exist; otherwise a
        // temporary instance is created only to list engines and is shut down at once.
        if (parent.getGarlezaT2SWrapper() == null || parent.getGarlezaT2SWrapper().getGarlezaText2Speech() == null || parent.getGarlezaT2SWrapper().getGarlezaText2Speech().getTextToSpeech() == null) {
            TextToSpeech tts = new TextToSpeech(parent, null);
            engineInfos = tts.getEngines();
            tts.shutdown();
        }
        else
            engineInfos = parent.getGarlezaT2SWrapper().getGarlezaText2Speech().getTextToSpeech().getEngines();
        nbTtsToCheck = engineInfos.size();
        nbTtsChecked = 0;
    }

    @SuppressLint("DefaultLocale")
    public void initCurrentConfiguration() {
        if (languageType != GarlezaParameters.T2S_LANGUAGE_CUSTOM) {
            // Engine and language come from the stored parameters, each falling back to its
            // parameter's default value.
            currentEngineStr = ParametersInstance.getStringParameter(parent, languageToEngine(languageType), (String) languageToEngine(languageType).getDefaultValue());
            currentLocale = LocaleUtils.createLocaleFromString(ParametersInstance.getStringParameter(parent, languageType, (String) languageType.getDefaultValue()));
            currentLocaleNoVariant = LocaleUtils.createLocaleNoVariantFromLocale(currentLocale);
        }
        else {
            // The custom type follows the system default engine and that engine's default
            // language.
            currentEngineStr = getGarlezaGlobalSystemSettings().TextToSpeech_Settings.getDefaultTtsEngine();
            Locale lLocale = LocaleUtils.createLocaleFromString(getGarlezaGlobalSystemSettings().TextToSpeech_Settings.getDefaultTtsLanguageForEngine(currentEngineStr));
            Locale lLocale2 = LocaleUtils.createLocaleNoVariantFromLocale(lLocale);
            // A locale that is not a platform locale is read as an ISO3 code: one printing as
            // eng_USA_f00 becomes eng-USA-f00, its first seven characters lowercased give the key
            // eng-usa, and the text after index 8 gives variant f00.
            if (!allLocales.contains(lLocale2)) {
                String langComplete = lLocale.toString().replace("_", "-");
                // Seven characters hold a three-letter language, a dash and a three-letter
                // country; a string of exactly eight characters gives an empty variant.
                String lang = (langComplete.length() >= 7 ? langComplete.substring(0, 7).toLowerCase() : langComplete.toLowerCase());
                String variant = (langComplete.length() > 7 ? langComplete.substring(8, langComplete.length()) : "");
                // If the key is unknown, lLocale stays as created, and the variant is still
                // applied on top.
                if (iso3ToLocaleMap.get(lang) != null)
                    lLocale = iso3ToLocaleMap.get(lang);
                if (!variant.equals(""))
                    lLocale = new Locale(lLocale.getLanguage(), lLocale.getCountry(), variant);
            }
            currentLocale = lLocale;
            currentLocaleNoVariant = LocaleUtils.createLocaleNoVariantFromLocale(currentLocale);
        }
        Log.d(TAG, "Current locale : " + currentLocale);
        Log.d(TAG, "Current locale (no variant) : " + currentLocaleNoVariant);
        Log.d(TAG, "Current engine : " + currentEngineStr);
    }

    @SuppressLint("DefaultLocale")
    public void retrieveSupportedLanguages(EngineInfo iEngine, ArrayList<String> iLangsAvailable) {
        // Retrieve supported languages
        int count = iLangsAvailable.size();
        for (int i = 0; i < count; i++) {
            String langTmp = iLangsAvailable.get(i);
            // Only codes with at least two dashes are split: eng-USA-f00 gives lang eng-usa and
            // variant f00, eng-USA- gives eng-usa with no variant, while eng-USA and eng are kept
            // whole and lowercased.
            String lang = (langTmp.lastIndexOf('-') != langTmp.indexOf('-') && langTmp.lastIndexOf('-') != -1 ? langTmp.substring(0, (langTmp.lastIndexOf('-') != -1 ? langTmp.lastIndexOf('-') : langTmp.length())).toLowerCase() : langTmp.substring(0, langTmp.length()).toLowerCase());
            String variant = (langTmp.lastIndexOf('-') != langTmp.indexOf('-') && langTmp.lastIndexOf('-') < langTmp.length() - 1 ? langTmp.substring(langTmp.lastIndexOf('-') + 1, langTmp.length()) : "");
            Locale l = iso3ToLocaleMap.get(lang);
            // Codes missing from the ISO3 map are built directly: no dash gives a language-only
            // locale, a trailing dash drops the country, otherwise the language comes from the
            // original code and the country from the lowercased lang, so xx-yy gives language xx
            // and country yy.
            if (l == null) {
                int dashIdx = lang.indexOf('-');
                if (dashIdx == -1) {
                    l = new Locale(lang);
                }
                else {
                    String languageTmp = langTmp.substring(0, dashIdx);
                    if (dashIdx == lang.length() - 1)
                        l = new Locale(languageTmp);
                    else {
                        String countryTmp = lang.substring(dashIdx + 1, lang.length());
                        l = new Locale(languageTmp, countryTmp);
                    }
                }
            }
            Locale l2 = l;
            // Locales that print as an empty string are dropped entirely.
            if (!TextUtils.isEmpty(l.toString())) {
                if (!variant.equals(""))
                    l2 = new Locale(l.getLanguage(), l.getCountry(), variant);
                Log.d(TAG, "Engine : " + iEngine + " / Lang-ISO3 : " + iLangsAvailable.get(i) + " / Locale : " + l2);
                // The displayed list holds locales without variant, with no duplicates. The menu
                // filter compares only the language of the locale.
                if ((localeListFilter == null || localeListFilter.contains(new Locale(l.getLanguage()))) && !localeList.contains(l))
                    localeList.add(l);
                if (l2 != null) {
                    if (engineToLocalesMap.get(iEngine) == null)
                        engineToLocalesMap.put(iEngine, new ArrayList<Locale>());
                    engineToLocalesMap.get(iEngine).add(l2);
                    // The key is the locale without variant, while the stored entry keeps the full
                    // locale l2 for the engine chooser.
                    if (localToEnginesMap.get(l) == null)
                        localToEnginesMap.put(l, new ArrayList<TextToSpeechEngineAndLangInfo>());
                    localToEnginesMap.get(l).add(new TextToSpeechEngineAndLangInfo(iEngine, l2));
                }
            }
        }
    }

    @Override
    protected void onFilterUpdate(String iFilter) {
        // A new list is built each time and localeList is left untouched, so clearing the filter
        // shows every entry again; matching is a case-insensitive substring test on the display
        // name.
        ArrayList<Locale> filterList = new ArrayList<Locale>();
        if (localeList != null) {
            for (Locale locale : localeList) {
                String localeNameTmp = LocaleUtils.localeToDisplay(locale);
                if (localeNameTmp.toLowerCase().contains(iFilter.toLowerCase()))
                    filterList.add(locale);
            }
            getAdapter().setContent(filterList, currentLocaleNoVariant);
        }
    }

    /**
     * Orders locales by display name with String.compareTo, which is case-sensitive and follows
     * character code order.
     */
    class LocaleComparator implements Comparator<Locale> {
        @Override
        public int compare(Locale iLocale1, Locale iLocale2) {
            return LocaleUtils.localeToDisplay(iLocale1).compareTo(LocaleUtils.localeToDisplay(iLocale2));
        }
    }
}
