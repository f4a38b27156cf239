/*
 * Lets the user choose a trip's start and end on a Google map, then passes both points to
 * ReservaActivity. The count field tracks progress: 0 means nothing is chosen, 1 means the start
 * is placed, and 2 means both are placed. The button handler, the map long-press and the
 * autocomplete selection each read or advance it, placing marker1 and then marker2. Network
 * location fixes fill latLng, which the button can use as the start and which centres the camera
 * once. mMap stays null until onMapReady, and permission checks gate both location updates and the
 * my-location layer.
 */
package cl.zensavia.cliente.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import cl.zensavia.cliente.R;
import cl.zensavia.cliente.activities.ReservaActivity;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;

public class MapFragment extends Fragment implements PlaceSelectionListener,
        OnMapReadyCallback, GoogleMap.OnMapLongClickListener, LocationListener{
    /**
     * Minimum time in milliseconds and minimum distance in metres between location updates, passed
     * to every requestLocationUpdates call here.
     */
    private static final long MIN_TIME = 400;
    private static final float MIN_DISTANCE = 1000;
    Button continuar;
    /**
     * 0 means no marker, 1 means the start marker exists, and 2 means both exist. Nothing here
     * lowers it again.
     */
    int count=0;
    private View view;
    private GoogleMap mMap;
    /**
     * marker1 is the start and marker2 the end; their titles let the drag listener tell them
     * apart.
     */
    Marker marker1, marker2;
    private LocationManager locationManager;
    /**
     * Stays true until the first location fix has centred the camera.
     */
    boolean center=true;
    PlaceAutocompleteFragment autocompleteFragment;
    /**
     * Last network fix, or null until the first one arrives. The button uses it as the start
     * point.
     */
    LatLng latLng=null;
    public MapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A reused view is detached and returned as it is, so listeners and the location request
        // are set up only on first creation.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        else{
            try {
                view = inflater.inflate(R.layout.fragment_map, container, false);
            } catch (InflateException e) {
                e.printStackTrace();
            }
            continuar = (Button) view.findViewById(R.id.continuar);
            // The map is nested, so it is found through the child fragment manager.
            // PlaceAutocompleteFragment is a platform Fragment, so it is looked up in the
            // activity's framework fragment manager.
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
            autocompleteFragment = (PlaceAutocompleteFragment) getActivity().getFragmentManager().findFragmentById(R.id.places);
            autocompleteFragment.setOnPlaceSelectedListener(this);
            autocompleteFragment.setHint("Inicio del viaje");
            // Keeps the soft keyboard hidden when the screen opens, even though the search field
            // is present.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // Updates start only if fine or coarse location is already granted. Otherwise fine
            // location is requested with code 1, which onRequestPermissionsResult handles.
            if (ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            } else {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
            }
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // At step 0 the button uses the current fix as the start and zooms to it at
                    // level 16. With no fix yet, it only shows a toast.
                    if(count==0){
                        if(latLng!=null) {
                            marker1 = mMap.addMarker(new MarkerOptions().position(latLng).draggable(true).title("Inicio del viaje"));
                            count++;
                            continuar.setText("CONTINUAR");
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng,16f);
                            mMap.animateCamera(cameraUpdate);
                            autocompleteFragment.setHint("Fin del viaje");
                        }
                        else
                            Toast.makeText(getActivity().getApplicationContext(), "No es posible encontrar tu posición. Porfavor modifica tus permisos en configuración", Toast.LENGTH_LONG).show();
                    }
                    else if(count==1){
                        // At step 1 the end can only come from a long-press or a place search.
                        Toast.makeText(getActivity().getApplicationContext(), "Indica el fin del viaje", Toast.LENGTH_LONG).show();
                    }
                    else if(count==2){
                        // "#.######" keeps up to six decimals, drops trailing zeros and rounds
                        // half-even, using the default locale's symbols. For example, -33.4488897
                        // becomes "-33.44889".
                        DecimalFormat df = new DecimalFormat("#.######");
                        Intent i = new Intent(getActivity(), ReservaActivity.class);
                        // Positions are read at click time, so any drag done after placing a
                        // marker is included.
                        i.putExtra("lat1", df.format(marker1.getPosition().latitude));
                        i.putExtra("lat2", df.format(marker2.getPosition().latitude));
                        i.putExtra("lon1", df.format(marker1.getPosition().longitude));
                        i.putExtra("lon2", df.format(marker2.getPosition().longitude));
                        startActivity(i);
                        getActivity().overridePendingTransition(R.anim.open_next, R.anim.close_main);
                    }
                }
            });
        }
        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Long-presses go to onMapLongClick, which places markers by count.
        mMap.setOnMapLongClickListener(this);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        // The my-location layer and its button are enabled only with permission; otherwise the
        // same code-1 request is made.
        if (ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }else {
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
        }
        mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {

            // Cuando el usuario comienza a arrastrar el marcador
            @Override
            public void onMarkerDragStart(Marker marker) {

            }
            // Mientras el usuario arrastra el marcador
            @Override
            public void onMarkerDrag(Marker marker) {

            }
            // Cuando el usuario termina de arrastrar el marcador
            @Override
            public void onMarkerDragEnd(Marker marker) {
                // The title picks the field to update: "Inicio del viaje" updates marker1, and any
                // other title updates marker2.
                if(marker.getTitle().equals("Inicio del viaje")){
                    marker1.setPosition(marker.getPosition());
                }
                else{
                    marker2.setPosition(marker.getPosition());
                }
            }
        });
    }

    @Override
    public void onLocationChanged(Location location) {
        latLng = new LatLng(location.getLatitude(), location.getLongitude());
        // Only the first fix moves the camera, so later fixes do not undo the user's panning. A fix
        // that comes before the map is ready leaves that to the next one.
        if (center && mMap != null) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 16f);
            mMap.animateCamera(cameraUpdate);
            center = false;
        }
    }

    /** The location updates asked for in onCreateView end with the fragment. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationManager != null)
            locationManager.removeUpdates(this);
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
    @Override
    public void onMapLongClick(LatLng point) {
        // A long-press places the start at step 0 and the end at step 1, where the button also
        // turns red. At step 2 it does nothing. Unlike a place selection, it does not move the
        // camera.
        if(count==0) {
            marker1 = mMap.addMarker(new MarkerOptions().position(point).draggable(true).title("Inicio del viaje"));
            count++;
            continuar.setText("CONTINUAR");
            autocompleteFragment.setHint("Fin del viaje");
        }
        else if(count==1) {
            marker2 = mMap.addMarker(new MarkerOptions().position(point).draggable(true).title("Fin del viaje"));
            count++;
            continuar.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_red));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 1, the one used by both location requests here, is handled.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    }
                    // Once granted, network updates start with the same time and distance limits
                    // as in onCreateView.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "Permisos negados. Configure los permisos de la app y vuelva a intentar.", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    @Override
    public void onPlaceSelected(Place place) {
        // Takes the same step as a long-press but also zooms the camera to the chosen place at
        // level 16.
        if(count==0) {
            marker1 = mMap.addMarker(new MarkerOptions().position(place.getLatLng()).draggable(true).title("Inicio del viaje"));
            count++;
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(place.getLatLng(),16f);
            mMap.animateCamera(cameraUpdate);
            continuar.setText("CONTINUAR");
            autocompleteFragment.setHint("Fin del viaje");
        }
        else if(count==1) {
            marker2 = mMap.addMarker(new MarkerOptions().position(place.getLatLng()).draggable(true).title("Fin del viaje"));
            continuar.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_red));
            count++;
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(place.getLatLng(),16f);
            mMap.animateCamera(cameraUpdate);
        }
    }
    /**
     * Autocomplete errors are ignored, and the state stays as it was.
     */
    @Override
    public void onError(Status status) {
    }
}
