/*
 * Refreshes the local "imagenes" table with the carousel image names from
 * ServerUtilities.descargarCarrusel. Afterwards it always starts HiloDescarga with inicio 0 and
 * the range "0" to "20". Download and JSON errors are swallowed, so the chain continues even when
 * the carousel step fails.
 */
package com.evronex.estore_cliente.homestore.hilos;

import android.app.Activity;
import android.content.ContentValues;
import android.os.AsyncTask;

import com.evronex.estore_cliente.bbdd.DBAdapter;
import com.evronex.estore_cliente.constantes.ServerUtilities;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HiloImagenCarrusel extends AsyncTask<Void, Void, Void> {
	private Activity activity;

	public HiloImagenCarrusel(Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		JSONObject json = null;
		try {
			// Coger el json con los nombres de imagenes del carrusel.
			json = ServerUtilities.descargarCarrusel(activity);
			if (json != null) {
				DBAdapter dba = new DBAdapter(activity);

				JSONArray datos = json.getJSONArray("data");
				// The old rows are deleted only after the "data" array is found; if it is missing,
				// the JSONException leaves the table as it was.
				dba.delete("imagenes", null, null);
				for (int i = 0; i < datos.length(); i++) {
					ContentValues cv = new ContentValues();
					// Each element of "data" is read as a string and stored as one image name.
					cv.put("nombre", datos.getString(i));
					dba.insert("imagenes", null, cv);
				}
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} catch (JSONException e) {
		}
		return null;
	}
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		HiloDescarga hD=new HiloDescarga(activity,0);
		hD.execute("0","20");
	}

}
