package cl.zensavia.cliente;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import cl.zensavia.cliente.ws.webserviceUser;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Gets the push token, keeps it as "google_code" in the preferences and sends it to the web
 * service for the stored user. Started by LoginUserA and InsertUserA.
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences prefs = getSharedPreferences("preferencias", MODE_PRIVATE);
        try {
            String token = InstanceID.getInstance(this).getToken(getPackageName(), "GCM");

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("google_code", token);
            editor.commit();

            // changeGoogleCode's task uses neither the context nor the activity.
            webserviceUser w = new webserviceUser(getApplicationContext(), null);
            w.changeGoogleCode(prefs.getString("id_usuario", ""), token);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
