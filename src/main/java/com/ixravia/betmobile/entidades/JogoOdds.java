/*
 * Describes one odd of a game: its id, game id, type, description and rate.
 */
package com.ixravia.betmobile.entidades;

public class JogoOdds {
    public long Jog_Odd_Id = 0;
    public int Camp_Jog_Id = 0;

    public int Odd_Tipo = 0;
    public String Descricao = "";
    public double Taxa = 0;
}
