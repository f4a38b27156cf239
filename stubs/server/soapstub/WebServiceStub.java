// Stand-in for the taxi service's SOAP web service, written from the app's calls (the clients in
// cl.zensavia.cliente.ws and the screens that call the service themselves). It keeps its state in
// memory, seeded from stubs/server/seed.txt, and computes every answer from that state and the
// request. Start from the repo root: java stubs/server/soapstub/WebServiceStub.java <port>
package soapstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * SOAP 1.1 over HTTP on 127.0.0.1. The operation is the local name of the Body's first element;
 * namespaces, SOAPAction and path are ignored. An answer is Envelope/Body/&lt;op&gt;Response with
 * one &lt;return&gt; per value: a text, or a record with one child per field in alphabetical order.
 */
public class WebServiceStub {
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String SEED = "stubs/server/seed.txt";
    static final DateTimeFormatter FECHA = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** A booking up to this many minutes ahead is served now, a later one is kept as a reservation. */
    static final long MINUTOS_AHORA = 5;
    /** City speed used for arrival and trip times. */
    static final double KM_POR_MINUTO = 0.5;

    static class Cliente { String id, email, pass, nombres, apellidos, telefono, direccion, rut, tipo, foto = "no", googlecode; }
    static class Conductor { String id, nombres, apellidos, telefono, cambio, foto; final List<Float> notas = new ArrayList<>(); }
    static class Auto { String id, tipo, marca, modelo, patente, idConductor, cambio; double lat, lon; }
    static class Reserva { String id, idCliente, origen, destino, fecha, tipo, pasajeros, espera, observaciones, telefono,
            estado; }
    static class Viaje { String id, idCliente, idConductor, idAuto, idReserva, origen, destino, fecha, tarifa, tiempo, estado; }
    static class Notificacion { String id, idCliente, mensaje, data, fecha; boolean leida; }

    final Map<String, Cliente> clientes = new LinkedHashMap<>();
    final Map<String, Conductor> conductores = new LinkedHashMap<>();
    final Map<String, Auto> autos = new LinkedHashMap<>();
    final Map<String, Reserva> reservas = new LinkedHashMap<>();
    final Map<String, Viaje> viajes = new LinkedHashMap<>();
    final Map<String, Notificacion> notificaciones = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
        System.out.println("web service stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts a server with fresh state from the seed file; port 0 takes a free port. */
    public static HttpServer start(int port) throws IOException {
        final WebServiceStub stub = new WebServiceStub();
        stub.load(SEED);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", stub::handle);
        server.start();
        return server;
    }

    synchronized void load(String file) throws IOException {
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            if (f[0].equals("cliente")) {
                Cliente c = new Cliente();
                c.id = f[1]; c.email = f[2]; c.pass = sha1(f[3]); c.nombres = f[4]; c.apellidos = f[5];
                c.telefono = f[6]; c.direccion = f[7]; c.rut = f[8]; c.tipo = "0";
                clientes.put(c.id, c);
            } else if (f[0].equals("conductor")) {
                Conductor c = new Conductor();
                c.id = f[1]; c.nombres = f[2]; c.apellidos = f[3]; c.telefono = f[4]; c.cambio = f[5];
                c.foto = f[6].isEmpty() ? "no" : f[6];
                conductores.put(c.id, c);
            } else if (f[0].equals("auto")) {
                Auto a = new Auto();
                a.id = f[1]; a.tipo = f[2]; a.marca = f[3]; a.modelo = f[4]; a.patente = f[5]; a.idConductor = f[6];
                a.lat = Double.parseDouble(f[7]); a.lon = Double.parseDouble(f[8]); a.cambio = f[9];
                autos.put(a.id, a);
            } else if (f[0].equals("viaje")) {
                Viaje v = new Viaje();
                v.id = f[1]; v.idCliente = f[2]; v.idConductor = f[3]; v.idAuto = f[4]; v.idReserva = "0";
                v.origen = f[5]; v.destino = f[6]; v.fecha = f[7]; v.tarifa = f[8]; v.tiempo = f[9]; v.estado = "terminado";
                viajes.put(v.id, v);
            } else {
                throw new IOException("unknown seed line: " + line);
            }
        }
    }

    // ---- HTTP and SOAP ----

    void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String xml;
        try (InputStream in = ex.getRequestBody()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder().parse(in).getDocumentElement();
            Element body = null;
            for (Element e : children(envelope)) {
                if ("Body".equals(e.getLocalName())) {
                    body = e;
                }
            }
            List<Element> ops = body == null ? Collections.<Element>emptyList() : children(body);
            if (ops.isEmpty()) {
                throw new IllegalArgumentException("no operation in the SOAP Body");
            }
            Element op = ops.get(0);
            Map<String, String> p = new HashMap<>();
            for (Element e : children(op)) {
                p.put(e.getLocalName(), e.getTextContent());
            }
            Object answer = call(op.getLocalName(), p);
            if (answer == null) {
                status = 500;
                xml = fault("soap:Client", "unknown operation " + op.getLocalName());
            } else {
                xml = response(op.getLocalName(), op.getNamespaceURI(), answer);
            }
        } catch (Exception e) {
            status = 500;
            xml = fault("soap:Client", String.valueOf(e.getMessage()));
        }
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The answer of an operation (a String or a list of records), or null for an unknown one. */
    Object call(String op, Map<String, String> p) {
        switch (op) {
            case "loginUser": return loginUser(p.get("email"), p.get("pass"));
            case "insertUser": return insertUser(p);
            case "updateCliente": case "changeFotoCliente": case "changeGoogleCodeCliente": case "updatePassCliente":
                return cambiarCliente(op, p);
            case "getDataCliente": return getDataCliente(p.get("id_cliente"));
            case "sentConductores": return sentConductores(p.get("fecha"));
            case "sentAutos": return sentAutos(p.get("fecha"));
            case "sentViajesCliente": return sentViajesCliente(p.get("id"));
            case "sentReservasCliente": return sentReservasCliente(p.get("id"));
            case "cotizar": return cotizar(p);
            case "reservar": return reservar(p);
            case "cancelar_r": return cancelarReserva(p.get("id_reserva"));
            case "cancelar_v": return cancelarViaje(p.get("id_viaje"));
            case "sentDataViaje": return sentDataViaje(p.get("id_viaje"));
            case "calificarConductor": return calificarConductor(p.get("id_conductor"), p.get("calificacion"));
            case "sentFotoConductor": return sentFotoConductor(p.get("id_conductor"));
            case "enviar_notificaciones": return enviarNotificaciones(p.get("id_cliente"));
            case "marcar_leida": return marcarLeida(p.get("id_notificacion"));
            default: return null;
        }
    }

    static String response(String op, String namespace, Object answer) {
        StringBuilder sb = new StringBuilder();
        String tag = namespace == null || namespace.isEmpty() ? op + "Response" : "ns:" + op + "Response";
        sb.append('<').append(tag);
        if (tag.startsWith("ns:")) {
            sb.append(" xmlns:ns=\"").append(escape(namespace)).append('"');
        }
        sb.append('>');
        if (answer instanceof String) {
            sb.append("<return>").append(escape((String) answer)).append("</return>");
        } else {
            for (Object o : (List<?>) answer) {
                sb.append("<return>");
                for (Map.Entry<?, ?> field : ((Map<?, ?>) o).entrySet()) {
                    String value = String.valueOf(field.getValue());
                    sb.append('<').append(field.getKey());
                    sb.append(value.isEmpty() ? "/>" : ">" + escape(value) + "</" + field.getKey() + ">");
                }
                sb.append("</return>");
            }
        }
        return envelope(sb.append("</").append(tag).append('>').toString());
    }

    static String fault(String code, String text) {
        return envelope("<soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + escape(text)
                + "</faultstring></soap:Fault>");
    }

    static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>" + body
                + "</soap:Body></soap:Envelope>";
    }

    static List<Element> children(Node parent) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("\r", "&#13;");
    }

    /** A record: a sorted map, so its fields go out in alphabetical order of their names. */
    static Map<String, String> record(String... namesAndValues) {
        Map<String, String> r = new TreeMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            r.put(namesAndValues[i], namesAndValues[i + 1] == null ? "" : namesAndValues[i + 1]);
        }
        return r;
    }

    // ---- riders ----

    synchronized String loginUser(String email, String pass) {
        Cliente c = clientePorEmail(email);
        if (c == null) {
            return "no";
        }
        return c.pass.equalsIgnoreCase(String.valueOf(pass)) ? c.id + "_" + c.telefono : "dis";
    }

    synchronized String insertUser(Map<String, String> p) {
        for (String name : new String[] {"name", "apellido", "telefono", "pass", "email"}) {
            if (p.get(name) == null || p.get(name).trim().isEmpty()) {
                return "err";
            }
        }
        if (clientePorEmail(p.get("email")) != null) {
            return "email";
        }
        Cliente c = new Cliente();
        c.id = nextId(clientes); c.email = p.get("email").trim(); c.pass = p.get("pass");
        c.nombres = p.get("name"); c.apellidos = p.get("apellido"); c.telefono = p.get("telefono");
        c.direccion = valor(p.get("direccion")); c.rut = valor(p.get("rut")); c.tipo = valor(p.get("tipo"));
        clientes.put(c.id, c);
        return c.id;
    }

    /** updateCliente, changeFotoCliente, changeGoogleCodeCliente and updatePassCliente. */
    synchronized String cambiarCliente(String op, Map<String, String> p) {
        Cliente c = clientes.get(p.get("id_cliente"));
        if (c == null) {
            return "err";
        }
        if (op.equals("updateCliente")) {
            c.nombres = valor(p.get("nombres")); c.apellidos = valor(p.get("apellidos"));
            c.telefono = valor(p.get("telefono")); c.direccion = valor(p.get("dir_particular"));
        } else if (op.equals("changeFotoCliente")) {
            c.foto = valor(p.get("foto")).isEmpty() ? "no" : p.get("foto");
        } else if (op.equals("changeGoogleCodeCliente")) {
            c.googlecode = valor(p.get("googlecode"));
        } else if (c.pass.equalsIgnoreCase(valor(p.get("pass_old")))) {
            c.pass = valor(p.get("pass_nuevo"));
        } else {
            return "error_pass";
        }
        return "ok";
    }

    synchronized List<Map<String, String>> getDataCliente(String id) {
        Cliente c = clientes.get(id);
        if (c == null) {
            return Collections.singletonList(record("apellidos", "no", "direccion", "no", "email", "no", "foto", "no",
                    "id", "no", "nombres", "no", "telefono", "no", "viajes", "no"));
        }
        long terminados = viajes.values().stream().filter(v -> v.idCliente.equals(c.id) && v.estado.equals("terminado")).count();
        return Collections.singletonList(record("apellidos", c.apellidos, "direccion", c.direccion, "email", c.email,
                "foto", c.foto, "id", c.id, "nombres", c.nombres, "telefono", c.telefono, "viajes", Long.toString(terminados)));
    }

    Cliente clientePorEmail(String email) {
        for (Cliente c : clientes.values()) {
            if (email != null && c.email.equalsIgnoreCase(email.trim())) {
                return c;
            }
        }
        return null;
    }

    // ---- drivers, cars, trips and reservations ----

    /** fecha comes as 'yyyy-MM-dd HH:mm:ss' in single quotes; empty means from the start. */
    static boolean cambiadoDespues(String cambio, String fecha) {
        String desde = fecha == null ? "" : fecha.replace("'", "").trim();
        return desde.isEmpty() || cambio.compareTo(desde) > 0;
    }

    synchronized List<Map<String, String>> sentConductores(String fecha) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Conductor c : conductores.values()) {
            if (cambiadoDespues(c.cambio, fecha)) {
                list.add(record("apellidos", c.apellidos, "id", c.id, "nombres", c.nombres, "telefono", c.telefono));
            }
        }
        return list;
    }

    synchronized List<Map<String, String>> sentAutos(String fecha) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Auto a : autos.values()) {
            if (cambiadoDespues(a.cambio, fecha)) {
                list.add(record("id", a.id, "marca", a.marca, "modelo", a.modelo, "patente", a.patente, "tipo", a.tipo));
            }
        }
        return list;
    }

    synchronized List<Map<String, String>> sentViajesCliente(String id) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Viaje v : viajes.values()) {
            if (v.idCliente.equals(id) && v.estado.equals("terminado")) {
                list.add(record("direccion_destino", v.destino, "direccion_origen", v.origen, "fecha", v.fecha,
                        "id", v.id, "id_conductor", v.idConductor, "tarifa", v.tarifa, "tiempo", v.tiempo));
            }
        }
        return list;
    }

    synchronized List<Map<String, String>> sentReservasCliente(String id) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Reserva r : reservas.values()) {
            if (r.idCliente.equals(id) && r.estado.equals("abierta")) {
                list.add(record("direccion_destino", r.destino, "direccion_origen", r.origen, "fecha", r.fecha,
                        "id", r.id, "pasajeros", r.pasajeros, "tiempo_espera", r.espera, "tipo_auto", r.tipo));
            }
        }
        return list;
    }

    /** The free car of that type (any type for null) nearest to the point, or null. */
    Auto autoLibre(String tipo, double lat, double lon) {
        Auto mejor = null;
        for (Auto a : autos.values()) {
            boolean ocupado = viajes.values().stream().anyMatch(v -> v.estado.equals("curso") && v.idAuto.equals(a.id));
            if (!ocupado && (tipo == null || a.tipo.equals(tipo))
                    && (mejor == null || km(a.lat, a.lon, lat, lon) < km(mejor.lat, mejor.lon, lat, lon))) {
                mejor = a;
            }
        }
        return mejor;
    }

    /** {tllegada, tviaje, km, tarifa} (n as from numeros): the car comes to point 1 and drives to point 2. */
    static String[] cotizacion(Auto a, double[] n) {
        double km = km(n[0], n[2], n[1], n[3]);
        long llegada = minutos(km(a.lat, a.lon, n[0], n[2]));
        long tarifa = Math.round((500 + 300 * n[4] + (700 + 300 * n[4]) * km + 100 * n[6]) / 10) * 10;
        return new String[] {Long.toString(llegada), Long.toString(minutos(km)),
                String.format(Locale.US, "%.1f", km), Long.toString(tarifa)};
    }

    static long minutos(double km) {
        return Math.max(1, (long) Math.ceil(km / KM_POR_MINUTO));
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** lat1, lat2, lon1, lon2, tipo_auto, pasajeros, tiempo_espera as numbers; throws on input that does not parse. */
    static double[] numeros(Map<String, String> p) {
        double[] n = new double[7];
        String[] names = {"lat1", "lat2", "lon1", "lon2", "tipo_auto", "pasajeros", "tiempo_espera"};
        for (int i = 0; i < n.length; i++) {
            n[i] = i < 4 ? Double.parseDouble(p.get(names[i]).trim()) : Integer.parseInt(p.get(names[i]).trim());
        }
        return n;
    }

    synchronized String cotizar(Map<String, String> p) {
        double[] n;
        try {
            n = numeros(p);
        } catch (RuntimeException e) {
            return "err";
        }
        Auto a = autoLibre(Integer.toString((int) n[4]), n[0], n[2]);
        return a == null ? "nocotiza" : String.join("-", cotizacion(a, n));
    }

    synchronized String reservar(Map<String, String> p) {
        double[] n;
        LocalDateTime cuando;
        try {
            n = numeros(p);
            cuando = LocalDateTime.parse(p.get("dia").trim() + " " + p.get("hora").trim(), FECHA);
        } catch (RuntimeException e) {
            return "err";
        }
        Cliente c = clientes.get(p.get("id_cliente"));
        if (c == null) {
            return "err";
        }
        if (km(n[0], n[2], n[1], n[3]) < 0.05) {
            return "noviaje";
        }
        Reserva r = new Reserva();
        r.idCliente = c.id; r.origen = valor(p.get("dir_origen")); r.destino = valor(p.get("dir_destino"));
        r.fecha = cuando.format(FECHA); r.tipo = Integer.toString((int) n[4]);
        r.pasajeros = Integer.toString((int) n[5]); r.espera = Integer.toString((int) n[6]);
        r.observaciones = valor(p.get("observaciones")); r.telefono = valor(p.get("telefono"));
        if (Duration.between(LocalDateTime.now(), cuando).toMinutes() > MINUTOS_AHORA) {
            r.id = nextId(reservas); r.estado = "abierta";
            reservas.put(r.id, r);
            return "despues-" + r.id;
        }
        Auto a = autoLibre(r.tipo, n[0], n[2]);
        if (a == null) {
            return autoLibre(null, n[0], n[2]) == null ? "sinauto" : "tipoauto";
        }
        r.id = nextId(reservas); r.estado = "asignada";
        reservas.put(r.id, r);
        String[] q = cotizacion(a, n);
        Viaje v = new Viaje();
        v.id = nextId(viajes); v.idCliente = c.id; v.idConductor = a.idConductor; v.idAuto = a.id; v.idReserva = r.id;
        v.origen = r.origen; v.destino = r.destino; v.fecha = r.fecha; v.tiempo = q[1]; v.tarifa = q[3]; v.estado = "curso";
        viajes.put(v.id, v);
        Conductor d = conductores.get(a.idConductor);
        notificar(c.id, "Su taxi ha sido asignado: " + d.nombres + " " + d.apellidos + ", " + a.marca + " " + a.modelo
                        + " " + a.patente + ". Llega en " + q[0] + " min.",
                "viajeaceptado_" + d.id + "_" + a.id + "_" + String.join("_", q) + "_" + v.id + "_" + r.id + "_" + nota(d));
        return "ahora-" + r.id;
    }

    /** A cancelled reservation stays in the map (so its id is not given out again) but is no longer open. */
    synchronized String cancelarReserva(String id) {
        Reserva r = reservas.get(id);
        if (r == null || !r.estado.equals("abierta")) {
            return "err";
        }
        r.estado = "cancelada";
        return "ok";
    }

    /** The car of a trip in progress is free again once the trip is no longer in progress. */
    synchronized String cancelarViaje(String id) {
        Viaje v = viajes.get(id);
        if (v == null || !v.estado.equals("curso")) {
            return "err";
        }
        v.estado = "cancelado";
        return "ok";
    }

    synchronized String sentDataViaje(String id) {
        Viaje v = viajes.get(id);
        return v == null ? "err" : v.origen + ";" + v.destino;
    }

    synchronized String calificarConductor(String id, String calificacion) {
        Conductor d = conductores.get(id);
        if (d == null) {
            return "err";
        }
        try {
            d.notas.add(Float.parseFloat(calificacion.trim()));
        } catch (RuntimeException e) {
            return "err";
        }
        return "ok";
    }

    synchronized String sentFotoConductor(String id) {
        Conductor d = conductores.get(id);
        return d == null ? "err" : d.foto;
    }

    /** The mean of the driver's ratings with one decimal, or "no" when there is none. */
    static String nota(Conductor d) {
        return d.notas.isEmpty() ? "no"
                : String.format(Locale.US, "%.1f", d.notas.stream().mapToDouble(n -> n).average().getAsDouble());
    }

    // ---- notifications ----

    void notificar(String idCliente, String mensaje, String data) {
        Notificacion n = new Notificacion();
        n.id = nextId(notificaciones); n.idCliente = idCliente; n.mensaje = mensaje; n.data = data;
        n.fecha = LocalDateTime.now().format(FECHA);
        notificaciones.put(n.id, n);
    }

    synchronized List<Map<String, String>> enviarNotificaciones(String idCliente) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Notificacion n : notificaciones.values()) {
            if (n.idCliente.equals(idCliente) && !n.leida) {
                list.add(0, record("data", n.data, "fecha", n.fecha, "id", n.id, "mensaje", n.mensaje));
            }
        }
        return list;
    }

    synchronized String marcarLeida(String id) {
        Notificacion n = notificaciones.get(id);
        if (n == null) {
            return "err";
        }
        n.leida = true;
        return "ok";
    }

    // ---- helpers ----

    static String nextId(Map<String, ?> map) {
        return Integer.toString(map.keySet().stream().mapToInt(Integer::parseInt).max().orElse(0) + 1);
    }

    static String valor(String s) {
        return s == null ? "" : s;
    }

    static String sha1(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%040x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
