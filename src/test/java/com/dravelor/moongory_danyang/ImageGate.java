/*
 * Gates the Search screens' image downloads behind a fair semaphore, so a test decides when each
 * one completes, and records the bitmap each successful download returned. A screen subclass
 * routes its download method through download. searchTwiceWhileImagesWait then lets one image from
 * each of two searches through in turn. It checks that the earlier search's late image doesn't
 * land in the newer list.
 */
package com.dravelor.moongory_danyang;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.function.Consumer;
import java.util.function.Function;


import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

/*
 * For the search screens' tests: their image downloads, each waiting for a permit (in turn); the one whose URL
 * ends with failing fails, and the bitmap each other URL got is kept.
 */
final class ImageGate {

	static final String IMAGES = "http://m.tourguide.example/images/";

	/**
	 * 100 permits let downloads run freely until a test drains them. Fairness hands permits out in
	 * arrival order, so each release() frees the oldest waiting download.
	 */
	final Semaphore permits = new Semaphore(100, true);
	final Map<String, Bitmap> got = new ConcurrentHashMap<String, Bitmap>();
	/**
	 * "-" ends no image URL such as IMAGES + "1001.png", so by default no download fails.
	 */
	String failing = "-";

	Bitmap download(String url, Function<String, Bitmap> real) {
		// Blocks the downloading thread, not the test thread, which waits through
		// AppHost.idleUntil instead.
		permits.acquireUninterruptibly();
		// A failing URL returns null without calling the real download, and nothing is stored, so
		// got holds successes only.
		Bitmap b = url.endsWith(failing) ? null : real.apply(url);
		if (b != null) {
			got.put(url, b);
		}
		return b;
	}

	/* The picture that a row of the list shows, or null. */
	static Bitmap image(ListView list, int row) {
		ImageView v = list.getAdapter().getView(row, null, list).findViewById(R.id.list_image);
		return v.getDrawable() == null ? null : ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	/* Searches for keyword, then for other while the first search's images wait; then lets firstImage (the first
	 * search's) through and secondImage (the second's): the list's first row shows secondImage. */
	void searchTwiceWhileImagesWait(ListView list, Consumer<String> search, String keyword, String other, String firstImage,
			String secondImage) {
		failing = "-";
		// With no permits left, every download from both searches waits.
		permits.drainPermits();
		ListAdapter shown = list.getAdapter();
		search.accept(keyword);
		// Waits for the first search's list to replace the shown one before starting the second
		// search.
		assertTrue(AppHost.idleUntil(() -> list.getAdapter() != shown));
		ListAdapter first = list.getAdapter();
		search.accept(other);
		assertTrue(AppHost.idleUntil(() -> list.getAdapter() != first));
		// Cleared so that only the two downloads released below can appear in got.
		got.clear();
		permits.release();
		// By fairness, the first release goes to the earliest waiting download, firstImage from
		// the first search.
		assertTrue(AppHost.idleUntil(() -> got.containsKey(IMAGES + firstImage)));
		permits.release();
		assertTrue(AppHost.idleUntil(() -> got.containsKey(IMAGES + secondImage) && image(list, 0) != null));
		// assertSame proves row 0 shows the second search's bitmap, not the first one's that
		// finished earlier.
		assertSame(got.get(IMAGES + secondImage), image(list, 0));
		// Frees the remaining waiting downloads so none stays blocked.
		permits.release(100);
	}
}
