/*
 * Tests the parts that talk to the platform or the network. ServicioInternet works with NoConexion
 * as the network goes and returns, the scanner result is searched from Busqueda and from the home
 * screen, and FTPUploader sends a file to an Apache FtpServer started in a temporary folder.
 * Robolectric does not run started services, so arrancarServicio takes the next service intent the
 * app queued and builds the service from it. The scanner is a registered activity and intent
 * filter, and its answer is delivered with receiveResult.
 */
package com.evronex.estore_cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.ListView;

import com.evronex.estore_cliente.homestore.Busqueda;
import com.evronex.estore_cliente.homestore.FTPUploader;
import com.evronex.estore_cliente.homestore.MainActivity;
import com.evronex.estore_cliente.homestore.NoConexion;
import com.evronex.estore_cliente.services.ServicioInternet;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.ftpserver.ftplet.UserManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ServiciosTest {

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	@Test
	public void sinRedSeAbreNoConexionUnaVezYAlVolverSeCierra() throws Exception {
		MainActivity inicio = Uso.arrancar();
		ConnectivityManager cm = (ConnectivityManager) inicio.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo red = cm.getActiveNetworkInfo();
		ServiceController<ServicioInternet> vigilancia = arrancarServicio(inicio);

		// With no active network the watching service opens NoConexion.
		shadowOf(cm).setActiveNetworkInfo(null);
		NoConexion aviso = (NoConexion) Uso.siguiente();
		// The home screen stops the watch as it pauses; the notice starts it again.
		vigilancia.destroy();
		// This consumes the intent that NoConexion's onCreate sent with startService.
		vigilancia = arrancarServicio(inicio);
		// The new watch finds no network either: the notice it opens does not stack.
		Activity otro = Uso.siguiente();
		// The second NoConexion finishes in onCreate because the static abierta still holds the
		// first; the first stays open.
		assertTrue(otro.isFinishing());
		assertFalse(aviso.isFinishing());

		// With the network back, the service closes the open notice through NoConexion.cerrar().
		shadowOf(cm).setActiveNetworkInfo(red);
		Uso.esperar(aviso::isFinishing);
		// The service is destroyed so that it stops watching once the test ends.
		vigilancia.destroy();
	}

	@Test
	public void elEscanerBuscaElCodigoLeidoYCanceladoNoHaceNada() throws Exception {
		// A component and a SCAN intent filter are registered, so the app finds a scanner to
		// start.
		ComponentName escaner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
		IntentFilter escanear = new IntentFilter("com.google.zxing.client.android.SCAN");
		escanear.addCategory(Intent.CATEGORY_DEFAULT);
		MainActivity inicio = Uso.arrancar();
		shadowOf(inicio.getPackageManager()).addActivityIfNotPresent(escaner);
		shadowOf(inicio.getPackageManager()).addIntentFilterForActivity(escaner, escanear);

		inicio.findViewById(R.id.busqueda).performClick();
		Busqueda busqueda = (Busqueda) Uso.siguiente();
		ShadowActivity.IntentForResult escaneo = escanear(busqueda);
		// A cancelled scan starts no search.
		shadowOf(busqueda).receiveResult(escaneo.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(busqueda).peekNextStartedActivity());

		escaneo = escanear(inicio);
		// The scanned code FON-003 is searched on the results screen and matches one article.
		shadowOf(inicio).receiveResult(escaneo.intent, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "FON-003").putExtra("SCAN_RESULT_FORMAT", "CODE_128"));
		ListView lista = TiendaTest.resultados();
		assertEquals(1, lista.getAdapter().getCount());
		assertEquals("Teflón en rollo", TiendaTest.texto(TiendaTest.fila(lista, 0), R.id.nombreItem));
	}

	@Test
	public void subirPorFtpDejaElFicheroConSuNuevoNombreYSinLoginOServidorDaFalse() throws Exception {
		File remota = carpeta.newFolder("remota");
		File local = carpeta.newFile("foto.png");
		// Three bytes are enough to see that a file arrives; only its name is checked.
		Files.write(local.toPath(), new byte[] {1, 2, 3});
		MainActivity inicio = Uso.arrancar();
		// The app reads the FTP host from the "ipFTP" preference.
		CuentasTest.prefs(inicio).edit().putString("ipFTP", "localhost").commit();
		Bundle rutas = new Bundle();
		rutas.putString("ruta_local", local.getPath());
		rutas.putString("ruta_remota", "articulo_7.png");

		PropertiesUserManagerFactory usuarios = new PropertiesUserManagerFactory();
		usuarios.setFile(carpeta.newFile("usuarios.properties"));
		UserManager um = usuarios.createUserManager();
		BaseUser estore = new BaseUser();
		// The server account uses the app's own loginFTP and passFTP strings, with write
		// permission on the remote folder.
		estore.setName(inicio.getString(R.string.loginFTP));
		estore.setPassword(inicio.getString(R.string.passFTP));
		estore.setHomeDirectory(remota.getPath());
		estore.setAuthorities(Collections.singletonList(new WritePermission()));
		um.save(estore);
		FtpServerFactory fabrica = new FtpServerFactory();
		ListenerFactory escucha = new ListenerFactory();
		escucha.setServerAddress("localhost");
		// The port comes from the app's puertoFTP string, so both sides agree.
		escucha.setPort(Integer.parseInt(inicio.getString(R.string.puertoFTP)));
		fabrica.addListener("default", escucha.createListener());
		fabrica.setUserManager(um);
		FtpServer servidor = fabrica.createServer();
		servidor.start();
		try {
			// The file is stored under ruta_remota's name, not the local name.
			assertTrue(FTPUploader.enviarImagen(rutas, inicio));
			assertTrue(new File(remota, "articulo_7.png").isFile());
			assertFalse(new File(remota, "foto.png").exists());

			// Saving the user again with another password makes the app's login fail, and the
			// upload returns false.
			estore.setPassword("otra");
			um.save(estore);
			assertFalse(FTPUploader.enviarImagen(rutas, inicio));

			// With the server stopped the connection fails, and the upload again returns false
			// rather than throwing.
			servidor.stop();
			assertFalse(FTPUploader.enviarImagen(rutas, inicio));
		} finally {
			// The server is stopped even when an assertion fails, so its port is released.
			servidor.stop();
		}
	}

	/** Starts the watch that the app asked for, as the system would. */
	static ServiceController<ServicioInternet> arrancarServicio(Activity a) {
		// getNextStartedService removes the intent from the queue, so each call gets the next
		// start request.
		Intent i = shadowOf(a.getApplication()).getNextStartedService();
		assertEquals(ServicioInternet.class.getName(), i.getComponent().getClassName());
		// Only create() is run, not onStartCommand.
		return Robolectric.buildService(ServicioInternet.class, i).create();
	}

	/** Presses the screen's scanner button: the scan starts in the scanner app. */
	static ShadowActivity.IntentForResult escanear(Activity a) {
		a.findViewById(R.id.btScanner).performClick();
		// The start is taken from both the for-result queue and the plain queue, so a later
		// peekNextStartedActivity sees only new starts.
		ShadowActivity.IntentForResult escaneo = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.SCAN", escaneo.intent.getAction());
		return escaneo;
	}
}
