/*
 * Downloads driver records from a SOAP service on a background thread and stores each one in the
 * local database. getConductores starts a new task, which sends the date string as the only
 * request parameter. It then converts every item in the response body into a Conductor and passes
 * it to the database update. The only result is a status string, "OK" or "SOAP", which
 * onPostExecute receives and discards. The calling activity therefore cannot tell when the sync
 * ended or whether it worked.
 */
package cl.zensavia.cliente.ws;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import cl.zensavia.cliente.database.zensaViaDB;
import cl.zensavia.cliente.models.Conductor;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class webserviceConductores {
    public Context ctx;
    public Activity act;
    private static final String NAMESPACE = "http://ws.rides.example/";
    private static final String URL = "https://www.rides.example/WSrides/WSConductores?wsdl";

    public webserviceConductores(Context ctx, Activity act) {
        this.ctx = ctx;
        this.act = act;

    }

    public void getConductores(String fecha){
        getConductoresA sincr = new getConductoresA();
        // Each call builds a new task, since an AsyncTask cannot be executed twice.
        sincr.execute(fecha);
    }

    public class getConductoresA extends AsyncTask<String, String, String> {
        String result, fecha;
        private static final String METHOD_NAME = "sentConductores";
        private static final String SOAP_ACTION = "http://ws.rides.example/sentConductores";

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

            HttpTransportSE httpTransport = new HttpTransportSE(URL);

            try {
                httpTransport.call(SOAP_ACTION, SEnvelope);
                SoapObject resultsRequestSOAP = (SoapObject) SEnvelope.bodyIn;
                // The number of body properties sets the number of rows; zero items still gives
                // "OK".
                int propCount = resultsRequestSOAP.getPropertyCount();
                zensaViaDB db = new zensaViaDB(ctx);
                for(int i=0; i < propCount; i++)
                {
                    SoapObject item = (SoapObject)resultsRequestSOAP.getProperty(i);

                    // Fields are read by position: field 1 is parsed as the int first argument,
                    // then fields 2, 0 and 3 follow. A non-numeric field 1 throws and stops the
                    // loop partway through.
                    Conductor objConductor = new Conductor(Integer.parseInt(item.getProperty(1).toString()), item.getProperty(2).toString() , item.getProperty(0).toString() , item.getProperty(3).toString()) ;
                    db.UpdateConductor(objConductor);
                }
                result="OK";
            } catch (Exception e) {
                // A failed call, an unexpected response type or a parse error all map to "SOAP",
                // and rows updated earlier are kept.
                result = "SOAP";
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }
}
