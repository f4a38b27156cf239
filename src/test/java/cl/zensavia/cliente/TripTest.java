/*
 * Covers what happens after a booking. Push messages handled by MyGcmListenerService update
 * zensaViaDB and the viaje_encurso preference, and post notifications whose intents open the trip,
 * information or rating screens. The notification list, trip-in-progress, history and profile
 * screens are checked against the stub server. Messages are underscore-separated with the type
 * first; some tests build them by hand, others get them from the server through bookNow(). The
 * server keeps state within a test, so soap() calls such as calificarConductor or reservar set up
 * what the screens load later.
 */
package cl.zensavia.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import cl.zensavia.cliente.activities.CalificarActivity;
import cl.zensavia.cliente.activities.EditActivity;
import cl.zensavia.cliente.activities.InformationActivity;
import cl.zensavia.cliente.activities.MainActivity;
import cl.zensavia.cliente.activities.NotificacionesActivity;
import cl.zensavia.cliente.activities.PerfilActivity;
import cl.zensavia.cliente.database.zensaViaDB;
import cl.zensavia.cliente.fragments.EnCursoFragment;
import cl.zensavia.cliente.models.Auto;
import cl.zensavia.cliente.models.Conductor;
import cl.zensavia.cliente.models.Reserva;
import cl.zensavia.cliente.models.Viaje;
import cl.zensavia.cliente.utils.RoundImage;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class TripTest extends AppTestBase {

    /**
     * Split at '_', index 1 is the driver id and 2 the car. Indexes 3 and 4 are the minutes shown
     * as arrival and trip time, 6 is the fare, 7 the trip id and 8 the reservation id. Tests
     * append the last field.
     */
    private static final String ACEPTADO = "viajeaceptado_1_1_3_10_4.5_3000_7_5_";
    private final Application app = RuntimeEnvironment.getApplication();
    private final zensaViaDB db = new zensaViaDB(app);

    /** Books a trip for now from car 1's spot, as rider 1; returns the data of the notification the server makes. */
    private String bookNow() throws IOException {
        // dia and hora are both taken from this one moment.
        LocalDateTime t = LocalDateTime.now();
        soap("reservar", "id_cliente", "1", "lat1", "-33.4372", "lat2", "-33.4489", "lon1", "-70.6506", "lon2", "-70.6693",
                "dir_origen", "Origen", "dir_destino", "Destino", "dia", t.format(DateTimeFormatter.ISO_LOCAL_DATE),
                "hora", t.format(DateTimeFormatter.ofPattern("HH:mm:ss")), "tipo_auto", "0", "pasajeros", "1", "tiempo_espera", "0");
        // The server's notification for that booking; its payload between <data> and </data> has
        // the same layout as ACEPTADO.
        String r = soap("enviar_notificaciones", "id_cliente", "1");
        // Adding 6 skips the "<data>" tag itself; an answer without that tag makes this fail.
        return r.substring(r.indexOf("<data>") + 6, r.indexOf("</data>"));
    }

    private void storeDriverAndCar() {
        // Driver 1 and car 1 are the ids the accepted-trip messages name, so the trip screens find
        // them.
        db.UpdateConductor(new Conductor(1, "Pedro", "Munoz", "956781234"));
        db.UpdateAuto(new Auto(1, "0", "Toyota", "Yaris", "GHTR-21"));
    }

    private Notification push(String message) throws Exception {
        // The message is URL-encoded into the extra, and create plus startCommand hand this one
        // intent to the service.
        Robolectric.buildService(MyGcmListenerService.class,
                new Intent().putExtra("message", URLEncoder.encode(message, "UTF-8"))).create().startCommand(0, 1);
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The newest notification is the last in the list.
        return all.get(all.size() - 1);
    }

    private static Intent opened(Notification n, Class<?> screen) {
        // Reads back the intent that the notification's PendingIntent would start.
        Intent i = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Delivers a viajeaceptado push for a stored reservation and opens its notification. */
    private PerfilActivity acceptedTrip(String data) throws Exception {
        String[] f = data.split("_");
        // f[8] is the reservation id; storing it first gives the push a reservation to turn into a
        // trip.
        db.AddReserva(new Reserva(Integer.parseInt(f[8]), "Origen", "Destino", "0", "1", "0", "2024-05-01 10:00:00"));
        return Robolectric.buildActivity(PerfilActivity.class, opened(push(data), PerfilActivity.class)).setup().get();
    }

    private static Intent next(Activity a, Class<?> screen) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    private MainActivity main(String tab) {
        // Sets the session and permission before the activity is built, so MainActivity opens for
        // logged-in rider 1.
        prefs().edit().putString("login_usuario", "1").putString("id_usuario", "1").commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) m.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tab);
        // Commits the tab switch; idle(0) then applies the tab's loaded results.
        m.getSupportFragmentManager().executePendingTransactions();
        idle(0);
        return m;
    }

    @Test
    public void pushAcceptedTurnsReservationIntoTrip() throws Exception {
        db.AddReserva(new Reserva(5, "Origen", "Destino", "0", "1", "0", "2024-05-01 10:00:00"));
        // The fields are driver 1, car 2, 3 and 10 minutes, fare 3000, trip 7 and reservation 5.
        Notification n = push("viajeaceptado_1_2_3_10_4.5_3000_7_5_no");
        assertEquals("Su viaje ha sido aceptado.", shadowOf(n).getContentText());
        Intent i = opened(n, PerfilActivity.class);
        assertEquals("7|1|2|3000", i.getStringExtra("id_viaje") + "|" + i.getStringExtra("id_conductor") + "|"
                + i.getStringExtra("id_auto") + "|" + i.getStringExtra("tarifa"));
        // The whole message is kept as viaje_encurso.
        assertEquals("viajeaceptado_1_2_3_10_4.5_3000_7_5_no", prefs().getString("viaje_encurso", ""));
        Viaje v = db.getViaje(7);
        // Trip 7 takes its addresses and date from reservation 5, its driver and fare from the
        // message, and its time from field 4, with state 0. The reservation is then deleted.
        assertEquals("1 Origen Destino 3000 10 2024-05-01 10:00:00 0", v.getId_conductor() + " " + v.getDireccion_origen() + " "
                + v.getDireccion_destino() + " " + v.getTarifa() + " " + v.getTiempo() + " " + v.getFecha() + " " + v.getEstado());
        assertNull(db.getReserva(5));
    }

    @Test
    public void pushTypesUpdateStoreAndPreferences() throws Exception {
        for (int id = 7; id <= 9; id++) {
            db.AddViaje(new Viaje(id, "1", "O", "D", "3000", "10", "2024-05-01 10:00:00", "0"));
        }
        db.AddReserva(new Reserva(5, "O", "D", "0", "1", "0", "2024-05-01 10:00:00"));
        prefs().edit().putString("viaje_encurso", ACEPTADO + "no").commit();
        // llegoauto marks the trip started and leaves viaje_encurso as it was.
        opened(push("llegoauto_7"), InformationActivity.class);
        assertTrue(db.empezoViaje("7"));
        assertEquals(ACEPTADO + "no", prefs().getString("viaje_encurso", ""));
        // viajecancelado and nollego delete their trip, and viajenotaxi deletes the reservation;
        // each resets viaje_encurso to nodata.
        opened(push("viajecancelado_8"), InformationActivity.class);
        assertNull(db.getViaje(8));
        assertEquals("nodata", prefs().getString("viaje_encurso", ""));
        prefs().edit().putString("viaje_encurso", ACEPTADO + "no").commit();
        opened(push("nollego_9"), InformationActivity.class);
        assertNull(db.getViaje(9));
        assertEquals("nodata", prefs().getString("viaje_encurso", ""));
        prefs().edit().putString("viaje_encurso", ACEPTADO + "no").commit();
        opened(push("viajenotaxi_5"), InformationActivity.class);
        assertNull(db.getReserva(5));
        assertEquals("nodata", prefs().getString("viaje_encurso", ""));
        // Trip 7 was touched only by llegoauto, so it is still stored.
        assertNotNull(db.getViaje(7));
    }

    @Test
    public void untappedPushLeavesNextNotificationItsOwnMessage() throws Exception {
        db.AddViaje(new Viaje(7, "1", "O", "D", "3000", "10", "2024-05-01 10:00:00", "0"));
        // This notification is never opened.
        push("llegoauto_7");
        Intent i = opened(push("nollego_7"), InformationActivity.class);
        // The second notification's intent carries its own message, not the first one's.
        assertTrue(i.getStringExtra("mensaje").startsWith("Usted no llego al punto de encuentro."));
    }

    @Test
    public void notificationsListLoadsAndTapOpensTrip() throws Exception {
        prefs().edit().putString("id_usuario", "1").commit();
        String data = bookNow();
        String[] f = data.split("_");
        // Stores the reservation the server's message names, so that tapping the notification can
        // turn it into a trip.
        db.AddReserva(new Reserva(Integer.parseInt(f[8]), "Origen", "Destino", "0", "1", "0", "2024-05-01 10:00:00"));
        NotificacionesActivity a = Robolectric.buildActivity(NotificacionesActivity.class).setup().get();
        idle(0);
        ListView list = a.findViewById(R.id.notificaciones_list);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(text(list.getAdapter().getView(0, null, list), R.id.nombre).startsWith("Su taxi ha sido asignado: Pedro Munoz"));
        // A tap opens the trip screen with f[7] as id_viaje, stores the message in viaje_encurso
        // and creates that trip locally.
        shadowOf(list).performItemClick(0);
        assertEquals(f[7], next(a, PerfilActivity.class).getStringExtra("id_viaje"));
        assertEquals(data, prefs().getString("viaje_encurso", ""));
        assertNotNull(db.getViaje(Integer.parseInt(f[7])));
    }

    @Test
    public void notificationLongPressRemovesAndMarksReadRefreshReloadsHomeGoesMain() throws Exception {
        prefs().edit().putString("id_usuario", "1").commit();
        bookNow();
        // Two bookings make two server notifications.
        bookNow();
        NotificacionesActivity a = Robolectric.buildActivity(NotificacionesActivity.class).setup().get();
        idle(0);
        ListView list = a.findViewById(R.id.notificaciones_list);
        assertEquals(2, list.getAdapter().getCount());
        for (int left = 1; left >= 0; left--) {
            // A long press and OK removes the first row at once.
            list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
            confirm();
            assertEquals(left, list.getAdapter().getCount());
            // Refreshing reloads from the server and the count stays the same, so a removed
            // notification is not returned again; noDataR shows only once the list is empty.
            refresh(a);
            idle(0);
            assertEquals(left == 0 ? View.VISIBLE : View.GONE, a.findViewById(R.id.noDataR).getVisibility());
            assertEquals(left, list.getAdapter().getCount());
        }
        // Menu item 1 returns to MainActivity and closes this screen.
        shadowOf(a).clickMenuItem(1);
        next(a, MainActivity.class);
        assertTrue(a.isFinishing());
    }

    @Test
    public void refreshKeepsTheShownListUntilTheAnswerIsShown() throws Exception {
        prefs().edit().putString("id_usuario", "1").commit();
        bookNow();
        NotificacionesActivity a = Robolectric.buildActivity(NotificacionesActivity.class).setup().get();
        idle(0);
        ListView list = a.findViewById(R.id.notificaciones_list);
        // A second notification now exists on the server, but the list still shows one.
        bookNow();
        refresh(a);
        // a layout pass of the shown list before the answer is shown
        list.layout(0, 0, list.getWidth(), list.getHeight() + 1);
        idle(0);
        // After idle the answer is applied and both notifications show.
        assertEquals(2, list.getAdapter().getCount());
    }

    private static void refresh(NotificacionesActivity a) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private field mListener with no getter, so
        // reflection reads it to call onRefresh as a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(a.findViewById(R.id.swipe_container))).onRefresh();
    }

    @Test
    public void tripInProgressShowsDriverCarFareAndCancels() throws Exception {
        // Sets driver 1's rating to 4.0 on the server, which the trip screen loads into its rating
        // bar.
        soap("calificarConductor", "id_conductor", "1", "calificacion", "4.0");
        String data = bookNow();
        String[] f = data.split("_");
        storeDriverAndCar();
        PerfilActivity a = acceptedTrip(data);
        idle(0);
        View v = a.getWindow().getDecorView();
        // The times and fare come from fields 3, 4 and 6 of the server's message; the name, car
        // and plate come from the stored rows.
        assertEquals("Conductor: Pedro Munoz|Vehiculo: Toyota , Yaris|Patente: GHTR-21|" + f[3] + " min|" + f[4] + " min|$" + f[6],
                text(v, R.id.nombre_perfil) + "|" + text(v, R.id.auto_marca) + "|" + text(v, R.id.auto_patente) + "|"
                        + text(v, R.id.tiempo_llegada) + "|" + text(v, R.id.tiempo_viaje) + "|" + text(v, R.id.tarifa_perfil));
        RatingBar bar = a.findViewById(R.id.rating_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(4.0f, bar.getRating(), 0.01f);
        // The driver photo is shown as a RoundImage drawable.
        assertTrue(((ImageView) a.findViewById(R.id.imageConductor)).getDrawable() instanceof RoundImage);
        a.findViewById(R.id.cancelar_viaje).performClick();
        // Confirming cancels the trip on the server, resets viaje_encurso and deletes the stored
        // trip.
        confirm();
        assertEquals("Viaje Cancelado", ShadowToast.getTextOfLatestToast());
        next(a, MainActivity.class);
        assertEquals("nodata", prefs().getString("viaje_encurso", ""));
        assertNull(db.getViaje(Integer.parseInt(f[7])));
    }

    @Test
    public void startedTripCannotBeCancelledAndCallDialsDriver() throws Exception {
        storeDriverAndCar();
        PerfilActivity a = acceptedTrip(ACEPTADO + "no");
        // With "no" as the last field, rating_text is visible.
        assertEquals(View.VISIBLE, a.findViewById(R.id.rating_text).getVisibility());
        // Once llegoauto marks the trip started, cancelling shows a toast and opens no dialog.
        push("llegoauto_7");
        a.findViewById(R.id.cancelar_viaje).performClick();
        assertEquals("Ya no puedes cancelar el Viaje", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Opens the dialer with the stored driver's phone number rather than placing the call.
        a.findViewById(R.id.llamar).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:956781234", dial.getAction() + " " + dial.getData());
    }

    @Test
    public void mainShowsTripInProgressTab() throws Exception {
        storeDriverAndCar();
        // State 1 plus a set viaje_encurso make the VIAJE tab an EnCursoFragment instead of the
        // map.
        db.AddViaje(new Viaje(7, "1", "O", "D", "3000", "10", "2024-05-01 10:00:00", "1"));
        prefs().edit().putString("viaje_encurso", ACEPTADO + "4.5").commit();
        MainActivity m = main("VIAJE");
        Fragment f = m.getSupportFragmentManager().findFragmentByTag("VIAJE");
        assertTrue(f instanceof EnCursoFragment);
        assertEquals("Conductor: Pedro Munoz|Patente: GHTR-21|$3000",
                text(f.getView(), R.id.nombre_perfil) + "|" + text(f.getView(), R.id.auto_patente) + "|" + text(f.getView(), R.id.tarifa_perfil));
        // The bar shows 4.5, a value this message carries.
        assertEquals(4.5f, ((RatingBar) f.getView().findViewById(R.id.rating_bar)).getRating(), 0.01f);
        // A trip in state 1 has already started, so cancelling is refused here too.
        f.getView().findViewById(R.id.cancelar_viaje).performClick();
        assertEquals("Ya no puedes cancelar el Viaje", ShadowToast.getTextOfLatestToast());
        f.getView().findViewById(R.id.llamar).performClick();
        assertEquals("tel:956781234", String.valueOf(shadowOf(m).getNextStartedActivity().getData()));
    }

    @Test
    public void tripEndShowsPriceRefreshesAddressesAndRates() throws Exception {
        db.AddViaje(new Viaje(1, "2", "?", "?", "5000", "10", "2024-02-20 18:30:00", "1"));
        prefs().edit().putString("viaje_encurso", ACEPTADO + "no").commit();
        // The fields are trip 1, time 14 and fare 5400; viaje_encurso resets to nodata.
        Intent i = opened(push("terminadoviaje_1_14_5400"), CalificarActivity.class);
        assertEquals("nodata", prefs().getString("viaje_encurso", ""));
        // The driver id comes from the stored trip 1, not from the message.
        assertEquals("2|1", i.getStringExtra("id_conductor") + "|" + i.getStringExtra("id_viaje"));
        CalificarActivity a = Robolectric.buildActivity(CalificarActivity.class, i).setup().get();
        idle(0);
        // The screen shows the message's fare followed by (CLP).
        assertEquals("$5400 (CLP)", text(a.getWindow().getDecorView(), R.id.mensaje_information));
        Viaje v = db.getViaje(1);
        // Loading the screen replaced the stored "?" addresses with the server's, and the trip
        // took the message's time and fare with state 2.
        assertEquals("Av. Providencia 1234|Costanera Center|5400|14|2", v.getDireccion_origen() + "|" + v.getDireccion_destino()
                + "|" + v.getTarifa() + "|" + v.getTiempo() + "|" + v.getEstado());
        ((RatingBar) a.findViewById(R.id.calificar_rating)).setRating(4);
        // Sends the rating of 4 to the server; the toast confirms it and MainActivity opens.
        a.findViewById(R.id.calificar_button).performClick();
        idle(0);
        assertEquals("Calificación enviada correctamente", ShadowToast.getTextOfLatestToast());
        next(a, MainActivity.class);
    }

    @Test
    public void historyListsFinishedTrips() {
        // Driver 2's row supplies the name shown for the trip's driver id.
        db.UpdateConductor(new Conductor(2, "Carla", "Diaz", "945673210"));
        db.AddViaje(new Viaje(1, "2", "Av. Providencia 1234", "Costanera Center", "5400", "14", "2024-02-20 18:30:00", "2"));
        MainActivity m = main("VIAJES");
        ListView list = m.findViewById(R.id.list_Viajes);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The row shows the fare with $, the driver's name with a period, the minutes with "min."
        // and the origin.
        assertEquals("$5400|Carla Diaz.|14 min.|Av. Providencia 1234", text(row, R.id.item_precio) + "|"
                + text(row, R.id.item_conductor) + "|" + text(row, R.id.item_tiempo) + "|" + text(row, R.id.item_direcciono));
    }

    @Test
    public void historyWithoutTripsShowsNoData() {
        // A trip in state 0 is not part of the history, so the empty view shows instead of the
        // list.
        db.AddViaje(new Viaje(1, "2", "O", "D", "5400", "14", "2024-02-20 18:30:00", "0"));
        MainActivity m = main("VIAJES");
        assertEquals(View.VISIBLE, m.findViewById(R.id.noDataT).getVisibility());
        assertEquals(View.GONE, m.findViewById(R.id.list_Viajes).getVisibility());
    }

    @Test
    public void profileShowsNameAndTripCountAndEdits() {
        MainActivity m = main("PERFIL");
        // The name comes upper-cased from the server's profile, and the trip count is followed by
        // VIAJES.
        assertEquals("ANA|1 VIAJES", text(m.getWindow().getDecorView(), R.id.nombrep) + "|" + text(m.getWindow().getDecorView(), R.id.viajesp));
        m.findViewById(R.id.editarp).performClick();
        // The edit screen receives the profile fields as extras.
        Intent i = next(m, EditActivity.class);
        assertEquals("Ana|Rojas|912345678|Av. Providencia 1234", i.getStringExtra("nombres") + "|" + i.getStringExtra("apellidos")
                + "|" + i.getStringExtra("telefono") + "|" + i.getStringExtra("direccion"));
    }

    @Test
    public void profileAnswerWithNoRecordOrAfterTheScreenCloses() throws IOException {
        // A server that answers every request with an empty getDataClienteResponse; soap.url is
        // then pointed at it instead of the base class's server.
        HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        empty.createContext("/", x -> {
            byte[] b = ("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                    + "<getDataClienteResponse/></s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        empty.start();
        System.setProperty("soap.url", "http://127.0.0.1:" + empty.getAddress().getPort());
        try {
            // An answer with no record closes MainActivity with an error toast.
            assertTrue(main("PERFIL").isFinishing());
            assertEquals("Ha ocurrido un problema. Vuelva a intentar.", ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
            ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
            ((FragmentTabHost) c.get().findViewById(android.R.id.tabhost)).setCurrentTabByTag("PERFIL");
            c.get().getSupportFragmentManager().executePendingTransactions();
            // The activity is destroyed before idle(0) runs the posted answer, so the late answer
            // shows nothing.
            c.pause().stop().destroy();
            idle(0);
            assertNull(ShadowToast.getTextOfLatestToast());
        } finally {
            // The base class stops its own server, and the next test's setup resets soap.url.
            empty.stop(0);
        }
    }
}
