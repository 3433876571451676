/*
 * Downloads an audio URL into a temporary cache file on a worker thread and plays it while the
 * file grows. Once enough is on disk, startMediaPlayer posts to the UI-thread handler, which opens
 * a new MediaPlayer on the file so far. When the download ends it is called again, swapping in a
 * player on the full file that seeks to where the old one was. interrupt stops both the download
 * loop and any start still pending on the handler.
 */
package com.dravelor.moongory_danyang;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * mp3 스트리밍: 작업 스레드가 캐시 폴더에 받고, 충분히 받으면 MediaPlayer로 재생을 시작한다.
 * 재생이 시작되면 UI 스레드에서 재생 버튼을 다시 켠다. (textStreamed, streamButton, progressBar는 쓰지 않아 null이어도 됨)
 */
public class StreamingMediaPlayer {

	// 재생을 시작할 만큼의 양 (96kbps로 약 10초)
	private static final int INTIAL_KB_BUFFER = 96 * 10 / 8;

	private final Context context;
	private final Button playButton;
	// 생성한 스레드(UI)에서 재생을 시작
	private final Handler handler = new Handler();

	/**
	 * Replaced on every successful start; the old player is released only after the new one has
	 * taken its position.
	 */
	private MediaPlayer mediaPlayer;
	private File downloadingMediaFile;
	/**
	 * Set before the first start is posted, so the buffer threshold triggers at most one early
	 * start.
	 */
	private boolean started = false;
	/**
	 * Volatile because interrupt runs on a different thread from the download loop and the posted
	 * runnables that read it.
	 */
	private volatile boolean isInterrupted = false;

	/**
	 * Only context and playButton are kept; the other views are accepted and ignored.
	 */
	public StreamingMediaPlayer(Context context, TextView textStreamed, Button playButton, Button streamButton, ProgressBar progressBar) {
		this.context = context;
		this.playButton = playButton;
	}

	// mediaLengthInKb, mediaLengthInSeconds는 진행 표시용이라 쓰지 않음
	public void startStreaming(final String mediaUrl, long mediaLengthInKb, long mediaLengthInSeconds) throws IOException {
		// Each call creates a new temp file in the cache directory and overwrites this field, so
		// the download and later starts use the newest file.
		downloadingMediaFile = File.createTempFile("downloadingMedia", ".dat", context.getCacheDir());
		new Thread(new Runnable() {
			public void run() {
				try {
					downloadAudioIncrement(mediaUrl);
				} catch (IOException e) {
					Log.e(getClass().getName(), "Unable to download media: " + mediaUrl, e);
				}
			}
		}).start();
	}

	private void downloadAudioIncrement(String mediaUrl) throws IOException {
		InputStream stream = new URL(mediaUrl).openStream();
		FileOutputStream out = new FileOutputStream(downloadingMediaFile);
		byte buf[] = new byte[16384];
		int totalBytesRead = 0, numread;
		// Stops at the end of the stream, or as soon as interrupt is seen between reads.
		while (!isInterrupted && (numread = stream.read(buf)) > 0) {
			out.write(buf, 0, numread);
			totalBytesRead += numread;
			// The threshold is 96 * 10 / 8 = 120 KB, counted as totalBytesRead / 1000. With full
			// 16384-byte reads, 7 reads give 114 and 8 give 131, so playback starts after the
			// eighth.
			if (!started && totalBytesRead / 1000 >= INTIAL_KB_BUFFER)
				startMediaPlayer(false);
		}
		out.close();
		stream.close();
		// 다 받았으면 처음부터(짧은 파일) 또는 지금 위치에서 전체 파일로 이어 재생
		if (!isInterrupted)
			startMediaPlayer(true);
	}

	private void startMediaPlayer(final boolean complete) {
		started = true;
		handler.post(new Runnable() {
			public void run() {
				// Checked again on the UI thread because interrupt may arrive after the post.
				if (isInterrupted)
					return;
				try {
					if (mediaPlayer != null && !mediaPlayer.isPlaying())
						return; // 멈춘 상태면 그대로 둠
					// A fresh player is prepared on the file as it is now, while the old one keeps
					// playing until the swap.
					MediaPlayer player = new MediaPlayer();
					player.setDataSource(downloadingMediaFile.getAbsolutePath());
					player.prepare();
					if (mediaPlayer != null) {
						// Seeking to the old position makes the swap continue playback rather than
						// restart it.
						player.seekTo(mediaPlayer.getCurrentPosition());
						mediaPlayer.release();
					}
					player.start();
					mediaPlayer = player;
					// The play button is enabled only after a player has actually started.
					playButton.setEnabled(true);
				} catch (Exception e) {
					Log.e(getClass().getName(), "Error starting media player", e);
				}
			}
		});
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	// 받기를 멈춤
	public void interrupt() {
		// Sets the flag only; a player that is already playing keeps playing.
		isInterrupted = true;
	}
}
