/*
 * Shows the trip in progress: it reads trip data from the launching intent's extras, loads the
 * driver and car rows from the local zensaViaDB by their ids, and fills the screen's text views,
 * plus a read-only rating bar when a rating is given. A background getPhotoConductorA task fetches
 * the driver's photo over SOAP and puts it in the image view when done. The cancel button checks
 * the local database to see whether the trip has started; if not, it asks for confirmation, resets
 * the "viaje_encurso" preference, and asks webserviceViajes to cancel. The call button opens the
 * dialer with the driver's phone number.
 */
package cl.zensavia.cliente.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cl.zensavia.cliente.R;
import cl.zensavia.cliente.database.zensaViaDB;
import cl.zensavia.cliente.models.Auto;
import cl.zensavia.cliente.models.Conductor;
import cl.zensavia.cliente.utils.RoundImage;
import cl.zensavia.cliente.ws.webserviceViajes;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class PerfilActivity extends AppCompatActivity {


    /**
     * Set in onCreate before the photo task starts, and filled later by
     * getPhotoConductorA.onPostExecute.
     */
    ImageView chofer;
    /**
     * Loaded once in onCreate; the call button listener reads its phone number later.
     */
    Conductor conductor;
    Auto auto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_encurso);

        setTitle("Viaje en Curso");

        final Bundle extras = getIntent().getExtras();

        final zensaViaDB dbHelper = new zensaViaDB(getApplicationContext());

        chofer = (ImageView) findViewById(R.id.imageConductor);

        // The request runs off the UI thread, and its result is applied in onPostExecute, so
        // chofer must be assigned first, as it is just above.
        new getPhotoConductorA().execute(extras.getString("id_conductor"));

        // Ids arrive as strings in the extras and are parsed with Integer.parseInt, so a
        // non-numeric id throws NumberFormatException here.
        conductor = dbHelper.getConductor(Integer.parseInt(extras.getString("id_conductor")));
        auto = dbHelper.getAuto(Integer.parseInt(extras.getString("id_auto")));

        TextView nombre_conductor = (TextView) findViewById(R.id.nombre_perfil);
        TextView marca = (TextView) findViewById(R.id.auto_marca);
        TextView patente = (TextView) findViewById(R.id.auto_patente);
        TextView tiempo_llegada = (TextView) findViewById(R.id.tiempo_llegada);
        TextView tiempo_viaje = (TextView) findViewById(R.id.tiempo_viaje);
        TextView km_viaje = (TextView) findViewById(R.id.km_viaje);
        TextView tarifa = (TextView) findViewById(R.id.tarifa_perfil);

        // "calificacion" is either the literal "no" or a number; only a number swaps the text
        // label for the rating bar.
        if (!extras.getString("calificacion").equals("no")) {

            TextView rating_text = (TextView) findViewById(R.id.rating_text);
            RatingBar rating_bar = (RatingBar) findViewById(R.id.rating_bar);

            rating_text.setVisibility(View.GONE);
            rating_bar.setVisibility(View.VISIBLE);
            // Indicator mode makes the bar display-only, so the user cannot change the driver's
            // rating.
            rating_bar.setIsIndicator(true);

            // The string is parsed as a float, so "4.5" becomes setRating(4.5f).
            rating_bar.setRating(Float.parseFloat(extras.getString("calificacion")));

            Drawable drawable = rating_bar.getProgressDrawable();
            // SRC_ATOP tints only where the drawable already has pixels, so the star shapes stay
            // and become yellow.
            drawable.setColorFilter(Color.parseColor("#F1CF00"), PorterDuff.Mode.SRC_ATOP);

        }

        // Each view is null-checked, so the text is set only where the layout has that view.
        if (nombre_conductor != null) {
            nombre_conductor.setText("Conductor: " + conductor.getNombres() + " " + conductor.getApellidos());
        }

        if (marca != null) {
            marca.setText("Vehiculo: " + auto.getMarca() + " , " + auto.getModelo());
        }

        if (patente != null) {
            patente.setText("Patente: " + auto.getPatente());

        }

        if (tiempo_llegada != null) {
            // Extras are shown as received with a unit suffix appended, for example "12" becomes
            // "12 min".
            tiempo_llegada.setText(extras.getString("tllegada") + " min");
        }

        if (tiempo_viaje != null) {
            tiempo_viaje.setText(extras.getString("tviaje") + " min");
        }

        if (km_viaje != null) {
            km_viaje.setText(extras.getString("km") + " km");
        }

        if (tarifa != null) {
            tarifa.setText("$" + extras.getString("tarifa"));
        }

        // Created once here and captured by the confirm-dialog listener below.
        final webserviceViajes wc = new webserviceViajes(getApplicationContext(), PerfilActivity.this);

        Button cancelar = (Button) findViewById(R.id.cancelar_viaje);
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                zensaViaDB db = new zensaViaDB(getApplicationContext());

                // Checked at click time, so the decision uses the database state at that moment,
                // not the state when the screen opened.
                if (db.empezoViaje(extras.getString("id_viaje"))) {

                    Toast.makeText(getApplicationContext(), "Ya no puedes cancelar el Viaje", Toast.LENGTH_LONG).show();


                } else {
                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    vibrator.vibrate(100);

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(PerfilActivity.this);

                    // Setting Dialog Title
                    alertDialog.setTitle("ZENSAVIA");

                    // Setting Dialog Message
                    alertDialog.setMessage("Esta seguro que desea cancelar el viaje?");

                    // Setting Positive "Yes" Button
                    alertDialog.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                        // The preference is reset first and written with a synchronous commit, and
                        // then the web service cancellation is requested.
                        public void onClick(DialogInterface dialog, int which) {

                            //Borro el viaje en curso de las preferencias

                            SharedPreferences prefs = getSharedPreferences("preferencias", MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            // The key is overwritten with the marker "nodata" rather than removed.
                            editor.putString("viaje_encurso", "nodata");
                            editor.commit();

                            //Cancelo el viaje en el web service

                            wc.cancelarViaje(extras.getString("id_viaje"));


                        }
                    });

                    // Setting Negative "NO" Button
                    alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining only closes the dialog; the trip and preferences are
                            // untouched.
                            dialog.cancel();
                        }
                    });

                    // Showing Alert Message
                    alertDialog.show();
                }

            }
        });

        Button llamar = (Button) findViewById(R.id.llamar);
        llamar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // ACTION_DIAL only pre-fills the dialer, and the user still places the call.
                Intent call = new Intent(Intent.ACTION_DIAL);
                call.setData(Uri.parse("tel:" + conductor.getTelefono()));

                startActivity(call);
            }
        });

    }

    // Back navigation is disabled on this screen
    @Override
    public void onBackPressed() {
    }

    /**
     * Takes the driver id as its single parameter and returns either the photo as a Base64 string
     * or a marker string.
     */
    public class getPhotoConductorA extends AsyncTask<String, String, String> {

        String id_conductor;
        /**
         * Holds the response text, or "SOAP" if the call or the response cast throws.
         */
        String result;

        private static final String NAMESPACE = "http://zensavia_webservice/";
        private static final String METHOD_NAME = "sentFotoConductor";
        private static final String URL = "https://www.taxiapp.example/WSservice/WSUsers?wsdl";
        /**
         * The SOAP action is the namespace followed by the method name.
         */
        private static final String SOAP_ACTION = NAMESPACE + METHOD_NAME;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            this.id_conductor = params[0];

            // Create request
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            // Property which holds input parameters
            PropertyInfo id_conductor_field = new PropertyInfo();
            // Set Name
            id_conductor_field.name = "id_conductor";
            // Set Type
            id_conductor_field.type = PropertyInfo.STRING_CLASS;

            // The id is sent as a string property named "id_conductor".
            request.addProperty(id_conductor_field, this.id_conductor);

            // Uses a SOAP 1.1 envelope carrying the request object.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.setOutputSoapObject(request);

            // Create HTTP call object
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);


            // Any exception is caught here, including a failed connection or a response that is
            // not a SoapPrimitive.
            try {
                // Invoke web service
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // Get the response
                SoapPrimitive resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
                this.result = resultsRequestSOAP.toString();

            } catch (Exception e) {
                e.printStackTrace();
                // The "SOAP" marker makes onPostExecute skip decoding.
                this.result = "SOAP";
            }

            return this.result;

        }

        @Override
        protected void onPostExecute(String result) {
            // "SOAP", "err" and "no" mean no photo is available
            if (!result.equals("SOAP") && !result.equals("err") && !result.equals("no")) {

                // 1. convert to byte array
                byte[] decodedString = Base64.decode(result, Base64.DEFAULT);

                // 2. get bitmap from byte array
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                // The decoded bitmap is wrapped in RoundImage, which setImageDrawable takes as a
                // drawable.
                RoundImage roundedImage1 = new RoundImage(decodedByte);

                chofer.setImageDrawable(roundedImage1);


            }


        }
    }
}
