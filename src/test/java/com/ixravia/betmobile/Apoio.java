package com.ixravia.betmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.ixravia.betmobile.entidades.Config;
import com.ixravia.betmobile.entidades.Proxy;
import com.ixravia.betmobile.util.variaveis;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import impressora.Impressora;
import servico.Servico;

/**
 * Test support: the service stand-in started once and reached through the proxy setting, the
 * static state of variaveis and Config put back before each test, and waits on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Apoio {
    static Servico servico;
    private static final Map<Field, Object> inicial = new HashMap<>();
    private static final List<ActivityController<?>> telas = new ArrayList<>();

    static {
        // Main chains to the handler it finds; none would end the JVM
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
    }

    @Before
    public void preparar() throws Exception {
        if (servico == null) {
            servico = new Servico(0, "stubs/servico/dados.txt");
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(servico.porta()));
        servico.recarregar();
        for (Class<?> c : new Class<?>[]{variaveis.class, Config.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
                if (!inicial.containsKey(f)) inicial.put(f, f.get(null));
                f.set(null, inicial.get(f));
            }
        }
        // FileProvider keeps the folders of the first test's sandbox
        Field pastas = FileProvider.class.getDeclaredField("sCache");
        pastas.setAccessible(true);
        ((Map<?, ?>) pastas.get(null)).clear();
        Main.getInstance().setProxy(proxy());
        Impressora.limpar();
    }

    static SharedPreferences preferencias() {
        return Main.getInstance().getSharedPreferences(Main.getInstance().getString(R.string.shared_preferences), Context.MODE_PRIVATE);
    }

    static Proxy proxy() {
        Proxy proxy = new Proxy();
        proxy.use_proxy = true;
        proxy.proxy_host = "127.0.0.1";
        proxy.proxy_port = servico.porta();
        return proxy;
    }

    /** Runs the main looper until the condition holds (a WebService callback has run). */
    static void esperar(BooleanSupplier condicao) {
        long fim = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < fim) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("tempo esgotado");
    }

    static String texto(Activity tela, int id) {
        return texto(tela.getWindow().getDecorView(), id);
    }

    static void digitar(Activity tela, int id, String texto) {
        ((EditText) tela.findViewById(id)).setText(texto);
    }

    /** Builds a screen from the manifest; @After closes it, which stops its timers. */
    static <T extends Activity> T construir(Class<T> classe, Intent it) {
        ActivityController<T> tela = Robolectric.buildActivity(classe, it).setup();
        telas.add(tela);
        return tela.get();
    }

    @After
    public void fechar() {
        for (ActivityController<?> tela : telas) {
            try {
                tela.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished
            }
        }
        telas.clear();
    }

    /** Back on a screen that opened another: it pauses and resumes. */
    static void voltar(Activity tela) {
        for (ActivityController<?> controle : telas) {
            if (controle.get() == tela) controle.pause().resume();
        }
    }

    static View linha(ListView lista, int posicao) {
        return lista.getAdapter().getView(posicao, null, lista);
    }

    /** The games' list of ActAovivo and ActBolao. */
    static ListView lista(Activity tela) {
        return tela.findViewById(R.id.listView1);
    }

    static void tocar(Activity tela, int posicao, int id) {
        linha(lista(tela), posicao).findViewById(id).performClick();
    }

    static String texto(View linha, int id) {
        return ((TextView) linha.findViewById(id)).getText().toString();
    }

    static AlertDialog dialogo() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String mensagem() {
        return dialogo() == null ? "" : String.valueOf(shadowOf(dialogo()).getMessage());
    }

    /** The launcher from the manifest, logged in. */
    static ActLogin entrar(String pin, String login, String senha) {
        ActLogin tela = construir(ActLogin.class, null);
        digitar(tela, R.id.editPin, pin);
        digitar(tela, R.id.editLogin, login);
        digitar(tela, R.id.editSenha, senha);
        tela.findViewById(R.id.btEntrar).performClick();
        esperar(() -> variaveis.Autenticou);
        return tela;
    }

    static ActLogin entrar(String login, String senha) {
        return entrar("1234", login, senha);
    }

    static ActLogin entrar() {
        return entrar("demo", "demo123");
    }

    /** Pairs the printer and chooses it as a user does: settings, the device list, a tap. */
    static ActLogin escolherImpressora(ActLogin login) {
        Impressora.parear();
        ActCadConfig config = abrir(login, R.id.btConfig, ActCadConfig.class);
        config.findViewById(R.id.btImp).performClick();
        ActDeviceList dispositivos = aberta(config, ActDeviceList.class);
        ((ListView) ((ViewGroup) dispositivos.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 0, 0);
        shadowOf(config).receiveResult(dispositivos.getIntent(), Activity.RESULT_OK, shadowOf(dispositivos).getResultIntent());
        esperar(() -> ShadowToast.showedToast("Conectada"));
        ShadowToast.reset();
        return login;
    }

    /** What the printer got once the text holds fim, over a connection that opened. */
    static String impresso(String fim) {
        esperar(() -> Impressora.impresso().contains(fim));
        assertTrue(ShadowToast.showedToast("Conectada"));
        assertFalse(ShadowToast.showedToast("N\u00e3o foi possivel conectar..."));
        return Impressora.impresso();
    }

    /** The screen that the caller just started, built from the intent it sent. */
    static <T extends Activity> T aberta(Activity chamador, Class<T> classe) {
        Intent it = shadowOf(chamador).getNextStartedActivity();
        assertEquals(classe.getName(), it.getComponent().getClassName());
        return construir(classe, it);
    }

    /** Taps a menu button of the launcher and builds the screen it opens. */
    static <T extends Activity> T abrir(ActLogin login, int botao, Class<T> classe) {
        login.findViewById(botao).performClick();
        return aberta(login, classe);
    }
}
