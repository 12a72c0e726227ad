/*
 * Opens the cash report behind the optional password prompt and checks its rows and totals against
 * the day described in the class comment. `caixa(login)` clicks the Caixa button, answers the
 * prompt with the demo password and returns the opened ActCaixa. `pesquisar` presses search and
 * waits for a new list adapter. One test builds ActCaixa directly with extras, which starts a
 * search as soon as the screen opens.
 */
package com.ixravia.betmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Cash report. Today the demo user has 900001 (won, 10.00, prize 19.50), 900002 (lost,
 * 5.00), 900003 (open, 20.00), a payment of 30.00 and an advance of 15.00; commission 10 %.
 */
public class CaixaTest extends Apoio {

    static ListView pesquisar(ActCaixa caixa) {
        ListView lista = caixa.findViewById(R.id.lstCaixa);
        Object antes = lista.getAdapter();
        caixa.findViewById(R.id.btPesq).performClick();
        // The list may already hold an adapter from an earlier search, so the wait compares
        // references rather than checking for null.
        esperar(() -> lista.getAdapter() != antes);
        return lista;
    }

    /** The Caixa button, answering the password that "Pedir senha no caixa" asks. */
    static void caixa(ActLogin login, String senha) {
        login.findViewById(R.id.btCaixa).performClick();
        ConfigTest.responder(senha);
    }

    static ActCaixa caixa(ActLogin login) {
        caixa(login, "demo123");
        return aberta(login, ActCaixa.class);
    }

    @Test
    public void senhaNoCaixaSoAbreComASenhaCerta() {
        ActLogin login = entrar();
        caixa(login, "errada");
        assertEquals("Senha inv\u00e1lida.", mensagem());
        // A wrong password shows a message and starts no activity.
        assertNull(shadowOf(login).getNextStartedActivity());

        preferencias().edit().putBoolean("senhaCaixa", false).commit();
        // With the `senhaCaixa` preference turned off, the button opens ActCaixa directly and no
        // prompt has to be answered.
        abrir(entrar(), R.id.btCaixa, ActCaixa.class);
    }

    @Test
    public void caixaDeHojeComTotais() {
        ActCaixa caixa = caixa(entrar());
        assertEquals("7 - demo", texto(caixa, R.id.txtActcaixaNomeUser));
        ListView lista = pesquisar(caixa);
        // There are five rows: three tickets, the payment and the advance. Row 3 is the payment,
        // and the ticket counter below also reads 5.
        assertEquals(5, lista.getAdapter().getCount());
        assertEquals("Ganhou", texto(linha(lista, 0), R.id.txtCaixaRowStatus));
        assertEquals("Pagamento semanal", texto(linha(lista, 3), R.id.txtCaixaRowCliente));
        assertEquals("5", texto(caixa, R.id.txtNBilhetes));
        assertEquals("35.00", texto(caixa, R.id.txtTotalBruto));
        assertEquals("3.50", texto(caixa, R.id.txtTotalComissao));
        assertEquals("19.50", texto(caixa, R.id.txtTotalPago));
        // Worked numbers: gross 10+5+20 = 35.00, commission 10 % = 3.50, paid 19.50. Net is 35.00
        // − 3.50 − 19.50 = 12.00, then 12.00 − 30.00 for the payment + 15.00 for the advance =
        // −3.00.
        assertEquals("-3.00", texto(caixa, R.id.txtTotalLiq));

        // Tapping the code in a row opens ActBilhete for that row's ticket, passed as
        // EXTRA_COD_BILHETE.
        linha(lista, 1).findViewById(R.id.txtCaixaRowCodigo).performClick();
        Intent it = shadowOf(caixa).getNextStartedActivity();
        assertEquals(ActBilhete.class.getName(), it.getComponent().getClassName());
        assertEquals("900002", it.getStringExtra(ActBilhete.EXTRA_COD_BILHETE));
    }

    @Test
    public void canceladoFicaForaDosTotais() {
        servico.bilhetes.get("900003").cancelado = true;
        ActCaixa caixa = caixa(entrar());
        pesquisar(caixa);
        assertEquals("15.00", texto(caixa, R.id.txtTotalBruto));
        assertEquals("1.50", texto(caixa, R.id.txtTotalComissao));
        // Without the open 20.00 ticket: gross 15.00, commission 1.50, and net 15.00 − 1.50 −
        // 19.50 − 30.00 + 15.00 = −21.00.
        assertEquals("-21.00", texto(caixa, R.id.txtTotalLiq));
    }

    @Test
    public void extrasPesquisamAoAbrirENadaEncontrado() {
        entrar();
        Intent it = new Intent(Main.getInstance(), ActCaixa.class)
                .putExtra(ActCaixa.EXTRA_USR_ID, 7).putExtra(ActCaixa.EXTRA_DT_INI, "01012020")
                .putExtra(ActCaixa.EXTRA_DT_FIM, "31012020").putExtra(ActCaixa.EXTRA_STATUS, 3);
        // The dates are given as ddMMyyyy. A January 2020 range with status 3 finds nothing, so
        // the list holds one placeholder row and the totals stay empty. The start date is shown as
        // dd/MM/yy.
        ActCaixa caixa = construir(ActCaixa.class, it);
        ListView lista = caixa.findViewById(R.id.lstCaixa);
        esperar(() -> lista.getAdapter() != null);
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("Nenhum jogo encontrado.", texto(linha(lista, 0), R.id.txtCaixaRowCliente));
        assertEquals("", texto(caixa, R.id.txtTotalBruto));
        assertEquals("01/01/20", texto(caixa, R.id.dtIni));

        // Today's date is formatted the same way as the extras, so the second screen searches the
        // seeded day.
        String hoje = new SimpleDateFormat("ddMMyyyy").format(new Date());
        ActCaixa ganhos = construir(ActCaixa.class, it.putExtra(ActCaixa.EXTRA_DT_INI, hoje).putExtra(ActCaixa.EXTRA_DT_FIM, hoje));
        ListView achados = ganhos.findViewById(R.id.lstCaixa);
        esperar(() -> achados.getAdapter() != null);
        Spinner status = ganhos.findViewById(R.id.spnStatus);
        assertEquals("3 - Ganhou", status.getSelectedItem());
        // The status passed in extras is preselected and the spinner is locked. Searching again
        // therefore keeps the filter and still finds only the one won ticket.
        assertFalse(status.isEnabled());
        assertEquals(1, pesquisar(ganhos).getAdapter().getCount());
        assertEquals("Ganhou", texto(linha(achados, 0), R.id.txtCaixaRowStatus));
    }
}
