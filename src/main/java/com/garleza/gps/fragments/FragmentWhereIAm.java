/*
 * Shows and speaks the street address at the user's current position, with the GPS accuracy, the
 * compass direction and, as an option, which side of the street the user is on. Location fixes
 * come in through CallbackListener, which is registered with GPSManager under a fixed id. Fixes
 * that are accurate enough are reverse-geocoded on a background AddressFactory, and its
 * onProgressUpdate stores the text and lastAddress, then calls findProximityAddress. That method
 * may geocode a neighbouring house number and compare bearings with the compass heading.
 * CompassCallback feeds the direction fields. BackgroundHandler re-enables speech after a delay
 * set in preferences, and finishes the activity when the app stays in the background for a while.
 */
package com.garleza.gps.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.gestures.GarlezaGesturesDetector;
import com.garleza.gps.MapsActivity;
import com.garleza.gps.R;
import com.garleza.gps.GarlezaGPS;
import com.garleza.gps.fragments.favorite.FavoriteAddress;
import com.garleza.gps.fragments.favorite.FavoriteDataSource;
import com.garleza.gps.utils.CompassWrapper;
import com.garleza.gps.utils.CompassWrapper.CompassListener;
import com.garleza.gps.utils.GPSHelper;
import com.garleza.gps.utils.GPSHelper.CALLBACK_TYPE;
import com.garleza.gps.utils.GPSHelper.GPSCallback;
import com.garleza.gps.utils.GPSManager;
import com.garleza.gps.utils.GPSWrapper;
import com.garleza.utilities.UtilityBox;

/**
 * Where am I fragment screen
 *
 */
public class FragmentWhereIAm extends FragmentScreenScrollTextView {
    /**
     * Last address text without orientation; starts as the waiting string set in onCreate and is
     * shown with extra on view creation, on resume and on click.
     */
    private String message = "";
    /**
     * Best fix so far according to GPSHelper.isBetterLocation; findProximityAddress reads it
     * without a null check, and it is only reached after a fix has been stored here.
     */
    private Location lastLocation = null;
    /**
     * Set on the UI thread in onProgressUpdate; once non-null it enables the save-address menu.
     */
    private Address lastAddress = null;
    /**
     * -1 means no direction reported yet, and getOrientationString then returns an empty string.
     */
    private int cardinalDirectionResId = -1;
    /**
     * Stays -1 until the first compass reading and is passed as is to bearingsToAlignment.
     */
    private float lastCompassOrientation = -1;
    /**
     * Side-of-street and odd/even suffix, appended after message wherever text is shown.
     */
    private String extra = "";
    private GPSManager gpsManager;
    private BackgroundHandler handler;
    /**
     * Gate so automatic announcements speak once, then stay silent until handler message 2 sets it
     * back to true.
     */
    private boolean wia_can_speak = true;
    /**
     * Set when onStop ran while the app was in the background, so onResume knows the listeners
     * were released.
     */
    private boolean mHomePressed = false;
    private CompassWrapper compass;
    /**
     * A single instance is created and handed to the CompassWrapper built in onCreate.
     */
    private CompassCallback mCompassListener = new CompassCallback();

    public FragmentWhereIAm() {

    }

    public FragmentWhereIAm(int string_res_name) {
        super(string_res_name);
    }

    /**
     * Only stores the latest values; they are read when text is next built, so a direction change
     * alone does not refresh the screen.
     */
    public class CompassCallback implements CompassListener {

        @Override
        public void onOrientationResChanged(int res) {
            Log.e("FragmentWhereIAm", "onOrientationResChanged res=" + parent.getString(res));
            cardinalDirectionResId = res;
        }

        @Override
        public void onCompassChanged(float azimuth) {
            lastCompassOrientation = azimuth;
        }
    }

    /**
     * Search the proximity address.
     * @param referenceAddress
     * @param initialMessageDisplayed
     * @param initialMessageRead
     */
    private void findProximityAddress(final Address referenceAddress, final String initialMessageDisplayed, final String initialMessageRead) {
        Log.e("FragmentWhereIAm", "findProximityAddress");
        // The factory is built here but only executed when the odd/even check below passes;
        // otherwise its overrides never run.
        GPSHelper.AddressFactory addressFactory = new GPSHelper.AddressFactory(parent, 0) {
            @Override
            protected Address doInBackground(Object... params) {
                // The superclass geocodes the query string passed to execute below.
                Address address_of_proximity = super.doInBackground(params);
                Log.e("FragmentWhereIAm",
                        "onLocationChangeListener addressFound=" + address_of_proximity);
                String[] resultArray;
                Resources res;
                String result = "";
                if (address_of_proximity != null) {
                    Log.e("FragmentWhereIAm",
                            "onLocationChangeListener addressFoundString="
                                    + address_of_proximity.getAddressLine(0));

                    // The neighbour's coordinates are wrapped in a Location so that Android's
                    // bearingTo can be used against the current fix.
                    Location originalProximityLocation = new Location(LocationManager.GPS_PROVIDER);
                    originalProximityLocation.setLatitude(address_of_proximity.getLatitude());
                    originalProximityLocation.setLongitude(address_of_proximity.getLongitude());
                    float orginalBearing = originalProximityLocation
                            .bearingTo(lastLocation);
                    Log.e("FragmentWhereIAm", "orginalBearing=" + orginalBearing);

                    // bearingTo returns values in (-180, 180], so 180 minus it falls in [0, 360];
                    // for example, bearing 90 gives 90, bearing -30 gives 210, and bearing -180
                    // gives 360, which % 360 turns into 0.
                    float deltaSkew = (180 - lastLocation.bearingTo(originalProximityLocation)) % 360;
                    Log.e("FragmentWhereIAm", "deltaSkew=" + deltaSkew);

                    // The compass heading may still be -1 here if no sensor reading has arrived.
                    GPSHelper.ALIGNEMENT alignment = GPSWrapper.bearingsToAlignment(deltaSkew,
                            lastCompassOrientation);

                    Log.d("FragmentWhereIAm",
                            address_of_proximity.getAddressLine(0) + " deltaSkew=" + deltaSkew
                                    + " compass=" + lastCompassOrientation
                                    + " alignment=" + alignment);

                    // -1 means no phrase applies, and then extra ends up empty.
                    int alignementRes = GPSWrapper.getResAlignement(alignment,
                            GPSWrapper.extractNumber(address_of_proximity));
                    Log.e("FragmentWhereIAm", "alignement found=" + alignment);
                    if (alignementRes != -1) {
                        res = parent.getResources();
                        resultArray = res.getStringArray(alignementRes);
                        result += resultArray[0]; // side of the street
                        // The odd/even phrase is only appended after a side-of-street phrase was
                        // found.
                        int res_id = GPSWrapper.getOddEven(alignment,
                                GPSWrapper.extractNumber(address_of_proximity));
                        if (res_id != -1) {
                            res = parent.getResources();
                            resultArray = res.getStringArray(res_id);
                            result += resultArray[0];// odd/even
                        }
                    }

                } else {
                    Log.e("FragmentWhereIAm", "findProximityAddress address null");
                }
                // Overwritten on every run, so an empty result clears a suffix left from an
                // earlier position.
                extra = result;
                // Hands the combined display and spoken strings to onProgressUpdate on the UI
                // thread.
                publishProgress(
                        initialMessageDisplayed + extra,
                        initialMessageRead + extra
                );
                return address_of_proximity;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                // The spoken text is derived from values[0] by turning its newlines into commas.
                setTextContent(values[0], values[0].replace("\n", ","), UtilityBox.READ_MODE.PARAGRAPH);
                if (wia_can_speak) {
                    launchAudioTask(50, true, true, true);
                    Log.e("FragmentWhereIAm", "wia_can_speak->false");
                    wia_can_speak = false;
                    // Schedules the message that allows speaking again after the preference delay.
                    sendUnblockMsg();
                }
            }
        };

        /** If the odd/even setting in gps preferences is true **/
        SharedPreferences prefs = parent.getSharedPreferences("gps_preference", Context.MODE_PRIVATE);
        // Defaults to false, so unless the user enables it the proximity lookup is skipped and the
        // base message is spoken directly.
        boolean odd_even = prefs.getBoolean("odd_even_preference", false);

        /** Extract the housenumber **/
        int originalHouseNumber = GPSWrapper.extractNumber(referenceAddress);
        // -1 means no neighbouring number could be chosen.
        int proximityNumber = GPSWrapper.chooseBestProximityNumber(originalHouseNumber);

        /** Check if the odd/even proximity number are different **/
        if (odd_even && proximityNumber != -1 &&
                originalHouseNumber != proximityNumber &&
                lastLocation.getAccuracy() < 40) {
            /** Build the query for the proximity number **/
            String query = "" + proximityNumber + " " +
                    ((lastAddress.getThoroughfare() != null) ?
                            lastAddress.getThoroughfare() : "") + " "
                    +
                    ((lastAddress.getPostalCode() != null) ?
                            lastAddress.getPostalCode() : "") + " "
                    +
                    ((lastAddress.getCountryName() != null) ?
                            lastAddress.getCountryName() : "");
            // Missing parts become empty strings but keep their spaces; for example, number 12,
            // thoroughfare "Main St", no postal code and country "France" give "12 Main St
            // France". The accuracy limit of 40 is stricter than the 50 that allowed the first
            // geocode.
            Log.e("Address", "new address=" + query + " proximityNumber=" + proximityNumber);
            // Text and speech for this fix are now produced asynchronously by the factory above.
            addressFactory.execute(query);
        } else {
            Log.e("FragmentWhereIAm",
                    "findProximityAddress proximityNumber=" + proximityNumber
                            + " realNumber=" + originalHouseNumber
                            + " lastLocation.getAccuracy()=" + lastLocation.getAccuracy());
            // Fallback path: shows and may speak the base message at once, with no side-of-street
            // suffix added.
            setTextContent(initialMessageDisplayed, initialMessageRead, UtilityBox.READ_MODE.PARAGRAPH);
            if (wia_can_speak) {
                launchAudioTask(52, initialMessageRead, true,
                        true, true);
                Log.e("FragmentWhereIAm", "wia_can_speak->false");
                wia_can_speak = false;
                sendUnblockMsg();
            }
        }
    }

    /**
     * Returns the localized direction name followed by a newline, or an empty string when no
     * direction has been reported.
     */
    public String getOrientationString(boolean display) {
        String orientation = "";
        if (cardinalDirectionResId != -1) {
            orientation += parent.getString(cardinalDirectionResId) + "\n";
        }
        return orientation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity must be a GarlezaGPS, or this cast throws.
        gpsManager = ((GarlezaGPS) parent).getGpsManager();
        // The compass must exist before initManagment runs, or its null check would skip
        // registerSensor.
        compass = new CompassWrapper(parent, mCompassListener);
        // A no-argument Handler binds to the looper of the thread running onCreate, so its
        // messages run there.
        handler = new BackgroundHandler();
        message = getResources().getStringArray(R.array.
                garleza_gps_waiting_whereami)[0];
        // Starts the location listener, the callback and the compass; stopManagment undoes the
        // callback and compass.
        initManagment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Log.e("FragmentWhereIAm", "onCreateView message=" + message);
        // Restores the stored text, because the view can be recreated after the address text was
        // built.
        setTextContent(message + extra);
        return view;
    }

    @Override
    public void onResume() {
        Log.d("FragmentWhereIAm", "onResume()");
        // Cancels the pending finish that onStop scheduled when the app went to the background.
        removeKillMessage();
        //reset the management (subscription)
        if (mHomePressed) {
            // Restarts only what onStop released; an ordinary stop in the foreground leaves the
            // listeners registered.
            initManagment();
            mHomePressed = false;
        }
        super.onResume();
        setTextContent(message + extra);
    }

    @Override
    public void onStop() {
        Log.d("FragmentWhereIAm", "onStop()");
        Log.d("FragmentWhereIAm", "isInBackground=" + parent.isApplicationOnBackground());
        // Location and compass are released only when the whole app is in the background, not when
        // another screen covers this one.
        if (parent.isApplicationOnBackground()) {
            if (gpsManager != null) {
                gpsManager.stopLocationListener();
            }
            stopManagment();
            mHomePressed = true;
            // Finishes the activity later unless onResume removes the message first.
            sendKillMsg();
        }
        super.onStop();
    }

    /**
     * Stop the address callback and the compass.
     */
    private void stopManagment() {
        // Removes the callback by the same fixed id that registerListener used.
        unregisterListener(CALLBACK_TYPE.CALLBACK_REGISTER_LOCATION_CHANGE);
        if (compass != null) {
            compass.unRegisterSensor();
        }
    }

    /**
     * Launch the address callback and the compass.
     */
    private void initManagment() {
        if (gpsManager != null) {
            gpsManager.launchLocationListener();
        }
        // Each call creates a new CallbackListener carrying the fixed id.
        registerListener(CALLBACK_TYPE.CALLBACK_REGISTER_LOCATION_CHANGE);
        if (compass != null) {
            compass.registerSensor();
        }
    }

    @Override
    public void onDestroy() {
        // Drops any pending re-enable message so it does not fire after destruction.
        removeUnblockTTS();
        stopManagment();
        super.onDestroy();
    }

    private void registerListener(CALLBACK_TYPE type) {
        // deleteCallback matches on this id and the type, so both methods must use the same
        // constant.
        CallbackListener listener = new CallbackListener(
                type, 123456789);
        if (gpsManager != null) {
            gpsManager.addCallback(listener);
        }
    }

    private void unregisterListener(CALLBACK_TYPE type) {
        if (gpsManager != null) {
            gpsManager.deleteCallback(123456789, type);
        }
    }

    @Override
    public void handleKeyEvent(KeyboardEventEnum event) {
        super.handleKeyEvent(event);
        switch (event) {
            case MENU:
                // Null until an address is known, in which case the menu opens nothing.
                FragmentScreen globalMenuScreen = getGlobalMenuScreen();
                if (globalMenuScreen != null)
                    launchContextualMenuScreen(globalMenuScreen);
                break;
            case TWO:
                // Stops location callbacks before leaving for the map; the coordinates are only
                // added as extras when a fix exists.
                unregisterListener(CALLBACK_TYPE.CALLBACK_REGISTER_LOCATION_CHANGE);
                Intent intent = new Intent(parent, MapsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                if (lastLocation != null) {
                    intent.putExtra("latitude", lastLocation.getLatitude());
                    intent.putExtra("longitude", lastLocation.getLongitude());
                }
                parent.startActivity(intent);
                break;
        }
    }

    @Override
    public FragmentScreen getGlobalMenuScreen() {
        // A yes/no screen built from two entries of the save-address array; its Runnable stores
        // lastAddress as a favourite.
        return (lastAddress != null) ? new FragmentScreenScrollYesNo(
                parent.getResources().getStringArray(
                        R.array.garleza_gps_gps_where_i_am_save_address)[0],
                parent.getResources().getStringArray(
                        R.array.garleza_gps_gps_where_i_am_save_address)[1],
                new Runnable() {
                    @Override
                    public void run() {
                        if (lastAddress != null) {
                            String address = "";
                            // The saved text is built like the displayed one: a single line, or
                            // the first two lines joined with a space.
                            if (lastAddress.getMaxAddressLineIndex() == 0) {
                                address = lastAddress.getAddressLine(0);
                            } else if (lastAddress.getMaxAddressLineIndex() > 0) {
                                address = lastAddress.getAddressLine(0) + " "
                                        + lastAddress.getAddressLine(1);
                            }
                            FavoriteAddress fav = new FavoriteAddress(-1L,
                                    address, lastAddress.getLatitude(), lastAddress.getLongitude(),
                                    "");
                            // The data source is opened, used for one insert and closed again.
                            FavoriteDataSource fvDS = new FavoriteDataSource(parent);
                            fvDS.open();
                            fvDS.createFavAddress(fav);
                            fvDS.close();
                        }
                    }
                }) : null;
    }

    /**
     * Its type and id identify it to GPSManager, which uses both to delete it.
     */
    public class CallbackListener implements GPSCallback {
        private CALLBACK_TYPE type;
        private int id;

        public CallbackListener(CALLBACK_TYPE type, int id) {
            this.type = type;
            this.id = id;
        }

        @Override
        public CALLBACK_TYPE getType() {
            return type;
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public void onLocationChangeListener(final Location location) {
            Log.d("FragmentWhereIAm", "location=" + location);
            // Fixes that are not better than the stored one are dropped entirely.
            if (GPSHelper.isBetterLocation(location, lastLocation)) {
                lastLocation = location;
                // Only fixes with accuracy under 50 metres start geocoding; less accurate fixes
                // still replace lastLocation.
                if (location.getAccuracy() < 50) {
                    GPSHelper.AddressFactory addressFactory = new GPSHelper.AddressFactory(parent, 1) {
                        private Address foundAddress = null;

                        @Override
                        protected Address doInBackground(Object... params) {
                            Address address = super.doInBackground(params);
                            // getAccuracy is in metres; for imperial units 20 m becomes 65.6 ft,
                            // shown as 65 after the int cast.
                            double accuracy = location.getAccuracy();

                            SharedPreferences prefs = parent.getSharedPreferences("gps_preference", Context.MODE_PRIVATE);
                            // Any value other than "imperial", including the default "metric",
                            // keeps metres.
                            String typeOfUnits = prefs.getString("typeofunits", "metric");

                            String unit = parent.getResources().getStringArray(
                                    R.array.garleza_gps_orientation_unit)[0];
                            if (typeOfUnits.equals("imperial")) {
                                accuracy *= 3.2808399;
                                unit = parent.getResources().getStringArray(
                                        R.array.garleza_gps_orientation_unit_uk)[0];
                            }

                            Log.e("FragmentWhereIAm", "onLocationChangeListener address="
                                    + address);
                            if (address != null) {
                                foundAddress = address;
                                // getMaxAddressLineIndex is -1 when the address has no lines; then
                                // only the accuracy line is kept.
                                String text = "";
                                if (address.getMaxAddressLineIndex() == 0) {
                                    text = address.getAddressLine(0);
                                } else if (address.getMaxAddressLineIndex() > 0) {
                                    text = address.getAddressLine(0) + " "
                                            + address.getAddressLine(1);
                                }
                                text += "\n";
                                text += parent.getResources()
                                        .getStringArray(
                                                R.array.garleza_gps_orientation_accuracy)[0]
                                        + " "
                                        + (int) accuracy
                                        + " "
                                        + unit + "\n";
                                // Three strings: display text with orientation, spoken text, and
                                // plain address text kept as message.
                                publishProgress(
                                        text + getOrientationString(true),
                                        text + getOrientationString(false),
                                        text
                                );
                            } else {
                                // With no address nothing is published, so message and lastAddress
                                // keep their earlier values.
                                Log.e("Acc", "Accuracy : " + location.getAccuracy());
                            }
                            return address;
                        }

                        @Override
                        protected void onProgressUpdate(String... values) {
                            // lastAddress is set here from the address found in doInBackground,
                            // so it is non-null, as the proximity query needs.
                            message = values[2];
                            lastAddress = foundAddress;
                            // lastLocation was already set for this fix before geocoding started,
                            // so the bearing math uses the same fix.
                            findProximityAddress(
                                    lastAddress,
                                    values[0],
                                    values[1]
                            );
                        }
                    };
                    addressFactory.execute(location.getLatitude(),
                            location.getLongitude());
                }
            }
        }
    }

    @Override
    public void onClick(GarlezaGesturesDetector detector, int event_id) {
        // For event 1, rebuilds the text with the current orientation and speaks it whatever
        // wia_can_speak holds; the spoken form puts the orientation first.
        if (event_id == 1) {
            String display = message + getOrientationString(true) + extra;
            String speak = getOrientationString(false) + "," + message + extra;
            setTextContent(display, speak.replace("\n", ","), UtilityBox.READ_MODE.PARAGRAPH);
            launchAudioTask(50, true, true, true);
        } else {
            super.onClick(detector, event_id);
        }
    }

    /**
     * what 1 finishes the hosting activity; what 2 allows automatic speech again.
     */
    private class BackgroundHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Log.d("FragmentWhereIAm", "Killing app!");
                    parent.finish();
                    break;
                case 2:
                    Log.e("FragmentWhereIAm", "wia_can_speak->true");
                    wia_can_speak = true;
                    break;
            }
        }
    }

    private void removeUnblockTTS() {
        Log.d("FragmentWhereIAm", "Remove unblock msg delayed");
        handler.removeMessages(2);
    }

    private void sendUnblockMsg() {
        Log.d("FragmentWhereIAm", "Send unblock msg delayed");
        final SharedPreferences prefs = parent.getSharedPreferences(
                "gps_preference", Context.MODE_PRIVATE);
        // The delay comes from preferences and defaults to 2500 ms.
        long wia_time_preference = prefs.getLong(
                "wia_time_preference", (long) 2500);
        Message msg = handler.obtainMessage(2);
        handler.sendMessageDelayed(msg, wia_time_preference);
    }

    private void removeKillMessage() {
        Log.d("FragmentWhereIAm", "Remove killing msg delayed");
        handler.removeMessages(1);
    }

    private void sendKillMsg() {
        Log.d("FragmentWhereIAm", "Send killing msg delayed");
        Message msg = handler.obtainMessage(1);
        // 5 × 2 × 60 × 1000 = 600000 ms.
        handler.sendMessageDelayed(msg, 5 * 2 * 60 * 1000); //10 minutes
    }
}
