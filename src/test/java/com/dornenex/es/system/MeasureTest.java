/*
 * Covers a measurement end to end. The scan connects the scale, Test sends the current user's
 * frame to ScaleStandIn, TestWaitingActivity waits for the answer, and the result appears on that
 * user's page. The tests also check the compare text and record details, a two-digit group, error
 * answers that make the app resend, the limit of three errors, results with a wrong BCC, and Test
 * with no connection.
 */
package com.dornenex.es.system;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.TextView;

import com.dornenex.es.constant.BluetoolUtil;
import com.ralronex.pro.system.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Locale;

import standin.AppHost;
import standin.ScaleStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MeasureTest extends AppTest {
	/** The app starts, the scan finds the scale and connects it, and Demo A1's page is shown. */
	private void startConnected() throws Exception {
		start();
		AppHost.startServices();
		BluetoothDevice scale = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(scale).setName("Electronic Scale");
		AppHost.found(scale);
		AppHost.waitFor(() -> BluetoolUtil.mChatService.getState() == 3);
		// Page 2 is Demo A1, group P1, the user whose frames are checked.
		showPage(2);
	}

	/** Test, the waiting screen until it closes; then back on the main screen. */
	private TestWaitingActivity test() throws Exception {
		click(R.id.btn_test);
		// The waiting screen is built from the very intent that Test started, then polled until it
		// closes itself.
		Intent waiting = shadowOf(main).getNextStartedActivity();
		ActivityController<TestWaitingActivity> screen = Robolectric.buildActivity(TestWaitingActivity.class, waiting)
				.setup();
		AppHost.waitFor(() -> screen.get().isFinishing());
		// The waiting screen is torn down and MainActivity is paused and resumed, as on a real
		// return, so it reloads the page.
		screen.pause().stop().destroy();
		controller.pause().resume();
		return screen.get();
	}

	private void showsWeight(String weight) throws Exception {
		showsWeight("P1  Demo A1", weight);
	}

	private void showsWeight(String label, String weight) throws Exception {
		// Polled first because the weight is shown only after the answer arrives; then the label
		// and the weight are both confirmed.
		AppHost.waitFor(() -> weight.equals(text(R.id.tv_weightkg)));
		assertEquals(label, text(R.id.tv_mgroup));
		assertEquals(weight, text(R.id.tv_weightkg));
	}

	@Test
	public void weighingSendsTheUserFrameAndShowsTheResult() throws Exception {
		startConnected();
		float before = MainActivity.currentRecord.getRweight();
		// Queues a result whose values go into the stored record; the body fat of 18.5 is checked
		// below.
		ScaleStandIn.weigh(72.4f, 18.5f, 3.1f, 45.2f, 6, 55.3f, 1650);
		assertTrue(test().isFinishing());
		// The first frame sent must match byte for byte.
		assertArrayEquals(new byte[] { (byte) 0xFE, 1, 1, 2, (byte) 0xAC, 0x19, 1, (byte) 0xB6 },
				ScaleStandIn.frames.get(0));
		showsWeight("72.4");
		// The compare is the new weight minus the weight the page showed before, with ↑ and one
		// decimal.
		assertEquals(String.format(Locale.US, "↑%.1f kg", 72.4 - before), text(R.id.tv_comparekg));
		// The details screen gets currentRecord through the "record" extra and lists body fat in
		// the view tagged BodyFat.
		Intent details = new Intent().putExtra("record", MainActivity.currentRecord);
		RecordTypesActivity types = Robolectric.buildActivity(RecordTypesActivity.class, details).setup().get();
		assertEquals(main.getString(R.string.bodyfat) + ": 18.5",
				((TextView) types.findViewById(R.id.rt_values).findViewWithTag("BodyFat")).getText());

		ScaleStandIn.weigh(71.9f, 18.3f, 3.1f, 45.2f, 6, 55.3f, 1640);
		test();
		// The second weighing is compared with the first: 71.9 - 72.4 gives ↓0.5 kg.
		showsWeight("71.9");
		assertEquals("↓0.5 kg", text(R.id.tv_comparekg));
	}

	@Test
	public void anAddedUserInGroupP10IsSentWithATwoDigitGroupAndWeighed() throws Exception {
		startConnected();
		click(R.id.btn_add);
		addUser(shadowOf(main).getNextStartedActivity(), "Zoe", "158", "41");
		// The seeded body-fat users end at P9, so the added user gets P10; its page must show
		// before Test is pressed.
		backToMain("P10  Zoe");
		ScaleStandIn.weigh(52.6f, 27.5f, 2.2f, 50.1f, 5, 34.0f, 1280);
		test();
		// Built for group 10, this frame must also match byte for byte.
		assertArrayEquals(new byte[] { (byte) 0xFE, 0x0A, 0, 1, (byte) 0x9E, 0x29, 1, (byte) 0xBD },
				ScaleStandIn.frames.get(0));
		showsWeight("P10  Zoe", "52.6");
	}

	@Test
	public void anErrorAnswerMakesTheAppSendTheFrameAgain() throws Exception {
		startConnected();
		// One error answer is queued before the result, so the app resends the identical frame and
		// then shows the weight with no toast.
		ScaleStandIn.refuse();
		ScaleStandIn.weigh(70.0f, 18.5f, 3.1f, 45.2f, 6, 55.3f, 1650);
		test();
		showsWeight("70.0");
		assertEquals(2, ScaleStandIn.frames.size());
		assertTrue(Arrays.equals(ScaleStandIn.frames.get(0), ScaleStandIn.frames.get(1)));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void threeErrorAnswersCloseTheWaitingScreenWithTheFailureMessage() throws Exception {
		startConnected();
		// Three error answers in a row end the wait: the waiting screen closes with test_fail
		// after three frames.
		ScaleStandIn.refuse();
		ScaleStandIn.refuse();
		ScaleStandIn.refuse();
		assertTrue(test().isFinishing());
		assertEquals(main.getString(R.string.test_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(3, ScaleStandIn.frames.size());
	}

	@Test
	public void aResultWithAWrongBccIsDropped() throws Exception {
		startConnected();
		byte[] wrong = ScaleStandIn.result(99.0f, 18.5f, 3.1f, 45.2f, 6, 55.3f, 1650);
		// Flipping the low bit of the last byte spoils the first result's BCC. Both results are
		// sent together in one answer, so the first is dropped and the valid 70.0 kg result after
		// it is shown.
		wrong[wrong.length - 1] ^= 1;
		byte[] right = ScaleStandIn.result(70.0f, 18.5f, 3.1f, 45.2f, 6, 55.3f, 1650);
		byte[] both = Arrays.copyOf(wrong, wrong.length + right.length);
		System.arraycopy(right, 0, both, wrong.length, right.length);
		ScaleStandIn.answer(both);
		test();
		showsWeight("70.0");
	}

	@Test
	public void testWithoutAConnectionShowsTheBluetoothMessage() throws Exception {
		start();
		AppHost.startServices();
		// Clears the enable request made at start, so any activity read later could only come from
		// Test.
		shadowOf(main).clearNextStartedActivities();
		click(R.id.btn_test);
		// With no scale connected, Test only shows bluetooth_plus and opens nothing.
		assertEquals(main.getString(R.string.bluetooth_plus), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
