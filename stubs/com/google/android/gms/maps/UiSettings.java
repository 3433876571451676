/* Stand-in for Google Maps v2 (a map renderer that can't be had here): the gesture switch. The stand-in's
 * view has no pan or zoom gestures; the switch is only kept. */
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean gestures = true;

	public void setAllGesturesEnabled(boolean enabled) {
		gestures = enabled;
	}

	public boolean isScrollGesturesEnabled() {
		return gestures;
	}
}
