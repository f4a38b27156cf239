/*
 * Plain data holder for one reservation: an int id plus origin, destination, car type, passenger
 * count, wait time and date, all stored as strings. The field names match the reserva_* column
 * names of the "reservas" table defined in Config. Instances are built either all at once through
 * the full constructor, or empty and then filled through the setters.
 */
package cl.zensavia.cliente.models;

public class Reserva {
	
	/**
	 * Only the id is numeric; every other field is kept as text and is never parsed here.
	 */
	int id_reserva;
	String direccion_origen;
	String direccion_destino;
	String tipo_auto;
	String pasajeros;
	String tiempo_espera;
	String fecha;
	
	/**
	 * Arguments are assigned to fields in the same order they are declared.
	 */
	public Reserva(int id_reserva, String direccion_origen,
			String direccion_destino, String tipo_auto, String pasajeros,
			String tiempo_espera, String fecha) {
		super();
		this.id_reserva = id_reserva;
		this.direccion_origen = direccion_origen;
		this.direccion_destino = direccion_destino;
		this.tipo_auto = tipo_auto;
		this.pasajeros = pasajeros;
		this.tiempo_espera = tiempo_espera;
		this.fecha = fecha;
	} 
	
	/**
	 * Leaves the id at 0 and every string at null until the setters are called.
	 */
	public Reserva() {
		super();
	}

	public int getId_reserva() {
		return id_reserva;
	}
	public void setId_reserva(int id_reserva) {
		this.id_reserva = id_reserva;
	}
	public String getDireccion_origen() {
		return direccion_origen;
	}
	public void setDireccion_origen(String direccion_origen) {
		this.direccion_origen = direccion_origen;
	}
	public String getDireccion_destino() {
		return direccion_destino;
	}
	public void setDireccion_destino(String direccion_destino) {
		this.direccion_destino = direccion_destino;
	}
	public String getTipo_auto() {
		return tipo_auto;
	}
	public void setTipo_auto(String tipo_auto) {
		this.tipo_auto = tipo_auto;
	}
	public String getPasajeros() {
		return pasajeros;
	}
	public void setPasajeros(String pasajeros) {
		this.pasajeros = pasajeros;
	}
	public String getTiempo_espera() {
		return tiempo_espera;
	}
	public void setTiempo_espera(String tiempo_espera) {
		this.tiempo_espera = tiempo_espera;
	}
	public String getFecha() {
		return fecha;
	}
	public void setFecha(String fecha) {
		this.fecha = fecha;
	}
	
	

}
