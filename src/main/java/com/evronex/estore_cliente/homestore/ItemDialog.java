/*
 * Shows one article in a dialog, copying its image, name, reference and prices from the list row
 * view passed at construction. It then loads related articles through HiloRelacionados. The
 * worker's results arrive in finalHilo, which adds one clickable view per related article.
 * Clicking one of those views opens a nested ItemDialog for that article. The "show" button writes
 * the chosen quantity into the local carrito table, inserting a new row or updating the existing
 * row for the same fk_articulo.
 */
package com.evronex.estore_cliente.homestore;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evronex.estore_cliente.R;
import com.evronex.estore_cliente.adaptadores.AdaptadorRelacionados;
import com.evronex.estore_cliente.bbdd.DBAdapter;
import com.evronex.estore_cliente.constantes.Constantes;
import com.evronex.estore_cliente.homestore.hilos.HiloRelacionados;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ItemDialog extends DialogFragment implements View.OnClickListener {

	/**
	 * Read back from the arguments, and newInstance always stores 2.
	 */
	int mNum;
	private Activity act;
	/**
	 * The views in fields like these come from the source list row, not from the dialog layout.
	 * cargarVista reads them and copies their contents into the dialog's own views.
	 */
	private TextView nombre, ref, precio, precio_oferta;
	private TextView tvRelaciones;
	private TextView unidades;
	private ImageView btnClose, foto, foto2;
	private String id_articulo, rutaFoto;
	private ArrayList<Object> datos = new ArrayList<Object>();
	private LinearLayout llRelaciones;
	private LinearLayout llCargando;
	private LinearLayout relacionados;

	/**
	 * Lo usa el sistema para rehacer el dialogo tras un giro o al volver el proceso; la fila del
	 * articulo ya no existe, asi que ese dialogo se cierra sin mostrarse.
	 */
	public ItemDialog() {
	}

	/**
	 * The passed view must contain all of these ids. The fields keep references to those row views
	 * for as long as the dialog lives.
	 */
	public ItemDialog(View view, String id_articulo, Activity act,
			String rutaFoto) {
		foto = (ImageView) view.findViewById(R.id.imageItem);
		ref = (TextView) view.findViewById(R.id.referenciaItem);
		nombre = (TextView) view.findViewById(R.id.nombreItem);
		precio = (TextView) view.findViewById(R.id.precioItem);
		precio_oferta = (TextView) view.findViewById(R.id.oferta);
		relacionados = (LinearLayout) view.findViewById(R.id.relacionados);
		this.rutaFoto = rutaFoto;
		this.id_articulo = id_articulo;
		this.act = act;
	}

	/**
	 * Create a new instance of ItemDialog, providing "num" as an argument.
	 */
	static ItemDialog newInstance(View view, String id_articulo, Activity act,
			String rutaFoto) {
		ItemDialog f = new ItemDialog(view, id_articulo, act, rutaFoto);

		// Supply num input as an argument.
		Bundle args = new Bundle();
		// With num 2, (2 - 1) % 6 is 1, so onCreate picks STYLE_NO_TITLE and leaves theme at 0.
		args.putInt("num", 2);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (act == null) {
			setShowsDialog(false);
			dismiss();
		}
		mNum = getArguments().getInt("num");

		// Pick a style based on the num.
		int style = DialogFragment.STYLE_NORMAL, theme = 0;
		// The expression yields 0 to 5 for positive mNum. Case 1 is the branch taken for the value
		// set in newInstance.
		switch ((mNum - 1) % 6) {
		case 1:
			style = DialogFragment.STYLE_NO_TITLE;
			break;
		case 2:
			style = DialogFragment.STYLE_NO_FRAME;
			break;
		case 3:
			style = DialogFragment.STYLE_NO_INPUT;
			break;
		case 4:
			style = DialogFragment.STYLE_NORMAL;
			break;
		case 5:
			style = DialogFragment.STYLE_NORMAL;
			break;
		case 6:
			style = DialogFragment.STYLE_NO_TITLE;
			break;
		case 7:
			style = DialogFragment.STYLE_NO_FRAME;
			break;
		case 8:
			style = DialogFragment.STYLE_NORMAL;
			break;
		}
		// For mNum 2 no case here matches, so theme stays 0 and setStyle uses the default theme
		// for the chosen style.
		switch ((mNum - 1) % 6) {
		case 4:
			theme = android.R.style.Theme_Holo;
			break;
		case 5:
			theme = android.R.style.Theme_Holo_Light_Dialog;
			break;
		case 6:
			theme = android.R.style.Theme_Holo_Light;
			break;
		case 7:
			theme = android.R.style.Theme_Holo_Light_Panel;
			break;
		case 8:
			theme = android.R.style.Theme_Holo_Light;
			break;
		}
		setStyle(style, theme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// For the same rebuilt case, nothing is inflated, because cargarVista needs the source row
		// views.
		if (act == null)
			return null;
		View v = inflater.inflate(R.layout.activity_info_item, container, false);

		cargarVista(v);
		cargarDatos();
		return v;
	}

	private void cargarVista(View v) {
		btnClose = (ImageView) v.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(this);
		llRelaciones = (LinearLayout) v.findViewById(R.id.llRelaciones);
		llCargando = (LinearLayout) v.findViewById(R.id.llCargando);
		tvRelaciones = (TextView) v.findViewById(R.id.tvRelacion);

		unidades = (EditText) v.findViewById(R.id.unidades);
		TextView nombre = (TextView) v.findViewById(R.id.numeroProd);
		TextView ref = (TextView) v.findViewById(R.id.ref);
		TextView precio = (TextView) v.findViewById(R.id.precio);
		TextView precio_oferta = (TextView) v.findViewById(R.id.oferta);
		relacionados = (LinearLayout) v.findViewById(R.id.relacionados);

		// The strike-through is applied to the dialog's own old-price view, not to the row's.
		precio_oferta.setPaintFlags(precio_oferta.getPaintFlags()
				| Paint.STRIKE_THRU_TEXT_FLAG);

		String[] divi = ((String) this.precio_oferta.getText()).split(":");

		// The source offer text must contain a colon, or divi[1] throws. When the part after the
		// first colon equals the source price text, e.g. "X:10" and "10", there is no discount and
		// the crossed-out view is hidden.
		if (divi[1].equals(this.precio.getText())) {
			precio_oferta.setVisibility(View.INVISIBLE);
		} else {
			precio.setText(this.precio_oferta.getText());
			precio_oferta.setText(this.precio.getText());
		}

		foto2 = (ImageView) v.findViewById(R.id.foto);
		foto2.setImageDrawable(foto.getDrawable());
		// The dialog title comes from the tag on the row's name view, not from its text.
		nombre.setText(this.nombre.getTag().toString());
		ref.setText(this.ref.getText());
		precio.setText(this.precio.getText());
		precio_oferta.setText(this.precio_oferta.getText());

		Button button = (Button) v.findViewById(R.id.show);
		button.setOnClickListener(this);
	}

	public void mostrarCarga() {
		llRelaciones.setVisibility(View.GONE);
		llCargando.setVisibility(View.VISIBLE);
	}

	public void mostrarRelaciones(String result) {
		llCargando.setVisibility(View.GONE);
		if (result.equals("OK"))
			llRelaciones.setVisibility(View.VISIBLE);
	}

	private void cargarDatos() {
		// Passes this dialog to the worker; finalHilo and mostrarCarga are the public methods it
		// can call back.
		HiloRelacionados hR = new HiloRelacionados(id_articulo, act, this);
		hR.execute();
	}

	public void agregarAlCarrito() {
		// Guardamos el elemento en la base de datos
		DBAdapter dba = new DBAdapter(act.getApplicationContext());
		dba.open(true);
		ContentValues iv = new ContentValues();
		iv.put("fk_articulo", id_articulo);
		iv.put("cantidad", unidades.getText().toString());
		iv.put("nombre", nombre.getText().toString());
		// Price is the row offer text before the euro sign and after the colon, e.g. "P:9.99€"
		// gives 9.99. Total is quantity times that price, so 3 × 9.99 = 29.97. A non-numeric
		// quantity throws NumberFormatException.
		iv.put("precio",
				Float.parseFloat(precio_oferta.getText().toString()
						.split("\u20ac")[0].split(":")[1]));
		iv.put("imagen_articulo", rutaFoto);
		iv.put(
				"total",
				Float.parseFloat(unidades.getText().toString())
						* Float.parseFloat(precio_oferta.getText().toString()
								.split("\u20ac")[0].split(":")[1]));
		// Compruebo si el artículo ya está en la cesta
		String sql = "SELECT COUNT(*) FROM carrito WHERE fk_articulo = ?";
		Cursor c = dba.rawQuery(sql, new String[] { id_articulo });
		c.moveToFirst();
		// Only a new article inserts a row and calls Constantes.actualizaMas. An article already
		// in the cart is updated, so its quantity is replaced rather than added to.
		if (c.getInt(0) == 0) {
			dba.insert("carrito", null, iv);
			Constantes.actualizaMas();
		} else {
			dba.update("carrito", iv, "fk_articulo = ?",
					new String[] { id_articulo });
		}

		// The cursor and the database are both closed before leaving.
		c.close();
		dba.close();
		try {
			finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void showDialog(View view, String id_articulos, String rutaFoto) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// Putting the nested dialog on the back stack lets Back return to this one. The tag comes
		// from Constantes.contador and is bumped after each use, so tags differ.
		ft.addToBackStack(null);

		// Create and show the dialog.
		DialogFragment newFragment = ItemDialog.newInstance(view, id_articulos,
				act, rutaFoto);
		newFragment.show(ft, String.valueOf(Constantes.contador));
		Constantes.contador++;
	}

	public void finalHilo(ArrayList<Object> datos, String result) {
		// On "ERROR" only the no-relations text is set. Otherwise result becomes "OK" only if at
		// least one view is added, so an empty list keeps llRelaciones hidden.
		if (result.equals("ERROR")) {
			tvRelaciones.setText(act.getResources().getString(
					R.string.sin_relaciones));
		} else {
			ListAdapter adapter = new AdaptadorRelacionados(act, datos);

			int adapterCount = adapter.getCount();

			// Kept so onClick can map a related item's index to its article id and photo.
			this.datos = datos;
			for (int j = 0; j < adapterCount; j++) {
				View item = adapter.getView(j, null, null);
				item.setTag(j);
				item.setOnClickListener(this);
				relacionados.addView(item);
				result = "OK";
			}
		}
		mostrarRelaciones(result);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnClose) {
			Constantes.borrarDialogs(act);
		} else {
			if (v.getId() == R.id.show) {
				// An empty quantity shows a toast and keeps the dialog open. Any other value is
				// saved and the dialog closes.
				if (unidades.getText().length() == 0) {
					Toast.makeText(act, R.string.cantidad_no, Toast.LENGTH_LONG).show();
				} else {
					agregarAlCarrito();
					dismiss();
				}
			} else {
				// Any other click is a related item tagged with its index, e.g. tag 2 opens the
				// article at datos[6][2] with photo datos[0][2].
				String aux = v.getTag().toString();
				if (aux != null && !aux.isEmpty())
					showDialog(v, ((ArrayList<String>) this.datos.get(6)).get(
							Integer.parseInt(aux)).toString(),
							((ArrayList<String>) this.datos.get(0)).get(
									Integer.parseInt(aux)).toString());
			}
		}
	}
}
