/*
 * Keeps map tiles in memory and on disk and hands fetch requests to a MapTileDownloader. Base,
 * bicycle road and bicycle facility tiles each sit in a kilobyte-bounded LruCache, while traffic
 * tiles sit in an insertion-ordered map with a count limit and a five-minute expiry. Tile files
 * are PNGs in an HD or SD folder chosen by TMapView.TileType, and nameInFS lists the names on disk
 * so a lookup can prefer a file load over the network. The constructor fixes the folder paths,
 * sizes the caches and deletes files last modified on an earlier day.
 */
package com.cysanix.Tmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Internal class that manages resources
 */
public class ResourceManager {

	public String PackageName = "";
	/**
	 * Built while PackageName is still empty; the constructor rebuilds both paths from the real
	 * package name.
	 */
	public String TILES_PATH_HD = "/data/data/" + PackageName + "/skptiles_hd";
	public String TILES_PATH_SD = "/data/data/" + PackageName + "/skptiles_sd";
	/**
	 * The Request methods append a layer folder, zoom, x and y to these to form a PNG tile URL.
	 */
	private final  String Traffic_URL = "http://203.0.113.10/tmap/rtti/1.0.0/";
	private final  String Bicycle_URL_REAL = "http://203.0.113.10/tmap/tilecache.cgi/1.0.0/"; 
	
	/** base size of the traffic tile cache */
	public int MaxTileNum = 4;
	/**
	 * Together with MaxTileNum this gives the traffic limit of 4 + 2 = 6 used in
	 * setTafficFromCache.
	 */
	public int AddTileNum = 2;
	
	/**
	 * Requests are built as its inner class, so it must be set before any cache miss or Request
	 * call.
	 */
	public MapTileDownloader downloader = null;
	protected StringBuilder builder = new StringBuilder(40);

	private LruCache<String, Bitmap> cacheOfImages = null;
	/**
	 * Insertion order lets setTafficFromCache treat the first keys as the oldest.
	 */
	protected Map<String, Traffice> cacheOfTrafficImages = new LinkedHashMap<String, Traffice>();
	private LruCache<String, Bitmap> cacheOfBicycleImages = null;
	private LruCache<String, Bitmap> cacheOfBicyclefacilityImage = null;
	
	/**
	 * Names of tile files recorded on disk; getRequestedImageTile checks it before the network,
	 * and insertImage prunes and appends to it under a lock on the list itself.
	 */
	protected ArrayList<String> nameInFS = new ArrayList<String>();

	/**
	 * Type 2 lists the HD folder and any other value lists the SD folder; a missing folder is
	 * created and leaves the list empty. No file is deleted by age here.
	 */
	public void ResetnameInFS(int Type) {
		nameInFS.clear();
		if (Type == 2) {
			File parent = new File(TILES_PATH_HD);
			if (!parent.isDirectory()) {
				parent.mkdirs();
			} else {
				if (parent.listFiles().length > 0) {
					for (final File file : parent.listFiles()) {
						nameInFS.add(file.getName());
					}
				}
			}
		} else {
			File parent_sd = new File(TILES_PATH_SD);
			if (!parent_sd.isDirectory()) {
				parent_sd.mkdirs();
			} else {
				if (parent_sd.listFiles().length > 0) {
					for (final File file : parent_sd.listFiles()) {
						nameInFS.add(file.getName());
					}
				}
			}
		}
	}

	/**
	 * The paths must be rebuilt from packagename before the folders are scanned below.
	 */
	public ResourceManager(Context ctx, String packagename,MapTileDownloader downloader) {
		super();
		this.downloader = downloader;

		PackageName = packagename;
		
		TILES_PATH_SD = "/data/data/" + PackageName + "/skptiles_sd";
		TILES_PATH_HD = "/data/data/" + PackageName + "/skptiles_hd";

		final WindowManager mWinMgr = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		// When both display sides are under 1500 px, each cache gets 12 MB (12 * 1024 KB);
		// otherwise each gets 25 MB.
		if (mWinMgr.getDefaultDisplay().getWidth() < 1500 && mWinMgr.getDefaultDisplay().getHeight() < 1500) {
			cacheOfImages = new LruCache<String, Bitmap>(12 * 1024) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// Cost is in whole kilobytes: a 256x256 ARGB_8888 bitmap has 1024 row bytes,
					// so 1024 * 256 = 262144 bytes = 256 KB, and 48 such bitmaps fit in 12 MB.
					int byteCount = bitmap.getRowBytes() * bitmap.getHeight();
					return byteCount / 1024;
				}
			};
			cacheOfBicycleImages = new LruCache<String, Bitmap>(12 * 1024) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					int byteCount = bitmap.getRowBytes() * bitmap.getHeight();
					return byteCount / 1024;
				}
			};
			cacheOfBicyclefacilityImage = new LruCache<String, Bitmap>(12 * 1024) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					int byteCount = bitmap.getRowBytes() * bitmap.getHeight();
					return byteCount / 1024;
				}
			};
		} else {
			cacheOfImages = new LruCache<String, Bitmap>(25 * 1024) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					int byteCount = bitmap.getRowBytes() * bitmap.getHeight();
					return byteCount / 1024;
				}
			};
			cacheOfBicycleImages = new LruCache<String, Bitmap>(25 * 1024) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					int byteCount = bitmap.getRowBytes() * bitmap.getHeight();
					return byteCount / 1024;
				}
			};
			cacheOfBicyclefacilityImage = new LruCache<String, Bitmap>(25 * 1024) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					int byteCount = bitmap.getRowBytes() * bitmap.getHeight();
					return byteCount / 1024;
				}
			};
		}
		// Each file's last-modified day and today are compared as yyyyMMdd integers: older files
		// are deleted and the rest are recorded in nameInFS.
		File parent = new File(TILES_PATH_HD);
		if (!parent.isDirectory()) {
			parent.mkdirs();
		} else {
			if (parent.listFiles().length > 0) {
				for (final File file : parent.listFiles()) {
					final Date lastModified = new Date(file.lastModified());
					final SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyyMMdd");
					final String lastdate = formatter.format(lastModified);
					final String nowdate = formatter.format(new Date());
					// A file from yesterday gives a smaller number and is deleted; a file written
					// earlier today gives an equal number and is kept.
					if (Integer.parseInt(nowdate) > Integer.parseInt(lastdate)) {
						file.delete();
					} else {
						nameInFS.add(file.getName());
					}
				}
			}
		}

		// Same day test, but survivors are not recorded, so nameInFS names only HD files until
		// ResetnameInFS runs.
		File parent_sd = new File(TILES_PATH_SD);
		if (!parent_sd.isDirectory()) {
			parent_sd.mkdirs();
		} else {
			if (parent_sd.listFiles().length > 0) {
				for (final File file : parent_sd.listFiles()) {
					final Date lastModified = new Date(file.lastModified());
					final SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyyMMdd");
					final String lastdate = formatter.format(lastModified);
					final String nowdate = formatter.format(new Date());
					if (Integer.parseInt(nowdate) > Integer.parseInt(lastdate)) {
						file.delete();
					}
				}
			}
		}
	}

	/**
	 * Zoom 15, x 100, y 200 with a null map gives 15_100_200.jpg. Synchronized because the shared
	 * builder is reset on each call.
	 */
	public synchronized String calculateTileId(ITileSource map, int x, int y,
			int zoom) {
		builder.setLength(0);
		builder.append(zoom).append('_').append(x).append('_').append(y)
				.append(map == null ? ".jpg" : map.getTileFormat());

		return builder.toString();
	}

	public Bitmap getTileImageForMapAsync(String file, ITileSource map, int x,
			int y, int zoom, boolean loadFromInternetIfNeeded) {
		return getTileImageForMap(file, map, x, y, zoom,
				loadFromInternetIfNeeded, false, true);
	}

	protected Bitmap getTileImageForMap(String file, ITileSource map, int x,
			int y, int zoom, boolean loadFromInternetIfNeeded, boolean sync,
			boolean loadFromFs) {
		return getTileImageForMap(file, map, x, y, zoom, loadFromInternetIfNeeded, sync, loadFromFs, false);
	}

	/**
	 * Returns only what cacheOfImages holds. On a miss, map supplies a URL when
	 * loadFromInternetIfNeeded is set, so map must be non-null then. With sync set, the request
	 * goes to getRequestedImageTile, which only queues loading, so a miss returns null.
	 */
	protected synchronized Bitmap getTileImageForMap(String tileId, ITileSource map,
			int x, int y, int zoom, boolean loadFromInternetIfNeeded,
			boolean sync, boolean loadFromFs, boolean deleteBefore) {
		
		if (tileId == null) {
			tileId = calculateTileId(map, x, y, zoom);
			if (tileId == null) {
				return null;
			}
		}
		
		Bitmap toReturn = null;
		if (cacheOfImages.get(tileId) == null) {
			String url = null;
			if (loadFromInternetIfNeeded) {
				url = map.getUrlToLoad(x, y, zoom);
			}
			final MapTileDownloader.TileLoadDownloadRequest req = downloader.new TileLoadDownloadRequest(
					null, url, null, tileId, map, x, y, zoom, 0);
			if (sync) {
				toReturn = getRequestedImageTile(req);
			}
		} else {
			toReturn = cacheOfImages.get(tileId);
		}
		return toReturn;
	}

	/**
	 * Queues a network download without touching any cache. Zooms 17 and up share the LV17 folder
	 * but keep their own zoom: z 18, i 3, j 5 gives LV17/18/3/5.png, while z 12 gives
	 * LV12/12/3/5.png.
	 */
	public void RequestTrafficImage(int i, int j, int z) {

		String url = Traffic_URL;
		if (z >= 17) {
			url += "LV17/" + Integer.toString(z) + "/" + Integer.toString(i)
					+ "/" + Integer.toString(j) + ".png";
		} else {
			url += "LV" + Integer.toString(z) + "/" + Integer.toString(z) + "/"
					+ Integer.toString(i) + "/" + Integer.toString(j) + ".png";
		}

		String tileId = "";
		MapTileDownloader.TileLoadDownloadRequest req = downloader.new TileLoadDownloadRequest(null, url, null, tileId, null, i, j, z, 1);

		if (req.url != null) {
			downloader.requestToDownload(req);
		}
	}

	/**
	 * A name found in nameInFS becomes a file request in the folder chosen by TMapView.TileType.
	 * Otherwise, a network request is queued if memory lacks the tile and a URL exists. The bitmap
	 * is never returned from here.
	 */
	private  Bitmap getRequestedImageTile(MapTileDownloader.TileLoadDownloadRequest sourceRequest) {
		if (sourceRequest.tileId != null) {
			if (nameInFS.contains(sourceRequest.tileId)) {
				if (TMapView.TileType == 2) {
					sourceRequest.filepath = TILES_PATH_HD + "/" + sourceRequest.tileId;
				} else {
					sourceRequest.filepath = TILES_PATH_SD + "/" + sourceRequest.tileId;
				}

				downloader.requestToFileDownload(sourceRequest);
			} else if (cacheOfImages.get(sourceRequest.tileId) == null) {
				if (sourceRequest.url != null) {
					downloader.requestToDownload(sourceRequest);
				}
			}
		}

		return null;
	}

	public void insertImage(String name, Bitmap bitmap) {
		// The thread starts unless the name is already recorded and 30 or fewer names are listed;
		// the checks repeat under the lock because the list may change in the meantime.
		if (nameInFS.size() > 30 || (!nameInFS.contains(name))) {
			new Thread() {
				public void run() {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e1) {
					}
					// One writer at a time prunes, writes and records, so the list stays whole.
					synchronized (nameInFS) {
						// Pruning removes ten names from the first twenty positions, deleting each
						// file from the current TileType folder first; any failure ends the
						// pruning quietly.
						if (nameInFS.size() > 30) {
							// drop some stored tiles before writing a new one
							try {
								for (int i = 0; i < 10; i++) {
									if (TMapView.TileType == 2) {
										final File file = new File(TILES_PATH_HD
												+ "/" + nameInFS.get(i));
										file.delete();
									} else {
										final File file = new File(TILES_PATH_SD
												+ "/" + nameInFS.get(i));
										file.delete();
									}
									nameInFS.remove(i);
								}
							} catch (Exception e) {
							} finally {
								System.gc();
							}
						}

						// PNG ignores the quality value of 90. The name is recorded only after the
						// stream closes, so a failed write can be retried by a later insert.
						if (!nameInFS.contains(name)) {
							try {
								if (TMapView.TileType == 2) {
									final FileOutputStream outStream = new FileOutputStream(TILES_PATH_HD + "/" + name);
									try {
										bitmap.compress(Bitmap.CompressFormat.PNG, 90, outStream);
									} finally {
										outStream.close();
									}
								
								} else {
									final FileOutputStream outStream = new FileOutputStream(TILES_PATH_SD + "/" + name);
									try {
										bitmap.compress(Bitmap.CompressFormat.PNG, 90, outStream);
									} finally {
										outStream.close();
									}
								}
								nameInFS.add(name);
							} catch (Exception e) {
							}
						}
					}
				}
			}.start();
		}
	}

	/**
	 * The first bitmap stored under a key wins; the lock makes the check and the put one step.
	 */
	public void setTileImageFromCache(String loc, Bitmap bmp) {
		try {
			synchronized (cacheOfImages) {
				if(cacheOfImages.get(loc) == null) {
					cacheOfImages.put(loc, bmp);
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Adds only new keys. Above six entries, the two first-inserted keys are dropped first: 6
	 * entries plus one make 7, and the next insert trims 7 to 5, then adds to reach 6. Each entry
	 * is stamped with the time for expiry.
	 */
	public void setTafficFromCache(String loc, Bitmap bmp) {
		try {
			if (!cacheOfTrafficImages.containsKey(loc)) {
				if (cacheOfTrafficImages.size() > (MaxTileNum + AddTileNum)) {
					ArrayList<String> arr = new ArrayList<String>(cacheOfTrafficImages.keySet());
					cacheOfTrafficImages.remove(arr.get(0));
					cacheOfTrafficImages.remove(arr.get(1));
				}

				long now = System.currentTimeMillis();
				Traffice item = new Traffice(bmp, now);
				cacheOfTrafficImages.put(loc, item);
			}
		} catch (Exception e) {

		}
	}

	public void removeTileImageFromCache() {
		if(cacheOfImages.size() > 0) {
			cacheOfImages.evictAll();
		}
	}

	/**
	 * Empties the traffic entries, swaps in a fresh map and hints a collection; errors are
	 * swallowed.
	 */
	public void removeTafficFromCache() {
		try {
			ArrayList<String> arr = new ArrayList<String>(cacheOfTrafficImages.keySet());
			for(int i=0; i<arr.size(); i++) {
				cacheOfTrafficImages.remove(arr.get(i));
			}
			cacheOfTrafficImages.clear();
			cacheOfTrafficImages = null;
			cacheOfTrafficImages = new LinkedHashMap<String, Traffice>();
			System.gc();
		} catch (Exception ex) {
		}
	}

	public Bitmap getTileImageFromCache(String loc) {
		Bitmap bmp = null;
		try {
			bmp = cacheOfImages.get(loc);
		} catch (Exception ex) {
		}
		return bmp;
	}

	/**
	 * Age is counted in whole minutes by integer division: 299 s counts as 4 and the tile is
	 * returned, while 300 s counts as 5, so the entry is removed and null is returned.
	 */
	public Bitmap getTrafficImageFromCache(String loc) {
		Bitmap bmp = null;
		try {
			Traffice item = cacheOfTrafficImages.get(loc);
			if (item != null) {
				long now = System.currentTimeMillis();
				long min = ((now - item.getloadTime()) / 1000) / 60;
				if (min >= 5) {
					cacheOfTrafficImages.remove(loc);
					System.gc();
				} else {
					bmp = item.getTrafficeTile();
				}
			}
		} catch (Exception ex) {
		}
		return bmp;
	}

	/**
	 * Unlike the async form, a miss hands the request to getRequestedImageTile; the return value
	 * is still null then.
	 */
	public Bitmap getTileImageForMapSync(String file, ITileSource map, int x,int y, int zoom, boolean loadFromInternetIfNeeded) {
		return getTileImageForMap(file, map, x, y, zoom, loadFromInternetIfNeeded, true, true);
	
	}
	
	/**
	 * Same scheme as RequestTrafficImage: z 18, i 3, j 5 gives bicCompRoad_lv17/18/3/5.png.
	 */
	public void RequestBicycleImage(int i, int j, int z) {
		String url = Bicycle_URL_REAL;
		if (z >= 17) {
			url += "bicCompRoad_lv17/" + Integer.toString(z) + "/"
					+ Integer.toString(i) + "/" + Integer.toString(j) + ".png";
		} else {
			url += "bicCompRoad_lv" + Integer.toString(z) + "/"
					+ Integer.toString(z) + "/" + Integer.toString(i) + "/"
					+ Integer.toString(j) + ".png";
		}

		String tileId = "";
		MapTileDownloader.TileLoadDownloadRequest req = downloader.new TileLoadDownloadRequest(
				null, url, null, tileId, null, i, j, z, 1);

		if (req.url != null) {
			downloader.requestToDownload(req);
		}
	}

	/**
	 * The first bitmap per key wins, without the lock that setTileImageFromCache takes.
	 */
	public void setBicycleFromCache(String loc, Bitmap bmp) {
		try {
			if (cacheOfBicycleImages.get(loc) == null) {
				cacheOfBicycleImages.put(loc, bmp);
			}

		} catch (Exception ex) {
		}
	}

	public void removeBicycleFromCache() {
		if (cacheOfBicycleImages.size() > 0) {
			cacheOfBicycleImages.evictAll();
		}
	}

	public Bitmap getBicycleImageFromCache(String loc) {
		return cacheOfBicycleImages.get(loc);
	}
	
	/**
	 * Only zoom 15 and up queues anything; z 16 gives facility_lv16/16/i/j.png, and zooms 17 and
	 * above share facility_lv17.
	 */
	public void RequestBicyclefacilityImage(int i, int j, int z) {
		if (z >= 15) {
			String url = Bicycle_URL_REAL;
			if (z >= 17) {
				url += "facility_lv17/" + Integer.toString(z) + "/"
						+ Integer.toString(i) + "/" + Integer.toString(j)
						+ ".png";
			} else if (z >= 15) {
				url += "facility_lv" + Integer.toString(z) + "/"
						+ Integer.toString(z) + "/" + Integer.toString(i) + "/"
						+ Integer.toString(j) + ".png";
			}

			String tileId = "";
			MapTileDownloader.TileLoadDownloadRequest req = downloader.new TileLoadDownloadRequest(
					null, url, null, tileId, null, i, j, z, 1);

			if (req.url != null) {
				downloader.requestToDownload(req);
			}
		}
	}

	public void setBicyclefacilityFromCache(String loc, Bitmap bmp) {
		try {
			if (cacheOfBicyclefacilityImage.get(loc) == null) {
				cacheOfBicyclefacilityImage.put(loc, bmp);
			}
		} catch (Exception ex) {
		}
	}

	public void removeBicyclefacilityFromCache() {
		if (cacheOfBicyclefacilityImage.size() > 0) {
			cacheOfBicyclefacilityImage.evictAll();
		}
	}

	public Bitmap getBicyclefacilityFromCache(String loc) {
		return cacheOfBicyclefacilityImage.get(loc);
	}

	/**
	 * Pairs a traffic bitmap with its load time in milliseconds for the five-minute expiry.
	 */
	public class Traffice {
		private Bitmap tileBitmap;
		private long nTime;

		public Traffice(Bitmap tile, long time) {
			this.tileBitmap = tile;
			this.nTime = time;
		}

		public Bitmap getTrafficeTile() {
			return tileBitmap;
		}

		public long getloadTime() {
			return nTime;
		}
	}


}
