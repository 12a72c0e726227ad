/*
 * Walks the withdrawal screen against the stub service: an invalid amount is refused with a toast,
 * and a valid one is confirmed in a dialog, sent, and then reloads both the list and the balance.
 */
package com.ixravia.betmobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Withdrawals. */
public class SolicTest extends Apoio {

    @Test
    public void pedeSaqueERecarregaALista() {
        ActSolic tela = abrir(entrar(), R.id.btSolic, ActSolic.class);
        ListView lista = tela.findViewById(R.id.listViewSolic);
        esperar(() -> lista.getAdapter() != null);
        assertEquals("150.00", texto(tela, R.id.textSolicSaldo));
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("recusado", texto(linha(lista, 1), R.id.textViewStatus));

        // Text that is not a number is refused on the screen with a toast.
        digitar(tela, R.id.editSolicSaldo, "abc");
        tela.findViewById(R.id.btConfirmarSolic).performClick();
        assertEquals("Valor inv\u00e1lido.", ShadowToast.getTextOfLatestToast());

        // A comma decimal is accepted, so 25,50 is stored as 25.50.
        digitar(tela, R.id.editSolicSaldo, "25,50");
        digitar(tela, R.id.editSolicNome, "Demo da Silva");
        digitar(tela, R.id.editSolicChave, "12345678900");
        tela.findViewById(R.id.btConfirmarSolic).performClick();
        assertEquals("Enviar solicita\u00e7\u00e3o", shadowOf(dialogo()).getTitle().toString());
        dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> lista.getAdapter().getCount() == 3);
        assertEquals("Solicita\u00e7\u00e3o de saque registrada.", ShadowToast.getTextOfLatestToast());
        // The service takes the amount out of the balance: 150.00 - 25.50 = 124.50.
        assertEquals("124.50", texto(tela, R.id.textSolicSaldo));
        assertEquals("25.50", texto(linha(lista, 2), R.id.textViewValor));
        assertEquals("aguardando", texto(linha(lista, 2), R.id.textViewStatus));
        // The app sent CPF as the key type for the 11-digit key typed above.
        assertEquals("CPF", servico.solicitacoes.get(2).tipoChave);
    }
}
