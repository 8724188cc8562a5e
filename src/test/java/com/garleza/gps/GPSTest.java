/*
 * Tests the GPS app end to end under Robolectric. A LocalWebServer answers requests from files in
 * a temporary folder, and the static service URLs in GPSHelper, PlacesUtils and GPSWrapper point
 * at it, so server.requests() shows what was asked. Tests open GarlezaGPS, move through menus with
 * keys (each followed by idle), feed locations through the shadow LocationManager and read the
 * screen fragment's texts. Geocoder shadows fail, either at once or after a latch, so addresses
 * come from the web service. Favourites are written through FavoriteDataSource or a raw SQLite
 * file before the app starts.
 */
package com.garleza.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garleza.Host;
import com.garleza.SkeletonActivity;
import com.garleza.display.Shell;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.gps.fragments.FragmentGPSMain;
import com.garleza.gps.fragments.favorite.FavoriteAddress;
import com.garleza.gps.fragments.favorite.FavoriteDataSource;
import com.garleza.gps.fragments.FragmentWhereIAm;
import com.garleza.gps.fragments.places.FragmentListPlaces;
import com.garleza.gps.fragments.places.FragmentListPlacesCategory;
import com.garleza.gps.services.GPSService;
import com.garleza.gps.utils.PlacesUtils;
import com.garleza.gps.utils.GPSHelper;
import com.garleza.standin.web.LocalWebServer;

import android.location.Address;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.io.File;
import java.lang.reflect.Field;
import java.io.IOException;
import java.util.List;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import android.os.Bundle;
import android.os.Environment;
import android.speech.SpeechRecognizer;
import android.widget.EditText;
import android.widget.ListView;

import com.garleza.gps.fragments.FragmentNavigation;
import com.garleza.gps.fragments.FragmentScreenMeansOfTransports;
import com.garleza.gps.fragments.FragmentWaitingForStartLocation;
import com.garleza.gps.fragments.input.FragmentChoseInputMethod;
import com.garleza.gps.fragments.input.FragmentComposeAddress;
import com.garleza.gps.fragments.input.FragmentGPSAddressValidation;
import com.garleza.gps.utils.GPSWrapper;

import java.util.ArrayList;
import java.util.Arrays;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;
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
public class GPSTest {
    /**
     * Files under the root answer the matching request path. For example, geocode/json answers
     * /geocode/json?....
     */
    @Rule public TemporaryFolder data = new TemporaryFolder();
    private LocalWebServer server;
    private LocationManager locations;

    @Before
    public void setUp() throws Exception {
        server = new LocalWebServer(data.getRoot());
        // Only the geocoding URL is set here; the places and directions URLs are set by the tests
        // that use them.
        GPSHelper.GEOCODE_URL = server.baseUrl() + "/geocode/json?";
        Context context = RuntimeEnvironment.getApplication();
        locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPSService is registered as bindable so that the activity's binding to it succeeds under
        // Robolectric.
        Host.bindAppServices();
        Host.bindable(GPSService.class);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Each call gives 30 × 100 ms = 3 s of main-looper time and at least 600 ms of real time for
     * background threads.
     */
    static void idle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /**
     * The cast fails if the screen fragment is not a FragmentScreen.
     */
    static FragmentScreen screen(SkeletonActivity activity) {
        return (FragmentScreen) activity.getFragmentForType(SkeletonActivity.FragmentScreenType.SCREEN);
    }

    /**
     * Reads only the screen fragment's views, not the whole window.
     */
    static String shown(SkeletonActivity activity) {
        StringBuilder text = new StringBuilder();
        collect(screen(activity).getView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView) text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
    }

    private GarlezaGPS open(boolean gpsOn) throws Exception {
        // The GPS provider's state decides whether the app first asks to turn GPS on.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.LOCATION_MODE, 3);
        // The package's launch intent is reused with GarlezaGPS set as its explicit class, and the
        // activity goes through its full lifecycle before idle lets start-up work finish.
        GarlezaGPS activity = Robolectric.buildActivity(GarlezaGPS.class,
                RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.garleza.main")
                        .setClassName("com.garleza.main", GarlezaGPS.class.getName())).setup().get();
        idle();
        return activity;
    }

    /**
     * Each key is followed by idle, so work started by one key completes before the next key
     * arrives.
     */
    private static void key(SkeletonActivity activity, KeyboardEventEnum... keys) throws Exception {
        for (KeyboardEventEnum k : keys) {
            activity.fireHandleKeyEvent(k);
            idle();
        }
    }

    /** With GPS off the app asks to turn it on; NO opens the main menu, whose rows name its methods. */
    @Test
    public void asksToEnableGpsThenShowsTheMainMenu() throws Exception {
        GarlezaGPS activity = open(false);
        assertTrue(shown(activity), shown(activity).contains("GPS is off"));

        key(activity, KeyboardEventEnum.NO);
        assertTrue(screen(activity) instanceof FragmentGPSMain);
        Resources res = activity.getResources();
        // The main menu has 7 rows. Index 2 of each row's string array must name a public
        // no-argument method of FragmentGPSMain, or getMethod throws.
        TypedArray rows = res.obtainTypedArray(R.array.garleza_gps_gps_main_menu);
        assertEquals(7, rows.length());
        for (int i = 0; i < rows.length(); i++) {
            String[] row = res.getStringArray(rows.getResourceId(i, 0));
            FragmentGPSMain.class.getMethod(row[2]);
        }
        rows.recycle();
    }

    /** A device whose geocoder has no backend: the platform throws IOException("Service not Available"). */
    @Implements(Geocoder.class)
    public static class OfflineGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            throw new IOException("Service not Available");
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) throws IOException {
            throw new IOException("Service not Available");
        }
    }

    /** Main menu, where am I, one fix at 10 m: waits for the address from the geocoding service. */
    private GarlezaGPS whereAmI() throws Exception {
        File geocode = new File(data.getRoot(), "geocode");
        geocode.mkdirs();
        // This single answer serves every geocoding request made during the test.
        Files.writeString(new File(geocode, "json").toPath(), "{\"results\":[{\"formatted_address\":\"12 Rue de la Paix, Paris\","
                + "\"geometry\":{\"location\":{\"lat\":48.8686,\"lng\":2.3314}}}],\"status\":\"OK\"}");

        GarlezaGPS activity = open(true);
        assertTrue(screen(activity) instanceof FragmentGPSMain);
        // From the first row, two DOWN keys and YES pick the third row.
        key(activity, KeyboardEventEnum.DOWN, KeyboardEventEnum.DOWN, KeyboardEventEnum.YES);
        assertTrue(screen(activity).getClass().getName(), screen(activity) instanceof FragmentWhereIAm);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8686);
        fix.setLongitude(2.3314);
        // The location carries the current wall-clock time and the current elapsed-realtime clock,
        // together with 10 m accuracy.
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(fix);
        // Polls for up to 20 rounds of idle, each about 3 s of looper time, until the address
        // appears.
        for (int i = 0; i < 20 && !shown(activity).contains("Rue de la Paix"); i++) idle();
        assertTrue(shown(activity), shown(activity).contains("12 Rue de la Paix, Paris"));
        return activity;
    }

    /** Where am I; the device geocoder fails, so the address comes from the geocoding web service. */
    @Test
    @Config(shadows = OfflineGeocoder.class)
    public void whereAmITellsTheAddressFromTheGeocodingService() throws Exception {
        GarlezaGPS activity = whereAmI();
        // The first request carries the latitude and longitude of the simulated location.
        assertTrue(server.requests().get(0).path.contains("latlng=48.8686,2.3314"));
    }
    /** Places around me; a recent fix is reused, the user picks a category then a kind, the places service lists what is near. */
    @Test
    public void listsPlacesAroundMeByCategory() throws Exception {
        File nearby = new File(data.getRoot(), "place/nearbysearch");
        nearby.mkdirs();
        Files.writeString(new File(nearby, "json").toPath(), "{\"results\":[{\"name\":\"Chez Marie\",\"rating\":\"4.5\",\"place_id\":\"p1\","
                + "\"geometry\":{\"location\":{\"lat\":48.8690,\"lng\":2.3314}},\"opening_hours\":{\"open_now\":true}}],\"status\":\"OK\"}");
        // The answer file at place/nearbysearch/json serves /place/nearbysearch/json.
        PlacesUtils.PLACES_URL = server.baseUrl() + "/place/";
        Location fix = new Location(LocationManager.PASSIVE_PROVIDER);
        fix.setLatitude(48.8686);
        fix.setLongitude(2.3314);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        // Only a recent last-known passive location is set and none is simulated, so the list
        // needs the app to reuse it.
        shadowOf(locations).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, fix);

        GarlezaGPS activity = open(true);
        // Three DOWN keys and YES pick the fourth main-menu row.
        key(activity, KeyboardEventEnum.DOWN, KeyboardEventEnum.DOWN, KeyboardEventEnum.DOWN, KeyboardEventEnum.YES);
        assertTrue(screen(activity).getClass().getName(), screen(activity) instanceof FragmentListPlacesCategory);
        // The first YES opens the first category. "Restaurant" is then shown, and the second YES
        // picks it.
        key(activity, KeyboardEventEnum.YES);
        assertTrue(shown(activity), shown(activity).contains("Restaurant"));
        key(activity, KeyboardEventEnum.YES);
        for (int i = 0; i < 10 && !(screen(activity) instanceof FragmentListPlaces); i++) idle();
        // The place is 0.0004° of latitude north of the location: 0.0004 × about 111,000 m ≈ 44 m,
        // hence "44 metres".
        assertTrue(shown(activity), shown(activity).contains("Chez Marie , 44 metres"));
        // The request uses a 1000 m radius and the chosen kind.
        assertTrue(server.requests().get(0).path.contains("location=48.8686,2.3314&radius=1000&type=restaurant"));
    }
    /** NO leaves a kind of place before the places service answers: the late answer opens no list over the categories. */
    @Test
    public void placesThatComeAfterNoOpenNothing() throws Exception {
        File nearby = new File(data.getRoot(), "place/nearbysearch");
        nearby.mkdirs();
        Files.writeString(new File(nearby, "json").toPath(), "{\"results\":[],\"status\":\"OK\"}");
        PlacesUtils.PLACES_URL = server.baseUrl() + "/place/";
        Location fix = new Location(LocationManager.PASSIVE_PROVIDER);
        fix.setLatitude(48.8686);
        fix.setLongitude(2.3314);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, fix);

        GarlezaGPS activity = open(true);
        key(activity, KeyboardEventEnum.DOWN, KeyboardEventEnum.DOWN, KeyboardEventEnum.DOWN, KeyboardEventEnum.YES, KeyboardEventEnum.YES);
        // No idle follows this YES, so the places request is still pending when NO arrives.
        activity.fireHandleKeyEvent(KeyboardEventEnum.YES);
        key(activity, KeyboardEventEnum.NO);
        idle();
        assertTrue(screen(activity).getClass().getName(), screen(activity) instanceof FragmentListPlacesCategory);
    }
    /** Where am I saves the address as a favourite (MENU, YES); TWO opens the map there, favourites as markers. */
    @Test
    @Config(shadows = OfflineGeocoder.class)
    public void mapShowsFavouritesAsMarkers() throws Exception {
        GarlezaGPS activity = whereAmI();
        // MENU then YES save the current address as a favourite, and TWO asks for the map.
        key(activity, KeyboardEventEnum.MENU, KeyboardEventEnum.YES, KeyboardEventEnum.TWO);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), intent.getComponent().getClassName());
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        idle();
        // The map is reached through SupportMapFragment's private field "map". Its camera target
        // and markers show where the map opened and which favourites were drawn.
        Field field = SupportMapFragment.class.getDeclaredField("map");
        field.setAccessible(true);
        GoogleMap map = (GoogleMap) field.get(maps.getSupportFragmentManager().findFragmentById(R.id.map));
        assertEquals(48.8686, map.getCameraTarget().latitude, 1e-6);
        assertEquals(1, map.getMarkers().size());
        assertEquals("12 Rue de la Paix, Paris", map.getMarkers().get(0).getTitle());
    }
    /** Settings, units, imperial: the choice is kept and the settings menu shows it on return. */
    @Test
    public void settingsSwitchUnitsToImperial() throws Exception {
        GarlezaGPS activity = open(true);
        // Six DOWN keys and YES pick the seventh main-menu row.
        for (int i = 0; i < 6; i++) key(activity, KeyboardEventEnum.DOWN);
        key(activity, KeyboardEventEnum.YES);
        assertTrue(shown(activity), shown(activity).contains("Units : Metric"));
        // In settings, two DOWN keys and YES open the third row, and DOWN with YES picks the
        // second option.
        key(activity, KeyboardEventEnum.DOWN, KeyboardEventEnum.DOWN, KeyboardEventEnum.YES);
        key(activity, KeyboardEventEnum.DOWN, KeyboardEventEnum.YES);

        // The choice is stored as "imperial" under typeofunits in the gps_preference file.
        assertEquals("imperial", activity.getSharedPreferences("gps_preference", Context.MODE_PRIVATE).getString("typeofunits", null));
        assertTrue(shown(activity), shown(activity).contains("Units : Imperial"));
    }
    /** Favourite places lists the saved address; its menu deletes it. */
    @Test
    public void favouritePlacesListsAndDeletes() throws Exception {
        FavoriteDataSource favourites = new FavoriteDataSource(RuntimeEnvironment.getApplication());
        favourites.open();
        // -1L is passed as the id of a new record. The list shows the alias with the address in
        // brackets.
        favourites.createFavAddress(new FavoriteAddress(-1L, "12 Rue de la Paix, Paris", 48.8686, 2.3314, "Home"));
        favourites.close();

        GarlezaGPS activity = open(true);
        for (int i = 0; i < 4; i++) key(activity, KeyboardEventEnum.DOWN);
        key(activity, KeyboardEventEnum.YES);
        assertTrue(shown(activity), shown(activity).contains("Home (12 Rue de la Paix, Paris)"));

        // In the favourite's menu, two DOWN keys and YES pick the third row.
        key(activity, KeyboardEventEnum.MENU, KeyboardEventEnum.DOWN, KeyboardEventEnum.DOWN, KeyboardEventEnum.YES);
        favourites.open();
        assertEquals(0, favourites.getAllFavAddress().size());
        favourites.close();
    }

    /** A database of version 1 (places only, no routes) is updated at the first start; its place is still listed. */
    @Test
    public void favouritePlacesOfTheFirstVersionSurviveTheUpdate() throws Exception {
        // The file is built at the app's own database path with the version 1 table, which has
        // only description, lat and lon columns.
        File file = RuntimeEnvironment.getApplication().getDatabasePath("addresses.db");
        file.getParentFile().mkdirs();
        android.database.sqlite.SQLiteDatabase old = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("create table addresses(_id integer primary key autoincrement, description string not null, lat double not null, lon double not null)");
        old.execSQL("insert into addresses(description, lat, lon) values('Home', 48.8686, 2.3314)");
        // With version 1 recorded, opening the database through the app has to update it from that
        // version.
        old.setVersion(1);
        old.close();

        GarlezaGPS activity = open(true);
        for (int i = 0; i < 4; i++) key(activity, KeyboardEventEnum.DOWN);
        key(activity, KeyboardEventEnum.YES);
        assertTrue(shown(activity), shown(activity).contains("Home"));
    }

    /** Favourite places are listed in alphabetical order, whatever the order they were saved in. */
    @Test
    public void favouritePlacesAreListedInOrder() throws Exception {
        FavoriteDataSource favourites = new FavoriteDataSource(RuntimeEnvironment.getApplication());
        favourites.open();
        // They are saved as Bank, Cinema, Airport, Cafe and expected as Airport, Bank, Cafe,
        // Cinema.
        for (String alias : new String[] {"Bank", "Cinema", "Airport", "Cafe"})
            favourites.createFavAddress(new FavoriteAddress(-1L, "Paris", 48.8686, 2.3314, alias));
        favourites.close();

        GarlezaGPS activity = open(true);
        for (int i = 0; i < 4; i++) key(activity, KeyboardEventEnum.DOWN);
        key(activity, KeyboardEventEnum.YES);
        String list = shown(activity);
        // The final check matters because a missing "Airport" gives -1, which would still pass the
        // first comparison.
        assertTrue(list, list.indexOf("Airport") < list.indexOf("Bank") && list.indexOf("Bank") < list.indexOf("Cafe")
                && list.indexOf("Cafe") < list.indexOf("Cinema") && list.indexOf("Airport") >= 0);
    }

    /**
     * Depth-first search that returns the first view of the type, or null if there is none.
     */
    static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The same single-result answer serves every geocoding request, whatever address is asked.
     */
    private void geocodes(String address, double lat, double lng) throws IOException {
        File geocode = new File(data.getRoot(), "geocode");
        geocode.mkdirs();
        Files.writeString(new File(geocode, "json").toPath(), "{\"results\":[{\"formatted_address\":\"" + address + "\","
                + "\"geometry\":{\"location\":{\"lat\":" + lat + ",\"lng\":" + lng + "}}}],\"status\":\"OK\"}");
    }

    /** A fix 10 m accurate, 6 s after the last (the app asks for fixes 5 s apart at most). */
    private void fix(double lat, double lng) throws Exception {
        // Two idle calls give 2 × 30 × 100 ms = 6 s of looper time before this location is sent.
        idle();
        idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(fix);
        idle();
    }

    private static void waitFor(SkeletonActivity activity, Class<?> screenClass) throws Exception {
        // Allows up to 20 rounds of idle, then asserts with the class name of whatever screen is
        // showing.
        for (int i = 0; i < 20 && !screenClass.isInstance(screen(activity)); i++) idle();
        assertTrue(screen(activity).getClass().getName(), screenClass.isInstance(screen(activity)));
    }

    /** A walk of two steps, north up Rue de la Paix then east along Boulevard des Capucines (polylines encoded). */
    private static final String DIRECTIONS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><DirectionsResponse><status>OK</status><route><leg>"
            + step("48.8686", "2.3314", "48.8706", "2.3314", "wsgiHgjfMoK?", "Head &lt;b&gt;north&lt;/b&gt; on &lt;b&gt;Rue de la Paix&lt;/b&gt;", "0.2 km")
            + step("48.8706", "2.3314", "48.8706", "2.3354", "g`hiHgjfM?_X", "Turn &lt;b&gt;right&lt;/b&gt; onto &lt;b&gt;Boulevard des Capucines&lt;/b&gt;", "0.3 km")
            + "<duration><value>370</value><text>6 mins</text></duration><distance><value>515</value><text>0.5 km</text></distance>"
            + "<start_address>12 Rue de la Paix, Paris</start_address><end_address>2 Boulevard des Capucines, Paris</end_address></leg></route></DirectionsResponse>";

    /**
     * Every step gets the same 180 s and 250 m values; only the coordinates, the polyline, the
     * instruction and the distance text differ.
     */
    private static String step(String lat, String lng, String latEnd, String lngEnd, String points, String instruction, String distance) {
        return "<step><travel_mode>WALKING</travel_mode><start_location><lat>" + lat + "</lat><lng>" + lng + "</lng></start_location>"
                + "<end_location><lat>" + latEnd + "</lat><lng>" + lngEnd + "</lng></end_location><polyline><points>" + points + "</points></polyline>"
                + "<duration><value>180</value><text>3 mins</text></duration><html_instructions>" + instruction + "</html_instructions>"
                + "<distance><value>250</value><text>" + distance + "</text></distance></step>";
    }

    /** Destination typed in the main menu's first row, start from the first fix, on foot: the route screen. */
    private GarlezaGPS route() throws Exception {
        // The geocoding answer supplies the destination, and the directions answer is served from
        // directions/xml.
        geocodes("2 Boulevard des Capucines, Paris", 48.8706, 2.3354);
        File directions = new File(data.getRoot(), "directions");
        directions.mkdirs();
        Files.writeString(new File(directions, "xml").toPath(), DIRECTIONS);
        // The URL ends in "?mode=", so the app appends the travel mode and the remaining
        // parameters.
        GPSWrapper.DIRECTIONS_URL = server.baseUrl() + "/directions/xml?mode=";

        GarlezaGPS activity = open(true);
        // YES on the first row opens the choice of input, and DOWN with YES picks the second
        // choice, the typed address.
        key(activity, KeyboardEventEnum.YES, KeyboardEventEnum.DOWN, KeyboardEventEnum.YES);
        assertTrue(screen(activity).getClass().getName(), screen(activity) instanceof FragmentComposeAddress);
        // The text is set directly on the screen's first EditText.
        find(screen(activity).getView(), EditText.class).setText("2 boulevard des capucines");
        key(activity, KeyboardEventEnum.YES);
        waitFor(activity, FragmentGPSAddressValidation.class);
        key(activity, KeyboardEventEnum.YES);
        waitFor(activity, FragmentWaitingForStartLocation.class);
        // The first location becomes the start of the route.
        fix(48.8686, 2.3314);
        waitFor(activity, FragmentScreenMeansOfTransports.class);
        // YES picks the first means of transport, and the request check in
        // computesRouteFromHereToTypedAddress shows it is walking.
        key(activity, KeyboardEventEnum.YES);
        waitFor(activity, FragmentNavigation.class);
        return activity;
    }

    /** A slow network: the device geocoder answers (it fails) only when the test lets it, or after 5 s. */
    @Implements(Geocoder.class)
    public static class SlowGeocoder {
        /**
         * A new latch is set by each test that uses this shadow. answered is volatile because the
         * geocoder thread sets it and the test thread reads it.
         */
        static java.util.concurrent.CountDownLatch answer;
        static volatile boolean answered;

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) throws IOException, InterruptedException {
            // Waits for the test's release or 5 s, then always fails, so the web service gives the
            // address.
            answer.await(5, TimeUnit.SECONDS);
            answered = true;
            throw new IOException("Service not Available");
        }
    }

    /** YES on a typed address while geocoding is slow: the key is handled at once, the address shown when it comes. */
    @Test
    @Config(shadows = SlowGeocoder.class)
    public void typedAddressIsGeocodedWithoutHoldingTheScreen() throws Exception {
        SlowGeocoder.answer = new java.util.concurrent.CountDownLatch(1);
        SlowGeocoder.answered = false;
        geocodes("2 Boulevard des Capucines, Paris", 48.8706, 2.3354);
        GarlezaGPS activity = open(true);
        key(activity, KeyboardEventEnum.YES, KeyboardEventEnum.DOWN, KeyboardEventEnum.YES);
        find(screen(activity).getView(), EditText.class).setText("2 boulevard des capucines");
        // No idle follows this key, so the check just after it shows the key handler returned
        // while the geocoder was still waiting.
        activity.fireHandleKeyEvent(KeyboardEventEnum.YES);
        assertTrue("the key waited for the geocoder", !SlowGeocoder.answered);
        // Releasing the latch lets the geocoder fail, after which the web service answer is shown.
        SlowGeocoder.answer.countDown();
        waitFor(activity, FragmentGPSAddressValidation.class);
        assertTrue(shown(activity), shown(activity).contains("2 Boulevard des Capucines, Paris"));
    }

    /** The start spoken (the geocoding service finds it), the destination from the favourite places: then the choice of travel mode. */
    @Test
    @Config(shadows = OfflineGeocoder.class)
    public void startSpokenDestinationFromFavourites() throws Exception {
        FavoriteDataSource favourites = new FavoriteDataSource(RuntimeEnvironment.getApplication());
        favourites.open();
        favourites.createFavAddress(new FavoriteAddress(-1L, "2 Boulevard des Capucines, Paris", 48.8706, 2.3354, "Office"));
        favourites.close();
        geocodes("12 Rue de la Paix, Paris", 48.8686, 2.3314);
        // A recognition service is named in secure settings before the app opens, so
        // ShadowSpeechRecognizer has a recognizer for the test to drive.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "voice_recognition_service", "recognizer/.Service");

        GarlezaGPS activity = open(true);
        // DOWN and YES open the second main-menu row, and YES picks the first input method, which
        // is voice.
        key(activity, KeyboardEventEnum.DOWN, KeyboardEventEnum.YES, KeyboardEventEnum.YES);
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList("12 rue de la paix")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        waitFor(activity, FragmentGPSAddressValidation.class);
        assertTrue(shown(activity), shown(activity).contains("12 Rue de la Paix, Paris"));
        // The spoken words are sent with '+' for each space.
        assertTrue(server.requests().get(0).path.contains("address=12+rue+de+la+paix"));

        key(activity, KeyboardEventEnum.YES);
        waitFor(activity, FragmentChoseInputMethod.class);
        // Two DOWN keys and YES pick the third input method, which is favourites.
        key(activity, KeyboardEventEnum.DOWN, KeyboardEventEnum.DOWN, KeyboardEventEnum.YES);
        assertTrue(shown(activity), shown(activity).contains("Office"));
        ListView list = find(screen(activity).getView(), ListView.class);
        // The first row is clicked through the ListView.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        waitFor(activity, FragmentScreenMeansOfTransports.class);
        // The start comes from the geocoded spoken address, and the destination's longitude comes
        // from the favourite.
        assertEquals(48.8686, activity.getGPSWrapper().getStartAddress().getLatitude(), 1e-6);
        assertEquals(2.3354, activity.getGPSWrapper().getDestAddress().getLongitude(), 1e-6);
    }

    /** The route from the fix to the typed destination comes from the directions service, one row a step. */
    @Test
    @Config(shadows = OfflineGeocoder.class)
    public void computesRouteFromHereToTypedAddress() throws Exception {
        GarlezaGPS activity = route();
        assertTrue(shown(activity), shown(activity).contains("1 Head north on Rue de la Paix 0.2 km"));
        assertTrue(shown(activity), shown(activity).contains("2 Turn right onto Boulevard des Capucines"));
        // Request 0 was the destination's geocoding, so request 1 is the directions request.
        String asked = server.requests().get(1).path;
        assertTrue(asked, asked.startsWith("/directions/xml?mode=walking&units=metric") && asked.contains("origin=48.8686,2.3314&destination=48.8706,2.3354"));
    }

    /** A step whose instruction has a ">" before its first tag (a signpost) is read, its tags taken out. */
    @Test(timeout = 60000)
    public void readsAStepWithASignpostArrow() throws Exception {
        File answer = data.newFile("directions.xml");
        // The replacement puts an escaped '>' before the first escaped tag. The parser has to keep
        // it as text and still strip the tags.
        Files.writeString(answer.toPath(), DIRECTIONS.replace("Head &lt;b&gt;north", "Exit 5 -&gt; Opera, head &lt;b&gt;north"));
        // The road is read straight from the file, without the server, and its first point carries
        // the first step's text.
        com.garleza.gps.utils.models.Road road = com.garleza.gps.utils.KMLExtractor.fromKMLToRoad(answer, RuntimeEnvironment.getApplication());
        String step = road.mPoints[0].mDescription;
        assertTrue(step, step.startsWith("Exit 5 ->") && step.contains("north on Rue de la Paix") && !step.contains("<"));
    }

    /** FIVE starts guidance, which speaks the first step; near its end the next instruction is spoken; two fixes far off the
     *  route ask the directions service again from there; near the end of the last step the arrival is spoken. */
    @Test
    @Config(shadows = OfflineGeocoder.class)
    public void guidesStepByStepAndRecalculatesOffRoute() throws Exception {
        // Speech is turned on before the route screen opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("PARAMETERS_SHARED_PREFERENCES_NAME", Context.MODE_PRIVATE)
                .edit().putBoolean("T2S_ACTIVATED", true).putBoolean("T2S_BLOCKED", true).putString("T2S_LANGUAGE", "en_US").commit();
        GarlezaGPS activity = route();
        Shell.speechReady();
        key(activity, KeyboardEventEnum.FIVE);
        assertTrue(Shell.spoken().toString(), Shell.said("Head north on Rue de la Paix"));

        // This location is 0.0002° of latitude, about 22 m, short of the first step's end, which
        // counts as near it.
        fix(48.8704, 2.3314);
        assertTrue(Shell.spoken().toString(), Shell.said("Turn right onto Boulevard des Capucines"));

        // Both locations are at the second step's end longitude but 0.0020° and 0.0021° of
        // latitude south, about 220 m off the route. The recalculated origin is the second one.
        fix(48.8686, 2.3354);
        fix(48.8685, 2.3354);
        // A third request (geocoding, first directions, recalculation) is waited for over up to 10
        // idle rounds.
        for (int i = 0; i < 10 && server.requests().size() < 3; i++) idle();
        String asked = server.requests().get(server.requests().size() - 1).path;
        assertTrue(asked, asked.contains("origin=48.8685,2.3354&destination=48.8706,2.3354"));

        for (int i = 0; i < 10 && !Shell.said("Computing a new route"); i++) idle();
        // 0.0002° of longitude at this latitude is about 111,320 × cos(48.87°) × 0.0002 ≈ 15 m
        // short of the last step's end.
        fix(48.8706, 2.3352);
        assertTrue(Shell.spoken().toString(), Shell.said("You have arrived"));
    }

    /** The route menu saves the route for offline use; favourite routes lists it and reopens it from the saved answer, without the server. */
    @Test
    @Config(shadows = OfflineGeocoder.class)
    public void savesRouteAndReopensItFromFavourites() throws Exception {
        // External storage is mounted before the route is saved.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GarlezaGPS activity = route();
        // MENU, four DOWN keys and YES pick the fifth route-menu row, and the second YES confirms
        // it.
        key(activity, KeyboardEventEnum.MENU, KeyboardEventEnum.DOWN, KeyboardEventEnum.DOWN, KeyboardEventEnum.DOWN, KeyboardEventEnum.DOWN,
                KeyboardEventEnum.YES, KeyboardEventEnum.YES);
        assertTrue(shown(activity), shown(activity).contains("Route saving succeeded"));
        // YES closes the success message and NO goes back to the main menu.
        key(activity, KeyboardEventEnum.YES, KeyboardEventEnum.NO);
        assertTrue(screen(activity).getClass().getName(), screen(activity) instanceof FragmentGPSMain);

        // Five DOWN keys and YES open the sixth main-menu row.
        for (int i = 0; i < 5; i++) key(activity, KeyboardEventEnum.DOWN);
        key(activity, KeyboardEventEnum.YES);
        assertTrue(shown(activity), shown(activity).contains("12 Rue de la Paix to 2 Boulevard des Capucines 0.5 km 6 mins (offline)"));
        // The request count is taken before reopening, and it is unchanged afterwards, which shows
        // the route came from the saved answer.
        int asked = server.requests().size();
        key(activity, KeyboardEventEnum.YES);
        waitFor(activity, FragmentNavigation.class);
        assertTrue(shown(activity), shown(activity).contains("2 Turn right onto Boulevard des Capucines"));
        assertEquals(asked, server.requests().size());
    }
}
