/*
 * Custom view that decodes the map JPEG from assets in each constructor and gives it to a
 * MovingUnit, which owns the map's position, size and touch logic. Every touch is forwarded to
 * MovingUnit and followed by a redraw. draw fills the view white, then scales the whole bitmap
 * into the rectangle MovingUnit reports. setLoc passes the place list and this view on, so tap
 * handling can trigger redraws.
 */
package com.dravelor.moongory_danyang;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class JecheonMapView extends View {
	int Height;
	int Width;
	int X;
	int Y;

	ArrayList<Location> loc = null;

	private MovingUnit MU;

	public JecheonMapView(Context context) {
		super(context);
		Bitmap Image = null;
		try (InputStream is = context.getAssets().open("jecheonmap3.jpg")) {
			Image = BitmapFactory.decodeStream(new BufferedInputStream(is));
		} catch (Exception e) {
			Log.e("JecheonMapView", e.toString());
		}

		// In a constructor the view is not yet measured, so these are 0; draw passes the real size
		// on every frame.
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		MU = new MovingUnit(Image, width, height);

		invalidate();
	}

	public JecheonMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Bitmap Image = null;
		try (InputStream is = context.getAssets().open("jecheonmap3.jpg")) {
			Image = BitmapFactory.decodeStream(new BufferedInputStream(is));
		} catch (Exception e) {
			Log.e("JecheonMapView", e.toString());
		}

		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		MU = new MovingUnit(Image, width, height);

		invalidate();
	}

	public JecheonMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Bitmap Image = null;
		try (InputStream is = context.getAssets().open("jecheonmap3.jpg")) {
			Image = BitmapFactory.decodeStream(new BufferedInputStream(is));
		} catch (Exception e) {
			Log.e("JecheonMapView", e.toString());
		}

		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		MU = new MovingUnit(Image, width, height);

		invalidate();
	}

	/**
	 * Keeps the caller's list reference, not a copy.
	 */
	public void setLoc(ArrayList<Location> l) {
		loc = l;
		MU.setLoc(loc, this.getContext(), this);
	}

	/*
	 * Handle motion events
	 * 
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes every event, so the MOVE and UP events of a gesture keep
		// arriving here.
		MU.TouchProcess(event);

		invalidate();

		return true;
	}

	/*
	 * @see android.view.View#draw(android.graphics.Canvas)
	 */
	public void draw(Canvas c) {
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		// Screen size is refreshed before each frame, so MovingUnit's clamps use the current size.
		MU.setScreenSize(width, height);
		c.drawRect(new Rect(0, 0, width, height), p);
		// A null source rect draws the whole bitmap stretched into MovingUnit's rectangle.
		c.drawBitmap(MU.getImage(), null, MU.getRect(), null);
		super.draw(c);
	}
}
