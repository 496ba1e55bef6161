/*
 * Binds search-result rows from parallel lists in one untyped ArrayList, capped at twenty rows.
 * Each row shows the reference, a shortened name, the offer price, a struck-through list price and
 * a Picasso-loaded image. The row's image name and article id are also stored in its Item holder.
 * objeto keeps the last bound holder, and setImg writes into it.
 */
package com.evronex.estore_cliente.adaptadores;

import android.annotation.SuppressLint;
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

@SuppressLint("InflateParams")
public class AdaptadorItem extends ArrayAdapter<Item> {

	Item objeto;
	private Context context;
	private String path;
	private ArrayList<String> imagenes = new ArrayList<String>();
	private ArrayList<String> referencias = new ArrayList<String>();
	private ArrayList<String> nombres = new ArrayList<String>();
	private ArrayList<String> precios = new ArrayList<String>();
	private ArrayList<String> precios_oferta = new ArrayList<String>();
	private ArrayList<String> id_articulos = new ArrayList<String>();
	Activity act;
	int aux = 0;

	/**
	 * Reads datos by position: 0 images, 1 references, 2 names, 3 path, 4 Activity, 5 prices, 6
	 * article ids, 8 offer prices. None of these reads is guarded, so a datos with fewer than nine
	 * entries throws from the constructor.
	 */
	public AdaptadorItem(Context context, ArrayList datos) {
		super(context, R.layout.listado_busqueda_item,datos);
		this.context = context;
		imagenes = (ArrayList<String>) datos.get(0);//Imágenes
		referencias = (ArrayList<String>) datos.get(1);//Referencias
		nombres = (ArrayList<String>) datos.get(2);//Nombre
		path = (String) datos.get(3);//Path
		act = (Activity) datos.get(4);
		precios = (ArrayList<String>) datos.get(5);//Precios
		aux = datos.size();
		precios_oferta = (ArrayList<String>) datos.get(8);//Precios de oferta
		id_articulos = (ArrayList<String>) datos.get(6);//IdArticulo
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// -------------------------------------------------------
		// Asociaresultado del inflater a un objeto View
		View item = convertView;

		// A fresh row gets its child views looked up once and kept in an Item tag; a recycled row
		// reuses that tag.
		if (item == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			item = inflater.inflate(R.layout.listado_busqueda_item, null);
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
		// Names over 35 characters show their first 35 plus "...": 36 characters give total 1 and
		// substring(0, 35).
		if(nombres.get(position).length()>35){
			int total=nombres.get(position).length()-35;
			objeto.numero.setText(nombres.get(position).substring(0, nombres.get(position).length()-total)+"...");
		}else{
			objeto.numero.setText(nombres.get(position));
		}
		objeto.numero.setTag(nombres.get(position));
		// The image name and article id go on the holder, so anything reading the row's tag can
		// reach them.
		objeto.foto = imagenes.get(position);
		
		// When the prices differ, precio2 is set VISIBLE again, which undoes INVISIBLE on a
		// recycled row.
		objeto.precio.setText(precios_oferta.get(position)+"€");//Establecemos el precio de oferta
		objeto.precio2.setText("P.V.P.:"+precios.get(position)+"€");//Establecemos el precio de tarifa
		objeto.precio2.setPaintFlags(objeto.precio2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//Aplicamos el efecto de tachado
		objeto.id_articulo = id_articulos.get(position);
		// Same strings mean no offer; the struck-through price becomes INVISIBLE and
		// keeps its space.
		if(precios.get(position).equals(precios_oferta.get(position)))//Si coinciden, no existe oferta
			objeto.precio2.setVisibility(View.INVISIBLE);
		else
			objeto.precio2.setVisibility(View.VISIBLE);
		
		// An empty file name shows no_foto directly. Otherwise the image comes from the
		// ipFTPexterna string, then the path, then the name, with both caches skipped and no_foto
		// on error.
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
		objeto.imagen.setImageBitmap(bitm);
	}

	@Override
	public int getCount() {
		// Returns the number of references, capped at twenty: 30 give 20, 5 give 5.
		return referencias.size() <= 20 ? referencias.size() : 20;
	}
}
