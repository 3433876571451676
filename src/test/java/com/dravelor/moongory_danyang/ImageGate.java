package com.dravelor.moongory_danyang;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.function.Function;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.DefaultProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.Protocol;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

/*
 * For the search screens' tests: their image downloads, each waiting for a permit (in turn); the one whose URL
 * ends with failing fails, and the bitmap each other URL got is kept. Also searches with no network.
 */
final class ImageGate {

	static final String IMAGES = "http://m.tourguide.example/images/";

	final Semaphore permits = new Semaphore(100, true);
	final Map<String, Bitmap> got = new ConcurrentHashMap<String, Bitmap>();
	String failing = "-";

	Bitmap download(String url, Function<String, Bitmap> real) {
		permits.acquireUninterruptibly();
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

	/* Runs r while every HTTP request made with commons-httpclient fails to connect, as with no network. */
	static void offline(Runnable r) {
		Protocol.registerProtocol("http", new Protocol("http", new DefaultProtocolSocketFactory() {
			@Override
			public Socket createSocket(String host, int port, InetAddress local, int localPort, HttpConnectionParams params)
					throws IOException {
				throw new ConnectException("no network");
			}
		}, 80));
		try {
			r.run();
		} finally {
			Protocol.unregisterProtocol("http");
		}
	}
}
