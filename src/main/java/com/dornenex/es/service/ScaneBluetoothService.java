/*
 * Runs one Bluetooth discovery each time the service is started and stops itself when that
 * discovery finishes. onCreate registers mReceiver for device-found and discovery-finished
 * broadcasts. onStart clears the found set and calls doDiscovery, which restarts any scan already
 * running. Each unbonded device named exactly "Electronic Scale" is recorded, handed to the shared
 * chat service's connect, and stored as BluetoolUtil.lastDevice, so the last one found wins.
 * onDestroy cancels discovery and unregisters the receiver.
 */
package com.dornenex.es.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.dornenex.es.constant.BluetoolUtil;

import java.util.HashSet;
import java.util.Set;

public class ScaneBluetoothService extends Service {
	private static final String TAG = "ScaneBluetoothService";
	/**
	 * Public static flag, set true when a scan is requested and false when it finishes.
	 */
	public static boolean discoverying=false;
	/**
	 * BluetoothDevice equality compares addresses, so a device reported twice is counted once.
	 */
	Set<BluetoothDevice> devices=new HashSet<BluetoothDevice>();//防止重复

	private BluetoothAdapter mBtAdapter;
	@Override
	public void onCreate() {
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		
		//注册广播
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		registerReceiver(mReceiver, filter);
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(mReceiver, filter);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.e("test", "动扫描服务... ");
		devices.clear();
		doDiscovery();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBtAdapter != null) {
			mBtAdapter.cancelDiscovery();
		}
	    // Unregister broadcast listeners
		
        this.unregisterReceiver(mReceiver);
	}

	/**
	 * 开始扫描
	 */
	private void doDiscovery() {
		if(devices.size()>0){
			devices.clear();
		}
		if (mBtAdapter == null)
			return;
		// If we're already discovering, stop it
		if (mBtAdapter.isDiscovering()) {
			mBtAdapter.cancelDiscovery();
			discoverying=false;
		}

		// Request discover from BluetoothAdapter
		discoverying=true;
		// Results arrive asynchronously through mReceiver, not through a return value.
		mBtAdapter.startDiscovery();
	}
	/**
	 * 设备扫描广播
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
		
			// 发现设备
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				Log.e("test", "ACTION_FOUND!"+device.getName());
				if (device != null) {
					// Bonded devices are skipped here; AlarmReceiver reconnects those.
					if(device.getBondState()==BluetoothDevice.BOND_BONDED){//已配对，跳过
					
					}else{
						String name = device.getName();
						if (name != null && name.equals("Electronic Scale")) {
							//记录扫到的设备
							devices.add(device);
							if(BluetoolUtil.mChatService!=null){
								BluetoolUtil.mChatService.connect(device,true);
							}
							BluetoolUtil.lastDevice=device;// 取最后一个
						}
					}
					
				}
			}
			// When discovery is finished, stop the service
			else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				discoverying=false;
				Log.e("test", "扫描完成："+devices.size());
				// Stopping the service leads to onDestroy, which unregisters this receiver.
				stopSelf();
				
			}
		}
	};
}
