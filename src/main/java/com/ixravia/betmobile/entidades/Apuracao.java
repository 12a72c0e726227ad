/*
 * Holds counts and money amounts for one user under one supervisor, and derives two net values
 * from them.
 */
package com.ixravia.betmobile.entidades;

public class Apuracao {
    public int Supervisor_Id = 0;
    public String Supervisor_Nome = "";

    public int Us_Cad = 0;
    public String Login = "";
    public int N_Jogos = 0;

    public int Qtd_Apostas = 0;
    public double Vl_Aposta = 0;
    public double Vl_Comissao_User = 0;
    public double Vl_Comissao_Superv = 0;
    public double Vl_Pago = 0;

    public double getVl_LiqCamb() {
        return (Vl_Aposta - Vl_Pago - Vl_Comissao_User);
    }

    /**
     * Takes the supervisor commission off getVl_LiqCamb as well. For example, 100 bet, 50 paid, 10
     * user commission and 5 supervisor commission give 40, then 35.
     */
    public double getVl_Liq() {
        return (getVl_LiqCamb() - Vl_Comissao_Superv);
    }
}
