/*
 * Restores the saved options into static fields of variaveis and builds the shared ticket and
 * printer objects. It then logs in through the web service and swaps the login panel for the menu.
 * Login is asynchronous: entrar starts the call, and the LoginResposta callback parses the reply,
 * fills the user fields in variaveis and the house settings in Config, and only then sets
 * Autenticou. Each menu button opens the screen at the same index in TELAS; the cash screen first
 * asks for the password when that option is on.
 */
package com.ixravia.betmobile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ixravia.betmobile.entidades.Bilhetes;
import com.ixravia.betmobile.entidades.Config;
import com.ixravia.betmobile.util.WebService;
import com.ixravia.betmobile.util.funcoes;
import com.ixravia.betmobile.util.impressoraBluetooth;
import com.ixravia.betmobile.util.messageBox;
import com.ixravia.betmobile.util.variaveis;

/**
 * Launcher: loads the saved options, logs in and opens each screen from its menu.
 */
public class ActLogin extends AppCompatActivity implements View.OnClickListener {

    // menu buttons and the screens they open, index for index
    private static final int[] BOTOES = {R.id.btAovivo, R.id.btBolao, R.id.btConsulta, R.id.btPrebilhete,
            R.id.btCaixa, R.id.btTabelas, R.id.btSolic, R.id.btSenha, R.id.btConfig};
    /**
     * Must keep the same length and order as BOTOES, because onClick finds a button's index in
     * BOTOES and abrir uses it to pick the class here.
     */
    private static final Class<?>[] TELAS = {ActAovivo.class, ActBolao.class, ActConsultar.class, ActPrebilhete.class,
            ActCaixa.class, ActTabelas.class, ActSolic.class, ActSenha.class, ActCadConfig.class};

    EditText editPin, editLogin, editSenha;
    LinearLayout layLogin, layMenu;
    WebService wsLogin;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);

        // opcoes salvas pela tela de configuracao
        SharedPreferences pref = getSharedPreferences(getString(R.string.shared_preferences), MODE_PRIVATE);
        // The default applies when a key was never saved: senhaCaixa, compartilharImagem and
        // mostrarLogoTimes start true, the others false.
        variaveis.usaMiniImpressora = pref.getBoolean("usaMiniImpressora", false);
        variaveis.imprimirCampeonatos = pref.getBoolean("imprimirCampeonatos", false);
        variaveis.senhaCaixa = pref.getBoolean("senhaCaixa", true);
        variaveis.cadClientes = pref.getBoolean("cadClientes", false);
        variaveis.manterConectado = pref.getBoolean("manterConectado", false);
        variaveis.compartilharImagem = pref.getBoolean("compartilharImagem", true);
        variaveis.mostrarLogoTimes = pref.getBoolean("mostrarLogoTimes", true);
        // An empty string means no printer was chosen, and it decides which impressoraBluetooth
        // constructor runs below.
        variaveis.macImpressora = pref.getString("macImpressora", "");

        // A new ticket object is assigned on every onCreate, replacing whatever variaveis.bilhete
        // held before.
        variaveis.bilhete = new Bilhetes(getApplicationContext());
        if (variaveis.macImpressora.isEmpty()) {
            variaveis.imp = new impressoraBluetooth(getApplicationContext());
        } else {
            variaveis.imp = new impressoraBluetooth(getApplicationContext(), variaveis.macImpressora);
        }

        editPin = findViewById(R.id.editPin);
        editLogin = findViewById(R.id.editLogin);
        editSenha = findViewById(R.id.editSenha);
        // The PIN field is pre-filled with the value Main keeps, which entrar stores through
        // setPin on each attempt.
        editPin.setText(Main.getInstance().getPin());
        layLogin = findViewById(R.id.layLogin);
        layMenu = findViewById(R.id.layMenu);
        // One listener serves Entrar and every menu button; onClick tells them apart by view id.
        findViewById(R.id.btEntrar).setOnClickListener(this);
        for (int id : BOTOES) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // a screen that got "9" from the service comes back logged out
        mostrarMenu();
    }

    private void mostrarMenu() {
        // The two panels always have opposite visibility, so exactly one of them shows.
        layLogin.setVisibility(variaveis.Autenticou ? View.GONE : View.VISIBLE);
        layMenu.setVisibility(variaveis.Autenticou ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btEntrar) {
            entrar();
            return;
        }
        for (int i = 0; i < BOTOES.length; i++) {
            if (v.getId() != BOTOES[i]) continue;
            // Only the cash button is gated, and only while senhaCaixa is on.
            if (BOTOES[i] == R.id.btCaixa && variaveis.senhaCaixa) {
                confirmaSenha(i);
            } else {
                abrir(i);
            }
        }
    }

    private void abrir(int i) {
        Intent it = new Intent(this, TELAS[i]);
        // Every screen receives the logged-in user name under ActCaixa's key, whichever screen it
        // is.
        it.putExtra(ActCaixa.EXTRA_USR_NOME, variaveis.UsrLogin);
        // The button's index in BOTOES is also the request code.
        startActivityForResult(it, i);
    }

    /**
     * "Pedir senha no caixa": the screen opens only with the user's password, asked as
     * ActCadConfig asks it.
     */
    private void confirmaSenha(int i) {
        View promptsView = getLayoutInflater().inflate(R.layout.dialog_senha, null);
        EditText senha = promptsView.findViewById(R.id.confirmaSenha);
        new AlertDialog.Builder(this).setView(promptsView).setCancelable(false)
                .setNegativeButton("Ok", (dialog, id) -> {
                    // Compares with the password typed at login, which LoginResposta stores in
                    // UsrSenha; a mismatch shows an alert and opens nothing.
                    if (senha.getText().toString().equals(variaveis.UsrSenha)) {
                        abrir(i);
                    } else {
                        messageBox.showAlert(this, "Falha", "Senha inv\u00e1lida.");
                    }
                })
                .setPositiveButton("Cancelar", (dialog, id) -> dialog.dismiss())
                .show();
    }

    private void entrar() {
        // PIN and login are trimmed, but the password is read as typed, so surrounding spaces are
        // part of it.
        String pin = editPin.getText().toString().trim();
        String login = editLogin.getText().toString().trim();
        String senha = editSenha.getText().toString();
        // Any blank field stops here, before the progress dialog and before any call to the
        // service.
        if (pin.isEmpty() || login.isEmpty() || senha.isEmpty()) {
            messageBox.showAlert(this, "Login", "Informe o PIN, o login e a senha.");
            return;
        }

        // The PIN is stored before the call, so it is kept even when the login is refused.
        Main.getInstance().setPin(pin);
        // Indeterminate progress dialog; LoginResposta dismisses it as its first step.
        progressDialog = ProgressDialog.show(this, getString(R.string.msg_efetuando_conexao), "Entrando...", true);
        wsLogin = new WebService("http://apostas.example/", "Login");
        wsLogin.addProperty("login", login);
        wsLogin.addProperty("senha", senha);
        // The callback is registered before executar starts the call.
        wsLogin.setMetodoCallBack(LoginResposta);
        wsLogin.executar(this);
    }

    /**
     * "1,UsrId,UsrNivel,UsrLogin,token,saldo,url" then the house's settings, or "0,message".
     */
    private final Runnable LoginResposta = () -> {
        // Runs before any return below, so the progress dialog closes on every outcome.
        progressDialog.dismiss();
        String resultado = wsLogin.getResultado();
        // An empty result counts as a failed connection, and the service's error text is shown.
        if (resultado.isEmpty()) {
            messageBox.showAlert(this, "Erro", "A conex\u00e3o falhou! Tente novamente.\nMotivo: " + wsLogin.getErrorString());
            return;
        }
        // Records are separated by ";" and fields by ","; the limit -1 keeps trailing empty
        // fields, so "1,7,2,u,tk,50.0," gives seven fields with usr[6] empty instead of six.
        String[] linhas = resultado.split(";");
        String[] usr = linhas[0].split(",", -1);
        // Any first field other than "1" is a refusal, and usr[1] then carries the message shown.
        if (!usr[0].equals("1")) {
            messageBox.showAlert(this, "Login", usr[1]);
            return;
        }
        variaveis.UsrId = funcoes.tentaParaInteger(usr[1]);
        variaveis.UsrNivel = funcoes.tentaParaInteger(usr[2]);
        variaveis.UsrLogin = usr[3];
        variaveis.usrToken = usr[4];
        variaveis.SaldoAtual = funcoes.tentaParaDouble(usr[5]);
        // Kept for confirmaSenha, which checks the cash screen's password against it.
        variaveis.UsrSenha = editSenha.getText().toString();
        // An empty URL field leaves the URL that Main already has.
        if (!usr[6].isEmpty()) {
            Main.getInstance().setUrl(usr[6]);
        }

        // c[0] is never read; fields 1 to 26 are, so the second record must have at least 27
        // fields.
        String[] c = linhas[1].split(",", -1);
        Config.Conf_Id = funcoes.tentaParaInteger(c[1]);
        Config.Emp_Nome = c[2];
        Config.Emp_Fone = c[3];
        Config.Vl_Min_Apost_Fut = funcoes.tentaParaDouble(c[4]);
        Config.Vl_Max_Apost_Fut = funcoes.tentaParaDouble(c[5]);
        Config.Vl_Max_Premio_Fut = funcoes.tentaParaDouble(c[6]);
        Config.Acao_Prem_Max = funcoes.tentaParaInteger(c[7]);
        Config.Multiplic_Max_Premio = funcoes.tentaParaDouble(c[8]);
        Config.N_Min_Jogos = funcoes.tentaParaInteger(c[9]);
        Config.N_Max_Jogos = funcoes.tentaParaInteger(c[10]);
        Config.Imp_Cod_Barra = funcoes.tentaParaInteger(c[11]);
        Config.MaisApostas = funcoes.tentaParaInteger(c[12]);
        Config.casadasapostas_id = funcoes.tentaParaInteger(c[13]);
        Config.Desc_Casa = c[14];
        Config.Desc_Emp = c[15];
        Config.Desc_Fora = c[16];
        Config.Desc_1X = c[17];
        Config.Desc_12 = c[18];
        Config.Desc_2X = c[19];
        Config.Desc_Ambos = c[20];
        Config.Desc_NAmbos = c[21];
        Config.Desc_Mais_2_5 = c[22];
        Config.Desc_Menos_2_5 = c[23];
        Config.Msg1 = c[24];
        Config.Msg2 = c[25];
        Config.Msg3 = c[26];

        // Set after every user and Config field is filled, and mostrarMenu and onResume decide the
        // visible panel from it.
        variaveis.Autenticou = true;
        mostrarMenu();
    };
}
