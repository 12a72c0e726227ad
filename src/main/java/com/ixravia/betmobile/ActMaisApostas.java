/*
 * Shows the odds list for one game, whose details arrive as intent extras, and hands the chosen
 * odd back to the calling screen. pegarDados sends a "PegarOdds" WebService request, and
 * WsMaisApostasResposta rebuilds the list adapter from the reply. The timerRodando flag is set
 * before each request and cleared by the callback, so a second request cannot start while one is
 * pending. For live games a Timer calls pegarDados again on the UI thread. onPause, onStop and
 * onDestroy cancel that timer, and onResume or onRestart start it again through pegarDados.
 */
package com.ixravia.betmobile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixravia.betmobile.adaptadores.MaisApostasArrayAdapter;
import com.ixravia.betmobile.entidades.JogoOdds;
import com.ixravia.betmobile.util.WebService;
import com.ixravia.betmobile.util.funcoes;
import com.ixravia.betmobile.util.variaveis;

import java.util.Timer;
import java.util.TimerTask;

public class ActMaisApostas extends AppCompatActivity implements View.OnClickListener{

    public static final String EXTRA_CAMP_JOG_ID = "camp_jog_id";
    public static final String EXTRA_DESC_JOGO = "desc_jogo";
    public static final String EXTRA_DATAHORA = "desc_datahora";
    public static final String EXTRA_AOVIVO = "jogo_aovivo";
    public static final String EXTRA_JOGO_ODD_ID = "jogo_odd_id";
    public static final String EXTRA_JOGO_ODD_TAXA = "jogo_odd_tx";
    public static final String EXTRA_JOGO_ODD_DESC = "jogo_odd_desc";
    /**
     * True from the moment a request is sent until its callback runs; pegarDados and the timer
     * task both check it, so refreshes never overlap.
     */
    boolean timerRodando;
    private String Datahora;
    private int CampJogId = 0;
    private String DescJogo = "";
    MaisApostasArrayAdapter adpMaisApostas;
    ListView listView1Mais;
    WebService wsMaisApostas;
    ProgressDialog progressDialog;
    TextView txtDataHora;
    TextView txtJogo;
    /**
     * Read from EXTRA_AOVIVO; when true the list refreshes periodically and the game id is sent
     * with a "#" prefix.
     */
    private boolean aovivo;
    Timer timerUpdate;
    TimerTask timerTask;

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Both the task and the Timer are cancelled and set to null. Setting timerUpdate to null
        // lets pegarDados create a fresh Timer later, since a cancelled java.util.Timer cannot
        // schedule again.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timerUpdate != null) {
            timerUpdate.cancel();
            timerUpdate = null;
        }

    }

    @Override
    protected void onPause(){
        super.onPause();
        // Stops periodic refreshes while the screen is not in the foreground; onResume restarts
        // them through pegarDados.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timerUpdate != null) {
            timerUpdate.cancel();
            timerUpdate = null;
        }
    }
    @Override
    protected void onStop(){
        super.onStop();
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timerUpdate != null) {
            timerUpdate.cancel();
            timerUpdate = null;
        }

    }

    @Override
    protected void onResume(){
        // Restarts the live-game timer cancelled in onPause. On first launch this call follows the
        // one in onCreate; if that first request is still pending, timerRodando makes this call
        // return right after the timer check.
        super.onResume();
        pegarDados();
    }
    @Override
    protected void onRestart(){
        super.onRestart();
        // onRestart is followed by onResume, so pegarDados runs twice here; the second call is
        // stopped by timerRodando if the first reply has not arrived.
        pegarDados();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mais_apostas);
        // Each extra is read only if present, so missing values keep their defaults: an empty
        // description, id 0, aovivo false and a null Datahora.
        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_DESC_JOGO)) {
            DescJogo = intent.getStringExtra(EXTRA_DESC_JOGO);
        }
        if (intent.hasExtra(EXTRA_DATAHORA)) {
            Datahora = intent.getStringExtra(EXTRA_DATAHORA);
        }
        if (intent.hasExtra(EXTRA_CAMP_JOG_ID)) {
            CampJogId = intent.getIntExtra(EXTRA_CAMP_JOG_ID, 0);
        }
        if (intent.hasExtra(EXTRA_AOVIVO)) {
            aovivo = intent.getBooleanExtra(EXTRA_AOVIVO, false);
        }
        txtJogo = findViewById(R.id.txtMaisJogo);
        txtDataHora = findViewById(R.id.txtMaisDataHora);
        listView1Mais = findViewById(R.id.listView1Mais);
        txtJogo.setText(DescJogo);
        txtDataHora.setText(Datahora);

        Log.e("#extra", DescJogo + " - " + Datahora );
        if(variaveis.mobile){
            txtJogo.setTextSize(18);
            txtDataHora.setTextSize(18);
        }
        // The dialog stays up until the first reply arrives, and WsMaisApostasResposta dismisses
        // it there.
        progressDialog = ProgressDialog.show(this, getResources().getString(R.string.msg_efetuando_conexao), "Atualizando dados...",true);
        pegarDados();
    }

    class TimerTaskUpdateClass extends TimerTask {
        public void run() {
            // The Timer runs on its own thread, so the work is posted to the UI thread, where
            // timerRodando and the views are used; a tick that finds a request in flight does
            // nothing.
            ActMaisApostas.this.runOnUiThread(() -> {
                if(!timerRodando){
                    pegarDados();
                }
            });
        }
    }
    public void pegarDados() {
        // Jogos ao vivo são atualizados a cada 10 segundos
        if(this.aovivo){
            // A Timer is created only when none exists, so repeated calls from onResume, onRestart
            // or the task itself do not stack timers. The first run comes 10000 ms after
            // scheduling, then one every 10000 ms.
            if(timerUpdate == null){
                timerUpdate = new Timer();
                timerTask = new TimerTaskUpdateClass();
                timerUpdate.schedule(timerTask, 10000, 10000);
            }
        }
        // Timer setup comes before this check, so a resume during a pending request still restarts
        // live refreshes.
        if(timerRodando)return;
        timerRodando = true;
        wsMaisApostas = new WebService("http://apostas.example/", "PegarOdds");
        wsMaisApostas.addProperty("UsId", String.valueOf(variaveis.UsrId));
        // Live games send the id as text with a "#" prefix, so id 42 becomes "#42"; other games
        // send the plain int.
        if(this.aovivo){
            wsMaisApostas.addProperty("CampJogId", "#"+CampJogId);
        }else{
            wsMaisApostas.addProperty("CampJogId", CampJogId);
        }
        wsMaisApostas.setMetodoCallBack(WsMaisApostasResposta);
        wsMaisApostas.executar(this);
    }

    /**
     * Runs when the request finishes. It clears timerRodando first and replaces the adapter in
     * every case, so an empty reply leaves an empty list.
     */
    private final Runnable WsMaisApostasResposta = () -> {
        timerRodando = false;
        adpMaisApostas = new MaisApostasArrayAdapter(this);
        String resposta = wsMaisApostas.getResultado();
        if(!resposta.isEmpty()){
            // Records in the reply are separated by ";" and fields by ","; empty records and
            // records whose first field is "0" are skipped. For example "1,55,10,2,Casa,1.85" adds
            // an odd built from "55", "10", "2", "Casa" and "1.85" as id, game id, type,
            // description and rate, in that field order.
            String[] jogos = resposta.split(";");

            if(jogos.length > 0){
                for(String str : jogos){
                    if(!str.isEmpty()){
                        String[] dados = str.split(",");
                        if(!dados[0].equals("0")) {
                            JogoOdds item = new JogoOdds();
                            item.Jog_Odd_Id = funcoes.tentaParaInteger(dados[1]);
                            item.Camp_Jog_Id = funcoes.tentaParaInteger(dados[2]);
                            item.Odd_Tipo = funcoes.tentaParaInteger(dados[3]);
                            item.Descricao = dados[4];
                            item.Taxa = funcoes.tentaParaDouble(dados[5]);
                            adpMaisApostas.addItem(item);
                        }
                    }
                }
            }
        }
        listView1Mais.setAdapter(adpMaisApostas);
        progressDialog.dismiss();
        timerRodando = false;
    };

    @Override
    public void onClick(View view) {
        // The row view's tag holds its list position as an Integer. Negative positions are
        // ignored, and only odds with a positive id close the screen.
        int posicao = (int)view.getTag();
        if(posicao >= 0){
            JogoOdds odd =  adpMaisApostas.getItem(posicao);
            if(odd.Jog_Odd_Id > 0){
                finishActivityWithResult(odd.Jog_Odd_Id, odd.Taxa, odd.Descricao);
            }

        }

    }
    /**
     * Returns RESULT_OK with the game id, the odd id as a long extra, the rate and the description
     * under the EXTRA_ keys, then closes.
     */
    private void finishActivityWithResult(long Jog_Odd_Id, double taxa, String Descricao) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_CAMP_JOG_ID, this.CampJogId);
        intent.putExtra(EXTRA_JOGO_ODD_ID, Jog_Odd_Id);
        intent.putExtra(EXTRA_JOGO_ODD_TAXA, taxa);
        intent.putExtra(EXTRA_JOGO_ODD_DESC, Descricao);
        setResult(RESULT_OK, intent);
        finish();
    }
}
