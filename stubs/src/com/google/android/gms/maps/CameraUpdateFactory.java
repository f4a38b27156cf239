// Stand-in for Google Maps (play-services-maps), a renderer stand-in written from the app's calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        // The zoom is ignored here, unlike Maps.
        return new CameraUpdate(latLng);
    }
}
