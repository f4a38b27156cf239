// Stand-in for Google Maps (play-services-maps), a renderer stand-in written from the app's calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map behind the placeholder: it keeps its markers and the camera's last target. The user's
 * gestures (long press, dragging a marker) come in through longClick and dragMarker.
 */
public class GoogleMap {

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private OnMapLongClickListener longClickListener;
    private OnMarkerDragListener dragListener;
    private LatLng cameraTarget;

    public Marker addMarker(MarkerOptions options) {
        // The draggable flag is dropped, unlike Maps, whose marker keeps it.
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        longClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        dragListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** The placeholder has no own-position layer to show. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void animateCamera(CameraUpdate update) {
        // The target is set at once, with no animation and with no zoom, unlike Maps.
        cameraTarget = update.target;
    }

    // The host's part: what the placeholder shows and what the user does on it.

    public List<Marker> getMarkers() {
        return markers;
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public void longClick(LatLng point) {
        if (longClickListener != null) {
            longClickListener.onMapLongClick(point);
        }
    }

    public void dragMarker(Marker marker, LatLng to) {
        if (dragListener != null) {
            dragListener.onMarkerDragStart(marker);
        }
        marker.setPosition(to);
        if (dragListener != null) {
            dragListener.onMarkerDrag(marker);
            dragListener.onMarkerDragEnd(marker);
        }
    }
}
