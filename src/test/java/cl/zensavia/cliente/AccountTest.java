package cl.zensavia.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import cl.zensavia.cliente.activities.EditActivity;
import cl.zensavia.cliente.activities.EditPassActivity;
import cl.zensavia.cliente.activities.InformationActivity;
import cl.zensavia.cliente.activities.LoginActivity;
import cl.zensavia.cliente.activities.MainActivity;
import cl.zensavia.cliente.activities.RegisterActivity;
import cl.zensavia.cliente.database.zensaViaDB;
import cl.zensavia.cliente.models.Viaje;
import cl.zensavia.cliente.validation.IsEmail;
import cl.zensavia.cliente.validation.IsJustL;
import cl.zensavia.cliente.validation.IsJustLN;
import cl.zensavia.cliente.validation.NotEmpty;
import cl.zensavia.cliente.validation.Validation;

import com.google.android.gms.iid.InstanceID;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

    private static final int[] FORM = {R.id.name, R.id.apellidos, R.id.telefono, R.id.direccion, R.id.email, R.id.password,
            R.id.password2};
    private static final String[] OK = {"Marta", "Pérez", "911112222", "Los Leones 456", "marta@example.com", "marta123",
            "marta123"};

    private HttpServer proxy;

    @After
    public void stopProxy() {
        if (proxy != null) {
            proxy.stop(0);
        }
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String error(Activity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    private static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null || i.getComponent() == null ? null : i.getComponent().getClassName();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static LoginActivity login(String user, String pass) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.edusuario, user);
        type(a, R.id.edpassword, pass);
        a.findViewById(R.id.Blogin).performClick();
        idle(0);
        return a;
    }

    /** Submits the register form filled with OK, field (an index of FORM; -1 for none) holding value. */
    private static RegisterActivity register(int field, String value) {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        for (int i = 0; i < FORM.length; i++) {
            type(a, FORM[i], i == field ? value : OK[i]);
        }
        a.findViewById(R.id.submit).performClick();
        idle(0);
        return a;
    }

    private static EditPassActivity editPass(String old, String pass1, String pass2) {
        prefs().edit().putString("id_usuario", "1").commit();
        EditPassActivity a = Robolectric.buildActivity(EditPassActivity.class).setup().get();
        type(a, R.id.passold, old);
        type(a, R.id.pass1, pass1);
        type(a, R.id.pass2, pass2);
        a.findViewById(R.id.submit).performClick();
        idle(0);
        return a;
    }

    /** The rider record the service keeps, read with getDataCliente. */
    private String cliente(String id) throws IOException {
        return soap("getDataCliente", "id_cliente", id);
    }

    /** Points the app at a loopback relay to the stand-in that keeps each request it passes on. */
    private List<String> recordRequests() throws IOException {
        List<String> sent = new CopyOnWriteArrayList<>();
        String target = System.getProperty("soap.url");
        proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        proxy.createContext("/", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            sent.add(new String(body, StandardCharsets.UTF_8));
            HttpURLConnection c = (HttpURLConnection) new URL(target + ex.getRequestURI()).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
            byte[] answer;
            try (InputStream in = c.getInputStream()) {
                answer = in.readAllBytes();
            }
            ex.sendResponseHeaders(c.getResponseCode(), answer.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(answer);
            }
        });
        proxy.start();
        System.setProperty("soap.url", "http://127.0.0.1:" + proxy.getAddress().getPort());
        return sent;
    }

    // ---- each screen's main path ----

    @Test
    public void startSendsRiderNotLoggedInToLogin() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), started(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void logInStoresSessionSyncsAndOpensMain() {
        LoginActivity a = login("ana@example.com", "clave123");
        idle(3);
        assertEquals(MainActivity.class.getName(), started(a));
        assertEquals("1", prefs().getString("id_usuario", null));
        assertEquals("912345678", prefs().getString("telefono_usuario", null));
        assertEquals("1", prefs().getString("login_usuario", null));
        zensaViaDB db = new zensaViaDB(a);
        assertEquals("Pedro", db.getConductor(1).getNombres());
        assertEquals("E 200", db.getAuto(3).getModelo());
        List<Viaje> viajes = db.GetViajes();
        assertEquals(1, viajes.size());
        assertEquals("Costanera Center", viajes.get(0).getDireccion_destino());
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(a).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void forgotPasswordOpensRecoveryPage() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.findViewById(R.id.forgotpassw).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://www.company.example/recover.jsp", i.getDataString());
    }

    @Test
    public void registerLogsInAndOpensMain() throws IOException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register).performClick();
        assertEquals(RegisterActivity.class.getName(), started(login));
        RegisterActivity a = register(-1, null);
        assertEquals("Se ha creado correctamente su cuenta", toast());
        assertEquals(MainActivity.class.getName(), started(a));
        assertEquals("3", prefs().getString("id_usuario", null));
        assertEquals("1", prefs().getString("login_usuario", null));
        assertEquals("911112222", prefs().getString("telefono_usuario", null));
        assertTrue(cliente("3").contains("<nombres>Marta</nombres>"));
    }

    @Test
    public void pushTokenIsKeptAndSentForTheRider() throws IOException {
        List<String> sent = recordRequests();
        prefs().edit().putString("id_usuario", "1").commit();
        RegistrationIntentService s = Robolectric.buildService(RegistrationIntentService.class).create().get();
        s.onHandleIntent(new Intent(app(), RegistrationIntentService.class));
        idle(0);
        String token = InstanceID.getInstance(app()).getToken(app().getPackageName(), "GCM");
        assertEquals(token, prefs().getString("google_code", null));
        assertEquals(1, sent.size());
        assertTrue(sent.get(0), sent.get(0).contains("changeGoogleCodeCliente")
                && sent.get(0).contains(">1</id_cliente>") && sent.get(0).contains(">OSA" + token + "</googlecode>"));
    }

    @Test
    public void editProfileAndPhotoReachTheService() throws IOException {
        prefs().edit().putString("id_usuario", "1").commit();
        Intent extras = new Intent(app(), EditActivity.class).putExtra("nombres", "Ana").putExtra("apellidos", "Rojas")
                .putExtra("telefono", "912345678").putExtra("direccion", "Av Providencia 1234");
        EditActivity a = Robolectric.buildActivity(EditActivity.class, extras).setup().get();
        assertEquals("Rojas", ((EditText) a.findViewById(R.id.apellidos)).getText().toString());
        type(a, R.id.name, "Anita");
        type(a, R.id.telefono, "900000001");
        type(a, R.id.direccion, "Los Leones 99");
        a.findViewById(R.id.submit).performClick();
        idle(0);
        assertEquals("Usuario actualizado correctamente", toast());
        assertEquals(MainActivity.class.getName(), started(a));
        String c = cliente("1");
        assertTrue(c.contains("<nombres>Anita</nombres>") && c.contains("<direccion>Los Leones 99</direccion>")
                && c.contains("<telefono>900000001</telefono>") && c.contains("<foto>no</foto>"));

        EditActivity b = Robolectric.buildActivity(EditActivity.class, extras).setup().get();
        b.findViewById(R.id.foto).performClick();
        Intent pick = shadowOf(b).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri photo = Uri.parse("content://media/external/images/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(b.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(b).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        idle(0);
        assertEquals("Foto actualizada correctamente", toast());
        assertFalse(cliente("1").contains("<foto>no</foto>"));
    }

    @Test
    public void changePasswordThenLogInWithTheNewOne() {
        EditPassActivity a = editPass("clave123", "nueva123", "nueva123");
        assertEquals("Password actualizada correctamente", toast());
        assertEquals(MainActivity.class.getName(), started(a));
        LoginActivity b = login("ana@example.com", "nueva123");
        idle(3);
        assertEquals(MainActivity.class.getName(), started(b));
    }

    @Test
    public void informationShowsMessageAndGoesBackToMain() {
        Intent i = new Intent(app(), InformationActivity.class).putExtra("mensaje", "Su taxi va en camino");
        InformationActivity a = Robolectric.buildActivity(InformationActivity.class, i).setup().get();
        assertEquals("Su taxi va en camino", ((TextView) a.findViewById(R.id.mensaje_information)).getText().toString());
        a.findViewById(R.id.volver_informacion).performClick();
        assertEquals(MainActivity.class.getName(), started(a));
        assertTrue(a.isFinishing());
    }

    // ---- rules and refusals ----

    @Test
    public void loginNeedsBothFields() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(a.checklogindata("ana@example.com", "clave123"));
        assertTrue(a.checklogindata(" ", " "));
        assertFalse(a.checklogindata("", "clave123"));
        assertFalse(a.checklogindata("ana@example.com", ""));
        login("ana@example.com", "");
        assertEquals("Datos imcompletos", toast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void validations() {
        Context c = app();
        Validation l = IsJustL.build(c), ln = IsJustLN.build(c), ne = NotEmpty.build(c), em = IsEmail.build(c);
        assertTrue(l.isValid("José Ñuñez") && l.isValid(""));
        assertFalse(l.isValid("Ana2") || l.isValid("Ana-María"));
        assertTrue(ln.isValid("Los Leones 456 #12-B_") && ln.isValid(""));
        assertFalse(ln.isValid("Av. Providencia") || ln.isValid("Calle 5, depto 3"));
        assertTrue(ne.isValid(" "));
        assertFalse(ne.isValid(""));
        assertTrue(em.isValid("ana.rojas@example.cl"));
        assertFalse(em.isValid("ana@") || em.isValid("ana example.com") || em.isValid(""));
    }

    @Test
    public void registerFormRules() {
        int[][] cases = {{0, R.string.val_not_empty}, {0, R.string.val_not_letter_only}, {3, R.string.val_not_letter},
                {4, R.string.val_email}, {6, R.string.val_not_empty}};
        String[] bad = {"", "Marta2", "Av. Grecia", "marta@", ""};
        for (int i = 0; i < bad.length; i++) {
            RegisterActivity a = register(cases[i][0], bad[i]);
            assertEquals(bad[i], a.getString(cases[i][1]), error(a, FORM[cases[i][0]]));
        }
        RegisterActivity a = register(6, "marta124");
        assertEquals(a.getString(R.string.val_password), toast());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(started(a));
    }

    @Test
    public void loginRefusals() {
        login("nadie@example.com", "clave123");
        assertEquals("Usuario no existe", toast());
        login("ana@example.com", "clave124");
        assertEquals("Password incorrecta", toast());
        server.stop(0);
        LoginActivity a = login("ana@example.com", "clave123");
        assertEquals("Error de conexión", toast());
        idle(3);
        assertNull(started(a));
        assertNull(prefs().getString("login_usuario", null));
    }

    @Test
    public void registerRefusals() {
        RegisterActivity a = register(4, "ana@example.com");
        assertEquals("Email ya existente", toast());
        assertNull(started(a));
        RegisterActivity b = register(2, "   ");
        assertEquals("Error al crear el usuario", toast());
        assertNull(started(b));
        assertNull(prefs().getString("login_usuario", null));
    }

    @Test
    public void changePasswordRulesAndRefusal() {
        assertNull(started(editPass("clave123", "nueva123", "nueva124")));
        assertEquals("Password distintas", toast());
        assertNull(started(editPass("clave123", "abc12", "abc12")));
        assertEquals("La password debe tener al menos 6 caracteres", toast());
        ShadowToast.reset();
        assertNull(started(editPass("clave", "nueva123", "nueva123")));
        assertEquals("La password debe tener al menos 6 caracteres", toast());
        EditPassActivity a = editPass("", "nueva123", "nueva123");
        assertEquals(a.getString(R.string.val_not_empty), error(a, R.id.passold));
        assertNull(ShadowDialog.getLatestDialog());
        EditPassActivity b = editPass("clave124", "nueva123", "nueva123");
        assertEquals("Password incorrecta. Vuelta a intentar", toast());
        assertNull(started(b));
    }
}
