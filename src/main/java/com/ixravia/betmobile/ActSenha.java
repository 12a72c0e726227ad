/*
 * Changes the user's password. onClick checks that the new password and its repetition match, then
 * sends the user id, the current password and the new one as a "TrocaSenha" WebService request.
 * PegaSenhaResposta reads the comma-separated reply, and its first field decides whether to end
 * the session, store the new password or only show the message.
 */
package com.ixravia.betmobile;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixravia.betmobile.util.WebService;
import com.ixravia.betmobile.util.messageBox;
import com.ixravia.betmobile.util.variaveis;

public class ActSenha extends AppCompatActivity implements View.OnClickListener {

    public static final String EXTRA_USR_NOME = "usr_nome";
    public static final String EXTRA_USR_ID = "usr_id";
    public static final String EXTRA_DT_INI = "dt_ini";
    public static final String EXTRA_DT_FIM = "dt_fim";
    public static final String EXTRA_STATUS = "status";
    int Usr_Id;

    Button btTrocarSenha;
    Button btVoltar;
    TextView senhaAtual;
    TextView novaSenha;
    TextView novaSenhaAgain;


    WebService wsSenha;
    ProgressDialog progressDialog;
    /**
     * The reply is "code,message". Code "9" clears the login state in variaveis and closes with
     * RESULT_CANCELED. Code "1" with a message saves the new password in variaveis.UsrSenha, read
     * from the field when the reply arrives rather than when the request was sent. Any other reply
     * with a message only shows it, and a one-field reply shows a generic error.
     */
    private final Runnable PegaSenhaResposta = () -> {
        String resultado = wsSenha.getResultado();
        // The dialog is dismissed before parsing, so it closes whatever the reply says.
        progressDialog.dismiss();
        String[] dados = resultado.split(",");
        if (dados[0].equals("9")) {
            messageBox.toast(ActSenha.this, dados[1]);
            variaveis.Autenticou = false;
            variaveis.usrToken = "";
            setResult(RESULT_CANCELED);
            finish();
        } else if (dados.length > 1) {
            if (dados[0].equals("1")) variaveis.UsrSenha = String.valueOf(novaSenha.getText());
            messageBox.toast(ActSenha.this, dados[1]);
        } else {
            messageBox.toast(ActSenha.this, "Erro ao trocar a senha.");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_senha);
        // The extra is optional; without it the logged-in user's id from variaveis is used.
        Usr_Id = getIntent().getIntExtra(EXTRA_USR_ID, variaveis.UsrId);
        senhaAtual = findViewById(R.id.editSenhaAtual);
        novaSenha = findViewById(R.id.dtFim);
        novaSenhaAgain = findViewById(R.id.txtNBilhetes);
        btTrocarSenha = findViewById(R.id.btSenhaTrocar);
        btVoltar = findViewById(R.id.btSenhaVoltar);

        btVoltar.setOnClickListener(this);
        btTrocarSenha.setOnClickListener(this);

    }

    @Override
    public void onClick(final View view) {
        if(view == btTrocarSenha)
        {
            // The texts are compared as strings, so two empty fields count as a match and the
            // request is still sent.
            if (!String.valueOf(novaSenha.getText()).equals(String.valueOf(novaSenhaAgain.getText()))) {
                messageBox.toast(this, "A nova senha e a repeti\u00e7\u00e3o n\u00e3o conferem.");
                return;
            }
            progressDialog = ProgressDialog.show(ActSenha.this,
                    getResources().getString(R.string.msg_efetuando_conexao),
                    "Buscando dados", true);

            wsSenha = new WebService("http://apostas.example/", "TrocaSenha");
            wsSenha.addProperty("UsId", String.valueOf(Usr_Id));
            wsSenha.addProperty("senhaAtual",String.valueOf(senhaAtual.getText()));
            wsSenha.addProperty("novaSenha", String.valueOf(novaSenha.getText()));

            wsSenha.setMetodoCallBack(PegaSenhaResposta);
            wsSenha.executar(this);

        }else if(view == btVoltar){
            finish();
            return;
        }
    }

}
