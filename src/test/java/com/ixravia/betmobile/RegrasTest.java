/*
 * Checks, with hand-built games, how the slip toggles and replaces picks, how its total rate and
 * prize are rounded and capped by the static Config values, what the games adapter puts on each
 * row, and that funcoes parses numbers and prints a ticket with a bonus on the mini printer.
 */
package com.ixravia.betmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ixravia.betmobile.adaptadores.CampJogosArrayAdapter;
import com.ixravia.betmobile.entidades.Bilhetes;
import com.ixravia.betmobile.entidades.CampJogos;
import com.ixravia.betmobile.entidades.Config;
import com.ixravia.betmobile.util.WebService;
import com.ixravia.betmobile.util.funcoes;

import org.junit.Test;

/** The rules the screens rest on: the slip, the games' rows and funcoes. */
public class RegrasTest extends Apoio {

    /**
     * Each game takes its team names from its id, so games with different ids never share a name;
     * only the three rates passed in differ between calls.
     */
    static CampJogos jogo(int id, double casa, double empate, double fora) {
        CampJogos jogo = new CampJogos();
        jogo.Camp_Jog_Id = id;
        jogo.Casa_Time = "Casa" + id;
        jogo.Visit_Time = "Fora" + id;
        jogo.Dt_Ini = "17/12/26";
        jogo.Taxa_C = casa;
        jogo.Taxa_E = empate;
        jogo.Taxa_F = fora;
        return jogo;
    }

    @Test
    public void boletimAlternaPorOddEPorTag() {
        Bilhetes b = new Bilhetes(Main.getInstance());
        CampJogos j = jogo(1, 2.0, 3.0, 4.0);
        b.insert(j, 1, 2.0, "Casa", 1);
        // Picking the same odd of the same game a second time takes the game off the slip, so two
        // identical inserts leave it empty.
        b.insert(j, 1, 2.0, "Casa", 1);
        assertEquals(0, b.nJogos());
        b.insert(j, 1, 2.0, "Casa", 1);
        // A different odd for a game already on the slip replaces the earlier pick, so the count
        // stays 1 and the rate becomes 4.0.
        b.insert(j, 3, 4.0, "Fora", 3);
        assertEquals(1, b.nJogos());
        assertEquals(4.0, b.itens.get(0).Taxa, 0);
        // The test expects an odd id of -17 to clear this game's pick, and the zero rate below to
        // add nothing.
        b.insert(j, -17, 1, "", 0);
        assertEquals(0, b.nJogos());
        b.insert(j, 5, 0, "X", 5);
        assertEquals(0, b.nJogos());

        // The two-argument form picks by market number: 3 is stored with the letter F and odd id
        // 0, repeating 3 removes it, and 11 adds nothing.
        b.insert(j, 1);
        b.insert(j, 3);
        assertEquals("F", b.itens.get(0).Desc_Campo);
        assertEquals(0, b.itens.get(0).Jog_Odd_Id);
        b.insert(j, 3);
        b.insert(j, 11);
        assertEquals(0, b.nJogos());
    }

    @Test
    public void taxaTotalArredondadaEBoletimVazio() {
        Bilhetes b = new Bilhetes(Main.getInstance());
        b.vlAposta = 10;
        // With no picks both totals are 0, not the empty product 1, even with a stake set.
        assertEquals(0, b.taxaTotal(), 0);
        assertEquals(0, b.premioTotal(), 0);
        b.insert(jogo(1, 2.10, 3, 4), 1, 2.10, "Casa", 1);
        b.insert(jogo(2, 1.95, 3, 4), 1, 1.95, "Casa", 1);
        // 2.10 x 1.95 = 4.095 gives 4.09; adding 1.85 makes the full product 7.57575, which gives
        // 7.58, while rounding 4.09 x 1.85 would give 7.57, so only the final product is rounded.
        assertEquals(4.09, b.taxaTotal(), 0);
        b.insert(jogo(3, 1.85, 3, 4), 1, 1.85, "Casa", 1);
        assertEquals(7.58, b.taxaTotal(), 0);
    }

    @Test
    public void premioComComissaoETetos() {
        Bilhetes b = new Bilhetes(Main.getInstance());
        b.insert(jogo(1, 20, 3, 4), 1, 20, "Casa", 1);
        b.vlAposta = 10;
        b.vlComissaoTotal = 5;
        Config.Vl_Max_Premio_Fut = 100;
        Config.Acao_Prem_Max = 0;
        Config.Multiplic_Max_Premio = 5;
        // Stake 10 at rate 20 gives 200, and the commission of 5 brings it to 195; with
        // Acao_Prem_Max 0 neither the maximum of 100 nor the multiplier applies.
        assertEquals(195, b.premioTotal(), 0);
        Config.Acao_Prem_Max = 1;
        // With Acao_Prem_Max at 1, the multiplier cap of 10 x 5 = 50 wins over the maximum of 100;
        // a multiplier of 0 turns that cap off, so 100 applies.
        assertEquals(50, b.premioTotal(), 0);
        Config.Multiplic_Max_Premio = 0;
        assertEquals(100, b.premioTotal(), 0);
    }

    @Test
    public void linhasDeCampeonatoEDeJogosAoVivoEPreJogo() {
        ActLogin tela = construir(ActLogin.class, null);
        CampJogosArrayAdapter adp = new CampJogosArrayAdapter(tela);
        CampJogos cabecalho = new CampJogos();
        cabecalho.Campeonato = "Copa";
        adp.addSectionHeaderItem(cabecalho);
        CampJogos vivo = jogo(1, 2, 3, 4);
        vivo.aovivo = true;
        adp.addItem(vivo);
        adp.addItem(jogo(2, 2, 3, 4));
        Config.Desc_Casa = "Casa";

        // Row 0 is the championship header, view type 1, and it shows the championship's name.
        assertEquals(1, adp.getItemViewType(0));
        assertEquals("Copa", texto(adp.getView(0, null, null), R.id.Campeonato2));
        View linha = adp.getView(1, null, null);
        // Each row's market buttons carry a tag made of a market number and the game id; the live
        // game uses 5 and 9 where the pre-game one uses 4 and 7.
        assertEquals("5;1", linha.findViewById(R.id.txtMais1X).getTag());
        assertEquals("9;1", linha.findViewById(R.id.txtMaisAmbos).getTag());
        assertEquals("2.00", texto(linha, R.id.txtMaisCasa));
        assertEquals(View.GONE, linha.findViewById(R.id.layMaisRowEmp).getVisibility());
        linha = adp.getView(2, null, null);
        assertEquals("4;2", linha.findViewById(R.id.txtMais1X).getTag());
        assertEquals("7;2", linha.findViewById(R.id.txtMaisAmbos).getTag());
        assertEquals(1, adp.getPosition(2));
    }

    @Test
    public void numerosEValores() {
        assertEquals(2.5, funcoes.tentaParaDouble("2,5"), 0);
        assertEquals(0, funcoes.tentaParaDouble("dois"), 0);
        // A value of 1 prints as dashes, while 1.01 prints with two decimals.
        assertEquals("---", funcoes.formatoValor(1));
        assertEquals("1.01", funcoes.formatoValor(1.01));
    }

    @Test
    public void bilheteNaMiniImpressoraComBonificacao() {
        // The preference is committed before entrar, so it is already stored when the app logs in.
        preferencias().edit().putBoolean("usaMiniImpressora", true).commit();
        ActLogin tela = escolherImpressora(entrar());
        // An empty answer prints nothing and returns false.
        assertFalse(funcoes.imprimirBilhete(tela, "", new WebService("", "")));

        String resposta = "1,17/12/2026 10:00,Ana,bonus,1,10.00,20.00,900010,2.00,0,0,-,1,Aberto,,5.00;"
                + "1,Botafogo x Vasco,Casa,2.00,17/12/26 16:00,Aguardando,,-,Futebol,Brasileirao Serie A;";
        assertTrue(funcoes.imprimirBilhete(tela, resposta, null));
        String impresso = impresso("\n\n\n");
        assertTrue(impresso.contains("PREMIO BRUTO: \u001b!\b20.00\n"));
        // The last field of the ticket record, 5.00, acts as a percentage of the gross prize: 5%
        // of 20.00 is the 1.00 bonus, which leaves 19.00 net.
        assertTrue(impresso.contains("BONIFICACAO CAMBISTA: \u001b!\b1.00\n"));
        assertTrue(impresso.contains("PREMIO LIQUIDO: \u001b!\b19.00\n"));
        assertTrue(impresso.contains("\u001b!0900010\n"));
        // The mini printer's rule line is exactly 32 characters wide.
        assertTrue(impresso.contains("=".repeat(32) + "\n"));
        assertFalse(impresso.contains("=".repeat(33)));
        esperar(() -> !dialogo().isShowing());
    }
}
