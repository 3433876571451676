/*
 * Loads the places of one area and category in the loadSearchList AsyncTask and shows each place's
 * name and address. Thumbnails are filled in afterwards on a separate thread. The parser fills
 * subjectList, placeList, numberList and imageURLList in tag order, and every row reads them at
 * the same position. Touches on the top-left back area and on the bottom menu band are handled in
 * onTouchEvent with fixed pixel ranges, and etParentValue decides which three menu names the band
 * maps to.
 */
package com.dravelor.moongory_danyang;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 한 카테고리의 장소 목록. TravelCategory(etParentValue "1")와 GoodsCategory("3")가 띄운다.
 * 줄을 누르면 DetailView, 아래 메뉴는 rtMenuValue로 호출한 화면에 돌려준다.
 */
public class SearchList extends Activity {

	/**
	 * Created with the activity on the UI thread, so runnables posted from the image thread run
	 * there.
	 */
	private Handler mHandler = new Handler();

	private ArrayList<String> subjectList;
	private ArrayList<String> imageURLList;
	private ArrayList<String> numberList;
	private ArrayList<String> placeList;
	private ArrayList<Bitmap> imageList;

	/**
	 * Request code used when a row opens DetailView.
	 */
	private static final int DETAIL_VIEW = 10;

	private ListView list;

	private String parentString = "";
	private String areaString = "";
	private String subAreaString = "";
	private String categoryString = "";

	// Beep 소리
	private ClickSound clickSound;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_list);
		clickSound = new ClickSound(this);

		Intent intent = getIntent();
		// parentString is compared with "1" and "3" to pick the menu labels and the menu each
		// bottom touch means.
		parentString = intent.getStringExtra("etParentValue");
		areaString = intent.getStringExtra("etAreaValue");
		subAreaString = intent.getStringExtra("etSubAreaValue");
		categoryString = intent.getStringExtra("etCategoryValue");
		((TextView) findViewById(R.id.title)).setText(intent.getStringExtra("etTitleValue"));
		// 아래 메뉴 글자는 띄운 화면의 것 ("3": GoodsCategory의 홈/검색/문의)
		if (parentString.equals("3")) {
			((TextView) findViewById(R.id.menu2)).setText("검색");
			((TextView) findViewById(R.id.menu3)).setText("문의");
		}

		subjectList = new ArrayList<String>();
		imageURLList = new ArrayList<String>();
		numberList = new ArrayList<String>();
		placeList = new ArrayList<String>();
		imageList = new ArrayList<Bitmap>();

		new loadSearchList().execute("");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		// Only the initial touch-down is checked; moves and releases fall through to the default
		// handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 뒤로 영역 (GoodsCategory와 같은 자리)
			if (x >= 0 && y >= 40 && x <= 110 && y <= 108) {
				((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(50);
				// The back area is x 0–110, y 40–108, in raw screen pixels.
				finish();
			}
			// 아래 메뉴는 띄운 화면의 것: "1" 홈/QR/검색 (y 715-800), "3" 홈/검색/문의 (y 715-839)
			else if (x >= 0 && x <= 480 && y >= 715 && y <= (parentString.equals("1") ? 800 : 839)) {
				String[] menus = parentString.equals("1") ? new String[] { "HOME", "QRCODE", "SEARCH" } : new String[] { "HOME", "SEARCH", "CONTACT_US" };
				// The 480-pixel band is split into thirds: x up to 160 is the first menu, up to
				// 320 the second, beyond that the third. For example, x 250 with parent "1"
				// returns QRCODE.
				String menuString = menus[x <= 160 ? 0 : x <= 320 ? 1 : 2];
				clickSound.play();

				// The menu name is sent twice: lowercased as the path of the Intent's data URI,
				// and as rtMenuValue.
				Intent result = new Intent(null, Uri.parse("content://menu/" + menuString.toLowerCase()));
				result.putExtra("rtMenuValue", menuString);
				setResult(RESULT_OK, result);
				finish();
			}
		}

		return super.onTouchEvent(event);
	}

	// 실패하면 null
	Bitmap downloadFile(String fileUrl) {
		try {
			// decodeStream also gives null for data that is not an image; the image thread stores
			// that null as well.
			return BitmapFactory.decodeStream(new URL(fileUrl).openStream());
		} catch (IOException e) {
			return null;
		}
	}

	class IconicAdapter extends ArrayAdapter {
		Activity context;

		IconicAdapter(Activity context) {
			super(context, R.layout.search_list_item, subjectList);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call and fills name and address from subjectList and
			// placeList at the same position.
			View row = context.getLayoutInflater().inflate(R.layout.search_list_item, null);

			((TextView) row.findViewById(R.id.list_txt_name)).setText(subjectList.get(position));
			((TextView) row.findViewById(R.id.list_txt_address)).setText(placeList.get(position));

			// 이미지는 뒤에 따로 받으므로 아직 없을 수 있음
			if (imageList.size() > position)
				((ImageView) row.findViewById(R.id.list_image)).setImageBitmap(imageList.get(position));

			return (row);
		}
	}

	private class loadSearchList extends AsyncTask<String, Void, Void> {
		private ProgressDialog Dialog = new ProgressDialog(SearchList.this);
		private String errorString = "";

		@Override
		protected void onPreExecute() {
			Dialog.setMessage("목록 로딩 중...");
			Dialog.show();
		}

		@Override
		protected Void doInBackground(String... urls) {
			String resultString = "";

			try {
				// Each of the four intent extras is URL-encoded as UTF-8 before it is appended.
				String request = "http://m.tourguide.example/app_get_search_list.asp?parent=" + URLEncoder.encode(parentString, "UTF-8")
						+ "&area=" + URLEncoder.encode(areaString, "UTF-8") + "&subArea=" + URLEncoder.encode(subAreaString, "UTF-8")
						+ "&category=" + URLEncoder.encode(categoryString, "UTF-8");
				HttpClient client = new HttpClient();
				GetMethod method = new GetMethod(request);
				int statusCode = client.executeMethod(method);

				// A non-OK status is only logged; the body is still read and parsed.
				if (statusCode != HttpStatus.SC_OK) {
					System.err.println("Method failed: " + method.getStatusLine());
				}

				BufferedReader br = new BufferedReader(new InputStreamReader(method.getResponseBodyAsStream()));
				String line;
				while ((line = br.readLine()) != null)
					resultString += line;
				br.close();
			} catch (Exception ex) {
				// A network failure is recorded here, but parsing still runs on whatever text was
				// read; onPostExecute then shows the toast and builds no list.
				errorString = ex.toString();
			}

			// 장소마다 subject, place, number, image (같은 순서로 쌓임)
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();

				xpp.setInput(new StringReader(resultString));
				int eventType = xpp.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG) {
						if (xpp.getName().equals("subject")) {
							subjectList.add(xpp.nextText());
						} else if (xpp.getName().equals("place")) {
							placeList.add(xpp.nextText());
						} else if (xpp.getName().equals("number")) {
							numberList.add(xpp.nextText());
						} else if (xpp.getName().equals("image")) {
							imageURLList.add(xpp.nextText());
						}
					}
					eventType = xpp.next();
				}
			} catch (Exception ex) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			Dialog.dismiss();
			if (errorString.length() > 0) {
				Toast.makeText(getBaseContext(), errorString, Toast.LENGTH_LONG).show();
				return;
			}

			// Kept in the field so the image thread can redraw it.
			list = (ListView) findViewById(R.id.list);
			list.setAdapter(new IconicAdapter(SearchList.this));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					clickSound.play();

					Intent i = new Intent(SearchList.this, DetailView.class);
					i.putExtra("etContentTypeValue", "1");
					// The row position picks the content number; DetailView always gets type "1"
					// with empty category and info numbers.
					i.putExtra("etContentNumberValue", numberList.get(arg2));
					i.putExtra("etCategoryNumberValue", "");
					i.putExtra("etInfoNumberValue", "");
					startActivityForResult(i, DETAIL_VIEW);
				}
			});

			// 이미지는 작업 스레드에서 받고, 받을 때마다 UI 스레드에서 목록을 다시 그림
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Images load one at a time in list order; row i gets its picture once i + 1
					// images have been added, so rows further down fill in last.
					for (int i = 0; i < imageURLList.size(); i++) {
						// Adds null on failure too, keeping imageList aligned by index with the
						// rows.
						imageList.add(downloadFile(imageURLList.get(i)));
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// invalidateViews redraws the visible rows, so getView picks up
								// the newly added bitmap.
								list.invalidateViews();
							}
						});
					}
				}
			}).start();
		}
	}
}
