package com.dornenex.es.system;

import android.support.v4.view.ViewPager;

import com.dornenex.es.constant.BluetoolUtil;
import com.dornenex.es.constant.UtilConstants;
import com.ralronex.pro.system.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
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

	protected void start() throws Exception {
		controller = AppHost.launch();
		main = controller.get();
	}

	protected ViewPager pager() {
		return (ViewPager) main.findViewById(R.id.vp_contains);
	}

	protected void showPage(int position) {
		pager().setCurrentItem(position);
		AppHost.idle();
	}

	protected String text(int id) {
		return AppHost.text(AppHost.currentPage(main), id);
	}

	protected void click(int id) {
		main.findViewById(id).performClick();
		AppHost.idle();
	}

	protected void clickOnPage(int id) {
		AppHost.currentPage(main).findViewById(id).performClick();
		AppHost.idle();
	}
}
