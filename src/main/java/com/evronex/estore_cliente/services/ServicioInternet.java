/*
 * Checks network connectivity once a second with a Timer that starts in onCreate and is cancelled
 * in onDestroy. When the connection drops, it calls MainActivity.noConexion once and sets abierta.
 * When the connection returns, it calls NoConexion.cerrar and clears the flag. Each change of
 * state therefore causes one call, not one per tick. onBind returns null, so the service is
 * started rather than bound.
 */
package com.evronex.estore_cliente.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.evronex.estore_cliente.homestore.MainActivity;
import com.evronex.estore_cliente.homestore.NoConexion;

import java.util.Timer;
import java.util.TimerTask;

public class ServicioInternet extends Service {

    //Constantes
    final private static long INTERVALO_ACTUALIZACION = 1000l;

    //Variables internas
    private Timer temporizador = new Timer();
    //se encarga de bloquear la activity de conexion mientras ya estoy en ella
    private boolean abierta = false;

    @Override
    public void onCreate() {
        super.onCreate();
        iniciarComprobacion();
    }

    @Override
    public void onDestroy() {
        //quitar cronometro antes de salir
        pararCronometro();

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void iniciarComprobacion() {
        // The first check runs at once with delay 0, then on the Timer's own thread, not the main
        // thread.
        temporizador.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                ConnectivityManager cm =
                        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                // A null active network counts as disconnected; the short-circuit keeps
                // isConnected from being called on null.
                boolean isConnected = activeNetwork != null &&
                        activeNetwork.isConnected();

                if (isConnected && activeNetwork.isAvailable()) {
                    if (abierta) {
                        NoConexion.cerrar();
                    }
                    abierta = false;
                } else if (!abierta) {
                    MainActivity.noConexion();
                    abierta = true;
                }
            }
        }, 0, INTERVALO_ACTUALIZACION);
    }

    private void pararCronometro() {
        if (temporizador != null) {
            // After cancel no further checks run, and this Timer cannot schedule new tasks.
            temporizador.cancel();
        }
    }
}
