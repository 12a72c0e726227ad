/*
 * Builds and sends an HTTP POST request on a background thread, then hands the response text and
 * status code to the subclass's onRequestOutput. The constructor opens and configures the
 * connection. addField, addFile and addJson then collect the body: fields become a multipart body,
 * and JSON becomes a raw body. send starts EnviaRequest, which sets the Content-Type, writes each
 * part through the shared request stream and calls sendData to read the reply. The connection,
 * field list and response state belong to one instance, so each instance serves a single request.
 */
package com.ixravia.betmobile;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;

/*
 * Class to send posts requests to web servers.
 *
 */

public abstract class HttpPost {
    /**
     * Each FormField carries one of these tags so the send loop can choose addFormField or
     * addFilePart; a field with any other tag is not written.
     */
    private static final int FORM = 1;
    private static final int FILE = 2;

    /**
     * Separates the multipart parts and is repeated in the Content-Type header, so the two must
     * match, and the value must not occur inside any sent value or file.
     */
    private final String boundary = "$wololoOooooooooWololoOOOOOOOOOOOOOOO$";
    private final ArrayList<FormField> fields = new ArrayList<>();
    private final Activity activity;
    /**
     * Sent as the whole body when there are no fields; if fields are also present, the header
     * stays multipart and these bytes follow the closing boundary.
     */
    private String json;
    /**
     * Starts empty so sendData can tell whether a specific error message was already stored.
     */
    private String response = "";
    /**
     * Stays 0 when the request fails before a status is read.
     */
    private int response_code;

    /**
     * Null when the constructor failed; run then returns without ever calling onRequestOutput.
     */
    private HttpURLConnection httpConn;

    /**
     * Created in run, written by the part helpers and closed in sendData, so the helpers only work
     * during a send.
     */
    DataOutputStream request;

    /*
     * Class to represent fields to send to the server. Can be both regular values or files.
     */
    private static class FormField {
        /**
         * FORM values are Strings and FILE values are Files; the writers cast value by tipo
         * without checking.
         */
        final int tipo;
        final String key;
        final Object value;

        public FormField(int tipo, String key, Object value) {
            this.tipo = tipo;
            this.key = key;
            this.value = value;
        }
    }

    /*
     * Class to send request inside a thread.
     */
    class EnviaRequest implements Runnable{
        private final HttpPost httpPost;
        /**
         * send passes this, so httpPost and the enclosing instance are the same object; run reads
         * state through both.
         */
        EnviaRequest(HttpPost httpPost) {
            this.httpPost = httpPost;
        }
        /**
         * Works in a fixed order: header, output stream, parts, closing boundary, JSON, then
         * sendData. An IOException here replaces response with a failure message, and the callback
         * is still invoked afterwards.
         */
        @Override
        public void run() {
            try {

                if(httpPost==null){
                    Log.w("httpPost", "foi coletado pelo lixeiro no do.");
                    return;
                }

                if(httpPost.httpConn==null){
                    Log.w("httpPost", "foi coletado pelo lixeiro no do.");
                    return;
                }

                //adiciona os fields
                if(fields.size()>0) {
                    // Must happen before getOutputStream, which connects, because request headers
                    // cannot be changed once connected.
                    httpPost.httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                }else if(json!=null){
                    //pass JSON
                    httpConn.setRequestProperty("Content-Type", "application/json");
                }

                request = new DataOutputStream(httpPost.httpConn.getOutputStream());
                for (int i = 0; i < fields.size(); i++) {
                    if (fields.get(i).tipo == FORM) {//form field
                        addFormField(fields.get(i));
                    } else if (fields.get(i).tipo == FILE) {//file field
                        addFilePart(fields.get(i));
                    }
                }
                if(fields.size()>0){
                    // The closing delimiter has two trailing dashes, e.g. "--" + boundary + "--".
                    httpPost.request.writeBytes("--" + boundary + "--" + "\r\n");
                }
                if(json!=null){
                    addJsonPart();
                }
                // finaliza a requisicao
                sendData();

            } catch (IOException ex) {
                // response_code keeps whatever it held, 0 if the server was never reached.
                httpPost.response = "Falha na conexão";
                ex.printStackTrace();
            }
            // Without an activity the callback runs on this background thread, so such callers
            // must not touch views in it.
            if(activity==null){
                httpPost.onRequestOutput(httpPost.response, httpPost.response_code);
            }else{
                // run ends before the posted callback executes on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        httpPost.onRequestOutput(httpPost.response,httpPost.response_code);
                    }
                });
            }
        }
    }

    /*
     * Creates the connection with the server.
     */
    public HttpPost(Activity activity, String requestURL) {
        this.activity = activity;
        try {
            // A malformed URL throws MalformedURLException, an IOException caught below, which
            // leaves httpConn null; openConnection does not connect, so headers stay adjustable
            // until run.
            URL url = new URL(requestURL);
            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setUseCaches(false);
            httpConn.setDoOutput(true);
            httpConn.setDoInput(true);
            httpConn.setRequestMethod("POST");
            httpConn.setRequestProperty("Connection", "Keep-Alive");
            httpConn.setRequestProperty("Cache-Control", "no-cache");

        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*
     * Add a field with value.
     * @param key name of the field
     * @param value Value of the field
     */
    public void addField(String key, String value) {
        // Fields are written in the order added; repeated keys each become their own part.
        fields.add(new FormField(FORM, key, value));
    }

    /*
     * Add a field with value.
     * @param key name of the field
     * @param uploadFile Value of the field
     */
    public void addFile(String key, File uploadFile) {
        fields.add(new FormField(FILE, key, uploadFile));
    }

    /*
     * Add a regular field to the the request.
     * @param field the field
     */
    private void addFormField(FormField field) {
        String f_name = field.key;
        String f_value = (String) field.value;

        // A null key or value silently drops the part.
        if (f_name != null && f_value != null) {
            try {
                // writeBytes keeps only the low byte of each char, so names should be ASCII; the
                // value is UTF-8 encoded explicitly instead.
                request.writeBytes("--" + boundary + "\r\n");
                request.writeBytes("Content-Disposition: form-data; name=\"" + f_name + "\"" + "\r\n");
                request.writeBytes("Content-Type:text/plain; charset=utf-8" + "\r\n");
                request.writeBytes("\r\n");
                request.write(f_value.getBytes(Charset.forName("UTF-8")));
                request.write("\r\n".getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * Add a regular file field to the the request.
     * @param field the file field
     */
    private void addFilePart(FormField field) {
        String f_name = field.key;
        File uploadFile = (File) field.value;
        // Only the file's name, not its path, is sent, and no per-part Content-Type is written.
        String fileName = uploadFile.getName();
        try {
            request.writeBytes("--" + boundary + "\r\n");
            request.writeBytes("Content-Disposition: form-data; name=\"" + f_name + "\";" + "filename=\"" + fileName + "\"" + "\r\n");
            request.writeBytes("\r\n");

            FileInputStream inputStream = new FileInputStream(uploadFile);

            // The buffer holds at most 1 MiB: a 3 MiB file is copied in three 1 MiB chunks, after
            // which available() returns 0, read of length 0 returns 0, and the loop stops.
            int buffSize = Math.min(inputStream.available(), 1024 * 1024);

            byte[] buffer = new byte[buffSize];

            // read binary buffer
            int bytesRead = inputStream.read(buffer, 0, buffSize);

            // For an empty file the first read has length 0 and returns 0, so only the part
            // headers are written.
            while (bytesRead > 0) {
                request.write(buffer, 0, bytesRead);
                buffSize = Math.min(inputStream.available(), buffer.length);
                bytesRead = inputStream.read(buffer, 0, buffSize);
            }
            inputStream.close();

            request.writeBytes("\r\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the JSON field to the request.
     */
    private void addJsonPart(){
        try {
            // Written without any boundary, so it forms the whole body when no fields exist.
            request.write(json.getBytes(Charset.forName("UTF-8")));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adiciona um json para ser enviado
     * @param json json
     */
    public void addJson(String json){
        // Replaces any earlier JSON; null means no JSON part.
        this.json=json;
    }

    /*
     * Execute the post request.
     */
    public void send() {
        // Each call starts a new thread on the same connection and fields, and an
        // HttpURLConnection sends only once, so send should be called once per instance.
        new Thread(new EnviaRequest(this)).start();
    }

    /**
     * Close request and receives the content.
     */
    private void sendData() {
        try {

            // The body must be complete and closed before getResponseCode, which finishes the
            // exchange.
            request.flush();
            request.close();

            response_code = httpConn.getResponseCode();

            // Only 200 and 201 count as success; e.g. 404 sets "Erro 404" and throws into the
            // catch, which keeps that text because response is no longer empty.
            if (response_code != HttpURLConnection.HTTP_OK && response_code != HttpURLConnection.HTTP_CREATED) {
                response = "Erro " + response_code;
                throw new IOException("Server returned non-OK status: " + response_code);
            }
            // Lines are rejoined with "\n", so a body "a\r\nb" becomes "a\nb\n".
            BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(new BufferedInputStream(httpConn.getInputStream())));
            StringBuilder stringBuilder = new StringBuilder();
            String line = null;
            while ((line = responseStreamReader.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }
            responseStreamReader.close();

            response = stringBuilder.toString();
            httpConn.disconnect();
        } catch (IOException exception) {
            // Other failures, such as a refused connection, leave "Erro request".
            if (response.isEmpty()) response = "Erro request";
            httpConn.disconnect();
            exception.printStackTrace();
        }
    }

    /**
     * Called after sending the request; on the UI thread when an activity was given.
     * @param response payload
     * @param code http code
     */
    public abstract void onRequestOutput(String response, int code);

}
