/*
 * Exercises JecheonMap's pannable, zoomable map view by reading where the canvas drew the map
 * bitmap. Robolectric's shadow canvas describes the bitmap's top-left corner and size, so panning
 * and zooming can be checked as numbers. Touching an index entry brings its place to the centre,
 * drags pan with clamping at the edges, and two-finger spreads zoom. A tap on a place finishes
 * with its content number. registerLocData is tested on a bare JecheonMap that was never started.
 */
package com.dravelor.moongory_danyang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

@RunWith(RobolectricTestRunner.class)
public class JecheonMapTest {

	@Before
	public void setUp() {
		AppHost.start();
	}

	/* Draws a frame of the map view: where and how large the map is drawn. */
	private static String frame(View map) {
		Canvas c = new Canvas();
		map.draw(c);
		// The description reads "Bitmap at (x,y) with height=… and width=…"; dropping the prefix
		// leaves the position and size.
		return shadowOf(c).getDescription().replace("Bitmap at ", "");
	}

	/* A gesture on the map view; xy holds each pointer's x and y. */
	private static void on(View v, int action, float... xy) {
		// Two floats per pointer, and pointer ids run 0 to n-1 in that order.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		// Down and event times are 0, x and y precision are 1, and every other field is 0.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private static void drag(View v, float x0, float y0, float x1, float y1) {
		on(v, MotionEvent.ACTION_DOWN, x0, y0);
		on(v, MotionEvent.ACTION_MOVE, x1, y1);
		on(v, MotionEvent.ACTION_MOVE, x1, y1);
		on(v, MotionEvent.ACTION_UP, x1, y1);
	}

	@Test
	public void jecheonMap() {
		JecheonMap a = Robolectric.buildActivity(JecheonMap.class).setup().get();
		View map = a.findViewById(R.id.map);
		// Untouched, the map is drawn at the origin at its full 2041 by 2721 size.
		assertEquals("(0,0) with height=2721 and width=2041", frame(map));
		AppHost.touch(a, 60, 185);	// the index entry of 강변쏘가리: its place comes to the screen's centre
		// The place's index entry moves the map so the place sits at the screen's centre.
		assertEquals("(-360,-1000) with height=2721 and width=2041", frame(map));
		drag(map, 400, 400, 300, 300);
		// A drag of (-100, -100) moves the map by exactly that: -360-100 = -460 and -1000-100 =
		// -1100.
		assertEquals("(-460,-1100) with height=2721 and width=2041", frame(map));
		// After the drag, 강변쏘가리 lies under (150, 310), and tapping it finishes with its content
		// number.
		AppHost.touch(a, 150, 310);	// on 강변쏘가리
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("1004", shadowOf(a).getResultIntent().getStringExtra("rtContentNumValue"));
	}

	/* Job 14: a drag that starts and ends on a place only moves the map; a tap there still hands its number back. */
	@Test
	public void aDragThatEndsOnAPlaceOpensNothing() {
		JecheonMap a = Robolectric.buildActivity(JecheonMap.class).setup().get();
		View map = a.findViewById(R.id.map);
		frame(map);
		AppHost.touch(a, 60, 185);	// 강변쏘가리 comes to the screen's centre
		// The drag runs from (250, 410) to (150, 310), the same -100, -100 as in jecheonMap, and
		// it ends on the place. The map moves to the same spot, but no place opens.
		drag(a.getWindow().getDecorView(), 250, 410, 150, 310);	// takes 강변쏘가리 along under the finger
		assertEquals("(-460,-1100) with height=2721 and width=2041", frame(map));
		assertFalse(a.isFinishing());
		AppHost.touch(a, 150, 310);
		assertTrue(a.isFinishing());
		assertEquals("1004", shadowOf(a).getResultIntent().getStringExtra("rtContentNumValue"));
	}

	@Test
	public void movingUnitClampsDragsAndZoomsOnlyPast20PxWithinOneToTwoTimes() {
		JecheonMap a = Robolectric.buildActivity(JecheonMap.class).setup().get();
		View map = a.findViewById(R.id.map);
		frame(map);	// a first frame tells the map the screen's size
		drag(map, 100, 100, 400, 600);
		// Dragging right and down from the origin is clamped at (0, 0).
		assertEquals("(0,0) with height=2721 and width=2041", frame(map));
		drag(map, 400, 700, -3000, -3000);
		// The far clamp is the map size minus the view size: 2041-1561 = 480 wide and 2721-1921 =
		// 800 tall.
		assertEquals("(-1561,-1921) with height=2721 and width=2041", frame(map));
		// A second pointer goes down 200 px from the first.
		on(map, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 400, 300, 400);
		// The spread grows by only 15 px, under the 20 px threshold, so the map stays put.
		on(map, MotionEvent.ACTION_MOVE, 100, 400, 315, 400);
		assertEquals("(-1561,-1921) with height=2721 and width=2041", frame(map));
		for (int x = 400; x < 3000; x += 100) {
			on(map, MotionEvent.ACTION_MOVE, 100, 400, x, 400);
		}
		// 4201/2041 and 5599/2721 are both about 2.06, so zooming stopped at the first step beyond
		// twice the size.
		assertEquals("(-2641,-3360) with height=5599 and width=4201", frame(map));	// one step past 2x, no further
		for (int x = 3000; x > 100; x -= 100) {
			on(map, MotionEvent.ACTION_MOVE, 100, 400, x, 400);
		}
		// Pinching back returns the map to its 1x size and its clamped offset.
		assertEquals("(-1561,-1921) with height=2721 and width=2041", frame(map));
	}

	@Test
	public void registerLocDataKeepsOnlyWholeRows() {
		JecheonMap m = new JecheonMap();
		// The rows are: one whole row with a space after 1001, a blank line, a row one field
		// short, a row with an empty map field, a row with an empty index field, and rows with "x"
		// in a map field and "y" in an index field.
		m.registerLocData("1,가,1001 ,1,2,3,4,5,6,7,8\r\n\r\n2,나,1002,1,2,3,4,5,6,7\r\n3,다,1003,1,,3,4,5,6,7,8\r\n"
				+ "4,라,1004,1,2,3,4,,6,7,8\r\n5,마,1005,1,2,3,x,5,6,7,8\r\n6,바,1006,1,2,3,4,5,6,7,y\r\n");
		String kept = "";
		for (Location l : m.loc) {
			kept += l.name + " " + l.contentNum + " " + l.mapRect + " " + l.indexRect + "\n";
		}
		// Only 가 and 라 are kept. The space doesn't stop 1001's row. The short row, the empty or
		// non-numeric map field and the non-numeric index field drop their rows, while an empty
		// index field keeps its row with an all-zero indexRect.
		assertEquals("가 1001 Rect(1, 2 - 3, 4) Rect(5, 6 - 7, 8)\n라 1004 Rect(1, 2 - 3, 4) Rect(0, 0 - 0, 0)\n", kept);
	}
}
