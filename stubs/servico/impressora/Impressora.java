package impressora;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * Stand-in for the Bluetooth ESC/POS printer under Robolectric, which has no device: a shadow of
 * BluetoothSocket (robolectric.properties registers it) whose output stream keeps every byte the
 * app prints while connected, where Robolectric's own pipe blocks once full. parear() pairs the
 * printer.
 */
@Implements(BluetoothSocket.class)
public class Impressora extends ShadowBluetoothSocket {
    public static final String ENDERECO = "00:11:22:33:44:55";
    private static final ByteArrayOutputStream impresso = new ByteArrayOutputStream();

    /** The connection that is open, counted from 1; 0 while closed. */
    private int conexao, conexoes;

    /** Robolectric hands back the same socket each time: like a new socket, it connects again after a close. */
    @Implementation
    @Override
    protected synchronized void connect() {
        conexao = ++conexoes;
    }

    @Implementation
    @Override
    protected synchronized boolean isConnected() {
        return conexao != 0;
    }

    @Implementation
    @Override
    protected synchronized void close() {
        conexao = 0;
    }

    /** Bytes reach the printer only while the connection that gave the stream is open. */
    @Implementation
    @Override
    protected synchronized OutputStream getOutputStream() {
        final int minha = conexao;
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                synchronized (Impressora.this) {
                    if (minha == 0 || conexao != minha) throw new IOException("socket closed");
                }
                synchronized (impresso) {
                    impresso.write(b);
                }
            }
        };
    }

    /** What came out of the printer so far, as the app sent it (ISO-8859-1). */
    public static String impresso() {
        synchronized (impresso) {
            return impresso.toString(StandardCharsets.ISO_8859_1);
        }
    }

    public static void limpar() {
        synchronized (impresso) {
            impresso.reset();
        }
    }

    /** Pairs the printer with this device's Bluetooth and returns its address. */
    public static String parear() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice impressora = ShadowBluetoothDevice.newInstance(ENDERECO);
        shadowOf(impressora).setName("Impressora ESC/POS");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(impressora));
        return ENDERECO;
    }
}
