/*
 * Holds one RFCOMM connection to a Bluetooth printer chosen by MAC address. start opens the socket
 * and its streams, print writes the text as ISO-8859-1 bytes and then pauses, and stop closes
 * everything; imprimirBilhete calls them in that order from a background task. Status text is
 * posted to a main-looper Handler and shown as toasts, so these methods can run off the main
 * thread.
 */
package com.ixravia.betmobile.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class impressoraBluetooth {

    /**
     * Static, so every instance shares the address; the one-argument constructor resets it to
     * empty, which makes hasMac false for all of them.
     */
    private static String MACAddress = "";
    private Context ctx;
    private boolean conectada;
    BluetoothAdapter mBluetoothAdapter;

    BluetoothSocket mmSocket;
    BluetoothDevice mmDevice;
    OutputStream mmOutputStream;
    InputStream mmInputStream;
    Handler mHandler;

    InputStream inputStream = null;
    OutputStream outputStream = null;


    public impressoraBluetooth(Context ctx) {
        MACAddress = "";
        this.ctx = ctx;
        this.conectada = false;

        setHandler();
    }


    public impressoraBluetooth(Context ctx, String MACAddress) {
        impressoraBluetooth.MACAddress = MACAddress;
        this.ctx = ctx;
        this.conectada = false;

        setHandler();
    }

    private void setHandler(){
        mHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message message) {
                // Only what 1 shows anything; other message codes are received and ignored.
                if(message.what == 1){
                    messageBox.toast(ctx, (String) message.obj);
                }

            }
        };
    }

    private void enviaMensagem(String msg){

        Message m = mHandler.obtainMessage(1, msg);
        m.sendToTarget();
    }


    private void finaliza(String msg){
        Message m = mHandler.obtainMessage(2);
        m.sendToTarget();
    }

    private BluetoothDevice tryAddress(){
        try {

            // getRemoteDevice throws on a malformed address, including the empty default; null is
            // then returned and start reports that it could not connect.
            return mBluetoothAdapter.getRemoteDevice(MACAddress);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void start () {

        // An open socket is reused, which lets the connection stay up between prints.
        if(mmSocket != null && mmSocket.isConnected()){ return; }

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(mBluetoothAdapter == null) {
            enviaMensagem("Dispositivo bluetooth indisponivel");
            return;
        }

        // A disabled adapter is only reported, and the connection attempt still goes ahead.
        if(!mBluetoothAdapter.isEnabled()) {
            enviaMensagem("Bluetooth desligado");
        }

        mmDevice = tryAddress();
        enviaMensagem("Impressora encontrada.");

        if(mmDevice != null) {
            try {

                // Serial Port Profile (SPP) UUID
                UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
                mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
                // connect() blocks until the link is up or fails, so start should not run on the
                // main thread.
                mmSocket.connect();
                mmOutputStream = mmSocket.getOutputStream();
                mmInputStream = mmSocket.getInputStream();

                conectada = true;
                enviaMensagem("Conectada");
            } catch (IOException e) {
                e.printStackTrace();
                // A half-open socket is closed so that a later start begins again from scratch.
                try { if (mmSocket != null) mmSocket.close(); } catch (IOException ignored) { }
                conectada = false;
                enviaMensagem("Não foi possivel conectar...");
            }
        } else {

            enviaMensagem("Não foi possivel conectar...");
        }
    }

    public boolean stop () {
        // Returns true only when all three were closed; when conectada is false, nothing is closed
        // and false is returned.
        if(conectada) {
            try {
                mmOutputStream.close();
                mmInputStream.close();
                mmSocket.close();

                return true;

            } catch (IOException e) {
                e.printStackTrace();

                return false;
            }
        }

        return false;
    }

    public void print(String data) throws IOException {
        // start() leaves no stream when it could not connect
        if (mmOutputStream == null) throw new IOException("Não foi possivel conectar...");

        // ISO-8859-1 turns each character below 256 into exactly one byte, so the control codes
        // reach the printer unchanged.
        mmOutputStream.write(data.getBytes("ISO-8859-1"));
        try
        {
            // Blocks the calling thread for 6 seconds after each write, and the caller's progress
            // dialog stays up for that whole time.
            Thread.sleep(6000);
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt flag so the caller can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }

    public boolean hasMac(){
       return !"".equals(MACAddress);
    }
}
