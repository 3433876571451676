/* Stand-in for Google Maps v2 (a map renderer that can't be had here): a camera move. A null target or a
 * negative zoom leaves that part of the camera as it is. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
