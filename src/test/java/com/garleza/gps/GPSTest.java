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
    @Rule public TemporaryFolder data = new TemporaryFolder();
    private LocalWebServer server;
    private LocationManager locations;

    @Before
    public void setUp() throws Exception {
        server = new LocalWebServer(data.getRoot());
        GPSHelper.GEOCODE_URL = server.baseUrl() + "/geocode/json?";
        Context context = RuntimeEnvironment.getApplication();
        locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Host.bindAppServices();
        Host.bindable(GPSService.class);
    }

    @After
    public void tearDown() {
        server.close();
    }

    static void idle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    static FragmentScreen screen(SkeletonActivity activity) {
        return (FragmentScreen) activity.getFragmentForType(SkeletonActivity.FragmentScreenType.SCREEN);
    }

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
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.LOCATION_MODE, 3);
        GarlezaGPS activity = Robolectric.buildActivity(GarlezaGPS.class,
                RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.garleza.main")
                        .setClassName("com.garleza.main", GarlezaGPS.class.getName())).setup().get();
        idle();
        return activity;
    }

    private static void key(SkeletonActivity activity, KeyboardEventEnum... keys) throws Exception {
        for (KeyboardEventEnum k : keys) {
            activity.fireHandleKeyEvent(k);
            idle();
        }
    }

    /** G1 and the main menu: with GPS off the app asks to turn it on; NO opens the main menu, whose rows name its methods. */
    @Test
    public void asksToEnableGpsThenShowsTheMainMenu() throws Exception {
        GarlezaGPS activity = open(false);
        assertTrue(shown(activity), shown(activity).contains("GPS is off"));

        key(activity, KeyboardEventEnum.NO);
        assertTrue(screen(activity) instanceof FragmentGPSMain);
        Resources res = activity.getResources();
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
    }

    /** Main menu, where am I, one fix at 10 m: waits for the address from the geocoding service. */
    private GarlezaGPS whereAmI() throws Exception {
        File geocode = new File(data.getRoot(), "geocode");
        geocode.mkdirs();
        Files.writeString(new File(geocode, "json").toPath(), "{\"results\":[{\"formatted_address\":\"12 Rue de la Paix, Paris\","
                + "\"geometry\":{\"location\":{\"lat\":48.8686,\"lng\":2.3314}}}],\"status\":\"OK\"}");

        GarlezaGPS activity = open(true);
        assertTrue(screen(activity) instanceof FragmentGPSMain);
        key(activity, KeyboardEventEnum.DOWN, KeyboardEventEnum.DOWN, KeyboardEventEnum.YES);
        assertTrue(screen(activity).getClass().getName(), screen(activity) instanceof FragmentWhereIAm);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8686);
        fix.setLongitude(2.3314);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(fix);
        for (int i = 0; i < 20 && !shown(activity).contains("Rue de la Paix"); i++) idle();
        assertTrue(shown(activity), shown(activity).contains("12 Rue de la Paix, Paris"));
        return activity;
    }

    /** G2: where am I; the device geocoder fails, so the address comes from the geocoding web service. */
    @Test
    @Config(shadows = OfflineGeocoder.class)
    public void whereAmITellsTheAddressFromTheGeocodingService() throws Exception {
        GarlezaGPS activity = whereAmI();
        assertTrue(server.requests().get(0).path.contains("latlng=48.8686,2.3314"));
    }
    /** G8: places around me; a recent fix is reused, the user picks a category then a kind, the places service lists what is near. */
    @Test
    public void listsPlacesAroundMeByCategory() throws Exception {
        File nearby = new File(data.getRoot(), "place/nearbysearch");
        nearby.mkdirs();
        Files.writeString(new File(nearby, "json").toPath(), "{\"results\":[{\"name\":\"Chez Marie\",\"rating\":\"4.5\",\"place_id\":\"p1\","
                + "\"geometry\":{\"location\":{\"lat\":48.8690,\"lng\":2.3314}},\"opening_hours\":{\"open_now\":true}}],\"status\":\"OK\"}");
        PlacesUtils.PLACES_URL = server.baseUrl() + "/place/";
        Location fix = new Location(LocationManager.PASSIVE_PROVIDER);
        fix.setLatitude(48.8686);
        fix.setLongitude(2.3314);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, fix);

        GarlezaGPS activity = open(true);
        key(activity, KeyboardEventEnum.DOWN, KeyboardEventEnum.DOWN, KeyboardEventEnum.DOWN, KeyboardEventEnum.YES);
        assertTrue(screen(activity).getClass().getName(), screen(activity) instanceof FragmentListPlacesCategory);
        key(activity, KeyboardEventEnum.YES);
        assertTrue(shown(activity), shown(activity).contains("Restaurant"));
        key(activity, KeyboardEventEnum.YES);
        for (int i = 0; i < 10 && !(screen(activity) instanceof FragmentListPlaces); i++) idle();
        assertTrue(shown(activity), shown(activity).contains("Chez Marie , 44 metres"));
        assertTrue(server.requests().get(0).path.contains("location=48.8686,2.3314&radius=1000&type=restaurant"));
    }
    /** G10: where am I saves the address as a favourite (MENU, YES); TWO opens the map there, favourites as markers. */
    @Test
    @Config(shadows = OfflineGeocoder.class)
    public void mapShowsFavouritesAsMarkers() throws Exception {
        GarlezaGPS activity = whereAmI();
        key(activity, KeyboardEventEnum.MENU, KeyboardEventEnum.YES, KeyboardEventEnum.TWO);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), intent.getComponent().getClassName());
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        idle();
        Field field = SupportMapFragment.class.getDeclaredField("map");
        field.setAccessible(true);
        GoogleMap map = (GoogleMap) field.get(maps.getSupportFragmentManager().findFragmentById(R.id.map));
        assertEquals(48.8686, map.getCameraTarget().latitude, 1e-6);
        assertEquals(1, map.getMarkers().size());
        assertEquals("12 Rue de la Paix, Paris", map.getMarkers().get(0).getTitle());
    }
    /** G9: settings, units, imperial: the choice is kept and the settings menu shows it on return. */
    @Test
    public void settingsSwitchUnitsToImperial() throws Exception {
        GarlezaGPS activity = open(true);
        for (int i = 0; i < 6; i++) key(activity, KeyboardEventEnum.DOWN);
        key(activity, KeyboardEventEnum.YES);
        assertTrue(shown(activity), shown(activity).contains("Units : Metric"));
        key(activity, KeyboardEventEnum.DOWN, KeyboardEventEnum.DOWN, KeyboardEventEnum.YES);
        key(activity, KeyboardEventEnum.DOWN, KeyboardEventEnum.YES);

        assertEquals("imperial", activity.getSharedPreferences("gps_preference", Context.MODE_PRIVATE).getString("typeofunits", null));
        assertTrue(shown(activity), shown(activity).contains("Units : Imperial"));
    }
    /** G7: favourite places lists the saved address; its menu deletes it. */
    @Test
    public void favouritePlacesListsAndDeletes() throws Exception {
        FavoriteDataSource favourites = new FavoriteDataSource(RuntimeEnvironment.getApplication());
        favourites.open();
        favourites.createFavAddress(new FavoriteAddress(-1L, "12 Rue de la Paix, Paris", 48.8686, 2.3314, "Home"));
        favourites.close();

        GarlezaGPS activity = open(true);
        for (int i = 0; i < 4; i++) key(activity, KeyboardEventEnum.DOWN);
        key(activity, KeyboardEventEnum.YES);
        assertTrue(shown(activity), shown(activity).contains("Home (12 Rue de la Paix, Paris)"));

        key(activity, KeyboardEventEnum.MENU, KeyboardEventEnum.DOWN, KeyboardEventEnum.DOWN, KeyboardEventEnum.YES);
        favourites.open();
        assertEquals(0, favourites.getAllFavAddress().size());
        favourites.close();
    }
}
