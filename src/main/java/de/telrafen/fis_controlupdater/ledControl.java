/*
 * Shows a file browser for the device whose address the starting intent carries, and sends a
 * chosen file's bytes to that device over an RFCOMM socket. onCreate stores the address and adds
 * the first FileListFragment; each folder tap puts a new fragment on the back stack, and each
 * other tap calls sendFile on the calling thread. sendFile connects, copies the file in 1 KB
 * chunks, closes everything and reports the outcome in a toast.
 */
package de.telrafen.fis_controlupdater;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.fennotro.filechooser.FileListFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The chosen device's screen: picks a file with FileListFragment and sends it to the device.
 */
public class ledControl extends AppCompatActivity implements FileListFragment.Callbacks {

    // The serial port profile, which the device listens on.
    static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Null until onCreate reads the intent; sendFile passes it to getRemoteDevice, so onCreate
     * must run before any selection.
     */
    private String address = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The address that DeviceList put in the intent.
        address = getIntent().getStringExtra(DeviceList.EXTRA_DEVICE_ADDRESS);

        // Made without a path, the fragment lists the external storage directory.
        if (savedInstanceState == null) {
            // On recreation the fragment manager restores the saved fragment, and adding here too
            // would put a second list in the same container.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new FileListFragment())
                    .commit();
        }
    }

    @Override
    public void onFileSelected(File file) {
        // Only directories are browsed; anything else, including a path that no longer exists,
        // goes to sendFile.
        if (file.isDirectory()) {
            // Back returns to the folder before.
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, FileListFragment.newInstance(file.getAbsolutePath()))
                    .addToBackStack(null)
                    .commit();
        } else {
            sendFile(file);
        }
    }

    private void sendFile(File file) {
        try {
            // A new socket for each send, closed in the finally below, so no connection outlives
            // one file.
            BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                    .createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
            try {
                socket.connect();
                // Opened only after connect succeeds, so a failed connect leaves no file stream to
                // close.
                InputStream in = new FileInputStream(file);
                try {
                    OutputStream out = socket.getOutputStream();
                    byte[] buffer = new byte[1024];
                    int count;
                    // read returns -1 at end of file; a 2500-byte file goes out as writes of 1024,
                    // 1024 and 452 bytes.
                    while ((count = in.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                    }
                    out.flush();
                } finally {
                    in.close();
                }
            } finally {
                // Runs even when connect, open, read or write throws; the exception then still
                // reaches the catch below.
                socket.close();
            }
            // Reached only when every step above completed, so this toast means all bytes were
            // written and flushed.
            Toast.makeText(getApplicationContext(), file.getName() + " sent.", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            // Any IOException from connecting, reading, writing or closing ends here, and the
            // toast shows that exception's own message.
            Toast.makeText(getApplicationContext(), "Sending " + file.getName() + " failed: "
                    + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
