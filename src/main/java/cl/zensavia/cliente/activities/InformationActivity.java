package cl.zensavia.cliente.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cl.zensavia.cliente.R;

/**
 * Shows the message it is given in the "mensaje" extra, with a button back to the main screen.
 */
public class InformationActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);

        setTitle("Información");

        TextView mensaje = (TextView) findViewById(R.id.mensaje_information);
        mensaje.setText(getIntent().getStringExtra("mensaje"));

        Button volver = (Button) findViewById(R.id.volver_informacion);
        volver.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(InformationActivity.this, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        });
    }
}
