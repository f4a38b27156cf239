// Stand-in for Google Places (play-services-places), written from the app's calls.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * A place the user picked.
 */
public interface Place {
    LatLng getLatLng();
}
