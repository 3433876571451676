/* Stand-in for Google Maps v2 (a map renderer that can't be had here): a marker on the map. Its icon is
 * anchored at the middle of its bottom edge, as in Google Maps. */
package com.google.android.gms.maps.model;

public final class Marker {
	private final LatLng position;
	private final String title;
	private final BitmapDescriptor icon;

	/* Called by GoogleMap.addMarker. */
	public Marker(MarkerOptions options) {
		position = options.position;
		title = options.title;
		icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	/* The stand-in draws no info windows. */
	public void showInfoWindow() {
	}
}
