/*
 * Carries three text values; the no-argument constructor sets each one to an empty string rather
 * than null.
 */
package com.ixravia.betmobile.entidades;

public class DlgSalvarAposta {
    public String Txt1, Txt2, Txt3;

    public DlgSalvarAposta(){
        Txt1=""; Txt2=""; Txt3="";
    }

    public DlgSalvarAposta(String txt1, String txt2, String txt3) {
        Txt1=txt1; Txt2=txt2; Txt3=txt3;
    }
}
