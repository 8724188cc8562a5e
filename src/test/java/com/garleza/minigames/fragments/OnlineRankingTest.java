/*
 * Checks the online ranking of 421 against a local server started for each test, so no network
 * service outside the test is reached. Setup gives the phone a device id and points the server
 * client at the local server through a system property. Teardown stops that server. The test
 * stores one local score, opens the empty ranking, uploads from its menu and waits for the ranking
 * to list the score. Server calls finish on other threads, so the test polls with real sleeps and
 * looper settles rather than a single settle.
 */
package com.garleza.minigames.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.appspot.garleza_server.standin.GarlezaServerStandIn;
import com.garleza.Host;
import com.garleza.display.Shell;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.minigames.MiniGamesActivity;
import com.garleza.minigames.MiniGamesScore;
import com.garleza.minigames.dice421.Dice421HighScoresManager;
import com.garleza.minigames.dice421.Dice421Options;
import com.garleza.server.utils.CloudEndpointUtils;
import com.garleza.ui.list.FragmentList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OnlineRankingTest {
    /**
     * One server per test, started in `setUp` and stopped in `tearDown`.
     */
    private GarlezaServerStandIn server;

    @Before
    public void setUp() throws Exception {
        // The phone's IMEI is the user id of a device without a Google account.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.telephony.TelephonyManager.class))
                .setDeviceId("356938035643809");
        server = GarlezaServerStandIn.start();
        // Must be set before any screen calls the server, so the client uses this server's
        // address.
        System.setProperty(CloudEndpointUtils.SERVER_URL_PROPERTY, server.getUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void pick(MiniGamesActivity activity, int row) {
        ((FragmentList) Shell.screen(activity)).launchAction(row);
        Host.settle();
    }

    /**
     * Polls up to 50 times with 100 ms sleeps, about 5 seconds, until the ranking screen holds
     * exactly `count` scores; a null list means the scores have not arrived yet. On timeout the
     * error names the screen then showing.
     */
    private static FragmentOnlineRanking waitForScores(MiniGamesActivity activity, int count) throws Exception {
        for (int i = 0; i < 50; i++) {
            Object screen = Shell.screen(activity);
            if (screen instanceof FragmentOnlineRanking && ((FragmentOnlineRanking) screen).currentScores != null
                    && ((FragmentOnlineRanking) screen).currentScores.size() == count) {
                return (FragmentOnlineRanking) screen;
            }
            Thread.sleep(100);
            Shell.settle();
        }
        throw new AssertionError("ranking did not show " + count + " scores: " + Shell.screen(activity));
    }

    /** 421 high scores, menu, online ranking (empty); its menu uploads the best local score, which the ranking then lists. */
    @Test
    public void uploadsTheBestLocalScoreAndListsIt() throws Exception {
        // A single local score of 300 for Ann is what the upload has to send.
        new Dice421HighScoresManager(RuntimeEnvironment.getApplication())
                .submitScore(new Dice421Options(), new MiniGamesScore(1700000000000L, 300, "Ann"));
        MiniGamesActivity activity = Shell.start(MiniGamesActivity.class, new Intent(Intent.ACTION_MAIN));
        // Row 0 opens 421 and row 2 of its menu the local high scores.
        pick(activity, 0);
        pick(activity, 2);
        assertTrue(Shell.screen(activity) instanceof FragmentHighScores);
        // MENU on the high scores, then row 0, opens the online ranking, which must load with no
        // scores.
        Shell.key(activity, KeyboardEventEnum.MENU);
        pick(activity, 0);
        waitForScores(activity, 0);

        Shell.key(activity, KeyboardEventEnum.MENU);
        // Row 1 of the ranking menu uploads the best local score; the status is polled for about 5
        // seconds while it stays `Uploading`.
        pick(activity, 1);
        FragmentOnlineUploadScore upload = (FragmentOnlineUploadScore) Shell.screen(activity);
        for (int i = 0; i < 50 && upload.currentUploadStatus == FragmentOnlineUploadScore.ScoreUploadStatus.Uploading; i++) {
            Thread.sleep(100);
            Shell.settle();
        }
        assertEquals(FragmentOnlineUploadScore.ScoreUploadStatus.Finished, upload.currentUploadStatus);
        // YES after the upload returns to the ranking, which has to reload and now show one score.
        Shell.key(activity, KeyboardEventEnum.YES);
        FragmentOnlineRanking ranking = waitForScores(activity, 1);
        assertEquals("Ann", ranking.currentScores.get(0).getNickname());
        assertEquals(300, ranking.currentScores.get(0).getScore().intValue());
        StringBuilder shown = new StringBuilder();
        for (com.garleza.ui.list.items.ListItem item : ranking.getListItems().getListItems())
            shown.append(item.getLabel() == null ? "" : item.getLabel().getDisplayLabel()).append('\n');
        assertTrue(shown.toString(), shown.toString().contains("#1: 300 points - Ann"));
    }
}
