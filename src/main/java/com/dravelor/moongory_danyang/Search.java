/*
 * Runs a keyword search screen. Tapping the search button with a non-empty keyword starts a
 * background task. The task sends the keyword and a fixed county name to a remote HTTP service,
 * parses the XML reply into per-tag lists, and on the UI thread hands those lists to a list
 * adapter. A worker thread then fills in one row image at a time, posting each through the
 * main-thread handler so the image list and views change only on the UI thread. Tapping a row of
 * type C returns its number to the calling activity and closes the screen. Helpers also copy a
 * bundled SQLite file out of the assets, read area titles and category rows from it, and play a
 * click sound or vibrate depending on the device volumes.
 */
package com.dravelor.moongory_danyang;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Search extends Activity {
	/**
	 * Database file location, joined with DB_NAME into the full path used by every database open
	 * and as the target of the asset copy, whose source is the asset of the same name.
	 */
	private static String DB_PATH = "/sdcard/";
	private static String DB_NAME = "jecheon.sqlite";
	private ListView list;
	/**
	 * Per-result values from a search, kept parallel by index. IconicAdapter2 reads subjectList,
	 * placeList, pointItemList and imageList, and onPostExecute replaces only those four with the
	 * search task's own lists.
	 */
	private ArrayList<String> subjectList;
	private ArrayList<String> imageURLList;
	private ArrayList<String> numberList;
	private ArrayList<String> placeList;
	private ArrayList<String> pointItemList;
	private ArrayList<Bitmap> imageList;
	private ArrayList<String> typeList;
	private ArrayList<String> busiTypeList;
	private ArrayList<String> themaList;
	private ArrayList<String> upsoList;
	private ArrayList<String> detailUrlList;
	private ArrayList<String> latitudeList;
	private ArrayList<String> longitudeList;
	private ArrayList<String> telList;
	private ArrayList<String> titleList;
	/**
	 * Filled by loadData, one entry per database row whose big, middle and small codes are all
	 * non-zero and whose noview flag is 0.
	 */
	private ArrayList<Integer> bigList;
	private ArrayList<Integer> middleList;
	private ArrayList<Integer> smallList;
	private ArrayList<Integer> noviewList;

	private MediaPlayer mediaPlayer;

	private Handler mHandler = new Handler();

	private int currentMode = 0;
	/**
	 * Set by the search button before the task starts, and read by doInBackground on the worker
	 * thread to build the request.
	 */
	private String keywordString = "";

	private static final int MAP = 1;
	private static final int HOMEPAGE = 2;

	private static final int SEARCH_LIST = 1;

	private static final int QRCODE_SCAN = 20;

	private static final int DETAIL_VIEW = 10;

	private static final int SEARCH_LOCATION = 11;

	/**
	 * Counts the rows loadData added to the category lists, and is reset to 0 at the start of each
	 * load.
	 */
	private int listcount = 0;
	private int currentPos = 0;
	/**
	 * Area and sub-area codes as decimal strings, parsed by loadData for each row; onCreate sets
	 * them to 18 and 2.
	 */
	private String areaString = "";
	private String subAreaString = "";
	private String titleString = "";
	private String isEventString = "FALSE";
	private boolean playBeep = true;
	private boolean vibrate = true;

	/**
	 * Gain for both channels of the click player, on MediaPlayer's 0 to 1 scale; vibrations last
	 * 50 milliseconds.
	 */
	private static final float BEEP_VOLUME = 0.10f;
	private static final long VIBRATE_DURATION = 50L;

	private final MediaPlayer.OnCompletionListener beepListener = new BeepListener();

	/**
	 * Counts whole days between two yyyyMMdd strings by subtracting their millisecond times and
	 * dividing by 86,400,000. The division truncates toward zero, so a difference of 172,800,000
	 * ms gives 2, and an end before the begin gives a negative count. Text that does not parse
	 * makes the parse call throw.
	 */
	public static long diffOfDate(String begin, String end) throws Exception {

		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");

		Date beginDate = formatter.parse(begin);
		Date endDate = formatter.parse(end);
		long diff = endDate.getTime() - beginDate.getTime();
		long diffDays = diff / (24 * 60 * 60 * 1000);

		return diffDays;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		areaString = "18";
		subAreaString = "2";

		// Every list starts empty, so later code that appends to or reads them has a list to work
		// with before any search or load fills it.
		subjectList = new ArrayList<String>();
		imageURLList = new ArrayList<String>();
		numberList = new ArrayList<String>();
		placeList = new ArrayList<String>();
		pointItemList = new ArrayList<String>();
		imageList = new ArrayList<Bitmap>();
		typeList = new ArrayList<String>();
		busiTypeList = new ArrayList<String>();
		themaList = new ArrayList<String>();
		upsoList = new ArrayList<String>();
		detailUrlList = new ArrayList<String>();
		latitudeList = new ArrayList<String>();
		longitudeList = new ArrayList<String>();
		telList = new ArrayList<String>();
		bigList = new ArrayList<Integer>();
		middleList = new ArrayList<Integer>();
		smallList = new ArrayList<Integer>();
		titleList = new ArrayList<String>();
		noviewList = new ArrayList<Integer>();

		// Prepares the click player once here; onDestroy releases it.
		initBeepSound();

		setContentView(R.layout.search_multi);

		TextView back_button = (TextView) findViewById(R.id.back_button);

		// The back label vibrates briefly and closes the screen without setting a result.
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				v.vibrate(VIBRATE_DURATION);

				finish();
			}
		});

		Button search = (Button) findViewById(R.id.search);
		search.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				EditText keyword = (EditText) findViewById(R.id.keyword);

				// An empty field starts no search. Each tap with text starts a new task, whose
				// results replace the list when it finishes.
				if (keyword.getText().toString().length() > 0) {
					keywordString = keyword.getText().toString();
					new searchKeyword().execute("");
				}
			}
		});

		currentMode = HOMEPAGE;

		EditText et_keyword = (EditText) findViewById(R.id.keyword);

		et_keyword.setFocusable(true);
		et_keyword.setFocusableInTouchMode(true);
		// Focuses the keyword field and toggles the soft keyboard so it opens with the screen;
		// toggleSoftInput flips the current keyboard state rather than forcing it shown.
		et_keyword.requestFocus();

		InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mgr.toggleSoftInput(0, 0);
	}

	/**
	 * Reports whether the database file opens read-only. An open failure is swallowed and reported
	 * as false, and a successful handle is closed at once because only the check matters.
	 */
	private boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		try {
			String myPath = DB_PATH + DB_NAME;
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
		}

		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB != null ? true : false;
	}

	/**
	 * Copies the asset of the same name to the database path in 1024-byte chunks, replacing any
	 * file already there; the loop ends when read returns -1 at the end of the asset.
	 */
	private void copyDataBase() throws IOException {
		InputStream myInput = getAssets().open(DB_NAME);

		String outFileName = DB_PATH + DB_NAME;
		OutputStream myOutput = null;
		try {
			myOutput = new FileOutputStream(outFileName);

			byte[] buffer = new byte[1024];
			int total_length = 0;
			int length = 0;
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
				total_length += length;
			}

			myOutput.flush();
		} finally {
			// The streams close whether or not the copy succeeds.
			if (myOutput != null) {
				myOutput.close();
			}
			myInput.close();
		}
	}

	/**
	 * Wraps copyDataBase so any copy failure surfaces as an IOException with a fixed message; the
	 * caught exception's detail is not passed on.
	 */
	public void createDataBase() throws IOException {
		try {
			copyDataBase();
		} catch (IOException e) {
			// A copy failure reaches loadData's IOException handler, which shows a toast.
			throw new IOException("Error copying database");
		}
	}

	/**
	 * Copies the database out of the assets on every call, then reads the travel table even if the
	 * copy failed, so a file already at the path is still read.
	 */
	public void loadData() {
		try {
			createDataBase();
		} catch (IOException ioe) {
			Toast.makeText(this, "DB 파일을 생성할 수 없습니다.", Toast.LENGTH_LONG)
					.show();

		}
		try {
			listcount = 0;

			SQLiteDatabase db = null;

			String myPath = DB_PATH + DB_NAME;
			db = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);

			String[] FROM = { "*" };

			// Selects every column of travel. The loop reads columns by position, so columns 0 to
			// 4 must be big, middle, small, title and noview, in that order.
			Cursor c = db.query("travel", FROM, null, null, null, null, null);
			startManagingCursor(c);

			while (c.moveToNext()) {
				int big = c.getInt(0);
				int middle = c.getInt(1);
				int small = c.getInt(2);
				String title = c.getString(3);
				int noview = c.getInt(4);

				// The area-only row (middle and small 0, visible) starts the screen title, and the
				// next check appends the sub-area row's title. If area title A is read before
				// sub-area title B, the title becomes "A B". If B's row comes first, B is appended
				// to whatever titleString held, and A then replaces it without updating the view.
				if (big == Integer.parseInt(areaString) && middle == 0
						&& small == 0 && noview == 0) {
					titleString = title;
				}

				if (big == Integer.parseInt(areaString)
						&& middle == Integer.parseInt(subAreaString)
						&& small == 0 && noview == 0) {
					titleString += " " + title;

					TextView tv_title = (TextView) findViewById(R.id.title);
					tv_title.setText(titleString);
				}

				// Only fully coded, visible rows become entries; the five lists grow together, so
				// index i names the same row in each.
				if (big != 0 && middle != 0 && small != 0 && noview == 0) {

					bigList.add(big);
					middleList.add(middle);
					smallList.add(small);
					titleList.add(title);
					noviewList.add(noview);

					listcount++;

				}

			}

			if (db != null) {
				db.close();
			}
		} catch (Exception e) {
			Toast.makeText(this, "ERROR IN CODE:" + e.toString(),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Fetches a URL over HTTP and decodes the body as a bitmap. It returns null for a malformed
	 * URL, an I/O failure or a body the decoder cannot read. Because it does network work, it is
	 * called from the image thread, not the UI thread.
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
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();

			bmImg = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bmImg;
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Builds the click player only when beeps are on and no player exists yet, so repeated calls
	 * reuse one player. If preparing fails, the player stays null and playBeepSoundAndVibrate
	 * skips the sound.
	 */
	private void initBeepSound() {

		if (playBeep && mediaPlayer == null) {
			// Play on the music stream.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.click);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The beep player made in onCreate is released with the screen.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	private void playBeepSoundAndVibrate() {
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		int streamVolume = audioService
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		int ringVolume = audioService
				.getStreamVolume(AudioManager.STREAM_RING);

		// A zero in either stream makes it vibrate instead of beeping.
		if (ringVolume == 0 || streamVolume == 0) {
			// Vibrate instead of beeping when the ringer or music volume is off.
			if (vibrate) {

				Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				v.vibrate(VIBRATE_DURATION);
			}
		} else {
			// mediaPlayer is null when preparing failed or after onDestroy.
			if (playBeep && mediaPlayer != null) {
				mediaPlayer.start();
			}
		}
	}

	/**
	 * Rewinds the finished player to the start so the next start() replays the whole click;
	 * because the class is static, it holds no reference to the activity.
	 */
	private static class BeepListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	}

	/**
	 * Adapter over the activity's result lists. The row count comes from the subjectList object
	 * passed to the superclass. Every row reads placeList and pointItemList at the same position,
	 * so those lists must be at least as long.
	 */
	class IconicAdapter2 extends ArrayAdapter {
		Activity context;

		IconicAdapter2(Activity context) {
			super(context, R.layout.search_list_item, subjectList);

			this.context = context;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates a fresh row on every call and ignores convertView, so nothing from a
			// recycled row carries over.
			View row = context.getLayoutInflater().inflate(
					R.layout.search_list_item_multi, null);

			TextView txt_name = (TextView) row.findViewById(R.id.list_txt_name);
			txt_name.setText(subjectList.get(position));

			TextView txt_address = (TextView) row
					.findViewById(R.id.list_txt_address);
			txt_address.setText(placeList.get(position));

			TextView txt_item = (TextView) row
					.findViewById(R.id.list_txt_point_item);
			txt_item.setText(pointItemList.get(position));

			// A row whose image has not arrived yet keeps the layout's default image until
			// invalidateViews redraws it after the image thread posts one.
			if (imageList.size() > position) {
				ImageView imageList_img = (ImageView) row
						.findViewById(R.id.list_image);
				imageList_img.setImageBitmap(imageList.get(position));
			}

			return (row);
		}
	}

	/**
	 * Runs one search. onPreExecute shows a progress dialog; doInBackground fetches and parses the
	 * reply into the task's own lists; onPostExecute dismisses the dialog and shows either the
	 * error or the results. Each instance runs once, since an AsyncTask cannot be executed twice.
	 */
	private class searchKeyword extends AsyncTask<String, Void, Void> {
		/**
		 * Created with the task, which the search button's handler builds on the UI thread.
		 */
		private ProgressDialog Dialog = new ProgressDialog(Search.this);

		/**
		 * Empty means success. Each failing step overwrites it, so the last failure is the one
		 * shown.
		 */
		private String errorString = "";
		/**
		 * These shadow the activity's lists of the same names, so inside the task the simple names
		 * refer to these lists.
		 */
		private ArrayList<String> subjectList;
		private ArrayList<String> imageURLList;
		private ArrayList<String> numberList;
		private ArrayList<String> placeList;
		private ArrayList<String> pointItemList;
		private ArrayList<Bitmap> imageList;
		private ArrayList<String> typeList;
		private ArrayList<String> busiTypeList;
		private ArrayList<String> themaList;
		private ArrayList<String> upsoList;
		private ArrayList<String> detailUrlList;
		private ArrayList<String> latitudeList;
		private ArrayList<String> longitudeList;
		private ArrayList<String> telList;

		@Override
		protected void onPreExecute() {
			Dialog.setMessage("검색 중...");
			Dialog.show();
		}

		@Override
		protected Void doInBackground(String... urls) {
			// Each search makes fresh per-result lists of its own and fills them in document order,
			// one value per matching tag. Index i means the same item in every list only when each
			// item carries every tag. The lists on screen stay as they are until onPostExecute
			// hands these to the adapter on the UI thread.
			subjectList = new ArrayList<String>();
			imageURLList = new ArrayList<String>();
			numberList = new ArrayList<String>();
			placeList = new ArrayList<String>();
			pointItemList = new ArrayList<String>();
			imageList = new ArrayList<Bitmap>();
			typeList = new ArrayList<String>();
			busiTypeList = new ArrayList<String>();
			themaList = new ArrayList<String>();
			upsoList = new ArrayList<String>();
			detailUrlList = new ArrayList<String>();
			latitudeList = new ArrayList<String>();
			longitudeList = new ArrayList<String>();
			telList = new ArrayList<String>();

			String keyword = "";
			String area = "";

			try {
				// Percent-encodes the keyword as UTF-8 for the query string, so spaces become +
				// and non-ASCII characters become %XX byte escapes.
				keyword = URLEncoder.encode(keywordString, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				errorString = e.toString();
			}

			// The gun parameter is always this fixed county name, encoded the same way as the
			// keyword.
			String areaPage = "단양군";

			try {
				area = URLEncoder.encode(areaPage, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				errorString = e.toString();
			}

			String get_url = "http://m.search-host.example/app_get_search_all_list.asp?gun="
					+ area + "&kw=" + keyword;

			String get_response = "";
			String line;

			HttpClient client = new HttpClient();
			GetMethod method = new GetMethod(get_url);

			// A network or read failure sets errorString, and onPostExecute then shows it instead
			// of the list.
			try {
				int statusCode = client.executeMethod(method);

				// A status other than 200 fails the search with it; its body is not parsed.
				if (statusCode != HttpStatus.SC_OK) {
					throw new IOException("Method failed: "
							+ method.getStatusLine());
				}

				InputStream rstream = null;

				rstream = method.getResponseBodyAsStream();

				// Decodes with the platform default charset and joins the lines with their line
				// breaks dropped, so text that spanned lines is run together.
				BufferedReader elementReader = new BufferedReader(
						new InputStreamReader(rstream));

				while ((line = elementReader.readLine()) != null) {
					get_response += line;
				}

				elementReader.close();
			} catch (Exception e) {
				errorString = e.toString();
			} finally {
				// Returns the connection to the client whether or not the read succeeded.
				method.releaseConnection();
			}

			// Parsing runs even after a failed request, on whatever text was read, possibly none.
			try {
				XmlPullParserFactory factory = XmlPullParserFactory
						.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();

				xpp.setInput(new StringReader(get_response));
				int eventType = xpp.getEventType();

				// Walks the events one at a time. For a recognised tag, nextText returns the
				// element's text and leaves the parser on its end tag, and next() then moves past
				// it. Unknown tags are skipped, but their children are still visited, so a
				// recognised tag at any depth is collected.
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_DOCUMENT) {
						System.out.println("Start document");
					} else if (eventType == XmlPullParser.END_DOCUMENT) {
						System.out.println("End document");
					} else if (eventType == XmlPullParser.START_TAG) {
						if (xpp.getName().equals("subject")) {
							subjectList.add(xpp.nextText());
						} else if (xpp.getName().equals("place")) {
							placeList.add(xpp.nextText());
						} else if (xpp.getName().equals("number")) {
							numberList.add(xpp.nextText());
						} else if (xpp.getName().equals("image")) {
							imageURLList.add(xpp.nextText());
						} else if (xpp.getName().equals("point_item")) {
							pointItemList.add(xpp.nextText());
						} else if (xpp.getName().equals("type")) {
							typeList.add(xpp.nextText());
						} else if (xpp.getName().equals("busiType")) {
							busiTypeList.add(xpp.nextText());
						} else if (xpp.getName().equals("thema")) {
							themaList.add(xpp.nextText());
						} else if (xpp.getName().equals("upso")) {
							upsoList.add(xpp.nextText());
						} else if (xpp.getName().equals("detailUrl")) {
							detailUrlList.add(xpp.nextText());
						} else if (xpp.getName().equals("latitude")) {
							latitudeList.add(xpp.nextText());
						} else if (xpp.getName().equals("longitude")) {
							longitudeList.add(xpp.nextText());
						} else if (xpp.getName().equals("tel")) {
							telList.add(xpp.nextText());
						}
					} else if (eventType == XmlPullParser.END_TAG) {
						System.out.println("End tag " + xpp.getName());
					}
					eventType = xpp.next();
				}
				// A reply cut off part way ends the document with its elements still open.
				if (xpp.getDepth() > 0)
					throw new XmlPullParserException("Unexpected end of the reply");
			} catch (Exception e) {
				errorString = e.toString();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {

			Dialog.dismiss();

			// errorString is set by the URL-encoding steps, a failed request or a reply that does
			// not parse.
			if (errorString.length() > 0) {
				Toast.makeText(getBaseContext(), errorString, Toast.LENGTH_LONG)
						.show();
			} else {
				list = (ListView) findViewById(R.id.list);

				// The adapter reads the activity's lists: from here on they are this search's.
				Search.this.subjectList = subjectList;
				Search.this.placeList = placeList;
				Search.this.pointItemList = pointItemList;
				Search.this.imageList = imageList;

				// Built after the four lists are swapped in, so the adapter's count and rows come
				// from this search.
				IconicAdapter2 iAdapter = new IconicAdapter2(Search.this);

				list.setAdapter(iAdapter);

				// Only rows of type C respond to a tap: they hand the caller a RESULT_OK intent
				// carrying DETAIL_VIEW and the row's number, then close. typeList and numberList
				// are indexed by the row's position, so they must line up with subjectList.
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						if (typeList.get(arg2).equals("C")) {
							Uri uri = Uri.parse("content://menu/restart");
							Intent resultIntent = new Intent(null, uri);
							resultIntent.putExtra("rtMenuValue", "DETAIL_VIEW");
							resultIntent.putExtra("rtContentNumValue",
									numberList.get(arg2));

							setResult(Activity.RESULT_OK, resultIntent);

							finish();
						}

					}
				});

				// Thread to download or load the list images.
				Thread thread1 = new Thread(new Runnable() {
					@Override
					public void run() {
						// Rows get an image only once imageList has grown past their position, so
						// images appear in list order as this loop appends them. It runs off the
						// UI thread and reads this search's own lists, and every row adds one
						// image, null where the download fails or the type has no icon.
						for (int i = 0; i < imageURLList.size(); i++) {
							Bitmap rowImage = null;

							if (typeList.get(i).equals("C")) {
								try {

									rowImage = downloadFile(imageURLList
											.get(i));
								} catch (Exception e) {
								}
							} else if (typeList.get(i).equals("T")) {

								// Types T, S, F and L use fixed icons. Any other type adds null
								// to imageList.
								Drawable d = getResources()
										.getDrawable(R.drawable.map_icon4);
								rowImage = ((BitmapDrawable) d).getBitmap();

							} else if (typeList.get(i).equals("S")) {

								Drawable d = getResources()
										.getDrawable(R.drawable.map_icon2);
								rowImage = ((BitmapDrawable) d).getBitmap();

							} else if (typeList.get(i).equals("F")) {

								Drawable d = getResources()
										.getDrawable(R.drawable.map_icon1);
								rowImage = ((BitmapDrawable) d).getBitmap();

							} else if (typeList.get(i).equals("L")) {

								Drawable d = getResources()
										.getDrawable(R.drawable.map_icon3);
								rowImage = ((BitmapDrawable) d).getBitmap();

							}

							// imageList and the views may change only on the UI thread. mHandler was
							// created with the activity on the main thread, so posting here adds the
							// image and redraws the rows there.
							final Bitmap image = rowImage;
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									imageList.add(image);
									list.invalidateViews();
								}
							});
						}

					}
				});

				// Started after the adapter is set, so rows show their text first and gain images
				// as the posts arrive.
				thread1.start();
			}
		}
	}
}
