package com.ixravia.betmobile;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixravia.betmobile.adaptadores.BilheteItensArrayAdapter;
import com.ixravia.betmobile.entidades.BilheteItem;
import com.ixravia.betmobile.util.WebService;
import com.ixravia.betmobile.util.funcoes;
import com.ixravia.betmobile.util.messageBox;
import com.ixravia.betmobile.util.variaveis;

public class ActBilhete extends AppCompatActivity implements View.OnClickListener {

	// Código do bilhete passado como parâmetro
	public static final String EXTRA_COD_BILHETE = "cod_bilh";

	public static final String EXTRA_PRE = "is_pre";

	// Barra de progresso exibida durante processos
	ProgressDialog progressDialog;

	// Controles de texto diversos, preenchidos de acordo com o bilhete
	TextView txtBilheteCliente, txtBilheteData, txtBilheteNJogos, txtBilhetePremio, txtBilheteStatus, txtBilheteVlAposta,
	txtBilheteVlPago, txtBilheteCodigo, txtBilheteQtAcertos, txtCliente, txtNJogos,	txtVlAposta,
	txtVlPremio, txtData, txtStatus, txtQtdAcertos, txtVlPago, txtCodigo;
	private TextView txtBonificacao, txtVlBonificacao;

	// Botões diversos, ocultados de acordo com o bilhete
	Button btSolicCancel, btReimp, btPrebilhete, btWhats;
	private Button btCopiar;

	// Lista dos itens do bilhete
	ListView lstBilheteItens;

	// Identificação do bilhete passada por parâmetro e indicador de pré-bilhete
	String codBilhete = "";
	Boolean pre;

	// Adaptador dos itens do bilhete
	BilheteItensArrayAdapter adpBilheteItens;

	// Tarefas assíncronas
	WebService wsPegaBilhete;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.act_bilhete);

		// Recebe o extra como identificação do bilhete
		Intent it = this.getIntent();

		if( it.hasExtra(EXTRA_COD_BILHETE) ) {
			codBilhete = it.getStringExtra(EXTRA_COD_BILHETE);
		}

		// Recebe o extra indicando se o bilhete é pre-bilhete, caso contrario valor padrao eh false
		pre = it.getBooleanExtra(EXTRA_PRE, false);

		// Inicia a atividade
		if( !codBilhete.isEmpty() ) {
			txtCliente 			= 	findViewById(R.id.txtActBilheteCliente);
			txtNJogos 			= 	findViewById(R.id.txtActBilheteNJogos);
			txtVlAposta 		= 	findViewById(R.id.txtActBilheteVlAposta);
			txtVlPremio 		= 	findViewById(R.id.txtActBilheteVlPremio);
			txtData 			= 	findViewById(R.id.txtActBilheteData);
			txtStatus 			= 	findViewById(R.id.txtActBilheteStatus);
			txtQtdAcertos 		= 	findViewById(R.id.txtActBilheteQtdAcertos);
			txtVlPago 			= 	findViewById(R.id.txtActBilheteVlPago);
			txtCodigo 			= 	findViewById(R.id.txtActBilheteCodigo);
			txtBilheteCliente 	= 	findViewById(R.id.txtBilheteCliente);
			txtBilheteData 		= 	findViewById(R.id.txtBilheteData);
			txtBilheteNJogos 	= 	findViewById(R.id.txtBilheteNJogos);
			txtBilhetePremio	= 	findViewById(R.id.txtBilhetePremio);
			txtBilheteStatus 	= 	findViewById(R.id.txtBilheteStatus);
			txtBilheteVlAposta 	= 	findViewById(R.id.txtBilheteVlAposta);
			txtBonificacao 		= 	findViewById(R.id.txtBonificacao);
			txtBilheteVlPago 	= 	findViewById(R.id.txtBilheteVlPago);
			txtBilheteCodigo 	= 	findViewById(R.id.txtBilheteCodigo);
			txtBilheteQtAcertos = 	findViewById(R.id.txtBilheteQtAcertos);
			txtVlBonificacao 	= 	findViewById(R.id.txtActBonificacao);

			// Inicia uma janela informando ao usuário para aguardar a execucao da tarefa
			progressDialog = ProgressDialog.show(this, "Conectando...", "Recebendo dados...", true);

			// Define o WebService querendo receber o retorno de “PegaBilhete”
			wsPegaBilhete = new WebService ("http://servico.example/", "PegaBilhete");
			wsPegaBilhete.addProperty("UsId", String.valueOf(variaveis.UsrId));
			wsPegaBilhete.addProperty("codBilhete", codBilhete);

			// Se for prebilhete, entao solicita intencao para consulta prebilhete, caso contrario, solicita intencao para consulta bilhete
			if( pre )
				wsPegaBilhete.addProperty("intencao", "4");
			else
				wsPegaBilhete.addProperty("intencao", "0");

			// Método chamado após a execução do WebService
			wsPegaBilhete.setMetodoCallBack(PegaBilheteResposta);

			// Executa o WebService desta activity
			wsPegaBilhete.executar(this);

			// Listeners de clique dos botões
			btSolicCancel = findViewById(R.id.btActBilheteSolicCancel);
			btSolicCancel.setOnClickListener(this);
			btCopiar = 		findViewById(R.id.btActBilheteCopiar);
			btCopiar.setOnClickListener(this);
			btReimp = 		findViewById(R.id.btActBilheteReimp);
			btReimp.setOnClickListener(this);
			lstBilheteItens = findViewById(R.id.lstBilheteItens);
			btPrebilhete = 	findViewById(R.id.btActBilhetePrebilhete);
			btPrebilhete.setOnClickListener(this);
			btWhats = 		findViewById(R.id.btWhats);
			btWhats.setOnClickListener(this);

			// Para o usuário 25, oculta os botões de cancelamento e reimpressão
			if( variaveis.UsrId == 25 ) {
				Log.d("UID", "" + variaveis.UsrId);
				btSolicCancel.setVisibility(Button.GONE);
				btReimp.setVisibility(Button.GONE);
			}
		}
	}


	// Resposta da tarefa “PegaBilhete” do WebService
	class RespostaPegaBilhete implements Runnable {
		public void run() {

			// Responsavel por receber os itens do bilhete
			adpBilheteItens = new BilheteItensArrayAdapter(ActBilhete.this);

			// Recebe os dados do bilhete
			String bilhete = wsPegaBilhete.getResultado();

			// Separa as linhas por ponto e vírgula
			if( !bilhete.isEmpty() ) {
				String itens[] = bilhete.split(";");

				if( itens.length > 0 ) {

					// Campos separados por vírgula
					for( int i = 0; i < itens.length; i++ ) {

						if( !itens[i].isEmpty() ) {
							String campos[] = itens[i].split(",");

							if( !campos[0].equals("0") ) {

								// Cabecalho
								if( i == 0 ) {

									// Reducao do tamanho das letras para dispositivos moveis
									if( variaveis.mobile ) {

										txtData.setTextSize(12);
										txtCliente.setTextSize(12);
										txtNJogos.setTextSize(12);
										txtVlAposta.setTextSize(12);
										txtVlPremio.setTextSize(12);
										txtCodigo.setTextSize(12);
										txtQtdAcertos.setTextSize(12);
										txtVlPago.setTextSize(12);
										txtStatus.setTextSize(12);
										txtBilheteCliente.setTextSize(12);
										txtBilheteData.setTextSize(12);
										txtBilheteNJogos.setTextSize(12);
										txtBilhetePremio.setTextSize(12);
										txtBilheteStatus.setTextSize(12);
										txtBilheteVlAposta.setTextSize(12);
										txtBilheteQtAcertos.setTextSize(12);
										txtBilheteCodigo.setTextSize(12);
										txtBilheteVlPago.setTextSize(12);
										btSolicCancel.setTextSize(12);
										btReimp.setTextSize(12);
										btCopiar.setTextSize(12);
										btWhats.setTextSize(12);
										btPrebilhete.setTextSize(12);
										txtVlBonificacao.setTextSize(12);
										txtBonificacao.setTextSize(12);
									}

									txtData.setText( campos[1] );
									txtCliente.	setText( campos[2] );
									txtNJogos.	setText( campos[4] );
									txtVlAposta.setText( funcoes.formatoValor(funcoes.tentaParaDouble(campos[5])) );
									txtVlPremio.setText( funcoes.formatoValor(funcoes.tentaParaDouble(campos[6])) );
									txtCodigo.	setText( campos[7] );
									txtQtdAcertos.setText(campos[10]);

									// Texto especial para bonificacao
									if ( funcoes.tentaParaDouble(campos[15]) > 0 ) {
										double bonif = funcoes.tentaParaDouble(campos[15]);
										txtVlBonificacao.	setText( funcoes.formatoValor((funcoes.tentaParaDouble(campos[6])*bonif)/100) );
										txtVlPago.	setText( funcoes.formatoValor(funcoes.tentaParaDouble(campos[6])*(1-(bonif/100))) );
									}
									else {
										txtBonificacao.	setText( "" );
										txtVlBonificacao.	setText( "" );
										txtVlPago.	setText( "" );
										txtBilheteVlPago.	setText( "" );
									}

									txtStatus.setText(campos[13]);

									int situacao = funcoes.tentaParaInteger(campos[12]);

									// Torna os botões visiveis ou invisiveis conforme a situacao
									btSolicCancel.setVisibility(Button.VISIBLE);
									btReimp.setVisibility(Button.VISIBLE);

									// Se for prebilhete (pre ou situacao 4), torna invisiveis os botões necessarios
									if( pre || situacao == 4 ) {
										btSolicCancel.setVisibility(Button.GONE);
										btReimp.setVisibility(Button.GONE);
										btPrebilhete.setVisibility(Button.VISIBLE);
										btWhats.setVisibility(Button.GONE);
									}

									// Para o usuário 25, oculta os botões de cancelamento e reimpressão
									if( variaveis.UsrId == 25 ) {
										btSolicCancel.setVisibility(Button.GONE);
										btReimp.setVisibility(Button.GONE);
									}
								}
								else { // Linhas do bilhete armazenadas no adaptador

									BilheteItem item = new BilheteItem();

									item.Desc_Jogo = campos[1];
									item.Desc_Campo = campos[2];
									item.Taxa = funcoes.tentaParaDouble( campos[3] );
									item.DtHr = campos[4];
									item.SitCalc = campos[5];
									item.Placar = campos[6];
									item.Esporte = campos[8];

									adpBilheteItens.addItem(item);
								}
							}
							else {

								messageBox.showAlert(ActBilhete.this, "Prebilhete", campos[1]);

							}
						}
					}
				}
			}

			// Relaciona a lista ao adaptador da classe BilheteItensArrayAdapter
			lstBilheteItens.setAdapter(adpBilheteItens);

			// Fecha a janela de processamento
			progressDialog.dismiss();
		}
	}

	private final Runnable PegaBilheteResposta = new RespostaPegaBilhete();


	// Ação a ser executada no clique de algum botão
	@Override
	public void onClick(View v) {
		if( !codBilhete.isEmpty() ) { // verifica se foi recebido o parâmetro

			// Botão copiar bilhete
			if( v == btCopiar ) {
				messageBox.showConfirm(this, "Copiar Bilhete", "Deseja copiar o bilhete?", (dialog, which) -> {
					// Retorna para atividade anterior
					Intent returnIntent = new Intent();
					returnIntent.putExtra(EXTRA_COD_BILHETE, codBilhete);
					setResult(RESULT_OK, returnIntent);
					finish();
				});
			}
			// Botão solicitar cancelamento
			else if( v == btSolicCancel ) {
				// Pede confirmação para executar ação
				messageBox.showConfirm(this, "Solicita\u00e7\u00e3o de Cancelamento",
						"Tem certeza que deseja solicitar o cancelamento deste bilhete?", listenerSolicCancel);
			}
			// Botão de reimpressão
			else if( v == btReimp ) {

				// Verifica se a impressora está conectada
				if( variaveis.imp.hasMac() ) {
					// Pede confirmação para executar ação
					messageBox.showConfirm(this, "Reimpress\u00e3o", "Reimprimir agora?", listenerImprimir);

				}
				// Senão, mostra uma mensagem informando ao usuário
				else {
					messageBox.toast(this, "Impressora n\u00e3o conectada");
				}
			}
			// Botão prebilhete
			else if( v == btPrebilhete ) {
				// Pede confirmação para executar ação
				messageBox.showConfirm(this, "Solicita\u00e7\u00e3o de Bilhete", "Deseja ativar o pre-bilhete?", listenerPrebilhete);
			}
			// Botão whats
			else if(v == btWhats) {
				funcoes.shareBilhete(codBilhete, this);
			}
		}
	}

	// Define como deve ser a listener do alerta de cancelamento do bilhete
	private final DialogInterface.OnClickListener listenerSolicCancel = (dialog, which) -> {

		// Seta a janela de progresso
		progressDialog = ProgressDialog.show(ActBilhete.this,getResources().getString(R.string.msg_efetuando_conexao),"Enviando dados...",true);

		// Executa o WebService “SolicCancel”
		wsPegaBilhete = new WebService("http://servico.example/", "SolicCancel");
		wsPegaBilhete.addProperty("UsId", String.valueOf(variaveis.UsrId));
		wsPegaBilhete.addProperty("codBilhete", codBilhete);
		wsPegaBilhete.setMetodoCallBack(ActBilhete.this.SolicCancelResposta);
		wsPegaBilhete.executar(ActBilhete.this);

	};

	// Define como deve ser a listener do alerta de imprimir Bilhete
	private final DialogInterface.OnClickListener listenerImprimir = (dialog, which) -> {
		wsPegaBilhete = new WebService("http://servico.example/", "PegaBilhete");
		wsPegaBilhete.addProperty("UsId", String.valueOf(variaveis.UsrId));
		wsPegaBilhete.addProperty("codBilhete", codBilhete);
		wsPegaBilhete.addProperty("intencao", "0");
		wsPegaBilhete.setMetodoCallBack(ActBilhete.this.ImprimeBilheteResposta);
		wsPegaBilhete.executar(ActBilhete.this);
	};

	// Resposta do WS de cancelar bilhete
	private final Runnable SolicCancelResposta = () -> {
		// String a ser recebida do servidor
		String resposta;

		// Recebe resultado do servidor
		resposta = wsPegaBilhete.getResultado();

		// Se o que veio não estiver vazio, entao separa os campos
		if( !resposta.isEmpty() ) {
			String dados[] = resposta.split(",");

			// Se a situacao for 0, deve exibir a mensagem vinda como resposta
			if( dados[0].equals("0") ) {
				// Se algum erro aconteceu, deve exibir uma mensagem com o erro para o usuário
				messageBox.showAlert(ActBilhete.this,"Cancelamento", dados[1]);
			}
			// Senão, se foi tudo feito com sucesso, informa sucesso ao usuario
			else if( dados[0].equals("1") && dados[1].equals("ok") ) {
				// Informa sucesso
				messageBox.showAlert(ActBilhete.this,"Cancelamento", "Cancelamento efetuado com sucesso.");
			}
		}
		// Interrompe janela de atualização de dados
		progressDialog.dismiss();
	};

	// Define como deve ser a listener do alerta de ativar função pre-bilhete
	private final DialogInterface.OnClickListener listenerPrebilhete = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			// Pede uma janela de progresso durante o processo
			progressDialog = ProgressDialog.show(ActBilhete.this,getResources().getString(R.string.msg_efetuando_conexao),"Enviando dados...",true);

			// Executa a ativação do pre-bilhete
			wsPegaBilhete = new WebService("http://servico.example/","Prebilhete");
			wsPegaBilhete.addProperty("UsId", String.valueOf(variaveis.UsrId));
			wsPegaBilhete.addProperty("codBilhete", codBilhete);
			wsPegaBilhete.setMetodoCallBack(PrebilheteResposta);
			wsPegaBilhete.executar(ActBilhete.this);

		}
	};

	// Resposta do WS de prebilhete
	private final Runnable PrebilheteResposta = () -> {
		// String a ser recebida do servidor
		String resposta = wsPegaBilhete.getResultado();

		// Se o que veio não estiver vazio, entao separa os campos
		if( !resposta.isEmpty() ) {
			String dados[] = resposta.split(",");

			// Se a situacao for 0, deve exibir a mensagem vinda como resposta
			if (dados[0].equals("0")) {
				// Se algum erro aconteceu, deve exibir uma mensagem com o erro para o usuário
				messageBox.showAlert(ActBilhete.this, "Prebilhete", dados[1]);
			}
			// Senão, se foi tudo feito com sucesso, informa sucesso ao usuario
			else if (dados[0].equals("1") && dados[1].equals("ok")) {
				// Informa sucesso
				messageBox.showAlert(ActBilhete.this, "Prebilhete", "Bilhete efetuado com sucesso.");

				// Abre o bilhete gerado
				Intent itBilhete = new Intent(ActBilhete.this, ActBilhete.class);
				itBilhete.putExtra(EXTRA_COD_BILHETE, dados[2]);
				// Faz a activity ser executada
				startActivity(itBilhete);
			}
		}

		// Interrompe janela de atualização de dados
		progressDialog.dismiss();
	};

	// Resposta do WS de imprimir bilhete
	private final Runnable ImprimeBilheteResposta = () -> {
		String bilhete = wsPegaBilhete.getResultado();

		// Registra no log se conseguiu imprimir o bilhete
		if (funcoes.imprimirBilhete(ActBilhete.this, bilhete, wsPegaBilhete) ) {
			Log.d("status impressao", "ok");
		}
		else {
			Log.d("status impressao", "falhou");
		}
	};

	// Implementa função do botão voltar do celular
	@Override
	public void onBackPressed() {

		// Retorna para atividade anterior
		Intent mIntent = new Intent();
		setResult(RESULT_OK, mIntent);
		super.onBackPressed();
	}
}
