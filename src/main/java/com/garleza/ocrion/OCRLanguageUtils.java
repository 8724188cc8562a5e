/*
 * Manages OCR language data files on external storage. getInstalledLanguages scans
 * OCRConstants.OCR_TESSDATA_DIRECTORY for ".traineddata" files, getMissingLanguagesFromAssets
 * compares them with ".traineddata.zip" assets, and installLanguageFromAssets unzips one asset
 * into that directory. Each language is wrapped in OCRLanguage, which builds its display labels
 * from a static ISO-3-to-Locale map filled on first use. The chosen language is kept in private
 * SharedPreferences under "CurrentOCRLanguage"; when none is stored, the menu language is used if
 * installed, otherwise "eng". Storage scans and installs do nothing, or return an empty list,
 * unless external storage is mounted.
 */
package com.garleza.ocrion;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import com.garleza.providers.ParametersInstance;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class OCRLanguageUtils {

    private static final String TAG = OCRLanguageUtils.class.getSimpleName();

    /**
     * Null until the first OCRLanguage is constructed; then maps each three-letter language code
     * to the first available Locale reporting it.
     */
    private static HashMap<String, Locale> iso3ToLocaleMap = null;

    /**
     * One OCR language, identified by a code that may carry a variant after its first underscore;
     * instances sort by label.
     */
    public static class OCRLanguage implements Comparable<OCRLanguage> {
        protected String iso3Language = null;
        protected String localeLanguage = null;
        protected String label = null;
        protected String labelRead = null;

        public OCRLanguage(String iso3Language) {
            initIso3ToLocaleMap();

            // Initializing OCRLanguage
            this.iso3Language = iso3Language;
            // Example: "deu_frak" splits into iso3Lang "deu" and iso3LangVar "frak"; with an
            // English default locale, label becomes "German (frak)" and labelRead "German frak". A
            // code without "_" keeps an empty variant.
            String iso3Lang = iso3Language;
            String iso3LangVar = "";
            if (iso3Language.contains("_")) {
                int idx = iso3Language.indexOf("_");
                iso3Lang = iso3Language.substring(0, idx);
                iso3LangVar = iso3Language.substring(idx + 1);
            }
            // A code with no matching Locale falls back to the raw code for both localeLanguage
            // and label.
            Locale locale = iso3ToLocaleMap.get(iso3Lang);
            if (locale != null) {
                localeLanguage = locale.getLanguage();
                label = locale.getDisplayLanguage();
            } else {
                localeLanguage = iso3Lang;
                label = iso3Lang;
            }
            labelRead = label;
            if (!iso3LangVar.isEmpty()) {
                label += " (" + iso3LangVar + ")";
                labelRead += " " + iso3LangVar;
            }
        }

        public String getIso3Language() {
            return iso3Language;
        }

        public String getLabel() {
            return label;
        }

        public String getLabelRead() {
            return labelRead;
        }

        /**
         * All four fields must match, so two instances built from the same code under the same
         * default locale are equal.
         */
        @Override
        public boolean equals(Object o) {
            boolean ret = true;
            if (o == this) {
                ret = true;
            } else if (o == null) {
                ret = false;
            } else if (o instanceof OCRLanguage) {
                OCRLanguage lang = (OCRLanguage) o;
                ret = iso3Language.equals(lang.iso3Language)
                        && localeLanguage.equals(lang.localeLanguage)
                        && label.equals(lang.label)
                        && labelRead.equals(lang.labelRead);
            } else {
                ret = false;
            }
            return ret;
        }

        /**
         * Ordering follows the display label, which depends on the device's default locale, not on
         * the code.
         */
        @Override
        public int compareTo(OCRLanguage o) {
            return label.compareTo(o.label);
        }
    }


    /**
     * Locales whose getISO3Language throws are skipped; when several locales share a code, the
     * first one returned by getAvailableLocales wins.
     */
    private static void initIso3ToLocaleMap() {
        if (iso3ToLocaleMap == null) {
            iso3ToLocaleMap = new HashMap<>();
            List<Locale> locales = Arrays.asList(Locale.getAvailableLocales());
            for (Locale locale : locales) {
                try {
                    final String iso3Language = locale.getISO3Language();
                    if (!iso3ToLocaleMap.containsKey(iso3Language)) {
                        iso3ToLocaleMap.put(iso3Language, locale);
                    }
                } catch (Exception e) {
                    // NOP
                }
            }
        }
    }

    /**
     * Single private preferences file shared by getCurrentLanguage and setCurrentLanguages.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("OcrLocalLang", Context.MODE_PRIVATE);
    }

    /**
     * Returns codes of root-folder assets named "<code>.traineddata.zip" with no installed
     * "<code>.traineddata"; e.g. asset "deu.traineddata.zip" yields "deu" unless "deu.traineddata"
     * is present. An asset listing failure is logged and yields whatever was collected.
     */
    public static ArrayList<String> getMissingLanguagesFromAssets(AssetManager assets) {
        ArrayList<String> missingLangs = new ArrayList<>();

        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            ArrayList<OCRLanguage> installedLangs = getInstalledLanguages();
            try {
                String[] assetList = assets.list("");
                if (assetList != null) {
                    for (String asset : assetList) {
                        if (asset.endsWith(".traineddata.zip")) {
                            String iso3Language = asset.substring(0, asset.lastIndexOf(".traineddata.zip"));

                            if (!hasLanguage(installedLangs, iso3Language)) {
                                missingLangs.add(iso3Language);
                            }
                        }
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "Error while installing missing OCR languages", e);
            }
        }
        return missingLangs;
    }

    /**
     * The extraction result is not passed back, so callers cannot tell whether the install
     * succeeded.
     */
    public static void installLanguageFromAssets(AssetManager assets, String iso3Language) {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            Log.i(TAG, "Installing " + iso3Language + " OCR language from assets...");
            extractZipFileFromAssets(assets, iso3Language + ".traineddata.zip", OCRConstants.OCR_TESSDATA_DIRECTORY);
        }
    }

    /**
     * Entry names are appended directly to destinationFolder, so it must end with a separator for
     * files to land inside it. Returns true only when every entry was copied; an exception midway
     * leaves earlier files in place and returns false.
     */
    private static boolean extractZipFileFromAssets(AssetManager assets, String zipFilename, String destinationFolder) {
        boolean ret = false;

        // Create destination if needed
        File directoryDest = new File(destinationFolder);
        // The mkdirs result is not checked; a failure surfaces as an exception when an output file
        // is opened.
        if (!directoryDest.exists() || !directoryDest.isDirectory()) {
            directoryDest.mkdirs();
        }

        // Unzip the language files
        try (InputStream in = assets.open(zipFilename);
             ZipInputStream zipIn = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zipIn.getNextEntry()) != null) {
                try (FileOutputStream out = new FileOutputStream(destinationFolder + entry.getName())) {
                    byte[] buffers = new byte[4096];
                    int bytesRead;
                    // Copies each entry in chunks of up to 4096 bytes until read reports the end
                    // of the current entry.
                    while ((bytesRead = zipIn.read(buffers)) > 0) {
                        out.write(buffers, 0, bytesRead);
                    }
                    zipIn.closeEntry();
                    out.close();
                }
            }
            zipIn.close();
            ret = true;
        } catch (Exception e) {
            Log.e(TAG, "Error while unzipping file " + zipFilename + " from assets to " + destinationFolder, e);
        }

        return ret;
    }


    private static boolean hasLanguage(ArrayList<OCRLanguage> languages, String iso3Language) {
        return getLanguageFromString(languages, iso3Language) != null;
    }

    /**
     * Linear search by exact code; a null list or null code gives null, and so does no match.
     */
    private static OCRLanguage getLanguageFromString(ArrayList<OCRLanguage> languages, String iso3Language) {
        OCRLanguage ret = null;

        if (languages != null && iso3Language != null) {
            for (OCRLanguage language : languages) {
                if (iso3Language.equals(language.getIso3Language())) {
                    ret = language;
                    break;
                }
            }
        }

        return ret;
    }


    /**
     * The default is worked out first and a stored preference overrides it. Example: menu language
     * "fr_FR" gives Locale("fr","FR") with code "fra"; if "fra.traineddata" is installed the
     * default is "fra", otherwise "eng".
     */
    public static OCRLanguage getCurrentLanguage(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        String menuLangString = ParametersInstance.MENU_LANGUAGE(context);
        Locale menu_lang = createLocaleFromString(menuLangString);
        String currentLanguageStr = "eng";
        if (hasLanguage(getInstalledLanguages(), menu_lang.getISO3Language())) {
            currentLanguageStr = menu_lang.getISO3Language();
        }
        // The stored value is used as is, without checking that it is still installed.
        currentLanguageStr = prefs.getString("CurrentOCRLanguage", currentLanguageStr);
        OCRLanguage lang = new OCRLanguage(currentLanguageStr);

        return lang;
    }

    /**
     * commit writes synchronously, so the next getCurrentLanguage sees the new code.
     */
    public static void setCurrentLanguages(Context context, OCRLanguage language) {
        SharedPreferences prefs = getSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("CurrentOCRLanguage", language.getIso3Language());

        editor.commit();
    }


    /**
     * Only readable files ending in ".traineddata" count, in listFiles order, unsorted; a missing
     * or unreadable directory gives an empty list.
     */
    public static ArrayList<OCRLanguage> getInstalledLanguages() {
        ArrayList<OCRLanguage> langs = new ArrayList<>();

        String state = Environment.getExternalStorageState();
        boolean isSDPresent = Environment.MEDIA_MOUNTED.equals(state);

        if(isSDPresent) {
            File tessFiles = new File(OCRConstants.OCR_TESSDATA_DIRECTORY);
            if(!tessFiles.exists() || !tessFiles.isDirectory() || !tessFiles.canRead()) {
                return langs;
            }

            File[] files = tessFiles.listFiles();
            if(files != null) {
                for(File tessFile : files ) {
                    if(tessFile != null && tessFile.exists() && tessFile.canRead()) {
                        String tessFileLabel = tessFile.getName();
                        if(tessFileLabel.endsWith(".traineddata")) {
                            String iso3Language = tessFileLabel.substring(0, tessFileLabel.lastIndexOf(".traineddata"));
                            langs.add(new OCRLanguage(iso3Language));
                        }
                    }
                }
            }
        } else {
            Log.w(TAG, "Error while loading Tesseract languages files - Invalid external storage state : " + Environment.getExternalStorageState());
        }

        return langs;
    }


    /**
     * "fr_FR" gives language "fr" and country "FR"; three parts add a variant; one part, or four
     * or more, uses the whole string as the language.
     */
    private static Locale createLocaleFromString(String string)
    {
        Locale loc;
        String tmp[] = string.split("_");
        if(tmp.length == 3)loc = new Locale(tmp[0], tmp[1], tmp[2]);
        else if(tmp.length == 2)loc = new Locale(tmp[0], tmp[1]);
        else loc = new Locale(string);
        return loc;
    }

}
