/*
 * Binds related-product rows with the destacado layout from parallel lists passed in one untyped
 * ArrayList. There is one row per reference, with no cap. Each row shows the reference, a
 * shortened name, the offer price, a struck-through list price and a Picasso-loaded image. objeto
 * keeps the last bound holder, which setImg writes into.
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

public class AdaptadorRelacionados extends ArrayAdapter<Item>{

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
	 * offer prices. None of these reads is guarded, so a short datos throws here.
	 */
	public AdaptadorRelacionados(Context context, ArrayList datos) {
		super(context, R.layout.destacado,datos);
		this.context = context;
		imagenes = (ArrayList<String>) datos.get(0);//Imágenes
		referencias = (ArrayList<String>) datos.get(1);//Referencias
		nombres = (ArrayList<String>) datos.get(2);//Nombre
		path = (String) datos.get(3);//Path
		act = (Activity) datos.get(4);
		aux = datos.size();
		precios = (ArrayList<String>)datos.get(5);//Precios
		precios_oferta = (ArrayList<String>)datos.get(8);//Precios de oferta
	}

	@Override
	public int getCount() {
		// The row count comes from the references, so every other list must be at least that long.
		return referencias.size();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// -------------------------------------------------------
		// Asociaresultado del inflater a un objeto View
		View item = convertView;

		// New rows cache their child views in an Item stored as the tag; recycled rows read it
		// back.
		if (item == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			item = inflater.inflate(R.layout.destacado, parent);
			objeto = new Item();

			objeto.nombre = (TextView) item.findViewById(R.id.referenciaItem);
			objeto.numero = (TextView) item.findViewById(R.id.nombreItem);
			objeto.imagen = (ImageView) item.findViewById(R.id.imageItem);
			objeto.precio = (TextView) item.findViewById(R.id.precioItem);
			objeto.precio2 = (TextView) item.findViewById(R.id.oferta);
			
			item.setTag(objeto);

		} else {
			// Parseamos el contenedor al objeto vista datos
			objeto = (Item) item.getTag();
		}
		
		objeto.nombre.setText(referencias.get(position));
		// Longer than 35 characters means the first 35 plus "...": 45 characters give total 10 and
		// substring(0, 35).
		if(nombres.get(position).length()>35){
			int total=nombres.get(position).length()-35;
			objeto.numero.setText(nombres.get(position).substring(0, nombres.get(position).length()-total)+"...");
		}else{
			objeto.numero.setText(nombres.get(position));
		}
		objeto.numero.setTag(nombres.get(position));
	
		objeto.precio.setText(precios_oferta.get(position)+"€");//Establecemos el precio
		objeto.precio2.setText("P.V.P.:"+precios.get(position)+"€");//Establecemos el precio
		// ORing in the strike-through flag keeps any paint flags already set.
		objeto.precio2.setPaintFlags(objeto.precio2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//Aplicamos el efecto de tachado
		// Equal strings mean no offer, and the list price becomes INVISIBLE.
		if(precios.get(position).equals(precios_oferta.get(position)))
			objeto.precio2.setVisibility(View.INVISIBLE);
		
		// An empty file name falls back to no_foto with no request. Otherwise the URL is the
		// ipFTPexterna string, then the path, then the name, loaded without caching.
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

		return item;
	}

	public void setImg(Bitmap bitm){
		// Replaces the image on the row whose holder objeto last referenced.
		objeto.imagen.setImageBitmap(bitm);
	}
}
