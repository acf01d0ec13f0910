/*
 * Keeps the showing instance in a static field so the static handler, which any thread may post
 * to, can close it. Messages that arrive while no screen is shown are ignored, and an instance
 * that has been replaced does not clear the newer one on destroy.
 */
package com.dornenex.es.system;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.ralronex.pro.system.R;

/**
 * Shown while the scale measures. It closes when the result has arrived (handler message 0) or
 * when the scale has refused the user frame (message 1, with the failure message).
 */
public class TestWaitingActivity extends Activity {
	private static TestWaitingActivity shown;

	/** Exists before the screen opens, so the resend thread may use it at any time. */
	public static final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (shown == null) {
				return;
			}
			if (msg.what == 1) {
				// Message 1 shows test_fail first; any other message just closes the screen.
				Toast.makeText(shown, R.string.test_fail, Toast.LENGTH_LONG).show();
			}
			shown.finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_waiting);
		shown = this;
	}

	@Override
	protected void onDestroy() {
		if (shown == this) {
			shown = null;
		}
		super.onDestroy();
	}
}
