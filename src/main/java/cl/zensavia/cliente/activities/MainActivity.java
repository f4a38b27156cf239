package cl.zensavia.cliente.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import cl.zensavia.cliente.R;
import cl.zensavia.cliente.fragments.EnCursoFragment;
import cl.zensavia.cliente.fragments.MapFragment;
import cl.zensavia.cliente.fragments.PerfilFragment;
import cl.zensavia.cliente.fragments.ReservasFragment;
import cl.zensavia.cliente.fragments.ViajesFragment;

/**
 * Launcher. A rider who is not logged in is sent to the login screen; otherwise the app's parts are
 * shown as tabs: the new trip (or the trip in progress), PRÓXIMOS, VIAJES and PERFIL.
 */
public class MainActivity extends AppCompatActivity {

    private FragmentTabHost mTabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = getSharedPreferences("preferencias", MODE_PRIVATE);

        // LoginUserA and InsertUserA write "1"; anything else means no session.
        if (!prefs.getString("login_usuario", "").equals("1")) {
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_main);

        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        // "nodata" (or nothing stored) means there is no trip in progress.
        String viaje = prefs.getString("viaje_encurso", "");
        if (viaje.equals("nodata") || viaje.equals("")) {
            mTabHost.addTab(mTabHost.newTabSpec("VIAJE").setIndicator("VIAJE"), MapFragment.class, null);
        } else {
            mTabHost.addTab(mTabHost.newTabSpec("VIAJE").setIndicator("EN CURSO"), EnCursoFragment.class, null);
        }
        mTabHost.addTab(mTabHost.newTabSpec("PRÓXIMOS").setIndicator("PRÓXIMOS"), ReservasFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("VIAJES").setIndicator("VIAJES"), ViajesFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("PERFIL").setIndicator("PERFIL"), PerfilFragment.class, null);
    }

    /**
     * MapFragment asks for the location permission through the activity, so the answer comes here
     * and is handed on to it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment f = getSupportFragmentManager().findFragmentByTag("VIAJE");
        if (f != null)
            f.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Item id 1 is the value onOptionsItemSelected matches.
        menu.add(1, 1, 1, "Notificaciones").setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                // NotificacionesActivity comes back by starting a new MainActivity, so this one
                // finishes.
                startActivity(new Intent(MainActivity.this, NotificacionesActivity.class));
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
