/*
 * Downloads car records from a SOAP service on a background thread and writes each one into the
 * local database. GetAutos starts a new task, whose doInBackground sends the date string as the
 * only request parameter. It then walks the returned body and updates the database once per item.
 * The task ends with only a status string, "OK" or "SOAP", and onPostExecute ignores it, so
 * callers get no completion signal or error.
 */
package cl.zensavia.cliente.ws;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import cl.zensavia.cliente.database.zensaViaDB;
import cl.zensavia.cliente.models.Auto;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class webserviceAutos {
    public Context ctx;
    public Activity act;
    private static final String NAMESPACE = "http://ws.rides.example/";
    private static final String URL = "https://www.rides.example/WSrides/WSAutos?wsdl";

    public webserviceAutos(Context ctx, Activity act) {
        this.ctx = ctx;
        this.act = act;
    }

    public void GetAutos(String fecha){
        getAutosA sincr = new getAutosA();
        // A new task is built for each call because an AsyncTask instance can run only once.
        sincr.execute(fecha);
    }

    public class getAutosA extends AsyncTask<String, String, String> {
        String result, fecha;
        private static final String METHOD_NAME = "sentAutos";
        private static final String SOAP_ACTION = "http://ws.rides.example/sentAutos";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            fecha = params[0];
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            PropertyInfo param1 = new PropertyInfo();
            param1.name = "fecha";
            param1.type = PropertyInfo.STRING_CLASS;
            request.addProperty(param1, fecha);

            SoapSerializationEnvelope SEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            SEnvelope.setOutputSoapObject(request);

            // A new transport is built for each call, so no connection state is kept between
            // requests.
            HttpTransportSE httpTransport = new HttpTransportSE(URL);

            try {
                httpTransport.call(SOAP_ACTION, SEnvelope);
                SoapObject resultsRequestSOAP = (SoapObject) SEnvelope.bodyIn;
                // Each property of the response body is taken as one car record; an empty body
                // updates nothing and still returns "OK".
                int propCount = resultsRequestSOAP.getPropertyCount();
                zensaViaDB db = new zensaViaDB(ctx);
                for(int i=0; i < propCount; i++)
                {
                    SoapObject item = (SoapObject)resultsRequestSOAP.getProperty(i);
                    // Fields are read by position: field 0 is parsed as the int first argument,
                    // then fields 4, 1, 2 and 3 fill the other arguments in that order. A response
                    // with another field order would store values in the wrong places.
                    Auto objAuto = new Auto( Integer.parseInt(item.getProperty(0).toString()), item.getProperty(4).toString() , item.getProperty(1).toString() , item.getProperty(2).toString() , item.getProperty(3).toString());
                    db.UpdateAuto(objAuto);
                }
                result="OK";
            } catch (Exception e) {
                // Network errors, an unexpected body type or a non-numeric field 0 all end up
                // here, and records updated before the failure stay in the database.
                result = "SOAP";
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }
}
