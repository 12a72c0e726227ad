/*
 * Builds a plain list of the Bluetooth devices already bonded to this device. A tap finishes the
 * activity with RESULT_OK and the tapped device's address as a result extra. Row texts and
 * addresses are filled in the same loop, so a row's position is also the index of its address.
 * With no Bluetooth adapter the list stays empty and nothing can be chosen.
 */
package com.ixravia.betmobile;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Lists the paired Bluetooth devices; a tap returns that device's address to the caller.
 */
public class ActDeviceList extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Key under which onItemClick puts the chosen address; callers read the result intent with
     * this same key.
     */
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    /**
     * Kept parallel to the adapter's rows: index i holds the address shown in row i, and
     * onItemClick relies on that.
     */
    private final ArrayList<String> enderecos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Impressoras pareadas");

        ArrayAdapter<String> adpDispositivos = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
        if (adaptador != null) {
            for (BluetoothDevice device : adaptador.getBondedDevices()) {
                // The row shows the name and the address on two lines; the address is also stored
                // apart, so the row text is never parsed.
                adpDispositivos.add(device.getName() + "\n" + device.getAddress());
                enderecos.add(device.getAddress());
            }
        }

        // The list is built in code and becomes the whole content view, with no layout file.
        ListView lstDispositivos = new ListView(this);
        lstDispositivos.setAdapter(adpDispositivos);
        lstDispositivos.setOnItemClickListener(this);
        setContentView(lstDispositivos);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The position comes straight from the list, so it picks the address added in the same
        // loop pass as that row.
        intent.putExtra(EXTRA_DEVICE_ADDRESS, enderecos.get(position));
        setResult(RESULT_OK, intent);
        finish();
    }
}
