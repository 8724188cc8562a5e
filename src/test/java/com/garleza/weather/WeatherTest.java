/*
 * Runs GarlezaWeatherActivity against a LocalWebServer that serves a fixed two-day forecast for
 * Lyon from a temporary folder. UrlUtils.HEADER points at that server, so every forecast request
 * shows up in server.requests(). Location comes from the shadow LocationManager, and city search
 * comes from Geocoder shadows that individual tests install through @Config. The user is played by
 * key events sent to the screen fragment, and what the user sees is read back as the text of every
 * TextView under that fragment. Static caches in GpsUtils and UtilityBox are cleared by reflection
 * before and after each test.
 */
package com.garleza.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garleza.Host;
import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.scroll.FragmentScreenScrollEditText;
import com.garleza.meteo.openweather.utils.UrlUtils;
import com.garleza.standin.web.LocalWebServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    /**
     * A fresh folder for each test; its root is the directory the server is built on.
     */
    @Rule public TemporaryFolder data = new TemporaryFolder();
    private LocalWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalWebServer(data.getRoot());
        // The file named daily under this folder is what answers requests for
        // /data/2.5/forecast/daily. One test renames it away to make the forecast fail.
        File api = new File(data.getRoot(), "data/2.5/forecast");
        api.mkdirs();
        // The first day is clear sky with min 2 and max 7, the values the display checks look for;
        // the second day is light rain with 1 and 4.
        Files.writeString(new File(api, "daily").toPath(), "<weatherdata><location><name>Lyon</name></location><forecast>"
                + day("2026-12-16", 800, "clear sky", 2, 7) + day("2026-12-17", 500, "light rain", 1, 4) + "</forecast></weatherdata>");
        // Set before any activity is built, so forecast requests go to the local server and their
        // paths start with /data/2.5/forecast/daily.
        UrlUtils.HEADER = server.baseUrl() + "/data/2.5/";
        Host.bindAppServices();
        // Cleared here as well, so a test never sees a location manager or ROM answer cached
        // before the shadows it configures.
        forgetCaches();
    }

    /** Each test is a new start of the app's process: its statics forget the location manager and the ROM check of the last one. */
    private static void forgetCaches() throws Exception {
        // Each pair names a class and one of its static fields; set(null, null) works only because
        // those fields are static. A renamed field makes getDeclaredField throw
        // NoSuchFieldException, which fails every test in setup.
        for (String[] cache : new String[][] {{"com.garleza.meteo.utils.GpsUtils", "locationManager"}, {"com.garleza.utilities.UtilityBox", "garlezaRomCache"}}) {
            java.lang.reflect.Field field = Class.forName(cache[0]).getDeclaredField(cache[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Builds one <time> element for a day. The float bounds are written as Java prints a float, so
     * 2 becomes "2.0"; the other values are fixed.
     */
    private static String day(String date, int symbol, String name, float min, float max) {
        return "<time day=\"" + date + "\"><symbol number=\"" + symbol + "\" name=\"" + name + "\" var=\"01d\"/><precipitation/>"
                + "<windDirection deg=\"200\" code=\"SSW\" name=\"South-southwest\"/><windSpeed mps=\"5.0\" name=\"Gentle Breeze\"/>"
                + "<temperature day=\"5\" min=\"" + min + "\" max=\"" + max + "\" night=\"1\" eve=\"3\" morn=\"2\"/>"
                + "<pressure unit=\"hPa\" value=\"1012\"/><humidity value=\"80\" unit=\"%\"/><clouds value=\"clear\" all=\"0\" unit=\"%\"/></time>";
    }

    @After
    public void tearDown() throws Exception {
        // Closing the server and clearing the caches again keeps the next test, in this class or
        // another, from inheriting them.
        server.close();
        forgetCaches();
    }

    static void idle() throws InterruptedException {
        // Forty rounds of 100 ms of looper time and 20 ms of real sleep. That is about 4 s on the
        // main looper's clock and at least 0.8 s of real time, so results posted from background
        // threads have time to arrive and be handled.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    static FragmentScreen screen(SkeletonActivity activity) {
        return (FragmentScreen) activity.getFragmentForType(SkeletonActivity.FragmentScreenType.SCREEN);
    }

    static String shown(SkeletonActivity activity) {
        // Walks the screen fragment's whole view tree and puts a newline after each TextView's
        // text. A check must therefore not expect a phrase to run across two views.
        StringBuilder text = new StringBuilder();
        collect(screen(activity).getView(), text);
        return text.toString();
    }

    /** What the screen shows once it shows the text, or after ten idles (the forecast comes on a thread of its own). */
    static String shownOnce(SkeletonActivity activity, String text) throws InterruptedException {
        // Stops after the first idle that makes the text appear. After ten idles it returns
        // whatever is shown, which becomes the failing assertion's message.
        for (int i = 0; i < 10 && !shown(activity).contains(text); i++) idle();
        return shown(activity);
    }

    private static void collect(View view, StringBuilder text) {
        // EditText and Button are TextView subclasses, so their text is collected too. A view that
        // is neither a TextView nor a ViewGroup adds nothing.
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private static void key(SkeletonActivity activity, KeyboardEventEnum... keys) throws Exception {
        for (KeyboardEventEnum key : keys) {
            // The screen is looked up again for each key, so each key goes to whatever screen the
            // previous one led to; the idle after each key lets that change happen.
            screen(activity).handleKeyEvent(key);
            idle();
        }
    }

    private static GarlezaWeatherActivity open() throws Exception {
        // setup runs create, start and resume before the first idle.
        GarlezaWeatherActivity activity = Robolectric.buildActivity(GarlezaWeatherActivity.class, new Intent("com.garleza.action.LAUNCH_WEATHER")).setup().get();
        idle();
        return activity;
    }

    private static GarlezaWeatherActivity openWithLocationOff() throws Exception {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Only GPS is switched off here; the tests that need network location turn it on
        // themselves.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        return open();
    }

    /** With a location fix the weather here is shown (°F by default in the US); the menu switches to °C. */
    @Test
    public void weatherHereIsShownAndTheUnitSwitches() throws Exception {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Network location is on, with a last known fix at Lyon's coordinates, stamped with the
        // current time. Those coordinates are the ones the request must carry.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(45.76);
        here.setLongitude(4.84);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

        GarlezaWeatherActivity activity = open();
        String shown = shownOnce(activity, "clear sky");
        // The forecast is in Celsius (min 2, max 7) and Fahrenheit is expected by default: 2 × 9/5
        // + 32 = 35.6 shows as 36, and 7 × 9/5 + 32 = 44.6 shows as 45.
        assertTrue(shown, shown.contains("Lyon") && shown.contains("clear sky") && shown.contains("36 | 45 F°"));
        // The first request carries the fix's latitude and longitude in its query.
        assertTrue(server.requests().get(0).path.startsWith("/data/2.5/forecast/daily?lat=45.76&lon=4.84&"));

        // The numbers of DOWN and UP presses follow the menu's current entry order; adding or
        // moving an entry changes them.
        key(activity, KeyboardEventEnum.MENU);
        for (int i = 0; i < 6; i++) {
            key(activity, KeyboardEventEnum.DOWN);
        }
        key(activity, KeyboardEventEnum.YES, KeyboardEventEnum.YES);
        for (int i = 0; i < 6; i++) {
            key(activity, KeyboardEventEnum.UP);
        }
        key(activity, KeyboardEventEnum.YES);
        // After the switch, the same forecast shows its Celsius bounds as served.
        assertTrue(shown(activity), shownOnce(activity, "2 | 7 C°").contains("2 | 7 C°"));
    }

    /** The screen goes off while the weather here is awaited; once it is back on, the weather comes. */
    @Test
    public void weatherHereComesAfterTheScreenWasOff() throws Exception {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // No fix is set yet, so the activity waits on the loading screen.
        org.robolectric.android.controller.ActivityController<GarlezaWeatherActivity> controller =
                Robolectric.buildActivity(GarlezaWeatherActivity.class, new Intent("com.garleza.action.LAUNCH_WEATHER")).setup();
        idle();
        assertTrue(screen(controller.get()) instanceof com.garleza.meteo.fragments.FragmentWeatherDataLoading);
        // The activity goes to the background, and the fix appears only while it is stopped.
        controller.pause().stop();
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(45.76);
        here.setLongitude(4.84);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        // Coming back to the foreground must pick up the fix and load the forecast.
        controller.restart().start().resume();
        assertTrue(shown(controller.get()), shownOnce(controller.get(), "clear sky").contains("clear sky"));
    }

    /** Network location on, but no fix within its minute: the wait ends, and the menu is offered. */
    @Test
    public void withoutAFixTheWaitEndsInTheMenu() throws Exception {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        GarlezaWeatherActivity activity = open();
        assertTrue(screen(activity).getClass().getName(), screen(activity) instanceof com.garleza.meteo.fragments.FragmentWeatherDataLoading);
        // Advances the main looper's clock by a full minute, past the wait for a fix; the idle
        // that follows lets the menu come up.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        idle();
        assertTrue(screen(activity).getClass().getName(), screen(activity) instanceof com.garleza.meteo.fragments.FragmentMeteoMenu);
    }

    /** The old history database moves into the settings once; its city is offered in the menu and reopens its weather; an empty entry opens nothing. */
    @Test
    public void oldHistoryIsMovedAndReopens() throws Exception {
        // Writes a city into the old history database. UPDATE changes only an existing row, so
        // this relies on the database holding row id_ 0 once it is created.
        android.database.sqlite.SQLiteDatabase old = new com.garleza.meteo.utils.HistoricDatabase(RuntimeEnvironment.getApplication()).getWritableDatabase();
        old.execSQL("UPDATE historic_weather SET city = ?, latitude = ?, longitude = ? WHERE id_ = 0", new Object[] {"Lyon", 45.76, 4.84});
        old.close();

        GarlezaWeatherActivity activity = open();
        // Gives the move of the old history time to finish before the database list is read.
        Thread.sleep(200);
        // The old database's file, hist3.db, must be gone after the move.
        assertTrue(!java.util.Arrays.asList(activity.databaseList()).contains("hist3.db"));
        assertTrue(shown(activity), shown(activity).contains("Lyon"));

        // Three DOWN presses reach an empty history entry; YES on it must send no request and
        // leave the menu showing.
        key(activity, KeyboardEventEnum.DOWN, KeyboardEventEnum.DOWN, KeyboardEventEnum.DOWN, KeyboardEventEnum.YES);
        assertTrue(server.requests().isEmpty() && screen(activity) instanceof com.garleza.meteo.fragments.FragmentMeteoMenu);
        // Two DOWN presses from the top reach the moved Lyon entry.
        key(activity, KeyboardEventEnum.DOWN, KeyboardEventEnum.DOWN, KeyboardEventEnum.YES); // after its message the menu is back at its top
        assertTrue(shown(activity), shownOnce(activity, "clear sky").contains("clear sky"));
        // The reopened entry requests the coordinates that were moved from the old database.
        assertTrue(server.requests().get(0).path.startsWith("/data/2.5/forecast/daily?lat=45.76&lon=4.84&"));
    }

    /** The device's geocoder, on every instance the app makes: "Lyon" is found in France and in Mississippi. */
    @Implements(Geocoder.class)
    public static class TwoLyons {
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            List<Address> found = new ArrayList<Address>();
            if (name.equals("Lyon")) {
                found.add(address("France", 45.76, 4.84));
                found.add(address("Mississippi", 34.22, -90.54));
            }
            return found;
        }

        private static Address address(String region, double latitude, double longitude) {
            Address address = new Address(java.util.Locale.US);
            address.setAddressLine(0, "Lyon");
            address.setAddressLine(1, region);
            address.setLocality("Lyon");
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            return address;
        }
    }

    /** The device's geocoder answers "Lyon" only once the test lets it. */
    @Implements(Geocoder.class)
    public static class SlowLyons {
        /**
         * Static and one-shot: once counted down, it stays open for the rest of the run. The
         * result of await is ignored, so after 30 s without a countdown the geocoder answers
         * anyway.
         */
        static final java.util.concurrent.CountDownLatch GO = new java.util.concurrent.CountDownLatch(1);

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) throws InterruptedException {
            GO.await(30, TimeUnit.SECONDS);
            // Once released, it answers exactly as TwoLyons does.
            return new TwoLyons().getFromLocationName(name, maxResults);
        }
    }

    /** NO leaves the city search before the geocoder answers: the late answer leaves the city entry where it is. */
    @Test
    @Config(shadows = SlowLyons.class)
    public void aCitySearchLeftBeforeItsAnswerOpensNothing() throws Exception {
        // With location off, DOWN and YES open the city entry, as in weatherForATypedCity.
        GarlezaWeatherActivity activity = openWithLocationOff();
        key(activity, KeyboardEventEnum.DOWN, KeyboardEventEnum.YES);
        ((FragmentScreenScrollEditText) screen(activity)).setTextContent("Lyon");
        // YES starts the search, which blocks in the geocoder, and NO is pressed while it waits.
        key(activity, KeyboardEventEnum.YES, KeyboardEventEnum.NO);
        assertTrue(screen(activity).getClass().getName(), screen(activity) instanceof com.garleza.meteo.fragments.FragmentChooseCity);
        // Only now does the geocoder answer, and the late list must not take the screen away from
        // the city entry.
        SlowLyons.GO.countDown();
        idle();
        assertTrue(screen(activity).getClass().getName(), screen(activity) instanceof com.garleza.meteo.fragments.FragmentChooseCity);
    }

    /** Location off, the menu's city entry; the typed city gives a choice list, the one picked gets its weather and enters the history. */
    @Test
    @Config(shadows = TwoLyons.class)
    public void weatherForATypedCity() throws Exception {
        GarlezaWeatherActivity activity = openWithLocationOff();
        // With location off, DOWN then YES opens the city entry.
        key(activity, KeyboardEventEnum.DOWN, KeyboardEventEnum.YES);
        ((FragmentScreenScrollEditText) screen(activity)).setTextContent("Lyon");
        // YES submits the typed name, and the geocoder's two matches come back as a list.
        key(activity, KeyboardEventEnum.YES);
        shownOnce(activity, "Lyon Mississippi");
        assertTrue(shown(activity), shown(activity).contains("Lyon France") && shown(activity).contains("Lyon Mississippi"));

        // DOWN moves to the second match, Mississippi, so its coordinates, not France's, go into
        // the request.
        key(activity, KeyboardEventEnum.DOWN, KeyboardEventEnum.YES);
        assertTrue(shown(activity), shownOnce(activity, "clear sky").contains("clear sky"));
        assertTrue(server.requests().get(0).path.startsWith("/data/2.5/forecast/daily?lat=34.22&lon=-90.54&"));
        // The picked city's label is saved under "0_city" in the com.garleza.weather.historic
        // preferences.
        assertEquals("Lyon Mississippi", activity.getSharedPreferences("com.garleza.weather.historic", Context.MODE_PRIVATE).getString("0_city", null));
    }

    /** A city whose forecast failed is left out of the history, also when a later forecast (the weather here) comes. */
    @Test
    @Config(shadows = TwoLyons.class)
    public void aCityWhoseForecastFailedStaysOutOfTheHistory() throws Exception {
        File daily = new File(data.getRoot(), "data/2.5/forecast/daily");
        File away = new File(data.getRoot(), "away");
        // With the file renamed away, the forecast for the picked city fails.
        assertTrue(daily.renameTo(away));
        GarlezaWeatherActivity activity = openWithLocationOff();
        key(activity, KeyboardEventEnum.DOWN, KeyboardEventEnum.YES);
        ((FragmentScreenScrollEditText) screen(activity)).setTextContent("Lyon");
        key(activity, KeyboardEventEnum.YES);
        shownOnce(activity, "Lyon France");
        // YES on the first match, Lyon France.
        key(activity, KeyboardEventEnum.YES);
        assertTrue(shown(activity), shownOnce(activity, "could not be found").contains("could not be found"));

        // The forecast file is back and a fix near Paris is set, so the next forecast, the weather
        // here, succeeds.
        assertTrue(away.renameTo(daily));
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(48.85);
        here.setLongitude(2.35);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        // MENU then YES asks for the weather here.
        key(activity, KeyboardEventEnum.MENU, KeyboardEventEnum.YES);
        assertTrue(shown(activity), shownOnce(activity, "clear sky").contains("clear sky"));
        // The city whose forecast failed must still be absent from the history.
        assertEquals(null, activity.getSharedPreferences("com.garleza.weather.historic", Context.MODE_PRIVATE).getString("0_city", null));
    }

    /** On the Garleza ROM (its updater installed), every location provider off: the app asks; YES turns location on itself and loads the weather. */
    @Test
    public void onTheRomAsksToTurnLocationOn() throws Exception {
        // Installing a package named com.garleza.romupdater makes the app see the Garleza ROM.
        // forgetCaches cleared the cached answer, so the check runs again.
        android.content.pm.PackageInfo rom = new android.content.pm.PackageInfo();
        rom.packageName = "com.garleza.romupdater";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(rom);
        GarlezaWeatherActivity activity = openWithLocationOff();
        // The question is shown before any weather is loaded.
        assertTrue(shown(activity), shown(activity).contains("Location is off"));
        key(activity, KeyboardEventEnum.YES);
        // YES changes the secure LOCATION_MODE setting itself; the test expects the value 2,
        // followed by the loading screen while a fix is awaited.
        assertEquals(2, android.provider.Settings.Secure.getInt(activity.getContentResolver(), android.provider.Settings.Secure.LOCATION_MODE));
        assertTrue(screen(activity).getClass().getName(), screen(activity) instanceof com.garleza.meteo.fragments.FragmentWeatherDataLoading);
    }
}
