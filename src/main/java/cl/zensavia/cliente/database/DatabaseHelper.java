package cl.zensavia.cliente.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Clase __DatabseHelper__
 * Esta clase existe para facilitar la creación y actualización de la base de datos.
 */
class DatabaseHelper extends SQLiteOpenHelper{

    //Variables para la creación de la base de datos
    private static final String DATABASE_NAME = "zensavia.db";
    /**
     * Raising this number makes onUpgrade run on existing installs, which drops all four tables
     * and recreates them empty, so every stored row is lost.
     */
    private static final int DATABASE_VERSION = 1;


    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    //Creación de las tablas
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Every column except _id is TEXT, so numeric values such as estado, tarifa or pasajeros
        // are stored and read back as strings.
        db.execSQL("CREATE TABLE IF NOT EXISTS conductores(_id INTEGER PRIMARY KEY, nombre TEXT," +
                "apellido TEXT,telefono TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS autos(_id INTEGER PRIMARY KEY, tipo TEXT," +
                "marca TEXT,modelo TEXT,patente TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS viajes(_id INTEGER PRIMARY KEY, id_conductor TEXT," +
                "direccion_origen TEXT,direccion_destino TEXT,tarifa TEXT,tiempo TEXT,fecha TEXT," +
                "estado TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS reservas(_id INTEGER PRIMARY KEY, direccion_origen TEXT," +
                "direccion_destino TEXT,tipo_auto TEXT,pasajeros TEXT,tiempo_espera TEXT,fecha TEXT);");


    }

    //Para actualizar la base de datos
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The tables declare no foreign keys, so the drop order does not matter.
        db.execSQL("DROP TABLE IF EXISTS conductores");
        db.execSQL("DROP TABLE IF EXISTS viajes");
        db.execSQL("DROP TABLE IF EXISTS autos");
        db.execSQL("DROP TABLE IF EXISTS reservas");
        onCreate(db);
    }

}
