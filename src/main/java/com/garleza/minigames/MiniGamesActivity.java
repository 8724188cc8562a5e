/*
 * Hosts the mini-games screens: it starts on the main menu, owns an online ranking manager for its
 * lifetime, and links local high scores to the online upload flow. launchSubmitScoreScreen turns
 * the best local score for an option set into server score info and opens the upload fragment as a
 * contextual menu of the screen fragment. getHighScoresManager picks the manager by the exact
 * options class.
 */
package com.garleza.minigames;

import android.content.Context;
import android.os.Bundle;

import com.appspot.garleza_server.gameScoreRankingAPI.model.GameScoreInfo;
import com.garleza.SkeletonActivity;
import com.garleza.display.FragmentSkeleton;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.minigames.dice421.Dice421HighScoresManager;
import com.garleza.minigames.dice421.Dice421Options;
import com.garleza.minigames.fragments.FragmentMainMenu;
import com.garleza.minigames.fragments.FragmentOnlineRanking;
import com.garleza.minigames.fragments.FragmentOnlineUploadScore;
import com.garleza.minigames.memory.MemoryGameHighScoresManager;
import com.garleza.minigames.memory.MemoryGameOptions;

import java.util.List;

public class MiniGamesActivity extends SkeletonActivity {

    @Override
    public void initializeContentFragments() {
        setupFragments(new FragmentMainMenu(this));
    }

    @Override
    public String getTrackedAppName() {
        return "MiniGames";
    }

    private OnlineRankingManager onlineRankingManager = null;

    /**
     * Null before onCreate and after onDestroy.
     */
    public OnlineRankingManager getOnlineRankingManager() {
        return onlineRankingManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created only after the superclass setup has run, and released again in onDestroy.
        onlineRankingManager = new OnlineRankingManager(MiniGamesActivity.this);
    }

    @Override
    protected void onDestroy() {
        onlineRankingManager = null;
        super.onDestroy();
    }

    public void launchSubmitScoreScreen(AbstractGameOptions options, FragmentOnlineRanking.HighScoreRefreshTask highScoresRefreshTask) {
        GameScoreInfo highestUserScoreInfo = getUserHighestScore(options);
        // Nothing happens when there is no local score, or when the screen fragment is absent or
        // is not a FragmentScreen.
        if (highestUserScoreInfo != null) {
            FragmentSkeleton fragment = this.getFragmentForType(FragmentScreenType.SCREEN);
            if (fragment != null && fragment instanceof FragmentScreen) {
                FragmentScreen fragmentScreenInterface = (FragmentScreen) fragment;

                FragmentOnlineUploadScore uploadScoreFragment = FragmentOnlineUploadScore.createInstance(options, highestUserScoreInfo, highScoresRefreshTask);

                fragmentScreenInterface.launchContextualMenuScreen(uploadScoreFragment);
            }
        }
    }

    public GameScoreInfo getUserHighestScore(AbstractGameOptions options) {
        GameScoreInfo gameScoreInfo = null;

        // Null for option classes not matched below, which leaves the result null here.
        AbstractHighScoresManager highScoresManager = getHighScoresManager(this, options);

        if (highScoresManager != null) {
            List<MiniGamesScore> scores = highScoresManager.getHighScores(options);
            if (scores != null && scores.size() > 0) {
                // Local high scores are stored best first
                MiniGamesScore userHighestScore = scores.get(0);
                gameScoreInfo = new GameScoreInfo();
                gameScoreInfo.setDate(userHighestScore.getDate());
                gameScoreInfo.setNickname(userHighestScore.getNickname());
                gameScoreInfo.setScore(userHighestScore.getScore());
                // The rank is fixed at -1, as the local table supplies no rank.
                gameScoreInfo.setRank(-1);
            }
        }

        return gameScoreInfo;
    }

    public static AbstractHighScoresManager getHighScoresManager(Context context, AbstractGameOptions options) {
        AbstractHighScoresManager result = null;

        // Exact class comparison: a subclass of either options class gets no manager, and the
        // method returns null.
        if (options.getClass() == Dice421Options.class) {
            result = new Dice421HighScoresManager(context);
        } else if (options.getClass() == MemoryGameOptions.class) {
            result = new MemoryGameHighScoresManager(context);
        }

        return result;
    }
}
