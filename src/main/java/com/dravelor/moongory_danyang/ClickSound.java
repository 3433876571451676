/*
 * Prepares one short click from a raw resource at construction and replays it on each play call.
 * onCompletion rewinds the player so the same MediaPlayer can start again. Whether play sounds or
 * vibrates is decided on every call from the current music and ring volumes.
 */
package com.dravelor.moongory_danyang;

import java.io.IOException;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

/**
 * 터치 효과음: SearchList, PicturePicker, MediaList가 함께 쓴다.
 * 음량이 꺼져 있으면 소리 대신 진동.
 */
class ClickSound implements MediaPlayer.OnCompletionListener {

	private static final float BEEP_VOLUME = 0.10f;
	private static final long VIBRATE_DURATION = 50L;

	private final Activity activity;
	private MediaPlayer mediaPlayer;

	ClickSound(Activity activity) {
		this.activity = activity;
		// While the activity is in front, the volume keys adjust the music stream the click plays
		// on.
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnCompletionListener(this);

		AssetFileDescriptor file = activity.getResources().openRawResourceFd(R.raw.click);
		try {
			mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
			// The player keeps its own reference after setDataSource, so the descriptor may be
			// closed here.
			file.close();
			mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
			mediaPlayer.prepare();
		} catch (IOException e) {
			// With no player, play makes no sound when volume is on, but it still vibrates when
			// muted.
			mediaPlayer = null;
		}
	}

	void play() {
		AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		// Both streams must be non-zero for a click; for example ring volume 0 with music at 5
		// vibrates for 50 ms instead.
		if (ringVolume != 0 && volume != 0) {
			if (mediaPlayer != null) {
				mediaPlayer.start();
			}
		} else {
			Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	public void onCompletion(MediaPlayer mediaPlayer) {
		mediaPlayer.seekTo(0);
	}
}
