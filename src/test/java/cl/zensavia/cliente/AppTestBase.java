package cl.zensavia.cliente;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import soapstub.WebServiceStub;

/**
 * Starts a fresh web service stand-in on a free loopback port for each test and points the app's
 * SOAP calls at it; AsyncTasks run their background work at once, their results wait for idle().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected HttpServer server;

    @Before
    public void startService() throws Exception {
        server = WebServiceStub.start(0);
        System.setProperty("soap.url", "http://127.0.0.1:" + server.getAddress().getPort());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopService() {
        server.stop(0);
    }

    /** Runs what is due on the main thread, after the given delay in seconds. */
    protected static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
