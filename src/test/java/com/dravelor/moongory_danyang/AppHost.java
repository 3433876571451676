/*
 * Shared helpers for the app's Robolectric tests. start prepares the server, the folder and the
 * media player. idleUntil and touch drive the main looper. network swaps the socket factory behind
 * commons-httpclient's http protocol, so a test can answer every request with a fixed reply or
 * refuse it. search and searchesShow combine these to run a keyword search under each network and
 * report whether it ended in a toast or a filled list.
 */
package com.dravelor.moongory_danyang;

import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.DefaultProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/*
 * What the device and the servers give the app, for the tests and the start command: the server stand-in,
 * the device's /sdcard folder, its media player (which plays any file) and its network.
 */
final class AppHost {

	static void start() {
		StandInServer.ensureRunning();
		// mkdirs returns false without failing when the folder exists, so start can run before
		// every test.
		new File("/sdcard").mkdirs();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
	}

	/* Runs the main looper until done holds or about ten seconds pass: the app's AsyncTasks work on real threads.
	 * Counted, not timed: Robolectric's clock stands still. */
	static boolean idleUntil(BooleanSupplier done) {
		for (int i = 0; i < 500; i++) {
			// Idling before the check runs results that finished threads have already posted.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a failure.
				return false;
			}
		}
		return false;
	}

	/* A finger down and up at (x, y) on the screen, as the device delivers it to the activity. */
	static void touch(Activity activity, float x, float y) {
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/* Runs r with the app's HTTP connections made by f: the device's network as the test has it. */
	static void network(ProtocolSocketFactory f, Runnable r) {
		// Registering "http" replaces the protocol for every http URL that commons-httpclient
		// opens in the process, with port 80 as the default.
		Protocol.registerProtocol("http", new Protocol("http", f, 80));
		try {
			r.run();
		} finally {
			// Unregistering in finally means f is no longer looked up once r returns or throws.
			Protocol.unregisterProtocol("http");
		}
	}

	/* A server that answers every request with reply, a whole HTTP response. */
	static ProtocolSocketFactory answering(String reply) {
		return new DefaultProtocolSocketFactory() {
			@Override
			public Socket createSocket(String host, int port, InetAddress local, int localPort, HttpConnectionParams params) {
				// An unconnected Socket whose streams are overridden. Whatever the app sends lands
				// in a discarded buffer, and each getInputStream call starts the whole reply
				// again.
				return new Socket() {
					@Override
					public InputStream getInputStream() {
						return new ByteArrayInputStream(reply.getBytes(StandardCharsets.UTF_8));
					}

					@Override
					public OutputStream getOutputStream() {
						return new ByteArrayOutputStream();
					}
				};
			}
		};
	}

	static final String SERVER_ERROR = "HTTP/1.1 500 Internal Server Error\r\nConnection: close\r\n\r\n";
	/**
	 * A 200 reply whose XML body ends before its elements close.
	 */
	static final String CUT_OFF_LIST = "HTTP/1.1 200 OK\r\nConnection: close\r\n\r\n<list><item><subject>잘린 곳</subject>";

	/* Enters the keyword on the search layout that is shown and searches; returns its list at once. */
	static ListView search(Activity a, String keyword) {
		((EditText) a.findViewById(R.id.keyword)).setText(keyword);
		a.findViewById(R.id.search).performClick();
		return a.findViewById(R.id.list);
	}

	/* Searches with search once on each network in turn, and returns what each shows: its toast's text, or "list". */
	static List<String> searchesShow(Activity a, Runnable search, ProtocolSocketFactory... networks) {
		List<String> shown = new ArrayList<String>();
		for (ProtocolSocketFactory f : networks) {
			// Counting toasts first tells a toast from this search apart from one shown earlier.
			int toasts = ShadowToast.shownToastCount();
			network(f, () -> {
				search.run();
				// The wait stays inside network, so connections made by the search's background
				// thread still go through f; it ends at a new toast or once the list has an
				// adapter.
				idleUntil(() -> ShadowToast.shownToastCount() > toasts || ((ListView) a.findViewById(R.id.list)).getAdapter() != null);
			});
			// A new toast takes precedence; otherwise "list" is recorded, also when the wait ran
			// out.
			shown.add(ShadowToast.shownToastCount() > toasts ? ShadowToast.getTextOfLatestToast() : "list");
		}
		return shown;
	}

	/* No network: every connection is refused. */
	static final ProtocolSocketFactory OFFLINE = new DefaultProtocolSocketFactory() {
		@Override
		public Socket createSocket(String host, int port, InetAddress local, int localPort, HttpConnectionParams params) throws IOException {
			// ConnectException is what a refused connection raises, so the app meets an ordinary
			// connection failure.
			throw new ConnectException("no network");
		}
	};
}
