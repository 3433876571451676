/*
 * Starts the route screen with a start address and coordinates and a goal name and coordinates,
 * all as string extras, and checks the distance and time texts, the two end markers and the zoom
 * the map chooses. route waits for the time text as the sign that the route is done.
 */
package com.dravelor.moongory_danyang;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysanix.Tmap.TMapMarkerItem;
import com.cysanix.Tmap.TMapView;

@RunWith(RobolectricTestRunner.class)
public class TravelRouteLookupActivityTest {

	@Before
	public void setUp() {
		AppHost.start();
	}

	/* Starts the route screen from 단양구경시장 to the given goal and waits for the travel time. */
	private static TravelRouteLookupActivity route(String goalLat, String goalLon) {
		Intent i = new Intent().putExtra("etAddressString", "충청북도 단양군 단양읍 도전리 617")
				.putExtra("etAddressLatitudeString", "36.9852").putExtra("etAddressLongitudeString", "128.3648")
				.putExtra("etTravelAreaNameValue", "의림지").putExtra("etTravelAreaLatitudeValue", goalLat)
				.putExtra("etTravelAreaLongitudeValue", goalLon);
		TravelRouteLookupActivity a = Robolectric.buildActivity(TravelRouteLookupActivity.class, i).setup().get();
		assertTrue(AppHost.idleUntil(() -> text(a, R.id.time).length() > 0));
		return a;
	}

	private static String text(TravelRouteLookupActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static TMapView map(TravelRouteLookupActivity a) {
		// The map is not in the layout itself: it is the first child of the tmap container.
		return (TMapView) ((ViewGroup) a.findViewById(R.id.tmap)).getChildAt(0);
	}

	@Test
	public void travelRouteLookupShowsDistanceTimeAndEndMarkers() {
		TravelRouteLookupActivity a = route("37.174", "128.211");
		assertEquals("충청북도 단양군 단양읍 도전리 617", text(a, R.id.start));
		assertEquals("의림지", text(a, R.id.end));
		assertEquals("이동거리 : 25.04km", text(a, R.id.distance));
		// At 50 km/h, 25.04 km takes 30.05 minutes, shown as 30.
		assertEquals("소요시간 : 30분", text(a, R.id.time));
		TMapView v = map(a);
		TMapMarkerItem s = v.getMarkerItemFromID("pathStart"), g = v.getMarkerItemFromID("pathEnd");
		assertEquals(36.9852, s.latitude, 1e-6);
		assertEquals(128.3648, s.longitude, 1e-6);
		assertEquals(37.174, g.latitude, 1e-6);
		assertEquals(128.211, g.longitude, 1e-6);
		assertEquals(11, v.getZoomLevel());
	}

	/* Goals due north: 0.5, 75, 150 and 250 km (at 50 km/h: 36 s, 1 h 30 min, ...). */
	@Test
	public void timeTextAndZoomFollowTheDistance() {
		// Each goal keeps the start's longitude; at 50 km/h 0.5 km is 0.01 h, shown as 36 seconds,
		// and 75 km is 1.5 h, shown as 1 hour 30 minutes; under a minute the time is in seconds,
		// whole hours still show 0 minutes, and the zoom drops from 12 to 7 as the route grows.
		String[][] cases = { { "36.9896966", "이동거리 : 0.50km", "소요시간 : 36초", "12" },
				{ "37.6597", "이동거리 : 75.00km", "소요시간 : 1시간 30분", "10" },
				{ "38.3342", "이동거리 : 150.00km", "소요시간 : 3시간 0분", "8" },
				{ "39.2335", "이동거리 : 250.00km", "소요시간 : 5시간 0분", "7" } };
		for (String[] c : cases) {
			TravelRouteLookupActivity a = route(c[0], "128.3648");
			assertEquals(c[1], text(a, R.id.distance));
			assertEquals(c[2], text(a, R.id.time));
			assertEquals(Integer.parseInt(c[3]), map(a).getZoomLevel());
		}
	}
}
