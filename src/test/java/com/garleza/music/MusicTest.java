/*
 * Drives the music player activity under Robolectric through intents and keyboard events. Before
 * each test, setUp plants three tracks in the fake media provider and gives each a 100-second
 * playback length. The open and key helpers follow every action with an idle pass,
 * Host.runStartedServices and another idle pass. Assertions read the current song, play state,
 * list rows, notifications, preferences, spoken text and live timer threads. Repeat and shuffle
 * modes are static fields on MusicService, so setUp resets them before every test.
 */
package com.garleza.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;

import com.garleza.display.screen.list.FragmentScreenList;
import com.garleza.music.services.MusicIntentReceiver;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.garleza.Host;
import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.music.fragments.FragmentMusicPlayer;
import com.garleza.music.utils.SqlRequestBuilderUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    /**
     * Recreated for each test, so rows added by one test never reach the next.
     */
    private MediaStoreFake media;
    /**
     * Kept so tests can call onStartCommand directly, without going through the activity.
     */
    private MusicService service;

    @Before
    public void setUp() {
        // Registered under the media authority that MediaStore URIs use, so queries on those URIs
        // reach this provider.
        media = Robolectric.setupContentProvider(MediaStoreFake.class, "media");
        // Alpha and Beta share artist 10 and album 100, and Gamma stands alone, giving two artists
        // and two albums to browse.
        media.addTrack(1, "Alpha", "Band", 10, "First", 100, 200000);
        media.addTrack(2, "Beta", "Band", 10, "First", 100, 180000);
        media.addTrack(3, "Gamma", "Solo", 20, "Second", 200, 150000);
        for (long id = 1; id <= 3; id++) {
            // Each track's content URI gets a 100000 ms (100 s) duration and no preparation delay;
            // finishTrack depends on this length.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                    ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)), new ShadowMediaPlayer.MediaInfo(100000, 0));
        }
        // Static modes outlive a test, so they are reset here. The repeat and shuffle test counts
        // its key presses from NONE and NEXT.
        MusicService.mRepeatMode = MusicService.REPEAT_MODE.NONE;
        MusicService.mShuffleMode = MusicService.SHUFFLE_MODE.NEXT;
        Host.bindAppServices();
        service = Host.bindable(MusicService.class);
    }

    /**
     * Builds and sets up the activity, then runs the main looper, the started services, and the
     * looper again so work they post in turn also runs.
     */
    private GarlezaMusicActivity open(Intent intent) throws Exception {
        GarlezaMusicActivity activity = Robolectric.buildActivity(GarlezaMusicActivity.class, intent).setup().get();
        idle();
        Host.runStartedServices();
        idle();
        return activity;
    }

    /**
     * The fragment in the SCREEN slot; callers cast it to the type they expect, so a wrong screen
     * fails with a ClassCastException.
     */
    private static FragmentScreen screen(GarlezaMusicActivity activity) {
        return (FragmentScreen) activity.getFragmentForType(SkeletonActivity.FragmentScreenType.SCREEN);
    }

    /**
     * Sends one key to the current screen, then runs the same idle, services, idle sequence as
     * open.
     */
    private static void key(GarlezaMusicActivity activity, KeyboardEventEnum key) throws Exception {
        screen(activity).handleKeyEvent(key);
        idle();
        Host.runStartedServices();
        idle();
    }

    /** Runs what the main looper has now, without moving the clock (the player's position stays), giving loaders time. */
    private static void idle() throws InterruptedException {
        // Twenty passes with 10 ms real sleeps give background loaders up to about 200 ms to post
        // results back to the looper.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** Another app opens one file by its media id; the player plays it and shows its title. */
    @Test
    public void playsOneFileForAnotherApp() throws Exception {
        // Id 3 is Gamma by Solo, the only track in album 200.
        GarlezaMusicActivity activity = open(new Intent("com.garleza.action.LAUNCH_MP3_ON_FILE_ID")
                .putExtra("com.garleza.extra.EXTRA_FILE_ID", 3L));

        assertTrue(screen(activity) instanceof FragmentMusicPlayer);
        assertTrue(activity.isPlaying());
        assertEquals("Gamma", activity.currentSongTitle());
        assertEquals("Solo", activity.currentSongArtist());

        // YES on the player screen must stop playback.
        key(activity, KeyboardEventEnum.YES);
        assertEquals(false, activity.isPlaying());
    }

    /** Main menu, tracks, choose one: the visible list is the queue; DOWN skips, UP goes back. */
    @Test
    public void browsesTracksAndPlaysTheListAsAQueue() throws Exception {
        GarlezaMusicActivity activity = open(new Intent("com.garleza.action.LAUNCH_MP3"));
        // Two DOWN presses from the main menu reach the tracks entry, which YES opens.
        key(activity, KeyboardEventEnum.DOWN);
        key(activity, KeyboardEventEnum.DOWN);
        key(activity, KeyboardEventEnum.YES);
        FragmentScreenList tracks = (FragmentScreenList) screen(activity);
        // Unlike the artists list, the track list has no leading All row, so Alpha sits at index 0
        // and Gamma at 2.
        assertEquals("Alpha", tracks.getAdapter().getItem(0));
        assertEquals("Gamma", tracks.getAdapter().getItem(2));

        // DOWN then YES picks row 1, Beta, so the queue is the listed three with Beta current.
        key(activity, KeyboardEventEnum.DOWN);
        key(activity, KeyboardEventEnum.YES);
        assertTrue(screen(activity) instanceof FragmentMusicPlayer);
        assertEquals("Beta", activity.currentSongTitle());

        // On the player, DOWN moves to the next queue entry and UP returns to the previous one.
        key(activity, KeyboardEventEnum.DOWN);
        assertEquals("Gamma", activity.currentSongTitle());
        key(activity, KeyboardEventEnum.UP);
        assertEquals("Beta", activity.currentSongTitle());
    }

    /** Repeat one plays the ended track again, no repeat stops after the last, repeat all wraps; shuffle never repeats the current track. */
    @Test
    public void repeatAndShuffleDecideWhatFollowsTheEndOfATrack() throws Exception {
        GarlezaMusicActivity activity = open(new Intent("com.garleza.action.LAUNCH_MP3_ON_FILE_ID")
                .putExtra("com.garleza.extra.EXTRA_FILE_ID", 3L));
        // One ONE press steps the repeat mode from NONE to REPEAT_ONE.
        key(activity, KeyboardEventEnum.ONE);
        assertEquals(MusicService.REPEAT_MODE.REPEAT_ONE, MusicService.mRepeatMode);
        // Under REPEAT_ONE, the ended track Gamma starts again.
        finishTrack();
        assertTrue(activity.isPlaying());
        assertEquals("Gamma", activity.currentSongTitle());

        // Two more ONE presses bring the mode round to NONE, and then the track's end stops
        // playback.
        key(activity, KeyboardEventEnum.ONE);
        key(activity, KeyboardEventEnum.ONE);
        assertEquals(MusicService.REPEAT_MODE.NONE, MusicService.mRepeatMode);
        finishTrack();
        assertFalse(activity.isPlaying());

        // TWO switches the shuffle mode from NEXT to SHUFFLE.
        key(activity, KeyboardEventEnum.TWO);
        assertEquals(MusicService.SHUFFLE_MODE.SHUFFLE, MusicService.mShuffleMode);
        // A three-track queue gives shuffle other tracks to choose from. Each of the five DOWN
        // presses must land on a title other than the one before.
        service.onStartCommand(new Intent(MusicService.ACTION_SET_PLAYLIST).putExtra("playlist", new long[] {1, 2, 3}).putExtra("playlistIndex", 0), 0, 1);
        for (int i = 0; i < 5; i++) {
            String before = activity.currentSongTitle();
            key(activity, KeyboardEventEnum.DOWN);
            assertNotEquals(before, activity.currentSongTitle());
        }
    }

    /**
     * Moves the main looper clock 101 seconds, one past the 100-second length set in setUp, so the
     * shadow player completes the track. idle then runs what completion posts.
     */
    private static void finishTrack() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(101));
        idle();
    }

    /** Leaving the app with the screen on pauses, unless background play was turned on from the menu. */
    @Test
    public void backgroundSettingDecidesWhetherLeavingPauses() throws Exception {
        // Built without open so the controller can pause and resume the activity.
        ActivityController<GarlezaMusicActivity> controller = Robolectric.buildActivity(GarlezaMusicActivity.class,
                new Intent("com.garleza.action.LAUNCH_MP3_ON_FILE_ID").putExtra("com.garleza.extra.EXTRA_FILE_ID", 1L)).setup();
        idle();
        Host.runStartedServices();
        // With background play off, pausing and then running the started services must stop
        // playback.
        controller.pause();
        Host.runStartedServices();
        assertFalse(controller.get().isPlaying());

        controller.resume();
        // YES restarts playback, then MENU, three DOWN presses and two YES presses go through the
        // menu. The preference check below shows that background play was turned on.
        key(controller.get(), KeyboardEventEnum.YES);
        key(controller.get(), KeyboardEventEnum.MENU);
        key(controller.get(), KeyboardEventEnum.DOWN);
        key(controller.get(), KeyboardEventEnum.DOWN);
        key(controller.get(), KeyboardEventEnum.DOWN);
        key(controller.get(), KeyboardEventEnum.YES);
        key(controller.get(), KeyboardEventEnum.YES);
        assertTrue(controller.get().getSharedPreferences("GarlezaMusic_SharedPreferences", 0).getBoolean("Background_Enable", false));

        // With Background_Enable set, the same pause leaves playback running.
        controller.pause();
        Host.runStartedServices();
        assertTrue(controller.get().isPlaying());
    }

    /** The headset unplugged pauses, a double press skips; the notification carries previous, play/pause and next. */
    @Test
    public void headsetButtonsAndNotificationDriveThePlayer() throws Exception {
        GarlezaMusicActivity activity = open(new Intent("com.garleza.action.LAUNCH_MP3"));
        // Sets the queue on the service directly, starting at Alpha.
        service.onStartCommand(new Intent(MusicService.ACTION_SET_PLAYLIST).putExtra("playlist", new long[] {1, 2, 3}).putExtra("playlistIndex", 0), 0, 1);
        MusicIntentReceiver receiver = new MusicIntentReceiver();

        // The first posted notification is read. Its actions run previous, play/pause, next, so
        // index 2 must carry ACTION_SKIP.
        Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(3, notification.actions.length);
        assertEquals(MusicService.ACTION_SKIP, shadowOf(notification.actions[2].actionIntent).getSavedIntent().getAction());

        // Two ACTION_DOWN headset-hook events delivered without moving the clock count as a double
        // press and skip from Alpha to Beta.
        KeyEvent hook = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
        receiver.onReceive(activity, new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, hook));
        receiver.onReceive(activity, new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, hook));
        Host.runStartedServices();
        assertEquals("Beta", activity.currentSongTitle());

        // ACTION_AUDIO_BECOMING_NOISY is the platform broadcast for audio output about to switch
        // to the speaker, as when a headset is unplugged.
        receiver.onReceive(activity, new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        Host.runStartedServices();
        assertFalse(activity.isPlaying());
    }

    /** Key 3 speaks the track's title, artist, album and duration. */
    @Test
    public void speaksTrackInformation() throws Exception {
        // Written before the activity starts, so the settings are already in place at launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("PARAMETERS_SHARED_PREFERENCES_NAME", Context.MODE_PRIVATE)
                .edit().putBoolean("T2S_ACTIVATED", true).putBoolean("T2S_BLOCKED", true).putString("T2S_LANGUAGE", "en_US").commit();
        GarlezaMusicActivity activity = open(new Intent("com.garleza.action.LAUNCH_MP3_ON_FILE_ID")
                .putExtra("com.garleza.extra.EXTRA_FILE_ID", 3L));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine never initialises by itself, so the test reports SUCCESS to the
        // listener of the last instance.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        key(activity, KeyboardEventEnum.THREE);
        // The last instance is read again in case pressing THREE made a new one. Its utterances
        // are joined so text split across them still matches.
        String spoken = String.join(" ", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());
        assertTrue(spoken, spoken.contains("Gamma") && spoken.contains("Solo") && spoken.contains("Second"));
    }

    /** Artists, then an artist's albums, then an album's tracks ("All" leads each list but the tracks). */
    @Test
    public void browsesArtistsAlbumsAndTracks() throws Exception {
        GarlezaMusicActivity activity = open(new Intent("com.garleza.action.LAUNCH_MP3"));
        // YES on the first main-menu row opens the artists list: All, then Band and Solo.
        key(activity, KeyboardEventEnum.YES);
        FragmentScreenList artists = (FragmentScreenList) screen(activity);
        assertEquals("All", artists.getAdapter().getItem(0));
        assertEquals("Band", artists.getAdapter().getItem(1));
        assertEquals("Solo", artists.getAdapter().getItem(2));

        // DOWN then YES opens Band, which has one album, so getRealCount 2 means All plus First.
        key(activity, KeyboardEventEnum.DOWN);
        key(activity, KeyboardEventEnum.YES);
        FragmentScreenList albums = (FragmentScreenList) screen(activity);
        assertEquals("First", albums.getAdapter().getItem(1));
        assertEquals(2, albums.getRealCount());

        // Row 1, First, opens its tracks with no All row, so only Alpha and Beta are listed.
        key(activity, KeyboardEventEnum.DOWN);
        key(activity, KeyboardEventEnum.YES);
        FragmentScreenList tracks = (FragmentScreenList) screen(activity);
        assertEquals("Alpha", tracks.getAdapter().getItem(0));
        assertEquals("Beta", tracks.getAdapter().getItem(1));
        assertEquals(2, tracks.getRealCount());
    }

    /** Forgets the book folders found under an earlier test's storage directory. */
    private static class BookFolders extends SqlRequestBuilderUtils {
        static void forget() {
            notGarlezaBookTracksSelectionString = null;
        }
    }

    /** In a library of more than 80 artists, an artist whose only tracks are in a book folder stays out of the artists list. */
    @Test
    public void largeLibraryHidesBookOnlyArtists() throws Exception {
        // Must come before open, while the cache could still hold paths from a previous test.
        BookFolders.forget();
        // 81 one-track artists with ids 100 to 180, plus Band and Solo, make 83 music artists.
        for (int i = 0; i < 81; i++) {
            media.addTrack(100 + i, "Song" + i, "Artist" + i, 100 + i, "Album" + i, 100 + i, 1000);
        }
        // Tracks under this folder of external storage count as book tracks.
        String books = Environment.getExternalStorageDirectory() + "/ClariaBook/";
        // Band keeps its music tracks, so only Reader, whose one track is in the book folder,
        // should drop out.
        media.addTrack(300, "Preface", "Band", 10, "Book", 300, 1000, books + "Preface.mp3");
        media.addTrack(301, "Chapter", "Reader", 30, "Book", 300, 1000, books + "Chapter.mp3");
        GarlezaMusicActivity activity = open(new Intent("com.garleza.action.LAUNCH_MP3"));
        key(activity, KeyboardEventEnum.YES);
        // One All row plus the 83 artists: the 81 added, Band and Solo, with Reader left out.
        assertEquals(1 + 83, ((FragmentScreenList) screen(activity)).getRealCount());
    }

    /** The albums of more than 80 chosen artists are theirs alone. */
    @Test
    public void albumsOfManyArtistsLeaveOtherArtistsOut() {
        long[] artists = new long[81];
        for (int i = 0; i < 81; i++) {
            // Album ids 1000 to 1080 give each artist its own album, apart from albums 100 and
            // 200.
            media.addTrack(100 + i, "Song" + i, "Artist" + i, 100 + i, "Album" + i, 1000 + i, 1000);
            artists[i] = 100 + i;
        }
        String filter = SqlRequestBuilderUtils.getAlbumIdsFilter(RuntimeEnvironment.getApplication(), artists);
        // The filter is appended to the always-true 1, so the SQL holds only if the filter is
        // empty or starts with an operator such as AND. The count of 81 excludes First and Second.
        Cursor albums = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, null, "1" + filter, null, null);
        assertEquals(81, albums.getCount());
    }

    /** Play resumed by the service while the player screen is paused leaves no display timer running once the screen is gone. */
    @Test
    public void playWhilePausedLeavesNoTimerAfterTheScreenGoes() throws Exception {
        // Timer threads already alive from earlier tests are recorded so only new ones count.
        Set<Thread> before = timerThreads();
        ActivityController<GarlezaMusicActivity> controller = Robolectric.buildActivity(GarlezaMusicActivity.class,
                new Intent("com.garleza.action.LAUNCH_MP3_ON_FILE_ID").putExtra("com.garleza.extra.EXTRA_FILE_ID", 1L)).setup();
        idle();
        Host.runStartedServices();
        controller.pause();
        Host.runStartedServices();
        // ACTION_PLAY reaches the service while the activity is paused.
        service.onStartCommand(new Intent(MusicService.ACTION_PLAY), 0, 1);
        assertTrue(controller.get().isPlaying());

        controller.stop().destroy();
        // A short real sleep gives an ending timer thread time to stop before threads are listed
        // again.
        Thread.sleep(200);
        Set<Thread> after = timerThreads();
        after.removeAll(before);
        assertTrue(after.toString(), after.isEmpty());
    }

    /**
     * java.util.Timer names its threads Timer-N by default, so this collects the live timer
     * threads.
     */
    private static Set<Thread> timerThreads() {
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) timers.add(thread);
        }
        return timers;
    }
}
