/* Stand-in for Google Maps v2 (a map renderer that can't be had here). It keeps the markers, the camera
 * target and zoom, the map type and the gesture switch. SupportMapFragment's view draws each marker's icon
 * where its position falls around the camera target (Web Mercator, 256 px world at zoom 0, no tiles), and a
 * tap on an icon calls the marker click listener with that marker. */
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final ArrayList<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private OnMarkerClickListener listener;
	private LatLng target = new LatLng(0, 0);
	private float zoom = 2;
	private int mapType = MAP_TYPE_NORMAL;
	View view;

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public int getMapType() {
		return mapType;
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null)
			target = update.target;
		if (update.zoom >= 0)
			zoom = update.zoom;
		if (view != null)
			view.invalidate();
	}

	/* No animation here: the camera moves at once. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public void clear() {
		markers.clear();
		if (view != null)
			view.invalidate();
	}

	/**
	 * A marker without an icon gets no default pin here, unlike in Google Maps, and draw and tap
	 * both read its icon's bitmap.
	 */
	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		if (view != null)
			view.invalidate();
		return marker;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.listener = listener;
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public LatLng getCameraTarget() {
		return target;
	}

	/* Where a position falls in the map's view: the camera target is the view's centre. A marker's icon
	 * has its bottom centre there. */
	public Point toScreenLocation(LatLng p) {
		double scale = 256 * Math.pow(2, zoom);
		int w = view == null ? 0 : view.getWidth();
		int h = view == null ? 0 : view.getHeight();
		return new Point((int) Math.round(w / 2 + (p.longitude - target.longitude) / 360 * scale),
				(int) Math.round(h / 2 + (mercator(target.latitude) - mercator(p.latitude)) * scale));
	}

	private static double mercator(double latitude) {
		double s = Math.sin(Math.toRadians(latitude));
		return Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}

	void draw(Canvas canvas) {
		for (Marker m : markers) {
			Point p = toScreenLocation(m.getPosition());
			Bitmap b = m.getIcon().getBitmap();
			canvas.drawBitmap(b, p.x - b.getWidth() / 2, p.y - b.getHeight(), null);
		}
	}

	/* Of the markers whose icon holds (x, y), the one anchored nearest to it gets the tap. */
	void tap(float x, float y) {
		Marker hit = null;
		double best = 0;
		for (Marker m : markers) {
			Point p = toScreenLocation(m.getPosition());
			Bitmap b = m.getIcon().getBitmap();
			double d = Math.hypot(x - p.x, y - p.y);
			if (Math.abs(x - p.x) <= b.getWidth() / 2 && y <= p.y && y >= p.y - b.getHeight() && (hit == null || d < best))
			{
				hit = m;
				best = d;
			}
		}
		// The listener's return value is ignored. In Google Maps, a false return also lets the map
		// centre on the marker and open its info window.
		if (hit != null && listener != null)
			listener.onMarkerClick(hit);
	}
}
