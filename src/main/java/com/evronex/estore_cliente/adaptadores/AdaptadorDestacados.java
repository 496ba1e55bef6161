/*
 * Binds featured-product rows from parallel lists passed in one untyped ArrayList. Each row shows
 * the reference, a shortened name, the offer price and a struck-through list price, with the image
 * loaded by Picasso. The holder of the most recently bound row stays in objeto, and setImg writes
 * into it.
 */
package com.evronex.estore_cliente.adaptadores;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evronex.estore_cliente.R;
import com.evronex.estore_cliente.objetos.Item;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdaptadorDestacados extends ArrayAdapter<Item>{

	Item objeto;
	private Context context;
	private String path;
	private ArrayList<String> imagenes = new ArrayList<String>();
	private ArrayList<String> referencias = new ArrayList<String>();
	private ArrayList<String> nombres = new ArrayList<String>();
	private ArrayList<String> precios = new ArrayList<String>();
	private ArrayList<String> precios_oferta = new ArrayList<String>();
	Activity act;
	int aux = 0;

	/**
	 * Reads datos by position: 0 images, 1 references, 2 names, 3 path, 4 Activity, 5 prices, 8
	 * offer prices. A short datos raises IndexOutOfBoundsException, which is caught, so any list
	 * not yet reached keeps its empty initial value. aux is set only once index 4 has been read.
	 */
	public AdaptadorDestacados(Context context, ArrayList datos) {
		super(context, R.layout.destacado,datos);
		try{
			this.context = context;
			imagenes = (ArrayList<String>) datos.get(0);//Imágenes
			referencias = (ArrayList<String>) datos.get(1);//Referencias
			nombres = (ArrayList<String>) datos.get(2);//Nombre
			path = (String) datos.get(3);//Path
			act = (Activity) datos.get(4);
			aux = datos.size();
			precios = (ArrayList<String>)datos.get(5);//Precios
			precios_oferta = (ArrayList<String>)datos.get(8);//Precios de oferta
			
		}catch(IndexOutOfBoundsException e){
			// Datos incompletos: se mantienen las listas cargadas hasta ese punto
		}
	}

	@Override
	public int getCount() {
		// Always reports twenty rows, so positions 0 to 19 are requested, and each list must hold
		// at least twenty entries.
		return 20;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// -------------------------------------------------------
		// Asociaresultado del inflater a un objeto View
		View view = convertView;

		// A new row caches its child views in an Item stored as the tag; a recycled row reads that
		// holder back.
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.destacado, parent);
			objeto = new Item();

			objeto.nombre = (TextView) view.findViewById(R.id.referenciaItem);
			objeto.numero = (TextView) view.findViewById(R.id.nombreItem);
			objeto.imagen = (ImageView) view.findViewById(R.id.imageItem);
			objeto.precio = (TextView) view.findViewById(R.id.precioItem);
			objeto.precio2 = (TextView) view.findViewById(R.id.oferta);
			
			view.setTag(objeto);

		} else {
			// Parseamos el contenedor al objeto vista datos
			objeto = (Item) view.getTag();
		}
		
		objeto.nombre.setText(referencias.get(position));
		// A name over 35 characters is cut to its first 35 plus "...", so 50 characters give total
		// 15 and substring(0, 35).
		if(nombres.get(position).length()>35){
			int total=nombres.get(position).length()-35;
			objeto.numero.setText(nombres.get(position).substring(0, nombres.get(position).length()-total)+"...");
		}else{
			objeto.numero.setText(nombres.get(position));
		}
		objeto.numero.setTag(nombres.get(position));
	
		objeto.precio.setText(precios_oferta.get(position)+"€");
		objeto.precio2.setText("P.V.P.:"+precios.get(position)+"€");//Establecemos el precio
		// The strike-through flag is ORed in, so the view's other paint flags are kept.
		objeto.precio2.setPaintFlags(objeto.precio2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//Aplicamos el efecto de tachado
		// Equal price strings mean no offer; INVISIBLE keeps the space. The
		// comparison is textual, so "10" and "10.00" differ.
		if(precios.get(position).equals(precios_oferta.get(position)))//Si coinciden, no existe oferta
			objeto.precio2.setVisibility(View.INVISIBLE);
		
		// An empty file name shows no_foto at once with no request. Otherwise the URL is the
		// ipFTPexterna string, then the path, then the file name, fetched without caching.
		if(!imagenes.get(position).equals("")){
			String imageUrl;
	
			imageUrl = act.getResources().getString(R.string.ipFTPexterna)+path + imagenes.get(position);
			
			Picasso.with(act)
			.load(imageUrl)
			.memoryPolicy(MemoryPolicy.NO_CACHE)
			.networkPolicy(NetworkPolicy.NO_CACHE)
			.error(R.drawable.no_foto)
			.into(objeto.imagen);
		}else{
			objeto.imagen.setImageResource(R.drawable.no_foto);
		}

		return view;
	}

	public void setImg(Bitmap bitm){
		// Sets the bitmap on the image view of whichever row objeto last held.
		objeto.imagen.setImageBitmap(bitm);
	}
	
}
