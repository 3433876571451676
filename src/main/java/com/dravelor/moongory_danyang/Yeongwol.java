/*
 * An activity that switches among a home, a search and a contact screen, chosen by where the user
 * touches the bottom strip or by the menu value a child activity returns. On the home screen two
 * touch bands launch the theme and goods category activities for a result. A search sends the
 * keyword to an HTTP service on a background task and parses the XML reply into index-aligned
 * lists. It then shows those lists through IconicAdapter and downloads each row's image on another
 * thread, adding the bitmaps through mHandler. Tapping a row opens DetailView with that row's
 * number.
 */
package com.dravelor.moongory_danyang;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Yeongwol extends Activity {

	/**
	 * Created with the activity on the UI thread, so runnables posted to it from the image thread
	 * run where views may be changed.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Row data read by IconicAdapter: the row count comes from subjectList, and placeList and
	 * imageList are read at the same index.
	 */
	private ArrayList<String> subjectList;
	private ArrayList<String> imageURLList;
	private ArrayList<String> numberList;
	private ArrayList<String> placeList;
	private ArrayList<Bitmap> imageList;

	// key of activity launch
	private static final int MAP = 1;
	/**
	 * Request codes for startActivityForResult; onActivityResult treats MAP, THEME_CATEGORY,
	 * GOODS_CATEGORY and QRCODE_LIST alike, and any other code does nothing.
	 */
	private static final int THEME_CATEGORY = 2;
	private static final int GOODS_CATEGORY = 3;
	private static final int QRCODE_SCAN = 4;
	private static final int QRCODE_CREATE = 5;
	private static final int QRCODE_LIST = 6;
	private static final int DETAIL_VIEW = 10;

	private ListView list;

	/**
	 * 0 for home, 2 for search, 3 for contact; only 0 makes the home touch bands active.
	 */
	private int currentMode = 0;
	/**
	 * Set by a search button just before the task starts, and read by doInBackground to build the
	 * request.
	 */
	private String keywordString = "";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		subjectList = new ArrayList<String>();
		imageURLList = new ArrayList<String>();
		numberList = new ArrayList<String>();
		placeList = new ArrayList<String>();
		imageList = new ArrayList<Bitmap>();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float tx = event.getX();
		float ty = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The strip from y 715 to 800 is split by raw x into three 160-pixel columns: a touch
			// at (200, 750) falls in 160..320 and opens search. At x 160 the earlier home test
			// wins, because the tests run in order.
			if (tx >= 0 && ty >= 715 && tx <= 160 && ty <= 800) {
				setContentView(R.layout.main);
				currentMode = 0;
			} else if (tx >= 160 && ty >= 715 && tx <= 320 && ty <= 800) {
				setContentView(R.layout.search);

				// button action
				Button okButton = (Button) findViewById(R.id.search);
				// Each setContentView inflates a new button, so the listener must be attached
				// again every time the search layout is shown.
				okButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						EditText keywordText = (EditText) findViewById(R.id.keyword);
						// An empty keyword starts no search.
						if (keywordText.getText().toString().length() > 0) {
							keywordString = keywordText.getText().toString();
							new searchKeyword().execute("");
						}
					}

				});
				currentMode = 2;
			} else if (tx >= 320 && ty >= 715 && tx <= 480 && ty <= 800) {
				setContentView(R.layout.contact_us);
				currentMode = 3;
			} else if (currentMode == 0) {
				// Two 460 by 200 bands: y 218..418 opens themes and 418..618 opens goods, with y
				// 418 going to themes because it is tested first.
				if (tx >= 10 && ty >= 218 && tx <= 470 && ty <= 418) {
					Intent i = new Intent(Yeongwol.this, TravelCategory.class);
					startActivityForResult(i, THEME_CATEGORY);
				} else if (tx >= 10 && ty >= 418 && tx <= 470 && ty <= 618) {
					Intent i = new Intent(Yeongwol.this, GoodsCategory.class);
					startActivityForResult(i, GOODS_CATEGORY);
				}
			}
			break;
		}

		// Every touch also reaches the default handling, whether or not it matched a region.
		return super.onTouchEvent(event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String menuString;

		switch (requestCode) {
		case MAP:
		case THEME_CATEGORY:
		case GOODS_CATEGORY:
		case QRCODE_LIST:
			// A cancelled result leaves the current screen as it is, as does a menu value other
			// than the three below.
			if (resultCode == Activity.RESULT_OK) {
				menuString = data.getStringExtra("rtMenuValue");
				if (menuString.equals("HOME")) {
					setContentView(R.layout.main);
					currentMode = 0;
				} else if (menuString.equals("SEARCH")) {
					setContentView(R.layout.search);
					Button okButton = (Button) findViewById(R.id.search);
					okButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							EditText keywordText = (EditText) findViewById(R.id.keyword);
							if (keywordText.getText().toString().length() > 0) {
								keywordString = keywordText.getText()
										.toString();
								new searchKeyword().execute("");
							}
						}

					});
					currentMode = 2;
				} else if (menuString.equals("CONTACT_US")) {
					setContentView(R.layout.contact_us);
					currentMode = 3;
				}
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Blocks on the network, so it is called only from the image thread. It returns null for a
	 * malformed URL or an IOException, and otherwise whatever decodeStream gives, which is null
	 * when the bytes are not an image.
	 */
	Bitmap downloadFile(String fileUrl) {
		Bitmap bmImg = null;

		URL myFileUrl = null;
		try {
			myFileUrl = new URL(fileUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();

			conn.getContentLength();

			InputStream is = conn.getInputStream();

			bmImg = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bmImg;
	}

	/**
	 * Every call inflates a fresh row instead of reusing convertView. Rows are counted from the
	 * list passed to super here.
	 */
	class IconicAdapter extends ArrayAdapter {
		Activity context;

		IconicAdapter(Activity context) {
			super(context, R.layout.search_list_item, subjectList);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = context.getLayoutInflater().inflate(
					R.layout.search_list_item, null);

			TextView label = (TextView) row.findViewById(R.id.list_txt_name);
			label.setText(subjectList.get(position));

			TextView address = (TextView) row
					.findViewById(R.id.list_txt_address);
			// Needs a place at every subject index; the two lists line up only if each item in the
			// reply has both tags.
			address.setText(placeList.get(position));

			// Images arrive after the list is shown, so a row keeps the layout's own picture until
			// its bitmap is added: with five subjects and two images loaded, only rows 0 and 1 get
			// bitmaps.
			if (imageList.size() > position) {
				ImageView picFromUrl = (ImageView) row
						.findViewById(R.id.list_image);
				picFromUrl.setImageBitmap(imageList.get(position));
			}

			return (row);
		}

	}

	/**
	 * Its list fields hide the activity's fields of the same names; the unqualified names inside
	 * this task refer to the task's own lists.
	 */
	private class searchKeyword extends AsyncTask<String, Void, Void> {
		/**
		 * Built when the task is constructed, which happens on the UI thread inside a click
		 * listener.
		 */
		private ProgressDialog Dialog = new ProgressDialog(Yeongwol.this);
		/**
		 * Stays empty on success; any non-empty value makes onPostExecute show it instead of the
		 * results.
		 */
		private String errorString = "";
		private ArrayList<String> subjectList;
		private ArrayList<String> imageURLList;
		private ArrayList<String> numberList;
		private ArrayList<String> placeList;
		private ArrayList<Bitmap> imageList;

		@Override
		protected void onPreExecute() {
			Dialog.setMessage("검색 중...");
			Dialog.show();
		}

		@Override
		protected Void doInBackground(String... urls) {
			// Lines are joined without separators, which does not matter to the XML parser.
			String resultString = "";

			// Each search fills fresh lists of its own, which share indexes. The lists on screen stay
			// as they are until onPostExecute hands these to the adapter on the UI thread.
			subjectList = new ArrayList<String>();
			imageURLList = new ArrayList<String>();
			numberList = new ArrayList<String>();
			placeList = new ArrayList<String>();
			imageList = new ArrayList<Bitmap>();

			String keywordURLString = "";
			try {
				// Java requires every platform to support UTF-8, so this catch is not expected to
				// run.
				keywordURLString = URLEncoder.encode(keywordString, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				errorString = e.toString();
			}
			String request = "http://m.tourguide.example/app_get_search_list2.asp?kw="
					+ keywordURLString;
			HttpClient client = new HttpClient();
			GetMethod method = new GetMethod(request);

			try {
				int statusCode = client.executeMethod(method);

				// A non-OK status fails the search with it, and the body is not parsed.
				if (statusCode != HttpStatus.SC_OK) {
					throw new IOException("Method failed: "
							+ method.getStatusLine());
				}

				// Read the response body.
				InputStream rstream = method.getResponseBodyAsStream();

				// Process the response from String
				BufferedReader br = new BufferedReader(
						new InputStreamReader(rstream));
				for (;;) {
					String line = br.readLine();
					if (line == null)
						break;
					else
						resultString += line;
				}
				br.close();
			} catch (Exception ex) {
				errorString = ex.toString();
			} finally {
				// Runs whether the request succeeded or threw, so the connection is always
				// released.
				method.releaseConnection();
			}

			// Parsing still runs after a failed request, and an exception here replaces the
			// earlier errorString.
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();

				xpp.setInput(new StringReader(resultString));
				int eventType = xpp.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_DOCUMENT) {
						System.out.println("Start document");
					} else if (eventType == XmlPullParser.END_DOCUMENT) {
						System.out.println("End document");
					} else if (eventType == XmlPullParser.START_TAG) {
						// nextText returns the element's text and leaves the parser on its end
						// tag, so the next() below moves past it. Each matching element appends
						// one entry, and tags with other names are ignored.
						if (xpp.getName().equals("subject")) {
							subjectList.add(xpp.nextText());
						} else if (xpp.getName().equals("place")) {
							placeList.add(xpp.nextText());
						} else if (xpp.getName().equals("number")) {
							numberList.add(xpp.nextText());
						} else if (xpp.getName().equals("image")) {
							imageURLList.add(xpp.nextText());
						}
					} else if (eventType == XmlPullParser.END_TAG) {
						System.out.println("End tag " + xpp.getName());
					}
					eventType = xpp.next();
				}
				// A reply cut off part way ends the document with its elements still open.
				if (xpp.getDepth() > 0)
					throw new XmlPullParserException("Unexpected end of the reply");
			} catch (Exception ex) {
				errorString = ex.toString();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			Dialog.dismiss();
			// On error the list already on screen keeps its old adapter and data.
			if (errorString.length() > 0) {
				Toast.makeText(getBaseContext(), errorString, Toast.LENGTH_LONG)
						.show();
			} else {
				// Looked up in the current content view, which is the search layout that started
				// this search.
				list = (ListView) findViewById(R.id.list);
				// The adapter reads the activity's lists: from here on they are this search's.
				Yeongwol.this.subjectList = subjectList;
				Yeongwol.this.placeList = placeList;
				Yeongwol.this.imageList = imageList;
				IconicAdapter iAdapter = new IconicAdapter(Yeongwol.this);
				list.setAdapter(iAdapter);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Intent i = new Intent(Yeongwol.this, DetailView.class);

						i.putExtra("etContentTypeValue", "1");
						// arg2 is the tapped row's position, the same index as the subject shown
						// in that row.
						i.putExtra("etContentNumberValue", numberList.get(arg2));
						i.putExtra("etCategoryNumberValue", "");
						i.putExtra("etInfoNumberValue", "");
						// A result for DETAIL_VIEW reaches the default case in onActivityResult
						// and changes nothing.
						startActivityForResult(i, DETAIL_VIEW);
					}
				});

				// Downloads run off the UI thread. Each bitmap, or null where an image fails, is
				// added to this search's imageList and the list redrawn through mHandler, which
				// was created on the UI thread, because the list and views may be touched only
				// there.
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						// Downloads run one after another in list order, and the handler runs
						// posts in the order they were sent. So the bitmap for URL i is added as
						// element i.
						for (int i = 0; i < imageURLList.size(); i++) {
							try {
								final Bitmap bm = downloadFile(imageURLList
										.get(i));

								mHandler.post(new Runnable() {
									@Override
									public void run() {
										// imageList is this task's list, which onPostExecute
										// already gave to the activity, so the adapter sees each
										// addition. invalidateViews then redraws the visible rows.
										imageList.add(bm);
										list.invalidateViews();
									}
								});
							} catch (Exception e) {
							}
						}
					}
				});
				t.start();
			}
		}
	}
}
