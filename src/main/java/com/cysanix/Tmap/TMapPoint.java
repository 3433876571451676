/*
 * Immutable point in degrees: only the constructor sets the fields and there are no setters, so a
 * shared TMapPoint cannot change under another holder.
 */
package com.cysanix.Tmap;

/**
 * 위경도 좌표 (WGS84). The constructor takes latitude first.
 */
public class TMapPoint {
	private double latitude = 0.0;
	private double longitude = 0.0;

	public TMapPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
