/*
 * Ends a trip: shows the price text passed in the extras, calls updateViaje with the trip id as
 * soon as the screen is created, and lets the user rate the driver. The rating goes out only when
 * the rate button is pressed, and the button can be pressed more than once. The back button starts
 * MainActivity in a fresh task.
 */
package cl.zensavia.cliente.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import cl.zensavia.cliente.R;
import cl.zensavia.cliente.ws.webserviceUser;
import cl.zensavia.cliente.ws.webserviceViajes;

public class CalificarActivity extends AppCompatActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calificar);

        // Kept final because the rate handler reads the driver id from it after onCreate returns.
        final Bundle extras = getIntent().getExtras();

        setTitle("Fin del Viaje");

        final TextView mensaje = (TextView) findViewById(R.id.mensaje_information);
        mensaje.setText(extras.getString("precio"));

        webserviceViajes c = new webserviceViajes(getApplicationContext(),this);
        c.updateViaje(extras.getString("id_viaje"));

        final RatingBar bar = (RatingBar) findViewById(R.id.calificar_rating);
        // Starting at zero means a press with no stars chosen sends "0.0".
        bar.setRating(0.0f);

        Button volver = (Button) findViewById(R.id.volver_informacion);
        volver.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(CalificarActivity.this, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // NEW_TASK with CLEAR_TASK empties the task, so back from MainActivity cannot
                // return to this screen.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        });

        Button calificar = (Button) findViewById(R.id.calificar_button);
        calificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                webserviceUser ws = new webserviceUser(getApplicationContext(),CalificarActivity.this);
                // The stars go as text, so 3.5 stars is sent as "3.5".
                ws.calificar(extras.getString("id_conductor"), Float.toString(bar.getRating()));
            }
        });
    }

}
