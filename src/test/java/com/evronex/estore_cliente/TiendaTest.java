/*
 * Tests quick and advanced search, result paging, article dialogs and the cart, starting from the
 * home screen. State is read from views, toasts and the local carrito table. abrirDestacado clicks
 * a featured row, and dialogo waits until that fragment's loading view llCargando is GONE. anadir
 * then sets units, presses show and waits for the dialog to close. carrito flattens the table into
 * article and quantity pairs. fila runs the main looper for 50 ms so the ListView lays out before
 * a visible child is read.
 */
package com.evronex.estore_cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evronex.estore_cliente.bbdd.DBAdapter;
import com.evronex.estore_cliente.homestore.Busqueda;
import com.evronex.estore_cliente.homestore.Carro;
import com.evronex.estore_cliente.homestore.Login;
import com.evronex.estore_cliente.homestore.MainActivity;
import com.evronex.estore_cliente.homestore.ResultadosBusqueda;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TiendaTest {

	@Test
	public void busquedaRapidaAbreLosResultadosYSinTextoAvisa() throws Exception {
		MainActivity inicio = Uso.arrancar();
		// With no text, the quick search only shows a toast.
		inicio.findViewById(R.id.btBuscar).performClick();
		assertEquals("Debes introducir algun parametro de buqueda", ShadowToast.getTextOfLatestToast());

		((EditText) inicio.findViewById(R.id.txtBuscar)).setText("llave");
		inicio.findViewById(R.id.btBuscar).performClick();
		ListView lista = resultados();
		// "llave" matches two articles, in the order HER-005 then FON-002.
		assertEquals(2, lista.getAdapter().getCount());
		assertEquals("HER-005", texto(fila(lista, 0), R.id.referenciaItem));
		assertEquals("FON-002", texto(fila(lista, 1), R.id.referenciaItem));
	}

	@Test
	public void busquedaAvanzadaPorFamiliaYSinValoresAvisa() throws Exception {
		MainActivity inicio = Uso.arrancar();
		inicio.findViewById(R.id.busqueda).performClick();
		Busqueda busqueda = (Busqueda) Uso.siguiente();
		busqueda.findViewById(R.id.buscar).performClick();
		assertEquals(busqueda.getString(R.string.sin_valor), ShadowToast.getTextOfLatestToast());

		Spinner familias = busqueda.findViewById(R.id.listaFamilias);
		// The spinner has six entries for the five categories; position 4 is Jardín.
		assertEquals(6, familias.getCount());
		familias.setSelection(4);
		assertEquals("Jardín", ((Map<?, ?>) familias.getSelectedItem()).get("nombre_categoria"));
		busqueda.findViewById(R.id.buscar).performClick();
		ListView lista = resultados();
		// The family search returns Jardín's seven articles, all with the JAR- prefix.
		assertEquals(7, lista.getAdapter().getCount());
		for (int i = 0; i < 7; i++) assertTrue(texto(lista.getAdapter().getView(i, null, lista), R.id.referenciaItem).startsWith("JAR-"));
	}

	@Test
	public void sinCategoriasLaBusquedaAvanzadaBuscaEnTodasLasFamilias() throws Exception {
		MainActivity inicio = Uso.arrancar();
		// All categories are deleted, so the family spinner has none to offer and the search runs
		// on text alone.
		new DBAdapter(inicio).delete("art_categorias", null, null);
		inicio.findViewById(R.id.busqueda).performClick();
		Busqueda busqueda = (Busqueda) Uso.siguiente();
		busqueda.findViewById(R.id.buscar).performClick();
		assertEquals(busqueda.getString(R.string.sin_valor), ShadowToast.getTextOfLatestToast());

		((EditText) busqueda.findViewById(R.id.txtBuscar)).setText("llave");
		busqueda.findViewById(R.id.buscar).performClick();
		assertEquals(2, resultados().getAdapter().getCount());
	}

	@Test
	public void losResultadosPasanPaginasDeVeinteYBuscanDeNuevo() throws Exception {
		MainActivity inicio = Uso.arrancar();
		((EditText) inicio.findViewById(R.id.txtBuscar)).setText("e");
		inicio.findViewById(R.id.btBuscar).performClick();
		ListView lista = resultados();
		Activity pantalla = (Activity) lista.getContext();
		// "e" fills a first page of 20. Pages two and three below hold 7 and none, so 27 articles
		// match.
		assertEquals(20, lista.getAdapter().getCount());
		assertEquals(View.GONE, pantalla.findViewById(R.id.btnAnterior).getVisibility());
		// Scrolling binds rows on recycled ones: an offer still shows its list price, struck through.
		for (int i = 0; i < 20; i++) {
			// Each step scrolls a third of the list, then 50 ms of looper time lets it rebind rows
			// on recycled views.
			lista.scrollListBy(lista.getHeight() / 3);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			for (int j = 0; j < lista.getChildCount(); j++) {
				View f = lista.getChildAt(j);
				// A row whose oferta text equals "P.V.P.:" plus its price is not an offer, and its
				// oferta view must be INVISIBLE.
				boolean oferta = !texto(f, R.id.oferta).equals("P.V.P.:" + texto(f, R.id.precioItem));
				assertEquals(oferta ? View.VISIBLE : View.INVISIBLE, f.findViewById(R.id.oferta).getVisibility());
			}
		}

		pulsar(pantalla.findViewById(R.id.btnSiguiente), lista);
		assertEquals(7, lista.getAdapter().getCount());
		assertEquals(View.VISIBLE, pantalla.findViewById(R.id.btnAnterior).getVisibility());

		pulsar(pantalla.findViewById(R.id.btnSiguiente), lista);
		assertEquals(1, lista.getAdapter().getCount());
		// An empty page shows one placeholder row in android.R.id.text1, and clicking it opens no
		// dialog.
		assertEquals("No hay articulos en esta página", texto(fila(lista, 0), android.R.id.text1));
		assertEquals(View.GONE, pantalla.findViewById(R.id.btnSiguiente).getVisibility());
		lista.performItemClick(fila(lista, 0), 0, 0);
		assertNull(pantalla.getFragmentManager().findFragmentByTag("dialog"));

		// Going back from the empty page returns to the seven-article page.
		pulsar(pantalla.findViewById(R.id.btnAnterior), lista);
		assertEquals(7, lista.getAdapter().getCount());

		// The only article of its family: its dialog says that it has no related ones.
		((EditText) pantalla.findViewById(R.id.text)).setText("brocha");
		pulsar(pantalla.findViewById(R.id.buscar), lista);
		assertEquals(1, lista.getAdapter().getCount());
		View brocha = fila(lista, 0);
		assertEquals("PIN-001", texto(brocha, R.id.referenciaItem));
		lista.performItemClick(brocha, 0, 0);
		View dialogo = dialogo(pantalla, "dialog");
		assertEquals("PIN-001", texto(dialogo, R.id.ref));
		// The tvRelacion view then shows the sin_relaciones text.
		assertEquals(pantalla.getString(R.string.sin_relaciones), texto(dialogo, R.id.tvRelacion));
	}

	@Test
	public void elDialogoMuestraRelacionadosYCerrarCierraTambienLosAnidados() throws Exception {
		MainActivity inicio = Uso.arrancar();
		// The second pass checks that closing left nothing behind that stops the dialog opening
		// again.
		for (int vuelta = 0; vuelta < 2; vuelta++) {
			View exterior = abrirDestacado(inicio, 0);
			assertEquals("Martillo de carpintero", texto(exterior, R.id.numeroProd));
			LinearLayout relacionados = exterior.findViewById(R.id.relacionados);
			// The first featured article has six related articles, the first of them HER-002.
			assertEquals(6, relacionados.getChildCount());
			assertEquals("HER-002", texto(relacionados.getChildAt(0), R.id.referenciaItem));

			relacionados.getChildAt(0).performClick();
			// The nested dialog opened from a related article has the tag "0".
			View anidado = dialogo(inicio, "0");
			assertEquals("HER-002", texto(anidado, R.id.ref));
			assertEquals("HER-001", texto(((LinearLayout) anidado.findViewById(R.id.relacionados)).getChildAt(0), R.id.referenciaItem));

			anidado.findViewById(R.id.btnClose).performClick();
			// A condition that always holds lets the closing work run once before the fragments
			// are looked up.
			Uso.esperar(() -> true);
			assertNull(inicio.getFragmentManager().findFragmentByTag("dialog"));
			assertNull(inicio.getFragmentManager().findFragmentByTag("0"));
		}
	}

	@Test
	public void alGirarConUnArticuloAbiertoLaPantallaSeRehaceSinElDialogo() throws Exception {
		Uso.arrancar();
		// A second MainActivity is built so that recreate can destroy it and build it again.
		ActivityController<MainActivity> inicio = Robolectric.buildActivity(MainActivity.class).setup();
		abrirDestacado(inicio.get(), 0);
		inicio.recreate();
		Uso.esperar(() -> inicio.get().getFragmentManager().findFragmentByTag("dialog") == null);
		// After recreation the dialog is gone and position 3 still opens HER-004.
		assertEquals("HER-004", texto(abrirDestacado(inicio.get(), 3), R.id.ref));
	}

	@Test
	public void cadaRelacionadoAbreElArticuloQueMuestra() throws Exception {
		MainActivity inicio = Uso.arrancar();
		View fila = ((LinearLayout) abrirDestacado(inicio, 0).findViewById(R.id.relacionados)).getChildAt(0);
		fila.performClick();
		// The first nested dialog gets tag "0" and the second tag "1", each opened from the same
		// related row.
		dialogo(inicio, "0");
		// Back in the outer dialog, after the nested one has loaded its own related articles.
		fila.performClick();
		dialogo(inicio, "1").findViewById(R.id.show).performClick();
		// Adding from dialog "1" puts article 2 with quantity 1 in the cart.
		assertEquals("2 1", String.join(" ", carrito(inicio)));
	}

	@Test
	public void anadirAlCarroCreaLaFilaYDespuesLaActualiza() throws Exception {
		MainActivity inicio = Uso.arrancar();
		View vacio = abrirDestacado(inicio, 3);
		((EditText) vacio.findViewById(R.id.unidades)).setText("");
		// Empty units are refused with cantidad_no and no cart row is written.
		vacio.findViewById(R.id.show).performClick();
		assertEquals(inicio.getString(R.string.cantidad_no), ShadowToast.getTextOfLatestToast());
		assertEquals(0, carrito(inicio).length);
		vacio.findViewById(R.id.btnClose).performClick();
		anadir(inicio, 3, "2");
		assertEquals("1", texto(inicio.getWindow().getDecorView(), R.id.numeroProd));
		// Position 3 is article 4, so the cart holds article 4 with quantity 2 and the counter is
		// 1.
		assertEquals("4 2", String.join(" ", carrito(inicio)));

		// Adding the same article again replaces its quantity with 5 instead of adding a second
		// row.
		anadir(inicio, 3, "5");
		assertEquals("1", texto(inicio.getWindow().getDecorView(), R.id.numeroProd));
		assertEquals("4 5", String.join(" ", carrito(inicio)));
	}

	@Test
	public void elCarroCambiaCantidadesQuitaArticulosYPagarPideLogin() throws Exception {
		MainActivity inicio = Uso.arrancar();
		// Ten featured articles, the second with 12 units and the rest with 1.
		for (int i = 0; i < 10; i++) anadir(inicio, i, i == 1 ? "12" : "1");
		inicio.findViewById(R.id.carro).performClick();
		Carro carro = (Carro) Uso.siguiente();
		ListView lista = (ListView) carro.findViewById(R.id.listaCarro);

		// As the row's spinner reports a choice of its third entry, quantity 3.
		carro.onItemSelected((Spinner) fila(lista, 0).findViewById(R.id.spnCantidad), null, 2, 2);
		// Changing a quantity reopens the cart, so the new Carro is taken and the list looked up
		// again.
		carro = (Carro) Uso.siguiente();
		// The first 8 characters are the first two rows: article 1 now with 3, article 2 with 12.
		assertEquals("1 3 2 12", String.join(" ", carrito(carro)).substring(0, 8));

		lista = (ListView) carro.findViewById(R.id.listaCarro);
		// The row with quantity 12 shows the typed-quantity field.
		EditText escrita = fila(lista, 1).findViewById(R.id.txtUnidadesCarro);
		assertEquals(View.VISIBLE, escrita.getVisibility());
		// Both "0" and the empty text are refused. The toast is reset each time so each pass sees
		// its own message.
		for (String cantidad : new String[] {"0", ""}) {
			ShadowToast.reset();
			escrita.setText(cantidad);
			escrita.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			assertEquals(carro.getString(R.string.cantidad_no), ShadowToast.getTextOfLatestToast());
		}
		// Quantity 15 is accepted on ENTER and, again, the cart reopens.
		escrita.setText("15");
		escrita.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		carro = (Carro) Uso.siguiente();
		assertEquals("1 3 2 15", String.join(" ", carrito(carro)).substring(0, 8));

		// Scrolled to the end, the list binds the last rows on recycled ones: remove the last.
		lista = (ListView) carro.findViewById(R.id.listaCarro);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		for (int i = 0; i < 20; i++) lista.scrollListBy(lista.getHeight() / 3);
		// The tenth row, with units text "10", is the last one and is only reachable after
		// scrolling.
		View ultima = fila(lista, 9);
		assertEquals("10", texto(ultima, R.id.unidades));
		ultima.findViewById(R.id.cerrar).performClick();
		confirmar();
		// Nine rows remain (18 entries), none for article 10, and the home counter shows 9.
		assertEquals(18, carrito(carro).length);
		assertFalse(Arrays.asList(carrito(carro)).contains("10"));
		assertEquals("9", texto(inicio.getWindow().getDecorView(), R.id.numeroProd));

		// Paying without a logged-in user opens Login.
		carro.findViewById(R.id.pagar).performClick();
		assertEquals(Login.class, Uso.siguiente().getClass());
	}

	/** Presses the positive button of the dialog that asks for a confirmation. */
	static void confirmar() throws Exception {
		// The most recent alert dialog is the confirmation; its positive button accepts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Uso.esperar(() -> true);
	}

	/** Opens a featured article's dialog and waits for its related articles. */
	static View abrirDestacado(MainActivity inicio, int posicion) throws Exception {
		((LinearLayout) inicio.findViewById(R.id.destacados)).getChildAt(posicion).performClick();
		// Featured dialogs use the tag "dialog".
		return dialogo(inicio, "dialog");
	}

	/** Adds a featured article to the cart through its dialog. */
	static void anadir(MainActivity inicio, int posicion, String unidades) throws Exception {
		View dialogo = abrirDestacado(inicio, posicion);
		((EditText) dialogo.findViewById(R.id.unidades)).setText(unidades);
		dialogo.findViewById(R.id.show).performClick();
		// The dialog closes once the row is written, so its removal is the signal that the add is
		// done.
		Uso.esperar(() -> inicio.getFragmentManager().findFragmentByTag("dialog") == null);
	}

	/** The article dialog with that tag, once its related articles have loaded. */
	static View dialogo(Activity a, String tag) throws Exception {
		Uso.esperar(() -> {
			DialogFragment d = (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
			// The dialog counts as loaded once its llCargando view is GONE.
			return d != null && d.getView() != null && d.getView().findViewById(R.id.llCargando).getVisibility() == View.GONE;
		});
		// The fragment's root view is returned, so callers search in the dialog's own views.
		return a.getFragmentManager().findFragmentByTag(tag).getView();
	}

	/** The cart table as article and quantity pairs. */
	static String[] carrito(Activity a) {
		Cursor c = new DBAdapter(a).rawQuery("SELECT fk_articulo, cantidad FROM carrito ORDER BY _id_carrito", null);
		// Two entries per row. ORDER BY _id_carrito keeps insertion order, giving "article
		// quantity" strings such as "4 2".
		String[] filas = new String[2 * c.getCount()];
		for (int i = 0; c.moveToNext(); i += 2) {
			filas[i] = c.getString(0);
			filas[i + 1] = c.getString(1);
		}
		return filas;
	}

	/** The results screen that the search opened, once its results have loaded. */
	static ListView resultados() throws Exception {
		ResultadosBusqueda pantalla = (ResultadosBusqueda) Uso.siguiente();
		ListView lista = pantalla.findViewById(R.id.listaItems);
		// The adapter is set only when the results arrive, so the list is returned after that.
		Uso.esperar(() -> lista.getAdapter() != null);
		return lista;
	}

	/** Clicks a view of the results screen and waits for the list it loads. */
	static void pulsar(View v, ListView lista) throws Exception {
		// Waiting for a different adapter instance works only because each page load sets a new
		// adapter.
		ListAdapter antes = lista.getAdapter();
		Uso.pulsar(v, () -> lista.getAdapter() != antes);
	}

	/** A row of the list as shown, once the screen has drawn a frame. */
	static View fila(ListView lista, int posicion) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// getChildAt counts from the first visible row; an off-screen position returns null.
		return lista.getChildAt(posicion - lista.getFirstVisiblePosition());
	}

	static String texto(View v, int id) {
		// Throws ClassCastException when the id is not a TextView, and NullPointerException when
		// it is missing.
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
