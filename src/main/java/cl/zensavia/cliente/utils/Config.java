/*
 * Holds the names of the local database tables and columns for reservations, trips, drivers and
 * cars, plus the web service base address. It also provides static helpers used across the app.
 * The two update routines read "preferencias" shared preferences, request data through the web
 * service classes, and then store the current time as "fecha_actualizacion". That stored time is
 * sent with the next driver and car requests. The file also contains a list adapter for
 * notifications and a check of whether a date string lies near the current time.
 */
package cl.zensavia.cliente.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cl.zensavia.cliente.R;
import cl.zensavia.cliente.database.zensaViaDB;
import cl.zensavia.cliente.models.Notificacion;
import cl.zensavia.cliente.ws.webserviceAutos;
import cl.zensavia.cliente.ws.webserviceConductores;
import cl.zensavia.cliente.ws.webserviceReservas;
import cl.zensavia.cliente.ws.webserviceViajes;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Config {

	/*tablas*/
	public static final String tabla_reservas = "reservas";
	
	/**
	 * Every table's key column is named _id, the name Android's CursorAdapter requires.
	 */
	public static final String reserva_id = "_id";
	public static final String reserva_direccion_origen= "direccion_origen";
	public static final String reserva_direccion_destino= "direccion_destino";
	public static final String reserva_tipo_auto = "tipo_auto";
	public static final String reserva_pasajeros = "pasajeros";
	public static final String reserva_tiempo_espera = "tiempo_espera";
	public static final String reserva_fecha = "fecha";
	
	public static final String tabla_viajes = "viajes";
	
	public static final String viaje_id = "_id";
	public static final String viaje_direccion_origen = "direccion_origen";
	public static final String viaje_direccion_destino = "direccion_destino";
	public static final String viaje_estado = "estado";
	public static final String viaje_fecha = "fecha";
	public static final String viaje_id_conductor = "id_conductor";
	public static final String viaje_tarifa = "tarifa";
	public static final String viaje_tiempo = "tiempo";
	
	//BASE DE DATOS CONDUCTORES
	public static final String tabla_conductores = "conductores";
		
	public static final String conductor_id = "_id";
	public static final String conductor_nombre = "nombre";
	public static final String conductor_apellido = "apellido";
	public static final String conductor_telefono = "telefono";
	
	//BASE DE DATOS AUTOS
	public static final String tabla_autos = "autos";	
	public static final String auto_id = "_id";
	public static final String auto_patente = "patente";
	public static final String auto_modelo = "modelo";
	public static final String auto_marca = "marca";
	public static final String auto_tipo = "tipo";
	
	public static final String IP = "https://www.ridesapp.example/WSservice/";
	public static final Boolean DEBUG = false;
	
	/**
	 * Clears local trips and reservations, then requests drivers and cars changed since the stored
	 * refresh time, and trips and reservations for the stored user id. The new refresh time is
	 * written after these four calls return.
	 */
	public static void updateClienteRegistro(Activity act,Context ctx)
	{
		SharedPreferences prefs=act.getSharedPreferences("preferencias",
				Context.MODE_PRIVATE);	
		SharedPreferences.Editor editor = prefs.edit();
		
		zensaViaDB dbHelper = new zensaViaDB(ctx);
		dbHelper.deleteViajes();
		dbHelper.deleteReservas();
		
		webserviceConductores wc = new webserviceConductores(ctx,act);
        // The stored timestamp is wrapped in single quotes before it is sent.
        wc.getConductores("'"+prefs.getString("fecha_actualizacion","")+"'");
		
		webserviceAutos wa = new webserviceAutos(ctx,act);
		wa.GetAutos("'"+prefs.getString("fecha_actualizacion","")+"'");
		
		webserviceViajes wv = new webserviceViajes(ctx,act);
		wv.GetViajesCliente(prefs.getString("id_usuario",""));
		
		webserviceReservas wr = new webserviceReservas(ctx,act);
		wr.GetReservasCliente(prefs.getString("id_usuario",""));
		
		Date d = new Date();
		// The quoted hyphens in the pattern are literals. The stored text uses the same pattern
		// that ValidateFecha parses, in the default time zone.
		editor.putString("fecha_actualizacion",new SimpleDateFormat("yyyy'-'MM'-'dd HH:mm:ss").format(d));
		// commit() writes the preferences synchronously before returning.
		editor.commit();		
	}
	
	/**
	 * Same refresh as updateClienteRegistro, but only for drivers and cars; local trips and
	 * reservations are left untouched.
	 */
	public static void updateCliente(Activity act,Context ctx)
	{
		SharedPreferences prefs=act.getSharedPreferences("preferencias",
				Context.MODE_PRIVATE);	
		SharedPreferences.Editor editor = prefs.edit();
		
		webserviceConductores wc = new webserviceConductores(ctx,act);
        wc.getConductores("'"+prefs.getString("fecha_actualizacion","")+"'");
		
		webserviceAutos wa = new webserviceAutos(ctx,act);
		wa.GetAutos("'"+prefs.getString("fecha_actualizacion","")+"'");
		
		Date d = new Date();
		editor.putString("fecha_actualizacion",new SimpleDateFormat("yyyy'-'MM'-'dd HH:mm:ss").format(d));
		editor.commit();
	}
	
	/**
	 * Renders each notification's message into a noti_item row. A recycled convertView is reused,
	 * and a new row is inflated only when none is supplied.
	 */
	public static class NotificacionesItemAdapter extends ArrayAdapter<Notificacion> {

		private ArrayList<Notificacion> Notificaciones;
		private Activity act;
		
		public NotificacionesItemAdapter(Context context, int textViewResourceId,
				ArrayList<Notificacion> mNotificaciones, Activity activity) {
			super(context, textViewResourceId, mNotificaciones);
			this.Notificaciones = mNotificaciones;
			act = activity;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.noti_item, null);
			}
			
			Notificacion u = Notificaciones.get(position);
			
			// A null entry leaves the row's text unchanged, which for a recycled row is the
			// previous item's message.
			if (u != null) {
				TextView mensaje = (TextView) v.findViewById(R.id.nombre);	
				if (mensaje != null) {
					mensaje.setText(u.getMensaje());
				}
			}
			return v;
		}
	}
	
	/**
	 * Returns true only when the date parses with the stored-timestamp pattern and lies between 5
	 * minutes in the past and 60 minutes in the future. Unparseable text returns false.
	 */
	public static boolean ValidateFecha(String fecha)
	{
		boolean result = false;
		DateFormat df = new SimpleDateFormat("yyyy'-'MM'-'dd HH:mm:ss");
		
		try {		    
		    
		    Date fecha_reserva = df.parse(fecha);			
			//fecha actual
		    Date fecha_actual = new Date();
			
			// The division turns milliseconds into whole minutes, truncating toward zero. A date 5
			// min 59 s ago gives -5 and passes, 6 minutes ago gives -6 and fails, and 60 min 59 s
			// ahead gives 60 and passes.
			long diferencia = (fecha_reserva.getTime() - fecha_actual.getTime())/60000;
			
			if(diferencia >= -5 && diferencia <=60)
			{
				result = true;
			}		
		} catch (ParseException e) {
			
		}
		return result;
	}
}
