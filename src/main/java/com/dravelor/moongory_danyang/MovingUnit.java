/*
 * Keeps the map bitmap's on-screen position and displayed size and turns touches into one-finger
 * panning, two-finger zoom and taps. X and Y are the image's top-left in view pixels; clamps keep
 * them at or below 0 and no further than the screen size minus the image size. A tap is a DOWN
 * then UP with under 21 px of movement. It is mapped back to bitmap pixels and tested against each
 * Location: a map-rect hit calls moveContent on the context, and an index-rect hit centres that
 * place on screen. Taps do nothing until setLoc has supplied the list.
 */
package com.dravelor.moongory_danyang;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class MovingUnit {
	private Bitmap Image;
	// / 위치값 X,Y , Size Width,Height 변수 선언
	private float X, Y, Width, Height, offsetX, offsetY;

	private int screenWidth, screenHeight;
	
	// Picture 객체 오브젝트 인식 위한 변수값
	int posX1 = 0, posX2 = 0, posY1 = 0, posY2 = 0;
	// Set once the finger has moved more than 20 px since it went down; its release is then no tap.
	boolean moved = false;
	// 이동상태 관리를 위한 상태(모드)선언
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	// 처음상태는 none으로 초기화
	float oldDist = 1f;
	float newDist = 1f;

	int mode = NONE;
	
	ArrayList<Location> loc = null;
	
	Context context;
	View view;

	public MovingUnit(Bitmap image, int w, int h) {
		if( w > 2000 || h > 2000 ) {
			pathScale *= 3;
		}
		screenWidth = w;
		screenHeight = h;
		Image = image;
		// setSize takes height first, so the display starts at the bitmap's own pixel size with
		// its corner at the origin.
		setSize(image.getHeight(), image.getWidth());
		setXY(0, 0);
	}

	/**
	 * Ratio of displayed height to bitmap height, recomputed after each zoom step; taps divide by
	 * it to reach bitmap pixels.
	 */
	float allScale = 1;
	public void setLoc(ArrayList<Location> l, Context c, View v) {
		loc = l;
		context = c;
		view = v;
	}
	
	public void setScreenSize(int w, int h) {
		screenWidth = w;
		screenHeight = h;
	}

	int pathScale = 3;
	public void TouchProcess(MotionEvent event) {
		int act = event.getAction();

		switch (act & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:

			// A drag starts only when the finger lands within 30 px of the image.
			if (InObject(event.getX(), event.getY())) {
				posX1 = (int) event.getX();
				posY1 = (int) event.getY();
				// The first MOVE starts from this point, not from the last gesture's.
				posX2 = posX1;
				posY2 = posY1;
				moved = false;

				// The finger-to-corner offset keeps the same map point under the finger while
				// dragging.
				offsetX = posX1 - X;
				offsetY = posY1 - Y;

				mode = DRAG;
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mode = ZOOM;

			newDist = spacing(event);
			// Both spreads start at the new finger distance, so zoom is measured from this spread.
			oldDist = spacing(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting one of two fingers ends the zoom; the remaining finger does not pan until a
			// new DOWN.
			mode = NONE;
			break;
		case MotionEvent.ACTION_UP:
			if (mode == DRAG && !moved && loc != null ) {
				// Location rects are scaled by 2*scaleX and 2*scaleY into bitmap pixels; for a
				// bitmap 2041 px wide, scaleX is 1 and a left edge of 100 becomes 200.
				float scaleX = Image.getWidth()/2041.0f;
				float scaleY = Image.getHeight()/2721.0f;
				// Subtracting X (zero or negative) adds the scrolled-off part. Example: X -300,
				// touch 100, allScale 2 gives (300+100)/2 = 200.
				float x = (X*-1 + event.getX())/allScale;
				float y = (Y*-1 + event.getY())/allScale;
				for(int i = 0; i < loc.size(); i++) {
					Location l = loc.get(i);
					// Each edge gets 10 px of slack. The first location that matches wins, and its
					// map rect is tested before its index rect.
					if(x >= (l.mapRect.left*2*scaleX-10) && x <= (l.mapRect.right*2*scaleX+10) && y >= (l.mapRect.top*2*scaleY-10) && y <= (l.mapRect.bottom*2*scaleY+10)) {
						Log.i("MotionEvent.ACTION_DOWN", l.name);
						((JecheonMap) context).moveContent(l.contentNum);
						break;
					}
					else if(x >= (l.indexRect.left*2*scaleX-10) && x <= (l.indexRect.right*2*scaleX+10) && y >= (l.indexRect.top*2*scaleY-10) && y <= (l.indexRect.bottom*2*scaleY+10)) {
						mode = NONE;
						// Puts the map rect's top-left at screen centre. Example: allScale 1,
						// scaleX 1, left 100, screen 1080 gives -200+540 = 340.
						int startx = (int)(l.mapRect.left*2*scaleX*-1) + (int)(screenWidth/allScale/2);
						int starty = (int)(l.mapRect.top*2*scaleY*-1) + (int)(screenHeight/allScale/2);
						setXY(startx*allScale, starty*allScale);
						Log.i("MotionEvent.ACTION_DOWN IndexRect", starty + "," + starty);
						view.invalidate();
						break;
					}
				}
			}
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				// Uses the point stored by the previous MOVE or DOWN; posX2 and posY2 take this
				// event's point only afterwards.
				X = posX2 - offsetX;
				Y = posY2 - offsetY;

				// Example: width 2000 on a 1080 px screen keeps X between -920 and 0.
				if (posX2 - offsetX > 0)	X = 0;
				if (posY2 - offsetY > 0)	Y = 0;
				if (posX2 - offsetX < (Width - screenWidth) * -1) {
					X = (Width - screenWidth) * -1;
				}
				if (posY2 - offsetY < (Height - screenHeight) * -1) {
					Y = (Height - screenHeight) * -1;
				}

				posX2 = (int) event.getX();
				posY2 = (int) event.getY();

				// Past 20 px the gesture is no longer a tap, and the anchor follows the finger.
				if (Math.abs(posX2 - posX1) > 20 || Math.abs(posY2 - posY1) > 20) {
					posX1 = posX2;
					posY1 = posY2;
					moved = true;
				}
			} else if (mode == ZOOM) {
				newDist = spacing(event);

				// The spread must grow more than 20 px past the last applied step.
				if (newDist - oldDist > 20) {
					// Spread change over the image diagonal. Example: change 25 on diagonal 2500
					// gives 0.01, which becomes 0.03 after tripling, so the image grows 3%.
					float scale = android.util.FloatMath.sqrt((newDist - oldDist) * (newDist - oldDist) / (Height * Height + Width * Width));
					
					// The limit is checked with the untripled scale.
					if( allScale < 2 && !( Height * (1 + scale) / Image.getHeight() > 2 ) ) {//확대 이미지 크기 제한
						scale *= 3;
						
						// Shifting by half the added size grows the image around its centre.
						Y -= Height * scale / 2;
						X -= Width * scale / 2;
	
						
						allScale = Height * (1+scale) / Height;
						
						Height = Height * (1 + scale);
						Width = Width * (1 + scale);
	
						if (X > 0)	X = 0;
						if (Y > 0)	Y = 0;
						if (X < (Width - screenWidth) * -1) {
							X = (Width - screenWidth) * -1;
						}
						if (Y < (Height - screenHeight) * -1) {
							Y = (Height - screenHeight) * -1;
						}
						
						allScale = Height / Image.getHeight();
						// oldDist moves only when a step is applied, so small changes add up until
						// one passes 20 px.
						oldDist = newDist;
					}
				} 
				else if (oldDist - newDist > 20) {
					float scale = android.util.FloatMath.sqrt((newDist - oldDist) * (newDist - oldDist) / (Height * Height + Width * Width));
					// Zooming out stops at the bitmap's own size, checked with the untripled
					// scale.
					if( allScale > 1 && !( Height * (1 - scale) / Image.getHeight() < 1 ) ) {//축소 이미지 크기 제한
						scale *= 3;
						// Shifts right and down by half the removed size, keeping the centre
						// fixed.
						Y -= Height * (scale*-1) / 2;
						X -= Width * (scale*-1) / 2;
	
						Height = Height * (1 + scale*-1);
						Width = Width * (1 + scale*-1);
	
						if (X > 0)	X = 0;
						if (Y > 0)	Y = 0;
						if (X < (Width - screenWidth) * -1) {
							X = (Width - screenWidth) * -1;
						}
						if (Y < (Height - screenHeight) * -1) {
							Y = (Height - screenHeight) * -1;
						}
						
						allScale = Height / Image.getHeight();
						
						oldDist = newDist;
					}
				}
			}

			break;

		default:
			break;
		}
	}

	/**
	 * A new Rect on each call; the view stretches the bitmap into it.
	 */
	public Rect getRect() {
		Rect tmpRect = new Rect();
		tmpRect.set((int)X, (int)Y, (int)(X + Width),	(int)(Y + Height));
		return tmpRect;
	}

	/**
	 * Distance between pointers 0 and 1.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Hit test with a 30 px margin on every side.
	 */
	public boolean InObject(float posX, float posY) {
		if (posX < X + Width + 30 && posX > X - 30 && posY < Y + Height + 30
				&& posY > Y - 30) {
			return true;
		} else {
			return false;
		}
	}

	/***********************************
	 * Set&get function area start
	 ***********************************/

	/**
	 * @param h
	 *            높이값 입력
	 * @param w
	 *            너비값 입력
	 */
	public void setSize(float h, float w) {
		Height = h;
		Width = w;
	}

	/**
	 * @param x
	 *            좌표 X값 입력
	 * @param y
	 *            좌표 Y값 입력
	 */
	public void setXY(float x, float y) {
		X = x;
		Y = y;
	}

	/**
	 * 이미지 반환 함수
	 * 
	 * @return
	 */
	public Bitmap getImage() {
		return Image;
	}
}
