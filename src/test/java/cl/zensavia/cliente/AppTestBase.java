/*
 * Base for the Robolectric tests that talk to the app's web service. Before each test it starts a
 * WebServiceStub HTTP server on loopback, publishes its address in the soap.url system property,
 * and makes AsyncTask background work run on the calling thread; after each test it stops that
 * server. The helpers read preferences and views, answer dialogs and drain the main looper. soap()
 * lets a test call the server itself to set up the state the screens will later load.
 */
package cl.zensavia.cliente;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import soapstub.WebServiceStub;

/**
 * Starts a fresh web service stand-in on a free loopback port for each test and points the app's
 * SOAP calls at it; AsyncTasks run their background work at once, their results wait for idle().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Set fresh in startService for every test and stopped in stopService, so no server state
     * carries over between tests.
     */
    protected HttpServer server;

    @Before
    public void startService() throws Exception {
        server = WebServiceStub.start(0);
        // The actual port is read back from the server's address, and the property has to be in
        // place before any activity that makes a call is built.
        System.setProperty("soap.url", "http://127.0.0.1:" + server.getAddress().getPort());
        // With this executor doInBackground runs at once on the test thread, while onPostExecute
        // is still posted to the main looper, so a test sees an AsyncTask's result only after
        // idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopService() {
        // A delay of 0 closes the listener at once without waiting for exchanges in progress.
        server.stop(0);
    }

    /** Calls an operation of the stand-in directly; gives the answer's XML. */
    protected String soap(String op, String... kv) throws IOException {
        StringBuilder b = new StringBuilder("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><" + op + ">");
        // kv holds alternating element names and values, e.g. ("id_cliente", "1") becomes
        // <id_cliente>1</id_cliente> inside <op>; an odd count fails at kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) {
            b.append('<').append(kv[i]).append('>').append(kv[i + 1]).append("</").append(kv[i]).append('>');
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getAddress().getPort()).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(b.append("</").append(op).append("></s:Body></s:Envelope>").toString().getBytes(StandardCharsets.UTF_8));
        // The \A delimiter makes the whole response body one token, so next() returns all of it;
        // an empty body throws NoSuchElementException.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** The app's preferences, where the session and the trip in progress are kept. */
    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("preferencias", Context.MODE_PRIVATE);
    }

    /** The text of the TextView with that id in an activity or a view. */
    protected static String text(Object in, int id) {
        // An Activity searches its whole window; anything else is cast to View and searched below
        // it.
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** Clicks OK on the dialog shown last and runs what follows. */
    protected static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the click posted, such as the AsyncTask results it leads to.
        idle(0);
    }

    /** Runs what is due on the main thread, after the given delay in seconds. */
    protected static void idle(int seconds) {
        // idleFor advances the paused main looper's clock and runs every task due by then; 0 runs
        // only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
