/*
 * Tells a SOAP service to mark one notification as read, on a background thread. marcarLeida
 * starts a new task that sends the notification id string as the only parameter. Unlike the other
 * services, it expects a single primitive reply rather than a list of records, and it keeps that
 * reply's text as the result. Errors are printed and give "SOAP". onPostExecute receives the
 * result and does nothing with it.
 */
package cl.zensavia.cliente.ws;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class webserviceNotificaciones {
    public Context ctx;
    public Activity act;
    public ProgressDialog pDialog;
    private static final String NAMESPACE = "http://ws.rides.example/";
    private static final String URL = "https://www.rides.example/WSrides/WSNotificaciones?wsdl";

    public webserviceNotificaciones(Context ctx, Activity act) {
        this.ctx = ctx;
        this.act = act;

    }

    public void marcarLeida(String id_notificacion){
        marcarLeidaA sincr = new marcarLeidaA();
        // A new task is created for each call, since an AsyncTask can run only once.
        sincr.execute(id_notificacion);
    }

    public class marcarLeidaA extends AsyncTask<String, String, String> {
        String result, id_notificacion;
        private static final String METHOD_NAME = "marcar_leida";
        private static final String SOAP_ACTION = "http://ws.rides.example/marcar_leida";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            id_notificacion = params[0];
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            PropertyInfo param1 = new PropertyInfo();
            param1.name = "id_notificacion";
            param1.type = PropertyInfo.STRING_CLASS;
            request.addProperty(param1, id_notificacion);

            SoapSerializationEnvelope SEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            SEnvelope.setOutputSoapObject(request);

            HttpTransportSE httpTransport = new HttpTransportSE(URL);

            try {
                httpTransport.call(SOAP_ACTION, SEnvelope);
                // If the response is not a single primitive, the cast fails and the catch below
                // sets the result to "SOAP".
                SoapPrimitive resultsRequestSOAP = (SoapPrimitive)SEnvelope.getResponse();
                result = resultsRequestSOAP.toString();
            } catch (Exception e) {
                // The trace only goes to the log, so the caller still gets no sign of the error.
                e.printStackTrace();
                result = "SOAP";
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }
}
