/*
 * Holds one Bluetooth socket at a time. start() waits on a thread for the scale to connect, and
 * connect() dials out on a thread; both end in connected(), which claims the socket and then
 * blocks in read() until the link drops. state, socket and serverSocket change only under the
 * object's lock, so a thread that finishes after stop() or after a newer attempt closes its socket
 * instead of taking over. Each valid result frame is saved as a record, broadcast and sent to
 * TestWaitingActivity.
 */
package com.dornenex.es.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dornenex.es.constant.UtilConstants;
import com.dornenex.es.entity.Records;
import com.dornenex.es.entity.UserModel;
import com.dornenex.es.system.MainActivity;
import com.dornenex.es.system.TestWaitingActivity;
import com.dornenex.es.util.StringUtils;
import com.dornenex.es.util.UtilTooth;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

/**
 * The serial connection to the scale. It sends the user frame and reads the scale's answers:
 * a result, CF then weight (0.1 kg, 2 bytes, high byte first), body fat (0.1 %, 2), bone
 * (0.1 kg, 1), muscle mass (0.1 %, 2), visceral fat (1), body water (0.1 %, 2), BMR (kcal, 2)
 * and BCC; or an error, FD, an error code (1 byte) and BCC. BCC is StringUtils.getBCC over the
 * bytes after the header; a frame whose BCC does not match is dropped.
 */
public class BluetoothChatService {
	private static final String TAG = "BluetoothChatService";
	private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	public static final int STATE_NONE = 0, STATE_LISTEN = 1, STATE_CONNECTING = 2, STATE_CONNECTED = 3;
	private static final int RESULT = 0xCF, ERROR = 0xFD;

	private final Context context;
	private int state = STATE_NONE;
	private BluetoothServerSocket serverSocket;
	private BluetoothSocket socket;

	public BluetoothChatService(Context context) {
		this.context = context;
	}

	public synchronized int getState() {
		return state;
	}

	/** Drops any connection and listens for the scale to connect. */
	public synchronized void start() {
		// Closing an earlier server socket makes its waiting accept fail, and that failure is only
		// logged.
		stop();
		try {
			final BluetoothServerSocket server = BluetoothAdapter.getDefaultAdapter()
					.listenUsingRfcommWithServiceRecord(TAG, SERIAL_PORT);
			serverSocket = server;
			state = STATE_LISTEN;
			// Passing server lets connected() check that this listener is still the current one.
			new Thread(new Runnable() {
				public void run() {
					try {
						connected(server.accept(), server);
					} catch (IOException e) {
						Log.e(TAG, "accept failed", e);
					}
				}
			}).start();
		} catch (IOException e) {
			Log.e(TAG, "listen failed", e);
		}
	}

	/** Connects to the device on the serial port, then keeps reading the scale's answers. */
	public synchronized void connect(final BluetoothDevice device, final boolean secure) {
		stop();
		state = STATE_CONNECTING;
		new Thread(new Runnable() {
			public void run() {
				try {
					connected(open(device, secure), null);
				} catch (IOException e) {
					Log.e(TAG, "connect failed", e);
					// Resets only if no newer attempt has changed the state meanwhile.
					synchronized (BluetoothChatService.this) {
						if (state == STATE_CONNECTING) {
							state = STATE_NONE;
						}
					}
				}
			}
		}).start();
	}

	/** Whether the device can be connected now: opens a connection to it and closes it again. */
	public boolean connectTest(BluetoothDevice device) {
		try {
			// Never touches state or the fields, so an open connection is left as it was.
			open(device, true).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Whether the bytes went out on the open connection. */
	public synchronized boolean write(byte[] bytes) {
		// socket is non-null exactly in STATE_CONNECTED.
		if (state != STATE_CONNECTED) {
			return false;
		}
		try {
			socket.getOutputStream().write(bytes);
			socket.getOutputStream().flush();
			return true;
		} catch (IOException e) {
			Log.e(TAG, "write failed", e);
			return false;
		}
	}

	/** Closes everything and returns to STATE_NONE. */
	public synchronized void stop() {
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "close failed", e);
		}
		// Cleared even when a close failed, so the fields and state are always reset.
		serverSocket = null;
		socket = null;
		state = STATE_NONE;
	}

	private BluetoothSocket open(BluetoothDevice device, boolean secure) throws IOException {
		BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
		BluetoothSocket s = secure ? device.createRfcommSocketToServiceRecord(SERIAL_PORT)
				: device.createInsecureRfcommSocketToServiceRecord(SERIAL_PORT);
		try {
			s.connect();
		} catch (IOException e) {
			s.close();
			throw e;
		}
		return s;
	}

	/** Takes the new connection unless the one that was waiting for it has been dropped. */
	private void connected(BluetoothSocket s, BluetoothServerSocket from) throws IOException {
		synchronized (this) {
			// An accepted socket needs from to still be serverSocket. A dialed one (from null)
			// needs no server socket and state still STATE_CONNECTING. Anything else means stop()
			// or a newer attempt came first.
			if (serverSocket != from || (from == null && state != STATE_CONNECTING)) {
				s.close();
				return;
			}
			if (from != null) {
				from.close();
				serverSocket = null;
			}
			socket = s;
			state = STATE_CONNECTED;
		}
		// Runs outside the lock, on the connecting thread, so getState and write are not blocked.
		read(s);
	}

	private void read(BluetoothSocket s) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			while (true) {
				int head = in.readUnsignedByte();
				// 13 bytes follow CF (12 data bytes, then BCC) and 2 follow FD (code, then BCC).
				// Any other byte gets an empty body, so the stream resyncs one byte at a time.
				byte[] body = new byte[head == RESULT ? 13 : head == ERROR ? 2 : 0];
				in.readFully(body);
				int last = body.length - 1;
				// The getBCC text of the data must equal that of the lone check byte; empty bodies
				// are skipped.
				if (last > 0 && StringUtils.getBCC(Arrays.copyOf(body, last))
						.equals(StringUtils.getBCC(new byte[] { body[last] }))) {
					if (head == ERROR) {
						UtilConstants.isError = true;
					} else {
						result(body);
					}
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "connection lost", e);
			synchronized (this) {
				// Stops only if this socket is still current, so an old read that fails cannot
				// drop a newer link.
				if (socket == s) {
					stop();
				}
			}
		}
	}

	/** Saves a result as a record of the user whose page is shown, and shows it. */
	private void result(byte[] body) {
		Records current = MainActivity.currentRecord;
		if (current == null) {
			return;
		}
		RecordService recordService = new RecordService(context);
		// Example: 0x02 0xBC is 700, so 70.0 kg.
		float weight = twoBytes(body, 0) / 10f;
		String compare = "";
		// The list has one entry per user, so at most one matches; compare stays empty for a
		// user's first weighing.
		for (Records last : recordService.findLastRecordsByScaleType(current.getScaleType())) {
			if (last.getUseId() == current.getUseId() && !last.isNull) {
				compare = UtilTooth.myroundString3(String.valueOf(weight - last.getRweight()));
			}
		}
		UserModel user = new UserService(context).find(current.getUseId());
		// Height is stored in cm, hence the /100; with no user the BMI is 0.
		float bmi = user == null ? 0 : UtilTooth.myround(UtilTooth.countBMI2(weight, user.getBheigth() / 100));
		// The offsets follow the frame order: fat 2–3, bone 4, muscle 5–6, visceral fat 7, water
		// 8–9, BMR 10–11.
		Records record = new Records(current.getUseId(), current.getScaleType(), current.getUgroup(),
				UtilTooth.dateTimeChange(new Date()), compare, weight, bmi, (body[4] & 0xFF) / 10f,
				twoBytes(body, 2) / 10f, twoBytes(body, 5) / 10f, twoBytes(body, 8) / 10f, body[7] & 0xFF,
				twoBytes(body, 10));
		recordService.save(record);
		// These flags tell MainActivity.onResume to open this user's page.
		UtilConstants.sType = record.getScaleType();
		UtilConstants.uGroup = record.getUgroup();
		UtilConstants.isJump = true;
		Intent refresh = new Intent("android.intent.action.MAINREFRESH");
		refresh.putExtra("freshrecord", record);
		context.sendBroadcast(refresh);
		TestWaitingActivity.handler.sendEmptyMessage(0);
	}

	private static int twoBytes(byte[] bytes, int at) {
		// High byte first; & 0xFF keeps bytes above 0x7F positive.
		return (bytes[at] & 0xFF) << 8 | (bytes[at + 1] & 0xFF);
	}
}
