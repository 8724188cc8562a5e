/*
 * Shows a paged list of places and acts on the chosen row, picked with the YES key or, outside
 * blind mode, by tapping. createInstance fills a PlacesAdapter with the first page, the reference
 * location and the next-page token. Choosing the last row while the adapter reports more pages
 * fetches the next page through PlacesUtils and appends it. Choosing any other row fetches that
 * place's details and opens FragmentPlaceDetails. A Handler created in onCreate carries the list
 * refresh back to its own thread once a page arrives.
 */
package com.garleza.gps.fragments.places;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garleza.SkeletonActivity.FragmentScreenType;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNoSynchronous;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.gps.R;
import com.garleza.gps.adapter.PlacesAdapter;
import com.garleza.gps.utils.PlacesUtils;
import com.garleza.gps.utils.models.Place;
import com.garleza.gps.utils.models.PlaceDetails;

import java.net.UnknownHostException;
import java.util.List;

public class FragmentListPlaces extends FragmentScreenListDynamic {

	/**
	 * Built in onCreate with the no-argument Handler constructor, so it is bound to the Looper of
	 * the thread that runs onCreate; page callbacks post message 0 here so notifyDataSetChanged
	 * runs on that thread, whatever thread the callback uses.
	 */
	private Handler mHandler;
	/**
	 * Set while a next-page request is pending, so repeated choices of the last row send only one
	 * request; both callbacks clear it, so a failed load can be tried again.
	 */
	private boolean inProgress = false;

	@SuppressWarnings("unused")
	public FragmentListPlaces() {
	}

	private FragmentListPlaces(PlacesAdapter pAdapter) {
		super(pAdapter, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Builds the adapter with the first page already added; the private constructor passes
	 * WRAP_CONTENT as the list height.
	 */
	public static FragmentListPlaces createInstance(Context pContext, List<Place> pPlaces, Location pLocationReference,String nextPageToken) {
		PlacesAdapter pAdapter = new PlacesAdapter(pContext, pLocationReference, nextPageToken);
		pAdapter.addPlaces(pPlaces);
		return new FragmentListPlaces(pAdapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Message code 0 is the only code handled; any other code is ignored.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					getAdapter().notifyDataSetChanged();
					break;
				default:
					break;
				}
			}

		};
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
        // Inserts the attribution image at child position 1 of the root view, just after its first
        // child; the root must be a LinearLayout, or the cast throws ClassCastException.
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
		// The superclass sees every key first; this switch only adds behaviour for YES and MENU.
		super.handleKeyEvent(pKeyboardEvent);
		switch (pKeyboardEvent) {
		case YES:
			launchAction(getIndexCursor());
			break;
		case MENU:
			// getContextualMenuScreen below returns null for every index, so MENU opens nothing on
			// this screen.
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
	 * Should return the FragmentScreen that would be used as a sub-menu
	 * (FragmentScreenYesNo most of the time) That FragmentScreen should be a
	 * question that will let the user chose what he wants to do with the
	 * selected element
	 */
	@Override
	public FragmentScreen getContextualMenuScreen(int indexCursor) {
		FragmentScreen pFragmentScreen = null;
		if (indexCursor < getRealCount()) {

		}

		return pFragmentScreen;
	}

	private void launchAction(int indexCursor) {

		// Cursor positions at or past getRealCount are ignored.
		if (indexCursor < getRealCount()) {

			// Example: with 20 real rows and more pages available, index 19 loads the next page
			// while indexes 0 to 18 open details; once no more pages are reported, index 19 opens
			// details too.
			if (getAdapter().hasMore()&& (indexCursor == getRealCount()-1)) {
				if(!inProgress){
					inProgress = true;
					// Requests the page after the stored token; on success the callback stores the
					// new token, appends the results, then asks the handler to refresh the list.
					PlacesUtils.getPlaces(getAdapter().getNextPageToken(), new PlacesUtils.PlacesCallback() {
					
						@Override
						public void onPlacesLoaded(List<Place> places, String nextPageToken) {
							inProgress = false;
							getAdapter().setNextPageToken(nextPageToken);
							getAdapter().addPlaces(places);
							mHandler.sendMessage(mHandler.obtainMessage(0));
						}
		
						@Override
						public void onError(Exception e) {
							inProgress = false;
							// Only an unknown host error shows a message screen, with the same
							// no-network string used for display and for reading; every other
							// error is only logged.
							if(e instanceof UnknownHostException){
								Log.e("FragmentListPlaces", "UnknownHostException: "+ e);
								FragmentScreenScrollYesNoSynchronous pFragment = new FragmentScreenScrollYesNoSynchronous(parent.getString(R.string.garleza_gps_no_network_function_unavailable_display),parent.getString(R.string.garleza_gps_no_network_function_unavailable_display));
								launchContextualMenuScreen(pFragment);
							} else{
								Log.e("FragmentListPlaces", "Unknown exception: "+ e);
							}
						}
						
					});
				}
			} else {
				final Place p = getAdapter().getPlace(indexCursor);
				// Rows whose place id is null or empty do nothing.
				if (!TextUtils.isEmpty(p.getPlaceId())) {
					PlacesUtils.getDetails(p.getPlaceId(), new PlacesUtils.DetailsCallback() {

					
						@Override
						public void onError(Exception e) {
							if(e instanceof UnknownHostException){
								Log.e("FragmentListPlaces", "UnknownHostException: "+ e);
								FragmentScreenScrollYesNoSynchronous pFragment = new FragmentScreenScrollYesNoSynchronous(parent.getString(R.string.garleza_gps_no_network_function_unavailable_display),parent.getString(R.string.garleza_gps_no_network_function_unavailable_display));
								launchContextualMenuScreen(pFragment);
							} else{
								Log.e("FragmentListPlaces", "Unknown exception: "+ e);
							}
						}

						@Override
						public void onDetailsLoaded(PlaceDetails details) {
							// The details screen receives the adapter's reference location so that
							// its address row can build a route starting there.
							FragmentScreen pFragmentScreen = FragmentPlaceDetails.createInstance(parent,p.getPlaceId(), getAdapter().getLocationReference(),details);
							launchNewFragment(FragmentScreenType.SCREEN,pFragmentScreen, true);
						}
						
					});
				}
			}
		}
	}


	@Override
	public PlacesAdapter getAdapter() {
		return (PlacesAdapter) super.getAdapter();
	}

	@Override
	public boolean setDividerVisible() {
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> pArg0, View pArg1, int pArg2, long pArg3) {
		// In blind mode taps are ignored and selection comes only through handleKeyEvent;
		// otherwise the tap vibrates and acts on the tapped position.
		if (!isBlindMode()) {
			vibrate();
			launchAction(pArg2);
		}

	}
}
