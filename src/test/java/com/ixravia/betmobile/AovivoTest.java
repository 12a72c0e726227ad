/*
 * Drives the live betting screen from a logged-in launcher against the service that Apoio starts.
 * It covers loading and refreshing the games, picking odds into the ticket, the house limits
 * checked on Confirmar, and saving, printing and sharing the ticket. The helpers aovivo, confirmar
 * and salvar chain the steps a user takes, and each waits on the main looper for the service's
 * answer before asserting. Rows are addressed by their position in the list from the class
 * comment.
 */
package com.ixravia.betmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixravia.betmobile.util.variaveis;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import impressora.Impressora;
import servico.Servico;

/**
 * Live betting. The live list: 0 Brasileirao, 1 Corinthians x Santos (1.85 3.30
 * 4.20), 2 Flamengo x Palmeiras (2.10 3.20 3.40), 3 Premier League, 4 Man United x Newcastle
 * (1.95 3.50 3.80), 5 Arsenal x Chelsea.
 */
public class AovivoTest extends Apoio {

    /**
     * Waits for an adapter because the list is filled from the service's reply, not in onCreate.
     */
    static ActAovivo aovivo(ActLogin login) {
        ActAovivo tela = abrir(login, R.id.btAovivo, ActAovivo.class);
        esperar(() -> lista(tela).getAdapter() != null);
        return tela;
    }

    /**
     * The newest dialog is the one Confirmar just opened, so its title is either a refusal or the
     * confirmation.
     */
    static String confirmar(ActAovivo tela) {
        tela.findViewById(R.id.btConfirmar).performClick();
        return shadowOf(dialogo()).getTitle().toString();
    }

    /** Two picks, stake 10, Confirmar and the dialog's Confirmar: the dialog of the saved ticket. */
    static AlertDialog salvar(ActAovivo tela) {
        tocar(tela, 1, R.id.txtMaisCasa);
        tocar(tela, 2, R.id.txtMaisCasa);
        digitar(tela, R.id.editAposta, "10");
        // Remembers the dialog shown before Confirmar so that the wait can tell a newer dialog
        // from it.
        AlertDialog confirmacao = dialogo();
        confirmar(tela);
        dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A title with "salvo" matches both the ticket and the pre-ticket titles.
        esperar(() -> dialogo() != confirmacao && dialogo().isShowing() && shadowOf(dialogo()).getTitle().toString().contains("salvo"));
        return dialogo();
    }

    @Test
    public void jogosAoVivoPorCampeonatoAtualizados() {
        ActAovivo tela = aovivo(entrar());
        ListView lista = lista(tela);
        // Six rows: two championship headers and four games.
        assertEquals(6, lista.getAdapter().getCount());
        assertEquals("Brasileirao Serie A", texto(linha(lista, 0), R.id.Campeonato2));
        assertEquals("Corinthians", texto(linha(lista, 1), R.id.txtMaisTimeCasa));
        assertEquals("4.20", texto(linha(lista, 1), R.id.txtMaisFora));
        assertEquals("Premier League", texto(linha(lista, 3), R.id.Campeonato2));
        ListView campeonatos = tela.findViewById(R.id.lstCamp);
        // The championship list holds only the two headers, and the side drawer shares the same
        // adapter object.
        assertEquals(2, campeonatos.getAdapter().getCount());
        assertEquals("Premier League", campeonatos.getAdapter().getItem(1).toString());
        assertSame(campeonatos.getAdapter(), ((ListView) tela.findViewById(R.id.left_drawer)).getAdapter());

        // No action is taken here: the screen refreshes on its own, and the menu item then forces
        // another, so PegarJogos is called three times (load, timed refresh, manual refresh).
        Object antes = lista.getAdapter();
        esperar(() -> lista.getAdapter() != antes);
        Object renovada = lista.getAdapter();
        shadowOf(tela).clickMenuItem(R.id.item_menu_atualizar);
        esperar(() -> lista.getAdapter() != renovada);
        assertEquals(3, servico.chamadas.stream().filter("PegarJogos"::equals).count());
    }

    @Test
    public void boletimSegueAsCotacoesTocadas() {
        ActAovivo tela = aovivo(entrar());
        tocar(tela, 1, R.id.txtMaisCasa);
        // Tapping the same odd again toggles it off, taking the count from 1 back to 0.
        assertEquals("N. Jogos: 1", texto(tela, R.id.txtNJogos));
        tocar(tela, 1, R.id.txtMaisCasa);
        assertEquals("N. Jogos: 0", texto(tela, R.id.txtNJogos));
        tocar(tela, 1, R.id.txtMaisCasa);
        // Casa is picked again, then Fora on the same game replaces it, so row 1 still counts
        // once.
        tocar(tela, 1, R.id.txtMaisFora);
        assertEquals("Fora - 4.20", texto(linha(lista(tela), 1), R.id.txtMaisEscolhido));
        tocar(tela, 2, R.id.txtMaisCasa);
        digitar(tela, R.id.editAposta, "10");
        assertEquals("N. Jogos: 2", texto(tela, R.id.txtNJogos));
        // 4.20 × 2.10 = 8.82, times the stake of 10, gives 88.20.
        assertEquals("Pr\u00eamio: 88.20", texto(tela, R.id.txtPremio));

        // Tapping the chosen-odd label drops that game, leaving 2.10 × 10 = 21.00.
        tocar(tela, 1, R.id.txtMaisEscolhido);
        assertEquals("N. Jogos: 1", texto(tela, R.id.txtNJogos));
        assertEquals("Pr\u00eamio: 21.00", texto(tela, R.id.txtPremio));
        shadowOf(tela).clickMenuItem(R.id.item_menu_limpar);
        assertEquals("N. Jogos: 0", texto(tela, R.id.txtNJogos));
        // The menu's clear also empties the shared ticket object.
        assertEquals(0, variaveis.bilhete.nJogos());
    }

    @Test
    public void linhasMostramOsEscudosDosTimes() {
        // Both caches are emptied so the crests must be fetched through the service again.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        View linha = linha(lista(aovivo(entrar())), 1);
        ImageView casa = linha.findViewById(R.id.imgTimeCasa), fora = linha.findViewById(R.id.imgTimeVisit);
        // The service records each crest id requested; each image's colour must match the crest
        // served for that id.
        esperar(() -> servico.escudos.containsAll(List.of(126, 128)) && cor(casa) == Servico.cor(126) && cor(fora) == Servico.cor(128));
    }

    /** The colour at the middle of the image shown. */
    static int cor(ImageView imagem) {
        Bitmap figura = ((BitmapDrawable) imagem.getDrawable()).getBitmap();
        // The middle pixel is enough to tell one served crest from another.
        return figura.getPixel(figura.getWidth() / 2, figura.getHeight() / 2);
    }

    @Test
    public void escolhaFicaNaLinhaQuandoACasaNaoTemMaisApostas() {
        ActAovivo tela = aovivo(entrar("4321", "centro", "centro123"));
        tocar(tela, 1, R.id.txtMaisCasa);
        View linha = linha(lista(tela), 1);
        assertEquals("Casa - 1.85", texto(linha, R.id.txtMaisEscolhido));
        tocar(tela, 1, R.id.txtMaisEmp);
        assertEquals("Empate - 3.30", texto(linha(lista(tela), 1), R.id.txtMaisEscolhido));

        // Row 1's view is recycled for row 2, so the chosen text and the highlight colour must be
        // reset rather than carried over.
        View outra = lista(tela).getAdapter().getView(2, linha(lista(tela), 1), lista(tela));
        assertEquals("", texto(outra, R.id.txtMaisEscolhido));
        assertEquals(Color.WHITE, ((ColorDrawable) outra.findViewById(R.id.txtMaisEmp).getBackground()).getColor());
        assertEquals(Color.WHITE, ((ColorDrawable) outra.findViewById(R.id.txtMaisEscolhido).getBackground()).getColor());
    }

    @Test
    public void maisCotacoesVaoParaOBoletim() {
        ActAovivo tela = aovivo(entrar());
        // Row 2 offers five more odds besides the main three.
        assertEquals("+ 5", texto(linha(lista(tela), 2), R.id.txtMaisMais));
        tocar(tela, 2, R.id.txtMaisMais);
        ActMaisApostas mais = aberta(tela, ActMaisApostas.class);
        ListView odds = mais.findViewById(R.id.listView1Mais);
        esperar(() -> odds.getAdapter() != null);
        assertEquals("Flamengo x Palmeiras", texto(mais, R.id.txtMaisJogo));
        assertEquals(7, odds.getAdapter().getCount());
        assertEquals("Casa 1o tempo", texto(linha(odds, 1), R.id.txtMaisApostasDesc));

        linha(odds, 1).findViewById(R.id.txtMaisApostasTaxa).performClick();
        // A tap finishes the extra-odds screen; the test hands its result to the live screen as
        // the system would.
        assertTrue(mais.isFinishing());
        shadowOf(tela).receiveResult(mais.getIntent(), shadowOf(mais).getResultCode(), shadowOf(mais).getResultIntent());
        // The ticket keeps the id of the extra odd that was chosen.
        assertEquals(1001, variaveis.bilhete.itens.get(0).Jog_Odd_Id);
        assertEquals("N. Jogos: 1", texto(tela, R.id.txtNJogos));
    }

    @Test
    public void confirmaESalvaOBilhete() {
        ActAovivo tela = aovivo(entrar());
        tocar(tela, 1, R.id.txtMaisCasa);
        tocar(tela, 2, R.id.txtMaisCasa);
        tocar(tela, 4, R.id.txtMaisCasa);
        // Three picks with no stake: the value check refuses first.
        assertEquals("Valor inv\u00e1lido", confirmar(tela));

        digitar(tela, R.id.editAposta, "10");
        assertEquals("Confirmar bilhete", confirmar(tela));
        AlertDialog confirmacao = dialogo();
        View conteudo = confirmacao.getWindow().getDecorView();
        ListView itens = confirmacao.findViewById(R.id.lstActAposta);
        assertEquals(3, itens.getAdapter().getCount());
        // 1.85 × 2.10 × 1.95 is about 7.58, times 10 gives the 75.80 shown; removing the first
        // pick leaves 2.10 × 1.95, shown as 40.90.
        assertEquals("75.80", texto(conteudo, R.id.txtActApostaVLPremio));
        linha(itens, 0).findViewById(R.id.btnRemover).performClick();
        assertEquals("40.90", texto(conteudo, R.id.txtActApostaVLPremio));

        confirmacao.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> shadowOf(dialogo()).getTitle().toString().contains("salvo"));
        assertEquals("Bilhete salvo com sucesso", shadowOf(dialogo()).getTitle().toString());
        String codigo = variaveis.ultCodAposta;
        // The saved-ticket dialog shows the new code in the field that holds the game count on the
        // confirmation.
        assertEquals(codigo, texto(dialogo().getWindow().getDecorView(), R.id.txtActApostaNJogos));
        Servico.Bilhete salvo = servico.bilhetes.get(codigo);
        assertEquals(2, salvo.palpites.size());
        // The service stored only the two picks left and the reduced prize.
        assertEquals(40.90, salvo.premio, 0.001);
        // The screen's ticket is emptied after a successful save.
        assertEquals("N. Jogos: 0", texto(tela, R.id.txtNJogos));
    }

    /**
     * A refresh that ends while the ticket is being confirmed lets the next one start during the
     * save (here held by the service's lock); the save still reads its own answer.
     */
    @Test
    public void atualizacaoDuranteOSalvamentoNaoTrocaAResposta() {
        ActAovivo tela = aovivo(entrar());
        tocar(tela, 1, R.id.txtMaisCasa);
        tocar(tela, 2, R.id.txtMaisCasa);
        digitar(tela, R.id.editAposta, "10");
        // Kept so the wait below can see the first refresh end.
        Object lida = lista(tela).getAdapter();
        shadowOf(tela).clickMenuItem(R.id.item_menu_atualizar);
        confirmar(tela);
        AlertDialog confirmacao = dialogo();
        esperar(() -> lista(tela).getAdapter() != lida);
        // While the service's monitor is held, the save is sent and a second refresh starts, so
        // both requests are pending together.
        synchronized (servico) {
            confirmacao.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the work the click queued, so the save request goes out before the second
            // refresh is asked for.
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(tela).clickMenuItem(R.id.item_menu_atualizar);
        }
        // A ProgressDialog is also an AlertDialog, so it is excluded to make the wait stop at the
        // answer dialog.
        esperar(() -> dialogo() != confirmacao && !(dialogo() instanceof ProgressDialog) && dialogo().isShowing());
        assertEquals("Bilhete salvo com sucesso", shadowOf(dialogo()).getTitle().toString());
        assertEquals(2, servico.bilhetes.get(variaveis.ultCodAposta).palpites.size());
    }

    @Test
    public void confirmacaoRecusaOQueAsRegrasDaCasaNaoPermitem() {
        ActAovivo tela = aovivo(entrar());
        // Checks come in this order: empty ticket, one game under the minimum, four games over the
        // maximum, then a stake too small and a stake too large.
        assertEquals("Nenhuma aposta realizada", confirmar(tela));
        tocar(tela, 1, R.id.txtMaisCasa);
        assertEquals("Qtd. de jogos insuficiente", confirmar(tela));
        tocar(tela, 2, R.id.txtMaisCasa);
        tocar(tela, 4, R.id.txtMaisCasa);
        tocar(tela, 5, R.id.txtMaisCasa);
        assertEquals("Qtd. acima do limite", confirmar(tela));
        // Removing rows 5 and 4 leaves two games, inside both game limits.
        tocar(tela, 5, R.id.txtMaisCasa);
        tocar(tela, 4, R.id.txtMaisCasa);
        digitar(tela, R.id.editAposta, "1");
        assertEquals("Valor insuficiente", confirmar(tela));
        digitar(tela, R.id.editAposta, "600");
        assertEquals("Valor acima do limite", confirmar(tela));

        // Both games switch to Fora: 4.20 × 3.40 = 14.28, times 400 is 5712, above the 5,000.00
        // the message names.
        tocar(tela, 1, R.id.txtMaisFora);
        tocar(tela, 2, R.id.txtMaisFora);
        digitar(tela, R.id.editAposta, "400");
        assertEquals("N\u00e3o permitido", confirmar(tela));
        assertTrue(shadowOf(dialogo()).getMessage().toString().endsWith("ultrapassar 5,000.00."));
        // Adding row 4's Fora (3.80) gives 14.28 × 3.80 ≈ 54.26, about 542.6 at a stake of 10, and
        // the refusal now names 500.00.
        tocar(tela, 4, R.id.txtMaisFora);
        digitar(tela, R.id.editAposta, "10");
        assertEquals("N\u00e3o permitido", confirmar(tela));
        assertTrue(shadowOf(dialogo()).getMessage().toString().endsWith("ultrapassar 500.00"));
        // No refusal ever reaches the service.
        assertFalse(servico.chamadas.contains("SalvarAposta"));
    }

    @Test
    public void imprimeOBilheteSalvo() {
        // The printer is chosen first, so the saved ticket's positive button can print.
        AlertDialog salvo = salvar(aovivo(escolherImpressora(entrar())));
        String codigo = variaveis.ultCodAposta;
        salvo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String impresso = impresso("VOLTE SEMPRE");
        assertTrue(impresso.contains("CODIGO DO BILHETE"));
        assertTrue(impresso.contains(codigo));
        assertTrue(impresso.contains("Corinthians x Santos"));
        // A freshly saved ticket is not printed as a second copy.
        assertFalse(impresso.contains("2a V I A"));
        // The dialog closes once printing has ended.
        esperar(() -> !dialogo().isShowing());
    }

    @Test
    public void imprimeOPreBilheteSalvo() {
        // This account saves pre-tickets, which print as well.
        AlertDialog salvo = salvar(aovivo(escolherImpressora(entrar("pre", "pre123"))));
        salvo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String impresso = impresso("VOLTE SEMPRE");
        assertTrue(impresso.contains(variaveis.ultCodAposta));
        assertTrue(impresso.contains("Corinthians x Santos"));
        esperar(() -> !dialogo().isShowing());
    }

    @Test
    public void aparelhoSemBluetoothAvisaAoImprimir() {
        AlertDialog salvo = salvar(aovivo(escolherImpressora(entrar())));
        // Bluetooth is switched off only after the printer was chosen, so the failure appears at
        // print time.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        salvo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> ShadowToast.showedToast("Erro na impressora: N\u00e3o foi possivel conectar..."));
        assertTrue(ShadowToast.showedToast("Dispositivo bluetooth indisponivel"));
        // Nothing reaches the printer.
        assertEquals("", Impressora.impresso());
    }

    @Test
    public void semImpressoraEscolhidaNaoImprime() {
        salvar(aovivo(entrar())).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With no printer chosen a toast is shown, and the ticket is never requested for printing.
        esperar(() -> "Impressora n\u00e3o conectada".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(servico.chamadas.contains("PegaBilhete"));
    }

    @Test
    public void preBilheteECompartilhadoComoTexto() {
        ActAovivo tela = aovivo(entrar("pre", "pre123"));
        AlertDialog salvo = salvar(tela);
        assertEquals("Pr\u00e9-bilhete salvo com sucesso", shadowOf(salvo).getTitle().toString());
        // On a pre-ticket the negative button shares instead of printing.
        salvo.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        esperar(() -> shadowOf(tela).peekNextStartedActivity() != null);
        Intent escolha = shadowOf(tela).getNextStartedActivity();
        // The chooser wraps the send intent under EXTRA_INTENT.
        Intent envio = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Pr\u00e9 bilhete para valida\u00e7\u00e3o:\nC\u00f3digo: " + variaveis.ultCodAposta, envio.getStringExtra(Intent.EXTRA_TEXT));
        // The service stored it flagged as a pre-ticket.
        assertTrue(servico.bilhetes.get(variaveis.ultCodAposta).pre);
    }
}
