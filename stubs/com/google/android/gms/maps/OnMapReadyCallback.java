/* Stand-in for Google Maps (a map renderer, not rebuilt here): told when the map is ready. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
