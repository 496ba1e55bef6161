/*
 * Runs a product search off the main thread for ResultadosBusqueda: the six string arguments go in
 * order to ServerUtilities.lanzarBusqueda, and any network or JSON exception leaves the result
 * null. On the main thread, the progress dialog is closed and the result is handed to recargar.
 * Then the flag "cambia" is set in the "prefs" preferences file, which is a different file from
 * the "Prefs" one.
 */
package com.evronex.estore_cliente.homestore.hilos;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.evronex.estore_cliente.R;
import com.evronex.estore_cliente.constantes.ServerUtilities;
import com.evronex.estore_cliente.homestore.ResultadosBusqueda;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class HiloBusqueda extends AsyncTask<String, Void, JSONObject> {
	private ResultadosBusqueda activity;
	private ProgressDialog dialogo;

	public HiloBusqueda(ResultadosBusqueda activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		String frase;
		frase = activity.getResources().getString(R.string.cargar);
		dialogo = new ProgressDialog(activity);
		dialogo.setMessage(frase);
		dialogo.setTitle(frase);
		dialogo.setCancelable(false);
		dialogo.show();
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		JSONObject json = null;
		try {
			// params must hold six entries; llamarHilo passes texto1, texto2, fk_familia, pag1,
			// pag2 and filtro.
			json = ServerUtilities.lanzarBusqueda(params[0], params[1],
					params[2], params[3], params[4], params[5], activity);
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} catch (JSONException e) {
		}

		return json;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		dialogo.dismiss();
		// A null result reaches recargar too, which then shows the empty-page row.
		activity.recargar(result);

		SharedPreferences sp = activity.getSharedPreferences("prefs",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putBoolean("cambia", true);
		e.commit();

	}
}
