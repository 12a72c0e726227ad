/*
 * Keeps a ticket's selections in a list and computes the combined rate and prize from them.
 * Selections arrive through the two insert overloads. They keep at most one item per Camp_Jog_Id:
 * picking a game adds an item, picking the same choice again removes it, and picking another
 * choice on that game overwrites it through update. taxaTotal multiplies the item rates.
 * premioTotal scales vlAposta by that product, subtracts vlComissaoTotal and caps the result using
 * the static Config fields, so Config must be filled before prizes are computed.
 */
package com.ixravia.betmobile.entidades;

import android.content.Context;
import android.util.Log;

import com.ixravia.betmobile.util.constantes;
import com.ixravia.betmobile.util.funcoes;
import com.ixravia.betmobile.util.messageBox;
import com.ixravia.betmobile.util.variaveis;

import java.util.ArrayList;

public class Bilhetes {
    /**
     * Used here only to show a toast from taxaTotal.
     */
    private Context ctx;

    public ArrayList<BilheteItem> itens;


    public double vlAposta;
    public double vlComissaoTotal;

    public String codigoFormatado;

    public String cliente;

    public int status;
    public String statusCalc;

    public int StoredNJogos;
    public double StoredVlPremio;
    public double StoredVlComissao;
    public double StoredVlPago;

    /**
     * Starts empty with all amounts at zero and all strings empty rather than null.
     */
    public Bilhetes(Context ctx) {
        this.ctx = ctx;

       vlAposta = 0;
        vlComissaoTotal = 0;

       StoredNJogos = 0;
       StoredVlPremio = 0;
       StoredVlComissao = 0;
       StoredVlPago = 0;

       codigoFormatado = "";

        cliente= "";

        status= 0;
        statusCalc= "";

        itens = new ArrayList<BilheteItem>();

    }

    /**
     * Linear search that returns the index of the first item for the game, or -1 when it has none.
     */
    private int ItemIndexOfID(int CampJogId) {
        int rslt = -1;
        int idx = 0;
        for (BilheteItem item : itens) {
            if (item.Camp_Jog_Id == CampJogId) {
                rslt = idx;
                break;
            }
            idx++;
        }
        return rslt;
    }

    /**
     * Resets only the items, the stake and the commission; codigoFormatado, cliente, status and
     * the Stored fields keep their values.
     */
    public void limpar() {
        itens.clear();
        vlAposta = 0;
        vlComissaoTotal = 0;
    }

    public double taxaTotal() {
        if (itens == null) {
            messageBox.toast(ctx, "nulo"); return 0;}
        // An empty ticket yields 0 rather than the neutral product 1, which makes premioTotal
        // return 0.
        if (itens.size() <= 0) return 0;

        // Multiplies every rate; for example, 1.5 × 2.0 × 1.2 = 3.6 before rounding.
        double rslt = 1;
        for (BilheteItem item : itens) {
            rslt = rslt * item.Taxa;
        }
        return funcoes.arredonda(rslt);
    }


    public double premioTotal() {

        // With a stake of 10 and a rate of 3.6 this gives 36; a zero stake or no items returns 0
        // on the next line.
        double vl = funcoes.arredonda(vlAposta * taxaTotal());
        if (vl <= 0) return 0;
        double vlPremioLiq = vl - vlAposta;

        // Continuing the example with a commission of 2, the prize is 34.
        double vlPremio = vl - vlComissaoTotal;
        // The fixed cap applies only when Acao_Prem_Max is 1; any other value lets the prize
        // exceed Vl_Max_Premio_Fut.
        if (vlPremio > Config.Vl_Max_Premio_Fut)
            if (Config.Acao_Prem_Max == 1) {
                vlPremio = Config.Vl_Max_Premio_Fut;
            }

        // A multiplier of 0 or less turns off the stake-based cap.
        if (Config.Multiplic_Max_Premio <= 0) {
            return vlPremio;
        }

        // A stake of 10 with multiplier 2.5 caps the prize at 25, so the 34 above becomes 25 when
        // Acao_Prem_Max is 1.
        double vlMaxPremMultiplic = vlAposta * Config.Multiplic_Max_Premio;

        if ((vlPremio > vlMaxPremMultiplic) && (Config.Acao_Prem_Max == 1)) {
            vlPremio = vlMaxPremMultiplic;
        }

        return vlPremio;

    }

    public int nJogos() {
        if (itens == null) return 0;

        return itens.size();
    }

    /**
     * Adds or changes a selection from an explicit odd. A rate of 0 or less is ignored entirely,
     * even for removal.
     */
    public void insert(CampJogos jogo, long oddID, double oddTaxa, String oddDesc, int oddTag) {
        Log.d("#bet", "jogo:" + jogo.Camp_Jog_Id + " taxa:" + oddID + " desc:" + oddDesc);
        if (oddTaxa > 0) {
            int itemIndex = ItemIndexOfID(jogo.Camp_Jog_Id);
            // Passing TAG_EXCLUIR as the odd id removes the game's item if there is one and never
            // adds one.
            if (oddID == constantes.TAG_EXCLUIR) {
               if (itemIndex >= 0)    deleteItem(itemIndex);
            } else if (itemIndex < 0) {
                BilheteItem bilhete = new BilheteItem();
                bilhete.Camp_Jog_Id = jogo.Camp_Jog_Id;
                bilhete.Tag_Campo = oddTag;
                bilhete.Jog_Odd_Id = oddID;
                bilhete.Desc_Jogo = jogo.toString();
                bilhete.Desc_Campo = oddDesc;
                bilhete.Taxa = oddTaxa;
                bilhete.Esporte = variaveis.Esporte;
                itens.add(bilhete);
            } else if (itens.get(itemIndex).Jog_Odd_Id == oddID) {
                deleteItem(itemIndex);
            } else {
                update(jogo, itemIndex, oddID, oddTaxa, oddDesc, oddTag);
            }
        }
    }

    /**
     * Adds or changes a selection by tag, taking the rate from the game through tagParaTaxa. Tags
     * outside 1 to 10, or tags whose rate is 0, are ignored.
     */
    public void insert(CampJogos jogo, int oddTag) {
        if (tagParaTaxa(oddTag, jogo) > 0) {
            int itemIndex = ItemIndexOfID(jogo.Camp_Jog_Id);
            if (itemIndex < 0) {
                BilheteItem bilhete = new BilheteItem();
                bilhete.Camp_Jog_Id = jogo.Camp_Jog_Id;
                bilhete.Desc_Jogo = jogo.toString();
                bilhete.Tag_Campo = oddTag;
                bilhete.Desc_Campo = tagParaDesc(oddTag, jogo);
                bilhete.Taxa = tagParaTaxa(oddTag, jogo);
                bilhete.Jog_Odd_Id = 0;
                bilhete.Esporte = variaveis.Esporte;
                itens.add(bilhete);
            } else if (itens.get(itemIndex).Tag_Campo == oddTag) {
                deleteItem(itemIndex);
            } else {
                update(jogo, itemIndex, oddTag);
            }
        }
    }

    /**
     * idx must be a valid index; ArrayList.get throws otherwise. Camp_Jog_Id is left unchanged,
     * which keeps one item per game.
     */
    public void update(CampJogos jogo, int idx, long oddID, double oddTaxa, String oddDesc, int oddTag) {
        itens.get(idx).Desc_Campo = "";
        itens.get(idx).Tag_Campo = oddTag;
        itens.get(idx).Jog_Odd_Id = oddID;
        itens.get(idx).Desc_Jogo = jogo.toString();
        itens.get(idx).Desc_Campo = oddDesc;
        itens.get(idx).Taxa = oddTaxa;
        itens.get(idx).Esporte = variaveis.Esporte;
    }

    /**
     * Sets Jog_Odd_Id back to 0, so the item no longer matches any odd id in the other insert.
     */
    public void update(CampJogos jogo, int idx, int oddTag) {
        itens.get(idx).Tag_Campo = oddTag;
        itens.get(idx).Desc_Jogo = jogo.toString();
        itens.get(idx).Desc_Campo = tagParaDesc(oddTag, jogo);
        itens.get(idx).Taxa = tagParaTaxa(oddTag, jogo);
        itens.get(idx).Jog_Odd_Id = 0;
        itens.get(idx).Esporte = variaveis.Esporte;
    }


    /**
     * Ignores -1, the not-found result of ItemIndexOfID.
     */
    private void deleteItem(int itemIndex) {
        if (itemIndex >= 0) itens.remove(itemIndex);
    }

    /**
     * Tags 1 to 10 map to the game's rate fields in this order; tagParaDesc uses the same
     * numbering, so both must change together.
     */
    private double tagParaTaxa(int oddTag, CampJogos jogo) {
        switch (oddTag) {
            case 1:
                return jogo.Taxa_C;
            case 2:
                return jogo.Taxa_E;
            case 3:
                return jogo.Taxa_F;
            case 4:
                return jogo.Taxa_1X;
            case 5:
                return jogo.Taxa_12;
            case 6:
                return jogo.Taxa_2X;
            case 7:
                return jogo.Taxa_Ambas;
            case 8:
                return jogo.Taxa_NAmbas;
            case 9:
                return jogo.Taxa_Mais_2_5;
            case 10:
                return jogo.Taxa_Menos_2_5;
            default:
                return 0;
        }
    }

    private String tagParaDesc(int oddTag, CampJogos jogo) {
        switch (oddTag) {
            case 1:
                return "C";
            case 2:
                return "E";
            case 3:
                return "F";
            case 4:
                return "1X";
            case 5:
                return "12";
            case 6:
                return "2X";
            case 7:
                return "AS";
            case 8:
                return "AN";
            case 9:
                return "+2.5";
            case 10:
                return "-2.5";

            default:
                return "";
        }
    }
}
