/*
 * Shows the help layout; its back button calls onClickBack, which just finishes and returns to the
 * screen below.
 */
package com.dornenex.es.system;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ralronex.pro.system.R;

/**
 * The help text, with a button back to the main screen.
 */
public class HelperActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helper);
	}

	public void onClickBack(View v) {
		finish();
	}
}
