/*
 * One map place: a name, the content number returned on a tap, and map and index rectangles in
 * data-file units. The setters copy edges into the existing Rect objects.
 */
package com.dravelor.moongory_danyang;

import android.graphics.Rect;

public class Location {
	String name;
	String contentNum;
	Rect mapRect;
	Rect indexRect;
	Location(String _name, String _contentNum, Rect _mapRect, Rect _indexRect) {
		name = _name;
		contentNum = _contentNum;
		mapRect = _mapRect;
		indexRect = _indexRect;
	}
	void setMapRect(Rect r) {
		mapRect.left = r.left;
		mapRect.right = r.right;
		mapRect.top = r.top;
		mapRect.bottom = r.bottom;
	}
	void setIndexRect(Rect r) {
		indexRect.left = r.left;
		indexRect.right = r.right;
		indexRect.top = r.top;
		indexRect.bottom = r.bottom;
	}
}
