/*
 * Contract a TMapView uses for each overlay: set up by initLayer, painted through draw with a
 * rectangle and night-mode flag, offered taps and long presses as points, released by
 * destroyLayer.
 */
package com.cysanix.Tmap;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * A layer drawn over the map by a TMapView.
 */
public interface TMapLayer {
	void initLayer(TMapView view);

	void destroyLayer();

	void draw(Canvas canvas, RectF TMapPointRect, boolean nightMode);

	boolean onTouchEvent(PointF point);

	boolean onLongPressEvent(PointF point);

	boolean drawInScreenPixels();
}
