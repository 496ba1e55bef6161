/*
 * A shopping-cart screen that reads every row of the local carrito table into index-aligned
 * parallel lists (names, ids, price labels, quantities, image paths). It shows them through
 * AdaptadorCarro, or shows a single message row and hides the pay button when nothing is listed.
 * Quantities can change through an EditText key handler or a spinner selection handler. Both write
 * to the table and restart this activity to reload. Removing an item asks for confirmation and
 * then deletes the row and the same index from every list. Paying leads to FinalizarCompra when
 * the "logged" preference is set, and to Login otherwise.
 */
package com.evronex.estore_cliente.homestore;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.evronex.estore_cliente.R;
import com.evronex.estore_cliente.adaptadores.AdaptadorCarro;
import com.evronex.estore_cliente.bbdd.DBAdapter;
import com.evronex.estore_cliente.constantes.Constantes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Carro extends ActionBarActivity implements android.view.View.OnClickListener, View.OnKeyListener,AdapterView.OnItemSelectedListener {
	private ListView listaItem;
	private Button pagar,volver;
	private ArrayList<String> nombres = new ArrayList<String>();
	private ArrayList<String> imagenes2 = new ArrayList<String>();
	private ArrayList<String> id_articulos = new ArrayList<String>();
	private ArrayList<String> precios = new ArrayList<String>();
	private ArrayList<String> rutas = new ArrayList<String>();
	private ArrayList<Object> datos = new ArrayList<Object>();
	private ArrayList<Object> datos2 = new ArrayList<Object>();
	private ArrayList<String> cantidades = new ArrayList<String>();
	List<HashMap<String,String>> articulos_carrito = new ArrayList<HashMap<String,String>>();
	/**
	 * onItemSelected acts only while this is true; onCreate sets it after the first load.
	 */
	public boolean seleccion = false;
	AdaptadorCarro aI;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_carro);
		cargarVista();
	    cargarDatos();
	    seleccion = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs after onCreate, so the cart loads twice on start. recargar clears the
		// lists first so the rows are not duplicated.
		recargar();
	}
	
	public void recargar(){
		datos.clear();
        nombres.clear();
        id_articulos.clear();
        precios.clear();
        rutas.clear();
        cantidades.clear();
        cargarVista();
        cargarDatos();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		finish();
	}
	
	private void cargarVista() {
		listaItem = (ListView) findViewById(R.id.listaCarro);
		pagar = (Button) findViewById(R.id.pagar);
		volver = (Button) findViewById(R.id.volver);
		pagar.setOnClickListener(this);
		volver.setOnClickListener(this);
	}
	
	public void cargarDatos() {
		// llenarAdapter reads element 3 of this list, so it must hold at least four entries.
		datos2 = Constantes.getRespuesta();
		cargarCarrito();
    }
	
	private void cargarCarrito() {
		DBAdapter dba = new DBAdapter(getApplicationContext());
		String consulta = "SELECT * FROM carrito";
		Cursor c = dba.rawQuery(consulta, null);
		if(c != null && c.getCount() > 0) {
			// This clears the empty-cart message row before real rows are listed.
			articulos_carrito.clear();
	    	while (c.moveToNext()) {
	    		String nombre = c.getString(c.getColumnIndex("nombre"));
	    		int fk_articulo = c.getInt(c.getColumnIndex("fk_articulo"));
	    		int cantidad = c.getInt(c.getColumnIndex("cantidad"));
	    		float precio = c.getFloat(c.getColumnIndex("precio"));
	    		String rutaFoto = c.getString(c.getColumnIndex("imagen_articulo"));
	    		c.getFloat(c.getColumnIndex("total"));
	    		nombres.add(nombre.replace("_", ""));
	    		id_articulos.add(fk_articulo+"");
	    		// For example, cantidad 3 and precio 2.5 gives "7.5€ (2.5€ ud.)".
	    		precios.add((cantidad*precio)+"€ ("+precio+"€ ud.)");
	    		cantidades.add(cantidad+"");
	    		rutas.add(rutaFoto);
	    	}
		}else{
			// With no rows the screen leaves through onBackPressed, which opens MainActivity.
			// nombres stays empty, so adapterVacio below still runs.
			onBackPressed();
			finish();
		}
		if (c != null) c.close();
    	if(nombres.size()==0){
    		adapterVacio();
    	}else{
    		llenarAdapter();
    	}
	}
	
	/**
	 * The adapter is built over articulos_carrito before the message is added. The list is shared,
	 * so notifyDataSetChanged makes the row visible.
	 */
	public void adapterVacio(){
    	HashMap<String,String> map = new HashMap<String,String>();
    	map.put("texto","No hay ningun articulo en la cesta...");
    	SimpleAdapter adapter = new SimpleAdapter(this.getApplicationContext(),articulos_carrito,android.R.layout.activity_list_item,new String[]{"texto"},new int[]{android.R.id.text1});
    	articulos_carrito.add(map);
    	listaItem = (ListView) findViewById(R.id.listaCarro);
    	listaItem.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        pagar.setVisibility(View.GONE);
    }
	
	public void llenarAdapter(){
        imagenes2.clear();
        
	    for(int i=0;i<nombres.size();i++){
	    	imagenes2.add(rutas.get(i));
	    }
	    // datos is cleared in recargar, so each load appends exactly these seven entries in this
	    // order.
	    datos.add(imagenes2);
	    datos.add(id_articulos);
	    datos.add(datos2.get(3));
	    datos.add(nombres);
		datos.add(precios);
		datos.add(this);
		datos.add(cantidades);
		aI = new AdaptadorCarro(this,datos,false);
		listaItem = (ListView) findViewById(R.id.listaCarro);
		listaItem.setAdapter(aI);
    }
	
	/**
	 * Deletes the carrito row for the given article id. It then drops the matching index from each
	 * parallel list, and after the last item it shows the empty message.
	 */
	protected void eliminarDelCarrito(String articulo){
		DBAdapter dba = new DBAdapter(this.getApplicationContext());
		dba.delete("carrito", "fk_articulo = '"+articulo+"'", null);
		precios.remove(id_articulos.indexOf(articulo));
		nombres.remove(id_articulos.indexOf(articulo));
		imagenes2.remove(id_articulos.indexOf(articulo));
		cantidades.remove(id_articulos.indexOf(articulo));
		// id_articulos is removed last, because the indexOf calls above need it to find the index
		// for the other lists.
		id_articulos.remove(id_articulos.indexOf(articulo));
		if(nombres.size()==0){
        	HashMap<String,String> map = new HashMap<String,String>();
        	map.put("texto","No hay ningun articulo en la cesta...");
        	SimpleAdapter adapter = new SimpleAdapter(this.getApplicationContext(),articulos_carrito,android.R.layout.activity_list_item,new String[]{"texto"},new int[]{android.R.id.text1});
        	articulos_carrito.add(map);
        	listaItem = (ListView) findViewById(R.id.listaCarro);
        	listaItem.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            pagar.setVisibility(View.GONE);
		}
		aI.notifyDataSetChanged();
	}

	/**
	 * volver returns to MainActivity, and pagar checks the login preference. Any other view
	 * carries its list index as a String tag, which selects the item to delete.
	 */
	public void onClick(final View v) {
		if (v.getId() == R.id.volver) {
			Intent i = new Intent(this, MainActivity.class);
			startActivity(i);
			finish();
		}else if(v.getId() == R.id.pagar){
			SharedPreferences prefs = getSharedPreferences("Prefs", MODE_PRIVATE);
			Intent i;
			// When "logged" is absent it defaults to false, which sends the user to Login.
			if(prefs.getBoolean("logged", false)){
				i = new Intent(this.getApplicationContext(), FinalizarCompra.class);
			}else{
				i = new Intent(this.getApplicationContext(), Login.class);
			}
			startActivity(i);
			finish();
		}else{
			AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
			dialogo1.setTitle("Aviso");
			dialogo1.setMessage("¿ Esta seguro de eliminar este producto del carro?");
			dialogo1.setCancelable(false);
			dialogo1.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogo1, int id) {
					// The tag is an index into id_articulos, so the article id is looked up before
					// the delete.
					eliminarDelCarrito(id_articulos.get(Integer.parseInt((String) v.getTag())));
					Constantes.actualizaMenos();
				}
			});
			// Cancelling only closes the dialog, so the cart is left unchanged.
			dialogo1.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogo1, int id) {
				}
			});
			dialogo1.show();
		}
	}

	/**
	 * Reacts only to key-down of Enter or D-pad center on a quantity field whose tag holds the
	 * article id. It returns true to consume those keys and false for all others.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			switch(keyCode){
				case KeyEvent.KEYCODE_ENTER:
				case KeyEvent.KEYCODE_DPAD_CENTER:
					int fk_producto = Integer.parseInt(v.getTag().toString());
					EditText et = (EditText) v;
					// An empty field counts as 0, so "" shows the toast and "4" stores 4.
					int cantidad = et.getText().length() > 0 ? Integer.parseInt(et.getText().toString()) : 0;
					if(cantidad > 0){
						DBAdapter dba = new DBAdapter(this);
						ContentValues cv = new ContentValues();
						cv.put("cantidad", cantidad);
						dba.update("carrito", cv, "fk_articulo = "+fk_producto, null);
						// Restarting Carro reloads the lists and labels from the updated table.
						Intent i = new Intent(this, Carro.class);
						startActivity(i);
						finish();
						return true;
					}else{
						Toast.makeText(this, R.string.cantidad_no, Toast.LENGTH_LONG).show();
						return true;
					}
				default:
					return false;
			}
		}
		return false;
	}

	/**
	 * The parent's tag holds the article id, and position p means quantity p+1, so position 0 is 1
	 * unit. The row is written and the screen restarted only when the stored quantity differs. A
	 * NullPointerException, such as from a missing tag, ends the handler silently.
	 */
	public void onItemSelected(AdapterView<?> parent, View v, int posicion, long id) {
		try{
			if(seleccion){
				int fk_producto = Integer.parseInt(parent.getTag().toString());
				DBAdapter dba = new DBAdapter(this);
				String sql = "SELECT cantidad FROM carrito WHERE fk_articulo = "+fk_producto;
				Cursor c = dba.rawQuery(sql, null);
				if(c!=null && c.getCount()>0){
					c.moveToFirst();
					int cantidad = c.getInt(0);
					if(cantidad != (posicion+1)){
						ContentValues cv = new ContentValues();
						cv.put("cantidad", posicion+1);
						dba.update("carrito", cv, "fk_articulo = "+fk_producto, null);
						Intent i = new Intent(this, Carro.class);
						startActivity(i);
						finish();
					}
				}
				if (c != null) c.close();
			}
		}catch(NullPointerException e){}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}
}
