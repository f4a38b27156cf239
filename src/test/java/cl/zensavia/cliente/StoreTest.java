/*
 * Exercises zensaViaDB directly on Robolectric's SQLite. It covers trip history filtering and
 * order, the insert-or-overwrite behaviour of the Update methods, and the lookups that follow a
 * trip's state. Each test gets a fresh application and so an empty database. The @After check
 * fails the test if any cursor was left unclosed.
 */
package cl.zensavia.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cl.zensavia.cliente.database.zensaViaDB;
import cl.zensavia.cliente.models.Auto;
import cl.zensavia.cliente.models.Conductor;
import cl.zensavia.cliente.models.Reserva;
import cl.zensavia.cliente.models.Viaje;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * Built per test instance, from that test's application.
     */
    private final zensaViaDB db = new zensaViaDB(RuntimeEnvironment.getApplication());

    /**
     * Driver "1", addresses "O"+id and "D"+id, and a fixed fare, time and date; only the id and
     * estado vary.
     */
    private static Viaje viaje(int id, String estado) {
        return new Viaje(id, "1", "O" + id, "D" + id, "1000", "10", "2024-01-01 10:00:00", estado);
    }

    /** Every lookup closes its cursor: none is left open after a test. */
    @After
    public void noCursorLeftOpen() {
        // CloseGuard records an error when a cursor is collected unclosed; an empty error list
        // prints as [].
        assertEquals("[]", ShadowCloseGuard.getErrors().toString());
    }

    @Test
    public void getViajesKeepsFinishedNewestFirstAtMostFifty() {
        // An empty table gives null, not an empty list.
        assertNull(db.GetViajes());
        db.AddViaje(viaje(1, "0"));
        db.AddViaje(viaje(2, "1"));
        // Trips in states 0 and 1 are not returned, so the result is still null.
        assertNull(db.GetViajes());
        for (int id = 3; id <= 54; id++) {
            db.AddViaje(viaje(id, "2"));
        }
        List<Viaje> list = db.GetViajes();
        // Fifty-two trips in state 2 (ids 3 to 54) are stored and 50 come back, newest id first.
        // Ids 3 and 4 are left out, so the last one is 5.
        assertEquals(50, list.size());
        assertEquals(54, list.get(0).getId());
        assertEquals(53, list.get(1).getId());
        assertEquals(5, list.get(49).getId());
    }

    @Test
    public void updatesInsertThenOverwrite() {
        assertNull(db.GetConductores());
        assertNull(db.GetReservas());
        db.UpdateConductor(new Conductor(1, "Pedro", "Munoz", "1"));
        // A second call with the same id replaces every field of the first.
        db.UpdateConductor(new Conductor(1, "Pablo", "Mena", "2"));
        Conductor c = db.getConductor(1);
        assertEquals("Pablo Mena 2", c.getNombres() + " " + c.getApellidos() + " " + c.getTelefono());
        db.UpdateAuto(new Auto(1, "0", "Kia", "Rio", "AA-1"));
        db.UpdateAuto(new Auto(1, "1", "Fiat", "Uno", "BB-2"));
        Auto a = db.getAuto(1);
        assertEquals("1 Fiat Uno BB-2", a.getTipo() + " " + a.getMarca() + " " + a.getModelo() + " " + a.getPatente());
        db.UpdateReserva(new Reserva(4, "A", "B", "0", "1", "0", "2024-01-01 10:00:00"));
        db.UpdateReserva(new Reserva(4, "C", "D", "1", "3", "5", "2024-02-02 11:00:00"));
        Reserva r = db.getReserva(4);
        assertEquals("C D 1 3 5 2024-02-02 11:00:00", r.getDireccion_origen() + " " + r.getDireccion_destino() + " "
                + r.getTipo_auto() + " " + r.getPasajeros() + " " + r.getTiempo_espera() + " " + r.getFecha());
        db.UpdateViajes(viaje(7, "0"));
        db.UpdateViajes(new Viaje(7, "3", "X", "Y", "2500", "20", "2024-03-03 12:00:00", "2"));
        Viaje v = db.getViaje(7);
        assertEquals("3 X Y 2500 20 2024-03-03 12:00:00 2", v.getId_conductor() + " " + v.getDireccion_origen() + " "
                + v.getDireccion_destino() + " " + v.getTarifa() + " " + v.getTiempo() + " " + v.getFecha() + " " + v.getEstado());
        // Each table ends with one row, so the overwrites never added a second one.
        assertEquals(1, db.GetViajes().size());
        assertEquals(1, db.GetConductores().size());
        assertEquals(1, db.GetReservas().size());
    }

    @Test
    public void tripStateLookups() {
        assertFalse(db.empezoViaje("9"));
        // A missing trip gives the text "no".
        assertEquals("no", db.getIdConductorFromViaje("9"));
        db.AddViaje(new Viaje(9, "3", "O", "D", "1000", "10", "2024-01-01 10:00:00", "0"));
        // A new trip in state 0 has not started.
        assertFalse(db.empezoViaje("9"));
        assertEquals("3", db.getIdConductorFromViaje("9"));
        db.UpViajeLlego("9");
        // UpViajeLlego marks the trip started, and UpViajeTermino with a time and fare ends that.
        assertTrue(db.empezoViaje("9"));
        db.UpViajeTermino("9", "15", "4200");
        assertFalse(db.empezoViaje("9"));
        db.updateViaje("9", "Av. Uno 1;Av. Dos 2");
        Viaje v = db.getViaje(9);
        // updateViaje split its text at ';' into origin and destination and kept the driver.
        assertEquals("Av. Uno 1|Av. Dos 2|3", v.getDireccion_origen() + "|" + v.getDireccion_destino() + "|" + v.getId_conductor());
    }
}
