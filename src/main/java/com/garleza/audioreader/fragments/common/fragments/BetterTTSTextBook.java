/*
 * Reads a book aloud with text-to-speech on top of TextBook, moving between a reading state and a
 * display state held in backToDisplay, which only play() clears and which the menu key and going
 * to the background set. In blind mode, coming back from a menu or showing for the first time
 * queues two actions, an announcement and then play. These run one per end-of-speech callback in
 * onDone, and startTTSAction speaks a short utterance so that the next callback arrives. Outside
 * blind mode the yes action toggles TTSActivatedByUser, which gates launchReading, and while
 * reading, up and down step through pages or tracks.
 */
package com.garleza.audioreader.fragments.common.fragments;

import android.os.Bundle;
import android.util.Log;

import com.garleza.audioreader.R;
import com.garleza.audioreader.GarlezaAudioReaderActivity;
import com.garleza.audioreader.fragments.common.objects.BookInfo;
import com.garleza.audioreader.fragments.common.objects.BookmarkV2;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.gestures.GarlezaGesturesDetector;
import com.garleza.t2s.GarlezaT2sWrapper;

import java.util.LinkedList;

/**
 * Class used to read books with text to speech
 */
public abstract class BetterTTSTextBook extends TextBook implements GarlezaT2sWrapper.OnEndOfSpeechListener 
{
	
	private static final String TAG = BetterTTSTextBook.class.getSimpleName();
	/** Means there is no book reading, wait for user */
	private boolean backToDisplay = false;
	/**
	 * True until the first updateTextContent call ends; it lets onResume start speech on first
	 * show in blind mode, and in blind mode it stops the first content from auto-playing.
	 */
	private boolean isFistTimeLaunch = true;
	/**
	 * Outside blind mode, whether the user has turned reading on; actionYes toggles it,
	 * launchReading needs it when ttsForced is false, and resetTTSActivateState clears it.
	 */
	protected boolean TTSActivatedByUser = false;
	/**
	 * Set when UP moves back a page, so that the next launchReading starts at the last paragraph
	 * instead of at currentIndexPosition; cleared once used.
	 */
	private boolean readLastParagraph = false;
	/**
	 * Set by onStop when the app is in the background, so the next onResume only clears it and
	 * skips the blind-mode restart.
	 */
	private boolean background = false;
	
	
	/**
	 * Actions run one at a time, in insertion order, by onDone; the menu key empties it so that
	 * old actions do not fire later.
	 */
	private LinkedList<Runnable> onResumeTTSActionQueue = new LinkedList<Runnable>();
	
	public BetterTTSTextBook() {
	}

	/**
	 * Constructor
	 * @param view_id
	 * @param book_infos
	 * @param currentBookmark
	 */
	public BetterTTSTextBook(int view_id, BookInfo book_infos,
			BookmarkV2 currentBookmark) {
		super(view_id, book_infos, currentBookmark);

	}

	/**
	 * Constructor
	 * @param view_id
	 * @param book_infos
	 */
	public BetterTTSTextBook(int view_id, BookInfo book_infos) {
		super(view_id, book_infos);

	}
	
	/**
	 * Beeps first. In blind mode the parent handles yes while reading; in display state a yes
	 * during speech only stops that speech. Outside blind mode it toggles reading, and the flag is
	 * set before play() because launchReading checks it.
	 */
	@Override
	protected void actionYes() {
		beep();
		if (parent.isBlindMode){
			if (isPlaying()){
				super.actionYes();
			} else {
				if (parent.getGarlezaT2SWrapper().getGarlezaText2Speech().isSpeaking()){
					cancelCurrentSpeech();
				} else {
					super.actionYes();
				}
			}
		} else {
			// we just reverse TTSActivatedByUser state
			if (TTSActivatedByUser){
				parent.getGarlezaT2SWrapper().pause(false);
				displayPlayButton();
				TTSActivatedByUser = false;
			}else {
				TTSActivatedByUser = true;
				play();
				displayPauseButton();
			}
		}		
	}
	
	/**
	 * Only forced speech counts here; the user toggle is not checked.
	 */
	@Override
	public boolean activateContentReading() {
		return ttsForced;
	}

	/**
	 * Stops the engine that getTextToSpeech returns; does nothing if the wrapper or its speech
	 * object is null.
	 */
	protected void cancelCurrentSpeech(){
		if (parent.getGarlezaT2SWrapper() != null && 
				parent.getGarlezaT2SWrapper().getGarlezaText2Speech() != null){
			parent.getGarlezaT2SWrapper().getGarlezaText2Speech().getTextToSpeech().stop();
		}
	}
	
	
	/**
	 * In display state this reports the stored currentIndexPosition, and while reading it reports
	 * the live paragraph position.
	 */
	@Override
	public long getOffsetPosition(){
		return (backToDisplay ? currentIndexPosition : getParagraphPosition());
	}
	
	
	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) 
	{
		
		// The menu key detaches end-of-speech listeners, enters display state and drops queued
		// actions, then still goes through the normal handling below.
		if (event == FragmentKeyboard.KeyboardEventEnum.MENU){
			parent.getGarlezaT2SWrapper().clearEosListeners();
			backToDisplay = true;
			onResumeTTSActionQueue.clear();
		} 
		
		// This code handles page keys only outside blind mode and only while the user has reading
		// on; every other case goes to the parent.
		if (!isBlindMode() && TTSActivatedByUser){
		
			if (event == FragmentKeyboard.KeyboardEventEnum.UP){
				if (moveMode == MOVE_MODE.STANDARD){
					vibrate();
					// With no previous track, it moves one page back, clamped at 0, and flags
					// readLastParagraph. For example, going from page index 5 to 4 resumes at the
					// last paragraph of 4. A failed move plays the other tone.
					if (!parent.getGarlezaT2SWrapper().hasPreviousTrack()){
						if (moveToPage(Math.max(0, getPage(currentIndexSpine, currentIndexPage)-1))){
							readLastParagraph = true;
							GarlezaAudioReaderActivity.toneGenerator.startTone(24);
						} else {
							GarlezaAudioReaderActivity.toneGenerator.startTone(26);
						}
					} else {
						launchAudioTask(54, parent.getGarlezaT2SWrapper().isAutoPlay(), true);
					}
				} else {
					super.handleKeyEvent(event);
				}
				
			} else if (event == FragmentKeyboard.KeyboardEventEnum.DOWN){
				if (moveMode == MOVE_MODE.STANDARD){
					vibrate();
					// Mirrors UP. The target is clamped to totalNbPages-1, so on index 9 of 10
					// pages it stays 9 and the result of moveToPage picks the tone; with a next
					// track, the audio task runs instead.
					if (!parent.getGarlezaT2SWrapper().hasNextTrack()){
						if (moveToPage(Math.min(totalNbPages-1, getPage(currentIndexSpine, currentIndexPage)+1))){
							GarlezaAudioReaderActivity.toneGenerator.startTone(24);
						} else {
							GarlezaAudioReaderActivity.toneGenerator.startTone(26);
						}
					} else {
						launchAudioTask(53, parent.getGarlezaT2SWrapper().isAutoPlay(), true);
					}
				} else {
					super.handleKeyEvent(event);
				}

			} else {
				super.handleKeyEvent(event);
			}
		} else {
			super.handleKeyEvent(event);
		}
		
	}
	
	
	public boolean isBackToDisplay() {
		return backToDisplay;
	}
	
	public boolean isPlaying(){
		return !backToDisplay;
	}
	
	protected void launchReading(){
		// The condition reduces to ttsForced || TTSActivatedByUser; when it fails, only the play
		// button is shown.
		if (ttsForced || !ttsForced && TTSActivatedByUser){
			Log.i(TAG, "text reading");
			initUtterance();
			
			/**
			 * Set cursor up to date
			 */
			if (readLastParagraph){
				// After a backward page move, reading starts at the last item, and the wrapper
				// cursor is copied back so that currentIndexPosition matches it.
				parent.getGarlezaT2SWrapper().goToLast();
				currentIndexPosition = parent.getGarlezaT2SWrapper().getCursor();
				readLastParagraph = false;
			} else {
				parent.getGarlezaT2SWrapper().setCursor(currentIndexPosition, 0);
			}
			
			launchAudioTask(50, true, true, true);
			displayPauseButton();
		} else {
			displayPlayButton();
		}
	}
	
	
	public void resetTTSActivateState(){
		TTSActivatedByUser = false;
	}
	
	
	/**
	 * Speaks the given text; the last flag follows ttsForced.
	 */
	protected void launchTTSTask(String text) {
		launchAudioTask(52, text, true, true, ttsForced);
	}
	
	
	/**
	 * Returns false because launchReading calls initUtterance itself.
	 */
	@Override
	protected boolean needInitUtteranceAtResume() {
		return false;
	}
	
	
	/**
	 * A one-finger click acts like the yes key with a vibration; any other finger count goes to
	 * the parent.
	 */
	@Override
	public void onClick(GarlezaGesturesDetector detector, int nbFinger) {
		if (nbFinger == 1){
			vibrate();
			actionYes();
		} else {
			super.onClick(detector, nbFinger);
		}
	}

	@Override
	public void onStop() {
		Log.d(TAG, "on stop");
		super.onStop();
	
		// Only going to the background enters display state here.
		if (parent.isApplicationOnBackground()){
			backToDisplay = true;
			background = true;
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	
	/**
	 * Reading state is entered even when launchReading only showed the play button.
	 */
	public void play(){
		launchReading();
		backToDisplay = false;
	}
	
	/**
	 * The parent always gets false so it never auto-plays, and this override decides instead: in
	 * blind mode it plays only while already reading and never on the first content. The
	 * first-launch flag is cleared at the end in every case.
	 */
	@Override
	protected void updateTextContent(boolean autoDisplay) {
		Log.d(TAG, "update Text content");
		super.updateTextContent(false);
		if (autoDisplay){
			if (isBlindMode()){
				if (!isBackToDisplay() && !isFistTimeLaunch){
					Log.d(TAG, "change page play");
					play();
				}
			} else {
				Log.d(TAG, "change page play");
				play();
			}
			
		}
		
		if (isFistTimeLaunch){
			isFistTimeLaunch = false;
		}
	}
	
	public void registeOnResumeListener(Runnable runnable){
		onResumeTTSActionQueue.add(runnable);
	}
	
	@Override
	public void onResume() {
		Log.d(TAG, " on resume");
		super.onResume();
		// Returning from the background only clears the flag and restarts nothing.
		if (background){
			background = false;
		} else {
		
			/** Back to display launch, so restart to current paragraph
			 * and call TTS on display change page
			 */
			if (isBlindMode() && (backToDisplay || isFistTimeLaunch)){
				Log.d(TAG, "back to display");
				// This replaces the end-of-speech listeners with this screen, queues the
				// announcement and then play, and starts a filler utterance if nothing is
				// speaking, so that onDone fires and runs them in order.
				parent.getGarlezaT2SWrapper().clearEosListeners();
				registeOnResumeListener(new Runnable() {
					public void run() {
						launchTTSTask(parent.getString(R.string.garleza_audioreader_display_text_read));
					}
				});
				
				registeOnResumeListener(new Runnable() {
					public void run() {
						play();
					}
				});
				parent.getGarlezaT2SWrapper().register(BetterTTSTextBook.this);
				if (!parent.getGarlezaT2SWrapper().getGarlezaText2Speech().isSpeaking()){
					startTTSAction();
				} 
			}
			Log.d(TAG, "end on resume");
		}
	}
	
	
	
	@Override
	public void playAtResume(int nbLines) {
	}
	
	/**
	 * Each finished utterance takes one queued action: first a filler utterance is started so that
	 * another callback follows, then the action runs. With the two actions queued by onResume, the
	 * first callback speaks the announcement and the next one plays; later callbacks find the
	 * queue empty.
	 */
	@Override
	public void onDone(String utteranceId, boolean hasMoreElementsInStack) {
		Log.d(TAG, "queue size = " + onResumeTTSActionQueue.size());
		synchronized (onResumeTTSActionQueue) {
			if (!onResumeTTSActionQueue.isEmpty()){
				Runnable queuedAction = onResumeTTSActionQueue.poll();
				startTTSAction();
				if (queuedAction != null){
					queuedAction.run();
				}
				
			}
		}
	}
	
	/**
	 * Speaks the text ", "; callers use it to get an end-of-speech callback that moves the queue
	 * on.
	 */
	private void startTTSAction(){
		launchAudioTask(52, ", ", true, true, true);
	}
	
	/**
	 * Stores the live paragraph position before the parent save runs.
	 */
	@Override
	protected void savePosition() {
		currentIndexPosition = getParagraphPosition();
		super.savePosition();
	}
	
	@Override
	protected void actionUp() {
		super.actionUp();
		
		if (!isBlindMode() && moveMode != MOVE_MODE.STANDARD){
			makeToast((getPage(currentIndexSpine, currentIndexPage) + 1) + "", null);
		}
		
	}
	
	@Override
	protected void actionDown() {
		super.actionDown();
		if (!isBlindMode() && moveMode != MOVE_MODE.STANDARD){
			makeToast((getPage(currentIndexSpine, currentIndexPage) + 1) + "", null);
		}
	}
	
	
	protected void beep(){
		GarlezaAudioReaderActivity.toneGenerator.startTone(24);
	}
	
	
	
	@Override
	protected void initUtterance() {
		Log.d(TAG, "initUtterance");
		super.initUtterance();
	}
	
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
	}
	
	
	
	/**
	 * Outside blind mode, when audio is not enabled and reading is on, three fingers switch to the
	 * next speech language and restart reading; otherwise the parent handles it.
	 */
	@Override
	protected void actionClick3Fingers(boolean hold) {
		if (!isBlindMode()){
			if (!isAudioEnabled() && TTSActivatedByUser){
				setNextTextToSpeechLanguage();
				launchAudioTask(50, true, true, true);
			} else {
				super.actionClick3Fingers(hold);
			}
		} else {
			super.actionClick3Fingers(hold);
		}
	}
	
}
