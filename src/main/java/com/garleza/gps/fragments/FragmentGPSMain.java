package com.garleza.gps.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.contextual.FragmentScreenListYesNo;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.gps.R;
import com.garleza.gps.GarlezaGPS;
import com.garleza.gps.adapter.FavAddressAdapter;
import com.garleza.gps.adapter.FavoriteRoutesAdapter;
import com.garleza.gps.fragments.favorite.FavoriteAddress;
import com.garleza.gps.fragments.favorite.FavoriteDataSource;
import com.garleza.gps.fragments.favorite.FavoriteRoute;
import com.garleza.gps.fragments.input.FragmentChoseInputMethod;
import com.garleza.gps.fragments.menu.FragmentScreenActivateGPS;
import com.garleza.gps.fragments.places.FragmentWaitingForCurrentLocation;
import com.garleza.gps.utils.GPSHelper;
import com.garleza.utilities.UtilityBox;

import java.util.ArrayList;
import java.util.List;

/**
 * Display the main GPS menu.
 *
 *
 */
public class FragmentGPSMain extends FragmentScreenListMenu {

	/**
	 * TAG use for logger
	 */
	private static final String TAG = FragmentGPSMain.class.getName();

	/**
	 * Constructor
	 */
	public FragmentGPSMain() {
		super();
	}

	/**
	 * Constructor used to create menu with static menu item and title
	 *
	 * @param resourcesArray Array which content menu items label and tts
	 * @param res            Item layout
	 * @param title_res      Main title array which content menu main title label and tts
	 */
	public FragmentGPSMain(int resourcesArray, int res, int title_res) {
		super(resourcesArray, res, title_res);
	}

	/**
	 * Create the view. Init preferences
	 *
	 * @param inflater           layout inflater
	 * @param container          view container
	 * @param savedInstanceState saved state
	 * @return created view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		updatePreferences();

		return v;
	}

	/**
	 * Update preference (unit of measure and frequency of location update)
	 *
	 */
	private void updatePreferences() {
		// Preferences live in the private "gps_preference" file shared with the other GPS screens.
		SharedPreferences prefs = parent.getSharedPreferences(
				"gps_preference", Context.MODE_PRIVATE);

		// read
		String prefUnit = prefs.getString("typeofunits", parent
				.getResources().getString(
						R.string.garleza_gps_unit_mesure));
		// "medium" is the frequency default when nothing is stored yet.
		String frequency = prefs.getString("frequency", "medium");

		// write as well,
		// to establish these values, by default at 1st running
		SharedPreferences.Editor editor = prefs.edit();

		// Writing the values just read back stores the defaults on the first run, so later reads
		// of these keys find them set.
		editor.putString("typeofunits", prefUnit);
		editor.putString("frequency", frequency);

		// commit() writes synchronously on the calling thread.
		editor.commit();
	}

	/**
	 * Launch the activate gps screen
	 */
	private void launchActivateGPSScreen() {
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
				new FragmentScreenActivateGPS(), true);

	}
	
	/**
	 * Launch the screen to chose the input method screen to enter destination
	 */
	public void launch_inputdestination() {

		// Chec if gps in enabled
		LocationManager manager = (LocationManager) parent
				.getSystemService(Context.LOCATION_SERVICE);
		boolean gpsEnabled = manager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);

		// With GPS off, the activation screen is shown and the network is not checked.
		if (!gpsEnabled) {
			launchActivateGPSScreen();
		} else {
			// Checck network
			if (UtilityBox.isNetworkAvailable(parent)) {

				// clear start addr
				((GarlezaGPS)parent).getGPSWrapper().setStartAddress(null);

				// Launch fragment
				launchNewFragment(
						SkeletonActivity.FragmentScreenType.SCREEN,
						new FragmentChoseInputMethod(
								R.array.garleza_gps_chose_input_menu,
								R.layout.layout_list_item,
								R.array.garleza_gps_title_input_dest,
								GPSHelper.INPUT_MODE.DESTINATION), true);
			} else {
				// Items 0 and 1 of this array feed the yes/no screen, so it needs at least two
				// entries.
				String[] message = parent
						.getResources()
						.getStringArray(
								R.array.garleza_gps_no_network_function_unavailable);

				launchNewFragment(
						SkeletonActivity.FragmentScreenType.SCREEN,
						new FragmentScreenListYesNo(message[0], message[1]),
						true);
			}
		}
	}

	/**
	 * Launch the screen to chose the input method screen to enter start
	 */
	public void launch_inputstart() {

		// Checck network
		if (UtilityBox.isNetworkAvailable(parent)) {

			// Launch fragment
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
					new FragmentChoseInputMethod(
							R.array.garleza_gps_chose_input_menu,
							R.layout.layout_list_item,
							R.array.garleza_gps_title_input_start,
							GPSHelper.INPUT_MODE.START), true);
		} else {
			// Starting address input checks only the network, not whether GPS is enabled.
			String[] message = parent
					.getResources()
					.getStringArray(
							R.array.garleza_gps_no_network_function_unavailable);

			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
					new FragmentScreenListYesNo(message[0], message[1]), true);
		}
	}

	/**
	 * Launch the screen telling where the user is
	 */
	public void launch_where() {
		// Check if gps in enabled
		LocationManager manager = (LocationManager) parent
				.getSystemService(Context.LOCATION_SERVICE);
		boolean gpsEnabled = manager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);

		if (!gpsEnabled) {
			launchActivateGPSScreen();
		} else {
			// Checck network
			if (UtilityBox.isNetworkAvailable(parent)) {
				// Launch fragment
				launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
						new FragmentWhereIAm(ViewGroup.LayoutParams.WRAP_CONTENT), true);
			} else {
				String[] message = parent
						.getResources()
						.getStringArray(
								R.array.garleza_gps_no_network_function_unavailable);

				launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
						new FragmentScreenListYesNo(message[0], message[1]),
						true);
			}
		}
	}

	/**
	 * Launch the screen waiting for the current location, reusing the last
	 * known location if it is recent enough
	 */
	public void around_me() {
		// Only a last known location younger than 2 minutes is passed on
		Location loc = null;
		Location knownLocation = null;
		boolean waitingPlease = false;

		// Try the last known location of the Android system service first
		LocationManager loco = (LocationManager) parent.getSystemService(Context.LOCATION_SERVICE);
		// The passive provider returns a cached fix from any provider without requesting a new
		// one.
		loc = loco.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		if (loc != null)
			Log.d(TAG, "loc=" + loc.getTime());
		// Only fixes younger than 2 * 60 * 1000 = 120000 ms are reused. An older or missing fix
		// leaves knownLocation null.
		if (loc != null
				&& (System.currentTimeMillis() - loc.getTime()) < 2 * 60 * 1000) {
			Log.d(TAG, "getLastKnownLocation found: loc=" + loc);
			knownLocation = loc;
		} else {
			if (waitingPlease == false) {
				Log.d(TAG, "Get lucky!");
			}
		}

		// knownLocation may be null, in which case the waiting screen gets no starting fix.
		launchContextualMenuScreen(new FragmentWaitingForCurrentLocation(
				parent.getString(R.string.garleza_gps_waiting_text_display),
				knownLocation));
	}

	/**
	 * Launch the screen to display prefered addresses
	 */
	public void launch_preferedplaces() {

		List<FavoriteAddress> fav = null;

		//init data source
		FavoriteDataSource fvDS = new FavoriteDataSource(parent);
		fvDS.open();

		// call the db methode that loads all the addresses into a list
		try{
			// On failure the error is logged and the adapter is built with an empty list.
			fav=fvDS.getAllFavAddress();
		}catch(Exception e){
			Log.e(TAG,"msg",e);
			fav = new ArrayList<FavoriteAddress>();
		}

		FavAddressAdapter adapter;
		adapter = new FavAddressAdapter(parent,
				R.layout.garleza_gps_content_list_item, fav);

		// The data source is closed only after loading, because the list is read while it is open.
		fvDS.close();

		// Launch fav : display prefered list
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
				new FragmentScreenListFavoriteAddress(adapter,
						R.array.garleza_gps_fav_title,
						GPSHelper.INPUT_MODE.FAVORITE), true);
	}

	/**
	 * Launch the screen to display favorite routes
	 */
	public void launch_preferedroutes() {
		//init favorite data source
		FavoriteDataSource fvDS = new FavoriteDataSource(parent);
		fvDS.open();
		// A null cursor leaves the route list empty, and an empty list screen is still launched.
		Cursor cursor = fvDS.getRoutesCursor();

		ArrayList<FavoriteRoute> favoriteRoutes = new ArrayList<FavoriteRoute>();

		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Column names must match the routes table. getColumnIndex returns -1 for an
				// unknown name, which makes the getters fail.
				String kmlpath = cursor.getString(cursor
						.getColumnIndex("kml_path"));

				long id = cursor.getLong(cursor
						.getColumnIndex("_id"));

				String description = cursor.getString(cursor.getColumnIndex("description"));
				double lat_start= cursor.getDouble(cursor
						.getColumnIndex("lat_start"));
				double long_start= cursor.getDouble(cursor
						.getColumnIndex("long_start"));
				double lat_dest= cursor.getDouble(cursor
						.getColumnIndex("lat_dest"));
				double long_dest= cursor.getDouble(cursor
						.getColumnIndex("long_dest"));
				String travel_mode = cursor.getString(cursor
						.getColumnIndex("travel_mode"));
				String language = cursor.getString(cursor
						.getColumnIndex("language"));
				String units = cursor.getString(cursor
						.getColumnIndex("units"));
				String departure = cursor.getString(cursor
						.getColumnIndex("departure"));

				String alias = cursor.getString(cursor
						.getColumnIndex("alias"));
				String end = cursor.getString(cursor
						.getColumnIndex("end"));

				// The argument order here must follow the FavoriteRoute constructor: departure
				// comes before alias in the columns read above but after it here.
				FavoriteRoute route = new FavoriteRoute(id,
						description,
						lat_start,
						long_start,
						lat_dest,
						long_dest,
						travel_mode,
						language,
						units,
						kmlpath,
						alias,
						departure,
						end);
				favoriteRoutes.add(route);
			}
			// The cursor is closed before its data source.
			cursor.close();
		}

		fvDS.close();

		FavoriteRoutesAdapter adapter;
		adapter = new FavoriteRoutesAdapter(parent,
				R.layout.garleza_gps_content_list_item, favoriteRoutes);

		// Launch favorite route : display prefered route list
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
				new FragmentScreenListFavoriteRoute(adapter,
						R.array.garleza_gps_gps_main_favorite_route_title),
				true);
	}

	/**
	 * Launch the screen with the gps parameters
	 */
	public void launch_parameters() {
		launchNewFragment(
				SkeletonActivity.FragmentScreenType.SCREEN,
				new FragmentScreenGPSParameters(
						R.array.garleza_gps_gps_main_parameters_menu,
						R.layout.layout_list_item,
						R.array.garleza_gps_gps_main_parameters_title), true);
	}
}
