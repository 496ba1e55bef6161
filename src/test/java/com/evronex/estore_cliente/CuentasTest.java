/*
 * Covers login, logout, registration and the conditions screen. Checks are made through toasts,
 * started activities and the "Prefs" shared preferences. The helpers build on each other:
 * abrirLogin starts the app and opens Login from the home screen; abrirRegistro goes on from there
 * and fills every common field, so tests set only the name fields; entrar types the user and
 * password and presses entrar.
 */
package com.evronex.estore_cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evronex.estore_cliente.homestore.CondicionesDeCompra;
import com.evronex.estore_cliente.homestore.Login;
import com.evronex.estore_cliente.homestore.MainActivity;
import com.evronex.estore_cliente.homestore.Registro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CuentasTest {

	@Test
	public void loginConCamposVaciosAvisaYNoEnviaNada() throws Exception {
		// Only the user field is filled, leaving the password empty.
		Login login = abrirLogin();
		((EditText) login.findViewById(R.id.txtBuscar)).setText("cliente");
		login.findViewById(R.id.entrar).performClick();

		assertEquals("Ambos campos son obligatorios.", ShadowToast.getTextOfLatestToast());
		// No "user" preference is stored and no activity is started, so the empty-field check
		// comes before any request.
		assertFalse(prefs(login).contains("user"));
		assertNull(shadowOf(login).peekNextStartedActivity());

		// The forgotten-password button only answers with a toast.
		login.findViewById(R.id.olvidado).performClick();
		assertEquals("Funcion no disponible actualmente", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginMuestraElNombreYConAutologinEntraSoloLaProximaVez() throws Exception {
		Login login = abrirLogin();
		// The wrong password is rejected only after the request returns, so the test waits for the
		// toast instead of reading it at once.
		entrar(login, "cliente", "otra");
		Uso.esperar(() -> "No se pudo conectar. Compruebe sus datos.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(prefs(login).getBoolean("logged", false));

		((CheckBox) login.findViewById(R.id.autologin)).setChecked(true);
		entrar(login, "cliente", "cliente");
		MainActivity inicio = (MainActivity) Uso.siguiente();
		assertEquals("cliente", texto(inicio, R.id.identificate));
		assertEquals(View.VISIBLE, inicio.findViewById(R.id.cerrar).getVisibility());
		// uid comes from the server's answer. pass2 is stored, but not as the plain password.
		assertEquals("1", prefs(inicio).getString("uid", ""));
		assertNotEquals("cliente", prefs(inicio).getString("pass2", ""));

		// The next time the login screen opens, it logs in by itself.
		Robolectric.buildActivity(Login.class).setup();
		assertEquals(MainActivity.class, Uso.siguiente().getClass());
	}

	@Test
	public void cerrarSesionBorraLosDatosYRecargaElInicio() throws Exception {
		Login login = abrirLogin();
		entrar(login, "cliente", "cliente");
		MainActivity inicio = (MainActivity) Uso.siguiente();
		// When a user is logged in, identificate asks to log out; confirmar accepts.
		inicio.findViewById(R.id.identificate).performClick();
		TiendaTest.confirmar();

		// logged is cleared to false and uid to the empty string.
		assertFalse(prefs(inicio).getBoolean("logged", true));
		assertEquals("", prefs(inicio).getString("uid", null));
		// The home screen label returns to the identificate text only after it reloads, hence the
		// wait.
		Uso.esperar(() -> inicio.getString(R.string.identificate).equals(texto(inicio, R.id.identificate)));
		assertEquals(View.INVISIBLE, inicio.findViewById(R.id.cerrar).getVisibility());
	}

	@Test
	public void registroComoParticularIdentificaAlNuevoUsuario() throws Exception {
		Registro registro = abrirRegistro();
		// The nom field is the user name that later shows on the home screen, nom2 and ape the
		// person's name.
		rellenar(registro, R.id.nom, "maría", R.id.nom2, "María", R.id.ape, "Ruiz Sáez");
		((CheckBox) registro.findViewById(R.id.autologin)).setChecked(true);
		// Uso.pulsar is given registro::isFinishing as the condition, so the form has closed
		// before the toast and preferences are read.
		Uso.pulsar(registro.findViewById(R.id.registrate), registro::isFinishing);

		assertEquals(registro.getString(R.string.reg_ok), ShadowToast.getTextOfLatestToast());
		// The new uid is a positive integer with no leading zero.
		assertTrue(prefs(registro).getString("uid", "").matches("[1-9][0-9]*"));
		// The next login screen logs the new user in by itself, as after a login.
		Robolectric.buildActivity(Login.class).setup();
		MainActivity inicio = (MainActivity) Uso.siguiente();
		assertEquals("maría", texto(inicio, R.id.identificate));
	}

	@Test
	public void registroComoEmpresaYFormulariosRechazados() throws Exception {
		Registro registro = abrirRegistro();
		((RadioButton) registro.findViewById(R.id.radio2)).setChecked(true);
		assertEquals(View.VISIBLE, registro.findViewById(R.id.op3).getVisibility());
		assertEquals(View.GONE, registro.findViewById(R.id.op1).getVisibility());
		// raz is left empty, so the form is refused before anything is sent.
		rellenar(registro, R.id.nom, "cliente", R.id.raz, "");
		registro.findViewById(R.id.registrate).performClick();
		assertEquals("Todos los campos son obligatorios.", ShadowToast.getTextOfLatestToast());

		// A user name that exists is refused by the server.
		rellenar(registro, R.id.raz, "Ferretería Sol S.A.");
		registro.findViewById(R.id.registrate).performClick();
		Uso.esperar(() -> registro.getString(R.string.reg_nok).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(registro.isFinishing());

		// Only the user name changes; the company name stays as typed before.
		rellenar(registro, R.id.nom, "ferreteria");
		Uso.pulsar(registro.findViewById(R.id.registrate), registro::isFinishing);
		assertEquals(registro.getString(R.string.reg_ok), ShadowToast.getTextOfLatestToast());
		// user2 keeps the user name that was registered.
		assertEquals("ferreteria", prefs(registro).getString("user2", ""));
	}

	@Test
	public void lasCondicionesSeAbrenDesdeElLogin() throws Exception {
		abrirLogin().findViewById(R.id.condiciones).performClick();
		Activity condiciones = Uso.siguiente();
		assertEquals(CondicionesDeCompra.class, condiciones.getClass());
		// The layout's root is the first child of the content view, and its first child holds the
		// conditions text.
		ViewGroup marco = (ViewGroup) ((ViewGroup) condiciones.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(condiciones.getString(R.string.condiciones), ((TextView) marco.getChildAt(0)).getText().toString());
	}

	/** The login screen, opened from the home screen's "identificate". */
	static Login abrirLogin() throws Exception {
		MainActivity inicio = Uso.arrancar();
		inicio.findViewById(R.id.identificate).performClick();
		return (Login) Uso.siguiente();
	}

	static void entrar(Login login, String usuario, String clave) {
		((EditText) login.findViewById(R.id.txtBuscar)).setText(usuario);
		((EditText) login.findViewById(R.id.etPass)).setText(clave);
		login.findViewById(R.id.entrar).performClick();
	}

	/** The registration form, opened from the login screen, with a person's data filled in. */
	static Registro abrirRegistro() throws Exception {
		abrirLogin().findViewById(R.id.registrate).performClick();
		Registro registro = (Registro) Uso.siguiente();
		rellenar(registro, R.id.con, "clave1", R.id.con2, "clave1", R.id.dni, "12345678Z", R.id.tel, "600111222",
				R.id.ema, "correo@ejemplo.es", R.id.dir, "Calle Luna 3", R.id.cp, "46001", R.id.pob, "Valencia",
				R.id.pro, "Valencia");
		return registro;
	}

	/** Types each value into the field with the id before it. */
	static void rellenar(Activity a, Object... campos) {
		// campos alternates view id and text. An odd count throws ArrayIndexOutOfBoundsException,
		// and wrong types throw ClassCastException.
		for (int i = 0; i < campos.length; i += 2) {
			((EditText) a.findViewById((Integer) campos[i])).setText((String) campos[i + 1]);
		}
	}

	static SharedPreferences prefs(Activity a) {
		// Mode 0 is MODE_PRIVATE; "Prefs" is the file that the app's login data is read from here.
		return a.getSharedPreferences("Prefs", 0);
	}

	static String texto(Activity a, int id) {
		// The whole window is searched, not just the content view.
		return TiendaTest.texto(a.getWindow().getDecorView(), id);
	}
}
