/*
 * Drives the Yeongwol screen, which swaps its home, contact and search layouts inside one
 * activity, and checks what its touch areas start, what its search lists and opens, how results
 * from the goods screen switch the layout, and how failed images and searches show. shown tells
 * the layouts apart by their first view, so the tests read the layout without knowing its ids.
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
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class YeongwolTest {

	@Before
	public void setUp() {
		AppHost.start();
	}

	/* The layout shown: its first text (main: "영월 여행", contact_us: "문의하기"), or "search". */
	private static String shown(Activity a) {
		// The first child of the first child of the content view: a text on the home and contact
		// layouts, any other view on the search layout.
		Object v = ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		return v instanceof TextView ? ((TextView) v).getText().toString() : "search";
	}

	@Test
	public void yeongwolOpensThemeGoodsAndSearchedDetail() {
		Yeongwol a = Robolectric.buildActivity(Yeongwol.class).setup().get();
		assertEquals("영월 여행", shown(a));
		AppHost.touch(a, 240, 300);
		assertEquals(TravelCategory.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		AppHost.touch(a, 240, 500);
		assertEquals(GoodsCategory.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		AppHost.touch(a, 240, 750);
		assertEquals("search", shown(a));
		ListView list = AppHost.search(a, "단양");
		assertTrue(AppHost.idleUntil(() -> list.getAdapter() != null));
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("고수동굴", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.list_txt_name)).getText().toString());
		// Row 1 is the second result, so the launch must carry its number 1002 and type 1.
		list.performItemClick(null, 1, 0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(DetailView.class.getName(), i.getComponent().getClassName());
		assertEquals("1002", i.getStringExtra("etContentNumberValue"));
		assertEquals("1", i.getStringExtra("etContentTypeValue"));
	}

	@Test
	public void resultsSwitchTheLayout() {
		Yeongwol a = Robolectric.buildActivity(Yeongwol.class).setup().get();
		AppHost.touch(a, 240, 500);
		Intent goods = shadowOf(a).getNextStartedActivity();
		// Results are answered to the goods launch; rtMenuValue names the layout to switch to.
		shadowOf(a).receiveResult(goods, Activity.RESULT_OK, new Intent().putExtra("rtMenuValue", "CONTACT_US"));
		assertEquals("문의하기", shown(a));
		// the theme and goods areas open nothing off the home layout
		AppHost.touch(a, 240, 300);
		assertNull(shadowOf(a).getNextStartedActivity());
		// A cancelled result leaves the layout as it was.
		shadowOf(a).receiveResult(goods, Activity.RESULT_CANCELED, null);
		assertEquals("문의하기", shown(a));
		shadowOf(a).receiveResult(goods, Activity.RESULT_OK, new Intent().putExtra("rtMenuValue", "SEARCH"));
		assertEquals("search", shown(a));
		shadowOf(a).receiveResult(goods, Activity.RESULT_OK, new Intent().putExtra("rtMenuValue", "HOME"));
		assertEquals("영월 여행", shown(a));
	}

	public static class GatedYeongwol extends Yeongwol {
		/**
		 * Same gate as in TravelCategoryTest: every image download goes through ImageGate with the
		 * screen's own downloadFile.
		 */
		final ImageGate images = new ImageGate();

		@Override
		Bitmap downloadFile(String url) {
			return images.download(url, super::downloadFile);
		}
	}

	/* A failed image leaves its row blank and the later rows keep their own; a second search shows its own images only. */
	@Test
	public void searchRowsKeepTheirOwnImages() {
		GatedYeongwol a = Robolectric.buildActivity(GatedYeongwol.class).setup().get();
		ImageGate g = a.images;
		AppHost.touch(a, 240, 750);
		// Set after the search layout is up and before the search, so only the row for 1002 fails.
		g.failing = "1002.png";
		ListView list = AppHost.search(a, "단양");
		// Five of the six rows record a download; the failing 1002 sits on row 1.
		assertTrue(AppHost.idleUntil(() -> list.getAdapter() != null && g.got.size() == 5 && image(list, 5) != null));
		assertNull(image(list, 1));
		// Row 2 must hold exactly the bitmap recorded for 1003.
		assertSame(g.got.get(IMAGES + "1003.png"), image(list, 2));

		g.searchTwiceWhileImagesWait(list, k -> AppHost.search(a, k), "단양", "고수", "1001.png", "1002.png");
	}

	/* A search that can't reach the server, that the server fails or whose reply is cut off shows the error instead of a list. */
	@Test
	public void failedSearchShowsItsError() {
		Yeongwol a = Robolectric.buildActivity(Yeongwol.class).setup().get();
		AppHost.touch(a, 240, 750);
		// Three searches in a row, one per network answer: offline, a server error, then a reply
		// cut off.
		assertEquals(Arrays.asList("java.net.ConnectException: no network", "java.io.IOException: Method failed: HTTP/1.1 500 Internal Server Error", "org.xmlpull.v1.XmlPullParserException: Unexpected end of the reply"), AppHost.searchesShow(a, () -> AppHost.search(a, "단양"),
				AppHost.OFFLINE, AppHost.answering(AppHost.SERVER_ERROR), AppHost.answering(AppHost.CUT_OFF_LIST)));
		// After the last failure the list still has no adapter.
		assertNull(((ListView) a.findViewById(R.id.list)).getAdapter());
	}
}
