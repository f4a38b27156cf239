/*
 * Calls a SOAP 1.1 web service for trips from background tasks and copies the replies into the
 * local database. Each public method starts a new AsyncTask with one string id. The task builds a
 * request in the shared namespace, posts it to the single endpoint on a worker thread, and hands a
 * result string to its UI-thread callback. The service's reply "err" and the local marker "SOAP",
 * set when any exception is thrown, both count as failure. The Context is used for database access
 * and toasts, and the Activity for the progress dialog and navigation.
 */
package cl.zensavia.cliente.ws;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import cl.zensavia.cliente.activities.MainActivity;
import cl.zensavia.cliente.database.zensaViaDB;
import cl.zensavia.cliente.models.Viaje;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class webserviceViajes {

    /**
     * Namespace of every request object; each SOAP action string below is this prefix followed by
     * the method name.
     */
    private static final String NAMESPACE = "http://zensavia_webservice/";
    /**
     * Single endpoint that all three tasks post to; each call builds its own HttpTransportSE from
     * it.
     */
    private static final String URL = "https://www.ws-viajes.example/WSService/WSViajes?wsdl";
    public Context ctx; public Activity act;
    /**
     * Progress dialog kept on the outer instance; only the cancel task creates, shows and
     * dismisses it.
     */
    public ProgressDialog pDialog;

    public webserviceViajes(Context ctx, Activity act){
        this.ctx = ctx;
        this.act = act;
    }

    /**
     * Each call builds a new task, because an AsyncTask instance can be executed only once.
     */
    public void cancelarViaje(String id_viaje){
        new CancelarViajeA().execute(id_viaje);
    }

    public void GetViajesCliente(String id){
        new getViajesClienteA().execute(id);
    }

    public void updateViaje(String id){
        new updateViajeA().execute(id);
    }

    /**
     * Fetches current data for one trip and overwrites the stored copy; it shows no UI and does
     * nothing visible when the request fails.
     */
    public class updateViajeA extends AsyncTask<String,String,String> {
        private static final String METHOD_NAME = "sentDataViaje";
        private static final String SOAP_ACTION = "http://zensavia_webservice/sentDataViaje";

        /**
         * Kept as fields so that onPostExecute, on the UI thread, knows which trip the reply
         * belongs to.
         */
        String result,id_viaje;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            id_viaje = params[0];
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            PropertyInfo pi = new PropertyInfo();
            pi.setName("id_viaje");
            pi.setType(String.class);
            request.addProperty(pi, id_viaje);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            HttpTransportSE ht = new HttpTransportSE(URL);
            try {
                ht.call(SOAP_ACTION, envelope);
                // The reply is expected to be a primitive. If the body is complex or missing, the
                // cast or the toString call throws, and the catch turns that into "SOAP".
                SoapPrimitive resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
                result = resultsRequestSOAP.toString();
            } catch (Exception e) {
                e.printStackTrace();
                result = "SOAP";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            // "err" and "SOAP" mark a failed request; anything else is the trip data
            if (!result.equals("err") && !result.equals("SOAP")) {
                zensaViaDB db = new zensaViaDB(ctx);
                // The raw reply string is stored as is, keyed by the trip id captured in
                // doInBackground.
                db.updateViaje(id_viaje, result);
            }

        }
    }

    /**
     * Asks the service to cancel one trip and blocks the screen with a dialog the user cannot
     * dismiss until the reply arrives.
     */
    public class CancelarViajeA extends AsyncTask<String,String,String> {
        private static final String METHOD_NAME = "cancelar_v";
        private static final String SOAP_ACTION = "http://zensavia_webservice/cancelar_v";
        String result, id_viaje;

        @Override
        protected void onPreExecute() {
            // The dialog is created on the UI thread before the request starts, so onPostExecute
            // can dismiss it whatever the outcome.
            pDialog = new ProgressDialog(act);
            pDialog.setMessage("Cancelando Viaje");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            id_viaje = params[0];
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            PropertyInfo pi = new PropertyInfo();
            pi.setName("id_viaje");
            pi.setType(String.class);

            PropertyInfo pi2 = new PropertyInfo();
            pi2.setName("tipo");
            pi2.setType(String.class);
            request.addProperty(pi, id_viaje);
            // The second parameter, tipo, is always sent as the literal "cliente".
            request.addProperty(pi2, "cliente");
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            HttpTransportSE ht = new HttpTransportSE(URL);
            try {
                ht.call(SOAP_ACTION, envelope);
                SoapPrimitive resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
                result = resultsRequestSOAP.toString();
            } catch (Exception e) {
                e.printStackTrace();
                result = "SOAP";
            }
            return result;
        }
        @Override
        protected void onPostExecute(String result) {
            // Dismissed first so the dialog closes whether or not the cancel succeeded.
            pDialog.dismiss();
            if (result.equals("SOAP")) {
                Toast.makeText(ctx, "Error de conexi\u00f3n. Vuelva a intentar", Toast.LENGTH_LONG).show();
            } else if (result.equals("err")) {
                Toast.makeText(ctx, "Error al Cancelar. Vuelva a intentar", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(ctx, "Viaje Cancelado", Toast.LENGTH_LONG).show();
                // Any other reply counts as success: the trip is deleted locally before the app
                // navigates away.
                zensaViaDB myDbHelper = new zensaViaDB(ctx);
                myDbHelper.deleteViaje(id_viaje);
                Intent i = new Intent(act, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // NEW_TASK combined with CLEAR_TASK empties the current task, so MainActivity
                // starts as its only activity, and finish() also closes the calling screen.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                act.startActivity(i);
                act.finish();
            }
        }
    }

    /**
     * Downloads all trips for one id and saves each one to the local database. Unlike the other
     * tasks, the database writes happen on the worker thread, and both UI callbacks are empty.
     */
    public class getViajesClienteA extends AsyncTask<String,String,String> {
        private static final String METHOD_NAME = "sentViajesCliente";
        private static final String SOAP_ACTION = "http://zensavia_webservice/sentViajesCliente";

        String result,id;

        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... params) {
            id = params[0];
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            PropertyInfo pi = new PropertyInfo();
            pi.setName("id");
            pi.setType(String.class);
            request.addProperty(pi, id);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.setOutputSoapObject(request);
            HttpTransportSE ht = new HttpTransportSE(URL);

            try {
                ht.call(SOAP_ACTION, envelope);
                // bodyIn is read as a complex object whose child properties are the individual
                // trips; with zero children nothing is stored and the result is still "OK".
                SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
                int num = resultsRequestSOAP.getPropertyCount();
                zensaViaDB myDbHelper = new zensaViaDB(ctx);
                SoapObject obj = null;

                // each property is one trip; store it locally
                for (int i = 0; i < num; i++) {
                    obj = (SoapObject) resultsRequestSOAP.getProperty(i);
                    // Fields are read by position from each trip object and reordered for the
                    // constructor, and property 3 must parse as an int. An exception in any row
                    // jumps to the catch, so rows saved before it stay stored while the result
                    // becomes "SOAP".
                    Viaje v = new Viaje(
                            Integer.parseInt(obj.getProperty(3).toString()),
                            obj.getProperty(4).toString(),
                            obj.getProperty(1).toString(),
                            obj.getProperty(0).toString(),
                            obj.getProperty(5).toString(),
                            obj.getProperty(6).toString(),
                            obj.getProperty(2).toString(),
                            "2");
                    myDbHelper.UpdateViajes(v);
                }
                result = "OK";
            } catch (Exception e) {
                result = "SOAP";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }
}
