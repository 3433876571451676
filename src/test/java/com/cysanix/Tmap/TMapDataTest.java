/*
 * Checks TMapData's reverse geocoding, POI searches, business categories and route searches
 * against the answers served after StandInServer.ensureRunning. Each is tested in its blocking
 * form and in the form that hands the result to a listener. The back helper turns a listener form
 * into a blocking call, so both forms are asserted alike. A ResponseCache hook records the query
 * strings sent, showing how counts and radii are clamped. The last test pins which calls give null
 * and which give an empty list when nothing matches.
 */
package com.cysanix.Tmap;

import static org.junit.Assert.*;

import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

import com.cysanix.Tmap.TMapData.TMapPathType;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TMapDataTest {
	private final TMapData data = new TMapData();
	/**
	 * TMapPoint takes latitude first. These two points are the route ends and the centre for the
	 * around-searches.
	 */
	private final TMapPoint market = new TMapPoint(36.9852, 128.3648), lake = new TMapPoint(37.174, 128.211);

	@Before
	public void setUp() {
		StandInServer.ensureRunning();
	}

	/* What a callback form hands its listener (on its own thread). */
	private static <T> T back(Consumer<Consumer<T>> call) throws Exception {
		// The listener is the future's complete, so whichever thread calls it releases get; a
		// listener that is never called fails the test with a TimeoutException after ten seconds.
		CompletableFuture<T> f = new CompletableFuture<T>();
		call.accept(f::complete);
		return f.get(10, TimeUnit.SECONDS);
	}

	private static String names(List<TMapPOIItem> pois) {
		StringBuilder b = new StringBuilder();
		for (TMapPOIItem p : pois)
			b.append(p.name).append(';');
		return b.toString();
	}

	private static String tag(Document d, String name) {
		// A missing tag makes item(0) null, so getTextContent throws and the test fails.
		return d.getElementsByTagName(name).item(0).getTextContent();
	}

	@Test
	public void dataReverseGeocodesToTheNearestPlacesAddress() throws Exception {
		assertEquals("충청북도 제천시 모산동 241", data.convertGpsToAddress(37.17, 128.21));
		String s = back(cb -> data.convertGpsToAddress(36.9997, 128.3447, cb::accept));
		assertEquals("충청북도 단양군 매포읍 하괴리 82-1", s);
	}

	@Test
	public void dataPoiSearchesFindThePlacesByKeywordAndAround() throws Exception {
		TMapPOIItem p = data.findAllPOI("고수").get(0);
		// The coordinates come back as six-decimal strings, as 36.987700 shows.
		assertEquals("1002 고수동굴 043-422-3072 36.987700 128.379700 단양읍 관광 동굴", p.id + " " + p.name + " " + p.telNo + " "
				+ p.frontLat + " " + p.frontLon + " " + p.lowerAddrName + " " + p.upperBizName + " " + p.middleBizName);
		// The count argument caps the result: two of the city's places.
		assertEquals("의림지;청풍문화재단지;", names(data.findAddressPOI("제천시", 2)));
		assertEquals("도담삼봉;", names(data.findTitlePOI("도담")));
		// 음식점 within 5 km of the market, nearest first
		assertEquals("단양한식- 장다리식당;단양횟집- 강변쏘가리;", names(data.findAroundNamePOI(market, "음식점", 5, 10)));
		// Listener forms take the same arguments followed by the callback.
		assertEquals("단양구경시장;", names(back(cb -> data.findAllPOI("구경", 5, cb::accept))));
		assertEquals("단양펜션- 강가의아침;", names(back(cb -> data.findAddressPOI("증도리", cb::accept))));
		assertEquals("의림지;", names(back(cb -> data.findTitlePOI("제천", 1, cb::accept))));
		assertEquals("단양구경시장;", names(back(cb -> data.findAroundNamePOI(market, "쇼핑", cb::accept))));
	}

	@Test
	public void dataBizCategoriesListEachKindOfPlace() throws Exception {
		ArrayList<BizCategory> c = data.getBizCategory();
		// Entry 1 pairs the upper code 01 with the middle code 0102.
		assertEquals(10, c.size());
		assertEquals("01 관광 0102 동굴", c.get(1).upperBizCode + " " + c.get(1).upperBizName + " " + c.get(1).middleBizCode + " "
				+ c.get(1).middleBizName);
		ArrayList<BizCategory> d = back(cb -> data.getBizCategory(cb::accept));
		assertEquals("0401 전통시장", d.get(5).middleBizCode + " " + d.get(5).middleBizName);
	}

	@Test
	public void dataPathsFollowTheServersRoute() throws Exception {
		TMapPolyLine car = data.findPathData(market, lake);
		assertEquals(6, car.getLinePoint().size());
		assertEquals(37.06072, car.getLinePoint().get(2).getLatitude(), 1e-6);
		// All four path forms below report this same distance; only totalTime differs by travel
		// type.
		assertEquals(25038, car.getDistance(), 0.5);
		TMapPolyLine foot = data.findPathDataWithType(TMapPathType.PEDESTRIAN_PATH, market, lake);
		assertEquals(25038, foot.getDistance(), 0.5);
		TMapPolyLine bike = back(cb -> data.findPathDataWithType(TMapPathType.BICYCLE_PATH, market, lake, cb::accept));
		assertEquals(25038, bike.getDistance(), 0.5);
		car = back(cb -> data.findPathData(market, lake, cb::accept));
		assertEquals(25038, car.getDistance(), 0.5);
		// totalTime: 50 km/h by car, 4 on foot, 15 by bicycle
		assertEquals("1803", tag(data.findPathDataAll(market, lake), "totalTime"));
		assertEquals("22534", tag(data.findPathDataAllType(TMapPathType.PEDESTRIAN_PATH, market, lake), "totalTime"));
		assertEquals("1803", tag(back(cb -> data.findPathDataAll(market, lake, cb::accept)), "totalTime"));
		assertEquals("6009", tag(back(cb -> data.findPathDataAllType(TMapPathType.BICYCLE_PATH, market, lake, cb::accept)), "totalTime"));
		// The time-machine search takes its ends as a string map of names and coordinates, plus a
		// type; the waypoint list and date are passed separately.
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("rStName", "단양구경시장");
		info.put("rStlat", "36.9852");
		info.put("rStlon", "128.3648");
		info.put("rGoName", "의림지");
		info.put("rGolat", "37.174");
		info.put("rGolon", "128.211");
		info.put("type", "depart");
		// by way of 청풍문화재단지
		Document d = data.findTimeMachineCarPath(info, new Date(), new ArrayList<TMapPoint>(Arrays.asList(new TMapPoint(37.0015, 128.173))));
		// Eleven space-separated pairs, one of them the waypoint written longitude first with six
		// decimals.
		assertEquals(11, tag(d, "coordinates").split(" ").length);
		assertTrue(tag(d, "coordinates").contains("128.173000,37.001500"));
	}

	@Test
	public void searchesClampCountAndRadius() throws Exception {
		final List<String> sent = new ArrayList<String>();
		// HttpURLConnection consults the default ResponseCache before each request, so this hook
		// sees every URI. Returning null lets the request go on to the server unchanged.
		ResponseCache.setDefault(new ResponseCache() {
			public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
				// The query is cut down to its trailing parameters: one ending in
				// "&radius=33&count=7" becomes "radius=33&count=7", and one without radius keeps
				// just "count=…".
				sent.add(uri.getRawQuery().replaceAll(".*?&(radius=\\d+&)?(count=\\d+)$", "$1$2"));
				return null;
			}

			public java.net.CacheRequest put(URI uri, URLConnection conn) {
				return null;
			}
		});
		try {
			data.findAllPOI("단양", 0);
			data.findTitlePOI("단양", 500);
			data.findAddressPOI("단양", -3);
			data.findAroundNamePOI(market, "음식점", 50, 7);
			data.findAroundNamePOI(market, "음식점", 0, 7);
			back(cb -> data.findAllPOI("단양", 201, cb::accept));
			back(cb -> data.findAroundNamePOI(market, "음식점", 34, 0, cb::accept));
		} finally {
			// Reset in finally so the hook does not outlast this test, even when a search throws.
			ResponseCache.setDefault(null);
		}
		// Counts 0 and -3 become 20, counts 500 and 201 become 200, radii 50 and 34 become 33, and
		// radius 0 becomes 1; a count of 0 given with a radius also becomes 20.
		assertEquals(Arrays.asList("count=20", "count=200", "count=20", "radius=33&count=7", "radius=1&count=7", "count=200",
				"radius=33&count=20"), sent);
	}

	@Test
	public void noMatchGivesNullOrEmptyByCall() throws Exception {
		// No-match results differ by overload. The one-argument findAllPOI and findAddressPOI and
		// the counted findAroundNamePOI give null, while the others give an empty list, so a
		// caller has to handle both.
		assertNull(data.findAllPOI("없는곳"));
		assertEquals(0, data.findAllPOI("없는곳", 5).size());
		assertNull(data.findAddressPOI("없는곳"));
		assertEquals(0, data.findTitlePOI("없는곳").size());
		assertEquals(0, data.findAroundNamePOI(market, "없는업종").size());
		assertNull(data.findAroundNamePOI(market, "없는업종", 5, 5));
		ArrayList<TMapPOIItem> none = back(cb -> data.findAllPOI("없는곳", cb::accept));
		assertEquals(0, none.size());
		assertNull(back(cb -> data.findAroundNamePOI(market, "없는업종", 5, 5, cb::accept)));
	}
}
