package com.dravelor.moongory_danyang;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * Detail screen for one place. The title, phone, text, photo path and mp3 path come from intent
 * extras.
 */
public class MapDetail extends Activity {
  private String titleString = "";
  private String phoneString = "";
  private String contentString = "";
  private String photoURLString = "";
  private String mp3String = "";
  private Button mp3Button;
 
  private boolean isPlaying = false;
	
  /*프로세스 시작시, 해당프로세스에 필요한 변수 등을 초기화하는 영영*/
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.map_detail);
    
    Intent i = getIntent();
	  titleString = i.getStringExtra("etTitleValue");
	  phoneString = i.getStringExtra("etPhoneValue");
	  contentString = i.getStringExtra("etContentValue");
	  photoURLString = i.getStringExtra("etPhotoURLValue");
	  mp3String = i.getStringExtra("etMP3Value");
	  
	  TextView tv = null;
    tv = (TextView) findViewById(R.id.title);
    tv.setText(titleString);
    
    tv = (TextView) findViewById(R.id.phone);
    tv.setText(phoneString);
    
    tv = (TextView) findViewById(R.id.content);
    tv.setText(contentString);
    
    mp3Button = (Button) findViewById(R.id.mp3_button);
    // An empty mp3 path hides the button. Otherwise each press toggles between starting the stream
    // and pausing it.
    if( mp3String.length() > 0 ) {
	    mp3Button.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					if( !isPlaying ) {
						isPlaying = true;
						String fileName = mp3String;
				  	String directory = mp3String;
				  	// Splits the path at its last '/'. directory keeps the part up to and including the
				  	// slash and fileName keeps the file name. Only the file name is URL-encoded in
				  	// EUC-KR, so the slashes stay as they are. Example: "/a/b c.mp3" gives "/a/" +
				  	// "b+c.mp3".
				  	for( int i = fileName.length() - 1; i > -1; i-- ) {
				  		if( fileName.charAt(i) == '/' ) {
				  			directory = directory.substring(0, i+1);
				  			fileName = fileName.substring(i+1, fileName.length());
				  			break;
				  		}
				  	}
				  	String encodedFileName = "";
				  	try {
				  		// If the encoding is refused, encodedFileName stays empty and only the directory
				  		// part is requested.
				  		encodedFileName = URLEncoder.encode(fileName, "EUC-KR");
						} catch (UnsupportedEncodingException e) {
						}
				  	startStreamingAudio("http://www.media-host.example" + directory + encodedFileName);
					}
					else {
						audioStreamer.getMediaPlayer().pause();
						isPlaying = false;
					}
				}
			});
    }
    else {
    	mp3Button.setVisibility(View.GONE);
    }

    if( photoURLString.length() > 0 ) {
    	String fileName, directory;
    	fileName = photoURLString;
    	directory = photoURLString;
    	for( int j = fileName.length() - 1; j > -1; j-- ) {
    		if( fileName.charAt(j) == '/' ) {
    			directory = directory.substring(0, j+1);
    			fileName = fileName.substring(j+1, fileName.length());
    			break;
    		}
    	}
    	String encodedFileName = "";
    	try {
    		encodedFileName = URLEncoder.encode(fileName, "EUC-KR");
			} catch (UnsupportedEncodingException e) {
			}
    	// In the directory part, characters that a URI doesn't allow in a path, such as a space or
    	// a bracket, and a "%" that starts no escape, are percent-encoded; its slashes, escapes and
    	// other URI characters stay as they are.
    	downloadingFile(Uri.encode(directory.replaceAll("%(?![0-9A-Fa-f]{2})", "%25"), ":/?#@$&+,;=%")+encodedFileName);
    }
  }
  
  //음원을 스트리밍하는 함수
  private StreamingMediaPlayer audioStreamer;
  /**
   * Interrupts any earlier streamer before it creates a new one. The button stays disabled until
   * the streamer re-enables it.
   */
  private void startStreamingAudio(String url) {
    try {
      if (audioStreamer != null) {
        audioStreamer.interrupt();
      }
      audioStreamer = new StreamingMediaPlayer(this, null, mp3Button, null, null);
      audioStreamer.startStreaming(url, 5208, 216);
      mp3Button.setEnabled(false);
    } catch (IOException e) {
      Log.e(getClass().getName(), "Error starting to stream audio.", e);
    }
  }
  
  /**
   * Fetches the photo and shows it before returning. Any failure is shown as a Toast. The client
   * is closed in every case.
   */
  void downloadingFile(String url) {
  	AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
  	HttpGet getRequest = null;
  	try {
  		getRequest = new HttpGet(url);
  	} catch(Exception e) {
  		Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();
		}
  	try {
  		HttpResponse response = client.execute(getRequest);
  		response.getStatusLine().getStatusCode();
  		final HttpEntity entity = response.getEntity();
  		if (entity != null) {
  			InputStream inputStream = null;
   			try {
   				inputStream = entity.getContent();
   				final Bitmap tempBitmap;
   				final BitmapFactory.Options options = new BitmapFactory.Options();
   				// A sample size of 1 decodes at full resolution.
   				options.inSampleSize = 1;
   				tempBitmap = BitmapFactory.decodeStream(new FlushedInputStream(
   						inputStream), null, options);
   				
   				ImageView imageView = (ImageView) findViewById(R.id.photo);

					imageView.setImageBitmap(tempBitmap);
   				
   			} finally {
   				if (inputStream != null) {
   					inputStream.close();
   				}
   				
   				// Lets the client release the connection after the body is read.
   				entity.consumeContent();
   			}
   		}
  	} catch(Exception e) {
  		Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();
  		if (getRequest != null)
  			getRequest.abort();
		} finally {
			if( client != null )
				client.close();
		}

  }
  
  /**
   * skip() continues until n bytes are skipped or EOF is reached. When the wrapped stream skips 0,
   * it reads one byte to make progress, so the result is below n only at EOF.
   */
  class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					int b = read();
					if (b < 0) {
						break; // we reached EOF
					} else {
						bytesSkipped = 1; // we read one byte
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}
  
  /*화면터치시 발생하는 이벤트를 담당하는 영영*/
  @Override
  public boolean onTouchEvent(MotionEvent event) {
  	final float x = event.getX(), y = event.getY();
  	switch (event.getAction()) {
  	case MotionEvent.ACTION_DOWN:
  	{
			// The close area is x 0–110, y 40–108 in raw view pixels. A press there vibrates,
			// pauses any playing stream and closes the screen.
			if( x>=0 && y>= 40 && x<= 110 && y <= 108 ) {								//닫기버튼 위치정보를 받으면 상세화면 종료
				Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vib.vibrate(VIBRATE_DURATION);
				if( isPlaying ) {
					audioStreamer.getMediaPlayer().pause();
				}
				finish();
			}
			break;
  	}
  	case MotionEvent.ACTION_MOVE:
  	{
  		break;
  	}
  	case MotionEvent.ACTION_UP:
  	{
  		break;
  	}
  	}
  	return super.onTouchEvent(event);
  }
  
  /*안드로이드 기기 자체 내의 back키를 누르면 메인 화면으로 화면전환*/
  @Override
  public void onBackPressed() {
  	// Pauses the stream so audio stops when the screen closes.
  	if( isPlaying ) {
  		audioStreamer.getMediaPlayer().pause();
  	}
  	finish();
  }
  
  private static final long VIBRATE_DURATION = 50L;
}
