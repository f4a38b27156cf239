package cl.zensavia.cliente.models;

/**
 * Notification model, as the enviar_notificaciones service sends it. data is the
 * underscore-separated payload: the type first, then its fields.
 */
public class Notificacion {
	
	String id;
	String mensaje;
	String data;
	String fecha;
	
	public Notificacion(String id, String mensaje, String data, String fecha) {
		super();
		this.id = id;
		this.mensaje = mensaje;
		this.data = data;
		this.fecha = fecha;
	}

	public String getId() {
		return id;
	}
	public String getMensaje() {
		return mensaje;
	}
	public String getData() {
		return data;
	}

}
