/*
 * Robolectric tests for ledControl's two kinds of tap: a folder opens a new list that back undoes,
 * and a file is sent to the device whose address startOn puts in the intent. They reuse
 * FileListFragmentTest's startOn, shownNames and shown helpers, and each waits for the list to
 * load before tapping. deviceSocket builds a socket to that same device and service UUID, whose
 * shadow the tests use to read what was sent or to make connecting fail.
 */
package de.telrafen.fis_controlupdater;

import static com.fennotro.filechooser.FileListFragmentTest.shown;
import static com.fennotro.filechooser.FileListFragmentTest.shownNames;
import static com.fennotro.filechooser.FileListFragmentTest.startOn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LedControlTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Clicks the row the way a user would, passing its position as the id too.
     */
    private static void tap(ledControl activity, int position) {
        ListView list = shown(activity).getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private BluetoothSocket deviceSocket() throws IOException {
        // Same address as startOn and ledControl's UUID, so it names the device ledControl sends
        // to.
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:FF")
                .createRfcommSocketToServiceRecord(ledControl.SERIAL_PORT_UUID);
    }

    @Test
    public void opensATappedFolderAndReturnsOnBack() throws Exception {
        // The inner file lets the second list be told apart from the first by its names.
        new File(folder.newFolder("sub"), "inner.txt").createNewFile();
        ledControl activity = startOn(folder.getRoot());
        assertEquals(Collections.singletonList("sub"), shownNames(activity, 1));

        tap(activity, 0);
        // shownNames finds the new fragment because shown looks it up again each round.
        assertEquals(Collections.singletonList("inner.txt"), shownNames(activity, 1));

        // Pops the back stack entry that onFileSelected added, bringing back the first list.
        activity.onBackPressed();
        assertEquals(Collections.singletonList("sub"), shownNames(activity, 1));
    }

    @Test
    public void sendsATappedFileToTheDevice() throws Exception {
        // Zero and 0xFF bytes check that the copy is byte-exact rather than text.
        byte[] bytes = {0, 1, 2, (byte) 0xFF, 'L', 'E', 'D'};
        FileOutputStream out = new FileOutputStream(folder.newFile("data.bin"));
        out.write(bytes);
        out.close();
        ledControl activity = startOn(folder.getRoot());
        shownNames(activity, 1);

        tap(activity, 0);

        InputStream sink = shadowOf(deviceSocket()).getOutputStreamSink();
        byte[] received = new byte[bytes.length];
        // Seven bytes fit in one 1024-byte buffer, so ledControl makes a single write, and all
        // seven must be readable at once.
        assertEquals(bytes.length, sink.read(received));
        assertArrayEquals(bytes, received);
        // Nothing beyond the file's bytes reached the socket.
        assertEquals(0, sink.available());
        assertEquals("data.bin sent.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toastsWhySendingFailed() throws Exception {
        folder.newFile("data.bin");
        ledControl activity = startOn(folder.getRoot());
        shownNames(activity, 1);
        // Robolectric's socket fails to connect, with the given exception, once it is closed.
        shadowOf(deviceSocket()).setConnectException(new IOException("connection refused"));
        deviceSocket().close();

        tap(activity, 0);

        // The toast carries the exception's message after the file name.
        assertEquals("Sending data.bin failed: connection refused", ShadowToast.getTextOfLatestToast());
    }
}
