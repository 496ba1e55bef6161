package com.evronex.estore_cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.evronex.estore_cliente.homestore.Login;
import com.evronex.estore_cliente.homestore.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CuentasTest {

	@Test
	public void loginConCamposVaciosAvisaYNoEnviaNada() throws Exception {
		MainActivity inicio = Uso.arrancar();
		inicio.findViewById(R.id.identificate).performClick();
		Activity login = Uso.siguiente();
		assertEquals(Login.class, login.getClass());

		((EditText) login.findViewById(R.id.txtBuscar)).setText("cliente");
		login.findViewById(R.id.entrar).performClick();

		assertEquals("Ambos campos son obligatorios.", ShadowToast.getTextOfLatestToast());
		assertFalse(login.getSharedPreferences("Prefs", 0).contains("user"));
		assertNull(shadowOf(login).peekNextStartedActivity());
	}
}
