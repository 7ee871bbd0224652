package de.telrafen.fis_controlupdater;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Set;

public class DeviceList extends AppCompatActivity {

    public static String EXTRA_DEVICE_ADDRESS = "device_address";

    private BluetoothAdapter bluetoothAdapter = null;
    private Set<BluetoothDevice> bondedDevices;

    ListView listView;

    /**
     * Fills the list once Bluetooth reaches STATE_ON, which covers the enable request made in
     * onCreate. A missing state extra falls back to MIN_VALUE, which never matches STATE_ON.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // if Bluetooth enabled, populate the device list
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        Integer.MIN_VALUE) == BluetoothAdapter.STATE_ON)
                    populateDeviceList();
            }
        }
    };

    private void populateDeviceList() {
        // Only already bonded devices are listed. No discovery is started here.
        bondedDevices = bluetoothAdapter.getBondedDevices();

        ArrayList list = new ArrayList();

        if (bondedDevices.size() > 0) {
            for (BluetoothDevice bt : bondedDevices) {
                // Each row is the name, a newline, then the address. The click handler relies on
                // the address coming last.
                list.add(bt.getName() + "\n" + bt.getAddress());
            }
        } else {
            Toast.makeText(getApplicationContext(),
                    "No Paired Bluetooth Devices Found.", Toast.LENGTH_LONG)
                    .show();
        }

        // The adapter is set even for an empty list, so an earlier list is replaced.
        ArrayAdapter<String> adapter = new ArrayAdapter(this,
                android.R.layout.simple_list_item_1, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            // Get the device MAC address, which is the last 17 chars in the
            // View
            String text = ((TextView) v).getText().toString();
            // A textual Bluetooth address is 17 characters: six two-digit hex pairs plus five
            // colons, 6 × 2 + 5 = 17.
            String address = text.substring(text.length() - 17);

            // Make an intent to start next activity.
            Intent i = new Intent(DeviceList.this, ledControl.class);

            // Change the activity.
            i.putExtra(EXTRA_DEVICE_ADDRESS, address); // this
            // will
            // be
            // received
            // at
            // ledControl
            // (class)
            // Activity
            startActivity(i);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);

        // Initialize the listView and set adapter.
        listView = findViewById(R.id.listView);

        // if Bluetooth switched off, request for user to turn it on, otherwise call populateDeviceList()
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter == null) {

            //Device doesn't support Bluetooth
            Toast.makeText(getApplicationContext(), "Bluetooth Device Not Available", Toast.LENGTH_LONG).show();
            finish();

        } else if (!bluetoothAdapter.isEnabled()) {
            // Switch Bluetooth on, will call onActivityResult() with OK or CANCELED
            Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The list is not filled here. stateReceiver fills it when the adapter reports
            // STATE_ON while the activity is started.
            startActivityForResult(enableBluetoothIntent, 0);
        } else {
            populateDeviceList();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Broadcast receiver to handle change in Bluetooth state
        IntentFilter intentFilter = new IntentFilter(
                BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered in onStart and unregistered in onStop so the two calls always pair. State
        // changes that happen while the activity is stopped are missed.
        registerReceiver(stateReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(stateReceiver); // avoid Memory leak
    }
}
