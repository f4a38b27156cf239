/*
 * Collects registration data: onCreate binds the views, builds a validation Form over them, and
 * hooks the submit button, in that order. On submit, the form must pass first and the two
 * passwords must match. The RUT and account type are then mapped to the values the service
 * expects, and webserviceUser.InsertUser receives the data. A password mismatch only shows a
 * toast, and nothing is sent.
 */
package cl.zensavia.cliente.activities;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import cl.zensavia.cliente.R;
import cl.zensavia.cliente.validation.Field;
import cl.zensavia.cliente.validation.Form;
import cl.zensavia.cliente.validation.IsEmail;
import cl.zensavia.cliente.validation.IsJustL;
import cl.zensavia.cliente.validation.IsJustLN;
import cl.zensavia.cliente.validation.NotEmpty;
import cl.zensavia.cliente.ws.webserviceUser;

import java.util.ArrayList;

public class RegisterActivity extends AppCompatActivity {

    private EditText mName;
    private EditText mApellido;
    private EditText mTelefono;
    private EditText mRut;
    private EditText mDireccion;
    private EditText mPassword1;
    private EditText mPassword2;
    private EditText mEmail;
    private Button mSubmit;
    private Spinner mTypeSpinner;
    /**
     * Built in initValidationForm from the views found in initFields, so that method must run
     * first.
     */
    private Form mForm;
    /**
     * Position 0 is "Personas" and position 1 is "Empresas"; submit maps the selected position to
     * the tipo code.
     */
    ArrayList<String> tipos;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);

        setTitle("Registro");

        // setStatusBarColor exists from API 21, and it only takes effect with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.rgb(52,56,62));
        }

        // Order matters: validation and callbacks use the fields that initFields assigns.
        initFields();
        initValidationForm();
        initCallbacks();
    }

    private void initFields() {



        mName = (EditText) findViewById(R.id.name);
        mApellido = (EditText) findViewById(R.id.apellidos);
        mTelefono = (EditText) findViewById(R.id.telefono);
        mDireccion = (EditText) findViewById(R.id.direccion);
        mRut = (EditText) findViewById(R.id.rut);
        mPassword1 = (EditText) findViewById(R.id.password);
        mPassword2 = (EditText) findViewById(R.id.password2);
        mEmail = (EditText) findViewById(R.id.email);
        mTypeSpinner = (Spinner) findViewById(R.id.spinner_type);
        mSubmit = (Button) findViewById(R.id.submit);

        tipos = new ArrayList<>();

        tipos.add("Personas");
        tipos.add("Empresas");

        ArrayAdapter<String> tiposAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,tipos);

        tiposAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mTypeSpinner.setAdapter(tiposAdapter);

    }

    /**
     * RUT and the spinner get no validators, so RUT is optional; telephone and both passwords are
     * only checked for being non-empty.
     */
    private void initValidationForm() {
        mForm = new Form(this);
        mForm.addField(Field.using(mEmail)
                .validate(NotEmpty.build(this))
                .validate(IsEmail.build(this)));
        mForm.addField(Field.using(mName)
                .validate(NotEmpty.build(this))
                .validate(IsJustL.build(this)));
        mForm.addField(Field.using(mApellido)
                .validate(NotEmpty.build(this))
                .validate(IsJustL.build(this)));
        mForm.addField(Field.using(mTelefono)
                .validate(NotEmpty.build(this)));
        mForm.addField(Field.using(mDireccion)
                .validate(NotEmpty.build(this))
                .validate(IsJustLN.build(this)));
        mForm.addField(Field.using(mPassword1)
                .validate(NotEmpty.build(this)));
        mForm.addField(Field.using(mPassword2)
                .validate(NotEmpty.build(this)));
    }

    private void initCallbacks() {
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
    }

    private void submit() {
        // validate
        if(mForm.isValid()) {

            // Equality is checked only after the form passes, with an exact string comparison that
            // is case-sensitive.
            if (mPassword1.getText().toString().equals(mPassword2.getText().toString())) {


                String rut;
                String tipo = "0";

                // An empty RUT is sent as the text "Sin informacion" instead of an empty string.
                if (mRut.getText().toString().equals("")) {
                    rut = "Sin informacion";
                } else {
                    rut = mRut.getText().toString();
                }

                // Position 1 ("Empresas") sends "2"; any other position keeps "0", so "Personas"
                // sends "0".
                if(mTypeSpinner.getSelectedItemPosition()==1)
                    tipo = "2";

                webserviceUser w = new webserviceUser(getApplicationContext(), RegisterActivity.this);

                // Arguments go in this order: name, surnames, phone, address, rut, password,
                // email, type.
                w.InsertUser(mName.getText().toString(), mApellido.getText().toString(), mTelefono.getText().toString(),
                        mDireccion.getText().toString(), rut, mPassword1.getText().toString(), mEmail.getText().toString()
                        , tipo);
            } else {
                Toast toast1 = Toast.makeText(getApplicationContext(), getString(R.string.val_password), Toast.LENGTH_SHORT);
                toast1.show();
            }
        }
    }
}
