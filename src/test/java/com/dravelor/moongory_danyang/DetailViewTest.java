/*
 * Drives DetailView under Robolectric. Each test starts it with the extras the launcher and
 * SearchList hand it, then uses AppHost to wait until its loading dialog closes. It then checks
 * the URL the WebView last loaded, the category dialog's items, the screen each navi button starts
 * and the result the back button hands back. The last test drives the CurrentPosMapView that navi3
 * opens through CurrentPosMapViewTest's helpers, and feeds that map's result back to DetailView.
 */
package com.dravelor.moongory_danyang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

@RunWith(RobolectricTestRunner.class)
public class DetailViewTest {

	@Before
	public void setUp() {
		// Runs before every test, ahead of building any activity, so each test starts from
		// AppHost's initial state.
		AppHost.start();
	}

	/* DetailView as SearchList and Moongory start it, waited until its info has loaded. */
	static DetailView open(String number) {
		// Content type "1" with empty category and info numbers are exactly the extras
		// MoongoryTest expects Moongory to pass to DetailView.
		Intent i = new Intent().putExtra("etContentTypeValue", "1").putExtra("etContentNumberValue", number)
				.putExtra("etCategoryNumberValue", "").putExtra("etInfoNumberValue", "");
		DetailView d = Robolectric.buildActivity(DetailView.class, i).setup().get();
		// Asserting idleUntil's result makes a load that never finishes fail here. The condition
		// calls isShowing on the latest dialog, so it needs DetailView to have shown a dialog
		// while loading; with none, getLatestDialog is null and the lambda throws.
		assertTrue(AppHost.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
		return d;
	}

	/* Job 6: detail page, category dialog from the server's sub-categories, navi buttons, back hands RESTART. */
	@Test
	public void detailViewShowsPageCategoriesNaviAndBack() {
		DetailView d = open("1001");
		WebView web = (WebView) d.findViewById(R.id.web);
		// Before a category is chosen, the page URL carries only num and appid.
		assertEquals("http://m.tourinfo.example/detail_view_mobileweb.asp?num=1001&appid=YOUR_APP_ID", shadowOf(web).getLastLoadedUrl());
		d.findViewById(R.id.category).performClick();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertArrayEquals(new CharSequence[] { "소개", "사진", "캘린더" }, dialog.getItems());
		// The second item, index 1, leads to cat=2 in the next URL, one more than its position in
		// the list.
		dialog.clickOnItem(1);
		assertEquals("http://m.tourinfo.example/detail_view_mobileweb.asp?num=1001&cat=2&appid=YOUR_APP_ID", shadowOf(web).getLastLoadedUrl());
		// Choosing a category shows the loading dialog again, so the navi clicks wait until it has
		// closed.
		assertTrue(AppHost.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));

		int[] navis = { R.id.navi1, R.id.navi2, R.id.navi3, R.id.navi4 };
		Class<?>[] screens = { PicturePicker.class, MediaList.class, CurrentPosMapView.class, TravelTalk.class };
		// Each click starts one activity and getNextStartedActivity takes it off the queue, so the
		// loop pairs each button with its own intent in order.
		for (int i = 0; i < 4; i++) {
			d.findViewById(navis[i]).performClick();
			Intent next = shadowOf(d).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals("1001", next.getStringExtra("etContentNumberValue"));
		}
		// Back finishes with RESULT_OK and rtReturnValue "RESTART" rather than simply cancelling.
		d.findViewById(R.id.back_button).performClick();
		assertTrue(d.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		assertEquals("RESTART", shadowOf(d).getResultIntent().getStringExtra("rtReturnValue"));
	}

	/* A place with no sub-categories and media_count 0: no category button, and navi2 only says so; so it does for a place
	 * the server has no details for. */
	@Test
	public void noSubCategoriesHidesCategoryAndNoMediaShowsToast() {
		// In the data these tests run against, 1003 has no sub-categories and a media_count of 0.
		DetailView d = open("1003");
		assertEquals(View.GONE, d.findViewById(R.id.category).getVisibility());
		d.findViewById(R.id.navi2).performClick();
		assertEquals("영상정보가 없습니다.", ShadowToast.getTextOfLatestToast());
		// No started activity shows the toast replaces opening MediaList rather than coming with
		// it.
		assertNull(shadowOf(d).getNextStartedActivity());

		// 9999 is a place the server has no details for, and navi2 must behave just as it did for
		// 1003.
		d = open("9999");
		d.findViewById(R.id.navi2).performClick();
		assertEquals("영상정보가 없습니다.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	/* Jobs 6 and 12: the map's detail button on the place shown hands back its info number, and its info page loads. */
	@Test
	public void mapDetailOfThisPlaceLoadsItsInfoPage() {
		DetailView d = open("1002");
		d.findViewById(R.id.navi3).performClick();
		// The intent is kept so the map's result can later be delivered against this same request.
		Intent toMap = shadowOf(d).getNextStartedActivity();
		CurrentPosMapView m = CurrentPosMapViewTest.open(36.985, 128.372, toMap);
		CurrentPosMapViewTest.load(m, R.id.navi4);
		CurrentPosMapViewTest.tap(m, 36.9877, 128.3797);
		m.findViewById(R.id.large_popup_view_btn).performClick();
		// receiveResult hands the map's result to DetailView as if the map had returned.
		// DetailView then loads again, so the test waits for the dialog before reading a URL that
		// now carries info_num=1.
		shadowOf(d).receiveResult(toMap, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
		assertTrue(AppHost.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
		assertEquals("http://m.tourinfo.example/detail_view_mobileweb.asp?num=1002&info_num=1&appid=YOUR_APP_ID",
				shadowOf((WebView) d.findViewById(R.id.web)).getLastLoadedUrl());
	}
}
