/*
 * A settings screen that shows stored preference flags as checkboxes. When a box is tapped, its
 * new state is copied into the matching static field of variaveis and written back under the same
 * key, so the field and the stored value stay in step. The cash password box is the exception: its
 * new state is saved only after the password dialog succeeds. The print button opens ActDeviceList
 * and waits for a result. A valid Bluetooth address returned from it is saved, shown in the text
 * field and used to build a new printer object.
 */
package com.ixravia.betmobile;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ixravia.betmobile.util.constantes;
import com.ixravia.betmobile.util.impressoraBluetooth;
import com.ixravia.betmobile.util.messageBox;
import com.ixravia.betmobile.util.variaveis;

public class ActCadConfig extends AppCompatActivity implements View.OnClickListener {

    /**
     * Opened in onCreate before any listener is attached, because every click branch reads or
     * writes it. All keys used here live in the file named by R.string.shared_preferences.
     */
    private SharedPreferences pref;

    private Button btImp;
    private CheckBox ckMiniImp;
    private CheckBox ckImpCamp;
    private CheckBox ckSenhaCaixa;
    private CheckBox ckCadClientes;
    private CheckBox ckCompartilharImagem;
    private CheckBox ckMostrarLogoTimes;
    private CheckBox ckManterConectado;
    private CheckBox ckVelocImpRed;
    private EditText editMacImp;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pref = getSharedPreferences(getString(R.string.shared_preferences), Context.MODE_PRIVATE);

        setContentView(R.layout.act_cad_config);


        btImp = findViewById(R.id.btImp);
        btImp.setOnClickListener(this);

        ckVelocImpRed = findViewById(R.id.ckVelocImpRed);
        ckVelocImpRed.setOnClickListener(this);

        ckMiniImp = findViewById(R.id.ckMiniImp);
        // The boxes take their state from preferences, not from variaveis. The defaults differ:
        // senhaCaixa, compartilharImagem and mostrarLogoTimes are on when their key is missing,
        // and the others are off.
        ckMiniImp.setChecked( pref.getBoolean("usaMiniImpressora", false) );
        ckMiniImp.setOnClickListener(this);

        ckImpCamp = findViewById(R.id.ckImpCamp);
        ckImpCamp.setChecked( pref.getBoolean("imprimirCampeonatos", false) );
        ckImpCamp.setOnClickListener(this);

        ckSenhaCaixa = findViewById(R.id.ckSenhaCaixa);
        ckSenhaCaixa.setChecked( pref.getBoolean("senhaCaixa", true) );
        ckSenhaCaixa.setOnClickListener(this);

        ckCadClientes = findViewById(R.id.ckCadClientes);
        ckCadClientes.setChecked( pref.getBoolean("cadClientes", false) );
        ckCadClientes.setOnClickListener(this);

        ckManterConectado = findViewById(R.id.ckManterConectado);
        ckManterConectado.setChecked( pref.getBoolean("manterConectado", false) );
        ckManterConectado.setOnClickListener(this);

        ckCompartilharImagem = findViewById(R.id.ckCompartilharImagem);
        ckCompartilharImagem.setChecked( pref.getBoolean("compartilharImagem", true) );
        ckCompartilharImagem.setOnClickListener(this);

        ckMostrarLogoTimes = findViewById(R.id.ckMostrarLogoTimes);
        ckMostrarLogoTimes.setChecked( pref.getBoolean("mostrarLogoTimes", true) );
        ckMostrarLogoTimes.setOnClickListener(this);

        editMacImp = findViewById(R.id.editMacImp);
        // Unlike the boxes, the MAC field is filled from variaveis.macImpressora rather than from
        // preferences.
        editMacImp.setText(variaveis.macImpressora);


    }



    @Override
    public void onClick(View v) {
        // Views are matched by identity, so each branch relies on the exact object stored in its
        // field in onCreate.
        if (v == btImp) {
            waitForConnection();
        }
        else if (v == ckMiniImp) {
            // When a checkbox click listener runs, isChecked already gives the toggled state, so
            // the new value is what gets stored. variaveis is set first, and apply() then writes
            // the preference asynchronously.
            variaveis.usaMiniImpressora = ckMiniImp.isChecked();
            pref.edit().putBoolean("usaMiniImpressora", variaveis.usaMiniImpressora).apply();
        }
        else if (v == ckImpCamp) {
            variaveis.imprimirCampeonatos = ckImpCamp.isChecked();
            pref.edit().putBoolean("imprimirCampeonatos", variaveis.imprimirCampeonatos).apply();
        }
        else if (v == ckSenhaCaixa) {
            // Changing the cash password setting requires the user's password
            confirmaSenha();
        }
        else if (v == ckCadClientes) {
            variaveis.cadClientes = ckCadClientes.isChecked();
            pref.edit().putBoolean("cadClientes", variaveis.cadClientes).apply();
        }
        else if (v == ckManterConectado) {
            variaveis.manterConectado = ckManterConectado.isChecked();
            pref.edit().putBoolean("manterConectado", variaveis.manterConectado).apply();
        }
        else if (v == ckCompartilharImagem) {
            variaveis.compartilharImagem = ckCompartilharImagem.isChecked();
            pref.edit().putBoolean("compartilharImagem", variaveis.compartilharImagem).apply();
        }
        else if (v == ckMostrarLogoTimes) {
            variaveis.mostrarLogoTimes = ckMostrarLogoTimes.isChecked();
            pref.edit().putBoolean("mostrarLogoTimes", variaveis.mostrarLogoTimes).apply();
        }
    }

    /**
     * The stored cash password setting changes only after the typed text matches
     * variaveis.UsrSenha. Cancelling leaves both variaveis and preferences untouched, and puts the
     * box back to the stored setting.
     */
    private void confirmaSenha() {
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.dialog_senha, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);

        final EditText senha = promptsView.findViewById(R.id.confirmaSenha);

        alertDialogBuilder.setCancelable(false)
                .setNegativeButton("Ok", (dialog, id) -> {
                    String user_text = senha.getText().toString();
                    // If UsrSenha is null, equals returns false and the failure dialog is shown.
                    if (user_text.equals(variaveis.UsrSenha)) {
                        salvaSenha();
                    }
                    else {
                        String message = "Senha inválida. \n \n" + "Tente novamente";
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                        builder2.setTitle("Falha");
                        builder2.setMessage(message);
                        // Cancelling here resets the box to the stored value, just as the first
                        // dialog's cancel does. Retrying opens a new password dialog and leaves
                        // the box as the user set it.
                        builder2.setPositiveButton("Cancelar", (dialog1, id1) -> ckSenhaCaixa.setChecked(pref.getBoolean("senhaCaixa", true)));
                        builder2.setNegativeButton("Tentar Novamente", (dialog1, id1) -> confirmaSenha());
                        AlertDialog alertInfo = builder2.create();
                        alertInfo.show();
                    }

                })
                .setPositiveButton("Cancelar",
                        (dialog, id) -> {
                            // The default of true must match the one used in onCreate, or a
                            // missing key would make the box jump to a different state.
                            ckSenhaCaixa.setChecked(pref.getBoolean("senhaCaixa", true));
                            dialog.dismiss();
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void salvaSenha() {
        // The box was toggled before the dialog appeared, so its current state is the one the user
        // asked for.
        if (ckSenhaCaixa.isChecked()) {
            variaveis.senhaCaixa = true;
        }
        else {
            variaveis.senhaCaixa = false;
        }
        pref.edit().putBoolean("senhaCaixa", variaveis.senhaCaixa).apply();
    }


    public synchronized void waitForConnection(){
        Intent serverIntent = new Intent(this, ActDeviceList.class);
        // The chosen device comes back through onActivityResult under this same request code.
        startActivityForResult(serverIntent, constantes.REQUEST_GET_DEVICE);
    }




    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // REQUEST_GET_DEVICE is the request code waitForConnection uses for the device list; other
        // codes are ignored.
        switch (requestCode) {
            case constantes.REQUEST_GET_DEVICE:
                if (resultCode == Activity.RESULT_OK) {
                    // A cancelled picker gives a result other than RESULT_OK and leaves the saved
                    // address and the field unchanged.
                    String address = data.getStringExtra(ActDeviceList.EXTRA_DEVICE_ADDRESS);

                    // checkBluetoothAddress accepts only the uppercase form, as in
                    // 00:11:22:AA:BB:CC, and returns false for null. A missing or lowercase
                    // address therefore goes to the toast.
                    if ( BluetoothAdapter.checkBluetoothAddress(address)) {
                        if (!address.isEmpty()) {
                            variaveis.macImpressora = address;
                            pref.edit().putString("macImpressora", address).apply();
                            editMacImp.setText(variaveis.macImpressora);
                            // The new object is built with the application context rather than
                            // this activity, and it replaces whatever variaveis.imp held before.
                            // start and stop are called on it at once.
                            variaveis.imp = new impressoraBluetooth(getApplicationContext(), variaveis.macImpressora);
                            variaveis.imp.start();
                            variaveis.imp.stop();
                        }
                    }
                    else {
                        // Nothing is saved in this case, and the field keeps the previous address.
                        messageBox.toast(this, "Endereço inválido");
                    }
                }
                break;
        }
    }

}
