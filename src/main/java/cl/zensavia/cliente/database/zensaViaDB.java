package cl.zensavia.cliente.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cl.zensavia.cliente.models.Auto;
import cl.zensavia.cliente.models.Conductor;
import cl.zensavia.cliente.models.Reserva;
import cl.zensavia.cliente.models.Viaje;

import java.util.ArrayList;

/**
 * Clase __zensaViaDB__
 * Esta Clase es la encargada de abstraer las consultas a la base de datos.
 */
public class zensaViaDB {
    private final Context context;
    private SQLiteDatabase db;
    private final DatabaseHelper dbhelper;

    /** Constructor de la clase */
    public zensaViaDB(Context c){
        context = c;
        dbhelper = new DatabaseHelper(context);
    }

    /**
     * Método que abre una Transacción grupal de SQLite.
     */
    public void open() {
        // This opens a writable connection and starts a transaction that stays open until close().
        // The other methods get and close the database themselves without this pair.
        db = dbhelper.getWritableDatabase();
        db.beginTransaction();
    }

    /**
     * Método que Cierra la transacción y la base de datos.
     */
    public void close(){
        try {
            // endTransaction commits only when this mark was set. If setting it throws, the
            // exception is printed and endTransaction in the finally block rolls the work back.
            db.setTransactionSuccessful();
        }catch(Exception e){
            e.printStackTrace();
        }finally {

            db.endTransaction();
            db.close();
        }

    }

    /** Método que borra todos los viajes de la base de datos */
    public void deleteViajes(){
        db=dbhelper.getWritableDatabase();
        // A null where clause deletes every row in the table.
        db.delete("viajes",null,null);
        db.close();
    }

    /** Método que borra todas las reservas de la base de datos */
    public void deleteReservas(){
        db=dbhelper.getWritableDatabase();
        db.delete("reservas",null,null);
        db.close();
    }

    /** Método que borra una reserva con su id de la base de datos */
    public void deleteReserva(String id){
        db=dbhelper.getWritableDatabase();
        db.delete("reservas","_id=?",new String[]{id});
        db.close();
    }

    /** Método que borra un viaje de la base de datos con su id */
    public void deleteViaje(String id){
        db = dbhelper.getWritableDatabase();
        db.delete("viajes","_id=?",new String[]{id});
        db.close();
    }

    /** Método que agrega un nuevo conductor a la base de datos */
    public void AddConductor(Conductor c){
        db = dbhelper.getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put("_id",c.getId());
        cv.put("nombre",c.getNombres());
        cv.put("apellido",c.getApellidos());
        cv.put("telefono",c.getTelefono());

        // If the _id already exists, insert fails and returns -1 instead of throwing, and the old
        // row stays unchanged. UpdateConductor handles both new and existing rows.
        db.insert("conductores","_id",cv);
        db.close();
    }

    /** Método que agrega un nuevo viaje a la base de datos */
    public void AddViaje(Viaje v){
        db = dbhelper.getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put("_id",v.getId());
        cv.put("id_conductor",v.getId_conductor());
        cv.put("direccion_origen",v.getDireccion_origen());
        cv.put("direccion_destino",v.getDireccion_destino());
        cv.put("tarifa",v.getTarifa());
        cv.put("tiempo",v.getTiempo());
        cv.put("fecha",v.getFecha());
        cv.put("estado",v.getEstado());

        db.insert("viajes","_id",cv);
        db.close();
    }

    /** Método que agrega una nueva reserva a la base de datos */
    public void AddReserva(Reserva r){
        db = dbhelper.getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put("_id",r.getId_reserva());
        cv.put("direccion_origen",r.getDireccion_origen());
        cv.put("direccion_destino",r.getDireccion_destino());
        cv.put("tipo_auto",r.getTipo_auto());
        cv.put("pasajeros",r.getPasajeros());
        cv.put("tiempo_espera",r.getTiempo_espera());
        cv.put("fecha",r.getFecha());

        db.insert("reservas","_id",cv);
        db.close();
    }

    /** Método que agrega un nuevo auto a la base de datos */
    public void AddAuto(Auto a){
        db = dbhelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("_id",a.getId());
        cv.put("tipo",a.getTipo());
        cv.put("marca",a.getMarca());
        cv.put("modelo",a.getModelo());
        cv.put("patente",a.getPatente());

        db.insert("autos","_id",cv);
        db.close();
    }

    /** Método que actualiza los datos de un conductor en la base de datos */
    public void UpConductor(Conductor c){
        db = dbhelper.getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put("_id",c.getId());
        cv.put("nombre",c.getNombres());
        cv.put("apellido",c.getApellidos());
        cv.put("telefono",c.getTelefono());

        // The row is matched by _id. If no row has that id, nothing changes. Every column is
        // overwritten, including _id with its own value.
        db.update("conductores",cv, "_id=?",new String[]{String.valueOf(c.getId())});
        db.close();
    }

    /** Método que actualiza los datos de una reserva en la base de datos */
    public void UpReserva(Reserva r){
        db = dbhelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("_id",r.getId_reserva());
        cv.put("direccion_origen",r.getDireccion_origen());
        cv.put("direccion_destino",r.getDireccion_destino());
        cv.put("tipo_auto",r.getTipo_auto());
        cv.put("pasajeros",r.getPasajeros());
        cv.put("tiempo_espera",r.getTiempo_espera());
        cv.put("fecha",r.getFecha());

        db.update("reservas",cv, "_id=?",new String[]{String.valueOf(r.getId_reserva())});
        db.close();
    }

    /** Método que actualiza los datos de un viaje en la base de datos */
    public void UpViaje(Viaje v){
        db = dbhelper.getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put("_id",v.getId());
        cv.put("id_conductor",v.getId_conductor());
        cv.put("direccion_origen",v.getDireccion_origen());
        cv.put("direccion_destino",v.getDireccion_destino());
        cv.put("tarifa",v.getTarifa());
        cv.put("tiempo",v.getTiempo());
        cv.put("fecha",v.getFecha());
        cv.put("estado",v.getEstado());

        db.update("viajes",cv, "_id=?",new String[]{String.valueOf(v.getId())});
        db.close();
    }

    /** Método que actualiza los datos al terminar un viaje */
    public void UpViajeTermino(String id_viaje, String tiempo,String tarifa){
        db = dbhelper.getWritableDatabase();

        ContentValues cv = new ContentValues();

        // Only these columns change. Origin, destination, fecha and id_conductor keep their stored
        // values.
        cv.put("_id",id_viaje);
        cv.put("tarifa",tarifa);
        cv.put("tiempo",tiempo);
        // Estado "2" marks a finished trip. GetViajes selects exactly these rows.
        cv.put("estado","2");

        db.update("viajes",cv, "_id=?",new String[]{id_viaje});
        db.close();
    }

    /** Método que actualiza los datos al comenzar un viaje */
    public void UpViajeLlego(String id_viaje){
        db = dbhelper.getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put("_id",id_viaje);
        // Estado "1" is the value empezoViaje checks for.
        cv.put("estado","1");

        db.update("viajes",cv, "_id=?",new String[]{id_viaje});
        db.close();
    }

    /** Método que actualiza los datos de un auto en la base de datos */
    public void UpAuto(Auto a){
        db = dbhelper.getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put("_id",a.getId());
        cv.put("tipo",a.getTipo());
        cv.put("marca",a.getMarca());
        cv.put("modelo",a.getModelo());
        cv.put("patente",a.getPatente());

        db.update("autos",cv, "_id=?",new String[]{String.valueOf(a.getId())});
        db.close();
    }

    /** Método que obtiene un conductor con el respectivo id de la base de datos */
    public Conductor getConductor(int ID){
        Conductor con=null;
        db = dbhelper.getReadableDatabase();

        Cursor c = db.rawQuery("SELECT * FROM conductores WHERE _id=?",new String[]{String.valueOf(ID)});

        // Returns null when no row has this id. Because _id is the primary key, at most one row
        // can match.
        if(c.getCount() == 0){
            c.close();
            db.close();
            return con;
        }
        c.moveToFirst();

        con =  new Conductor(
                c.getInt(c.getColumnIndex("_id")),
                c.getString(c.getColumnIndex("nombre")),
                c.getString(c.getColumnIndex("apellido")),
                c.getString(c.getColumnIndex("telefono"))
        );
        c.close();
        db.close();
        return con;
    }

    /** Método que obtiene un viaje con el respectivo id de la base de datos */
    public Viaje getViaje(int ID){
        Viaje vi = null;

        db = dbhelper.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM viajes WHERE _id=?",new String[]{String.valueOf(ID)});

        if(c.getCount() == 0){
            c.close();
            db.close();
        return vi;
        }
        c.moveToFirst();

        vi = new Viaje(
                c.getInt(c.getColumnIndex("_id")),
                c.getString(c.getColumnIndex("id_conductor")),
                c.getString(c.getColumnIndex("direccion_origen")),
                c.getString(c.getColumnIndex("direccion_destino")),
                c.getString(c.getColumnIndex("tarifa")),
                c.getString(c.getColumnIndex("tiempo")),
                c.getString(c.getColumnIndex("fecha")),
                c.getString(c.getColumnIndex("estado"))
        );
        c.close();
        db.close();
        return vi;
    }

    /** Método que obtiene una reserva con el respectivo id de la base de datos */
    public Reserva getReserva(int ID){
        Reserva res = null;

        db = dbhelper.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM reservas WHERE _id=?",new String[]{String.valueOf(ID)});

        if(c.getCount() == 0){
            c.close();
            db.close();
            return res;
        }
        c.moveToFirst();

        res = new Reserva(
                c.getInt(c.getColumnIndex("_id")),
                c.getString(c.getColumnIndex("direccion_origen")),
                c.getString(c.getColumnIndex("direccion_destino")),
                c.getString(c.getColumnIndex("tipo_auto")),
                c.getString(c.getColumnIndex("pasajeros")),
                c.getString(c.getColumnIndex("tiempo_espera")),
                c.getString(c.getColumnIndex("fecha"))
        );
        c.close();
        db.close();
        return res;
    }

    /** Método que obtiene un auto con el respectivo id de la base de datos */
    public Auto getAuto(int ID){
        Auto a = null;

        db = dbhelper.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM autos WHERE _id=?",new String[]{String.valueOf(ID)});

        if(c.getCount() == 0){
            c.close();
            db.close();
            return a;
        }
        c.moveToFirst();

        a = new Auto(
                c.getInt(c.getColumnIndex("_id")),
                c.getString(c.getColumnIndex("tipo")),
                c.getString(c.getColumnIndex("marca")),
                c.getString(c.getColumnIndex("modelo")),
                c.getString(c.getColumnIndex("patente"))
        );
        c.close();
        db.close();
        return a;
    }

    /** Método que revisa que un conductor exista en la base de datos, si existe actualiza sus datos,
     * sino lo guarda en la base de datos */
    public void UpdateConductor(Conductor c){
        Conductor aux;

        // Lookup and write are separate calls. A null result leads to an insert, and any other
        // result overwrites the whole row.
        aux = getConductor(c.getId());
        if (aux == null) {
            AddConductor(c);
        }else{
            UpConductor(c);
        }
    }

    /** Método que revisa que una reserva exista en la base de datos, si existe actualiza sus datos,
     * sino la guarda en la base de datos */
    public void UpdateReserva(Reserva r){
        Reserva aux;

        aux = getReserva(r.getId_reserva());
        if (aux == null){
            AddReserva(r);
        }
        else{
            UpReserva(r);
        }
    }

    /** Método que revisa que un auto exista en la base de datos, si existe actualiza sus datos,
     * sino lo guarda en la base de datos */
    public void UpdateAuto(Auto a){
        Auto aux;

        aux = getAuto(a.getId());
        if (aux == null){
            AddAuto(a);
        }else{
            UpAuto(a);
        }
    }

    /** Método que revisa que un viaje exista en la base de datos, si existe actualiza sus datos,
     * sino lo guarda en la base de datos */
    public void UpdateViajes(Viaje v){
        Viaje aux;

        aux = getViaje(v.getId());
        if (aux == null){
            AddViaje(v);
        }else{
            UpViaje(v);
        }
    }

    /** Método que obtiene todos los conductores de la base de datos */
    public ArrayList<Conductor> GetConductores(){
        ArrayList<Conductor> ConductoresList = new ArrayList<Conductor>();

        db = dbhelper.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM conductores",null);

        // An empty table returns null, not an empty list, so callers must check for null.
        if(c.getCount()==0){
            c.close();
            db.close();
            return null;
        }
        c.moveToFirst();
        // Counts down once per row while the cursor moves forward, so each row is read exactly
        // once.
        for(int aux = c.getCount(); aux>0; aux--){
            Conductor con = new Conductor(
                    c.getInt(c.getColumnIndex("_id")),
                    c.getString(c.getColumnIndex("nombre")),
                    c.getString(c.getColumnIndex("apellido")),
                    c.getString(c.getColumnIndex("telefono"))
            );
            c.moveToNext();
            ConductoresList.add(con);
        }
        c.close();
        db.close();
        return ConductoresList;
    }

    /** Método que obtiene los últimos viajes terminados (estado 2) de la base de datos, hasta 50 */
    public ArrayList<Viaje> GetViajes(){
        int cont=0;
        ArrayList<Viaje> ViajesList = new ArrayList<Viaje>();

        db = dbhelper.getReadableDatabase();
        // Estado is TEXT and 2 is a numeric literal, so SQLite compares it as the text "2". That
        // matches the value written by UpViajeTermino.
        Cursor c = db.rawQuery("SELECT * FROM viajes WHERE estado = 2",null);

        if(c.getCount()==0){
            c.close();
            db.close();
            return null;
        }
        // The cursor is read from its last row back to its first, so the list is in reverse cursor
        // order.
        c.moveToLast();
        for(int aux = c.getCount(); aux>0; aux--){
            Viaje vi = new Viaje(
                    c.getInt(c.getColumnIndex("_id")),
                    c.getString(c.getColumnIndex("id_conductor")),
                    c.getString(c.getColumnIndex("direccion_origen")),
                    c.getString(c.getColumnIndex("direccion_destino")),
                    c.getString(c.getColumnIndex("tarifa")),
                    c.getString(c.getColumnIndex("tiempo")),
                    c.getString(c.getColumnIndex("fecha")),
                    c.getString(c.getColumnIndex("estado"))
            );
            c.moveToPrevious();
            ViajesList.add(vi);

            cont++;
            // Setting aux to 0 ends the loop after the decrement, which caps the list at 50. With
            // 120 finished trips, 50 are returned. With 30, all 30 are returned.
            if(cont==50){
                aux=0;
            }
        }
        c.close();
        db.close();
        return ViajesList;
    }

    //Retorna un booleano si empezó el viaje (estado 1) o no
    public boolean empezoViaje(String id_viaje){
        boolean empezo=false;
        db = dbhelper.getReadableDatabase();

        Cursor c = db.rawQuery("SELECT * FROM viajes WHERE _id=?",new String[]{id_viaje});

        // A missing trip counts as not started.
        if(c.getCount() ==0){
            c.close();
            db.close();
            return empezo;
        }
        c.moveToLast();
        db.close();

            // Returns true only when estado is exactly the string "1". A finished trip ("2")
            // returns false.
            if(c.getString(c.getColumnIndex("estado")).equals("1"))
                empezo = true;
            else
                empezo = false;
            c.close();

            return empezo;

    }

    /**
     * Returns every reservation in reverse cursor order with no limit, or null when the table is
     * empty.
     */
    public ArrayList<Reserva> GetReservas(){
        ArrayList<Reserva> ReservasList = new ArrayList<Reserva>();

        db = dbhelper.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM reservas",null);

        if(c.getCount()==0){
            c.close();
            db.close();
            return null;
        }
        c.moveToLast();
        for(int aux = c.getCount(); aux>0; aux--){
            Reserva vi = new Reserva(
                    c.getInt(c.getColumnIndex("_id")),
                    c.getString(c.getColumnIndex("direccion_origen")),
                    c.getString(c.getColumnIndex("direccion_destino")),
                    c.getString(c.getColumnIndex("tipo_auto")),
                    c.getString(c.getColumnIndex("pasajeros")),
                    c.getString(c.getColumnIndex("tiempo_espera")),
                    c.getString(c.getColumnIndex("fecha"))
            );
            c.moveToPrevious();
            ReservasList.add(vi);
        }
        c.close();
        db.close();
        return ReservasList;
    }

    /**
     * Método que obtiene id del conductor que tiene un viaje en especifico,
     * o "no" si el viaje no existe
     */
    public String getIdConductorFromViaje(String id_viaje){
        String id_conductor="";
        db=dbhelper.getReadableDatabase();

        Cursor c=db.rawQuery("SELECT id_conductor FROM viajes WHERE _id=?",new String[]{id_viaje});
        // "no" marks a missing trip, so callers must compare with "no" rather than check for null
        // or an empty string.
        if(c.getCount()==0){
            c.close();
            db.close();
            return "no";
        }
            c.moveToLast();
            id_conductor=c.getString(c.getColumnIndex("id_conductor"));

            c.close();
            db.close();
            return id_conductor;

    }

    /**
     * Replaces origin and destination from a string in the form "origen;destino". Parts after the
     * second are ignored, so "A;B;C" stores "A" and "B".
     */
    public void updateViaje(String id_viaje, String result){
        db=dbhelper.getWritableDatabase();

        // String.split drops trailing empty parts, so "A;" yields one element. At least two
        // non-empty-ended parts are needed, or reading arrayResult[1] throws.
        String[] arrayResult=result.split(";");

        ContentValues cv=new ContentValues();
        cv.put("direccion_origen",arrayResult[0]);
        cv.put("direccion_destino",arrayResult[1]);

        db.update("viajes",cv,"_id=?",new String[]{id_viaje});
        db.close();

    }

}
