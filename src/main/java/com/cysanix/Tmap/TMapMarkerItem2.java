/*
 * Holds one marker's data as a TMapOverlay: a latitude/longitude pair, a separate float position,
 * an id, an icon with a default loaded at construction, animation frames with a duration, and a
 * fixed radius. setTMapPoint and getTMapPoint convert between the stored doubles and TMapPoint.
 */
package com.cysanix.Tmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * TMap Marker를 표시하기 위한 클래스<br>
 */
public class TMapMarkerItem2 extends TMapOverlay {

	public double longitude = 0.0f;
	public double latitude = 0.0f;
	private String title = "";
	private int radius = 15;
	private ArrayList<Bitmap> animationList = new ArrayList<Bitmap>();
	private int nDurationTime = 1000;
	private String id = "";
	private float CenterX = 0.0f;
	private float CenterY = 0.0f;

	private Bitmap Icon = null;

	/**
	 * Decodes the default icon from the class-path resource assets/point.png, then passes both
	 * streams to MapUtils.closeStream.
	 */
	public TMapMarkerItem2() {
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

	/**
	 * Kept apart from latitude and longitude; neither is derived from the other here.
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

	/**
	 * Builds a new point on each call, so changing the returned point leaves the marker unchanged.
	 */
	public TMapPoint getTMapPoint() {
		return new TMapPoint(this.latitude, this.longitude);
	}

	public void setAnimationIcons(ArrayList<Bitmap> icons) {
		animationList = icons;
	}

	public ArrayList<Bitmap> getAnimationIcons() {
		return animationList;
	}

	public void setAniDuration(int nDurationTime) {
		this.nDurationTime = nDurationTime;
	}

	public int getAniDuration() {
		return nDurationTime;
	}

	public void startAnimation() {

	}

	public int getRadius() {
		return radius;
	}

}
