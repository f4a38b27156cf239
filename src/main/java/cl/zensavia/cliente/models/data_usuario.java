package cl.zensavia.cliente.models;

/**
 * Rider profile, as the getDataCliente service sends it. viajes is the trip count and foto
 * the Base64 photo, or "no" when there is none.
 */
public class data_usuario {
	
	String id;
	String nombres;
	String apellidos;
	String telefono;
	String email;
	String viajes;
	String foto;
	String direccion;
	
	public data_usuario(String id, String nombres, String apellidos,
			String telefono, String email, String viajes, String foto,
			String direccion) {
		super();
		this.id = id;
		this.nombres = nombres;
		this.apellidos = apellidos;
		this.telefono = telefono;
		this.email = email;
		this.viajes = viajes;
		this.foto = foto;
		this.direccion = direccion;
	}

	public String getId() {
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
	public String getViajes() {
		return viajes;
	}
	public String getFoto() {
		return foto;
	}
	public String getDireccion() {
		return direccion;
	}

}
