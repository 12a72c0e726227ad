package com.ixravia.betmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.Spinner;

import com.ixravia.betmobile.entidades.Config;
import com.ixravia.betmobile.util.funcoes;
import com.ixravia.betmobile.util.variaveis;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import impressora.Impressora;

/** Printed tables. */
public class TabelasTest extends Apoio {

    static ActTabelas tabelas() {
        ActTabelas tela = abrir(escolherImpressora(entrar()), R.id.btTabelas, ActTabelas.class);
        esperar(() -> ((Spinner) tela.findViewById(R.id.spnCamp)).getAdapter() != null);
        return tela;
    }

    @Test
    public void imprimeATabelaDoCampeonato() {
        ActTabelas tela = tabelas();
        Spinner campeonatos = tela.findViewById(R.id.spnCamp);
        assertEquals(3, campeonatos.getAdapter().getCount());
        assertEquals("Brasileirao Serie A", campeonatos.getSelectedItem().toString());
        tela.findViewById(R.id.btImpCamp).performClick();
        String impresso = impresso("\n\n\n");
        assertTrue(impresso.contains("CAMPEONATO...: Brasileirao Serie A"));
        assertTrue(impresso.contains("Corinthians x Santos\n\u001ba\u00011.85 3.30 4.20 "));
        assertTrue(impresso.contains("Sao Paulo x Fluminense"));
        assertFalse(impresso.contains("Botafogo"));
        assertTrue(impresso.contains("=".repeat(48) + "\n"));
    }

    /** On the mini printer each game's odds follow the header's columns; an empty description drops its own. */
    @Test
    public void tabelaNaMiniImpressoraSegueAsColunasDoCabecalho() {
        ActTabelas tela = tabelas();
        variaveis.usaMiniImpressora = true;
        Config.Desc_Emp = "";
        tela.findViewById(R.id.btImpCamp).performClick();
        String impresso = impresso("\n\n\n");
        assertTrue(impresso.contains("Hora  Jogo\nCasa Fora\n"));
        assertTrue(impresso.contains("Corinthians x Santos\n1.85 4.20\n"));
    }

    @Test
    public void resultadosDoPeriodoNaMiniImpressora() {
        ActTabelas tela = tabelas();
        variaveis.usaMiniImpressora = true;
        ((RadioButton) tela.findViewById(R.id.rbImpResult)).setChecked(true);
        tela.findViewById(R.id.btImpData).performClick();
        String impresso = impresso("\n\n\n");
        assertFalse(impresso.contains("{"));
        assertTrue(impresso.contains("\u001ba\u0001\u001b!0Banca Demo\n"));
        assertTrue(impresso.contains("\u001b!\u0000DE...........: \u001b!\b" + funcoes.dataAtualStr() + "\n"));
        assertTrue(impresso.contains("\u001b!\u0000\u001ba\u0001\u001b!\bBrasileirao Serie A\n"));
        assertTrue(impresso.contains("\u001ba\u0000Hora  Jogo"));
        assertTrue(impresso.contains("\u001ba\u000000:00 Botafogo (2) x  (1)Vasco \n"));
        assertTrue(impresso.contains("Man City (0) x  (0)Brighton"));
        assertTrue(impresso.contains("\u001b!\u0000" + "=".repeat(32) + "\n"));
        assertFalse(impresso.contains("=".repeat(33)));
    }

    @Test
    public void semCampeonatoOuSemJogosNadaImprime() {
        ActTabelas tela = tabelas();
        ((RadioButton) tela.findViewById(R.id.rbImpResult)).setChecked(true);
        ((Spinner) tela.findViewById(R.id.spnCamp)).setSelection(1);
        tela.findViewById(R.id.btImpCamp).performClick();
        esperar(() -> "Nenhum jogo encontrado.".equals(ShadowToast.getTextOfLatestToast()));

        servico.jogos.values().removeIf(jogo -> jogo.golsCasa == null);
        ActTabelas vazia = abrir(entrar(), R.id.btTabelas, ActTabelas.class);
        esperar(() -> ((Spinner) vazia.findViewById(R.id.spnCamp)).getAdapter() != null);
        vazia.findViewById(R.id.btImpCamp).performClick();
        assertEquals("Campeonato inv\u00e1lido.", ShadowToast.getTextOfLatestToast());
        assertEquals("", Impressora.impresso());
    }
}
