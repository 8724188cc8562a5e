/*
 * Runs one speech-recognition session each time the screen resumes and hands the recognized text
 * to subclasses. onResume tears down any old recognizer and calls startVoiceRecognition, which
 * checks the network, builds the recognizer and intent, and starts listening with this object as
 * the RecognitionListener. The callbacks update the listening icon and flag, pass results to
 * parseRecognitionResults, or route errors through onError to launchVoiceRecoError, which sets an
 * error state and speaks a message. The fields sr and isListening are reset together when the
 * recognizer is released, because startVoiceRecognition treats a true isListening as a request to
 * cancel.
 */
package com.garleza.display.screen.scroll;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.speech.RecognitionListener;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.R;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.contextual.FragmentScreenScrollContextual;
import com.garleza.providers.ParametersInstance;
import com.garleza.providers.GarlezaParameters;
import com.garleza.tracking.AnalyticsWrapper;
import com.garleza.utilities.GarlezaDeviceProperties;
import com.garleza.utilities.UtilityBox;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen who listen to a user interaction (voice recognition) and compute the result.
 *
 */
public abstract class FragmentAbstractVoiceRecognition extends FragmentScreenScrollContextual implements RecognitionListener{

    /** The speech recognizer */
    protected SpeechRecognizer sr;
    /** Indicates if the speech recognition is currently listening to a voice */
    protected boolean isListening = false;
    /** Indicates if the current instance is the first launch or not */
    private boolean firstLaunch = true;
    /**
     * True at start and set true again after each error; onCreateView reads it to decide whether a
     * rebuilt view should close the screen.
     */
    protected boolean canKillOnResume = true;

    /** Indicates if an error has occurred or not */
    protected boolean isInErrorState = false;

    //--- Constructor and lifecycle ---//

    public FragmentAbstractVoiceRecognition() {
        super();
    }

    public FragmentAbstractVoiceRecognition(int titleId) {
        super(titleId);
    }

    /**
     * Extract the current result found in the recognition bundle into a list of string containing every recognized
     * strings.
     *
     * @param recognitionResults
     * @return
     */
    public ArrayList<String> extractStringArrayList(Bundle recognitionResults) {
        // Returns null when the bundle holds no entry under RESULTS_RECOGNITION.
        return recognitionResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){

        Log.e("FragmentAbstractVoiceRecognition", "onCreateView() firstlaunch="+firstLaunch+" canKillOnResume="+canKillOnResume);
        // firstLaunch turns false once startVoiceRecognition has run, so this branch fires only
        // when the view is rebuilt after a session started: the recognizer is released and the
        // parent is asked to finish this fragment, although the view is still built and returned
        // below.
        if (!firstLaunch &&  canKillOnResume){
            if (sr != null) {
                sr.stopListening();
                sr.cancel();
                sr.destroy();
                sr = null;
                if ( isListening) {
                    isListening = false;
                }
            }
            
            parent.finishCurrentFragment();
        }

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Indexes 0 and 1 of let_s_talk are both read, so the array must hold at least two
        // strings.
        this.setTextContent(parent.getResources().getStringArray(R.array.let_s_talk)[0],
                parent.getResources().getStringArray(R.array.let_s_talk)[1],UtilityBox.READ_MODE.SENTENCE);

        return view;
    }

    @Override
    public void onDestroy(){
        Log.e("FragmentAbstractVoiceRecognition", "onDestroy()");
        super.onDestroy();
    }

    //--- Lifecycle ---//

    @Override
    public void onResume() {
        Log.e("FragmentAbstractVoiceRecognition", "onResume");
        // When this device check passes, the microphone is unmuted before the session restarts.
        if (GarlezaDeviceProperties.isDoro820miniClariaVox(parent)) {
            AudioManager audioManager = (AudioManager) parent.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMicrophoneMute(false);
        }

        super.onResume();

        // Make sure the recognizer stops listening and destroys any listener or instance
        if (sr != null) {
            sr.stopListening();
            sr.cancel();
            sr.destroy();
            sr = null;
            if ( isListening) {
                isListening = false;
            }
        }
        // Clearing isListening above matters: a true flag would make startVoiceRecognition cancel
        // and speak the cancel message instead of listening.
        startVoiceRecognition();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Make sure the recognizer stops listening and destroys any listener or instance
        if (sr != null) {
            sr.stopListening();
            sr.cancel();
            sr.destroy();
            sr = null;
            isListening = false;
        }
        // If the display is off when pausing, the fragment is closed instead of being kept for the
        // next resume.
        if (!((PowerManager) parent.getSystemService(Context.POWER_SERVICE)).isScreenOn()) {
            parent.finishCurrentFragment();
        }
    }

    //--- Voice recognition ---//

    /**
     * Defines the maximum number of results that can be achieved when building the speech recognition.
     *
     * @return the maximum number of results
     */
    public int getDefaultMaxRecognitionResults(){
        // Used only when the fragment arguments lack RecognizerIntent.EXTRA_MAX_RESULTS.
        return 5;
    }

    /**
     * Defines the default model language that will launch the speech recognition
     *
     * @return
     */
    public String getDefaultModelLanguage(){
        return RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH;
    }

    public void startVoiceRecognition(){
        // Cleared before any early return, which arms the close-on-rebuild branch in onCreateView.
        firstLaunch = false;

        // With no network the session never starts, and the error is spoken directly without
        // passing through onError, so no analytics event is sent.
        if (!UtilityBox.isNetworkAvailable(parent)) {
            launchVoiceRecoError(SpeechRecognizer.ERROR_NETWORK);
            return;
        }

        if (!isListening) {
            vibrateForced(200);

            int maxRecognitionResults;
            // Fragment arguments override both defaults, e.g. an EXTRA_MAX_RESULTS of 1 asks for a
            // single candidate instead of 5.
            if (getArguments() != null && getArguments().containsKey(RecognizerIntent.EXTRA_MAX_RESULTS)) {
                maxRecognitionResults = getArguments().getInt(RecognizerIntent.EXTRA_MAX_RESULTS);
            } else {
                maxRecognitionResults = getDefaultMaxRecognitionResults();
            }
            String model;
            if (getArguments() != null && getArguments().containsKey(RecognizerIntent.EXTRA_LANGUAGE_MODEL)){
                model = getArguments().getString(RecognizerIntent.EXTRA_LANGUAGE_MODEL);
            } else {
                model = getDefaultModelLanguage();
            }

            // Falls back to "en-US" when no language parameter is stored; the same tag is sent as
            // both the primary and the additional language.
            String voiceRecognitionLanguage = ParametersInstance.getStringParameter(parent, GarlezaParameters.VOICE_RECOGNITION_LANGUAGE, "en-US");

            // Pending text-to-speech output is stopped so it does not overlap the listening
            // session.
            parent.getGarlezaT2SWrapper().stop();
            sr = null;
            sr = createSpeechRecognizer();

            if (sr != null) {

                sr.setRecognitionListener(this);

                Intent recognitionIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                recognitionIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, model);
                recognitionIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, maxRecognitionResults);
                recognitionIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, voiceRecognitionLanguage);
                recognitionIntent.putExtra("android.speech.extra.EXTRA_ADDITIONAL_LANGUAGES", new String[]{voiceRecognitionLanguage});

                recognitionIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, "voice.recognition");

                // Raised before startListening; stopVoiceRecognition, onResults and the teardown
                // paths lower it again.
                isListening = true;
                sr.startListening(recognitionIntent);

            } else {
                // No recognition service is available, so this is reported as a client error,
                // which onError tracks and which is spoken with the audio error text.
                onError(SpeechRecognizer.ERROR_CLIENT);
            }

        } else {
            // A call while already listening works as a toggle: the session stops, the recognizer
            // is released and a cancel message is spoken.
            stopVoiceRecognition();
            releaseSpeechRecognizer();
            launchAudioTask(60, R.array.t2s_voicereco_cancel, "", true);
        }
    }

    /**
     * Creates the speech recognizer, using the first available recognition service
     * when no default one is set
     * @return the speech recognizer, or null if none is available
     */
    private SpeechRecognizer createSpeechRecognizer() {
        SpeechRecognizer speechRecognizer = null;

        // Reads the secure setting naming the default recognition service; when it is non-empty,
        // the platform's default recognizer is used.
        final String serviceComponent = Settings.Secure.getString(parent.getContentResolver(),
                "voice_recognition_service");
        if (!TextUtils.isEmpty(serviceComponent)) {
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(parent);
        } else {
            // Otherwise the services answering the RecognitionService interface are queried and
            // the first one in the list is chosen, since the loop breaks after one pass.
            final Intent intent = new Intent(RecognitionService.SERVICE_INTERFACE);
            final PackageManager pm = parent.getPackageManager();
            final List<ResolveInfo> list = pm.queryIntentServices(intent, PackageManager.GET_META_DATA);

            if (list != null && !list.isEmpty()) {
                for (ResolveInfo resolveInfo : list) {
                    intent.setComponent(new ComponentName(resolveInfo.serviceInfo.packageName,
                            resolveInfo.serviceInfo.name));
                    Log.d(FragmentAbstractVoiceRecognition.class.getSimpleName(), "Service for [" +
                            RecognitionService.SERVICE_INTERFACE + "]:" + intent.getComponent());
                    break;
                }
                speechRecognizer = SpeechRecognizer.createSpeechRecognizer(parent, intent.getComponent());
            }
        }
        // Null when the query returns null or an empty list.
        return speechRecognizer;
    }

    public void stopVoiceRecognition(){
        // After a vibration, clears only the listening flag and icon; the recognizer stays alive
        // until releaseSpeechRecognizer.
        vibrate(300);
        scrollView.removeForegroundImage();
        isListening = false;
    }

    public void releaseSpeechRecognizer(){
        // Stop, cancel and destroy run in this order before the reference is dropped; with sr
        // already null, the call does nothing.
        if (sr != null) {
            sr.stopListening();
            sr.cancel();
            sr.destroy();
            sr = null;
        }

    }

    public void launchVoiceRecoError(int error){
        stopVoiceRecognition();
        releaseSpeechRecognizer();
        String[] text;
        // From here on, YES is handled as NO in handleKeyEvent.
        isInErrorState = true;
        // Each array needs at least two entries for setTextContent; codes with no case, such as
        // ERROR_RECOGNIZER_BUSY or ERROR_INSUFFICIENT_PERMISSIONS, get the network error text.
        switch (error) {
            case SpeechRecognizer.ERROR_NETWORK:
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:

                text = parent.getResources().getStringArray(R.array.t2s_voicereco_networkerror);
                break;

            case SpeechRecognizer.ERROR_CLIENT:
            case SpeechRecognizer.ERROR_AUDIO:
                text = parent.getResources().getStringArray(R.array.t2s_voicereco_audio_error);
                break;

            case SpeechRecognizer.ERROR_SERVER:
                text = parent.getResources().getStringArray(R.array.t2s_voicereco_server_error);
                break;

            case SpeechRecognizer.ERROR_NO_MATCH:
                text = parent.getResources().getStringArray(R.array.t2s_voicereco_no_match_error);
                break;

            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                text = parent.getResources().getStringArray(R.array.t2s_voicereco_timeout_error);
                break;

            default:
                text = parent.getResources().getStringArray(R.array.t2s_voicereco_networkerror);
        }
        // Allowing the kill means a later view rebuild closes the screen rather than listening
        // again.
        canKillOnResume = true;
        this.setTextContent(text[0], text[1], UtilityBox.READ_MODE.SENTENCE);
        launchAudioTask(50, true, true);
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        // The foreground icon marks readiness; stopVoiceRecognition and onResults remove it.
        scrollView.setForegroundImage(R.drawable.voiceshareicon);
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
        // Do nothing
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
        // Do nothing
    }

    @Override
    public void onEndOfSpeech() {
        // Ending speech only updates the flag and icon; the recognizer stays alive so onResults or
        // onError can still arrive.
        stopVoiceRecognition();
    }

    @Override
    public void onError(int error) {
        // Known codes are tracked under a readable cause and unknown codes under their number; the
        // error is spoken whichever branch runs.
        switch (error) {
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                AnalyticsWrapper.trackEvent(parent,"[VoiceRecognition]", "Error", "Cause", "Network timeout error");
                break;
            case SpeechRecognizer.ERROR_NETWORK:
                AnalyticsWrapper.trackEvent(parent,"[VoiceRecognition]", "Error", "Cause", "Network error");
                break;
            case SpeechRecognizer.ERROR_AUDIO:
                AnalyticsWrapper.trackEvent(parent,"[VoiceRecognition]", "Error", "Cause", "Audio recording error");
                break;
            case SpeechRecognizer.ERROR_SERVER:
                AnalyticsWrapper.trackEvent(parent,"[VoiceRecognition]", "Error", "Cause", "Server error");
                break;
            case SpeechRecognizer.ERROR_CLIENT:
                AnalyticsWrapper.trackEvent(parent,"[VoiceRecognition]", "Error", "Cause", "Client side error");
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                AnalyticsWrapper.trackEvent(parent,"[VoiceRecognition]", "Error", "Cause", "No speech input");
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                AnalyticsWrapper.trackEvent(parent,"[VoiceRecognition]", "Error", "Cause", "No match");
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                AnalyticsWrapper.trackEvent(parent,"[VoiceRecognition]", "Error", "Cause", "RecognitionService busy");
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                AnalyticsWrapper.trackEvent(parent,"[VoiceRecognition]", "Error", "Cause", "Insufficient error");
                break;
            default:
                AnalyticsWrapper.trackEvent(parent,"[VoiceRecognition]", "Error", "Result Code", error + "");
                break;
        }
        launchVoiceRecoError(error);
    }

    /**
     * Parse the results of the speech recognizer
     * @param results
     */
    public abstract void parseRecognitionResults(Bundle results);

    @Override
    public void onResults(Bundle results) {
        // Results are parsed before the recognizer is released; a null bundle skips parsing but
        // still releases it.
        isListening = false;
        scrollView.removeForegroundImage();
        if (results != null) parseRecognitionResults(results);
        releaseSpeechRecognizer();
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        // Partial results end the listening state the same way end of speech does.
        stopVoiceRecognition();
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
        // do nothing
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum key) {
        // MENU goes to the superclass first, then the recognizer, if any, is told to stop
        // listening.
        if (key == FragmentKeyboard.KeyboardEventEnum.MENU) {
            super.handleKeyEvent(key);
            if (sr != null) sr.stopListening();
        } else if (key == FragmentKeyboard.KeyboardEventEnum.YES && isInErrorState) {
            // After an error, YES is rerouted through this method as NO, which falls to the
            // superclass.
            handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.NO);
        } else {
            super.handleKeyEvent(key);
        }
    }
}
