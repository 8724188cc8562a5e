/*
 * Shows a Google map centred on a point passed in the intent, otherwise on the last passive
 * location fix, otherwise on a fixed default. It adds a marker for each saved favourite address.
 * onCreate reads the extras and requests the map asynchronously, and onMapReady does the centring,
 * zoom and markers once the map exists.
 */
package com.garleza.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garleza.gps.fragments.favorite.FavoriteAddress;
import com.garleza.gps.fragments.favorite.FavoriteDataSource;

import java.util.Collections;
import java.util.List;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {

	/**
	 * -1 marks a coordinate as not supplied. The intent point is used only when neither value
	 * equals -1, so a real coordinate of exactly -1 falls back to the device location.
	 */
	private double latitude = -1, longitude = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maps);
		// Obtain the SupportMapFragment and get notified when the map is ready to be used.
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);

		Button bClose = (Button)findViewById(R.id.map_close);
		bClose.setTextSize(50.0f);
		bClose.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
		});

		// Both extras must be present; with only one, both fields stay -1.
		if (getIntent().hasExtra("latitude") && getIntent().hasExtra("longitude")){
			latitude = getIntent().getDoubleExtra("latitude", -1);
			longitude = getIntent().getDoubleExtra("longitude", -1);
		}

		mapFragment.getMapAsync(this);
	}


	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Records whether a real point was found; it selects zoom 17 for a known point and zoom 2
		// for the default (-34, 151).
		boolean setZoom = false;
		LatLng pointer;

		if (latitude != -1 && longitude != -1) {
			Log.d("MapsActivity", "Location came from intent lat="+latitude+" lng="+longitude);
			pointer = new LatLng(latitude, longitude);
			setZoom = true;
		}else {
			LocationManager locationManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);

			// The passive provider only reports a fix already obtained elsewhere and can return
			// null, which selects the default point.
			Location loc = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

			if (loc != null ){
				Log.d("MapsActivity", "loc=" + loc + " comeFrom=" + loc.getProvider());
				pointer = new LatLng(loc.getLatitude(), loc.getLongitude());
				setZoom = true;
			} else {
				Log.d("MapsActivity", "let(s use the default one!");
				pointer = new LatLng(-34,151);
			}
		}


		googleMap.moveCamera(CameraUpdateFactory.newLatLng(pointer));


		if (setZoom) googleMap.animateCamera(CameraUpdateFactory.zoomTo(17));
		else googleMap.animateCamera(CameraUpdateFactory.zoomTo(2));

		googleMap.setBuildingsEnabled(false);
		googleMap.setMyLocationEnabled(true);

		// Starts empty so a failed query still leaves a list to iterate. Because the exception is
		// caught, close runs whether or not the query threw.
		List<FavoriteAddress> fav = Collections.emptyList();
		FavoriteDataSource fvDS = new FavoriteDataSource(this);
		fvDS.open();
		try {
			fav = fvDS.getAllFavAddress();
		}catch (Exception e){
			Log.e("MapsActivity", "", e);
		}
		fvDS.close();

		for (FavoriteAddress favoriteAddress : fav){

			LatLng pos = new LatLng(favoriteAddress.getLat(), favoriteAddress.getLon());
			String name = favoriteAddress.getDescription();
			// The marker title is the alias when non-empty, otherwise the description.
			if (!TextUtils.isEmpty(favoriteAddress.getAlias())) name = favoriteAddress.getAlias() ;
			googleMap.addMarker(new MarkerOptions().position(pos)
					.title(name));
		}


	}

}
