/*
 * Fills each row of a reservation list with the reservation's car type, date, passenger count and
 * origin and destination addresses. getView reuses a recycled row when one is passed in and
 * otherwise inflates reserva_item. It then finds the row's text views and copies in values from
 * the Reserva at that position.
 */
package cl.zensavia.cliente;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cl.zensavia.cliente.models.Reserva;

import java.util.ArrayList;

public class ReservasItemAdapter extends ArrayAdapter<Reserva> {

	/**
	 * The same list handed to ArrayAdapter; getView reads rows from it directly by position.
	 */
	private ArrayList<Reserva> Reservas;

	/**
	 * Activity that supplies the layout inflater and the font asset.
	 */
	private Activity act;

	public ReservasItemAdapter(Context context, int textViewResourceId,
			ArrayList<Reserva> mReservas, Activity activity) {
		super(context, textViewResourceId, mReservas);
		this.Reservas = mReservas;
		this.act = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// Rows are recycled: a non-null convertView is a row this adapter inflated earlier, and it
		// is simply refilled.
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) this.act
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.reserva_item, null);
		}

		Reserva reserva = Reservas.get(position);

		// A null entry leaves the row with the text from its previous use.
		if (reserva != null) {

			TextView Vpasajeros = (TextView) view.findViewById(R.id.item_pasajeros);
			TextView Vauto = (TextView) view.findViewById(R.id.item_auto);
			TextView Vfecha = (TextView) view.findViewById(R.id.item_fecha);
			TextView Vdireccionorigen = (TextView) view
					.findViewById(R.id.item_direcciono);
			TextView Vdirecciondestino = (TextView) view
					.findViewById(R.id.item_direcciond);
			// The font is loaded again each time a row is bound. Both icon views are used without
			// a null check, so they must exist in the layout.
			Typeface tf = Typeface.createFromAsset(this.act.getAssets(),
					"fonts/fontawesome-webfont.ttf");

			TextView Viconodestino = (TextView) view.findViewById(R.id.icon_dird);
			TextView Viconoorigen = (TextView) view.findViewById(R.id.icon_diro);

			Viconodestino.setTypeface(tf);
			Viconoorigen.setTypeface(tf);

			if (Vauto != null) {
				// Car type code: "0" shows ESTANDAR, "1" shows EJECUTIVO, and any other value
				// shows VAN.
				if ((reserva.getTipo_auto()).equals("0")) {
					Vauto.setText("ESTANDAR");
				} else if ((reserva.getTipo_auto()).equals("1")) {
					Vauto.setText("EJECUTIVO");
				} else {
					Vauto.setText("VAN");
				}
			}

			if (Vfecha != null) {
				Vfecha.setText(reserva.getFecha());
			}

			if (Vpasajeros != null) {
				Vpasajeros.setText(reserva.getPasajeros());
			}

			if (Vdireccionorigen != null) {
				// The literal "anyType{}" marks a missing address and is shown as "Sin
				// Información".
				if ((reserva.getDireccion_origen()).equals("anyType{}")) {
					Vdireccionorigen.setText("Sin Información");
				} else {
					Vdireccionorigen.setText(reserva.getDireccion_origen());
				}
			}

			if (Vdirecciondestino != null) {
				if ((reserva.getDireccion_destino()).equals("anyType{}")) {
					Vdirecciondestino.setText("Sin Información");
				} else {
					Vdirecciondestino.setText(reserva.getDireccion_destino());
				}
			}
		}

		return view;
	}
}
