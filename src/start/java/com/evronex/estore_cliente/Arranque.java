package com.evronex.estore_cliente;

import android.database.Cursor;
import android.view.View;
import android.widget.LinearLayout;

import com.evronex.estore_cliente.bbdd.DBAdapter;
import com.evronex.estore_cliente.homestore.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app in its host here, Robolectric, from its launcher activity Entrada with
 * the webservice stand-in, lets its loads finish and prints what the home screen shows.
 * Run with: mvn -q test -Dtest=Arranque -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

	@Test
	public void inicio() throws Exception {
		MainActivity inicio = Uso.arrancar();
		StringBuilder s = new StringBuilder("\n== eStore: pantalla de inicio ==\nCarrusel:");
		Cursor c = new DBAdapter(inicio).rawQuery("SELECT nombre FROM imagenes", null);
		while (c.moveToNext()) s.append(' ').append(c.getString(0));
		s.append(" (").append(((LinearLayout) inicio.findViewById(R.id.list)).getChildCount()).append(" imágenes)\nDestacados:\n");
		LinearLayout destacados = inicio.findViewById(R.id.destacados);
		for (int i = 0; i < destacados.getChildCount(); i++) {
			View d = destacados.getChildAt(i);
			s.append(String.format("  %-8s %-40s %9s %s%n", TiendaTest.texto(d, R.id.referenciaItem), TiendaTest.texto(d, R.id.nombreItem),
					TiendaTest.texto(d, R.id.precioItem), d.findViewById(R.id.oferta).getVisibility() == View.VISIBLE ? TiendaTest.texto(d, R.id.oferta) : ""));
		}
		s.append("Carro: ").append(TiendaTest.texto(inicio.getWindow().getDecorView(), R.id.numeroProd)).append(" artículos\n")
				.append("Usuario: ").append(TiendaTest.texto(inicio.getWindow().getDecorView(), R.id.identificate)).append('\n');
		System.out.println(s);
	}
}
