/*
 * Runs one memory-game screen on Android. It lays out the buttons two per row, feeds commands
 * through a small turn-state machine, and plays the engine's reference sequence by scheduling
 * delayed press runnables. Start moves TestButtons or InputSequence to ListenSequence, which
 * schedules playback; when the last scheduled runnable clears isPlayingSequence, the turn becomes
 * InputSequence. During InputSequence each tap is checked by the engine: a wrong tap ends the
 * game, and a completed sequence goes back to ListenSequence. getView must run first, because
 * buildView creates the runnable and popup managers; until then, delayed steps and popups are
 * silently skipped.
 */
package com.garleza.minigames.memory.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garleza.minigames.GlobalSettings;
import com.garleza.minigames.MiniGamesScore;
import com.garleza.minigames.R;
import com.garleza.minigames.memory.MemoryGameConstants;
import com.garleza.minigames.memory.MemoryGameEngine;
import com.garleza.minigames.memory.MemoryGameHighScoresManager;
import com.garleza.minigames.memory.MemoryGameOptions;
import com.garleza.minigames.memory.SequenceItem;
import com.garleza.minigames.utils.DelayedRunnableManager;
import com.garleza.minigames.utils.GarlezaLabel;
import com.garleza.sounds.MultiChannelSoundPlayer;
import com.garleza.ui.utils.PopupManager;
import com.garleza.utilities.GarlezaKeyboardTheme;

import java.util.ArrayList;
import java.util.List;

public class MemoryGameCommonUi {
	private static final String TAG = MemoryGameCommonUi.class.getSimpleName();
	
	
	private DelayedRunnableManager delayedRunnableManager = null;
	private PopupManager popupManager = null;
	
	
	protected Context context = null;
	protected View viewContainer = null;
	protected DisplayMetrics metrics = null;
	
	
	protected MemoryGameEngine gameEngine = null;
	
	
	/**
	 * Rolling buffer of the last taps made in TestButtons, kept to at most eight characters and
	 * used only to match the hidden sequences below.
	 */
	private String inputButtonSequence = ""; //$NON-NLS-1$
	
	
	/**
	 * The game starts in TestButtons, where taps only sound the buttons; the engine receives taps
	 * only in InputSequence.
	 */
	protected MemoryGameCommonUi.TurnState currentTurnState = TurnState.TestButtons;
	protected boolean isPlayingSequence = false;
	/**
	 * Length of the reference sequence at the previous playback; zero means nothing has played
	 * yet. When the length changes, the next playback gets a one-second lead-in.
	 */
	protected int lastPlayedSequenceLength = 0;
	
	/**
	 * Built on the first game over and then reused, so the score is submitted once; it is passed
	 * to the listener when Start is fired after game over.
	 */
	protected MiniGamesScore finalScore = null;
	
	
	public enum TurnState {
		TestButtons,
		ListenSequence,
		InputSequence,
	}
	
	public static class Command {
		public static final Command START = new Command(CommandType.Start); 
		/**
		 * One shared TapButton command per index 0 to 9, so callers pick the command by button
		 * index; only these ten indexes exist.
		 */
		public static final Command[] PRESS_BUTTON = new Command[] {new Command(CommandType.TapButton, 0), new Command(CommandType.TapButton, 1), new Command(CommandType.TapButton, 2), new Command(CommandType.TapButton, 3), new Command(CommandType.TapButton, 4), new Command(CommandType.TapButton, 5), new Command(CommandType.TapButton, 6), new Command(CommandType.TapButton, 7), new Command(CommandType.TapButton, 8), new Command(CommandType.TapButton, 9)};
		
		private CommandType actionType = null;
		private Object[] args = null;
		
		/**
		 * Used only for the predefined commands; the public constructor always produces Custom,
		 * which handleCommand ignores.
		 */
		private Command(CommandType actionType, Object... args) {
			this.actionType = actionType;
			this.args = args;
		}
		
		public Command(Object... args) {
			this(CommandType.Custom, args);
		}
		
		public CommandType getType() {
			return actionType;
		}
		
		/**
		 * Returns null when there are no arguments, as for START.
		 */
		public Object getFirstArg() {
			return ((args != null) && (args.length > 0)) ? args[0] : null;
		}
	}
	
	public enum CommandType {
		Start,
		TapButton,
		
		Custom,
	}
	
	
	public MemoryGameCommonUi(Context context, RequestListener requestListener, MemoryGameOptions options) {
		this.context = context;
		
		// One channel per button plus one more at index maxButtons, which getGameCoreSoundChannel
		// uses for the success and error effects. With 4 buttons, channels 0 to 3 are buttons and
		// 4 is effects.
		multiChannelSoundPlayer = new MultiChannelSoundPlayer(options.getMaxButtons() + 1);
		
		gameEngine = new MemoryGameEngine(options);
		// The engine holds its first sequence before any view exists, so the score and instruction
		// labels can be built immediately.
		gameEngine.startNewSequence();
		
		setRequestListener(requestListener);
	}
	
	
	
	
	
	// ---------- Sequence management ----------
	
	
	protected class PlayingSequenceFinishedRunnable implements Runnable {
		@Override
		public void run() {
			// Scheduled last by playReferenceSequence; clearing the flag is what switches the turn
			// to InputSequence.
			setPlayingSequence(false);
		}
	}
	
	protected class UnpressButtonRunnable implements Runnable {
		private int buttonIndex = -1;
		
		public UnpressButtonRunnable(int buttonIndex) {
			this.buttonIndex = buttonIndex;
		}
		
		@Override
		public void run() {
			unpressButton(buttonIndex);
		}
	}
	
	protected class PressButtonRunnable implements Runnable {
		private int buttonIndex = -1;
		
		public PressButtonRunnable(int buttonIndex) {
			this.buttonIndex = buttonIndex;
		}
		
		@Override
		public void run() {
			// Checked against the built grid, so a sequence item outside it is skipped instead of
			// throwing.
			if ((buttonIndex >= 0) && (buttonIndex < buttonsView.length)) {
				pressButton(buttonIndex);
			}
		}
	}
	
	protected class SpeechRequestRunnable implements Runnable {
		private String textToRead = null;
		
		public SpeechRequestRunnable(String textToRead) {
			this.textToRead = textToRead;
		}
		
		@Override
		public void run() {
			if (textToRead != null) {
				fireSpeechRequest(textToRead);
			}
		}
	}
	
	
	protected class PlaySoundRunnable implements Runnable {
		private int channel = -1;
		private int soundResId = -1;
		private float leftVolume = 0.0f;
		private float rightVolume = 0.0f;
		
		public PlaySoundRunnable(int channel, int soundResId, float leftVolume, float rightVolume) {
			this.channel = channel;
			this.soundResId = soundResId;
			this.leftVolume = leftVolume;
			this.rightVolume = rightVolume;
		}
		
		@Override
		public void run() {
			// A negative id means no sound; this is the constructor default.
			if (soundResId >= 0) {
				multiChannelSoundPlayer.playSound(getContext(), channel, soundResId, leftVolume, rightVolume);
			}
		}
	}
	
	
	
	
	
	
	
	
	// ---------- View ----------
	
	
	
	protected MemoryGameButtonView[] buttonsView = null;
	protected RequestListener requestListener = null;
	
	protected TextView scoreLabelView = null;
	protected TextView instructionsLabelView = null;
	
	
	
	protected MultiChannelSoundPlayer multiChannelSoundPlayer = null;
	
	
	protected int getButtonSound(int buttonIndex) {
		return getGameEngine().getOptions().getButtonSoundResId(buttonIndex);
	}
	
	protected Pair<Float, Float> getButtonVolume(int buttonIndex) {
		return getGameEngine().getOptions().getButtonVolume(buttonIndex);
	}
	
	protected View buildView(Context context) {
		// Created here rather than in the constructor, so postRunnable and displayPopup do nothing
		// until the view has been built.
		this.delayedRunnableManager = new DelayedRunnableManager();
		this.popupManager = new PopupManager(context);
		
		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		scoreLabelView = new TextView(context);
		mainLayout.addView(scoreLabelView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		
		instructionsLabelView = new TextView(context);
		LinearLayout.LayoutParams instructionsLabelLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		instructionsLabelLayoutParam.gravity = Gravity.CENTER;
		mainLayout.addView(instructionsLabelView, instructionsLabelLayoutParam);
		
		
		final int maxButtons = getGameEngine().getMaxButtons();
		buttonsView = new MemoryGameButtonView[maxButtons];
		
		
		metrics = new DisplayMetrics();
		final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    windowManager.getDefaultDisplay().getMetrics(metrics);
		
		// Square buttons sized to 40% of the shorter screen side. For example, on 720x1280 pixels
		// this gives round(0.40 * 720) = 288 px.
		final int buttonsSize = Math.round(0.40f * Math.min(metrics.widthPixels, metrics.heightPixels));
		final float textSize = 0.40f * context.getResources().getDimension(R.dimen.garleza_soft_keyboard_previewtextsize);
		
		
		LinearLayout horizontalLayout = null;
		
		LinearLayout.LayoutParams buttonsLayoutParams = new LinearLayout.LayoutParams(buttonsSize, buttonsSize);
		buttonsLayoutParams.gravity = Gravity.CENTER;
		// Weight 1 gives the buttons in a row an equal share of the row's width.
		buttonsLayoutParams.weight = 1;
		buttonsLayoutParams.setMargins(5, 5, 5, 5);
		
		// A new horizontal row starts at each even index. Four buttons give two rows of two; five
		// give a last row holding one button.
		for (int i = 0; i < maxButtons; ++i) {
			if ((i % 2) == 0) {
				horizontalLayout = new LinearLayout(context);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
				layoutParams.gravity = Gravity.CENTER;
				horizontalLayout.setLayoutParams(layoutParams);
				
				
				mainLayout.addView(horizontalLayout);
			}
			
			// BUTTON_THEMES is indexed by button, so it needs at least maxButtons entries.
			buttonsView[i] = new MemoryGameButtonView(context, MemoryGameConstants.BUTTON_THEMES[i], textSize);
			
			if (horizontalLayout != null) {
				horizontalLayout.addView(buttonsView[i].getView(), buttonsLayoutParams);
			}
		}
		
		return mainLayout;
	}
	
	
	public View getView() {
		// Built lazily once; later calls return the same container without refreshing it.
		if (viewContainer == null) {
			viewContainer = buildView(context);
			
			updateView();
		}
		
		return viewContainer;
	}
	
	
	/**
	 * Reads buttonsView, which only buildView fills, so call it after getView.
	 */
	public List<View> getNotAdjustedViews() {
		List<View> buttonsRealView = new ArrayList<View>();
		
		for (MemoryGameButtonView buttonView : buttonsView) {
			buttonsRealView.add(buttonView.getView());
		}
		
		return buttonsRealView;
	}
	
	
	public MemoryGameEngine getGameEngine() {
		return gameEngine;
	}
	
	public MemoryGameOptions getOptions() {
		return getGameEngine().getOptions();
	}
	
	public boolean isHiddenMode() {
		return getOptions().isHiddenMode();
	}
	
	public RequestListener getRequestListener() {
		return requestListener;
	}
	
	public void setRequestListener(RequestListener requestListener) {
		this.requestListener = requestListener;
	}
	
	
	public TurnState getCurrentTurnState() {
		return currentTurnState;
	}
	
	public boolean isPlayingSequence() {
		return isPlayingSequence;
	}
	
	protected void setPlayingSequence(boolean isPlayingSequence) {
		// Acts only on a real change. Turning playback off moves the turn to InputSequence;
		// turning it on leaves the turn unchanged.
		if (this.isPlayingSequence != isPlayingSequence) {
			this.isPlayingSequence = isPlayingSequence;
			
			updateView();
			
			if (!isPlayingSequence) {
				setTurnState(TurnState.InputSequence);
			}
		}
	}
	
	
	protected void handleCommand(Command command) {
		if (command != null) {
			switch (command.getType()) {
				case Start:
					// After game over, Start hands the final score to the listener instead of
					// starting a new round.
					if (getGameEngine().isGameFinished()) {
						fireGameFinishedRequest();
					} else {
						switch (getCurrentTurnState()) {
							case TestButtons:
							case InputSequence:
								// Playback starts only while no input has been entered for the
								// current sequence, so Start in the middle of an entry is ignored.
								if (getGameEngine().getUserInputSequence().isEmpty()) {
									setTurnState(TurnState.ListenSequence);
								}
								break;
								
							case ListenSequence:
								//  Ignore the hit
								break;
						}
					}
					break;
					
				case TapButton:
					switch (getCurrentTurnState()) {
						case TestButtons:
						case InputSequence:
							if (command.getFirstArg() != null) {
								// The first argument must be an Integer; PRESS_BUTTON supplies
								// one.
								int buttonIndex = (Integer) command.getFirstArg();
								
								if ((buttonIndex >= 0) && (buttonIndex < getGameEngine().getMaxButtons())) {
									// Both states give sound and visual feedback, but only
									// InputSequence, before game over, passes the tap to the
									// engine.
									pressButton(buttonIndex);
									
									if ((getCurrentTurnState() == TurnState.InputSequence) && (! getGameEngine().isGameFinished())) {
										submitButton(buttonIndex);
									}
								}
								
								
								//  Hidden button sequences shown while testing the buttons
								if (getCurrentTurnState() == TurnState.TestButtons) {
									inputButtonSequence += buttonIndex;
									// Drops the oldest digit, so "012301230" becomes "12301230".
									if (inputButtonSequence.length() > 8) {
										inputButtonSequence = inputButtonSequence.substring(1);
									}
									
									
									// Each match shows a one-second popup and empties the buffer,
									// so the same taps cannot match again at once.
									if (inputButtonSequence.endsWith("00332121")) {
										displayPopup(1000, "Cheats", "enabled !");
										inputButtonSequence = "";
									} else if (inputButtonSequence.endsWith("01320132") || inputButtonSequence.endsWith("02310231")) {
										displayPopup(1000, "@_@");
										inputButtonSequence = "";
									} else if (inputButtonSequence.endsWith("01100011") || inputButtonSequence.endsWith("01000011")) {
										displayPopup(1000, "Corinne");
										inputButtonSequence = "";
									} else if (inputButtonSequence.endsWith("01110100") || inputButtonSequence.endsWith("01010100")) {
										displayPopup(1000, "Garleza");
										inputButtonSequence = "";
									} else if (inputButtonSequence.endsWith("01110011") || inputButtonSequence.endsWith("01010011")) {
										displayPopup(1000, "'S' for 'Hope'");
										inputButtonSequence = "";
									} else if (inputButtonSequence.endsWith("00100100")) {
										displayPopup(1000, "Money", "money", "money !!");
										inputButtonSequence = "";
									}
								}
							}
							break;
							
						case ListenSequence:
							//  Ignore the hit
							break;
					}
					break;
					
				default:
					// No default yet
					break;
			}
		}
	}
	
	
	private void setTurnState(TurnState turnState) {
		// Notifies only on a real change, so repeating a state does not restart playback or repeat
		// speech.
		if (getCurrentTurnState() != turnState) {
			currentTurnState = turnState;
			
			onGameStateChanged(getGameEngine().getCurrentScore(), turnState);
		}
	}
	
	/**
	 * InputSequence speaks the instructions and shows them for three seconds; ListenSequence
	 * starts playback; TestButtons only refreshes the labels below.
	 */
	protected void onGameStateChanged(int score, TurnState turnState) {
		switch (turnState) {
			case InputSequence:
			{
				removePopup();
				
				
				GarlezaLabel instructionsLabel = buildInstructionsLabel();
				fireSpeechRequest(instructionsLabel.getReadLabel());
				
				displayPopup(3000, instructionsLabel.getDisplayLabel());
			}
			break;
			
			case ListenSequence:
			{
				removePopup();
				
				
				playReferenceSequence();
			}
			break;
			
			default:
				// No default yet
				break;
		}
		
		
		//  Update the main score label and the instructions label
		scoreLabelView.setText(buildScoreLabel().getDisplayLabel());
		instructionsLabelView.setText(buildInstructionsLabel().getDisplayLabel());
	}
	
	protected void onGameFinished(int score) {
		if (finalScore == null) {
			// Records the current time, the score and the default nickname.
			finalScore = new MiniGamesScore(System.currentTimeMillis(), score, GlobalSettings.getDefaultNickname(getContext()));
			
			MemoryGameHighScoresManager memoryGameHighScoresManager = new MemoryGameHighScoresManager(getContext());
			memoryGameHighScoresManager.submitScore(getOptions(), finalScore);
		}
		
		updateView();
		
		GarlezaLabel instructionsLabel = buildInstructionsLabel();
		GarlezaLabel scoreLabel = buildScoreLabel();
		
		// Shows the instructions, a blank line and the score for ten seconds. The spoken version
		// follows one second later.
		displayPopup(10000, instructionsLabel, new GarlezaLabel(""), scoreLabel); //$NON-NLS-1$
		delayedRunnableManager.postRunnable(new SpeechRequestRunnable(instructionsLabel.append(GarlezaLabel.Predefined.SpaceSeparator.buildLabel()).append(scoreLabel).getReadLabel()), 1000);
	}
	
	
	public void notifyScreenPaused() {
		// Pending runnables keep running while paused; only the popup is removed.
		removePopup();
	}
	
	public void notifyScreenResumed() {
		updateView();
	}
	
	
	public void release() {
		removePopup();
		// This also returns every button to its unpressed look.
		cancelDelayedRunnable();
	}
	
	
	public String buildCompleteTextToRead() {
		return buildCompleteLabel().getReadLabel();
	}
	
	public String getTextToReadForButton(int buttonIndex) {
		// Buttons are read one-based: index 0 is read as "1".
		return "" + (buttonIndex + 1); //$NON-NLS-1$
	}
	
	
	
	
	
	
	
	
	// ---------- Helpers ----------
	
	
	
	
	public Context getContext() {
		return context;
	}
	
	public Resources getResources() {
		return getContext().getResources();
	}
	
	
	
	public boolean isGameFinished() {
		return getGameEngine().isGameFinished();
	}
	
	
	public void fireCommand(Command action) {
		handleCommand(action);
	}
	
	
	protected void fireSpeechRequest(GarlezaLabel label) {
		fireSpeechRequest(label.getReadLabel());
	}
	
	protected void fireSpeechRequest(String textToRead) {
		if (getRequestListener() != null) {
			getRequestListener().onSpeechRequest(textToRead);
		}
	}
	
	protected void fireSpeechRequestForced(String textToRead) {
		if (getRequestListener() != null) {
			getRequestListener().onSpeechRequestForced(textToRead);
		}
	}
	
	
	protected void fireGameFinishedRequest() {
		if (getRequestListener() != null) {
			getRequestListener().onGameFinished(finalScore, getGameEngine().getMaxButtons());
		}
	}
	
	
	protected MemoryGameButtonView getButton(int buttonIndex) {
		return ((buttonIndex >= 0) && (buttonIndex < buttonsView.length)) ? buttonsView[buttonIndex] : null;
	}
	
	
	/**
	 * Clears any popup, then shows the press unless hidden mode is on. It plays the button's sound
	 * on its own channel (and reads its number when text-to-speech is on), but only with a
	 * listener and a positive sound id. Outside hidden mode, the button is released after 200 ms.
	 */
	protected void pressButton(int buttonIndex) {
		if ((buttonIndex >= 0) && (buttonIndex < buttonsView.length)) {
			removePopup();
			
			if (! isHiddenMode()) { // Optimization for hidden mode
				getButton(buttonIndex).setPressed(true);
			}
			
			if (getRequestListener() != null) {
				final int buttonSoundResId = getButtonSound(buttonIndex);
				final Pair<Float, Float> buttonVolume = getButtonVolume(buttonIndex);
				if (buttonSoundResId > 0) {
					multiChannelSoundPlayer.playSound(getContext(), buttonIndex, buttonSoundResId, buttonVolume.first, buttonVolume.second);
					
					
					if (getOptions().isTextToSpeechMode()) {
						fireSpeechRequestForced(getTextToReadForButton(buttonIndex));
					}
				}
			}
			
			if (! isHiddenMode()) { // Optimization for hidden mode
				postRunnable(new UnpressButtonRunnable(buttonIndex), 200);
			}
		}
	}
	
	protected void unpressButton(int buttonIndex) {
		if ((buttonIndex >= 0) && (buttonIndex < buttonsView.length)) {
			getButton(buttonIndex).setPressed(false);
		}
	}
	
	
	protected void submitButton(int buttonIndex) {
		if ((buttonIndex >= 0) && (buttonIndex < getGameEngine().getMaxButtons())) {
			// Correct with a null new sequence means more taps are expected in the current
			// sequence, so nothing else happens.
			final MemoryGameEngine.InputResult inputResult = getGameEngine().notifyUserInput(buttonIndex);
			
			
			final float dummyEffectsVolume = 0.9f;
			
			
			switch (inputResult) {
				case Incorrect:
					//  Play error sound
					postRunnable(new PlaySoundRunnable(getGameCoreSoundChannel(), MemoryGameConstants.SoundEffects.ERROR, dummyEffectsVolume, dummyEffectsVolume), 200);
					
					onGameFinished(getGameEngine().getCurrentScore());
					break;
					
				case Correct:
					final List<SequenceItem> newSequence = inputResult.getNewSequence();
					
					if (newSequence != null) {
						//  New sequence, replay the reference
						setTurnState(TurnState.ListenSequence);
						
						
						//  Play success sound
						postRunnable(new PlaySoundRunnable(getGameCoreSoundChannel(), MemoryGameConstants.SoundEffects.SUCCESS, dummyEffectsVolume, dummyEffectsVolume), 400);
						displayPopup(3000, getResources().getString(R.string.garleza_minigames_memory_sequence_finished_message));
					}
					break;
			}
		}
	}
	
	protected void playReferenceSequence() {
		if (! isPlayingSequence()) {
			// Clears leftover presses, releases and sounds, so two playbacks never overlap.
			cancelDelayedRunnable();
			
			long totalDelay = 0;
			// The first playback, and any replay of the same length, starts at once; a grown
			// sequence waits one second. For example, from length 3 to 4, the lead-in is 1000 ms.
			if (lastPlayedSequenceLength != 0) {
				if (getGameEngine().getReferenceSequence().size() != lastPlayedSequenceLength) {
					totalDelay = 1000;
				}
			}
			lastPlayedSequenceLength = getGameEngine().getReferenceSequence().size();
			
			
			// Set before scheduling, so a second call during playback is ignored.
			setPlayingSequence(true);
			
			
			for (SequenceItem sequenceItem : getGameEngine().getReducedStartDelayRefSequence()) {
				// Delays add up: lead-in 1000 with item delays 500, 600 and 600 gives presses at
				// 1500, 2100 and 2700 ms.
				totalDelay += sequenceItem.getStartDelay();
				postRunnable(new PressButtonRunnable(sequenceItem.getButtonIndex()), totalDelay);
			}
			
			
			// One second after the last press, the flag clears and input opens.
			postRunnable(new PlayingSequenceFinishedRunnable(), totalDelay + 1000);
		}
	}
	
	
	
	protected void postRunnable(Runnable runnableAction, long delayMillis) {
		if (delayedRunnableManager != null) {
			delayedRunnableManager.postRunnable(runnableAction, delayMillis);
		}
	}
	
	protected void cancelDelayedRunnable() {
		if (delayedRunnableManager != null) {
			delayedRunnableManager.cancelDelayedRunnable();
		}
		
		// Cancelled UnpressButtonRunnables would leave buttons drawn as pressed, so every button
		// is released directly here.
		for (int i = 0; i < getOptions().getMaxButtons(); ++i) {
			unpressButton(i);
		}
	}
	
	
	
	
	protected void displayPopup(long pauseInMillis, GarlezaLabel... labels) {
		if (popupManager != null) {
			popupManager.displayPopup(pauseInMillis, labels);
		}
	}
	
	protected void displayPopup(long pauseInMillis, String... labels) {
		if (popupManager != null) {
			popupManager.displayPopup(pauseInMillis, labels);
		}
	}
	
	protected void removePopup() {
		if (popupManager != null) {
			popupManager.removePopup();
		}
	}
	
	
	
	protected int getGameCoreSoundChannel() {
		// This is the extra channel reserved in the constructor, just after the button channels.
		return getOptions().getMaxButtons();
	}
	
	
	
	
	
	
	
	
	
	
	
	
	
	// ---------- Views ----------
	
	
	
	public void updateView() {
		if (buttonsView != null) {
			GarlezaKeyboardTheme keyboardTheme = GarlezaKeyboardTheme.buildCurrentKeyboardTheme(getContext());
			GarlezaKeyboardTheme.KeyThemeProperties keyThemeProperties = keyboardTheme.getDefaultKeyThemeProperties();
			GarlezaKeyboardTheme.KeyThemeBaseProperties baseThemeProperties = keyThemeProperties.getNeutralStateKeyThemeProperties();
			
			
			final int maxButtons = buttonsView.length;
			for (int i = 0; i < maxButtons; ++i) {
				buttonsView[i].updateTheme(metrics, baseThemeProperties.getTextColor(), baseThemeProperties.getBackgroundColor(), baseThemeProperties.getBackgroundColorTop());
				// Buttons show "X" during playback or after game over, and stay blank while taps
				// are accepted.
				buttonsView[i].setLabel(((! getGameEngine().isGameFinished()) && (! isPlayingSequence())) ? "" : "X"); //$NON-NLS-1$
			}
		}
		
		
		if (scoreLabelView != null) {
			scoreLabelView.setText(buildScoreLabel().getDisplayLabel());
		}
		
		if (instructionsLabelView != null) {
			// Hidden after game over, where the popup shows the result instead.
			instructionsLabelView.setVisibility(getGameEngine().isGameFinished() ? View.INVISIBLE : View.VISIBLE);
			instructionsLabelView.setText(buildInstructionsLabel().getDisplayLabel());
		}
	}
	
	
	
	
	protected GarlezaLabel buildScoreLabel() {
		return MemoryGameLabelFactory.buildScoreLabel(getGameEngine(), getContext());
	}
	
	protected GarlezaLabel buildInstructionsLabel() {
		return MemoryGameLabelFactory.buildInstructionsLabel(getGameEngine(), getCurrentTurnState(), getContext());
	}
	
	
	protected GarlezaLabel buildCompleteLabel() {
		return MemoryGameLabelFactory.buildCompleteLabel(getGameEngine(), getCurrentTurnState(), getContext());
	}
}
