/*
 * Shows the user's withdrawal requests and balance, and sends new requests. loadSolic sends a
 * "PegaSolicitacoes" request, and viewSolicResposta fills the balance text and the list from the
 * reply. A new request takes three steps: onClick validates the amount into vlSolic, the
 * confirmation dialog runs listenerEnviarSolic to send "SolicitarSaque", and SolicResposta reports
 * the outcome and reloads the list on success. vlSolic is the state shared between validation and
 * sending.
 */
package com.ixravia.betmobile;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixravia.betmobile.util.WebService;
import com.ixravia.betmobile.util.funcoes;
import com.ixravia.betmobile.util.messageBox;
import com.ixravia.betmobile.util.variaveis;

import java.util.ArrayList;

public class ActSolic extends AppCompatActivity implements View.OnClickListener {

    Button btConfirmarSolic;
    WebService wsSolic;
    Spinner tipoChave;
    EditText chave;
    EditText nome;
    TextView textSolicSaldo;
    EditText editSolicSaldo;
    ProgressDialog progressDialog;
    ListView listViewSolic;
    /**
     * Set in onClick and read by listenerEnviarSolic when the user confirms, so the amount sent is
     * the one validated even if the text field changed in between.
     */
    double vlSolic = 0.0;
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.act_solic);
        this.btConfirmarSolic = this.findViewById(R.id.btConfirmarSolic);
        this.btConfirmarSolic.setOnClickListener(this);
        this.tipoChave = this.findViewById(R.id.spinnerTipoChaveSolic);
        this.chave = this.findViewById(R.id.editSolicChave);
        this.nome = this.findViewById(R.id.editSolicNome);
        this.editSolicSaldo = this.findViewById(R.id.editSolicSaldo);

        // Key types come from the tipo_chave array resource; the selected item's text is what gets
        // sent as "tipo_chave".
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.tipo_chave, R.layout.support_simple_spinner_dropdown_item);
        adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        this.tipoChave.setAdapter(adapter);
        this.listViewSolic = findViewById(R.id.listViewSolic);
        this.textSolicSaldo = this.findViewById(R.id.textSolicSaldo);
        // The dialog shown by loadSolic is dismissed at the end of viewSolicResposta.
        this.loadSolic();
    }
    private void loadSolic() {
        this.progressDialog = ProgressDialog.show(this,
                this.getResources().getString(R.string.msg_efetuando_conexao),
                "Carregando solicitações...", true);
        this.wsSolic = new WebService("http://apostas.example/", "PegaSolicitacoes");
        this.wsSolic.addProperty("UsId", String.valueOf(variaveis.UsrId));
        this.wsSolic.setMetodoCallBack(this.viewSolicResposta);
        this.wsSolic.executar(this);
    }

    /**
     * Reply lines are separated by ";" and fields by ",". When the first field of the first line
     * is "1", that line's third field becomes the balance and each later line becomes a
     * Solicitacao from fields 1 to 4: id, date, value and status. Otherwise the second line is
     * shown as a message. For example "1,x,150.00;r,7,d,50.00,s" shows balance "150.00" and one
     * row with id "7". An empty reply leaves the list unchanged but still closes the dialog.
     */
    private final Runnable viewSolicResposta = new Runnable() {
        public void run() {
            String resultado = wsSolic.getResultado();
            if (!resultado.isEmpty()) {
                String[] linhas = resultado.split(";");
                String[] dados = linhas[0].split(",");
                if (dados[0].equals("1")) {
                    ArrayList<Solicitacao> solicitacoes = new ArrayList<>();
                    Solicitacao solicitacao = null;
                    textSolicSaldo.setText(dados[2]);
                    for(int i = 1; i < linhas.length; ++i) {
                        String[] campos = linhas[i].split(",");
                        solicitacao = new Solicitacao();
                        solicitacao.id = campos[1];
                        solicitacao.data = campos[2];
                        solicitacao.valor = campos[3];
                        solicitacao.status = campos[4];
                        solicitacoes.add(solicitacao);
                    }
                    SolicitacaoArrayAdapter adapter = new SolicitacaoArrayAdapter(ActSolic.this, solicitacoes);
                    listViewSolic.setAdapter(adapter);
                } else {
                    messageBox.toast(ActSolic.this,linhas[1]);
                }
            }
            progressDialog.dismiss();
        }
    };

    private final DialogInterface.OnClickListener listenerEnviarSolic = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            // Runs only after the user confirms. Name and key are read from the fields at this
            // point, while the amount comes from vlSolic.
            progressDialog = ProgressDialog.show(ActSolic.this,
                    ActSolic.this.getResources().getString(R.string.msg_efetuando_conexao),
                    "Enviando dados...", true);
            wsSolic = new WebService("http://apostas.example/", "SolicitarSaque");
            wsSolic.addProperty("UsId", String.valueOf(variaveis.UsrId));
            wsSolic.addProperty("nome", String.valueOf(nome.getText()));
            wsSolic.addProperty("valor", String.valueOf(vlSolic));
            wsSolic.addProperty("tipo_chave", tipoChave.getSelectedItem().toString());
            wsSolic.addProperty("chave", String.valueOf(chave.getText()));
            wsSolic.setMetodoCallBack(SolicResposta);
            wsSolic.executar(ActSolic.this);
        }
    };

    /**
     * A first field of "1" means success: the message is shown, the amount field is cleared, and
     * loadSolic reloads the balance and list with its own dialog. Other replies show their second
     * field, or a generic error if that field is missing or the reply is empty.
     */
    private final Runnable SolicResposta = new Runnable() {
        public void run() {
            String resultado = wsSolic.getResultado();
            progressDialog.dismiss();
            if(!resultado.isEmpty()){
                String[] linhas = resultado.split(";");
                String[] dados = linhas[0].split(",");
                if(dados[0].equals("1")){
                    messageBox.toast(ActSolic.this,dados[1]);
                    editSolicSaldo.setText("");
                    loadSolic();
                }else{
                    if(dados.length > 1){
                        messageBox.toast(ActSolic.this,dados[1]);
                    }else{
                        messageBox.toast(ActSolic.this,"Erro ao enviar solicitação.");
                    }
                }
            }else{
                messageBox.toast(ActSolic.this,"Erro ao enviar solicitação.");
            }
        }
    };

    public void onClick(View view) {
        if(view == this.btConfirmarSolic) {
            // The amount must be greater than zero; the negated test also rejects NaN, and only a
            // valid amount opens the confirmation dialog.
            vlSolic = funcoes.tentaParaDouble(editSolicSaldo.getText().toString());
            if(!(vlSolic > 0)) {
                messageBox.toast(this,"Valor inválido.");
                return;
            }else{
                messageBox.showConfirm(this,"Enviar solicitação","Deseja enviar esta solicitação agora?", this.listenerEnviarSolic);
                return;
            }
        }
    }
}
