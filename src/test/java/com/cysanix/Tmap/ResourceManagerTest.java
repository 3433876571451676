/*
 * Tests ResourceManager under Robolectric. A tile request for the guide source goes through
 * MapTileDownloader, and its callback fills the memory cache and writes the file; a second request
 * without a URL then reads the tile back from the folder. The tests also pin the tile id format,
 * the traffic cache's size cap and five-minute expiry, and the recorded-name limit when many tiles
 * are saved at once. Loading runs on other threads, so checks poll with until rather than
 * asserting at once.
 */
package com.cysanix.Tmap;

import static org.junit.Assert.*;

import java.io.File;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.graphics.Bitmap;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ResourceManagerTest {
	/**
	 * Built afresh before each test. The downloader callback reads this field when it runs, so the
	 * field is assigned before any request can call back.
	 */
	private ResourceManager rm;
	/* The caller's tile server: a host that the server stand-in answers. */
	private final ITileSource guide = new ITileSource() {
		public String getTileFormat() {
			return ".png";
		}

		// The path runs zoom, then x, then y, so the tile x 27934, y 12700 at zoom 15 ends in
		// /15/27934/12700.png.
		public String getUrlToLoad(int x, int y, int zoom) {
			return "http://www.mapguide.example/tmap/tiles/" + zoom + "/" + x + "/" + y + ".png";
		}
	};

	@Before
	public void setUp() {
		StandInServer.ensureRunning();
		Context c = RuntimeEnvironment.getApplication();
		// The caller's callback, as a map view hands tiles on: map tiles to the cache and the folder, traffic by place.
		rm = new ResourceManager(c, c.getPackageName(), new MapTileDownloader((req, bmp) -> {
			// Type 0 is a map tile. Any other type is traffic and is keyed zoom_x_y, the same key
			// the test reads back as "15_27934_12700".
			if (req.type == 0) {
				// The cache is filled before insertImage, so the polls below can see the tile
				// while the file and its recorded name are still to come.
				rm.setTileImageFromCache(req.tileId, bmp);
				rm.insertImage(req.tileId, bmp);
			} else
				rm.setTafficFromCache(req.zoom + "_" + req.xTile + "_" + req.yTile, bmp);
		}));
	}

	/* Waits up to ten seconds for the loading threads. */
	private static boolean until(BooleanSupplier done) throws InterruptedException {
		// The loop is 500 polls of 20 ms. The check after it gives the state at the end, whether
		// the loop stopped early or ran out.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
			Thread.sleep(20);
		return done.getAsBoolean();
	}

	@Test
	public void resourceManagerCachesStoresAndReadsBackATileAndCachesTraffic() throws Exception {
		// The id depends only on zoom, x, y and the format, so it names both the cache entry and
		// the file in TILES_PATH_SD.
		String id = rm.calculateTileId(guide, 27934, 12700, 15);
		File stored = new File(rm.TILES_PATH_SD, id);
		// Removing a file left by an earlier run makes the first request download instead of
		// reading the folder.
		stored.delete();
		// Nothing is cached yet, so the call returns null and the load continues on another
		// thread; true lets it fetch by URL.
		assertNull(rm.getTileImageForMapSync(null, guide, 27934, 12700, 15, true));
		assertTrue(until(() -> rm.getTileImageFromCache(id) != null));
		// A 256-pixel width shows that a decoded tile, not a placeholder of another size, reached
		// the cache.
		assertEquals(256, rm.getTileImageFromCache(id).getWidth());
		assertTrue(until(() -> rm.nameInFS.contains(id)));	// written, then recorded
		assertTrue(stored.length() > 0);
		// With the memory cache emptied, the next request can find the tile only in the folder.
		rm.removeTileImageFromCache();
		assertNull(rm.getTileImageForMapSync(null, guide, 27934, 12700, 15, false));	// no URL: from the folder
		assertTrue(until(() -> rm.getTileImageFromCache(id) != null));
		assertEquals(256, rm.getTileImageFromCache(id).getWidth());
		// Traffic uses the same downloader with a non-zero type, so the callback stores it under
		// zoom_x_y.
		rm.RequestTrafficImage(27934, 12700, 15);
		assertTrue(until(() -> rm.getTrafficImageFromCache("15_27934_12700") != null));
	}

	@Test
	public void tileIdsAreZoomXYAndTheSourcesFormat() {
		assertEquals("15_27934_12700.png", rm.calculateTileId(guide, 27934, 12700, 15));
		assertEquals("7_109_49.jpg", rm.calculateTileId(null, 109, 49, 7));
	}

	@Test
	public void trafficTilesExpireAtFiveMinutesAndTheOldestArePruned() {
		Bitmap b = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 8; i++)
			rm.setTafficFromCache("t" + i, b);
		// Eight inserts leave six, in insertion order: t0 and t1, the oldest, were pruned.
		assertEquals("[t2, t3, t4, t5, t6, t7]", rm.cacheOfTrafficImages.keySet().toString());
		// t7's load time is taken as the present for the ages built below.
		long now = rm.cacheOfTrafficImages.get("t7").getloadTime();
		// An age of 299 s still counts as fresh, while exactly 300 s counts as expired, so the
		// limit is strictly under five minutes.
		rm.cacheOfTrafficImages.put("t2", rm.new Traffice(b, now - 299000));
		rm.cacheOfTrafficImages.put("t3", rm.new Traffice(b, now - 300000));
		assertSame(b, rm.getTrafficImageFromCache("t2"));
		// The expired entry reads as null and is also removed from the map, which the next
		// assertion shows.
		assertNull(rm.getTrafficImageFromCache("t3"));
		assertEquals("[t2, t4, t5, t6, t7]", rm.cacheOfTrafficImages.keySet().toString());
	}

	@Test
	public void tilesSavedInQuickSuccessionAreEachRecordedWhileThirtyAreKept() throws Exception {
		Bitmap b = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
		// A hundred names are written back to back; each write ends on a thread of a class nested
		// in ResourceManager.
		for (int i = 0; i < 100; i++)
			rm.insertImage("quick_" + i + ".png", b);
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getEnclosingClass() == ResourceManager.class)
				t.join();	// the writers
		// a write above 30 recorded names first drops ten: 31 after the first 31 tiles, then 22 to 31 by turns
		assertEquals(30, new HashSet<String>(rm.nameInFS).size());
		// The list and set sizes agree, so no name was recorded twice.
		assertEquals(30, rm.nameInFS.size());
		// The hundred files are removed so the folder holds none of them afterwards.
		for (int i = 0; i < 100; i++)
			new File(rm.TILES_PATH_SD, "quick_" + i + ".png").delete();
	}
}
