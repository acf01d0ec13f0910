/*
 * Fills a list with the bonded devices, then adds each device that discovery reports. devices and
 * names are kept at the same indexes, so a tapped row maps to its device. Tapping stops discovery,
 * hands the device to the shared chat service, which connects on its own thread, and finishes with
 * RESULT_OK. The receiver is registered in onCreate and unregistered in onDestroy, where discovery
 * is also cancelled.
 */
package com.dornenex.es.system;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dornenex.es.constant.BluetoolUtil;
import com.ralronex.pro.system.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired devices and those that a scan finds. Picking one connects the chat service to
 * it and closes the list.
 */
public class DeviceListActivity extends Activity {
	private final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
	private ArrayAdapter<String> names;
	private BluetoothAdapter btAdapter;

	private final BroadcastReceiver foundReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A found device may already be listed as a bonded one; add skips it.
			add((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		names = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = (ListView) findViewById(R.id.device_list);
		list.setAdapter(names);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				btAdapter.cancelDiscovery();
				if (BluetoolUtil.mChatService != null) {
					// connect returns at once, so the result code says a device was picked, not
					// that it connected.
					BluetoolUtil.mChatService.connect(devices.get(position), true);
				}
				setResult(RESULT_OK);
				finish();
			}
		});
		btAdapter = BluetoothAdapter.getDefaultAdapter();
		for (BluetoothDevice device : btAdapter.getBondedDevices()) {
			add(device);
		}
		registerReceiver(foundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
		btAdapter.startDiscovery();
	}

	private void add(BluetoothDevice device) {
		// contains uses BluetoothDevice.equals, which compares addresses, so a device seen twice
		// gets one row.
		if (device != null && !devices.contains(device)) {
			devices.add(device);
			names.add(device.getName() + "\n" + device.getAddress());
		}
	}

	@Override
	protected void onDestroy() {
		btAdapter.cancelDiscovery();
		unregisterReceiver(foundReceiver);
		super.onDestroy();
	}
}
