/*
 * Checks the home screen after start-up: featured articles, carousel images, cart counter, login
 * label and the local category table. Also times the carousel on Robolectric's main looper. The
 * category download is called directly and its JSON checked.
 */
package com.evronex.estore_cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evronex.estore_cliente.bbdd.DBAdapter;
import com.evronex.estore_cliente.constantes.ServerUtilities;
import com.evronex.estore_cliente.homestore.MainActivity;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class InicioTest {

	@Test
	public void laEntradaLlevaAlInicioConDestacadosCarruselYCategorias() throws Exception {
		MainActivity inicio = Uso.arrancar();

		LinearLayout destacados = inicio.findViewById(R.id.destacados);
		// Twenty featured rows; the first is HER-001 at 9.95€.
		assertEquals(20, destacados.getChildCount());
		assertEquals("HER-001", ((TextView) destacados.getChildAt(0).findViewById(R.id.referenciaItem)).getText());
		assertEquals("9.95€", ((TextView) destacados.getChildAt(0).findViewById(R.id.precioItem)).getText());
		// Four carousel images, positions 0 to 3, the last matching HiloScroll's ULTIMA_POSICION.
		assertEquals(4, ((LinearLayout) inicio.findViewById(R.id.list)).getChildCount());
		assertEquals("0", ((TextView) inicio.findViewById(R.id.numeroProd)).getText());
		assertEquals(inicio.getString(R.string.identificate), ((TextView) inicio.findViewById(R.id.identificate)).getText());
		// Ordering by id makes the first row Herramientas, with 7 items, out of 5 categories.
		Cursor c = new DBAdapter(inicio).rawQuery("SELECT nombre_categoria, items FROM art_categorias ORDER BY id_categoria", null);
		assertTrue(c.moveToFirst());
		assertEquals(5, c.getCount());
		assertEquals("Herramientas", c.getString(0));
		assertEquals(7, c.getInt(1));
	}

	@Test
	public void elCarruselAvanzaSoloVuelveAlPrincipioYParaAlTocarlo() throws Exception {
		MainActivity inicio = Uso.arrancar();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// HiloScroll steps every 4 s, so after 6 s one step has run and position is 1.
		looper.idleFor(Duration.ofSeconds(6));
		assertEquals(1, inicio.getPosition());
		// Steps at 8 s and 12 s reach 2 and 3. At 16 s position 3 makes it reset to 0 and scroll
		// back. The next step would be at 20 s, after the 18 s waited.
		looper.idleFor(Duration.ofSeconds(12));
		assertEquals(0, inicio.getPosition());
		assertEquals(0, inicio.findViewById(R.id.scroller).getScrollX());

		// Other loads still run while the carousel waits: a featured article's related ones.
		((LinearLayout) inicio.findViewById(R.id.destacados)).getChildAt(0).performClick();
		Uso.esperar(() -> {
			DialogFragment d = (DialogFragment) inicio.getFragmentManager().findFragmentByTag("dialog");
			return d != null && d.getView() != null && ((LinearLayout) d.getView().findViewById(R.id.relacionados)).getChildCount() > 0;
		});

		View carrusel = inicio.findViewById(R.id.scroller);
		// A drag from x 200 to 100 moves the carousel one image, to position 1.
		carrusel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 10, 0));
		carrusel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 10, 0));
		// Thirty seconds covers seven intervals, yet the position stays at 1 once the user has
		// touched the carousel.
		looper.idleFor(Duration.ofSeconds(30));
		assertEquals(1, inicio.getPosition());
	}

	@Test
	public void descargarCategoriasDaLasFamiliasDelCatalogo() throws Exception {
		MainActivity inicio = Uso.arrancar();
		// The static SERVER_URL field is cleared before the call.
		ReflectionHelpers.setStaticField(ServerUtilities.class, "SERVER_URL", null);

		// Five categories; index 1 is Jardín with 7 items.
		JSONArray categorias = ServerUtilities.descargarCategorias(inicio).getJSONArray("categorias");
		assertEquals(5, categorias.length());
		assertEquals("Jardín", categorias.getJSONObject(1).getString("nombre_categoria"));
		assertEquals(7, categorias.getJSONObject(1).getInt("items"));
	}
}
