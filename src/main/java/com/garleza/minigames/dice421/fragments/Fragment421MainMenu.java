/*
 * Shows the 421 main menu as a list and dispatches clicks. The list comes from the Menu421ListItem
 * enum in declaration order. Each ListItem's id is the enum entry's string resource id, and a
 * click is mapped back to its entry by comparing that id. Entries start a quick game, open the
 * max-turn chooser for a custom game, or show high scores, rules, combinations, commands or
 * settings. The Commands entry is visible only in blind mode.
 */
package com.garleza.minigames.dice421.fragments;

import android.content.Context;

import com.garleza.SkeletonActivity;
import com.garleza.minigames.R;
import com.garleza.minigames.dice421.Dice421HighScoresManager;
import com.garleza.minigames.dice421.Dice421Options;
import com.garleza.minigames.fragments.FragmentDisplayText;
import com.garleza.minigames.fragments.FragmentHighScores;
import com.garleza.providers.ParametersInstance;
import com.garleza.ui.list.FragmentListMenuAbstract;
import com.garleza.ui.list.FragmentTextAsList;
import com.garleza.ui.list.items.LabelBuilderStringResource;
import com.garleza.ui.list.items.ListItem;
import com.garleza.ui.list.items.ListItems;
import com.garleza.ui.list.items.VisibleStateBuilder;

import java.util.ArrayList;

public class Fragment421MainMenu extends FragmentListMenuAbstract
{
	/**
	 * Leaves the title and items unset; only the Context constructor supplies them.
	 */
	public Fragment421MainMenu()
	{
		super();
	}

	public Fragment421MainMenu(Context context)
	{
		// The item order on screen follows the declaration order of Menu421ListItem.
		super(
				context,
				R.array.garleza_minigames_421_menu_title_array,
				Menu421ListItem.buildListItems());
	}

	@Override
	public void onListItemClicked(ListItem listItem)
	{
		// Check menu item
		Menu421ListItem dice421ListItem = Menu421ListItem.getFromListItem(listItem);
		if (dice421ListItem != null)
		{
			// Handle click
			switch (dice421ListItem)
			{
				case QuickPlay:
					// Quick play
					launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, Fragment421Game.createInstance(), true);
					break;

				case CustomGame:
					// Custom game
					launchContextualMenuScreen(FragmentChooseMaxTurns.createInstance(
							R.array.garleza_minigames_custom_game_title_array,
							new LaunchCustomGameListener()));
					break;

				case HighScores:
					// High scores
					launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
							FragmentHighScores.createInstance(
									parent,
									new Dice421HighScoresManager(parent),
									new Dice421Options()),
									true);
					break;

				case Rules:
					// Display rules
					launchContextualMenuScreen(new FragmentDisplayText(
							R.array.garleza_minigames_rules_title_array,
							getString(R.string.garleza_minigames_421_rules_message)));
					break;

				case Combinations:
					// Display combinations
					launchContextualMenuScreen(FragmentTextAsList.createInstance(
							parent,
							R.array.garleza_minigames_combinations_title_array,
							R.string.garleza_minigames_421_combinations_message));
					break;

				case Commands:
					// Display commands
					launchContextualMenuScreen(new FragmentDisplayText(
							R.array.garleza_minigames_commands_title_array,
							getString(R.string.garleza_minigames_421_commands_message)));
					break;

				case Settings:
					// Settings
					launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new Fragment421Settings(parent), true);
					break;

				default:
					break;
			}
		}
	}

	/**
	 * resId is both the label resource and the list item id. Two entries sharing one resource
	 * would be indistinguishable, and getFromListItem would return the first.
	 */
	private enum Menu421ListItem
	{
		QuickPlay(R.string.garleza_minigames_menu_quickplay),
		CustomGame(R.string.garleza_minigames_menu_customgame),
		HighScores(R.string.garleza_minigames_menu_highscores),
		Rules(R.string.garleza_minigames_menu_rules),
		Combinations(R.string.garleza_minigames_menu_combinations),
		/**
		 * The only entry with a visibility rule, shown just when the blind-mode parameter is set.
		 */
		Commands(R.string.garleza_minigames_menu_commands, new VoxExclusiveListItem()),
		Settings(R.string.garleza_minigames_menu_settings);

		protected int resId = 0;
		protected VisibleStateBuilder visibleStateBuilder = null;

		Menu421ListItem(int resId)
		{
			this(resId, null);
		}

		Menu421ListItem(int resId, VisibleStateBuilder visibleStateBuilder)
		{
			this.resId = resId;
			this.visibleStateBuilder = visibleStateBuilder;
		}

		public ListItem buildListItem()
		{
			ListItem item = new ListItem(
					resId,
					new LabelBuilderStringResource(resId),
					visibleStateBuilder);

			return item;
		}

		/**
		 * One ListItem per enum value, in values() order.
		 */
		public static ListItems buildListItems()
		{
			ArrayList<ListItem> listItems = new ArrayList<>();
			for (Menu421ListItem menu421ListItem : values())
			{
				listItems.add(menu421ListItem.buildListItem());
			}

			return new ListItems(listItems);
		}

		/**
		 * Linear scan by id. It returns null for a null item or an unknown id, and
		 * onListItemClicked then does nothing.
		 */
		public static Menu421ListItem getFromListItem(ListItem listItem)
		{
			Menu421ListItem item = null;
			if (listItem != null)
			{
				for (Menu421ListItem menu421ListItem : values())
				{
					if (menu421ListItem.resId == listItem.getId())
					{
						item = menu421ListItem;
						break;
					}
				}
			}
			return item;
		}
	}

	/**
	 * Visibility follows the blind-mode parameter, checked against the context given at the time
	 * it is asked.
	 */
	private static class VoxExclusiveListItem implements VisibleStateBuilder
	{
		@Override
		public boolean isVisible(Context context)
		{
			return ParametersInstance.BLIND_MODE(context);
		}
	}

	/**
	 * An inner, non-static class, so it can launch the game through this menu's launchNewFragment.
	 */
	private class LaunchCustomGameListener implements FragmentChooseMaxTurns.OnMaxTurnsSelectedListener
	{
		@Override
		public void onMaxTurnsSelected(int maxTurns)
		{
			// Start game
			launchNewFragment(
					SkeletonActivity.FragmentScreenType.SCREEN,
					Fragment421Game.createInstance(maxTurns),
					true);
		}
	}
}
