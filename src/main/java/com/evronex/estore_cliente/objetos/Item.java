/*
 * Groups the widgets shown for one item, such as image, name, units, quantity spinner and prices,
 * with its photo string and article id; it has no methods.
 */
package com.evronex.estore_cliente.objetos;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

public class Item {

    public String foto;
    public ImageView imagen;
    public TextView nombre;
    public TextView unidades;
    public Spinner spnCantidad;
    public EditText unidades_carro;
    public LinearLayout relacionados;
    public TextView numero;
    public ImageView imagen2;
    public TextView precio;
    public TextView precio2;
    public String id_articulo;
}
