/*
 * Contextual menu for a favorite address that asks whether to travel to it or from it. Going to it
 * sets the favorite as the destination on the activity's GPSWrapper and opens the start-location
 * waiting screen. Going from it sets the favorite as the start and opens the destination input
 * chooser, the same path the validation list follows for a picked start.
 */
package com.garleza.gps.fragments.menu;

import android.location.Address;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.contextual.FragmentScreenListContextual;
import com.garleza.gps.R;
import com.garleza.gps.GarlezaGPS;
import com.garleza.gps.fragments.FragmentWaitingForStartLocation;
import com.garleza.gps.fragments.input.FragmentChoseInputMethod;
import com.garleza.gps.utils.GPSHelper;
import com.garleza.gps.utils.GPSWrapper;

public class FragmentScreenFavoriteGoToOrFrom  extends	FragmentScreenListContextual {

	private Address address;

	public FragmentScreenFavoriteGoToOrFrom(Address address) {
		super(R.array.garleza_gps_menu_fav_address_action_type,
				R.layout.layout_list_item,
				R.array.garleza_gps_title_fav_address_action_type);
		this.address=address;
	}

	public void fav_goto_address(){
		// On récupère le client 
		GPSWrapper wrapper = ((GarlezaGPS) parent).getGPSWrapper();
		// Si il y a pas de client, on s'arrête
		if (wrapper == null) {
			// Unlike the go-from path, a missing wrapper here ends the activity instead of
			// creating one.
			parent.finish();
			return;
		}
		// Earlier addresses are cleared before the favorite is stored as the destination.
		wrapper.clearAddresses();
		wrapper.setDestAddress(address);
		launchNewFragment(
				SkeletonActivity.FragmentScreenType.SCREEN,
				new FragmentWaitingForStartLocation(
						parent.getResources().getString(
								R.string.garleza_gps_waiting_text_display)),
								true);
	}

	public void fav_gofrom_address(){
		// On récupère le client 
		GPSWrapper wrapper = ((GarlezaGPS) parent).getGPSWrapper();
		// Si il y a pas de client, on créé
		if (wrapper == null) {
			wrapper = new GPSWrapper(parent);
		}
		wrapper.clearAddresses();
		wrapper.setStartAddress(address);
		launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentChoseInputMethod(
				R.array.garleza_gps_chose_input_menu,
				R.layout.layout_list_item,
				R.array.garleza_gps_title_input_dest,GPSHelper.INPUT_MODE.DESTINATION),
				true
		);
	}
	
	@Override
	public boolean isAutoFillList() {
		return true;
	}
}
