// Stand-in for the Android device: runs the app in Robolectric for the README's start command.
package standin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dornenex.es.constant.BluetoolUtil;
import com.dornenex.es.system.MainActivity;
import com.dornenex.es.system.TestWaitingActivity;
import com.ralronex.pro.system.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Android device: runs the app in Robolectric and does the system's part. It
 * launches MainActivity, lets the user switch Bluetooth on when the app asks, starts the services
 * that the app asks for, prints the pages of each scale, then has an "Electronic Scale" (the
 * ScaleStandIn) found by the scan, weighs Demo A1 on it, prints the dialogs still open (the update
 * offer, when the update stand-in serves a newer version) and exits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScaleStandIn.class)
public class AppHost {
	public static void main(String[] args) {
		int failures = 0;
		for (Failure failure : new JUnitCore().run(Request.method(AppHost.class, "run")).getFailures()) {
			System.err.println(failure.getTrace());
			failures++;
		}
		System.exit(failures);
	}

	@Test
	public void run() throws Exception {
		ActivityController<MainActivity> main = launch();
		MainActivity activity = main.get();
		Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
		if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(asked.getAction())) {
			System.out.println("The app asks to switch Bluetooth on: the user agrees.");
			shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
			shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			System.out.println("Dialog: " + shadowOf(dialog).getMessage() + " The user answers No.");
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		}
		startServices();
		for (int button : new int[] { R.id.bathroom_scale_btn, R.id.baby_scale_btn, R.id.bodyfat_scale_btn }) {
			printPages(activity);
			activity.findViewById(button).performClick();
			idle();
		}

		final BluetoothDevice scale = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(scale).setName("Electronic Scale");
		System.out.println("The scan finds an unpaired \"Electronic Scale\".");
		found(scale);
		waitFor(() -> BluetoolUtil.mChatService.getState() == 3);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_contains);
		pager.setCurrentItem(2);
		idle();
		System.out.println("Connected. Test on page 2; Demo A1 steps on the scale: 72.4 kg, 18.5 % fat.");
		ScaleStandIn.weigh(72.4f, 18.5f, 3.1f, 45.2f, 6, 55.3f, 1650);
		activity.findViewById(R.id.btn_test).performClick();
		Intent waiting = shadowOf(activity).getNextStartedActivity();
		final ActivityController<TestWaitingActivity> wait = Robolectric.buildActivity(TestWaitingActivity.class,
				waiting).setup();
		waitFor(() -> wait.get().isFinishing());
		wait.pause().stop().destroy();
		main.resume();
		waitFor(() -> MainActivity.currentRecord.getRbodyfat() == 18.5f);
		printPages(activity);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				System.out.println("Dialog: " + shadowOf((AlertDialog) dialog).getMessage());
			}
		}
	}

	/** Launches MainActivity; the screen shows once the seeding thread that onCreate starts is done. */
	public static ActivityController<MainActivity> launch() throws InterruptedException {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().endsWith("$initDateThread")) {
				thread.join();
			}
		}
		return main.start().postCreate(null).resume().visible();
	}

	/** The radio finds a device during a scan. */
	public static void found(BluetoothDevice device) {
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		idle();
	}

	/** Starts each service that the app asked for, and those that they ask for in turn. */
	public static void startServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			System.out.println("Starting " + intent.getComponent().getShortClassName());
			Class<?> service = Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(service.asSubclass(android.app.Service.class), intent).create().startCommand(0, 1);
		}
	}

	private static void printPages(MainActivity activity) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_contains);
		int current = pager.getCurrentItem();
		System.out.println("== " + com.dornenex.es.constant.UtilConstants.SELECT_SCALE + " scale ==");
		for (int i = 1; i < pager.getAdapter().getCount() - 1; i++) {
			pager.setCurrentItem(i);
			idle();
			View page = currentPage(activity);
			System.out.println(text(page, R.id.tv_mgroup) + " | " + text(page, R.id.tv_mdate) + " | "
					+ text(page, R.id.tv_weightkg) + " " + text(page, R.id.unit_btn) + " | "
					+ text(page, R.id.tv_comparekg) + " | BMI " + text(page, R.id.tv_guide_value));
		}
		pager.setCurrentItem(current);
		idle();
	}

	/** The page that the pager shows: the one that holds MainActivity.currentRecord. */
	public static View currentPage(MainActivity activity) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_contains);
		for (int c = 0; c < pager.getChildCount(); c++) {
			if (pager.getChildAt(c).getTag() == MainActivity.currentRecord) {
				return pager.getChildAt(c);
			}
		}
		return null;
	}

	/** A view's text as the user sees it: empty when it is hidden. */
	public static String text(View page, int id) {
		TextView view = (TextView) page.findViewById(id);
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main thread until the condition holds, five seconds at most. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(50);
			idle();
		}
	}
}
