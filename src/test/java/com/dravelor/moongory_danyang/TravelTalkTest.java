/*
 * Exercises the talk board's list, read and write screens against a board that keeps posts across
 * runs, so each test that posts uses a text made unique by System.nanoTime and finds its row by
 * content. list, rows and write open, read and fill the screens the way a user would. wire and
 * AppHost.network change the connections the screens' HTTP client makes, to record the bytes it
 * sends or to fail or cut off its replies.
 */
package com.dravelor.moongory_danyang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.DefaultProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class TravelTalkTest {
	/* The talk board is shared: only these tests post to this content. */
	private static final String NUM = "1012";

	@Before
	public void setUp() {
		AppHost.start();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/* The talk list of a content as DetailView opens it, once loaded. */
	private static TravelTalk list(String num) {
		// The list screen reads the content number from etContentNumberValue, while the write
		// screen reads etContentNumValue; the wait's result is not checked here, so callers get
		// the list as it stands.
		TravelTalk t = Robolectric.buildActivity(TravelTalk.class, new Intent().putExtra("etContentNumberValue", num)).setup().get();
		AppHost.idleUntil(() -> ((ListView) t.findViewById(R.id.list)).getAdapter() != null);
		return t;
	}

	/* The rows the list shows, one a line: title/name/text. */
	private static String[] rows(TravelTalk t) {
		ListView l = t.findViewById(R.id.list);
		String[] s = new String[l.getAdapter().getCount()];
		for (int i = 0; i < s.length; i++) {
			// Each row is inflated anew, with no view to reuse.
			View r = l.getAdapter().getView(i, null, l);
			s[i] = text(r, R.id.list_txt_name) + "/" + text(r, R.id.list_txt_date) + "/" + text(r, R.id.list_txt_content);
		}
		return s;
	}

	/* The write screen started with intent i, filled in and sent. */
	private static TravelTalkWrite write(Intent i, String name, String password, String text) {
		TravelTalkWrite w = Robolectric.buildActivity(TravelTalkWrite.class, i).setup().get();
		((EditText) w.findViewById(R.id.name)).setText(name);
		((EditText) w.findViewById(R.id.password)).setText(password);
		((EditText) w.findViewById(R.id.text)).setText(text);
		w.findViewById(R.id.send).performClick();
		return w;
	}

	private static Intent newTalk() {
		return new Intent().putExtra("etContentNumValue", NUM);
	}

	/* The network as it is, with a copy of what the app sends. */
	private static ProtocolSocketFactory wire(ByteArrayOutputStream sent) {
		return new DefaultProtocolSocketFactory() {
			// Every connection the HTTP client opens is a real socket to the same host and port
			// whose output stream copies each byte into sent before writing it on.
			@Override
			public Socket createSocket(String host, int port, InetAddress local, int localPort, HttpConnectionParams params) throws IOException {
				return new Socket(host, port) {
					@Override
					public OutputStream getOutputStream() throws IOException {
						return new FilterOutputStream(super.getOutputStream()) {
							@Override
							public void write(int b) throws IOException {
								sent.write(b);
								out.write(b);
							}
						};
					}
				};
			}
		};
	}

	@Test
	public void travelTalk() {
		TravelTalk t = list(NUM);
		ListView l = t.findViewById(R.id.list);
		t.findViewById(R.id.write_button).performClick();
		Intent wi = shadowOf(t).getNextStartedActivityForResult().intent;
		// The nanoTime suffix keeps this post distinct from earlier runs' posts on the shared
		// board.
		String text = "목록에 보일 글입니다 " + System.nanoTime();
		TravelTalkWrite w = write(wi, "길동", "1234", text);
		assertTrue(AppHost.idleUntil(w::isFinishing));
		// The old adapter is kept so the wait below can tell the reloaded list from the first one.
		Adapter old = l.getAdapter();
		List<Runnable> reload = new ArrayList<Runnable>();
		// While overridden, the AsyncTask that the result starts queues its work into reload
		// instead of running it, so the test picks the moment it runs.
		ShadowPausedAsyncTask.overrideExecutor(reload::add);
		shadowOf(t).receiveResult(wi, shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
		// Restored to null at once so later tasks run the normal way.
		ShadowPausedAsyncTask.overrideExecutor(null);
		reload.get(0).run();	// the reload's background work, done before its rows reach the screen
		l.layout(l.getLeft(), l.getTop() + 1, l.getRight(), l.getBottom() + 1);	// the list laid out meanwhile finds no rows changed under it
		assertTrue(AppHost.idleUntil(() -> l.getAdapter() != null && l.getAdapter() != old));
		// The title is "목록에 보일 글입니": the text's first ten characters, its two spaces included.
		int row = Arrays.asList(rows(t)).indexOf("목록에 보일 글입니/길동/" + text);	// its title: the first 10 characters
		assertTrue(row >= 0);
		shadowOf(l).performItemClick(row);
		Intent ri = shadowOf(t).getNextStartedActivityForResult().intent;
		assertEquals(TravelTalkRead.class.getName(), ri.getComponent().getClassName());
		// The reference must be a positive whole number with no leading zero.
		assertTrue(ri.getStringExtra("etRefValue").matches("[1-9][0-9]*"));
		// A new post is a top post: step 0, level 0, on content NUM.
		assertEquals("0 0 " + NUM, ri.getStringExtra("etStepValue") + " " + ri.getStringExtra("etReLevelValue") + " "
				+ ri.getStringExtra("etContentNumValue"));
	}

	@Test
	public void travelTalkRead() {
		String text = "읽을 글 " + System.nanoTime();
		assertTrue(AppHost.idleUntil(write(newTalk(), "길순", "1234", text)::isFinishing));
		TravelTalk t = list(NUM);
		shadowOf((ListView) t.findViewById(R.id.list)).performItemClick(Arrays.asList(rows(t)).indexOf(text.substring(0, 10) + "/길순/" + text));
		Intent ri = shadowOf(t).getNextStartedActivityForResult().intent;
		// The same intent opens the read screen twice, and its view count must go from 1 to 2.
		for (int n = 1; n <= 2; n++) {
			View r = Robolectric.buildActivity(TravelTalkRead.class, ri).setup().get().getWindow().getDecorView();
			assertTrue(AppHost.idleUntil(() -> text(r, R.id.date).length() > 0));
			assertEquals(text.substring(0, 10) + "|" + text, text(r, R.id.title) + "|" + text(r, R.id.text));
			// The date is ten digits and dashes, and the author is the name the post was written
			// under.
			assertTrue(text(r, R.id.date).matches("조회:" + n + " / 등록일:[0-9-]{10} / 글쓴이:길순"));
		}
	}

	@Test
	public void travelTalkWrite() {
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		AppHost.network(wire(sent), () -> {
			TravelTalkWrite w = write(newTalk(), "길동", "1234", "단양 좋아요");
			assertTrue(AppHost.idleUntil(w::isFinishing));
			assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
		});
		// The first line of what was sent is the HTTP request line, which holds the URL.
		assertFalse(sent.toString().split("\r\n")[0].contains("1234"));	// the password is in no URL
	}

	@Test
	public void travelTalkReadAndWriteSaySoWhenTheNetworkFails() {
		// With no network, the read screen and the write screen each show one toast naming the
		// failure, and the write screen stays open.
		AppHost.network(AppHost.OFFLINE, () -> {
			Robolectric.buildActivity(TravelTalkRead.class, new Intent().putExtra("etRefValue", "1").putExtra("etStepValue", "0")
					.putExtra("etReLevelValue", "0").putExtra("etContentNumValue", NUM)).setup();
			assertTrue(AppHost.idleUntil(() -> ShadowToast.shownToastCount() == 1));
			assertTrue(ShadowToast.getTextOfLatestToast().contains("no network"));
			TravelTalkWrite w = write(newTalk(), "길동", "1234", "글");
			assertTrue(AppHost.idleUntil(() -> ShadowToast.shownToastCount() == 2));
			assertTrue(ShadowToast.getTextOfLatestToast().contains("no network"));
			assertFalse(w.isFinishing());
		});
	}

	@Test
	public void travelTalkPlaceholderRowOpensNothing() {
		TravelTalk t = list("999");	// no such content, so the server takes no post for it
		// With no posts the list shows one placeholder row with a title and an empty name and
		// text.
		assertEquals("[[소통의 공간, 즐거운 대화 여행톡]//]", Arrays.toString(rows(t)));
		shadowOf((ListView) t.findViewById(R.id.list)).performItemClick(0);
		assertNull(shadowOf(t).getNextStartedActivityForResult());
	}

	/* The server saves no post for a content it doesn't have: its reply has no talk_write, and the write screen says so. */
	@Test
	public void travelTalkWriteThatIsNotSavedSaysSo() {
		TravelTalkWrite w = write(new Intent().putExtra("etContentNumValue", "999"), "길동", "1234", "글");
		assertTrue(AppHost.idleUntil(() -> ShadowToast.getLatestToast() != null));
		assertEquals("글이 등록되지 않았습니다.", ShadowToast.getTextOfLatestToast());
		assertFalse(w.isFinishing());
	}

	/* A reply cut off after a post's title: the load's error shows, and no part of that post is listed. */
	@Test
	public void travelTalkCutOffReplyShowsItsErrorAndNoPartOfAPost() {
		// The reply stops inside a talk element, right after its title, so the parser fails at the
		// end of the input.
		AppHost.network(AppHost.answering("HTTP/1.1 200 OK\r\nConnection: close\r\n\r\n<talk_list><talk><title>잘린 글</title>"), () -> {
			TravelTalk t = list(NUM);
			assertTrue(ShadowToast.getTextOfLatestToast().contains("XmlPullParserException"));
			assertEquals("[[소통의 공간, 즐거운 대화 여행톡]//]", Arrays.toString(rows(t)));
		});
	}

	@Test
	public void travelTalkWriteSendsNothingWithoutNamePasswordOrText() {
		// Each case leaves one of name, password or text empty; none may close the screen or open
		// a dialog.
		for (String[] f : new String[][] { { "", "1234", "글" }, { "길동", "", "글" }, { "길동", "1234", "" } }) {
			assertFalse(write(newTalk(), f[0], f[1], f[2]).isFinishing());
			assertNull(ShadowDialog.getLatestDialog());
		}
	}
}
