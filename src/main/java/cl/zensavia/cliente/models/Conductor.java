package cl.zensavia.cliente.models;

/**
 * Driver model. Its fields follow the columns of the conductores table (nombre, apellido,
 * telefono).
 */
public class Conductor {
	
	int id;
	String nombres;
	String apellidos;
	String telefono;
	
	public Conductor(int id, String nombres, String apellidos, String telefono) {
		super();
		this.id = id;
		this.nombres = nombres;
		this.apellidos = apellidos;
		this.telefono = telefono;
	}

	public int getId() {
		return id;
	}
	public String getNombres() {
		return nombres;
	}
	public String getApellidos() {
		return apellidos;
	}
	public String getTelefono() {
		return telefono;
	}

}
