/*
 * Drives the booking flow against the stub server. MainActivity's map picks a start and an end,
 * and ReservaActivity is opened with them as lat1/lon1/lat2/lon2 extras. Its reserve and quote
 * buttons are clicked while the test reads toasts, started intents and the zensaViaDB rows that
 * result. Each test starts with a logged-in rider 1 and fine-location permission, and the default
 * time zone is shifted in setUp and restored in restoreZone. The helpers open screens and switch
 * tabs; started() pops the next started intent, so each call consumes one.
 */
package cl.zensavia.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cl.zensavia.cliente.activities.CotizarActivity;
import cl.zensavia.cliente.activities.MainActivity;
import cl.zensavia.cliente.activities.ReservaActivity;
import cl.zensavia.cliente.database.zensaViaDB;
import cl.zensavia.cliente.fragments.MapFragment;
import cl.zensavia.cliente.models.Reserva;
import cl.zensavia.cliente.utils.Config;
import cl.zensavia.cliente.ws.webserviceReservas;

import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

public class BookingTest extends AppTestBase {

    /**
     * A's latitude is below -33.43 and B's is above it, so under Geo the start gets a street line
     * and the end only a locality.
     */
    private static final String[] A = {"-33.44", "-70.65"}, B = {"-33.42", "-70.61"};
    private Application app;
    /**
     * Holds the default zone as it was before setUp changed it.
     */
    private TimeZone zone;

    /** The geocoder's answer: a street south of -33.43, only a locality north of it. */
    @Implements(Geocoder.class)
    public static class Geo {
        /**
         * Replaces Geocoder.getFromLocation only in tests that name Geo in their Config; the
         * others get no address at all.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address a = new Address(Locale.US);
            a.setLocality("Providencia");
            if (lat < -33.43) a.setAddressLine(0, "Alameda 100");
            return Collections.singletonList(a);
        }
    }

    // The phone's zone is set so that its clock reads 12:xx, away from midnight.
    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        // The offset is 12 minus the UTC hour, e.g. at 20:xx UTC it is GMT-8 and the local clock
        // reads 12:xx. The offset runs from +12 to -11, so today's date plus a time up to about an
        // hour away never crosses midnight.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        // Session keys under which the screens act for a logged-in rider 1.
        prefs().edit()
                .putString("login_usuario", "1").putString("id_usuario", "1").commit();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void pickStartAndEndOnMap() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A long click on the map sets the start; the autocomplete selection sets the end.
        map(m).longClick(new LatLng(-33.44, -70.65));
        ((PlaceAutocompleteFragment) m.getFragmentManager().findFragmentById(R.id.places))
                .selectPlace(() -> new LatLng(-33.42, -70.61));
        continuar(m).performClick();
        // started() lists the extras as lat1 lat2 lon1 lon2, so the two latitudes come first.
        assertEquals("ReservaActivity -33.44 -33.42 -70.65 -70.61", started());
    }

    @Test
    public void ownPositionAndDraggedMarkers() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        GoogleMap map = map(m);
        // There is no location fix yet, so continuing is refused with a toast.
        continuar(m).performClick();
        assertEquals("No es posible encontrar tu posición. Porfavor modifica tus permisos en configuración",
                ShadowToast.getTextOfLatestToast());
        Location l = new Location("network");
        l.setLatitude(-33.44);
        l.setLongitude(-70.65);
        l.setTime(System.currentTimeMillis());
        // Delivers a fix through the LocationManager shadow; idle(0) lets the app's listener
        // handle it.
        shadowOf((LocationManager) m.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        idle(0);
        // With a fix, continuing places one marker at the rider's position and centres the camera
        // there.
        continuar(m).performClick();
        assertEquals(1, map.getMarkers().size());
        assertEquals(-70.65, map.getCameraTarget().longitude, 0);
        // A start without an end is refused.
        continuar(m).performClick();
        assertEquals("Indica el fin del viaje", ShadowToast.getTextOfLatestToast());
        map.longClick(new LatLng(-33.42, -70.61));
        // Dragging moves each marker, and the intent then carries the dragged positions, not the
        // clicked ones.
        map.dragMarker(map.getMarkers().get(0), new LatLng(-33.45, -70.66));
        map.dragMarker(map.getMarkers().get(1), new LatLng(-33.41, -70.6));
        continuar(m).performClick();
        assertEquals("ReservaActivity -33.45 -33.41 -70.66 -70.6", started());
    }

    @Test
    public void locationUpdatesEndWithTheScreen() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLocationManager l = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Setup registers exactly one location listener, and destroying the activity removes it.
        assertEquals(1, l.getLocationUpdateListeners().size());
        c.pause().stop().destroy();
        assertEquals(0, l.getLocationUpdateListeners().size());
    }

    @Test
    @org.robolectric.annotation.Config(shadows = Geo.class)
    public void bookNow() {
        ReservaActivity r = open(A, B);
        // Read before the click, because the stored reservation's fecha must be today's date plus
        // this shown time.
        String hora = text(r, R.id.hora_textview);
        assertEquals("Reserva Completada. En algunos minutos recibirás una notificación de que tu chofer ha sido asignado.",
                click(r, R.id.reservar, 0));
        // The server's first reservation gets id 1. Its origin is Geo's street for A, its
        // destination only the locality for B, and its type is 0 from spinner position 0.
        Reserva s = new zensaViaDB(app).getReserva(1);
        assertEquals("Alameda 100|Providencia|0|" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " " + hora,
                s.getDireccion_origen() + "|" + s.getDireccion_destino() + "|" + s.getTipo_auto() + "|" + s.getFecha());
        // An immediate booking closes the screen and returns to MainActivity.
        assertTrue(r.isFinishing());
        assertEquals("MainActivity", started());
    }

    @Test
    public void quote() {
        // Quoting shows no toast and starts CotizarActivity, which is then built from that intent
        // to check its formatted fields.
        assertNull(click(open(A, B), R.id.cotizar, 0));
        Intent i = shadowOf(app).getNextStartedActivity();
        Activity c = Robolectric.buildActivity(CotizarActivity.class, i).setup().get();
        assertEquals(CotizarActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(text(c, R.id.tiempo_llegada).matches("\\d+ min"));
        assertTrue(text(c, R.id.tiempo_viaje).matches("\\d+ min"));
        assertTrue(text(c, R.id.km_viaje).matches("\\d+\\.\\d km"));
        assertTrue(text(c, R.id.tarifa_perfil).matches("\\$\\d+"));
    }

    @Test
    @org.robolectric.annotation.Config(shadows = Geo.class)
    public void upcomingReservationAndCancel() {
        ReservaActivity r = open(A, B);
        Calendar later = Calendar.getInstance();
        // Thirty minutes ahead is inside the window ValidateFecha allows, so this becomes an
        // upcoming reservation.
        later.add(Calendar.MINUTE, 30);
        r.findViewById(R.id.button_hora).performClick();
        TimePickerDialog d = (TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        d.updateTime(later.get(Calendar.HOUR_OF_DAY), later.get(Calendar.MINUTE));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Spinner position 1 shows as EJECUTIVO in the list row.
        assertEquals("Reserva Realizada. Ver en PRÓXIMOS.", click(r, R.id.reservar, 1));
        ListView list = proximos(Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get());
        View row = list.getAdapter().getView(0, null, list);
        // substring(11) drops the yyyy-MM-dd part and its space, leaving the time to compare with
        // the shown hora.
        assertEquals("EJECUTIVO Alameda 100 Providencia " + text(r, R.id.hora_textview), text(row, R.id.item_auto) + " "
                + text(row, R.id.item_direcciono) + " " + text(row, R.id.item_direcciond) + " " + text(row, R.id.item_fecha).substring(11));
        // A long press and OK cancels the reservation on the server, and the local row goes too.
        longPressOk(list);
        assertEquals("Reserva Cancelada", ShadowToast.getTextOfLatestToast());
        assertNull(new zensaViaDB(app).getReserva(1));
    }

    @Test
    public void hourWindowAndAddressNotFound() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        // Offsets of -330, 0 and 3630 seconds are accepted and -390 and 3690 are refused. The
        // window therefore opens between 5.5 and 6.5 minutes before now and closes just over an
        // hour after.
        for (int s : new int[] {-330, 0, 3630}) assertTrue(Config.ValidateFecha(f.format(new Date(now + s * 1000L))));
        for (int s : new int[] {-390, 3690}) assertFalse(Config.ValidateFecha(f.format(new Date(now + s * 1000L))));
        // Text that does not fit the pattern is refused rather than thrown on.
        assertFalse(Config.ValidateFecha("hoy 12:00"));
        ReservaActivity r = open(A, B);
        String none = app.getString(R.string.no_address_found);
        // Without the Geo shadow both lookups give no address, so each field shows
        // no_address_found.
        assertEquals(none + none, text(r, R.id.direccion_origen_textview) + text(r, R.id.direccion_destino_textview));
        ((TextView) r.findViewById(R.id.hora_textview)).setText(f.format(new Date(now + 7200000)).substring(11));
        assertEquals("Coloque una hora válida. Recuerda que máximo puedes reservar con una hora de anticipación",
                click(r, R.id.reservar, 0));
        assertFalse(r.isFinishing());
        // GetReservas gives null, not an empty list, when nothing is stored.
        assertNull(new zensaViaDB(app).GetReservas());
    }

    @Test
    public void bookingRefusals() {
        prefs().edit().putString("id_usuario", "99").commit();
        // The server refuses the unknown rider id 99.
        assertEquals("Error al realizar la reserva. Vuelta a intentar", click(open(A, B), R.id.reservar, 0));
        prefs().edit().putString("id_usuario", "1").commit();
        // The start equals the end, so the trip is refused.
        assertEquals("No se puede realizar este viaje. Vuelva a intentar ", click(open(A, A), R.id.reservar, 0));
        // The first type 1 booking succeeds; its toast is kept to compare with later successes.
        String done = click(open(A, B), R.id.reservar, 1);
        ReservaActivity r = open(A, B);
        // A second type 1 booking is refused for lack of that type, and the screen stays open.
        assertEquals("No hay taxis disponibles de este tipo. Eliga otro ", click(r, R.id.reservar, 1));
        assertFalse(r.isFinishing());
        assertEquals(done, click(open(A, B), R.id.reservar, 0));
        assertEquals(done, click(open(A, B), R.id.reservar, 0));
        // Two type 0 bookings succeed and the third is refused, so three reservations are stored
        // in all.
        assertEquals("No hay taxis disponibles. Vuelta a intentar", click(open(A, B), R.id.reservar, 0));
        assertEquals(3, new zensaViaDB(app).GetReservas().size());
    }

    @Test
    public void quoteRefusals() {
        click(open(A, B), R.id.reservar, 1);
        // Drops the MainActivity intent left by the booking, so the last check sees only what the
        // quotes start.
        shadowOf(app).clearNextStartedActivities();
        // Once the type 1 car is booked, quoting that type is refused.
        assertEquals("No se puede cotizar en estos minutos. Vuelva a intentar", click(open(A, B), R.id.cotizar, 1));
        ReservaActivity r = open(A, B);
        // With "x" as the first coordinate the call fails; the error toast appears and no quote
        // screen opens.
        new webserviceReservas(app, r).Cotizar("x", B[0], A[1], B[1], 0, 1, "0");
        idle(0);
        assertEquals("Error al realizar la cotizacion. Vuelta a intentar", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void cancelRefused() {
        // This row is stored locally without a server booking; the server refuses to cancel it and
        // the row stays.
        new zensaViaDB(app).AddReserva(new Reserva(7, "Alameda 100", "Providencia", "0", "1", "0", "2024-01-01 10:00:00"));
        ListView list = proximos(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Type "0" shows as ESTANDAR.
        assertEquals("ESTANDAR", text(list.getAdapter().getView(0, null, list), R.id.item_auto));
        longPressOk(list);
        assertEquals("Error al Cancelar. Vuelva a intentar", ShadowToast.getTextOfLatestToast());
        assertEquals(7, new zensaViaDB(app).getReserva(7).getId_reserva());
    }

    private static GoogleMap map(MainActivity m) {
        // The array lets the lambda hand the map out; getMapAsync must call back before returning
        // here, otherwise null is returned.
        GoogleMap[] g = new GoogleMap[1];
        ((SupportMapFragment) m.getSupportFragmentManager().findFragmentByTag("VIAJE").getChildFragmentManager()
                .findFragmentById(R.id.map)).getMapAsync(x -> g[0] = x);
        return g[0];
    }

    private static View continuar(MainActivity m) {
        // The continue button lives inside the fragment tagged VIAJE.
        return ((MapFragment) m.getSupportFragmentManager().findFragmentByTag("VIAJE")).getView().findViewById(R.id.continuar);
    }

    /** The next started activity's simple name and its lat1 lat2 lon1 lon2 extras, if any. */
    private String started() {
        Intent i = shadowOf(app).getNextStartedActivity();
        // Keeps only what follows the last dot of the class name.
        String s = i.getComponent().getShortClassName().replaceAll(".*\\.", "");
        // Extras are appended only when present, so a plain MainActivity intent gives just its
        // name.
        for (String k : new String[] {"lat1", "lat2", "lon1", "lon2"}) if (i.hasExtra(k)) s += " " + i.getStringExtra(k);
        return s;
    }

    private ReservaActivity open(String[] start, String[] end) {
        Intent i = new Intent(app, ReservaActivity.class).putExtra("lat1", start[0]).putExtra("lon1", start[1])
                .putExtra("lat2", end[0]).putExtra("lon2", end[1]);
        ReservaActivity r = Robolectric.buildActivity(ReservaActivity.class, i).setup().get();
        // Runs the posted results of the work started at setup, such as the address lookups,
        // before the test reads the screen.
        idle(0);
        return r;
    }

    /** Picks the vehicle type, clicks the button and gives the toast that follows (null for none). */
    private static String click(ReservaActivity r, int button, int tipo) {
        // Clears the last toast so that null means this click showed none.
        ShadowToast.reset();
        ((Spinner) r.findViewById(R.id.tipo_auto)).setSelection(tipo);
        r.findViewById(button).performClick();
        idle(0);
        return ShadowToast.getTextOfLatestToast();
    }

    private static ListView proximos(MainActivity m) {
        ((FragmentTabHost) m.findViewById(android.R.id.tabhost)).setCurrentTabByTag("PRÓXIMOS");
        // Commits the tab change now so the fragment's view exists.
        m.getSupportFragmentManager().executePendingTransactions();
        return m.getSupportFragmentManager().findFragmentByTag("PRÓXIMOS").getView().findViewById(R.id.list_Reservas);
    }

    private static void longPressOk(ListView list) {
        // Calls the listener directly, with no row view, for position 0.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        confirm();
    }
}
