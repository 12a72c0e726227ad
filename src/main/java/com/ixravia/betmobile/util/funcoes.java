/*
 * Static helpers shared by the app's screens: lenient number parsing and formatting, date
 * building, URL checks, sharing a bet ticket as text or as a downloaded image, showing team
 * crests, downloading and installing an update APK, and printing a receipt. imprimirBilhete turns
 * the server's reply (records split by semicolons, fields by commas) into receipt text with
 * printer control sequences. It strips accents with deAccent and hands the text to variaveis.imp
 * on a background thread, while a main-looper Handler reports errors and closes the progress
 * dialog. shareBilhete and getLocalBitmapUri work together: the fetched ticket image is written to
 * app storage and exposed through a FileProvider URI for the share chooser.
 */
package com.ixravia.betmobile.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.ixravia.betmobile.Main;
import com.ixravia.betmobile.R;
import com.ixravia.betmobile.entidades.Config;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

public class funcoes {

    /**
     * Shared formatter with two fixed decimals and grouping; its symbols come from the default
     * locale, so 1234.5 becomes "1,234.50" with US symbols or "1.234,50" with Brazilian ones.
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");

    /**
     * Downloads an APK from url into the app's external Downloads folder as app.apk and opens the
     * installer once the download completes; the receiver then finishes the context, which must
     * therefore be an Activity.
     */
    public static void downloadApk(String url, Context context) {

        String destino = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString() + "/app.apk";


        File app = new File(destino);

        // Removes any earlier app.apk so the file opened afterwards is the one from this download.
        if (app.exists()) {
            app.delete();
        }

        final DownloadManager downloadManager = (DownloadManager) context.getSystemService(context.DOWNLOAD_SERVICE);
        final Uri downloadUri = Uri.parse(url);
        final DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        request.setMimeType("application/vnd.android.package-archive");
        request.setTitle("Baixando Atualização");
        request.setDescription("Baixando...");
        // The destination is a plain file path, and the receiver below reuses the same path to
        // find the finished file.
        request.setDestinationUri(Uri.parse("file://" + destino));


        // Handles a download-complete broadcast, then unregisters itself and finishes the
        // Activity.
        final BroadcastReceiver onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    File file = new File(destino);
                    Uri downloadedApk = FileProvider.getUriForFile(context, "com.ixravia.betmobile.whitelabel.debug.provider", file);
                    Intent intent1 = new Intent(Intent.ACTION_VIEW);
                    intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent1.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);

                    intent1.setData(downloadedApk);
                    context.startActivity(intent1);

                } else {

                    Intent inst = new Intent(Intent.ACTION_VIEW);
                    inst.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    inst.setDataAndType(Uri.parse("file://" + destino), "application/vnd.android.package-archive");
                    context.startActivity(inst);
                }

                context.unregisterReceiver(this);
                ((Activity) context).finish();
            }
        };
        // The receiver is registered before enqueue so the completion broadcast cannot arrive
        // before anyone is listening.
        context.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        downloadManager.enqueue(request);

    }

    /**
     * Decomposes to NFD so accented letters split into a base letter plus a combining mark, then
     * deletes the marks: "SELEÇÕES" becomes "SELECOES".
     */
    public static String deAccent(String str) {
        String nfdNormalizedString = Normalizer.normalize(str, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        return pattern.matcher(nfdNormalizedString).replaceAll("");
    }


    /**
     * Despite the name, this opens a generic plain-text share chooser, and WhatsApp is only one
     * possible target.
     */
    public static void enviarWhatsApp(Context ctx, String mensagem) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_TEXT, mensagem);
        i.setType("text/plain");
        ctx.startActivity(Intent.createChooser(i, "Compartilhar"));
    }

    // Saves the bitmap as a PNG and returns a shareable content URI for it
    public static Uri getLocalBitmapUri(Bitmap bmp, String id, Context ctx) {
        // Stays null when the file cannot be written, and shareBilhete passes that value straight
        // into EXTRA_STREAM.
        Uri bmpUri = null;
        try {
            // One file per ticket id, so sharing the same ticket again overwrites
            // bilhete-<id>.png.
            File file = new File(ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "bilhete-" + id + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument 90 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = FileProvider.getUriForFile(ctx, "com.ixravia.betmobile.whitelabel.debug.provider", file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    public static boolean isInvalidUrl(String str) {

        if (str == null || str.trim().length() < 10) {
            return true;
        }

        if (str.contains("http://") && str.contains(".")) {
            return false;
        }

        if (str.contains("https://") && str.contains(".")) {
            return false;
        }

        return true;
    }

    /**
     * Both branches build the same message: the ticket code, a tracking link when getShareUrl is
     * non-empty, and a second link when Config.casadasapostas_id is positive.
     */
    public static void shareBilhete(final String id, final Context ctx) {

        // With image sharing on, the ticket PNG is requested from the API with the user's pin, and
        // the chooser opens only from onLoadingComplete.
        if (variaveis.compartilharImagem) {
            final ProgressDialog progressDialog = ProgressDialog.show(ctx, "Aguarde", "pegando bilhete...", true);

            Main m = Main.getInstance();

            ImageLoader.getInstance().loadImage(
                    m.getApiUrl() + "home/bilhete_png/" + id + "?pin=" + m.getPin(),
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            progressDialog.show();
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // On failure nothing is shared, and the user only sees the toast.
                            Toast.makeText(ctx, "Erro ao carregar imagem", Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            progressDialog.dismiss();

                            String text = "Seu bilhete\ncódigo: " + id;

                            String url = Main.getInstance().getShareUrl();

                            if(!url.isEmpty()){
                                text += "\n\nClique aqui para acompanhar:" + '\n' + url + "home/bilhete/" + id;
                            }

                            if(Config.casadasapostas_id > 0) {
                                text += "\n\nAcompanhe no Casa das Apostas: http://casadasapostas.net/bilhete?banca="+ Config.casadasapostas_id +"&codigo=" + id;
                            }

                            Intent i = new Intent(android.content.Intent.ACTION_SEND);
                            i.putExtra(Intent.EXTRA_TEXT, text);
                            i.setType("image/*");
                            // The image is saved to app storage first, and the returned content
                            // URI is attached as the stream alongside the text.
                            i.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(loadedImage, id, ctx));

                            ctx.startActivity(Intent.createChooser(i, "Compartilhar Bilhete"));
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            progressDialog.dismiss();
                        }
                    }
            );
        } else {
            // Text-only path: there is no network request and the chooser opens immediately.
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            String text = "Seu bilhete\ncódigo: " + id;

            String url = Main.getInstance().getShareUrl();

            if(!url.isEmpty()){
                text += "\n\nClique aqui para acompanhar:" + '\n' + url + "home/bilhete/" + id;
            }

            if(Config.casadasapostas_id > 0) {
                text += "\n\nAcompanhe no Casa das Apostas: http://casadasapostas.net/bilhete?banca="+ Config.casadasapostas_id +"&codigo=" + id;
            }

            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_TEXT, text);
            ctx.startActivity(Intent.createChooser(i, "Compartilhar Bilhete"));
        }


    }

    public static String formatoMoeda(double valor) {
        return decimalFormat.format(valor);
    }

    /**
     * Values up to and including 1 print as "---" instead of a number: 1.0 gives "---", while 1.01
     * gives "1.01" with US symbols.
     */
    public static String formatoValor(double valor) {
        if (valor > 1) {
            return formatoMoeda(valor);
        } else {
            return "---";
        }
    }

    /**
     * Tries the string as is, then with commas turned into dots, and falls back to 0. "2.5" and
     * "2,5" both give 2.5, while "1.234,56" becomes "1.234.56" and yields 0. Null also yields 0,
     * because the NullPointerException from each attempt is caught.
     */
    public static double tentaParaDouble(String txt) {
        double n = 0;
        try {
            n = Double.parseDouble(txt);
        } catch (Exception e) {
            try {
                n = Double.parseDouble(txt.replace(",", "."));
            } catch (Exception e1) {
                n = 0;
            }
        }

        return n;
    }

    /**
     * Returns 0 for anything Integer.parseInt rejects, including null, decimals such as "2.0" and
     * values beyond int range.
     */
    public static int tentaParaInteger(String txt) {
        int n = 0;

        try {
            n = Integer.parseInt(txt);
        } catch (Exception e) {
            n = 0;
        }

        return n;
    }

    /**
     * Calendar months are zero-based, so mes 0 is January; hour, minute, second and millisecond
     * keep the current time of day because set(year, month, day) leaves them untouched.
     */
    public static Date getDate(int ano, int mes, int dia) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(ano, mes, dia);

        return calendar.getTime();
    }

    /**
     * Seconds are zeroed but milliseconds keep their current value. addMinuto is applied only when
     * positive, so 23:50 plus 15 rolls over to 00:05 on the next day, while a negative offset is
     * ignored.
     */
    public static Date getDate(int ano, int mes, int dia, int hora, int minuto, int addMinuto) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(ano, mes, dia, hora, minuto, 0);

        if (addMinuto > 0) {
            calendar.add(Calendar.MINUTE, addMinuto);
        }

        return calendar.getTime();
    }

    /**
     * mes is zero-based here too, so mes 2 prints as month 03 in the dd/MM/yy output.
     */
    public static String dateToString(int ano, int mes, int dia) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(ano, mes, dia);
        return new SimpleDateFormat("dd/MM/yy").format(calendar.getTime());
    }

    public static String dateToString(Date data) {
        return new SimpleDateFormat("dd/MM/yy").format(data);
    }

    public static Date dataAtual() {
        return new java.util.Date(System.currentTimeMillis());
    }

    public static String dataAtualStr() {

        return dateToString(new Date(System.currentTimeMillis()));

    }

    /**
     * Rounds by going through text, formatting with "0.00" and parsing the result back. Under a
     * comma-decimal locale 3.14159 formats as "3,14"; the first parse fails and the comma-to-dot
     * retry in tentaParaDouble gives 3.14.
     */
    public static double arredonda(double valor) {
        return tentaParaDouble(new DecimalFormat("0.00").format(valor));
    }

    /**
     * Returns false when the reply is empty or parsing throws. It returns true as soon as printing
     * is handed to a background task, so printer errors surface later as toasts, not in the return
     * value.
     */
    public static boolean imprimirBilhete(final Context ctx, String resultado, WebService ws) {

        double vlAposta, vlTaxaTotal, premioTotal, fatorLiquido;
        int via2 = 0;
        String txtVlAposta, txtVlTaxaTotal, txtPremioTotal, data, cliente, usNome, nJogos, codigo, dtReimp;
        txtVlAposta = "";
        txtVlTaxaTotal = "";
        txtPremioTotal = "";
        data = "";
        cliente = "";
        usNome = "";
        nJogos = "";
        codigo = "";
        dtReimp = "";
        String descricao, vencedor, txtTaxa, dtHr, centro, esquerda, normal, bold, reducao, campeonato;
        double taxa, bonificacao;
        bonificacao = 0;

        // ESC/POS printer commands
        char cmdCentro[] = {0x1B, 'a', 1};
        char cmdEsquerda[] = {0x1B, 'a', 0};
        char cmdNormal[] = {0x1B, '!', 0};
        char cmdBold[] = {0x1B, '!', 0x8};
        // extra is a larger print mode, used for the company name and for the ticket code on a
        // first print.
        char extra[] = {0x1B, '!', 0x30};
        char novalinha = '\n';

        centro = String.valueOf(cmdCentro);
        esquerda = String.valueOf(cmdEsquerda);
        normal = String.valueOf(cmdNormal);
        bold = String.valueOf(cmdBold);
        reducao = "";

        String linhaSimples, linhaDupla;

        // An empty reply means the request failed, so the web service's error text is shown
        // instead of printing.
        if (resultado.isEmpty()) {
            messageBox.showAlert(ctx, "Erro", "A conexão falhou! Tente novamente.\nMotivo: " + ws.getErrorString());

            return false;
        }

        // The mini printer gets shorter separator lines than the standard one.
        if (variaveis.usaMiniImpressora) {
            linhaSimples = "--------------------------------";
            linhaDupla = "================================";
        } else {
            linhaSimples = "------------------------------------------------";
            linhaDupla = "================================================";
        }

        try {

            // A field that itself contains a comma would shift every later field index in its
            // record.
            String[] linhas = resultado.split(";");

            // A reply such as ";" splits into no records; then only the company header, totals and
            // footer are printed, and the method still returns true.
            if (linhas.length > 0) {

                StringBuffer sb = new StringBuffer();
                StringBuffer sb2 = new StringBuffer();

                sb.append(normal).append(reducao).append(linhaDupla).append(novalinha);
                sb.append(normal).append(reducao).append(centro).append(extra).append(Config.Emp_Nome).append(novalinha);
                if (!Config.Emp_Fone.isEmpty()) {
                    sb.append(normal).append(reducao).append(centro).append("Fone: ").append(bold).append(Config.Emp_Fone).append(novalinha);
                }
                sb.append(normal).append(reducao).append(linhaDupla).append(novalinha);


                // Record type 9 carries a server message and clears the authentication flag. Type
                // 1 is the header when it is the very first record and a selection line otherwise.
                // Other types are ignored.
                for (int i = 0; i < linhas.length; i++) {
                    if (!linhas[i].isEmpty()) {
                        String[] registro = linhas[i].split(",");

                        if (registro[0].equals("9")) {
                            messageBox.toast(ctx, registro[1]);
                            variaveis.Autenticou = false;
                        } else if (registro[0].equals("1")) {

                            if (i == 0) { // primeira linha do retorno

                                // Header fields: 1 date, 2 client, 3 operator, 4 game count, 5
                                // stake, 6 prize, 7 code, 8 total rate, 9 reprint flag, 14 reprint
                                // date and 15 bonus percent. A header with fewer than 16 fields
                                // throws, and the outer catch returns false.
                                data = registro[1];
                                cliente = registro[2];
                                usNome = registro[3];
                                nJogos = registro[4];
                                txtVlAposta = registro[5];
                                txtPremioTotal = registro[6];
                                codigo = registro[7];
                                txtVlTaxaTotal = registro[8];
                                dtReimp = registro[14];
                                bonificacao = tentaParaDouble(registro[15]);


                                via2 = tentaParaInteger(registro[9]);

                                sb.append(reducao).append(esquerda).append("DATA....: ").append(bold).append(data).append(novalinha);
                                sb.append(normal).append(esquerda).append(reducao).append("CLIENTE.: ").append(bold).append(cliente).append(novalinha);
                                sb.append(normal).append(esquerda).append(reducao).append("OPERADOR: ").append(bold).append(usNome).append(novalinha);
                                sb.append(normal).append(centro).append(reducao).append(linhaDupla).append(novalinha);
                                sb.append(normal).append(reducao).append(centro).append("SUAS SELEÇÕES").append(novalinha);

                            } else {

                                // Selection fields: 1 description, 2 winner pick, 3 rate, 4 date
                                // and time, 9 competition; a record with fewer than 10 fields
                                // throws.
                                descricao = registro[1];
                                vencedor = registro[2];
                                txtTaxa = registro[3];
                                dtHr = registro[4];
                                campeonato = registro[9];

                                taxa = tentaParaDouble(txtTaxa);

                                sb.append(normal).append(reducao).append(centro).append(linhaSimples).append(novalinha);
                                if (variaveis.imprimirCampeonatos) {
                                    sb.append(normal).append(reducao).append(centro).append(campeonato).append(novalinha);
                                }
                                sb.append(normal).append(normal).append(reducao).append(esquerda).append(descricao).append(novalinha);
                                sb.append(normal).append(reducao).append(esquerda).append(dtHr).append(novalinha);
                                sb.append(normal).append(reducao).append(esquerda).append("Vencedor: ").append(bold).append(vencedor).append(" - ").append(formatoMoeda(taxa)).append(novalinha);

                            }
                        }
                    }
                }

                // Totals are parsed leniently, so a missing or malformed value prints as 0.00.
                vlAposta = tentaParaDouble(txtVlAposta);
                vlTaxaTotal = tentaParaDouble(txtVlTaxaTotal);
                premioTotal = tentaParaDouble(txtPremioTotal);


                sb.append(normal).append(reducao).append(linhaDupla).append(novalinha);
                sb.append(normal).append(reducao).append("QTD. JOGOS....: ").append(bold).append(nJogos).append(novalinha);
                sb.append(normal).append(reducao).append("TOTAL APOSTADO: ").append(bold).append(formatoMoeda(vlAposta)).append(novalinha);
                sb.append(normal).append(reducao).append("COTACAO TOTAL.: ").append(bold).append(formatoMoeda(vlTaxaTotal)).append(novalinha);

                // bonificacao is a percentage taken from the prize: with a prize of 1000 and a
                // bonus of 10, the receipt shows gross 1000.00, bonus 100.00 and net 900.00
                // (factor 0.9).
                if (bonificacao > 0) {
                    fatorLiquido = 1 - (bonificacao / 100);
                    sb.append(normal).append(reducao).append("PRÊMIO BRUTO: ").append(bold).append(formatoMoeda(premioTotal)).append(novalinha);
                    sb.append(normal).append(reducao).append("BONIFICACAO CAMBISTA: ").append(bold).append(formatoMoeda((bonificacao / 100) * premioTotal)).append(novalinha);
                    sb.append(normal).append(reducao).append("PRÊMIO LÍQUIDO: ").append(bold).append(formatoMoeda(premioTotal * fatorLiquido)).append(novalinha);
                } else {
                    sb.append(normal).append(reducao).append("PRÊMIO LÍQUIDO: ").append(bold).append(formatoMoeda(premioTotal)).append(novalinha);
                }
                sb.append(normal).append(reducao).append(linhaDupla).append(novalinha);
                sb.append(normal).append(reducao).append(centro).append("CÓDIGO DO BILHETE").append(novalinha);

                // A reprint shows the code in normal size followed by the reprint date; a first
                // print shows it in the larger extra mode.
                if (via2 > 0) {
                    sb.append(normal).append(reducao).append(centro).append(codigo).append(novalinha);
                    sb.append(normal).append(reducao).append(centro).append("2a V I A - ").append(dtReimp).append(novalinha);
                } else {
                    sb.append(normal).append(reducao).append(centro).append(extra).append(codigo).append(novalinha);
                }

                // Footer lines go into a second buffer, which the background task appends to the
                // main one just before sending.
                sb2.append(normal).append(reducao).append(centro).append("CONFIRA SEU BILHETE").append(novalinha);
                sb2.append(normal).append(reducao).append(centro).append("PRÊMIO VÁLIDO SOMENTE COM").append(novalinha);
                sb2.append(normal).append(reducao).append(centro).append("APRESENTAÇÃO DO COMPROVANTE").append(novalinha);
                sb2.append(normal).append(reducao).append(centro).append("VOLTE SEMPRE").append(novalinha);

                if (!Config.Msg1.isEmpty()) {
                    sb2.append(normal).append(reducao).append(centro).append(Config.Msg1).append(novalinha);
                }

                if (!Config.Msg2.isEmpty()) {
                    sb2.append(normal).append(reducao).append(centro).append(Config.Msg2).append(novalinha);
                }

                if (!Config.Msg3.isEmpty()) {
                    sb2.append(normal).append(reducao).append(centro).append(Config.Msg3).append(novalinha);
                }

                // The dialog stays up until the background task posts message 2.
                final ProgressDialog progressDialog = ProgressDialog.show(ctx, ctx.getResources().getString(R.string.msg_aguarde), ctx.getResources().getString(R.string.msg_imprimindo), true);

                // Bound to the main looper so the worker can reach the UI: what 1 shows a printer
                // error and what 2 dismisses the dialog.
                final Handler mHandler = new Handler(Looper.getMainLooper()){
                    @Override
                    public void handleMessage(Message message) {
                        if(message.what == 1){
                            messageBox.toast(ctx, "Erro na impressora: " + message.obj);
                        }

                        if(message.what == 2){
                            progressDialog.dismiss();
                        }
                    }
                };

                AsyncTask.execute(
                        () -> {
                            try {
                                variaveis.imp.start();
                                sb.append(sb2.toString());
                                sb.append("\n\n\n");
                                // Accents are stripped before the text reaches the printer, and
                                // print then blocks this worker thread for its fixed pause.
                                variaveis.imp.print(deAccent(sb.toString()));

                            } catch (Exception ex) {
                                Message m = mHandler.obtainMessage(1, ex.getMessage());
                                m.sendToTarget();
                                ex.printStackTrace();
                            } finally {
                                // The connection stays open between jobs only when manterConectado
                                // is set; otherwise each print opens and closes it.
                                if (!variaveis.manterConectado) {
                                    variaveis.imp.stop();
                                }

                                // Sent in finally so the dialog closes after both success and
                                // failure.
                                Message m = mHandler.obtainMessage(2);
                                m.sendToTarget();
                            }
                        }
                );
            }

        } catch (Exception ex) {
            // Any parsing failure, such as a short record, is shown as a toast and returns false
            // before any printing starts.
            messageBox.toast(ctx, ex.getMessage());
            return false;
        }

        return true;
    }

    /**
     * For id 0 the bundled shield is shown with no network request. Any other id loads the image
     * for that id, showing the shield while loading, on failure and on cancel.
     */
    public static void setImageTime(final int idtime, final ImageView imageView) {

        if (idtime == 0) {
            imageView.setImageResource(R.drawable.ic_escudo);
            return;
        }

        String url = "http://assets.b365api.com/images/team/s/%s.png";

        ImageLoader.getInstance().displayImage(String.format(url, idtime), imageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                imageView.setImageResource(R.drawable.ic_escudo);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                imageView.setImageResource(R.drawable.ic_escudo);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                int width = bitmap.getWidth();
                // Images narrower than 10 pixels are treated as missing and replaced by the
                // shield.
                if (width < 10) {
                    imageView.setImageResource(R.drawable.ic_escudo);
                } else {
                    imageView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                imageView.setImageResource(R.drawable.ic_escudo);

            }
        });
    }

}
