/*
 * Shows a list of candidate addresses from an AddressAdapter and acts on the one the user picks,
 * by touch or by the YES key, according to the input mode fixed at construction. Every pick goes
 * through launchAction. That method handles DESTINATION itself; for START and FAVORITE it first
 * stores the pick in the address field and then calls validate_address. START stores the pick as
 * the trip start on the activity's GPSWrapper and opens the destination input chooser. DESTINATION
 * stores it as the end and opens either the start-location waiting screen or the transport screen.
 * FAVORITE saves it to the favorites store and closes the screen.
 */
package com.garleza.gps.fragments.input;

import android.location.Address;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.gps.R;
import com.garleza.gps.GarlezaGPS;
import com.garleza.gps.adapter.AddressAdapter;
import com.garleza.gps.fragments.FragmentScreenMeansOfTransports;
import com.garleza.gps.fragments.FragmentWaitingForStartLocation;
import com.garleza.gps.fragments.favorite.FavoriteAddress;
import com.garleza.gps.fragments.favorite.FavoriteDataSource;
import com.garleza.gps.utils.GPSHelper;
import com.garleza.gps.utils.GPSWrapper;

public class FragmentGPSAddressValidation extends
		FragmentScreenListDynamic {

	/**
	 * Fixed at construction; it selects the branch taken in both launchAction and
	 * validate_address.
	 */
	private GPSHelper.INPUT_MODE mode;
	/**
	 * The picked address. launchAction sets it before calling validate_address, and
	 * validate_address reads only this field.
	 */
	private Address address;

	public FragmentGPSAddressValidation(AddressAdapter adapter, int titleList, GPSHelper.INPUT_MODE mode) {
		super(adapter,titleList);
		this.mAdapter=adapter;
		this.mode=mode;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		View v = super.onCreateView(inflater, container, savedInstanceState);

		return v;
	}


	/**
	 * On valide l'adresse indiquer (Départ ou destination)
	 */
	public void validate_address(){
		//On récupère le client 
		GPSWrapper wrapper = ((GarlezaGPS) parent).getGPSWrapper();
		// After START stores the start, the next screen is the input chooser in DESTINATION mode,
		// so the flow comes back to a list like this one to pick the end point.
		switch(mode){
		case START : 
			if (wrapper == null)
				wrapper = new GPSWrapper(parent);
			wrapper.clearAddresses();
			wrapper.setStartAddress(address);
			launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, new FragmentChoseInputMethod(
					R.array.garleza_gps_chose_input_menu,
					R.layout.layout_list_item,
					R.array.garleza_gps_title_input_dest,GPSHelper.INPUT_MODE.DESTINATION),
					true
			);
			break;

		case DESTINATION :
			// Si l'utilisateur na pas rentré de départ
			if (wrapper == null) {
				parent.finish();
				break;
			}
			// Sinon on à l'objet la destination dans le client
			wrapper.setDestAddress(address);
			//Si il y à pas de location connue
			if (wrapper.getStartAddress() == null){
				launchNewFragment(
						SkeletonActivity.FragmentScreenType.SCREEN,
						new FragmentWaitingForStartLocation(
								parent.getResources().getString(
										R.string.garleza_gps_waiting_text_display)),
										true);
			}
			else{
				//Currentlocation est fourni, lancer le calcul directement
				this.launchNewFragment(
						SkeletonActivity.FragmentScreenType.SCREEN,
						new FragmentScreenMeansOfTransports(),
						true
				);
			}
			break;
			
		case FAVORITE :
			// The favorite's label depends on the number of address lines. With exactly one line
			// (max index 0) it is that line. With more than one it is the first two lines joined
			// by a space, e.g. "12 Main St" and "Springfield" give "12 Main St Springfield". When
			// getMaxAddressLineIndex returns -1 because there are no lines, the label stays empty.
			String addressline="";
			if(address.getMaxAddressLineIndex()==0){
				addressline=address.getAddressLine(0);
			}
			else if(address.getMaxAddressLineIndex()>0){
				addressline=address.getAddressLine(0)+" "+address.getAddressLine(1);
			}
			// The record is built with id -1 and an empty alias, and its coordinates come straight
			// from the picked Address. The data source is opened only around the insert.
			FavoriteAddress fav= new FavoriteAddress(-1L,addressline,
					address.getLatitude(),
					address.getLongitude(),"");
			FavoriteDataSource fvDS= new FavoriteDataSource(parent);
			fvDS.open();
			fvDS.createFavAddress(fav);
			fvDS.close();
			parent.finishCurrentFragment();
			break;
			
		default :
			break;
		}
	}

	@Override
	public FragmentScreen.LanguageType getLanguageType()
	{
		return FragmentScreen.LanguageType.DYNAMIC;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In blind mode a touch does nothing. Selection then happens only through the keyboard,
		// where YES acts on the cursor position.
		if (!isBlindMode()) { // lance l'action associee a la position lors du
			vibrate();// clic

			launchAction(position);
		}

	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
		// The base class sees every key first; YES then acts on the current cursor index.
		super.handleKeyEvent(event);

		switch (event) {
		case YES:
			launchAction(getIndexCursor());
			break;
		default:
			break;
		}
	}

	private void launchAction(int cursor) {
		// Indexes at or beyond getRealCount are ignored; e.g. with 3 addresses, a cursor of 3 does
		// nothing.
		if (cursor < getRealCount()) {

			GPSWrapper wrapper = ((GarlezaGPS) parent).getGPSWrapper();
			Address ad = ((AddressAdapter)mAdapter).getAddress(cursor);
			
			// DESTINATION uses the adapter's address directly rather than going through
			// validate_address, so the address field is not set in this mode.
			if (mode==GPSHelper.INPUT_MODE.DESTINATION) {
				wrapper.setDestAddress(ad);
				if (wrapper.getStartAddress() == null){
					launchNewFragment(
							SkeletonActivity.FragmentScreenType.SCREEN,
							new FragmentWaitingForStartLocation(
									parent.getResources().getString(
											R.string.garleza_gps_waiting_text_display)),true
					);
				}
				else{
					this.launchNewFragment(
							SkeletonActivity.FragmentScreenType.SCREEN,
							new FragmentScreenMeansOfTransports(),
							true
					);
				}
			}
			else if(mode==GPSHelper.INPUT_MODE.START){
				// The pick is stored in the field first because validate_address takes no
				// parameter and reads address.
				address=ad;
				validate_address();
			}
			else if(mode==GPSHelper.INPUT_MODE.FAVORITE){
				address=ad;
				validate_address();
			}
		}
	}
}
