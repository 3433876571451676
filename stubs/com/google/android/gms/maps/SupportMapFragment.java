/* Stand-in for Google Maps v2 (a map renderer that can't be had here): a support-v4 Fragment whose view
 * draws its GoogleMap's markers on a blank ground, and passes a tap to the map (see GoogleMap). */
package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	/**
	 * This never returns null, unlike Google Maps, whose getMap gives null until the map is ready.
	 */
	public GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		map.view = new View(getActivity()) {
			@Override
			protected void onDraw(Canvas canvas) {
				map.draw(canvas);
			}

			@Override
			public boolean onTouchEvent(MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP)
					map.tap(event.getX(), event.getY());
				return true;
			}
		};
		return map.view;
	}
}
