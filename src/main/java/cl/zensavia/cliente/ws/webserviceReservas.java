/*
 * Sends four operations to a SOAP reservation service (quote, book, cancel, and fetch a client's
 * bookings), each as an AsyncTask so the network call runs off the UI thread. Each public method
 * turns its int arguments into strings and passes all values, in a fixed order, to its inner task.
 * The task reads them back by index, sends them as named string properties in a SOAP 1.1 envelope,
 * and reduces the reply or any exception to a result string. onPostExecute then runs on the UI
 * thread and shows a toast, writes to the local zensaViaDB, or opens another activity through ctx
 * and act. The quote, book and cancel tasks share the pDialog field: it is created in onPreExecute
 * and dismissed in onPostExecute.
 */
package cl.zensavia.cliente.ws;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import cl.zensavia.cliente.activities.CotizarActivity;
import cl.zensavia.cliente.activities.MainActivity;
import cl.zensavia.cliente.database.zensaViaDB;
import cl.zensavia.cliente.models.Reserva;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class webserviceReservas {

    /**
     * Serves as the namespace of every request element and as the prefix of every SOAP action, so
     * the cotizar task sends NAMESPACE + "cotizar".
     */
    private static final String NAMESPACE = "http://zensavia_webservice/";
    /**
     * Every task posts to this single endpoint through its own HttpTransportSE instance.
     */
    private static final String URL = "https://reservas.example/WSReservas?wsdl";
    /**
     * ctx is used for toasts and database access; act is the activity that hosts progress dialogs,
     * starts the next activity and is finished after a successful booking or cancellation.
     */
    public Context ctx;
    public Activity act;
    /**
     * Each task's onPreExecute assigns a new dialog here and its onPostExecute dismisses whatever
     * the field holds at that moment, so the field always refers to the most recently shown
     * dialog.
     */
    public ProgressDialog pDialog;

    public webserviceReservas(      Context ctx, Activity act){
        this.ctx = ctx;
        this.act = act;
    }

    /**
     * The argument order must match the indices 0 to 6 read in CotizarA.doInBackground: both
     * latitudes first, then both longitudes. The ints are sent as decimal text, so tipo_auto 2
     * becomes "2".
     */
    public void Cotizar( String lat1, String lat2, String lon1, String lon2, int tipo_auto, int pasajeros, String espera){
        CotizarA c = new CotizarA();
        c.execute(lat1,lat2,lon1,lon2,Integer.toString(tipo_auto),Integer.toString(pasajeros),espera);
    }

    /**
     * Packs 14 strings in positional order; ReservarA reads them as params[0] through params[13].
     * Adding or reordering an argument means changing both places together.
     */
    public void Reservar(   String lat1, String lat2, String lon1, String lon2, String dir_origen,
                            String dir_destino, String hora, String dia, int tipo_auto, int pasajeros,
                            String tiempo_espera, String observaciones, String telefono, String id_cliente){

        ReservarA r = new ReservarA();
        r.execute(lat1,lat2,lon1,lon2,dir_origen,dir_destino,hora,dia,Integer.toString(tipo_auto),Integer.toString(pasajeros),
                tiempo_espera,observaciones,telefono,id_cliente);
    }

    /**
     * The task keeps this id so that, on success, onPostExecute deletes the same row from the
     * local database.
     */
    public void Cancelar(String id_reserva){
        CancelarA c = new CancelarA();
        c.execute(id_reserva);
    }

    /**
     * Shows no dialog and gives no user feedback; its only visible effect is updating local
     * reservations from the server copy.
     */
    public void GetReservasCliente(String id){
        getReservasClienteA g = new getReservasClienteA();
        g.execute(id);
    }

    /**
     * Syncs the server's list of a client's reservations into the local database. Its result
     * string is computed but never read, because onPostExecute is empty.
     */
    public class getReservasClienteA extends AsyncTask<String, String, String> {

        private static final String METHOD_NAME = "sentReservasCliente";
        private static final String SOAP_ACTION = NAMESPACE + METHOD_NAME;

        String result;
        String id;

        @Override
        protected void onPreExecute(){
        }

        /**
         * The reply is read from bodyIn, not getResponse, because it is a list of complex items
         * rather than a single primitive value.
         */
        protected String doInBackground(String... params){

            id = params[0];

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            PropertyInfo id_prop = new PropertyInfo(); id_prop.name = "id"; id_prop.type = PropertyInfo.STRING_CLASS;

            request.addProperty(id_prop,id);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);

            HttpTransportSE httpTransport = new HttpTransportSE(URL);

            try {
                httpTransport.call(SOAP_ACTION, envelope);
                SoapObject  resultsRequestSOAP = (SoapObject) envelope.bodyIn;

                // If the list is empty, the loop does not run, the database is left untouched, and
                // the result is still "OK".
                int count = resultsRequestSOAP.getPropertyCount();
                Reserva reserva;
                zensaViaDB db = new zensaViaDB(ctx);

                // Each returned item updates the matching local reservation
                for (int i = 0; i < count; i++) {
                    SoapObject  obj = (SoapObject) resultsRequestSOAP.getProperty(i);

                    // Fields are mapped by position, not by name: property 3 is parsed as the int
                    // id, then properties 1, 0, 6, 4, 5 and 2 fill the remaining constructor
                    // arguments in that order. If property 3 is not numeric, a
                    // NumberFormatException ends the loop; rows updated before that item stay
                    // updated.
                    reserva = new Reserva( Integer.parseInt(  obj.getProperty(3).toString())    ,  obj.getProperty(1).toString(),
                            obj.getProperty(0).toString(),obj.getProperty(6).toString(),obj.getProperty(4).toString(),
                            obj.getProperty(5).toString(),obj.getProperty(2).toString());

                    db.UpdateReserva(reserva);
                }

                // This is reached only if every item was parsed and stored without throwing.
                result = "OK";
            }catch (Exception e) {
                result = "SOAP";
            }

            return result;

        }

        protected void onPostExecute(String result){
        }
    }

    /**
     * Cancels one reservation on the server. When the server accepts, the local copy is removed
     * and the app returns to a fresh MainActivity.
     */
    public class CancelarA extends AsyncTask<String, String, String> {

        private static final String METHOD_NAME = "cancelar_r";
        private static final String SOAP_ACTION = NAMESPACE + METHOD_NAME;

        String result;

        String id_reserva;

        @Override
        protected void onPreExecute(){
            // The dialog cannot be dismissed by the user, so it blocks the screen until
            // onPostExecute closes it.
            pDialog = new ProgressDialog(act);
            pDialog.setMessage("Cancelando Reserva");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... params){

            id_reserva = params[0];


            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            PropertyInfo id_prop = new PropertyInfo(); id_prop.name = "id_reserva"; id_prop.type = PropertyInfo.STRING_CLASS;

            request.addProperty(id_prop,id_reserva);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);

            HttpTransportSE httpTransport = new HttpTransportSE(URL);
            try {
                httpTransport.call(SOAP_ACTION, envelope);
                // getResponse is cast to a primitive; a complex or fault reply fails the cast and
                // is reported as "SOAP".
                SoapPrimitive  resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
                result = resultsRequestSOAP.toString();
            }catch (Exception e) {
                e.printStackTrace();
                result = "SOAP";
            }

            return result;

        }

        protected void onPostExecute(String result){

            pDialog.dismiss();

            // Only two results count as failure: "SOAP" for connection errors and "err" for a
            // server refusal. Any other reply string is treated as a successful cancellation.
            if (result.equals("SOAP")){

                Toast.makeText(ctx, "Error de conexión. Vuelva a intentar", Toast.LENGTH_LONG).show();

            }else if (result.equals("err")){
                Toast.makeText(ctx, "Error al Cancelar. Vuelva a intentar", Toast.LENGTH_LONG).show();

            }else {

                Toast.makeText(ctx, "Reserva Cancelada", Toast.LENGTH_LONG).show();

                zensaViaDB db = new zensaViaDB(ctx);

                // Uses id_reserva, captured in doInBackground, because onPostExecute receives only
                // the result string.
                db.deleteReserva(id_reserva);

                Intent t = new Intent(act,MainActivity.class);
                // CLEAR_TOP combined with NEW_TASK and CLEAR_TASK opens MainActivity at the root
                // of a new task, and act is finished afterward so Back cannot return to the
                // cancelled reservation.
                t.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                t.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);

                act.startActivity(t);
                act.finish();


            }

        }
    }

     /**
      * Books a trip on the server and, on success, stores a local Reserva built from the submitted
      * values plus the id the server returns.
      */
     public class ReservarA extends AsyncTask<String, String, String> {

        private static final String METHOD_NAME = "reservar";
        private static final String SOAP_ACTION = NAMESPACE + METHOD_NAME;

        /**
         * The inputs are kept as fields, not locals, because onPostExecute needs the addresses,
         * vehicle type, passenger count, wait time, day and hour to build the local record.
         */
        String lat1,lat2,lon1,lon2,dir_origen,dir_destino,hora,dia,tipo_auto,pasajeros,tiempo_espera,
                observaciones,telefono,id_cliente,result;

        @Override
        protected void onPreExecute(){
            pDialog = new ProgressDialog(act);
            pDialog.setMessage("Realizando Reserva");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... params){

            lat1 = params[0];
            lat2 = params[1];
            lon1 = params[2];
            lon2 = params[3];
            dir_origen = params[4];
            dir_destino = params[5];
            hora = params[6];
            dia = params[7];
            tipo_auto = params[8];
            pasajeros = params[9];
            tiempo_espera = params[10];
            observaciones = params[11];
            telefono = params[12];
            id_cliente = params[13];

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            PropertyInfo lat1_prop = new PropertyInfo(); lat1_prop.name = "lat1"; lat1_prop.type = PropertyInfo.STRING_CLASS;
            PropertyInfo lat2_prop = new PropertyInfo(); lat2_prop.name = "lat2"; lat2_prop.type = PropertyInfo.STRING_CLASS;
            PropertyInfo lon1_prop = new PropertyInfo(); lon1_prop.name = "lon1"; lon1_prop.type = PropertyInfo.STRING_CLASS;
            PropertyInfo lon2_prop = new PropertyInfo(); lon2_prop.name = "lon2"; lon2_prop.type = PropertyInfo.STRING_CLASS;
            PropertyInfo dir_origen_prop = new PropertyInfo(); dir_origen_prop.name = "dir_origen"; dir_origen_prop.type = PropertyInfo.STRING_CLASS;
            PropertyInfo dir_destino_prop = new PropertyInfo(); dir_destino_prop.name = "dir_destino"; dir_destino_prop.type = PropertyInfo.STRING_CLASS;
            PropertyInfo hora_prop = new PropertyInfo(); hora_prop.name = "hora"; hora_prop.type = PropertyInfo.STRING_CLASS;
            PropertyInfo dia_prop = new PropertyInfo(); dia_prop.name = "dia"; dia_prop.type = PropertyInfo.STRING_CLASS;
            PropertyInfo tipo_auto_prop = new PropertyInfo(); tipo_auto_prop.name = "tipo_auto"; tipo_auto_prop.type = PropertyInfo.STRING_CLASS;
            PropertyInfo pasajeros_prop = new PropertyInfo(); pasajeros_prop.name = "pasajeros"; pasajeros_prop.type = PropertyInfo.STRING_CLASS;
            PropertyInfo tiempo_espera_prop = new PropertyInfo(); tiempo_espera_prop.name = "tiempo_espera"; tiempo_espera_prop.type = PropertyInfo.STRING_CLASS;
            PropertyInfo observaciones_prop = new PropertyInfo(); observaciones_prop.name = "observaciones"; observaciones_prop.type = PropertyInfo.STRING_CLASS;
            PropertyInfo telefono_prop = new PropertyInfo(); telefono_prop.name = "telefono"; telefono_prop.type = PropertyInfo.STRING_CLASS;
            PropertyInfo id_cliente_prop = new PropertyInfo(); id_cliente_prop.name = "id_cliente"; id_cliente_prop.type = PropertyInfo.STRING_CLASS;

            // Elements appear in the request in addProperty order, so id_cliente comes first even
            // though it is the last value passed in.
            request.addProperty(id_cliente_prop,id_cliente);
            request.addProperty(lat1_prop,lat1);
            request.addProperty(lat2_prop,lat2);
            request.addProperty(lon1_prop,lon1);
            request.addProperty(lon2_prop,lon2);
            request.addProperty(dir_origen_prop,dir_origen);
            request.addProperty(dir_destino_prop,dir_destino);
            request.addProperty(hora_prop,hora);
            request.addProperty(dia_prop,dia);
            request.addProperty(tipo_auto_prop,tipo_auto);
            request.addProperty(pasajeros_prop,pasajeros);
            request.addProperty(tiempo_espera_prop,tiempo_espera);
            request.addProperty(observaciones_prop,observaciones);
            request.addProperty(telefono_prop,telefono);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            try {

                androidHttpTransport.call(SOAP_ACTION, envelope);

                SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
                result = response.toString();

            }catch (Exception e) {
                e.printStackTrace();
                result = "SOAP";
            }

            return result;
           

        }

        protected void onPostExecute(String result){
            pDialog.dismiss();

            // Five known reply codes each lead to a toast and keep the user on the form. Any other
            // reply is treated as a success string.
            if (result.equals("SOAP")){

                Toast.makeText(ctx, "Error de conexión", Toast.LENGTH_LONG).show();


            }else  if (result.equals("err")){

                Toast.makeText(ctx, "Error al realizar la reserva. Vuelta a intentar", Toast.LENGTH_LONG).show();

            }else  if (result.equals("sinauto")){

                Toast.makeText(ctx, "No hay taxis disponibles. Vuelta a intentar", Toast.LENGTH_LONG).show();

            }else  if (result.equals("tipoauto")){

                Toast.makeText(ctx, "No hay taxis disponibles de este tipo. Eliga otro ", Toast.LENGTH_LONG).show();

            }else  if (result.equals("noviaje")){
                Toast.makeText(ctx, "No se puede realizar este viaje. Vuelva a intentar ", Toast.LENGTH_LONG).show();
            }

            else {
                // A successful reply must contain a "-" followed by an integer id, so "despues-57"
                // splits into ["despues", "57"] and stores id 57. Without a "-", separa has one
                // element and reading separa[1] throws.
                String separa[] = result.split("-");

                // The "despues" prefix gets a toast pointing to the upcoming list; every other
                // prefix gets the message that a driver will be assigned shortly. Both branches
                // store the same local record.
                if(separa[0].equals("despues")){

                    Toast.makeText(ctx, "Reserva Realizada. Ver en PRÓXIMOS.", Toast.LENGTH_LONG).show();

                    zensaViaDB db = new zensaViaDB(ctx);
                    // Day and hour are joined with a single space into one date-time string for
                    // the local row.
                    db.AddReserva(new Reserva( Integer.parseInt(separa[1]),dir_origen,dir_destino,tipo_auto,pasajeros,tiempo_espera,dia+" "+hora));

                    // The form is finished before MainActivity is started; startActivity still
                    // works from an activity that is finishing.
                    act.finish();

                    Intent t = new Intent(act,MainActivity.class);
                    t.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    t.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    act.startActivity(t);


                }else{

                    Toast.makeText(ctx, "Reserva Completada. En algunos minutos recibirás una notificación de que tu chofer ha sido asignado.", Toast.LENGTH_LONG).show();

                    zensaViaDB db = new zensaViaDB(ctx);
                    db.AddReserva(new Reserva( Integer.parseInt(separa[1]),dir_origen,dir_destino,tipo_auto,pasajeros,tiempo_espera,dia+" "+hora));

                    act.finish();
                    Intent t = new Intent(act,MainActivity.class);
                    t.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Because setFlags replaces all flags, only NEW_TASK and CLEAR_TASK apply on
                    // this path.
                    t.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    act.startActivity(t);
                }

            }
        }
    }

    /**
     * Asks the server for a trip quote and, on success, opens CotizarActivity to show it.
     */
    public class CotizarA extends AsyncTask<String, String, String> {

        private static final String METHOD_NAME = "cotizar";
        private static final String SOAP_ACTION = NAMESPACE + METHOD_NAME;

        String lat1,lat2,lon1,lon2,tipo_auto,pasajeros,tiempo_espera,result;

        @Override
        protected void onPreExecute(){
            pDialog = new ProgressDialog(act);
            pDialog.setMessage("Realizando Cotización");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... params){


            lat1 = params[0];
            lat2 = params[1];
            lon1 = params[2];
            lon2 = params[3];
            tipo_auto = params[4];
            pasajeros = params[5];
            tiempo_espera = params[6];

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            PropertyInfo lat1_prop = new PropertyInfo(); lat1_prop.name = "lat1"; lat1_prop.type = PropertyInfo.STRING_CLASS;
            PropertyInfo lat2_prop = new PropertyInfo(); lat2_prop.name = "lat2"; lat2_prop.type = PropertyInfo.STRING_CLASS;
            PropertyInfo lon1_prop = new PropertyInfo(); lon1_prop.name = "lon1"; lon1_prop.type = PropertyInfo.STRING_CLASS;
            PropertyInfo lon2_prop = new PropertyInfo(); lon2_prop.name = "lon2"; lon2_prop.type = PropertyInfo.STRING_CLASS;
            PropertyInfo tipo_auto_prop = new PropertyInfo(); tipo_auto_prop.name = "tipo_auto"; tipo_auto_prop.type = PropertyInfo.STRING_CLASS;
            PropertyInfo pasajeros_prop = new PropertyInfo(); pasajeros_prop.name = "pasajeros"; pasajeros_prop.type = PropertyInfo.STRING_CLASS;
            PropertyInfo tiempo_espera_prop = new PropertyInfo(); tiempo_espera_prop.name = "tiempo_espera"; tiempo_espera_prop.type = PropertyInfo.STRING_CLASS;

            request.addProperty(lat1_prop,lat1);
            request.addProperty(lat2_prop,lat2);
            request.addProperty(lon1_prop,lon1);
            request.addProperty(lon2_prop,lon2);
            request.addProperty(tipo_auto_prop,tipo_auto);
            request.addProperty(pasajeros_prop,pasajeros);
            request.addProperty(tiempo_espera_prop,tiempo_espera);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);

            HttpTransportSE httpTransport = new HttpTransportSE(URL);
            try {
                httpTransport.call(SOAP_ACTION, envelope);

                // A quote reply is a single primitive string; a non-primitive reply fails the cast
                // and becomes "SOAP".
                SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
                result = response.toString();

            }catch (Exception e) {
                e.printStackTrace();
                result = "SOAP";
            }

            return result;

        }

        protected void onPostExecute(String result){

            pDialog.dismiss();

           // "SOAP", "err" and "nocotiza" each show a toast. Any other string is split as a quote.
           if (result.equals("SOAP")){

                Toast.makeText(ctx, "Error de conexión. Vuelta a intentar", Toast.LENGTH_LONG).show();

            }else if (result.equals("err")){

                Toast.makeText(ctx, "Error al realizar la cotizacion. Vuelta a intentar", Toast.LENGTH_LONG).show();

            }else if (result.equals("nocotiza")){

                Toast.makeText(ctx, "No se puede cotizar en estos minutos. Vuelva a intentar", Toast.LENGTH_LONG).show();

            }
            else {

                // Response format: tllegada-tviaje-km-tarifa
                String separa[] = result.split("-");

                // The reply needs at least four "-"-separated fields, or indexing throws. For
                // example, "5-12-3.4-2500" gives tllegada "5", tviaje "12", km "3.4" and tarifa
                // "2500". All four are passed as strings under the extra names that
                // CotizarActivity reads.
                Intent t = new Intent(act, CotizarActivity.class);
                t.putExtra("tllegada",separa[0]);
                t.putExtra("tviaje",separa[1]);
                t.putExtra("km",separa[2]);
                t.putExtra("tarifa",separa[3]);
                // Unlike booking and cancelling, act is not finished here, so Back returns to the
                // quote form.
                act.startActivity(t);

            }

        }
    }

}
