/*
 * Builds the WebBrowser screen on a page URL and calls its WebViewClient and WebChromeClient
 * directly, as the web view would, to check which pages open DetailView, how phone and outside
 * links leave the app, and how page alerts and location prompts become dialogs. Each test gets a
 * fresh screen, with the clients taken from the shadow web view in setUp.
 */
package com.dravelor.moongory_danyang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Browser;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

@RunWith(RobolectricTestRunner.class)
public class WebBrowserTest {
	private static final String PAGE = "http://m.tourguide.example/";
	private WebBrowser b;
	private WebView web;
	private WebViewClient client;

	@Before
	public void setUp() {
		AppHost.start();
		b = Robolectric.buildActivity(WebBrowser.class, new Intent().putExtra("etURLValue", PAGE)).setup().get();
		web = b.findViewById(R.id.web);
		client = shadowOf(web).getWebViewClient();
	}

	/* The number in the DetailView intent that the screen started next, or null. */
	private String detail() {
		Intent i = shadowOf(b).getNextStartedActivity();
		// getShortClassName drops the app's package, so a DetailView launch reads ".DetailView
		// 1002".
		return i == null ? null : i.getComponent().getShortClassName() + " " + i.getStringExtra("etContentNumberValue");
	}

	/* Taps the positive button of the dialog on screen. */
	private static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs what the tap posted before the test checks the callbacks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void webBrowser() {
		assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
		// A detail page that starts loading opens DetailView with the num from its query.
		client.onPageStarted(web, PAGE + "detail_view_mobileweb.asp?num=1002", null);
		assertEquals(".DetailView 1002", detail());
		// True means the screen takes the link itself: a tel link becomes an ACTION_VIEW intent
		// for the same URI.
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:043-422-3037"));
		Intent call = shadowOf(b).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " tel:043-422-3037", call.getAction() + " " + call.getDataString());

		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		boolean[] confirmed = { false };
		// The receiver records whether the alert was confirmed; onJsAlert returning true means the
		// screen shows its own dialog.
		assertTrue(chrome.onJsAlert(web, PAGE, "반갑습니다", new JsResult(r -> confirmed[0] = r.getResult())));
		assertEquals("반갑습니다", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ok();
		assertTrue(confirmed[0]);
		String[] answer = { null };
		// The callback records origin, allow and retain; OK must grant the page and keep the
		// choice.
		chrome.onGeolocationPermissionsShowPrompt(PAGE, (origin, allow, retain) -> answer[0] = origin + " " + allow + " " + retain);
		assertEquals("위치 정보 알림", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		ok();
		assertEquals(PAGE + " true true", answer[0]);
	}

	@Test
	public void webBrowserOpensEachDetailPageFormAndSendsOtherLinksOut() {
		for (String link : new String[] { "detail_view_mobileweb.asp?num=1002", "detail_view_mobileweb_sc.asp?topCate=jecheon&num=1003", "detail_view_mobileweb_qrmarket.asp?num=1004" })
			assertFalse(client.shouldOverrideUrlLoading(web, PAGE + link));	// a tapped detail link loads in the view, and its start opens DetailView
		assertNull(detail());
		client.onPageStarted(web, PAGE + "detail_view_mobileweb_sc.asp?topCate=jecheon&num=1003", null);
		assertEquals(".DetailView 1003", detail());
		client.onPageStarted(web, PAGE + "detail_view_mobileweb_qrmarket.asp?num=1004", null);
		assertEquals(".DetailView 1004", detail());
		// A page that is not a detail page opens nothing, even with a num in its query.
		client.onPageStarted(web, PAGE + "app_get_search_list2.asp?num=1005", null);
		assertNull(detail());
		assertTrue(client.shouldOverrideUrlLoading(web, "http://www.example.com/"));
		Intent out = shadowOf(b).getNextStartedActivity();
		assertTrue(out.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertEquals(b.getPackageName(), out.getStringExtra(Browser.EXTRA_APPLICATION_ID));
		// With checkActivities on, starting an intent that no activity resolves throws, so the
		// next link finds no app to take it.
		shadowOf(b.getApplication()).checkActivities(true);
		assertFalse(client.shouldOverrideUrlLoading(web, "http://www.example.com/"));	// no app takes it: the view loads it
	}
}
