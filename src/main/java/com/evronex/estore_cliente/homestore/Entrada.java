/*
 * A full-screen start page that loads its layout and starts HiloImagenCarrusel, with this activity
 * passed in, to load the carousel images.
 */
package com.evronex.estore_cliente.homestore;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.evronex.estore_cliente.R;
import com.evronex.estore_cliente.homestore.hilos.DownloadCategoryTask;
import com.evronex.estore_cliente.homestore.hilos.HiloImagenCarrusel;

/**
 * @category Pagina de inicio 
 */

public class Entrada extends Activity{
	boolean tiempo_minimo_alcanzado = false;
	private DownloadCategoryTask dct;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_entrada);
		cargarArticulos();
	}
	
	@Override
	public void onBackPressed() {
		// Before the normal back handling, this stops the category task if one is held.
		if (dct != null) {
			dct.cancel(true);
		}
		super.onBackPressed();
	}
	
	/**
	 * Lanza la carga de las imagenes del carrusel en segundo plano
	 */
	private void cargarArticulos() {
		HiloImagenCarrusel hic = new HiloImagenCarrusel(this);
		hic.execute();
	}
}
