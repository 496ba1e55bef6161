/*
 * Static helpers shared by the client screens. setRespuesta parses a server article list into
 * parallel static lists and packs them, in a fixed order, into datos, which getRespuesta returns.
 * Because each call clears and refills the same list objects, a list obtained earlier from
 * getRespuesta changes with it. The cart badge on three screens is raised, lowered or zeroed in
 * place, or recounted from the carrito table. borrarDialogs closes numbered dialogs, and llamada
 * posts a form and parses the JSON reply for ServerUtilities.
 */
package com.evronex.estore_cliente.constantes;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.database.Cursor;
import android.os.Build;
import android.widget.TextView;

import com.evronex.estore_cliente.bbdd.DBAdapter;
import com.evronex.estore_cliente.homestore.Busqueda;
import com.evronex.estore_cliente.homestore.MainActivity;
import com.evronex.estore_cliente.homestore.ResultadosBusqueda;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Constantes {
	/**
	 * Readers depend on these indexes: 0 imagenes, 1 referencias, 2 descripciones, 3 path, 4 act,
	 * 5 precios, 6 id_articulos, 7 fk_familias, 8 precios_oferta.
	 */
	private static ArrayList<Object> datos = new ArrayList<Object>();
	private static String path;
	private static ArrayList<String> imagenes = new ArrayList<String>();
	private static ArrayList<String> referencias = new ArrayList<String>();
	private static ArrayList<String> descripciones = new ArrayList<String>();
	private static ArrayList<String> fk_familias = new ArrayList<String>();
	private static ArrayList<String> precios = new ArrayList<String>();
	private static ArrayList<String> precios_oferta = new ArrayList<String>();
	private static ArrayList<String> id_articulos = new ArrayList<String>();	
	public static int contador = 0;
	
	/**
	 * Devuelve un ArrayList<Object> con las listas de datos de los
	 * articulos y otros extras de la respuesta
	 */
	public static ArrayList<Object> getRespuesta() {
		return datos;
	}

	/**
	 * If respuesta is null or lacks "data" or "ruta", the lists are not cleared, so datos is
	 * rebuilt around the previous call's lists and path.
	 */
	public static void setRespuesta(JSONObject respuesta, Activity act) {
		datos.clear();
		if (respuesta != null) {
			try {
				JSONArray list;
				list = respuesta.getJSONArray("data");

				path = respuesta.getString("ruta");
				
				// Guardamos el número de campos que nos llegan del
				// JSON y de 0 hasta esa cifra vamos guardando los campos
				int cantidad = list.length();
				imagenes.clear();
				id_articulos.clear();
				referencias.clear();
				descripciones.clear();
				fk_familias.clear();
				precios.clear();
				precios_oferta.clear();
				// Each node appends to the lists one field at a time, so a JSONException partway
				// through stops parsing and can leave the last node in some lists but not in
				// others.
				for (int j = 0; j < cantidad; j++) {
					JSONObject node = list.getJSONObject(j);
					
					imagenes.add(node.getString("articulo_imagen"));
					id_articulos.add(node.getString("id_articulo"));
					referencias.add(node.getString("referencia"));
					try {
						// URL-decoding turns '+' into a space and %xx sequences into UTF-8
						// characters, and then &quot; becomes a double quote; for example
						// "Caf%C3%A9+&quot;X&quot;" gives Café "X".
						descripciones.add(URLDecoder.decode(
								node.getString("nombre"), "UTF-8").replace(
								"&quot;", "\""));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					fk_familias.add(node.getString("fk_familia"));

					// UK format with at most two decimals: 1234.5 becomes "1,234.5" and 3.456
					// becomes "3.46".
					NumberFormat nf = NumberFormat.getNumberInstance(Locale.UK);
					nf.setMaximumFractionDigits(2);

					// getDouble throws when precio is missing or not numeric, which ends parsing
					// of the remaining nodes.
					String precio = nf.format(node.getDouble("precio"));
					precios.add(precio);

					// A missing or non-numeric precio_oferta falls back to 0 and is stored as "0".
					String oferta = nf.format(node
							.optDouble("precio_oferta", 0));
					precios_oferta.add(oferta);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Guardamos en la posición 0 del array de objetos el array buscado
		datos.add(imagenes);
		datos.add(referencias);
		datos.add(descripciones);
		datos.add(path);
		datos.add(act);
		datos.add(precios);
		datos.add(id_articulos);
		datos.add(fk_familias);
		datos.add(precios_oferta);
	}

	/**
	 * Dismisses the dialogs tagged "0", "1", and so on, stopping at the first tag not found, so
	 * tags must run from 0 without gaps, and sets contador back to 0 for the next ones. Then it
	 * dismisses the one tagged "dialog". Each must be a DialogFragment or the cast throws.
	 */
	public static void borrarDialogs(Activity act) {
		Fragment fragmentXtra = act.getFragmentManager().findFragmentByTag(
				String.valueOf(0));
		int i = 0;

		while (fragmentXtra != null) {
			if (fragmentXtra != null) {
				DialogFragment df = (DialogFragment) fragmentXtra;
				df.dismiss();
			}
			i++;
			fragmentXtra = act.getFragmentManager().findFragmentByTag(
					String.valueOf(i));
		} 
		contador = 0;
		
		
		// Cerramos el dialogo con tag "dialog"
		Fragment fragment = act.getFragmentManager().findFragmentByTag(
				"dialog");
		
		if (fragment != null) {
			DialogFragment df = (DialogFragment) fragment;
			df.dismiss();
		}

		fragment = null;
		fragment = act.getFragmentManager().findFragmentByTag(
				String.valueOf(i));

	}
	
	/**
	 * Aumentamos en 1 contador de articulos del carrito
	 */
	public static void actualizaMas() {
		TextView numProd = MainActivity.getNumProd();
		
		numProd.setText(String.valueOf(Integer.parseInt(numProd.getText().toString()) + 1));
		MainActivity.setNumProd(numProd);
		
		try {
			numProd = Busqueda.getNumProd();
			numProd.setText(String.valueOf(Integer.parseInt(numProd.getText().toString()) + 1));
			Busqueda.setNumProd(numProd);
		} catch (Exception e) {}
		
		try {
			numProd = ResultadosBusqueda.getNumProd();
			numProd.setText(String.valueOf(Integer.parseInt(numProd.getText().toString()) + 1));
			ResultadosBusqueda.setNumProd(numProd);
		} catch (Exception e) {}
		
	}
	
	/**
	 * Disminuimos en 1 contador de articulos del carrito
	 */
	public static void actualizaMenos() {
		// All three updates are inside try blocks, so a missing screen never stops the others; "2"
		// becomes "1".
		try{
			TextView numProd = MainActivity.getNumProd();
			
			numProd.setText(String.valueOf(Integer.parseInt(numProd.getText().toString()) - 1));
			MainActivity.setNumProd(numProd);
		} catch (Exception e) {}
		
		try {
			TextView numProd = Busqueda.getNumProd();
			
			numProd.setText(String.valueOf(Integer.parseInt(numProd.getText().toString()) - 1));
			Busqueda.setNumProd(numProd);
		} catch (Exception e) {}
		
		try {
			TextView numProd = ResultadosBusqueda.getNumProd();
			
			numProd.setText(String.valueOf(Integer.parseInt(numProd.getText().toString()) - 1));
			ResultadosBusqueda.setNumProd(numProd);
		} catch (Exception e) {}
	}
	
	/**
	 * Pone a cero el contador de articulos del carrito
	 */
	public static void actualizaCero() {
		try{
			// Seteamos el contador a 0
			TextView numProd = MainActivity.getNumProd();
			numProd.setText("0");
			MainActivity.setNumProd(numProd);
		} catch (Exception e) {}
		
		try {
			// Seteamos el contador a 0
			TextView numProd = Busqueda.getNumProd();
			numProd.setText("0");
			Busqueda.setNumProd(numProd);
		} catch (Exception e) {}
		
		try {
			// Seteamos el contador a 0
			TextView numProd = ResultadosBusqueda.getNumProd();
			numProd.setText("0");
			ResultadosBusqueda.setNumProd(numProd);
		} catch (Exception e) {}
		
	}
	
	/**
	 * Contamos el número de artículos que hay en el carrito
	 */
	public static void actualiza(TextView numProd, Activity act) {	
		DBAdapter dba = new DBAdapter(act.getApplicationContext());

		String consulta = "SELECT * FROM carrito";
		Cursor c = dba.rawQuery (consulta, null);
		
		if (c != null && (c.getCount() > 0)) {
			numProd.setText(String.valueOf(c.getCount()));
			
			// Two-digit counts use a smaller font, and the view is shifted 4 pixels left and 8
			// down to stay inside the badge.
			if (c.getCount()>9){
				numProd.setTextSize(15);
				
				numProd.setTranslationX(-4);
				numProd.setTranslationY(8);
			}
		}		
		if (c != null) c.close();

	}

	/**
	 * The datos parameter here hides the static field of the same name.
	 */
	public static JSONObject llamada(String direccion,
			ArrayList<BasicNameValuePair> datos)
			throws ClientProtocolException, IOException, JSONException {

		HttpParams httpParameters = new BasicHttpParams();

		httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);

		DefaultHttpClient client = new DefaultHttpClient(httpParameters);

		HttpPost post = new HttpPost(direccion);

		JSONObject json = null;
		
		// A null list sends a POST with no body, while an empty list sends an empty form.
		if (datos != null)
		{
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(datos, HTTP.UTF_8);
			post.setEntity(ent);
		}
		// Any failure while sending, reading or parsing is swallowed and null is returned, so
		// callers get null rather than the declared exceptions. Only building the form entity can
		// throw from here.
		try {
			HttpResponse respuesta = client.execute(post);
			HttpEntity resEntity = respuesta.getEntity();
			String auxString = EntityUtils.toString(resEntity).trim();
			json = new JSONObject(auxString);
			return json;
		} catch (Exception e) {}
		return json;
	}
}
