package com.cysanix.Tmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * TMap Marker를 표시하기 위한 클래스<br>
 * The marker that TMapMarkerItemLayer draws and hit-tests.
 */
public class TMapMarkerItem extends TMapOverlay {

	public double longitude = 0.0f;
	public double latitude = 0.0f;
	private String id = "";
	/** 2 = shown; the layer draws no other value. */
	private int visible = 2;
	private float CenterX = 0.0f;
	private float CenterY = 0.0f;
	private Bitmap Icon = null;

	private boolean autoCalloutVisible = false;
	private boolean canShowCallout = false;
	private String calloutTitle = "";
	private String calloutSubTitle = "";
	private Bitmap calloutLeftImage = null;
	private Bitmap calloutRightButtonImage = null;
	private boolean enableClustering = false;

	/**
	 * Every marker starts with the bundled point.png icon, as TMapMarkerItem2 does.
	 */
	public TMapMarkerItem() {
		final InputStream inputStream = this.getClass().getClassLoader()
				.getResourceAsStream("assets/" + "point" + ".png");
		final BufferedInputStream bufferedInputStream = new BufferedInputStream(
				inputStream);
		Icon = BitmapFactory.decodeStream(bufferedInputStream);
		MapUtils.closeStream(inputStream);
		MapUtils.closeStream(bufferedInputStream);
	}

	public void setID(String ID) {
		this.id = ID;
	}

	public String getID() {
		return this.id;
	}

	public void setVisible(int visible) {
		this.visible = visible;
	}

	public int getVisible() {
		return visible;
	}

	/**
	 * Anchor of the icon as fractions of its size (0.5, 0.5 = centre).
	 */
	public void setPosition(float CenterX, float CenterY) {
		this.CenterX = CenterX;
		this.CenterY = CenterY;
	}

	public float getPositionX() {
		return this.CenterX;
	}

	public float getPositionY() {
		return this.CenterY;
	}

	public Bitmap getIcon() {
		return Icon;
	}

	public void setIcon(Bitmap bitmap) {
		Icon = bitmap;
	}

	public void setTMapPoint(TMapPoint tmapPoint) {
		latitude = tmapPoint.getLatitude();
		longitude = tmapPoint.getLongitude();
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
