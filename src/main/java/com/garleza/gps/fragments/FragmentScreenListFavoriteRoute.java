/*
 * Shows the saved favorite routes as a list and starts navigation setup from the chosen one. The
 * list is reloaded from the favorites database on every resume. Selection comes from the YES key
 * or from a tap outside blind mode, and both go through launchAction. launchAction copies the
 * route's endpoints into the activity's GPS wrapper, then opens one of three screens: a loading
 * screen when a cached KML path exists, the travel-mode menu when the network is up, or a yes/no
 * notice otherwise. The MENU key opens a contextual menu tied to the favorite's database id.
 */
package com.garleza.gps.fragments;

import android.database.Cursor;
import android.location.Address;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.contextual.FragmentScreenListYesNo;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.gps.R;
import com.garleza.gps.GarlezaGPS;
import com.garleza.gps.adapter.FavoriteRoutesAdapter;
import com.garleza.gps.adapter.RouteAdapter;
import com.garleza.gps.fragments.favorite.FavoriteDataSource;
import com.garleza.gps.fragments.favorite.FavoriteRoute;
import com.garleza.gps.fragments.menu.FragmentFavoriteRoutesMenu;
import com.garleza.gps.utils.AddressRecoverTask;
import com.garleza.gps.utils.GPSWrapper;
import com.garleza.gps.utils.models.Road;
import com.garleza.utilities.UtilityBox;

import java.util.ArrayList;
import java.util.Locale;

public class FragmentScreenListFavoriteRoute extends FragmentScreenListDynamic {



    public FragmentScreenListFavoriteRoute() {
    }


    public FragmentScreenListFavoriteRoute(FavoriteRoutesAdapter adapter,
                                           int title_id) {
        super(adapter, title_id);
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {

        // The base class handles the event first; this switch only adds the list-specific actions
        // on top.
        super.handleKeyEvent(event);

        FragmentScreen current_menu = null;


        switch (event) {

            case MENU:

                // A null result means the cursor is not on a real favorite, so no menu is opened
                // in that case.
                current_menu = getContextualMenuScreen(getIndexCursor());
                if (current_menu != null)
                    launchContextualMenuScreen(current_menu);

            break;
            case YES:

                launchAction(getIndexCursor());

                break;
            case NO:

                break;

            default:

                break;
        }
    }

    /**
     * Generates a contextual menu for the route
     *
     * */
    @Override
    public FragmentScreen getContextualMenuScreen(int index) {

        FragmentFavoriteRoutesMenu menu = null;
        FavoriteRoute fav = null;

        // Only indexes below getRealCount map to a stored favorite; any other index returns null.
        if (index < getRealCount()) {


            fav = ((FavoriteRoutesAdapter) getAdapter()).getFavoriteRoute(index);
            // The menu receives the favorite's database id, not its list position, so its actions
            // target the stored row.
            menu = new FragmentFavoriteRoutesMenu(R.array.garleza_gps_menu_fav_route_menu, R.layout.layout_list_item, R.array.garleza_gps_title_fav_route_menu, fav.id);
        }

        return menu;
    }

    /**
     * Resolves the favorite at the given position and sends the user on to the next screen.
     * Positions at or beyond getRealCount do nothing.
     */
    private void launchAction(int index){


        FavoriteRoutesAdapter adapter = null;
        GPSWrapper wrapper = null;


        if ((index < getRealCount())) {

            adapter = (FavoriteRoutesAdapter) mAdapter;
            final FavoriteRoute route = adapter.getFavoriteRoute(index);

            // Assumes the host activity is a GarlezaGPS. If it has no GPS wrapper, the activity is
            // finished and nothing is launched.
            wrapper = ((GarlezaGPS) parent).getGPSWrapper();


            if (wrapper == null){

                parent.finish();
                return;
            }


            Address address_start = new Address((Locale) null);
            address_start.setLatitude(route.lat_start);
            address_start.setLongitude(route.long_start);

            if (route.mDescriptionDeparture != null && !route.mDescriptionDeparture.equals("")){

                address_start.setAddressLine(0, route.mDescriptionDeparture.trim());
                address_start.setFeatureName(route.mDescriptionDeparture.trim());
            }


            Address address_dest  = new Address((Locale) null);
            address_dest.setLatitude(route.lat_dest);
            address_dest.setLongitude(route.long_dest);
            if (route.mDescriptionEnd != null && !route.mDescriptionEnd.equals("")){

                address_dest.setAddressLine(0, route.mDescriptionEnd.trim());
                address_dest.setFeatureName(route.mDescriptionEnd.trim());
            }


            // Both endpoints go on the shared wrapper before any screen is launched. The
            // travel-mode branch depends on this, because FragmentScreenMeansOfTransports is built
            // with no arguments and its loading screen gets only the wrapper.
            wrapper.setStartAddress(address_start);
            wrapper.setDestAddress(address_dest);


            Log.e("KML PATH ", ""+route.kmlpath);

            // If there is a cached KML, we load it
            if (route.kmlpath != null) {

                // The cached path passes the favorite itself to the loading screen with autoKill
                // false. When a Road comes back, it is wrapped in a RouteAdapter and
                // FragmentNavigation opens with the route's stored travel mode.
                launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                                  new FragmentScreenLoadingRoute(route.travel_mode, false, route, new AddressRecoverTask.OnRecalculationFinished() {
                                  @Override
                                  public void loadNewRoute(Road road) {

                                      RouteAdapter adapter = new RouteAdapter(parent, road);
                                      launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentNavigation(adapter, route.travel_mode), true);

                                             }
                                  }), true);
            }

            // We only want to load from the network if the network is available
            else if (UtilityBox.isNetworkAvailable(parent))
                launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                                  new FragmentScreenMeansOfTransports(),
                                  true);
            // In that case, we let navigate in the interface, but we don't allow to access that function
            else {
                    // The first two entries of this string array become the yes/no screen's two
                    // texts, so the array needs at least two items.
                    String[] message = parent.getResources().getStringArray(R.array.garleza_gps_no_network_function_unavailable);
                    launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                                      new FragmentScreenListYesNo(message[0], message[1]),
                                      true);
            }
        }
    }

    @Override
    public void onResume() {

        // The adapter gets fresh data before the base class resumes. Routes added or deleted on
        // other screens therefore appear on return.
        refreshList();
        super.onResume();
    }



    @Override
    public boolean setDividerVisible() {

        return true;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // Taps are ignored in blind mode; there, selection only happens through the YES key in
        // handleKeyEvent.
        if (!isBlindMode()){

            vibrate();
            launchAction(position);

        }

    }


    /**
     * Reads every row of the routes cursor, by column name, into FavoriteRoute objects and
     * replaces the adapter's list with them. A null cursor gives an empty list. Without a parent
     * activity, nothing happens.
     */
    private void refreshList(){

        FavoriteDataSource fvDS = null;
        Cursor cursor = null;
        ArrayList<FavoriteRoute> favoriteRoutes = null;

        String kmlpath, description, travel_mode, language, units, departure, end, alias;
        long id;
        double lat_start, long_start, lat_dest,long_dest;
        FavoriteRoute route = null;

        if (parent != null) {

            fvDS = new FavoriteDataSource(parent);
            fvDS.open();
            cursor = fvDS.getRoutesCursor();

            favoriteRoutes = new ArrayList<FavoriteRoute>();

            if (cursor != null) {

                while (cursor.moveToNext()) {

                    kmlpath = cursor.getString(cursor.getColumnIndex("kml_path"));
                    id = cursor.getLong(cursor.getColumnIndex("_id"));
                    description = cursor.getString(cursor.getColumnIndex("description"));
                    lat_start = cursor.getDouble(cursor.getColumnIndex("lat_start"));
                    long_start = cursor.getDouble(cursor.getColumnIndex("long_start"));
                    lat_dest = cursor.getDouble(cursor.getColumnIndex("lat_dest"));
                    long_dest = cursor.getDouble(cursor.getColumnIndex("long_dest"));
                    travel_mode = cursor.getString(cursor.getColumnIndex("travel_mode"));
                    language = cursor.getString(cursor.getColumnIndex("language"));
                    units = cursor.getString(cursor.getColumnIndex("units"));
                    departure = cursor.getString(cursor.getColumnIndex("departure"));
                    end = cursor.getString(cursor.getColumnIndex("end"));
                    alias = cursor.getString(cursor.getColumnIndex("alias"));

                    // The constructor order differs from the read order. kmlpath comes after
                    // units, and alias comes before departure and end.
                    route = new FavoriteRoute(id, description, lat_start, long_start, lat_dest, long_dest, travel_mode, language, units, kmlpath, alias, departure, end);
                    favoriteRoutes.add(route);


                }

                // The cursor is closed before the data source that produced it.
                cursor.close();

            }

            fvDS.close();

            // The adapter's whole list is replaced, not merged, so stale entries disappear.
            if (mAdapter != null)
                ((FavoriteRoutesAdapter) mAdapter).setFavoriteList(favoriteRoutes);

        }
    }

}
