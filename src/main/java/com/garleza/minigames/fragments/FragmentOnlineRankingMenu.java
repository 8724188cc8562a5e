/*
 * Shows the global menu of the online ranking screen, offering refresh, score submission and a
 * switch to other game options. Each entry is added only when its prerequisite exists: a refresh
 * task, a local best score, or an options screen. Clicks call back into the ranking through
 * FragmentOnlineRanking.HighScoreRefreshTask or open further screens through the MiniGamesActivity
 * parent.
 */
package com.garleza.minigames.fragments;

import android.content.Context;
import android.os.Bundle;

import com.garleza.display.screen.FragmentScreen;
import com.garleza.minigames.AbstractGameOptions;
import com.garleza.minigames.MiniGamesActivity;
import com.garleza.minigames.R;
import com.garleza.ui.list.FragmentListMenuAbstract;
import com.garleza.ui.list.items.LabelBuilder;
import com.garleza.ui.list.items.LabelBuilderStringResource;
import com.garleza.ui.list.items.ListItem;
import com.garleza.ui.list.items.ListItems;

import java.util.ArrayList;

/**
 * Contains the global menu for high scores ranking screen.
 */
public class FragmentOnlineRankingMenu extends FragmentListMenuAbstract {
    protected FragmentScreen customGameOptionsScreen = null;
    protected AbstractGameOptions gameOptions = null;
    protected FragmentOnlineRanking.HighScoreRefreshTask highScoreRefreshTask = null;

    public FragmentOnlineRankingMenu() {
    }

    public FragmentOnlineRankingMenu(Context context, FragmentScreen customGameOptionsScreen, AbstractGameOptions gameOptions, FragmentOnlineRanking.HighScoreRefreshTask highScoreRefreshTask) {
        super(context, R.array.garleza_minigames_highscores_menu_title_array);
        this.customGameOptionsScreen = customGameOptionsScreen;
        this.gameOptions = gameOptions;
        this.highScoreRefreshTask = highScoreRefreshTask;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list is built in onCreate because buildListItems asks the parent activity for the
        // user's best score.
        setListItems(buildListItems(customGameOptionsScreen, gameOptions));
    }

    @Override
    public void onListItemClicked(ListItem listItem) {
        if (listItem != null) {
            switch (listItem.getId()) {
                case 0:
                    // The menu is closed first, then the ranking is sent back to page 0 with a
                    // forced reload.
                    parent.finishCurrentFragment();
                    highScoreRefreshTask.refreshHighScores();
                    break;
                case 1:
                    getParent().launchSubmitScoreScreen(gameOptions, highScoreRefreshTask);
                    break;
                case 2:
                    if (customGameOptionsScreen != null) {
                        launchContextualMenuScreen(customGameOptionsScreen);
                    }
                    break;
            }
        }
    }

    protected MiniGamesActivity getParent() {
        return (MiniGamesActivity) parent;
    }

    /**
     * Ids 0 to 2 match the cases in onListItemClicked. The refresh entry depends on the field
     * highScoreRefreshTask, while the other two use the parameters.
     */
    protected ListItems buildListItems(FragmentScreen customGameOptionsScreen, AbstractGameOptions gameOptions) {
        final ArrayList<ListItem> listItems = new ArrayList<>();

        if (highScoreRefreshTask != null) {
            final LabelBuilder refreshLabelBuilder = new LabelBuilderStringResource(R.string.garleza_minigames_online_ranking_refresh_scores);
            listItems.add(new ListItem(0, refreshLabelBuilder));
        }

        // Submitting is offered only when the activity holds a local best score for these options.
        if (getParent().getUserHighestScore(gameOptions) != null) {
            final LabelBuilder submitScoreLabelBuilder = new LabelBuilderStringResource(R.string.garleza_minigames_online_ranking_submit_score);
            listItems.add(new ListItem(1, submitScoreLabelBuilder));
        }

        if (customGameOptionsScreen != null) {
            final LabelBuilder gameOptionsLabelBuilder = new LabelBuilderStringResource(R.string.garleza_minigames_highscores_game_options);
            listItems.add(new ListItem(2, gameOptionsLabelBuilder));
        }

        return new ListItems(listItems);
    }
}
