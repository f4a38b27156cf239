/*
 * Turns each incoming GCM push into a local state change and a tap-to-open notification for one
 * step of the trip lifecycle. onMessageReceived URL-decodes the "message" extra and passes it to
 * sendNotification. sendNotification splits it on "_" and checks the first field for one of six
 * types: accepted, cancelled, no-show, car arrived, no taxi and finished. Each matching branch
 * updates reservations or trips in zensaViaDB, and all but car-arrived rewrite the "viaje_encurso"
 * entry in the "preferencias" shared preferences. Each branch then posts a notification under the
 * same id, and tapping it opens the screen for that event with message fields passed as extras.
 */
package cl.zensavia.cliente;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import cl.zensavia.cliente.activities.CalificarActivity;
import cl.zensavia.cliente.activities.InformationActivity;
import cl.zensavia.cliente.activities.PerfilActivity;
import cl.zensavia.cliente.database.zensaViaDB;
import cl.zensavia.cliente.models.Reserva;
import cl.zensavia.cliente.models.Viaje;

import com.google.android.gms.gcm.GcmListenerService;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * This service will receive the push notifications coming from GCM and display
 * them to the user
 */
public class MyGcmListenerService extends GcmListenerService {

	/**
	 * Runs once per downstream message; the sender in from is ignored and only the "message" extra
	 * is read.
	 */
	@Override
	public void onMessageReceived(String from, Bundle data) {
		// Fallback text: if decoding throws UnsupportedEncodingException the value stays "err",
		// which matches no type in sendNotification, so nothing is stored or shown.
		String message = "err";
		try {
			message = URLDecoder.decode(data.getString("message"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		sendNotification(message);
	}
	/**
	 * Create a notification and display it
	 * 
	 * @param message
	 */
	private void sendNotification(String message) {
        // The message is split on "_" into a type followed by positional fields, so no field may
        // itself contain "_". String.split also drops trailing empty fields. The type checks are
        // separate if tests on splitted[0], and a type that matches none of them posts nothing.
        // The sound and vibration set here are shared by every branch.
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Vibration pattern in milliseconds: wait 0, vibrate 100, pause 200, vibrate 300.
        long[] vibrate = {0,100,200,300};

        //el mensaje trae el tipo en el primer campo y los datos en los siguientes, separados por "_"
        String[] splitted = message.split("_");
        
        //ACEPTADO
        if(splitted[0].equals("viajeaceptado"))
        {
			// Stores the whole raw accepted message rather than "nodata", keeping every trip
			// field. commit writes synchronously before the branch continues.
			SharedPreferences preferencias = this.getSharedPreferences("preferencias", MODE_PRIVATE);
			SharedPreferences.Editor editor = preferencias.edit();
			editor.putString("viaje_encurso", message);
			editor.commit();
			
        	// Accepted layout by index: 1 id_conductor, 2 id_auto, 3 tllegada, 4 tviaje, 5 km, 6
        	// tarifa, 7 id_viaje, 8 reservation id, 9 calificacion, so at least ten fields are
        	// needed. For example, in "viajeaceptado_a_b_c_d_e_f_7_3_g", tarifa is f, id_viaje is
        	// 7 and reservation 3 is used.
        	Intent intent = new Intent(this, PerfilActivity.class);
			intent.putExtra("id_conductor",splitted[1]);
			intent.putExtra("id_auto",splitted[2]);
			intent.putExtra("tllegada",splitted[3]);
			intent.putExtra("tviaje",splitted[4]);
			intent.putExtra("km",splitted[5]);
			intent.putExtra("tarifa",splitted[6]);
			intent.putExtra("id_viaje",splitted[7]);
			// Index 8 is not sent as an extra; it is only used below to find the reservation.
			intent.putExtra("calificacion",splitted[9]);
			
			// NEW_TASK is required to start an activity from a service context, and CLEAR_TASK
			// replaces the app's existing task with this screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		
			zensaViaDB db = new zensaViaDB(getApplicationContext());
	
			// The reservation must be read before deleteReserva below, because its origin,
			// destination and date are copied into the new trip. Fields 7 and 8 must be decimal
			// integers, or parseInt throws NumberFormatException.
			Reserva myR = db.getReserva(Integer.parseInt(splitted[8]));
			// Builds the local trip from field 7 as its id plus fields 1, 6 and 4, together with
			// the reservation's addresses and date; the last argument is "0".
			db.AddViaje(new Viaje(Integer.parseInt(splitted[7]), splitted[1], myR.getDireccion_origen(), myR.getDireccion_destino(), splitted[6], splitted[4], myR.getFecha(), "0"));
			// Once the reservation has become a trip, it is removed by the same id, passed as a
			// string.
			db.deleteReserva(splitted[8]);
				
			// addFlags keeps the two flags set above; calling setFlags here would overwrite them.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Every branch uses request code 0 with FLAG_UPDATE_CURRENT, so a pending intent still
			// held from an earlier notification takes these new extras. FLAG_ONE_SHOT lets it fire
			// only once.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
					PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
	
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
					this).setSmallIcon(R.mipmap.ic_launcher)
					.setWhen(System.currentTimeMillis()).setContentTitle("ZENSAVIA")
					.setSound(soundUri).setVibrate(vibrate)
					.setContentText("Su viaje ha sido aceptado.").setAutoCancel(true)
					.setContentIntent(pendingIntent);
				
			// Auto-cancel, default vibration and default sound are also OR-ed directly into the
			// built notification, on top of the builder settings.
			Notification n = notificationBuilder.build();
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			n.defaults |= Notification.DEFAULT_VIBRATE;
			n.defaults |= Notification.DEFAULT_SOUND;
			
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Every branch notifies under the same id, so each new event replaces the previous
			// notification instead of stacking.
			notificationManager.notify(R.string.app_name, n);
        }
        
        //CANCELADO
        if(splitted[0].equals("viajecancelado"))
        {
			// "nodata" marks that no trip is in progress. Cancelled, no-show, no-taxi and finished
			// all reset it, while car-arrived leaves it as it was.
			SharedPreferences preferencias = this.getSharedPreferences("preferencias", MODE_PRIVATE);
			SharedPreferences.Editor editor = preferencias.edit();
			editor.putString("viaje_encurso", "nodata");
			editor.commit();
        	
			Intent intent = new Intent(this, InformationActivity.class);		
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("mensaje","Lo sentimos. Su viaje ha tenido que ser cancelado.\nDisculpe las molestias. Vuelva a reservar. \n \nZENSAVIA \ncontacto@mobility.example");
				
			zensaViaDB db = new zensaViaDB(getApplicationContext());
			// Field 1 is the trip id, and that trip is removed from the local table.
			db.deleteViaje(splitted[1]);
			
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
					PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
	
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
					this).setSmallIcon(R.mipmap.ic_launcher)
					.setWhen(System.currentTimeMillis()).setContentTitle("ZENSAVIA")
					.setSound(soundUri).setVibrate(vibrate)
					.setContentText("Viaje Cancelado").setAutoCancel(true)
					.setContentIntent(pendingIntent);
				
			Notification n = notificationBuilder.build();
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			n.defaults |= Notification.DEFAULT_VIBRATE;
			n.defaults |= Notification.DEFAULT_SOUND;
				
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(R.string.app_name, n);
        }
        
        //NO LLEGO
        if(splitted[0].equals("nollego"))
        {
			// Handled like cancellation; only the texts shown differ.
			SharedPreferences preferencias = this.getSharedPreferences("preferencias", MODE_PRIVATE);
			SharedPreferences.Editor editor = preferencias.edit();
			editor.putString("viaje_encurso", "nodata");
			editor.commit();
			
        	Intent intent = new Intent(this, InformationActivity.class);		
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("mensaje","Usted no llego al punto de encuentro. Su viaje ha sido cancelado.\n \nZENSAVIA \ncontacto@mobility.example");
				
			zensaViaDB db = new zensaViaDB(getApplicationContext());
			db.deleteViaje(splitted[1]);
			
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
					PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
	
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
					this).setSmallIcon(R.mipmap.ic_launcher)
					.setWhen(System.currentTimeMillis()).setContentTitle("ZENSAVIA")
					.setSound(soundUri).setVibrate(vibrate)
					.setContentText("Viaje Cancelado.").setAutoCancel(true)
					.setContentIntent(pendingIntent);
				
			Notification n = notificationBuilder.build();
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			n.defaults |= Notification.DEFAULT_VIBRATE;
			n.defaults |= Notification.DEFAULT_SOUND;
				
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(R.string.app_name, n);
        }
        
        //LLEGO AUTO
        if(splitted[0].equals("llegoauto"))
        {
        	// Car arrived: the trip whose id is in field 1 is marked, and both the trip record and
        	// the in-progress preference stay in place.
        	Intent intent = new Intent(this, InformationActivity.class);
	
			zensaViaDB db = new zensaViaDB(getApplicationContext());
			db.UpViajeLlego(splitted[1]);
			
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("mensaje","El Taxi ha llegado. Concurra al lugar de encuentro. \n \nZENSAVIA \ncontacto@mobility.example");
			
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
					PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
					this).setSmallIcon(R.mipmap.ic_launcher)
					.setWhen(System.currentTimeMillis()).setContentTitle("ZENSAVIA")
					.setSound(soundUri).setVibrate(vibrate)
					.setContentText("El Taxi ha llegado.").setAutoCancel(true)
					.setContentIntent(pendingIntent);
			
			Notification n = notificationBuilder.build();
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			n.defaults |= Notification.DEFAULT_VIBRATE;
			n.defaults |= Notification.DEFAULT_SOUND;

			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(R.string.app_name, n);
        }
        
        //NO HAY AUTOS
        if(splitted[0].equals("viajenotaxi"))
        {        	
			// No taxi: field 1 is a reservation id rather than a trip id, since no trip was
			// created for it.
			Intent intent = new Intent(this, InformationActivity.class);	
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("mensaje","Lo sentimos. No tenemos la capacidad para atenderlo en este momento. Vuelva a intentar. \n \nZENSAVIA \ncontacto@mobility.example");
			
			zensaViaDB db = new zensaViaDB(getApplicationContext());
			db.deleteReserva(splitted[1]);

			SharedPreferences preferencias = this.getSharedPreferences("preferencias", MODE_PRIVATE);
			SharedPreferences.Editor editor = preferencias.edit();
			editor.putString("viaje_encurso", "nodata");
			editor.commit();
			
			// Sets the same flags again; this has no further effect.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.mipmap.ic_launcher)
				.setWhen(System.currentTimeMillis()).setContentTitle("ZENSAVIA")
				.setSound(soundUri).setVibrate(vibrate)
				.setContentText("Problema con la reserva").setAutoCancel(true)
				.setContentIntent(pendingIntent);
			
			Notification n = notificationBuilder.build();
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			n.defaults |= Notification.DEFAULT_VIBRATE;
			n.defaults |= Notification.DEFAULT_SOUND;

			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(R.string.app_name, n);
        }
        
        //TERMINADO VIAJE
        if(splitted[0].equals("terminadoviaje"))
        {
			// Finished: field 1 is the trip id, fields 2 and 3 go to UpViajeTermino, and field 3
			// is also shown as the price.
			SharedPreferences preferencias = this.getSharedPreferences("preferencias", MODE_PRIVATE);
			SharedPreferences.Editor editor = preferencias.edit();
			editor.putString("viaje_encurso", "nodata");
			editor.commit();
        	
			Intent intent = new Intent(this, CalificarActivity.class);	
			zensaViaDB db = new zensaViaDB(getApplicationContext());
			
			// The trip is updated before the driver lookup below, which reads the same trip by
			// field 1.
			db.UpViajeTermino(splitted[1], splitted[2], splitted[3]);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// Formats the price for the rating screen; for example, field 3 "4500" becomes "$4500
			// (CLP)".
			intent.putExtra("precio","$"+splitted[3]+" (CLP)");
			intent.putExtra("id_viaje",splitted[1]);
			intent.putExtra("id_conductor",db.getIdConductorFromViaje(splitted[1]));
			
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
					PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
					this).setSmallIcon(R.mipmap.ic_launcher)
					.setWhen(System.currentTimeMillis()).setContentTitle("ZENSAVIA")
					.setSound(soundUri).setVibrate(vibrate)
					.setContentText("Su viaje ha terminado.").setAutoCancel(true)
					.setContentIntent(pendingIntent);
			
			Notification n = notificationBuilder.build();
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			n.defaults |= Notification.DEFAULT_VIBRATE;
			n.defaults |= Notification.DEFAULT_SOUND;

			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(R.string.app_name, n);
        }
	}
}
