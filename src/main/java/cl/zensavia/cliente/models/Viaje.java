package cl.zensavia.cliente.models;

/**
 * Trip model. Its fields follow the columns of the viajes table; estado is "0" accepted,
 * "1" started and "2" finished.
 */
public class Viaje {
	
	int id;
	String id_conductor;
	String direccion_origen;
	String direccion_destino;
	String tarifa;
	String tiempo;
	String fecha;
	String estado;
	
	public Viaje(int id, String id_conductor, String direccion_origen,
			String direccion_destino, String tarifa, String tiempo, String fecha,
			String estado) {
		super();
		this.id = id;
		this.id_conductor = id_conductor;
		this.direccion_origen = direccion_origen;
		this.direccion_destino = direccion_destino;
		this.tarifa = tarifa;
		this.tiempo = tiempo;
		this.fecha = fecha;
		this.estado = estado;
	}

	public int getId() {
		return id;
	}
	public String getId_conductor() {
		return id_conductor;
	}
	public String getDireccion_origen() {
		return direccion_origen;
	}
	public String getDireccion_destino() {
		return direccion_destino;
	}
	public String getTarifa() {
		return tarifa;
	}
	public String getTiempo() {
		return tiempo;
	}
	public String getFecha() {
		return fecha;
	}
	public String getEstado() {
		return estado;
	}

}
