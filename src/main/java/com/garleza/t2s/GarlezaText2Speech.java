/*
 * Wraps an Android TextToSpeech engine so callers can set locale, pitch and rate and queue speech
 * before the engine is ready. Calls made before initializationComplete() are stored as
 * ACTION_HOLDER entries and replayed in order when it runs; after that they reach the engine
 * directly. Text to speak goes into a synchronized list. speak() fills it and starts an
 * AsyncInternalT2S task, which speaks the head with QUEUE_FLUSH. EventManager receives the
 * engine's utterance callbacks, forwards them to an optional external listener and gives up audio
 * focus when an utterance finishes or fails. initialize() creates the engine on a new thread, and
 * queued actions run only once initializationComplete() is called.
 */
package com.garleza.t2s;

import android.content.Context;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.garleza.providers.ParametersInstance;
import com.garleza.tracking.AnalyticsWrapper;
import com.garleza.utilities.Debug;
import com.garleza.utilities.Mutex;
import com.garleza.utilities.GarlezaDeviceProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class GarlezaText2Speech {

	/**
	 * When false, doInBackground never requests audio focus, whatever the stored preference says.
	 */
	boolean	allowDuckMode =true;
	
	
	/**
	 * Kinds of calls that can be held in initializedQueue until initializationComplete() replays
	 * them.
	 */
	private static enum ACTION_T2S {
		PITCH, SPEECH_RATE, SPEAK, LOCALE, REAL_LOCALE, UTTERANCELISTENER
	};

	/**
	 * One deferred call: the action kind, its argument (a String, or a listener for
	 * UTTERANCELISTENER) and, for SPEAK, the per-call parameter map or null.
	 */
	private class ACTION_HOLDER {

		public ACTION_T2S	action;

		public Object		value;

		public HashMap<String, String>	map = null;

		public ACTION_HOLDER(ACTION_T2S action, Object value) {
			this(action, value, null);
		}

		public ACTION_HOLDER(ACTION_T2S action, Object value, HashMap<String, String> map) {
			this.action = action;
			this.value = value;
			if (map != null) {
				this.map = map;
			}
		}
	}

	/**
	 * One instance is both the engine's progress listener and the audio focus owner, so
	 * abandonAudioFocus(this) releases the request made with the same object in doInBackground.
	 */
	class EventManager extends UtteranceProgressListener implements AudioManager.OnAudioFocusChangeListener {
		/**
		 * Maps an utterance id to the parameter map it was spoken with; entries are removed in
		 * onDone and onError.
		 */
		private Map<String, HashMap<String, String>>	association	= new HashMap<String, HashMap<String, String>>();

		public void associate(final String utteranceId, final HashMap<String, String> param) {
			association.put(utteranceId, param);
		}

		private UtteranceProgressListener	externalUtteranceProgressListener;

		/**
		 * Abandons focus only if the current utterance requested it, then clears the flag so a
		 * later callback does not abandon again.
		 */
		private void releaseAudiofocus() {
			if (textToSpeechTakeAudioFocus.get()) {
				audioManager.abandonAudioFocus(this);
			}
			textToSpeechTakeAudioFocus.set(false);
		}

		@Override
		public void onAudioFocusChange(int focusChange) {
			Log.d(TAG, "onAudioFocusChange : "+focusChange);
		}

		/**
		 * The association entry is dropped first, the external listener is told next, and focus is
		 * released last.
		 */
		@Override
		public void onDone(String utteranceId) {
			association.remove(utteranceId);
			Log.d(TAG, "onDone : "+utteranceId);
			if (externalUtteranceProgressListener!= null)externalUtteranceProgressListener.onDone(utteranceId);
			releaseAudiofocus();
		}

		@Override
		public void onError(String utteranceId) {
			Log.d(TAG, "onError : "+utteranceId);
			if (externalUtteranceProgressListener!= null)externalUtteranceProgressListener.onError(utteranceId);

			releaseAudiofocus();
			association.remove(utteranceId);
		}

		@Override
		public void onStart(String utteranceId) {
			Log.d(TAG, "onStart : "+utteranceId);
			if (externalUtteranceProgressListener!= null)externalUtteranceProgressListener.onStart(utteranceId);
		}

		public void setExternalUtteranceProgressListener(final UtteranceProgressListener externalUtteranceProgressListener) {
			this.externalUtteranceProgressListener = externalUtteranceProgressListener;
		}
	}

	public interface OnInitializationCompleteListener {

		public void onInitializationComplete();
	}

	private final boolean								DEBUG				= false;
	private final String								TAG					= GarlezaText2Speech.class.getSimpleName();
	public OnInitializationCompleteListener				action;
	protected AsyncInternalT2S							stackTask;
	private TextToSpeech								textToSpeechInstance;
	private boolean										initialized			= false;
	private Context										mContext;
	private Locale										currentLocale		= null;
	/**
	 * Default engine package, replaced by the one chosen in restart().
	 */
	private String										currentEngine		= "com.svox.pico";

	final EventManager									eventManager		= new EventManager();

	private String										currentRate			= null;
	private String										currentPitch		= null;

	public String										currentUtteranceListener	= null;
	/**
	 * True only while replay in initializationComplete() is running and before its first queued
	 * SPEAK, so that first deferred speech flushes and the later ones append.
	 */
	private boolean										firstSpeakInitialized	= false;
	public List<String>									queue				= new LinkedList<String>();
	private HashMap<String, String>						parameters			= new HashMap<String, String>();
	/**
	 * Deferred calls in arrival order, replayed and then cleared by initializationComplete().
	 */
	private final ArrayList<ACTION_HOLDER>				initializedQueue	= new ArrayList<ACTION_HOLDER>();
	/**
	 * Synchronized because the async task reads the head on a worker thread while speak() and
	 * stop() add and clear it. Despite the name it is FIFO: add appends, and index 0 is both
	 * spoken and removed.
	 */
	private final List<String>							stack				= Collections.synchronizedList(new LinkedList<String>());
	private final Mutex									mutexTextToSpeech	= new Mutex();
	/**
	 * Means that engine creation has started, not that the engine is ready. It is set at the start
	 * of restart() and cleared only by shutdown().
	 */
	private final AtomicBoolean							textToSpeachInitialized	= new AtomicBoolean(false);
	/**
	 * Recomputed per utterance in doInBackground and read by releaseAudiofocus().
	 */
	final AtomicBoolean									textToSpeechTakeAudioFocus = new AtomicBoolean(true);
	/**
	 * On any call-state change the stream key is reset to the engine's default stream, overriding
	 * the stream restart() picked, in whichever map parameters holds at that moment.
	 */
	public	PhoneStateListener								mPhoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			parameters.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(TextToSpeech.Engine.DEFAULT_STREAM));
		}
	};
	final AudioManager									audioManager;
	
	/**
	 * Only registers the call-state listener; no engine exists until initialize(), and
	 * unregisterListener() undoes the registration.
	 */
	public GarlezaText2Speech(final Context context, final TextToSpeech.OnInitListener init_listener) {
		mContext = context;
		audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		
		TelephonyManager telephonyManager = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE));
		telephonyManager.listen(mPhoneStateListener  , PhoneStateListener.LISTEN_CALL_STATE);

	}
	

	private boolean addInternalStack(final String element) {
		return (element != null ? stack.add(element) : false);
	}

	private void clearStack() {
		stack.clear();
	}

	/**
	 * Runs only when no creation is flagged, and sets the flag before starting the thread so a
	 * second call cannot start another engine meanwhile.
	 */
	private void restart(final Context context, final TextToSpeech.OnInitListener init_listener) {
		if (!isTextToSpeechInitialized()) {
			setInitializeTextToSpeech(true);
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						String currentEngine = ParametersInstance.T2S_PACKAGE_NAME(mContext);

						// An empty stored package name selects a fallback engine depending on a
						// device check.
						if (currentEngine.equals("")) {
							if (GarlezaDeviceProperties.isDoroClariaVox(mContext)) {
								currentEngine = "com.google.android.tts";

							}
							else {
								currentEngine = "com.svox.pico";
							}
						}
						GarlezaText2Speech.this.currentEngine = currentEngine;

						final TextToSpeech created = new TextToSpeech(context, init_listener, currentEngine);
						final TextToSpeech previous;
						// The swap is done under the lock and the old instance is released outside
						// it.
						synchronized (GarlezaText2Speech.this) {
							previous = textToSpeechInstance;
							textToSpeechInstance = created;
						}
						// An engine assigned by an earlier overlapping initialize() is released.
						if (previous != null) {
							previous.setOnUtteranceProgressListener(null);
							previous.shutdown();
						}
						// A new map, so maps earlier returned by getParameters() no longer affect
						// later speech.
						parameters = new HashMap<String, String>();

						textToSpeechInstance.setOnUtteranceProgressListener(eventManager);
						TelephonyManager telephonyManager = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE));

						// During an active call (off-hook), speech goes to the voice-call stream;
						// otherwise it goes to the music stream.
						if(telephonyManager.getCallState()==TelephonyManager.CALL_STATE_OFFHOOK) {
							// Call state is busy
							parameters.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_VOICE_CALL));
						}else{
							parameters.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
						}

						parameters.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,Integer.toString(0));
						parameters.put(TextToSpeech.Engine.KEY_PARAM_VOLUME,"1");
						
						// Text pushed for the old engine is discarded once the new one is in
						// place.
						clearStack();
					} catch (final Exception e) {
					} catch (final Error e) {
					}
				}
			}).start();
		}

	}

	/**
	 * Reads the creation flag under the mutex. It reports that creation began, not that the engine
	 * can speak.
	 */
	boolean isTextToSpeechInitialized() {
		mutexTextToSpeech.lock();
		final boolean value = textToSpeachInitialized.get();
		mutexTextToSpeech.unlock();
		return value;
	}

	/**
	 * Set true only when text to speech are currently initialize.
	 * 
	 * @param value
	 */
	void setInitializeTextToSpeech(final boolean value) {

		mutexTextToSpeech.lock();
		textToSpeachInitialized.set(value);
		mutexTextToSpeech.unlock();

	}

	/**
	 * cancel(true) may interrupt the running task but does not stop speech already handed to the
	 * engine.
	 */
	public void cancelStackTask() {
		if (stackTask != null) {
			stackTask.cancel(true);
		}
	}

	public String getEngine() {
		return currentEngine;
	}

	public Locale getLocale() {
		return currentLocale;
	}

	public HashMap<String, String> getParameters() {
		return parameters;
	}

	public TextToSpeech getTextToSpeech() {
		return textToSpeechInstance;
	}

	public boolean hasMoreElementStack() {
		return!stack.isEmpty();
	}

	/**
	 * initialized is set before the loop, so replayed setters take the live path instead of being
	 * added to the list being iterated. For example, [LOCALE fr_FR, SPEAK a, SPEAK b] applies the
	 * locale, then speak(a, true) replaces the stack and starts a task, then speak(b, false) only
	 * appends, because the stack is not empty.
	 */
	public void initializationComplete() {
		initialized = true;
		firstSpeakInitialized = true;
		for (int i = 0; i< initializedQueue.size(); i++) {
			final ACTION_HOLDER ah = initializedQueue.get(i);
			if (ah != null) {
				switch (ah.action) {

					case LOCALE:
						setLocale((String)ah.value);
						break;
					case PITCH:
						setPitch((String)ah.value);
						break;
					case SPEECH_RATE:
						setSpeechRate((String)ah.value);
						break;
					case UTTERANCELISTENER:
						setUtteranceListener((UtteranceProgressListener)ah.value);
						break;
					case SPEAK:
						final String s = (String)ah.value;
						HashMap<String, String> param = ah.map;
						if (s != null) {
							boolean newUtterance = firstSpeakInitialized;
                        // A SPEAK queued without its own map falls back to the shared parameters
                        // map.
                        speak(s, newUtterance, (param != null ? param : parameters));
                        firstSpeakInitialized = false;
						}
						break;
					default:
						break;

				}
			}
		}
		// The completion listener fires once and is then cleared.
		if (action != null) {
			action.onInitializationComplete();
			action = null;
		}
		initializedQueue.clear();
	}

	/**
	 * shutdown() clears the creation flag, so the restart() that follows always creates a new
	 * engine.
	 */
	public void initialize(final Context context, final TextToSpeech.OnInitListener init_listener) {
		shutdown();
		mContext = context;
		restart(context, init_listener);
	}

	public void initialize(final Context context, final TextToSpeech.OnInitListener init_listener, final OnInitializationCompleteListener action) {
		setOnInitializationCompleteListener(action);
		initialize(context, init_listener);
	}

	/**
	 * Returns false before initializationComplete(), and also when the engine call throws, for
	 * instance when no engine exists after shutdown().
	 */
	public boolean isSpeaking() {
		boolean result = false;
		if (initialized) {
			try {
				result = textToSpeechInstance.isSpeaking();
				return result;
			} catch (final Throwable trown) {
			}
			return false;
		} else {
			return false;
		}
	}


	/**
	 * The previous task is cancelled first, so only the newest task reads and speaks the head.
	 */
	public void launchStackTask(final HashMap<String, String>... params) {
		cancelStackTask();
		stackTask = new AsyncInternalT2S();
		stackTask.execute(params);
	}

	/**
	 * Speaks the current head with the shared map, for example after removeTextFromStack() has
	 * advanced the list.
	 */
	public void playAsyncInternalStack() {
		launchStackTask( parameters );
	}

	// TODO: // verifier si il lance a chaque fois le stack qd lance plusieur
	// action ( stop lecture precedente et init )

	/**
	 * Removes the head of the stack.
	 * 
	 * @return true if elements remain in the stack, else false
	 */
	public boolean removeTextFromStack(String utteranceId) {
		// Removes index 0 whatever id is passed. ["a","b"] becomes ["b"] and returns true; ["a"]
		// and [] return false.
		boolean result = false;
		try {
			if (!(stack.isEmpty())) {
				stack.remove(0);
			}

			if (!stack.isEmpty()) {
				result = true;
			}
		} catch (final Throwable trown) {
		}

		return result;
	}

	public void setLocale(final String locale) {
		if (!initialized) {
			initializedQueue.add(new ACTION_HOLDER(ACTION_T2S.LOCALE, locale));
			}
		else {
			if (textToSpeechInstance != null) {

				if (locale!= null) {
					Locale from = null;
					// "fr_FR" splits into two parts and becomes Locale("fra","FRA"), and
					// "en_US_POSIX" becomes eng_USA_POSIX. This ISO3 form is what doInBackground
					// compares against the engine's language.
					final String[] tmp = locale.split("_");
					if (tmp.length == 3) {
						from = new Locale(tmp[0], tmp[1], tmp[2]);
						from = new Locale(from.getISO3Language(), from.getISO3Country(), from.getVariant());
					} else if (tmp.length == 2) {
						from = new Locale(tmp[0], tmp[1]);
						from = new Locale(from.getISO3Language(), from.getISO3Country());
					} else {
						from = new Locale(locale);
						from = new Locale(from.getISO3Language());
					}
					// The engine is called only when the parsed locale differs from the cached
					// one.
					if (currentLocale == null || !currentLocale.equals(from)) {
						int errno =-1;
						try {
							errno = textToSpeechInstance.setLanguage(from); //TODO attention ya un plantage ici

						}
						catch(IllegalArgumentException e) {
							Log.e(TAG,"setLocale: locale="+from,e);
							AnalyticsWrapper.trackException(mContext, e);
							// On rejection the error is reported. With at least two parts, the
							// call is retried with language and country only, dropping any
							// variant.
							if (tmp.length>=2) {
								Locale alternate = new Locale(tmp[0], tmp[1]);
							 	from = new Locale(alternate.getISO3Language(), alternate.getISO3Country());
							 	errno= textToSpeechInstance.setLanguage(from);
							}
						}
						// The negative failure codes are lower than the success codes, so taking
						// the minimum keeps the worse of the two results. currentLocale is updated
						// either way.
						final int result = textToSpeechInstance.isLanguageAvailable(from);
					
						currentLocale = from;
						errno = Math.min(errno, result);
						if (errno == TextToSpeech.LANG_MISSING_DATA || errno == TextToSpeech.LANG_NOT_SUPPORTED) {
						}
					}

				}
			}
		}
	}


	public void setOnInitializationCompleteListener(final OnInitializationCompleteListener listener) {
		this.action = listener;
	}

	/**
	 * The text is parsed with Float.valueOf, so "1.0" gives 1.0f. A bad value or a missing engine
	 * throws before currentPitch changes, so the same value is tried again next time.
	 */
	public void setPitch(final String pitch) {
		if (!initialized) {
			initializedQueue.add(new ACTION_HOLDER(ACTION_T2S.PITCH, pitch));
			}
		else {
			try {
				if (currentPitch == null || !currentPitch.equals(pitch)) {
					textToSpeechInstance.setPitch(Float.valueOf(pitch));
					currentPitch = pitch;
				}
			} catch (final Throwable trown) {
			}
		}
	}

	/**
	 * Works like setPitch: the rate is cached only after the engine accepted it.
	 */
	public void setSpeechRate(final String rate) {
		if (!initialized) {
			initializedQueue.add(new ACTION_HOLDER(ACTION_T2S.SPEECH_RATE, rate));
			}
		else {
			try {
				if (currentRate == null || !currentRate.equals(rate)) {
					textToSpeechInstance.setSpeechRate(Float.valueOf(rate));
					currentRate = rate;
				}
			} catch (final Throwable trown) {
			}
		}
	}

	public void setUtteranceListener(final UtteranceProgressListener listener) {
		eventManager.setExternalUtteranceProgressListener(listener);
	}

	/**
	 * Cached locale, pitch and rate are cleared so the setters re-apply them to the next engine.
	 * Clearing the flags makes later calls queue again until initializationComplete().
	 */
	public void shutdown() {
		this.currentLocale = null;
		this.currentPitch = null;
		this.currentRate = null;
		this.currentUtteranceListener = null;
		if (textToSpeechInstance != null) {
			textToSpeechInstance.setOnUtteranceProgressListener(null);
			textToSpeechInstance.stop();
			textToSpeechInstance.shutdown();
		}
		textToSpeechInstance = null;
		setInitializeTextToSpeech(false);
		initialized = false;
		firstSpeakInitialized = false;
	}

	/**
	 * @param text
	 * @param flush
	 *            if true play directly else add to stack
	 */
	public void speak(final String text, final boolean flush, final HashMap<String, String> parameters) {
		// Before initialization the call is queued, even with null text; replay skips null. With
		// flush, current speech stops and the list is replaced by this text. Without flush, the
		// text is appended, and a task starts only if nothing is queued or speaking; otherwise it
		// waits until the list is advanced.
		if (!initialized) {
			initializedQueue.add(new ACTION_HOLDER(ACTION_T2S.SPEAK,text,parameters));
			}
		else {
			if (textToSpeechInstance != null) {
				if (flush) {
					if (text!= null) {
						if (isSpeaking()) {
							textToSpeechInstance.stop();
						}
						clearStack();
						addInternalStack(text);
						launchStackTask(parameters);
					}
				} else {
					if (text!= null) {
						boolean mustStart = !hasMoreElementStack() && !isSpeaking();
						addInternalStack(text);
						if (mustStart) {
							launchStackTask(parameters);
						}
					}
				}
			}
		}


	}


	/**
	 * Clears pending text and returns the engine's result, or -1 when there is no engine or the
	 * call throws.
	 */
	public int stop() {
		try {
			clearStack();
			
			return textToSpeechInstance.stop();
		} catch (final Throwable trown) {
		}
		return -1;
	}
	
	public void unregisterListener() {
		TelephonyManager	telephonyManager =		( (TelephonyManager) mContext.getSystemService(
		Context.TELEPHONY_SERVICE ) );
		telephonyManager.listen( mPhoneStateListener, PhoneStateListener.LISTEN_NONE ); // Unregister
	}
	
	/**
	 * Speaks the head of the list once and leaves it in place; removeTextFromStack() advances the
	 * list.
	 */
	public class AsyncInternalT2S extends AsyncTask<HashMap<String, String>, Integer, Void> {
	
		@Override
		protected Void doInBackground(final HashMap<String, String>... params) {
			// A task cancelled before it starts publishes 0 and speaks nothing.
			if (isCancelled()) {
				publishProgress(0);
			}

			else {
				try {
					final String text;
					synchronized (stack) {
						// Checked and read under the list's lock, so a concurrent clear cannot
						// empty it between the two calls.
						text = stack.isEmpty() ? null : stack.get(0);
					}
					if (text != null) {
						// Only a single non-null map gets utterance tracking. Its id is copied
						// into the shared map, the cached locale is put back on the engine if it
						// drifted, and the utterance is recorded in association.
						if (params.length == 1 && params[0] != null) {
							parameters.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, params[0].get(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID));
							// The engine answers null while it is not connected; no locale set yet means
							// there is nothing to restore.
							String lang = String.valueOf(textToSpeechInstance.getLanguage());

							if (currentLocale != null && !lang.equals(currentLocale.toString())) {
								
								// eng_USA and eng_USA_POSIX count as equal, so the language is not
								// reset when the engine reports one and the other is cached.
								if (!(("eng_USA".equals(lang)) && "eng_USA_POSIX".equals(currentLocale.toString()) ||
										("eng_USA_POSIX".equals(lang)) && "eng_USA".equals(currentLocale.toString())))
								
								
								
								textToSpeechInstance.setLanguage(currentLocale);
							}
							// The stream key is kept, so speech follows the stream chosen in
							// restart(), and the volume is forced to full.
							params[0].put(TextToSpeech.Engine.KEY_PARAM_VOLUME, "1");
							// Focus is requested as transient-may-duck, so other audio is lowered
							// rather than stopped, and only when both ducking is allowed and the
							// stored preference asks for it.
							textToSpeechTakeAudioFocus.set(allowDuckMode && 	ParametersInstance.TEXT_TO_SPEECH_TAKE_AUDIO_FOCUS(mContext));
							Debug.println("T2S : params=", params, " : " , text);
							if (textToSpeechTakeAudioFocus.get()) audioManager.requestAudioFocus(eventManager, AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
							// The spoken text is stored in the same map under a custom key, so the
							// association entry also carries the text.
							params[0].put("GARLEZA_SPEAK",text);
							eventManager.associate(params[0].get( TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID ), params[0] );
							textToSpeechInstance.speak(text, TextToSpeech.QUEUE_FLUSH, params[0]);

						} else {
							// Without a usable map, speech is sent with null parameters and so has
							// no utterance id.
							textToSpeechTakeAudioFocus.set(allowDuckMode && 	ParametersInstance.TEXT_TO_SPEECH_TAKE_AUDIO_FOCUS(mContext));
							Debug.println("T2S : params=", params, " : " , text);
							if (textToSpeechTakeAudioFocus.get()) audioManager.requestAudioFocus(eventManager, AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
							Debug.println("T2S : params=", params, " : " , text);
							textToSpeechInstance.speak(text, TextToSpeech.QUEUE_FLUSH, null);
						}

					}

				} catch (final Exception trown) {
					Log.e(TAG, "", trown);
				}

			}
			return null;
		}

		@Override
		protected void onProgressUpdate(final Integer... progress) {
			if (progress.equals(0)) {
				cancel(true);
			}
			super.onProgressUpdate(progress);
		}

	}
}
