package com.evronex.estore_cliente.homestore.hilos;

import android.os.Handler;
import android.os.Looper;

import com.evronex.estore_cliente.homestore.MainActivity;

/**
 * Avanza el carrusel de MainActivity cada pocos segundos y vuelve al principio tras la ultima
 * posicion. Para en cuanto el usuario toca el carrusel (isAutoban) o la actividad se cierra.
 * Espera en el hilo principal, no en la cola de AsyncTask, para no retrasar las descargas.
 */
public class HiloScroll implements Runnable {
	private static final long INTERVALO = 4000;
	private static final int ULTIMA_POSICION = 3;
	private MainActivity activity;
	private Handler handler = new Handler(Looper.getMainLooper());

	public HiloScroll(MainActivity activity) {
		this.activity = activity;
	}

	public void execute() {
		handler.postDelayed(this, INTERVALO);
	}

	@Override
	public void run() {
		if (activity.isAutoban() || activity.isFinishing())
			return;
		if (activity.getPosition() == ULTIMA_POSICION) {
			activity.resetScroll();
			activity.setPosition(0);
		} else {
			activity.mover();
		}
		execute();
	}
}
