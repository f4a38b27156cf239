/*
 * Shows the user's notifications from a SOAP service and turns a tapped one into app state.
 * GetNotificacionesA loads them: onPreExecute shows a non-cancelable progress dialog, and
 * doInBackground calls the service with the stored user id and builds Notificacion objects.
 * onPostExecute then copies them into mNotificaciones, sets a new adapter or shows the empty-state
 * text, and closes the dialog and the swipe spinner. A long press deletes an item from the list
 * after a confirm dialog. A tap parses the item's payload, updates the "viaje_encurso" preference
 * and the local database, and opens the screen for that type. Both gestures call marcarLeida.
 */
package cl.zensavia.cliente.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cl.zensavia.cliente.R;
import cl.zensavia.cliente.database.zensaViaDB;
import cl.zensavia.cliente.models.Notificacion;
import cl.zensavia.cliente.models.Reserva;
import cl.zensavia.cliente.models.Viaje;
import cl.zensavia.cliente.utils.Config;
import cl.zensavia.cliente.ws.webserviceNotificaciones;

import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class NotificacionesActivity extends AppCompatActivity {

    /**
     * Namespace and endpoint for the SOAP call in GetNotificacionesA.
     */
    private static final String NAMESPACE = "http://zensavia_webservice/";
    private static final String URL = "https://www.company.example/WS/WSNotificaciones?wsdl";

    ListView listView;
    ArrayList<Notificacion> mNotificaciones;
    /**
     * Stays null until a load returns at least one item; the delete dialog can only be reached on
     * a shown item, so it is set by then.
     */
    Config.NotificacionesItemAdapter AdapterNotificaciones;
    /**
     * Created anew by each load in onPreExecute and dismissed in its onPostExecute.
     */
    public ProgressDialog pDialog;

    private SwipeRefreshLayout swipeLayout;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notificaciones);

        setTitle("Notificaciones");
        // Get ListView object from xml

        listView = (ListView) findViewById(R.id.notificaciones_list);
        mNotificaciones = new ArrayList<>();

        // Final so the refresh listener can read the user id later; an empty id is sent if none is
        // stored.
        final SharedPreferences prefs = getSharedPreferences(
                "preferencias", MODE_PRIVATE);

        // First load; later loads come from pull to refresh.
        new GetNotificacionesA().execute(prefs.getString("id_usuario", ""));

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // position indexes mNotificaciones because the adapter is built over that same list.
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                vib.vibrate(100);

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(NotificacionesActivity.this);
                alertDialog.setTitle("Borrar Notificación");
                alertDialog.setMessage("Realmente desea eliminar esta notificación?");

                alertDialog.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // The id is read before removal; after remove(position) the same
                                // index points at the next item.
                                String id_noti=mNotificaciones.get(position).getId();

                                // The item goes from the local list only; the server is told
                                // through marcarLeida.
                                mNotificaciones.remove(position);

                                // Needed so the ListView redraws without the removed row.
                                AdapterNotificaciones.notifyDataSetChanged();

                                webserviceNotificaciones ws = new webserviceNotificaciones(getApplicationContext(),
                                        NotificacionesActivity.this);
                                ws.marcarLeida(id_noti);

                                // When the last item is removed, the list is hidden and the
                                // empty-state text is shown, as onPostExecute does for an empty
                                // load.
                                if(mNotificaciones==null || mNotificaciones.size()==0){
                                    listView.setVisibility(View.GONE);
                                    TextView l = (TextView) findViewById(R.id.noDataR);
                                    l.setVisibility(View.VISIBLE);
                                }


                            }
                        });

                alertDialog.setNegativeButton("Cancelar",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                alertDialog.show();

                // Returning true consumes the long press, so the tap handler does not also run.
                return true;
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                String message= mNotificaciones.get(position).getData();
                String id_noti = mNotificaciones.get(position).getId();

                webserviceNotificaciones ws = new webserviceNotificaciones(getApplicationContext(),
                        NotificacionesActivity.this);
                // Every tapped notification is marked read, whatever its type; a type that none of
                // the branches below matches is only marked read.
                ws.marcarLeida(id_noti);

                // the payload is underscore-separated: the type first, then its fields
                String[] split= message.split("_");

                // Accepted trip payload: [1] driver, [2] car, [3] arrival time, [4] trip time, [5]
                // km, [6] fare, [7] trip id, [8] reservation id, [9] rating, so it needs at least
                // 10 parts. For example "viajeaceptado_12_3_5_20_8_4500_77_9_4.5" opens the
                // profile for driver 12 and turns reservation 9 into trip 77. A field containing
                // an underscore would shift every later index.
                if(split[0].equals("viajeaceptado")) {

                    SharedPreferences.Editor editor = getSharedPreferences("preferencias",
                            MODE_PRIVATE).edit();
                    // The whole raw payload is kept as the trip in progress; the other types that
                    // touch this key reset it to "nodata".
                    editor.putString("viaje_encurso", message);
                    editor.commit();

                    Intent i = new Intent(NotificacionesActivity.this, PerfilActivity.class);

                    i.putExtra("id_conductor", split[1]);
                    i.putExtra("id_auto", split[2]);
                    i.putExtra("tllegada", split[3]);
                    i.putExtra("tviaje", split[4]);
                    i.putExtra("km", split[5]);
                    i.putExtra("tarifa", split[6]);
                    i.putExtra("id_viaje", split[7]);
                    i.putExtra("calificacion",split[9]);

                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    zensaViaDB db = new zensaViaDB(getApplicationContext());
                    // Only if the reservation is still stored is it turned into a Viaje, taking
                    // origin, destination and date from it and fare and trip time from the
                    // payload, then deleted; otherwise the profile opens with no trip saved.
                    Reserva v = db.getReserva(Integer.parseInt(split[8]));
                    if (v != null) {
                        db.AddViaje(new Viaje(Integer.parseInt(split[7]),split[1],
                                v.getDireccion_origen(),
                                v.getDireccion_destino(), split[6], split[4],v.getFecha(),"0"));
                        db.deleteReserva(split[8]);
                    }
                    // CLEAR_TOP is added on top of the NEW_TASK and CLEAR_TASK flags set above.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(i);


                }

                // Cancelled trip: [1] is the local trip id, which is deleted before the message
                // screen opens.
                if(split[0].equals("viajecancelado")) {
                    SharedPreferences.Editor editor = getSharedPreferences("preferencias",
                            MODE_PRIVATE).edit();
                    editor.putString("viaje_encurso", "nodata");
                    editor.commit();

                    Intent i = new Intent(NotificacionesActivity.this, InformationActivity.class);

                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.putExtra("mensaje","Lo sentimos. Su viaje ha tenido que ser cancelado.\nDisculpe las molestias. Vuelva a reservar. \n \nEXAMPLECAB \ncontacto@company.example");

                    zensaViaDB db = new zensaViaDB(getApplicationContext());
                    db.deleteViaje(split[1]);

                    startActivity(i);


                }

                // Same shape as a cancellation but with a no-show message: [1] is the trip id to
                // delete.
                if(split[0].equals("nollego")) {
                    SharedPreferences.Editor editor = getSharedPreferences("preferencias",
                            MODE_PRIVATE).edit();
                    editor.putString("viaje_encurso", "nodata");
                    editor.commit();

                    Intent i = new Intent(NotificacionesActivity.this, InformationActivity.class);

                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.putExtra("mensaje","Usted no llego al punto de encuentro. Su viaje ha sido cancelado.\n \nEXAMPLECAB \ncontacto@company.example");

                    zensaViaDB db = new zensaViaDB(getApplicationContext());
                    db.deleteViaje(split[1]);

                    startActivity(i);


                }

                // The car has arrived: [1] marks the local trip, and the trip in progress is left
                // as it is.
                if(split[0].equals("llegoauto")) {

                    Intent i = new Intent(NotificacionesActivity.this, InformationActivity.class);
                    zensaViaDB db = new zensaViaDB(getApplicationContext());
                    db.UpViajeLlego(split[1]);

                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.putExtra("mensaje","El Taxi ha llegado. Concurra al lugar de encuentro. \n \nEXAMPLECAB \ncontacto@company.example");
                    startActivity(i);

                }

                // No taxi available: here [1] is a reservation id, not a trip id, so the
                // reservation is deleted.
                if(split[0].equals("viajenotaxi")) {
                    Intent i = new Intent(NotificacionesActivity.this, InformationActivity.class);

                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.putExtra("mensaje", "Lo sentimos. No tenemos la capacidad para atenderlo en este momento. Vuelva a intentar. \n \nEXAMPLECAB \ncontacto@company.example");


                    zensaViaDB db = new zensaViaDB(getApplicationContext());
                    db.deleteReserva(split[1]);

                    SharedPreferences.Editor editor = getSharedPreferences("preferencias",
                            MODE_PRIVATE).edit();
                    editor.putString("viaje_encurso", "nodata");
                    editor.commit();
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    startActivity(i);

                }
                // Finished trip: [1] trip id, [2] and [3] are stored by UpViajeTermino; [3] is
                // also the price, so "5200" is shown as "$5200 (CLP)" on the rating screen.
                if(split[0].equals("terminadoviaje")) {

                        SharedPreferences.Editor editor = getSharedPreferences("preferencias",
                                MODE_PRIVATE).edit();
                        editor.putString("viaje_encurso", "nodata");
                        editor.commit();

                        Intent i = new Intent(NotificacionesActivity.this, CalificarActivity.class);
                        zensaViaDB db = new zensaViaDB(getApplicationContext());
                        db.UpViajeTermino(split[1], split[2], split[3]);

                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.putExtra("precio", "$" + split[3] + " (CLP)");
                        i.putExtra("id_viaje", split[1]);



                        // The driver id is not in this payload, so it is read from the local trip
                        // row for CalificarActivity to rate.
                        String id_cond = db.getIdConductorFromViaje(split[1]);


                        i.putExtra("id_conductor",id_cond);


                        startActivity(i);

                }
            }

        });

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // A pull to refresh reloads the whole list; onPostExecute replaces it.
                new GetNotificacionesA().execute(prefs.getString("id_usuario", ""));

            }

        });
    }
    @Override
    // back to main activity
    public void onBackPressed() {

        // Back goes to MainActivity with a slide animation and finishes this screen instead of
        // popping the stack.
        Intent i = new Intent(NotificacionesActivity.this,
                MainActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        finish();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Item id 1 is what onOptionsItemSelected matches to go home.
        menu.add(1, 1, 1, "home").setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_home));
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        // Any other id falls through and the event is still reported as handled.
        switch (item.getItemId()) {
            case 1:
                Intent i = new Intent(NotificacionesActivity.this,
                        MainActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
                finish();
        }
        return true;
    }

    /**
     * Takes the user id as its only parameter; its String result is "OK" or "SOAP", which
     * onPostExecute does not look at.
     */
    public class GetNotificacionesA extends
            AsyncTask<String, String, String> {

        String fecha, id;
        String result;
        // Filled on the worker thread; the shown list only changes in onPostExecute.
        ArrayList<Notificacion> cargadas = new ArrayList<>();
        private static final String SOAP_ACTION = "http://zensavia_webservice/enviar_notificaciones";
        private static final String METHOD_NAME = "enviar_notificaciones";

        @Override
        protected void onPreExecute() {

            pDialog = new ProgressDialog(NotificacionesActivity.this);
            pDialog.setMessage("Buscando Notificaciones");
            pDialog.setIndeterminate(false);
            // Not cancelable, so the screen is blocked until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            id = params[0];

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            PropertyInfo idc = new PropertyInfo();
            idc.setName("id_cliente");
            idc.setType(PropertyInfo.STRING_CLASS);

            PropertyInfo idcon = new PropertyInfo();
            idcon.setName("id_conductor");
            idcon.setType(PropertyInfo.STRING_CLASS);


            request.addProperty(idc, id);
            // The client id carries the user, and id_conductor is always sent as "0".
            request.addProperty(idcon, "0");


            // SOAP 1.1 envelope; bodyIn then holds the parsed response body.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);

            envelope.setOutputSoapObject(request);

            HttpTransportSE se = new HttpTransportSE(URL);

            try {
                se.call(SOAP_ACTION, envelope);

                SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;

                // Each child property of the response body is one notification.
                int count = resultsRequestSOAP.getPropertyCount();

                for (int i = 0; i < count; i++) {

                    SoapObject result = (SoapObject)resultsRequestSOAP.getProperty(i);

                    // The item's properties are passed in order 2, 3, 0, 1, so the constructor
                    // order differs from the response order.
                    Notificacion v = new Notificacion(result.getProperty(2).toString(),
                                                                     result.getProperty(3).toString() ,
                                                                    result.getProperty(0).toString() ,
                                                                    result.getProperty(1).toString());

                    cargadas.add(v);


                }
                // This assigns the String field, since the SoapObject named result is scoped to
                // the loop.
                result="OK";
            } catch (Exception e) {
                // Any exception gives "SOAP"; items added before it stay in cargadas and are still
                // shown.
                result="SOAP";
                e.printStackTrace();
            }

            return result;
        }

        protected void onPostExecute(String result) {

            // The list is replaced by what this load read. If the call fails with nothing read, the
            // empty-state text is shown.
            mNotificaciones.clear();
            mNotificaciones.addAll(cargadas);
            // A new adapter is built on each load that has items.
            if (mNotificaciones != null && mNotificaciones.size()!=0) {

                listView.setVisibility(View.VISIBLE);
                TextView l = (TextView) NotificacionesActivity.this.findViewById(R.id.noDataR);
                l.setVisibility(View.GONE);

                AdapterNotificaciones= new Config.NotificacionesItemAdapter(getApplicationContext(),android.R.id.list,
                        mNotificaciones, NotificacionesActivity.this);
                listView.setAdapter(AdapterNotificaciones);

            } else {
                listView.setVisibility(View.GONE);
                TextView l = (TextView) NotificacionesActivity.this.findViewById(R.id.noDataR);
                l.setVisibility(View.VISIBLE);
            }
            // Both branches end here, closing the dialog and stopping the swipe spinner whether
            // the load failed or not.
            pDialog.dismiss();
            swipeLayout.setRefreshing(false);
        }

    }


}
