package com.evronex.estore_cliente.homestore;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.evronex.estore_cliente.R;

/**
 * Muestra las condiciones de compra; se abre desde Login.
 */
public class CondicionesDeCompra extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_condiciones);
	}
}
