package com.evronex.estore_cliente;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evronex.estore_cliente.bbdd.DBAdapter;
import com.evronex.estore_cliente.constantes.Constantes;
import com.evronex.estore_cliente.homestore.Entrada;
import com.evronex.estore_cliente.homestore.MainActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import webservice.ServidorWeb;

/** Uses the app under Robolectric as a person would: from Entrada, opening what the app starts. */
public final class Uso {

	/** Starts the webservice stand-in and the app, and returns the home screen once loaded. */
	public static MainActivity arrancar() throws Exception {
		// The app keeps these in static fields, which outlive the application of a test.
		ReflectionHelpers.setStaticField(DBAdapter.class, "DBHelper", null);
		ReflectionHelpers.setStaticField(MainActivity.class, "desconectarse", false);
		Constantes.contador = 0;
		ServidorWeb.arrancar();
		Robolectric.buildActivity(Entrada.class).setup();
		return (MainActivity) siguiente();
	}

	/** Opens the activity that the app has started, waiting for the app's loads to start it. */
	public static Activity siguiente() throws Exception {
		esperar(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Class<? extends Activity> clase = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(clase, i).setup().get();
	}

	/** Clicks the view and lets the app run until the condition holds. */
	public static void pulsar(View v, BooleanSupplier hasta) throws Exception {
		v.performClick();
		esperar(hasta);
	}

	/** Runs the main looper, while the app's background loads go on, until the condition holds. */
	public static void esperar(BooleanSupplier condicion) throws Exception {
		long fin = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condicion.getAsBoolean()) return;
			if (System.currentTimeMillis() > fin) throw new AssertionError("the app did not get there in 20 s");
			Thread.sleep(10);
		}
	}
}
