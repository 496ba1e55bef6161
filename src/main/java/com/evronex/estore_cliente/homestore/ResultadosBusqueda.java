/*
 * Shows paged search results for the text, family and filter passed in the starting Intent's
 * extras. onCreate binds the views, stores the extras and starts a HiloBusqueda task. That task's
 * result comes back through recargar, which fills the list with an AdaptadorItem or a single
 * placeholder row. The page offsets pagina1 and pagina2 are shared between onClick, which moves
 * them or resets them on a new search, and llamarHilo, which sends them to the server. Tapping a
 * result opens an ItemDialog fragment, and the cart icon leads to Carro.
 */
package com.evronex.estore_cliente.homestore;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evronex.estore_cliente.R;
import com.evronex.estore_cliente.adaptadores.AdaptadorItem;
import com.evronex.estore_cliente.constantes.Constantes;
import com.evronex.estore_cliente.homestore.hilos.HiloBusqueda;
import com.evronex.estore_cliente.objetos.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale") @TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ResultadosBusqueda extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private RelativeLayout carro;
	/**
	 * Static so other code can read or replace the cart-count badge through getNumProd and
	 * setNumProd; each cargarVista call points it at the view of the newest instance.
	 */
	private static TextView numProd;
	private ListView listaItem;
	private Activity activity;
	private Bundle bundle;
	private Cursor c;
	private TextView text;
	private LinearLayout llBusqueda;
	private ImageView recargar;
	private int x=10;
	private TableLayout layout;
	private String json;
	private ScrollView scrlArticulos;
	private JSONObject data;
	private int contDel=0;
	private Button btnSiguiente,btnAnterior;
	/**
	 * pagina1 and pagina2 are the start and end offsets of the current page sent to the search
	 * task; they start at 0 and 20 and always move together by numInc, so the window stays 20
	 * wide.
	 */
	private int pagina1;
	private int pagina2;
	private final int numInc=20;
	private String path;
	private AdaptadorItem aI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.resultados_busqueda);
		// cargarVista must run first, because cargarDatos hands numProd to Constantes.actualiza;
		// llamarHilo then needs llBusqueda and the bundle that cargarDatos stores.
		cargarVista();
		cargarDatos();
		llamarHilo();
	}


	
	@Override
	public void onBackPressed() {
		// After the default back handling, MainActivity is started explicitly and this instance is
		// finished.
		super.onBackPressed();
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		finish();
	}


	// Funcion para coger los elementos de la vista
	private void cargarVista(){
			numProd = (TextView) findViewById(R.id.numeroProd);
			listaItem = (ListView)findViewById(R.id.listaItems);
			listaItem.setOnItemClickListener(this);
			text = (TextView) findViewById(R.id.text);
			recargar = (ImageView) findViewById(R.id.buscar);
			recargar.setOnClickListener(this);
			carro = (RelativeLayout) findViewById(R.id.carro);
			carro.setOnClickListener(this);
			llBusqueda = (LinearLayout) findViewById(R.id.llBusqueda);
			btnAnterior = (Button) findViewById(R.id.btnAnterior);
			btnSiguiente = (Button) findViewById(R.id.btnSiguiente);
			btnAnterior.setOnClickListener(this);
			btnSiguiente.setOnClickListener(this);

		}

	private void cargarDatos(){
	    pagina1=0;
	    pagina2=20;
		Constantes.actualiza(numProd, this);
		activity= this;
		contDel=0;
	   	// The extras kept here are read by every llamarHilo call; onClick writes a new texto1 into
	   	// this same Bundle, so later page changes repeat the latest search.
	   	bundle = getIntent().getExtras();
	}

	/**
	 * Builds the six search arguments from the extras and the current page and starts a new
	 * HiloBusqueda; the results arrive later in recargar.
	 */
	private void llamarHilo(){
		String texto1 = bundle.getString("texto1");
		// texto2 falls back to texto1 when the extras have none.
		String texto2 = texto1;
		if(bundle.containsKey("texto2"))
			texto2 = bundle.getString("texto2");
		String fk_familia = "";
		if(bundle.containsKey("fk_familia"))
			fk_familia = bundle.getString("fk_familia");
		// A family of "0" is sent as an empty string, the same as no family.
		if(fk_familia.equals("0"))
			fk_familia = "";
	    String pag1 = Integer.toString(pagina1);
	    String pag2 = Integer.toString(pagina2);
		String filtro = bundle.getString("filtro");
		// With filtro "2" the search bar is hidden; the value is still passed on to the task.
		if(filtro.equals("2"))
			llBusqueda.setVisibility(View.GONE);

		HiloBusqueda hd=new HiloBusqueda(this);
		// Argument order matters: texto1, texto2, fk_familia, pag1, pag2 and filtro become
		// HiloBusqueda's params[0] to params[5].
		hd.execute(texto1,texto2,fk_familia,pag1,pag2,filtro);
	}

	// Llama al dialog de artículo
	void showDialog(View view,String id_articulo,String rutaFoto) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
	    Fragment prev = getFragmentManager().findFragmentByTag("dialog");
	    // Any dialog still tagged "dialog" is removed in the same transaction before the new one
	    // is shown, and adding to the back stack lets Back close it.
	    if (prev != null) {
	        ft.remove(prev);
	    }
	    ft.addToBackStack(null);

		getSharedPreferences("Prefs",MODE_PRIVATE);

		// Create and show the dialog.
	    ItemDialog newFragment = 
				ItemDialog.newInstance(view,id_articulo,this,rutaFoto);
		newFragment.show(ft, "dialog");
	}

	// Rellena la lista a partir del json recibido de la web
	public void recargar(JSONObject json){
		// datos ends up true only when json is non-null and holds a non-empty "data" array; a
		// missing array counts as no data.
		boolean datos=true;
		// The previous button is shown only past the first page: for example, pagina1 20 shows it
		// and 0 hides it.
		if (pagina1>0)
			btnAnterior.setVisibility(View.VISIBLE);
		else
			btnAnterior.setVisibility(View.GONE);
		if(json != null){
			try {
				JSONArray list = json.getJSONArray("data");
				if(list.length()==0)
					datos=false;
			} catch (JSONException e) {
				e.printStackTrace();
				datos=false;
			}
		}
		else {
			datos = false;
		}

		if(datos) {
			btnSiguiente.setVisibility(View.VISIBLE);
			// The response is stored in Constantes first, and the adapter is built from what
			// Constantes then returns.
			Constantes.setRespuesta(json,this);
			aI = new AdaptadorItem(this, Constantes.getRespuesta());
			listaItem.setAdapter(aI);
		}
		else {
			// Empty, null or unparsable results show one placeholder row and hide the next button,
			// so paging stops at the first page without data.
			List<HashMap<String, String>> articulos_carrito=new ArrayList<HashMap<String, String>>();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("texto", "No hay articulos en esta página");
			SimpleAdapter adapter = new SimpleAdapter(this.getApplicationContext(),articulos_carrito ,
					android.R.layout.activity_list_item, new String[]{"texto"}, new int[]{android.R.id.text1});
			articulos_carrito.add(map);
			listaItem.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			btnSiguiente.setVisibility(View.GONE);
		}
	}

	public static void setNumProd(TextView numProd2) {
		numProd = numProd2;
	}

	public static TextView getNumProd() {
		return numProd;
	}

	// Acciones de los clicks
	@Override
	public void onClick(View v) {
		// The search check and the cart check are separate ifs; the paging buttons sit in an
		// else-if chain after the cart check.
		if(v.getId()== R.id.buscar){
			if(text.getText().toString().equals(""))
				Toast.makeText(this.getApplicationContext(),"Debes introducir algun parametro de buqueda",Toast.LENGTH_LONG).show();
			else{
				// A new search restarts at the first page before the new text is written into the
				// bundle.
				pagina1=0;
				pagina2=20;
				bundle.putString("texto1", text.getText().toString());
				llamarHilo();
			}
		}
		if (v.getId()== R.id.carro) {
			// The cart opens only when the badge text, read as an integer, is above zero.
			if (Integer.parseInt(numProd.getText().toString())>0) {
				Intent i = new Intent(this.getApplicationContext(),Carro.class);
				startActivity(i);
				finish();
			}
		}
        else if (v.getId()== R.id.btnAnterior) {
            // Previous and next shift both offsets by 20, for example from 20–40 to 0–20; previous
            // is only visible while pagina1 is above 0.
            pagina1-= numInc;
            pagina2-= numInc;
            llamarHilo();
        }
        else if (v.getId()== R.id.btnSiguiente) {
            pagina1+= numInc;
            pagina2+= numInc;
            llamarHilo();
        }

	}
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
		// Rows are expected to carry their Item in the view tag; the dialog opens only when the
		// tag is non-null.
		Item objeto=(Item) view.getTag();
		if (objeto != null)
			ResultadosBusqueda.this.showDialog(view,objeto.id_articulo.toString(),objeto.foto);
    }
}
