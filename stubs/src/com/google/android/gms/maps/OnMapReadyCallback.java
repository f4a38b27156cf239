// Stand-in for Google Maps (play-services-maps), a renderer stand-in written from the app's calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
