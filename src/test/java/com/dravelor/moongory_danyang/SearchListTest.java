/*
 * Checks SearchList opened from TravelCategory: its title, rows with name, address and image, and
 * a row opening DetailView. It also checks that the bottom bar's three slots hand back the menus
 * of the screen named by etParentValue, and that the back area cancels. The bar slots sit 160 px
 * apart at y = 760.
 */
package com.dravelor.moongory_danyang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class SearchListTest {

	@Before
	public void setUp() {
		AppHost.start();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/* Job 4: TravelCategory's 역사유적 button -> SearchList with that category's places -> a row opens DetailView. */
	@Test
	public void searchListShowsCategoryPlacesAndOpensDetailView() {
		TravelCategory t = Robolectric.buildActivity(TravelCategory.class).setup().get();
		// button13 is TravelCategory's 역사유적 button, per the test's comment.
		t.findViewById(R.id.button13).performClick();
		SearchList s = Robolectric.buildActivity(SearchList.class, shadowOf(t).getNextStartedActivityForResult().intent).setup().get();
		// The title is looked up on the decor view rather than through the activity.
		assertEquals("역사유적", text(s.getWindow().getDecorView(), R.id.title));
		final ListView list = (ListView) s.findViewById(R.id.list);
		// Waits until both rows are listed and row 1's image has arrived, so the row read next is
		// complete.
		assertTrue(AppHost.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2
				&& ((ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.list_image)).getDrawable() != null));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("청풍문화재단지", text(row, R.id.list_txt_name));
		assertEquals("충청북도 제천시 청풍면 물태리 2-1", text(row, R.id.list_txt_address));
		list.performItemClick(row, 1, 1);
		Intent detail = shadowOf(s).getNextStartedActivity();
		assertEquals(DetailView.class.getName(), detail.getComponent().getClassName());
		// The row's content number goes to DetailView with content type "1".
		assertEquals("1008", detail.getStringExtra("etContentNumberValue"));
		assertEquals("1", detail.getStringExtra("etContentTypeValue"));
	}

	/* SearchList as GoodsCategory ("3") or TravelCategory ("1") starts it. */
	private static SearchList open(String parent) {
		// Every extra but etParentValue is fixed, so only the parent changes the bottom bar.
		Intent start = new Intent().putExtra("etParentValue", parent).putExtra("etAreaValue", "30").putExtra("etSubAreaValue", "1")
				.putExtra("etCategoryValue", "-1").putExtra("etTitleValue", "마늘");
		return Robolectric.buildActivity(SearchList.class, start).setup().get();
	}

	/* The bottom bar is the parent's: "1" (TravelCategory) home / QR / search, "3" (GoodsCategory) home / search / contact; the back area only closes. */
	@Test
	public void bottomBarHandsParentsMenuBack() {
		String[][] bars = { { "1", "HOME", "QRCODE", "SEARCH" }, { "3", "HOME", "SEARCH", "CONTACT_US" } };
		for (String[] bar : bars)
			for (int i = 0; i < 3; i++) {
				SearchList s = open(bar[0]);
				// x = 80, 240 and 400 hit the centres of three 160 px slots, left to right.
				AppHost.touch(s, 80 + 160 * i, 760);
				assertTrue(s.isFinishing());
				assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
				// "1" gives HOME, QRCODE, SEARCH and "3" gives HOME, SEARCH, CONTACT_US, so the
				// same slot means a different menu per parent.
				assertEquals(bar[i + 1], shadowOf(s).getResultIntent().getStringExtra("rtMenuValue"));
			}
		SearchList s = open("3");
		AppHost.touch(s, 50, 70);
		assertTrue(s.isFinishing());
		// The back area hands back RESULT_CANCELED, with no menu at all.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(s).getResultCode());
	}
}
