/*
 * Shows checkout in a full-screen WebView. On creation it reads every row of the local carrito
 * table into a JSON object, posts it with the stored uid and basket id to carrito.php, and renders
 * the returned HTML. From then on the page drives the flow through the JavaScriptInterface exposed
 * as "Android", whose methods load the next step, store or reset the "cesta" preference, or open
 * Resumen. The OK_CESTA and CLOSE broadcast receivers link page callbacks and the startup check
 * back to this activity. They are also registered in onResume and unregistered in onPause. The
 * shared state is "cesta" in the "Prefs" file, where "0" means no basket in progress.
 */
package com.evronex.estore_cliente.homestore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.evronex.estore_cliente.R;
import com.evronex.estore_cliente.bbdd.DBAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Clase FinalizarCompra
 * Esta clase muestra en un WebView el proceso de finalización de la compra.
 * */
public class FinalizarCompra extends FragmentActivity {

    WebView webview;
    /**
     * Cart items are gathered under "articulos" with accumulate: one item leaves a single object
     * there, two or more turn it into an array. cantidadesMaximas sends this same object again
     * later.
     */
    JSONObject json = new JSONObject();
    /**
     * Base carrito.php address set by cargarWeb. The receivers and the interface methods append
     * query strings to it, so they depend on cargarWeb having run first.
     */
    String url;
    private Activity activity;


    // Capturamos el evento de click de botón retroceso.
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        SharedPreferences sp;
        // Resets the stored basket to "0", so the next checkout starts without a basket id. commit
        // writes it before MainActivity opens.
        sp = getSharedPreferences("Prefs", MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("cesta", "0");
        edit.commit();

        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }

    static View cachedView = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the call fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.finalizar_compra);
        // Kept so the inner JavaScriptInterface can start Resumen from this activity and finish
        // it.
        activity = this;
        webview = (WebView) findViewById(R.id.wv);
        cargarWeb();
    }

    // An instance of the WebViewClient class or one of its subclasses
    // should be set on a WebView object using the setWebViewClient() method.
    WebViewClient yourWebClient = new WebViewClient() {
       @Override
       public boolean shouldOverrideUrlLoading(WebView view, String url) {
          // Override URL Loading
          return (url.contains("pagoFinanet") || url.contains("transferenciaFinalizada"));
       }
       @Override
       public void onReceivedSslError
                       (WebView view, SslErrorHandler handler, SslError error) {
          System.out.println(webview.getUrl());
          // On any certificate error the current URL is printed and the load is cancelled, so that
          // page is never shown.
          handler.cancel();
       }
    };

    @SuppressLint("SetJavaScriptEnabled")
    private void cargarWeb() {
        // The client is set before any content loads, so the URL override and the SSL handling
        // apply from the first page.
        webview.setWebViewClient(yourWebClient);

        // Recuperamos datos SQLite en variable local, en este caso formato JSON.
        DBAdapter dba = new DBAdapter(getApplicationContext());

        String consulta = "SELECT * FROM carrito";
        Cursor c = dba.rawQuery(consulta, null);

        JSONObject pbJSON;
        // An empty cart or a null cursor skips the loop, and json is still sent with no
        // "articulos" key.
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();

            try {
                do {
                    pbJSON = new JSONObject();
                    pbJSON.put("fk_articulo", c.getString(c
                            .getColumnIndex("fk_articulo")));
                    pbJSON.put("cantidad",
                            c.getString(c.getColumnIndex("cantidad")));
                    json.accumulate("articulos", pbJSON);
                } while (c.moveToNext());
            } catch (IndexOutOfBoundsException e) {
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The cursor is closed on every path, including after an exception inside the loop.
        if (c != null) c.close();

        SharedPreferences sp;
        sp = getSharedPreferences("Prefs", MODE_PRIVATE);
        String uid = sp.getString("uid", "0");
        // Both values default to "0" when missing, e.g. a first run sends uid=0&id_cesta=0.
        String cesta = sp.getString("cesta", "0");

        // Cargamos la web y enviamos objeto JSON.
        url = getString(R.string.ipExterna) + getString(R.string.rutaWebservice) + "carrito.php";
        // Sends the cart JSON to carrito.php with uid and basket id in the query, e.g. uid "15"
        // and cesta "0" give carrito.php?uid=15&id_cesta=0. The returned string is then rendered
        // as HTML below.
        String result = HttpClient.getHttpFromJson(url + "?uid=" + uid + "&id_cesta=" + cesta, json);

        WebSettings webSettings = webview.getSettings();
        // JavaScript must be on for page scripts to call the bridge registered next.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Page scripts reach the inner class through the global name "Android", e.g.
        // Android.goBack().
        webview.addJavascriptInterface(new JavaScriptInterface(
                getApplicationContext()), "Android");

        webview.loadData(result, "text/html", "utf-8");

        // Creamos filtro para capturar el evento OK de la cesta.
        IntentFilter filtro = new IntentFilter(getPackageName() + ".OK_CESTA");
        // CLOSE is sent by goBack. OK_CESTA is sent at the end of this method and makes cesta_ok
        // load the basket step.
        registerReceiver(cesta_ok, filtro);

        // Creamos filtro para capturar el evento de cierre.
        IntentFilter filtro2 = new IntentFilter(getPackageName() + ".CLOSE");
        registerReceiver(close, filtro2);

        // If a basket id is already stored, OK_CESTA makes cesta_ok replace the posted page with
        // the CestaMain step for that basket.
        if (!cesta.equals("0")) {
            Intent i = new Intent(getPackageName() + ".OK_CESTA");
            sendBroadcast(i);
        }
    }

    //BroadcastReceiver para recibir la llamada del botón OK de la cesta.
    BroadcastReceiver cesta_ok = new BroadcastReceiver() {

        // Preferences are reread when the broadcast arrives, so the latest stored basket id is
        // used, e.g. one saved by formularioDireccion.
        @Override
        public void onReceive(Context context, Intent intent) {

            SharedPreferences sp;
            sp = getSharedPreferences("Prefs", MODE_PRIVATE);
            String uid = sp.getString("uid", "0");
            String cesta = sp.getString("cesta", "0");

            // Cargamos la siguiente página.
            webview.loadUrl(url + "?op=CestaMain&uid=" + uid + "&id_cesta=" + cesta);
        }
    };

    public class JavaScriptInterface {
        Context mContext;

        JavaScriptInterface(final Context c) {
            this.mContext = c;
        }

        @JavascriptInterface
        public void showToast(final String toast) {
            Toast.makeText(this.mContext, toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void goBack() {
            // Creamos un intent para que cierre esta actividad.
            Intent i = new Intent(getPackageName() + ".CLOSE");
            // Finishes this activity indirectly: the close receiver catches the broadcast and
            // calls finish.
            sendBroadcast(i);
        }

        @JavascriptInterface
        public void formularioCesta(final String id_cesta) {
            SharedPreferences sp;
            sp = getSharedPreferences("Prefs", MODE_PRIVATE);
            String uid = sp.getString("uid", "0");

            // Cargamos la siguiente página.
            runOnUiThread(() -> webview.loadUrl(url + "?op=CestaMain&uid=" + uid + "&id_cesta=" + id_cesta));
        }

        @JavascriptInterface
        public void formularioDireccion(final String id_cesta) {
            SharedPreferences sp;
            sp = getSharedPreferences("Prefs", MODE_PRIVATE);

            SharedPreferences.Editor edit = sp.edit();
            // The id is stored first and then read back, so the URL carries the new id and later
            // receivers see it too.
            edit.putString("cesta", id_cesta);
            edit.commit();

            String uid = sp.getString("uid", "0");
            String cesta = sp.getString("cesta", "0");

            // Cargamos la siguiente página.
            runOnUiThread(() -> webview.loadUrl(url + "?op=formularioDireccion&uid=" + uid + "&id_cesta=" + cesta));
        }

        @JavascriptInterface
        public void Tarjeta(final String id_cesta) {
            SharedPreferences sp;
            sp = getSharedPreferences("Prefs", MODE_PRIVATE);
            String uid = sp.getString("uid", "0");

            // Cargamos la siguiente página.
            runOnUiThread(() -> webview.loadUrl(url + "?op=Tarjeta&uid=" + uid + "&id_cesta=" + id_cesta));
        }

        @JavascriptInterface
        public void Transferencia(final String id_cesta) {
            SharedPreferences sp;
            sp = getSharedPreferences("Prefs", MODE_PRIVATE);
            String uid = sp.getString("uid", "0");

            // Cargamos la siguiente página.
            runOnUiThread(() -> webview.loadUrl(url + "?op=Transferencia&uid=" + uid + "&id_cesta=" + id_cesta));
        }

        @JavascriptInterface
        public void TransferenciaOK(final String importe) {
            SharedPreferences sp;
            sp = getSharedPreferences("Prefs", MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("cesta", "0");
            edit.commit();

            // creamos un intent para llamar a la pantalla de resumen.
            Intent i = new Intent(activity, Resumen.class);
            activity.startActivity(i);
            activity.finish();
        }

        @JavascriptInterface
        public void AlbaranOK() {
            SharedPreferences sp;
            sp = getSharedPreferences("Prefs", MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("cesta", "0");
            edit.commit();

            // creamos un intent para llamar a la pantalla de resumen.
            Intent i = new Intent(activity, Resumen.class);
            activity.startActivity(i);
            activity.finish();
        }

        @JavascriptInterface
        public void TarjetaOK(final String importe) {
            SharedPreferences sp;
            sp = getSharedPreferences("Prefs", MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("cesta", "0");
            edit.commit();

            // creamos un intent para llamar a la pantalla de resumen.
            Intent i = new Intent(activity, Resumen.class);
            activity.startActivity(i);
            activity.finish();
        }



        // Función para mandar objeto JSON al Webservice.
        @JavascriptInterface
        public void cantidadesMaximas() {
            SharedPreferences sp;
            sp = getSharedPreferences("Prefs", MODE_PRIVATE);
            String uid = sp.getString("uid", "0");

            // This local url shadows the field and adds op=GuardarPedido. The JSON posted is the
            // cart object built in cargarWeb.
            String url = getString(R.string.ipExterna) + getString(R.string.rutaWebservice) + "carrito.php?op=GuardarPedido&uid=" + uid;
            // Enviamos al webservice el objeto JSON generado.
            String result = HttpClient.getHttpFromJson(url, json);

            // The reply is shown as HTML. The lambda moves the WebView call onto the UI thread.
            runOnUiThread(() -> webview.loadData(result, "text/html", "utf-8"));
        }
    }

    // BroadcastReceiver para recibir la llamada de cierre de la actividad.
    BroadcastReceiver close = new BroadcastReceiver() {

        // Triggered by the CLOSE broadcast that goBack sends.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Cerramos la actividad.
            finish();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Creamos filtro para capturar el evento OK de la cesta.
        IntentFilter filtro = new IntentFilter(getPackageName() + ".OK_CESTA");
        // Registers both receivers each time the activity resumes, matching the unregister calls
        // in onPause.
        registerReceiver(cesta_ok, filtro);

        // Creamos filtro para capturar el evento de cierre.
        IntentFilter filtro2 = new IntentFilter(getPackageName() + ".CLOSE");
        registerReceiver(close, filtro2);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Receivers are removed while paused, so broadcasts sent while another screen is in front
        // do not reach this WebView.
        unregisterReceiver(cesta_ok);
        unregisterReceiver(close);
    }
}
