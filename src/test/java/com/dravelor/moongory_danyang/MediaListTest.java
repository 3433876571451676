/*
 * Checks MediaList opened from DetailView's navi2. It lists the content's media, and a tap hands a
 * row's media URL to the device's player through an implicit ACTION_VIEW intent. Its own navi bar
 * finishes with a menu that DetailView turns into the matching screen. Each MediaList is built
 * from the intent DetailView started for result, so it sees exactly DetailView's extras.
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
import android.widget.ListView;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class MediaListTest {

	@Before
	public void setUp() {
		AppHost.start();
	}

	/* Job 8: DetailView navi2 (media_count 2) -> the content's media; a tap plays one in the device's player. */
	@Test
	public void mediaListListsMediaAndPlaysOne() {
		DetailView d = DetailViewTest.open("1001");
		d.findViewById(R.id.navi2).performClick();
		// DetailView starts MediaList for result, so the request's intent carries the content
		// number and is what a later receiveResult answers.
		MediaList m = Robolectric.buildActivity(MediaList.class, shadowOf(d).getNextStartedActivityForResult().intent).setup().get();
		final ListView list = (ListView) m.findViewById(R.id.list);
		// Content 1001 has two media items, and the wait ends only once both are in the adapter.
		assertTrue(AppHost.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("도담삼봉 해설", ((TextView) row.findViewById(R.id.list_txt_name)).getText().toString());
		list.performItemClick(row, 1, 1);
		Intent play = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("http://www.media-host.example/media/1001-2.mp3", play.getDataString());
		assertEquals("video/*", play.getType());
	}

	/* The navi bar hands TRAFFIC_LINE, MEDIA_LIST, MAP, TRAVEL_TALK back, and DetailView opens that screen. */
	@Test
	public void naviBarHandsMenuBackToDetailView() {
		DetailView d = DetailViewTest.open("1001");
		int[] navis = { R.id.navi1, R.id.navi2, R.id.navi3, R.id.navi4 };
		Class<?>[] screens = { PicturePicker.class, MediaList.class, CurrentPosMapView.class, TravelTalk.class };
		for (int i = 0; i < 4; i++) {
			// Each iteration opens a fresh MediaList, because the previous one finished when its
			// navi button was clicked.
			d.findViewById(R.id.navi2).performClick();
			Intent request = shadowOf(d).getNextStartedActivityForResult().intent;
			MediaList m = Robolectric.buildActivity(MediaList.class, request).setup().get();
			m.findViewById(navis[i]).performClick();
			assertTrue(m.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
			// The result goes back against the same request intent, and DetailView then starts the
			// chosen screen for result with content number 1001.
			shadowOf(d).receiveResult(request, Activity.RESULT_OK, shadowOf(m).getResultIntent());
			Intent next = shadowOf(d).getNextStartedActivityForResult().intent;
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals("1001", next.getStringExtra("etContentNumberValue"));
		}
	}
}
