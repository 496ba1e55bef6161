/*
 * Signs the user in from the Login screen. The user name and password are URL-encoded into the
 * query of the address in params[0], and the JSON reply decides the outcome. When "result" is
 * true, the session is stored in "Prefs" and HiloDescarga runs with inicio 2, which goes on to the
 * category download. Every other outcome stores logged as false, with "-" placeholders for user
 * and pass.
 */
package com.evronex.estore_cliente.homestore.hilos;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.evronex.estore_cliente.R;
import com.evronex.estore_cliente.homestore.HttpClient;
import com.evronex.estore_cliente.homestore.Login;
import com.evronex.estore_cliente.homestore.MainActivity;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class HiloLogin extends AsyncTask<String, Void, JSONObject> {
	private Login activity;
	private ProgressDialog dialog;

	public HiloLogin(Login activity) {
		super();
		this.activity = activity;
	}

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
		JSONObject json = null;
		try {
			// Encoding keeps reserved characters out of the query, so the user "a b&c" is sent as
			// "a+b%26c"; any Throwable leaves json null.
			json = HttpClient.getHttpJson(params[0] + "?user=" + URLEncoder.encode(params[1], "UTF-8")
					+ "&pass=" + URLEncoder.encode(params[2], "UTF-8"));
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return json;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		dialog.dismiss();
		SharedPreferences prefs = activity.getSharedPreferences("Prefs",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		if (result != null) {
			try {
				if (result.getBoolean("result")) {
					e.putBoolean("logged", true);
					e.putString("uid", result.getString("uid"));
					
					// autologin is only ever set to true here; an unchecked box leaves any earlier
					// stored value unchanged.
					if (Login.autologin.isChecked()) {
						e.putBoolean("autologin", true);
					}
					
					e.commit();
					MainActivity.userSi(activity.usuario);
					HiloDescarga hd = new HiloDescarga(activity, 2);
					hd.execute("0", "20");
					// The early return skips the logged-false reset below.
					return;
				} else {
					Toast.makeText(
							activity,
							"No se pudo conectar. Compruebe sus datos.",
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		} else {
			Toast.makeText(activity,
					"No se pudo conectar. Intentelo nuevamente.",
					Toast.LENGTH_LONG).show();
		}
		// Reached after a false result, a JSON error or no reply.
		e.putBoolean("logged", false);
		e.putString("user", "-");
		e.putString("pass", "-");
		e.commit();
	}
}
