/*
 * Runs UserService and RecordService against the app's storage under Robolectric; the first
 * assertions rely on an empty store. Groups are labels "P<n>" compared by their number within one
 * scale type. The last-records query gives every user of a scale either its latest record or an
 * empty one flagged isNull.
 */
package com.dornenex.es.service;

import android.content.Context;

import com.dornenex.es.constant.UtilConstants;
import com.dornenex.es.entity.Records;
import com.dornenex.es.entity.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final UserService users = new UserService(context);
	private final RecordService records = new RecordService(context);

	/**
	 * Returns the same object that was passed to save, and the tests read its id afterwards, so
	 * save must set the id.
	 */
	private UserModel save(String name, String group) {
		UserModel user = new UserModel(name, group, "0", "1", 170, 30, 0, 1, UtilConstants.BODY_SCALE, "");
		users.save(user);
		return user;
	}

	private void record(UserModel user, String time, float kg) {
		records.save(new Records(user.getId(), UtilConstants.BODY_SCALE, user.getGroup(), time, "", kg, 0, 0, 0, 0, 0,
				0, 0));
	}

	@Test
	public void groupsCountAsNumbersPerScale() {
		// With no user of that scale the maximum is -1, and the next group is -1 + 1, which gives
		// "P0".
		assertEquals(-1, users.getMaxGroup(UtilConstants.BODY_SCALE));
		assertEquals("P0", users.getAddUserGroup(UtilConstants.BODY_SCALE));
		save("A", "P9");
		save("B", "P10");
		save("C", "P0");
		// Ids are given in save order starting from 1, so the fourth save gets 4.
		assertEquals(4, save("D", "P2").getId());
		// The maximum is 10, not 9: "P10" wins as a number, whereas comparing the labels as text
		// would make "P9" the highest.
		assertEquals(10, users.getMaxGroup(UtilConstants.BODY_SCALE));
		assertEquals("P11", users.getAddUserGroup(UtilConstants.BODY_SCALE));
		// Body-scale groups don't count for the baby scale, which still starts at "P0".
		assertEquals("P0", users.getAddUserGroup(UtilConstants.BABY_SCALE));
		// Users come back ordered by group number (P0, P2, P9, P10), so index 3 is "B".
		assertEquals("B", users.findByScaleType(UtilConstants.BODY_SCALE).get(3).getUserName());
	}

	@Test
	public void lastRecordsGiveEachUserItsLatestOrAnEmptyRecord() {
		UserModel ann = save("Ann", "P1");
		UserModel bob = save("Bob", "P0");
		// Records are saved out of time order, so the query must pick by time: 61 kg is the
		// latest, not the first saved (60) or the last saved (62).
		record(ann, "2026-01-02 08:30:00", 60f);
		record(ann, "2026-03-01 07:00:00", 61f);
		record(ann, "2026-02-01 07:00:00", 62f);
		List<Records> last = records.findLastRecordsByScaleType(UtilConstants.BODY_SCALE);
		assertEquals(2, last.size());
		// Bob has no record and is listed first, since P0 comes before P1; his entry is an empty
		// record that carries his id and group.
		assertTrue(last.get(0).isNull);
		assertEquals(bob.getId(), last.get(0).getUseId());
		assertEquals("P0", last.get(0).getUgroup());
		assertFalse(last.get(1).isNull);
		assertEquals(61f, last.get(1).getRweight(), 0);
	}
}
