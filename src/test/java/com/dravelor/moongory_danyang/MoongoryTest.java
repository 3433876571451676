/*
 * Checks Moongory's launcher buttons start the five top-level screens for result. It also checks
 * that a content number handed back by Search, JecheonMap or CurrentPosMapView makes Moongory open
 * DetailView with that number, type "1" and empty category and info numbers.
 */
package com.dravelor.moongory_danyang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;

@RunWith(RobolectricTestRunner.class)
public class MoongoryTest {

	@Before
	public void setUp() {
		AppHost.start();
	}

	/* Job 1: the launcher's buttons open the top-level screens; a content number handed back opens DetailView for it. */
	@Test
	public void launcherOpensScreensAndDetailViewForHandedBackContent() {
		Moongory m = Robolectric.buildActivity(Moongory.class).setup().get();
		int[] buttons = { R.id.travel_category_button, R.id.search_button, R.id.jecheon_map_button, R.id.current_pos_map_button, R.id.yeongwol_button };
		Class<?>[] screens = { TravelCategory.class, Search.class, JecheonMap.class, CurrentPosMapView.class, Yeongwol.class };
		Intent[] started = new Intent[5];
		for (int i = 0; i < 5; i++) {
			m.findViewById(buttons[i]).performClick();
			// The request intents are kept so each result below can be delivered against the
			// screen that would send it.
			started[i] = shadowOf(m).getNextStartedActivityForResult().intent;
			assertEquals(screens[i].getName(), started[i].getComponent().getClassName());
		}
		// Each row gives the index of the started screen, then key and value pairs, with the
		// expected content number last. Search also sends rtMenuValue "DETAIL_VIEW", and
		// CurrentPosMapView names its key rtContentNumberValue rather than rtContentNumValue.
		String[][] handBacks = { { "1", "rtMenuValue", "DETAIL_VIEW", "rtContentNumValue", "1001" }, { "2", "rtContentNumValue", "1007" },
				{ "3", "rtContentNumberValue", "1008" } };
		for (String[] h : handBacks) {
			Intent back = new Intent();
			for (int k = 1; k < h.length; k += 2)
				back.putExtra(h[k], h[k + 1]);
			shadowOf(m).receiveResult(started[Integer.parseInt(h[0])], Activity.RESULT_OK, back);
			Intent detail = shadowOf(m).getNextStartedActivity();
			assertEquals(DetailView.class.getName(), detail.getComponent().getClassName());
			assertEquals(h[h.length - 1], detail.getStringExtra("etContentNumberValue"));
			assertEquals("1", detail.getStringExtra("etContentTypeValue"));
			assertEquals("", detail.getStringExtra("etCategoryNumberValue"));
			assertEquals("", detail.getStringExtra("etInfoNumberValue"));
		}
	}
}
