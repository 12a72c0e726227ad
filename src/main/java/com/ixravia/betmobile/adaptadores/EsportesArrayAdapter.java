package com.ixravia.betmobile.adaptadores;

/**
 * Sports list adapter; the screens only declare a field of this type.
 */
public class EsportesArrayAdapter {
}
