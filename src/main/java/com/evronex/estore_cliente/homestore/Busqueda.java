/*
 * A search screen that collects two free-text terms and an optional category, then hands them to
 * the results screen. onCreate sets up a full-screen layout, binds the views, and fills the
 * category spinner from a local database query, with a placeholder row at position 0. The search
 * button starts ResultadosBusqueda with the texts and the chosen category id. The cart area opens
 * Carro only when the item counter is above zero. Any other registered click, which is the scanner
 * image, starts a barcode scan whose result MainActivity.buscarEscaneado handles.
 */
package com.evronex.estore_cliente.homestore;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evronex.estore_cliente.R;
import com.evronex.estore_cliente.bbdd.DBAdapter;
import com.evronex.estore_cliente.constantes.Constantes;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Busqueda extends Activity implements android.view.View.OnClickListener {
	/**
	 * The cart counter view is kept static so the getter and setter can reach it from outside;
	 * each cargarVista call overwrites it with this layout's view.
	 */
	private static TextView numProd;
	private Button buscar;
	private EditText txtBuscar1, txtBuscar2;
	private Spinner listaFamilia;
	private RelativeLayout carro;
	/**
	 * The category id sent as "fk_familia". It is "0" for the placeholder row or an empty spinner.
	 */
	private String spin;
	private SimpleAdapter adapter2;
	
	public static void setNumProd(TextView numProd) {
		Busqueda.numProd = numProd;
	}

	public static TextView getNumProd() {
		return Busqueda.numProd;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android rejects the feature
		// request.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_busqueda); 
		// cargarVista must come first, because cargarDatos uses numProd and listaFamilia, which
		// are bound there.
		cargarVista();
		cargarDatos();
	}
	
	@Override
	public void onBackPressed() {
		// After the default back handling, MainActivity is opened explicitly and this screen is
		// finished, so back always lands on the main screen.
		super.onBackPressed();
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		finish();
	}
	
	private void cargarVista() {
		numProd = (TextView) findViewById(R.id.numeroProd);
		txtBuscar1 = (EditText) findViewById(R.id.txtBuscar);
		txtBuscar2 = (EditText) findViewById(R.id.txtBuscar2);
		listaFamilia = (Spinner) findViewById(R.id.listaFamilias);
		carro = (RelativeLayout) findViewById(R.id.carro);
		carro.setOnClickListener(this);
		ImageView ibScan = (ImageView) findViewById(R.id.btScanner);
		ibScan.setOnClickListener(this);
		buscar = (Button) findViewById(R.id.buscar);
		buscar.setOnClickListener(this);
	}
	
	private void cargarDatos() {
		Constantes.actualiza(numProd, this);
		cargarCategorias();
		// adapter2 is only assigned inside cargarCategorias, so this line has to follow that call.
		listaFamilia.setAdapter(adapter2);
	}
	
	/**
	 * Builds one row per result of the SQL held in a string resource. Underscores are stripped
	 * from names, and counts are wrapped, so 5 becomes "(5)". id_categoria is stored but not
	 * shown; onClick reads it back from the selected row. With no rows the list stays empty, and
	 * no placeholder is added.
	 */
	private void cargarCategorias() {
	    String[] from = {"nombre_categoria","items"};
	    int[] to = {R.id.nombreItem, R.id.referenciaItem};
	    List<HashMap<String,String>> categorias = new ArrayList<HashMap<String,String>>();
	    DBAdapter dba = new DBAdapter(getApplicationContext());
	    dba.open(true);
	    String sql = getResources().getString(R.string.sql_articulos);
	    Cursor c = dba.rawQuery(sql, null);
	    if(c != null && c.getCount() > 0) {
	    	int i = 0;
	    	while (c.moveToNext()) {
	    		String nombre_categoria = c.getString(c.getColumnIndex("nombre_categoria"));
	    		int id_categoria = c.getInt(c.getColumnIndex("id_categoria"));
	    		int items = c.getInt(c.getColumnIndex("items"));
	    		HashMap<String,String> map = new HashMap<String,String>();
	    		// The placeholder, with id "0" and items "*", goes in only before the first real
	    		// category, so it always sits at position 0.
	    		if(i==0) {
	    			HashMap<String,String> map2 = new HashMap<String,String>();
	    			map2.put("nombre_categoria", getResources().getString(R.string.familias));
		   			map2.put("id_categoria", "0");
		   			map2.put("items", "*");
		    		categorias.add(map2);
	    		}
	    		map.put("nombre_categoria", nombre_categoria.replace("_", ""));
	    		map.put("id_categoria", id_categoria+"");
	    		map.put("items", "("+items+")");
	    		categorias.add(map);
	    		i++;
	    	}
	    }
	    if (c != null) c.close();
	    adapter2 = new SimpleAdapter(this,categorias,R.layout.listado_categorias_items,from,to);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		MainActivity.buscarEscaneado(this, requestCode, resultCode, data);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.buscar) {
			// Position 0 is the placeholder and -1 is an empty spinner. So the toast appears only
			// when both texts are blank and no real category is picked.
			if(txtBuscar1.getText().toString().trim().equals("") && txtBuscar2.getText().toString().trim().equals("") && listaFamilia.getSelectedItemPosition() <= 0) {
				Toast.makeText(this,R.string.sin_valor, Toast.LENGTH_SHORT).show();
			}else{
				// An empty spinner returns a null item, so "0" is used in that case; otherwise the
				// hidden id_categoria of the selected row is sent.
				spin = listaFamilia.getSelectedItem() == null ? "0" : ((HashMap<?, ?>)listaFamilia.getSelectedItem()).get("id_categoria").toString();
				Intent i = new Intent(getApplicationContext(), ResultadosBusqueda.class);
				i.putExtra("texto1", txtBuscar1.getText().toString());
				i.putExtra("texto2", txtBuscar2.getText().toString());
				i.putExtra("fk_familia", spin);
				i.putExtra("filtro", "2");
				startActivity(i);
			}
		}else if(v.getId() == R.id.carro){
			// This assumes the counter text holds an integer. At zero the click does nothing.
			if(Integer.parseInt(numProd.getText().toString())>0){
				Intent i = new Intent(getApplicationContext(), Carro.class);
				startActivity(i);
				finish();
			}
		}else{
			// The ZXing integrator launches the scanner, and the result comes back through
			// onActivityResult.
			IntentIntegrator integrator = new IntentIntegrator(this);
			integrator.initiateScan();
		}
	}
}
