/*
 * Signs the user in. At start, if autologin is on and stored credentials exist, HiloLogin runs
 * with them. The "entrar" button checks both fields, saves the typed user as "user2" and MD5 hex
 * digests as "user", "pass" and "pass2", then runs HiloLogin with the hashed values. The login
 * address is the "ip" preference, falling back to the ipExterna resource, followed by the
 * webservice path and login.php.
 */
package com.evronex.estore_cliente.homestore;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evronex.estore_cliente.R;
import com.evronex.estore_cliente.homestore.hilos.HiloLogin;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

/*
 * Clase Login
 * Esta clase sirve a los usuarios para identificarse en la app.
 * */
public class Login extends Activity implements View.OnClickListener{

    EditText etUser, etPass;
    TextView condiciones, olvidado;
    Button bEntrar, bRegistrate;
    /**
     * Static and public, so it holds the checkbox from the most recent Login view created.
     */
    public static CheckBox autologin;
    public String usuario;
    String url, mensaje;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);

        cargarVista(); // Cargamos los elementos de la vista Login a los objetos Java.
        cargarDatos(); // Cargamos los datos guardados e intentamos el autologin.
    }

    // Capturamos el evento de backPressed.
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Back always goes to MainActivity instead of only returning to the previous screen.
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }

    // Método que carga los elementos de la vista
    private void cargarVista() {
        etUser = (EditText) findViewById(R.id.txtBuscar);
        etPass = (EditText) findViewById(R.id.etPass);

        condiciones = (TextView) findViewById(R.id.condiciones);
        condiciones.setOnClickListener(this);

        olvidado = (TextView) findViewById(R.id.olvidado);
        olvidado.setOnClickListener(this);

        autologin = (CheckBox) findViewById(R.id.autologin);

        bEntrar = (Button) findViewById(R.id.entrar);
        bEntrar.setOnClickListener(this);

        bRegistrate = (Button) findViewById(R.id.registrate);
        bRegistrate.setOnClickListener(this);
    }

    // Método que recupera el usuario y la contraseña guardados e intenta autologearse.
    private void cargarDatos() {
        SharedPreferences sp;
        sp = getSharedPreferences("Prefs", MODE_PRIVATE);
        // Starts as the stored "user" value, which after a login is the MD5 hex rather than the
        // typed name. onClick later replaces it with the typed name.
        usuario = sp.getString("user", "");

        // Cargamos datos IP
        url = sp.getString("ip", getResources().getString(R.string.ipExterna)) + getResources().getString(R.string.rutaWebservice) + "login.php";

        // Recuperamos el estado del autologin. Si está activado y existen usuario y contraseña
        if (sp.getBoolean("autologin", false)) {
            // Stored values are already hashed, so they are passed as they are, just like in the
            // manual path.
            if (!sp.getString("user", "").equals("")
                    && !sp.getString("pass", "").equals("")) {
                HiloLogin hl = new HiloLogin(this);
                hl.execute(url, sp.getString("user", ""), sp.getString("pass", ""));
            }
        }
    }

    // Validamos campos vacíos.
    private boolean validarCampos() {
        String name, pass;

        name = etUser.getText().toString().trim();
        pass = etPass.getText().toString().trim();

        // Fields are trimmed first, so input made only of spaces counts as empty.
        if (name.length() == 0 || pass.length() == 0) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onClick(View v) {

        // This check stands apart from the chain below, which then matches none of its ids for
        // this view.
        if (v.getId() == R.id.condiciones) {
            Intent i = new Intent(this, CondicionesDeCompra.class);
            startActivity(i);
        }

        if (v.getId() == R.id.olvidado) {
            Toast.makeText(getApplicationContext(),
                    "Funcion no disponible actualmente",
                    Toast.LENGTH_LONG).show();
        } else {
            if (v.getId() == R.id.registrate) {
                Intent i = new Intent(this, Registro.class);
                startActivity(i);
            } else {
                if (v.getId() == R.id.entrar) {
                    SharedPreferences sp;
                    sp = getSharedPreferences("Prefs", MODE_PRIVATE);
                    SharedPreferences.Editor edit = sp.edit();

                    if (validarCampos()) {
                        // Recuperamos variables sin metodo MD5
                        String user = etUser.getText().toString().trim();
                        String pass = etPass.getText().toString().trim();

                        // The plain typed name is kept here before hashing replaces the local
                        // variable.
                        edit.putString("user2", user);

                        // Realizamos HASH MD5 de las cadenas recuperadas, que se utilizarán para mandar al hilo.
                        user = new String(Hex.encodeHex(DigestUtils.md5(user)));
                        pass = new String(Hex.encodeHex(DigestUtils.md5(pass)));
                        edit.putString("pass2", pass);

                        edit.putString("user", user);
                        edit.putString("pass", pass);

                        // Values are written before the thread starts, so they stay saved even if
                        // the login fails.
                        edit.commit();

                        // Trabajamos en hilo.
                        HiloLogin hl = new HiloLogin(this);
                        hl.execute(url, user, pass);

                    } else {
                        Toast.makeText(getApplicationContext(),
                                "Ambos campos son obligatorios.",
                                Toast.LENGTH_LONG).show();
                    }
                    // Runs whether or not validation passed, so both fields are always cleared
                    // after a click on "entrar".
                    usuario = etUser.getText().toString().trim();
                    etUser.setText("");
                    etPass.setText("");
                }
            }
        }
    }
}
