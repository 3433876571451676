/*
 * Hosts a WebView opened on the URL from the etURLValue extra, with JavaScript, geolocation and
 * automatic window opening enabled. CallWebViewClient routes navigation: tel: links go to a
 * dialing Intent, and detail-page URLs load in the view and are caught in onPageStarted, which
 * cuts the page's num from the URL, steps the view back and starts DetailView. Other URLs are
 * handed to an external app when one exists. The WebChromeClient shows JavaScript alerts as a
 * native dialog and asks the user before granting location. A click sound is prepared once in
 * onCreate and played, or replaced by a vibration, on every detail-page jump.
 */
package com.dravelor.moongory_danyang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Browser;
import android.util.Log;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.IOException;

public class WebBrowser extends Activity {
	/**
	 * Holds the num cut from the last intercepted detail URL, which is passed to DetailView.
	 */
	private String contentNumberString = "";
	private boolean playBeep = true;
	private boolean vibrate = true;
	/**
	 * Stays null until initBeepSound prepares it and is set back to null if the raw sound cannot
	 * be loaded, so every play first checks for null.
	 */
	private MediaPlayer mediaPlayer;
	private WebView browser;
	
	/**
	 * Both channels play at one tenth of full volume.
	 */
	private static final float BEEP_VOLUME = 0.10f;
	private static final long VIBRATE_DURATION = 50L;
	/**
	 * After each play, the listener rewinds the player to the start so the next start() replays
	 * the whole click.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new BeepListener();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser_multi);
		// The sound is prepared synchronously here, so it is ready before the first detail page
		// can be intercepted.
		initBeepSound();
		
		/*******************************************************************************************
		 * 뒤로가기 버튼
		 *******************************************************************************************/
		TextView backButton = (TextView)findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				  Vibrator vibe = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
				  vibe.vibrate(VIBRATE_DURATION);
				  finish();
			 }
		 });
		 
		Intent intent = getIntent();
		String urlString = intent.getStringExtra("etURLValue");
		
		
		browser = (WebView)findViewById(R.id.web);
		browser.setWebViewClient(new CallWebViewClient());
		browser.getSettings().setJavaScriptEnabled(true); // Javascript 사용
		
		
		browser.setVerticalScrollbarOverlay(true);

		browser.getSettings().setGeolocationEnabled(true);
		browser.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		browser.getSettings().setGeolocationDatabasePath("/data/data/databases/");
		
		browser.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public boolean onJsAlert(WebView view, String url,String message, final JsResult result)
            {
                // for custom alert dialog
                AlertDialog.Builder b = new AlertDialog.Builder(WebBrowser.this);
				b.setTitle("AlertDialog");
				b.setMessage(message);
				b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						result.confirm();
					}
				});
				b.setCancelable(false);
				b.create().show();
                return true;
            }

		@Override
              public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                    Log.i("TAG", "onGeolocationPermissionsShowPrompt()");
                    // Passing remember as true asks the WebView to keep the decision for this
                    // origin beyond the current page load, so the origin is not prompted again
                    // while the decision is kept.
                    final boolean remember = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(WebBrowser.this);
                    builder.setTitle("위치 정보 알림");
                    builder.setMessage("어플리케이션에서 사용자의 현재 위치 정보를 사용하고자 합니다. 수락하시겠습니까?").setCancelable(true).setPositiveButton("수락합니다.",
                               new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog, int id) {
                                callback.invoke(origin, true, remember);
                               }
                        }).setNegativeButton("수락하지 않습니다.",
                               new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog, int id) {
                                callback.invoke(origin, false, remember);
                               }
                        });
                    AlertDialog alert = builder.create();
                    alert.show();
             }
        });

		browser.loadUrl(urlString);
	}
	
	private void initBeepSound() {
		// The guard makes repeated calls do nothing once a player exists.
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);
			
			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.click);
			try {
				// The start offset and length select the sound's bytes inside the packaged file
				// that the descriptor refers to.
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// When loading fails, the player is dropped, so beeps stay off while the vibrate
				// path still works.
				mediaPlayer = null;
			}
		}
	}
	
	private void playBeepSoundAndVibrate() {
		AudioManager nowAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		int nowVolum = nowAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int nowRingtone = nowAudioManager.getStreamVolume(AudioManager.STREAM_RING);
		// Vibrate instead of beeping when the music or ring volume is muted
		if(nowRingtone == 0 || nowVolum == 0) {
			// For example, ring volume 0 with music volume 5 vibrates; the beep plays only when
			// both volumes are above 0.
			if (vibrate) {
				Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(VIBRATE_DURATION);
			}
		} else {
			if (playBeep && mediaPlayer != null) {
				mediaPlayer.start();
			}
		}
	}
	
	
	
	private class CallWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true means the app has handled the URL and the WebView does not load it;
			// false lets the WebView load it.
			boolean checkOverride = true;
			
			if (url.startsWith("tel:")) {
				Intent call_phone = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try
				{
					startActivity(call_phone);
				}
				catch (ActivityNotFoundException ex)
				{
					// No app dials; the link does nothing
				}
				// This is true even when no app can dial, so the WebView never tries to load a
				// tel: URL itself.
				checkOverride = true;
			} else if (url.matches(".*detail_view_mobileweb.*")) {
				// The view loads a detail page, so onPageStarted opens DetailView for it
				checkOverride = false;
			} else {
				checkOverride = false;
				Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(url));
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
				try
				{
					startActivity(intent);
					// This is set only after startActivity returns; an ActivityNotFoundException
					// leaves false, so the WebView loads the URL itself.
					checkOverride = true;
				}
				catch (ActivityNotFoundException ex)
				{
					// No app handles the URL; let the WebView load it
				}
			}
			
			return checkOverride;
		}
		
		public void onLoadResource(WebView arg0, String arg1) {
			super.onLoadResource(arg0, arg1);
		}
		
		public void onPageFinished(WebView arg0, String url) {
			super.onPageFinished(arg0, url);
		}
		
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			
			// In these patterns '.' matches any character, yet the _sc and _qrmarket URLs fail
			// this first test because "asp" must follow directly after one character, so each
			// branch catches one kind of page.
			if( url.matches(".*detail_view_mobileweb.asp.*") == true ) {
				playBeepSoundAndVibrate();
				
				// Removes the fixed prefix: that exact prefix followed by 123 yields "123", while
				// a URL that does not start with this prefix passes through unchanged.
				contentNumberString = url.replace("http://m.tourguide.example/detail_view_mobileweb.asp?num=", "");
				// The local variable refers to the same view as the browser field and hides it
				// within this block.
				WebView browser = (WebView)findViewById(R.id.web);
				// Steps the WebView back off the detail page, so it stays on the page the link
				// came from while DetailView shows the item.
				browser.goBack();
				
				Intent i = new Intent(WebBrowser.this, DetailView.class);
				// DetailView receives content type "1", the num cut from the URL, and empty
				// category and info numbers.
				i.putExtra("etContentTypeValue", "1");
				i.putExtra("etContentNumberValue", contentNumberString);
				i.putExtra("etCategoryNumberValue", "");
				i.putExtra("etInfoNumberValue", "");
				startActivity(i);
				
			} else if( url.matches(".*detail_view_mobileweb_sc.asp.*") == true ) {
				playBeepSoundAndVibrate();
				
				// The prefix includes the topCate=jecheon parameter, so only URLs starting with
				// that exact text are reduced to the num value.
				contentNumberString = url.replace("http://m.tourguide.example/detail_view_mobileweb_sc.asp?topCate=jecheon&num=", "");
				WebView browser = (WebView)findViewById(R.id.web);
				browser.goBack();
				
				Intent i = new Intent(WebBrowser.this, DetailView.class);
				i.putExtra("etContentTypeValue", "1");
				i.putExtra("etContentNumberValue", contentNumberString);
				i.putExtra("etCategoryNumberValue", "");
				i.putExtra("etInfoNumberValue", "");
				startActivity(i);
			} else if( url.matches(".*detail_view_mobileweb_qrmarket.asp.*") == true ) {
				playBeepSoundAndVibrate();
				
				// Cuts the prefix in the same way as the other two branches before starting
				// DetailView with the same extras.
				contentNumberString = url.replace("http://m.tourguide.example/detail_view_mobileweb_qrmarket.asp?num=", "");
				WebView browser = (WebView)findViewById(R.id.web);
				browser.goBack();
				
				Intent i = new Intent(WebBrowser.this, DetailView.class);
				i.putExtra("etContentTypeValue", "1");
				i.putExtra("etContentNumberValue", contentNumberString);
				i.putExtra("etCategoryNumberValue", "");
				i.putExtra("etInfoNumberValue", "");
				startActivity(i);
			}
			
			// Runs for every URL, including intercepted ones, after the detail handling above.
			super.onPageStarted(view, url, favicon);
		}
	}
	
	
	/**
	 * Static, so the listener holds no reference to the activity.
	 */
	private static class BeepListener implements MediaPlayer.OnCompletionListener {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	}
	
}
