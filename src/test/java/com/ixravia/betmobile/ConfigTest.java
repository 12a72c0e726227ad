/*
 * Covers the settings screen and printer selection. `responder` answers whichever password dialog
 * is showing, and CaixaTest reuses it for the Caixa prompt. One test toggles options and checks
 * that both the static `variaveis` fields and the saved preferences change. The other picks a
 * bonded Bluetooth printer from ActDeviceList and feeds the result back to the settings screen.
 */
package com.ixravia.betmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.ixravia.betmobile.util.variaveis;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import impressora.Impressora;

/** Settings and the printer. */
public class ConfigTest extends Apoio {

    /**
     * The latest dialog is taken as the password prompt. Its NEGATIVE button is the one that
     * submits the password. The dialog is returned so callers can wait for a different one to
     * appear.
     */
    static AlertDialog responder(String senha) {
        AlertDialog pergunta = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) pergunta.findViewById(R.id.confirmaSenha)).setText(senha);
        pergunta.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        esperar(() -> !pergunta.isShowing());
        return pergunta;
    }

    @Test
    public void opcoesSalvasEAplicadas() {
        ActCadConfig tela = abrir(entrar(), R.id.btConfig, ActCadConfig.class);
        tela.findViewById(R.id.ckMiniImp).performClick();
        assertTrue(variaveis.usaMiniImpressora);
        // A single click updates the static flag and the saved preference together.
        assertTrue(preferencias().getBoolean("usaMiniImpressora", false));

        tela.findViewById(R.id.ckSenhaCaixa).performClick();
        Dialog pergunta = responder("errada");
        esperar(() -> ShadowDialog.getLatestDialog() != pergunta);
        // A wrong password brings up a further dialog and leaves the preference unset. That dialog
        // is dismissed on the next line.
        assertFalse(preferencias().contains("senhaCaixa"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The error dialog is also an AlertDialog, so the wait also requires the password field
        // and a dialog other than the first prompt before it answers again.
        esperar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.confirmaSenha) != null && ShadowDialog.getLatestDialog() != pergunta);
        responder("demo123");
        assertFalse(variaveis.senhaCaixa);
        assertFalse(preferencias().getBoolean("senhaCaixa", true));
    }

    @Test
    public void escolheAImpressoraPareada() {
        Impressora.parear();
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pareados = new HashSet<>(bluetooth.getBondedDevices());
        // A second bonded device is added, so the list has two entries and the printer has to be
        // found by its text.
        pareados.add(ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:FF"));
        shadowOf(bluetooth).setBondedDevices(pareados);
        ActCadConfig tela = abrir(entrar(), R.id.btConfig, ActCadConfig.class);
        tela.findViewById(R.id.btImp).performClick();
        ActDeviceList dispositivos = aberta(tela, ActDeviceList.class);
        // The device list is located as the first child of the content view.
        ListView lista = (ListView) ((ViewGroup) dispositivos.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, lista.getAdapter().getCount());
        // HashSet order is not fixed, so the printer's position is worked out before it is
        // clicked.
        int impressora = lista.getAdapter().getItem(0).equals("Impressora ESC/POS\n" + Impressora.ENDERECO) ? 0 : 1;
        assertEquals("Impressora ESC/POS\n" + Impressora.ENDERECO, lista.getAdapter().getItem(impressora));
        lista.performItemClick(null, impressora, 0);
        assertTrue(dispositivos.isFinishing());

        // The picker's result is delivered to the settings screen by hand. That fills the address
        // field, saves `macImpressora` and gives the printer an address.
        shadowOf(tela).receiveResult(dispositivos.getIntent(), Activity.RESULT_OK, shadowOf(dispositivos).getResultIntent());
        assertEquals(Impressora.ENDERECO, texto(tela, R.id.editMacImp));
        assertEquals(Impressora.ENDERECO, preferencias().getString("macImpressora", ""));
        assertTrue(variaveis.imp.hasMac());
        // Connecting happens asynchronously and is reported by a toast.
        esperar(() -> "Conectada".equals(ShadowToast.getTextOfLatestToast()));

        shadowOf(tela).receiveResult(dispositivos.getIntent(), Activity.RESULT_OK,
                new Intent().putExtra(ActDeviceList.EXTRA_DEVICE_ADDRESS, "impressora"));
        assertEquals("Endere\u00e7o inv\u00e1lido", ShadowToast.getTextOfLatestToast());
    }
}
