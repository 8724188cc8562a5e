/*
 * Plays the 421 dice game through its real screens: a quick game from first roll to the high-score
 * table, the custom turn count, the shake gesture and the settings. Each test opens the mini games
 * launcher with `openGames()`, moves through the menus with `pick` or `pickItem`, and reads the
 * private game UI by reflection to reach its engine and buttons. The shake tests add an
 * accelerometer to Robolectric's sensor service before the game opens. They then send pairs of
 * readings through `move()`, with a real sleep between them, because the listener times readings
 * by the wall clock.
 */
package com.garleza.minigames.dice421.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.garleza.Host;
import com.garleza.display.Shell;
import com.garleza.minigames.MiniGamesActivity;
import com.garleza.minigames.GlobalSettings;
import com.garleza.minigames.MiniGamesScore;
import com.garleza.minigames.R;
import com.garleza.minigames.dice421.Dice421Settings;
import com.garleza.minigames.dice421.Dice421GameEngine;
import com.garleza.minigames.dice421.Dice421HighScoresManager;
import com.garleza.minigames.dice421.Dice421Options;
import com.garleza.minigames.dice421.fragments.Fragment421Game;
import com.garleza.minigames.fragments.FragmentEditNickname;
import com.garleza.minigames.fragments.FragmentHighScores;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.minigames.fragments.FragmentMainMenu;
import com.garleza.ui.list.FragmentList;
import com.garleza.ui.list.items.ListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Dice421Test {

    /**
     * Starts through the launcher category intent and requires the main menu as the first screen;
     * the other tests build on that.
     */
    static MiniGamesActivity openGames() {
        MiniGamesActivity activity = Shell.start(MiniGamesActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory("com.garleza.category.GARLEZA_LAUNCHER"));
        assertTrue(Shell.screen(activity) instanceof FragmentMainMenu);
        return activity;
    }

    /**
     * Selects a row of the list now on screen by position, then settles the looper so the next
     * screen is in place before the caller reads it.
     */
    static void pick(MiniGamesActivity activity, int row) {
        ((FragmentList) Shell.screen(activity)).launchAction(row);
        Host.settle();
    }

    /**
     * Reads the private `dice421Ui` field of the game screen, the only way the tests reach the
     * engine, the dice views and the buttons.
     */
    private static Dice421CommonUi ui(Fragment421Game game) throws Exception {
        Field f = Fragment421Game.class.getDeclaredField("dice421Ui");
        f.setAccessible(true);
        return (Dice421CommonUi) f.get(game);
    }

    /** Pick 421, quick game: roll, lock a dice (it keeps its value on the next roll), take; ten turns end in the high scores. */
    @Test
    public void quickGameRollsLocksTakesAndEndsInTheHighScores() throws Exception {
        MiniGamesActivity activity = openGames();
        // Row 0 of the main menu opens 421, and row 0 of the 421 menu starts a quick game.
        pick(activity, 0);
        pick(activity, 0);
        Fragment421Game game = (Fragment421Game) Shell.screen(activity);
        Dice421CommonUi ui = ui(game);
        Dice421GameEngine engine = ui.getGameEngine();

        ui.rollDicesButton.performClick();
        Host.settle();
        assertEquals(1, engine.getCurrentTurn());
        // Before the first roll every dice reads 0; after it each is in 1 to 6.
        int kept = engine.getDiceValue(0);
        assertTrue(kept >= 1 && kept <= 6);
        // Each click toggles the lock, so three clicks leave dice 0 locked for the second roll.
        ui.dices[0].getView().performClick();
        assertTrue(engine.isDiceLocked(0));
        ui.dices[0].getView().performClick();
        assertFalse(engine.isDiceLocked(0));
        ui.dices[0].getView().performClick();
        ui.rollDicesButton.performClick();
        // The value is checked before settling, right after the click, and must equal the value
        // kept before the second roll.
        assertEquals(kept, engine.getDiceValue(0));
        Host.settle();
        // The second roll ends the turn: the next roll starts a new one.
        assertTrue(engine.isFirstRoll());

        // Each pass rolls once and takes at once, which must leave the three dice values
        // unchanged; this repeats until the engine reports the game over.
        while (!engine.isGameFinished()) {
            ui.rollDicesButton.performClick();
            int[] before = engine.getDiceValues().clone();
            ui.takeDicesButton.performClick();
            assertEquals(before[0] + "" + before[1] + before[2],
                    engine.getDiceValue(0) + "" + engine.getDiceValue(1) + engine.getDiceValue(2));
        }
        int score = engine.getCurrentScore();
        // A roll after the last turn leaves the game; the new score enters the table, so the
        // nickname screen comes first.
        ui.rollDicesButton.performClick();
        Host.settle();

        // A score that enters the table asks for its nickname first; YES saves it with the score.
        FragmentEditNickname nickname = (FragmentEditNickname) Shell.screen(activity);
        nickname.setTextContent("Ann");
        Shell.key(activity, KeyboardEventEnum.YES);
        assertTrue(Shell.screen(activity) instanceof FragmentHighScores);
        List<MiniGamesScore> scores = new Dice421HighScoresManager(RuntimeEnvironment.getApplication())
                .getHighScores(new Dice421Options());
        // Only one score is stored, the game just played, under the default options.
        assertEquals(1, scores.size());
        assertEquals(score, scores.get(0).getScore());
        assertEquals("Ann", scores.get(0).getNickname());
    }

    /** Custom game: DOWN twice moves the turns from 5 to 15, YES starts that game. */
    @Test
    public void customGameUsesTheChosenNumberOfTurns() throws Exception {
        MiniGamesActivity activity = openGames();
        pick(activity, 0);
        pick(activity, 1);
        // The three keys are sent in one call; the settle then lets the game screen open before it
        // is cast.
        Shell.key(activity, KeyboardEventEnum.DOWN, KeyboardEventEnum.DOWN, KeyboardEventEnum.YES);
        Host.settle();
        Fragment421Game game = (Fragment421Game) Shell.screen(activity);
        assertEquals(15, ui(game).getGameEngine().getMaxTurns());
    }

    /** The phone has an accelerometer (Robolectric's sensor service has none by default). */
    private static SensorManager accelerometer() {
        // The sensor is added before the game opens, so the game can find it when it starts
        // listening.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        return sensors;
    }

    /** Two accelerometer readings whose X differs by dx, at least 150 ms apart (the listener keeps readings 100 ms apart, by the wall clock). */
    private static void move(SensorManager sensors, float dx) throws InterruptedException {
        Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Both readings carry 9.8 on Y; only X changes between them.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {0, 9.8f, 0}).build());
        Thread.sleep(150);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {dx, 9.8f, 0}).build());
        Host.settle();
    }

    /** Quick game with an accelerometer: a gentle move rolls nothing, a shake (fast change of X) rolls the dice. */
    @Test
    public void shakeRollsTheDice() throws Exception {
        SensorManager sensors = accelerometer();
        MiniGamesActivity activity = openGames();
        pick(activity, 0);
        pick(activity, 0);
        Dice421GameEngine engine = ui((Fragment421Game) Shell.screen(activity)).getGameEngine();
        move(sensors, 5);
        // 0 means the dice were never rolled, so the gentle move was ignored.
        assertEquals(0, engine.getDiceValue(0));
        // Speed is dX / ms * 10000 against 1400: 5 never reaches it, 400 does unless the readings are 2.8 s apart.
        move(sensors, 400);
        assertFalse(engine.isFirstRoll());
        assertTrue(engine.getDiceValue(0) >= 1 && engine.getDiceValue(0) <= 6);
    }

    /**
     * Finds a row by its id, which here is the string resource of its label; it fails with the id
     * when the list has no such row.
     */
    private static void pickItem(MiniGamesActivity activity, int id) {
        FragmentList list = (FragmentList) Shell.screen(activity);
        for (ListItem item : list.getListItems().getListItems()) {
            if (item.getId() == id) {
                list.launchAction(item);
                Host.settle();
                return;
            }
        }
        throw new AssertionError("no row " + id);
    }

    /** 421 settings: the default nickname is saved, sound effects and the shake gesture turn off (a new game then listens to no sensor). */
    @Test
    public void settingsSaveTheNicknameAndTurnOffSoundsAndShake() {
        Context context = RuntimeEnvironment.getApplication();
        SensorManager sensors = accelerometer();
        MiniGamesActivity activity = openGames();
        pick(activity, 0);
        // From the 421 menu: settings, then the default nickname row, which opens the nickname
        // editor.
        pickItem(activity, R.string.garleza_minigames_menu_settings);
        pickItem(activity, R.string.garleza_minigames_default_nickname);
        ((FragmentEditNickname) Shell.screen(activity)).setTextContent("Bob");
        Shell.key(activity, KeyboardEventEnum.YES);
        assertEquals("Bob", GlobalSettings.getDefaultNickname(context));
        // Each pick flips its setting; starting from on, one pick each turns sound effects and the
        // shake gesture off.
        pickItem(activity, R.string.garleza_minigames_sound_effects);
        pickItem(activity, R.string.garleza_minigames_421_shake_gesture);
        assertFalse(Dice421Settings.isSoundEffectsEnabled(context));
        assertFalse(Dice421Settings.isShakeGestureEnabled(context));

        // NO goes back from settings to the 421 menu, where quick play starts a game.
        Shell.key(activity, KeyboardEventEnum.NO);
        pickItem(activity, R.string.garleza_minigames_menu_quickplay);
        assertTrue(Shell.screen(activity) instanceof Fragment421Game);
        // With the gesture off, the new game registers no sensor listener although an
        // accelerometer exists.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}
