/*
 * Downloads the main data set through ServerUtilities.realizarDescarga with two string arguments,
 * such as "0" and "20", behind a non-cancelable progress dialog. A non-null result is stored in
 * Constantes, and then inicio picks the next step. A value of 1 reloads the MainActivity that
 * started the task; any other value starts DownloadCategoryTask on the categorias.php address
 * built from string resources. A failure finishes the activity and shows a long connection-error
 * toast.
 */
package com.evronex.estore_cliente.homestore.hilos;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.evronex.estore_cliente.R;
import com.evronex.estore_cliente.constantes.Constantes;
import com.evronex.estore_cliente.constantes.ServerUtilities;
import com.evronex.estore_cliente.homestore.MainActivity;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HiloDescarga extends AsyncTask<String, Void, JSONObject> {
	Activity activity;
	private ProgressDialog dialog;
	JSONObject respuesta;
	/**
	 * Set only when realizarDescarga throws, in which case respuesta stays null.
	 */
	boolean fallo = false;
	private DownloadCategoryTask dct;
	private int inicio;

	public HiloDescarga(Activity activity, int inicio) {
		super();
		this.activity = activity;
		this.inicio = inicio;
	}

	// Crea el cuadro de dialogo
	@Override
	protected void onPreExecute() {
		dialog = new ProgressDialog(activity);
		dialog.setCancelable(false);
		dialog.setTitle(activity.getResources().getString(R.string.cargar));
		dialog.setMessage(activity.getResources().getString(R.string.cargando));
		dialog.show();
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		respuesta = null;
		try {
			respuesta = ServerUtilities.realizarDescarga(params[0], params[1],
					activity);
		} catch (ClientProtocolException e) {
			fallo = true;
		} catch (IOException e) {
			fallo = true;
		} catch (JSONException e) {
			fallo = true;
		}
		return respuesta;
	}

	// Cierra el cuadro de dialogo, mostrando la activity
	@Override
	protected void onPostExecute(JSONObject result) {
		dialog.dismiss();
		if (!fallo && result != null) {
			Constantes.setRespuesta(result, activity);
			HiloEntradaFinal();
		} else {
			// In this branch result is always null, since fallo is set only when the call throws
			// before respuesta is assigned; so the activity is always finished and the toast
			// shown.
			JSONArray json = result != null ? result.optJSONArray("data") : null;
			if(json==null){
			noConexion();
			// The toast uses the application context, so it still appears after the activity is
			// finished.
			Toast.makeText(
					activity.getApplicationContext(),
					"NO TIENE CONEXIÓN A INTERNET O EL SERVIDOR NO RESPONDE, INTÉNTELO DE NUEVO MÁS TARDE O REINICIE LA CONEXIÓN A INTERNET",
					Toast.LENGTH_LONG).show();
			}
		}
	}

	// Cierra la activity cuando no hay conexion
	private void noConexion() {
		activity.finish();
	}

	private void HiloEntradaFinal() {
		// inicio 1 requires activity to be a MainActivity because of the cast; HiloImagenCarrusel
		// passes 0 and HiloLogin passes 2, and both lead to the category download.
		if (inicio == 1) {
			((MainActivity) activity).recargar();
		} else {
			dct = new DownloadCategoryTask(activity, inicio);
			dct.execute(activity.getString(R.string.ipExterna)
					+ activity.getString(R.string.rutaWebservice)
					+ "categorias.php");
		}
	}
}
