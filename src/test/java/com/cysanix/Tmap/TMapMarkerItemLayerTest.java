/*
 * Drives TMapView and TMapMarkerItemLayer inside a Robolectric activity. One test taps a marker to
 * open its callout and then presses the callout's right button; the other checks which markers
 * clustering draws and which markers a click gathers. Frames are read back through the shadow
 * canvas, as drawn text or a description of the drawn bitmaps. Touches go through the activity, so
 * the view's own touch handling runs.
 */
package com.cysanix.Tmap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

@RunWith(RobolectricTestRunner.class)
public class TMapMarkerItemLayerTest {

	/* The texts that one frame of the view paints. */
	private static String frame(View v) {
		// A fresh canvas the view's size is used each call, so its text history holds only this
		// frame's texts.
		Canvas c = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
		v.draw(c);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < shadowOf(c).getTextHistoryCount(); i++)
			b.append(shadowOf(c).getDrawnTextEvent(i).text).append(';');
		return b.toString();
	}

	private static void touch(Activity a, float x, float y) {
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		// Idling the main looper runs whatever the touch posted, such as a redraw or a listener
		// call.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/* A map view filling the activity, centred on 도담삼봉 at zoom 15. */
	private static TMapView map(Activity a) {
		TMapView v = new TMapView(a);
		a.setContentView(v);
		// Idling after setContentView lets layout give the view its 480x800 size before it is
		// centred; setCenterPoint takes longitude first.
		shadowOf(Looper.getMainLooper()).idle();
		v.setCenterPoint(128.3446, 36.9996);
		return v;
	}

	@Test
	public void markerLayerTapShowsCalloutAndRightButtonReachesListener() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		TMapView v = map(a);
		TMapMarkerItem m = new TMapMarkerItem();
		m.setTMapPoint(new TMapPoint(36.9996, 128.3446));
		m.setPosition(0.5f, 0.5f);
		m.setCanShowCallout(true);
		m.setCalloutTitle("도담삼봉");
		m.setCalloutSubTitle("단양팔경 제1경");
		m.setCalloutRightButtonImage(Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888));
		v.addMarkerItem("1001", m);
		List<TMapMarkerItem> pressed = new ArrayList<TMapMarkerItem>();
		v.onCalloutRightButtonListener = pressed::add;
		// An empty frame shows the callout starts closed.
		assertEquals("", frame(v));
		touch(a, 240, 400);	// the marker, at the centre of the 480x800 view
		assertEquals("도담삼봉;단양팔경 제1경;", frame(v));
		touch(a, 280, 378);	// the right button, at the callout's right end above the marker, as that frame lays it out
		// The listener receives the tapped marker itself, exactly once.
		assertEquals(Arrays.asList(m), pressed);
	}

	/* A marker dx, dy pixels from that map's centre, anchored at its icon's centre. */
	private static TMapMarkerItem marker(int dx, int dy, boolean clustering) {
		// Degrees of longitude per pixel at zoom 15, where the world is 256 << 15 = 8388608 pixels
		// wide: about 4.29e-5.
		double px = 360.0 / (256 << 15);
		TMapMarkerItem m = new TMapMarkerItem();
		// Latitude steps are scaled by cos(latitude) to follow the Mercator stretch near that
		// latitude. dy grows downward on screen, so it is subtracted.
		m.setTMapPoint(new TMapPoint(36.9996 - dy * px * Math.cos(Math.toRadians(36.9996)), 128.3446 + dx * px));
		m.setPosition(0.5f, 0.5f);
		m.setEnableClustering(clustering);
		return m;
	}

	@Test
	public void clusteringDrawsEachShownMarkerAndAClickGathersTheClickedCluster() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		TMapView v = map(a);
		v.setEnableClustering(true);
		TMapMarkerItem hidden = marker(5, 0, true);
		// The int 0 passed to setVisible keeps this marker from being drawn.
		hidden.setVisible(0);
		v.addMarkerItem("shown", marker(0, 0, true));
		v.addMarkerItem("hidden", hidden);	// not shown, so it can't stand for "shown"
		v.addMarkerItem("alone", marker(100, 0, false));	// out of clustering
		Canvas c = new Canvas();
		v.draw(c);
		// The shown marker sits at the centre (240,400) less a half-icon of 12, giving (228,388);
		// the unclustered one is 100 px to the right at (328,388); the hidden one draws nothing.
		assertEquals("Bitmap at (228,388)\nBitmap at (328,388)", shadowOf(c).getDescription());

		// A second layer over the same view is filled straight through MarkerItems, so ids follow
		// its size: m0, m1, m2.
		TMapMarkerItemLayer layer = new TMapMarkerItemLayer(a);
		layer.initLayer(v);
		TMapMarkerItem under = marker(0, 0, true), top = marker(5, 0, true), corner = marker(-235, -395, true);
		for (TMapMarkerItem m : Arrays.asList(under, top, corner)) {
			m.setID("m" + layer.MarkerItems.size());
			layer.MarkerItems.put(m.getID(), m);
		}
		layer.draw(new Canvas(), null, false);	// "top" stands for the cluster, "under" is hidden
		// a click on "under" gathers its cluster, not the marker at the screen's top-left corner
		assertEquals(Arrays.asList(under, top), layer.onClickEvent(new PointF(240, 400)));
	}
}
