/*
 * Keeps one SQLite helper and one writable database in static fields, so every DBAdapter instance
 * shares the same connection, and passes inserts, deletes, updates and raw queries straight
 * through to it. The nested helper creates three tables (categories, cart and images) the first
 * time the database file is made. When the version constant changes, the helper drops all three
 * tables and recreates them, so their rows are lost. open and close do no work, so callers can
 * call them in any order or skip them.
 */
package com.evronex.estore_cliente.bbdd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBAdapter {
	private static final String DATABASE_NAME = "eStore";
	/**
	 * Changing this number makes SQLiteOpenHelper compare it with the stored version on the next
	 * open; a higher value runs onUpgrade, which wipes and recreates every table.
	 */
	private static final int DATABASE_VERSION = 2015052901;
	private static final String TAG = "DBAdapter";

	private static final String TABLE_CARRITO = "carrito";
	private static final String TABLE_CATEGORIAS = "art_categorias";
	private static final String TABLE_IMAGENES = "imagenes";
		

	private static final String TABLE_CATEGORIAS_CREATE =
		"create table " + TABLE_CATEGORIAS + " (_id_categoria integer primary key, id_categoria int, nombre_categoria varchar(64), items integer );";
	
	private static final String TABLE_CARRITO_CREATE =
		"create table " + TABLE_CARRITO + " (_id_carrito integer primary key, fk_articulo int, cantidad int, nombre text, precio float, total float, imagen_articulo text);";
	
	private static final String TABLE_IMAGENES_CREATE =
			"create table " + TABLE_IMAGENES + " (_id_imagen integer primary key, nombre text);";

	private static final String TABLE_CATEGORIAS_DROP = "drop table if exists " +
			TABLE_CATEGORIAS + ";";
	private static final String TABLE_CARRITO_DROP = "drop table if exists " +
			TABLE_CARRITO + ";";
	private static final String TABLE_IMAGENES_DROP = "drop table if exists " +
			TABLE_IMAGENES + ";";

	private static final String TABLE_CATEGORIAS_DELETE = "delete from " +
			TABLE_CATEGORIAS + ";";
	private static final String TABLE_CARRITO_DELETE = "delete from " +
			TABLE_CARRITO + ";";
	private static final String TABLE_IMAGENES_DELETE = "delete from " +
			TABLE_IMAGENES + ";";
	
	/**
	 * Static, so a later constructor call reassigns the connection that every existing instance is
	 * using.
	 */
	private static SQLiteDatabase db;
	private static DatabaseHelper DBHelper;

	/**
	 * The helper is built only on the first call; each later call reuses it and fetches its
	 * writable database again.
	 */
	public DBAdapter(Context ctx) {

		if (DBHelper == null)
		{
			DBHelper = new DatabaseHelper(ctx);
		}

		db = DBHelper.getWritableDatabase();
	}

	public boolean open() throws SQLException {
		return open(true);
	}
	
	public boolean open(boolean writable) throws SQLException {
		//La base de datos ya se abre en lectura/escritura en el constructor
		return true;
	}

	public void close() {
	}

	/**
	 * Uses DELETE rather than DROP, so the rows go but the tables and their schema stay.
	 */
	private void deleteTables() throws SQLException
	{
		db.execSQL(TABLE_CATEGORIAS_DELETE);
		
		db.execSQL(TABLE_CARRITO_DELETE);
		
		db.execSQL(TABLE_IMAGENES_DELETE);
		
	}

	/**
	 * Returns true when the query finds no row whose fk_remoto_central equals id, and false when
	 * one does; id is compared as a quoted text literal.
	 */
	public boolean checkRow (String table, int id)	{

		Cursor mCursor = null;
		Integer devolver = 0;
		try
		{
			//buscamos los registros con ese identificador remoto
			mCursor = db.rawQuery("SELECT fk_remoto_central " +
					" FROM " + table + " WHERE fk_remoto_central" + " = '" +
					id + "' ", null);

			if (mCursor != null && mCursor.getCount() > 0)
			{
				//el registro ya existe
				devolver = 0;
			}
			else
			{
				//el registro no existe
				devolver = 1;
			}
		}
		catch (Exception e)
		{

		}
		finally
		{
			if (mCursor != null)
				mCursor.close();
		}
		if (devolver != 1)
		{
			//el registro ya existe
			return false;
		}
		//el registro no existe
		return true;
	}

	public void insert (String table, Object objeto, ContentValues initialValues)
	{
		// nullColumnHack is null, so an empty ContentValues makes SQLite reject the row; the new
		// row id is not returned to the caller.
		db.insert(table, null, initialValues);
	}

	public int delete(String table, String whereClause, String[] whereArgs)
	{
		// Returns the number of rows removed; a null whereClause removes every row.
		return db.delete(table, whereClause, whereArgs);
	}

	public int update(String table, ContentValues values, String whereClause, String [] whereArgs)
	{
		if (table.equals("sat_partes")){
			System.out.println( "updateo esto:" + values.toString());
		}
		return db.update(table, values, whereClause, whereArgs);
	}

	/**
	 * args must be a String[] or null; a wrong type or a failing query is caught, and the method
	 * then returns null, so callers must check for null and close the cursor.
	 */
	public Cursor rawQuery (String sql, Object args)
	{
		Cursor db_query = null;
		try	{
			db_query = db.rawQuery(sql, (String[])args);
		}
		catch(Exception e){}
		return db_query;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);

		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(TABLE_CATEGORIAS_CREATE);
			db.execSQL(TABLE_CARRITO_CREATE);
			db.execSQL(TABLE_IMAGENES_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			//en caso de nueva version actualizar, borramos las tablas antiguas y las
			//volvemos a generar
			
			db.execSQL(TABLE_CATEGORIAS_DROP);
			db.execSQL(TABLE_CARRITO_DROP);
			db.execSQL(TABLE_IMAGENES_DROP);
			
			// Reuses onCreate so the upgraded schema always matches a fresh install.
			onCreate(db);
		}
	}
}
