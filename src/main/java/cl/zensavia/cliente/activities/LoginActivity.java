/*
 * Handles sign-in: the login button checks only that user and password are non-empty and passes
 * them to LoginUser; otherwise it vibrates and shows a Toast. The forgot button opens a recovery
 * page in the browser. The register button seeds shared preferences with placeholder values before
 * opening RegisterActivity.
 */
package cl.zensavia.cliente.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cl.zensavia.cliente.R;
import cl.zensavia.cliente.ws.webserviceUser;

public class LoginActivity extends AppCompatActivity {

	Button blogin;
	Button forgot;
    Button register;

	EditText user;
	EditText pass;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		user = (EditText) findViewById(R.id.edusuario);
		pass = (EditText) findViewById(R.id.edpassword);
		blogin = (Button) findViewById(R.id.Blogin);
        register = (Button) findViewById(R.id.register);
		forgot = (Button) findViewById(R.id.forgotpassw);
		setTitle("Iniciar Sesi\u00f3n");

        if (Build.VERSION.SDK_INT >= 21)
        {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.rgb(52, 56, 62));
        }

        user.requestFocus();
		
		blogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String usuario = user.getText().toString();
				String passw = pass.getText().toString();
				// Only emptiness is checked here; whether the credentials are right is left to
				// LoginUser.
				if (checklogindata(usuario,passw)) {
					webserviceUser w = new webserviceUser(getApplicationContext(),LoginActivity.this);
					w.LoginUser(usuario,passw);

				} else {
					err_login();
				}
			}
		});



        forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                String url = "http://www.company.example/recover.jsp";
                // ACTION_VIEW with an http URI lets the device's browser handle the recovery page.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });


        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The user id -1 and the other placeholder values are written before
                // RegisterActivity starts, replacing whatever a previous session left in the file.
                SharedPreferences.Editor editor = getSharedPreferences("preferencias",
                        MODE_PRIVATE).edit();
                editor.putString("id_usuario","-1");
                editor.putString("telefono_usuario", "00000000");
                editor.putString("login_usuario", "0");
                editor.putString("google_code", "nodevice");
                editor.putString("fecha_actualizacion","2010-10-10 00:00:00");
                // commit writes synchronously, so the values are stored before the next screen
                // reads them.
                editor.commit();

                Intent i = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.open_next, R.anim.close_main);

            }
        });


	}

	// error al ingresar datos de login
	public void err_login() {
		 // A 200 ms vibration goes with the Toast so the error is felt as well as seen.
		 Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		    vib.vibrate(200);

		Toast toast1 = Toast.makeText(getApplicationContext(),
				"Datos imcompletos", Toast.LENGTH_SHORT);
		toast1.show();
	}
	
	
	/**
	 * Returns false if either string is empty; whitespace counts as input, so "  " passes.
	 */
	public boolean checklogindata(String username,String password) {
		boolean check=true;
		
		if (username.equals("")) check = false;
		if (password.equals("")) check = false;
				
		return check;
		
	}

	
}
