/*
 * Contract for a tile server supplied by the caller: the URL of each tile and the suffix of its
 * files.
 */
package com.cysanix.Tmap;

/**
 * A tile server, handed in by the library's caller.
 */
public interface ITileSource {
	/** File suffix of its tiles, such as ".png"; ends the tile id. */
	String getTileFormat();

	String getUrlToLoad(int x, int y, int zoom);
}
