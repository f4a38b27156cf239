/*
 * Shows the trip in progress from one underscore-separated string stored under "viaje_encurso" in
 * the "preferencias" preferences. The driver and car ids in it are looked up in the local
 * database, and other fields are shown as text. The driver's photo is fetched from a SOAP service
 * by an inner AsyncTask, which sets it on the chofer image once it arrives. Two buttons act on the
 * same parsed fields: one cancels the trip after a database check and a confirmation dialog, the
 * other opens the dialer with the driver's number.
 */
package cl.zensavia.cliente.fragments;

import android.app.AlertDialog;
import android.content.Context;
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
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class EnCursoFragment extends Fragment {
    private View view;
    /**
     * Fields of the stored trip string, filled in onCreateView and read later by both click
     * handlers: 1 driver id, 2 car id, 3 arrival minutes, 4 trip minutes, 5 distance in km, 6
     * fare, 7 trip id, 9 rating or "no"; indexes 0 and 8 are not read here.
     */
    String[] split;
    /**
     * Kept as a field so the photo task can set the image from onPostExecute after onCreateView
     * has returned.
     */
    ImageView chofer;
    Conductor conductor;
    Auto auto;

    public EnCursoFragment() {

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view kept from an earlier call is detached from its old parent, but a fresh layout is
        // still inflated below and replaces it.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        SharedPreferences settings = getActivity().getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        String datos = settings.getString("viaje_encurso", "");
        // For example, a stored value "a_12_5_3_20_8.4_4500_77_b_4.5" gives split[1] "12",
        // split[2] "5", split[7] "77" and split[9] "4.5".
        split = datos.split("_");
        view = inflater.inflate(R.layout.fragment_encurso, container, false);
        final zensaViaDB dbHelper = new zensaViaDB(getActivity().getApplicationContext());
        chofer = (ImageView) view.findViewById(R.id.imageConductor);
        // The photo request runs in the background with the driver id as a string, and the text
        // fields below are filled without waiting for it.
        new getPhotoConductorA().execute(split[1]);
        // Fields 1 and 2 must be decimal integers, or parseInt throws NumberFormatException.
        conductor = dbHelper.getConductor(Integer.parseInt(split[1]));
        auto = dbHelper.getAuto(Integer.parseInt(split[2]));
        TextView nombre_conductor = (TextView) view.findViewById(R.id.nombre_perfil);
        TextView marca = (TextView) view.findViewById(R.id.auto_marca);
        TextView patente = (TextView) view.findViewById(R.id.auto_patente);
        TextView tiempo_llegada= (TextView) view.findViewById(R.id.tiempo_llegada);
        TextView tiempo_viaje = (TextView) view.findViewById(R.id.tiempo_viaje);
        TextView km_viaje = (TextView) view.findViewById(R.id.km_viaje);
        TextView tarifa = (TextView) view.findViewById(R.id.tarifa_perfil);
        // Any value other than "no" must parse as a float. The bar then replaces the text,
        // indicator mode makes it read-only, and SRC_ATOP tints only the drawable's painted
        // pixels, so the stars keep their shape.
        if(!split[9].equals("no")){
            TextView rating_text = (TextView) view.findViewById(R.id.rating_text);
            RatingBar rating_bar = (RatingBar) view.findViewById(R.id.rating_bar);
            rating_text.setVisibility(View.GONE);
            rating_bar.setVisibility(View.VISIBLE);
            rating_bar.setRating(Float.parseFloat(split[9]));
            rating_bar.setIsIndicator(true);
            Drawable drawable = rating_bar.getProgressDrawable();
            drawable.setColorFilter(Color.parseColor("#F1CF00"), PorterDuff.Mode.SRC_ATOP);
        }
        // Each label is set only if the layout contains that view.
        if (nombre_conductor!=null)
            nombre_conductor.setText("Conductor: " + conductor.getNombres() + " " + conductor.getApellidos());
        if (marca!=null)
            marca.setText("Vehiculo: " + auto.getMarca() + " , " + auto.getModelo());
        if(patente!=null)
            patente.setText("Patente: " + auto.getPatente());
        // Fields 3 to 6 are shown as stored with a unit added; for example "3" becomes "3 min" and
        // "4500" becomes "$4500".
        if(tiempo_llegada!=null)
            tiempo_llegada.setText(split[3]+" min");
        if(tiempo_viaje!=null)
            tiempo_viaje.setText(split[4]+" min");
        if(km_viaje!=null)
            km_viaje.setText(split[5]+ " km");
        if(tarifa!=null)
            tarifa.setText("$"+split[6]);
        // Created once per view and captured by the confirmation callback below.
        final webserviceViajes wc = new webserviceViajes(getActivity().getApplicationContext(),getActivity());
        Button cancelar=(Button) view.findViewById(R.id.cancelar_viaje);
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zensaViaDB db = new zensaViaDB(getActivity().getApplicationContext());
                // The trip id decides the branch: once the database reports the trip as started,
                // the user only gets a toast and no dialog.
                if(db.empezoViaje(split[7])){
                    Toast.makeText(getActivity().getApplicationContext(), "Ya no puedes cancelar el Viaje",Toast.LENGTH_LONG).show();
                }
                else{
                    // A 100 ms vibration accompanies the confirmation dialog.
                    Vibrator vibrator = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(100);
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setTitle("ZENSAVIA");
                    alertDialog.setMessage("Esta seguro que desea cancelar el viaje?");
                    alertDialog.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // commit() writes synchronously, so the stored trip is already marked
                            // "nodata" before cancelarViaje is called.
                            SharedPreferences preferences = getActivity().getSharedPreferences("preferencias", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("viaje_encurso", "nodata");
                            editor.commit();
                            wc.cancelarViaje(split[7]);
                        }
                    });
                    alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining only closes the dialog; nothing is stored or sent.
                            dialog.cancel();
                        }
                    });
                    alertDialog.show();
                }
            }
        });
        Button llamar = (Button) view.findViewById(R.id.llamar);
        llamar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL opens the dialer with the number filled in, and the user still
                // places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:"+conductor.getTelefono()));
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    /**
     * An inner, non-static class, so onPostExecute can reach chofer. Its one parameter is the
     * driver id, and its result is either Base64 image text or one of the marker strings checked
     * in onPostExecute.
     */
    public class getPhotoConductorA extends AsyncTask<String, String, String> {
        private static final String NAMESPACE = "http://zensavia_webservice/";
        private static final String METHOD_NAME = "sentFotoConductor";
        private static final String SOAP_ACTION = "http://zensavia_webservice/sentFotoConductor";
        private static final String URL = "https://ws.example/ws/WSUsers?wsdl";
        String id_conductor, result;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // Builds a SOAP 1.1 request carrying one string property, id_conductor, and reads the
            // reply as a primitive's text.
            id_conductor = params[0];
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            PropertyInfo propInfo =  new PropertyInfo();
            propInfo.name ="id_conductor";
            propInfo.type = PropertyInfo.STRING_CLASS;
            request.addProperty(propInfo,id_conductor);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.setOutputSoapObject(request);
            HttpTransportSE se = new HttpTransportSE(URL);
            try {
                se.call(SOAP_ACTION, envelope);
                SoapPrimitive resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
                result = resultsRequestSOAP.toString();
            }catch (Exception e){
                e.printStackTrace();
                result="SOAP";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread. "SOAP", "err" and "no" leave the layout's default image. Any
            // other text is Base64-decoded, turned into a Bitmap and wrapped in RoundImage, which
            // setImageDrawable takes as a Drawable.
            if(!result.equals("SOAP")&&!result.equals("err") && !result.equals("no")) {
                byte[] decodedString = Base64.decode(result, Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                RoundImage roundedImage = new RoundImage(decodedByte);
                chofer.setImageDrawable(roundedImage);
            }
        }
    }
}
