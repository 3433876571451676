/*
 * Loads every picture of one content in the loadPictures AsyncTask, then pages through them one at
 * a time with the prev and next buttons. The parser fills titleList, textList, infoNumList and
 * imageURLList in tag order. imageDataList gets one decoded Bitmap per image URL, and all five
 * lists are read at the same currentIndex. When loading ends, the screen either shows the picture
 * whose info number matches etInfoNumberValue, or finishes and returns the error to the caller.
 */
package com.dravelor.moongory_danyang;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 컨텐츠의 사진을 제목, 설명과 함께 한 장씩 보여 줌 (DetailView가 읽는 app_get_popuplist1.asp).
 * 불러오기에 실패하면 rtError를 RESULT_OK로 돌려주고 닫음.
 */
public class PicturePicker extends Activity {

	// 다이얼로그 ID (DetailView와 같음)
	static final int FIRST_PAGE = 1;
	/**
	 * Passed to showDialog; onCreateDialog picks the message from the id.
	 */
	static final int LAST_PAGE = 2;

	private ArrayList<String> titleList;
	private ArrayList<String> textList;
	private ArrayList<String> infoNumList;
	private ArrayList<String> imageURLList;
	private ArrayList<Bitmap> imageDataList;

	/**
	 * Index shared by all the lists; showPicture reads each of them at this position.
	 */
	private int currentIndex = 0;

	private String contentNumberString = "";
	private String categoryNumberString = "";
	private String infoNumberString = "";
	private String parameterString = "";

	// Beep 소리
	private ClickSound clickSound;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_picker);
		clickSound = new ClickSound(this);

		Intent intent = getIntent();
		contentNumberString = intent.getStringExtra("etContentNumberValue");
		categoryNumberString = intent.getStringExtra("etCategoryNumberValue");
		infoNumberString = intent.getStringExtra("etInfoNumberValue");
		// etCategoryNumberValue and etParameterValue are tested with length() while the request
		// URL is built.
		parameterString = intent.getStringExtra("etParameterValue");

		titleList = new ArrayList<String>();
		textList = new ArrayList<String>();
		infoNumList = new ArrayList<String>();
		imageURLList = new ArrayList<String>();
		imageDataList = new ArrayList<Bitmap>();

		// 이전, 다음 사진 (끝에서는 알림)
		findViewById(R.id.prev).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				clickSound.play();
				// At the first picture, prev shows a notice instead of moving.
				if (currentIndex == 0)
					showDialog(FIRST_PAGE);
				else {
					currentIndex--;
					showPicture();
				}
			}
		});
		findViewById(R.id.next).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				clickSound.play();
				// The last index is size() - 1; for example with 3 titles, next at index 2 shows
				// the last-page notice.
				if (currentIndex >= titleList.size() - 1)
					showDialog(LAST_PAGE);
				else {
					currentIndex++;
					showPicture();
				}
			}
		});

		new loadPictures().execute("");
	}

	/**
	 * Title, text and bitmap come from separate lists at the same index, so their entries must
	 * line up; a null bitmap clears the image view.
	 */
	private void showPicture() {
		((ImageView) findViewById(R.id.image)).setImageBitmap(imageDataList.get(currentIndex));
		((TextView) findViewById(R.id.title)).setText(titleList.get(currentIndex));
		((TextView) findViewById(R.id.text)).setText(textList.get(currentIndex));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Any id other than FIRST_PAGE gets the last-page message.
		String message = (id == FIRST_PAGE) ? "가장 첫 페이지입니다." : "가장 마지막 페이지입니다.";
		return new AlertDialog.Builder(this).setTitle("알림").setMessage(message).setPositiveButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
	}

	private class loadPictures extends AsyncTask<String, Void, Void> {
		String errorString = "";
		private ProgressDialog Dialog = new ProgressDialog(PicturePicker.this);

		protected void onPreExecute() {
			Dialog.setMessage("사진 정보 로딩 중...");
			Dialog.show();
		}

		protected Void doInBackground(String... params) {
			String resultString = "";
			try {
				// cat and param are added only when non-empty, and param is URL-encoded as UTF-8;
				// for example num 12, empty cat and param "a b" give ?num=12&param=a+b.
				String url = "http://m.tourinfo.example/app_get_popuplist1.asp?" + "num=" + contentNumberString;
				if (categoryNumberString.length() > 0)
					url += "&cat=" + categoryNumberString;
				if (parameterString.length() > 0)
					url += "&param=" + URLEncoder.encode(parameterString, "UTF-8");

				HttpClient client = new HttpClient();
				GetMethod method = new GetMethod(url);
				// Unlike the other list screens, a non-200 status aborts loading and becomes the
				// error message.
				if (client.executeMethod(method) != 200)
					throw new IOException(method.getStatusLine().toString());

				BufferedReader br = new BufferedReader(new InputStreamReader(method.getResponseBodyAsStream()));
				String line;
				while ((line = br.readLine()) != null)
					resultString += line;
				br.close();

				// 받아온 XML 문자열 파싱
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();

				xpp.setInput(new StringReader(resultString));
				int eventType = xpp.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG) {
						if (xpp.getName().equals("subject")) {
							titleList.add(xpp.nextText());
						} else if (xpp.getName().equals("content")) {
							textList.add(xpp.nextText());
						} else if (xpp.getName().equals("info_num")) {
							infoNumList.add(xpp.nextText());
						} else if (xpp.getName().equals("image")) {
							imageURLList.add(xpp.nextText());
						}
					}
					eventType = xpp.next();
				}

				// 이미지: 마지막 '/' 뒤의 파일 이름만 EUC-KR로 인코딩 (DetailView와 같음)
				for (int i = 0; i < imageURLList.size(); i++) {
					String s = imageURLList.get(i);
					int j = s.lastIndexOf('/') + 1;
					try {
						imageDataList.add(BitmapFactory.decodeStream(new URL(s.substring(0, j) + URLEncoder.encode(s.substring(j), "EUC-KR")).openStream()));
					} catch (IOException e) {
						// A failed download still adds null, so imageDataList stays aligned by
						// index with the other lists.
						imageDataList.add(null);
					}
				}
			} catch (Exception e) {
				errorString = e.toString();
			}
			// A response that parses but holds no subject is treated as an error too.
			if (errorString.length() == 0 && titleList.size() == 0)
				errorString = "사진 정보가 없습니다.";

			return null;
		}

		protected void onPostExecute(Void result) {
			Dialog.dismiss();

			// On error the screen returns RESULT_OK with rtError rather than cancelling, so the
			// caller can show the message.
			if (errorString.length() > 0) {
				Intent intent = new Intent();
				intent.putExtra("rtError", errorString);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				// etInfoNumberValue의 사진부터
				currentIndex = Math.max(0, infoNumList.indexOf(infoNumberString));
				// indexOf gives -1 when the requested info number is absent, and max turns that
				// into the first picture. For example, info numbers 5, 8, 9 with etInfoNumberValue
				// 8 start at index 1.
				showPicture();
			}
		}
	}
}
