/*
 * Covers logging in, the data loaded into `variaveis` and `Config`, rejected input, an expired
 * session and the password change. An expired session is simulated by clearing `servico.sessoes`.
 * The screen that next calls the service finishes and clears `Autenticou`, and returning to
 * ActLogin shows the login form again.
 */
package com.ixravia.betmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.ixravia.betmobile.entidades.Config;
import com.ixravia.betmobile.util.variaveis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Log in and change the password. */
public class LoginTest extends Apoio {

    @Test
    public void entraECarregaAConfiguracaoDaCasa() {
        ActLogin tela = entrar();
        assertEquals(7, variaveis.UsrId);
        assertEquals("demo", variaveis.UsrLogin);
        assertEquals(150.0, variaveis.SaldoAtual, 0.001);
        // These values come from the login response for user 7. Msg3 is expected empty, not null.
        assertFalse(variaveis.usrToken.isEmpty());
        assertEquals("Banca Demo", Config.Emp_Nome);
        assertEquals(500.0, Config.Vl_Max_Apost_Fut, 0.001);
        assertEquals(2, Config.N_Min_Jogos);
        assertEquals("Boa sorte!", Config.Msg1);
        assertEquals("", Config.Msg3);
        assertEquals("http://m.apphost.example/", Main.getInstance().getShareUrl());
        assertEquals(View.VISIBLE, tela.findViewById(R.id.layMenu).getVisibility());
        assertEquals(View.GONE, tela.findViewById(R.id.layLogin).getVisibility());
        // A newly built ActLogin fills the PIN field from the one saved by the login above.
        assertEquals("1234", texto(construir(ActLogin.class, null), R.id.editPin));
    }

    @Test
    public void campoVazioOuSenhaErradaMostramAMensagem() {
        ActLogin tela = Robolectric.buildActivity(ActLogin.class).setup().get();
        digitar(tela, R.id.editPin, "1234");
        digitar(tela, R.id.editLogin, "demo");
        tela.findViewById(R.id.btEntrar).performClick();
        // With the password empty, the message appears without any wait, because the check happens
        // before the service is called.
        assertEquals("Informe o PIN, o login e a senha.", mensagem());

        digitar(tela, R.id.editSenha, "errada");
        tela.findViewById(R.id.btEntrar).performClick();
        // A wrong password is rejected by the service, so the message arrives asynchronously.
        esperar(() -> mensagem().equals("Login ou senha inv\u00e1lidos."));
        assertFalse(variaveis.Autenticou);
        assertEquals(View.GONE, tela.findViewById(R.id.layMenu).getVisibility());
    }

    @Test
    public void sessaoExpiradaMostraOLoginDeNovo() {
        ActLogin login = entrar();
        servico.sessoes.clear();
        ActAovivo tela = abrir(login, R.id.btAovivo, ActAovivo.class);
        esperar(tela::isFinishing);
        assertFalse(variaveis.Autenticou);
        // The session is cleared before ActAovivo opens, so it finishes at once. Going back to the
        // login screen then shows the form instead of the menu.
        voltar(login);
        assertEquals(View.VISIBLE, login.findViewById(R.id.layLogin).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.layMenu).getVisibility());
    }

    @Test
    public void trocaASenha() {
        ActSenha senha = abrir(entrar(), R.id.btSenha, ActSenha.class);
        digitar(senha, R.id.editSenhaAtual, "errada");
        digitar(senha, R.id.dtFim, "nova456");
        // dtFim and txtNBilhetes take the new password and its repetition here. A mismatch is
        // caught locally, and no TrocaSenha call is made.
        digitar(senha, R.id.txtNBilhetes, "nova457");
        senha.findViewById(R.id.btSenhaTrocar).performClick();
        assertEquals("A nova senha e a repeti\u00e7\u00e3o n\u00e3o conferem.", ShadowToast.getTextOfLatestToast());
        assertFalse(servico.chamadas.contains("TrocaSenha"));

        digitar(senha, R.id.txtNBilhetes, "nova456");
        senha.findViewById(R.id.btSenhaTrocar).performClick();
        // With matching new values, the wrong current password is refused by the service.
        esperar(() -> "Senha atual incorreta.".equals(ShadowToast.getTextOfLatestToast()));

        digitar(senha, R.id.editSenhaAtual, "demo123");
        senha.findViewById(R.id.btSenhaTrocar).performClick();
        esperar(() -> "Senha alterada com sucesso.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("nova456", servico.usuario("1234", "demo").senha);
        // Success changes the password on the service and in the static `UsrSenha`.
        assertEquals("nova456", variaveis.UsrSenha);

        servico.sessoes.clear();
        // With the session cleared, the same button finishes the screen and clears authentication.
        senha.findViewById(R.id.btSenhaTrocar).performClick();
        esperar(senha::isFinishing);
        assertFalse(variaveis.Autenticou);
    }
}
