/*
 * Sign-up screen for a personal account (radio1, with first name and surname) or a company account
 * (radio2, with company name). The radio buttons swap which field groups are shown. On click,
 * registrar checks the required fields and posts them as JSON through AsyncRegistro to login.php
 * with op=reg. On success the task logs in with MD5 hashes of the user and password, stores the
 * session in "Prefs", and onPostExecute closes the screen.
 */
package com.evronex.estore_cliente.homestore;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.evronex.estore_cliente.R;

import java.net.URLEncoder;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Registro extends ActionBarActivity implements OnClickListener, 
OnCheckedChangeListener{

	/**
	 * user and pass1 are fields because AsyncRegistro reads them again after registration to log
	 * in; url is set once in cargarDatos.
	 */
	private String user,mensaje,pass1,url;
	private boolean autologin;
	private LinearLayout op1,op2,op3;
	private RadioButton radio1,radio2;
	private Button registrate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_registro);
		cargarVista();
		cargarDatos();
	}
	
	private void cargarVista(){
		radio1 = (RadioButton)findViewById(R.id.radio1);
		radio2 = (RadioButton)findViewById(R.id.radio2);
		
		op1 = (LinearLayout)findViewById(R.id.op1);
		op2 = (LinearLayout)findViewById(R.id.op2);
		op3 = (LinearLayout)findViewById(R.id.op3);
		
		// The listener is registered before radio1 is checked, so the check runs onCheckedChanged
		// and sets up the personal-account layout at start.
		radio1.setOnCheckedChangeListener(this);
		radio1.setChecked(true);
		radio2.setOnCheckedChangeListener(this);
	
		registrate = (Button)findViewById(R.id.registrate);
		registrate.setOnClickListener(this);
	}
	private void cargarDatos(){
		SharedPreferences prefs = this.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
		// The server address comes from the "ip" preference, with the ipExterna resource as the
		// default.
		url = prefs.getString("ip", getResources().getString(R.string.ipExterna))+getResources().getString(R.string.rutaWebservice)+"login.php";
	}

	/**
	 * Reads every field and collects all failures into one flag, so the user sees a single generic
	 * toast rather than which field failed.
	 */
	private void registrar(){
		
		user=((EditText)findViewById(R.id.nom)).getText().toString();
		pass1=((EditText)findViewById(R.id.con)).getText().toString();
		String pass2=((EditText)findViewById(R.id.con2)).getText().toString();
		boolean tipo_cuenta=radio1.isChecked();
		String nombre=((EditText)findViewById(R.id.nom2)).getText().toString();
		String apellidos=((EditText)findViewById(R.id.ape)).getText().toString();
		String razon_social=((EditText)findViewById(R.id.raz)).getText().toString();
		String cif=((EditText)findViewById(R.id.dni)).getText().toString();
		String telefono_1=((EditText)findViewById(R.id.tel)).getText().toString();
		String telefono_2=((EditText)findViewById(R.id.tel2)).getText().toString();
		String fax=((EditText)findViewById(R.id.fax)).getText().toString();
		String movil=((EditText)findViewById(R.id.mov)).getText().toString();
		String email=((EditText)findViewById(R.id.ema)).getText().toString();
		String web=((EditText)findViewById(R.id.web)).getText().toString();
		String direccion=((EditText)findViewById(R.id.dir)).getText().toString();
		String cp=((EditText)findViewById(R.id.cp)).getText().toString();
		String poblacion=((EditText)findViewById(R.id.pob)).getText().toString();
		String provincia=((EditText)findViewById(R.id.pro)).getText().toString();
		
		autologin=((CheckBox)findViewById(R.id.autologin)).isChecked();
		
		boolean error=false;
		
		// A blank field means one made only of whitespace; the second phone, fax, mobile and web
		// fields have no check and may be empty.
		if(user.trim().length()==0){
			error=true;
		}
		if(pass1.trim().length()==0 || pass2.trim().length()==0){
			error=true;
		}
		if(!pass1.equals(pass2)){
			error=true;
		}
		// Personal accounts need first name and surname; company accounts need only the company
		// name.
		if(tipo_cuenta==true){
			if(nombre.trim().length()==0){
				error=true;
			}
			if(apellidos.trim().length()==0){
				error=true;
			}
		}
		else{
			if(razon_social.trim().length()==0){
				error=true;
			}
		}
		if(cif.trim().length()==0){
			error=true;
		}
		if(telefono_1.trim().length()==0){
			error=true;
		}
		// The email must be non-empty and match the Android EMAIL_ADDRESS pattern.
		if(!(email.trim().length()!=0  && Patterns.EMAIL_ADDRESS.matcher(email).matches())){
			error=true;
		}
		if(direccion.trim().length()==0){
			error=true;
		}
		if(cp.trim().length()==0){
			error=true;
		}
		if(poblacion.trim().length()==0){
			error=true;
		}
		// The province is compared with the placeholder text, untrimmed, to detect that no real
		// province was chosen.
		if(provincia.equals("--- Seleccione ---")){
			error=true;
		}
		
		if(error)
			Toast.makeText(getApplicationContext(), "Todos los campos son obligatorios.", Toast.LENGTH_LONG).show();
		else{
			JSONObject json = new JSONObject();
			try {
				// The one-argument URLEncoder.encode uses the platform default charset and turns
				// spaces into "+", so the server receives encoded values inside the JSON.
				json.put("user", URLEncoder.encode(user));
				json.put("pass", URLEncoder.encode(pass1));
				// The checked radio1 is sent as 0 (personal); a company account is sent as 1.
				json.put("tipo_cuenta", tipo_cuenta?0:1);
				json.put("nombre", URLEncoder.encode(nombre));
				json.put("apellidos", URLEncoder.encode(apellidos));
				json.put("razon_social", URLEncoder.encode(razon_social));
				json.put("cif", URLEncoder.encode(cif));
				json.put("telefono_1", URLEncoder.encode(telefono_1));
				json.put("telefono_2", URLEncoder.encode(telefono_2));
				json.put("fax", URLEncoder.encode(fax));
				json.put("movil", URLEncoder.encode(movil));
				json.put("email", URLEncoder.encode(email));
				json.put("web", URLEncoder.encode(web));
				json.put("direccion", URLEncoder.encode(direccion));
				json.put("cp", URLEncoder.encode(cp));
				json.put("poblacion", URLEncoder.encode(poblacion));
				json.put("provincia", URLEncoder.encode(provincia));
				json.put("autologin", autologin);
				new AsyncRegistro().execute(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			System.out.println(error);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		// Both buttons give the same layout for the same account type, so the order in which their
		// callbacks fire does not change the result.
		switch(buttonView.getId()) {
		case R.id.radio1:
			if (isChecked) {
				op3.setVisibility(View.GONE);
				op1.setVisibility(View.VISIBLE);
				op2.setVisibility(View.VISIBLE);
	       }
			else{
				op3.setVisibility(View.VISIBLE);
				op1.setVisibility(View.GONE);
				op2.setVisibility(View.GONE);
			}
			break;
		case R.id.radio2:
			 if(isChecked) {
				 op3.setVisibility(View.VISIBLE);
				 op1.setVisibility(View.GONE);
				 op2.setVisibility(View.GONE);
			   }
			 else{
	       	op3.setVisibility(View.GONE);
	       	op1.setVisibility(View.VISIBLE);
	       	op2.setVisibility(View.VISIBLE);
		}
			 break;
		}
		
	}

	@Override
	public void onClick(View v) {
		// Only the registrate button uses this listener, so every click is a registration attempt.
		registrar();		
	}
	
	/**
	 * Does the network work off the UI thread and reports true only if the server's "result" field
	 * was true.
	 */
	private class AsyncRegistro extends AsyncTask<JSONObject , Void, Boolean>{
		
		@Override
		protected Boolean doInBackground(JSONObject... params) {

			boolean resultado = false;
			// A null response leaves resultado false.
			JSONObject json = HttpClient.SendHttpPost(url+"?op=reg", params[0]);
			
			try {
				if(json!= null){
					resultado = json.optBoolean("result",false);
					if(resultado)
					{
						// Tras registrar, se inicia sesion con el usuario creado
						String user = new String (Hex.encodeHex(DigestUtils.md5(Registro.this.user)));
						String pass = new String (Hex.encodeHex(DigestUtils.md5(pass1)));
						json = HttpClient.getHttpJson(url+"?user="+user+"&pass="+pass);
					
						SharedPreferences prefs = getSharedPreferences("Prefs",Context.MODE_PRIVATE);
					    Editor e = prefs.edit();
					    e.putBoolean("autologin", autologin);
					    e.putString("user", user);
					    e.putString("user2",Registro.this.user);
					    e.putString("pass", pass);
					    // The hashed user, the plain name in "user2" and the uid from the login
					    // response are stored, and "logged" is set so MainActivity shows the name.
					    e.putString("uid", json.getString("uid"));
					    e.putBoolean("logged",true);
					    e.commit();
					}
				}
				
			} catch (JSONException e) {
				return resultado;
			} catch (Throwable e) {
				return resultado;
			}
			return resultado;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On success the screen closes; on failure it stays open with the fields filled, so
			// the user can try again.
			if(result){
				Toast.makeText(getApplicationContext(), R.string.reg_ok, Toast.LENGTH_LONG).show();
				finish();
			}
			else
				Toast.makeText(getApplicationContext(), R.string.reg_nok, Toast.LENGTH_LONG).show();
		}
		
	}
}
