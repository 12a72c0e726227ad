/*
 * Holds a client's id and name; toString returns just the name, which is empty until one is set.
 */
package com.ixravia.betmobile.entidades;

public class Cliente {
    public int Id = 0;
    public String Nome = "";

    public int getId() {
        return Id;
    }

    public String getNome() {
        return Nome;
    }

    @Override
    public String toString() {
        return Nome;
    }
}
