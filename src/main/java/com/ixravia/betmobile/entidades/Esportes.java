/*
 * Pairs an id with a name; toString returns only the name.
 */
package com.ixravia.betmobile.entidades;

public class Esportes {
    public int Id = 0;
    public String Nome = "";

    @Override
    public String toString() {
        return Nome;
    }
}
