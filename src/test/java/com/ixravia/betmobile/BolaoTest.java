/*
 * Exercises the pool screen for a house whose bet list contains the five games listed in the class
 * comment. It covers picks, the confirm guard, the championship filter, the team search through
 * the refresh menu, and clearing the ticket. Picks are checked through the shared static ticket
 * `variaveis.bilhete` as well as the on-screen game count.
 */
package com.ixravia.betmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.ixravia.betmobile.util.variaveis;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The pool: 0 Brasileirao, 1 Gremio x Internacional, 2 Copa do Brasil, 3 Cruzeiro x Atletico-MG, 4 Bahia x Vitoria. */
public class BolaoTest extends Apoio {

    /** In landscape, with a house whose MaisApostas is 0, the screen shows the championships and the team search. */
    @Test
    public void palpitesDoBolaoEFiltrosPorCampeonatoEPorTime() {
        // The landscape qualifier is set before the activity is built, so the landscape layout
        // with the search bar and championship list is the one inflated.
        RuntimeEnvironment.setQualifiers("+land");
        // This logs in with a different PIN and user than the default `entrar()`, which selects
        // the house described above.
        ActBolao tela = abrir(entrar("4321", "centro", "centro123"), R.id.btBolao, ActBolao.class);
        esperar(() -> lista(tela).getAdapter() != null);
        assertEquals(5, lista(tela).getAdapter().getCount());
        assertEquals("Copa do Brasil", texto(linha(lista(tela), 2), R.id.Campeonato2));
        assertEquals("X", texto(linha(lista(tela), 1), R.id.txtMaisEmp));
        assertEquals(View.VISIBLE, tela.findViewById(R.id.layMainPesq).getVisibility());

        tocar(tela, 1, R.id.txtMaisCasa);
        tocar(tela, 1, R.id.txtMaisEmp);
        tocar(tela, 3, R.id.txtMaisFora);
        // Three taps give two games. The second tap on game 1 replaced its home pick instead of
        // adding one, which is why item 0 reads as a draw.
        assertEquals("N. Jogos: 2", texto(tela, R.id.txtNJogos));
        assertEquals("Empate", variaveis.bilhete.itens.get(0).Desc_Campo);
        assertEquals(1.0, variaveis.bilhete.itens.get(1).Taxa, 0);

        AlertDialog antes = dialogo();
        tela.findViewById(R.id.btConfirmar).performClick();
        // The confirm click opens no new dialog and makes no save call; the latest dialog is still
        // the one captured before the click.
        assertSame(antes, dialogo());
        assertFalse(servico.chamadas.contains("SalvarAposta"));

        ListView campeonatos = tela.findViewById(R.id.lstCamp);
        assertEquals(2, campeonatos.getAdapter().getCount());
        // Position 1 of the championship list narrows the games to three rows, with the second row
        // now holding the fourth game of the pool.
        campeonatos.performItemClick(null, 1, 1);
        assertEquals(3, lista(tela).getAdapter().getCount());
        assertEquals("Cruzeiro", texto(linha(lista(tela), 1), R.id.txtMaisTimeCasa));

        digitar(tela, R.id.editTimeNome, "bah");
        Object lida = lista(tela).getAdapter();
        shadowOf(tela).clickMenuItem(R.id.item_menu_atualizar);
        // Typing alone does not reload the list. The refresh menu item does, and the wait compares
        // adapter references to detect that a new one was set.
        esperar(() -> lista(tela).getAdapter() != lida);
        assertEquals(2, lista(tela).getAdapter().getCount());
        assertEquals("Bahia", texto(linha(lista(tela), 1), R.id.txtMaisTimeCasa));

        shadowOf(tela).clickMenuItem(R.id.item_menu_limpar);
        // The clear menu item empties the ticket, so the counter returns to zero.
        assertEquals("N. Jogos: 0", texto(tela, R.id.txtNJogos));
    }
}
