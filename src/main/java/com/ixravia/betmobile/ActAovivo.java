/*
 * Shows live games fetched from a web service, lets the user pick odds into the shared ticket in
 * variaveis.bilhete, and submits that ticket as a bet. buscarDados sends a PegarJogos request and
 * schedules itself every 10 seconds on a Timer. The PegaDadosResposta callback parses the reply
 * into listaJogos and the championship adapter, then rebuilds the list. onClick adds odds to the
 * ticket, or runs the confirm button's limit checks before ConfirmarAposta opens a review dialog
 * and salvarAposta sends it. The shared flag timerRodando blocks auto-refresh while a fetch is
 * pending or the confirmation is open, and atualizando blocks a second submission until
 * SalvaApostaResposta clears it.
 */
package com.ixravia.betmobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.LocationListener;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ixravia.betmobile.adaptadores.BilheteItensArrayAdapter;
import com.ixravia.betmobile.adaptadores.CampJogosArrayAdapter;
import com.ixravia.betmobile.adaptadores.CampeonatosArrayAdapter;
import com.ixravia.betmobile.adaptadores.EsportesArrayAdapter;
import com.ixravia.betmobile.entidades.BilheteItem;
import com.ixravia.betmobile.entidades.CampJogos;
import com.ixravia.betmobile.entidades.Campeonatos;
import com.ixravia.betmobile.entidades.Cliente;
import com.ixravia.betmobile.entidades.Config;
import com.ixravia.betmobile.util.WebService;
import com.ixravia.betmobile.util.constantes;
import com.ixravia.betmobile.util.funcoes;
import com.ixravia.betmobile.util.impressoraBluetooth;
import com.ixravia.betmobile.util.messageBox;
import com.ixravia.betmobile.util.variaveis;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements View.OnClickListener so both buttons and any other clicked view go through onClick;
 * views other than the two buttons are read only by their string tag.
 */
public class ActAovivo extends AppCompatActivity implements View.OnClickListener {

    DrawerLayout gaveta;

    EditText editCliente,editAposta;
    ListView listView1,listCamp;

    TextView txtCasa,txtEmp,txtFora,txt1X,txt12,txt2X,txtAmbos,txtNAmbos,txtMais25,txtMenos25,
            txtSaldo,txtNJogos,txtPremio,txtPesquisar;

    LinearLayout layCasa,layEmp,layFora,lay1X,lay12,lay2X,layAmbos,layNAmbos,
            layMais25,layMenos25,layMainPesq,layMainCamp, layMainCabecalho;

    private TextView txtMainData,txtMainTimeCasa,txtMainCasa,txtMainEmpate,txtMainFora;

    /**
     * Counts consecutive blank replies to PegarJogos. It is static, so the count is shared by
     * every instance of this activity.
     */
    static int tries = 0;
    LinearLayout getLayAmbos;
    /**
     * Holds the client name used in the last save, so btUltCli can put it back into editCliente;
     * it stays null until the first save in this instance.
     */
    String ultimoCli;
    Button btConfirmar, btUltCli;

    CampJogosArrayAdapter adpJogos;

    ArrayList<CampJogos> listaJogos = new ArrayList<>();
    Spinner spnEsportes;
    /**
     * Backs both the drawer list and the championship list. PegaDadosResposta clears it and calls
     * addItem once per parsed game; whether repeated championships collapse into one entry depends
     * on addItem.
     */
    CampeonatosArrayAdapter adpCamp = new CampeonatosArrayAdapter(this);
    EsportesArrayAdapter adpEsportes;
    int filtroCampId;
    private SearchableSpinner spnCliente;

    WebService wsMain;
    WebService wsAplic;
    WebService wsMain2;
    ProgressDialog progressDialog;
    /**
     * atualizando is set by the confirm button's handler and cleared at the end of
     * SalvaApostaResposta, so repeated taps on Confirmar send only one SalvarAposta request.
     */
    boolean atualizando,pesquisarAtualizacao;
    private ListView left_drawer;
    private Menu menu;

    EditText editTimeNome;
    private LocationListener localizador;
    /**
     * timerUpdate is created once and reused; only timerTask is cancelled and recreated across
     * pause and resume.
     */
    private Timer timerUpdate;
    /**
     * Stays true from the moment a PegarJogos request is sent until its callback runs, and while
     * the confirmation dialog or a save is in progress; the timer task skips its refresh while it
     * is set.
     */
    private boolean timerRodando;
    Timer timer;
    TimerTask timerTask;
    /**
     * Taken from the third field of the SalvarAposta reply; when true the reprint asks PegaBilhete
     * with intencao "4" instead of "0".
     */
    boolean ultPrebilhete;

    // Prints the ticket just saved, as ActBilhete's reprint does
    private final DialogInterface.OnClickListener listenerImprimirAposta = (dialog, which) -> {
        // Nothing is requested when no printer MAC is registered, so the user gets a toast instead
        // of a silent failure.
        if (!variaveis.imp.hasMac()) {
            messageBox.toast(this, "Impressora n\u00e3o conectada");
            return;
        }
        // Fetches the saved ticket by ultCodAposta, which SalvaApostaResposta sets just before
        // this listener can be reached; the callback hands the raw reply to
        // funcoes.imprimirBilhete.
        wsMain2 = new WebService("http://servico.example/", "PegaBilhete");
        wsMain2.addProperty("UsId", String.valueOf(variaveis.UsrId));
        wsMain2.addProperty("codBilhete", variaveis.ultCodAposta);
        wsMain2.addProperty("intencao", ultPrebilhete ? "4" : "0");
        wsMain2.setMetodoCallBack(() -> funcoes.imprimirBilhete(this, wsMain2.getResultado(), wsMain2));
        wsMain2.executar(this);
    };

    // itens do menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps the menu so it can be reached later.
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_act_bolao, menu);
        return true;
    }

   @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
  public boolean onOptionsItemSelected(MenuItem item) {
      int id = item.getItemId();

      // "Limpar" empties the ticket and inputs, and "Atualizar" forces a fetch. The forced fetch
      // still returns early if a previous request has not answered yet.
      if(id==R.id.item_menu_limpar) {
         limpar();
      }
      else if(id==R.id.item_menu_atualizar) {
          buscarDados();
      }

      return super.onOptionsItemSelected(item);
  }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the shared ticket so the next screen using variaveis.bilhete does not inherit
        // these picks. It then cancels both the task and the Timer so no background thread keeps
        // calling buscarDados.
        variaveis.bilhete.limpar();
        if (timerTask!=null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timerUpdate != null) {
            timerUpdate.cancel();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Setting timerTask to null is what lets buscarDados schedule a fresh task on resume. A
        // cancelled TimerTask cannot be scheduled again.
        if (timerTask!=null) {
            timerTask.cancel();
            timerTask = null;
        }

        // Dropping the games means the next reply rebuilds the list from scratch rather than
        // showing stale entries.
        listaJogos.clear();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (timerTask!=null) {
            timerTask.cancel();
            timerTask = null;
        }

        listaJogos.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();


        // onRestart and onResume both call buscarDados when returning from the background. While
        // the first request is still pending, the second call only reschedules the timer and then
        // returns at the timerRodando check.
        buscarDados();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        buscarDados();
    }

    /**
     * Ensures the periodic refresh is running, then sends one PegarJogos request unless another is
     * still waiting for its reply. The reply is handled by PegaDadosResposta, which is also what
     * clears timerRodando.
     */
    public void buscarDados() {

        // reagenda a atualizacao automatica caso a tarefa tenha sido cancelada
        if (timerTask==null) {
            // The first automatic refresh comes 10000 ms after scheduling, and later ones every
            // 10000 ms. The task itself only posts to the UI thread.
            if (timerUpdate==null)
                timerUpdate = new Timer();
            timerTask = new TimerTaskUpdateClass();
            timerUpdate.schedule(timerTask, 10000, 10000);
        }

        if (timerRodando) {
            Log.d("#bet","atualizacao em andamento");
            return;
        }

        // Set before the request is built, so a timer tick arriving in between cannot start a
        // second request.
        timerRodando = true;
        try {
            wsMain = new WebService("http://apostas.example/", "PegarJogos");
            wsMain.addProperty("UsId", String.valueOf(variaveis.UsrId));
            wsMain.addProperty("bolao", 2);

            wsMain.setMetodoCallBack(PegaDadosResposta);
            wsMain.executar(this);

        } catch (Exception ex) {
            messageBox.toast(this, ex.getMessage());
        }
    }


    /**
     * Parses the PegarJogos reply: records separated by ';' and fields by ','. Field 0 "9" ends
     * the session; otherwise fields 1–9 are ids, names, date and time, 10–19 are the ten rates and
     * 20 is the count of extra odds. Any exception, such as a record with fewer than 21 fields,
     * stops parsing and shows its message as a toast.
     */
    private final Runnable PegaDadosResposta = () -> {
        try {

            // Cleared first so that even if parsing below throws, the next timer tick can fetch
            // again.
            timerRodando = false;
            adpCamp.clear();

            testarOrientacao(getResources().getConfiguration().orientation);

            String resultado = wsMain.getResultado();

            // A blank reply keeps the previous games on screen up to five times in a row. For
            // example, after five blanks tries is 5 and the list stays; the sixth makes it 6 and
            // the list is cleared. Any non-blank reply resets the count and clears the list before
            // refilling it.
            if (resultado.trim().length() == 0) {
                tries++;
                if (tries > 5) {
                    listaJogos.clear(); //zera a lista de jogos
                }
            }
            else {
                tries = 0;
                //zera a lista de jogos
                listaJogos.clear();
            }


            if (!resultado.trim().isEmpty()) {
                String[] linhas = resultado.split(";");

                if (linhas.length > 0) {
                    CampJogos jogo;
                    Campeonatos camp;

                    for (int i = 0; i < linhas.length; i++) {
                        if (linhas[i].isEmpty())
                            continue;
                        String[] registro = linhas[i].split(",");

                        // Code "9" means the session was rejected: the login state and token are
                        // wiped and the activity closes with RESULT_CANCELED. The loop still goes
                        // on with the remaining records.
                        if (registro[0].equals("9")) {
                            messageBox.toast(this, registro[1]);
                            variaveis.Autenticou = false;
                            variaveis.usrToken = "";

                            setResult(RESULT_CANCELED);
                            finish();

                        }
                        else {

                            jogo = new CampJogos();

                            jogo.Camp_Id = funcoes.tentaParaInteger(registro[2]);
                            jogo.Campeonato = registro[3];
                            jogo.Camp_Jog_Id = funcoes.tentaParaInteger( registro[1]);
                            jogo.Dt_Ini = registro[4];
                            jogo.Hr_Ini = registro[5];
                            jogo.Casa_Time_Id = funcoes.tentaParaInteger(registro[6]);
                            jogo.Casa_Time = registro[7];
                            jogo.Visit_Time_Id = funcoes.tentaParaInteger(registro[8]);
                            jogo.Visit_Time = registro[9];

                            // These fixed ids are the Tipo_Odd values onClick uses: 1 Casa, 2
                            // Empate, 3 Fora, 4 1-2, 5 1X, 6 X2, 7 +2.5, 8 -2.5, 9 Ambas, 10
                            // NAmbas.
                            jogo.oddIDCasa = 1;jogo.oddIDEmp = 2;jogo.oddIDFora = 3;
                            jogo.oddID1X = 5;jogo.oddID12 = 4;jogo.oddID2X = 6;
                            jogo.oddIDMais25 = 7; jogo.oddIDMenos25 = 8;
                            jogo.oddIDAmbos = 9; jogo.oddIDNAmbos = 10;

                            jogo.Taxa_C = funcoes.tentaParaDouble(registro[10]);
                            jogo.Taxa_E = funcoes.tentaParaDouble(registro[11]);
                            jogo.Taxa_F = funcoes.tentaParaDouble(registro[12]);
                            jogo.Taxa_1X = funcoes.tentaParaDouble(registro[13]);
                            jogo.Taxa_12 = funcoes.tentaParaDouble(registro[14]);
                            jogo.Taxa_2X = funcoes.tentaParaDouble(registro[15]);
                            jogo.Taxa_Mais_2_5 = funcoes.tentaParaDouble(registro[16]);
                            jogo.Taxa_Menos_2_5 = funcoes.tentaParaDouble(registro[17]);
                            jogo.Taxa_Ambas = funcoes.tentaParaDouble(registro[18]);
                            jogo.Taxa_NAmbas = funcoes.tentaParaDouble(registro[19]);
                            jogo.Qtd_Odds = funcoes.tentaParaInteger(registro[20]);

                            // Marks the game as live, unlike games built by other screens that use
                            // CampJogos.
                            jogo.aovivo = true;

                            listaJogos.add(jogo);

                            camp = new Campeonatos();
                            camp.Camp_Id = jogo.Camp_Id;
                            camp.Campeonato = jogo.Campeonato;
                            adpCamp.addItem(camp);
                        }

                    }

                }
                // Only runs for a non-blank reply; it recomputes the ticket's game count and prize
                // from the current stake text.
                atualizaTela();
            }
            adpCamp.notifyDataSetChanged();

            txtSaldo.setText("  Saldo: " + funcoes.formatoMoeda(variaveis.SaldoAtual));

            // Runs even after a blank reply, so the retained listaJogos is redrawn or, after it is
            // cleared, replaced by the "Nenhum jogo encontrado." row.
            carregarListaJogos();

            mostrarPaineisPorOrientacao(getResources().getConfiguration().orientation);

            atualizaComponentes();

            atualizando = false;
        } catch (Exception ex) {
            messageBox.toast(ActAovivo.this, ex.getMessage());
        }
    };

    /**
     * Does nothing when Config.MaisApostas is non-zero. Otherwise the search and championship
     * panels are shown only in landscape.
     */
    private void mostrarPaineisPorOrientacao(int orientacao) {
        if (Config.MaisApostas != 0)
            return;
        if (orientacao == Configuration.ORIENTATION_LANDSCAPE ) {

            layMainPesq.setVisibility(View.VISIBLE);
            layMainCamp.setVisibility(View.VISIBLE);

        }
        else {
            layMainPesq.setVisibility(View.GONE);
            layMainCamp.setVisibility(View.GONE);
        }
    }

    private void atualizaComponentes() {
        try {

            // Labels and the extra odds columns are set only when a configuration has loaded
            // (Conf_Id > 0). The seven extra columns appear only when Config.orientacao, kept
            // current by testarOrientacao, is landscape.
            if(Config.Conf_Id>0) {
                txtCasa.setText("1");
                txtEmp.setText("X");
                txtFora.setText("2");

                if (Config.orientacao == Configuration.ORIENTATION_LANDSCAPE) {

                    txt1X.setText("1X");
                    txt12.setText("1-2");
                    txt2X.setText("X2");
                    txtAmbos.setText("A.M");
                    txtNAmbos.setText("A.N");
                    txtMais25.setText("+2.5");
                    txtMenos25.setText("-2.5");


                    lay1X.setVisibility(View.VISIBLE);
                    lay12.setVisibility(View.VISIBLE);
                    lay2X.setVisibility(View.VISIBLE);
                    layAmbos.setVisibility(View.VISIBLE);
                    layNAmbos.setVisibility(View.VISIBLE);
                    layMais25.setVisibility(View.VISIBLE);
                    layMenos25.setVisibility(View.VISIBLE);

                } else {

                    lay1X.setVisibility(View.GONE);
                    lay12.setVisibility(View.GONE);
                    lay2X.setVisibility(View.GONE);
                    layAmbos.setVisibility(View.GONE);
                    layNAmbos.setVisibility(View.GONE);
                    layMais25.setVisibility(View.GONE);
                    layMenos25.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            messageBox.toast(this, ex.getMessage());
        }
    }

    /**
     * Resets the inputs and the shared ticket, then sets the same adapter again so its rows redraw
     * without the earlier selections. Clearing editAposta also fires the watcher, which calls
     * atualizaTela. Any exception here is ignored.
     */
    public void limpar() {
        try {
            editCliente.setText("");
            editAposta.setText("");
            txtNJogos.setText("N. Jogos: 0");
            txtPremio.setText("Prêmio: 0");

            variaveis.bilhete.limpar();
            listView1.setAdapter(adpJogos);
        } catch (Exception ex) {
        }
    }

    /**
     * Builds a new adapter from listaJogos and inserts a header row whenever Camp_Id differs from
     * the previous game's. Headers therefore group games only if the server sends them ordered by
     * championship. Games in camps 5, 5, 7, 5 yield header 5, game, game, header 7, game, header
     * 5, game.
     */
    private void carregarListaJogos() {

        try {

            adpJogos = new CampJogosArrayAdapter(this);

            CampJogos jogo,jogo2;
            // Starting at 0 means the first game always gets a header, unless its Camp_Id is 0.
            int ultCamp = 0;

            for (CampJogos listaJogo : listaJogos) {
                jogo = listaJogo;

                if(ultCamp!=jogo.Camp_Id) {

                    jogo2 = new CampJogos();

                    jogo2.Camp_Id = jogo.Camp_Id;
                    jogo2.Campeonato = jogo.Campeonato;
                    adpJogos.addSectionHeaderItem(jogo2);

                    ultCamp = jogo.Camp_Id;
                }

                adpJogos.addItem(jogo);

            }

            // An empty list gets a single placeholder row, so the ListView never appears blank.
            if (adpJogos.getCount() == 0) {
                jogo = new CampJogos();
                jogo.Campeonato = "Nenhum jogo encontrado.";
                adpJogos.addItem(jogo);
            }

            listView1.setAdapter(adpJogos);
        } catch (Exception ex) {
            messageBox.toast(this, ex.getMessage());
        }
    }

    /**
     * Copies the typed stake into the ticket before reading nJogos and premioTotal, since the
     * prize depends on vlAposta. It is called on every keystroke in editAposta and after each
     * ticket change.
     */
    public void atualizaTela() {
        try {

            variaveis.bilhete.vlAposta = funcoes.tentaParaDouble(editAposta.getText().toString());

            txtNJogos.setText(getString(R.string.n_jogos, variaveis.bilhete.nJogos()));
            txtPremio.setText(getString(R.string.premio, funcoes.formatoMoeda(variaveis.bilhete.premioTotal())));

            // adpJogos is null until the first reply has been loaded.
            if(adpJogos!=null)
                adpJogos.notifyDataSetChanged();

        } catch (Exception ex) {
            messageBox.toast(this, ex.getMessage());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only records the new orientation. Panels and columns follow it the next time
        // PegaDadosResposta runs.
        super.onConfigurationChanged(newConfig);

        try {
            testarOrientacao(newConfig.orientation);
        } catch (Exception ex) {
        }
    }

    private void testarOrientacao(int orientacao) {
        // Config.orientacao is static, so the value is shared with the other screens that read it.
        Config.orientacao = orientacao;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls run in this order: empty the ticket, bind the views, create the printer, apply
        // compact sizes, then start the first fetch. Every view used by the callbacks must be
        // bound before buscarDados runs.
        setContentView(R.layout.act_main);

        variaveis.bilhete.limpar();

        setTitle(Config.Emp_Nome+" - Ao Vivo");

        listView1 = findViewById(R.id.listView1);
        listCamp = findViewById(R.id.lstCamp);
        left_drawer = findViewById(R.id.left_drawer);
        // The drawer and the championship panel share one adapter, so a single
        // notifyDataSetChanged refreshes both.
        listCamp.setAdapter(adpCamp);
        left_drawer.setAdapter(adpCamp);

        spnEsportes = findViewById(R.id.spnMainEsporte);

        btConfirmar = findViewById(R.id.btConfirmar);
        btConfirmar.setOnClickListener(this);
        btConfirmar.requestFocus();

        btUltCli = findViewById(R.id.btUltCli);
        btUltCli.setOnClickListener(this);

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        editAposta = findViewById(R.id.editAposta);
        editAposta.addTextChangedListener(editApostaWatcher());

        editCliente = findViewById(R.id.editCliente);
        editCliente.setOnFocusChangeListener(null);

        layCasa = findViewById(R.id.layMainCasa);
        layEmp = findViewById(R.id.layMainEmp);
        layFora = findViewById(R.id.layMainFora);

        lay1X = findViewById(R.id.layMain1X);
        lay12 = findViewById(R.id.layMain12);
        lay2X = findViewById(R.id.layMain2X);
        layAmbos = findViewById(R.id.layMainAS);
        layNAmbos = findViewById(R.id.layMainAN);
        layMais25 = findViewById(R.id.layMainMais25);
        layMenos25 = findViewById(R.id.layMainMenos25);
        // These four columns start hidden; atualizaComponentes later decides their visibility
        // together with the other extra columns.
        layAmbos.setVisibility(View.GONE);
        layNAmbos.setVisibility(View.GONE);
        layMais25.setVisibility(View.GONE);
        layMenos25.setVisibility(View.GONE);

        layMainPesq = findViewById(R.id.layMainPesq);
        layMainCabecalho = findViewById(R.id.layMainCabecalho);
        layMainCamp = findViewById(R.id.layMainCamp);

        txtCasa = findViewById(R.id.txtMainCasa);
        txtEmp = findViewById(R.id.txtMainEmp);
        txtFora = findViewById(R.id.txtMainFora);

        txt1X = findViewById(R.id.txtMain1X);
        txt12 = findViewById(R.id.txtMain12);
        txt2X = findViewById(R.id.txtMain2X);
        txtAmbos = findViewById(R.id.txtMainAS);
        txtNAmbos = findViewById(R.id.txtMainAN);
        txtMais25 = findViewById(R.id.txtMainMais25);
        txtMenos25 = findViewById(R.id.txtMainMenos25);


        txtSaldo = findViewById(R.id.txtSaldo);
        txtNJogos = findViewById(R.id.txtNJogos);
        txtPremio = findViewById(R.id.txtPremio);
        txtPesquisar = findViewById(R.id.txtPesquisar);

        txtMainData = findViewById(R.id.txtMainData);
        txtMainTimeCasa = findViewById(R.id.txtMainTimeCasa);

        gaveta = findViewById(R.id.drawer_layout);

        spnCliente = findViewById(R.id.spnCliente);
        // The searchable client spinner is hidden, and the plain text field is what the user sees
        // for the client name.
        spnCliente.setVisibility(View.GONE);
        editCliente.setVisibility(View.VISIBLE);


        // Impressora bluetooth
        variaveis.imp = new impressoraBluetooth(getApplicationContext());
        // A printer bound to the stored MAC replaces the default one; with an empty MAC, hasMac in
        // the print listener decides whether printing proceeds.
        if(!variaveis.macImpressora.isEmpty()) {
            messageBox.toast(this,"Registrando MAC "+variaveis.macImpressora);
            variaveis.imp = new impressoraBluetooth(getApplicationContext(),
                    variaveis.macImpressora);
        }

        layMainCamp.setVisibility(View.GONE);
        layMainPesq.setVisibility(View.GONE);

        // On phones, text and button sizes are reduced, and the buttons are set to wrap their
        // content so the bottom bar fits.
        if(variaveis.mobile) {
            editCliente.setTextSize(14);
            editAposta.setTextSize(14);

            btConfirmar.setTextSize(10);
            btUltCli.setTextSize(10);

            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            btConfirmar.setLayoutParams(lparams);
            btUltCli.setLayoutParams(lparams);

            txtSaldo.setTextSize(12);
            txtNJogos.setTextSize(12);
            txtPremio.setTextSize(12);
            txtMainData.setTextSize(12);
            txtMainTimeCasa.setTextSize(12);
        }

        buscarDados();
    }
    /**
     * Runs on the Timer's background thread, so it posts the refresh to the UI thread, where the
     * views and the flag are used. It skips the refresh while a fetch or a save is in progress.
     */
    class TimerTaskUpdateClass extends TimerTask {

        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!timerRodando) {
                        buscarDados();
                    }
                }
            });


        }
    }

    private TextWatcher editApostaWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputes the prize on every keystroke, so the prize figure follows the stake
                // as it is typed.
                atualizaTela();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    /**
     * The confirm button checks, in order: at least one game, client chosen, minimum and maximum
     * game count, stake above zero and within the min/max limits, prize cap, then the
     * stake-multiplier cap. Any failure shows an alert and returns. Any other view's tag selects
     * an odd.
     */
    @Override
    public void onClick(View view) {
        // Stays empty for btUltCli, so that button never reaches the odds handling below.
        // btConfirmar returns on every path before it.
        String tag="";

        try {
            if (view == btConfirmar) {

                if (variaveis.bilhete.nJogos() <= 0) {
                    messageBox.showAlert(this, "Nenhuma aposta realizada", "Escolha alguma cotação antes de prosseguir.");
                    return;
                }

                if (variaveis.cadClientes) {
                    Cliente c = (Cliente) spnCliente.getSelectedItem();

                    if (c.getId() == 0) {
                        messageBox.showAlert(this, "Cliente", "Selecione um Cliente");
                        return;
                    }
                }

                if (variaveis.bilhete.nJogos() < Config.N_Min_Jogos) {
                    messageBox.showAlert(this, "Qtd. de jogos insuficiente", "O número mínimo de jogos por aposta é de " + Config.N_Min_Jogos + ".");
                    return;
                }
                if (variaveis.bilhete.nJogos() <= Config.N_Max_Jogos) {

                    double vlAposta = funcoes.tentaParaDouble(editAposta.getText().toString());

                    variaveis.bilhete.vlAposta = vlAposta; // define o valor antes de confirmar

                    // validar valor
                    if (vlAposta <= 0) {
                        messageBox.showAlert(this, "Valor inválido", "Informe o valor da aposta.");
                        return;
                    }

                    if (vlAposta < Config.Vl_Min_Apost_Fut) {
                        messageBox.showAlert(this, "Valor insuficiente", "O valor mínimo de aposta deve ser de " + funcoes.formatoMoeda(Config.Vl_Min_Apost_Fut) + ".");
                        return;
                    }
                    if (vlAposta > (Config.Vl_Max_Apost_Fut)) {
                        messageBox.showAlert(this, "Valor acima do limite", "O valor máximo de aposta permitido é de " + funcoes.formatoMoeda(Config.Vl_Max_Apost_Fut) + ".");
                        return;
                    }
                    if (variaveis.bilhete.premioTotal() <= Config.Vl_Max_Premio_Fut) {
                        if (Config.Multiplic_Max_Premio > 0) {
                            // The prize may not exceed stake times the multiplier. For example,
                            // with a multiplier of 50 and a stake of 2, vlMultiplicado is 100, so
                            // a prize of 120 is refused while 100 passes.
                            double vlMultiplicado = Config.Multiplic_Max_Premio * vlAposta;

                            if (variaveis.bilhete.premioTotal() > vlMultiplicado) {
                                messageBox.showAlert(this, "Não permitido", "O valor do prêmio líquido para este valor de aposta não deve ultrapassar " + funcoes.formatoMoeda(vlMultiplicado));
                                return;
                            }
                        }

                        // Cleared before the new save so the print listener cannot pick up the
                        // code of an earlier bet.
                        variaveis.ultCodAposta = "";
                        ConfirmarAposta();
                        return;

                    }
                    else {
                        messageBox.showAlert(this, "Não permitido", "O valor do prêmio líquido não deve ultrapassar " + funcoes.formatoMoeda(Config.Vl_Max_Premio_Fut) + ".");
                        return;
                    }

                } else {
                    messageBox.showAlert(this, "Qtd. acima do limite", "O limite máximo de jogos por aposta é de " + Config.N_Max_Jogos + ".");
                    return;
                }

            } else if (view == btUltCli) {
                editCliente.setText(ultimoCli);
            } else {
                // Odds cells carry a tag "type;position". For example, "3;12" picks Fora on
                // adapter item 12, and that position counts the header rows too.
                tag = (String) view.getTag();
            }

            if(!tag.isEmpty()) {
                String[] array = tag.split(";");
                Log.d("#debug",tag);

                int Tipo_Odd = funcoes.tentaParaInteger(array[0]),
                        listPos = funcoes.tentaParaInteger(array[1]);

                String DescCampo="";
                double TaxaQ=0;

                // A tag with type 0 or a negative position selects nothing, but atualizaTela below
                // still runs.
                if (Tipo_Odd != 0 && listPos >= 0) {

                    CampJogos jogoEscolhido = adpJogos.getItem(listPos);

                    // odds adicionais
                    if (Tipo_Odd == constantes.TAG_MAIS) {
                        // The extra-odds screen opens only when the game has extra odds; the
                        // chosen odd comes back through onActivityResult under JAN_MAIS_APOSTAS.
                        if (jogoEscolhido.Qtd_Odds > 0) {
                            Intent itMais = new Intent(this, ActMaisApostas.class);
                            itMais.putExtra("desc_jogo", jogoEscolhido.toString());
                            itMais.putExtra("desc_datahora", jogoEscolhido.getDtHr());
                            itMais.putExtra("camp_jog_id", jogoEscolhido.Camp_Jog_Id);
                            itMais.putExtra("jogo_aovivo", true);
                            startActivityForResult(itMais, constantes.JAN_MAIS_APOSTAS);
                        }
                    } else if (Tipo_Odd == constantes.TAG_EXCLUIR) {// Odd Id para aovivo é -17
                        variaveis.bilhete.insert(jogoEscolhido, constantes.TAG_EXCLUIR, 1,"",0);
                        // On this path atualizaTela also runs a second time, after the branch.
                        atualizaTela();
                    } else {
                        // Each type from 1 to 10 maps to its label and to the matching rate parsed
                        // in PegaDadosResposta. Any other positive type leaves the label empty and
                        // the rate 0.
                        if (Tipo_Odd == 1) {
                            DescCampo = "Casa";
                            TaxaQ = jogoEscolhido.Taxa_C;
                        }
                        if (Tipo_Odd == 2) {
                            DescCampo = "Empate";
                            TaxaQ = jogoEscolhido.Taxa_E;
                        }
                        if (Tipo_Odd == 3) {
                            DescCampo = "Fora";
                            TaxaQ = jogoEscolhido.Taxa_F;
                        }
                        if (Tipo_Odd == 4) {
                            DescCampo = "1-2";
                            TaxaQ = jogoEscolhido.Taxa_12;
                        }
                        if (Tipo_Odd == 5) {
                            DescCampo = "1X";
                            TaxaQ = jogoEscolhido.Taxa_1X;
                        }
                        if (Tipo_Odd == 6) {
                            DescCampo = "X2";
                            TaxaQ = jogoEscolhido.Taxa_2X;
                        }
                        if (Tipo_Odd == 7) {
                            DescCampo = "+2.5";
                            TaxaQ = jogoEscolhido.Taxa_Mais_2_5;
                        }
                        if (Tipo_Odd == 8) {
                            DescCampo = "-2.5";
                            TaxaQ = jogoEscolhido.Taxa_Menos_2_5;
                        }

                        if (Tipo_Odd == 9) {
                            DescCampo = "Amb.M";
                            TaxaQ = jogoEscolhido.Taxa_Ambas;
                        }
                        if (Tipo_Odd == 10) {
                            DescCampo = "Amb.N";
                            TaxaQ = jogoEscolhido.Taxa_NAmbas;
                        }

                        // Positive types pass their own id both as the odd type and as the last
                        // argument. Other non-zero types go through the two-argument insert.
                        if (Tipo_Odd > 0)
                            variaveis.bilhete.insert(jogoEscolhido, Tipo_Odd, TaxaQ, DescCampo,Tipo_Odd);
                        else
                            variaveis.bilhete.insert(jogoEscolhido,Tipo_Odd);
                    }

                }

                atualizaTela();
            }
        } catch (Exception ex)     {
            ex.printStackTrace();
            messageBox.toast(this, ex.getMessage());
        }
    }

    /**
     * Shows a review of the ticket before sending. timerRodando is set so the auto-refresh does
     * not rebuild the list underneath the dialog. Voltar and the cancel listener release it; a
     * confirmed send is released by SalvaApostaResposta.
     */
    protected void ConfirmarAposta() {
        timerRodando = true;

        LayoutInflater inflater = getLayoutInflater();
        View content = inflater.inflate(R.layout.act_aposta, null);

        AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
        dialog.setTitle(getString(R.string.confirmar_bilhete));
        dialog.setView(content);

        TextView VLPremio = content.findViewById(R.id.txtActApostaVLPremio);
        TextView VlAposta = content.findViewById(R.id.txtActApostaVlAposta);
        TextView VlApostaT = content.findViewById(R.id.txtActApostaVlApostaT);
        TextView VlPremioT = content.findViewById(R.id.txtActApostaVLPremioT);
        ListView lstActAposta = content.findViewById(R.id.lstActAposta);
        TextView NJogos = content.findViewById(R.id.txtActApostaNJogos);
        TextView NJogosT = content.findViewById(R.id.txtActApostaNJogosT);


        // Labels are filled from the current ticket, whose vlAposta the confirm handler has just
        // set from the stake field.
        NJogos.setText(String.valueOf(variaveis.bilhete.nJogos()));

        VlAposta.setText(funcoes.formatoValor(variaveis.bilhete.vlAposta));
        VLPremio.setText(funcoes.formatoValor(variaveis.bilhete.premioTotal()));

        if(variaveis.mobile) {
            VLPremio.setTextSize(12);
            VlAposta.setTextSize(12);
            VlPremioT.setTextSize(12);
            VlApostaT.setTextSize(12);
            NJogos.setTextSize(12);
            NJogosT.setTextSize(12);
        }

        dialog.setPositiveButton(getString(R.string.confirmar), (dialog1, which) -> {
            // The atualizando check means repeated taps cannot open a second progress dialog or
            // send a duplicate save.
            if (atualizando == false) {
                atualizando = true;
                progressDialog = ProgressDialog.show(ActAovivo.this, getResources().getString(R.string.msg_efetuando_conexao), "Enviando dados...", true);
                salvarAposta();
            }
        });
        dialog.setNegativeButton(R.string.voltar,
                (dialog1, which) -> {
                    atualizaTela();
                    timerRodando = false;
                });

        dialog.setOnCancelListener(arg -> {
            atualizaTela();
            timerRodando = false;
        });

        BilheteItensArrayAdapter adpBilheteItens = new BilheteItensArrayAdapter(ActAovivo.this);
        adpBilheteItens.addItens(variaveis.bilhete.itens);
        // The adapter gets the prize TextView, and after show the dialog itself, so it can work
        // with both while the dialog is open.
        adpBilheteItens.setTotal(VLPremio);

        lstActAposta.setAdapter(adpBilheteItens);

        // Not cancelable, so the dialog closes only through its two buttons.
        dialog.setCancelable(false);

        AlertDialog dg = dialog.show();
        adpBilheteItens.setDialog(dg);

    }

    /**
     * Builds the SalvarAposta payload: a header "user|stake text|client|1|0;", then one record per
     * ticket item. Items with an odd id send "game|oddId|0;". The others send
     * "game|description|formatted rate|0;". For example, user 7, stake "10", game 55 with odd 1
     * gives "7|10|name|1|0;55|1|0;".
     */
    public void salvarAposta() {
        if (variaveis.Autenticou) {

            String cliente;

            // When clients are registered, the name comes from the selected Cliente; otherwise it
            // is whatever was typed, possibly empty.
            if (variaveis.cadClientes) {
                Cliente c = (Cliente) spnCliente.getSelectedItem();
                cliente = c.getNome();
            } else {
                cliente = editCliente.getText().toString();
            }
            // Remembered before sending, so btUltCli offers this name even if the save fails.
            ultimoCli = cliente;

            String dados = variaveis.UsrId + "|" + editAposta.getText().toString() + "|" + cliente + "|1|" + "0" + ";";

            for (BilheteItem item : variaveis.bilhete.itens) {

                if (item.Jog_Odd_Id > 0) {
                    dados += item.Camp_Jog_Id + "|" + item.Jog_Odd_Id + "|" + "0" + ";";
                } else {
                    dados += item.Camp_Jog_Id + "|" + item.Desc_Campo + "|" + funcoes.formatoMoeda(item.Taxa) + "|" + "0" + ";";
                }

            }

            wsAplic = new WebService("http://apostas.example/", "SalvarAposta");

            wsAplic.addProperty("UsId", variaveis.UsrId);

            wsAplic.addProperty("Dados", dados);

            wsAplic.setMetodoCallBack(SalvaApostaResposta);
            wsAplic.executar(this);


        }
    }

    /**
     * Reads the save reply. A blank reply means the connection failed, "9" ends the session, and
     * "1" carries the new code and the pre-ticket flag in fields 1 and 2. Any other first field is
     * shown as an alert using fields 1 and 2 as its title and message.
     */
    private final Runnable SalvaApostaResposta = () -> {
        String resultado = wsAplic.getResultado();

        if (resultado.isEmpty()) {
            messageBox.showAlert(this, "Erro", "A conexão falhou! Tente novamente.\nMotivo: " + wsAplic.getErrorString());
        } else {
            String[] arrayTmp = resultado.split(",");

            if (arrayTmp[0].equals("9")) {
                messageBox.toast(this, arrayTmp[1]);
                variaveis.Autenticou = false;

                setResult(RESULT_CANCELED);
                finish();
            } else {

                if (arrayTmp[0].equals("1")) {
                    variaveis.ultCodAposta = arrayTmp[1];

                    String isprebilhete = arrayTmp[2];
                    ultPrebilhete = isprebilhete.equals("1");

                    // Bilhete
                    LayoutInflater inflater = getLayoutInflater();
                    View content = inflater.inflate(R.layout.act_aposta, null);

                    AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
                    // Reuses the confirmation layout, turning the game-count row into a row that
                    // shows the saved code.
                    dialog.setTitle(isprebilhete.equals("1") ? "Pré-bilhete salvo com sucesso" : "Bilhete salvo com sucesso");
                    dialog.setView(content);

                    TextView txtActApostaNJogosT = content.findViewById(R.id.txtActApostaNJogosT);
                    txtActApostaNJogosT.setText("Código");

                    TextView VLPremio = content.findViewById(R.id.txtActApostaVLPremio);
                    TextView VlAposta = content.findViewById(R.id.txtActApostaVlAposta);
                    ListView lstActAposta = content.findViewById(R.id.lstActAposta);
                    TextView NJogos = content.findViewById(R.id.txtActApostaNJogos);

                    NJogos.setText(String.valueOf(variaveis.ultCodAposta));

                    // The stake and prize are copied into the dialog before limpar empties the
                    // ticket below, so the dialog keeps showing them.
                    VlAposta.setText(funcoes.formatoValor(variaveis.bilhete.vlAposta));
                    VLPremio.setText(funcoes.formatoValor(variaveis.bilhete.premioTotal()));


                    dialog.setNegativeButton("Compartilhar",
                            (dialog1, which) -> {
                                // A pre-ticket is sent through WhatsApp with its code for
                                // validation; a normal ticket goes through shareBilhete.
                                if (isprebilhete.equals("1")) {
                                    funcoes.enviarWhatsApp(this, "Pré bilhete para validação:\nCódigo: " + variaveis.ultCodAposta);
                                } else {
                                    funcoes.shareBilhete(variaveis.ultCodAposta, this);
                                }
                            });

                    dialog.setNeutralButton("Ok",
                            (dialog1, which) -> {
                            });

                    // The print listener reads ultCodAposta and ultPrebilhete, both set above from
                    // this reply.
                    dialog.setPositiveButton("Imprimir", listenerImprimirAposta);

                    lstActAposta.setVisibility(View.GONE);
                    dialog.setCancelable(false);
                    dialog.show();

                    // Limpar dados do bilhete
                    limpar();

                } else {
                    messageBox.showAlert(this, arrayTmp[1], arrayTmp[2]);
                }
            }
        }

        // Runs on every path, including the session-ended one. It closes the progress dialog
        // opened by the confirm button and lets refresh and submission resume.
        progressDialog.dismiss();
        atualizando = false;
        timerRodando = false;
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == constantes.JAN_MAIS_APOSTAS) && (resultCode == RESULT_OK)) {
            int CampJogId = data.getIntExtra("camp_jog_id", 0);
            long jogoOddId = data.getLongExtra("jogo_odd_id", 0);

            double jogoOddTaxa = data.getDoubleExtra("jogo_odd_tx", 0);
            String jogoOddDesc="";

            if (data.hasExtra("jogo_odd_desc")) {
                jogoOddDesc = data.getStringExtra("jogo_odd_desc");
            }

            if (CampJogId > 0 && jogoOddId > 0 && jogoOddTaxa > 0) {
                // The game is looked up by id in the current adapter rather than by list position,
                // since the list may have been rebuilt while the other screen was open.
                variaveis.bilhete.insert(adpJogos.getItemById(CampJogId), jogoOddId, jogoOddTaxa, jogoOddDesc,0);
                atualizaTela();
            }
        }
    }
}
