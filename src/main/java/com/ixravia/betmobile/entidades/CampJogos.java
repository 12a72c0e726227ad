/*
 * Holds one game: ids, championship, start date and time, home and visiting teams, and a rate per
 * market. Bilhetes turns it into ticket items through toString and the rate fields.
 */
package com.ixravia.betmobile.entidades;

public class CampJogos {

    public boolean bolao = false;

    public int Camp_Jog_Id = 0;
    public int Camp_Id = 0;
    public String Campeonato = "";

    public String Dt_Ini = "";
    public String Hr_Ini = "";
    public boolean aovivo;

    public int Casa_Time_Id = 0;
    public String Casa_Time = "";
    public int Casa_Time_Img;
    public int Visit_Time_Id = 0;
    public String Visit_Time = "";
    public int Visit_Time_Img;

    /**
     * Bilhetes.tagParaTaxa reads Taxa_C through Taxa_Menos_2_5 as tags 1 to 10. A rate of 0 makes
     * the tag-based insert ignore that choice.
     */
    public double Taxa_C = 0;
    public double Taxa_E = 0;
    public double Taxa_F = 0;
    public double Taxa_1X = 0;
    public double Taxa_12 = 0;
    public double Taxa_2X = 0;
    public double Taxa_Ambas = 0;
    public double Taxa_NAmbas = 0;
    public double Taxa_Mais_2_5 = 0;
    public double Taxa_Menos_2_5 = 0;
    public double TaxaGM;
    public double TaxaDpl;

    public String CampTaxaGM = "";
    public String CampTaxaDpl = "";

    public String Placar_C_Str = "";
    public String Placar_F_Str = "";

    public int Qtd_Odds = 0;


    public String Escolhido = "";
    public int oddIDCasa = 0;
    public int oddIDEmp = 0;
    public int oddIDFora = 0;
    public int oddID1X = 0;
    public int oddID12 = 0;
    public int oddID2X = 0;
    public int oddIDAmbos = 0;
    public int oddIDNAmbos = 0;
    public int oddIDMais25 = 0;
    public int oddIDMenos25 = 0;

    public CampJogos() {
    }


    /**
     * Bilhetes stores this text as Desc_Jogo, so changing the format changes the text on ticket
     * items.
     */
    @Override
    public String toString() {
        return Casa_Time + " x " + Visit_Time;
    }

    /**
     * Joins the date and time with " - ", e.g. Dt_Ini "10/05" and Hr_Ini "16:00" give "10/05 -
     * 16:00".
     */
    public String getDtHr() {
        return Dt_Ini + " - " + Hr_Ini;
    }


}
