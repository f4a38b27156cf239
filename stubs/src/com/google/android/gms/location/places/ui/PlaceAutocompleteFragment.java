// Stand-in for Google Places (play-services-places), written from the app's calls.
package com.google.android.gms.location.places.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.location.places.Place;

/**
 * The place search box: shows its hint. A pick of the user comes in through selectPlace.
 */
public class PlaceAutocompleteFragment extends Fragment {
    private TextView box;
    private CharSequence hint;
    private PlaceSelectionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A plain TextView that only shows the hint, unlike Places, whose search box opens the
        // autocomplete screen.
        box = new TextView(inflater.getContext());
        box.setHint(hint);
        return box;
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
        if (box != null) {
            box.setHint(hint);
        }
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    // The host's part: the user picks a place.
    public void selectPlace(Place place) {
        if (listener != null) {
            listener.onPlaceSelected(place);
        }
    }
}
