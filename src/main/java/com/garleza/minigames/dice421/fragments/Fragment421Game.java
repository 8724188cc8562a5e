/*
 * Runs one game of 421 dice on screen. onCreate records the game's max-turn count as the last one
 * used, then picks the UI: Dice421ZoomUi when not in blind mode and the zoom keyboard mode is
 * nonzero, otherwise Dice421VoxUi. That UI then supplies the view and the spoken text, and it
 * receives key presses as Command objects. It calls back through RequestListener to speak text,
 * play sounds and report the end of the game. dice421Ui is assigned before super.onCreate, and the
 * lifecycle, view and speech methods dereference it directly, so they depend on onCreate having
 * run first.
 */
package com.garleza.minigames.dice421.fragments;

import android.os.Bundle;
import android.view.View;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenMultiContent;
import com.garleza.minigames.MiniGamesScore;
import com.garleza.minigames.dice421.Dice421Constants;
import com.garleza.minigames.dice421.Dice421HighScoresManager;
import com.garleza.minigames.dice421.Dice421Options;
import com.garleza.minigames.dice421.Dice421Settings;
import com.garleza.minigames.dice421.ui.AbstractDice421Ui;
import com.garleza.minigames.dice421.ui.Dice421VoxUi;
import com.garleza.minigames.dice421.ui.Dice421ZoomUi;
import com.garleza.minigames.dice421.ui.RequestListener;
import com.garleza.minigames.fragments.FragmentConfirmExitGame;
import com.garleza.minigames.fragments.FragmentHighScores;

import java.util.List;

public class Fragment421Game extends FragmentScreenMultiContent implements RequestListener
{
	/**
	 * Chosen in onCreate and cleared in onDestroy, so nothing may touch it after destruction.
	 */
	protected AbstractDice421Ui dice421Ui = null;
	/**
	 * Built by the constructor and handed to the UI. Its max turns are also stored as the last
	 * used value in onCreate.
	 */
	protected Dice421Options options = null;

	public Fragment421Game()
	{
		super();

		options = new Dice421Options();
	}

	/**
	 * Used by both createInstance overloads, which is how the menu and the custom-game chooser
	 * start a game.
	 */
	public Fragment421Game(int maxTurns)
	{
		super(-2);

		options = new Dice421Options(maxTurns);
	}

	public static Fragment421Game createInstance()
	{
		return createInstance(Dice421Constants.MaxTurns.DEFAULT);
	}

	public static Fragment421Game createInstance(int maxTurns)
	{
		Fragment421Game fragment = new Fragment421Game(maxTurns);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Keep track of the last max turns used
		Dice421Settings.setLastUsedMaxTurns(parent, options.getMaxTurns());

		// UI
		if (isZoomInterface())
		{
			// The zoom UI is used only when isZoomInterface holds. In blind mode the vox UI is
			// always chosen, whatever the keyboard mode.
			dice421Ui = new Dice421ZoomUi(parent, this, options);
		}
		else
		{
			dice421Ui = new Dice421VoxUi(parent, this, options);
		}

		// The UI must exist before this call in case the superclass setup reaches buildView or
		// getTextToSpeechContent.
		super.onCreate(savedInstanceState);

		// Spoken content is not built automatically. It comes from getTextToSpeechContent, which
		// asks the UI for its complete text.
		setTtsContentAutoBuildEnabled(false);
	}

	@Override
	public void onResume()
	{
		dice421Ui.notifyScreenResumed();
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		// The UI is told the screen is paused before the reference is dropped and the superclass
		// tears down.
		dice421Ui.notifyScreenPaused();
		dice421Ui = null;
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		dice421Ui.notifyScreenPaused();
		super.onPause();
	}

	@Override
	public View buildView()
	{
		return dice421Ui.getView();
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEventEnum)
	{
		// Check game finished
		if ((keyboardEventEnum == FragmentKeyboard.KeyboardEventEnum.NO) && !dice421Ui.isGameFinished())
		{
			// Ask confirmation
			vibrate();
			// NO during a running game asks for exit confirmation and skips default handling. Once
			// the game is finished, NO falls through to the default handling in the else branch.
			launchContextualMenuScreen(FragmentConfirmExitGame.createInstance(parent));
		}
		else
		{
			// Default handling
			super.handleKeyEvent(keyboardEventEnum);

			// Handle event
			switch (keyboardEventEnum)
			{
				// In the zoom UI, YES always means roll the dice. In the vox UI, the raw key is
				// wrapped so the UI decides its meaning.
				case YES:
					if (isZoomInterface())
					{
						dice421Ui.fireCommand(AbstractDice421Ui.Command.ROLL_DICES);
					}
					else
					{
						dice421Ui.fireCommand(new AbstractDice421Ui.Command(keyboardEventEnum));
					}
					break;

				// These keys go to the UI unchanged. Every other key gets only the default
				// handling above.
				case UP:
				case DOWN:
				case ZERO:
				case ONE:
				case TWO:
				case THREE:
				case FIVE:
					dice421Ui.fireCommand(new AbstractDice421Ui.Command(keyboardEventEnum));
					break;

				default:
					break;
			}
		}
	}

	@Override
	public void onSpeechRequest(String textToRead)
	{
		super.onSpeechRequest(textToRead);

		// Launch vox
		launchAudioTask(52, textToRead);
	}

	@Override
	public void onGameFinished(MiniGamesScore finalScore, Dice421Options playedGameOptions)
	{
		// Check highscore
		Dice421HighScoresManager dice421HighScoresManager = new Dice421HighScoresManager(parent);
		// A rank above -1 means the score earns a place in the high-score table. With -1, only the
		// game screen is closed.
		int scoreIndex = dice421HighScoresManager.getScoreRank(playedGameOptions, finalScore);

		// Close the game screen
		parent.finishCurrentFragment();

		// Display high score if needed
		if (scoreIndex > -1)
		{
			// The game screen is already finished at this point, so the high-score screen opens in
			// its place with the final score.
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
					FragmentHighScores.createInstance(
							parent,
							dice421HighScoresManager,
							playedGameOptions,
							finalScore),
							true);
		}
	}

	@Override
	public void onPlaySoundRequest(int soundResourceId, float leftVolume, float rightVolume)
	{
		parent.playSound(soundResourceId, leftVolume, rightVolume);
	}

	public boolean isZoomInterface()
	{
		// Example: blind mode with zoom mode 1 gives false, and sighted mode with zoom mode 0 also
		// gives false.
		return !parent.isBlindMode && (getZoomKeyboardMode() != 0);
	}

	@Override
	protected String getTextToSpeechContent()
	{
		return dice421Ui.buildCompleteTextToRead();
	}

	@Override
	protected float getTextSizeAdjustRatio()
	{
		float ratio;
		if(isZoomInterface())
		{
			ratio = super.getTextSizeAdjustRatio();
		}
		else
		{
			// The vox UI uses a fixed half-size ratio instead of the inherited adjustment.
			ratio = 0.5f;
		}
		return ratio;
	}

	@Override
	public boolean isHideKeyboardOnScrollEnabled()
	{
		return false;
	}

	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes()
	{
		// Offers a single YES navigation key; its label string is passed as is.
		return new FragmentKeyboard.NavigationKeyboardBuilder()
		.addKey(FragmentKeyboard.KeyboardEventEnum.YES, "\ue040")
		.buildAsList();
	}
}
