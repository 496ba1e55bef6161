/*
 * Downloads the category list and replaces the local art_categorias table with it while a
 * non-cancelable progress dialog is shown. Each URL passed to execute is fetched as JSON, and its
 * "categorias" array is written row by row. When the work is done, the launching activity is
 * replaced by MainActivity whether or not the download worked. The public flags cargando and error
 * are set by the background work for other code to read.
 */
package com.evronex.estore_cliente.homestore.hilos;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;

import com.evronex.estore_cliente.R;
import com.evronex.estore_cliente.bbdd.DBAdapter;
import com.evronex.estore_cliente.homestore.HttpClient;
import com.evronex.estore_cliente.homestore.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadCategoryTask extends AsyncTask<String, Integer, Integer> {
	private ProgressDialog dialog;
	private Activity activity;
	/**
	 * Set for each URL inside doInBackground, so after several URLs they reflect the last one.
	 */
	public boolean cargando = true;
	public boolean error = false;
	public boolean tiempo_minimo_alcanzado = false;

	public DownloadCategoryTask(Activity activity,int inicio) {
		super();
		this.activity = activity;
	}

	// Cuadro de dialogo de carga en la descarga
	@Override
	protected void onPreExecute() {
		dialog = new ProgressDialog(activity);
		dialog.setCancelable(false);
		dialog.setTitle(activity.getResources().getString(R.string.cargar));
		dialog.setMessage(activity.getResources().getString(
				R.string.car_categorias));
		dialog.show();
	}

	@Override
	protected Integer doInBackground(String... urls) {
		int count = urls.length;
		// Nothing adds to totalSize, so the task's result is always 0.
		int totalSize = 0;
		JSONObject json;

		DBAdapter dba = new DBAdapter(activity.getApplicationContext());
		dba.open(true);

		for (int i = 0; i < count; i++) {
			try {

				publishProgress(10);
				json = HttpClient.getHttpJson(urls[i]);
				publishProgress(70);
				JSONArray json_array = json.getJSONArray("categorias");
				// The table is cleared only after the "categorias" array is found, so a failed
				// fetch keeps the old rows; an error during the inserts leaves it partly filled.
				dba.delete("art_categorias", "", null);
				for (int j = 0; j < json_array.length(); j++) {
					JSONObject json_data = json_array.getJSONObject(j);
					ContentValues iv = new ContentValues();
					iv.put("id_categoria",
							json_data.getInt("id_categoria"));
					iv.put("nombre_categoria",
							json_data.getString("nombre_categoria"));
					iv.put("items", json_data.getInt("items"));
					dba.insert("art_categorias", null, iv);
					// Integer progress runs from 70 to below 100; for example, with 3 categories
					// it gives 70, 80 and 90, and 100 follows after the loop.
					publishProgress(70 + (30 * j / json_array.length()));
				}
				error = false;
				cargando = false;
			} catch (Throwable e) {
				error = true;
			}

			publishProgress(100);
			if (isCancelled())
				break;
		}
		dba.close();
		return totalSize;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Runs even when error is true, so the app always moves on to MainActivity.
		dialog.dismiss();
		Intent i = new Intent(activity.getApplicationContext(),
				MainActivity.class);
		activity.startActivity(i);
		activity.finish();
	}
}
