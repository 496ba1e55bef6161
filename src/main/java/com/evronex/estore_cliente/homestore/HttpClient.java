package com.evronex.estore_cliente.homestore;

import java.io.IOException;

import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Peticiones al webservice con el mismo cliente que Constantes.llamada. Ninguna lanza
 * excepciones: si la peticion o el analisis de la respuesta fallan, devuelven null.
 */
public class HttpClient {

	/** GET de la direccion; la respuesta se analiza como un objeto JSON. */
	public static JSONObject getHttpJson(String direccion) {
		try {
			return new JSONObject(ejecutar(new HttpGet(direccion)).trim());
		} catch (Exception e) {
			return null;
		}
	}

	/** POST del objeto JSON como cuerpo; devuelve el texto de la respuesta. */
	public static String getHttpFromJson(String direccion, JSONObject json) {
		try {
			HttpPost post = new HttpPost(direccion);
			StringEntity ent = new StringEntity(json.toString(), HTTP.UTF_8);
			ent.setContentType("application/json");
			post.setEntity(ent);
			return ejecutar(post);
		} catch (Exception e) {
			return null;
		}
	}

	/** POST del objeto JSON como cuerpo; la respuesta se analiza como un objeto JSON. */
	public static JSONObject SendHttpPost(String direccion, JSONObject json) {
		try {
			return new JSONObject(getHttpFromJson(direccion, json).trim());
		} catch (Exception e) {
			return null;
		}
	}

	private static String ejecutar(HttpUriRequest peticion) throws IOException {
		HttpParams httpParameters = new BasicHttpParams();
		httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		return EntityUtils.toString(client.execute(peticion).getEntity(), HTTP.UTF_8);
	}
}
