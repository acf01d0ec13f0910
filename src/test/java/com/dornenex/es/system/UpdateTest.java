/*
 * Starts the app while UpdateServer serves JSON with a versionCode, a name and a download address,
 * or with no server at all. Version code 2 brings a dialog naming version 1.1, whose positive
 * button views the address. Version 1 or no server brings no dialog.
 */
package com.dornenex.es.system;

import android.app.AlertDialog;
import android.content.Intent;

import com.ralronex.pro.system.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;

import standin.AppHost;
import standin.UpdateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AppTest {
	/** Starts the app while the update stand-in serves this version code, or with it stopped. */
	private AlertDialog startWith(Integer versionCode) throws Exception {
		// The server is stopped in finally, even when start or the wait fails, so the port is free
		// for the next startWith.
		HttpServer server = versionCode == null ? null : UpdateServer.start(("{\"versionCode\": " + versionCode
				+ ", \"versionName\": \"1.1\", \"url\": \"http://localhost:8765/scales.apk\"}")
				.getBytes(StandardCharsets.UTF_8));
		try {
			start();
			// When no dialog comes, the wait ends without one and null is returned.
			AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			return ShadowAlertDialog.getLatestAlertDialog();
		} finally {
			if (server != null) {
				server.stop(0);
			}
		}
	}

	@Test
	public void aNewerVersionIsOfferedAndUpdateViewsItsAddress() throws Exception {
		AlertDialog dialog = startWith(2);
		assertEquals(main.getString(R.string.update_msg, "1.1"), shadowOf(dialog).getMessage().toString());
		// Drops the activities started so far, such as the enable request, so the next one read is
		// the update's view intent.
		shadowOf(main).clearNextStartedActivities();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://localhost:8765/scales.apk", view.getDataString());
	}

	@Test
	public void theSameVersionOrNoServerShowsNothing() throws Exception {
		assertNull(startWith(1));
		// Clears the first start's dialog state so the second check sees only its own.
		ShadowAlertDialog.reset();
		assertNull(startWith(null));
	}
}
