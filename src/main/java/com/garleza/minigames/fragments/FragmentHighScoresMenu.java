/*
 * A menu opened from the high-scores list with up to three entries. Edit nickname appears only
 * when a score row was picked. Online ranking is always listed. Game options appears only when a
 * custom options screen was supplied. Clicks dispatch on the item ids 0, 1 and 2 that
 * buildListItems assigns.
 */
package com.garleza.minigames.fragments;

import android.content.Context;
import android.os.Bundle;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.minigames.AbstractGameOptions;
import com.garleza.minigames.AbstractHighScoresManager;
import com.garleza.minigames.MiniGamesScore;
import com.garleza.minigames.R;
import com.garleza.minigames.utils.GarlezaLabel;
import com.garleza.ui.list.FragmentListMenuAbstract;
import com.garleza.ui.list.items.LabelBuilder;
import com.garleza.ui.list.items.LabelBuilderConstant;
import com.garleza.ui.list.items.LabelBuilderStringResource;
import com.garleza.ui.list.items.ListItem;
import com.garleza.ui.list.items.ListItems;

import java.util.ArrayList;

public class FragmentHighScoresMenu extends FragmentListMenuAbstract {
	protected FragmentScreen customGameOptionsScreen;
	protected AbstractHighScoresManager highScoresManager;
	protected AbstractGameOptions gameOptions;
	/**
	 * This is null when the menu was opened from the global menu rather than from a score row.
	 */
	protected MiniGamesScore score;

	public FragmentHighScoresMenu() {
		super();
		
		this.customGameOptionsScreen = null;
		this.highScoresManager = null;
		this.gameOptions = null;
		this.score = null;
	}
	
	public FragmentHighScoresMenu(Context context, FragmentScreen customGameOptionsScreen, AbstractHighScoresManager highScoresManager, AbstractGameOptions gameOptions, MiniGamesScore score) {
		super(context, R.array.garleza_minigames_highscores_menu_title_array);
		
		this.customGameOptionsScreen = customGameOptionsScreen;
		this.highScoresManager = highScoresManager;
		this.gameOptions = gameOptions;
		this.score = score;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Items are built here rather than in the constructor, and buildListItems consults
		// isNewZoom.
		setListItems(buildListItems(this.customGameOptionsScreen, this.score));
	}
	
	@Override
	public void onListItemClicked(ListItem listItem) {
		if(listItem != null) {
			switch(listItem.getId()) {
			case 0: {
			    // createInstance can return null when the options are invalid.
			    launchContextualMenuScreen(FragmentEditNickname.createInstance(this.highScoresManager, this.gameOptions, this.score));
			}
			break;
			case 1: {
				// Passes 2 to finishCurrentFragment, then opens the online ranking for the same
				// game options.
				this.parent.finishCurrentFragment(2);
				
				launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentOnlineRanking.createInstance(this.parent, this.gameOptions), true);
			}
			break;
			case 2: {
				if(this.customGameOptionsScreen != null) {
					launchContextualMenuScreen(this.customGameOptionsScreen);
				}
			}
			break;
			}
		}
	}
	
	protected ListItems buildListItems(FragmentScreen customGameOptionsScreen, MiniGamesScore score) {
		ArrayList<ListItem> listItems = new ArrayList<ListItem>();
		
		// Edit nickname is listed only for a selected score, and only when isNewZoom is false.
		if(score != null && !isNewZoom()) {
			String nickname = score.getNickname();
			LabelBuilderConstant editNicknameExtra = null;
			
			// A non-empty nickname is appended after a separator, so the entry reads as the edit
			// label followed by the stored nickname.
			if(nickname != null && nickname.isEmpty() == false) {
				editNicknameExtra = new LabelBuilderConstant(GarlezaLabel.Predefined.ExtraSeparator.buildLabel().append(nickname));
			}
			
			LabelBuilder editNicknameLabelBuilder = new LabelBuilderStringResource(R.string.garleza_minigames_edit_nickname, editNicknameExtra);

			listItems.add(new ListItem(0, editNicknameLabelBuilder));
		}
		
		// Online ranking is listed in every case.
		listItems.add(new ListItem(1, new LabelBuilderStringResource(R.string.garleza_minigames_online_ranking)));

		if(customGameOptionsScreen != null) {
			LabelBuilder gameOptionsLabelBuilder = new LabelBuilderStringResource(R.string.garleza_minigames_highscores_game_options);
			
			listItems.add(new ListItem(2, gameOptionsLabelBuilder));
		}
		
		return new ListItems(listItems);
	}
}
