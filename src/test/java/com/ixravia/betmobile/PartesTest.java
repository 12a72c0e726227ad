/*
 * Calls helpers and adapters directly on a bare ActLogin, which serves only as a context. It
 * checks the APK download and install intent, the JSON and multipart bodies HttpPost sends, URL
 * validation, and the rows adapters produce, including when a row view is recycled for another
 * item.
 */
package com.ixravia.betmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ixravia.betmobile.adaptadores.ApuracaoArrayAdapter;
import com.ixravia.betmobile.adaptadores.BilheteItensArrayAdapter;
import com.ixravia.betmobile.adaptadores.DlgSalvarApostaArrayAdapter;
import com.ixravia.betmobile.adaptadores.MaisApostasArrayAdapter;
import com.ixravia.betmobile.entidades.Apuracao;
import com.ixravia.betmobile.entidades.BilheteItem;
import com.ixravia.betmobile.entidades.DlgSalvarAposta;
import com.ixravia.betmobile.entidades.JogoOdds;
import com.ixravia.betmobile.util.funcoes;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Parts offered to callers: downloadApk, HttpPost, isInvalidUrl and the adapters. */
public class PartesTest extends Apoio {

    @Test
    public void baixaAAtualizacaoEAbreOInstalador() {
        ActLogin tela = construir(ActLogin.class, null);
        funcoes.downloadApk("http://m.apphost.example/app.apk", tela);
        DownloadManager downloads = (DownloadManager) tela.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download request is queued with the given URL.
        assertEquals("http://m.apphost.example/app.apk", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

        // Android hands a receiver the context that registered it; Robolectric hands its base
        Intent concluido = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The first receiver registered for download completion is invoked directly, with the
        // activity as its context.
        shadowOf(tela.getApplication()).getReceiversForIntent(concluido).get(0).onReceive(tela, concluido);
        Intent instalar = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, instalar.getAction());
        assertEquals("com.ixravia.betmobile.whitelabel.debug.provider", instalar.getData().getAuthority());
        // Completion opens the installer with a VIEW intent on a file-provider URI and finishes
        // the activity.
        assertTrue(tela.isFinishing());
    }

    @Test
    public void httpPostEnviaJsonEMultipartERespondeNaTela() throws Exception {
        ActLogin tela = construir(ActLogin.class, null);
        // The callbacks write into an array because a captured local must be effectively final.
        String[] respostas = new String[2];
        HttpPost json = new HttpPost(tela, "http://admin.apphost.example/android/error") {
            @Override
            public void onRequestOutput(String response, int code) {
                respostas[0] = code + " " + response.trim() + " " + (Looper.myLooper() == Looper.getMainLooper());
            }
        };
        json.addJson("{\"teste\":1}");
        json.send();
        esperar(() -> respostas[0] != null);
        // "true" shows that `onRequestOutput` ran on the main looper. The service records the JSON
        // body exactly as sent.
        assertEquals("200 ok true", respostas[0]);
        assertEquals("{\"teste\":1}", servico.erros.get(0));

        File arquivo = File.createTempFile("relato", ".txt");
        Files.writeString(arquivo.toPath(), "conteudo do arquivo");
        HttpPost partes = new HttpPost(tela, "http://admin.apphost.example/android/upgrade") {
            @Override
            public void onRequestOutput(String response, int code) {
                respostas[1] = code + " " + response.trim();
            }
        };
        partes.addField("nome", "S\u00e3o Paulo");
        partes.addFile("arquivo", arquivo);
        partes.send();
        esperar(() -> respostas[1] != null);
        assertEquals("200 ok", respostas[1]);
        String corpo = servico.upgrades.get(0);
        // The text field is sent with a UTF-8 content type, CRLF line breaks, and the accented
        // value intact.
        assertTrue(corpo.contains("name=\"nome\"\r\nContent-Type:text/plain; charset=utf-8\r\n\r\nS\u00e3o Paulo\r\n"));
        // The file part carries the temp file's name and its contents.
        assertTrue(corpo.contains("filename=\"" + arquivo.getName() + "\"\r\n\r\nconteudo do arquivo\r\n"));
    }

    @Test
    public void linhasDaApuracaoEDoSalvarAposta() {
        ActLogin tela = construir(ActLogin.class, null);
        ApuracaoArrayAdapter apuracao = new ApuracaoArrayAdapter(tela);
        Apuracao supervisor = new Apuracao();
        supervisor.Supervisor_Nome = "Carlos";
        supervisor.Vl_Aposta = 100;
        supervisor.Vl_Pago = 40;
        supervisor.Vl_Comissao_User = 10;
        supervisor.Vl_Comissao_Superv = 5;
        apuracao.addSectionHeaderItem(supervisor);
        Apuracao cambista = new Apuracao();
        cambista.Us_Cad = 12;
        cambista.Login = "joao";
        cambista.Qtd_Apostas = 3;
        cambista.Vl_Aposta = 50;
        cambista.Vl_Comissao_User = 5;
        apuracao.addItem(cambista);

        View linha = apuracao.getView(0, null, null);
        assertEquals("Supervisor: ", texto(linha, R.id.txtApurCod));
        assertEquals("Carlos", texto(linha, R.id.txtApurCambista));
        // For the supervisor header: 100 bet − 40 paid − 10 user commission = 50.00, then − 5
        // supervisor commission = 45.00.
        assertEquals("50.00", texto(linha, R.id.txtApurVlLiqCamb));
        assertEquals("45.00", texto(linha, R.id.txtApurVlLiq));
        linha = apuracao.getView(1, null, null);
        assertEquals("12", texto(linha, R.id.txtApurCod));
        assertEquals("joao", texto(linha, R.id.txtApurCambista));
        assertEquals("3", texto(linha, R.id.txtApurQtdBilhetes));
        // For the seller row: 50 − 5 commission = 45.00 with nothing paid. The tag joins `Us_Cad`
        // and `Login` with ";".
        assertEquals("45.00", texto(linha, R.id.txtApurVlLiq));
        assertEquals("12;joao", linha.findViewById(R.id.txtApurCambista).getTag());

        DlgSalvarApostaArrayAdapter salvar = new DlgSalvarApostaArrayAdapter(tela);
        salvar.addItem(new DlgSalvarAposta("Flamengo x Palmeiras", "Casa", "2.10"));
        salvar.addItem(new DlgSalvarAposta("Arsenal x Chelsea", "Fora", "2.90"));
        assertEquals("Flamengo x Palmeiras", texto(salvar.getView(0, null, null), R.id.layDlgSalvarTxt1));
        linha = salvar.getView(1, null, null);
        assertEquals("Fora", texto(linha, R.id.layDlgSalvarTxt2));
        assertEquals("2.90", texto(linha, R.id.layDlgSalvarTxt3));
    }

    /** A recycled row shows the item bound to it, not what the earlier item left there. */
    @Test
    public void linhaRecicladaMostraSoONovoItem() {
        ActLogin tela = construir(ActLogin.class, null);
        DlgSalvarApostaArrayAdapter salvar = new DlgSalvarApostaArrayAdapter(tela);
        salvar.addItem(new DlgSalvarAposta("Flamengo x Palmeiras", "Casa", "2.10"));
        salvar.addItem(new DlgSalvarAposta("Arsenal x Chelsea", "", "2.90"));
        View linha = salvar.getView(1, salvar.getView(0, null, null), null);
        // An empty second value must clear the "Casa" text that the recycled row still showed.
        assertEquals("", texto(linha, R.id.layDlgSalvarTxt2));

        BilheteItem semData = new BilheteItem(), comData = new BilheteItem();
        comData.DtHr = "17/12/26 16:00";
        BilheteItensArrayAdapter itens = new BilheteItensArrayAdapter(tela);
        itens.addItens(new ArrayList<>(List.of(semData, comData)));
        linha = itens.getView(1, itens.getView(0, null, null), null);
        // The item with a date shows its date block, and the remove button is hidden on this row.
        assertEquals(View.VISIBLE, linha.findViewById(R.id.layBilheteItemRowData).getVisibility());
        assertEquals(View.GONE, linha.findViewById(R.id.btnRemover).getVisibility());

        JogoOdds odd = new JogoOdds();
        odd.Jog_Odd_Id = 1001;
        odd.Descricao = "Casa 1o tempo";
        odd.Taxa = 2.5;
        MaisApostasArrayAdapter odds = new MaisApostasArrayAdapter(tela);
        odds.addItem(odd);
        odds.addItem(new JogoOdds());
        linha = odds.getView(1, odds.getView(0, null, null), null);
        // An odd with no rate shows an empty rate.
        assertEquals("", texto(linha, R.id.txtMaisApostasTaxa));
        // ActMaisApostas.onClick takes no odd for a negative tag
        assertEquals(-1, linha.findViewById(R.id.txtMaisApostasTaxa).getTag());
    }

    @Test
    public void enderecoSemEsquemaEInvalido() {
        // An address without a scheme counts as invalid; http and https are both accepted.
        assertTrue(funcoes.isInvalidUrl("m.apphost.example/"));
        assertFalse(funcoes.isInvalidUrl("https://m.apphost.example/"));
        assertFalse(funcoes.isInvalidUrl("http://m.apphost.example/"));
    }
}
