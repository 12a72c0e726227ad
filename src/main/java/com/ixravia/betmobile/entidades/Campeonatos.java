/*
 * Pairs Camp_Id with the Campeonato text; toString returns only that text.
 */
package com.ixravia.betmobile.entidades;

public class Campeonatos {
    public int Camp_Id = 0;
    public String Campeonato = "";

    @Override
    public String toString() {
        return Campeonato;
    }
}
