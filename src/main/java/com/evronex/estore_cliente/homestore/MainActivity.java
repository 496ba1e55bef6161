/*
 * Runs the store's home screen: a paged image banner, a strip of featured products, quick search,
 * a barcode scanner entry, the cart counter and the login label. onCreate only sets the layout;
 * onResume either starts a download, sends the user back to Entrada, or calls recargar, which
 * binds the views and then fills them from the response cached in Constantes. Swipes on the banner
 * go through onTouch to mover or mover2, which animate one page per swipe with a CountDownTimer.
 * Static fields keep the last loaded activity and its login views, so static helpers such as
 * userSi, cerrar and noConexion only work after cargarDatos has run.
 */
package com.evronex.estore_cliente.homestore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.MotionEventCompat;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evronex.estore_cliente.R;
import com.evronex.estore_cliente.adaptadores.AdaptadorDestacados;
import com.evronex.estore_cliente.bbdd.DBAdapter;
import com.evronex.estore_cliente.constantes.Constantes;
import com.evronex.estore_cliente.homestore.hilos.HiloDescarga;
import com.evronex.estore_cliente.homestore.hilos.HiloScroll;
import com.evronex.estore_cliente.services.ServicioInternet;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONObject;

@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
public class MainActivity extends Activity implements OnClickListener, OnTouchListener{
	
	/**INDICA SI SE ESTA MOVIENDO EL PANEL DE DESTACADOS O NO*/
	boolean moviendo=false;
	
	/**POSICION DEL PANEL DE DESTACADOS*/
	int position=0;
	
	int auto=0;
	
	
	/**WIDTH  DE LA PANTALLA DEL TELEFONO*/
	int widthPantalla;
	
	/**HEIGHT DE LA PANTALLA DEL TELEFONO*/
	int heightPantalla;	
	
	/**VARIABLE PARA EL USO DEL AUTOBAN EN EL PANEL DE DESTACADOS*/
	private boolean autoban=false;
	
	/**BOTONES DE BUSQUEDA Y ESCANER*/
	private ImageView busqueda2,ibScan;
	
	/**BOTON DE BUSCAR*/
	ImageView bBuscar;
	
	/**CAMPO DE TEXTO PARA EL INPUT DE textos PARA LA busqueda*/
	private EditText txtBuscar;
	
	/**RELATIVE LAYOUT DEL CARRO*/
	private RelativeLayout carro;
	
	/**ETIQUETA DE BUSQUEDA*/
	private TextView busqueda;
	
	/**PROPIEDAD ESTÁTICA DE LA ETIQUETA DE LA TEXTVIEW*/
	private static TextView identificate,numProd;
	
	/**INDICA SI HAY UN USUARIO IDENTIFICADO QUE PUEDE CERRAR SESION*/
	private static boolean desconectarse = false;
	
	/**ACTIVIDAD DEL MAIN*/
	private static  Activity act;
	
	/**ALMACENA LOS DATOS DE LAS COSAS DEL PANEL DE DESTACADOS*/
	ArrayList<Object> datos = new ArrayList<Object>();
	
	String path;
	
	JSONObject data;
	
	/**CONTENEDOR DE LOS ELEMENTOS DEL PANEL DE DESTACADOS*/
	LinearLayout layout;
	
	/**CONTENEDOR DE LAS IMAGENES DEL PANEL DESPLAZABLE*/
	LinearLayout l;
	
	String json;
	
	/**PANEL DESPLAZABLE HORIZONTAL*/
	HorizontalScrollView s;
	
	/**COORDENADA X AL PULSAR EN EL PANEL*/
	int xPulsar;
	
	/**COORDENADA X AL SOLTAR EN EL PANEL*/
	int xSoltar;

	/**ICONO EQUIS PARA DESCONECTARSE*/
	private static ImageView cerrar;

	// Views are not bound here: onResume always runs after onCreate and binds them through
	// recargar, so fields such as s and identificate stay null until then. requestWindowFeature
	// has to run before setContentView, which is why the window flags come first.
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);	
	}
		
	// Re-run on every reload; it resets the static identificate label to the logged-out text in
	// black, and cargarDatos switches it back to the user name when the preferences show a login.
	private void cargarVista(){
		
		numProd = (TextView) findViewById(R.id.numeroProd);
		layout=(LinearLayout)findViewById(R.id.destacados);
		l=(LinearLayout)findViewById(R.id.list);
		s=(HorizontalScrollView)findViewById(R.id.scroller);
		s.setHorizontalScrollBarEnabled(false);
		txtBuscar=(EditText)findViewById(R.id.txtBuscar);
		
		bBuscar=(ImageView)findViewById(R.id.btBuscar);
		bBuscar.setOnClickListener(this);
		
		identificate = (TextView) findViewById(R.id.identificate);
		identificate.setText(R.string.identificate);
		identificate.setTextColor(Color.rgb(0, 0, 0));
		identificate.setOnClickListener(this);
		
		busqueda = (TextView) findViewById(R.id.busqueda);
		busqueda.setOnClickListener(this);
		
		busqueda2 = (ImageView) findViewById(R.id.busqueda2);
		busqueda2.setOnClickListener(this);

		cerrar = (ImageView) findViewById(R.id.cerrar);
		
		ibScan=(ImageView)findViewById(R.id.btScanner);
		ibScan.setOnClickListener(this);
		
		carro = (RelativeLayout) findViewById(R.id.carro);
		carro.setOnClickListener(this);
	}
	
	private void cargarDatos(){
		
		// Must be set before userSi and the other static helpers run, because they reach the
		// activity only through act.
		act = this;

		// Started on each reload and stopped in onPause, so the service runs only while this
		// screen is in the foreground.
		startService(new Intent(this,ServicioInternet.class));
		
		datos = Constantes.getRespuesta();
		Constantes.actualiza(numProd, this);
		meterImg();
		s.setOnTouchListener(this);
		SharedPreferences prefs = this.getSharedPreferences(
		      "Prefs", Context.MODE_PRIVATE);
		// "logged" and "user2" are the keys that Registro writes after a successful sign-up and
		// login.
		if(prefs.getBoolean("logged", false)){ userSi(prefs.getString("user2", ""));}
		
		// desconectarse is static, so it keeps its value when the activity is recreated; when
		// false the close icon is hidden, gets no listener and gives all its width (weight 0) to
		// the label (weight 3).
		if(!desconectarse){
			cerrar.setVisibility(View.INVISIBLE);
			cerrar.setOnClickListener(null);
			
			LinearLayout.LayoutParams aux=(LinearLayout.LayoutParams)identificate.getLayoutParams();
			 aux.weight=3;
			 identificate.setLayoutParams(aux);
			 
			 LinearLayout.LayoutParams aux2=(LinearLayout.LayoutParams)cerrar.getLayoutParams();
			  aux2.weight=0;
			  cerrar.setLayoutParams(aux2);
			  }
		else{
			cerrar.setVisibility(View.VISIBLE);
			cerrar.setOnClickListener(this);
		}

		// Adapter views are inflated one by one into a plain LinearLayout, and each is tagged with
		// its position so that onClick can look up the matching entries in datos.
		ListAdapter adapter = new AdaptadorDestacados(this,datos);
		int adapterCount = adapter.getCount(); 
		layout.removeAllViews();
		View item;
		for (int i = 0; i < adapterCount; i++) { 
			try{
				item = adapter.getView(i, null, null); 
			      item.setTag(i);
			      item.setOnClickListener(this);
			      layout.addView(item); 
			}catch(IndexOutOfBoundsException e){
				// Datos incompletos: se vuelven a descargar
				HiloDescarga hd = new HiloDescarga(this,0);
				hd.execute("0","20");
				break;
			}
	     }  
	     
		Hilo();
	}
	

	@Override
	protected void onPause(){
		super.onPause();
		stopService(new Intent(this,ServicioInternet.class));
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// The "cambia" flag is used once: it is cleared with a synchronous commit before
		// HiloDescarga starts in mode 1. Otherwise the screen reloads from the cached response,
		// and with no cached response it goes to Entrada and closes.
		SharedPreferences sp = getSharedPreferences("prefs",MODE_PRIVATE);
		if(sp.getBoolean("cambia", false)){
			Editor e = sp.edit();
			e.putBoolean("cambia", false);
			e.commit();
			HiloDescarga hD = new HiloDescarga(this,1);
			hD.execute("0","20");
		}
		else{
			if(Constantes.getRespuesta() != null)
				recargar();
			else{
				Intent i = new Intent(this,Entrada.class);
				startActivity(i);
				finish();
			}
		}
	}
	
	public void recargar(){
		// cargarVista must come first because cargarDatos uses the views it binds.
		cargarVista();
		cargarDatos();
	}
	
	public static void cerrar(){	act.finish();	}
	
	
	public static void noConexion(){
		
		Intent i = new Intent(act,NoConexion.class);
		act.startActivity(i);
	}
	
	// Static, so it works on whatever views the last cargarVista bound; the weights 2.8 and 0.7
	// narrow the label to make room for the close icon, and cargarDatos or cerrarSesion restore 3
	// and 0.
	public static void userSi(String usuario){	
		
		identificate.setText(usuario);
		identificate.setTextColor(Color.rgb(8, 138, 41));
		desconectarse=true;
	
		cerrar.setVisibility(View.VISIBLE);
		cerrar.setOnClickListener((OnClickListener)act);
		
		LinearLayout.LayoutParams aux1=(LinearLayout.LayoutParams)identificate.getLayoutParams();
		aux1.weight=2.8f;
		identificate.setLayoutParams(aux1);
		
		LinearLayout.LayoutParams aux2=(LinearLayout.LayoutParams)cerrar.getLayoutParams();
		aux2.weight=0.7f;
		cerrar.setLayoutParams(aux2);
	}
	
	// Builds one banner page per row of the IMAGENES table, in cursor order; with no rows the
	// banner is left empty. The cursor is closed on every path.
	public void meterImg(){
		l.removeAllViews();
		DBAdapter dba = new DBAdapter(this);
		String sql = "SELECT nombre FROM IMAGENES";
		Cursor c = dba.rawQuery(sql, null);
		if(c != null && c.getCount()>0){
			c.moveToFirst();
			FrameLayout.LayoutParams parametros;
			ImageView iv;
			String url;
			Display display = getWindowManager().getDefaultDisplay();
	        Point tam = new Point();
	        
	        display.getSize(tam);
	        widthPantalla=tam.x;
	        heightPantalla=tam.y;
			// Every page shares this one LayoutParams object, sized to the full screen width and
			// 30% of its height; on a 1080x1920 screen each page is 1080x576.
			parametros = new FrameLayout.LayoutParams(widthPantalla, (int)(heightPantalla*0.3));
			try{
				do{
					iv = new ImageView(this);
					// The URL is three string resources joined, followed by the file name stored
					// in the row.
					url=getResources().getString(R.string.ipFTPexterna)+"/"+getResources().getString(R.string.rutaWebservice)+getResources().getString(R.string.carpeta_carr)+c.getString(0);
					// Both Picasso caches are bypassed, so a changed server image with the same
					// name shows on the next load; on failure the no_foto drawable is shown.
					Picasso.with(this)
					  .load(url)
					  .memoryPolicy(MemoryPolicy.NO_CACHE )
					  .networkPolicy(NetworkPolicy.NO_CACHE)
					  .error(R.drawable.no_foto)
					  .into(iv);
					iv.setLayoutParams(parametros);
	                l.addView(iv);
				} 
			while(c.moveToNext());
		}
		catch(IndexOutOfBoundsException e){}
		}
		if (c != null) c.close();
	}
	
	// Scrolls forward one page. The timer lasts as many milliseconds as the scroller is wide. With
	// width 1080 and position 1, a tick at 540 ms left gives offset 541 and scrolls to 1621, and
	// the scroll ends near 2160, the start of page 2.
	public void mover(){
		if(!moviendo){
			moviendo=true;
			CountDownTimer cdt = new CountDownTimer(s.getWidth(), 1){
				@Override
				public void onTick(long millisUntilFinished) {				
					int desplazamiento=(int)(s.getWidth()+1-millisUntilFinished);
					s.scrollTo(desplazamiento+(s.getWidth()*position), 0);
				}
	
				@Override
				public void onFinish() {
					// At the last page the scroll still runs, but position stays at 3.
					if(position!=3)
						position++;
					moviendo=false;
				}
			};
			cdt.start();
		}
	}
	
	// Mirror of mover: at width 1080 and position 2, a tick with 540 ms left scrolls to 2160 - 540
	// = 1620, moving back toward page 1. Position is never lowered below 0.
	public void mover2(){
		if(!moviendo){
			moviendo=true;
			CountDownTimer cdt = new CountDownTimer(s.getWidth(), 1){
				@Override
				public void onTick(long millisUntilFinished) {				
					int desplazamiento=(int)(s.getWidth()-millisUntilFinished);
					s.scrollTo((s.getWidth()*position)-desplazamiento, 0);						
				}
	
				@Override
				public void onFinish() {
					if(position!=0)
						position--;
					moviendo=false;
				}
			};
			cdt.start();
		}
	}
	
	public boolean isAutoban() {
		return autoban;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
	
	public void resetScroll(){
		s.scrollTo(0, 0);
	}
	
	public void Hilo(){
		HiloScroll hS = new HiloScroll(this);
		hS.execute();
	}
	
	public static TextView getNumProd() {
		return numProd;
	}

	public static void setNumProd(TextView numProd2) {
		MainActivity.numProd = numProd2;
	}

	// Removes any dialog already tagged "dialog" in the same transaction, so only one item dialog
	// is shown; adding the transaction to the back stack lets Back dismiss it.
	public void showDialog(View v,String id_articulos,String rutaFoto) {
	    FragmentTransaction ft = getFragmentManager().beginTransaction();
	    Fragment prev = getFragmentManager().findFragmentByTag("dialog");
	    if (prev != null) {
	        ft.remove(prev);
	    }
	    ft.addToBackStack(null);
	    // Create and show the dialog.
	    ItemDialog newFragment = ItemDialog.newInstance(v,id_articulos,this,rutaFoto);
	    newFragment.show(ft, "dialog");
	}

	@Override
	public void onClick(View v) {
		// Each branch that opens another screen also finishes this one, so coming back goes
		// through onCreate and onResume again.
		if(v.getId()==busqueda.getId() || v.getId()==busqueda2.getId()){
				Intent i = new Intent(this,Busqueda.class);
				startActivity(i);
				finish();
		}
		
		else if(v.getId()==bBuscar.getId()){
			
			if(txtBuscar.getText().toString().equals(""))
				Toast.makeText(getApplicationContext(),"Debes introducir algun parametro de buqueda",Toast.LENGTH_LONG).show();
			else{
				Intent i = new Intent(getApplicationContext(),ResultadosBusqueda.class);
				i.putExtra("texto1", txtBuscar.getText().toString());
				i.putExtra("filtro", "1");
				startActivity(i);
				txtBuscar.setText("");
				finish();
			}
		}
		
		else if(v.getId()==carro.getId()){
			// The cart opens only when the counter label holds a number greater than zero.
			if(Integer.parseInt(numProd.getText().toString())>0){
				Intent i = new Intent(getApplicationContext(),Carro.class);
				startActivity(i);
				finish();
			} 
		}
		else if(v.getId()==cerrar.getId()){
			cerrarSesion();
			}
		else if(v.getId()==identificate.getId()){
			if(!desconectarse){
				 Intent i = new Intent(this,Login.class);
				 startActivity(i);
				 finish();
			 }
			else{
				cerrarSesion();
			}
		}
		else if(v.getId()==ibScan.getId()){
			IntentIntegrator integrator = new IntentIntegrator(this);
			integrator.initiateScan();
		}
		else{
			// Only the featured items carry a tag, set from their position in cargarDatos. The id
			// comes from the list at index 6 of datos and the photo path from the list at index 0,
			// both read at that position.
			String aux = v.getTag().toString();
			if(aux!=null && !aux.isEmpty())
				showDialog(v,((ArrayList) datos.get(6)).get(Integer.parseInt(aux)).toString(),((ArrayList) datos.get(0)).get(Integer.parseInt(aux)).toString());
		}
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result is passed to the scanner handler, which ignores results that are
		// not scanner results.
		buscarEscaneado(this, requestCode, resultCode, data);
	}

	/**
	 * Busca el codigo leido por el escaner como la busqueda rapida; un escaneo cancelado no hace
	 * nada.
	 */
	public static void buscarEscaneado(Activity activity, int requestCode, int resultCode, Intent data) {
		IntentResult escaneo = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		// parseActivityResult returns null when the request code is not the scanner's.
		if (escaneo != null && escaneo.getContents() != null) {
			Intent i = new Intent(activity.getApplicationContext(), ResultadosBusqueda.class);
			i.putExtra("texto1", escaneo.getContents());
			i.putExtra("filtro", "1");
			activity.startActivity(i);
			activity.finish();
		}
	}

	// Writes the logged-out state to "Prefs" with a synchronous commit and resets the label; the
	// close icon and weights are handled by the caller.
	public void aceptar(){
		
		
		SharedPreferences prefs = this.getSharedPreferences(
			      "Prefs", Context.MODE_PRIVATE); 
		Editor e = prefs.edit();
		e.putBoolean("autologin", false);
		e.putString("user", "");
		e.putString("uid", "");
		e.putBoolean("logged", false);
		e.commit();
		
		identificate.setText(R.string.identificate);
		identificate.setTextColor(Color.rgb(0, 0, 0));
		desconectarse=false;
	}
	
	// The dialog cannot be cancelled, so one of the two buttons must be pressed. Confirming hides
	// the icon, restores the label weights, clears the login through aceptar and starts
	// HiloDescarga in mode 1.
	private void cerrarSesion(){
		AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
		dialogo1.setTitle("Aviso");
		dialogo1.setMessage("¿ Esta apunto de cerrar sesión, Desea cerrar sesión ?");
		dialogo1.setCancelable(false);
		dialogo1.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogo1, int id) {
				cerrar.setVisibility(View.GONE);
				
				LinearLayout.LayoutParams aux=(LinearLayout.LayoutParams)identificate.getLayoutParams();
				 aux.weight=3;
				 identificate.setLayoutParams(aux);
				 
				 LinearLayout.LayoutParams aux2=(LinearLayout.LayoutParams)cerrar.getLayoutParams();
				  aux2.weight=0;
				  cerrar.setLayoutParams(aux2);
				 aceptar();
				 HiloDescarga hd = new HiloDescarga(act,1);
				hd.execute("0","20");
				 }	
			});
			dialogo1.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogo1, int id) {}
			});
			dialogo1.show();
	}

	// Returning true consumes every event, so the HorizontalScrollView never scrolls by itself;
	// only mover and mover2 move it.
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		int action = MotionEventCompat.getActionMasked(event);
		autoban=true;
		switch(action) {
			case (MotionEvent.ACTION_DOWN) :
				xPulsar=(int)event.getX();
            return true;
	        case (MotionEvent.ACTION_UP) :
	        	xSoltar=(int)event.getX();
	        	// Pressing at x=500 and releasing at x=200 gives 300, a swipe to the left, so the
	        	// next page comes in. A zero difference, as on a tap, goes to mover2.
	        	if(xPulsar-xSoltar>0){
	        		mover();
	        	}
	        	else{
	        		mover2();
	        	}
	        return true;
		}
		return true;
	}

}
