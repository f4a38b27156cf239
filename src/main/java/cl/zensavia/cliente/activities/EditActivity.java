package cl.zensavia.cliente.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cl.zensavia.cliente.R;
import cl.zensavia.cliente.validation.Field;
import cl.zensavia.cliente.validation.Form;
import cl.zensavia.cliente.validation.IsJustL;
import cl.zensavia.cliente.validation.IsJustLN;
import cl.zensavia.cliente.validation.NotEmpty;
import cl.zensavia.cliente.ws.webserviceUser;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;

/**
 * Profile edit form, filled with the extras PerfilFragment sends. Saves through
 * webserviceUser.UpdateUsuario; a picked image is sent Base64-encoded through UpdateFoto.
 */
public class EditActivity extends AppCompatActivity {

    private static final int PICK_IMAGE = 1;

    private EditText mName;
    private EditText mApellido;
    private EditText mTelefono;
    private EditText mDireccion;
    private Button mSubmit;
    private Button mFoto;
    private Button mPass;
    private Form mForm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        setTitle("Editar Perfil");

        initFields();
        initValidationForm();
        initCallbacks();
    }

    private void initFields() {
        mName = (EditText) findViewById(R.id.name);
        mApellido = (EditText) findViewById(R.id.apellidos);
        mTelefono = (EditText) findViewById(R.id.telefono);
        mDireccion = (EditText) findViewById(R.id.direccion);
        mSubmit = (Button) findViewById(R.id.submit);
        mFoto = (Button) findViewById(R.id.foto);
        mPass = (Button) findViewById(R.id.editar_pass);

        Intent i = getIntent();
        mName.setText(i.getStringExtra("nombres"));
        mApellido.setText(i.getStringExtra("apellidos"));
        mTelefono.setText(i.getStringExtra("telefono"));
        mDireccion.setText(i.getStringExtra("direccion"));
    }

    /**
     * The same checks RegisterActivity makes on these fields.
     */
    private void initValidationForm() {
        mForm = new Form(this);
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
    }

    private void initCallbacks() {
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        mFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("image/*");
                startActivityForResult(i, PICK_IMAGE);
            }
        });
        mPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(EditActivity.this, EditPassActivity.class));
            }
        });
    }

    private void submit() {
        if (mForm.isValid()) {
            SharedPreferences prefs = getSharedPreferences("preferencias", MODE_PRIVATE);
            webserviceUser w = new webserviceUser(getApplicationContext(), this);
            w.UpdateUsuario(mName.getText().toString(), mApellido.getText().toString(),
                    mTelefono.getText().toString(), mDireccion.getText().toString(),
                    prefs.getString("id_usuario", ""));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                // PerfilFragment decodes the photo with Base64.DEFAULT.
                String foto = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);

                SharedPreferences prefs = getSharedPreferences("preferencias", MODE_PRIVATE);
                webserviceUser w = new webserviceUser(getApplicationContext(), this);
                w.UpdateFoto(prefs.getString("id_usuario", ""), foto);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
