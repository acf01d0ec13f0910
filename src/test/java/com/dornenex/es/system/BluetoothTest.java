/*
 * Drives MainActivity's Bluetooth flows with Robolectric's Bluetooth shadows. They cover the
 * request to enable the adapter, the pairing dialog, and the device list whose pick connects. They
 * also cover reconnecting bonded scales when the alarm fires, connecting an unbonded scale found
 * by a scan, the options menu, and the back key. A connection counts when
 * BluetoolUtil.mChatService reaches state 3; this is polled, since connecting continues after the
 * triggering call returns.
 */
package com.dornenex.es.system;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.dornenex.es.constant.BluetoolUtil;
import com.dornenex.es.service.TimeService;
import com.ralronex.pro.system.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.security.Permission;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import standin.AppHost;
import standin.ScaleStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class BluetoothTest extends AppTest {
	/**
	 * Builds a device with a chosen address, a name that may be null, and a bond state.
	 */
	private static BluetoothDevice device(String address, String name, boolean bonded) {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(name);
		shadowOf(device).setBondState(bonded ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
		return device;
	}

	private static void enable(boolean enabled) {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(enabled);
	}

	@Test
	public void enableRequestThenPairingDialogThenDeviceListConnectsThePickedScale() throws Exception {
		// With the adapter off, start asks to enable it using request code 3.
		start();
		IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.intent.getAction());
		assertEquals(3, asked.requestCode);
		// The adapter is enabled before RESULT_OK is delivered, so the activity finds it on when
		// it handles the result.
		enable(true);
		shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.pass_tiitle), shadowOf(dialog).getMessage().toString());
		// Accepting the pass_tiitle dialog opens DeviceListActivity with request code 1.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		asked = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(DeviceListActivity.class.getName(), asked.intent.getComponent().getClassName());
		assertEquals(1, asked.requestCode);

		// Robolectric only records a started service; creating TimeService from that intent is
		// what lets it do its work.
		Robolectric.buildService(TimeService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
				.create();
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, asked.intent).setup().get();
		AppHost.found(device("00:11:22:33:44:55", "Electronic Scale", false));
		ListView devices = (ListView) list.findViewById(R.id.device_list);
		// Taps the first row, passing the view the adapter made for it; afterwards the list screen
		// must be finishing.
		devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
		AppHost.waitFor(() -> BluetoolUtil.mChatService.getState() == 3);
		assertEquals(3, BluetoolUtil.mChatService.getState());
		assertTrue(list.isFinishing());
	}

	@Test
	public void alarmReconnectsOnlyABondedScale() throws Exception {
		enable(true);
		// Three bonded devices: one with another name, the scale, and one with no name, which the
		// reconnect must tolerate.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(
				device("00:00:00:00:00:01", "Headset", true), device("00:00:00:00:00:02", "BT Scale", true),
				device("00:00:00:00:00:06", null, true))));
		start();
		// No dialog appears at start, since the adapter is already on.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		AppHost.startServices();
		AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		// Fires the alarm's PendingIntent by hand, as AlarmManager would when it falls due.
		shadowOf(alarms).peekNextScheduledAlarm().operation.send();
		AppHost.waitFor(() -> BluetoolUtil.mChatService.getState() == 3);
		assertEquals(3, BluetoolUtil.mChatService.getState());
		// Only the scale is opened; turning the list into a set ignores how many times it was
		// opened.
		assertEquals(Collections.singleton("BT Scale"), new HashSet<String>(ScaleStandIn.opened));
	}

	@Test
	public void scanConnectsAnUnbondedElectronicScaleOnly() throws Exception {
		enable(true);
		start();
		AppHost.startServices();
		// A bonded scale and an unbonded device with another name are both ignored, so lastDevice
		// stays null.
		AppHost.found(device("00:00:00:00:00:03", "Electronic Scale", true));
		AppHost.found(device("00:00:00:00:00:04", "Kitchen Scale", false));
		assertNull(BluetoolUtil.lastDevice);
		BluetoothDevice scale = device("00:00:00:00:00:05", "Electronic Scale", false);
		AppHost.found(scale);
		AppHost.waitFor(() -> BluetoolUtil.mChatService.getState() == 3);
		assertEquals(3, BluetoolUtil.mChatService.getState());
		// The unbonded device named "Electronic Scale" is connected, and lastDevice holds that
		// very same object.
		assertSame(scale, BluetoolUtil.lastDevice);
	}

	@Test
	public void optionsMenuOpensTheDeviceListAndAsksForDiscoverability() throws Exception {
		start();
		// Discards the enable request made at start, so the next request read is the menu's.
		shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).clickMenuItem(R.id.insecure_connect_scan);
		IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(DeviceListActivity.class.getName(), asked.intent.getComponent().getClassName());
		// The menu's device list uses request code 2, while the pairing dialog's uses 1.
		assertEquals(2, asked.requestCode);
		enable(true);
		shadowOf(main).clickMenuItem(R.id.discoverable);
		Intent discoverable = shadowOf(main).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, discoverable.getAction());
		// The default of 0 makes a missing duration extra fail the check rather than pass.
		assertEquals(300, discoverable.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
	}

	@Test
	public void backKeyStopsTimeServiceAndItsAlarmAndExits() throws Exception {
		start();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		ServiceController<TimeService> time = Robolectric.buildService(TimeService.class, started).create();
		AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		assertFalse(shadowOf(alarms).getScheduledAlarms().isEmpty());
		// This SecurityManager allows every permission but turns System.exit into a
		// SecurityException carrying the status. The JVM running the tests stays alive, and the
		// check can confirm exit 0.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// Reached only if the back key returned without exiting.
			fail("the back key exits");
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		} finally {
			// Removed in finally so later tests don't run under it.
			System.setSecurityManager(null);
		}
		assertTrue(main.isFinishing());
		// The back key stopped the same service that start had started.
		assertEquals(started.getComponent(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent());
		// Robolectric doesn't destroy a stopped service by itself; destroying it runs its cleanup,
		// after which no alarm remains.
		time.destroy();
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
	}
}
