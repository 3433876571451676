/*
 * Posts a new travel-talk entry. The send button requires non-empty name, password and content,
 * copies them into fields along with a title cut from the content, and starts saveTalkInfo. That
 * task URL-encodes each field, POSTs them as a form body, and counts the post as saved only if the
 * reply contains a talk_write element. On success onPostExecute sets RESULT_OK with a marker Uri
 * and finishes; otherwise it toasts the error text and the form stays open.
 */
package com.dravelor.moongory_danyang;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class TravelTalkWrite extends Activity {
	/**
	 * Request code checked in onActivityResult, where a RESULT_OK result carrying it is toasted
	 * with its rtError extra.
	 */
	private static final int MEDIA_PLAY = 1;
	
	private String titleString = "";
	private String nameString = "";
	private String passwordString = "";
	private String contentString = "";
	/**
	 * Taken from the launching Intent and sent as the num form field without URL encoding.
	 */
	private String contentNumString = "";
	
	/**
	 * Set on the background thread when the reply contains talk_write, and read after that in
	 * doInBackground's final check and in onPostExecute.
	 */
	private boolean sendComplete = false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travel_talk_write_multi);
		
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
		contentNumString = intent.getStringExtra("etContentNumValue");
		
		Button okButton = (Button)findViewById(R.id.send);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				EditText nameText = (EditText)findViewById(R.id.name);
				EditText passwordText = (EditText)findViewById(R.id.password);
				EditText contentText = (EditText)findViewById(R.id.text);
				
				// If any field is empty, the click does nothing and shows no message; text made
				// only of spaces still counts as non-empty.
				if( nameText.getText().toString().length() > 0 && passwordText.getText().toString().length() > 0 && contentText.getText().toString().length() > 0 ) {
					// The title is the first 10 characters of the content
					titleString = contentText.getText().toString();
					// For example, content "Hello travel world" (18 chars) gives the title "Hello
					// trav"; content of 10 chars or fewer is used whole.
					if( titleString.length() > 10 ) {
						titleString = titleString.substring(0, 10);
					}
					nameString = nameText.getText().toString();
					passwordString = passwordText.getText().toString();
					contentString = contentText.getText().toString();
					
					// The fields are assigned before execute because doInBackground reads them on
					// its own thread.
					new saveTalkInfo().execute("");
				}
			
			}
			
		});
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
	
	private class saveTalkInfo extends AsyncTask<String, Void, Void> {
		
		/**
		 * Created with the activity as context, shown in onPreExecute and dismissed in
		 * onPostExecute.
		 */
		private ProgressDialog Dialog = new ProgressDialog(TravelTalkWrite.this);
		/**
		 * Non-empty means failure: onPostExecute toasts this text instead of finishing.
		 */
		private String errorString = "";
		
		protected void onPreExecute() {
			Dialog.setMessage("여행토크 정보  등록 중...");
			Dialog.show();
		}
		
		@Override
		protected Void doInBackground(String... params) {
			String nameURLString = "";
			String titleURLString = "";
			String contentURLString = "";
			String passwordURLString = "";
			try {
				// Each field is encoded in its own try, so a failure leaves only that field empty.
				// Encoding turns a space into '+' and '&' into %26, so a '&' typed in the content
				// cannot split the form body into an extra field.
				nameURLString = URLEncoder.encode(nameString, "UTF-8");
			}
			catch (UnsupportedEncodingException e) {
				errorString = e.toString();
			}
			
			try {
				titleURLString = URLEncoder.encode(titleString, "UTF-8");
			}
			catch (UnsupportedEncodingException e) {
				errorString = e.toString();
			}
			
			try {
				contentURLString = URLEncoder.encode(contentString, "UTF-8");
			}
			catch (UnsupportedEncodingException e) {
				errorString = e.toString();
			}
			
			try {
				passwordURLString = URLEncoder.encode(passwordString, "UTF-8");
			}
			catch (UnsupportedEncodingException e) {
				errorString = e.toString();
			}
			
			// The fields go in the POST body, so the password stays out of the URL
			String moduleUrl = "http://m.tourguide.example/app_set_talk_write_ok.asp";
			// Fields are joined as name=value pairs with '&'; board_id is fixed and num is sent as
			// received.
			String moduleBody = "num=" + contentNumString + "&board_id=talk&name=" + nameURLString + "&title=" + titleURLString + "&content=" + contentURLString + "&password=" + passwordURLString;
			
			String result = "";
			
			HttpClient client = new HttpClient();
			PostMethod method = new PostMethod(moduleUrl);
			
			try {
				// The form content type makes the server read the body as fields; the UTF-8
				// charset matches the encoding used above.
				method.setRequestEntity(new StringRequestEntity(moduleBody, "application/x-www-form-urlencoded", "UTF-8"));
				// Execute the method.
				int statusCode = client.executeMethod(method);
				// A non-200 status is only logged; whether the post was saved is decided by the
				// talk_write check below.
				if (statusCode != HttpStatus.SC_OK) {
					System.err.println("Method failed: " + method.getStatusLine());
				}
				// Read the response body.
				InputStream rstream = method.getResponseBodyAsStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(rstream));
				String line = "";
				while ((line = br.readLine()) != null) {
					result += line;
				}
				br.close();
			} catch (Exception e) {
				errorString = e.toString();
			} finally {
				method.releaseConnection();
			}
			
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();
				xpp.setInput(new StringReader(result));
				int eventType = xpp.getEventType();
				
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if(eventType == XmlPullParser.START_DOCUMENT) {
						System.out.println("Start document");
					} else if(eventType == XmlPullParser.END_DOCUMENT) {
						System.out.println("End document");
					} else if(eventType == XmlPullParser.START_TAG) {
						// Only the element's presence matters; its text is never read.
						if( xpp.getName().equals("talk_write") ) {
							sendComplete = true;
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
			// A reply without talk_write, such as an empty one or an error page, saved nothing.
			if (!sendComplete && errorString.length() == 0) {
				// Reached only when no exception text was stored, so a real failure message is not
				// replaced by this generic one.
				errorString = "글이 등록되지 않았습니다.";
			}
			return null;
		}
		
		
		@Override
		protected void onPostExecute(Void unused) {
			Dialog.dismiss();
     
			// The check at the end of doInBackground stores a message whenever talk_write was
			// missing, so reaching the else branch means the post was saved.
			if( errorString.length() > 0 ) {
				Toast.makeText(getBaseContext(), errorString, Toast.LENGTH_LONG).show();
			} else if( sendComplete == true ) {
				// Report the successful write back to the calling activity
				Uri uriData = Uri.parse("content://travel_talk/write");
				Intent intent = new Intent(null, uriData);
				// setResult is called before finish so that the RESULT_OK code and Intent are what
				// the caller receives.
				TravelTalkWrite.this.setResult(RESULT_OK, intent);
				
				// activity finish();
				TravelTalkWrite.this.finish();
				
			}
			
		}
		
		
	}
	
	
	
}
