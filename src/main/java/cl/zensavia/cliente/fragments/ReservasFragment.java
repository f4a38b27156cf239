package cl.zensavia.cliente.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cl.zensavia.cliente.R;
import cl.zensavia.cliente.ReservasItemAdapter;
import cl.zensavia.cliente.database.zensaViaDB;
import cl.zensavia.cliente.models.Reserva;
import cl.zensavia.cliente.ws.webserviceReservas;

import java.util.ArrayList;

/**
 * PRÓXIMOS: lists the reservations stored in the local database, or a "no data" text when there
 * are none. A long press, after confirmation, cancels the reservation on the server.
 */
public class ReservasFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_reservas, container, false);
		ListView listView = (ListView) view.findViewById(R.id.list_Reservas);

		// GetReservas gives null when the table is empty.
		final ArrayList<Reserva> mReservas = new zensaViaDB(getActivity().getApplicationContext()).GetReservas();

		if (mReservas != null) {
			listView.setAdapter(new ReservasItemAdapter(getActivity().getApplicationContext(), android.R.id.list, mReservas, getActivity()));
		} else {
			listView.setVisibility(View.GONE);
			view.findViewById(R.id.noDataR).setVisibility(View.VISIBLE);
		}

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

				Vibrator vib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
				vib.vibrate(100);

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
				alertDialog.setTitle("Cancelar Reserva");
				alertDialog.setMessage("Realmente desea cancelar esta reserva?");

				alertDialog.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// On success the task deletes the local row and restarts
								// MainActivity.
								webserviceReservas ws = new webserviceReservas(getActivity().getApplicationContext(), getActivity());
								ws.Cancelar(String.valueOf(mReservas.get(position).getId_reserva()));
							}
						});

				alertDialog.setNegativeButton("Cancelar",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});

				alertDialog.show();

				return true;
			}
		});

		return view;
	}
}
