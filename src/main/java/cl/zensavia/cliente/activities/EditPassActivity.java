/*
 * Lets the user change the password from three fields (old, new, repeated new), which must all be
 * non-empty. Submit then checks in turn that the two new ones match and that the new one and the
 * old one each have at least 6 characters. Only then does it call UpdatePass with the user id kept
 * in shared preferences, and each failed check shows a Toast instead. onCreate must run initFields
 * before initValidationForm and initCallbacks, since both use the fields it finds.
 */
package cl.zensavia.cliente.activities;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cl.zensavia.cliente.R;
import cl.zensavia.cliente.validation.Field;
import cl.zensavia.cliente.validation.Form;
import cl.zensavia.cliente.validation.NotEmpty;
import cl.zensavia.cliente.ws.webserviceUser;

public class EditPassActivity extends AppCompatActivity {

    private EditText mPass1;
    private EditText mPass2;
    private EditText mPassold;

    private Button   mSubmit;

    private Form mForm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_pass);

        // setStatusBarColor exists only from API 21, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.rgb(52, 56, 62));
        }

        setTitle("Editar Password");
        initFields();
        initValidationForm();
        initCallbacks();
    }


    private void initFields() {
        mPassold        = (EditText) findViewById(R.id.passold);
        mPass1      = (EditText) findViewById(R.id.pass1);
        mPass2      = (EditText) findViewById(R.id.pass2);

        mSubmit         = (Button) findViewById(R.id.submit);

        mPassold.setGravity(Gravity.CENTER);
        mPass1.setGravity(Gravity.CENTER);
        mPass2.setGravity(Gravity.CENTER);
    }

    private void initValidationForm() {
        mForm = new Form(this);
        mForm.addField(Field.using(mPassold).validate(NotEmpty.build(this)));
        mForm.addField(Field.using(mPass1).validate(NotEmpty.build(this)));
        mForm.addField(Field.using(mPass2).validate(NotEmpty.build(this)));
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
        // If any field is empty nothing below runs and no Toast from this method is shown.
        if(mForm.isValid()) {

            if(mPass1.getText().toString().equals(mPass2.getText().toString())) {
               // length > 5 means at least 6 characters: "abc123" passes, "abc12" fails.
               if( mPass1.getText().toString().length() > 5) {
                   if( mPassold.getText().toString().length() > 5) {


                       // The user id is read from the same "preferencias" file other screens use;
                       // an empty string is sent if it is missing.
                       SharedPreferences prefs = getSharedPreferences(
                               "preferencias", MODE_PRIVATE);

                       webserviceUser w = new webserviceUser(getApplicationContext(), this);
                       // Argument order is new password, old password, user id.
                       w.UpdatePass(mPass1.getText().toString(), mPassold.getText().toString(),prefs.getString("id_usuario", ""));
                   }else{
                       // The old password gets the same length message as the new one, so the
                       // Toast does not say which field is short.
                       Toast.makeText(getApplicationContext(),
                               "La password debe tener al menos 6 caracteres", Toast.LENGTH_LONG).show();
                   }
               }else{
                   Toast.makeText(getApplicationContext(),
                           "La password debe tener al menos 6 caracteres", Toast.LENGTH_LONG).show();
               }
            }else{
                Toast.makeText(getApplicationContext(),
                        "Password distintas", Toast.LENGTH_LONG).show();
            }



        }
    }




}
