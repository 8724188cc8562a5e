/*
 * Runs the radio app end to end under Robolectric against a LocalWebServer that serves, from a
 * temporary folder, a station directory, a playlist and a report endpoint. Each test opens
 * GarlezaRadioActivity and drives it with keys and list taps through helpers that idle the main
 * looper and run started services. It then checks the screen type, the listed rows, the media
 * player service's status, or rows in the radio database. setUp points UpdateDatabaseNetwork and
 * FragmentRadioError at the local server before any activity starts, and tearDown closes the
 * server.
 */
package com.garleza.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.garleza.Host;
import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.list.FragmentScreenList;
import com.garleza.radio.database.DBHelper;
import com.garleza.radio.fragments.FragmentRadioError;
import com.garleza.radio.fragments.FragmentRadioList;
import com.garleza.radio.fragments.FragmentRadioPlayer;
import com.garleza.radio.service.MediaplayerService;
import com.garleza.radio.utils.PreferencesUtils;
import com.garleza.radio.utils.RadioItem;
import com.garleza.radio.utils.UpdateDatabaseNetwork;
import com.garleza.standin.web.LocalWebServer;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RadioTest {
    /**
     * The folder is the server's root: files are requested by their path under it, such as
     * jazz.m3u as /jazz.m3u.
     */
    @Rule public TemporaryFolder data = new TemporaryFolder();
    private LocalWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalWebServer(data.getRoot());
        String base = server.baseUrl();
        File radio = data.newFolder("radio");
        // Directory of three stations: two en_us and one fr_fr. The tests expect the default list
        // to show the en_us pair and the France list only Chanson. Jazz One points to a playlist.
        // Talk Two points to an mp3 path with no file or player info behind it.
        Files.writeString(new File(radio, "getRadioXml.php").toPath(), "<radios version=\"3\">"
                + "<radio name=\"Jazz One\" audio=\"Jazz One\" URL=\"" + base + "/jazz.m3u\" language=\"en_us\" id=\"11\" popular=\"1\"/>"
                + "<radio name=\"Talk Two\" audio=\"Talk Two\" URL=\"" + base + "/talk.mp3\" language=\"en_us\" id=\"12\" popular=\"1\"/>"
                + "<radio name=\"Chanson\" audio=\"Chanson\" URL=\"" + base + "/chanson.mp3\" language=\"fr_fr\" id=\"13\" popular=\"1\"/>"
                + "</radios>");
        // The playlist names a stream on the same server. addMediaInfo registers that stream URL
        // with ShadowMediaPlayer so it can be loaded with no preparation delay. talk.mp3 gets no
        // such entry, and the unplayable-station test relies on that.
        Files.writeString(new File(data.getRoot(), "jazz.m3u").toPath(), "#EXTM3U\n" + base + "/stream/jazz.mp3\n");
        // Gives /report a file to answer with when the error screen posts its report.
        Files.writeString(new File(data.getRoot(), "report").toPath(), "OK");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "/stream/jazz.mp3"), new ShadowMediaPlayer.MediaInfo(-1, 0));
        // Both URLs are static fields, set before any activity starts so the directory download
        // and error reports reach the local server.
        UpdateDatabaseNetwork.URL_DIRECTORY = base + "/radio/";
        FragmentRadioError.URL_SERVER = base + "/report";
        Host.bindAppServices();
    }

    @After
    public void tearDown() {
        // setUp starts a new server for each test, so each one is closed here.
        server.close();
    }

    /** Starts the radio as the home does; a new process each test, so the app's process-wide preferences start here. */
    private GarlezaRadioActivity open() throws Exception {
        // PREFS_UTILS is a shared instance, so it is initialized with this test's application
        // before the activity reads it.
        PreferencesUtils.PREFS_UTILS.initialize(RuntimeEnvironment.getApplication());
        // Host.bindable returns the service instance; the last test calls onDestroy on it.
        Host.bindable(MediaplayerService.class);
        GarlezaRadioActivity activity = Robolectric.buildActivity(GarlezaRadioActivity.class, new Intent("com.garleza.action.LAUNCH_RADIO")).setup().get();
        idle();
        return activity;
    }

    /**
     * Forty rounds of idling the main looper with 20 ms sleeps, about 0.8 s in all, give
     * background threads time to post their results before assertions.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private static FragmentScreen screen(GarlezaRadioActivity activity) {
        return (FragmentScreen) activity.getFragmentForType(SkeletonActivity.FragmentScreenType.SCREEN);
    }

    /**
     * Each key goes to the current screen fragment, looked up again for every key because a key
     * may replace the screen. Idling and running started services between keys lets each key's
     * effects finish first.
     */
    private static void key(GarlezaRadioActivity activity, KeyboardEventEnum... keys) throws Exception {
        for (KeyboardEventEnum key : keys) {
            screen(activity).handleKeyEvent(key);
            idle();
            Host.runStartedServices();
            idle();
        }
    }

    /** A tap on a row of the list (the zoom keyboard of this build leaves YES to the filter). */
    private static void tap(GarlezaRadioActivity activity, int row) throws Exception {
        // performItemClick needs the row's child view, so only rows currently laid out can be
        // tapped. The row is passed as both position and id.
        ListView list = findList(screen(activity).getView());
        list.performItemClick(list.getChildAt(row), row, row);
        idle();
        Host.runStartedServices();
        idle();
    }

    private static ListView findList(View view) {
        return find(view, ListView.class);
    }

    /**
     * Depth-first search that returns the first view of the type, the root included, or null when
     * there is none.
     */
    private static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> items(GarlezaRadioActivity activity) {
        FragmentScreenList list = (FragmentScreenList) screen(activity);
        List<String> items = new ArrayList<String>();
        // Rows are read up to the adapter's count or the first item equal to the empty string, so
        // blank trailing rows are left out; for example, Jazz One, Talk Two and a blank row give
        // two items.
        for (int i = 0; i < list.getAdapter().getCount() && !"".equals(list.getAdapter().getItem(i)); i++) {
            items.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return items;
    }

    private static List<String> query(String sql) {
        List<String> rows = new ArrayList<String>();
        // Queries the app's own database helper, so it sees what the running app wrote. Each row
        // becomes first column, a bar, then the second column, so queries must select two columns.
        try (Cursor cursor = PreferencesUtils.PREFS_UTILS.getDB().getReadableDatabase().rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0) + "|" + cursor.getString(1));
            }
        }
        return rows;
    }

    /** The first start downloads the directory; the country's popular stations are listed; YES plays one through its playlist. */
    @Test
    public void firstStartDownloadsTheDirectoryThenPlaysAStationThroughItsPlaylist() throws Exception {
        GarlezaRadioActivity activity = open();
        // The first key after the directory download opens the station list for the default
        // country.
        key(activity, KeyboardEventEnum.YES);
        assertTrue(screen(activity) instanceof FragmentRadioList);
        assertEquals(List.of("Jazz One", "Talk Two"), items(activity));

        tap(activity, 0);
        assertTrue(screen(activity) instanceof FragmentRadioPlayer);
        assertEquals(0, activity.mediaPlayerService.getServiceStatus());
        // The id of the station being loaded maps back to its name through the database.
        assertEquals("Jazz One", PreferencesUtils.PREFS_UTILS.getDB().getRadioById(activity.mediaPlayerService.getServiceRadioIdLoading()));
        // The request log shows that the playlist itself was fetched; the stream URL inside it
        // goes to the player.
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/jazz.m3u")));

        key(activity, KeyboardEventEnum.YES);
        assertEquals(1, activity.mediaPlayerService.getServiceStatus());
    }

    /** A station that cannot be played opens the error screen, which names it and reports its address. */
    @Test
    public void unplayableStationOpensTheErrorScreenAndReportsIt() throws Exception {
        GarlezaRadioActivity activity = open();
        key(activity, KeyboardEventEnum.YES);
        tap(activity, 1);
        // The sleep and the second idle give the failed load time to reach the main thread and the
        // report POST time to reach the server.
        Thread.sleep(300);
        idle();

        assertTrue(screen(activity) instanceof FragmentRadioError);
        LocalWebServer.Request report = server.requests().stream().filter(r -> r.path.equals("/report")).findFirst().get();
        assertEquals("POST", report.method);
        // The POST body carries the failed address form-encoded, so the expected text is the
        // URL-encoded talk.mp3 address; the body doubles as the failure message.
        assertTrue(report.body, report.body.contains("url=" + java.net.URLEncoder.encode(server.baseUrl() + "/talk.mp3", "UTF-8")));
    }

    /** A station whose host is slow to answer is loaded while the screen goes on: the radio shows as loading. */
    @Test
    public void slowStationHostLeavesTheScreenFreeWhileLoading() throws Exception {
        GarlezaRadioActivity activity = open();
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        // Port 0 takes any free port and the backlog is one. The thread accepts a single
        // connection and holds back its answer until the answer latch is released, keeping the
        // station loading meanwhile.
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket client = slow.accept()) {
                    asked.countDown();
                    answer.await(10, TimeUnit.SECONDS);
                    // Once released, the host answers with a 404 over HTTP/1.0, so the request
                    // finishes and the later check expects status 2.
                    client.getOutputStream().write("HTTP/1.0 404 Not Found\r\n\r\n".getBytes("US-ASCII"));
                } catch (Exception e) {
                    // the host goes away with the test
                }
            }).start();
            activity.mediaPlayerService.play(new RadioItem("Slow", "Slow", "http://127.0.0.1:" + slow.getLocalPort() + "/slow.m3u",
                    false, 1, "en_us", false, 99, 99, true), false);
            // Only one looper pass here: the status must be read while the host is still holding
            // back its answer.
            ShadowLooper.idleMainLooper();
            // Waiting on the asked latch shows the service reached the host and that play returned
            // to the test thread before the host answered.
            assertTrue(asked.await(5, TimeUnit.SECONDS));
            assertEquals(3, activity.mediaPlayerService.getServiceStatus());
            answer.countDown();
        }
        // Closing the socket and waiting again lets the finished load reach the service before the
        // final status is read.
        Thread.sleep(300);
        idle();
        assertEquals(2, activity.mediaPlayerService.getServiceStatus());
    }

    /** A station asked for while the screen is away and background playing is off is not started, and a later request plays. */
    @Test
    public void stationAskedForWhileAwayLeavesLaterRequestsPlaying() throws Exception {
        GarlezaRadioActivity activity = open();
        RadioItem jazz = new RadioItem("Jazz One", "Jazz One", server.baseUrl() + "/jazz.m3u", false, 1, "en_us", false, 11, 11, true);
        // With the screen marked away, the first play must not start the station; the same play
        // after marking the screen active must give status 0.
        activity.mediaPlayerService.setServiceUIActive(false, false);
        activity.mediaPlayerService.play(jazz, false);
        idle();
        assertEquals(2, activity.mediaPlayerService.getServiceStatus());

        activity.mediaPlayerService.setServiceUIActive(true, false);
        activity.mediaPlayerService.play(jazz, false);
        idle();
        assertEquals(0, activity.mediaPlayerService.getServiceStatus());
    }

    /** Old favourites are carried over once on the first download, each with a server id of its own. */
    @Test
    public void oldFavouritesAreMigratedWithDistinctIds() throws Exception {
        // Two rows go into the old radiolist table through DBHelper before the app opens, so the
        // first directory download finds favourites to carry over.
        SQLiteDatabase old = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        for (String name : new String[] {"Mine", "Yours"}) {
            ContentValues row = new ContentValues();
            row.put("nameradio", name);
            row.put("url", "http://example.invalid/" + name);
            row.put("language", "");
            row.put("prefered", 1);
            old.insert("radiolist", null, row);
        }
        old.close();

        open();

        // Each migrated station gets its own negative server id, here -1 and -2, apart from the
        // directory ids 11 to 13.
        assertEquals(List.of("Mine|-1", "Yours|-2"), query("SELECT name, id_server FROM radios WHERE custom = 1 ORDER BY name"));
    }

    private static void type(GarlezaRadioActivity activity, String text) throws Exception {
        EditText field = find(screen(activity).getView(), EditText.class);
        // Fills the first EditText on the screen, then idles before the next key confirms it.
        field.setText(text);
        idle();
    }

    /** MENU on a station makes it a favourite; an own station is added (address, then name) and deleted from its menu. */
    @Test
    public void favouritesAndOwnStationsFromTheMenu() throws Exception {
        GarlezaRadioActivity activity = open();
        // YES opens the list; MENU and then YES on the first menu entry mark the focused station,
        // Jazz One, as favourite.
        key(activity, KeyboardEventEnum.YES, KeyboardEventEnum.MENU, KeyboardEventEnum.YES);
        assertEquals(List.of("Jazz One|1"), query("SELECT name, favorite FROM radios WHERE favorite = 1"));

        // The second menu entry starts adding an own station: the address is typed and confirmed,
        // then the name.
        key(activity, KeyboardEventEnum.MENU, KeyboardEventEnum.DOWN, KeyboardEventEnum.YES);
        type(activity, server.baseUrl() + "/mine.mp3");
        key(activity, KeyboardEventEnum.YES);
        type(activity, "My Station");
        key(activity, KeyboardEventEnum.YES);
        assertEquals(List.of("Jazz One", "My Station"), items(activity));
        assertEquals(List.of("My Station|" + server.baseUrl() + "/mine.mp3"), query("SELECT name, url FROM radios WHERE custom = 1"));

        // DOWN moves to My Station, and the third entry of its menu deletes it, leaving no custom
        // row.
        key(activity, KeyboardEventEnum.DOWN, KeyboardEventEnum.MENU, KeyboardEventEnum.DOWN, KeyboardEventEnum.DOWN, KeyboardEventEnum.YES);
        assertEquals(List.of(), query("SELECT name, url FROM radios WHERE custom = 1"));
    }

    /** The background setting is switched from the menu; a ringing phone or unplugged headphones stop the station. */
    @Test
    public void ringingPhoneAndUnpluggedHeadphonesStopTheStation() throws Exception {
        GarlezaRadioActivity activity = open();
        // The fourth menu entry turns background playing on, read back through PREFS_UTILS.
        key(activity, KeyboardEventEnum.YES, KeyboardEventEnum.MENU, KeyboardEventEnum.DOWN, KeyboardEventEnum.DOWN, KeyboardEventEnum.DOWN,
                KeyboardEventEnum.YES);
        assertTrue(PreferencesUtils.PREFS_UTILS.isBackgroundPlaying());

        tap(activity, 0);
        assertEquals(0, activity.mediaPlayerService.getServiceStatus());
        // A phone-state broadcast with the ringing state must move the station from status 0 to 2.
        activity.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("state", TelephonyManager.EXTRA_STATE_RINGING));
        idle();
        assertEquals(2, activity.mediaPlayerService.getServiceStatus());

        // YES on the player starts the station again before the unplugged-headphones broadcast is
        // sent.
        key(activity, KeyboardEventEnum.YES);
        assertEquals(0, activity.mediaPlayerService.getServiceStatus());
        activity.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        assertEquals(2, activity.mediaPlayerService.getServiceStatus());
    }

    /** The error screen looks up a failed address that no stored station has. */
    @Test
    public void unknownAddressHasNoStationName() throws Exception {
        open();
        // An address that matches no stored station gives the empty string rather than null.
        assertEquals("", PreferencesUtils.PREFS_UTILS.getDB().getRadioByURL(server.baseUrl() + "/gone.mp3"));
    }

    /** Another country is chosen from the menu; its stations are listed. */
    @Test
    public void anotherCountrysStationsAreListed() throws Exception {
        GarlezaRadioActivity activity = open();
        key(activity, KeyboardEventEnum.YES, KeyboardEventEnum.MENU, KeyboardEventEnum.DOWN, KeyboardEventEnum.DOWN, KeyboardEventEnum.YES);
        // The third row of the country list is France's list, and tapping it lists only the fr_fr
        // station.
        assertEquals("France, all stations", items(activity).get(2));
        tap(activity, 2);
        assertTrue(screen(activity) instanceof FragmentRadioList);
        assertEquals(List.of("Chanson"), items(activity));
    }

    /** The player service going away while it plays in the background lets go of its receivers. */
    @Test
    public void serviceGoneWhilePlayingInTheBackgroundLetsGoOfItsReceivers() throws Exception {
        GarlezaRadioActivity activity = open();
        key(activity, KeyboardEventEnum.YES, KeyboardEventEnum.MENU, KeyboardEventEnum.DOWN, KeyboardEventEnum.DOWN, KeyboardEventEnum.DOWN,
                KeyboardEventEnum.YES);
        tap(activity, 0);
        assertEquals(0, activity.mediaPlayerService.getServiceStatus());

        // Calls onDestroy on the instance Host.bindable returns while background playing is on,
        // and then no receiver for becoming-noisy may be left.
        Host.bindable(MediaplayerService.class).onDestroy();
        // Receivers are matched by class-name prefix, so inner and anonymous classes of
        // MediaplayerService count as well.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY)).stream()
                .noneMatch(r -> r.getClass().getName().startsWith(MediaplayerService.class.getName())));
    }
}
