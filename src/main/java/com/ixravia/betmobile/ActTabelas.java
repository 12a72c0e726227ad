/*
 * Loads the active championships from a web service into a spinner, lets the user pick a start and
 * end date, then fetches a list of games and prints it on a receipt printer, either as a table of
 * odds or as a list of scores. Control starts in onCreate, which calls atualizarCampeonatos, whose
 * callback preencherSpinner fills the spinner. A button press goes to onClick, which builds the
 * games request; its callback pegaDadosTabela parses the reply into adpJogos and picks
 * imprimirTabela or imprimirResult from the radio button. CampId, dataIni and dataFim are shared:
 * onClick and the date listeners write them, and both print methods read them. progressDialog is
 * opened before each request and closed in its callback.
 */
package com.ixravia.betmobile;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.ixravia.betmobile.adaptadores.CampJogosArrayAdapter;
import com.ixravia.betmobile.adaptadores.CampeonatosArrayAdapter;
import com.ixravia.betmobile.entidades.CampJogos;
import com.ixravia.betmobile.entidades.Campeonatos;
import com.ixravia.betmobile.entidades.Config;
import com.ixravia.betmobile.util.WebService;
import com.ixravia.betmobile.util.funcoes;
import com.ixravia.betmobile.util.messageBox;
import com.ixravia.betmobile.util.variaveis;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Handles both print buttons itself through onClick, telling them apart by comparing the clicked
 * view with the stored button fields.
 */
public class ActTabelas extends AppCompatActivity implements View.OnClickListener {

    /**
     * Only one dialog is held at a time; each request replaces it, and the matching callback
     * dismisses whichever dialog is current.
     */
    ProgressDialog progressDialog;
    Button btImpCamp;
    Button btImpData;
    Spinner spnCamp;
    RadioButton rbImpTab;
    RadioButton rbImpResult;
    /**
     * Each request builds a new WebService, and the callbacks read the reply through these fields,
     * so a second request started before the first callback runs would replace the object that
     * callback reads.
     */
    WebService wsJogos;
    WebService wsCamp;
    CampJogosArrayAdapter adpJogos;
    CampeonatosArrayAdapter adpCamp;
    EditText editDataIni;
    EditText editDataFim;
    /**
     * The start and end dates sent to the games request; the picker listeners keep dataIni no
     * later than dataFim.
     */
    Date dataIni;
    Date dataFim;
    /**
     * Set by onClick: the selected championship's id for the championship button, or 0 for the
     * date button. The print methods use it to choose between a championship header and a date
     * header.
     */
    int CampId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_tabelas);

        btImpCamp = findViewById(R.id.btImpCamp);
        btImpData  = findViewById(R.id.btImpData);
        btImpCamp.setOnClickListener(this);
        btImpData.setOnClickListener(this);
        rbImpTab = findViewById(R.id.rbImpTabela);
        rbImpResult  = findViewById(R.id.rbImpResult);

        // Both dates start as today, matching the text shown in the two fields just below.
        dataIni = funcoes.dataAtual();
        dataFim = funcoes.dataAtual();
        editDataIni  = findViewById(R.id.editDataIni);
        editDataIni.setOnClickListener(new ExibeDataListenerIni());
        // With no key listener the fields take no typed input, so a date can only come from the
        // picker opened by the click listener.
        editDataIni.setKeyListener(null);
        editDataIni.setText(funcoes.dataAtualStr());
        editDataFim  = findViewById(R.id.editDataFim2);
        editDataFim.setOnClickListener(new ExibeDataListenerFim());
        editDataFim.setKeyListener(null);
        editDataFim.setText(funcoes.dataAtualStr());

        spnCamp   = findViewById(R.id.spnCamp);
        atualizarCampeonatos();

    }

    /**
     * Shows a blocking progress dialog and starts the request for active championships, with
     * preencherSpinner as the callback that fills the spinner.
     */
    private void atualizarCampeonatos() {
        progressDialog = ProgressDialog.show(ActTabelas.this, getResources().getString(R.string.msg_efetuando_conexao), "Carregando campeonatos", true);
        wsCamp = new WebService("http://servicos.example/", "PegaCampAtivos");
        wsCamp.setMetodoCallBack(preencherSpinner);
        wsCamp.executar(ActTabelas.this);
    }

    /**
     * Parses the reply as records split by ';', each holding fields split by ','. Field 1 becomes
     * Camp_Id through tentaParaInteger and field 2 becomes the name. For example, "1,7,Serie
     * A;0,8,X" adds only the championship with id 7 named Serie A.
     */
    private final Runnable preencherSpinner = new Runnable() {
        public void run() {
            adpCamp = new CampeonatosArrayAdapter(ActTabelas.this);
            String resultado = wsCamp.getResultado();
            // An empty reply adds no records and falls through to the placeholder entry below.
            if (! resultado.isEmpty()) {
                String[] itens = resultado.split(";");
                if (itens.length > 0) {
                    for (int i=0; i < itens.length; i++ ) {
                        if (! itens[i].isEmpty()) {
                            String[] subitem = itens[i].split(",");
                            // A record whose first field is "0" is skipped, and so is one whose id
                            // field is "-1".
                            if (! subitem[0].equals("0")) {
                                if (! subitem[1].equals("-1")) {
                                    Campeonatos camp = new Campeonatos();
                                    camp.Camp_Id = funcoes.tentaParaInteger(subitem[1]);
                                    camp.Campeonato = subitem[2];
                                    adpCamp.addItem(camp);
                                }
                            }
                        }
                    }
                }
            }
            // Keeps the spinner from being empty. The placeholder sets only a name and no Camp_Id,
            // so a press of the championship button then depends on that default id.
            if (adpCamp.getCount() == 0) {
                Campeonatos camp = new Campeonatos();
                camp.Campeonato = "Nenhum campeonato encontrado";
                adpCamp.addItem(camp);
            }

            spnCamp.setAdapter(adpCamp);
            // The dialog opened in atualizarCampeonatos is closed only here, after the adapter has
            // been set.
            progressDialog.dismiss();
        }
    };

    @Override
    public void onClick(View v) {
        // The web service receives dates as year-month-day; this format is used for both dataIni
        // and dataFim.
        Format formato = new SimpleDateFormat("yyyy-MM-dd");

        if (v == btImpCamp) {
            // A null or non-Campeonatos selection throws here, and the catch turns that into id 0,
            // which the check below rejects with a toast.
            try {
                CampId = ((Campeonatos) spnCamp.getSelectedItem()).Camp_Id;
            } catch (Exception e) {
                CampId = 0;
            }
            if (CampId != 0) {
                progressDialog = ProgressDialog.show(ActTabelas.this, getResources().getString(R.string.msg_efetuando_conexao), "Aguarde a impressão", true);
                wsJogos = new WebService("http://servicos.example/", "PegarJogos2");
                wsJogos.addProperty("UsId", String.valueOf(variaveis.UsrId));
                wsJogos.addProperty("campId", String.valueOf(CampId));

                // In table mode the championship request sends "0" for both dates and
                // abertoFechado "0". In results mode it sends the chosen range with abertoFechado
                // "1".
                if (rbImpTab.isChecked()) {
                    wsJogos.addProperty("dataIni", "0");
                    wsJogos.addProperty("dataFim", "0");
                    wsJogos.addProperty("abertoFechado", "0");
                } else {
                    wsJogos.addProperty("dataIni", formato.format(dataIni));
                    wsJogos.addProperty("dataFim", formato.format(dataFim));
                    wsJogos.addProperty("abertoFechado", "1");
                }
                wsJogos.setMetodoCallBack(pegaDadosTabela);
                wsJogos.executar(ActTabelas.this);
            } else {
                messageBox.toast(this, "Campeonato inválido.");
            }
        } else if (v == btImpData) {
            // Zeroing CampId makes the print methods group games by championship name and print
            // dates in the header, instead of one championship's name.
            CampId = 0;
            progressDialog = ProgressDialog.show(ActTabelas.this, getResources().getString(R.string.msg_efetuando_conexao), "Aguarde a impressão", true);
            wsJogos = new WebService("http://servicos.example/", "PegarJogos2");
            wsJogos.addProperty("UsId", String.valueOf(variaveis.UsrId));
            wsJogos.addProperty("campId", "0");
            wsJogos.addProperty("dataIni", formato.format(dataIni));
            wsJogos.addProperty("dataFim", formato.format(dataFim));

            // The date button always sends the chosen range; only abertoFechado follows the radio
            // button.
            if (rbImpTab.isChecked()) {
                wsJogos.addProperty("abertoFechado", "0");
            } else {
                wsJogos.addProperty("abertoFechado", "1");
            }
            wsJogos.setMetodoCallBack(pegaDadosTabela);
            wsJogos.executar(ActTabelas.this);
        }

    }

    /**
     * Parses the games reply into a new adpJogos, then prints it in the mode chosen by the radio
     * button and closes the progress dialog. The fields are read by position: 1 is the game id, 2
     * and 3 the championship, 4 and 5 date and time, 6 to 9 the teams, 10 to 12 the three odds and
     * 13 and 14 the two scores.
     */
    private final Runnable pegaDadosTabela = new Runnable() {
        public void run() {
            adpJogos = new CampJogosArrayAdapter(ActTabelas.this);
            String resultado = wsJogos.getResultado();
            if (! resultado.isEmpty()) {
                String[] itens = resultado.split(";");
                if (itens.length > 0) {
                    for (int i = 0; i < itens.length; i++) {
                        if (!itens[i].isEmpty()) {
                            // The limit of -1 keeps trailing empty fields, so a record ending in
                            // two empty scores still has indexes 13 and 14.
                            String[] subitem = itens[i].split(",", -1);
                            if (!subitem[0].equals("0")) {
                                // Record 0 is dropped even when its first field is not "0", so a
                                // reply with a single record gives no games.
                                if (i != 0) { // ignora a primeira linha
                                    CampJogos jog = new CampJogos();
                                    jog.Camp_Id = funcoes.tentaParaInteger(subitem[2]);
                                    jog.Campeonato = subitem[3];
                                    jog.Camp_Jog_Id = funcoes.tentaParaInteger(subitem[1]);
                                    jog.Dt_Ini = subitem[4];
                                    jog.Hr_Ini = subitem[5];
                                    jog.Casa_Time_Id = funcoes.tentaParaInteger(subitem[6]);
                                    jog.Casa_Time = subitem[7];
                                    jog.Visit_Time_Id = funcoes.tentaParaInteger(subitem[8]);
                                    jog.Visit_Time = subitem[9];
                                    jog.Taxa_C = funcoes.tentaParaDouble(subitem[10]);
                                    jog.Taxa_E = funcoes.tentaParaDouble(subitem[11]);
                                    jog.Taxa_F = funcoes.tentaParaDouble(subitem[12]);
                                    jog.Placar_C_Str = subitem[13];
                                    jog.Placar_F_Str = subitem[14];
                                    adpJogos.addItem(jog);
                                }
                            }
                        }
                    }
                }
            }

            // With no games, nothing is sent to the printer and only a toast is shown.
            if (adpJogos.getCount() == 0) {
                messageBox.toast(ActTabelas.this, "Nenhum jogo encontrado.");
            } else {
                // Reads the radio button at the time the reply arrives, not when the button was
                // pressed, so changing it during the request changes the printout.
                if (rbImpTab.isChecked()) {
                    imprimirTabela();
                } else {
                    imprimirResult();
                }
            }

            // Reached on every path, including the empty-reply path, so the dialog opened in
            // onClick is always closed here.
            progressDialog.dismiss();
        }
    };

    /**
     * Builds the odds table as one string with printer escape codes and sends it in a single print
     * call. The layout depends on usaMiniImpressora (32 or 48 columns) and on which of the three
     * Config descriptions are non-empty.
     */
    public void imprimirTabela() {
        // Define o tipo da fonte
        String maior  = String.valueOf(new char[] { (char) 27, '!', '0' }); // Fonte maior
        String center = String.valueOf(new char[] { (char) 27, 'a', (char) 1 });
        String left   = String.valueOf(new char[] { (char) 27, 'a', (char) 0 });
        String normal = String.valueOf(new char[] { (char) 27, '!', (char) 0 });  // Normal (não negrito)
        String bold = String.valueOf(new char[] { (char) 27, '!', (char) 8 });  // Negrito
        char newLine = '\n';
        StringBuffer sb;
        final String linhaMini = "================================";
        final String linhaPadrao = "================================================";
        // maxCampos caps how many descriptions and odds go on one line in the layout used for the
        // mini printer.
        int columnsPerLine;
        int maxCampos;
        if (variaveis.usaMiniImpressora) {
            columnsPerLine = 32;
            maxCampos = 6;
        } else {
            columnsPerLine = 48;
            maxCampos = 9;
        }
        // verifica quantos campos serão mostrados
        int numCampos = 0;
        // Counts the non-empty descriptions, from 0 to 3.
        if (!Config.Desc_Casa.isEmpty()) {
            numCampos = 1;
        }
        if (!Config.Desc_Emp.isEmpty()) {
            numCampos++;
        }
        if (!Config.Desc_Fora.isEmpty()) {
            numCampos++;
        }
        // Forcing the count to 4 means the mini printer always takes the multi-line header branch
        // further down, while the standard printer, whose count is at most 3, always takes the
        // single-line branch.
        if (variaveis.usaMiniImpressora) {
            // se for usar mini e tiver menos de 4 campos, calcula com 4 campos
            if (numCampos <= 3) {
                numCampos = 4;
            }
        }
        double valorDouble;
        int maxChars;
        try {
            // This divides columns by the field count; on the mini printer that is 32 / 4 = 8, and
            // on the standard printer with three descriptions it is 48 / 3 = 16.
            valorDouble = (double) columnsPerLine / numCampos;
            maxChars = (int) Math.floor(valorDouble);
        } catch (Exception ex) {
            maxChars = 5;
        }

        sb = new StringBuffer();
        if (variaveis.usaMiniImpressora) {
            // a mini impressora tem o total de 32 caracteres
            sb.append(normal + linhaMini + newLine);
            sb.append(normal + center + maior + Config.Emp_Nome + newLine);
            if (!Config.Emp_Fone.isEmpty()) {
                sb.append(normal + center + "Fone: " + Config.Emp_Fone + newLine);
            }
            sb.append(normal + linhaMini + newLine);
        } else {
            // a impressora padrão tem o total de 48 caracteres
            sb.append(normal + linhaPadrao + newLine);
            sb.append(normal + center + maior + Config.Emp_Nome + newLine);
            if (!Config.Emp_Fone.isEmpty()) {
                sb.append(normal + center + "Fone: " + Config.Emp_Fone + newLine);
            }
            sb.append(normal + linhaPadrao + newLine);
        }
        // CampId is non-zero only after the championship button, so its name comes from the
        // spinner's current selection; a failed read leaves the name empty.
        if (CampId != 0) {
            String CampNome = "";
            try {
                CampNome = ((Campeonatos) spnCamp.getSelectedItem()).Campeonato;
            } catch (Exception ex) {
            }
            sb.append(normal + left + "CAMPEONATO...: " + CampNome + newLine);
        } else {
            sb.append(normal + left + "DATA.........: " + funcoes.dateToString(dataIni) + newLine);
        }

        // The bold code stays in effect until the next line starts with normal.
        sb.append(normal + "OPERADOR.....: " + bold + variaveis.UsrLogin + newLine);

        if (variaveis.usaMiniImpressora) {
            sb.append(normal + linhaMini + newLine);
            sb.append(normal + maior + center + "JOGOS" + newLine);
            sb.append(normal + linhaMini + newLine);
        } else {
            sb.append(normal + linhaPadrao + newLine);
            sb.append(normal + maior + center + "JOGOS" + newLine);
            sb.append(normal + linhaPadrao + newLine);
        }
        // Standard printer: the descriptions are all printed on one line, each followed by a
        // space, even when some are empty.
        if (numCampos <= 3) {
            sb.append(normal + left + "Hora  Jogo" + newLine +
                    Config.Desc_Casa + " " + Config.Desc_Emp + " " + Config.Desc_Fora + " " + newLine);
        } else {
            // Mini printer: only the non-empty descriptions are printed, in the order home, draw,
            // away, up to maxCampos of them.
            sb.append(normal + left + "Hora  Jogo" + newLine);
            String linha = "";
            // From here numCampos is reused as a counter of printed descriptions.
            numCampos = 0;
            if ((maxCampos > 0) && (!Config.Desc_Casa.isEmpty())) {
                linha = linha + Config.Desc_Casa + " ";
                numCampos = 1;
            }
            if ((numCampos < maxCampos) && (!Config.Desc_Emp.isEmpty())) {
                linha = linha + Config.Desc_Emp + " ";
                numCampos++;
            }
            if ((numCampos < maxCampos) && (!Config.Desc_Fora.isEmpty())) {
                linha = linha + Config.Desc_Fora;
                numCampos++;
            }
            sb.append(linha + newLine);
        }
        if (variaveis.usaMiniImpressora) {
            sb.append(normal + linhaMini + newLine);
        } else {
            sb.append(normal + linhaPadrao + newLine);
        }

        // A group header is printed whenever a game's date or championship id differs from the
        // previous game's. Equal values on consecutive games share one header, but a value that
        // comes back after a different one gets a second header.
        int campIdAtu = 0;
        String dataAtu = "";
        for (int i = 0; i < adpJogos.getCount(); i++) {
            CampJogos jog = adpJogos.getItem(i);
            if (CampId > 0) { // somente um campeonato será impresso
                if (! dataAtu.equals(jog.Dt_Ini) ) {
                    sb.append(normal + center + bold + jog.Dt_Ini + newLine);
                    dataAtu = jog.Dt_Ini;
                }
            } else { // ao imprimir mais de um campeonato, o nome dele também será impresso
                if (campIdAtu != jog.Camp_Id) {
                    sb.append(normal + center + bold + jog.Campeonato + newLine);
                    campIdAtu = jog.Camp_Id;
                }
            }
            // Each game takes the same layout as the header above: one line on the standard
            // printer, one column per non-empty description on the mini printer.
            if (!variaveis.usaMiniImpressora) {
                // The three odds are always printed together, centered, each formatted with
                // funcoes.formatoValor.
                sb.append(normal + left + jog.Hr_Ini + " " + jog.Casa_Time + " x " + jog.Visit_Time + newLine +
                      center +  funcoes.formatoValor(jog.Taxa_C) + " " + funcoes.formatoValor(jog.Taxa_E) + " " +
                      funcoes.formatoValor(jog.Taxa_F) + " " + newLine);
            } else {
                // An odd is printed only when its matching description is non-empty, so the odds
                // line up under the headings printed above.
                sb.append(normal + left + jog.Hr_Ini + " " + jog.Casa_Time + " x " + jog.Visit_Time + newLine);
                String linha = "";
                numCampos = 0;
                if ((maxCampos > 0) && (!Config.Desc_Casa.isEmpty())) {
                    linha = linha + funcoes.formatoValor(jog.Taxa_C) + " ";
                    numCampos = 1;
                }
                if ((numCampos < maxCampos) && (!Config.Desc_Emp.isEmpty())) {
                    linha = linha + funcoes.formatoValor(jog.Taxa_E) + " ";
                    numCampos++;
                }
                if ((numCampos < maxCampos) && (!Config.Desc_Fora.isEmpty())) {
                    linha = linha + funcoes.formatoValor(jog.Taxa_F);
                    numCampos++;
                }
                sb.append(linha + newLine);
            }
        }

        // imprime o rodape
        if (variaveis.usaMiniImpressora) {
            sb.append(newLine + linhaMini + newLine);
        } else {
            sb.append(newLine + linhaPadrao + newLine);
        }

        // An error from start or print shows a toast, and the finally block still runs.
        try {
            variaveis.imp.start();

            // The trailing blank lines come after the footer, at the end of the printed text.
            sb.append("\n\n\n");
            variaveis.imp.print(funcoes.deAccent(sb.toString()));
        } catch (Exception e) {
            messageBox.toast(this, "Erro na impressora: " + e.getMessage());
        } finally {
            // The printer connection is kept open across prints only when manterConectado is set.
            if (! variaveis.manterConectado) {
                variaveis.imp.stop();
            }
        }
    }

    /**
     * This writes results with brace tags ({reset}, {br}, {center}, {b}, {w}, {h}), which become
     * the escape codes that imprimirTabela sends before both go through the same imp.print.
     */
    public void imprimirResult() {
        // Builds the results printout with tags in place of escape codes. Each game prints time,
        // teams and the two score strings, and the date range appears in the header when no
        // championship was chosen.
        StringBuffer sb = new StringBuffer();
        if (variaveis.usaMiniImpressora) {
            // a mini impressora tem o total de 32 caracteres
            sb.append("{reset}================================{br}");
            sb.append("{reset}{center}{w}{h}" + Config.Emp_Nome + "{br}");
            if (!Config.Emp_Fone.isEmpty()) {
                sb.append("{reset}{center}Fone: {b}" + Config.Emp_Fone + "{br}");
            }
            sb.append("{reset}================================{br}");
        } else {
            // a impressora padrão tem o total de 48 caracteres
            sb.append("{reset}================================================{br}");
            sb.append("{reset}{center}{w}{h}" + Config.Emp_Nome + "{br}");
            if (!Config.Emp_Fone.isEmpty()) {
                sb.append("{reset}{center}Fone: {b}" + Config.Emp_Fone + "{br}");
            }
            sb.append("{reset}================================================{br}");
        }
        // Only a positive CampId gives the championship header; any other value prints the DE/ATE
        // lines from dataIni and dataFim.
        if (CampId > 0) {
            String CampNome = "";
            try {
                CampNome = ((Campeonatos) spnCamp.getSelectedItem()).Campeonato;
            } catch (Exception ex) {
            }
            sb.append("{reset}{left}CAMPEONATO...: {b}" + CampNome + "{br}");
        } else {
            sb.append("{reset}DE...........: {b}" + funcoes.dateToString(dataIni) + "{br}");
            sb.append("{reset}ATE..........: {b}" + funcoes.dateToString(dataFim) + "{br}");
        }
        sb.append("{reset}OPERADOR.....: {b}" + variaveis.UsrLogin + "{br}");
        if (variaveis.usaMiniImpressora) {
            sb.append("{reset}================================{br}");
            sb.append("{reset}{center}{w}JOGOS{br}");
            sb.append("{reset}================================{br}");
        } else {
            sb.append("{reset}================================================{br}");
            sb.append("{reset}{center}{w}JOGOS{br}");
            sb.append("{reset}================================================{br}");
        }
        sb.append("{reset}{left}Hora  Jogo                    {br}");
        if (variaveis.usaMiniImpressora) {
            sb.append("{reset}================================{br}");
        } else {
            sb.append("{reset}================================================{br}");
        }

        // Uses the same grouping as imprimirTabela: by date for one championship, and by
        // championship id when CampId is 0.
        int campIdAtu = 0;
        String dataAtu = "";
        for (int i = 0; i < adpJogos.getCount(); i++) {
            CampJogos jog = adpJogos.getItem(i);
            if (CampId > 0) { // somente um campeonato será impresso
                if (! dataAtu.equals(jog.Dt_Ini) ) {
                    sb.append( "{reset}{center}{b}" + jog.Dt_Ini + "{br}");
                    dataAtu = jog.Dt_Ini;
                }
            } else { // ao imprimir mais de um campeonato, o nome dele também será impresso
                if (campIdAtu != jog.Camp_Id) {
                    sb.append( "{reset}{center}{b}" + jog.Campeonato + "{br}");
                    campIdAtu = jog.Camp_Id;
                }
            }

            // The scores are printed as the raw strings from fields 13 and 14, which can be empty.
            sb.append( "{reset}{left}" + jog.Hr_Ini + " " + jog.Casa_Time + " (" + jog.Placar_C_Str + ") x  (" + jog.Placar_F_Str + ")" + jog.Visit_Time + " {br}");
        }

        if (variaveis.usaMiniImpressora) {
            sb.append("{reset}================================{br}");
        } else {
            sb.append("{reset}================================================{br}");
        }

        // When Config.Imp_Cod_Barra equals 1, nothing is printed, but start is still called and
        // stop still follows under the same rule as below.
        try {
            variaveis.imp.start();
            if( Config.Imp_Cod_Barra != 1 ){
               sb.append("\n\n\n");
               // The order of the replacements matters: "{w}{h}" must be replaced before "{w}", or
               // the lone "{w}" code would be inserted and leave "{h}" behind as text. All tags
               // are replaced before deAccent runs and the text is printed.
               variaveis.imp.print(funcoes.deAccent(sb.toString()
                       .replace("{reset}", String.valueOf(new char[] { (char) 27, '!', (char) 0 }))
                       .replace("{w}{h}", String.valueOf(new char[] { (char) 27, '!', '0' }))
                       .replace("{w}", String.valueOf(new char[] { (char) 27, '!', (char) 0x20 }))
                       .replace("{b}", String.valueOf(new char[] { (char) 27, '!', (char) 8 }))
                       .replace("{center}", String.valueOf(new char[] { (char) 27, 'a', (char) 1 }))
                       .replace("{left}", String.valueOf(new char[] { (char) 27, 'a', (char) 0 }))
                       .replace("{br}", "\n")));
            }
        } catch (Exception e) {
            messageBox.toast(this, "Erro na impressora: " + e.getMessage());
        } finally {
            // Matches imprimirTabela: the connection is closed unless manterConectado is set,
            // whether or not printing succeeded.
            if (! variaveis.manterConectado) {
                variaveis.imp.stop();
            }
        }
    }

    /**
     * Opens a date picker set to the current dataIni, with the selected date handled by
     * SelecionaDataListenerIni.
     */
    private void exibeDataIni(View view) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dataIni);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new SelecionaDataListenerIni(),
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * onCreate registers this only as the click listener for the start-date field.
     */
    private class ExibeDataListenerIni implements View.OnClickListener, View.OnFocusChangeListener {
        @Override
        public void onClick(View v) {
            exibeDataIni(v);
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus) {
                exibeDataIni(v);
            }
        }
    }

    /**
     * Stores the picked day as dataIni and shows it in the field. If the new start is later than
     * the end, the end is moved to the same date, so for example picking the 10th against an end
     * of the 5th sets both to the 10th.
     */
    private class SelecionaDataListenerIni implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String dt = funcoes.dateToString(year, monthOfYear, dayOfMonth);
            dataIni = funcoes.getDate(year, monthOfYear, dayOfMonth);
            editDataIni.setText(dt);
            if (dataIni.after(dataFim)) {
                dataFim = dataIni;
                editDataFim.setText(funcoes.dateToString(dataFim));
            }
        }
    }

    /**
     * Opens a date picker set to the current dataFim, with the selected date handled by
     * SelecionaDataListenerFim.
     */
    private void exibeDataFim(View view) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dataFim);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new SelecionaDataListenerFim(),
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    private class ExibeDataListenerFim implements View.OnClickListener, View.OnFocusChangeListener {
        @Override
        public void onClick(View v) {
            exibeDataFim(v);
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus) {
                exibeDataFim(v);
            }
        }
    }

    /**
     * Mirrors the start-date listener: it stores dataFim and, if the end is now earlier than the
     * start, moves the start back to it, so dataIni is never after dataFim.
     */
    private class SelecionaDataListenerFim implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String dt = funcoes.dateToString(year, monthOfYear, dayOfMonth);
            dataFim = funcoes.getDate(year, monthOfYear, dayOfMonth);
            editDataFim.setText(dt);
            if (dataFim.before(dataIni)) {
                dataIni = dataFim;
                editDataIni.setText(funcoes.dateToString(dataIni));
            }
        }

    }
}
