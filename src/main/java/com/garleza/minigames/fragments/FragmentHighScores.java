/*
 * Lists the high scores for one set of game options. Each row's tag holds its score object, and
 * the row id is its rank index. When a just-played score is given, the cursor moves to its rank.
 * If no default nickname has ever been stored, the nickname editor opens for that score. The menu
 * key opens FragmentHighScoresMenu. From that menu's options entry, a 421 or memory-game option
 * picker can rebuild this list for other options through the inner listeners.
 */
package com.garleza.minigames.fragments;

import android.content.Context;
import android.os.Bundle;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.minigames.AbstractGameOptions;
import com.garleza.minigames.AbstractHighScoresManager;
import com.garleza.minigames.GlobalSettings;
import com.garleza.minigames.MiniGamesScore;
import com.garleza.minigames.R;
import com.garleza.minigames.dice421.Dice421HighScoresManager;
import com.garleza.minigames.dice421.Dice421Options;
import com.garleza.minigames.dice421.fragments.FragmentChooseMaxTurns;
import com.garleza.minigames.memory.MemoryGameConstants;
import com.garleza.minigames.memory.MemoryGameHighScoresManager;
import com.garleza.minigames.memory.MemoryGameOptions;
import com.garleza.minigames.memory.fragments.FragmentMemoryCustomGame;
import com.garleza.minigames.ui.ScoreLabelBuilder;
import com.garleza.ui.list.FragmentList;
import com.garleza.ui.list.items.ListItem;
import com.garleza.ui.list.items.ListItems;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FragmentHighScores extends FragmentList {
	protected AbstractHighScoresManager highScoresManager = null;
	protected AbstractGameOptions gameOptions = null;
	/**
	 * This is the score just achieved, or null when the list was opened only to browse.
	 */
	protected MiniGamesScore currentScore = null;

	public FragmentHighScores() {
		super();
	}
	
	public FragmentHighScores(Context context, AbstractHighScoresManager highScoresManager, AbstractGameOptions gameOptions, MiniGamesScore currentScore) {
		// Passes -1 instead of a title resource. The title is set later in onCreate from the game
		// options.
		super(context, -1, buildListItems(highScoresManager, gameOptions, currentScore));
		
		this.highScoresManager = highScoresManager;
		this.gameOptions = gameOptions;
		this.currentScore = currentScore;
	}

	public FragmentHighScores(Context context, AbstractHighScoresManager highScoresManager, AbstractGameOptions gameOptions) {
		this(context, highScoresManager, gameOptions, null);
	}
	
	/**
	 * Returns an empty list when the manager or options are missing or invalid, or when no high
	 * scores come back. Each ScoreLabelBuilder receives the current score so it can compare that
	 * row with it.
	 */
	private static ListItems buildListItems(AbstractHighScoresManager highScoresManager, AbstractGameOptions gameOptions, MiniGamesScore currentScore) {
		ArrayList<ListItem> listItems = new ArrayList<ListItem>();
		ArrayList<MiniGamesScore> highScores;
		
		if(highScoresManager != null && gameOptions != null && !highScoresManager.isInvalidOptions(gameOptions)) {
			highScores = highScoresManager.getHighScores(gameOptions);
			
			if(highScores != null) {
				int n = highScores.size();
				
				for(int i = 0; i < n; i++) {
					MiniGamesScore score = highScores.get(i);
					ScoreLabelBuilder scoreLabelBuilder = new ScoreLabelBuilder(i, score, currentScore);

					// The list position i serves as the item id. For example, the third score gets
					// id 2, which is what getScoreRank is compared against.
					ListItem listItem = new ListItem(i, scoreLabelBuilder);
					listItem.setTag(score);
					
					listItems.add(listItem);
				}
			}
		}
		
		return new ListItems(listItems);
	}
	
	public static FragmentHighScores createInstance(Context context, AbstractHighScoresManager highScoresManager, AbstractGameOptions gameOptions) {
		return new FragmentHighScores(context, highScoresManager, gameOptions);
	}
	
	public static FragmentHighScores createInstance(Context context, AbstractHighScoresManager highScoresManager, AbstractGameOptions gameOptions, MiniGamesScore currentScore) {
		return new FragmentHighScores(context, highScoresManager, gameOptions, currentScore);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int currentScoreIndex;
		
		if(currentScore != null) {
			currentScoreIndex = highScoresManager.getScoreRank(gameOptions, currentScore);
			
			// A rank of -1 means the current score is not in the list, so the cursor stays where
			// it is.
			if(currentScoreIndex > -1) {
				setIndexCursor(currentScoreIndex);
			}
		}
		
		setTitle(gameOptions.buildTitleLabel(this.parent), false);
		
		String defaultNickname = GlobalSettings.getDefaultNickname(this.parent);
		
		// This automatic prompt needs both no stored default nickname and a current score. It
		// matches rows with equals and stops at the first match, so at most one editor is opened.
		if(defaultNickname == null && currentScore != null) {
			List<ListItem> displayedListItems = getAdapter().getListItems();
			
			Iterator<ListItem> iLI = displayedListItems.iterator();
			
			while(iLI.hasNext()) {
				ListItem listItem = iLI.next();
				
				if(currentScore.equals(listItem.getTag())) {
					launchContextualMenuScreen(FragmentEditNickname.createInstance(this.highScoresManager, this.gameOptions, (MiniGamesScore) listItem.getTag()));
				
					break;
				}
			}
		}
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum anEvent) {
		switch(anEvent) {
		case YES:
			// YES acts as going back, as in FragmentDisplayText.
			super.handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.NO);
			break;
		case MENU:
			// The superclass handles MENU first, then the menu for the cursor row is launched.
			super.handleKeyEvent(anEvent);
			
			FragmentScreen voxMenuScreen = getCompleteMenuScreen(getIndexCursor());
			
			if(voxMenuScreen != null) {
				launchContextualMenuScreen(voxMenuScreen);
			}
			
			break;
		default:
			super.handleKeyEvent(anEvent);
		}
	}
	
	/**
	 * getScore gives null when no row or score exists at the index. In that case the menu leaves
	 * out its edit-nickname entry.
	 */
	public FragmentScreen getCompleteMenuScreen(int index) {
		FragmentScreen customGameOptionsScreen = getGameOptionsScreen(); 
		MiniGamesScore score = getScore(index);
		
		return new FragmentHighScoresMenu(this.parent, customGameOptionsScreen, this.highScoresManager, this.gameOptions, score);

	}
	
	@Override
	public FragmentScreen getGlobalMenuScreen() {
		return getCompleteMenuScreen(-1);
	}
	
	protected FragmentScreen getGameOptionsScreen() {
		FragmentScreen gameOptionsScreen = null;
		
		// Compares exact classes, so a subclass of either manager gets no options screen and its
		// menu shows no game-options entry.
		if(this.highScoresManager.getClass() == Dice421HighScoresManager.class) {
			gameOptionsScreen = FragmentChooseMaxTurns.createInstance(R.array.garleza_minigames_421_highscores_otheroptions_title_array, new LaunchDice421HighScoresListener());
		}
		else if(this.highScoresManager.getClass() == MemoryGameHighScoresManager.class) {
			gameOptionsScreen = new FragmentMemoryCustomGame(this.parent, R.array.garleza_minigames_memory_highscores_otheroptions_title_array, new LaunchMemoryGameHighScoresListener());
		}
		
		return gameOptionsScreen;
	}
	
	@Override
	public FragmentScreen getContextualMenuScreen(int anIndex) {
		MiniGamesScore score = getScore(anIndex);
		
		if(score != null) {
			// This can still be null when the options are invalid.
			return FragmentEditNickname.createInstance(this.highScoresManager, this.gameOptions, score);
		}
		
		return null;
	}
	
	public MiniGamesScore getScore(int anIndex) {
		ListItem listItem = getAdapter().getListItem(anIndex);
		
		// Only tags that are MiniGamesScore instances count; any other tag gives null.
		if(listItem != null && listItem.getTag() != null && listItem.getTag() instanceof MiniGamesScore) {
			return (MiniGamesScore) listItem.getTag();
		}
		
		return null;
	}

	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
		return new FragmentKeyboard.NavigationKeyboardBuilder()
		.addKey(FragmentKeyboard.KeyboardEventEnum.INFOS)
		.addKey(FragmentKeyboard.KeyboardEventEnum.GLOBAL_MENU)
		.buildAsList();
	}

	private class LaunchDice421HighScoresListener implements FragmentChooseMaxTurns.OnMaxTurnsSelectedListener {

		@Override
		public void onMaxTurnsSelected(int maxTurns) {
			// Finishes the current fragment twice, then launches a new high-scores list for the
			// chosen turn count.
			FragmentHighScores.this.parent.finishCurrentFragment();
			FragmentHighScores.this.parent.finishCurrentFragment();
			
			FragmentHighScores.this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentHighScores.createInstance(FragmentHighScores.this.parent, FragmentHighScores.this.highScoresManager, new Dice421Options(maxTurns)), true);
		}
		
	}

	private class LaunchMemoryGameHighScoresListener implements FragmentMemoryCustomGame.OnCustomGameModeSelectedListener {

		@Override
		public void onCustomGameModeSelected(boolean hasSpeech, boolean isHidden) {
			FragmentHighScores.this.parent.finishCurrentFragment();
			FragmentHighScores.this.parent.finishCurrentFragment();
			
			// The first MemoryGameOptions argument is always 4 and the button sounds are always
			// Default. Only the speech and hidden choices come from the picker.
			FragmentHighScores.this.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentHighScores.createInstance(FragmentHighScores.this.parent, FragmentHighScores.this.highScoresManager, new MemoryGameOptions(4, hasSpeech, isHidden, MemoryGameConstants.ButtonSounds.Default)), true);
		}
		
	}

}
