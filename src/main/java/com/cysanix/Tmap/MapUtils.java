/*
 * Shared helper for finally blocks, such as MapTileDownloader's, where a failing close must not
 * replace the real outcome.
 */
package com.cysanix.Tmap;

import java.io.Closeable;

public class MapUtils {
	/**
	 * Closes any stream or reader, ignoring null and close errors.
	 */
	public static void closeStream(Closeable stream) {
		if (stream == null)
			return;
		try {
			stream.close();
		} catch (Exception e) {
		}
	}
}
