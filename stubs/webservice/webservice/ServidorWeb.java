/*
 * Stand-in for the shop's PHP webservice, which can't be had here: the JDK's HTTP server on
 * localhost:8080, serving under /estore/ just what the app calls (articulos.php, carrusel.php,
 * categorias.php, login.php, carrito.php and the images). Every answer is computed from
 * catalogo.tsv beside this file and from the users, baskets and orders that the calls make.
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServidorWeb {

	public static final String RUTA = "/estore/";
	private static final Path DIR = Paths.get("stubs/webservice");
	private static ServidorWeb servidor;

	private final Map<String, String> familias = new LinkedHashMap<>();
	/** id, reference, family, price, offer price, image, name. */
	private final List<String[]> articulos = new ArrayList<>();
	private final List<String> carrusel = new ArrayList<>();
	/** By user name: uid, user, password, name, address. */
	private final Map<String, String[]> usuarios = new LinkedHashMap<>();
	/** By basket id: uid, then "article id", "quantity" pairs. */
	private final Map<String, List<String>> cestas = new HashMap<>();
	private final List<List<String>> pedidos = new ArrayList<>();
	private final byte[] imagen;

	/** Starts the one stand-in of this process; a later call finds it running. */
	public static synchronized void arrancar() throws IOException {
		if (servidor == null) {
			servidor = new ServidorWeb();
			HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
			http.createContext(RUTA, servidor::atender);
			http.setExecutor(Executors.newCachedThreadPool());
			http.start();
		}
	}

	private ServidorWeb() throws IOException {
		for (String linea : Files.readAllLines(DIR.resolve("catalogo.tsv"), StandardCharsets.UTF_8)) {
			String[] c = linea.split("\t");
			if (c[0].equals("F")) familias.put(c[1], c[2]);
			else if (c[0].equals("A")) articulos.add(new String[] {c[1], c[2], c[3], c[4], c[5], c[6], c[7]});
			else if (c[0].equals("C")) carrusel.add(c[1]);
			else if (c[0].equals("U")) usuarios.put(c[2], new String[] {c[1], c[2], c[3], c[4], c[5]});
		}
		imagen = Files.readAllBytes(DIR.resolve("imagen.png"));
	}

	private void atender(HttpExchange ex) throws IOException {
		String pagina = ex.getRequestURI().getPath().substring(RUTA.length());
		Map<String, String> q = campos(ex.getRequestURI().getRawQuery());
		String cuerpo = leer(ex.getRequestBody());
		try {
			if (pagina.equals("articulos.php")) {
				responder(ex, 200, "application/json", articulos(campos(cuerpo)).toString());
			} else if (pagina.equals("carrusel.php")) {
				responder(ex, 200, "application/json", new JSONObject().put("data", new JSONArray(carrusel)).toString());
			} else if (pagina.equals("categorias.php")) {
				responder(ex, 200, "application/json", categorias().toString());
			} else if (pagina.equals("login.php")) {
				responder(ex, 200, "application/json", login(q, cuerpo).toString());
			} else if (pagina.equals("carrito.php")) {
				responder(ex, 200, "text/html; charset=utf-8", carrito(q, cuerpo));
			} else if (esImagen(pagina)) {
				ex.getResponseHeaders().set("Content-Type", "image/png");
				ex.sendResponseHeaders(200, imagen.length);
				ex.getResponseBody().write(imagen);
				ex.close();
			} else {
				responder(ex, 404, "text/plain", "No encontrado");
			}
		} catch (JSONException | RuntimeException e) {
			responder(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	private boolean esImagen(String pagina) {
		String nombre = pagina.substring(pagina.indexOf('/') + 1);
		if (pagina.startsWith("carrusel/")) return carrusel.contains(nombre);
		if (!pagina.startsWith("img/")) return false;
		for (String[] a : articulos) if (a[5].equals(nombre)) return true;
		return false;
	}

	private JSONObject articulos(Map<String, String> f) throws JSONException {
		List<String[]> hallados = new ArrayList<>();
		String op = String.valueOf(f.get("op"));
		for (String[] a : articulos) {
			boolean vale;
			if (op.equals("op_getalmPag")) {
				vale = true;
			} else if (op.equals("op_getProdComp")) {
				String[] de = articulo(f.get("id_articulo"));
				vale = de != null && a[2].equals(de[2]) && !a[0].equals(de[0]);
			} else if (op.equals("getBusqueda")) {
				vale = contiene(a, f.get("texto1"));
				if ("2".equals(f.get("filtro"))) {
					vale = vale && contiene(a, f.get("texto2"))
							&& (vacio(f.get("fk_familia")) || a[2].equals(f.get("fk_familia")));
				}
			} else {
				throw new IllegalArgumentException("op desconocida: " + op);
			}
			if (vale) hallados.add(a);
		}
		if (!op.equals("op_getProdComp")) {
			int desde = Math.min(Integer.parseInt(f.get("pag1")), hallados.size());
			int hasta = Math.min(Integer.parseInt(f.get("pag2")), hallados.size());
			hallados = hallados.subList(desde, Math.max(desde, hasta));
		}
		JSONArray data = new JSONArray();
		for (String[] a : hallados) {
			data.put(new JSONObject().put("articulo_imagen", a[5]).put("id_articulo", a[0])
					.put("referencia", a[1]).put("nombre", codificar(a[6].replace("\"", "&quot;")))
					.put("fk_familia", a[2]).put("precio", a[3]).put("precio_oferta", a[4]));
		}
		return new JSONObject().put("ruta", RUTA + "img/").put("data", data);
	}

	/** Empty text matches everything; otherwise it is looked for in the name or the reference. */
	private static boolean contiene(String[] a, String texto) {
		String t = String.valueOf(texto).trim().toLowerCase(Locale.ROOT);
		return vacio(texto) || a[6].toLowerCase(Locale.ROOT).contains(t) || a[1].toLowerCase(Locale.ROOT).contains(t);
	}

	private JSONObject categorias() throws JSONException {
		JSONArray lista = new JSONArray();
		for (Map.Entry<String, String> f : familias.entrySet()) {
			int items = 0;
			for (String[] a : articulos) if (a[2].equals(f.getKey())) items++;
			lista.put(new JSONObject().put("id_categoria", f.getKey())
					.put("nombre_categoria", f.getValue()).put("items", items));
		}
		return new JSONObject().put("categorias", lista);
	}

	private synchronized JSONObject login(Map<String, String> q, String cuerpo) throws JSONException {
		if ("reg".equals(q.get("op"))) {
			JSONObject r = new JSONObject(cuerpo);
			String user = decodificar(r.optString("user"));
			boolean empresa = r.optInt("tipo_cuenta") == 1;
			String[] obligatorios = empresa ? new String[] {"razon_social"} : new String[] {"nombre", "apellidos"};
			boolean valido = !usuarios.containsKey(user);
			for (String campo : obligatorios) valido &= !vacio(decodificar(r.optString(campo)));
			for (String campo : new String[] {"user", "pass", "cif", "telefono_1", "email", "direccion", "cp", "poblacion", "provincia"}) {
				valido &= !vacio(decodificar(r.optString(campo)));
			}
			if (valido) {
				String nombre = empresa ? decodificar(r.getString("razon_social"))
						: decodificar(r.getString("nombre")) + " " + decodificar(r.getString("apellidos"));
				String direccion = decodificar(r.getString("direccion")) + ", " + decodificar(r.getString("cp")) + " "
						+ decodificar(r.getString("poblacion")) + " (" + decodificar(r.getString("provincia")) + ")";
				usuarios.put(user, new String[] {String.valueOf(usuarios.size() + 1), user,
						decodificar(r.getString("pass")), nombre, direccion});
			}
			return new JSONObject().put("result", valido);
		}
		for (String[] u : usuarios.values()) {
			if (DigestUtils.md5Hex(u[1]).equals(q.get("user")) && DigestUtils.md5Hex(u[2]).equals(q.get("pass"))) {
				return new JSONObject().put("result", true).put("uid", u[0]);
			}
		}
		return new JSONObject().put("result", false);
	}

	private synchronized String carrito(Map<String, String> q, String cuerpo) throws JSONException {
		String op = String.valueOf(q.get("op"));
		String uid = q.get("uid");
		if (op.equals("GuardarPedido")) {
			List<String> pedido = lineas(uid, cuerpo);
			pedidos.add(pedido);
			return pagina("Pedido " + pedidos.size() + " guardado",
					"<p>Total: " + total(pedido) + " €. Se le enviará con albarán.</p>", "AlbaranOK()", "Aceptar");
		}
		String id = q.get("id_cesta");
		if (q.get("op") == null) {
			if (!cestas.containsKey(id) || !cestas.get(id).get(0).equals(uid)) id = String.valueOf(cestas.size() + 1);
			cestas.put(id, lineas(uid, cuerpo));
		}
		List<String> cesta = cestas.get(id);
		if (cesta == null || !cesta.get(0).equals(uid)) {
			return pagina("Cesta no encontrada", "", "goBack()", "Volver");
		}
		String total = total(cesta);
		switch (op) {
			case "formularioDireccion":
				String[] u = usuario(uid);
				return pagina("Dirección de envío", "<p>" + u[3] + "<br>" + u[4] + "</p><p>Total: " + total + " €</p>",
						"Tarjeta('" + id + "')", "Pagar con tarjeta", "Transferencia('" + id + "')", "Pagar por transferencia",
						"cantidadesMaximas()", "Pedir con albarán", "goBack()", "Volver");
			case "Tarjeta":
				return pagina("Pago con tarjeta", "<p>Importe: " + total + " €</p>",
						"TarjetaOK('" + total + "')", "Pagar", "goBack()", "Volver");
			case "Transferencia":
				return pagina("Pago por transferencia", "<p>Importe: " + total + " €. Cuenta ES00 0000 0000 0000 0000 "
						+ id + "</p>", "TransferenciaOK('" + total + "')", "He hecho la transferencia", "goBack()", "Volver");
			default:
				StringBuilder filas = new StringBuilder("<table>");
				for (int i = 1; i < cesta.size(); i += 2) {
					String[] a = articulo(cesta.get(i));
					filas.append("<tr><td>").append(a[6]).append("</td><td>").append(cesta.get(i + 1))
							.append(" x ").append(a[4]).append(" €</td></tr>");
				}
				return pagina("Cesta " + id, filas + "</table><p>Total: " + total + " €</p>",
						"formularioDireccion('" + id + "')", "Continuar", "goBack()", "Volver");
		}
	}

	/** The basket's owner, then article and quantity pairs from {"articulos": one or an array}. */
	private List<String> lineas(String uid, String cuerpo) throws JSONException {
		List<String> lineas = new ArrayList<>();
		lineas.add(uid);
		Object art = new JSONObject(cuerpo).get("articulos");
		JSONArray lista = art instanceof JSONArray ? (JSONArray) art : new JSONArray().put(art);
		for (int i = 0; i < lista.length(); i++) {
			JSONObject l = lista.getJSONObject(i);
			if (articulo(l.getString("fk_articulo")) == null) throw new IllegalArgumentException("artículo desconocido");
			lineas.add(l.getString("fk_articulo"));
			lineas.add(String.valueOf(Integer.parseInt(l.getString("cantidad"))));
		}
		return lineas;
	}

	private String total(List<String> lineas) {
		double total = 0;
		for (int i = 1; i < lineas.size(); i += 2) {
			total += Integer.parseInt(lineas.get(i + 1)) * Double.parseDouble(articulo(lineas.get(i))[4]);
		}
		return String.format(Locale.ROOT, "%.2f", total);
	}

	/** A page whose buttons call window.Android, given as call and label pairs. */
	private static String pagina(String titulo, String cuerpo, String... botones) {
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h1>")
				.append(titulo).append("</h1>").append(cuerpo);
		for (int i = 0; i < botones.length; i += 2) {
			html.append("<button onclick=\"window.Android.").append(botones[i]).append("\">")
					.append(botones[i + 1]).append("</button> ");
		}
		return html.append("</body></html>").toString();
	}

	private String[] articulo(String id) {
		for (String[] a : articulos) if (a[0].equals(id)) return a;
		return null;
	}

	private String[] usuario(String uid) {
		for (String[] u : usuarios.values()) if (u[0].equals(uid)) return u;
		return new String[] {uid, "", "", "", ""};
	}

	private static boolean vacio(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static Map<String, String> campos(String texto) {
		Map<String, String> campos = new HashMap<>();
		if (texto != null && !texto.isEmpty()) {
			for (String par : texto.split("&")) {
				int igual = par.indexOf('=');
				campos.put(decodificar(igual < 0 ? par : par.substring(0, igual)), igual < 0 ? "" : decodificar(par.substring(igual + 1)));
			}
		}
		return campos;
	}

	private static String codificar(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String decodificar(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String leer(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void responder(HttpExchange ex, int codigo, String tipo, String texto) throws IOException {
		byte[] b = texto.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(codigo, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}
}
