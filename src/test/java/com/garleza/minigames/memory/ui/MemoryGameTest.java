package com.garleza.minigames.memory.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.garleza.Host;
import com.garleza.display.Shell;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.minigames.MiniGamesActivity;
import com.garleza.minigames.fragments.FragmentEditNickname;
import com.garleza.minigames.R;
import com.garleza.minigames.memory.MemoryGameConstants;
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

@RunWith(RobolectricTestRunner.class)
public class MemoryGameTest {

    /** The app's raw sounds play as short clips. */
    @Before
    public void sounds() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    private static void pick(MiniGamesActivity activity, int row) {
        ((FragmentList) Shell.screen(activity)).launchAction(row);
        Host.settle();
    }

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
        pick(activity, 1);
        pick(activity, 0);
        FragmentMemoryGame game = (FragmentMemoryGame) Shell.screen(activity);
        Field f = FragmentMemoryGame.class.getDeclaredField("memoryGameUi");
        f.setAccessible(true);
        MemoryGameCommonUi ui = (MemoryGameCommonUi) f.get(game);

        Shell.key(activity, KeyboardEventEnum.YES);
        for (int round = 1; round <= 3; round++) {
            waitFor(ui, MemoryGameCommonUi.TurnState.InputSequence);
            assertEquals(round, ui.getGameEngine().getReferenceSequence().size());
            for (SequenceItem item : new java.util.ArrayList<>(ui.getGameEngine().getReferenceSequence())) {
                ui.buttonsView[item.getButtonIndex()].getButtonView().performClick();
            }
            Host.settle();
        }
        waitFor(ui, MemoryGameCommonUi.TurnState.InputSequence);
        int first = ui.getGameEngine().getReferenceSequence().get(0).getButtonIndex();
        ui.buttonsView[(first + 1) % 4].getButtonView().performClick();
        Host.settle();
        assertTrue(ui.getGameEngine().isGameFinished());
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
        pickItem(activity, MemoryGameConstants.ButtonSounds.Plucked.ordinal());
        Shell.key(activity, KeyboardEventEnum.EXTENDED_YES);
        assertEquals(MemoryGameConstants.ButtonSounds.Plucked,
                MemoryGameSettings.getSelectedButtonSounds(RuntimeEnvironment.getApplication()));
    }
}
