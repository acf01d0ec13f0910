/*
 * Static fields that pass one chat service, one adapter and one found device between parts of the
 * app; nothing in this class creates or clears them.
 */
package com.dornenex.es.constant;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.dornenex.es.service.BluetoothChatService;

/**
 * The Bluetooth objects shared by the screens, the services and the alarm receiver.
 */
public class BluetoolUtil {
	public static BluetoothChatService mChatService;
	public static BluetoothAdapter mBluetoothAdapter;
	/** The latest unbonded scale found by ScaneBluetoothService. */
	public static BluetoothDevice lastDevice;
}
