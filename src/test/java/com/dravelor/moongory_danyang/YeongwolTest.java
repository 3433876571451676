package com.dravelor.moongory_danyang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.DefaultProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.Protocol;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class YeongwolTest {

	@Before
	public void setUp() {
		AppHost.start();
	}

	/* The layout shown: its first text (main: "영월 여행", contact_us: "문의하기"), or "search". */
	private static String shown(Activity a) {
		Object v = ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		return v instanceof TextView ? ((TextView) v).getText().toString() : "search";
	}

	@Test
	public void yeongwolOpensThemeGoodsAndSearchedDetail() {
		Yeongwol a = Robolectric.buildActivity(Yeongwol.class).setup().get();
		assertEquals("영월 여행", shown(a));
		AppHost.touch(a, 240, 300);
		assertEquals(TravelCategory.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		AppHost.touch(a, 240, 500);
		assertEquals(GoodsCategory.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		AppHost.touch(a, 240, 750);
		assertEquals("search", shown(a));
		((EditText) a.findViewById(R.id.keyword)).setText("단양");
		a.findViewById(R.id.search).performClick();
		ListView list = a.findViewById(R.id.list);
		assertTrue(AppHost.idleUntil(() -> list.getAdapter() != null));
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("고수동굴", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.list_txt_name)).getText().toString());
		list.performItemClick(null, 1, 0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(DetailView.class.getName(), i.getComponent().getClassName());
		assertEquals("1002", i.getStringExtra("etContentNumberValue"));
		assertEquals("1", i.getStringExtra("etContentTypeValue"));
	}

	@Test
	public void resultsSwitchTheLayout() {
		Yeongwol a = Robolectric.buildActivity(Yeongwol.class).setup().get();
		AppHost.touch(a, 240, 500);
		Intent goods = shadowOf(a).getNextStartedActivity();
		shadowOf(a).receiveResult(goods, Activity.RESULT_OK, new Intent().putExtra("rtMenuValue", "CONTACT_US"));
		assertEquals("문의하기", shown(a));
		// the theme and goods areas open nothing off the home layout
		AppHost.touch(a, 240, 300);
		assertNull(shadowOf(a).getNextStartedActivity());
		shadowOf(a).receiveResult(goods, Activity.RESULT_CANCELED, null);
		assertEquals("문의하기", shown(a));
		shadowOf(a).receiveResult(goods, Activity.RESULT_OK, new Intent().putExtra("rtMenuValue", "SEARCH"));
		assertEquals("search", shown(a));
		shadowOf(a).receiveResult(goods, Activity.RESULT_OK, new Intent().putExtra("rtMenuValue", "HOME"));
		assertEquals("영월 여행", shown(a));
	}

	/* Its image downloads wait for the gate's permits (in turn), and the one whose URL ends with failing fails. */
	public static class GatedYeongwol extends Yeongwol {
		final Semaphore gate = new Semaphore(100, true);
		final Map<String, Bitmap> got = new ConcurrentHashMap<String, Bitmap>();
		String failing = "-";

		@Override
		Bitmap downloadFile(String url) {
			gate.acquireUninterruptibly();
			Bitmap b = url.endsWith(failing) ? null : super.downloadFile(url);
			if (b != null) {
				got.put(url, b);
			}
			return b;
		}
	}

	private static final String IMAGES = "http://m.tourguide.example/images/";

	private static ListView search(GatedYeongwol a, String keyword) {
		((EditText) a.findViewById(R.id.keyword)).setText(keyword);
		a.findViewById(R.id.search).performClick();
		return a.findViewById(R.id.list);
	}

	private static Bitmap image(ListView list, int row) {
		ImageView v = list.getAdapter().getView(row, null, list).findViewById(R.id.list_image);
		return v.getDrawable() == null ? null : ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	/* A failed image leaves its row blank and the later rows keep their own; a second search shows its own images only. */
	@Test
	public void searchRowsKeepTheirOwnImages() {
		GatedYeongwol a = Robolectric.buildActivity(GatedYeongwol.class).setup().get();
		AppHost.touch(a, 240, 750);
		a.failing = "1002.png";
		ListView list = search(a, "단양");
		assertTrue(AppHost.idleUntil(() -> list.getAdapter() != null && a.got.size() == 5 && image(list, 5) != null));
		assertNull(image(list, 1));
		assertSame(a.got.get(IMAGES + "1003.png"), image(list, 2));

		a.failing = "-";
		a.gate.drainPermits();
		ListAdapter shown = list.getAdapter();
		search(a, "단양");
		assertTrue(AppHost.idleUntil(() -> list.getAdapter() != shown));
		ListAdapter first = list.getAdapter();
		search(a, "고수");	// while the first search's images wait
		assertTrue(AppHost.idleUntil(() -> list.getAdapter() != first));
		a.got.clear();
		a.gate.release();
		assertTrue(AppHost.idleUntil(() -> a.got.containsKey(IMAGES + "1001.png")));
		a.gate.release();
		assertTrue(AppHost.idleUntil(() -> a.got.containsKey(IMAGES + "1002.png") && image(list, 0) != null));
		assertSame(a.got.get(IMAGES + "1002.png"), image(list, 0));
		a.gate.release(100);
	}

	/* A search that can't reach the server shows the error instead of an empty list. */
	@Test
	public void failedSearchShowsItsError() {
		Protocol.registerProtocol("http", new Protocol("http", new DefaultProtocolSocketFactory() {
			@Override
			public Socket createSocket(String host, int port, InetAddress local, int localPort, HttpConnectionParams params)
					throws IOException {
				throw new ConnectException("no network");
			}
		}, 80));
		try {
			Yeongwol a = Robolectric.buildActivity(Yeongwol.class).setup().get();
			AppHost.touch(a, 240, 750);
			((EditText) a.findViewById(R.id.keyword)).setText("단양");
			a.findViewById(R.id.search).performClick();
			ListView list = a.findViewById(R.id.list);
			assertTrue(AppHost.idleUntil(() -> ShadowToast.getLatestToast() != null || list.getAdapter() != null));
			assertEquals("java.net.ConnectException: no network", ShadowToast.getTextOfLatestToast());
			assertNull(list.getAdapter());
		} finally {
			Protocol.unregisterProtocol("http");
		}
	}
}
