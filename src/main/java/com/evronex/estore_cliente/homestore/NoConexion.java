package com.evronex.estore_cliente.homestore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.evronex.estore_cliente.R;
import com.evronex.estore_cliente.services.ServicioInternet;

/**
 * Pantalla de sin conexion. MainActivity para ServicioInternet al abrirse esta pantalla, asi que
 * esta lo vuelve a arrancar: el servicio la cierra con cerrar() cuando vuelve la red.
 */
public class NoConexion extends Activity {

	/** La pantalla abierta; una segunda apertura no se apila sobre ella. */
	private static NoConexion abierta;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (abierta != null) {
			finish();
			return;
		}
		abierta = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_no_conexion);
		startService(new Intent(this, ServicioInternet.class));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (abierta == this) {
			abierta = null;
		}
	}

	public static void cerrar() {
		if (abierta != null) {
			abierta.finish();
		}
	}
}
