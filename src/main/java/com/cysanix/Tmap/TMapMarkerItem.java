/*
 * Adds display settings on top of TMapMarkerItem2's marker data: a visibility code, two callout
 * flags, a callout title and subtitle, two callout images, and a clustering flag. Every member is
 * a plain field with a setter and a getter. Nothing is validated or checked against the other
 * fields, so the layer reading them decides what each combination means.
 */
package com.cysanix.Tmap;

import android.graphics.Bitmap;

/**
 * TMap Marker를 표시하기 위한 클래스<br>
 * The marker that TMapMarkerItemLayer draws and hit-tests: TMapMarkerItem2's position, id and bundled
 * point.png icon, with what the layer reads for visibility, callouts and clustering.
 */
public class TMapMarkerItem extends TMapMarkerItem2 {

	/** 2 = shown; the layer draws no other value. */
	private int visible = 2;

	/**
	 * Both callout flags start false and are stored independently; setting one never changes the
	 * other.
	 */
	private boolean autoCalloutVisible = false;
	private boolean canShowCallout = false;
	/**
	 * Title and subtitle start as empty strings rather than null, so they can be read before any
	 * setter runs.
	 */
	private String calloutTitle = "";
	private String calloutSubTitle = "";
	/**
	 * Callout images start null; the setters store the Bitmap reference passed, null included,
	 * without copying it.
	 */
	private Bitmap calloutLeftImage = null;
	private Bitmap calloutRightButtonImage = null;
	private boolean enableClustering = false;

	/**
	 * Any int is stored as given, with no range check.
	 */
	public void setVisible(int visible) {
		this.visible = visible;
	}

	public int getVisible() {
		return visible;
	}

	public void setAutoCalloutVisible(boolean visible) {
		autoCalloutVisible = visible;
	}

	public boolean getAutoCalloutVisible() {
		return autoCalloutVisible;
	}

	public void setCanShowCallout(boolean canShow) {
		canShowCallout = canShow;
	}

	public boolean getCanShowCallout() {
		return canShowCallout;
	}

	public void setCalloutTitle(String title) {
		calloutTitle = title;
	}

	public String getCalloutTitle() {
		return calloutTitle;
	}

	public void setCalloutSubTitle(String subTitle) {
		calloutSubTitle = subTitle;
	}

	public String getCalloutSubTitle() {
		return calloutSubTitle;
	}

	public void setCalloutLeftImage(Bitmap image) {
		calloutLeftImage = image;
	}

	public Bitmap getCalloutLeftImage() {
		return calloutLeftImage;
	}

	public void setCalloutRightButtonImage(Bitmap image) {
		calloutRightButtonImage = image;
	}

	public Bitmap getCalloutRightButtonImage() {
		return calloutRightButtonImage;
	}

	public void setEnableClustering(boolean enable) {
		enableClustering = enable;
	}

	public boolean getEnableClustering() {
		return enableClustering;
	}
}
