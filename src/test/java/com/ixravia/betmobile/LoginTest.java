package com.ixravia.betmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ixravia.betmobile.entidades.Config;
import com.ixravia.betmobile.util.variaveis;

import org.junit.Test;

public class LoginTest extends Apoio {

    @Test
    public void entraECarregaAConfiguracaoDaCasa() {
        ActLogin tela = entrar();
        assertEquals(7, variaveis.UsrId);
        assertEquals("demo", variaveis.UsrLogin);
        assertEquals(150.0, variaveis.SaldoAtual, 0.001);
        assertFalse(variaveis.usrToken.isEmpty());
        assertEquals("Banca Demo", Config.Emp_Nome);
        assertEquals(500.0, Config.Vl_Max_Apost_Fut, 0.001);
        assertEquals("Boa sorte!", Config.Msg1);
        assertEquals("", Config.Msg3);
        assertEquals(View.VISIBLE, tela.findViewById(R.id.layMenu).getVisibility());
        assertEquals(View.GONE, tela.findViewById(R.id.layLogin).getVisibility());
        assertTrue(variaveis.bilhete != null && variaveis.imp != null);
    }
}
