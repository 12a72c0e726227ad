/*
 * Drives the ticket screen end to end and checks both what it shows and what the service object
 * `servico` recorded. `consultar(codigo)` logs in, opens the query screen, types the code and
 * clicks, then `bilhete` waits for the item list to get an adapter before the screen is returned.
 * The action tests tap a button through `confirmar`, which accepts the confirmation dialog, and
 * then use `esperarMensagem` to wait for the resulting text. They depend on the tickets seeded
 * under codes 900001 to 900003 and P900005.
 */
package com.ixravia.betmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.ixravia.betmobile.util.variaveis;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Tickets: look-up, pre-ticket, cancellation, reprint, share and copy. */
public class BilheteTest extends Apoio {

    /** ActBilhete as the caller opened it, once its ticket has loaded. */
    static ActBilhete bilhete(Activity chamador) {
        ActBilhete tela = aberta(chamador, ActBilhete.class);
        // Callers read the header fields and rows as soon as this returns, so the wait for a list
        // adapter has to come before any assertion on the screen.
        esperar(() -> ((ListView) tela.findViewById(R.id.lstBilheteItens)).getAdapter() != null);
        return tela;
    }

    static ActBilhete consultar(ActConsultar consulta, String codigo) {
        digitar(consulta, R.id.editPrebilhete, codigo);
        // The click on btVoltar is what submits the typed code. The new ActBilhete is then looked
        // up from this same query screen, so one ActConsultar can serve several lookups in a row.
        consulta.findViewById(R.id.btVoltar).performClick();
        return bilhete(consulta);
    }

    static ActBilhete consultar(String codigo) {
        // Each call logs in again and opens a new query screen, so tests using this overload never
        // share screens with each other.
        return consultar(abrir(entrar(), R.id.btConsulta, ActConsultar.class), codigo);
    }

    /** Taps a button of ActBilhete and answers Sim. */
    static void confirmar(ActBilhete tela, int botao) {
        tela.findViewById(botao).performClick();
        // The dialog must already be showing when the click returns, because its positive button
        // is pressed straight away with no wait.
        dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static void esperarMensagem(String texto) {
        // The comparison is written as `texto.equals(mensagem())`, so the wait keeps polling
        // without failing while no message has appeared.
        esperar(() -> texto.equals(mensagem()));
    }

    @Test
    public void consultaOBilhetePeloCodigo() {
        ActConsultar consulta = abrir(entrar(), R.id.btConsulta, ActConsultar.class);
        ActBilhete tela = consultar(consulta, "900002");
        assertEquals("900002", texto(tela, R.id.txtActBilheteCodigo));
        assertEquals("Maria", texto(tela, R.id.txtActBilheteCliente));
        assertEquals("Perdeu", texto(tela, R.id.txtActBilheteStatus));
        ListView itens = tela.findViewById(R.id.lstBilheteItens);
        assertEquals(2, itens.getAdapter().getCount());
        assertEquals("Man City x Brighton", texto(linha(itens, 0), R.id.txtBilheteRowDesc));
        assertEquals("Errou - 0-0", texto(linha(itens, 0), R.id.txtBilheteRowSituacao));

        // The same query screen is reused with a code the service does not know. The returned
        // screen is ignored, and only the not-found message is checked.
        consultar(consulta, "999999");
        esperarMensagem("Bilhete n\u00e3o encontrado.");
    }

    @Test
    public void preBilheteEAtivado() {
        ActPrebilhete pre = abrir(entrar(), R.id.btPrebilhete, ActPrebilhete.class);
        digitar(pre, R.id.editPrebilhete, "P900005");
        pre.findViewById(R.id.btVoltar).performClick();
        // Entering a pre-ticket code goes through ActPrebilhete, which also ends on an ActBilhete.
        // The status text and the visible activate button mark it as a pre-ticket.
        ActBilhete tela = bilhete(pre);
        assertEquals("Pr\u00e9-bilhete", texto(tela, R.id.txtActBilheteStatus));
        assertEquals(View.VISIBLE, tela.findViewById(R.id.btActBilhetePrebilhete).getVisibility());

        confirmar(tela, R.id.btActBilhetePrebilhete);
        esperarMensagem("Bilhete efetuado com sucesso.");
        // After activation the success message appears and a second ActBilhete is opened from the
        // first one. Its code is read from the screen because the service assigns it.
        ActBilhete novo = bilhete(tela);
        String codigo = texto(novo, R.id.txtActBilheteCodigo);
        assertEquals("Aberto", texto(novo, R.id.txtActBilheteStatus));
        // Activation replaces the entry: the P-prefixed key is gone from the service map, and the
        // new code belongs to the logged-in demo user.
        assertFalse(servico.bilhetes.containsKey("P900005"));
        assertEquals("demo", servico.bilhetes.get(codigo).usuario.login);
    }

    @Test
    public void pedeOCancelamento() {
        ActBilhete tela = consultar("900003");
        confirmar(tela, R.id.btActBilheteSolicCancel);
        esperarMensagem("Cancelamento efetuado com sucesso.");
        assertTrue(servico.bilhetes.get("900003").cancelado);

        // The first confirmation sets `cancelado` on the service ticket. A second attempt on the
        // same screen is refused because the ticket is no longer open.
        confirmar(tela, R.id.btActBilheteSolicCancel);
        esperarMensagem("O bilhete n\u00e3o est\u00e1 em aberto.");
    }

    @Test
    public void reimprimeComSegundaVia() {
        // A printer is chosen before the query screen is opened, so the reprint has somewhere to
        // go.
        ActBilhete tela = consultar(abrir(escolherImpressora(entrar()), R.id.btConsulta, ActConsultar.class), "900001");
        confirmar(tela, R.id.btActBilheteReimp);
        String impresso = impresso("VOLTE SEMPRE");
        assertTrue(impresso.contains("900001\n"));
        assertTrue(impresso.contains("2a V I A - "));
        assertTrue(impresso.contains("CLIENTE.: \u001b!\bJoao"));
        assertTrue(impresso.contains("Vencedor: \u001b!\bCasa - 1.95"));
        // Together these two checks pin the separator width at exactly 48: a run of 48 equals
        // signs followed by a newline is present, and a run of 49 is not.
        assertTrue(impresso.contains("=".repeat(48) + "\n"));
        assertFalse(impresso.contains("=".repeat(49)));
        // The confirmation dialog closes once printing has finished.
        esperar(() -> !dialogo().isShowing());
    }

    @Test
    public void semImpressoraNaoReimprime() {
        // No printer was chosen in this session, so the tap produces a toast instead of a
        // confirmation dialog.
        consultar("900001").findViewById(R.id.btActBilheteReimp).performClick();
        assertEquals("Impressora n\u00e3o conectada", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void compartilhaComoImagemOuTexto() {
        ActBilhete tela = consultar("900001");
        tela.findViewById(R.id.btWhats).performClick();
        // Sharing runs asynchronously, so the test waits for a started activity. That activity is
        // a chooser whose EXTRA_INTENT carries the real send intent.
        esperar(() -> shadowOf(tela).peekNextStartedActivity() != null);
        Intent envio = shadowOf(tela).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", envio.getType());
        Uri imagem = envio.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is offered through the app's file provider authority, not as a raw file path.
        assertEquals("com.ixravia.betmobile.whitelabel.debug.provider", imagem.getAuthority());

        // `variaveis` is static state, so flipping this flag changes the next click on the same
        // screen without reopening it.
        variaveis.compartilharImagem = false;
        tela.findViewById(R.id.btWhats).performClick();
        // There is no wait before this line, so the text share is expected to start its activity
        // within the click itself.
        envio = shadowOf(tela).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Seu bilhete\nc\u00f3digo: 900001\n\nClique aqui para acompanhar:\nhttp://m.apphost.example/home/bilhete/900001",
                envio.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void copiaOBilheteParaQuemAbriu() {
        ActLogin login = entrar();
        ActConsultar consulta = abrir(login, R.id.btConsulta, ActConsultar.class);
        ActBilhete tela = consultar(consulta, "900001");
        confirmar(tela, R.id.btActBilheteCopiar);
        // Copying ends ActBilhete with RESULT_OK. Robolectric does not route results between
        // activities, so the result is handed to the query screen by hand below.
        esperar(tela::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        shadowOf(consulta).receiveResult(tela.getIntent(), Activity.RESULT_OK, shadowOf(tela).getResultIntent());
        // The query screen reacts by finishing as well and passes the code on under the `cod_bilh`
        // extra.
        assertTrue(consulta.isFinishing());
        assertEquals("900001", shadowOf(consulta).getResultIntent().getStringExtra("cod_bilh"));
    }
}
