/*
 * Shows a trip quote built only from intent extras: arrival and trip time in minutes, distance in
 * km, and the fare with a dollar sign. The button just closes the screen.
 */
package cl.zensavia.cliente.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cl.zensavia.cliente.R;

public class CotizarActivity  extends AppCompatActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cotizar);

        setTitle("Cotizaci\u00f3n");

        Bundle extras = getIntent().getExtras();

        final TextView tiempo_llegada = (TextView) findViewById(R.id.tiempo_llegada);
        final TextView tiempo_viaje = (TextView) findViewById(R.id.tiempo_viaje);
        final TextView km_viaje = (TextView) findViewById(R.id.km_viaje);
        final TextView tarifa =  (TextView) findViewById(R.id.tarifa_perfil);


        Button cancelar = (Button) findViewById(R.id.cotizar_volver);

        // Each view is filled only if the layout has it; a missing one is skipped instead of
        // throwing.
        if(tiempo_llegada!=null) {
            tiempo_llegada.setText(extras.getString("tllegada")+" min");
        }

        if(tiempo_viaje!= null) {
            tiempo_viaje
                    .setText(extras.getString("tviaje") + " min");
        }
        if(km_viaje!=null) {
            km_viaje.setText(extras.getString("km") + " km");
        }
        if(tarifa!=null) {
            // For example, a tarifa extra of "4500" is shown as "$4500".
            tarifa.setText("$"+extras.getString("tarifa"));
        }

        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish returns to whatever screen started the quote.
                finish();
            }
        });

    }



}
