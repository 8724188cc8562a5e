/*
 * Travel-mode menu. Each change_travel_mode method stores a mode string and opens a loading
 * screen. On success, that screen's callback opens FragmentNavigation with a RouteAdapter over the
 * returned Road and the chosen mode.
 */
package com.garleza.gps.fragments;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.gps.R;
import com.garleza.gps.adapter.RouteAdapter;
import com.garleza.gps.utils.AddressRecoverTask;
import com.garleza.gps.utils.models.Road;

public class FragmentScreenMeansOfTransports extends FragmentScreenListMenu {



    /**
     * Read again inside the callback when the Road arrives, so the mode used is the last one
     * chosen.
     */
    private String travel_mode;


    public FragmentScreenMeansOfTransports() {

        super(R.array.garleza_gps_gps_main_parameters_travel_mode_menu,
                R.layout.layout_list_item,
                R.array.garleza_gps_gps_main_parameters_travel_mode_title);

    }


    @Override
    public boolean isPositionIndicatorEnabled() {

        return true;
    }

    public void change_travel_mode_walking(){

        travel_mode = "walking";
        launchFragment();

    }

    public void change_travel_mode_transit(){

        travel_mode = "transit";
        launchFragment();
    }

    public void change_travel_mode_driving(){

        travel_mode = "driving";
        launchFragment();

    }


    private void launchFragment(){

        // Shown as a contextual screen with autoKill false and no favorite. The route is computed
        // from the travel mode and the endpoints already on the activity's GPS wrapper.
        launchContextualMenuScreen(new FragmentScreenLoadingRoute(travel_mode, false, new AddressRecoverTask.OnRecalculationFinished() {
            @Override
            public void loadNewRoute(Road road) {

                RouteAdapter adapter = new RouteAdapter(parent, road);
                launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentNavigation(adapter, travel_mode), true);

            }
        }));

    }


}
