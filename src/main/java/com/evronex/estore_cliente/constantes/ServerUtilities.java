/*
 * Builds form requests for the store web service and sends them through Constantes.llamada,
 * returning its parsed JSON or null. Each method first calls iniciarUrl to rebuild the static base
 * address from string resources, then adds the resource that names the script to call. Article
 * requests send an op code and a userLogin, taken from "uid" in the private "Prefs" preferences
 * (an empty string when nothing is stored). Category and carousel requests send an empty form.
 */
package com.evronex.estore_cliente.constantes;

import android.app.Activity;
import android.content.SharedPreferences;

import com.evronex.estore_cliente.R;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerUtilities {

    /**
     * Set only by iniciarUrl; every method here calls that first, so no outside call order is
     * needed.
     */
    static private String SERVER_URL;

    /**
     * Asks articulos_php for the articles related to id_articulo, with the op code taken from
     * op_getProdComp.
     */
    public static JSONObject realizarRelacionados(String id_articulo, Activity activity) throws ClientProtocolException, IOException, JSONException {
        iniciarUrl(activity);
        String WEB_SERVICE_URL = SERVER_URL + activity.getResources().getString(R.string.articulos_php);
        ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();

        // Obtenemos los Shared para el Login de WebService
        SharedPreferences credenciales = activity.getSharedPreferences("Prefs",
                activity.MODE_PRIVATE);

        nameValuePairs.add(new BasicNameValuePair("op", activity.getResources().getString(R.string.op_getProdComp)));
        nameValuePairs.add(new BasicNameValuePair("userLogin", credenciales.getString("uid", "")));
        nameValuePairs.add(new BasicNameValuePair("id_articulo", id_articulo));

        return Constantes.llamada(WEB_SERVICE_URL, nameValuePairs);
    }

    /**
     * inicio and salto are sent unchanged as pag1 and pag2, with op_getalmPag choosing the paged
     * article listing.
     */
    public static JSONObject realizarDescarga(String inicio, String salto, Activity activity) throws ClientProtocolException,
            IOException, JSONException {
        iniciarUrl(activity);
        String WEB_SERVICE_URL = SERVER_URL + activity.getResources().getString(R.string.articulos_php);
        ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();

        // Obtenemos los Shared para el Login de WebService
        SharedPreferences credenciales = activity.getSharedPreferences("Prefs",
                activity.MODE_PRIVATE);

        nameValuePairs.add(new BasicNameValuePair("op", activity.getResources().getString(R.string.op_getalmPag)));
        nameValuePairs.add(new BasicNameValuePair("userLogin", credenciales.getString("uid", "")));
        nameValuePairs.add(new BasicNameValuePair("pag1", inicio));
        nameValuePairs.add(new BasicNameValuePair("pag2", salto));

        // Descargamos los articulos de la pagina indicada
        return Constantes.llamada(WEB_SERVICE_URL, nameValuePairs);
    }

    /**
     * Requests the categories with an empty form.
     */
    public static JSONObject descargarCategorias(Activity activity)
            throws ClientProtocolException, IOException, JSONException {
        iniciarUrl(activity);
        String WEB_SERVICE_URL = SERVER_URL + activity.getResources().getString(R.string.categorias_php);
        ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();

        // The empty list is still attached, so the request is a POST with an empty form body
        // rather than one with no body.
        return Constantes.llamada(WEB_SERVICE_URL, nameValuePairs);
    }

    /**
     * Unlike the other article requests, op is the literal "getBusqueda" rather than a resource;
     * famila is sent under the key fk_familia.
     */
    public static JSONObject lanzarBusqueda(String texto1, String texto2,
                                            String famila, String pag1, String pag2, String filtro, Activity activity)
            throws ClientProtocolException, IOException, JSONException {

        iniciarUrl(activity);

        String WEB_SERVICE_URL = SERVER_URL
                + activity.getResources().getString(R.string.articulos_php);

        // Obtenemos los Shared para el Login de WebService
        SharedPreferences credenciales = activity.getSharedPreferences("Prefs",
                activity.MODE_PRIVATE);

        ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("op", "getBusqueda"));
        nameValuePairs.add(new BasicNameValuePair("texto1", texto1));
        nameValuePairs.add(new BasicNameValuePair("texto2", texto2));
        nameValuePairs.add(new BasicNameValuePair("fk_familia", famila));
        nameValuePairs.add(new BasicNameValuePair("userLogin", credenciales
                .getString("uid", "")));
        nameValuePairs.add(new BasicNameValuePair("pag1", pag1));
        nameValuePairs.add(new BasicNameValuePair("pag2", pag2));
        nameValuePairs.add(new BasicNameValuePair("filtro", filtro));

        return Constantes.llamada(WEB_SERVICE_URL, nameValuePairs);
    }

    /**
     * Sends an empty form to the carrusel_php script with no login, in the same way as the
     * category request.
     */
    public static JSONObject descargarCarrusel(Activity activity) throws ClientProtocolException, IOException, JSONException {
        iniciarUrl(activity);
        String WEB_SERVICE_URL = SERVER_URL + activity.getResources().getString(R.string.carrusel_php);

        ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();

        return Constantes.llamada(WEB_SERVICE_URL, nameValuePairs);
    }

    /**
     * The two resources are joined directly with no separator added, so any slash between host and
     * path must already be in the resource strings.
     */
    public static void iniciarUrl(Activity activity) {
        SERVER_URL = activity.getResources().getString(R.string.ipExterna)
                + activity.getResources().getString(R.string.rutaWebservice);
    }

}
