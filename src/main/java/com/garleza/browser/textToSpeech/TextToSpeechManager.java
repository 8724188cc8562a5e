/*
 * Drives an Android TextToSpeech engine through a StateMachine: speak, stopSpeak, nextLanguage and
 * exit all go through changeState, and stateChanged does the work for each target state. Entering
 * INITIALIZATING builds an engine for the configured package. onInit then sets the language and
 * the progress listener and moves to READY, or it retries until eight failures in a row destroy
 * the manager. A SPEAK request that arrives while the engine is starting or switching language, or
 * while a non-stoppable utterance is playing, is re-sent after 256 ms. Utterance callbacks return
 * the machine to READY and notify the end-of-speech listener, except an error on the current
 * utterance, which is spoken again.
 */
package com.garleza.browser.textToSpeech;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Pair;

import com.garleza.browser.manager.BrowserManager;
import com.garleza.providers.ParametersInstance;
import com.garleza.providers.GarlezaParameters;
import com.garleza.t2s.GarlezaT2sWrapper;
import com.garleza.utilities.Debug;
import com.garleza.utilities.StateMachine;
import com.garleza.utilities.thread.ThreadedSimpleTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TextToSpeechManager extends StateMachine<TextToSpeechInformation> implements TextToSpeech.OnInitListener {
    // States of the speech state machine
    private static final int STATE_INITIALIZATING = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_SPEAK = 2;
    private static final int STATE_NEXT_LANGUAGE = 3;
    private static final int STATE_DESTROYED = 4;
    private static final int STATE_STOP_SPEAK = 5;

    /**
     * The counter is static, so utterance IDs ("SPEAK_0", "SPEAK_1", ...) are distinct across
     * every instance in the process.
     */
    private static long NEXT_ID = 0;

    private final Context context;
    private final GarlezaT2sWrapper.OnEndOfSpeechListener endOfSpeechListener;
    private final BrowserManager browserManager;
    private final SpeakEventListener speakEventListener;
    /**
     * One map is reused for every utterance; only the utterance-ID key is put, and it is
     * overwritten on each speak.
     */
    private final HashMap<String, String> parameters;
    private final TaskSpeak taskSpeak;

    /**
     * These fields identify the utterance now playing; they are set together in the SPEAK state
     * and cleared together when that utterance's callback arrives.
     */
    private String currentUtteranceID;
    private TextToSpeechInformation currentTextToSpeechInformation;

    private TextToSpeech textToSpeech;
    /**
     * Counts consecutive failed engine initialisations; a success resets it to 0.
     */
    private int attemptCount;

    public TextToSpeechManager(Context context, GarlezaT2sWrapper.OnEndOfSpeechListener endOfSpeechListener, BrowserManager browserManager) {
        this.context = context;
        this.endOfSpeechListener = endOfSpeechListener;
        this.browserManager = browserManager;
        this.speakEventListener = new SpeakEventListener();
        this.parameters = new HashMap<>();
        this.taskSpeak = new TaskSpeak();

        // Creating the manager starts building the engine at once; speak requests made before
        // onInit are deferred by the SPEAK logic.
        changeState(STATE_INITIALIZATING, null);

    }

    /**
     * Callbacks for other utterances still notify the listener and return to READY. An error on
     * the current utterance clears it, forces a browser refresh and speaks it again without
     * notifying the listener.
     */
    void fireOnEndOfSpeechListener(String utterance, boolean error) {
        // A callback for an older, flushed utterance leaves the current fields untouched, but it
        // still notifies the listener and moves to READY.
        if (utterance.equals(currentUtteranceID)) {
            if (error) {
                if (currentTextToSpeechInformation != null) {
                    Debug.println("Error try save the speak");
                    final TextToSpeechInformation failedTextToSpeechInformation = currentTextToSpeechInformation;
                    currentUtteranceID = null;
                    currentTextToSpeechInformation = null;
                    failedTextToSpeechInformation.clearStack = true;
                    failedTextToSpeechInformation.canBeStopped = true;
                    browserManager.forceReferesh();
                    // Going through READY first makes READY the previous state of the retry. The
                    // current fields were cleared just above, so the retry passes every deferral
                    // check and is spoken at once.
                    changeState(STATE_READY, null);
                    changeState(STATE_SPEAK, failedTextToSpeechInformation);
                    return;
                }
            }

            currentUtteranceID = null;
            currentTextToSpeechInformation = null;
        }
        Debug.println("utterance=", utterance);
        endOfSpeechListener.onDone(utterance, false);
        changeState(STATE_READY, null);
    }

    private String currentTextToSpeachEngine() {
        return ParametersInstance.T2S_PACKAGE_NAME(context);
    }

    private String currentTextToSpeachLanguage() {
        return ParametersInstance.T2S_LANGUAGE(context);
    }

    @Override
    public void onInit(int status) {
        if (status != TextToSpeech.SUCCESS) {
            // Example: the first engine plus seven retries gives eight engines; the eighth
            // consecutive failure gives up and destroys the manager.
            attemptCount++;
            if (attemptCount >= 8) {
                textToSpeech = null;
                changeState(STATE_DESTROYED, null);
                return;
            } else {
                // Re-entering INITIALIZATING shuts down the failed engine and creates a new one.
                changeState(STATE_INITIALIZATING, null);
                return;
            }
        }

        attemptCount = 0;
        try {
            // A failing language is only logged; the machine still reaches READY with whatever
            // language the engine has.
            textToSpeech.setLanguage(new Locale(currentTextToSpeachLanguage()));
        } catch (Exception exception) {
            Debug.printException(exception, "Failed to set language : ", currentTextToSpeachLanguage());
        }
        // The listener is installed on each new engine, because INITIALIZATING replaces the
        // instance.
        textToSpeech.setOnUtteranceProgressListener(speakEventListener);
        changeState(STATE_READY, null);
    }

    public void speak(String text, boolean wait, boolean canBeStopped) {
        // wait=false becomes clearStack=true, which lets the request interrupt a current stoppable
        // utterance.
        changeState(STATE_SPEAK, new TextToSpeechInformation(text, !wait, canBeStopped));
    }

    public void exit() {
        changeState(STATE_DESTROYED, null);
    }

    private void append(List<Pair<String, String>> list, String language, String engine) {
        // Slots with an empty or null language or engine are left out, so the list has between
        // zero and three pairs, none with null members.
        if (language == null || language.length() == 0) {
            return;
        }
        if (engine == null || engine.length() == 0) {
            return;
        }

        list.add(new Pair<String, String>(language, engine));
    }

    private int indexOf(List<Pair<String, String>> list, String language, String engine) {
        final int size = list.size();
        for (int i = 0; i < size; i++) {
            final Pair<String, String> pair = list.get(i);
            if (pair.first.equals(language) && pair.second.equals(engine)) {
                return i;
            }
        }

        return -1;
    }

    public void nextLanguage() {
        changeState(STATE_NEXT_LANGUAGE, null);
    }

    private void doNextLanguage() {
        final String currentLanguage = currentTextToSpeachLanguage();
        final String currentEngine = currentTextToSpeachEngine();
        final List<Pair<String, String>> listLanguages = new ArrayList<Pair<String, String>>();
        append(listLanguages, ParametersInstance.T2S_LANGUAGE_1(context), ParametersInstance.T2S_PACKAGE_NAME_1(context));
        append(listLanguages, ParametersInstance.T2S_LANGUAGE_2(context), ParametersInstance.T2S_PACKAGE_NAME_2(context));
        append(listLanguages, ParametersInstance.T2S_LANGUAGE_3(context), ParametersInstance.T2S_PACKAGE_NAME_3(context));

        if (listLanguages.isEmpty()) {
            changeState(STATE_READY, null);
        } else {
            final int index = indexOf(listLanguages, currentLanguage, currentEngine);
            // If the current pair is not in the list, index is -1 and entry 0 is chosen; from the
            // last of three entries, (2+1)%3 wraps to 0.
            final Pair<String, String> nextCouple = listLanguages.get((index + 1) % listLanguages.size());
            // When the only candidate is the current pair, nothing is saved and the engine is not
            // restarted.
            if (nextCouple.first.equals(currentLanguage) && nextCouple.second.equals(currentEngine)) {
                changeState(STATE_READY, null);
            } else {
                // The new pair is saved before INITIALIZATING, because engine creation and onInit
                // read the engine and language back from these parameters.
                ParametersInstance.setStringParameter(context, GarlezaParameters.T2S_LANGUAGE, nextCouple.first);
                ParametersInstance.setStringParameter(context, GarlezaParameters.T2S_PACKAGE_NAME, nextCouple.second);
                changeState(STATE_INITIALIZATING, null);
            }
        }
    }

    @Override
    public boolean stateChanged(int previousState, int state, TextToSpeechInformation parameter) {
        switch (state) {
            case STATE_INITIALIZATING:
                // The previous engine is shut down before it is replaced, so only one instance is
                // kept.
                if (textToSpeech != null) {
                    textToSpeech.shutdown();
                }
                textToSpeech = new TextToSpeech(context, this, currentTextToSpeachEngine());
                break;

            case STATE_READY:
                break;

            case STATE_NEXT_LANGUAGE:
                doNextLanguage();
                break;

            case STATE_SPEAK:
                switch (previousState) {
                    case STATE_INITIALIZATING:
                    case STATE_NEXT_LANGUAGE:
                        // The engine is not ready yet, so the request is re-sent after 256 ms with
                        // clearStack cleared; it will then not interrupt an utterance that started
                        // in the meantime.
                        parameter.clearStack = false;
                        changeStateDelayed(STATE_SPEAK, parameter, 256);
                        return false;

                    case STATE_SPEAK:
                        // While speaking, a clearStack request falls through and interrupts.
                        // Otherwise a non-stoppable request is retried after 256 ms, and a
                        // stoppable one such as speak(t, true, true) is dropped.
                        if (parameter.clearStack) {
                            break;
                        }
                        if (!parameter.canBeStopped) {
                            changeStateDelayed(STATE_SPEAK, parameter, 256);
                        }
                        return false;
                    case STATE_DESTROYED:
                        return false;
                    default:
                        break;
                }

                if (currentTextToSpeechInformation != null) {
                    // A current utterance marked not stoppable holds back every new request,
                    // re-checked every 256 ms until its callback clears it.
                    if (!currentTextToSpeechInformation.canBeStopped) {
                        changeStateDelayed(STATE_SPEAK, parameter, 256);
                        return false;
                    }
                }

                // Rate and pitch are read again for each utterance, so a settings change applies
                // to the next one.
                textToSpeech.setSpeechRate(ParametersInstance.DYNAMIC_RATE(context));
                textToSpeech.setPitch(ParametersInstance.DYNAMIC_PITCH(context));
                // A fresh ID per utterance keeps callbacks from flushed utterances from matching
                // the current one.
                currentUtteranceID = "SPEAK_" + (NEXT_ID++);
                currentTextToSpeechInformation = parameter;
                parameters.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, currentUtteranceID);
                Debug.println("text=", parameter.text);
                Debug.println("this.parameters=", parameters);
                // QUEUE_FLUSH drops whatever the engine is speaking or has queued before this text
                // starts.
                textToSpeech.speak(parameter.text, TextToSpeech.QUEUE_FLUSH, parameters);
                break;

            case STATE_DESTROYED:
                if (textToSpeech != null) {
                    textToSpeech.shutdown();
                    textToSpeech = null;
                }

                destroy();
                break;

            case STATE_STOP_SPEAK:
                // The engine is stopped only when coming from READY or SPEAK; either way the state
                // change is refused by returning false.
                switch (previousState) {
                    case STATE_READY:
                    case STATE_SPEAK:
                        textToSpeech.stop();
                        break;
                    default:
                        break;
                }
                return false;

            default:
                return false;
        }

        // Only INITIALIZATING, READY, NEXT_LANGUAGE, DESTROYED and a SPEAK that reached the engine
        // return true.
        return true;
    }

    public void stopSpeak() {
        changeState(STATE_STOP_SPEAK, null);
    }

    class TaskSpeak extends ThreadedSimpleTask<TextToSpeechInformation> {

        @Override
        protected void doSimpleAction(TextToSpeechInformation textToSpeechInformation) {
            TextToSpeechManager.this.speak(textToSpeechInformation.text, !textToSpeechInformation.clearStack, textToSpeechInformation.canBeStopped);
        }

    }

    /**
     * Routes engine progress callbacks: onDone and onError go to fireOnEndOfSpeechListener with
     * the matching error flag, while onStart is only logged.
     */
    class SpeakEventListener extends UtteranceProgressListener {

        @Override
        public void onDone(String utteranceId) {
            Debug.println("utteranceId=", utteranceId);
            fireOnEndOfSpeechListener(utteranceId, false);
        }

        @Override
        public void onError(String utteranceId) {
            Debug.println("utteranceId=", utteranceId);
            fireOnEndOfSpeechListener(utteranceId, true);
        }

        @Override
        public void onStart(String utteranceId) {
            Debug.println("utteranceId=", utteranceId);
        }
    }

}
