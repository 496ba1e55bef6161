package com.evronex.estore_cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evronex.estore_cliente.bbdd.DBAdapter;
import com.evronex.estore_cliente.homestore.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InicioTest {

	@Test
	public void laEntradaLlevaAlInicioConDestacadosCarruselYCategorias() throws Exception {
		MainActivity inicio = Uso.arrancar();

		LinearLayout destacados = inicio.findViewById(R.id.destacados);
		assertEquals(20, destacados.getChildCount());
		assertEquals("HER-001", ((TextView) destacados.getChildAt(0).findViewById(R.id.referenciaItem)).getText());
		assertEquals("9.95€", ((TextView) destacados.getChildAt(0).findViewById(R.id.precioItem)).getText());
		assertEquals(4, ((LinearLayout) inicio.findViewById(R.id.list)).getChildCount());
		assertEquals("0", ((TextView) inicio.findViewById(R.id.numeroProd)).getText());
		assertEquals(inicio.getString(R.string.identificate), ((TextView) inicio.findViewById(R.id.identificate)).getText());
		Cursor c = new DBAdapter(inicio).rawQuery("SELECT nombre_categoria, items FROM art_categorias ORDER BY id_categoria", null);
		assertTrue(c.moveToFirst());
		assertEquals(4, c.getCount());
		assertEquals("Herramientas", c.getString(0));
		assertEquals(7, c.getInt(1));
	}
}
