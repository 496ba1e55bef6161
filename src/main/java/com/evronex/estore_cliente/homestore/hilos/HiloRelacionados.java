/*
 * Loads the items related to one id in the background and hands them to an ItemDialog.
 * onPreExecute shows the dialog's loading state. doInBackground calls
 * ServerUtilities.realizarRelacionados, reads the "data" array and the "ruta" path, and fills
 * parallel lists in which index j refers to the same item in every list. It then packs those lists
 * into datos in a fixed order. onPostExecute passes datos and "OK" or "ERROR" to
 * dialogo.finalHilo.
 */
package com.evronex.estore_cliente.homestore.hilos;

import android.app.Activity;
import android.os.AsyncTask;

import com.evronex.estore_cliente.constantes.ServerUtilities;
import com.evronex.estore_cliente.homestore.ItemDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HiloRelacionados extends AsyncTask<Void, Void, String> {

    /**
     * Each load fills its own lists, so a nested dialog's load leaves the outer dialog's rows
     * alone; datos holds the lists themselves, not copies.
     */
    private ArrayList<String> imagenes = new ArrayList<String>();
    private ArrayList<String> referencias = new ArrayList<String>();
    private ArrayList<String> descripciones = new ArrayList<String>();
    private ArrayList<String> fk_familias = new ArrayList<String>();
    private ArrayList<String> precios = new ArrayList<String>();
    private ArrayList<String> precios_oferta = new ArrayList<String>();
    private ArrayList<String> id_articulos = new ArrayList<String>();
    private ArrayList<Object> datos = new ArrayList<Object>();

    /**
     * Only the caught exceptions set this; an empty or null response returns "ERROR" earlier and
     * leaves it false.
     */
    boolean fallo = false;
    String id;
    /**
     * Holds the "ruta" value from the response and is passed on at position 3 of datos.
     */
    String path;
    ItemDialog dialogo;
    Activity actividad;

    public HiloRelacionados(String id, Activity actividad, ItemDialog dialogo) {
        this.id = id;
        this.dialogo = dialogo;
        this.actividad = actividad;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Runs on the UI thread before doInBackground starts.
        dialogo.mostrarCarga();
    }

    @Override
    protected String doInBackground(Void... params) {
        // Volvera OK o ERROR dependiendo de los datos recibidos
        int cantidad;
        try {

            // A null response skips parsing, so the lists stay empty and the check below returns
            // "ERROR".
            JSONObject respuesta = ServerUtilities.realizarRelacionados(id, actividad);
            // Cleared before any parsing, so whenever the result is "ERROR", finalHilo receives an
            // empty datos.
            datos.clear();

            if (respuesta != null) {
                // A missing key throws JSONException, which is caught below and turns the result
                // into "ERROR".
                JSONArray list = respuesta.getJSONArray("data");
                path = respuesta.getString("ruta");

                cantidad = list.length();
                imagenes.clear();
                id_articulos.clear();
                referencias.clear();
                descripciones.clear();
                fk_familias.clear();
                precios.clear();
                precios_oferta.clear();
                // If a key is missing in a later element, the loop stops partway, but the result
                // is still "ERROR".
                for (int j = 0; j < cantidad; j++) {
                    JSONObject jsonobject = list.getJSONObject(j);
                    imagenes.add(jsonobject.getString("articulo_imagen"));
                    id_articulos.add(jsonobject.getString("id_articulo"));
                    referencias.add(jsonobject.getString("referencia"));
                    try {
                        // UTF-8 is always supported by Java, so every list gets one entry per
                        // item. Example: "Caf%C3%A9+&quot;X&quot;" becomes Café "X".
                        descripciones.add(URLDecoder.decode(jsonobject.getString("nombre"), "UTF-8").replace("&quot;", "\""));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    fk_familias.add(jsonobject.getString("fk_familia"));
                    precios.add(jsonobject.getString("precio"));
                    precios_oferta.add(jsonobject.getString("precio_oferta"));
                }
            }

            //Si las variables no contienen nada concreto me devuelve ERROR
            if (imagenes.isEmpty() && id_articulos.isEmpty() && referencias.isEmpty() && descripciones.isEmpty()
                    && fk_familias.isEmpty() && precios.isEmpty() && precios_oferta.isEmpty()) {
                // An empty "data" array ends here, with datos left empty.
                return "ERROR";
            }

            // Consumers read by position: 0 images, 1 references, 2 descriptions, 3 path, 4
            // activity, 5 prices, 6 article ids, 7 families, 8 offer prices. Reordering these adds
            // would shift every reader.
            datos.add(imagenes);
            datos.add(referencias);
            datos.add(descripciones);
            datos.add(path);
            datos.add(actividad);
            datos.add(precios);
            datos.add(id_articulos);
            datos.add(fk_familias);
            datos.add(precios_oferta);
        } catch (ClientProtocolException e) {
            // Situación de error
            fallo = true;
        } catch (IOException | JSONException e) {
            fallo = true;
        }
        // Reached both after a full fill, giving "OK", and after a caught exception, giving
        // "ERROR".
        return fallo ? "ERROR" : "OK";
    }


    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread and always gets the same datos list, filled or empty.
        dialogo.finalHilo(datos, result);
    }
}
