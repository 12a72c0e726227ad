/*
 * Application object that restores saved settings, reports build changes and crashes to a remote
 * endpoint, and exposes shared settings to the rest of the app. onCreate first loads proxy, pin
 * and url from SharedPreferences. It reports a version change, installs a crash handler that saves
 * error JSON, configures ImageLoader, and finally posts any error saved by an earlier run. Setters
 * write to preferences immediately, and getInstance hands the running object to other classes.
 */
package com.ixravia.betmobile;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.ixravia.betmobile.entidades.Proxy;
import com.ixravia.betmobile.util.ProxiedImageDownloader;
import com.ixravia.betmobile.util.constantes;
import com.ixravia.betmobile.util.variaveis;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.util.Arrays;

import org.json.JSONObject;

public class Main extends Application {
    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static Main instance;

    private SharedPreferences prefs;

    /**
     * Grouping with two decimals, e.g. 1234.5 becomes "1,234.50" where the default locale uses
     * comma grouping.
     */
    private final DecimalFormat df = new DecimalFormat("#,##0.00");
    private String url = "";
    private Proxy proxy = null;
    private String pin = "";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("Main", "onCreate");
        instance = this;
        prefs = getSharedPreferences(getString(R.string.shared_preferences), MODE_PRIVATE);
        // Compared with the saved "version", which reads "0" when missing.
        final String currentVersion = String.valueOf(constantes.BUILDNUMBER);

        String lastVersion = prefs.getString("version","0");

        // Must run before the comparison because the check and reportUpgrade read url and pin.
        loadPrefs();

        // "version" is only updated when the report gets a 200, so a failed report is repeated on
        // every start until accepted.
        if(!lastVersion.equals(currentVersion)&&!url.isEmpty()){
            reportUpgrade(lastVersion, currentVersion);
        }

        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Builds crash JSON and saves it, then passes the crash to the previous handler or exits
        // with status 2 when there was none.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(final Thread t, final Throwable e) {
                String cause = "";
                if(e.getCause()!=null){
                    cause = e.getCause().toString();
                }

                JSONObject errorData = new JSONObject();
                try {
                    errorData.put("message", e.getMessage());
                    errorData.put("stacktrace", Arrays.toString(e.getStackTrace()));
                    errorData.put("cause", cause);
                    errorData.put("thread", t.toString());
                    errorData.put("url", url);
                    errorData.put("version", currentVersion);
                    errorData.put("pin", pin);
                    errorData.put("id",variaveis.UsrId);
                    errorData.put("device",getDeviceInfo());
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                // commit writes synchronously, so the record survives the process ending right
                // after.
                prefs.edit().putString("error", errorData.toString()).commit();

                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(t, e);
                } else {
                    System.exit(2);
                }
            }
        });


        // Create global configuration and initialize ImageLoader with this configuration

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .build();

        // The disk cache is capped at 50 * 1024 * 1024 = 52,428,800 bytes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultOptions)
                .imageDownloader(new ProxiedImageDownloader(this,15000,15000))
                .diskCacheSize(50 * 1024 * 1024)
                .build();

        ImageLoader.getInstance().init(config);

        // An error stored by the crash handler in an earlier run; sendError removes it only after
        // a 200, otherwise it is retried on the next start.
        String error = prefs.getString("error", null);
        if(error!=null){
            sendError(error);
        }

    }

    private void loadPrefs(){
        Gson gson = new Gson();
        String json = prefs.getString("proxy","");
        // proxy stays null when nothing is saved; getProxy creates a default on demand.
        if(json!=null&&!json.isEmpty()){
            proxy = gson.fromJson(json,Proxy.class);
        }

        pin = prefs.getString("pin","");
        url = prefs.getString("url","");
    }

    public DisplayImageOptions getRoundedImageOptions(){
        return new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(1000))
                .cacheOnDisk(true)
                .build();
    }

    private void reportUpgrade(String lastVersion, final String currentVersion){
        JSONObject report = new JSONObject();
        JSONObject device = getDeviceInfo();
        try {
            report.put("last_version",lastVersion);
            report.put("current_version",currentVersion);
            report.put("url",url);
            report.put("id",variaveis.UsrId);
            report.put("pin",pin);
            report.put("device",device);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With a null activity the callback runs on the worker thread; a 201 reply does not store
        // the version.
        HttpPost request = new HttpPost(null,"http://admin.apphost.example/android/upgrade") {
            @Override
            public void onRequestOutput(String response, int code) {
                if(code!=HttpURLConnection.HTTP_OK){
                    return;
                }
                try {
                    prefs.edit().putString("version", currentVersion).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        request.addJson(report.toString());
        request.send();
    }

    /**
     * Device model, serial, manufacturer, Android release and API level, shared by the crash and
     * upgrade reports.
     */
    private JSONObject getDeviceInfo() {
        JSONObject reportData = new JSONObject();
        try {
            reportData.put("model",Build.MODEL);
            reportData.put("serial",Build.SERIAL);
            reportData.put("manufacturer",Build.MANUFACTURER);
            reportData.put("android_version",Build.VERSION.RELEASE);
            reportData.put("android_api", Build.VERSION.SDK_INT);
            reportData.put("app", "betmobile");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reportData;
    }

    private void sendError(String error){
        HttpPost request = new HttpPost(null,"http://admin.apphost.example/android/error") {
            @Override
            public void onRequestOutput(String response, int code) {
                if(code!=HttpURLConnection.HTTP_OK){
                    return;
                }
                try {
                    prefs.edit().remove("error").apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        request.addJson(error);
        request.send();
    }

    public String getApiUrl(){
        final String api_url_default = "http://m.apphost.example/";
        // Because the constant is not empty, this always returns it; the saved url is only reached
        // through getShareUrl.
        return (api_url_default.isEmpty()) ? url : api_url_default;
    }

    public String getShareUrl(){
        return url;
    }

    public void setUrl(String url) {
        Log.d("Main", "setUrl: "+url);
        if(url.charAt(url.length()-1)!='/'){
            url = url+"/";
        }
        prefs.edit().putString("url",url).apply();
        this.url = url;
    }

    public String formatNumber(float value){
        return this.df.format(value);
    }

    public static Main getInstance() {
        return instance;
    }

    /**
     * Salva Dados da configuracao
     */
    public void savePrefs() {
        SharedPreferences.Editor edit = prefs.edit();
        Gson gson = new Gson();

        // Gson turns a null proxy into "null", which loadPrefs reads back as null.
        String json = gson.toJson(proxy);

        edit.putString("proxy",json);
        edit.putString("pin",pin);

        edit.commit();
    }

    public Proxy getProxy() {
        if(proxy==null){
            // A proxy created here is not saved until setProxy or savePrefs.
            proxy = new Proxy();
        }
        return proxy;
    }

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
        Gson gson = new Gson();
        String json = gson.toJson(proxy);
        prefs.edit().putString("proxy", json).apply();
    }

    /**
     * Restarts the app's launcher activity in a fresh task, then ends the current process.
     */
    private static void triggerRebirth(Context context){
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        ComponentName componentName = intent.getComponent();
        Intent mainIntent = Intent.makeRestartActivityTask(componentName);
        context.startActivity(mainIntent);
        Runtime.getRuntime().exit(0);
    }

    public void setPin(String pin) {
        this.pin = pin;
        prefs.edit().putString("pin",pin).apply();
    }

    public String getPin() {
        Log.d("Main", "getPin: "+pin);
        return pin;
    }
}
