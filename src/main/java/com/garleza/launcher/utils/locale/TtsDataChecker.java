package com.garleza.launcher.utils.locale;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

/**
 * Android, permet d'avoir les données pour une langue, mais avec un moteur différent du moteur
 * par défaut du téléphone.
 * Donc je créé cette classe qui me permet non pas de vérifier les données tts installées mais les
 * données tts pour une certaine langue et un certain moteur.
 */

public class TtsDataChecker implements TextToSpeech.OnInitListener{

    /**
     * Exactly one of these fires per onInit call; the listener may be null.
     */
    public interface OnTTSDataListener {
        void onTTSDataInstalled();
        void onTTSDataMissing();
    }

    private Context mContext;
    private OnTTSDataListener mListener;
    private TextToSpeech textToSpeechTester = null;
    private TextToSpeechEngineUtils.TextToSpeechEngineAndLangInfo engine = null;

    public TtsDataChecker(Context context, TextToSpeechEngineUtils.TextToSpeechEngineAndLangInfo engine, OnTTSDataListener listener) {
        this.mContext = context;
        this.engine = engine;
        this.mListener = listener;
    }

    public void launch(){
        // Binds the tester to the chosen engine rather than the device default; the result arrives
        // later through onInit.
        textToSpeechTester = new TextToSpeech(mContext, this, engine.getEngineName());
    }

    /**
     * Called to signal the completion of the TextToSpeech engine initialization.
     *
     * @param status {@link TextToSpeech#SUCCESS} or {@link TextToSpeech#ERROR}.
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            int setLangStatus = textToSpeechTester.setLanguage(engine.getLocale());
            Log.d("TtsDataChecker", "onInit: setLangStatus=" + setLangStatus);
            switch (setLangStatus) {
                case TextToSpeech.LANG_MISSING_DATA: // Data for the language is missing.
                case TextToSpeech.LANG_NOT_SUPPORTED: // Language is not supported.
                // Language-only support counts as missing because the requested country is not
                // matched. LANG_COUNTRY_AVAILABLE and LANG_COUNTRY_VAR_AVAILABLE reach the default
                // branch.
                case TextToSpeech.LANG_AVAILABLE: // Data for the language is available but country and variant are missing
                    if (mListener != null) {
                        mListener.onTTSDataMissing();
                    }
                    break;
                default:
                    if (mListener != null) {
                        mListener.onTTSDataInstalled();
                    }
                    break;
            }
        } else {
            // A failed engine init is reported the same way as missing data.
            if(mListener!=null){
                mListener.onTTSDataMissing();
            }
        }
        // The engine is shut down after every outcome, so each launch() creates a new
        // TextToSpeech.
        if (textToSpeechTester != null) {
            textToSpeechTester.shutdown();
        }
    }
}
