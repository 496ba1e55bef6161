/*
 * Holds a category's id, name and items value as strings.
 */
package com.evronex.estore_cliente.objetos;

public class Categoria {

    String id_categoria;
    String nombre_categoria;
    String items;
}
