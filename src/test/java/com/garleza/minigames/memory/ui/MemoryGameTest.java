/*
 * Plays the Memory game through its screens: a quick game that grows the sequence, the sound theme
 * setting, the spoken beginner mode and the hidden expert mode. Each test reaches the private game
 * UI by reflection and waits on its turn state with `waitFor()`. Clicks on the button views stand
 * in for the player. `sounds()` runs before every test so sound playback on the looper has a short
 * fixed length. The hidden mode test drives the main looper in 40 ms steps so it can check,
 * between steps, that no button is ever shown pressed.
 */
package com.garleza.minigames.memory.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.garleza.Host;
import com.garleza.display.Shell;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.minigames.MiniGamesActivity;
import com.garleza.minigames.fragments.FragmentEditNickname;
import com.garleza.minigames.R;
import com.garleza.minigames.memory.MemoryGameConstants;
import com.garleza.minigames.memory.MemoryGameHighScoresManager;
import com.garleza.minigames.memory.MemoryGameOptions;
import com.garleza.minigames.memory.MemoryGameSettings;
import com.garleza.minigames.memory.SequenceItem;
import org.robolectric.RuntimeEnvironment;
import com.garleza.minigames.memory.fragments.FragmentMemoryGame;
import com.garleza.ui.list.FragmentList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MemoryGameTest {

    /** The app's raw sounds play as short clips. */
    @Before
    public void sounds() {
        // Every media source reports a 100 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    private static void pick(MiniGamesActivity activity, int row) {
        ((FragmentList) Shell.screen(activity)).launchAction(row);
        Host.settle();
    }

    /**
     * Settles up to 20 times until the UI reaches `state`, then asserts it, so a timeout fails
     * with both states shown.
     */
    private static void waitFor(MemoryGameCommonUi ui, MemoryGameCommonUi.TurnState state) {
        for (int i = 0; i < 20 && ui.getCurrentTurnState() != state; i++) {
            Host.settle();
        }
        assertEquals(state, ui.getCurrentTurnState());
    }

    /** Pick Memory, quick game: listen, repeat the sequence (it grows by one), a wrong button ends the game with its score. */
    @Test
    public void quickGameGrowsTheSequenceUntilAWrongButton() throws Exception {
        MiniGamesActivity activity = Shell.start(MiniGamesActivity.class, new Intent(Intent.ACTION_MAIN));
        // Row 1 of the main menu opens Memory, and row 0 of its menu starts a quick game.
        pick(activity, 1);
        pick(activity, 0);
        FragmentMemoryGame game = (FragmentMemoryGame) Shell.screen(activity);
        Field f = FragmentMemoryGame.class.getDeclaredField("memoryGameUi");
        f.setAccessible(true);
        MemoryGameCommonUi ui = (MemoryGameCommonUi) f.get(game);

        // YES starts the first round; in each round the sequence has as many items as the round
        // number.
        Shell.key(activity, KeyboardEventEnum.YES);
        for (int round = 1; round <= 3; round++) {
            waitFor(ui, MemoryGameCommonUi.TurnState.InputSequence);
            assertEquals(round, ui.getGameEngine().getReferenceSequence().size());
            // Loops over a copy, so changes the engine makes to the sequence during the clicks
            // leave the loop untouched.
            for (SequenceItem item : new java.util.ArrayList<>(ui.getGameEngine().getReferenceSequence())) {
                ui.buttonsView[item.getButtonIndex()].getButtonView().performClick();
            }
            Host.settle();
        }
        waitFor(ui, MemoryGameCommonUi.TurnState.InputSequence);
        int first = ui.getGameEngine().getReferenceSequence().get(0).getButtonIndex();
        // Adding 1 modulo 4 picks another of the four buttons, e.g. 3 gives 0, so the first press
        // of the fourth round is wrong.
        ui.buttonsView[(first + 1) % 4].getButtonView().performClick();
        Host.settle();
        assertTrue(ui.getGameEngine().isGameFinished());
        // Three rounds were repeated correctly, so the score is 3.
        assertEquals(3, ui.getGameEngine().getCurrentScore());

        Shell.key(activity, KeyboardEventEnum.YES);
        Host.settle();
        assertTrue(String.valueOf(Shell.screen(activity)), Shell.screen(activity) instanceof FragmentEditNickname);
    }

    private static void pickItem(MiniGamesActivity activity, int id) {
        FragmentList list = (FragmentList) Shell.screen(activity);
        for (com.garleza.ui.list.items.ListItem item : list.getListItems().getListItems()) {
            if (item.getId() == id) {
                list.launchAction(item);
                Host.settle();
                return;
            }
        }
        throw new AssertionError("no row " + id);
    }

    /** Memory settings, sound effects: a tap previews a theme, the extended YES keeps it. */
    @Test
    public void chosenSoundThemeIsKeptForTheGames() {
        MiniGamesActivity activity = Shell.start(MiniGamesActivity.class, new Intent(Intent.ACTION_MAIN));
        pick(activity, 1);
        pickItem(activity, R.string.garleza_minigames_menu_settings);
        pickItem(activity, R.string.garleza_minigames_sound_effects);
        // The rows of the sound effects list use the theme's ordinal as their id.
        pickItem(activity, MemoryGameConstants.ButtonSounds.Plucked.ordinal());
        // A plain tap only previews the theme; the extended YES stores it.
        Shell.key(activity, KeyboardEventEnum.EXTENDED_YES);
        assertEquals(MemoryGameConstants.ButtonSounds.Plucked,
                MemoryGameSettings.getSelectedButtonSounds(RuntimeEnvironment.getApplication()));
    }

    private static MemoryGameCommonUi ui(MiniGamesActivity activity) throws Exception {
        Field f = FragmentMemoryGame.class.getDeclaredField("memoryGameUi");
        f.setAccessible(true);
        return (MemoryGameCommonUi) f.get(Shell.screen(activity));
    }

    /** Blind mode, custom game, beginner: each played button speaks its key, and that key of the keypad repeats it. */
    @Test
    public void beginnerModeSpeaksEachButtonsKey() throws Exception {
        // Turns on speech, with language en_US, and blind mode before the activity starts, so the
        // game picks its voice UI.
        RuntimeEnvironment.getApplication().getSharedPreferences("PARAMETERS_SHARED_PREFERENCES_NAME", Context.MODE_PRIVATE).edit()
                .putBoolean("T2S_ACTIVATED", true).putBoolean("T2S_BLOCKED", true).putString("T2S_LANGUAGE", "en_US")
                .putBoolean("BLIND_MODE", true).commit();
        MiniGamesActivity activity = Shell.start(MiniGamesActivity.class, new Intent(Intent.ACTION_MAIN));
        // Lets speech report ready before the game starts to speak.
        Shell.speechReady();
        pick(activity, 1);
        pickItem(activity, R.string.garleza_minigames_menu_customgame);
        pickItem(activity, R.string.garleza_minigames_memory_beginnermode);
        MemoryGameCommonUi ui = ui(activity);
        assertTrue(ui instanceof MemoryGameVoxUi);
        Shell.key(activity, KeyboardEventEnum.YES);
        waitFor(ui, MemoryGameCommonUi.TurnState.InputSequence);
        int button = ui.getGameEngine().getReferenceSequence().get(0).getButtonIndex();
        // Buttons 0 to 3 map to keys 1, 3, 7 and 9, so button 2 has to be announced as "7".
        String key = new String[] {"1", "3", "7", "9"}[button];
        for (int i = 0; i < 20 && !Shell.spoken().contains(key); i++) {
            Shell.settle();
        }
        assertTrue(String.valueOf(Shell.spoken()), Shell.spoken().contains(key));

        // Presses that same key; a correct answer moves on to a round with a sequence of 2.
        Shell.key(activity, new KeyboardEventEnum[] {KeyboardEventEnum.ONE, KeyboardEventEnum.THREE,
                KeyboardEventEnum.SEVEN, KeyboardEventEnum.NINE}[button]);
        for (int i = 0; i < 20 && ui.getGameEngine().getReferenceSequence().size() < 2; i++) {
            Host.settle();
        }
        assertEquals(2, ui.getGameEngine().getReferenceSequence().size());
    }

    /** Custom game, expert (hidden) mode: the sequence plays with no button shown pressed; the score goes to the hidden mode's table. */
    @Test
    public void hiddenModePlaysTheSequenceUnseen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MiniGamesActivity activity = Shell.start(MiniGamesActivity.class, new Intent(Intent.ACTION_MAIN));
        pick(activity, 1);
        pickItem(activity, R.string.garleza_minigames_menu_customgame);
        pickItem(activity, R.string.garleza_minigames_memory_expertmode);
        MemoryGameCommonUi ui = ui(activity);
        Shell.key(activity, KeyboardEventEnum.YES);
        // Up to 200 steps of 40 ms of looper time, 8 seconds in all, checking after each step that
        // no button is shown pressed; the 2 ms sleep also moves the wall clock forward.
        for (int step = 0; step < 200 && ui.getCurrentTurnState() != MemoryGameCommonUi.TurnState.InputSequence; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            for (MemoryGameButtonView button : ui.buttonsView) {
                assertFalse(button.getButtonView().isPressed());
            }
            Thread.sleep(2);
        }
        assertEquals(MemoryGameCommonUi.TurnState.InputSequence, ui.getCurrentTurnState());
        int first = ui.getGameEngine().getReferenceSequence().get(0).getButtonIndex();
        // A correct press ends round one; the wrong press in round two then ends the game.
        ui.buttonsView[first].getButtonView().performClick();
        waitFor(ui, MemoryGameCommonUi.TurnState.InputSequence);
        first = ui.getGameEngine().getReferenceSequence().get(0).getButtonIndex();
        ui.buttonsView[(first + 1) % 4].getButtonView().performClick();
        Host.settle();
        assertTrue(ui.getGameEngine().isGameFinished());

        MemoryGameConstants.ButtonSounds sounds = MemoryGameSettings.getSelectedButtonSounds(context);
        // The options are the four buttons, a false flag, hidden mode and the stored theme; only
        // the hidden mode's table gets the score, while the same options without hidden mode
        // return null because that table was never written.
        List<?> hidden = new MemoryGameHighScoresManager(context).getHighScores(new MemoryGameOptions(4, false, true, sounds));
        assertEquals(1, hidden.size());
        assertNull(new MemoryGameHighScoresManager(context).getHighScores(new MemoryGameOptions(4, false, false, sounds)));
    }
}
