/*
 * Fills each row of a trip list with date, fare, duration, origin and destination addresses, and
 * driver name. getView reuses a recycled row or inflates viaje_item. For the Viaje at that
 * position, it opens zensaViaDB and fetches the Conductor matching the trip's driver id, then
 * writes formatted values into the row's text views.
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

import cl.zensavia.cliente.database.zensaViaDB;
import cl.zensavia.cliente.models.Conductor;
import cl.zensavia.cliente.models.Viaje;

import java.util.ArrayList;

public class ViajesItemAdapter extends ArrayAdapter<Viaje> {

	/**
	 * The same list handed to ArrayAdapter; rows are read from it by position.
	 */
	private ArrayList<Viaje> Viajes;

	/**
	 * Activity that supplies the inflater, the font assets and the application context for the
	 * database.
	 */
	private Activity act;

	public ViajesItemAdapter(Context context, int textViewResourceId,
			ArrayList<Viaje> mViajes, Activity activity) {
		super(context, textViewResourceId, mViajes);
		this.Viajes = mViajes;
		this.act = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// A non-null convertView is a row inflated earlier by this adapter and is simply refilled.
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) this.act
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.viaje_item, null);
		}

		Viaje viaje = Viajes.get(position);

		// A null trip leaves a recycled row showing its old values.
		if (viaje != null) {

			TextView Vprecio = (TextView) view.findViewById(R.id.item_precio);
			TextView Vfecha = (TextView) view.findViewById(R.id.item_fecha);
			TextView Vtiempo = (TextView) view.findViewById(R.id.item_tiempo);
			TextView Vdireccionorigen = (TextView) view
					.findViewById(R.id.item_direcciono);
			TextView Vdirecciondestino = (TextView) view
					.findViewById(R.id.item_direcciond);
			TextView Vconductor = (TextView) view
					.findViewById(R.id.item_conductor);

			Typeface tf = Typeface.createFromAsset(this.act.getAssets(),
					"fonts/fontawesome-webfont.ttf");

			TextView Viconodestino = (TextView) view.findViewById(R.id.icon_dird);
			TextView Viconoorigen = (TextView) view.findViewById(R.id.icon_diro);

			Viconodestino.setTypeface(tf);
			Viconoorigen.setTypeface(tf);

			// A database helper is created and a driver lookup runs for every row bound. The
			// trip's driver id must be a decimal integer, or parseInt throws
			// NumberFormatException.
			zensaViaDB dbHelper = new zensaViaDB(
					this.act.getApplicationContext());

			Conductor conductor = dbHelper.getConductor(Integer
					.parseInt(viaje.getId_conductor()));

			if (Vfecha != null) {
				Vfecha.setText(viaje.getFecha());
			}

			if (Vprecio != null) {
				// tarifa gets a "$" prefix, and tiempo gets a " min." suffix, so 15 shows as "15
				// min.".
				Vprecio.setText("$" + viaje.getTarifa());
			}

			if (Vtiempo != null) {
				Vtiempo.setText(viaje.getTiempo() + " min.");
			}
			if (Vdireccionorigen != null) {
				// The literal "anyType{}" marks a missing address and is shown as "Sin
				// Información".
				if ((viaje.getDireccion_origen()).equals("anyType{}")) {
					Vdireccionorigen.setText("Sin Información");
				} else {
					Vdireccionorigen.setText(viaje.getDireccion_origen());
				}
			}

			if (Vdirecciondestino != null) {
				if ((viaje.getDireccion_destino()).equals("anyType{}")) {
					Vdirecciondestino.setText("Sin Información");
				} else {
					Vdirecciondestino.setText(viaje.getDireccion_destino());
				}
			}
			if (Vconductor != null) {
				// The driver is shown as given names, a space, surnames and a period; nombres "A"
				// and apellidos "B" give "A B.".
				Vconductor.setText(conductor.getNombres() + " "
						+ conductor.getApellidos() + ".");
			}
		}

		return view;
	}
}
