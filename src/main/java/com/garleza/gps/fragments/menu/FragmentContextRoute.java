/*
 * Contextual menu used during navigation. Each public action opens another screen: the shortcut
 * list, a wait for the start location, the nearest address, a search around a known location, or a
 * save-route question. The description, travel mode, units and nearest location given to the
 * constructor are kept for these actions. In the save question, the first runnable calls saveRoute
 * with the offline file and the second without it; both then show the outcome on a synchronous
 * message screen. saveRoute reads both trip ends from the activity's GPSWrapper and writes them,
 * with the trip settings, through FavoriteDataSource.
 */
package com.garleza.gps.fragments.menu;

import android.content.ContentValues;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.contextual.FragmentScreenListContextual;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNoSynchronous;
import com.garleza.gps.R;
import com.garleza.gps.GarlezaGPS;
import com.garleza.gps.fragments.FragmentListShortcutsGPS;
import com.garleza.gps.fragments.FragmentWaitingForStartLocation;
import com.garleza.gps.fragments.FragmentWhereIAm;
import com.garleza.gps.fragments.favorite.FavoriteDataSource;
import com.garleza.gps.fragments.places.FragmentWaitingForCurrentLocation;
import com.garleza.gps.utils.GPSWrapper;
import com.garleza.utilities.UtilityBox;

import java.io.File;
import java.util.Locale;

public class FragmentContextRoute extends
		FragmentScreenListContextual {
	
	/**
	 * Description, travel mode and units are written as-is into the saved route row; the
	 * no-argument constructor leaves them null.
	 */
	private String description;
	private String travel_mode;
	private String units;
	/**
	 * Used only by around_me, which passes it to the current-location waiting screen.
	 */
	private Location nearest;

	public FragmentContextRoute(){
		super();
	}

	public FragmentContextRoute(int idArray, String description, String travel_mode, String units, Location nearest) {
		super(idArray, R.layout.layout_list_item, R.array.garleza_gps_title_navigation_contextual,true);
		this.description=description;
		this.travel_mode=travel_mode;
		this.units=units;
		this.nearest=nearest;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public void gps_menu_navigation_displayshortcuts() {

		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
				FragmentListShortcutsGPS.createInstance(parent), true);
	}

	// Lancement du départ a partir de mon emplacement
	public void launch_frmhere(){
		launchNewFragment(
				SkeletonActivity.FragmentScreenType.SCREEN,
				new FragmentWaitingForStartLocation(
						parent.getResources().getString(
								R.string.garleza_gps_waiting_text_display)),
								true
		);
	}

	// Lancement de dest à partir de l'adresse la plus proche
	public void launch_nearestaddress(){
		// On test si l'appareil est connecter à internet
		if(UtilityBox.isNetworkAvailable(parent)){
			this.launchNewFragment(
					SkeletonActivity.FragmentScreenType.SCREEN,
					new FragmentWhereIAm(-2),
					true
			);
		}
		else{
			// Without a network the lookup is not attempted. The first and second strings of the
			// message array are passed as the two texts of a yes/no screen instead.
			String [] message=parent.getResources().getStringArray(R.array.garleza_gps_no_network_function_unavailable);
			this.launchNewFragment(
					SkeletonActivity.FragmentScreenType.SCREEN,
					new FragmentScreenScrollYesNo(message[0],message[1]), 
					true
			);
		}
	}

	public void around_me() {
		// Opened as a contextual menu screen rather than through launchNewFragment, carrying the
		// stored nearest location.
		this.launchContextualMenuScreen(
				new FragmentWaitingForCurrentLocation(
						parent.getString(R.string.garleza_gps_waiting_text_display),
						nearest
				)
		);

	}
	
	public void launch_save_route() {

		launchNewFragment(
				SkeletonActivity.FragmentScreenType.SCREEN,
				new FragmentScreenScrollYesNo(parent.getResources().getStringArray(R.array.garleza_gps_gps_route_parameters_offline_message)[0],
						parent.getResources().getStringArray(R.array.garleza_gps_gps_route_parameters_offline_message)[1],
						new Runnable(){
							@Override
							public void run() {
								// This answer also moves the temporary route file into place and
								// records its path.
								boolean status=saveRoute(true);
								int res;
								if(status){
									res=R.string.garleza_gps_route_saving_succeeded;
								}
								else{
									res=R.string.garleza_gps_route_saving_failed;
								}
								// The same string is passed for both texts of the result screen.
								launchContextualMenuScreen(
										new FragmentScreenScrollYesNoSynchronous(parent.getString(res),parent.getString(res))
								);

							}				
						},
						new Runnable(){
							@Override
							public void run() {
								// This answer saves without touching any file, so the row gets no
								// kml_path.
								boolean status=saveRoute(false);
								int res;
								if(status){
									res=R.string.garleza_gps_route_saving_succeeded;
								}
								else{
									res=R.string.garleza_gps_route_saving_failed;
								}
								launchContextualMenuScreen(
										new FragmentScreenScrollYesNoSynchronous(parent.getString(res),parent.getString(res))
								);

							}				
						}
				)
				, true
		);
	}
	
	/**
	 * Returns false only when the activity has no GPSWrapper. Otherwise it writes the row and
	 * returns true, even when moving the route file failed; in that case kml_path is simply left
	 * out. The wrapper's start and destination are read without checks, so both must already be
	 * set.
	 */
	private boolean saveRoute(boolean isOffline){
		// On récupère le client
		GPSWrapper wrapper = ((GarlezaGPS) parent).getGPSWrapper();
		if (wrapper == null) {
			return false; 
		}
		FavoriteDataSource fvDS= new FavoriteDataSource(parent);
		fvDS.open();		
		ContentValues values=new ContentValues();
		values.put("description",this.description);
		values.put("lat_start",wrapper.getStartAddress().getLatitude());
		values.put("long_start",wrapper.getStartAddress().getLongitude());
		values.put("lat_dest",wrapper.getDestAddress().getLatitude());
		values.put("long_dest",wrapper.getDestAddress().getLongitude());
		values.put("travel_mode",travel_mode);
		values.put("units",units);
		// The device's language code, e.g. "fr" under a French locale, is stored with the route.
		values.put("language",Locale.getDefault().getLanguage());
		values.put("alias","");
		values.put("departure",GPSWrapper.getFullAddress(wrapper.getStartAddress()));
		values.put("end",GPSWrapper.getFullAddress(wrapper.getDestAddress()));
		if(isOffline){
			String kmlPath=copyTempToDirectory();
			if(kmlPath!=null){
				values.put("kml_path",kmlPath);
				Log.e("KML Path ok ",""+kmlPath);
			}
			else{
				Log.e("Error of KML Path",""+kmlPath);
			}
		}
		
		fvDS.createOrUpdateRoute(values);
		fvDS.close();	
		return true;
	}
	
	/**
	 * Retourne le chemin vers le nouveau fichier kml ou null si l'opération a échoué 
	 * */
	private String copyTempToDirectory(){
		// The temporary file at a fixed path under external storage is renamed, not copied, to a
		// name made of the current time in milliseconds. After a successful save the temp file no
		// longer exists. The method returns null when the temp file is missing or when renameTo
		// fails, e.g. across file systems.
		File f=new File(Environment.getExternalStorageDirectory() + "/ClariaGPS/.temp");
		if(!f.exists()){
			return null;
		}
		else{
			String newPath=Environment.getExternalStorageDirectory() + "/ClariaGPS/"+System.currentTimeMillis();
			boolean res=f.renameTo(new File(newPath));
			if(res){
				return newPath;
			}
			else{
				return null;
			}
		}
	}

}
