/*
 * Where a point lands on screen depends only on the centre, the zoom and the view's size, and the
 * path is drawn before the marker layer, so markers cover it. Tracking mode, traffic and the
 * location point are stored but never read here, whereas in the TMap library tracking keeps the
 * map on the current location.
 */
package com.cysanix.Tmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/*
 * Stand-in for the TMap library's map view, a renderer that is not rebuilt here. A plain View
 * that keeps what it is given, places points on screen around its centre (Web Mercator,
 * 256-pixel tiles, no rotation), draws the path as a line and then its one marker layer, and
 * hands a tap to that layer. No tiles, no traffic drawing.
 */
public class TMapView extends View {
	public static String ApiKey = "";
	/** 2 = HD tiles; ResourceManager picks its tile folder by it. */
	public static int TileType = 1;

	public interface OnCalloutRightButtonClickCallback {
		void onCalloutRightButton(TMapMarkerItem markerItem);
	}

	public OnCalloutRightButtonClickCallback onCalloutRightButtonListener = null;

	private TMapMarkerItemLayer markerLayer;
	private int zoomLevel = 15;
	private double centerLon = 0.0, centerLat = 0.0;
	private double locationLon = 0.0, locationLat = 0.0;
	private boolean trackingMode = false;
	private boolean trafficInfo = false;
	private Bitmap startIcon = null, endIcon = null;
	private TMapPolyLine path = null;
	private boolean enableClustering = false;
	private Bitmap clusteringIcon = new TMapMarkerItem().getIcon();
	private Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TMapView(Context context) {
		super(context);
		pathPaint.setColor(Color.RED);
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setStrokeWidth(5);
		markerLayer = new TMapMarkerItemLayer(context);
		markerLayer.initLayer(this);
	}

	public void setSKPMapApiKey(String key) {
		ApiKey = key;
	}

	public void setZoomLevel(int zoom) {
		zoomLevel = zoom;
		postInvalidate();
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public void setTrackingMode(boolean tracking) {
		trackingMode = tracking;
	}

	public void setTrafficInfo(boolean traffic) {
		trafficInfo = traffic;
	}

	public void setTMapPathIcon(Bitmap start, Bitmap end) {
		startIcon = start;
		endIcon = end;
	}

	public void setCenterPoint(double lon, double lat) {
		centerLon = lon;
		centerLat = lat;
		postInvalidate();
	}

	public void setLocationPoint(double lon, double lat) {
		locationLon = lon;
		locationLat = lat;
	}

	/**
	 * Keeps the path and marks its first and last points with the path icons, as markers
	 * "pathStart" and "pathEnd".
	 */
	public void addTMapPath(TMapPolyLine polyLine) {
		path = polyLine;
		ArrayList<TMapPoint> points = polyLine.getLinePoint();
		if (points.size() > 0) {
			addPathMarker("pathStart", startIcon, points.get(0));
			addPathMarker("pathEnd", endIcon, points.get(points.size() - 1));
		}
		postInvalidate();
	}

	private void addPathMarker(String id, Bitmap icon, TMapPoint point) {
		if (icon == null)
			return;
		TMapMarkerItem item = new TMapMarkerItem();
		item.setIcon(icon);
		item.setPosition(0.5f, 1.0f);
		item.setTMapPoint(point);
		addMarkerItem(id, item);
	}

	public void addMarkerItem(String id, TMapMarkerItem item) {
		item.setID(id);
		synchronized (markerLayer.MarkerItems) {
			markerLayer.MarkerItems.put(id, item);
		}
		postInvalidate();
	}

	public TMapMarkerItem getMarkerItemFromID(String id) {
		return markerLayer.MarkerItems.get(id);
	}

	/** Moves the marker to the end of the drawing order, so it is painted on top. */
	public void bringMarkerToFront(TMapMarkerItem item) {
		synchronized (markerLayer.MarkerItems) {
			markerLayer.MarkerItems.remove(item.getID());
			markerLayer.MarkerItems.put(item.getID(), item);
		}
		postInvalidate();
	}

	public void setEnableClustering(boolean enable) {
		enableClustering = enable;
		postInvalidate();
	}

	public boolean getEnableClustering() {
		return enableClustering;
	}

	public Bitmap getClusteringeIcon() {
		return clusteringIcon;
	}

	/* Web Mercator: world pixels at the zoom level, 256 per tile. */
	private double worldSize() {
		return 256.0 * Math.pow(2, zoomLevel);
	}

	private double worldX(double lon) {
		return (lon + 180.0) / 360.0 * worldSize();
	}

	private double worldY(double lat) {
		double s = Math.sin(Math.toRadians(lat));
		return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * worldSize();
	}

	public int getMapXForPoint(double lon, double lat) {
		return (int) Math.round(getCenterPointX() + worldX(lon) - worldX(centerLon));
	}

	public int getMapYForPoint(double lon, double lat) {
		return (int) Math.round(getCenterPointY() + worldY(lat) - worldY(centerLat));
	}

	/** The map is never rotated, so these equal the unrotated ones. */
	public int getRotatedMapXForPoint(double lat, double lon) {
		return getMapXForPoint(lon, lat);
	}

	public int getRotatedMapYForPoint(double lat, double lon) {
		return getMapYForPoint(lon, lat);
	}

	public float getRotate() {
		return 0;
	}

	public int getCenterPointX() {
		return getWidth() / 2;
	}

	public int getCenterPointY() {
		return getHeight() / 2;
	}

	public int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	/** Moves the map centre by dx, dy screen pixels; what was there slides the other way. */
	public void moveTo(int dx, int dy) {
		double size = worldSize();
		centerLon = (worldX(centerLon) + dx) / size * 360.0 - 180.0;
		centerLat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (worldY(centerLat) + dy) / size))));
		postInvalidate();
	}

	public void refreshMap() {
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (path != null && path.getLinePoint().size() > 1) {
			ArrayList<TMapPoint> points = path.getLinePoint();
			Path line = new Path();
			for (int i = 0; i < points.size(); i++) {
				int x = getMapXForPoint(points.get(i).getLongitude(), points.get(i).getLatitude());
				int y = getMapYForPoint(points.get(i).getLongitude(), points.get(i).getLatitude());
				if (i == 0)
					line.moveTo(x, y);
				else
					line.lineTo(x, y);
			}
			canvas.drawPath(line, pathPaint);
		}
		markerLayer.draw(canvas, null, false);
	}

	/** A touch that ends is a single tap for the marker layer. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch that ends counts as a tap, even after the finger has moved, and there is no
		// panning or pinch zoom, unlike the TMap library's view, which scrolls and zooms on
		// gestures.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			markerLayer.onSingleTapUp(new PointF(event.getX(), event.getY()));
			postInvalidate();
		}
		return true;
	}
}
