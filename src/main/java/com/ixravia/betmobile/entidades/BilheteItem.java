/*
 * A plain data holder for one selection on a ticket: the game id, the chosen odd's id or tag, its
 * rate Taxa and display text.
 */
package com.ixravia.betmobile.entidades;

public class BilheteItem {
    public int Camp_Jog_Id = 0;
    public long Jog_Odd_Id = 0;
    public int Tag_Campo = 0;
    public String Desc_Jogo = "";
    public String Desc_Campo = "";
    public double Taxa = 0;
    public String DtHr = "";
    public String SitCalc = "";
    public String Placar = "";
    public String Esporte = "";
}
