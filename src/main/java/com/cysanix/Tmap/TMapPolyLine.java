/*
 * Keeps an ordered list of TMapPoint and sums the great-circle lengths between neighbouring
 * points.
 */
package com.cysanix.Tmap;

import java.util.ArrayList;

/**
 * 경로 선: the points of a path in order.
 */
public class TMapPolyLine {
	private ArrayList<TMapPoint> linePoints = new ArrayList<TMapPoint>();

	public void addLinePoint(TMapPoint point) {
		linePoints.add(point);
	}

	/**
	 * Returns the internal list itself, so adding to or removing from it changes this line and its
	 * distance.
	 */
	public ArrayList<TMapPoint> getLinePoint() {
		return linePoints;
	}

	/**
	 * Metres along the points, each leg measured on the great circle (haversine, earth radius
	 * 6371 km). Fewer than two points give 0.
	 */
	public double getDistance() {
		double distance = 0.0;
		// Starting at 1 pairs each point with the one before it; with 0 or 1 points the loop never
		// runs.
		for (int i = 1; i < linePoints.size(); i++) {
			TMapPoint a = linePoints.get(i - 1);
			TMapPoint b = linePoints.get(i);
			double dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
			double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
			double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
					+ Math.cos(Math.toRadians(a.getLatitude())) * Math.cos(Math.toRadians(b.getLatitude()))
					* Math.sin(dLon / 2) * Math.sin(dLon / 2);
			// The min keeps sqrt(h) inside asin's domain against rounding. Example: two points one
			// degree of latitude apart give 2 × 6371000 × asin(sin 0.5°) ≈ 111195 m.
			distance += 2 * 6371000.0 * Math.asin(Math.min(1.0, Math.sqrt(h)));
		}
		return distance;
	}
}
