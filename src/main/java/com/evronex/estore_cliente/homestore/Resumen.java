/*
 * Shows a final summary of the cart. Every row of the local carrito table is read into parallel
 * lists of names, ids, price texts and image paths, the row totals are summed, and the lists go to
 * an AdaptadorCarro. Right after the list is built, the carrito table is emptied, so the summary
 * is shown once from in-memory copies. The button resets state through Constantes.actualizaCero
 * and closes the screen.
 */
package com.evronex.estore_cliente.homestore;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evronex.estore_cliente.R;
import com.evronex.estore_cliente.adaptadores.AdaptadorCarro;
import com.evronex.estore_cliente.bbdd.DBAdapter;
import com.evronex.estore_cliente.constantes.Constantes;

import java.util.ArrayList;

public class Resumen extends Activity implements View.OnClickListener {
	/*Variables usadas para llenar el carrito temporal*/
	private float precioTotal;

	private ListView lvItems;

	/**
	 * nombres, id_articulos, precios and rutas are parallel lists: index i in each one describes
	 * the same cart row.
	 */
	private ArrayList<String> nombres=new ArrayList<String>();
	private ArrayList<String> imagenes2 = new ArrayList<String>();
	private ArrayList<String> id_articulos = new ArrayList<String>();
	private ArrayList<String> precios = new ArrayList<String>();
	private ArrayList<String> rutas = new ArrayList<String>();
	private AdaptadorCarro adapter;
	private ArrayList<Object> datos = new ArrayList<Object>();
	private ArrayList<Object> datos2=new ArrayList<Object>();
	private Button btnContinuar;
	private TextView tvTotal;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_resumen);
		iniciarVista();
		iniciarDatos();
	}
	/*Para coger los datos de la vista*/
	private void iniciarVista(){
		btnContinuar = (Button) findViewById(R.id.btnResumen);
		btnContinuar.setOnClickListener(this);
		lvItems = (ListView) findViewById(R.id.lvResumen);
		tvTotal = (TextView) findViewById(R.id.tvTotalResumen);
	}
	
	/*Carga el carrito y muestra el precio total*/
	private void iniciarDatos(){
		// datos2 must be read before cargarCarrito, since llenarAdapter takes its element at index
		// 3, so it needs at least four entries.
		datos2 = Constantes.getRespuesta();
		cargarCarrito();
		tvTotal.setText(String.format(getResources().getString(R.string.total_resumen),precioTotal));
		
	}

	@Override
	public void onClick(View v) {
		Constantes.actualizaCero();
		finish();
	}

	/* Funcion para cargar el carrito ala activity.
	 * Consiste en hacer un SELECT de la base de datos y coger los datos para crear la activity a partir de ellos.*/ 
	private void cargarCarrito(){
		DBAdapter dba = new DBAdapter(getApplicationContext());
		// Declaración de variables
		String consulta;
		Cursor c;
		String nombre;
		int fk_articulo;
		float cantidad;
		float precio;
		String rutaFoto;
		float total;
		
		
		consulta = "SELECT * FROM carrito";
		c=dba.rawQuery(consulta, null);
		// Coger los datos del cursor
		if(c!= null && c.getCount() > 0){
			while(c.moveToNext()){
				nombre=c.getString(c.getColumnIndex("nombre"));
				fk_articulo = c.getInt(c.getColumnIndex("fk_articulo"));
				cantidad = c.getFloat(c.getColumnIndex("cantidad"));
				precio = c.getFloat(c.getColumnIndex("precio"));
				rutaFoto = c.getString(c.getColumnIndex("imagen_articulo"));
				total = c.getFloat(c.getColumnIndex("total"));
				// Underscores are dropped from the name, so "Mesa_roja" becomes "Mesaroja".
				nombres.add(nombre.replace("_", ""));
				id_articulos.add(fk_articulo+"");
				// Price line example: cantidad 2, total 9 and precio 4.5 give "2.0 uds. : 9.0 (4.5
				// ud)", since floats print with a decimal.
				precios.add(cantidad+" uds. : "+total+" ("+precio+" ud)");
				rutas.add(rutaFoto);
				precioTotal+=total;
			}
		}
		// The cursor is closed before the database is opened for the delete below.
		if (c != null) c.close();
		llenarAdapter();
		dba.open(true);
		/*Borra las tablas de carrito*/
		dba.delete("carrito", "1=1", null);
	}
	
	public void llenarAdapter(){
		imagenes2.clear();
		for(int i=0;i<nombres.size();i++){
			imagenes2.add(rutas.get(i));
		}
		// datos is positional: images, ids, the element of datos2 at index 3, names, prices and
		// then the activity, in the order AdaptadorCarro receives them.
		datos.add(imagenes2);
		datos.add(id_articulos);
		datos.add(datos2.get(3));
		datos.add(nombres);
		datos.add(precios);
		datos.add(this);
		adapter= new AdaptadorCarro(this,datos,true);
		lvItems.setAdapter(adapter);
	}
}
