/*
 * Shows the details of one content item in two ways: a WebView page built from the content,
 * category and info numbers passed in the launching Intent, and a background XML request that
 * fills index-aligned lists of titles, texts, info numbers, image URLs and sub-categories, plus
 * single values such as the media count. Navigation buttons open picture, media, map and talk
 * screens under request codes, and onActivityResult acts on what those screens return. Often the
 * result points the WebView at a new page and runs loadDetailInfo again. The lists are cleared and
 * refilled on the background thread, then read on the UI thread by the category dialog and the
 * image tasks. Leaving the screen always returns RESULT_OK with "RESTART" to the caller.
 */
package com.dravelor.moongory_danyang;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Also serves as its own touch listener: onTouch hands each event to the view's normal handling
 * and reports it consumed.
 */
public class DetailView extends Activity implements OnTouchListener {

	/**
	 * Runs parallel to titleList and textList by index, so the info number at index i belongs to
	 * entry i; the MAP result searches it to find currentIndex.
	 */
	private ArrayList<String> infoNumList;
	/**
	 * The three sub-category lists are index-aligned: the name is shown in the dialog, the number
	 * becomes categoryNumberString when chosen, and the param is sent to PicturePicker as
	 * etParameterValue.
	 */
	private ArrayList<String> subCategoryNameList;
	private ArrayList<String> subCategoryNumList;
	private ArrayList<String> subCategoryParamList;

	// 다이얼로그 ID
	static final int SELECT_CATEGORY = 0;
	/**
	 * Dialog ids and the request codes below are separate number spaces, so FIRST_PAGE and
	 * PICTURE_PICKER can both be 1 without clashing.
	 */
	static final int FIRST_PAGE = 1;
	static final int LAST_PAGE = 2;

	// startActivityForResult 요청 코드
	private static final int PICTURE_PICKER = 1;
	/**
	 * Accepted by onActivityResult, but that case does nothing.
	 */
	private static final int TRAFFIC_LINE_VIEW = 2;
	private static final int MEDIA_LIST = 3;
	private static final int MAP = 4;
	private static final int TRAVEL_TALK = 5;

	/**
	 * These four lists line up by index. imageDataList only grows by appending downloads in order,
	 * with null for a failed one, so its size is the count of images fetched so far.
	 */
	private ArrayList<String> titleList;
	private ArrayList<String> imageURLList;
	private ArrayList<Bitmap> imageDataList;
	private ArrayList<String> textList;
	/**
	 * Copy of the sub-category names for the single-choice dialog; it is rebuilt after each
	 * successful load that finds sub-categories and stays null until then.
	 */
	private String[] items;

	float xAtDown;
	float xAtUp;
	float yAtDown;
	float yAtUp;

	/**
	 * Index into the parallel lists of the entry on screen; the MAP result sets it to -1 when the
	 * returned info number is not in infoNumList.
	 */
	private int currentIndex = 0;

	/**
	 * onCreate overwrites these defaults with Intent extras, so the launching screen must supply
	 * all four, since later code calls methods on them.
	 */
	private String contentTypeString = "";
	private String contentNumberString = "";
	private String categoryNumberString = "";
	private String infoNumberString = "";

	private String addressString = "";
	private String phoneString = "";
	private String copyrightString = "";
	/**
	 * Starts at "0" so the media button shows the no-media toast until a load reports a count; it
	 * is read with Integer.parseInt, so the server must send plain decimal digits.
	 */
	private String mediaCountString = "0";

	/**
	 * Filled from the content_type tag of the XML reply; this is separate from contentTypeString,
	 * which comes from the Intent.
	 */
	private String contentLevelString = "";

	// Beep 소리
	private static final float BEEP_VOLUME = 0.10f;
	/**
	 * Milliseconds of vibration for a click when sound is off, and for the back button.
	 */
	private static final long VIBRATE_DURATION = 50L;
	/**
	 * Both flags start true and nothing in this class changes them, so whether a click beeps or
	 * vibrates depends only on the device volumes.
	 */
	private boolean playBeep = true;
	private boolean vibrate = true;
	/**
	 * Prepared once in initBeepSound, left null if preparation fails, and released in onDestroy.
	 */
	private MediaPlayer mediaPlayer;

	/**
	 * Rewinds the beep after each play so the next start plays it from the beginning.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new BeepListener();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		contentTypeString = intent.getStringExtra("etContentTypeValue");
		contentNumberString = intent.getStringExtra("etContentNumberValue");
		categoryNumberString = intent.getStringExtra("etCategoryNumberValue");
		infoNumberString = intent.getStringExtra("etInfoNumberValue");
		// The beep is prepared before any button can be pressed, so the first click can already
		// play it.
		initBeepSound();
		titleList = new ArrayList<String>();
		imageURLList = new ArrayList<String>();
		imageDataList = new ArrayList<Bitmap>();
		textList = new ArrayList<String>();
		infoNumList = new ArrayList<String>();
		subCategoryNameList = new ArrayList<String>();
		subCategoryNumList = new ArrayList<String>();
		subCategoryParamList = new ArrayList<String>();

		// setLayout must come before loadDetailInfo: the task's onPostExecute finds the category
		// button with findViewById, which needs the content view set.
		setLayout();
		new loadDetailInfo().execute("");
	}

	public void setLayout() {
		setContentView(R.layout.detail_view_new_multi);

		// 이전 화면으로, 네비 버튼 기능
		TextView tv = (TextView) findViewById(R.id.back_button);
		tv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// This button vibrates directly rather than through playBeepSoundAndVibrate, then
				// returns the same "RESTART" result as onBackPressed.
				Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(VIBRATE_DURATION);

				final Uri CONTENT_URI = Uri.parse("content://menu/restart");
				Intent intent = new Intent(null, CONTENT_URI);
				intent.putExtra("rtReturnValue", "RESTART");
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		ImageView iv = (ImageView) findViewById(R.id.navi1);
		iv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				playBeepSoundAndVibrate();

				Intent intent2 = new Intent(DetailView.this, PicturePicker.class);
				intent2.putExtra("etContentTypeValue", contentTypeString);
				intent2.putExtra("etContentNumberValue", contentNumberString);
				intent2.putExtra("etCategoryNumberValue", categoryNumberString);
				intent2.putExtra("etInfoNumberValue", infoNumberString);
				// An empty parameter here, while the TRAFFIC_LINE route from the media list passes
				// the current sub-category's param.
				intent2.putExtra("etParameterValue", "");
				startActivityForResult(intent2, PICTURE_PICKER);
			}
		});

		iv = (ImageView) findViewById(R.id.navi2);
		iv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				playBeepSoundAndVibrate();

				// Parsed on every click, so the check uses the count from the most recent load;
				// zero or a negative count only shows a toast.
				int mediacount = Integer.parseInt(mediaCountString);
				if (mediacount > 0) {
					Intent intent = new Intent(DetailView.this, MediaList.class);
					intent.putExtra("etContentNumberValue", contentNumberString);
					startActivityForResult(intent, MEDIA_LIST);
				} else {
					Toast.makeText(DetailView.this, "영상정보가 없습니다.", Toast.LENGTH_SHORT).show();
				}
			}
		});

		iv = (ImageView) findViewById(R.id.navi3);
		iv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				playBeepSoundAndVibrate();

				Intent intent = new Intent(DetailView.this, CurrentPosMapView.class);
				intent.putExtra("etContentNumberValue", contentNumberString);
				startActivityForResult(intent, MAP);
			}
		});

		iv = (ImageView) findViewById(R.id.navi4);
		iv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				playBeepSoundAndVibrate();

				Intent intent = new Intent(DetailView.this, TravelTalk.class);
				intent.putExtra("etContentNumberValue", contentNumberString);
				startActivityForResult(intent, TRAVEL_TALK);
			}
		});

		// 카테고리 버튼: 하위 카테고리 선택 다이얼로그
		findViewById(R.id.category).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Removing the cached dialog first makes onCreateDialog run again, so the list
				// reflects the current items rather than those of an earlier load.
				removeDialog(SELECT_CATEGORY);
				showDialog(SELECT_CATEGORY);
			}
		});

		// WebView로 상세내용 보여 주기
		WebView browser = (WebView) findViewById(R.id.web);
		// Keeps links inside this WebView and sends tel: links to the phone app; JavaScript is
		// enabled for the page.
		browser.setWebViewClient(new CallWebViewClient());
		browser.setVerticalScrollbarOverlay(true);
		WebSettings webSet = browser.getSettings();
		webSet.setJavaScriptEnabled(true);
		// The first page uses the content number only; category and info-number pages are loaded
		// later from the dialog and map handlers.
		browser.loadUrl("http://m.tourinfo.example/detail_view_mobileweb.asp?" + "num=" + contentNumberString + "&" + "appid=YOUR_APP_ID");
	}

	// 이미지를 받아 절반 크기로 디코딩한 뒤 imageDataList에 추가
	void downloadingFile(String urlString) {
		// A new client for each image, closed in the finally block whether or not the download
		// worked.
		final AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
		HttpGet getRequest = null;
		try {
			getRequest = new HttpGet(urlString);
		} catch (Exception e) {
			Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();
		}
		try {
			HttpResponse response = client.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			final HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream inputStream = null;
				try {

					inputStream = entity.getContent();

					Bitmap tempBitmap;
					Options options = new Options();
					// A sample size of 2 halves each side, so an 800x600 image decodes to 400x300
					// and uses about a quarter of the memory.
					options.inSampleSize = 2;

					// The stream is wrapped so skip() always makes progress; the decoded bitmap,
					// even a null one, is appended, so positions in imageDataList keep matching
					// imageURLList.
					tempBitmap = BitmapFactory.decodeStream(new FlushedInputStream(inputStream), null, options);
					imageDataList.add(tempBitmap);
				} finally {
					if (inputStream != null) {
						inputStream.close();
					}
					// Consuming the entity lets the connection be released even when decoding
					// stopped early.
					entity.consumeContent();
				}
			}
		} catch (Exception e) {
			// 백그라운드 작업에서 불리므로 토스트는 UI 스레드에서, 받지 못한 이미지는 null로 자리를 채움
			final String error = e.toString();
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getBaseContext(), error, Toast.LENGTH_LONG).show();
				}
			});
			// A null placeholder keeps the next download at the right index.
			imageDataList.add(null);
			getRequest.abort();
		} finally {
			if (client != null)
				client.close();
		}
	}

	/**
	 * Passes the event to the view's own onTouchEvent and returns true, so nothing behind the view
	 * receives it.
	 */
	public boolean onTouch(View v, MotionEvent me) {
		v.onTouchEvent(me);
		return true;
	}

	@Override
	public void onBackPressed() {
		// Same result as the back text button, but without the vibration.
		final Uri CONTENT_URI = Uri.parse("content://menu/restart");
		Intent intent = new Intent(null, CONTENT_URI);
		intent.putExtra("rtReturnValue", "RESTART");
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Each case reads extras only when resultCode is RESULT_OK, so a cancelled child screen
		// changes nothing here.
		switch (requestCode) {
		case PICTURE_PICKER:
			if (resultCode == RESULT_OK) {
				// The picture screen reports its outcome as text in rtError, which is shown as it
				// is.
				String sError = intent.getStringExtra("rtError");
				Toast.makeText(getBaseContext(), sError, Toast.LENGTH_LONG).show();
			}
			break;
		case TRAFFIC_LINE_VIEW:
			break;
		case MEDIA_LIST:
			if (resultCode == RESULT_OK) {
				String sMenuValue = intent.getStringExtra("rtMenuValue");
				// The media screen can send back a menu choice, and this activity then opens that
				// screen for it, with the same checks as the navigation buttons.
				if (sMenuValue.equals("TRAFFIC_LINE")) {
					Intent intent2 = new Intent(DetailView.this, PicturePicker.class);
					intent2.putExtra("etContentTypeValue", contentTypeString);
					intent2.putExtra("etContentNumberValue", contentNumberString);
					intent2.putExtra("etCategoryNumberValue", categoryNumberString);
					intent2.putExtra("etInfoNumberValue", infoNumberString);
					int i;
					String categoryParamString = "";
					// Linear search for the current category number. With nums ["11","12"], params
					// ["a","b"] and category "12", the param is "b"; with no match or an empty
					// category it stays "".
					for (i = 0; i < subCategoryNumList.size(); i++) {
						if (subCategoryNumList.get(i).equals(categoryNumberString)) {
							categoryParamString = subCategoryParamList.get(i);
							break;
						}
					}
					intent2.putExtra("etParameterValue", categoryParamString);
					startActivityForResult(intent2, PICTURE_PICKER);
				} else if (sMenuValue.equals("MEDIA_LIST")) {
					playBeepSoundAndVibrate();

					if (Integer.parseInt(mediaCountString) > 0) {
						Intent intent3 = new Intent(this, MediaList.class);
						intent3.putExtra("etContentNumberValue", contentNumberString);
						startActivityForResult(intent3, MEDIA_LIST);
					} else {
						Toast.makeText(this, "영상정보가 없습니다.", Toast.LENGTH_SHORT).show();
					}
				} else if (sMenuValue.equals("MAP")) {
					playBeepSoundAndVibrate();

					Intent intent3 = new Intent(this, CurrentPosMapView.class);
					intent3.putExtra("etContentNumberValue", contentNumberString);
					startActivityForResult(intent3, MAP);
				} else if (sMenuValue.equals("TRAVEL_TALK")) {
					playBeepSoundAndVibrate();

					Intent intent3 = new Intent(this, TravelTalk.class);
					intent3.putExtra("etContentNumberValue", contentNumberString);
					startActivityForResult(intent3, TRAVEL_TALK);
				}
			}
			break;
		case MAP:
			if (resultCode == RESULT_OK) {
				// The map can switch to a different content, so the content number is replaced
				// before any URL is built.
				contentNumberString = intent.getStringExtra("rtContentNumberValue");
				// 이 컨텐츠의 장소를 고르면 지도 화면은 그 정보 번호를 돌려줌
				String sInfoNumber = intent.getStringExtra("rtContentTitleValue");
				// A non-empty info number opens that place's page and moves currentIndex to its
				// position, or to -1 if the current list does not contain it.
				if (sInfoNumber.length() > 0) {
					int i;
					currentIndex = -1;
					for (i = 0; i < infoNumList.size(); i++) {
						if ((infoNumList.get(i)).equals(sInfoNumber)) {
							currentIndex = i;
							break;
						}
					}

					infoNumberString = sInfoNumber;
					WebView browser = (WebView) findViewById(R.id.web);
					browser.setWebViewClient(new CallWebViewClient());
					WebSettings webSet = browser.getSettings();
					webSet.setJavaScriptEnabled(true);
					// clearView drops the old page so it is not shown while the new one loads.
					browser.clearView();
					browser.loadUrl("http://m.tourinfo.example/detail_view_mobileweb.asp?" + "num=" + contentNumberString + "&" + "info_num=" + infoNumberString
							+ "&" + "appid=YOUR_APP_ID");

					// loadDetailInfo refills the lists but does not touch currentIndex, so the
					// index found above stays.
					new loadDetailInfo().execute("");
				} else {
					// An empty info number resets to the state onCreate starts from: first entry,
					// no category, no info number, and the base page of the content.
					currentIndex = 0;
					categoryNumberString = "";
					infoNumberString = "";

					// Cleared here on the UI thread so nothing reads old entries before the
					// background task clears and refills them again.
					titleList.clear();
					imageURLList.clear();
					imageDataList.clear();
					textList.clear();
					infoNumList.clear();
					subCategoryNameList.clear();
					subCategoryNumList.clear();
					subCategoryParamList.clear();

					WebView browser = (WebView) findViewById(R.id.web);
					browser.setWebViewClient(new CallWebViewClient());
					WebSettings webSet = browser.getSettings();
					webSet.setJavaScriptEnabled(true);
					browser.loadUrl("http://m.tourinfo.example/detail_view_mobileweb.asp?" + "num=" + contentNumberString + "&" + "appid=YOUR_APP_ID");

					new loadDetailInfo().execute("");
				}
			}
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		super.onCreateDialog(id);
		final AlertDialog dlg;

		// 카테고리 선택 시 해당 카테고리의 상세내용을 다시 불러옴
		final DialogInterface.OnClickListener selectCategoryDialogListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Only content type "1" reacts to a choice, and the "캘린더" entry loads nothing; in
				// every case the dialog is dismissed afterwards.
				if (contentTypeString.equals("1")) {
					if (!subCategoryNameList.get(which).equals("캘린더")) {
						// The dialog position indexes subCategoryNumList directly, since items was
						// copied from subCategoryNameList in the same order.
						categoryNumberString = subCategoryNumList.get(which);
						infoNumberString = "";

						WebView browser = (WebView) findViewById(R.id.web);
						browser.setWebViewClient(new CallWebViewClient());
						WebSettings webSet = browser.getSettings();
						webSet.setJavaScriptEnabled(true);
						browser.loadUrl("http://m.tourinfo.example/detail_view_mobileweb.asp?" + "num=" + contentNumberString + "&" + "cat=" + categoryNumberString
								+ "&" + "appid=YOUR_APP_ID");

						new loadDetailInfo().execute("");
					}
				}

				dialog.dismiss();
			}
		};

		switch (id) {
		case SELECT_CATEGORY:
			// Passing -1 as the checked item means no entry is preselected.
			dlg = new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle("카테고리 목록")
					.setSingleChoiceItems(items, -1, selectCategoryDialogListener).create();
			break;
		case FIRST_PAGE:
			dlg = new AlertDialog.Builder(this).setTitle("알림").setMessage("가장 첫 페이지입니다.").setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create();
			break;
		case LAST_PAGE:
			dlg = new AlertDialog.Builder(this).setTitle("알림").setMessage("가장 마지막 페이지입니다.").setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create();
			break;
		default:
			dlg = null;
			break;
		}

		return dlg;
	}

	@Override
	public void onPrepareDialog(int id, Dialog dlg) {
		super.onPrepareDialog(id, dlg);
	}

	/**
	 * Builds a list of sub-category names with the same selection rules as the dialog listener but
	 * no dialog to dismiss; the adapter holds subCategoryNameList itself, so it shows whatever the
	 * list holds at the time.
	 */
	private View createCustomView() {
		LinearLayout linearLayoutView = new LinearLayout(this);
		ListView listview = new ListView(this);
		ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, subCategoryNameList);
		listview.setAdapter(aa);
		listview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, View v, int which, long id) {
				if (contentTypeString.equals("1")) {
					if (!subCategoryNameList.get(which).equals("캘린더")) {
						categoryNumberString = subCategoryNumList.get(which);
						infoNumberString = "";

						WebView browser = (WebView) findViewById(R.id.web);
						browser.setWebViewClient(new CallWebViewClient());
						WebSettings webSet = browser.getSettings();
						webSet.setJavaScriptEnabled(true);
						browser.loadUrl("http://m.tourinfo.example/detail_view_mobileweb.asp?" + "num=" + contentNumberString + "&" + "cat=" + categoryNumberString
								+ "&" + "appid=YOUR_APP_ID");

						new loadDetailInfo().execute("");
					}
				}
			}
		});

		// An orientation of 1 is LinearLayout.VERTICAL.
		linearLayoutView.setOrientation(1);
		linearLayoutView.addView(listview);
		return linearLayoutView;
	}

	private void initBeepSound() {
		if (playBeep && mediaPlayer == null) {
			// Points the hardware volume keys at the music stream, the stream the beep plays on.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);

			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.click);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// On failure the player is released and set to null, so playBeepSoundAndVibrate
				// skips the sound.
				mediaPlayer.release();
				mediaPlayer = null;
			} finally {
				try {
					// The asset descriptor is closed whether or not preparation worked.
					file.close();
				} catch (IOException e) {
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null)
			mediaPlayer.release();
	}

	// 음량이 꺼져 있으면 소리 대신 진동
	private void playBeepSoundAndVibrate() {
		// Sound needs both the music and the ring volume above zero; for example, ring 0 with
		// music 5 gives a vibration instead.
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		if (ringVolume != 0 && volume != 0) {
			if (playBeep && mediaPlayer != null) {
				mediaPlayer.start();
			}
		} else if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	private static class BeepListener implements MediaPlayer.OnCompletionListener {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	}

	// 아직 받지 않은 이미지부터 현재 위치의 이미지까지 모두 받아옴
	private class loadAllImage extends AsyncTask<String, Void, Void> {
		private ProgressDialog Dialog = new ProgressDialog(DetailView.this);

		protected void onPreExecute() {
			Dialog.setMessage("컨텐츠 정보 로딩 중...");
			Dialog.show();
		}

		protected Void doInBackground(String... params) {
			// Downloads from the first index not yet fetched through currentIndex inclusive: with
			// 2 images held and currentIndex 4, it fetches indexes 2, 3 and 4. If currentIndex is
			// below the list size, nothing is fetched.
			int startIndex = imageDataList.size();
			int lastIndex = currentIndex;
			for (int i = startIndex; i < lastIndex + 1; i++) {
				String sFileName = imageURLList.get(i);
				String sDirectory = imageURLList.get(i);
				// 마지막 '/' 뒤의 파일 이름만 EUC-KR로 인코딩
				for (int j = sFileName.length() - 1; j > -1; j--) {
					if (sFileName.charAt(j) == '/') {
						sDirectory = sDirectory.substring(0, j + 1);
						sFileName = sFileName.substring(j + 1, sFileName.length());
						break;
					}
				}
				String sEncodedFileName = "";
				try {
					sEncodedFileName = URLEncoder.encode(sFileName, "EUC-KR");
				} catch (UnsupportedEncodingException e) {
					// If the charset is unsupported, the request goes to the directory part alone.
					sEncodedFileName = "";
				}
				downloadingFile(sDirectory + sEncodedFileName);
			}

			return null;
		}

		protected void onPostExecute(Void result) {
			Dialog.dismiss();

			ImageView iv = (ImageView) findViewById(R.id.image);
			// The bitmap at currentIndex may be null after a failed download, which leaves the
			// ImageView empty.
			iv.setImageBitmap(imageDataList.get(currentIndex));

			TextView tv = (TextView) findViewById(R.id.title);
			tv.setText(titleList.get(currentIndex));

			tv = (TextView) findViewById(R.id.text);
			tv.setText(textList.get(currentIndex));
		}
	}

	private class loadImage extends AsyncTask<String, Void, Void> {
		private ProgressDialog Dialog = new ProgressDialog(DetailView.this);

		protected void onPreExecute() {
			Dialog.setMessage("컨텐츠 정보 로딩 중...");
			Dialog.show();
		}

		/**
		 * Fetches only the current image and appends it, so it lands at currentIndex only if
		 * imageDataList held exactly currentIndex entries beforehand.
		 */
		protected Void doInBackground(String... params) {
			String sFileName = imageURLList.get(currentIndex);
			String sDirectory = imageURLList.get(currentIndex);
			// 마지막 '/' 뒤의 파일 이름만 EUC-KR로 인코딩
			for (int j = sFileName.length() - 1; j > -1; j--) {
				if (sFileName.charAt(j) == '/') {
					sDirectory = sDirectory.substring(0, j + 1);
					sFileName = sFileName.substring(j + 1, sFileName.length());
					break;
				}
			}
			String  sEncodedFileName = "";
			try {
				sEncodedFileName  = URLEncoder.encode(sFileName, "EUC-KR");
			} catch (UnsupportedEncodingException e) {
				sEncodedFileName  = "";
			}
			downloadingFile(sDirectory + sEncodedFileName);

			return null;
		}

		protected void onPostExecute(Void result) {
			Dialog.dismiss();

			ImageView iv = (ImageView) findViewById(R.id.image);
			iv.setImageBitmap(imageDataList.get(currentIndex));

			TextView tv = (TextView) findViewById(R.id.title);
			tv.setText(titleList.get(currentIndex));

			tv = (TextView) findViewById(R.id.text);
			tv.setText(textList.get(currentIndex));
		}
	}

	private class loadDetailInfo extends AsyncTask<String, Void, Void> {
		/**
		 * Set by any failure in the background step; onPostExecute shows it instead of updating
		 * the category button.
		 */
		String errorString = "";
		private ProgressDialog Dialog = new ProgressDialog(DetailView.this);

		protected void onPreExecute() {
			Dialog.setMessage("컨텐츠 정보 로딩 중...");
			Dialog.show();
		}

		protected Void doInBackground(String... params) {
			// Every load starts from empty lists, so entries never mix between contents or
			// categories.
			titleList.clear();
			imageURLList.clear();
			imageDataList.clear();
			textList.clear();
			infoNumList.clear();
			subCategoryNameList.clear();
			subCategoryNumList.clear();
			subCategoryParamList.clear();

			// 상세정보 받아오기 (HTTP Get 방식)
			String url = "";
			// A request URL is built only for content type "1"; any other type leaves it empty and
			// ends in the "non-URL" error.
			if (contentTypeString.equals("1")) {
				if (categoryNumberString.length() == 0) {
					url = "http://m.tourinfo.example/app_get_popuplist1.asp?" + "num=" + contentNumberString;
				} else {
					url = "http://m.tourinfo.example/app_get_popuplist1.asp?" + "num=" + contentNumberString + "&cat=" + categoryNumberString;
				}
			}

			if (url.length() > 0) {
				String resultString = "";
				HttpClient client = new HttpClient();
				GetMethod method = new GetMethod(url);
				try {
					int httpStatus = client.executeMethod(method);

					// A status other than 200 becomes an IOException, which is recorded in
					// errorString; parsing still runs afterwards on whatever text was read.
					if (httpStatus != 200) {
						throw new IOException("Method failed: " + method.getStatusLine());
					}

					InputStream rstream = null;
					rstream = method.getResponseBodyAsStream();
					BufferedReader br = new BufferedReader(new InputStreamReader(rstream));
					String line = "";

					while ((line = br.readLine()) != null) {
						// Lines are joined without their line breaks, which does not matter to the
						// XML parser except inside text values.
						resultString += line;
					}
					br.close();
				} catch (Exception e) {
					errorString = e.toString();
				} finally {
					method.releaseConnection();
				}

				// 받아온 XML 문자열 파싱
				try {
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					// With namespace awareness on, getName returns the local tag name used in the
					// comparisons below.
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
							// Repeated list tags append one entry each, so the order of the reply
							// sets the indexes; repeated single-value tags keep the last value
							// read.
							if (xpp.getName().equals("subject")) {
								titleList.add(xpp.nextText());
							} else if (xpp.getName().equals("content")) {
								textList.add(xpp.nextText());
							} else if (xpp.getName().equals("info_num")) {
								infoNumList.add(xpp.nextText());
							} else if (xpp.getName().equals("image")) {
								imageURLList.add(xpp.nextText());
							} else if (xpp.getName().equals("sub_category_name")) {
								subCategoryNameList.add(xpp.nextText());
							} else if (xpp.getName().equals("sub_category_num")) {
								subCategoryNumList.add(xpp.nextText());
							} else if (xpp.getName().equals("sub_category_param")) {
								subCategoryParamList.add(xpp.nextText());
							} else if (xpp.getName().equals("address")) {
								addressString = xpp.nextText();
							} else if (xpp.getName().equals("tel")) {
								phoneString = xpp.nextText();
							} else if (xpp.getName().equals("detail_copyright")) {
								copyrightString = xpp.nextText();
							} else if (xpp.getName().equals("media_count")) {
								mediaCountString = xpp.nextText();
							} else if (xpp.getName().equals("content_type")) {
								contentLevelString = xpp.nextText();
							}
						} else if (eventType == XmlPullParser.END_TAG) {
							System.out.println("End tag " + xpp.getName());
						}
						eventType = xpp.next();

					} // end while
				}

				catch (Exception e) {
					errorString = e.toString();
				}
			} else {
				// Without a URL no request is sent, and this marker is shown as the error toast.
				errorString = "non-URL";
			}

			return null;
		}

		protected void onPostExecute(Void result) {
			Dialog.dismiss();

			if (errorString.length() > 0)
				Toast.makeText(DetailView.this, errorString, Toast.LENGTH_LONG).show();
			else {
				// 하위 카테고리가 없으면 카테고리 버튼을 숨김
				if (subCategoryNameList.size() == 0)
					((ImageView) findViewById(R.id.category)).setVisibility(View.GONE);
				else {
					items = new String[subCategoryNameList.size()];
					for (int i = 0; i < subCategoryNameList.size(); i++)
						items[i] = subCategoryNameList.get(i);
				}
			}
		}
	}

	// tel: 링크는 전화 앱으로, 나머지는 WebView 안에서 열기
	private class CallWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true in both branches means the WebView never handles a URL by itself:
			// tel: links go to an ACTION_VIEW intent, and everything else is loaded in this view.
			if (url.startsWith("tel:")) {
				Intent call_phone = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(call_phone);
			} else
				view.loadUrl(url);

			return true;
		}
	}

	// skip()이 0을 반환할 때 한 바이트를 읽어 건너뛰도록 보완한 스트림
	class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			// Keeps skipping until n bytes are passed. For n=10, if skip returns 4 and then 0, one
			// byte is read to count as 1, and a following skip of 5 reaches 10. At end of stream
			// it returns fewer than n.
			long totalBytesSkipped = 0L;

			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					int thebyte = read();

					if (thebyte < 0)
						break; // we reached EOF
					else
						bytesSkipped = 1; // we read one byte
				}

				totalBytesSkipped += bytesSkipped;
			}

			return totalBytesSkipped;
		}
	}
}
