/*
 * Binds three users to UserAdaptor inside a real ListView under Robolectric and checks that each
 * row shows the user's group and name. After setSelectedPosition(1), only row 1 may have its radio
 * button checked and its title in the highlight color; the other rows must be transparent.
 */
package com.dornenex.es.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dornenex.es.constant.UtilConstants;
import com.dornenex.es.entity.UserModel;
import com.ralronex.pro.system.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UserAdaptorTest {
	/**
	 * Only name and group vary; the other fields are fixed body-scale values that the rows don't
	 * check.
	 */
	private static UserModel user(String name, String group) {
		return new UserModel(name, group, "0", "1", 170, 30, 0, 1, UtilConstants.BODY_SCALE, "");
	}

	/**
	 * A ListView makes its child rows only during layout, so without this measure and layout
	 * getChildCount would stay 0; 480 by 800 is large enough for all three rows to appear.
	 */
	private static void draw(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	@Test
	public void showsEachUserAndOnlyTheSelectedRowChecked() {
		Context context = RuntimeEnvironment.getApplication();
		UserAdaptor adaptor = new UserAdaptor(context,
				Arrays.asList(user("Ann", "P0"), user("Bob", "P1"), user("Cid", "P2")), R.layout.useritem);
		ListView list = new ListView(context);
		list.setAdapter(adaptor);
		draw(list);
		assertEquals(3, list.getChildCount());
		assertEquals("P1", ((TextView) list.getChildAt(1).findViewById(R.id.textView_usergroup)).getText());
		assertEquals("Bob", ((TextView) list.getChildAt(1).findViewById(R.id.textView_username)).getText());

		adaptor.setSelectedPosition(1);
		// The data-changed notice alone doesn't rebind the rows; the next layout does, so the
		// checks below see the new selection.
		adaptor.notifyDataSetChanged();
		draw(list);
		for (int i = 0; i < 3; i++) {
			View row = list.getChildAt(i);
			assertEquals(i == 1, ((RadioButton) row.findViewById(R.id.user_radiochecked)).isChecked());
			// The selected title's background must be exactly Color.rgb(3, 118, 238), and every
			// other row must have a transparent background.
			assertEquals(i == 1 ? Color.rgb(3, 118, 238) : Color.TRANSPARENT,
					((ColorDrawable) row.findViewById(R.id.useritem_title).getBackground()).getColor());
		}
	}
}
