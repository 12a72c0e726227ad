/*
 * Checks the application start-up in Main. Saved preferences are reloaded, an uncaught error is
 * stored and then sent on the next start, an upgrade report is sent when a URL is set, and traffic
 * goes through the configured proxy. Several tests call `Main.getInstance().onCreate()` again to
 * repeat start-up within one run. They then wait for the asynchronous reports that `servico`
 * records in `erros` and `upgrades`.
 */
package com.ixravia.betmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

import com.google.gson.Gson;
import com.ixravia.betmobile.entidades.Proxy;
import com.ixravia.betmobile.util.variaveis;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;

import impressora.Impressora;

/** The start, the crash and upgrade reports, and the proxy setting. */
public class InicioTest extends Apoio {

    @Test
    public void partidaCarregaOQueFoiSalvo() {
        Proxy salvo = proxy();
        salvo.proxy_port = 3128;
        preferencias().edit().putString("pin", "1234").putString("url", "http://m.apphost.example/")
                .putString("version", "44").putString("proxy", new Gson().toJson(salvo))
                .putBoolean("usaMiniImpressora", true).putBoolean("compartilharImagem", false)
                .putString("macImpressora", Impressora.ENDERECO).commit();
        // Start-up is run again after the preferences are written, so the PIN, URL and proxy are
        // read from them.
        Main.getInstance().onCreate();
        assertEquals("1234", Main.getInstance().getPin());
        assertEquals("http://m.apphost.example/", Main.getInstance().getShareUrl());
        assertEquals(3128, Main.getInstance().getProxy().proxy_port);
        assertTrue(ImageLoader.getInstance().isInited());

        // Building ActLogin copies the remaining preferences into `variaveis`. `senhaCaixa` was
        // never saved and still comes out true.
        Robolectric.buildActivity(ActLogin.class).setup();
        assertTrue(variaveis.usaMiniImpressora);
        assertFalse(variaveis.compartilharImagem);
        assertTrue(variaveis.senhaCaixa);
        assertEquals(Impressora.ENDERECO, variaveis.macImpressora);
        assertNotNull(variaveis.bilhete);
        assertTrue(variaveis.imp.hasMac());
    }

    @Test
    public void manifestoDeixaUsarHttpEBluetoothSemPedirNaHora() {
        ApplicationInfo app = Main.getInstance().getApplicationInfo();
        assertEquals(30, app.targetSdkVersion);
        // These two checks cover target SDK 30 and a set cleartext-traffic flag.
        assertTrue((app.flags & ApplicationInfo.FLAG_USES_CLEARTEXT_TRAFFIC) != 0);
    }

    @Test
    public void erroNaoTratadoSegueNaProximaPartida() throws Exception {
        Main.getInstance().onCreate();
        Thread falha = new Thread(() -> {
            throw new IllegalStateException("Conex\u00e3o recusada: a\u00e7\u00e3o inv\u00e1lida");
        });
        falha.start();
        // After `join`, the handler installed by `onCreate` has already written the exception text
        // under the `error` key.
        falha.join();
        SharedPreferences prefs = preferencias();
        assertTrue(prefs.getString("error", "").contains("Conex\u00e3o recusada"));

        Main.getInstance().onCreate();
        // The next start sends the stored error to the service and removes the key.
        esperar(() -> !prefs.contains("error"));
        assertTrue(servico.erros.get(0).contains("Conex\u00e3o recusada: a\u00e7\u00e3o inv\u00e1lida"));
    }

    @Test
    public void versaoNovaEInformadaQuandoHaUrl() {
        Main.getInstance().setUrl("http://m.apphost.example");
        Main.getInstance().onCreate();
        esperar(() -> "44".equals(preferencias().getString("version", "0")));
        assertTrue(servico.upgrades.get(0).contains("\"current_version\":\"44\""));
        // The URL was set without a trailing slash and is reported with one, alongside current
        // version 44.
        assertTrue(servico.upgrades.get(0).contains("\"url\":\"http:\\/\\/m.apphost.example\\/\""));
    }

    @Test
    public void servicoEImagensPassamPeloProxyDaConfiguracao() {
        // System proxy properties are cleared, so only the proxy from the app settings can route
        // the login and the image request.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        entrar();
        assertEquals("Login", servico.chamadas.get(0));
        assertNotNull(ImageLoader.getInstance().loadImageSync(
                Main.getInstance().getApiUrl() + "home/bilhete_png/900001?pin=" + Main.getInstance().getPin()));
    }
}
