/*
 * Drives the user screens of the app in Robolectric: adding a user through the screen that the add
 * button starts, adding one on another scale, and opening a record's details to rename its user.
 * Each test begins with start(), then reads the screen through text() and pager(), the stored
 * users through UserService, and the activities that main starts through its shadow. The static
 * fields MainActivity.currentRecord and UtilConstants.SELECT_SCALE change as the app moves between
 * pages and scales, so each assertion depends on the steps before it in the same test.
 */
package com.dornenex.es.system;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dornenex.es.constant.UtilConstants;
import com.dornenex.es.service.UserService;
import com.ralronex.pro.system.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserScreensTest extends AppTest {
	@Test
	public void addedUserGetsTheNextGroupAndItsPage() throws Exception {
		start();
		click(R.id.btn_add);
		// The add screen is asked for on the body scale with group 9, which goes with the label
		// "P10".
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(UtilConstants.BODY_SCALE, intent.getStringExtra("scaletype"));
		assertEquals(9, intent.getIntExtra("group", -1));
		assertEquals("P10", intent.getStringExtra("addgroup"));

		// A name of a single space is refused: the screen stays open, the name_empty toast shows,
		// and UserService holds 14 entries.
		UserAddActivity refused = addUser(intent, " ", "165", "31");
		assertFalse(refused.isFinishing());
		assertEquals(main.getString(R.string.name_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(14, new UserService(main).getAllDatas().size());

		assertTrue(addUser(intent, "Anna", "165", "31").isFinishing());
		// Once Anna is saved, main shows her page as the label, two spaces and the name, with the
		// no-data warning because she has no record yet.
		backToMain("P10  Anna");
		assertEquals("P10  Anna", text(R.id.tv_mgroup));
		assertEquals(main.getString(R.string.nodata_waring), text(R.id.tv_weightkg));
		assertFalse(main.findViewById(R.id.btn_add).isEnabled());
	}

	@Test
	public void userAddedToAnotherScaleOpensThatScalesPages() throws Exception {
		start();
		// Built by hand with no "group" extra, so only scaletype and addgroup reach the add
		// screen.
		Intent intent = new Intent().putExtra("scaletype", UtilConstants.BATHROOM_SCALE).putExtra("addgroup", "P2");
		addUser(intent, "Carl", "180", "40");
		backToMain("P2  Carl");
		assertEquals("P2  Carl", text(R.id.tv_mgroup));
		// Adding Carl on the bathroom scale makes it the selected scale, whose pager has 5 pages.
		assertEquals(UtilConstants.BATHROOM_SCALE, UtilConstants.SELECT_SCALE);
		assertEquals(5, pager().getAdapter().getCount());
	}

	@Test
	public void recordDetailsShowEachTypeAndRenameTheUser() throws Exception {
		start();
		showPage(2);
		clickOnPage(R.id.person_relativeLayout);
		// Clicking the person area starts RecordTypesActivity for a result, so its intent is taken
		// from the started-for-result queue.
		Intent details = shadowOf(main).getNextStartedActivityForResult().intent;
		RecordTypesActivity types = Robolectric.buildActivity(RecordTypesActivity.class, details).setup().get();
		assertEquals("Demo A1", ((EditText) types.findViewById(R.id.rt_name)).getText().toString());
		assertEquals(main.getString(R.string.weight) + ": " + MainActivity.currentRecord.getRweight(),
				((TextView) types.findViewById(R.id.rt_values).findViewWithTag("Weight")).getText());
		assertEquals(main.getString(R.string.bone) + ": 10.0",
				((TextView) types.findViewById(R.id.rt_values).findViewWithTag("Bone")).getText());
		// One line per record type, each found by a tag named after the type; Weight reads its
		// value from currentRecord.
		assertEquals(8, ((android.view.ViewGroup) types.findViewById(R.id.rt_values)).getChildCount());

		((EditText) types.findViewById(R.id.rt_name)).setText("Ben");
		types.finish();
		assertEquals(5, shadowOf(types).getResultCode());
		// Robolectric does not hand the result back to main on its own, so result code 5 and its
		// intent are delivered by hand.
		shadowOf(main).receiveResult(details, 5, shadowOf(types).getResultIntent());
		assertEquals("P1  Ben", text(R.id.tv_mgroup));
		// Switching to the baby scale and back reloads the pages, so "P1  Ben" showing again means
		// the new name was stored.
		click(R.id.baby_scale_btn);
		click(R.id.bodyfat_scale_btn);
		showPage(2);
		assertEquals("P1  Ben", text(R.id.tv_mgroup));

		showPage(3);
		clickOnPage(R.id.person_relativeLayout);
		details = shadowOf(main).getNextStartedActivityForResult().intent;
		types = Robolectric.buildActivity(RecordTypesActivity.class, details).setup().get();
		// The user on page 3 has an empty Weight line.
		assertEquals(main.getString(R.string.weight) + ": ",
				((TextView) types.findViewById(R.id.rt_values).findViewWithTag("Weight")).getText());
		((EditText) types.findViewById(R.id.rt_name)).setText("");
		types.finish();
		// An emptied name is not saved: user 3 keeps "Demo A2" in storage.
		assertEquals("Demo A2", new UserService(main).find(3).getUserName());
	}
}
