/*
 * Checks that MapDetail shows the title, phone, text and photo handed to it as extras. Its mp3
 * button disables itself while StreamingMediaPlayer fetches the file into the cache, enables again
 * once playback starts, and pauses on a second click. A second test passes a photo URL whose
 * folder has characters not allowed raw in a URL path, and checks that the screen opens without a
 * failure toast.
 */
package com.dravelor.moongory_danyang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class MapDetailTest {

	@Before
	public void setUp() {
		AppHost.start();
	}

	private static String text(MapDetail a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/* Job 13: a place's title, phone, text and photo; its mp3 button streams through StreamingMediaPlayer and pauses. */
	@Test
	public void mapDetailShowsPlaceAndStreamsMp3() {
		Intent i = new Intent().putExtra("etTitleValue", "도담삼봉").putExtra("etPhoneValue", "043-422-3037")
				.putExtra("etContentValue", "남한강 가운데 솟은 세 봉우리로 단양팔경의 첫째로 꼽힌다.")
				.putExtra("etPhotoURLValue", "http://m.tourguide.example/images/1001.png").putExtra("etMP3Value", "/mp3/1001.mp3");
		MapDetail a = Robolectric.buildActivity(MapDetail.class, i).setup().get();
		assertEquals("도담삼봉", text(a, R.id.title));
		assertEquals("043-422-3037", text(a, R.id.phone));
		assertEquals("남한강 가운데 솟은 세 봉우리로 단양팔경의 첫째로 꼽힌다.", text(a, R.id.content));
		assertNotNull(((ImageView) a.findViewById(R.id.photo)).getDrawable());

		final Button mp3 = (Button) a.findViewById(R.id.mp3_button);
		mp3.performClick();
		// The button stays disabled while the stream loads; the next line waits for it to come
		// back on.
		assertFalse(mp3.isEnabled());
		assertTrue(AppHost.idleUntil(mp3::isEnabled));
		// The player is reached through MapDetail's "audioStreamer" field by reflection.
		MediaPlayer player = ReflectionHelpers.<StreamingMediaPlayer> getField(a, "audioStreamer").getMediaPlayer();
		assertTrue(player.isPlaying());
		// The streamed file is written into the cache directory under a name starting with
		// "downloadingMedia".
		File f = a.getCacheDir().listFiles((dir, n) -> n.startsWith("downloadingMedia"))[0];
		assertEquals(39 * 104, f.length());
		// The player's data source is that cache file, so playback reads the downloaded copy.
		assertEquals(DataSource.toDataSource(f.getAbsolutePath()), shadowOf(player).getDataSource());
		mp3.performClick();
		assertFalse(player.isPlaying());
	}

	/* A photo path whose folder has a space, brackets and a lone "%": the photo is still requested, and the screen opens. */
	@Test
	public void photoInAFolderWithCharactersAPathDisallowsIsRequested() {
		// An empty etMP3Value; only the photo path matters here.
		Intent i = new Intent().putExtra("etTitleValue", "도담삼봉").putExtra("etPhoneValue", "043-422-3037").putExtra("etContentValue", "세 봉우리")
				.putExtra("etPhotoURLValue", "http://m.tourguide.example/images/new photos [2013] 100%/1001.png").putExtra("etMP3Value", "");
		MapDetail a = Robolectric.buildActivity(MapDetail.class, i).setup().get();
		assertEquals("도담삼봉", text(a, R.id.title));
		// A null latest toast means MapDetail showed no toast at all while opening.
		assertNull(ShadowToast.getTextOfLatestToast());	// no request failed to be made
	}
}
