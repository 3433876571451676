/*
 * Shows one travel-talk post read from the server. onCreate takes the post's ref, step, re_level
 * and num from the launching Intent and starts loadTalkInfo. That task fetches an XML reply with
 * HTTP GET on a background thread and parses the title, name, date, count and content into the
 * activity's fields. onPostExecute runs on the UI thread after doInBackground returns, so the
 * fields are complete before the TextViews read them, and any exception text is shown as a toast.
 */
package com.dravelor.moongory_danyang;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class TravelTalkRead extends Activity {
	/**
	 * Request code checked in onActivityResult: a RESULT_OK result with this code shows the
	 * returned rtError extra as a toast.
	 */
	private static final int MEDIA_PLAY = 1;
	
	/**
	 * Filled by the background parse and read in onPostExecute; they start empty so an element
	 * missing from the reply shows as blank text.
	 */
	private String titleString = "";
	private String nameString = "";
	private String dateString = "";
	private String countString = "";
	private String contentString = "";
	/**
	 * Set from Intent extras in onCreate and concatenated into the request query exactly as
	 * received, without URL encoding.
	 */
	private String refString = "";
	private String stepString = "";
	private String reLevelString = "";
	private String contentNumString = "";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travel_talk_read_multi);
		
		/*******************************************************************************************
		 * 뒤로가기 버튼
		 *******************************************************************************************/
		TextView backButton = (TextView)findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				  Vibrator vibe = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
				  vibe.vibrate(50);
				  finish();
			 }
		 });
		  
		Intent intent = getIntent();
		refString = intent.getStringExtra("etRefValue");
		stepString = intent.getStringExtra("etStepValue");
		reLevelString = intent.getStringExtra("etReLevelValue");
		contentNumString = intent.getStringExtra("etContentNumValue");
		
		// The "" argument is ignored; doInBackground reads the fields set just above, so the
		// extras must be read before execute is called.
		new loadTalkInfo().execute("");
	}
	
	public void onActivityResult(int reqCode, int resCode, Intent data) {
	     super.onActivityResult(reqCode, resCode, data);
	     switch (reqCode) {
	      case (MEDIA_PLAY) : {
	       if (resCode == Activity.RESULT_OK) {
	        String rtError = data.getStringExtra("rtError");
	        Toast.makeText(getBaseContext(), rtError, Toast.LENGTH_LONG).show();
	       }
	       break;
	      }
	     }
	     return;
	}


	private class loadTalkInfo extends AsyncTask<String, Void, Void> {
		
		/**
		 * Built with the activity as context when the task object is created, shown in
		 * onPreExecute and dismissed in onPostExecute.
		 */
		private ProgressDialog Dialog = new ProgressDialog(TravelTalkRead.this);
		/**
		 * Holds the text of the latest exception; it stays empty when both the request and the
		 * parse succeed, and onPostExecute toasts it only when it is non-empty.
		 */
		private String errorString = "";
		
		protected void onPreExecute() {
			Dialog.setMessage("여행토크 정보 로딩 중...");
			Dialog.show();
		}
		
		@Override
		protected Void doInBackground(String... params) {
			String moduleUrl = "http://m.tourguide.example/app_get_talk_content.asp?ref=" + refString + "&step=" + stepString + "&re_level=" + reLevelString + "&board_id=talk&board_kind_sub=&num=" + contentNumString;
			String result = "";
			
			HttpClient client = new HttpClient();
			GetMethod method = new GetMethod(moduleUrl);
			
			try {
				// Execute the method.
				int statusCode = client.executeMethod(method);
				// A non-200 status is only logged; the body is still read and handed to the
				// parser.
				if (statusCode != HttpStatus.SC_OK) {
					System.err.println("Method failed: " + method.getStatusLine());
				}
				// Read the response body.
				InputStream rstream = method.getResponseBodyAsStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(rstream));
				String line = "";
				// readLine strips line terminators, so result is every line of the body joined
				// with nothing between them.
				while ((line = br.readLine()) != null) {
					result += line;
				}
				br.close();
			} catch (Exception e) {
				errorString = e.toString();
			} finally {
				// In finally, so the connection is released whether reading finished or threw.
				method.releaseConnection();
			}
			
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();
				// If the request threw, result holds whatever was read before the failure; fields
				// are only assigned for tags the parser actually finds.
				xpp.setInput(new StringReader(result));
				int eventType = xpp.getEventType();
				
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if(eventType == XmlPullParser.START_DOCUMENT) {
						System.out.println("Start document");
					} else if(eventType == XmlPullParser.END_DOCUMENT) {
						System.out.println("End document");
					} else if(eventType == XmlPullParser.START_TAG) {
						// nextText returns the element's text and leaves the parser on its
						// END_TAG, which the next() at the bottom of the loop moves past; a tag
						// that appears twice keeps its later value.
						if( xpp.getName().equals("title") ) {
							titleString = xpp.nextText();
						} else if( xpp.getName().equals("name") ) {
							nameString = xpp.nextText();
						} else if( xpp.getName().equals("date") ) {
							dateString = xpp.nextText();
						} else if( xpp.getName().equals("count") ) {
							countString = xpp.nextText();
						} else if( xpp.getName().equals("content") ) {
							contentString = xpp.nextText();
						}
						
					} else if(eventType == XmlPullParser.END_TAG) {
						System.out.println("End tag "+xpp.getName());
					}
					eventType = xpp.next();
				}
			}
			catch (Exception e) {
				errorString = e.toString();
			}
			return null;
		}
		
		
		@Override
		protected void onPostExecute(Void unused) {
			Dialog.dismiss();
     
			// Runs on the UI thread, so the views can be updated directly here.
			TextView titleText = (TextView)TravelTalkRead.this.findViewById(R.id.title);
			TextView dateText = (TextView)TravelTalkRead.this.findViewById(R.id.date);
			TextView textText = (TextView)TravelTalkRead.this.findViewById(R.id.text);
			
			titleText.setText(titleString);
			// Joins count, date and name with fixed labels and slashes; with count "12" the line
			// starts with the first label followed by 12.
			dateText.setText("조회:" + countString + " / 등록일:" + dateString + " / 글쓴이:" + nameString);
			textText.setText(contentString);
			
			// The error toast is shown in addition to the fields, so any values parsed before the
			// failure are still displayed.
			if( errorString.length() > 0 ) {
				Toast.makeText(getBaseContext(), errorString, Toast.LENGTH_LONG).show();
			}
		}
		
		
	}
	
	
}
