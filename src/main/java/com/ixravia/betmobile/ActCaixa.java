/*
 * Shows a cash summary of tickets for one user over a date range and a status filter. onCreate
 * wires the views and reads optional caller extras (user, dates, fixed status); when a user id is
 * given, it starts the query at once. Pressing search sends user id, dates and status to the
 * PegaCaixa web call, and PegaCaixaResposta parses the reply into Bilhetes rows, sums the totals
 * and fills the list. dataIni and dataFim are shared by the query, the date pickers and the date
 * text fields. Tapping a ticket opens ActBilhete, and any code that screen returns is handed back
 * to this activity's caller.
 */
package com.ixravia.betmobile;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixravia.betmobile.adaptadores.BilhetesArrayAdapter;
import com.ixravia.betmobile.entidades.Bilhetes;
import com.ixravia.betmobile.util.WebService;
import com.ixravia.betmobile.util.funcoes;
import com.ixravia.betmobile.util.messageBox;
import com.ixravia.betmobile.util.variaveis;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ActCaixa extends AppCompatActivity implements View.OnClickListener {
	ListView lstCaixa; TextView  txtNBilhetes,txtTotalBruto,txtTotalComissao,txtTotalLiq,txtNomeUser;
	TextView  txtCaixaStatus,  txtTotalPago,
	txtCaixaAte, txtCaixaDe, txtCaixaVlBruto, txtCaixaComissao,txtCaixaCli,txtCaixaCod,txtCaixaVLP,
	txtCaixaNjogos, txtCaixaQt, txtCaixaSta, txtCaixaVla, txtCaixaVlLiquido, txtCaixaVlpago;
	ArrayAdapter<String> adpStatus;
	/**
	 * Holds the text of the last tapped ticket view, which is sent to ActBilhete as cod_bilh.
	 */
	String codigoTemp="";
	int Usr_Id;  String Usr_Nome;
	BilhetesArrayAdapter adpBilhetes;;  EditText dtIni;  EditText dtFim;
	public static final String EXTRA_USR_NOME = "usr_nome";
	public static final String EXTRA_USR_ID = "usr_id";
	public static final String EXTRA_DT_INI = "dt_ini";
	public static final String EXTRA_DT_FIM = "dt_fim";
	public static final String EXTRA_STATUS = "status";
	Button btDtFim,btDtIni,btPesq; Spinner spnStatus; int statusAtual=0;
	/**
	 * dataIni and dataFim are the range sent to the query. The intent extras and the pickers write
	 * them, and the dtIni and dtFim text fields only mirror them.
	 */
	WebService wsCaixa;   ProgressDialog progressDialog; Date dataIni,dataFim;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_caixa);  dtIni = findViewById(R.id.dtIni);
		dtFim = findViewById(R.id.dtFim);  txtNBilhetes = findViewById(R.id.txtNBilhetes);
   	txtTotalBruto = findViewById(R.id.txtTotalBruto);  txtTotalComissao  = findViewById(R.id.txtTotalComissao);
		txtTotalPago = findViewById(R.id.txtTotalPago);  txtTotalLiq  = findViewById(R.id.txtTotalLiq);
		txtNomeUser = findViewById(R.id.txtActcaixaNomeUser);
		txtCaixaStatus = findViewById(R.id.txtCaixaStatus);
		btDtIni = findViewById(R.id.btDtIni);   btDtFim = findViewById(R.id.btDtFim);
		btPesq = findViewById(R.id.btPesq); btPesq.setOnClickListener(this); lstCaixa  = findViewById(R.id.lstCaixa);
		txtCaixaCli = findViewById(R.id.txtCaixaCli); txtCaixaCod = findViewById(R.id.txtCaixaCod);
		txtCaixaComissao = findViewById(R.id.txtCaixaComissao); txtCaixaNjogos = findViewById(R.id.txtCaixaNjogos);
		txtCaixaQt = findViewById(R.id.txtCaixaQt); txtCaixaSta = findViewById(R.id.txtCaixaSta);
		txtCaixaVla = findViewById(R.id.txtCaixaVla); txtCaixaVlBruto = findViewById(R.id.txtCaixaVlBruto);
		txtCaixaVlLiquido = findViewById(R.id.txtCaixaVlLiquido); txtCaixaVLP = findViewById(R.id.txtCaixaVLP);
		txtCaixaVlpago = findViewById(R.id.txtCaixaVlpago); txtCaixaDe = findViewById(R.id.txtCaixaDe);
 		txtCaixaAte = findViewById(R.id.txtCaixaAte);
	// On variaveis.mobile, headers, totals and buttons get 12sp text, the totals turn bold, the
	// buttons shrink to wrap_content and the spinner uses the mobile item layout. adpStatus is
	// created in both branches before items are added below.
	if (variaveis.mobile){
		dtFim.setTextSize(12);  dtIni.setTextSize(12);    txtCaixaCli.setTextSize(12);  txtCaixaCod.setTextSize(12);
		txtCaixaComissao.setTextSize(12);    txtCaixaNjogos.setTextSize(12);    txtCaixaQt.setTextSize(12);
		txtCaixaSta.setTextSize(12);    txtCaixaVla.setTextSize(12);    txtCaixaVlBruto.setTextSize(12);
		txtCaixaVlLiquido.setTextSize(12);    txtCaixaVLP.setTextSize(12);    txtCaixaVlpago.setTextSize(12);
		txtCaixaAte.setTextSize(12);   txtCaixaDe.setTextSize(12);      txtNBilhetes.setTextSize(12);
	    txtTotalBruto.setTextSize(12);          txtTotalComissao.setTextSize(12);      txtTotalLiq.setTextSize(12);
		txtTotalPago.setTextSize(12); txtNBilhetes.setTypeface(Typeface.DEFAULT_BOLD);
		txtTotalPago.setTypeface(Typeface.DEFAULT_BOLD); txtTotalLiq.setTypeface(Typeface.DEFAULT_BOLD);
		txtTotalComissao.setTypeface(Typeface.DEFAULT_BOLD);  txtTotalBruto.setTypeface(Typeface.DEFAULT_BOLD);
		txtNomeUser.setTextSize(12); 	txtCaixaStatus.setTextSize(12);
		btDtFim.setTextSize(12);      btDtIni.setTextSize(12);      btPesq.setTextSize(12);
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		btDtIni.setLayoutParams(lparams);    btDtFim.setLayoutParams(lparams);    btPesq.setLayoutParams(lparams);
		adpStatus = new ArrayAdapter<String>(this,R.layout.spinner_item_mobile);
	}
	else { adpStatus = new ArrayAdapter<String>(this,R.layout.spinner_item);  }
		Intent intent = getIntent();   if (intent.hasExtra(EXTRA_USR_NOME)) { Usr_Nome = intent.getStringExtra(EXTRA_USR_NOME); }
		// Entry order matters because position equals the status number, so
		// setSelection(statusAtual) picks the matching entry for statuses 0 to 3.
		adpStatus.add("Todos");        adpStatus.add("1 - Aberto");      adpStatus.add("2 - Perdeu");      adpStatus.add("3 - Ganhou");
		spnStatus = findViewById(R.id.spnStatus);         spnStatus.setAdapter(adpStatus);         spnStatus.setSelection(0);
		spnStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
				public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
					String txtStatus = adpStatus.getItem(position);   try{  statusAtual = Integer.parseInt(txtStatus.substring(0,2).trim()); } catch (Exception e) { statusAtual=0; }
				}
			    @Override public void onNothingSelected(AdapterView<?> parent) { }
		});

		// A caller that passes a user id gets its dates and optional fixed status applied, and the
		// search runs at once. Otherwise the user id comes from variaveis.UsrId and both ends of
		// the range default to today.
		if (intent.hasExtra(EXTRA_USR_ID)) {
			Usr_Id = intent.getIntExtra(EXTRA_USR_ID,0);
			if (intent.hasExtra(EXTRA_DT_INI)) {
				// Date extras are read as ddMMyyyy: characters 0-1 give the day, 2-3 the month and
				// 4-7 the year. The month is lowered by one because getDate takes the same
				// zero-based month the date picker hands it in SelecionaDataListenerIni.
				String txt = intent.getStringExtra(EXTRA_DT_INI);
				int year = funcoes.tentaParaInteger(txt.substring(4, 8));
				int monthOfYear = funcoes.tentaParaInteger(txt.substring(2, 4));
				dataIni = funcoes.getDate(year, monthOfYear - 1, funcoes.tentaParaInteger(txt.substring(0, 2)));
			}
			if (intent.hasExtra(EXTRA_DT_FIM)) {
				String txt = intent.getStringExtra(EXTRA_DT_FIM);
				int year         = funcoes.tentaParaInteger(txt.substring(4, 8));
				int monthOfYear = funcoes.tentaParaInteger(txt.substring(2, 4));
				dataFim          = funcoes.getDate(year, monthOfYear - 1, funcoes.tentaParaInteger(txt.substring(0, 2)));
			}
		   	// A status passed in from the caller is selected in the spinner, and the spinner is
		   	// locked so the filter stays fixed.
		   	if (intent.hasExtra(EXTRA_STATUS)) {  statusAtual = intent.getIntExtra(EXTRA_STATUS,0);   spnStatus.setSelection(statusAtual);   spnStatus.setEnabled(false);  }
			// The search runs here, before the date fields are filled below, using whatever
			// dataIni and dataFim the extras set.
			onClick(btPesq);  }
		else
		{	Usr_Id = variaveis.UsrId;   dataIni = funcoes.dataAtual();   dataFim  = funcoes.dataAtual();     }
		// Removing the key listener stops typing in the date fields, so their text can only change
		// through the pickers, together with dataIni and dataFim.
		dtIni.setKeyListener(null);       dtFim.setKeyListener(null);
		ExibeDataListener listener = new ExibeDataListener();
   	btDtIni.setOnClickListener(listener);   btDtFim.setOnClickListener(listener);
		txtNomeUser.setText(Usr_Id+" - "+Usr_Nome);
		dtIni.setText(funcoes.dateToString(dataIni));   dtFim.setText(funcoes.dateToString(dataFim));
	}


	@Override
	public void onClick(View v) {
		if (v == btPesq) {
			// The dialog opened here is dismissed at the end of PegaCaixaResposta, on both the
			// error path and the success path.
			progressDialog = ProgressDialog.show(this,getResources().getString(R.string.msg_efetuando_conexao),"Buscando dados",true);
			Format format = new SimpleDateFormat("yyyyMMdd");
			wsCaixa = new WebService("http://ws.example/","PegaCaixa");  wsCaixa.addProperty("UsId",String.valueOf(Usr_Id)); wsCaixa.addProperty("dtIni", format.format(dataIni));
			wsCaixa.addProperty("dtFim", format.format(dataFim)); wsCaixa.addProperty("statusAtual",String.valueOf(statusAtual));
			// PegaCaixaResposta is the callback for executar and reads the reply from wsCaixa, so
			// wsCaixa must keep this request until the callback runs.
			wsCaixa.setMetodoCallBack(PegaCaixaResposta);   wsCaixa.executar(this);
		}
   	else
		{
			// Any view other than btPesq is cast to TextView, and its text is taken as the ticket
			// code. Request code 99 ties the answer to onActivityResult.
			codigoTemp= ((TextView) v).getText().toString();
			Intent itBilhete = new Intent(this, ActBilhete.class);  itBilhete.putExtra("cod_bilh", codigoTemp);
			startActivityForResult(itBilhete, 99);
		}

	}

	private Runnable PegaCaixaResposta = new Runnable() {  public void run() {

		// A new adapter is built on every reply, but it is only set on the list on the success
		// path.
		adpBilhetes = new BilhetesArrayAdapter(ActCaixa.this); 	String resultado = wsCaixa.getResultado();
		// An empty result is treated as a failed connection, and the error text from wsCaixa is
		// shown. The list and the totals keep their previous contents.
		if (resultado.isEmpty()) {
			messageBox.showAlert(ActCaixa.this,"Erro", "A conexão falhou! Tente novamente\nMotivo: " + wsCaixa.getErrorString()); }
		else {
			 // Records are split by ";" and fields by ",". A record whose first field is "0" is
			 // skipped, and fields 1 to 9 fill code, client, game count, stake, prize, commission,
			 // status, computed status and paid amount.
			 String[] linhas = resultado.split(";");
			if (linhas.length > 0)  {
				for (int i = 0; i < linhas.length; i++) {
					if (!linhas[i].isEmpty()) {
						 String[] registro = linhas[i].split(",");
						if (!registro[0].equals("0")) {
							try {
								Bilhetes bilhete = new Bilhetes(ActCaixa.this);
								bilhete.codigoFormatado = registro[1];  bilhete.cliente = registro[2];
								bilhete.StoredNJogos = funcoes.tentaParaInteger(registro[3]);
								bilhete.vlAposta = funcoes.tentaParaDouble(registro[4]);   bilhete.StoredVlPremio = funcoes.tentaParaDouble(registro[5]);
								bilhete.StoredVlComissao = funcoes.tentaParaDouble(registro[6]);
								bilhete.status = funcoes.tentaParaInteger(registro[7]);
								bilhete.statusCalc = registro[8]; bilhete.StoredVlPago = funcoes.tentaParaDouble(registro[9]) ;
								adpBilhetes.addItem(bilhete);
							} catch (Exception e) { Log.e("#error", linhas[i]);
								e.printStackTrace();
							}
						}
					}
				}
				// Net is gross minus commission, paid, and payments, plus advances. For example, a
				// status 3 ticket with stake 10, commission 1 and paid 30, a status 9 entry of 5
				// and a status 8 entry of 2 give 10 - 1 - 30 - 5 + 2 = -24.
				double vlBruto = 0.0; double vlComissao =0.0;double vlPago =0.0; double vlPagamento=0.0; double vlAdiantamento = 0.0;
 				for (int i = 0; i < adpBilhetes.getCount(); i++) {
 					 // status 0, 7, 8 and 9 stay out of the gross total; 9 and 8 are summed as payment and advance
 					 if ((adpBilhetes.getItem(i).status==0) || (adpBilhetes.getItem(i).status==7) || (adpBilhetes.getItem(i).status==8) || (adpBilhetes.getItem(i).status==9))
					 { if (adpBilhetes.getItem(i).status==9) { vlPagamento = vlPagamento + adpBilhetes.getItem(i).vlAposta; }
						else if (adpBilhetes.getItem(i).status==8) { vlAdiantamento = vlAdiantamento + adpBilhetes.getItem(i).vlAposta; }
					}
					else { vlBruto += adpBilhetes.getItem(i).vlAposta;
						vlComissao += adpBilhetes.getItem(i).StoredVlComissao;
						// Only status 3 adds to the paid total; other statuses in this branch add
						// stake and commission only.
						if (adpBilhetes.getItem(i).status == 3)  { vlPago += adpBilhetes.getItem(i).StoredVlPago; }
					}
				}
				txtNBilhetes.setText(String.valueOf(adpBilhetes.getCount()));
				txtTotalBruto.setText(funcoes.formatoMoeda(vlBruto));  txtTotalComissao.setText(funcoes.formatoMoeda(vlComissao));
				txtTotalPago.setText(funcoes.formatoMoeda(vlPago)); txtTotalLiq.setText(funcoes.formatoMoeda(vlBruto-vlComissao-vlPago-vlPagamento+vlAdiantamento));
			}
			// With no rows, a placeholder row with the message as client and status 1 is shown,
			// and the totals are blanked. It is added after the totals, so the count shows empty
			// instead of 1.
			if (adpBilhetes.getCount() == 0) {
				Bilhetes bilhete = new Bilhetes(ActCaixa.this);
				bilhete.cliente = "Nenhum jogo encontrado.";  bilhete.status = 1;
				adpBilhetes.addItem(bilhete);
				txtNBilhetes.setText("");
				txtTotalBruto.setText("");  txtTotalComissao.setText("");
				txtTotalPago.setText("");   txtTotalLiq.setText("");
			}
			lstCaixa.setAdapter(adpBilhetes);
		}
		progressDialog.dismiss();	}
};
/**
 * Back returns RESULT_OK with an intent that carries no cod_bilh extra.
 */
@Override
public void onBackPressed() { Intent mIntent = new Intent();      setResult(RESULT_OK, mIntent);
	super.onBackPressed();   }


	/**
	 * Opens a date picker seeded with the current start or end date, and the matching listener
	 * writes the chosen date back. A view that is neither date button shows no dialog.
	 */
	private void exibeData(View v) { Calendar calendar = Calendar.getInstance();
	if (v == btDtIni) { calendar.setTime(dataIni); } else if (v == btDtFim) { calendar.setTime(dataFim); }
	int ano = calendar.get(Calendar.YEAR);
	int mes = calendar.get(Calendar.MONTH);
	int dia = calendar.get(Calendar.DAY_OF_MONTH);

	if (v == btDtIni)
		  new DatePickerDialog(this, new SelecionaDataListenerIni(),ano, mes, dia).show();
		else
		if (v == btDtFim)
		 new DatePickerDialog(this, new SelecionaDataListenerFim(), ano, mes, dia).show();
	}

   	/**
   	 * Opens the picker for the given button on click, or when the view gains focus.
   	 */
   	private class ExibeDataListener implements View.OnClickListener,	android.view.View.OnFocusChangeListener {
	@Override
	public void onClick(View v) { exibeData(v); }
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				exibeData(v); } }
	}
	/**
	 * Stores the picked start date and shows it. monthOfYear stays zero-based as the picker gives
	 * it, which is what getDate and dateToString receive.
	 */
	private class SelecionaDataListenerIni implements DatePickerDialog.OnDateSetListener {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
   		 String dt = funcoes.dateToString(year, monthOfYear, dayOfMonth);
			dataIni =  funcoes.getDate(year, monthOfYear, dayOfMonth);
			dtIni.setText(dt); }
	}
	/**
	 * Stores the picked end date and shows it, in the same way as the start date listener.
	 */
	private class SelecionaDataListenerFim implements DatePickerDialog.OnDateSetListener {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
							  int dayOfMonth) {
			String dt = funcoes.dateToString(year, monthOfYear, dayOfMonth);
   			dataFim =  funcoes.getDate(year, monthOfYear, dayOfMonth);
			dtFim.setText(dt);  }  }


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A non-empty code returned from the ticket screen is passed up to this activity's caller,
		// and this screen closes. An empty or missing code leaves it open.
		if (requestCode == 99) {
			String codigo = data.getStringExtra("cod_bilh");
			Log.d("onActivityResult", "codigo: " + codigo);
			if (codigo == null || codigo.isEmpty()) return;
			Intent itBilhete = new Intent();
			itBilhete.putExtra("cod_bilh", codigo);
			setResult(RESULT_OK, itBilhete);
			finish();
		}
	}


}
