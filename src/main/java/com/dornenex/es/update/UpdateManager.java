/*
 * checkUpdate does the network read and the JSON parse on a new thread and posts only the dialog
 * back to the main looper, where views must be touched. Any failure, such as no network, a
 * timeout, bad JSON or a missing versionCode, is logged and shows nothing. A missing versionName
 * or url becomes an empty string through optString.
 */
package com.dornenex.es.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ralronex.pro.system.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the update address (R.string.update_url) for the newest version's description, a JSON
 * object with versionCode, versionName and url, and offers the download when that version is
 * newer than this app. When the address can't be reached or read, nothing shows.
 */
public class UpdateManager {
	private final Context context;

	public UpdateManager(Context context) {
		this.context = context;
	}

	public void checkUpdate() {
		// Can be created on any thread, since it is bound to the main looper explicitly.
		final Handler main = new Handler(Looper.getMainLooper());
		final String address = context.getString(R.string.update_url);
		new Thread(new Runnable() {
			public void run() {
				try {
					final JSONObject version = new JSONObject(read(address));
					int own = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
					// Compared with this package's versionCode; an equal or lower code shows
					// nothing.
					if (version.getInt("versionCode") > own) {
						main.post(new Runnable() {
							public void run() {
								showDialog(version.optString("versionName"), version.optString("url"));
							}
						});
					}
				} catch (Exception e) {
					Log.e("UpdateManager", "no update information", e);
				}
			}
		}).start();
	}

	private static String read(String address) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		// Five seconds each for connecting and reading, so a dead address ends the thread instead
		// of hanging it.
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(5000);
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// Stops at end of stream (-1); a non-empty buffer never gets a zero-length read.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	private void showDialog(String versionName, final String url) {
		new AlertDialog.Builder(context).setTitle(R.string.update_title)
				.setMessage(context.getString(R.string.update_msg, versionName))
				.setPositiveButton(R.string.update_btn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Opens the url in whatever app handles it.
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				}).setNegativeButton(R.string.later_btn, null).show();
	}
}
