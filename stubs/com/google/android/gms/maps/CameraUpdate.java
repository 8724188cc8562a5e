/* Stand-in for Google Maps' camera move: a target, or none for a zoom (no map is drawn, so no zoom is kept). */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
