/*
 * Checks that a new TMapMarkerItem2 carries a 24 by 24 default icon and that, used as a
 * TMapOverlay, it does not consume a single tap given a null view.
 */
package com.cysanix.Tmap;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.graphics.PointF;

@RunWith(RobolectricTestRunner.class)
public class TMapMarkerItem2Test {

	@Test
	public void markerItem2OverlayHasTheBundledDefaultIcon() {
		TMapOverlay o = new TMapMarkerItem2();
		assertEquals(24, ((TMapMarkerItem2) o).getIcon().getWidth());	// assets/point.png, 24x24
		assertEquals(24, ((TMapMarkerItem2) o).getIcon().getHeight());
		assertFalse(o.onSingleTapUp(new PointF(5, 5), null));
	}
}
