/*
 * Base class for whole-app tests. Before each test it resets the static fields of MainActivity,
 * UtilConstants and BluetoolUtil to a fresh start's values and clears ScaleStandIn. start launches
 * MainActivity through AppHost, and the helpers page, read, click and add users on it. After each
 * test it joins threads still running MainActivity's nested classes, so their work can't touch the
 * next test.
 */
package com.dornenex.es.system;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.dornenex.es.constant.BluetoolUtil;
import com.dornenex.es.constant.UtilConstants;
import com.ralronex.pro.system.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Map;

import standin.AppHost;
import standin.ScaleStandIn;

/** Starts the app as a user does; the app's static state is reset, since Robolectric keeps it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScaleStandIn.class)
public abstract class AppTest {
	protected ActivityController<MainActivity> controller;
	protected MainActivity main;

	/** Waits for the threads that MainActivity started, such as the resend loop, to end. */
	@After
	public void awaitAppThreads() throws InterruptedException {
		// Takes a snapshot of every live thread and its stack, and joins a thread once if any of
		// its frames belongs to a nested class of MainActivity. join has no timeout, so a loop
		// that never ends keeps the test waiting here.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getClassName().startsWith(MainActivity.class.getName() + "$")) {
					thread.getKey().join();
					break;
				}
			}
		}
	}

	@Before
	public void resetStatics() throws Exception {
		// Each static is set to what a fresh start assumes; a leftover currentRecord, unit choice
		// or chat service would change what the next test sees.
		MainActivity.SCALE_ID = 1;
		MainActivity.SELCCT_SCLE = 1;
		MainActivity.DEL_POINT = false;
		MainActivity.isD = false;
		MainActivity.currentRecord = null;
		UtilConstants.CHOICE_KG = UtilConstants.UNIT_KG;
		UtilConstants.SELECT_SCALE = UtilConstants.BODY_SCALE;
		UtilConstants.isJump = false;
		UtilConstants.isError = false;
		BluetoolUtil.mChatService = null;
		BluetoolUtil.lastDevice = null;
		ScaleStandIn.clear();
	}

	/**
	 * Must run before the other helpers, since they all read main.
	 */
	protected void start() throws Exception {
		controller = AppHost.launch();
		main = controller.get();
	}

	protected ViewPager pager() {
		return (ViewPager) main.findViewById(R.id.vp_contains);
	}

	protected void showPage(int position) {
		// idle runs the UI work that the page change posted, so the reads that follow see the new
		// page.
		pager().setCurrentItem(position);
		AppHost.idle();
	}

	protected String text(int id) {
		// Reads from the page now shown, because every page repeats the same view ids and a lookup
		// on the whole activity could find another page's view.
		return AppHost.text(AppHost.currentPage(main), id);
	}

	protected void click(int id) {
		// For views outside the pager, such as the scale and Test buttons; clickOnPage is for
		// views inside the current page.
		main.findViewById(id).performClick();
		AppHost.idle();
	}

	protected void clickOnPage(int id) {
		AppHost.currentPage(main).findViewById(id).performClick();
		AppHost.idle();
	}

	/** The Add screen, filled in and saved. */
	protected UserAddActivity addUser(Intent intent, String name, String height, String age) {
		// setup takes the Add screen through create, start and resume before the fields are
		// filled; the returned activity lets a caller inspect it after the save click.
		UserAddActivity add = Robolectric.buildActivity(UserAddActivity.class, intent).setup().get();
		((EditText) add.findViewById(R.id.add_name)).setText(name);
		((EditText) add.findViewById(R.id.add_height)).setText(height);
		((EditText) add.findViewById(R.id.add_age)).setText(age);
		add.findViewById(R.id.add_save).performClick();
		return add;
	}

	/** Back on the main screen, until the page of the given label shows. */
	protected void backToMain(String label) throws Exception {
		// Pausing and resuming makes MainActivity reload as it does on return from another screen;
		// the condition is polled because the wanted page need not show as soon as resume returns.
		controller.pause().resume();
		AppHost.waitFor(() -> AppHost.currentPage(main) != null && label.equals(text(R.id.tv_mgroup)));
	}
}
