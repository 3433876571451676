/*
 * Checks Search's result list. Type C rows show their downloaded photo, and the other types show a
 * map icon. Only a C row finishes the screen with DETAIL_VIEW and its content number. GatedSearch
 * routes the screen's downloads through ImageGate, so the tests can fail one image or hold images
 * back across two searches. A last test checks that a server error or a cut-off reply shows its
 * error instead of a list.
 */
package com.dravelor.moongory_danyang;

import static com.dravelor.moongory_danyang.ImageGate.IMAGES;
import static com.dravelor.moongory_danyang.ImageGate.image;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Before
	public void setUp() {
		AppHost.start();
	}

	@Test
	public void searchHandsBackTypeCRows() {
		Search a = Robolectric.buildActivity(Search.class).setup().get();
		ListView list = AppHost.search(a, "단양");
		// 단양군's places in order: 1001 C, 1002 C, 1003 F, 1004 F, 1005 S, 1006 L
		assertTrue(AppHost.idleUntil(() -> list.getAdapter() != null
				&& ((ImageView) list.getAdapter().getView(5, null, list).findViewById(R.id.list_image)).getDrawable() != null));
		// -1 from getCreatedFromResId marks a bitmap not made from a resource, here the two C
		// rows' downloads. F, S and L rows get map_icon1, map_icon2 and map_icon3.
		int[] icons = { -1, -1, R.drawable.map_icon1, R.drawable.map_icon1, R.drawable.map_icon2, R.drawable.map_icon3 };
		assertEquals(icons.length, list.getAdapter().getCount());
		for (int i = 0; i < icons.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			BitmapDrawable d = (BitmapDrawable) ((ImageView) row.findViewById(R.id.list_image)).getDrawable();
			assertEquals(icons[i], shadowOf(d.getBitmap()).getCreatedFromResId());
		}
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("단양한식- 장다리식당", ((TextView) row.findViewById(R.id.list_txt_name)).getText().toString());
		assertEquals("단양 마늘 요리, 단체석", ((TextView) row.findViewById(R.id.list_txt_point_item)).getText().toString());

		// Row 2 is type F, so clicking it leaves the screen open; row 1 is C and finishes.
		list.performItemClick(null, 2, 0);
		assertFalse(a.isFinishing());
		list.performItemClick(null, 1, 0);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("DETAIL_VIEW", shadowOf(a).getResultIntent().getStringExtra("rtMenuValue"));
		assertEquals("1002", shadowOf(a).getResultIntent().getStringExtra("rtContentNumValue"));
	}

	public static class GatedSearch extends Search {
		final ImageGate images = new ImageGate();

		@Override
		Bitmap downloadFile(String url) {
			// super::downloadFile is the real download, which ImageGate calls once a permit is
			// free and the URL isn't failing.
			return images.download(url, super::downloadFile);
		}
	}

	/* A failed image leaves its row blank and the later rows keep their own; a second search shows its own images only. */
	@Test
	public void searchRowsKeepTheirOwnImages() {
		GatedSearch a = Robolectric.buildActivity(GatedSearch.class).setup().get();
		ImageGate g = a.images;
		// 1002.png is row 1's image, so only that row's download fails.
		g.failing = "1002.png";
		ListView list = AppHost.search(a, "단양");
		// Only 1001.png succeeds, so got reaches size 1 once row 0's photo has loaded. Row 5
		// having its icon shows the list finished loading.
		assertTrue(AppHost.idleUntil(() -> list.getAdapter() != null && g.got.size() == 1 && image(list, 5) != null));
		assertSame(g.got.get(IMAGES + "1001.png"), image(list, 0));
		// The failed row stays blank, and row 4 still gets its own map_icon2.
		assertNull(image(list, 1));
		assertEquals(R.drawable.map_icon2, shadowOf(image(list, 4)).getCreatedFromResId());

		// Searches 단양, then 고수 while images wait, and checks row 0 ends up showing the second
		// search's 1002.png.
		g.searchTwiceWhileImagesWait(list, k -> AppHost.search(a, k), "단양", "고수", "1001.png", "1002.png");
	}

	/* A search that the server fails or whose reply is cut off shows the error instead of a list. */
	@Test
	public void failedSearchShowsItsError() {
		Search a = Robolectric.buildActivity(Search.class).setup().get();
		// searchesShow runs the search once against each answer in turn and collects what the
		// screen shows. A 500 reply and a cut-off list each yield their exception text.
		assertEquals(Arrays.asList("java.io.IOException: Method failed: HTTP/1.1 500 Internal Server Error", "org.xmlpull.v1.XmlPullParserException: Unexpected end of the reply"), AppHost.searchesShow(a, () -> AppHost.search(a, "단양"),
				AppHost.answering(AppHost.SERVER_ERROR), AppHost.answering(AppHost.CUT_OFF_LIST)));
	}
}
