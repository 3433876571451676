/*
 * Drives the TravelCategory screen under Robolectric and checks which screen each control starts
 * and with which extras, what its search list shows, and how it handles failed images, a missing
 * database asset and failed searches. Each test builds a fresh screen after AppHost.start.
 * Launches are read back from the shadow activity, which hands out each started intent once, so
 * every click is checked against its own launch. GatedTravelCategory and NoDatabaseTravelCategory
 * each change one method to steer image downloads or asset access.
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;

@RunWith(RobolectricTestRunner.class)
public class TravelCategoryTest {

	@Before
	public void setUp() {
		AppHost.start();
	}

	private static TravelCategory open() {
		return Robolectric.buildActivity(TravelCategory.class).setup().get();
	}

	private static void assertStarted(Class<?> cls, Intent i) {
		assertEquals(cls.getName(), i.getComponent().getClassName());
	}

	/**
	 * Every SearchList launch carries parent value "1"; area, sub-area, category and title depend
	 * on the control that started it.
	 */
	private static void assertSearchList(Intent i, String area, String subArea, String category, String title) {
		assertStarted(SearchList.class, i);
		assertEquals("1", i.getStringExtra("etParentValue"));
		assertEquals(area, i.getStringExtra("etAreaValue"));
		assertEquals(subArea, i.getStringExtra("etSubAreaValue"));
		assertEquals(category, i.getStringExtra("etCategoryValue"));
		assertEquals(title, i.getStringExtra("etTitleValue"));
	}

	/* Job 3: the title and the 15 theme buttons come from table travel; each opens SearchList for its row. */
	@Test
	public void travelCategoryThemeButtonsOpenSearchList() {
		TravelCategory a = open();
		assertEquals("단양 테마여행", ((TextView) a.findViewById(R.id.title)).getText().toString());
		// Category value for each button in id order: button03 (n = 2) must send category 13, and
		// the title sent must be the button's own text.
		int[] category = { 1, 2, 13, 9, 3, 4, 5, 6, 7, 8, 10, 17, 11, 12, 14 };
		for (int n = 0; n < 15; n++) {
			TextView b = a.findViewById(a.getResources().getIdentifier(String.format("button%02d", n + 1), "id", a.getPackageName()));
			b.performClick();
			// Because the launch is read as one for result, each theme button must start
			// SearchList with startActivityForResult.
			assertSearchList(shadowOf(a).getNextStartedActivityForResult().intent, "18", "2", "" + category[n], b.getText().toString());
		}
	}

	/* Job 3: the event window (2013) is past: no event button, no Event screen. */
	@Test
	public void travelCategoryShowsNoEventToday() {
		TravelCategory a = open();
		assertEquals(View.GONE, a.findViewById(R.id.event_button).getVisibility());
		// Null here means setting up the screen started no activity at all.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/* The search list after a keyword is searched on the search layout. */
	private static ListView search(Activity a, String keyword) {
		AppHost.touch(a, 400, 750);
		ListView list = AppHost.search(a, keyword);
		// The adapter is set once the search reply is in; the assertion fails if that never
		// happens within idleUntil's wait.
		assertTrue(AppHost.idleUntil(() -> list.getAdapter() != null));
		return list;
	}

	/* Job 3: bottom bar: QR scan starts the scanner, search finds a sight that opens DetailView, home brings the themes back. */
	@Test
	public void travelCategoryBottomBarScanSearchHome() {
		TravelCategory a = open();
		AppHost.touch(a, 240, 750);
		assertStarted(CaptureActivity.class, shadowOf(a).getNextStartedActivityForResult().intent);

		ListView list = search(a, "의림");
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("의림지", ((TextView) row.findViewById(R.id.list_txt_name)).getText().toString());
		assertEquals("충청북도 제천시 모산동 241", ((TextView) row.findViewById(R.id.list_txt_address)).getText().toString());
		// Clicks row 0 without a row view; the click must open DetailView with that sight's number
		// and type 1.
		list.performItemClick(null, 0, 0);
		Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
		assertStarted(DetailView.class, i);
		assertEquals("1007", i.getStringExtra("etContentNumberValue"));
		assertEquals("1", i.getStringExtra("etContentTypeValue"));

		// After this tap the keyword field is gone and button02 works again, so the themes layout
		// is back; button02 is the second theme, category 2.
		AppHost.touch(a, 80, 750);
		assertNull(a.findViewById(R.id.keyword));
		a.findViewById(R.id.button02).performClick();
		assertSearchList(shadowOf(a).getNextStartedActivityForResult().intent, "18", "2", "2", "단양팔경");
	}

	/* Job 3: the scanner's results: cancelled does nothing, RESTART scans again, SHOPPING opens the shopping list. */
	@Test
	public void travelCategoryQrResults() {
		TravelCategory a = open();
		AppHost.touch(a, 240, 750);
		Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
		// receiveResult finds the request code from the scan intent, so each result below answers
		// that first scan.
		shadowOf(a).receiveResult(scan, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("rtMenuValue", "RESTART"));
		IntentForResult again = shadowOf(a).getNextStartedActivityForResult();
		assertStarted(CaptureActivity.class, again.intent);
		assertEquals(20, again.requestCode);
		shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("rtMenuValue", "SHOPPING"));
		assertSearchList(shadowOf(a).getNextStartedActivityForResult().intent, "2", "8", "31", "영월군 쇼핑");
	}

	private static Bitmap icon(ListView list, int row) {
		ImageView v = list.getAdapter().getView(row, null, list).findViewById(R.id.list_image);
		// Each call inflates a fresh row; the cast expects a row that has a drawable to hold a
		// bitmap drawable.
		return v.getDrawable() == null ? null : ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	/* Rule: search rows show the photo for sights (C) and icons for F, S, L; only a C row opens anything. */
	@Test
	public void searchIconsByTypeAndOnlySightsOpen() {
		TravelCategory a = open();
		ListView list = search(a, "제천");
		assertEquals(6, list.getAdapter().getCount());	// 1007 C, 1008 C, 1009 F, 1010 S, 1011 L, 1012 L
		// Waits until the last row has its icon; by then both photo rows must be 160 pixels wide.
		assertTrue(AppHost.idleUntil(() -> icon(list, 5) != null));
		assertEquals(160, icon(list, 0).getWidth());
		assertEquals(160, icon(list, 1).getWidth());
		// Icons for rows 2 to 5: F gets map_icon1, S map_icon2, both L rows map_icon3, so row n
		// checks res[n - 2].
		int[] res = { R.drawable.map_icon1, R.drawable.map_icon2, R.drawable.map_icon3, R.drawable.map_icon3 };
		for (int n = 2; n < 6; n++) {
			assertEquals(res[n - 2], shadowOf(icon(list, n)).getCreatedFromResId());
			list.performItemClick(null, n, n);
			assertNull(shadowOf(a).getNextStartedActivity());
		}
	}

	/**
	 * Routes every image download through ImageGate, handing it the screen's own downloadFile to
	 * call; overriding that package-private method works because the test shares the screen's
	 * package.
	 */
	public static class GatedTravelCategory extends TravelCategory {
		final ImageGate images = new ImageGate();

		@Override
		Bitmap downloadFile(String url) {
			return images.download(url, super::downloadFile);
		}
	}

	/* A failed image leaves its row blank and the later rows keep their own; a second search shows its own images only. */
	@Test
	public void searchRowsKeepTheirOwnImages() {
		GatedTravelCategory a = Robolectric.buildActivity(GatedTravelCategory.class).setup().get();
		ImageGate g = a.images;
		g.failing = "1007.png";
		ListView list = search(a, "제천");
		// Of the six rows only 1007 and 1008 are photos, so with 1007 failing exactly one download
		// is recorded.
		assertTrue(AppHost.idleUntil(() -> g.got.size() == 1 && image(list, 5) != null));
		assertNull(image(list, 0));
		// The very bitmap recorded for 1008 must sit on row 1, not another row's image.
		assertSame(g.got.get(IMAGES + "1008.png"), image(list, 1));
		assertEquals(R.drawable.map_icon1, shadowOf(image(list, 2)).getCreatedFromResId());

		g.searchTwiceWhileImagesWait(list, k -> AppHost.search(a, k), "제천", "청풍", "1007.png", "1008.png");
	}

	/* Its database can't be copied: the asset is not there. */
	public static class NoDatabaseTravelCategory extends TravelCategory {
		@Override
		public AssetManager getAssets() {
			// Resources.getSystem holds only framework assets, so any asset the screen opens
			// through here is missing.
			return Resources.getSystem().getAssets();
		}
	}

	/* A failed database copy shows its toast and the screen still opens. */
	@Test
	public void failedDatabaseCopyShowsItsToast() {
		TravelCategory a = Robolectric.buildActivity(NoDatabaseTravelCategory.class).setup().get();
		assertTrue(ShadowToast.showedToast("DB 파일을 생성할 수 없습니다."));
		assertFalse(a.isFinishing());
	}

	/* A search that the server fails or whose reply is cut off shows the error instead of a list. */
	@Test
	public void failedSearchShowsItsError() {
		TravelCategory a = Robolectric.buildActivity(TravelCategory.class).setup().get();
		AppHost.touch(a, 400, 750);
		// Each answer in turn backs one search, and the error text each search shows is collected
		// in that order.
		assertEquals(Arrays.asList("java.io.IOException: Method failed: HTTP/1.1 500 Internal Server Error", "org.xmlpull.v1.XmlPullParserException: Unexpected end of the reply"), AppHost.searchesShow(a, () -> AppHost.search(a, "제천"),
				AppHost.answering(AppHost.SERVER_ERROR), AppHost.answering(AppHost.CUT_OFF_LIST)));
	}
}
