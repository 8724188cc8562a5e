/*
 * Shows one game mode's online high-score ranking as a paged list, with the user's own uploaded
 * score as the first row of page 0 and next or previous page rows at the end. Loading is
 * asynchronous through the activity's OnlineRankingManager: loadHighScores sets
 * isLoadingHighScores and requests currentPage, then HighScoresRetrieveListenerImpl clears the
 * flag, stores currentScores and rebuilds the list. A separate request checks whether the user's
 * uploaded score changed and redraws its row. buildContent reads score rows from the manager's
 * cache, while currentScores and the loading flags drive the status row and the page buttons. The
 * global menu can refresh, submit a score, or reopen the ranking for other game options.
 */
package com.garleza.minigames.fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.appspot.garleza_server.gameScoreRankingAPI.model.GameScoreInfo;
import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.minigames.AbstractGameOptions;
import com.garleza.minigames.MiniGamesActivity;
import com.garleza.minigames.MiniGamesConstants;
import com.garleza.minigames.MiniGamesScore;
import com.garleza.minigames.OnlineRankingManager;
import com.garleza.minigames.R;
import com.garleza.minigames.dice421.Dice421Options;
import com.garleza.minigames.dice421.fragments.FragmentChooseMaxTurns;
import com.garleza.minigames.memory.MemoryGameConstants;
import com.garleza.minigames.memory.MemoryGameOptions;
import com.garleza.minigames.memory.fragments.FragmentMemoryCustomGame;
import com.garleza.minigames.ui.ScoreLabelBuilder;
import com.garleza.minigames.utils.GarlezaLabel;
import com.garleza.minigames.utils.TextUtils;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.ui.list.FragmentListClickableAbstract;
import com.garleza.ui.list.items.LabelBuilder;
import com.garleza.ui.list.items.ListItem;
import com.garleza.ui.list.items.ListItems;
import com.garleza.ui.list.items.ViewUpdater;
import com.garleza.utilities.GarlezaThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class FragmentOnlineRanking extends FragmentListClickableAbstract {
    private static final String TAG = FragmentOnlineRanking.class.getSimpleName();

    /**
     * Supplies the online game id, the options id and the title; every request and callback check
     * is keyed on these two ids.
     */
    protected AbstractGameOptions gameOptions = null;
    /**
     * Zero-based page index sent with each high-score request; page 0 is the only one that shows
     * the user's score row.
     */
    protected int currentPage = 0;

    /**
     * Set while the user's uploaded score is being re-fetched, so onCreate does not start a second
     * request.
     */
    protected boolean isLoadingUserScore = false;
    /**
     * Guards against overlapping high-score requests and makes the status row and isLastPage
     * report a load in progress.
     */
    protected boolean isLoadingHighScores = false;
    /**
     * Last list received for currentPage; null before the first answer and after an error, which
     * isLastPage reads as unknown and the status row shows as an error.
     */
    protected List<GameScoreInfo> currentScores = null;

    public FragmentOnlineRanking() {
    }

    public FragmentOnlineRanking(Context context, AbstractGameOptions gameOptions) {
        super(context, -1, null);
        this.gameOptions = gameOptions;
    }

    public static FragmentOnlineRanking createInstance(Context context, AbstractGameOptions gameOptions) {
        return new FragmentOnlineRanking(context, gameOptions);
    }

    protected HighScoresRetrieveListenerImpl highScoresRetrieveListener = new HighScoresRetrieveListenerImpl();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The user's score is only re-fetched when one was uploaded before, so
        // ScoreInfoRetrieveListenerImpl always starts with a stored copy to compare against.
        final GameScoreInfo lastScoreInfo = getParent().getOnlineRankingManager().getLastScoreInfo(getGameId(), getGameOptionsId());
        if (lastScoreInfo != null && !isLoadingUserScore) {
            isLoadingUserScore = true;
            getParent().getOnlineRankingManager().getUpdatedScoreInfo(getGameId(), getGameOptionsId(), new ScoreInfoRetrieveListenerImpl());
        }

        // The list is built right after the request starts, so it first shows the cached page or
        // the loading row.
        loadHighScores();
        setTitle(gameOptions.buildTitleLabel(parent), false);
        resetContent();
    }

    protected void resetContent() {
        setListItems(buildContent());
        updateContent();
    }

    /**
     * Item ids drive onListItemClicked: 0 is the user's score row, 1 the status row, 2 next page,
     * 3 previous page, and -1 marks plain score rows that do nothing when clicked.
     */
    protected ListItems buildContent() {
        final ArrayList<ListItem> listItems = new ArrayList<>();

        // The user's row only appears when the activity holds a local best score for these
        // options, since clicking it opens the submit screen.
        if (currentPage == 0 && (getParent().getUserHighestScore(gameOptions) != null)) {
            final ListItem userScoreItem =  new ListItem(0, new UserScoreLabelBuilder(getParent().getOnlineRankingManager(), getGameId(), getGameOptionsId()), new UserScoreViewUpdater());
            listItems.add(userScoreItem);
        }

        final List<GameScoreInfo> highScores = getParent().getOnlineRankingManager().getHighScoresFromCache(getGameId(), getGameOptionsId(), currentPage);

        if (highScores != null && !highScores.isEmpty()) {
            MiniGamesScore currentScore = null;
            // The uploaded score is passed to every ScoreLabelBuilder so each ranking row can be
            // compared with the user's own score.
            final GameScoreInfo uploadedScoreInfo = getParent().getOnlineRankingManager().getLastScoreInfo(getGameId(), getGameOptionsId());
            if (uploadedScoreInfo != null) {
                currentScore = MiniGamesScore.createFromGameScoreInfo(uploadedScoreInfo);
            }

            for (GameScoreInfo gameScoreInfo : highScores) {
                ViewUpdater viewUpdater = null;
                // Rows carrying this flag get the alternate colours of ClariaScoreViewUpdater;
                // other rows keep the default look because the updater stays null.
                if (gameScoreInfo.getFlag() == MiniGamesConstants.GAME_SCORE_INFO_FLAG_CLARIA_TEAM) {
                    viewUpdater = new ClariaScoreViewUpdater();
                }

                final ListItem scoreItem = new ListItem(-1, new ScoreLabelBuilder(gameScoreInfo.getRank().intValue(), MiniGamesScore.createFromGameScoreInfo(gameScoreInfo), currentScore), viewUpdater);
                listItems.add(scoreItem);
            }
        } else {
            // Stands in for the scores when the cached page is null or empty; its text reflects
            // loading, error or empty state when it is built.
            final ListItem scoresStatusItem =  new ListItem(1, new HighScoresStatusLabelBuilder());
            listItems.add(scoresStatusItem);
        }

        // Page rows are only added when isNewZoom() returns false; the ONE and THREE keys still
        // move between pages in either case.
        if (!isNewZoom()) {
            // A null result (loading or failed) hides the next-page row, since it is shown only
            // for a definite false.
            final Boolean isLastPage = isLastPage();
            final PageChangeViewUpdater pageChangeViewUpdater = new PageChangeViewUpdater();

            // Next page button
            if (isLastPage != null && !isLastPage) {
                final ListItem nextPageItem = new ListItem(2, new GarlezaLabel(getString(R.string.garleza_minigames_online_ranking_next_page)), pageChangeViewUpdater);
                listItems.add(nextPageItem);
            }

            // Previous page button
            if (!isFirstPage()) {
                final ListItem previousPageItem = new ListItem(3, new GarlezaLabel(getString(R.string.garleza_minigames_online_ranking_previous_page)), pageChangeViewUpdater);
                listItems.add(previousPageItem);
            }
        }

        return new ListItems(listItems);
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEvent) {
        super.handleKeyEvent(keyboardEvent);

        // ONE and THREE carry the "<" and ">" labels from getNavigationKeyboardTypes; moveToPage
        // rejects moves past either end.
        switch (keyboardEvent) {
            case ONE:
                moveToPage(currentPage - 1);
                break;

            case THREE:
                moveToPage(currentPage + 1);
                break;

            case MENU:
                launchContextualMenuScreen(getGlobalMenuScreen());
                break;
        }
    }

    @Override
    public void onListItemClicked(ListItem listItem) {
        if (listItem != null) {
            switch (listItem.getId()) {
                case 0:
                    // The refresh task lets the submit screen reload the ranking from page 0 once
                    // the score is sent.
                    getParent().launchSubmitScoreScreen(gameOptions, new HighScoreRefreshTask());
                    break;
                case 1:
                    // Clicking the status row retries the request, which is how the user recovers
                    // after an error.
                    loadHighScores();
                    break;
                case 2:
                    moveToPage(currentPage + 1);
                    break;
                case 3:
                    moveToPage(currentPage - 1);
                    break;
            }
        }
    }

    @Override
    public FragmentScreen getGlobalMenuScreen() {
        return new FragmentOnlineRankingMenu(parent, getGameOptionsScreen(), gameOptions, new HighScoreRefreshTask());
    }

    protected FragmentScreen getGameOptionsScreen() {
        FragmentScreen gameOptionsScreen = null;
        // Exact class matches pick the options screen; other option types get null, which hides
        // the menu's game-options entry.
        if (gameOptions.getClass() == Dice421Options.class) {
            gameOptionsScreen = FragmentChooseMaxTurns.createInstance(R.array.garleza_minigames_421_highscores_otheroptions_title_array, new LaunchDice421HighScoresListener());
        } else if (gameOptions.getClass() == MemoryGameOptions.class) {
            gameOptionsScreen = new FragmentMemoryCustomGame(parent, R.array.garleza_minigames_memory_highscores_otheroptions_title_array, new LaunchMemoryGameHighScoresListener());
        }
        return gameOptionsScreen;
    }

    protected void loadHighScores() {
        loadHighScores(false);
    }

    /**
     * updateContent runs before the request so rows showing state, such as the status row, reflect
     * the loading flag. While a request is in flight the call does nothing;
     * HighScoresRetrieveListenerImpl reloads if currentPage changed meanwhile.
     */
    protected void loadHighScores(boolean forceRefresh) {
        if (!isLoadingHighScores) {
            isLoadingHighScores = true;
            updateContent();
            getParent().getOnlineRankingManager().getHighScores(getGameId(), getGameOptionsId(), currentPage, forceRefresh, highScoresRetrieveListener);
        }
    }

    /**
     * Allows any non-negative page at or below the current one, and higher pages only when the
     * current page is known not to be the last. With currentPage 2: 10 scores loaded allows page
     * 3; 7 loaded refuses 3 but allows 1; while loading only pages 0 to 2 pass.
     */
    protected void moveToPage(int pageNumber) {
        final Boolean isLastPage = isLastPage();
        // currentPage changes even if loadHighScores is skipped because a request is running; the
        // reply for the old page then triggers the reload.
        if (pageNumber >= 0 && ((isLastPage != null && !isLastPage) || (pageNumber <= currentPage))) {
            currentPage = pageNumber;
            loadHighScores();
        }
    }

    protected MiniGamesActivity getParent() {
        return (MiniGamesActivity) parent;
    }

    protected String getGameId() {
        return gameOptions.getOnlineGameId();
    }

    protected String getGameOptionsId() {
        return gameOptions.buildOnlineGameOptionsId();
    }

    protected boolean isFirstPage() {
        return currentPage <= 0;
    }

    /**
     * Returns true, if this is the last page of all high scores ranking.
     * Returns null if it cannot be calculated.
     */
    protected Boolean isLastPage() {
        // A page with fewer than 10 scores counts as the last one, so a full page of exactly 10
        // still offers a next page, which may come back empty.
        return (!isLoadingHighScores && (currentScores != null)) ? currentScores.size() < 10 : null;
    }

    protected boolean isCorrectGameAndOptionsIds(String gameId, String gameOptionsId) {
        // Callbacks come from the shared manager, so answers for another game or options set must
        // be ignored.
        return getGameId().equals(gameId) && getGameOptionsId().equals(gameOptionsId);
    }

    @Override
    public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
        return new FragmentKeyboard.NavigationKeyboardBuilder()
                .addKey(FragmentKeyboard.KeyboardEventEnum.ONE, "<")
                .addKey(FragmentKeyboard.KeyboardEventEnum.GLOBAL_MENU)
                .addKey(FragmentKeyboard.KeyboardEventEnum.THREE, ">")
                .buildAsList();
    }

    /**
     * Shared with the menu and the submit screen so either can send the ranking back to page 0 and
     * bypass the cache with forceRefresh.
     */
    public class HighScoreRefreshTask {
        public void refreshHighScores() {
            currentPage = 0;
            loadHighScores(true);
        }
    }

    private static class UserScoreViewUpdater implements ViewUpdater {
        @Override
        public void updateView(Context context, View view) {
            final StateListDrawable userScoreBackgroundDrawable = new StateListDrawable();

            final int userScoreColor = GarlezaThemeUtils.getHintColor(context);
            final int userScorePressedColor = GarlezaThemeUtils.getForegroundColor(context);
            userScoreBackgroundDrawable.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(userScorePressedColor));
            // The negated attribute matches any unpressed state, so the row shows the hint colour
            // normally and the foreground colour while pressed.
            userScoreBackgroundDrawable.addState(new int[] {-android.R.attr.state_pressed}, new ColorDrawable(userScoreColor));

            view.setBackground(userScoreBackgroundDrawable);
        }
    }

    private static class ClariaScoreViewUpdater implements ViewUpdater {
        @Override
        public void updateView(Context context, View view) {
            final StateListDrawable scoreBackgroundDrawable = new StateListDrawable();

            int altBackgroundColor = GarlezaThemeUtils.getTopColor(context);
            int foregroundColor = GarlezaThemeUtils.getForegroundColor(context);
            scoreBackgroundDrawable.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(foregroundColor));
            scoreBackgroundDrawable.addState(new int[] {-android.R.attr.state_pressed}, new ColorDrawable(altBackgroundColor));

            view.setBackground(scoreBackgroundDrawable);
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(new ColorStateList(new int[][] { new int[] {android.R.attr.state_pressed}, new int[] {} }, new int[] {altBackgroundColor, Color.RED}));
            }
        }
    }

    private static class PageChangeViewUpdater implements ViewUpdater {
        @Override
        public void updateView(Context context, View view) {
            if (view instanceof TextView) {
                ((TextView) view).setTextSize(TextSizeWrapper.getTextSize() * 0.75f);
            }
        }
    }


    private static class UserScoreLabelBuilder implements LabelBuilder {
        private OnlineRankingManager onlineRankingManager = null;
        private String gameId = null;
        private String gameOptionsId = null;

        private UserScoreLabelBuilder(OnlineRankingManager onlineRankingManager, String gameId, String gameOptionsId) {
            this.onlineRankingManager = onlineRankingManager;
            this.gameId = gameId;
            this.gameOptionsId = gameOptionsId;
        }

        @Override
        public GarlezaLabel buildLabel(Context context) {
            final GarlezaLabel label;
            final GameScoreInfo uploadedScoreInfo = onlineRankingManager.getLastScoreInfo(gameId, gameOptionsId);
            if (uploadedScoreInfo == null) {
                label = new GarlezaLabel(context.getString(R.string.garleza_minigames_online_ranking_submit_score));
            } else {
                MiniGamesScore currentScore = MiniGamesScore.createFromGameScoreInfo(uploadedScoreInfo);
                label = new ScoreLabelBuilder(uploadedScoreInfo.getRank().intValue(), currentScore, currentScore, ScoreLabelBuilder.YourScoreIndicatorPosition.Left).buildLabel(context);
            }
            return label;
        }
    }

    /**
     * Builds a new ranking for the Memory options chosen on the custom-game screen.
     */
    private class LaunchMemoryGameHighScoresListener implements FragmentMemoryCustomGame.OnCustomGameModeSelectedListener {
        @Override
        public void onCustomGameModeSelected(boolean isTextToSpeechMode, boolean isHiddenMode) {
            // finishCurrentFragment is called twice before the new ranking screen is pushed.
            parent.finishCurrentFragment();
            parent.finishCurrentFragment();
            // The first MemoryGameOptions argument is fixed; only the two mode flags come from the
            // selection, and the button sounds are set to Default.
            launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentOnlineRanking.createInstance(parent, new MemoryGameOptions(4, isTextToSpeechMode, isHiddenMode, MemoryGameConstants.ButtonSounds.Default)), true);
        }
    }

    /**
     * Same flow as the Memory listener, with Dice421Options built from the chosen maximum number
     * of turns.
     */
    private class LaunchDice421HighScoresListener implements FragmentChooseMaxTurns.OnMaxTurnsSelectedListener {
        @Override
        public void onMaxTurnsSelected(int maxTurns) {
            parent.finishCurrentFragment();
            parent.finishCurrentFragment();
            launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentOnlineRanking.createInstance(parent, new Dice421Options(maxTurns)), true);
        }
    }

    private class ScoreInfoRetrieveListenerImpl implements OnlineRankingManager.ScoreInfoRetrieveListener {
        // The stored copy is read when the request starts, as the manager replaces it before
        // calling back.
        private final GameScoreInfo lastScoreInfo = getParent().getOnlineRankingManager().getLastScoreInfo(getGameId(), getGameOptionsId());

        @Override
        public void onScoreInfoRetrieved(String gameId, String gameOptionsId, GameScoreInfo gameScoreInfo) {
            // isLoadingUserScore is cleared only for this game's answer, so a stray callback
            // cannot release the guard in onCreate.
            if (isCorrectGameAndOptionsIds(gameId, gameOptionsId)) {
                isLoadingUserScore = false;

                boolean isScoreUpdated = false;
                // Compared against the stored copy. The row is redrawn only when the date, score
                // or nickname differs.
                // Compare last score info with the new one and refresh the item if anything differ.
                if (lastScoreInfo.getDate() - gameScoreInfo.getDate() != 0
                        || lastScoreInfo.getScore() != gameScoreInfo.getScore()
                        || !TextUtils.areStringsEquals(lastScoreInfo.getNickname(), gameScoreInfo.getNickname())
                ) {
                    isScoreUpdated = true;
                }

                if (isScoreUpdated) {
                    updateContent();
                    // The cursor on the first row, which is the user's score row on page 0, means
                    // the changed row is read out again.
                    if (getIndexCursor() == 0) {
                        launchAudioTaskScroll();
                    }
                }
            }
        }

        @Override
        public void onError(String gameId, String gameOptionsId, int resultCode, Exception exception) {
            // Only the flag is cleared; the row keeps showing the score stored before the request.
            if (isCorrectGameAndOptionsIds(gameId, gameOptionsId)) {
                isLoadingUserScore = false;
                // Error. Do nothing.
            }
        }
    }

    private class HighScoresRetrieveListenerImpl implements OnlineRankingManager.HighScoresRetrieveListener {
        @Override
        public void onHighScoresRetrieved(String gameId, String gameOptionsId, List<GameScoreInfo> highScores, int pageNumber) {
            if (isCorrectGameAndOptionsIds(gameId, gameOptionsId)) {
                isLoadingHighScores = false;
                // A different page means the user moved while this request ran; the reply is
                // dropped and the current page is requested.
                if (pageNumber != currentPage) {
                    loadHighScores();
                    return;
                }
                currentScores = highScores;
                resetContent();
                // The cursor and scroll reset to the top so the new page is read from its first
                // row.
                setIndexCursor(0);
                if (listViewMenu != null) {
                    listViewMenu.setSelectionFromTop(0, 0);
                }
                launchAudioTaskScroll();
            }
        }

        @Override
        public void onError(String gameId, String gameOptionsId, int resultCode, Exception exception) {
            if (isCorrectGameAndOptionsIds(gameId, gameOptionsId)) {
                isLoadingHighScores = false;
                // Clearing the list makes isLastPage return null and the status row show the error
                // text, and it hides the next-page row.
                currentScores = null;
                updateContent();
            }
        }
    }

    private class HighScoresStatusLabelBuilder implements LabelBuilder {
        @Override
        public GarlezaLabel buildLabel(Context context) {
            final GarlezaLabel label;
            // Order matters: loading wins over the error text, and an empty but received list
            // falls through to the empty message.
            if (isLoadingHighScores) {
                label = new GarlezaLabel(context.getString(R.string.generic_word_loading));
            } else if (currentScores == null) {
                label = new GarlezaLabel(context.getString(R.string.garleza_minigames_online_ranking_submit_score_message_error));
            } else {
                // Empty list
                label = new GarlezaLabel(context.getString(R.string.emptyTextAudio));
            }
            return label;
        }
    }
}
