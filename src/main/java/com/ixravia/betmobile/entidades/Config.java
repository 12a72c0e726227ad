/*
 * Holds settings in static fields shared across the whole process, with no instance needed.
 * Bilhetes.premioTotal reads Vl_Max_Premio_Fut, Acao_Prem_Max and Multiplic_Max_Premio to cap
 * prizes.
 */
package com.ixravia.betmobile.entidades;

public class Config {
    public static int orientacao = 0;

    /**
     * Static fields without an initializer start at 0 until assigned, so the prize caps stay off
     * until loaded.
     */
    public static int validarporcopia;
    public static  int Conf_Id = 0;
    public static String Emp_Nome = "";
    public static String Emp_Fone = "";
    public static double Vl_Min_Apost_Fut;
    public static double Vl_Max_Apost_Fut;
    /**
     * The prize ceiling in premioTotal, applied only when Acao_Prem_Max is 1.
     */
    public static double Vl_Max_Premio_Fut;
    public static int Acao_Prem_Max;
    /**
     * A stake multiplier for a second prize cap; 0 or less disables that cap in premioTotal.
     */
    public static double Multiplic_Max_Premio;
    public static int N_Max_Jogos;
    public static int N_Min_Jogos;
    public static int Temp_Limite_Cancel_Fut;
    public static int Permite_Solic_Cancel;
    public static int Permite_Reimp;
    public static int Permite_Reimp_Camb;
    public static int Imp_Cod_Barra;
    public static int Bloq_Reimp_Apos_Ini;
    public static double Desagio_Premio;

    public static int casadasapostas_id = 0;

    public static int bolao;
    public static int aovivo;
    public static int acumuladao;
    public static int solicitacao_saque;

    public static String Desc_Casa = "";
    public static String Desc_Emp = "";
    public static String Desc_Fora = "";
    public static String Desc_1X = "";
    public static String Desc_12 = "";
    public static String Desc_2X = "";
    public static String Desc_Ambos = "";
    public static String Desc_NAmbos = "";
    public static String Desc_Mais_2_5 = "";
    public static String Desc_Menos_2_5 = "";
    public static String Msg1 = "";
    public static String Msg2 = "";
    public static String Msg3 = "";

    public static int MaisApostas=1;
}
