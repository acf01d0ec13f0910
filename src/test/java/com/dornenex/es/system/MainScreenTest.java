/*
 * Checks the main screen after the first start seeds demo users and records. The pager shows one
 * page per user of the chosen scale, plus an extra page at each end that bounces back, and the
 * dots follow the current page. The scale buttons and a MAINREFRESH broadcast switch between user
 * sets, and the unit button cycles a unit shared by all pages. The help and home buttons open
 * their screens.
 */
package com.dornenex.es.system;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dornenex.es.constant.UtilConstants;
import com.dornenex.es.entity.Records;
import com.dornenex.es.service.RecordService;
import com.dornenex.es.service.UserService;
import com.ralronex.pro.system.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTest {
	/**
	 * Gives the resource id that an ImageButton's image or another view's background was created
	 * from, to tell highlighted drawables from plain ones.
	 */
	private int drawable(View view) {
		return shadowOf(view instanceof ImageButton ? ((ImageButton) view).getDrawable() : view.getBackground())
				.getCreatedFromResId();
	}

	@Test
	public void startSeedsOnceAndShowsTheBodyFatUsersAsPages() throws Exception {
		start();
		// 12 pages for 10 body-fat users: pages 0 and 11 are the end pages, so page n shows group
		// P(n-1) and the start is page 1.
		assertEquals(12, pager().getAdapter().getCount());
		assertEquals(1, pager().getCurrentItem());
		assertEquals("P0  Demo A0", text(R.id.tv_mgroup));
		// The date shows to the minute.
		assertTrue(text(R.id.tv_mdate).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals(MainActivity.currentRecord.getRweight() + "", text(R.id.tv_weightkg));
		assertEquals("↑0.2 kg", text(R.id.tv_comparekg));
		assertEquals(MainActivity.currentRecord.getRbmi() + "", text(R.id.tv_guide_value));
		showPage(3);
		assertEquals("P2  Demo A2", text(R.id.tv_mgroup));
		// Demo A2 has no record, so the weight field shows nodata_waring and the unit button is
		// empty.
		assertEquals(main.getString(R.string.nodata_waring), text(R.id.tv_weightkg));
		assertEquals("", text(R.id.unit_btn));

		LinearLayout dots = (LinearLayout) main.findViewById(R.id.iv_pager);
		// The dots for the two end pages are hidden, and the current page's dot uses page_now.
		assertEquals(View.GONE, dots.getChildAt(0).getVisibility());
		assertEquals(View.GONE, dots.getChildAt(11).getVisibility());
		assertEquals(R.drawable.page_now, drawable(dots.getChildAt(3)));
		assertEquals(R.drawable.page, drawable(dots.getChildAt(1)));
		// Moving onto an end page bounces to the nearest user page: 0 goes to 1, and 11 goes to
		// 10.
		showPage(0);
		assertEquals(1, pager().getCurrentItem());
		showPage(11);
		assertEquals(10, pager().getCurrentItem());

		// A full teardown and a second start must not seed again, so UserService still holds 14
		// users.
		controller.pause().stop().destroy();
		start();
		assertEquals(14, new UserService(main).getAllDatas().size());
	}

	@Test
	public void scaleButtonsReloadThePagesAndMoveTheHighlight() throws Exception {
		start();
		click(R.id.bathroom_scale_btn);
		// The bathroom set has 2 users plus the two end pages.
		assertEquals(4, pager().getAdapter().getCount());
		assertEquals("P0  Demo B0", text(R.id.tv_mgroup));
		assertEquals(R.drawable.bodyscaled, drawable(main.findViewById(R.id.bathroom_scale_btn)));
		assertEquals(R.drawable.fatscale, drawable(main.findViewById(R.id.bodyfat_scale_btn)));
		click(R.id.baby_scale_btn);
		assertEquals("P0  Demo C0", text(R.id.tv_mgroup));
		assertEquals(3, MainActivity.SELCCT_SCLE);

		// Calling scaleClicked2 directly moves only the highlight: the pages still show the baby
		// set's Demo C0.
		main.scaleClicked2(main.findViewById(R.id.bodyfat_scale_btn));
		AppHost.idle();
		assertEquals(R.drawable.fatscaled, drawable(main.findViewById(R.id.bodyfat_scale_btn)));
		assertEquals(R.drawable.babyscale, drawable(main.findViewById(R.id.baby_scale_btn)));
		assertEquals("P0  Demo C0", text(R.id.tv_mgroup));

		// The broadcast's scaleKind both reloads the pages and moves the highlight, here to the
		// bathroom scale.
		main.sendBroadcast(new Intent("android.intent.action.MAINREFRESH").putExtra("scaleKind", UtilConstants.BATHROOM_SCALE));
		AppHost.idle();
		assertEquals(R.drawable.bodyscaled, drawable(main.findViewById(R.id.bathroom_scale_btn)));
		assertEquals("P0  Demo B0", text(R.id.tv_mgroup));
	}

	@Test
	public void unitButtonCyclesTheUnitOnEveryPage() throws Exception {
		start();
		// Saves a record for user 3, group P2, with a compare text of -0.5 kg; switching scales
		// away and back makes the pages reload with it.
		new RecordService(main).save(new Records(3, UtilConstants.BODY_SCALE, "P2", "2026-01-02 08:30:00", "-0.5",
				72.4f, 0, 0, 0, 0, 0, 0, 0));
		click(R.id.bathroom_scale_btn);
		click(R.id.bodyfat_scale_btn);
		showPage(3);
		assertEquals("72.4", text(R.id.tv_weightkg));
		assertEquals("↓0.5 kg", text(R.id.tv_comparekg));
		clickOnPage(R.id.unit_btn);
		// 72.4 kg is 159.6 lb and the 0.5 kg drop is 1.1 lb; a negative compare shows as ↓
		// followed by its size.
		assertEquals("159.6", text(R.id.tv_weightkg));
		assertEquals("↓1.1 lb", text(R.id.tv_comparekg));
		showPage(1);
		// The unit is one choice for all pages, so page 1 shows lb as well.
		assertEquals("lb", text(R.id.unit_btn));
		showPage(3);
		clickOnPage(R.id.unit_btn);
		// 159.6 lb splits into 11 st 5.6 lb, and the 1.1 lb drop becomes 0 st 1.1 lb.
		assertEquals("11:5.6", text(R.id.tv_weightkg));
		assertEquals("↓0:1.1 st:lb", text(R.id.tv_comparekg));
		// A third click returns to kg.
		clickOnPage(R.id.unit_btn);
		assertEquals("72.4", text(R.id.tv_weightkg));
		assertEquals("kg", text(R.id.unit_btn));

		click(R.id.baby_scale_btn);
		showPage(2);
		assertEquals("5.36", text(R.id.tv_weightkg));
		clickOnPage(R.id.unit_btn);
		// On the baby scale the cycle has two steps, kg and lb:oz, and this weight carries its own
		// unit labels.
		assertEquals("11lb:13.1oz", text(R.id.tv_weightkg));
		assertEquals("lb:oz", text(R.id.unit_btn));
		clickOnPage(R.id.unit_btn);
		assertEquals("5.36", text(R.id.tv_weightkg));
	}

	@Test
	public void helpOpensTheHelpTextAndTheHomepageLinkViewsHomeUrl() throws Exception {
		start();
		click(R.id.btn_help);
		Intent help = shadowOf(main).getNextStartedActivity();
		// The help screen opens with IsHelp set, and its back button finishes it.
		assertTrue(help.getBooleanExtra("IsHelp", false));
		HelperActivity helper = Robolectric.buildActivity(HelperActivity.class, help).setup().get();
		assertEquals(main.getString(R.string.help_text),
				((android.widget.TextView) helper.findViewById(R.id.help_text)).getText().toString());
		helper.findViewById(R.id.btn_back).performClick();
		assertTrue(helper.isFinishing());

		click(R.id.btn_home);
		Intent home = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, home.getAction());
		// The home button views UtilConstants.homeUrl.
		assertEquals(UtilConstants.homeUrl, home.getDataString());
	}
}
