/*
 * Fetches map tiles on background threads and hands each decoded Bitmap to the one callback given
 * at construction. A caller builds a TileLoadDownloadRequest through an instance of this class. It
 * then passes the request to requestToDownload for an HTTP load, or to requestToFileDownload for a
 * load from request.filepath. Both paths end in deliver, which drops null bitmaps, so a failed or
 * undecodable tile produces no callback and no error.
 */
package com.cysanix.Tmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads tiles off the caller's thread: a request's url over HTTP, or its stored file. Each
 * decoded bitmap goes to the callback given by the creator; a failed load is dropped.
 */
public class MapTileDownloader {

	public interface IMapDownloaderCallback {
		/**
		 * Runs on the loading thread. request.type tells a map tile (0) from an overlay tile
		 * (1: traffic, bicycle).
		 */
		void tileDownloaded(TileLoadDownloadRequest request, Bitmap bitmap);
	}

	/**
	 * May be null; deliver then discards every bitmap.
	 */
	private IMapDownloaderCallback callback = null;

	public MapTileDownloader(IMapDownloaderCallback callback) {
		this.callback = callback;
	}

	/**
	 * Non-static inner class, so it must be created from a MapTileDownloader instance, as in
	 * downloader.new TileLoadDownloadRequest(...).
	 */
	public class TileLoadDownloadRequest {
		public File dirWithTiles;
		public String url;
		public File fileToSave;
		public String tileId;
		public ITileSource tileSource;
		public int xTile;
		public int yTile;
		public int zoom;
		public int type;
		/** Set by ResourceManager when the tile is read from its folder. */
		public String filepath = null;

		public TileLoadDownloadRequest(File dirWithTiles, String url, File fileToSave,
				String tileId, ITileSource tileSource, int xTile, int yTile, int zoom, int type) {
			this.dirWithTiles = dirWithTiles;
			this.url = url;
			this.fileToSave = fileToSave;
			this.tileId = tileId;
			this.tileSource = tileSource;
			this.xTile = xTile;
			this.yTile = yTile;
			this.zoom = zoom;
			this.type = type;
		}
	}

	public void requestToDownload(final TileLoadDownloadRequest request) {
		// Each call starts its own thread; nothing here queues or limits concurrent loads.
		new Thread() {
			public void run() {
				InputStream in = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
					// Connect and read each time out after 5000 ms, and the exception is
					// swallowed, so a stalled server just yields no tile.
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					// Any status other than 200 delivers nothing.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						in = conn.getInputStream();
						deliver(request, BitmapFactory.decodeStream(in));
					}
					conn.disconnect();
				} catch (Exception e) {
				} finally {
					MapUtils.closeStream(in);
				}
			}
		}.start();
	}

	/**
	 * request.filepath must be set first; decodeFile returns null for a missing or unreadable
	 * file, and deliver drops that.
	 */
	public void requestToFileDownload(final TileLoadDownloadRequest request) {
		new Thread() {
			public void run() {
				deliver(request, BitmapFactory.decodeFile(request.filepath));
			}
		}.start();
	}

	private void deliver(TileLoadDownloadRequest request, Bitmap bitmap) {
		if (bitmap != null && callback != null)
			callback.tileDownloaded(request, bitmap);
	}
}
