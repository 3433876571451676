/*
 * Runs CurrentPosMapView under Robolectric with a position supplied through the shadow
 * LocationManager. It checks the category buttons' markers, the two marker popups with their dial
 * and detail actions, the map-type buttons, the caption rule for lodging and the location
 * lifecycle. The helpers chain: open builds the screen once the fix is in place, load presses a
 * navi button and waits for its dialog to close before reading marker titles, and tap converts a
 * place to screen pixels through the map so the touch lands on its marker.
 */
package com.dravelor.moongory_danyang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

@RunWith(RobolectricTestRunner.class)
public class CurrentPosMapViewTest {

	@Before
	public void setUp() {
		AppHost.start();
	}

	/* The device's position comes from the host's location manager (GPS on, a fix at lat, lon); the launcher starts the screen with no extras. */
	private static CurrentPosMapView open(double lat, double lon) {
		return open(lat, lon, new Intent());
	}

	static CurrentPosMapView open(double lat, double lon, Intent intent) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		// The provider is enabled and the fix simulated before the activity is built, so the
		// screen has a known position when it starts; setup runs create through resume.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(l);
		return Robolectric.buildActivity(CurrentPosMapView.class, intent).setup().get();
	}

	private static SupportMapFragment fragment(Activity a) {
		// The tests reach the Google map through the fragment with id fragment1.
		return (SupportMapFragment) ((CurrentPosMapView) a).getSupportFragmentManager().findFragmentById(R.id.fragment1);
	}

	/* A navi button pressed; once its loading dialog is gone, the markers' titles. */
	static List<String> load(Activity a, int navi) {
		a.findViewById(navi).performClick();
		// The latest dialog is the one the click opened; once it closes the markers are in place.
		// If no dialog was shown, getLatestDialog gives null and the test fails.
		assertTrue(AppHost.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
		List<String> titles = new ArrayList<String>();
		for (Marker m : fragment(a).getMap().getMarkers())
			titles.add(m.getTitle());
		return titles;
	}

	/* A finger on the map just above where the place's marker stands. */
	static void tap(Activity a, double lat, double lon) {
		// toScreenLocation gives a point inside the map view, and adding the view's offset in the
		// window turns it into an activity coordinate for the touch.
		Point p = fragment(a).getMap().toScreenLocation(new LatLng(lat, lon));
		int[] o = new int[2];
		fragment(a).getView().getLocationInWindow(o);
		AppHost.touch(a, o[0] + p.x, o[1] + p.y - 5);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	/* Job 12: opens at the device's position, each navi button loads its category's places near it. */
	@Test
	public void currentPosMapViewShowsNearbyPlacesByCategory() {
		CurrentPosMapView a = open(36.98, 128.36);
		GoogleMap map = fragment(a).getMap();
		// The camera opens exactly on the fix, and the first marker is the device's own.
		assertEquals(36.98, map.getCameraTarget().latitude, 1e-9);
		assertEquals(128.36, map.getCameraTarget().longitude, 1e-9);
		assertEquals("현재 위치", map.getMarkers().get(0).getTitle());

		// Each title joins the address, phone, kind and menu lines, and the device's marker comes
		// last after a load.
		assertEquals(Arrays.asList("충청북도 단양군 단양읍 고수리 263\n문의 : 043-422-3072\n관광지\n메뉴 : 동굴탐험",
				"충청북도 단양군 매포읍 하괴리 82-1\n문의 : 043-422-3037\n관광지\n메뉴 : 자연경관", "현재 위치"), load(a, R.id.navi4));
		assertEquals(Arrays.asList("충청북도 단양군 단양읍 상진리 214-1\n문의 : 043-422-1188\n일반음식점\n메뉴 : 쏘가리매운탕",
				"충청북도 단양군 단양읍 별곡리 566\n문의 : 043-423-3960\n일반음식점\n메뉴 : 마늘정식", "현재 위치"), load(a, R.id.navi2));
		assertEquals(Arrays.asList("충청북도 단양군 단양읍 증도리 117\n문의 : 043-421-7700\n숙박업\n메뉴 : 강변펜션", "현재 위치"), load(a, R.id.navi3));
		// Places in this category carry no kind or menu, so their titles stop after the phone
		// line.
		assertEquals(Arrays.asList("충청북도 단양군 단양읍 도전리 617\n문의 : 043-422-1706", "현재 위치"), load(a, R.id.navi7));
	}

	/* Job 12: a marker tap opens the small popup (F) or the large one with the photo (C); OK closes; detail hands the number back,
	 * also after a tap on the popup over another marker. */
	@Test
	public void currentPosMapViewPopupsCallAndDetail() {
		CurrentPosMapView a = open(36.985, 128.372);
		load(a, R.id.navi2);
		tap(a, 36.9845, 128.3655);
		assertEquals(View.VISIBLE, shown(a, R.id.small_popup));
		// The caption is the title without its six-character label prefix.
		assertEquals("장다리식당", text(a, R.id.small_popup_caption));
		assertEquals("단양한식- 장다리식당", text(a, R.id.small_popup_title));
		assertEquals("충청북도 단양군 단양읍 별곡리 566\n문의 : 043-423-3960\n일반음식점\n메뉴 : 마늘정식", text(a, R.id.small_popup_text));
		a.findViewById(R.id.small_popup_tel_btn).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial URI keeps only the digits of the number shown in the title.
		assertEquals("tel:0434233960", dial.getDataString());
		a.findViewById(R.id.small_popup_ok_btn).performClick();
		// OK hides the popup with GONE, so it takes no space and no touches.
		assertEquals(View.GONE, shown(a, R.id.small_popup));

		load(a, R.id.navi4);
		tap(a, 36.9877, 128.3797);
		// A sightseeing place opens the large popup, which has a photo and a description instead
		// of the address lines.
		assertEquals(View.VISIBLE, shown(a, R.id.large_popup));
		assertEquals("고수동굴", text(a, R.id.large_popup_caption));
		assertEquals("종유석과 석순이 가득한 석회암 동굴로 천연기념물이다.", text(a, R.id.large_popup_text));
		Bitmap photo = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.large_popup_pic_image)).getDrawable()).getBitmap();
		assertEquals(160, photo.getWidth());
		a.findViewById(R.id.large_popup_ok_btn).performClick();
		assertEquals(View.GONE, shown(a, R.id.large_popup));

		// Tapping the same place reopens the large popup. Its view button finishes the screen with
		// RESULT_OK and the place's number as rtContentNumberValue.
		tap(a, 36.9877, 128.3797);
		a.findViewById(R.id.large_popup_view_btn).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("1002", shadowOf(a).getResultIntent().getStringExtra("rtContentNumberValue"));

		a = open(37.1852, 128.4656);	// two film sites side by side: 청록다방's popup lies over the museum's marker
		load(a, R.id.navi4);
		tap(a, 37.1843, 128.4645);
		// The second tap falls on the open popup where it covers the other marker; the view button
		// then returns 1014.
		tap(a, 37.1862, 128.4668);
		a.findViewById(R.id.large_popup_view_btn).performClick();
		assertEquals("1014", shadowOf(a).getResultIntent().getStringExtra("rtContentNumberValue"));
	}

	private static int image(Activity a, int id) {
		// Checks the resource each button's drawable was made from, so the on and off images are
		// told apart by id.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/* Job 12: the three map-type buttons set normal, hybrid, terrain and light their own image. */
	@Test
	public void currentPosMapViewMapTypeButtons() {
		CurrentPosMapView a = open(36.98, 128.36);
		int[] ids = { R.id.map_type1, R.id.map_type2, R.id.map_type3 };
		int[] types = { GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_TERRAIN };
		int[][] images = { { R.drawable.goggle_map_01_on, R.drawable.goggle_map_02_off, R.drawable.goggle_map_03_off },
				{ R.drawable.goggle_map_01_off, R.drawable.goggle_map_02_on, R.drawable.goggle_map_03_off },
				{ R.drawable.goggle_map_01_off, R.drawable.goggle_map_02_off, R.drawable.goggle_map_03_on } };
		// Pressing buttons 2, 3, then 1 visits every type and ends on normal; each press lights
		// its own image and turns the other two off.
		for (int n : new int[] { 1, 2, 0 }) {
			a.findViewById(ids[n]).performClick();
			assertEquals(types[n], fragment(a).getMap().getMapType());
			for (int k = 0; k < 3; k++)
				assertEquals(images[n][k], image(a, ids[k]));
		}
	}

	/* Rule: lodging (L) captions drop the "xx펜션- " label (6 characters), or 9 for a "xx모텔- " title longer than 9. */
	@Test
	public void lodgingCaptionRules() {
		CurrentPosMapView a = open(36.967, 128.353);
		load(a, R.id.navi3);
		// A "xx펜션- " label is six characters, so the title loses exactly those and the rest
		// becomes the caption.
		tap(a, 36.966, 128.351);
		assertEquals("강가의아침", text(a, R.id.small_popup_caption));
		assertEquals("단양펜션- 강가의아침", text(a, R.id.small_popup_title));

		a = open(37.006, 128.182);
		load(a, R.id.navi3);
		tap(a, 37.005, 128.18);
		// This title is 14 characters, more than 9, so its first nine (the "xx모텔- " label plus a
		// two-character word and a space) are dropped.
		assertEquals("레이크모텔", text(a, R.id.small_popup_caption));
		assertEquals("제천모텔- 청풍 레이크모텔", text(a, R.id.small_popup_title));
	}

	/* Job 12: with GPS on but no cached fix, the first update centres the map; leaving the screen ends the updates and the
	 * one-second position poll. */
	@Test
	public void firstFixCentresMapAndLeavingEndsUpdatesAndPoll() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Only the provider is enabled here; the fix arrives after setup, so the screen starts
		// with no known position.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ActivityController<CurrentPosMapView> c = Robolectric.buildActivity(CurrentPosMapView.class).setup();
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(36.98);
		l.setLongitude(128.36);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
		// Idling delivers the update, and that first update centres the camera.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(36.98, fragment(c.get()).getMap().getCameraTarget().latitude, 1e-9);

		c.pause().stop().destroy();
		// Going through destroy removes the screen's location listener.
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		// Two seconds would run a one-second poll if one were still queued; a next task time of
		// zero means nothing is scheduled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}
}
