/*
 * Integer flag values for score entries, held as mutable static fields.
 */
package com.garleza.minigames;

public class MiniGamesConstants {

    public static int GAME_SCORE_INFO_FLAG_NOTHING = 0;
    public static int GAME_SCORE_INFO_FLAG_YOUR_SCORE = 1;
    public static int GAME_SCORE_INFO_FLAG_CLARIA_TEAM = 42;

}
