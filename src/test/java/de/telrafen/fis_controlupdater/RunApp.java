package de.telrafen.fis_controlupdater;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The app's start. Robolectric is its host and stands in for the phone: this switches the
 * Bluetooth adapter on, pairs the devices named in -Ddevices ("Name=AA:BB:CC:DD:EE:FF,Other=..."),
 * launches DeviceList and prints the rows its list shows and the latest toast. Surefire's default
 * includes skip it; run it as: mvn -q test -Dtest=RunApp -Ddevices=...
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void start() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // LinkedHashSet keeps the order of -Ddevices.
        Set<BluetoothDevice> paired = new LinkedHashSet<BluetoothDevice>();
        // Without -Ddevices the one empty entry has no '=', so nothing is paired; entries without
        // '=' are skipped.
        for (String entry : System.getProperty("devices", "").split(",")) {
            if (entry.contains("=")) {
                // "Panel=AA:BB:CC:DD:EE:FF" gives the name "Panel" and the address after the first
                // '='.
                BluetoothDevice device = adapter.getRemoteDevice(entry.substring(entry.indexOf('=') + 1));
                shadowOf(device).setName(entry.substring(0, entry.indexOf('=')));
                paired.add(device);
            }
        }
        shadowOf(adapter).setBondedDevices(paired);

        DeviceList activity = Robolectric.buildActivity(DeviceList.class).setup().get();

        ListAdapter rows = activity.listView.getAdapter();
        // The adapter can be null, so it is checked before counting.
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            System.out.println(rows.getItem(i));
        }
        // Prints only if a toast was shown, e.g. when nothing is paired.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println(ShadowToast.getTextOfLatestToast());
        }
    }
}
