/*
 * Drives checkout end to end. pagar logs in, puts two featured articles in the cart and reaches
 * FinalizarCompra. Each test then reads the HTML the WebView was given and calls the page's
 * window.Android methods directly, passing the arguments that the page's buttons carry, as the
 * page itself would. llamada pulls those arguments out of the HTML by regex, cargada reads a page
 * that was loaded by URL, and pagina fetches the registered interface. The steps must follow the
 * page's order: formularioDireccion first, then Tarjeta or cantidadesMaximas.
 */
package com.evronex.estore_cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.evronex.estore_cliente.homestore.Carro;
import com.evronex.estore_cliente.homestore.FinalizarCompra;
import com.evronex.estore_cliente.homestore.MainActivity;
import com.evronex.estore_cliente.homestore.Resumen;

import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompraTest {

	@Test
	public void pagarIdentificadoMuestraLaCestaConSusArticulosYElTotal() throws Exception {
		FinalizarCompra compra = pagar();
		String pagina = shadowOf(web(compra)).getLastLoadData().data;
		// pagar adds quantities 2 and 1, so the total is 2 x 9.95 + 74.50 = 19.90 + 74.50 = 94.40.
		assertTrue(pagina, pagina.contains("Martillo de carpintero</td><td>2 x 9.95 €"));
		assertTrue(pagina, pagina.contains("Taladro percutor 750 W</td><td>1 x 74.50 €"));
		assertTrue(pagina, pagina.contains("Total: 94.40 €"));

		// Going back from the first page is expected to finish the purchase screen, so the test
		// waits on isFinishing rather than checking right away.
		pagina(compra).goBack();
		Uso.esperar(compra::isFinishing);
	}

	@Test
	public void laPaginaLlevaPorDireccionYTarjetaAlResumen() throws Exception {
		FinalizarCompra compra = pagar();
		FinalizarCompra.JavaScriptInterface pagina = pagina(compra);
		// formularioDireccion gets the exact string the page's button would pass, so the cart data
		// that reaches the app matches the HTML.
		pagina.formularioDireccion(llamada(shadowOf(web(compra)).getLastLoadData().data, "formularioDireccion"));
		// After formularioDireccion the WebView is pointed at a URL, not given data, so the
		// address page is read through cargada.
		String direccion = cargada(compra);
		assertTrue(direccion, direccion.contains("Ana García<br>Calle Mayor 1, 28001 Madrid"));
		pagina.Tarjeta(llamada(direccion, "Tarjeta"));
		pagina.TarjetaOK(llamada(cargada(compra), "TarjetaOK"));

		// Only TarjetaOK, the last of the three calls, opens the summary screen.
		Resumen resumen = (Resumen) Uso.siguiente();
		ListView lista = resumen.findViewById(R.id.lvResumen);
		assertEquals(2, lista.getAdapter().getCount());
		// In the summary row the article name sits in the view with id numeroProd.
		assertEquals("Martillo de carpintero", TiendaTest.texto(lista.getAdapter().getView(0, null, lista), R.id.numeroProd));
		// The cart keeps the list price (P.V.P.) of each article.
		assertEquals(String.format(resumen.getString(R.string.total_resumen), 2 * 12.5f + 89f),
				TiendaTest.texto(resumen.getWindow().getDecorView(), R.id.tvTotalResumen));
		// Once the card is accepted, the local cart table is empty and the stored "cesta"
		// preference is reset to "0".
		assertEquals(0, TiendaTest.carrito(resumen).length);
		assertEquals("0", CuentasTest.prefs(resumen).getString("cesta", ""));

		// The home screen's counter still shows the two articles until the summary button is
		// pressed.
		assertEquals("2", MainActivity.getNumProd().getText().toString());
		resumen.findViewById(R.id.btnResumen).performClick();
		assertEquals("0", MainActivity.getNumProd().getText().toString());
	}

	@Test
	public void pedirConAlbaranGuardaElPedidoYLlevaAlResumen() throws Exception {
		FinalizarCompra compra = pagar();
		FinalizarCompra.JavaScriptInterface pagina = pagina(compra);
		pagina.formularioDireccion(llamada(shadowOf(web(compra)).getLastLoadData().data, "formularioDireccion"));
		// The address page offers the delivery-note path through cantidadesMaximas, next to the
		// card path.
		assertTrue(cargada(compra).contains("window.Android.cantidadesMaximas()"));
		pagina.cantidadesMaximas();
		// cantidadesMaximas loads its page as data, so getLastLoadData is used here instead of
		// cargada.
		String guardado = shadowOf(web(compra)).getLastLoadData().data;
		assertTrue(guardado, guardado.contains("Total: 94.40 €") && guardado.contains("window.Android.AlbaranOK()"));
		pagina.AlbaranOK();
		assertEquals(Resumen.class, Uso.siguiente().getClass());
	}

	@Test
	public void volverDesdeLaCompraPoneLaCestaACeroYVaAlInicio() throws Exception {
		FinalizarCompra compra = pagar();
		// The argument of formularioDireccion is kept whole in the "cesta" preference, which the
		// next assertion compares.
		String cesta = llamada(shadowOf(web(compra)).getLastLoadData().data, "formularioDireccion");
		pagina(compra).formularioDireccion(cesta);
		assertEquals(cesta, CuentasTest.prefs(compra).getString("cesta", ""));

		// Back from the purchase screen discards that saved cart ("0") and opens the home screen.
		compra.onBackPressed();
		assertEquals("0", CuentasTest.prefs(compra).getString("cesta", ""));
		assertEquals(MainActivity.class, Uso.siguiente().getClass());
	}

	/** Logs in, puts two articles in the cart and presses pagar. */
	static FinalizarCompra pagar() throws Exception {
		// "cliente"/"cliente" is the pair that the login tests show being accepted.
		CuentasTest.entrar(CuentasTest.abrirLogin(), "cliente", "cliente");
		MainActivity inicio = (MainActivity) Uso.siguiente();
		// Featured positions 0 and 3, with 2 and 1 units, give the two rows and the 94.40 total
		// checked above.
		TiendaTest.anadir(inicio, 0, "2");
		TiendaTest.anadir(inicio, 3, "1");
		inicio.findViewById(R.id.carro).performClick();
		((Carro) Uso.siguiente()).findViewById(R.id.pagar).performClick();
		return (FinalizarCompra) Uso.siguiente();
	}

	static WebView web(FinalizarCompra compra) {
		return compra.findViewById(R.id.wv);
	}

	/** What the page reaches as window.Android. */
	static FinalizarCompra.JavaScriptInterface pagina(FinalizarCompra compra) {
		// The interface is looked up under the name "Android" that the page uses as
		// window.Android.
		return (FinalizarCompra.JavaScriptInterface) shadowOf(web(compra)).getJavascriptInterface("Android");
	}

	/** The text of the page that the WebView was told to load last. */
	static String cargada(FinalizarCompra compra) throws Exception {
		// The "\A" delimiter makes next() return the whole stream as one token.
		try (Scanner s = new Scanner(new URL(shadowOf(web(compra)).getLastLoadedUrl()).openStream(), "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	/** The argument with which the page's button calls window.Android's method. */
	static String llamada(String pagina, String metodo) {
		// The group captures the single-quoted argument, which cannot contain a quote. Only the
		// first call in the page is matched. The page text is the assertion message, so a failure
		// shows it.
		Matcher m = Pattern.compile("window\\.Android\\." + metodo + "\\('([^']*)'\\)").matcher(pagina);
		assertTrue(pagina, m.find());
		return m.group(1);
	}
}
