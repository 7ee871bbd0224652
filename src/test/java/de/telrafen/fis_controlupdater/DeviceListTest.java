/*
 * Robolectric tests for DeviceList, the screen that lists paired Bluetooth devices and opens
 * ledControl for the tapped one. Each test sets the shadow of the default adapter (enabled or not,
 * supported or not, which devices are bonded), starts the activity, and checks its listView,
 * toasts and started intents. The state in place when start runs decides which branch onCreate
 * takes, and the last test then changes it through broadcasts.
 */
package de.telrafen.fis_controlupdater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    /**
     * Taken once per test instance; its shadow carries the enabled state and bonded devices each
     * test sets.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * setBondedDevices replaces the whole bonded set, so each call leaves just this one device
     * paired.
     */
    private void pair(String name, String address) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
    }

    private DeviceList start() {
        // setup runs create, start and resume, so whatever onCreate does has happened by the time
        // this returns.
        return Robolectric.buildActivity(DeviceList.class).setup().get();
    }

    @Test
    public void listsEachPairedDeviceAsNameThenAddress() {
        shadowOf(adapter).setEnabled(true);
        pair("Panel", "AA:BB:CC:DD:EE:FF");

        // listView is read directly, so that field must stay visible to this package.
        ListAdapter rows = start().listView.getAdapter();

        assertEquals(1, rows.getCount());
        // Each row is the device name, a newline, then the address.
        assertEquals("Panel\nAA:BB:CC:DD:EE:FF", rows.getItem(0));
    }

    @Test
    public void toastsWhenNothingIsPaired() {
        shadowOf(adapter).setEnabled(true);

        DeviceList activity = start();

        // Enabled with nothing bonded, the list still gets an adapter, only an empty one, and the
        // toast says why.
        assertEquals(0, activity.listView.getAdapter().getCount());
        assertEquals("No Paired Bluetooth Devices Found.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toastsAndFinishesWithoutBluetooth() {
        // Marks Bluetooth as unsupported before the activity starts.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);

        DeviceList activity = start();

        assertEquals("Bluetooth Device Not Available", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void asksToSwitchBluetoothOnAndListsOnceItIsOn() {
        pair("Panel", "AA:BB:CC:DD:EE:FF");
        DeviceList activity = start();

        // With the adapter off, DeviceList asks the system to enable it instead of listing, and
        // sets no list adapter yet.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertNull(activity.listView.getAdapter());

        shadowOf(adapter).setEnabled(true);
        Intent stateChanged = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
        // STATE_TURNING_ON must not fill the list even though the adapter already reports enabled;
        // only STATE_ON does.
        activity.sendBroadcast(stateChanged.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_ON));
        // The broadcast is delivered through the main looper, so it must be idled before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.listView.getAdapter());

        // The same intent is reused; putExtra overwrites EXTRA_STATE with STATE_ON.
        activity.sendBroadcast(stateChanged.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Panel\nAA:BB:CC:DD:EE:FF", activity.listView.getAdapter().getItem(0));
    }

    @Test
    public void tappingADeviceOpensLedControlWithItsAddress() {
        shadowOf(adapter).setEnabled(true);
        pair("Panel", "AA:BB:CC:DD:EE:FF");
        DeviceList activity = start();

        // performItemClick needs a row view; getView builds one for position 0, and 0 is also
        // passed as the id.
        activity.listView.performItemClick(
                activity.listView.getAdapter().getView(0, null, activity.listView), 0, 0);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ledControl.class.getName(), started.getComponent().getClassName());
        // The address reaches ledControl under the same extra key its onCreate reads.
        assertEquals("AA:BB:CC:DD:EE:FF", started.getStringExtra(DeviceList.EXTRA_DEVICE_ADDRESS));
    }
}
