/*
 * Loads a comma-separated asset of map places into Location objects and gives that same list to
 * the map view, whose tap handling calls back into moveContent. moveContent returns the tapped
 * place's content number to the calling activity and closes the screen. The close button and the
 * back key close it without a result. A short click sound is prepared in onCreate and released in
 * onDestroy.
 */
package com.dravelor.moongory_danyang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class JecheonMap extends Activity {
	/**
	 * Filled by registerLocData before onCreate passes it to the view, which keeps this same list
	 * reference.
	 */
	ArrayList<Location> loc = new ArrayList<Location>();
	
	/*assets 폴더의 파일을 읽어 문자열로 반환*/
	String readAsset(Context context, String filename) {
	    String result = null;
	    AssetManager am = context.getResources().getAssets();
	    InputStream is = null;
	    try {
	        is = am.open(filename);
	        // The whole asset is read in one read of available() bytes; the result stays null when
	        // the asset is empty or opening or reading throws.
	        int size = is.available();
	        if (size > 0) {
	            byte[] data = new byte[size];
	            is.read(data);
	            // Decodes with the platform default charset.
	            result = new String(data);
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	        if (is != null)
	            try { is.close(); } catch (Exception e) { }
	    }
	    return result;
	}
	
	void registerLocData(String data) {
		// Rows must end in CRLF; lines separated by a bare LF stay in one row.
		String [] rows = data.split("\r\n");
		for( int i = 0; i < rows.length; i++) {
			if( rows[i].length() == 0 ) continue;
			// Columns are 1 name, 2 content number, 3 to 6 map rect, and 7 to 10 index rect;
			// column 0 is ignored. split drops trailing empty fields, so a row reaches the length
			// check only if some field from index 10 on is non-empty. Example:
			// "0,Lake,12,100,200,140,230,10,20,30,40" gives map rect (100,200,140,230) and index
			// rect (10,20,30,40).
			String [] fields = rows[i].split(",");
			if( fields.length > 10 && fields[3].length() > 0 && fields[4].length() > 0 && fields[5].length() > 0 && fields[6].length() > 0) {
				try {
					// Rect takes left, top, right, bottom in that order.
					Rect mapRect = new Rect(Integer.parseInt(fields[3]), Integer.parseInt(fields[4]), Integer.parseInt(fields[5]), Integer.parseInt(fields[6]));
					Rect indexRect = null;
					if( fields[7].length() > 0 && fields[8].length() > 0 && fields[9].length() > 0 && fields[10].length() > 0)
						indexRect = new Rect(Integer.parseInt(fields[7]), Integer.parseInt(fields[8]), Integer.parseInt(fields[9]), Integer.parseInt(fields[10]));
					else
						indexRect = new Rect();
					loc.add(new Location(fields[1], fields[2].trim(), mapRect, indexRect));
				} catch(Exception e) {
					Log.e("registerLocData", e.toString());
				}
			}
		}
		Log.i("rows.length", Integer.toString(rows.length));
		Log.i("ArrayList.loc.size", Integer.toString(loc.size()));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jecheon_map);
		
		/*프로세스 시작시, 해당프로세스에 필요한 변수 등을 초기화하는 영영*/
		String data = readAsset(this, "jecheonmap.txt");
		// The list must be filled before setLoc hands it to the view.
		registerLocData(data);
		JecheonMapView mapView = (JecheonMapView) this.findViewById(R.id.map);
		mapView.setLoc(loc);
		
		initBeepSound();
		
		/*닫기버튼을 누르면 진동을 발생하고 메인 화면으로 화면전환*/
		ImageView backButton = (ImageView) findViewById(R.id.close_button);
		backButton.setOnClickListener(new ImageView.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Vibrates for 50 ms and finishes without setting a result.
				Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vib.vibrate(VIBRATE_DURATION);
				finish();
			}
		});
	}
	
	/**
	 * Reached from MovingUnit when a tap lands on a place's map rect; the caller receives
	 * RESULT_OK with the number under "rtContentNumValue".
	 */
	public void moveContent(String contentNum) {
		Intent i = new Intent();
		i.putExtra("rtContentNumValue", contentNum);
		setResult(RESULT_OK, i);
		finish();
	}
	
	/*안드로이드 기기 자체 내의 back키를 누르면 메인 화면으로 화면전환*/
	@Override
	public void onBackPressed() {
		// No result is set, so the caller sees the default RESULT_CANCELED.
		finish();
	}
	
	/* The beep's player goes with the screen. */
	@Override
	protected void onDestroy() {
		// Nulling lets initBeepSound build a fresh player if it runs again.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}
	
	private MediaPlayer mediaPlayer;
 	/**
 	 * Neither flag is reassigned anywhere here, so both stay true.
 	 */
 	private boolean playBeep = true;
	private boolean vibrate = true;

	/**
	 * Per-channel volume on MediaPlayer's 0 to 1 scale.
	 */
	private static final float BEEP_VOLUME = 0.10f;
	private static final long VIBRATE_DURATION = 50L;
	private final MediaPlayer.OnCompletionListener beepListener = new BeepListener();
    private void initBeepSound() {
        // Builds the player only once, while none exists.
        if (playBeep && mediaPlayer == null) {
          // Play on the music stream.
          setVolumeControlStream(AudioManager.STREAM_MUSIC);
          mediaPlayer = new MediaPlayer();
          mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
          mediaPlayer.setOnCompletionListener(beepListener);
          
          AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.click);
          try {
            mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            // The descriptor can be closed once setDataSource has taken it.
            file.close();
            mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
            mediaPlayer.prepare();
          } catch (IOException e) {
            // On failure the player is dropped, so playBeepSoundAndVibrate skips the sound.
            try { file.close(); } catch (IOException e2) { }
            mediaPlayer.release();
            mediaPlayer = null;
          }
        }
      }
	private void playBeepSoundAndVibrate() {
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
      
        int gb_vol = audioService.getStreamVolume(AudioManager.STREAM_MUSIC);
        int ring_vol = audioService.getStreamVolume(AudioManager.STREAM_RING);
        
        // If either the music or the ring volume is zero, it vibrates instead of playing the
        // click.
        if( ring_vol == 0 || gb_vol == 0) {
        	if (vibrate) {
	          Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
	          vib.vibrate(VIBRATE_DURATION);
        	}
        }
        else if (playBeep && mediaPlayer != null) {
          mediaPlayer.start();
        }
    }
	private static class BeepListener implements MediaPlayer.OnCompletionListener {
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds so the next start plays the click from the beginning.
			mediaPlayer.seekTo(0);
		}
	}
}
