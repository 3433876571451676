/*
 * Checks PicturePicker opened through DetailView's navi1. It shows one picture at a time with its
 * subject and text, and a dialog at either end. When loading fails, it finishes with rtError,
 * which DetailView then shows as a toast. The pick helper hands out the request intent, so a test
 * can deliver PicturePicker's result back to DetailView.
 */
package com.dravelor.moongory_danyang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class PicturePickerTest {

	@Before
	public void setUp() {
		AppHost.start();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/* PicturePicker started with exactly the extras of DetailView's navi1, waited until it has loaded or finished. */
	private static PicturePicker pick(DetailView d, Intent[] request) {
		d.findViewById(R.id.navi1).performClick();
		request[0] = shadowOf(d).getNextStartedActivityForResult().intent;
		final PicturePicker p = Robolectric.buildActivity(PicturePicker.class, request[0]).setup().get();
		// A failed load finishes without ever setting a title, so the wait also ends on finishing.
		assertTrue(AppHost.idleUntil(() -> p.isFinishing() || text(p, R.id.title).length() > 0));
		return p;
	}

	/* Job 7: DetailView navi1 -> the content's pictures with subject and text, one at a time; at either end a dialog. */
	@Test
	public void picturePickerShowsPicturesOneAtATime() {
		PicturePicker p = pick(DetailViewTest.open("1001"), new Intent[1]);
		assertEquals("도담삼봉 전경", text(p, R.id.title));
		assertEquals("강 위에 늘어선 세 봉우리와 정자 삼도정.", text(p, R.id.text));
		assertNotNull(((ImageView) p.findViewById(R.id.image)).getDrawable());
		p.findViewById(R.id.prev).performClick();
		// At the first picture, prev shows a dialog instead of moving.
		assertEquals("가장 첫 페이지입니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		p.findViewById(R.id.next).performClick();
		assertEquals("석문", text(p, R.id.title));
		p.findViewById(R.id.next).performClick();
		assertEquals("조명이 켜진 밤의 도담삼봉.", text(p, R.id.text));
		p.findViewById(R.id.next).performClick();
		// Content 1001 has three pictures, so a third next shows the last-page dialog and the text
		// stays on the third.
		assertEquals("가장 마지막 페이지입니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// After the dialog, prev goes from the third picture back to the second.
		p.findViewById(R.id.prev).performClick();
		assertEquals("석문", text(p, R.id.title));
	}

	/* A load that fails (a place with no pictures) hands rtError back, and DetailView shows it. */
	@Test
	public void failedLoadHandsErrorBackToDetailView() {
		DetailView d = DetailViewTest.open("1003");
		Intent[] request = new Intent[1];
		PicturePicker p = pick(d, request);
		// A failed load still finishes with RESULT_OK, and the error travels in rtError.
		assertTrue(p.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		String error = shadowOf(p).getResultIntent().getStringExtra("rtError");
		assertEquals("사진 정보가 없습니다.", error);
		shadowOf(d).receiveResult(request[0], Activity.RESULT_OK, shadowOf(p).getResultIntent());
		// DetailView shows the handed-back error text as a toast.
		assertEquals(error, ShadowToast.getTextOfLatestToast());
	}
}
