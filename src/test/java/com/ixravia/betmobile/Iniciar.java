/*
 * Launches the app's launcher activity as declared in the manifest, then logs in with PIN 1234 and
 * the demo credentials. It prints the service port, the name of the opened activity and every
 * non-empty visible text on the resulting screen. Nothing is asserted beyond the wait for the menu
 * to appear.
 */
package com.ixravia.betmobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): the app launched from its manifest in Robolectric, against the service
 * stand-in, logged in as the data file's demo user; prints what the screen shows.
 */
public class Iniciar extends Apoio {

    @Test
    public void iniciar() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The activity class is resolved from the launch intent rather than named directly, so the
        // run follows whatever the manifest declares.
        Intent inicio = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity tela = Robolectric.buildActivity(
                Class.forName(inicio.getComponent().getClassName()).asSubclass(Activity.class), inicio).setup().get();
        System.out.println("Servi\u00e7o substituto em 127.0.0.1:" + servico.porta() + "; aberta: " + tela.getClass().getSimpleName());
        digitar(tela, R.id.editPin, "1234");
        digitar(tela, R.id.editLogin, "demo");
        digitar(tela, R.id.editSenha, "demo123");
        tela.findViewById(R.id.btEntrar).performClick();
        // The menu layout becoming visible is what marks a successful login here.
        esperar(() -> tela.findViewById(R.id.layMenu).getVisibility() == View.VISIBLE);
        mostrar(tela.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth first. An invisible view returns before recursing, so its whole
     * subtree is skipped. Buttons are TextViews, so their labels are printed too.
     */
    private static void mostrar(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  [" + ((TextView) v).getText() + "]");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) mostrar(((ViewGroup) v).getChildAt(i));
        }
    }
}
