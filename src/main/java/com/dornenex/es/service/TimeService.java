/*
 * Creates the shared chat service once per process, starts ScaneBluetoothService and schedules an
 * AlarmReceiver broadcast every INTERVAL (10 s). The alarm uses the elapsed-time clock, fires
 * first one interval from now, and is cancelled when the service is destroyed.
 */
package com.dornenex.es.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.dornenex.es.constant.BluetoolUtil;

/**
 * Runs while the app does: creates the chat service, starts a scan for an unpaired scale and has
 * AlarmReceiver try to reconnect a paired scale every few seconds.
 */
public class TimeService extends Service {
	private static final long INTERVAL = 10 * 1000;
	private PendingIntent alarm;

	@Override
	public void onCreate() {
		super.onCreate();
		// The null check keeps an existing connection when the service is created again.
		if (BluetoolUtil.mChatService == null) {
			BluetoolUtil.mChatService = new BluetoothChatService(getApplicationContext());
		}
		startService(new Intent(this, ScaneBluetoothService.class));
		alarm = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), 0);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// ELAPSED_REALTIME does not wake the device, so alarms due during sleep are delivered on
		// wake.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + INTERVAL, INTERVAL, alarm);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(alarm);
		super.onDestroy();
	}
}
