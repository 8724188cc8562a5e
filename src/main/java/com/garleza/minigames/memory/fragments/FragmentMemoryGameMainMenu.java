/*
 * Serves as the memory game's main menu with six entries built from a private enum, each using a
 * string resource id as both its label and its item id. A click maps back to its entry and either
 * launches a screen or opens a contextual menu. Quick play starts a default game. Custom game
 * opens the mode menu, and LaunchCustomGameListener then starts a game with the chosen flags. High
 * scores opens with default MemoryGameOptions. Rules and commands show fixed text, and settings
 * opens FragmentMemorySettings.
 */
package com.garleza.minigames.memory.fragments;

import android.content.Context;

import com.garleza.SkeletonActivity.FragmentScreenType;
import com.garleza.minigames.R;
import com.garleza.minigames.fragments.FragmentDisplayText;
import com.garleza.minigames.fragments.FragmentHighScores;
import com.garleza.minigames.memory.MemoryGameHighScoresManager;
import com.garleza.minigames.memory.MemoryGameOptions;
import com.garleza.ui.list.FragmentListMenuAbstract;
import com.garleza.ui.list.items.LabelBuilderStringResource;
import com.garleza.ui.list.items.ListItem;
import com.garleza.ui.list.items.ListItems;
import com.garleza.ui.list.items.VisibleStateBuilder;
import com.garleza.ui.list.items.VoxExclusiveListItem;

import java.util.ArrayList;

public class FragmentMemoryGameMainMenu extends FragmentListMenuAbstract {
	public FragmentMemoryGameMainMenu() {
		super();
	}

	public FragmentMemoryGameMainMenu(Context context) {
		super(context, R.array.garleza_minigames_memory_menu_title_array, MenuMemoryGameListItem.buildListItems());
	}

	@Override
	public void onListItemClicked(ListItem listItem) {
		MenuMemoryGameListItem menuMemoryGameListItem = MenuMemoryGameListItem.getFromListItem(listItem);
		if (menuMemoryGameListItem != null) {
			switch (menuMemoryGameListItem) {
				case QuickPlay:
					launchNewFragment(FragmentScreenType.SCREEN, FragmentMemoryGame.createInstance(parent), true);
					break;

				case CustomGame:
					// The listener starts the game once a mode is picked, so this menu does not
					// need to wait for a result.
					launchContextualMenuScreen(new FragmentMemoryCustomGame(parent, R.array.garleza_minigames_custom_game_title_array, new LaunchCustomGameListener()));
					break;

				case HighScores:
					// Default-constructed options are passed here because no game has been
					// configured yet.
					launchNewFragment(FragmentScreenType.SCREEN, FragmentHighScores.createInstance(parent, new MemoryGameHighScoresManager(parent), new MemoryGameOptions()), true);
					break;

				case Rules:
					launchContextualMenuScreen(new FragmentDisplayText(R.array.garleza_minigames_rules_title_array, getString(R.string.garleza_minigames_memory_rules_message)));
					break;

				case Commands:
					launchContextualMenuScreen(new FragmentDisplayText(R.array.garleza_minigames_commands_title_array, getString(R.string.garleza_minigames_memory_commands_message)));
					break;

				case Settings:
					launchNewFragment(FragmentScreenType.SCREEN, new FragmentMemorySettings(parent), true);
					break;

				default:
					break;
			}
		}
	}

	private enum MenuMemoryGameListItem {
		QuickPlay(R.string.garleza_minigames_menu_quickplay),
		CustomGame(R.string.garleza_minigames_menu_customgame),
		HighScores(R.string.garleza_minigames_menu_highscores),
		Rules(R.string.garleza_minigames_menu_rules),
		/**
		 * Only Commands carries a visibility builder; the other entries pass none.
		 */
		Commands(R.string.garleza_minigames_menu_commands, new VoxExclusiveListItem()),
		Settings(R.string.garleza_minigames_menu_settings);

		protected int resId = 0;
		protected VisibleStateBuilder visibleStateBuilder = null;

		private MenuMemoryGameListItem(int resId, VisibleStateBuilder visibleStateBuilder) {
			this.resId = resId;
			this.visibleStateBuilder = visibleStateBuilder;
		}

		private MenuMemoryGameListItem(int resId) {
			this(resId, null);
		}

		public ListItem buildListItem() {
			return new ListItem(resId, new LabelBuilderStringResource(resId), visibleStateBuilder);
		}

		public static ListItems buildListItems() {
			ArrayList<ListItem> listItems = new ArrayList<>();

			for (MenuMemoryGameListItem menuListItem : MenuMemoryGameListItem.values()) {
				listItems.add(menuListItem.buildListItem());
			}

			return new ListItems(listItems);
		}

		public static MenuMemoryGameListItem getFromListItem(ListItem listItem) {

			if (listItem != null) {
				for (MenuMemoryGameListItem menuMemoryItem : MenuMemoryGameListItem.values()) {

					// Matching is by resource id, so two entries with the same string resource
					// could not be told apart.
					if (menuMemoryItem.resId == listItem.getId()) {
						return menuMemoryItem;
					}
				}
			}

			return null;
		}
	}

	/**
	 * As an inner class it reaches this menu's parent and launchNewFragment to open the game with
	 * the chosen flags.
	 */
	private class LaunchCustomGameListener implements FragmentMemoryCustomGame.OnCustomGameModeSelectedListener {

		@Override
		public void onCustomGameModeSelected(boolean isTextToSpeechMode, boolean isHiddenMode) {
			launchNewFragment(FragmentScreenType.SCREEN, FragmentMemoryGame.createInstance(parent, isTextToSpeechMode, isHiddenMode), true);
		}
	}

}
