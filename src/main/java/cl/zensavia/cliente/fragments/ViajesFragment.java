/*
 * Lists the trips stored in the local database, or shows a no-data text when there are none. Like
 * the profile fragment, it inflates its layout once and reuses the cached view on later
 * onCreateView calls. Because of this the database is read only at first inflation, and later
 * calls do not refresh the list.
 */
package cl.zensavia.cliente.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cl.zensavia.cliente.R;
import cl.zensavia.cliente.ViajesItemAdapter;
import cl.zensavia.cliente.database.zensaViaDB;
import cl.zensavia.cliente.models.Viaje;

import java.util.ArrayList;

public class ViajesFragment extends Fragment {
	/**
	 * Cached root view that is reused across onCreateView calls.
	 */
	private View view;
	ArrayList<Viaje> mViajes = null;
	zensaViaDB dbHelper = null;
	ViajesItemAdapter ViajesAdapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {

	    // Detaches the cached view from its previous parent so it can be attached again.
	    if (view != null) {
	        ViewGroup parent = (ViewGroup) view.getParent();
	        if (parent != null)
	            parent.removeView(view);
	    }
	    else{
	        view = inflater.inflate(R.layout.fragment_viajes, container, false);
	        try {
				dbHelper = new zensaViaDB(getActivity().getApplicationContext());				
				mViajes= dbHelper.GetViajes();
				ListView listView = (ListView)view.findViewById(R.id.list_Viajes);
				
				// A null result and an empty list both show the no-data text and hide the list.
				if(mViajes != null && mViajes.size() != 0){
					listView.setVisibility(View.VISIBLE);
					view.findViewById(R.id.noDataT).setVisibility(View.GONE);
					// The adapter receives the application context, android.R.id.list as its
					// resource id, the trips and the host activity.
					ViajesAdapter = new ViajesItemAdapter(getActivity().getApplicationContext(),android.R.id.list, mViajes, getActivity());
					listView.setAdapter(ViajesAdapter);
				}
				else{
					listView.setVisibility(View.GONE);
					view.findViewById(R.id.noDataT).setVisibility(View.VISIBLE);
				}				
	        } catch (Exception e) {
				
			}
	    }
	    return view;
	}

	/**
	 * Each time state is saved, the fragment also sets its user-visible hint to true.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	
		super.onSaveInstanceState(savedInstanceState);
		
		setUserVisibleHint(true);
	}


}
