/*
 * Activity for a betting pool that fetches the games from a web service, groups them under
 * championship headers and records home, draw or away picks on the shared ticket in
 * variaveis.bilhete. onCreate binds the views, hides every market except the three results and
 * calls buscarDados, whose callback PegaDadosResposta parses the reply into listaJogos and a
 * championship adapter. carregarListaJogos then filters listaJogos by filtroCampId and the team
 * text into a fresh adpJogos. onClick reads the pick from the tapped view's tag and atualizaTela
 * redraws counts, prize and rows.
 */
package com.ixravia.betmobile;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ixravia.betmobile.adaptadores.CampJogosArrayAdapter;
import com.ixravia.betmobile.adaptadores.CampeonatosArrayAdapter;
import com.ixravia.betmobile.adaptadores.EsportesArrayAdapter;
import com.ixravia.betmobile.entidades.CampJogos;
import com.ixravia.betmobile.entidades.Campeonatos;
import com.ixravia.betmobile.entidades.Config;
import com.ixravia.betmobile.util.WebService;
import com.ixravia.betmobile.util.funcoes;
import com.ixravia.betmobile.util.messageBox;
import com.ixravia.betmobile.util.variaveis;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives clicks from btConfirmar, btUltCli and the pick views; a click on btConfirmar ends at
 * once without changing anything.
 */
public class ActBolao extends AppCompatActivity implements View.OnClickListener {

	ListView listView1, listCamp;
	ListView left_drawer;
	private Menu menu;
	private LinearLayout layMainCabecalho;
	LinearLayout layMainCamp;
	LinearLayout layMainPesq;
	EditText editCliente, editAposta;
	LinearLayout layCasa, layEmp, layFora, layAmbos;
	LinearLayout layAN, layAS, layMenos25, layMais25, lay12, lay1X, lay2X;
	Spinner spnEsportes;
	EditText editTimeNome;
	private TextView txtMainData;
	private TextView txtMainTimeCasa;
	private TextView txtMainCasa;
	private TextView txtMainEmpate;
	private TextView txtMainFora;
	TextView txtCasa, txtEmp, txtFora, txtAmbos;
	TextView txtCM1, txtCE, txtCF, txtFM1, txtFE, txtFM15, txtGM, txtDpl;
	TextView txtCM15;
	TextView txtMais25, txtMenos25;
	TextView txtSaldo, txtNJogos, txtPremio;

	DrawerLayout gaveta;
	private TextView txtPesquisar;
	/**
	 * Set back to false once a fetch reply has been processed without error.
	 */
	boolean atualizando;
	ProgressDialog progressDialog;

	boolean pesquisarAtualizacao;

	WebService wsMain, wsMain2, wsAplic;

	Button btConfirmar, btUltCli;

	CampJogosArrayAdapter adpJogos;

	CampeonatosArrayAdapter adpCamp;
	EsportesArrayAdapter adpEsportes;

	/**
	 * Full, unfiltered games from the last fetch; PegaDadosResposta clears and refills it, and
	 * carregarListaJogos only reads it.
	 */
	ArrayList<CampJogos> listaJogos = new ArrayList<>();

	Timer timer;
	TimerTask timerTask;
	String ultimoCli;

	// determina o id da liga a ser filtrada
	int filtroCampId;

	private LocationListener localizador;

	private DialogInterface.OnClickListener listenerImprimirAposta;

	/**
	 * The callback is registered before executar so the reply has a handler; the dialog opened
	 * here is dismissed only in PegaDadosResposta. The request sends the user id and bolao=1, and
	 * is called from onCreate and the refresh menu item.
	 */
	public void buscarDados() {

		try {

			progressDialog = ProgressDialog.show(this, "Aguarde",
					"Buscando jogos...");
			wsMain = new WebService("http://bolao-servidor.example/", "PegarJogos");
			wsMain.addProperty("UsId", String.valueOf(variaveis.UsrId));
			wsMain.addProperty("bolao", 1);
			wsMain.setMetodoCallBack(PegaDadosResposta);
			wsMain.executar(this);

		} catch (Exception ex) {
			messageBox.toast(this, ex.getMessage());
		}
	}

	/**
	 * When Config.MaisApostas is nonzero the panels keep whatever visibility they have; otherwise
	 * landscape shows the search and championship panels and portrait hides both.
	 */
	private void mostrarPaineisPorOrientacao(int tipo) {

		if(Config.MaisApostas != 0)
			return;

		if (tipo == Configuration.ORIENTATION_LANDSCAPE) {
			layMainPesq.setVisibility(View.VISIBLE);
			layMainCamp.setVisibility(View.VISIBLE);
		} else {
			layMainPesq.setVisibility(View.GONE);
			layMainCamp.setVisibility(View.GONE);
		}
	}

	/**
	 * Clears the inputs, resets the counters and the shared ticket, then sets the current adapter
	 * again so the rows are redrawn without selected picks.
	 */
	public void limpar() {

		try {

			editCliente.setText("");
			editAposta.setText("");
			txtNJogos.setText("N. Jogos: 0");
			txtPremio.setText("Prêmio: 0");

			variaveis.bilhete.limpar();
			listView1.setAdapter(adpJogos);

		} catch (Exception e) {

		}
	}

	/**
	 * Builds a new adapter on every call from listaJogos, so filtering never loses data and can be
	 * rerun freely.
	 */
	private void carregarListaJogos() {

		try {

			adpJogos = new CampJogosArrayAdapter(this);

			int ultCamp = 0;
			// Dt_Ini is matched with equals, so it must use this exact dd/MM/yy pattern;
			// Calendar.add rolls the last day of a month over to the first of the next.
			Format formatter = new SimpleDateFormat("dd/MM/yy");
			Calendar c = Calendar.getInstance();
			String strHj = formatter.format(c.getTime());
			c.add(Calendar.DATE, 1);
			String strAmanha = formatter.format(c.getTime());

			// The team text is ignored below three characters after trimming, e.g. "fl " becomes
			// "FL" of length 2 and every team passes.
			String txt = editTimeNome.getText().toString().toUpperCase().trim();
			if (txt.length() < 3) {
				txt = "";
			}

			for (CampJogos rs : listaJogos) {

				if (txt.isEmpty() == false) {

					// Matches a substring of either the home or the visiting team name, both
					// uppercased.
					if (rs.Casa_Time.toUpperCase().indexOf(txt) < 0
							&& rs.Visit_Time.toUpperCase().indexOf(txt) < 0) {
						continue;
					}
				}

				// Filter codes: 0 shows all games, a positive value shows one championship, -1
				// shows all, -2 today's games, -3 tomorrow's; any other negative value adds no
				// game.
				if (filtroCampId != 0) {

					if (filtroCampId > 0) {
						if (rs.Camp_Id == filtroCampId) {

							// A header is added whenever the championship differs from the
							// previous added row, so rows must arrive grouped by championship or
							// one championship gets several headers.
							if (ultCamp != rs.Camp_Id) {

								CampJogos cj = new CampJogos();
								cj.Camp_Id = rs.Camp_Id;
								cj.Campeonato = rs.Campeonato;
								adpJogos.addSectionHeaderItem(cj);
								ultCamp = rs.Camp_Id;
							}

							adpJogos.addItem(rs);

						} else {
							continue;
						}

					} else if (filtroCampId == -1) { // Todos Campeonatos

						if (ultCamp != rs.Camp_Id) {

							CampJogos cj = new CampJogos();
							cj.Camp_Id = rs.Camp_Id;
							cj.Campeonato = rs.Campeonato;
							adpJogos.addSectionHeaderItem(cj);
							ultCamp = rs.Camp_Id;
						}

						adpJogos.addItem(rs);

					} else if (filtroCampId == -2) { // Jogos de Hoje

						if (rs.Dt_Ini.equals(strHj)) {

							if (ultCamp != rs.Camp_Id) {

								CampJogos cj = new CampJogos();
								cj.Camp_Id = rs.Camp_Id;
								cj.Campeonato = rs.Campeonato;
								adpJogos.addSectionHeaderItem(cj);
								ultCamp = rs.Camp_Id;
							}

							adpJogos.addItem(rs);

						} else {
							continue;
						}

					} else if (filtroCampId == -3) { // Jogos de Amanhã

						if (rs.Dt_Ini.equals(strAmanha)) {

							if (ultCamp != rs.Camp_Id) {

								CampJogos cj = new CampJogos();
								cj.Camp_Id = rs.Camp_Id;
								cj.Campeonato = rs.Campeonato;
								adpJogos.addSectionHeaderItem(cj);
								ultCamp = rs.Camp_Id;
							}

							adpJogos.addItem(rs);

						} else {
							continue;
						}
					}

				} else {

					if (ultCamp != rs.Camp_Id) {

						CampJogos cj = new CampJogos();
						cj.Camp_Id = rs.Camp_Id;
						cj.Campeonato = rs.Campeonato;
						adpJogos.addSectionHeaderItem(cj);
						ultCamp = rs.Camp_Id;
					}

					adpJogos.addItem(rs);
				}
			}

			// When nothing matched, a single row carrying only the message text is shown instead
			// of an empty list.
			if (adpJogos.getCount() == 0) {
				CampJogos cj = new CampJogos();
				cj.Campeonato = "Nenhum jogo encontrado.";
				adpJogos.addItem(cj);
			}

			listView1.setAdapter(adpJogos);

		} catch (Exception ex) {
			messageBox.toast(this, ex.getMessage());
		}
	}

	/**
	 * Reads the stake from editAposta into the ticket before the count and prize are read, so the
	 * prize reflects the current input; notifyDataSetChanged redraws the picks on the rows.
	 */
	private void atualizaTela() {

		try {

			variaveis.bilhete.vlAposta = funcoes.tentaParaDouble(editAposta
					.getText().toString());
			txtNJogos.setText("N. Jogos: " + variaveis.bilhete.nJogos());
			txtPremio.setText("Prêmio: "
					+ funcoes.formatoMoeda(variaveis.bilhete.premioTotal()));

			if (adpJogos != null)
				adpJogos.notifyDataSetChanged();

		} catch (Exception ex) {
			messageBox.toast(this, ex.getMessage());
		}
	}

	// --------------------------------------------------------------------------------
	// Main
	// --------------------------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);

		setTitle("Bolão");

		// define layouts
		listView1 = findViewById(R.id.listView1);
		listCamp = findViewById(R.id.lstCamp);
		left_drawer = findViewById(R.id.left_drawer);
		spnEsportes = findViewById(R.id.spnMainEsporte);
		editTimeNome = findViewById(R.id.editTimeNome);

		// configra lista campeonatos
		listCamp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a championship stores its Camp_Id as the filter and rebuilds the game
				// list from the cached games without a new fetch.
				filtroCampId = adpCamp.getItem(position).Camp_Id;
				carregarListaJogos();
			}
		});

		// define botoes
		btConfirmar = findViewById(R.id.btConfirmar);
		btConfirmar.setOnClickListener(this);
		btConfirmar.requestFocus();

		btUltCli = findViewById(R.id.btUltCli);
		btUltCli.setOnClickListener(this);

		// Keeps the keyboard closed when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		editCliente = findViewById(R.id.editCliente);
		editAposta = findViewById(R.id.editAposta);
		editCliente.setOnFocusChangeListener(null);

		layCasa = findViewById(R.id.layMainCasa);
		layEmp = findViewById(R.id.layMainEmp);
		layFora = findViewById(R.id.layMainFora);
		layAmbos = findViewById(R.id.layMainMais);
		layMainPesq = findViewById(R.id.layMainPesq);
		layMainCabecalho = findViewById(R.id.layMainCabecalho);
		layMainCamp = findViewById(R.id.layMainCamp);


		txtMainCasa = findViewById(R.id.txtMainCasa);
		txtMainEmpate = findViewById(R.id.txtMainEmp);
		txtMainFora = findViewById(R.id.txtMainFora);

		// Remove Itens desnecessarios
		findViewById(R.id.layMain1X).setVisibility(View.GONE);
		findViewById(R.id.layMain12).setVisibility(View.GONE);
		findViewById(R.id.layMain2X).setVisibility(View.GONE);
		findViewById(R.id.layMainAS).setVisibility(View.GONE);
		findViewById(R.id.layMainAN).setVisibility(View.GONE);
		findViewById(R.id.layMainMais25).setVisibility(View.GONE);
		findViewById(R.id.layMainMenos25).setVisibility(View.GONE);
		findViewById(R.id.layMainMais).setVisibility(View.GONE);

		txtSaldo = findViewById(R.id.txtSaldo);
		txtNJogos = findViewById(R.id.txtNJogos);
		txtPremio = findViewById(R.id.txtPremio);
		txtPesquisar = findViewById(R.id.txtPesquisar);
		txtMainData = findViewById(R.id.txtMainData);
		txtMainTimeCasa = findViewById(R.id.txtMainTimeCasa);

		gaveta = findViewById(R.id.drawer_layout);

		View spnCliente = findViewById(R.id.spnCliente);
		spnCliente.setVisibility(View.GONE);
		layMainPesq.setVisibility(View.GONE);

		// modificacao para mobile
		// ----------------------------------------------------
		if (variaveis.mobile) {

			layMainCamp.setVisibility(View.GONE);

			// define tamanho textos
			editCliente.setTextSize(14);
			editAposta.setTextSize(14);

			btConfirmar.setTextSize(10);
			btUltCli.setTextSize(10);

			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			btConfirmar.setLayoutParams(lparams);
			btUltCli.setLayoutParams(lparams);

			txtSaldo.setTextSize(12);
			txtNJogos.setTextSize(12);
			txtPremio.setTextSize(12);

			txtMainData.setTextSize(12);
			txtMainTimeCasa.setTextSize(12);

			txtMainCasa.setTextSize(12);
			txtMainEmpate.setTextSize(12);
			txtMainFora.setTextSize(12);

		} // -------------------------------------------------------

		// Runs last because the reply callback writes to views bound above.
		buscarDados();
		// ----------- fim OnCreate --------------------------------
	}

	/**
	 * The view tag has the form "aposta;pos", e.g. "2;5" places a draw on adapter position 5;
	 * positions count section headers because they index adpJogos.
	 */
	@Override
	public void onClick(View v) {

		try {

			if (v == btConfirmar) {
				return;
			}

			String tmp = "";
			try {
				tmp = (String) v.getTag();
			} catch (Exception ce) {
			}

			if (tmp.isEmpty() == false) {

				String[] array = tmp.split(";");

				Log.d("#debug", tmp);

				int aposta = funcoes.tentaParaInteger(array[0]);
				int pos = funcoes.tentaParaInteger(array[1]);
				// Codes 1, 2 and 3 map to Casa, Empate and Fora and are added with a default stake
				// of 1.00; a negative code calls the two-argument insert to remove the game; code
				// 0 or a negative position adds nothing, though the screen is still refreshed.
				if (aposta != 0 && pos >= 0) {

					CampJogos objAtual = adpJogos.getItem(pos);
					String desc = "";
					if (aposta == 1)
						desc = "Casa";
					if (aposta == 2)
						desc = "Empate";
					if (aposta == 3)
						desc = "Fora";
					if (aposta > 0) {
						// add com valor padrao aposta
						variaveis.bilhete.insert(objAtual, aposta, 1.00, desc, aposta);
					} else {
						// remove o jogo
						variaveis.bilhete.insert(objAtual, aposta);
					}
				}

				atualizaTela();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_act_bolao, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Clear empties the ticket, refresh refetches the games; the superclass result is returned in
	 * every case.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.item_menu_limpar) {

			limpar();

		} else if (id == R.id.item_menu_atualizar) {

			buscarDados();
		}

		return super.onOptionsItemSelected(item);
	}

	// *****************************************************************************************
	// Classes Auxiliares
	// *****************************************************************************************

	private Runnable PegaDadosResposta = new Runnable() {
		// The reply is a list of records split by ';' with fields split by ','; field 0 is a code,
		// 1 the game id, 2 and 3 the championship id and name, 4 and 5 date and time, 6 to 9 the
		// home and visiting team ids and names.
		public void run() {

			try {

				// Clearing before parsing means an empty reply leaves no games listed.
				listaJogos.clear();
				adpCamp =  new CampeonatosArrayAdapter(ActBolao.this);

				String resultado = wsMain.getResultado();

				if (resultado.isEmpty() == false) {

					String[] temp = resultado.split(";");

					if (temp.length > 0) {

						for (int x = 0; x < temp.length; x++) {

							if (temp[x].isEmpty() == false) {

								// lê resultado
								String[] array = temp[x].split(",");

								// A record with code 9 carries a message in field 1;
								// authentication is dropped and the activity closes with
								// RESULT_CANCELED.
								if (array[0].equals("9")) {

									messageBox.toast(ActBolao.this, array[1]);
									variaveis.Autenticou = false;
									variaveis.usrToken = "";
									setResult(RESULT_CANCELED);
									finish();

								} else {

									Log.d("sizelen", "linha:" + x + " tamanho:" + array.length + " jogo:" + array[7] + "x" + array[9]);

									CampJogos rs = new CampJogos();
									rs.Camp_Id = funcoes
											.tentaParaInteger(array[2]);
									rs.Campeonato = array[3];
									rs.Camp_Jog_Id = funcoes
											.tentaParaInteger(array[1]);
									rs.Dt_Ini = array[4];
									rs.Hr_Ini = array[5];
									rs.Casa_Time_Id = funcoes
											.tentaParaInteger(array[6]);
									rs.Casa_Time = array[7];
									rs.Visit_Time_Id = funcoes
											.tentaParaInteger(array[8]);
									rs.Visit_Time = array[9];

									// variaveis exclusivas bolao
									// -----------------------------------------------
									rs.bolao = true;
									// -------------------------------------------------------------------------------------

									listaJogos.add(rs);

									Campeonatos c = new Campeonatos();
									c.Camp_Id = rs.Camp_Id;
									c.Campeonato = rs.Campeonato;
									// One championship entry is added per game row; any merging of
									// repeated championships is left to the adapter.
									adpCamp.addItem(c);

								}
							}
						}
					}

					// Runs only for a non-empty reply, after all games are parsed.
					atualizaTela();
				}

				txtSaldo.setText("  Saldo: "
						+ funcoes.formatoMoeda(variaveis.SaldoAtual));

				// Both lists share the same adapter instance.
				listCamp.setAdapter(adpCamp);
				left_drawer.setAdapter(adpCamp);

				// Rebuilds with the current filtroCampId, which survives refreshes, before the
				// dialog is dismissed.
				carregarListaJogos();
				mostrarPaineisPorOrientacao(getResources().getConfiguration().orientation);
				progressDialog.dismiss();
				atualizando = false;
				messageBox.toast(ActBolao.this, "Lista de jogos atualizada.");

			} catch (Exception ex) {
				// The dialog is dismissed here too so it does not stay open after a parse error.
				progressDialog.dismiss();
				messageBox.toast(ActBolao.this, ex.getMessage());
			}
		}
	};

	private Runnable PegaBilheteResposta;
	private Runnable SalvaApostaResposta;
	private Runnable preencherSpinner;
	private Runnable UpdateResposta;
}
