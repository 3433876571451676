/*
 * Wraps one Apache DefaultHttpClient whose User-Agent is fixed at creation. Build it with
 * newInstance, call execute as often as needed, then close it once. close shuts down the
 * connection manager, so the object cannot send further requests.
 */
package com.dravelor.moongory_danyang;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

/**
 * android.net.http.AndroidHttpClient 대신 쓰는 클라이언트: 주어진 User-Agent로 Apache HttpClient 4에 넘김.
 */
public final class AndroidHttpClient {
	private final DefaultHttpClient delegate = new DefaultHttpClient();

	private AndroidHttpClient(String userAgent) {
		HttpProtocolParams.setUserAgent(delegate.getParams(), userAgent);
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return delegate.execute(request);
	}

	public void close() {
		delegate.getConnectionManager().shutdown();
	}
}
