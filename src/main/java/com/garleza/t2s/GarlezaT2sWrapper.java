/*
 * Keeps a playlist of strings with a cursor and speaks them through a GarlezaText2Speech engine,
 * switching it between MENU and DYNAMIC pitch and rate settings. The play methods take the entry
 * at the cursor, trim repeated end punctuation, optionally expand single letters through a
 * per-language correction map, and hand the text to speakScheduler. speakScheduler uses thread
 * ids, registered beforehand with addNewTid, to decide whether a request is spoken now, held back
 * or dropped; readString then speaks it with the thread id as utterance ID.
 * UtteranceListener.onDone drops stale IDs, notifies registered listeners on worker threads,
 * continues the engine's queued text and, in autoplay, advances the cursor. The cursor and the
 * stopped, forced and firstReading fields are shared by these paths.
 */
package com.garleza.t2s;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import com.garleza.R;
import com.garleza.providers.ParametersInstance;
import com.garleza.utilities.dynamic.CorrectionWrapper;
import com.garleza.utilities.dynamic.Sentence;
import com.garleza.utilities.thread.ThreadManager;
import com.garleza.utilities.thread.ThreadedSimpleTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GarlezaT2sWrapper {
	private static final String TAG = GarlezaT2sWrapper.class.getSimpleName();
	
	/**
	 * Chooses which pitch and rate pair setConfiguration applies; NULL only installs a fresh
	 * utterance listener.
	 */
	private enum T2S_CONFIGURATION {
		MENU, DYNAMIC, NULL;
	}

	/**
	 * setCursor stores any value; if the cursor is out of range, play's toRead.get throws, and
	 * play's outer catch absorbs the exception.
	 */
	private int indexCursor = 0;
	private final List<String> toRead = new LinkedList<String>();

	/**
	 * When true, onDone moves to the next playlist entry once the current text has been spoken.
	 */
	private boolean mAutoPlay = false;
	/**
	 * Set when DYNAMIC switches to MENU during autoplay, so that onDone replays the current entry
	 * after the menu text ends.
	 */
	private boolean toRestore = false;

	private T2S_CONFIGURATION currentConfiguration = T2S_CONFIGURATION.NULL;
	private Context mContext;

	private GarlezaText2Speech tts;
	/**
	 * Lets instantPlayDictionnary speak even when T2S is deactivated or muted; onDone passes it on
	 * when it resumes playback.
	 */
	private boolean forced = false;

	/**
	 * Set by fflush and pause and cleared by readString; while it is true, onDone neither notifies
	 * listeners nor continues playback.
	 */
	private boolean stopped = false;

	/**
	 * Callbacks arrive on a ThreadManager worker thread; hasNext is whether the playlist had an
	 * entry after the cursor when the utterance finished.
	 */
	public interface OnEndOfSpeechListener {
		/**
		 * Notifies the completion of the given <code>utteranceId</code>.
		 * 
		 * @param utteranceId
		 *            the utterance ID of the utterance.
		 */
		void onDone(String utteranceId, boolean hasNext);
	}

	/**
	 * Every add, remove, clear and iteration locks on this list.
	 */
	private final List<OnEndOfSpeechListener> eosListeners = new Vector<>();

	/**
	 * Starts with cursor 0 and the NULL configuration, so the first switch to MENU or DYNAMIC
	 * counts as a change and its settings are applied.
	 */
	public GarlezaT2sWrapper(Context context,
			TextToSpeech.OnInitListener onInitListener, boolean autoplay) {
		super();

		setCursor(0, 0);
		this.toRead.clear();
		mContext = context;
		mAutoPlay = autoplay;
		toRestore = false;
		this.currentConfiguration = T2S_CONFIGURATION.NULL;
		this.tts = new GarlezaText2Speech(mContext, onInitListener);
		this.letterCorrection = new CorrectionWrapper();
	}

	/**
	 * Only moves the cursor and speaks nothing; an empty playlist leaves the cursor unchanged.
	 */
	public void goToLast() {
		try {
			if (toRead.size() > 0) {
				// setCursor ignores the second argument.
				setCursor(toRead.size() - 1, 10);
			}
		} catch (Throwable e) {
			Log.e(TAG, "", e);
		}
	}

	public void goToFirst() {
		try {
			if (toRead.size() > 0) {
				setCursor(0, 11);
			}
		} catch (Throwable e) {
			Log.e(TAG, "", e);
		}
	}

	public GarlezaText2Speech getGarlezaText2Speech() {
		return tts;
	}

	public void setToRestore(boolean toRestore) {
		this.toRestore = toRestore;
	}

	public boolean getToRestore() {
		return this.toRestore;
	}

	/**
	 * Drops the context and clears forced; the engine is not stopped here.
	 */
	public void shutDown() {
		mContext = null;
		forced = false;
	}

	/**
	 * Each public play overload speaks the entry at the current cursor.
	 */
	public void play(boolean autoplay) {
		play(getCursor(), autoplay, false, false, false);
	}

	public void play(boolean autoplay, boolean stopT2s) {
		play(getCursor(), autoplay, stopT2s, false, false);
	}

	public void play(boolean autoplay, boolean stopT2s, boolean explode) {
		play(getCursor(), autoplay, stopT2s, false, explode);
	}

	public void play(boolean autoplay, boolean stopT2s, boolean forced,
			boolean explode) {
		play(getCursor(), autoplay, stopT2s, forced, explode);
	}

	/**
	 * Plays the given sentence immediately
	 * 
	 * @param stopT2s
	 *            Allows T2S to stop currently playing, if available
	 */
	public void playInstant(String sentence, boolean stopT2s) {
		// forced is reset before it is passed on, so this overload speaks only when T2S is active
		// and not muted.
		forced = false;
		try {
			if (stopT2s) {
				fflush();
			}
			instantPlayDictionnary(sentence, true, stopT2s, forced, false);
		} catch (Throwable e) {
		}
	}

	/**
	 * Unlike the other overloads, this one leaves the forced field untouched; the forced argument
	 * applies only to this call.
	 */
	public void playInstant(String sentence, boolean stopT2s,
			boolean correctSentence, boolean forced) {
		try {
			if (stopT2s) {
				fflush();
			}
			instantPlayDictionnary(sentence, correctSentence, stopT2s, forced,
					false);
		} catch (Throwable e) {
		}
	}

	public void playInstant(String sentence, boolean stopT2s,
			boolean correctSentence) {
		forced = false;
		try {
			if (stopT2s) {
				fflush();
			}
			instantPlayDictionnary(sentence, correctSentence, stopT2s, forced,
					false);
		} catch (Throwable e) {

		}
	}

	public void playInstant(Context mContext, int RessourcesText,
			boolean stopT2s) {
		forced = false;
		try {
			if (stopT2s) {
				fflush();
			}
			// The resource is resolved through the context passed in, not through mContext.
			instantPlayDictionnary(mContext.getResources()
					.getString(RessourcesText), true, stopT2s, forced, false);
		} catch (Throwable e) {
		}
	}

	public void fflush() {

		try {
			// stopped is set before the engine stops, so an onDone that arrives afterwards is
			// ignored until readString clears it.
			stopped = true;
		getGarlezaText2Speech().stop();
		} catch (Throwable e) {
			
		}
	}

	private void play(int index, boolean autoplay, boolean stopT2s,
			boolean forced, boolean explode) {
		if (stopT2s) {
			fflush();
		}
		try {
			this.forced = forced;

			mAutoPlay = autoplay;
			// The cursor moves before the entry is read, so onDone and playNext work from the new
			// position.
			setCursor(index, 1);
			// isTimingFinished stays false for one second after each play starts; a new play
			// cancels the pending timer and restarts it.
			this.isTimingFinished = false;
			mHandler.removeCallbacks(timer);
			mHandler.postDelayed(timer, 1000);

			String string = toRead.get(getCursor());

			try {
				// Matches text whose only run of end marks is a single group; group 2 holds the
				// extra marks. "Hello!!! there" yields group 2 "!!" and becomes "Hello! there",
				// while "Hi. Bye." does not match and is spoken unchanged.
				Pattern pattern = Pattern
						.compile("[^!?.]*([.|!|?])([.|!|?]*)[^.!?]*");
				Matcher matcher = pattern.matcher(toRead.get(getCursor()));
				
				if (matcher.matches()) {
					if (!matcher.group(2).equals("")) {
						string = string.replace(matcher.group(2), "");

					}
				}
				
				instantPlayDictionnary(string, true, stopT2s, forced, explode);
			} catch (Throwable t) {			

				// If the trimming throws, the raw entry is spoken instead.
				instantPlayDictionnary(toRead.get(getCursor()), true, stopT2s, forced, explode);
			}

		} catch (Throwable e) {
			// On failure, for example with an empty playlist, the calling thread's id is removed,
			// so a request that never reached speakScheduler does not stay at the head of the
			// order.
			synchronized (tidsOrder) {
				this.tidsOrder.remove(Long.valueOf(Thread.currentThread().getId()));
			}
		}
	}

	/**
	 * force replays the current entry when there is no next one; the forced field, not the force
	 * argument, is passed on.
	 */
	public void playNext(boolean autoplay, boolean force, boolean stopT2s,
			boolean explode) {
		if (hasNextTrack()) {
			play(getCursor() + 1, autoplay, stopT2s, forced, explode);
		} else if (force) {
			play(getCursor(), autoplay, stopT2s, forced, explode);
		}
	}

	public void playPrevious(boolean autoplay, boolean force, boolean stopT2s,
			boolean explode) {
		if (hasPreviousTrack()) {
			play(getCursor() - 1, autoplay, stopT2s, forced, explode);
		} else if (force) {
			play(getCursor(), autoplay, stopT2s, forced, explode);
		}
	}

	@SuppressWarnings("deprecation")
	private void setConfiguration(T2S_CONFIGURATION configuration) {
		if (getGarlezaText2Speech() != null) {
			try {
				if (this.currentConfiguration != configuration) {
					// toRestore is recomputed only when the configuration actually changes.
					toRestore = this.currentConfiguration == T2S_CONFIGURATION.DYNAMIC
							&& configuration == T2S_CONFIGURATION.MENU
							&& isAutoPlay();

					if (this.currentConfiguration == T2S_CONFIGURATION.DYNAMIC
							&& configuration == T2S_CONFIGURATION.MENU) {
						// Leaving DYNAMIC for MENU interrupts the current reading so that the menu
						// text is heard at once.
						getGarlezaText2Speech().stop();
					}

					this.currentConfiguration = configuration;
				}

				switch (configuration) {
				case DYNAMIC:

					// Language, pitch and rate are reapplied on every call, whether or not the
					// configuration changed.
					getGarlezaText2Speech().setLocale(
							ParametersInstance.T2S_LANGUAGE(mContext));
					getGarlezaText2Speech().setPitch(			
							"" + ParametersInstance.DYNAMIC_PITCH(mContext));
					getGarlezaText2Speech().setSpeechRate(
							"" + ParametersInstance.DYNAMIC_RATE(mContext));
					
					// A listener is created only if the engine has none yet.
					if (getGarlezaText2Speech().currentUtteranceListener == null) {
						this.createUtterance(T2S_CONFIGURATION.DYNAMIC);
					}

					break;
				case MENU:

					getGarlezaText2Speech().setLocale(
							ParametersInstance.T2S_LANGUAGE(mContext));
					getGarlezaText2Speech().setPitch(			
							"" + ParametersInstance.MENU_PITCH(mContext));
					getGarlezaText2Speech().setSpeechRate(
							"" + ParametersInstance.MENU_RATE(mContext));

					if (getGarlezaText2Speech().currentUtteranceListener == null) {
						this.createUtterance(T2S_CONFIGURATION.MENU);
					}

					break;
				case NULL:
					// NULL always replaces the engine's listener with a new one.
					this.createUtterance(T2S_CONFIGURATION.NULL);
				break;
				default:
					break;
				}

			} catch (Throwable e) {

			}
		}
	}

	/**
	 * Installs a new UtteranceListener bound to this wrapper and keeps a reference to it.
	 */
	private void createUtterance(T2S_CONFIGURATION configuration) {

		this.utteranceListener = new UtteranceListener(this);
		getGarlezaText2Speech().setUtteranceListener(this.utteranceListener);
	}

	/**
	 * Pause the current T2S, AutoPlay will be set to false
	 * 
	 * @param clearMode
	 */
	public void pause(boolean clearMode) {
		forced = false;

		mAutoPlay = false;

		stopped = true;
		try {
			
			// Cancels a stop task that is still pending before a new one is started.
			if (asyncStop != null) {
				asyncStop.cancel(true);			
			}
			
			// The engine stop runs on an AsyncTask background thread, so pause itself returns
			// without waiting for it.
			asyncStop = new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					try {
						if (getGarlezaText2Speech() != null) {
							getGarlezaText2Speech().stop();
						}
					} catch (Throwable e) {
					}

					return null;
				}

			};

			asyncStop.execute();

		} catch (Throwable e) {
		}
		// After a reset to NULL, the next switch reapplies all settings, and a switch from NULL
		// never sets toRestore.
		if (clearMode) {
			this.setConfiguration(T2S_CONFIGURATION.NULL);
		}
	}

	public void stop() {
		// Stops speech, then empties the playlist and resets the cursor to 0.
		this.pause(true);
		this.clearStack();
	}

	private boolean hasToRestore() {
		return toRestore;
	}

	public boolean isAutoPlay() {
		return mAutoPlay;
	}

	public void setAutoPlay(boolean autoPlay) {
		this.mAutoPlay = autoPlay;
	}

	public boolean hasNextTrack() {
		// An empty playlist gives false, whatever the cursor is.
		return getCursor() + 1 < toRead.size();
	}

	public boolean hasPreviousTrack() {
		return getCursor() - 1 >= 0;
	}

	/**
	 * Runs on the calling thread; that thread's id becomes the scheduling key and the utterance
	 * ID.
	 */
	private void playMenuInternalAsync(final String toPlay, final boolean stopT2s) {
		this.setConfiguration(T2S_CONFIGURATION.MENU);

		speakScheduler(Thread.currentThread().getId(), toPlay, stopT2s);
	}

	public void audioReadMenu(String dynamicContent, boolean stopT2s) {
		// Empty text is skipped; the text is passed as the element, so it is spoken without
		// additions.
		if (dynamicContent.length() > 0) {
			this.audioReadMenu(dynamicContent, "", stopT2s, false);
		}
	}

	public void audioReadMenu(int element, String dynamicContent,
			boolean stopT2s) {
		this.audioReadMenu(Integer.valueOf(element), dynamicContent, stopT2s,
				false);
	}

	/**
	 * An Integer element is a string-array resource: arrays with three or more items use the
	 * second item, shorter arrays the first. forward puts the dynamic content before that item
	 * instead of after it.
	 */
	public void audioReadMenu(Object element, String dynamicContent,
			boolean stopT2s, boolean forward) {
		if (ParametersInstance.T2S_ACTIVATED(mContext)
				&& (!ParametersInstance.T2S_MUTE(mContext))) {

			if (dynamicContent == null) {
				dynamicContent = "";
			}
			if (element instanceof Integer) {
				try {
					String[] text = mContext.getResources().getStringArray(
							(Integer) element);

					if (text.length >= 3) {
						if (!forward) {
							this.playMenuInternalAsync(text[1] + " "
									+ dynamicContent, stopT2s);
						} else {
							this.playMenuInternalAsync(dynamicContent + " "
									+ text[1], stopT2s);
						}

					} else {
						if (!forward) {
							this.playMenuInternalAsync(text[0] + " "
									+ dynamicContent, stopT2s);
						} else {
							this.playMenuInternalAsync(dynamicContent + " "
									+ text[0], stopT2s);
						}

					}
				} catch (Throwable e) {
				}
			} else if (element instanceof String) {
				// A String element is spoken as it is, and dynamicContent is ignored.
				this.playMenuInternalAsync((String) element, stopT2s);
			}

		}
	}

	public void addToStack(String toRead) {
		this.toRead.add(toRead);
	}

	public void clearStack() {
		toRead.clear();
		setCursor(0, 2);
	}

	/**
	 * Spells text letter by letter using the map for the first two characters of the language. For
	 * "Ab" with no entries for A or b, the result is ", A <uppercase word>, b".
	 */
	private String getExplosedString(String text, boolean returnData) {
		String toRead = "";

		if (returnData) {
			toRead = text;
		}
		// For a single character, only the optional prefix is returned.
		if (text.length() > 1) {

			HashMap<String, String> correction = getLetterCorrection().languages
					.get(ParametersInstance.T2S_LANGUAGE(mContext).substring(0,
							2));
			// If the language has no map, nothing is spelled, and the result is only the optional
			// prefix.
			if (correction != null) {
				if (!toRead.equals("")) {
					String string = correction.get(toRead);
					if (string != null) {
						toRead = string;
					}
				}
				char[] arrayChar = text.trim().toCharArray();
				for (int i = 0; i < arrayChar.length; i++) {
					String translationLettre = correction.get(""
							+ arrayChar[i]);
					if (translationLettre != null) {
						toRead += ", " + translationLettre;
					} else {
						if (Character.isUpperCase(arrayChar[i])) {
							toRead += ", "
									+ arrayChar[i]
									+ " "
									+ mContext.getResources().getStringArray(
											R.array.t2s_uppercase)[0];
						} else {
							toRead += ", " + arrayChar[i];
						}
					}
				}
			}
		}
		return toRead;
	}

	private void instantPlayDictionnary(String text, boolean correct,
			boolean stopT2s, boolean forced, boolean forward) {
		// Speaks only when T2S is active and not muted, unless forced is true.
		if ((ParametersInstance.T2S_ACTIVATED(mContext) && (ParametersInstance
				.T2S_MUTE(mContext) == false)) || forced) {

			String toRead = "";

			if (ParametersInstance.T2S_CORRECTION(mContext) && correct) {
				ArrayList<String> content;
				// Text longer than one character is split into parts by Sentence.parseString; the
				// parts are joined with a trailing space after each one.
				if (text.length() != 1) {
					content = Sentence.parseString(text, ".?!,\n ");
				} else {
					content = new ArrayList<String>();
					// A single character is replaced by its entry in the language map; otherwise
					// an uppercase letter gets the first t2s_uppercase word added.
					HashMap<String, String> correction = this.letterCorrection.languages
							.get(ParametersInstance.T2S_LANGUAGE(mContext)
									.substring(0, 2));
					if (correction != null) {
						String string = correction.get(text);
						if (string != null) {
							content.add(string);
						} else {
							char t = text.charAt(0);
							if (Character.isUpperCase(t)) {
								content.add(text
										+ " "
										+ mContext.getResources()
												.getStringArray(
														R.array.t2s_uppercase)[0]);
							} else {
								content.add(text);
							}
						}
					} else {
						char t = text.charAt(0);
						if (Character.isUpperCase(t)) {
							content.add(text
									+ " "
									+ mContext.getResources().getStringArray(
											R.array.t2s_uppercase)[0]);
						} else {
							content.add(text);
						}
					}
				}
				try {
					for (String s : content) {
						toRead += s + " ";
					}

				} catch (SecurityException e) {
					Log.e(TAG, "", e);
					toRead = text;
				}
			} else if (text.length() == 1) {
				HashMap<String, String> correction = this.letterCorrection.languages
						.get(ParametersInstance.T2S_LANGUAGE(mContext)
								.substring(0, 2));
				if (correction != null) {
					String string = correction.get(text);
					if (string != null) {
						toRead = string;
					} else {
						char t = text.charAt(0);
						if (Character.isUpperCase(t)) {
							toRead = text
									+ " "
									+ mContext.getResources().getStringArray(
											R.array.t2s_uppercase)[0];
						} else {
							toRead = text;
						}
					}
				} else {
					char t = text.charAt(0);
					if (Character.isUpperCase(t)) {
						toRead = text
								+ " "
								+ mContext.getResources().getStringArray(
										R.array.t2s_uppercase)[0];
					} else {
						toRead = text;
					}
				}
			} else {
				toRead = text;
			}
			// DYNAMIC settings are applied before the text is scheduled.
			setConfiguration(T2S_CONFIGURATION.DYNAMIC);
			// forward, filled from play's explode flag, adds the spelling after the text, so "Hi"
			// becomes "Hi, H <uppercase word>, i" when correction is off.
			if (forward && text.length() > 1) {
				toRead += getExplosedString(text, false).trim();
			}

			try {
				speakScheduler(Thread.currentThread().getId(), toRead, stopT2s);
			} catch (Throwable e) {
				try {
					// If scheduling throws, it is retried once with flush on.
					speakScheduler(Thread.currentThread().getId(), toRead, true);
				} catch (Throwable e1) {
				}
			}
		}

	}

	public void register(OnEndOfSpeechListener observer) {
		synchronized (eosListeners) {
			eosListeners.add(observer);
		}
	}

	public void unregister(OnEndOfSpeechListener observer) {
		synchronized (eosListeners) {
			eosListeners.remove(observer);
		}
	}

	public void clearEosListeners() {
		synchronized (eosListeners) {
			eosListeners.clear();
		}
	}

	public int getCursor() {

		return indexCursor;
	}

	/**
	 * requestedBY does not affect anything; only the index is stored.
	 */
	public void setCursor(int index, int requestedBY) {

		this.indexCursor = index;
	}

	public void setForced(boolean forced) {
		this.forced = forced;
	}

	/**
	 * Handles the engine's completion events for this wrapper; the flow through onDone decides
	 * what is spoken next.
	 */
	public class UtteranceListener extends UtteranceProgressListener {

		private final TaskFireEndOfSpeech taskFireEndOfSpeech = new TaskFireEndOfSpeech();

		GarlezaT2sWrapper t2sWrapper;

		public UtteranceListener(GarlezaT2sWrapper t2sWrapper) {
			super();
			this.t2sWrapper = t2sWrapper;
		}

		@Override
		public void onDone(String utteranceId) {

			// Utterance IDs are thread ids; when firstReading holds the id of a flushing request,
			// completions from lower ids are dropped.
			if (!(firstReading > 0 && Long.parseLong(utteranceId) < firstReading)) {
				if (!stopped) {

					// Returns whether the engine still has queued text; if so, that text is spoken
					// before the playlist advances.
					boolean hasMoreUtterance = getGarlezaText2Speech()
							.removeTextFromStack(utteranceId);

					synchronized (eosListeners) {
						for (OnEndOfSpeechListener endOfSpeechListener : eosListeners) {
							// Each listener is notified on its own ThreadManager task, with
							// hasNext taken at this moment.
							ThreadManager.THREAD_MANAGER
									.doThread(
											taskFireEndOfSpeech,
											new EndOfSpeechInfomation(
													endOfSpeechListener,
													utteranceId, t2sWrapper
															.hasNextTrack()));
						}
					}
					if (hasMoreUtterance) {
						getGarlezaText2Speech().playAsyncInternalStack();
					} else {
						// A pending restore replays the current entry once and clears the flag.
						if (t2sWrapper.hasToRestore()) {
							toRestore = false;

							if (forced) {
								t2sWrapper.play(t2sWrapper.isAutoPlay(), false,
										forced, false);
							} else {
								t2sWrapper.play(t2sWrapper.isAutoPlay(), false);
							}
						} else {
							if (t2sWrapper.hasNextTrack()
									&& t2sWrapper.isAutoPlay()) {
								// The cursor is advanced first, because play reads the position
								// from getCursor.
								t2sWrapper.setCursor(getCursor() + 1, 4);

								if (forced) {
									t2sWrapper.play(true, false, true, false);
								} else {
									t2sWrapper.play(true, false);
								}
							}
						}
					}
				}
			}
		}

		@Override
		public void onError(String utteranceId) {
		}

		@Override
		public void onStart(String utteranceId) {
		}

	}

	/**
	 * Carries one listener and its callback arguments to TaskFireEndOfSpeech.
	 */
	class EndOfSpeechInfomation {

		final OnEndOfSpeechListener endOfSpeechListener;
		final String utteranceID;
		final boolean hasNext;

		EndOfSpeechInfomation(OnEndOfSpeechListener endOfSpeechListener,
				String utteranceID, boolean hasNext) {
			super();
			this.endOfSpeechListener = endOfSpeechListener;
			this.utteranceID = utteranceID;
			this.hasNext = hasNext;
		}
	}

	class TaskFireEndOfSpeech extends
			ThreadedSimpleTask<EndOfSpeechInfomation> {

		@Override
		protected void doSimpleAction(
				EndOfSpeechInfomation endOfSpeechInfomation) {

			endOfSpeechInfomation.endOfSpeechListener.onDone(
					endOfSpeechInfomation.utteranceID,
					endOfSpeechInfomation.hasNext);
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the wrapper, so the
	 * timer runs on that thread.
	 */
	private Handler mHandler = new Handler();
	private boolean isTimingFinished = false;
	private Runnable timer = new Runnable() {

		@Override
		public void run() {
			isTimingFinished = true;
		}
	};

	private UtteranceListener utteranceListener;

	AsyncTask<Void, Void, Void> asyncStop = null;

	/**
	 * Thread ids in ascending order, capped at two by addNewTid; it is also the lock for
	 * scheduling.
	 */
	private ArrayList<Long> tidsOrder = new ArrayList<Long>();

	/**
	 * Holds at most one request whose id is not yet at the head of tidsOrder; a newer one replaces
	 * it.
	 */
	private TidElement waitingQueue = null;

	/**
	 * -1 means no filter, 0 means the last speech came from a Binder thread, and any other value
	 * is the id of the latest flushing request.
	 */
	private long firstReading = -1;

	public class TidElement {
		public long tid;
		public String toRead;
		public boolean flush;

		public TidElement(long tid, String toRead, boolean flush) {
			super();
			this.tid = tid;
			this.toRead = toRead;
			this.flush = flush;
		}

		/**
		 * Two elements are equal when their tid values are equal.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (!(o instanceof TidElement)) {
				return false;
			}
			TidElement lhs = (TidElement) o;

			if (this.tid != lhs.tid) {
				return false;
			}
			return true;
		}
	}

	public void speakScheduler(long tid, String toRead, boolean stopT2s) {
		synchronized (tidsOrder) {
		try {
			// Requests from threads whose name contains "Binder" are spoken at once and clear the
			// pending order.
			if (Thread.currentThread().getName().contains("Binder")) {
				this.firstReading = 0;
				this.readString(tid, toRead, stopT2s);

				if (getTidsOrder().size() != 0) {
					clearTidQueue();

				}
			} else {

				// The first non-Binder request after Binder speech resets the filter instead of
				// recording its own id.
				if (firstReading == 0) {
					// In order to stop the emission when we just received a
					// command from binder
					firstReading = -1;
				} else {
					if (stopT2s) {
						firstReading = tid;
					}
				}
				// A request whose thread id was not registered through addNewTid is dropped.
				if (tidsOrder.contains(tid)) {
					// A flushing request discards lower ids: with [5, 8] and tid 8 flushing, the
					// order becomes [8].
					if (getTidsOrder().size() != 0 && stopT2s) {

						for (int i = getTidsOrder().size() - 1; i >= 0; i--) {
							if (getTidsOrder().get(i) < tid) {
								getTidsOrder().remove(i);
							}
						}

					}

					if (getTidsOrder().size() != 0) {
						// Only the head id speaks; after it, a waiting request whose id is now at
						// the head is spoken, and the order is cleared.
						if (getTidsOrder().get(0) == tid) {
							try {
								this.readString(tid, toRead, stopT2s);
								getTidsOrder().remove(0);
							} catch (Throwable t) {
							}

							try {
								if (waitingQueue != null) {

									if (hasMoreTidStack()) {
										if (waitingQueue.tid == getTidsOrder()
												.get(0)) {
											readString(waitingQueue.tid,
													waitingQueue.toRead,
													waitingQueue.flush);
											clearTidQueue();
										}
									}
								}
							} catch (Throwable t) {
							}
							waitingQueue = null;
						} else {
							// A request that is not at the head waits, replacing any request
							// already waiting.
							waitingQueue = new TidElement(tid, toRead, stopT2s);
						}
					}
				}
			}
		} catch (Throwable ee) {

		}
		}
	}

	/**
	 * Synchronized on the wrapper; the utterance ID is the tid in decimal, which onDone reads with
	 * Long.parseLong.
	 */
	public synchronized void readString(long tid, String toRead, boolean stopT2s) {

		stopped = false;
		HashMap<String, String> map = new HashMap<String, String>();
		// Keeps the engine's stream setting, if it has one, for this utterance.
		if (getGarlezaText2Speech().getParameters()
				.containsKey(TextToSpeech.Engine.KEY_PARAM_STREAM)) {
			map.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
					getGarlezaText2Speech().getParameters().get(
							TextToSpeech.Engine.KEY_PARAM_STREAM));
		}
		map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, ""
				+ tid);

		getGarlezaText2Speech().speak(toRead, stopT2s, map);
	}

	private boolean hasMoreTidStack() {
		return !(getTidsOrder().isEmpty());
	}

	private void clearTidQueue() {
		getTidsOrder().clear();
	}

	public void addNewTid(
			long id) {

		synchronized (tidsOrder) {
			try {

				getTidsOrder().add(id);
				// The list is sorted and only the two largest ids are kept: [3, 7] plus 5 gives
				// [3, 5, 7], then [5, 7].
				Collections.sort(getTidsOrder());
				while (tidsOrder != null && tidsOrder.size() > 2) {
					tidsOrder.remove(0);
				}
			} catch (Throwable ignore) {
			}
		}
	}

	public ArrayList<Long> getTidsOrder() {
		return tidsOrder;
	}

	/**
	 * True once a second has passed since the last play started.
	 */
	public boolean isTimingFinished() {
		return isTimingFinished;
	}

	private CorrectionWrapper letterCorrection;

	public CorrectionWrapper getLetterCorrection() {
		return letterCorrection;
	}
}
