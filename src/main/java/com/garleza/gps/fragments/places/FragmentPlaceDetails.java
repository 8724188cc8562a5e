/*
 * Shows the fields of one place's details and acts on the chosen field. Reviews open
 * FragmentListReviews, and the phone number is dialled. The address sets up a route from the
 * reference location and opens the means-of-transport screen, and the website is sent by intent to
 * a browser activity. The adapter maps each row to a FIELD, and rows without one do nothing. MENU
 * on any valid row offers to save the place as a favourite address.
 */
package com.garleza.gps.fragments.places;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garleza.SkeletonActivity.FragmentScreenType;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.gps.R;
import com.garleza.gps.GarlezaGPS;
import com.garleza.gps.adapter.DetailsAdapter;
import com.garleza.gps.adapter.DetailsAdapter.FIELD;
import com.garleza.gps.fragments.FragmentScreenMeansOfTransports;
import com.garleza.gps.fragments.favorite.FavoriteAddress;
import com.garleza.gps.fragments.favorite.FavoriteDataSource;
import com.garleza.gps.utils.GPSWrapper;
import com.garleza.gps.utils.models.PlaceDetails;
import com.garleza.utilities.PhoneUtils;

public class FragmentPlaceDetails extends FragmentScreenListDynamic {

	private static final String TAG  = FragmentPlaceDetails.class.getName();
	private String	place_id = null;
	/**
	 * Source of every action's data; only the private constructor sets it, so an instance built
	 * with the no-argument constructor holds null here.
	 */
	private PlaceDetails details = null;
	/**
	 * Start point of the route built for the ADDRESS row; it must be non-null when that row is
	 * chosen.
	 */
	private Location mLocationReference;
	
	@SuppressWarnings("unused")
	public FragmentPlaceDetails() {
	}

	private FragmentPlaceDetails(DetailsAdapter pAdapter, String pId, Location pLocationReference, PlaceDetails pDetails) {
		super(pAdapter,android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		place_id = pId;
		mLocationReference = pLocationReference;
		details = pDetails;
	}

	public static FragmentPlaceDetails createInstance(Context pContext, String pId, Location pLocationReference, PlaceDetails pDetails) {
		DetailsAdapter pAdapter = new DetailsAdapter(pContext, pDetails);
		return new FragmentPlaceDetails(pAdapter, pId, pLocationReference, pDetails);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
        LinearLayout.LayoutParams googleLogoParameters = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView googleLogo = new ImageView(getCurrentContext());
        Drawable googleLogoDrawable = getResources().getDrawable(R.drawable.powered_by_google_on_white); 
        googleLogo.setLayoutParams(googleLogoParameters);
        googleLogo.setImageDrawable(googleLogoDrawable);
        googleLogo.setBackgroundColor(Color.WHITE);
        ((LinearLayout)getView()).addView(googleLogo, 1);
	}

	@Override
	public void handleKeyEvent(KeyboardEventEnum pKeyboardEvent) {
		// Unlike the list screens, MENU here opens a real question, the save-favourite screen, for
		// any valid row.
		super.handleKeyEvent(pKeyboardEvent);
		switch (pKeyboardEvent) {
		case YES:
			launchAction(getIndexCursor());
			break;
		case MENU:
			FragmentScreen pFragmentScreen = getContextualMenuScreen(getIndexCursor());

			if (pFragmentScreen != null) {
				launchContextualMenuScreen(pFragmentScreen);
			} 
			break;
		default:
			break;
		}
	}

	/**
	 * Should return the FragmentScreen that would be used as a sub-menu (FragmentScreenYesNo most of the time)
	 * That FragmentScreen should be a question that will let the user chose what he wants to do 
	 * with the selected element
	 */
	@Override
	public FragmentScreen getContextualMenuScreen(int indexCursor) {
		FragmentScreen pFragmentScreen = null;   
		if (indexCursor < getRealCount()) {
			// Element 0 of the string array is the displayed question and element 1 the read one,
			// matching the constructor order used in FragmentListReviews; the Runnable is handed
			// to the yes/no screen to run later, so it reads details at that time.
			pFragmentScreen = new FragmentScreenScrollYesNo(parent.getResources().getStringArray(R.array.garleza_gps_gps_where_i_am_save_address)[0],
					parent.getResources().getStringArray(R.array.garleza_gps_gps_where_i_am_save_address)[1],
					new Runnable() {
				
				@Override
				public void run() {
					// Id -1L is passed for the new record, and its address, coordinates and name
					// come from the details.
					FavoriteAddress fav = new FavoriteAddress(-1L,details.getAddress(), details.getLatitude(),details.getLongitude(),details.getName());
					
					FavoriteDataSource fvDS = new FavoriteDataSource(parent);
					// The data source is opened just before the insert and closed right after it,
					// within this Runnable.
					fvDS.open();
					
					fvDS.createFavAddress(fav);
					
					fvDS.close();
				}
			});   
		}

		return pFragmentScreen;
	}

	private void launchAction(int indexCursor) {

		// Rows outside 0 to getRealCount()-1 are ignored.
		if (indexCursor < getRealCount() && indexCursor >= 0 && indexCursor < getRealCount()) {
			FIELD field = getAdapter().getTypeFor(indexCursor);
			// A row that the adapter maps to no FIELD only shows information.
			if(field == null){
				return;
			}
			switch (field) {
			case REVIEWS:
				FragmentScreen pFragmentScreen = FragmentListReviews.createInstance(parent, details.getReviews());
				launchNewFragment(FragmentScreenType.SCREEN, pFragmentScreen, true);
				break;
			case PHONE:
				PhoneUtils.call(parent, details.getPhone());
				break;
			case ADDRESS:
				// This requires the parent activity to be a GarlezaGPS, or the cast throws
				// ClassCastException.
				GPSWrapper wrapper = ((GarlezaGPS) parent).getGPSWrapper();
				// Earlier addresses are cleared before the new start and destination are set, so
				// the transport screen sees only this pair.
				wrapper.clearAddresses();
				
				Location location = mLocationReference;
				// Both addresses are built with a null locale and only coordinates; the
				// destination also gets the place name as its feature name.
				Address startAddress = new Address(null);
				startAddress.setLatitude(location.getLatitude());
				startAddress.setLongitude(location.getLongitude());
				wrapper.setStartAddress(startAddress);
				
				Address destinationAddress = new Address(null);
				destinationAddress.setLatitude(details.getLatitude());
				destinationAddress.setLongitude(details.getLongitude());
				destinationAddress.setFeatureName(details.getName());
				wrapper.setDestAddress(destinationAddress);
				
				FragmentScreenMeansOfTransports pFragmentMeanOfTransports = new FragmentScreenMeansOfTransports();

				launchNewFragment(FragmentScreenType.SCREEN, pFragmentMeanOfTransports, true);
				break;
			case WEBSITE:
				// FLAG_ACTIVITY_NEW_TASK lets the intent start from the context held in parent;
				// the website URL is passed under the extra key com.garleza.extra.URL.
				Intent intent = new Intent("com.garleza.action.LAUNCH_BROWSER");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("com.garleza.extra.URL", details.getWebsite());
				parent.startActivity(intent);
				break;
			default:
				break;
			}

		}
	}

	
	@Override
	public DetailsAdapter getAdapter() {
		return (DetailsAdapter) super.getAdapter();
	}
	
	@Override
	public boolean setDividerVisible() {
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> pArg0, View pArg1, int pArg2, long pArg3) {
		// Taps act only outside blind mode; in blind mode the YES key in handleKeyEvent is the way
		// to choose.
		if(!isBlindMode()){
			vibrate();
			launchAction(pArg2);
		}

	}
}
