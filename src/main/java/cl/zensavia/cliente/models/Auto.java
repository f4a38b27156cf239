package cl.zensavia.cliente.models;

/**
 * Car model. Its fields follow the columns of the autos table; the id is the service's car id.
 */
public class Auto {
	
	int id;
	String tipo;
	String marca;
	String modelo;
	String patente;
	
	public Auto(int id, String tipo, String marca, String modelo,
			String patente) {
		super();
		this.id = id;
		this.tipo = tipo;
		this.marca = marca;
		this.modelo = modelo;
		this.patente = patente;
	}

	public int getId() {
		return id;
	}
	public String getTipo() {
		return tipo;
	}
	public String getMarca() {
		return marca;
	}
	public String getModelo() {
		return modelo;
	}
	public String getPatente() {
		return patente;
	}

}
