package com.ixravia.betmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ixravia.betmobile.entidades.Config;
import com.ixravia.betmobile.entidades.Proxy;
import com.ixravia.betmobile.util.variaveis;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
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
        Main.getInstance().setProxy(proxy(true));
        Impressora.limpar();
    }

    static Proxy proxy(boolean ligado) {
        Proxy proxy = new Proxy();
        proxy.use_proxy = ligado;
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
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    static void digitar(Activity tela, int id, String texto) {
        ((EditText) tela.findViewById(id)).setText(texto);
    }

    /** The launcher from the manifest, logged in. */
    static ActLogin entrar(String login, String senha) {
        ActLogin tela = Robolectric.buildActivity(ActLogin.class).setup().get();
        digitar(tela, R.id.editPin, "1234");
        digitar(tela, R.id.editLogin, login);
        digitar(tela, R.id.editSenha, senha);
        tela.findViewById(R.id.btEntrar).performClick();
        esperar(() -> variaveis.Autenticou);
        return tela;
    }

    static ActLogin entrar() {
        return entrar("demo", "demo123");
    }

    /** The screen that the caller just started, built from the intent it sent. */
    static <T extends Activity> T aberta(Activity chamador, Class<T> classe) {
        Intent it = shadowOf(chamador).getNextStartedActivity();
        assertEquals(classe.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(classe, it).setup().get();
    }

    /** Taps a menu button of the launcher and builds the screen it opens. */
    static <T extends Activity> T abrir(ActLogin login, int botao, Class<T> classe) {
        login.findViewById(botao).performClick();
        return aberta(login, classe);
    }
}
