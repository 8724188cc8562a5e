/*
 * Hosts a memory game round by choosing a zoom UI or a vox UI in onCreate and forwarding lifecycle
 * events and key commands to it. The UI reports back through RequestListener: onGameFinished ranks
 * the score and may open the high-scores screen, and onSpeechRequestForced reads text aloud. Game
 * options come from the mode flags, the constant 4 and the button-sound set saved in
 * MemoryGameSettings. NO during play opens an exit confirmation instead of reaching the base
 * handler.
 */
package com.garleza.minigames.memory.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.garleza.SkeletonActivity.FragmentScreenType;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.keyboard.FragmentKeyboard.NavigationKeyboard;
import com.garleza.display.keyboard.FragmentKeyboard.NavigationKeyboardBuilder;
import com.garleza.display.screen.scroll.FragmentScreenMultiContent;
import com.garleza.minigames.MiniGamesScore;
import com.garleza.minigames.fragments.FragmentConfirmExitGame;
import com.garleza.minigames.fragments.FragmentHighScores;
import com.garleza.minigames.memory.MemoryGameConstants.ButtonSounds;
import com.garleza.minigames.memory.MemoryGameHighScoresManager;
import com.garleza.minigames.memory.MemoryGameOptions;
import com.garleza.minigames.memory.MemoryGameSettings;
import com.garleza.minigames.memory.ui.MemoryGameCommonUi;
import com.garleza.minigames.memory.ui.MemoryGameCommonUi.Command;
import com.garleza.minigames.memory.ui.MemoryGameVoxUi;
import com.garleza.minigames.memory.ui.MemoryGameZoomUi;
import com.garleza.minigames.memory.ui.RequestListener;

import java.util.List;

public class FragmentMemoryGame extends FragmentScreenMultiContent implements RequestListener {
	protected MemoryGameCommonUi memoryGameUi = null;

	protected MemoryGameOptions memoryGameOptions = null;

	public FragmentMemoryGame() {
		super();
	}

	public FragmentMemoryGame(MemoryGameOptions memoryGameOptions) {
		super(-2);
		this.memoryGameOptions = memoryGameOptions;
	}

	public static FragmentMemoryGame createInstance(Context context) {
		// Quick play uses the normal mode, with both text-to-speech and hidden turned off.
		return createInstance(context, false, false);
	}

	public static FragmentMemoryGame createInstance(Context context, boolean isTextToSpeechMode, boolean isHiddenMode) {
		ButtonSounds buttonSounds = MemoryGameSettings.getSelectedButtonSounds(context);
		return new FragmentMemoryGame(new MemoryGameOptions(4, isTextToSpeechMode, isHiddenMode, buttonSounds));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The UI is assigned before the base onCreate runs, so buildView and the other overrides
		// find it already set.
		if (isZoomInterface()) {
			memoryGameUi = new MemoryGameZoomUi(parent, this, memoryGameOptions);
		} else {
			memoryGameUi = new MemoryGameVoxUi(parent, this, memoryGameOptions);
		}

		super.onCreate(savedInstanceState);

		// Automatic TTS content building is switched off here, leaving getTextToSpeechContent to
		// supply the UI's text.
		setTtsContentAutoBuildEnabled(false);
	}

	@Override
	public View buildView() {
		View mainView = memoryGameUi.getView();

		// The views the UI reports are registered as views that must not be adjusted before the
		// root view is returned.
		setNotAdjustedViews(memoryGameUi.getNotAdjustedViews());

		return mainView;
	}

	@Override
	public void onPause() {
		memoryGameUi.notifyScreenPaused();

		super.onPause();
	}

	@Override
	public void onResume() {
		memoryGameUi.notifyScreenResumed();

		super.onResume();
	}

	@Override
	public void onDestroy() {
		memoryGameUi.release();

		super.onDestroy();
	}

	@Override
	public void handleKeyEvent(KeyboardEventEnum keyboardEventEnum) {
		// NO during a game vibrates and asks to confirm leaving; once the game is over, NO falls
		// through to the base handler like any other key.
		if ((keyboardEventEnum == KeyboardEventEnum.NO) && !memoryGameUi.isGameFinished()) {
			vibrate();
			launchContextualMenuScreen(FragmentConfirmExitGame.createInstance(parent));
		} else {
			super.handleKeyEvent(keyboardEventEnum);

			switch (keyboardEventEnum) {
				case YES:
					memoryGameUi.fireCommand(Command.START);
					break;

				case UP:
				case DOWN:
				case ONE:
				case TWO:
				case THREE:
				case FOUR:
				case FIVE:
				case SIX:
				case SEVEN:
				case EIGHT:
				case NINE:
				case ZERO:
					// Arrow and digit keys are wrapped in a Command so the UI can interpret them
					// itself.
					memoryGameUi.fireCommand(new Command(keyboardEventEnum));
					break;

				default:
					break;
			}
		}
	}

	@Override
	public void onGameFinished(MiniGamesScore score, int finalLevel) {
		MemoryGameHighScoresManager memoryGameHighScoresManager = new MemoryGameHighScoresManager(parent);
		int scoreRank = memoryGameHighScoresManager.getScoreRank(memoryGameOptions, score);

		// The game screen closes first, and only a rank above -1 opens the high-scores screen in
		// its place.
		parent.finishCurrentFragment();
		if (scoreRank > -1) {
			launchNewFragment(FragmentScreenType.SCREEN, FragmentHighScores.createInstance(parent, memoryGameHighScoresManager, memoryGameOptions, score), true);
		}
	}

	public boolean isZoomInterface() {
		// Zoom applies only when blind mode is off and the zoom keyboard mode is non-zero;
		// otherwise the vox UI is used.
		return !parent.isBlindMode && (getZoomKeyboardMode() != 0);
	}

	@Override
	public void onSpeechRequestForced(String textToRead) {
		launchAudioTask(52, textToRead, Boolean.TRUE, Boolean.FALSE, Boolean.TRUE);
	}

	@Override
	protected String getTextToSpeechContent() {
		return memoryGameUi.buildCompleteTextToRead();
	}

	@Override
	protected float getTextSizeAdjustRatio() {
		// The vox UI halves the text size ratio, while zoom keeps the base value.
		return (isZoomInterface() ? super.getTextSizeAdjustRatio() : 0.5f);
	}

	@Override
	public List<NavigationKeyboard> getNavigationKeyboardTypes() {
		return new NavigationKeyboardBuilder().addKey(KeyboardEventEnum.YES).buildAsList();
	}

	@Override
	public boolean isHideKeyboardOnScrollEnabled() {
		return false;
	}
}
