/*
 * Binds shopping-cart rows from parallel string lists passed in one untyped ArrayList, and shows
 * at most twenty rows. Each row shows a shortened name, the reference, the price and a
 * Picasso-loaded image. In edit mode, the close icon, quantity spinner and quantity field report
 * to the Carro passed in. With resumen set, those controls are hidden, and no Carro or quantities
 * are read.
 */
package com.evronex.estore_cliente.adaptadores;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evronex.estore_cliente.R;
import com.evronex.estore_cliente.homestore.Carro;
import com.evronex.estore_cliente.objetos.Item;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdaptadorCarro extends ArrayAdapter<Item> {

	Item objeto;
	private Context context;
	private String path;
	private ArrayList<String> imagenes = new ArrayList<String>();
	private ArrayList<String> referencias = new ArrayList<String>();
	private ArrayList<String> nombres = new ArrayList<String>();
	private ArrayList<String> precios = new ArrayList<String>();
	private ArrayList<String> cantidades = new ArrayList<String>();
	private Carro act;
	private TextView tvUnidades;
	int aux = 0;
	private boolean resumen;
	
	@SuppressWarnings("unchecked")
	public AdaptadorCarro(Context context, ArrayList datos,boolean resumen) {
		super(context, R.layout.carrito_items,datos);
		this.resumen = resumen;
		this.context = context;
		imagenes = (ArrayList<String>) datos.get(0);//Imágenes
		referencias = (ArrayList<String>) datos.get(1);//Referencias
		path = (String) datos.get(2);
		nombres = (ArrayList<String>) datos.get(3);//Nombres
		precios = (ArrayList<String>) datos.get(4);//Precios
		if(!resumen){
			act = (Carro) datos.get(5);//Act
			cantidades = (ArrayList<String>) datos.get(6);
		}
		aux = datos.size();
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		View item = convertView;

		int cantidad = 0;
		// A null convertView means a fresh row, so it is inflated and its child views are cached
		// in an Item kept as the view tag; recycled rows reuse that holder and skip the lookups.
		if (item == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			item = inflater.inflate(R.layout.carrito_items, null);
			
			objeto = new Item();
			
			objeto.nombre = (TextView) item.findViewById(R.id.numeroProd);
			objeto.unidades = (TextView) item.findViewById(R.id.unidades);
			objeto.precio = (TextView) item.findViewById(R.id.precio);
			
			objeto.imagen = (ImageView) item.findViewById(R.id.cerrar);
			objeto.imagen2 = (ImageView) item.findViewById(R.id.imgCarro);
			tvUnidades = (TextView) item.findViewById(R.id.tvUnidades);
			objeto.imagen.setOnClickListener(act);
			objeto.unidades_carro = (EditText)item.findViewById(R.id.txtUnidadesCarro);
			objeto.spnCantidad = (Spinner)item.findViewById(R.id.spnCantidad);

			item.setTag(objeto);
		}else {
			objeto = (Item) item.getTag();
		}
		// The row position is stored as a string on the close icon, whose click listener is act.
		objeto.imagen.setTag(""+position );
		if(resumen){
			objeto.imagen.setVisibility(View.GONE);
		}
		// Names longer than 35 characters keep their first 35 plus "...": a 40-character name
		// gives total 5 and substring(0, 35). The full name stays in the tag.
		if(nombres.get(position).length()>35){
			int total=nombres.get(position).length()-35;
			objeto.nombre.setText(nombres.get(position).substring(0, nombres.get(position).length()-total)+"...");
		}else{
			objeto.nombre.setText(nombres.get(position));
		}
		objeto.nombre.setTag(nombres.get(position));
		objeto.unidades.setText(referencias.get(position));
		objeto.precio.setText(precios.get(position));
		if(!resumen){
			// A quantity of 10 or more goes in the editable field. Smaller quantities select
			// spinner index quantity minus one, so 3 selects index 2. Both controls are tagged
			// with the row's reference, and the value must parse as an integer.
			cantidad = Integer.parseInt(cantidades.get(position));
			if(cantidad>=10){
				objeto.unidades_carro.setVisibility(View.VISIBLE);
				objeto.spnCantidad.setVisibility(View.GONE);
				objeto.unidades_carro.setText(cantidades.get(position));
				objeto.unidades_carro.setOnKeyListener(act);
				objeto.unidades_carro.setTag(referencias.get(position));
			}else{
				objeto.spnCantidad.setVisibility(View.VISIBLE);
				objeto.unidades_carro.setVisibility(View.GONE);
				objeto.spnCantidad.setSelection(cantidad-1);
				objeto.spnCantidad.setTag(referencias.get(position));
				objeto.spnCantidad.setOnItemSelectedListener(act);
			}
		}else{
			tvUnidades.setVisibility(View.GONE);
			objeto.spnCantidad.setVisibility(View.GONE);
			objeto.unidades_carro.setVisibility(View.GONE);
		}
		
		String imageUrl;
		// The URL is the ipFTPexterna string, then the path, then the file name. Memory and
		// network caches are both skipped, so each bind fetches the image again, and no_foto shows
		// on failure.
		imageUrl = context.getResources().getString(R.string.ipFTPexterna)+path + imagenes.get(position);
		
		Picasso.with(context)
		.load(imageUrl)
		.memoryPolicy(MemoryPolicy.NO_CACHE)
		.networkPolicy(NetworkPolicy.NO_CACHE)
		.error(R.drawable.no_foto)
		.into(objeto.imagen2);
		
		return item;
	}

	
	@Override
	public int getCount() {
		// Caps the row count at twenty: 25 references give 20 rows, 7 give 7.
		return referencias.size() <= 20 ? referencias.size() : 20;
	}
}
