/*
 * Fetches the video list for the content number in etContentNumberValue, shows each video's
 * subject, and opens the tapped video's URL with any app that handles video. Loading runs in the
 * loadMediaList AsyncTask. A progress dialog shows first, then the request and XML parse run off
 * the UI thread into subjectList and urlList. The list is wired up only afterwards, on the UI
 * thread. The four nav buttons end this screen with RESULT_OK and a menu name for the caller to
 * act on.
 */
package com.dravelor.moongory_danyang;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 컨텐츠의 영상 목록. 누르면 기기의 플레이어로 재생하고,
 * 네비 버튼은 rtMenuValue(TRAFFIC_LINE, MEDIA_LIST, MAP, TRAVEL_TALK)를 DetailView에 돌려줌.
 */
public class MediaList extends Activity {

	/**
	 * Filled in parallel by the parser; a row's position indexes both lists, so the n-th subject
	 * goes with the n-th url.
	 */
	private ArrayList<String> subjectList;
	private ArrayList<String> urlList;

	private String contentNumberString = "";

	// Beep 소리
	private ClickSound clickSound;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_list);
		clickSound = new ClickSound(this);

		contentNumberString = getIntent().getStringExtra("etContentNumberValue");
		subjectList = new ArrayList<String>();
		urlList = new ArrayList<String>();

		// 네비 버튼 (DetailView와 같은 순서)
		final String[] menus = { "TRAFFIC_LINE", "MEDIA_LIST", "MAP", "TRAVEL_TALK" };
		// menus[i] and navis[i] are paired by index; for example navi3 returns MAP.
		int[] navis = { R.id.navi1, R.id.navi2, R.id.navi3, R.id.navi4 };
		for (int i = 0; i < navis.length; i++) {
			// Copied into a final local so each anonymous listener captures its own menu name.
			final String menuString = menus[i];
			findViewById(navis[i]).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					clickSound.play();

					Intent result = new Intent();
					result.putExtra("rtMenuValue", menuString);
					setResult(RESULT_OK, result);
					finish();
				}
			});
		}

		new loadMediaList().execute("");
	}

	/**
	 * Backed by subjectList; each row shows only the subject text, in list_txt_name.
	 */
	class IconicAdapter extends ArrayAdapter {
		Activity context;

		IconicAdapter(Activity context) {
			super(context, R.layout.search_list_item, subjectList);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = context.getLayoutInflater().inflate(R.layout.search_list_item, null);
			((TextView) row.findViewById(R.id.list_txt_name)).setText(subjectList.get(position));
			return (row);
		}
	}

	private class loadMediaList extends AsyncTask<String, Void, Void> {
		String errorString = "";
		private ProgressDialog Dialog = new ProgressDialog(MediaList.this);

		protected void onPreExecute() {
			Dialog.setMessage("영상 정보 로딩 중...");
			Dialog.show();
		}

		protected Void doInBackground(String... params) {
			String resultString = "";
			try {
				HttpClient client = new HttpClient();
				GetMethod method = new GetMethod("http://m.tourguide.example/app_get_media_list.asp?num=" + contentNumberString);
				// A non-200 status is only logged; the body is still read and parsed.
				if (client.executeMethod(method) != 200)
					System.err.println("Method failed: " + method.getStatusLine());

				BufferedReader br = new BufferedReader(new InputStreamReader(method.getResponseBodyAsStream()));
				String line;
				// Lines are joined with no separator into one string for the pull parser.
				while ((line = br.readLine()) != null)
					resultString += line;
				br.close();

				// 영상마다 subject, url
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();

				xpp.setInput(new StringReader(resultString));
				int eventType = xpp.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG) {
						if (xpp.getName().equals("subject")) {
							// nextText returns the element's text and leaves the parser on its end
							// tag, so the following next moves past it.
							subjectList.add(xpp.nextText());
						} else if (xpp.getName().equals("url")) {
							urlList.add(xpp.nextText());
						}
					}
					eventType = xpp.next();
				}
			} catch (Exception e) {
				// Network and parse failures both land here; the message is then shown as a toast
				// instead of the list.
				errorString = e.toString();
			}

			return null;
		}

		protected void onPostExecute(Void result) {
			Dialog.dismiss();

			// On error the adapter and click listener are never set, so the list stays empty.
			if (errorString.length() > 0) {
				Toast.makeText(MediaList.this, errorString, Toast.LENGTH_LONG).show();
				return;
			}

			ListView list = (ListView) findViewById(R.id.list);
			list.setAdapter(new IconicAdapter(MediaList.this));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					clickSound.play();

					// 기기의 동영상 플레이어로 재생
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// arg2 is the tapped row's position, used as the index into urlList.
					intent.setDataAndType(Uri.parse(urlList.get(arg2)), "video/*");
					startActivity(intent);
				}
			});
		}
	}
}
