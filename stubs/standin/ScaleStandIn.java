// Stand-in for the scale, over Robolectric's Bluetooth socket.
package standin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the scale, a device that this machine lacks, over Robolectric's Bluetooth socket.
 * As a shadow of BluetoothDevice (register it with @Config(shadows = ScaleStandIn.class)) it
 * answers every RFCOMM socket that the app opens to a device. It reads each user frame (FE, six
 * payload bytes, BCC) and checks its BCC: a bad one is answered with an error frame at once, a
 * good one with the next answer that weigh() or refuse() queued, as soon as there is one.
 */
@Implements(BluetoothDevice.class)
public class ScaleStandIn extends ShadowBluetoothDevice {
	private static final int USER_FRAME = 8;
	private static final BlockingQueue<byte[]> answers = new LinkedBlockingQueue<byte[]>();
	/** Every user frame received, in order. */
	public static final List<byte[]> frames = new CopyOnWriteArrayList<byte[]>();
	/** The names of the devices that the app opened a socket to, in order. */
	public static final List<String> opened = new CopyOnWriteArrayList<String>();

	private static final List<BluetoothSocket> sockets = new CopyOnWriteArrayList<BluetoothSocket>();

	/** Hangs up, and forgets the queued answers and the frames received. */
	public static void clear() throws IOException {
		for (BluetoothSocket socket : sockets) {
			socket.close();
		}
		sockets.clear();
		answers.clear();
		frames.clear();
		opened.clear();
	}

	/** Someone steps on the scale: the next good user frame is answered with this result. */
	public static void weigh(float kg, float fatPercent, float boneKg, float musclePercent, int visceralFat,
			float waterPercent, int bmr) {
		answers.add(result(kg, fatPercent, boneKg, musclePercent, visceralFat, waterPercent, bmr));
	}

	/** The result frame for a measurement. */
	public static byte[] result(float kg, float fatPercent, float boneKg, float musclePercent, int visceralFat,
			float waterPercent, int bmr) {
		return frame(0xCF, tenths(kg), tenths(fatPercent), tenths(boneKg), tenths(musclePercent), visceralFat,
				tenths(waterPercent), bmr);
	}

	/** The next good user frame is answered with an error frame, code 1. */
	public static void refuse() {
		answers.add(frame(0xFD, 1));
	}

	/** The next good user frame is answered with these bytes, as a faulty scale might send them. */
	public static void answer(byte[] frame) {
		answers.add(frame);
	}

	/**
	 * The uuid is ignored and a socket is handed out for every device; on Android it names the
	 * service record to look up on the remote device.
	 */
	@Implementation
	protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
		opened.add(getName());
		// Robolectric's own shadow hands out one socket for all; a scale gives each connection its own
		final BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		sockets.add(socket);
		Thread scale = new Thread(new Runnable() {
			public void run() {
				serve(socket);
			}
		});
		scale.setDaemon(true);
		scale.start();
		return socket;
	}

	/** Answers the user frames on one socket until the app closes it. */
	private static void serve(BluetoothSocket socket) {
		ShadowBluetoothSocket shadow = Shadow.extract(socket);
		InputStream in = shadow.getOutputStreamSink();
		boolean wasConnected = false;
		try {
			while (!wasConnected || socket.isConnected()) {
				wasConnected |= socket.isConnected();
				if (in.available() < USER_FRAME) {
					Thread.sleep(20);
					continue;
				}
				byte[] frame = new byte[USER_FRAME];
				in.read(frame);
				frames.add(frame);
				int bcc = 0;
				for (int i = 1; i < USER_FRAME - 1; i++) {
					bcc ^= frame[i];
				}
				byte[] answer = (byte) bcc == frame[USER_FRAME - 1] ? null : frame(0xFD, 2);
				while (answer == null && socket.isConnected()) {
					answer = answers.poll(20, TimeUnit.MILLISECONDS);
				}
				shadow.getInputStreamFeeder().write(answer);
				shadow.getInputStreamFeeder().flush();
			}
		} catch (Exception e) {
			// the socket is gone: the scale stops answering it
		}
	}

	private static int tenths(float value) {
		return Math.round(value * 10);
	}

	/** The header, each value as two bytes (high byte first) where the format has two, and the BCC. */
	private static byte[] frame(int head, int... values) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(head);
		int[] widths = head == 0xCF ? new int[] { 2, 2, 1, 2, 1, 2, 2 } : new int[] { 1 };
		int bcc = 0;
		for (int i = 0; i < values.length; i++) {
			for (int shift = 8 * (widths[i] - 1); shift >= 0; shift -= 8) {
				out.write(values[i] >> shift);
				bcc ^= (values[i] >> shift) & 0xFF;
			}
		}
		out.write(bcc);
		return out.toByteArray();
	}
}
