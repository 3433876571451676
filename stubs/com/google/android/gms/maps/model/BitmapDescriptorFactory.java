/* Stand-in for Google Maps v2 (a map renderer that can't be had here): makes marker icons. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
	/**
	 * No MapsInitializer call is needed here, unlike in Google Maps.
	 */
	public static BitmapDescriptor fromBitmap(Bitmap image) {
		return new BitmapDescriptor(image);
	}
}
