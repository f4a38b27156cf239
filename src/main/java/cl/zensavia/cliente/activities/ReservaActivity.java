/*
 * Builds a ride reservation between two points passed as string coordinates in the intent extras.
 * Each coordinate has its decimal commas turned into points. Two GetAddressTask runs
 * reverse-geocode origin and destination into the two address views. The time view defaults to the
 * current time as HH:mm:00 and can be changed with a 24-hour picker; the spinner picks the vehicle
 * type by position. Cotizar sends a quote request. Reservar joins today's date with the chosen
 * time, passes the result to Config.ValidateFecha, and sends the reservation with the stored user
 * id only if the check passes.
 */
package cl.zensavia.cliente.activities;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cl.zensavia.cliente.R;
import cl.zensavia.cliente.database.zensaViaDB;
import cl.zensavia.cliente.utils.Config;
import cl.zensavia.cliente.ws.webserviceReservas;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReservaActivity extends AppCompatActivity {



    /**
     * Coordinates are kept as strings with '.' as the decimal separator so Double.parseDouble
     * accepts them in GetAddressTask.
     */
    String lat1;
    String lon1;
    String lat2;
    String lon2;

    private TextView mDirecciono;
    private TextView mDirecciond;
    private TextView mHora;
    private TextView horabutton;
    private Spinner mTipo_auto;

    private Button cotizar;
    private Button reservar;

    ArrayList<String> tipos;

    zensaViaDB dbHelper = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_reserva);

        Bundle extras = getIntent().getExtras();

        this.lat1 = extras.getString("lat1");
        // Turns comma decimals into point decimals, for example "-33,45" becomes "-33.45".
        this.lat1 = lat1.replace(",", ".");
        this.lat2 = extras.getString("lat2");
        this.lat2 = lat2.replace(",", ".");
        this.lon1 = extras.getString("lon1");
        this.lon1 = lon1.replace(",", ".");
        this.lon2 = extras.getString("lon2");
        this.lon2 = lon2.replace(",", ".");

        setTitle("Haz tu reserva");

        // The third argument selects the target view in onPostExecute: "2" for origin, "3" for
        // destination. The views are assigned in initFields later in onCreate, but onPostExecute
        // runs on the UI thread after onCreate returns, so they are set by then.
        new GetAddressTask(this).execute(lat1, lon1, "2");

        new GetAddressTask(this).execute(lat2, lon2, "3");

        initFields();
        initCallbacks();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initFields() {

        mDirecciono = (TextView) findViewById(R.id.direccion_origen_textview);
        mDirecciond = (TextView) findViewById(R.id.direccion_destino_textview);
        mHora = (TextView) findViewById(R.id.hora_textview);

        horabutton = (TextView) findViewById(R.id.button_hora);

        mTipo_auto = (Spinner) findViewById(R.id.tipo_auto);

        cotizar = (Button) findViewById(R.id.cotizar);
        reservar = (Button) findViewById(R.id.reservar);

        Typeface font = Typeface.createFromAsset( getAssets(), "fonts/fontawesome-webfont.ttf" );
        TextView icono_destino = (TextView)findViewById(R.id.icon_dirdestino);
        TextView icono_origen = (TextView)findViewById(R.id.icon_dirorigen);
        icono_destino.setTypeface(font);
        icono_origen.setTypeface(font);
        horabutton.setTypeface(font);

        // Builds the default time from the current clock.
        Calendar mcurrentTime = Calendar.getInstance();

        String hora = "" + mcurrentTime.get(Calendar.HOUR_OF_DAY);
        String min = "" + mcurrentTime.get(Calendar.MINUTE);

        // Zero-padding makes 9:05 become "09:05:00"; seconds are always "00".
        if(hora.length() < 2)
            hora = "0"+hora;

        if(min.length() < 2)
            min = "0"+min;

        mHora.setText(hora+":"+min+":00");

        // The selected position is sent as the vehicle type: 0 for "Vehiculo Estandar", 1 for
        // "Vehiculo Ejecutivo".
        tipos = new ArrayList<>();

        tipos.add("Vehiculo Estandar");
        tipos.add("Vehiculo Ejecutivo");

        ArrayAdapter<String> tiposAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,tipos);

        tiposAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mTipo_auto.setAdapter(tiposAdapter);



        horabutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                // The picker opens at the current time, and the chosen time gets the same padding,
                // so 7:3 becomes "07:03:00".
                mTimePicker = new TimePickerDialog(ReservaActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                        String hora = "" + selectedHour;
                        String min = "" + selectedMinute;

                        if(hora.length() < 2)
                            hora = "0"+hora;

                        if(min.length() < 2)
                            min = "0"+min;

                        mHora.setText(hora+":"+min+":00");
                    }
                }, hour, minute, true);//Yes 24 hour time
                mTimePicker.setTitle("Seleccionar hora");
                mTimePicker.show();

            }
        });

    }

    private void initCallbacks() {
        cotizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    cotizar();

            }
        });


        reservar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                reservar();

            }
        });
    }

    /**
     * Sends the coordinates in the order lat1, lat2, lon1, lon2, then the vehicle position, the
     * fixed value 1 and "0".
     */
    private void cotizar() {

        webserviceReservas wc = new webserviceReservas(getApplicationContext(), ReservaActivity.this);

        wc.Cotizar(
            this.lat1,
            this.lat2,
            this.lon1,
            this.lon2,
            mTipo_auto.getSelectedItemPosition(),
            1,
            "0"

        );

    }

    private void reservar() {

        Date d = new Date();

        // The date is always today's date; only the time comes from the user.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy'-'MM'-'dd");

        // Produces "yyyy-MM-dd HH:mm:00", with the date from sdf and the time from mHora.
        String fecha_reserva = sdf.format(d) + " " + mHora.getText().toString();

        boolean valid_reserva = Config.ValidateFecha(fecha_reserva);


        // Nothing is sent unless Config.ValidateFecha accepts the combined date-time; otherwise a
        // toast is shown.
        if (valid_reserva) {

            webserviceReservas wc = new webserviceReservas(getApplicationContext(), ReservaActivity.this);

            // The user id comes from the "preferencias" file, and "" is used if "id_usuario" is
            // absent.
            SharedPreferences prefs = getSharedPreferences("preferencias", MODE_PRIVATE);

            // The address texts are whatever the views show at click time, which may still be
            // layout text if geocoding has not finished.
            wc.Reservar(

                    this.lat1,
                    this.lat2,
                    this.lon1,
                    this.lon2,
                    mDirecciono.getText().toString(),
                    mDirecciond.getText().toString(),
                    mHora.getText().toString(),
                    sdf.format(d),
                    mTipo_auto.getSelectedItemPosition(),
                    1,
                    "0",
                    "Sin información",
                    "0",
                    prefs.getString("id_usuario","")
            );
        } else {
            Toast.makeText(getApplicationContext(), "Coloque una hora válida. Recuerda que máximo puedes reservar con una hora de anticipación", Toast.LENGTH_LONG).show();

        }


    }



    /**
     * Reverse-geocodes one coordinate pair and writes the address into the view chosen by the type
     * argument.
     */
    protected class GetAddressTask extends AsyncTask<String, Void, String> {
        Context mContext;
        /**
         * Set in doInBackground and read in onPostExecute to pick the view.
         */
        String type;

        public GetAddressTask(Context context) {
            super();
            mContext = context;
        }

        /**
         * Get a Geocoder instance, look up the address of the given
         * latitude and longitude, and return it
         *
         * @return A string containing the address of the location,
         * an empty string if the geocoder fails, or a message
         * if no address can be found
         * @params params Latitude, longitude and the target field type
         */
        @Override
        protected String doInBackground(String... params) {
            // Uses the device's default locale for address text.
            Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
            // Get the location from the input parameter list
            LatLng loc = new LatLng(Double.parseDouble(params[0]),Double.parseDouble(params[1]));
            type = params[2];
            // Create a list to contain the result address
            List<Address> addresses = null;
            // An IOException returns "", while an IllegalArgumentException leaves addresses null,
            // so the no-address message is returned instead.
            try {
                addresses = geocoder.getFromLocation(loc.latitude,
                        loc.longitude, 1);
            } catch (IOException e1) {
                return "";
            } catch (IllegalArgumentException e2) {
            }
            // If the reverse geocode returned an address
            if (addresses != null && addresses.size() > 0) {
                // Get the first address
                Address address = addresses.get(0);
                String addressText;
                // Get the street address, or the locality if there is none
                if (address.getAddressLine(0) != null && !address.getAddressLine(0).equals("")){
                    addressText = address.getAddressLine(0);
                } else {
                    addressText = address.getLocality();
                }
                // Return the text
                return addressText;
            } else {
                return getString(R.string.no_address_found);
            }

        }

        /**
         * A method that's called once doInBackground() completes. Set the text of the
         * UI element that displays the address. This method runs on the UI thread.
         */
        @Override
        protected void onPostExecute(String address) {

            // Only "2" and "3" update a view; any other type discards the result.
            if(type.equals("2")) {
               mDirecciono.setText(address);
            }
            if(type.equals("3")) {
                mDirecciond.setText(address);
            }
        }
    }
}
