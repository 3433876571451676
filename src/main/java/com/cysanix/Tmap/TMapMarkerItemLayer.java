/*
 * Draws the markers held in MarkerItems onto the map canvas, and draws a popup callout for one
 * marker at a time. The callout is a single reused LinearLayout with a left image, a title over a
 * subtitle, and a right image. draw places each shown icon at its screen point, shifted by a
 * fractional anchor and either turned with the map or not; when the view has clustering on, draw
 * hands off to onClusterDraw, which draws no callouts. Each callout drawn writes its body and
 * right-button rectangles into public fields, which onSingleTapUp tests, together with a
 * per-marker hit square, to choose the shown callout through showcallot_id, bShowCallot,
 * bAutoVisible and mbReFreshMap. onClickEvent and onLongPressEvent return the markers near a touch
 * in a shared list. initLayer must run before draw or any touch method, since they use the view,
 * display metrics and popup views it sets up.
 */
package com.cysanix.Tmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

// 마커를 그리는 레이어
public class TMapMarkerItemLayer implements TMapLayer {
	/**
	 * Markers to draw, in insertion order. Later entries are drawn over earlier ones, and in
	 * onClusterDraw an entry is hidden when a later one overlaps it. draw and onClusterDraw hold
	 * this map's lock while drawing; the touch methods copy its keys without taking the lock.
	 */
	public Map<String, TMapMarkerItem> MarkerItems = new LinkedHashMap<String, TMapMarkerItem>();
	// 클러스터링 시 화면에 그려진 마커
	public Map<String, TMapMarkerItem> ClusterItem = new LinkedHashMap<String, TMapMarkerItem>();

	/**
	 * The map view given to initLayer. draw and the touch methods call it for screen positions,
	 * rotation and refreshes, so initLayer must have run first.
	 */
	private TMapView view = null;

	/**
	 * Filled in initLayer; its density turns the radius field into pixels for the touch hit tests.
	 */
	private DisplayMetrics dm = null;
	/**
	 * Set through setRotate. When false, draw uses the unrotated getMapXForPoint and
	 * getMapYForPoint positions and draws no callouts.
	 */
	private boolean isRotate = true; // 회전된 지도 좌표 기준으로 그릴지 여부

	/**
	 * Half-side of the square touch target in density-independent units. With a density of 2, a
	 * touch hits a marker when it lies within 30 pixels of it on both axes.
	 */
	private final int radius = 15;

	/**
	 * The list returned by onClickEvent and onLongPressEvent. Both clear it first, so a caller
	 * holding an earlier result sees it replaced on the next call.
	 */
	private ArrayList<TMapMarkerItem> clickMarkeritem = new ArrayList<TMapMarkerItem>();


	/**
	 * Tail image drawn just above the marker icon under a callout. Its bounds are set to its own
	 * size in the constructor, so drawing it needs only a canvas translate.
	 */
	private Drawable info_box_tail = null;
	/**
	 * Display size in pixels from initLayer, used only to pick the callout background height.
	 */
	private int nDisplayWidth ;
	private int nDisplayHeight;
	
	/**
	 * The one callout view tree shared by all markers. draw refills its texts, images and
	 * background for each callout and re-measures it before drawing; onSingleTapUp reads its last
	 * laid-out size.
	 */
	private LinearLayout popupLayout = null;
	private LinearLayout bodyLayout = null;
	ImageView leftImage = null;
	TextView textTitle = null;
	TextView textSubTitle = null;
	ImageView rightImage = null;

	
	/**
	 * Set when a tap picks a callout. While false, draw shows a callout for each auto-callout
	 * marker, provided bAutoVisible is on. While true, it shows one only for the marker whose ID
	 * equals showcallot_id.
	 */
	public boolean bShowCallot = false;
	
	/**
	 * ID of the marker whose callout is shown; the empty string means none. draw also writes it
	 * after each auto callout, so with several auto-callout markers it ends as the last one drawn
	 * in map order.
	 */
	public String showcallot_id = "";
	/**
	 * Body rectangle of the last callout drawn, as left/top and right/bottom, tested against tap
	 * points in onSingleTapUp. It stays zero until a callout is drawn.
	 */
	public int xCallout1 = 0, yCallout1 = 0;
	public int xCallout2 = 0, yCallout2 = 0;
	/**
	 * Touch rectangle for the callout's right button, taken from the last callout drawn.
	 * onSingleTapUp tests it before the body rectangle, which it overlaps.
	 */
	public int xPoint1 = 0, yPoint1 = 0;
	public int xPoint2 = 0, yPoint2 = 0;

	/**
	 * When false, the next draw that reaches a callout-capable marker calls view.refreshMap() once
	 * and sets this to true. initLayer and a tap on a new marker set it back to false.
	 */
	private Boolean mbReFreshMap = true;
	/**
	 * Auto callouts are drawn only while this is true. initLayer turns it on, and most taps in
	 * onSingleTapUp turn it off.
	 */
	private Boolean bAutoVisible = false;
	
	private int nInfo_box_tail_width = 0;
	private int nInfo_box_tail_height = 0;

	/**
	 * Raw callout background image, kept unscaled so each callout can scale it to its own size.
	 */
	private Bitmap bmp_layoutback = null;


	private Context mContext = null;
	/**
	 * Callouts are drawn only when this is nonzero, and only initLayer sets it, so none appear
	 * before that call.
	 */
	private int layoutResId = 0;
	/**
	 * Constructor method
	 * @param context 액티비티 객체
	 */
	public TMapMarkerItemLayer(Context context){
		super();
		mContext = context;

		// Both images are read from the class path through the class loader rather than through
		// Android resources. Each stream is closed right after decoding; the decoded bitmap no
		// longer needs it.
		InputStream in = null;
		Bitmap bmp = null;
		BufferedInputStream bufferedInputStream = null;
		in = getClass().getClassLoader().getResourceAsStream("assets/info_box_tail_bottom.png");
		bufferedInputStream = new BufferedInputStream(in);
		bmp = BitmapFactory.decodeStream(bufferedInputStream);
		MapUtils.closeStream(bufferedInputStream);

		info_box_tail = new BitmapDrawable(bmp);
		// The tail's pixel size is read once here. draw uses its height to lift both the callout
		// and the tail above the marker.
		Bitmap bitmap = ((BitmapDrawable) info_box_tail).getBitmap();
		nInfo_box_tail_width = bitmap.getWidth();
		nInfo_box_tail_height = bitmap.getHeight();
		info_box_tail.setBounds(0, 0, nInfo_box_tail_width, nInfo_box_tail_height);
		
		in = getClass().getClassLoader().getResourceAsStream("assets/info_box.png");
		bufferedInputStream = new BufferedInputStream(in);
		bmp = BitmapFactory.decodeStream(bufferedInputStream);
		MapUtils.closeStream(bufferedInputStream);

		bmp_layoutback = bmp;
	}

	@Override
	public void initLayer(TMapView view) {
		// Everything set up here is used by draw and the touch methods, so this must run before
		// them.
		this.view = view;
		dm = new DisplayMetrics();

        // The metrics give the density for the touch radius, and the display's pixel size picks
        // the callout height in draw.
        WindowManager wmgr = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE); 
        wmgr.getDefaultDisplay().getMetrics(dm);
        mContext.getPackageName();
        nDisplayWidth = wmgr.getDefaultDisplay().getWidth();
        nDisplayHeight = wmgr.getDefaultDisplay().getHeight();
        
        // Builds the callout row: left image, a vertical body with the title above the subtitle,
        // and right image, with layout weights 1, 2 and 1 across the row.
        popupLayout = new LinearLayout(mContext);
        layoutResId = 100;
        LayoutParams params = new LinearLayout.LayoutParams(
        		LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT); 
		params.gravity = Gravity.CENTER_VERTICAL ;
		popupLayout.setLayoutParams(params);
		popupLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		popupLayout.setBackgroundDrawable(
				new BitmapDrawable(bmp_layoutback));

        leftImage = new ImageView(mContext);
        params = new LinearLayout.LayoutParams(
        		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        params.gravity = Gravity.CENTER;
        params.setMargins(2, 0, 0, 0);

		leftImage.setLayoutParams(params);
		leftImage.layout(0, 0, leftImage.getMeasuredWidth(), leftImage.getMeasuredHeight());
		popupLayout.addView(leftImage);
		
		bodyLayout = new LinearLayout(mContext);
        params = new LinearLayout.LayoutParams(
        		LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        params.weight = 2;
        params.gravity = Gravity.CENTER_VERTICAL;
        bodyLayout.setLayoutParams(params);
		bodyLayout.setOrientation(LinearLayout.VERTICAL);

		textTitle = new TextView(mContext);
        params = new LinearLayout.LayoutParams(
        		LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
 
        params.gravity = Gravity.CENTER;
		textTitle.setLayoutParams(params);
		textTitle.setTextSize(12);
		textTitle.setTextColor(Color.WHITE);
		textTitle.setText("title");
		textTitle.setGravity(Gravity.CENTER);
		textTitle.layout(0, 0, textTitle.getMeasuredWidth(), textTitle.getMeasuredHeight());
		bodyLayout.addView(textTitle, 0);
		
		textSubTitle = new TextView(mContext);
        params = new LinearLayout.LayoutParams(
        		LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);       
        params.gravity = Gravity.CENTER;
		textSubTitle.setLayoutParams(params);
		textSubTitle.setTextSize(10);
		textSubTitle.setTextColor(Color.WHITE);
		textSubTitle.setText("subtitle");
		textSubTitle.setGravity(Gravity.CENTER);
		textSubTitle.layout(0, 0, textSubTitle.getMeasuredWidth(), textSubTitle.getMeasuredHeight());
		bodyLayout.addView(textSubTitle, 1);
		bodyLayout.layout(0, 0, bodyLayout.getMeasuredWidth(), bodyLayout.getMeasuredHeight());
        popupLayout.addView(bodyLayout);

		rightImage = new ImageView(mContext);
        params = new LinearLayout.LayoutParams(
        		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        params.gravity = Gravity.CENTER;
        params.setMargins(5, 2, 0, 0);
		rightImage.setLayoutParams(params);
		rightImage.layout(0, 0, rightImage.getMeasuredWidth(), rightImage.getMeasuredHeight());
        popupLayout.addView(rightImage);

        // Measured with UNSPECIFIED specs so the popup takes its content size, then laid out at
        // that size. This gives popupLayout a real width and height for onSingleTapUp before any
        // callout has been drawn.
        popupLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        popupLayout.layout(0,0, popupLayout.getMeasuredWidth(), popupLayout.getMeasuredHeight());

        // Auto callouts start enabled, and the first callout-stage draw will request one more map
        // refresh.
        bAutoVisible = true;
        mbReFreshMap = false;

	}
	@Override
	public void destroyLayer() {
	}

	/**
	 * Hands off to onClusterDraw when the view has clustering on. Otherwise, under the MarkerItems
	 * lock, it walks a snapshot of the keys in map order and draws each marker whose getVisible()
	 * returns 2, adding a callout when the rules below pick that marker.
	 */
	@Override
	public void draw(Canvas canvas, RectF TMapPointRect, boolean nightMode) {
		if(view.getEnableClustering()){
			onClusterDraw(canvas);
			return;
		}
		try {
			synchronized (MarkerItems) {
				ArrayList<String> list = new ArrayList<String>(MarkerItems.keySet());

				for (int i = 0; i < list.size(); i++) {
					// Each marker is drawn inside its own try, so an exception for one marker,
					// such as a missing icon, skips only the rest of that marker. An outer catch
					// swallows anything else.
					try {
					if (MarkerItems.get(list.get(i)).getVisible() == 2) {
						if(isRotate){
							// Rotated screen position. These calls take latitude first, while the
							// unrotated getMapXForPoint calls below take longitude first.
							int x = view.getRotatedMapXForPoint(MarkerItems.get(list.get(i)).latitude,
									MarkerItems.get(list.get(i)).longitude);
							int y = view.getRotatedMapYForPoint(MarkerItems.get(list.get(i)).latitude,
									MarkerItems.get(list.get(i)).longitude);
							float xPos = MarkerItems.get(list.get(i)).getPositionX();
							float yPos = MarkerItems.get(list.get(i)).getPositionY();
							int nMarkerIconHalfWidth = MarkerItems.get(list.get(i)).getIcon().getWidth() / 2;
							int nMarkerIconHalfHeight = MarkerItems.get(list.get(i)).getIcon().getHeight() / 2;	
							int nPos_x = 0; int nPos_y = 0;

							// The anchor values act as fractions of the icon, and a value above 1
							// on either axis turns the shift off. Both branches come to (0.5 -
							// pos) * half-size, truncated. For a 40-pixel icon (half 20), xPos 0
							// gives +10, so the left edge lands at x - 20 + 10; xPos 0.5 gives 0,
							// centring the icon; xPos 1 gives -10.
							if(xPos > 1 || yPos > 1)
							{
								nPos_x = 0;
								nPos_y = 0;
							}else
							{
								if(xPos < 0.5)
								{
									nPos_x = (int) (-((0.5 - xPos) * nMarkerIconHalfWidth)) * -1;
								}else
								{
									nPos_x = (int) (((xPos - 0.5) * nMarkerIconHalfWidth)) * -1;
								}
								if(yPos < 0.5)
								{
									nPos_y = (int) (-((0.5 - yPos) * nMarkerIconHalfHeight)) * -1;
								}else
								{
									nPos_y = (int) (((yPos - 0.5) * nMarkerIconHalfHeight)) * -1;
								}		
								
							}								
							// The canvas is turned by the negative map rotation about the view
							// centre before translating to the icon corner. save and restore keep
							// this turn and translate from reaching the next marker.
							canvas.save();
							canvas.rotate(-view.getRotate(),
									view.getCenterPointX(),
									view.getCenterPointY());
							
							
							canvas.translate(x - (nMarkerIconHalfWidth) + nPos_x, y - (nMarkerIconHalfHeight) + nPos_y);
							canvas.drawBitmap(MarkerItems.get(list.get(i)).getIcon(),
									(float) 0.0,
									(float) 0.0,
									null);
							
							canvas.restore();
							
							// 풍선
							if(layoutResId != 0){
								// Auto-callout markers can show a callout without being tapped.
								// Other markers go to the else branch, which shows one only after
								// a tap picks them.
								if(MarkerItems.get(list.get(i)).getAutoCalloutVisible()){
									if(!bShowCallot){
										// While bAutoVisible is off, continue skips both the
										// callout and the refresh check for this marker; its icon
										// is already drawn.
										if(!bAutoVisible)
											continue;									
										canvas.save();
										canvas.rotate(-view.getRotate(),
												view.getCenterPointX(),
												view.getCenterPointY());
										
										Bitmap bitmapleft_image = MarkerItems.get(list.get(i)).getCalloutLeftImage();
										Bitmap bitmapright_image = MarkerItems.get(list.get(i)).getCalloutRightButtonImage();
										String strMainTitle = MarkerItems.get(list.get(i)).getCalloutTitle();
										String strSubTitle = MarkerItems.get(list.get(i)).getCalloutSubTitle();
										// Text widths are the sums of per-glyph advances from each
										// TextView's paint. An empty string gives a zero-length
										// array and a width of 0.
										int mTextWidth1 = 0, mTextWidth2 = 0, nWidthWithMargin = 0;
										float[] widths1 = new float[strMainTitle.length()]; 
										int count = textTitle.getPaint().getTextWidths(strMainTitle, 0,strMainTitle.length(), widths1);
										for (int j = 0; j < count; j++)
										{
										    mTextWidth1 += widths1[j];
										}
										float[] widths2 = new float[strSubTitle.length()]; 
										count = textSubTitle.getPaint().getTextWidths(strSubTitle, 0,strSubTitle.length(), widths2);
										for (int j = 0; j < count; j++)
										{
										    mTextWidth2 += widths2[j];
										}
										int mLayoutWidth;
										int leftImageHeight = 0;
										int rightImageHeight = 0;
										int mLayoutHeight;
										// Popup width starts from the wider of the two texts, plus
										// the widths of any side images.
										if(mTextWidth1 > mTextWidth2)
											mLayoutWidth = mTextWidth1;
										else
											mLayoutWidth = mTextWidth2;	
										
										if(bitmapleft_image != null){
											mLayoutWidth += bitmapleft_image.getWidth();
											leftImageHeight = bitmapleft_image.getHeight();
										}
										
										if(bitmapright_image != null){
											mLayoutWidth += bitmapright_image.getWidth();
											rightImageHeight = bitmapright_image.getHeight();
										}
										
										// Height is the background image height times a factor
										// picked from the display: 1080x1920 gives 4 (height over
										// 1500), 720x1280 gives 2, and 480x800 gives 1.
										if( nDisplayWidth<1500 && nDisplayHeight <= 1500 ){
											if(nDisplayWidth > 480 && nDisplayHeight > 480){
												mLayoutHeight =bmp_layoutback.getHeight()*2;
										   }else{
												mLayoutHeight =bmp_layoutback.getHeight()*1;
										   }
										}else{
											mLayoutHeight =bmp_layoutback.getHeight()*4;
										}
										
										// A 100-pixel margin is added and the result is capped at
										// the screen width. Texts of 200 plus a 40-pixel right
										// image give 240 + 100 = 340, which becomes 300 on a
										// 300-pixel-wide screen.
										nWidthWithMargin = mLayoutWidth + 100;
										if(nWidthWithMargin >= view.getScreenWidth())
											mLayoutWidth = view.getScreenWidth();
										else
											mLayoutWidth = mLayoutWidth + 100;

										// Under an UNSPECIFIED measure a view is at least as large
										// as its background's minimum size, so this scaled bitmap
										// sets the smallest size the popup can measure at.
										Bitmap bitmapResized = Bitmap.createScaledBitmap(bmp_layoutback, mLayoutWidth, mLayoutHeight, false);
										BitmapDrawable mDefaultBackground = new BitmapDrawable(bitmapResized); 
										popupLayout.setBackgroundDrawable(mDefaultBackground);
										popupLayout.layout(0,0, popupLayout.getMeasuredWidth(), popupLayout.getMeasuredHeight());
										
										// The text is set one character longer at each step until
										// its measured width reaches the screen width minus 150;
										// then "..." is appended, so the character that crossed
										// the limit stays. On a 720-pixel screen the cut falls at
										// 570 pixels. An empty subtitle is hidden with GONE, so
										// the body holds only the title.
										if(strSubTitle.length() > 0){
											textSubTitle.setVisibility(View.VISIBLE);	
											
											for(int j = 0; j < strSubTitle.length(); j++){
												textSubTitle.setText(strSubTitle.substring(0, j+1));
												mTextWidth1 = (int) textSubTitle.getPaint().measureText(strSubTitle.substring(0, j+1), 0, strSubTitle.substring(0, j+1).length());
												if(mTextWidth1 >=(view.getScreenWidth() - 150)){
													textSubTitle.setText(strSubTitle.substring(0, j+1) + "...");
													break;
												}
											}
											
											
										}else{
											textSubTitle.setVisibility(View.GONE);
										}

										// The title uses the same cut but with a strict
										// greater-than, so a title exactly at the limit is kept
										// whole.
										for(int j = 0; j < strMainTitle.length(); j++){
											textTitle.setText(strMainTitle.substring(0, j+1));
											if(textTitle.getPaint().measureText(strMainTitle.substring(0, j+1), 0, strMainTitle.substring(0, j+1).length()) > (view.getScreenWidth() - 150)){
												textTitle.setText(strMainTitle.substring(0, j+1) + "...");
												break;
											}
										}

										bodyLayout.setGravity(Gravity.CENTER);
										// The image views are shared, so passing a null bitmap
										// here clears the previous marker's image.
										leftImage.setImageBitmap(bitmapleft_image);
										rightImage.setImageBitmap(bitmapright_image);
										
										
										// Measured again after texts and images are set, and laid
										// out at that size before drawing, so the popup's place and
										// its children's bounds reflect this marker's content.
										popupLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
										
										// The popup is centred on x, and its bottom edge sits
										// nPos_y, half the tail height and 2 pixels above y. With
										// y 500, popup height 100, nPos_y 0 and a 20-pixel tail,
										// its top is at 500 - 100 - 0 - 10 - 2 = 388.
										int nTempX = x - (popupLayout.getMeasuredWidth()/2);
										int nTempY = y - popupLayout.getMeasuredHeight() - nPos_y - (nInfo_box_tail_height / 2) - 2 ;
										
										// The popup is laid out at the origin and drawn after the
										// translate, so its position comes only from the canvas.
										canvas.translate(  nTempX, nTempY );   
										popupLayout.layout(0,0, popupLayout.getMeasuredWidth(), popupLayout.getMeasuredHeight());
										popupLayout.draw(canvas);
										
										// 오른쪽 버튼 터치 영역
										xPoint1 = popupLayout.getMeasuredWidth() + nTempX - (rightImage.getWidth()*2);
										yPoint1 = popupLayout.getMeasuredHeight() + nTempY - (rightImage.getHeight()*2);
										xPoint2 = popupLayout.getMeasuredWidth() + nTempX + rightImage.getWidth();
										yPoint2 = popupLayout.getMeasuredHeight() + nTempY;
										
										// 풍선 본문 터치 영역
										xCallout1 = nTempX;
										yCallout1 = nTempY;
										// The body rectangle stops one button width short of the
										// popup's right edge but still overlaps the button
										// rectangle, so onSingleTapUp tests the button first.
										xCallout2 = popupLayout.getMeasuredWidth() + nTempX - rightImage.getWidth();
										yCallout2 = popupLayout.getMeasuredHeight() + nTempY;	
										canvas.restore();
										
										canvas.save();
										canvas.rotate(-view.getRotate(),
												view.getCenterPointX(),
												view.getCenterPointY());
										
										// The tail is drawn left-aligned with the marker icon,
										// with its bottom on the icon's top edge.
										nTempX = x - (nMarkerIconHalfWidth) + nPos_x;
										nTempY = y - (nMarkerIconHalfHeight) + nPos_y - nInfo_box_tail_height;
										
										canvas.translate(  nTempX, nTempY );    
										info_box_tail.draw(canvas);
										canvas.restore();
										
										// Recording the drawn marker here makes it the current
										// callout marker for the tap tests in onSingleTapUp.
										showcallot_id = MarkerItems.get(list.get(i)).getID();


									}else if(MarkerItems.get(list.get(i)).getID().equals(showcallot_id) ){

										if(MarkerItems.get(list.get(i)).getCanShowCallout()){
											canvas.save();
											canvas.rotate(-view.getRotate(),
													view.getCenterPointX(),
													view.getCenterPointY());
											
											Bitmap bitmapleft_image = MarkerItems.get(list.get(i)).getCalloutLeftImage();
											Bitmap bitmapright_image = MarkerItems.get(list.get(i)).getCalloutRightButtonImage();
											String strMainTitle = MarkerItems.get(list.get(i)).getCalloutTitle();
											String strSubTitle = MarkerItems.get(list.get(i)).getCalloutSubTitle();
											int mTextWidth1 = 0, mTextWidth2 = 0, nWidthWithMargin = 0;
											float[] widths1 = new float[strMainTitle.length()]; 
											int count = textTitle.getPaint().getTextWidths(strMainTitle, 0,strMainTitle.length(), widths1);
											for (int j = 0; j < count; j++)
											{
											    mTextWidth1 += widths1[j];
											}
											float[] widths2 = new float[strSubTitle.length()]; 
											count = textSubTitle.getPaint().getTextWidths(strSubTitle, 0,strSubTitle.length(), widths2);
											for (int j = 0; j < count; j++)
											{
											    mTextWidth2 += widths2[j];
											}
											int mLayoutWidth;
											int leftImageHeight = 0;
											int rightImageHeight = 0;
											int mLayoutHeight;
											if(mTextWidth1 > mTextWidth2)
												mLayoutWidth = mTextWidth1;
											else
												mLayoutWidth = mTextWidth2;	
											
											if(bitmapleft_image != null){
												mLayoutWidth += bitmapleft_image.getWidth();
												leftImageHeight = bitmapleft_image.getHeight();
											}
											
											if(bitmapright_image != null){
												mLayoutWidth += bitmapright_image.getWidth();
												rightImageHeight = bitmapright_image.getHeight();
											}
											
											// This path has no factor-1 case: any display within
											// these limits doubles the background height.
											if( nDisplayWidth<1500 && nDisplayHeight <= 1500 ){
												mLayoutHeight =bmp_layoutback.getHeight()*2;
										   }else{
												mLayoutHeight =bmp_layoutback.getHeight()*4;
										   }
											
											nWidthWithMargin = mLayoutWidth + 100;
											if(nWidthWithMargin >= view.getScreenWidth())
												mLayoutWidth = view.getScreenWidth();
											else
												mLayoutWidth = mLayoutWidth + 100;
											
											
											Bitmap bitmapResized = Bitmap.createScaledBitmap(bmp_layoutback, mLayoutWidth, mLayoutHeight, false);
											BitmapDrawable mDefaultBackground = new BitmapDrawable(bitmapResized); 
											popupLayout.setBackgroundDrawable(mDefaultBackground);
											popupLayout.layout(0,0, popupLayout.getMeasuredWidth(), popupLayout.getMeasuredHeight());
											
											if(strSubTitle.length() > 0){
												textSubTitle.setVisibility(View.VISIBLE);	
												
												for(int j = 0; j < strSubTitle.length(); j++){
													textSubTitle.setText(strSubTitle.substring(0, j+1));
													mTextWidth1 = (int) textSubTitle.getPaint().measureText(strSubTitle.substring(0, j+1), 0, strSubTitle.substring(0, j+1).length());
													if(mTextWidth1 >=(view.getScreenWidth() - 150)){
														textSubTitle.setText(strSubTitle.substring(0, j+1) + "...");
														break;
													}
												}
											}else{
												textSubTitle.setVisibility(View.GONE);
											}
															
											for(int j = 0; j < strMainTitle.length(); j++){
												textTitle.setText(strMainTitle.substring(0, j+1));
												if(textTitle.getPaint().measureText(strMainTitle.substring(0, j+1), 0, strMainTitle.substring(0, j+1).length()) > (view.getScreenWidth() - 150)){
													textTitle.setText(strMainTitle.substring(0, j+1) + "...");
													break;
												}
											}

											bodyLayout.setGravity(Gravity.CENTER);

											leftImage.setImageBitmap(bitmapleft_image);
											rightImage.setImageBitmap(bitmapright_image);
											
											popupLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
											
											int nTempX = x - (popupLayout.getMeasuredWidth()/2);
											int nTempY = y - popupLayout.getMeasuredHeight() - nPos_y - (nInfo_box_tail_height / 2) - 2 ;
											
											
											canvas.translate(  nTempX, nTempY );   
											
											popupLayout.layout(0,0, popupLayout.getMeasuredWidth(), popupLayout.getMeasuredHeight());
											popupLayout.draw(canvas);
											
											xPoint1 = popupLayout.getMeasuredWidth() + nTempX - (rightImage.getWidth()*2);
											yPoint1 = popupLayout.getMeasuredHeight() + nTempY - (rightImage.getHeight()*2);
											xPoint2 = popupLayout.getMeasuredWidth() + nTempX + rightImage.getWidth();
											yPoint2 = popupLayout.getMeasuredHeight() + nTempY;
											
											xCallout1 = nTempX;
											yCallout1 = nTempY;
											xCallout2 = popupLayout.getMeasuredWidth() + nTempX - rightImage.getWidth();
											yCallout2 = popupLayout.getMeasuredHeight() + nTempY;
											canvas.restore();
											
											canvas.save();
											canvas.rotate(-view.getRotate(),
													view.getCenterPointX(),
													view.getCenterPointY());
											
											nTempX = x - (nMarkerIconHalfWidth) + nPos_x;
											nTempY = y - (nMarkerIconHalfHeight) + nPos_y - nInfo_box_tail_height;
											
											canvas.translate(  nTempX, nTempY );    
											info_box_tail.draw(canvas);
											canvas.restore();

										}
									}
									// Requests the single extra refresh after a tap or initLayer
									// has cleared the flag.
									if(!mbReFreshMap){
										view.refreshMap();	
										mbReFreshMap = true;									
									}
								}else{
									// A marker without auto callouts shows one only when a tap has
									// picked it.
									if(bShowCallot && MarkerItems.get(list.get(i)).getID().equals(showcallot_id)){
										if(MarkerItems.get(list.get(i)).getCanShowCallout()){
											canvas.save();
											canvas.rotate(-view.getRotate(),
													view.getCenterPointX(),
													view.getCenterPointY());
											
											Bitmap bitmapleft_image = MarkerItems.get(list.get(i)).getCalloutLeftImage();
											Bitmap bitmapright_image = MarkerItems.get(list.get(i)).getCalloutRightButtonImage();
											String strMainTitle = MarkerItems.get(list.get(i)).getCalloutTitle();
											String strSubTitle = MarkerItems.get(list.get(i)).getCalloutSubTitle();
											int mTextWidth1 = 0, mTextWidth2 = 0, nWidthWithMargin = 0;
											float[] widths1 = new float[strMainTitle.length()]; 
											int count = textTitle.getPaint().getTextWidths(strMainTitle, 0,strMainTitle.length(), widths1);
											for (int j = 0; j < count; j++)
											{
											    mTextWidth1 += widths1[j];
											}
											float[] widths2 = new float[strSubTitle.length()]; 
											count = textSubTitle.getPaint().getTextWidths(strSubTitle, 0,strSubTitle.length(), widths2);
											for (int j = 0; j < count; j++)
											{
											    mTextWidth2 += widths2[j];
											}
											int mLayoutWidth;
											int leftImageHeight = 0;
											int rightImageHeight = 0;
											int mLayoutHeight;
											if(mTextWidth1 > mTextWidth2)
												mLayoutWidth = mTextWidth1;
											else
												mLayoutWidth = mTextWidth2;	
											
											if(bitmapleft_image != null){
												mLayoutWidth += bitmapleft_image.getWidth();
												leftImageHeight = bitmapleft_image.getHeight();
											}
											
											if(bitmapright_image != null){
												mLayoutWidth += bitmapright_image.getWidth();
												rightImageHeight = bitmapright_image.getHeight();
											}
											
											if( nDisplayWidth<1500 && nDisplayHeight <= 1500 ){
												if(nDisplayWidth > 480 && nDisplayHeight  > 480)
													mLayoutHeight =bmp_layoutback.getHeight()*2;
											   	else
													mLayoutHeight =bmp_layoutback.getHeight();
											}else{
												mLayoutHeight =bmp_layoutback.getHeight()*4;
											}
											
											nWidthWithMargin = mLayoutWidth + 100;
											if(nWidthWithMargin >= view.getScreenWidth())
												mLayoutWidth = view.getScreenWidth();
											else
												mLayoutWidth = mLayoutWidth + 100;
											
											
											Bitmap bitmapResized = Bitmap.createScaledBitmap(bmp_layoutback, mLayoutWidth, mLayoutHeight, false);
											BitmapDrawable mDefaultBackground = new BitmapDrawable(bitmapResized); 
											popupLayout.setBackgroundDrawable(mDefaultBackground);
											popupLayout.layout(0,0, popupLayout.getMeasuredWidth(), popupLayout.getMeasuredHeight());
											
											if(strSubTitle.length() > 0){
												textSubTitle.setVisibility(View.VISIBLE);	
												
												for(int j = 0; j < strSubTitle.length(); j++){
													textSubTitle.setText(strSubTitle.substring(0, j+1));
													mTextWidth1 = (int) textSubTitle.getPaint().measureText(strSubTitle.substring(0, j+1), 0, strSubTitle.substring(0, j+1).length());
													if(mTextWidth1 >=(view.getScreenWidth() - 150)){
														textSubTitle.setText(strSubTitle.substring(0, j+1) + "...");
														break;
													}
												}
											}else{
												textSubTitle.setVisibility(View.GONE);
											}
															
											for(int j = 0; j < strMainTitle.length(); j++){
												textTitle.setText(strMainTitle.substring(0, j+1));
												if(textTitle.getPaint().measureText(strMainTitle.substring(0, j+1), 0, strMainTitle.substring(0, j+1).length()) > (view.getScreenWidth() - 150)){
													textTitle.setText(strMainTitle.substring(0, j+1) + "...");
													break;
												}
											}


											
											bodyLayout.setGravity(Gravity.CENTER);
											
											leftImage.setImageBitmap(bitmapleft_image);
											rightImage.setImageBitmap(bitmapright_image);
											
											popupLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
											
											int nTempX = x - (popupLayout.getMeasuredWidth()/2);
											int nTempY = y - popupLayout.getMeasuredHeight() - nPos_y - (nInfo_box_tail_height / 2) - 2 ;
											
											
											canvas.translate(  nTempX, nTempY );   
											
											popupLayout.layout(0,0, popupLayout.getMeasuredWidth(), popupLayout.getMeasuredHeight());
											popupLayout.draw(canvas);
											
											xPoint1 = popupLayout.getMeasuredWidth() + nTempX - (rightImage.getWidth()*2);
											yPoint1 = popupLayout.getMeasuredHeight() + nTempY - (rightImage.getHeight()*2);
											xPoint2 = popupLayout.getMeasuredWidth() + nTempX + rightImage.getWidth();
											yPoint2 = popupLayout.getMeasuredHeight() + nTempY;
											
											xCallout1 = nTempX;
											yCallout1 = nTempY;
											xCallout2 = popupLayout.getMeasuredWidth() + nTempX - rightImage.getWidth();
											yCallout2 = popupLayout.getMeasuredHeight() + nTempY;
											canvas.restore();
											

											
											canvas.save();
											canvas.rotate(-view.getRotate(),
													view.getCenterPointX(),
													view.getCenterPointY());
											
											nTempX = x - (nMarkerIconHalfWidth) + nPos_x;
											nTempY = y - (nMarkerIconHalfHeight) + nPos_y - nInfo_box_tail_height;
											
											canvas.translate(  nTempX, nTempY );    
											info_box_tail.draw(canvas);
											canvas.restore();
											
										}
									}
								}
								if(!mbReFreshMap){
									view.refreshMap();	
									mbReFreshMap = true;									
								}

							}	 
						}else{
							// Unrotated positions take longitude first; this path draws no
							// callout.
							int x = view.getMapXForPoint(MarkerItems.get(list.get(i)).longitude,
									MarkerItems.get(list.get(i)).latitude);
							int y = view.getMapYForPoint(MarkerItems.get(list.get(i)).longitude,
									MarkerItems.get(list.get(i)).latitude);
							float xPos = MarkerItems.get(list.get(i)).getPositionX();
							float yPos = MarkerItems.get(list.get(i)).getPositionY();
							int nPos_x = 0; int nPos_y = 0;

							if(xPos > 1 || yPos > 1)
							{
								nPos_x = 0;
								nPos_y = 0;
							}else
							{
								if(xPos < 0.5)
								{
									// Same anchor rule as the rotated path, but computed from the
									// full icon size divided in floating point, so the result can
									// differ by a pixel after truncation. For a 41-pixel icon with
									// xPos 0.01, this gives 10 where the rotated path gives 9.
									nPos_x = (int) (-((0.5 - xPos) * MarkerItems.get(list.get(i)).getIcon().getWidth() / 2)) * -1;
								}else
								{
									nPos_x = (int) (((xPos - 0.5) * MarkerItems.get(list.get(i)).getIcon().getWidth() / 2)) * -1;
								}
								if(yPos < 0.5)
								{
									nPos_y = (int) (-((0.5 - yPos) * MarkerItems.get(list.get(i)).getIcon().getHeight() / 2)) * -1;
								}else
								{
									nPos_y = (int) (((yPos - 0.5) * MarkerItems.get(list.get(i)).getIcon().getHeight() / 2)) * -1;
								}
							}
							canvas.drawBitmap(
									MarkerItems.get(list.get(i)).getIcon(),
									(float) (x - (MarkerItems.get(list.get(i)).getIcon().getWidth() / 2) + nPos_x),
									(float) (y - (MarkerItems.get(list.get(i)).getIcon().getHeight() / 2) + nPos_y),
									null);
						}
					}
					} catch (Exception e) {}
				}
			}
		} catch (Exception e) {}
	}

	/**
	 * Never consumes a touch through this callback. Marker touches are resolved by onClickEvent,
	 * onLongPressEvent(PointF, Object) and onSingleTapUp.
	 */
	@Override
	public boolean onTouchEvent(PointF point) {
		return false;
	}

	@Override
	public boolean onLongPressEvent(PointF point) {
		return false;
	}

	@Override
	public boolean drawInScreenPixels() {
		return false;
	}

	/**
	 * Only the drawing paths read this flag; the touch methods hit-test against rotated positions
	 * regardless.
	 */
	public void setRotate(boolean rotate) {
		isRotate = rotate;
	}

	/**
	 * 클릭 좌표 근처의 마커 아이템을 찾는다.
	 * @param point 스크린 클릭 좌표
	 * @return : 클릭한 마커아이템
	 */
	public ArrayList<TMapMarkerItem> onClickEvent(PointF point) {
		// The shared result list is cleared first, so an empty result means no marker lies within
		// the hit square.
		clickMarkeritem.clear();
		int nClickIndex = -1;
		if (MarkerItems.size() > 0) {
			float r = radius * dm.density;
			int ex = (int) point.x, ey = (int) point.y;
			ArrayList<String> list = new ArrayList<String>(MarkerItems.keySet());

			for (int i = 0; i < list.size(); i++) {
				int x = view.getRotatedMapXForPoint(MarkerItems.get(list.get(i)).latitude,
						MarkerItems.get(list.get(i)).longitude);
				int y = view.getRotatedMapYForPoint(MarkerItems.get(list.get(i)).latitude,
						MarkerItems.get(list.get(i)).longitude);
				// Adding the raw anchor values with += truncates back to int: x 100 with positionX
				// 0.5 stays 100, whereas a positionX of 12 moves it to 112. The anchor shift below
				// then moves the point to the drawn icon's centre.
				x += MarkerItems.get(list.get(i)).getPositionX();
				y += MarkerItems.get(list.get(i)).getPositionY();
				float xPos = MarkerItems.get(list.get(i)).getPositionX();
				float yPos = MarkerItems.get(list.get(i)).getPositionY();
				int nPos_x = 0; int nPos_y = 0;
				int nMarkerIconHalfWidth = MarkerItems.get(list.get(i)).getIcon().getWidth() / 2;
				int nMarkerIconHalfHeight = MarkerItems.get(list.get(i)).getIcon().getHeight() / 2;							
				if(xPos > 1 || yPos > 1)
				{
					nPos_x = 0;
					nPos_y = 0;
				}else
				{
					if(xPos < 0.5)
					{
						nPos_x = (int) (-((0.5 - xPos) * nMarkerIconHalfWidth)) * -1;
					}else
					{
						nPos_x = (int) (((xPos - 0.5) * nMarkerIconHalfWidth)) * -1;
					}
					if(yPos < 0.5)
					{
						nPos_y = (int) (-((0.5 - yPos) * nMarkerIconHalfHeight)) * -1;
					}else
					{
						nPos_y = (int) (((yPos - 0.5) * nMarkerIconHalfHeight)) * -1;
					}		

				}	
				x += nPos_x;
				y += nPos_y;
				
				// A hit needs the touch to lie within r on both axes, and r then shrinks to that
				// hit's distance, so each later hit is at least as close. With r 30, a marker at
				// 20 is added and r becomes 20; one at 25 is then skipped; one at 10 is added. The
				// last entry, and nClickIndex, is therefore the nearest.
				if (Math.abs(x - ex) <= r && Math.abs(y - ey) <= r) {
					r = Math.max(Math.abs(x - ex), Math.abs(y - ey));
					clickMarkeritem.add(MarkerItems.get(list.get(i)));
					
					nClickIndex = i;
				}
			}
			
			// 클러스터링 중이면 클릭한 마커와 겹친 마커도 함께 반환
			if(view.getEnableClustering() && nClickIndex != -1){
				String strClickID = MarkerItems.get(list.get(nClickIndex)).getID();
				// ClusterItem holds the markers drawn by the last onClusterDraw. The clicked
				// marker's position is looked up there; a marker hidden by clustering is missing
				// there and keeps its own position.
				ArrayList<String> clusterKeys = new ArrayList<String>(ClusterItem.keySet());
				int x1 = view.getRotatedMapXForPoint(MarkerItems.get(list.get(nClickIndex)).latitude,
						MarkerItems.get(list.get(nClickIndex)).longitude);
				int y1 = view.getRotatedMapYForPoint(MarkerItems.get(list.get(nClickIndex)).latitude,
						MarkerItems.get(list.get(nClickIndex)).longitude);
				for(int i = 0 ; i < clusterKeys.size(); i++){
					if(ClusterItem.get(clusterKeys.get(i)).getID().equals(strClickID)){
						x1 = view.getRotatedMapXForPoint(ClusterItem.get(clusterKeys.get(i)).latitude, 
								ClusterItem.get(clusterKeys.get(i)).longitude);
						y1 = view.getRotatedMapYForPoint(ClusterItem.get(clusterKeys.get(i)).latitude, 
								ClusterItem.get(clusterKeys.get(i)).longitude);
					}
				}

				// Every other marker whose rotated point lies within a fixed 15 pixels of the
				// clicked one on both axes is appended. This is the same unscaled test
				// onClusterDraw uses to hide markers, and visibility is not checked here.
				for(int i = 0 ; i < list.size(); i++){
				  if(!MarkerItems.get(list.get(i)).getID().equals(strClickID)){
						int x = view.getRotatedMapXForPoint(MarkerItems.get(list.get(i)).latitude,
								MarkerItems.get(list.get(i)).longitude);
						int y = view.getRotatedMapYForPoint(MarkerItems.get(list.get(i)).latitude,
								MarkerItems.get(list.get(i)).longitude);
						if (x1 >= (x - 15) && x1 <= (x + 15) && y1 >= (y - 15) && y1 <= (y + 15)) {
							clickMarkeritem.add(MarkerItems.get(list.get(i)));
						}
				  }
				}
			}

		}
		return clickMarkeritem;
	}
	
	
	/**
	 * 롱프레스 좌표 근처의 마커 아이템을 찾는다.
	 * @param point 스크린 클릭 좌표
	 * @param obj 사용하지 않음
	 * @return : 해당 좌표 근처의 마커 아이템 목록
	 */
	public ArrayList<TMapMarkerItem> onLongPressEvent(PointF point ,Object obj) {
		// Uses the same shrinking hit square as onClickEvent but adds no clustering neighbours. It
		// clears and returns the same shared list.
		clickMarkeritem.clear();
		if (MarkerItems.size() > 0) {
			float r = radius * dm.density;
			int ex = (int) point.x, ey = (int) point.y;
			ArrayList<String> list = new ArrayList<String>(MarkerItems.keySet());

			for (int i = 0; i < list.size(); i++) {
				int x = view.getRotatedMapXForPoint(MarkerItems.get(list.get(i)).latitude,
						MarkerItems.get(list.get(i)).longitude);
				int y = view.getRotatedMapYForPoint(MarkerItems.get(list.get(i)).latitude,
						MarkerItems.get(list.get(i)).longitude);
				x += MarkerItems.get(list.get(i)).getPositionX();
				y += MarkerItems.get(list.get(i)).getPositionY();
				float xPos = MarkerItems.get(list.get(i)).getPositionX();
				float yPos = MarkerItems.get(list.get(i)).getPositionY();
				int nPos_x = 0; int nPos_y = 0;
				int nMarkerIconHalfWidth = MarkerItems.get(list.get(i)).getIcon().getWidth() / 2;
				int nMarkerIconHalfHeight = MarkerItems.get(list.get(i)).getIcon().getHeight() / 2;							
				if(xPos > 1 || yPos > 1)
				{
					nPos_x = 0;
					nPos_y = 0;
				}else
				{
					if(xPos < 0.5)
					{
						nPos_x = (int) (-((0.5 - xPos) * nMarkerIconHalfWidth)) * -1;
					}else
					{
						nPos_x = (int) (((xPos - 0.5) * nMarkerIconHalfWidth)) * -1;
					}
					if(yPos < 0.5)
					{
						nPos_y = (int) (-((0.5 - yPos) * nMarkerIconHalfHeight)) * -1;
					}else
					{
						nPos_y = (int) (((yPos - 0.5) * nMarkerIconHalfHeight)) * -1;
					}		

				}	
				x += nPos_x;
				y += nPos_y;
				
				if (Math.abs(x - ex) <= r && Math.abs(y - ey) <= r) {
					r = Math.max(Math.abs(x - ex), Math.abs(y - ey));
					clickMarkeritem.add(MarkerItems.get(list.get(i)));
				}
			}
		}
		return clickMarkeritem;
	}
	/**
	 * onSingleTapUp Func.
	 * @param point 스크린 클릭 좌표
	 */
	public void onSingleTapUp(PointF point){
		// Stays empty unless a marker is hit; that choice decides between the callout-rectangle
		// tests and selecting a new marker below.
		String calloutid = "";
		
	
		if (MarkerItems.size() > 0) {
			float r = radius * dm.density;
			int ex = (int) point.x, ey = (int) point.y;

			ArrayList<String> list = new ArrayList<String>(MarkerItems.keySet());


			// Unlike onClickEvent, the first marker in map order inside the hit square wins, not
			// the nearest.
			for (int i = 0; i < list.size(); i++) {
				
				int x = view.getRotatedMapXForPoint(MarkerItems.get(list.get(i)).latitude,
						MarkerItems.get(list.get(i)).longitude);
				int y = view.getRotatedMapYForPoint(MarkerItems.get(list.get(i)).latitude,
						MarkerItems.get(list.get(i)).longitude);
				x += MarkerItems.get(list.get(i)).getPositionX();
				y += MarkerItems.get(list.get(i)).getPositionY();
				float xPos = MarkerItems.get(list.get(i)).getPositionX();
				float yPos = MarkerItems.get(list.get(i)).getPositionY();
				int nPos_x = 0; int nPos_y = 0;
				int nMarkerIconHalfWidth = MarkerItems.get(list.get(i)).getIcon().getWidth() / 2;
				int nMarkerIconHalfHeight = MarkerItems.get(list.get(i)).getIcon().getHeight() / 2;							
				if(xPos > 1 || yPos > 1)
				{
					nPos_x = 0;
					nPos_y = 0;
				}else
				{
					if(xPos < 0.5)
					{
						nPos_x = (int) (-((0.5 - xPos) * nMarkerIconHalfWidth)) * -1;
					}else
					{
						nPos_x = (int) (((xPos - 0.5) * nMarkerIconHalfWidth)) * -1;
					}
					if(yPos < 0.5)
					{
						nPos_y = (int) (-((0.5 - yPos) * nMarkerIconHalfHeight)) * -1;
					}else
					{
						nPos_y = (int) (((yPos - 0.5) * nMarkerIconHalfHeight)) * -1;
					}		

				}	
				x += nPos_x;
				y += nPos_y;
				
				if (Math.abs(x - ex) <= r && Math.abs(y - ey) <= r) {
					calloutid = MarkerItems.get(list.get(i)).getID();
					// Tapping the marker whose callout is already shown leaves the map where it
					// is.
					if(showcallot_id.equals(calloutid))
						break;
					// 풍선이 화면 밖으로 나가지 않도록 지도를 이동
					if(popupLayout.getHeight() > y){
						if(popupLayout.getWidth() + x > view.getScreenWidth()){
							view.moveTo((popupLayout.getWidth() + x) - view.getScreenWidth(), -popupLayout.getHeight());
						}else if((x - popupLayout.getWidth()) <= 0){
							view.moveTo(-(popupLayout.getWidth() - x), -popupLayout.getHeight());
						}else{
							view.moveTo(0, -popupLayout.getHeight());
						}
					}else{
						if(popupLayout.getWidth() + x >= view.getScreenWidth()){
							view.moveTo(popupLayout.getWidth() + x - view.getScreenWidth(), 0);
						}else if((x - popupLayout.getWidth()) <= 0){
							view.moveTo(-(popupLayout.getWidth() - x), 0);
						}
					}					
					break;
				}
			}
			
			
			// No marker was hit, so the tap is tested against the last callout's right-button
			// rectangle first, then against its body.
			if(calloutid.equals("")){
				if(xPoint1 <= ex && yPoint1 <= ey && ex <= xPoint2 && ey <= yPoint2){
					bShowCallot = true;

					calloutid = "";
					// Only a marker that has a right-button image and matches showcallot_id
					// triggers the view's listener. That marker stays the shown callout, and auto
					// callouts stop.
					for(int i = 0; i < list.size(); i++){
						if(MarkerItems.get(list.get(i)).getCalloutRightButtonImage() == null)
							continue;
						if(MarkerItems.get(list.get(i)).getID().equals(showcallot_id) ){
							calloutid = MarkerItems.get(list.get(i)).getID();
							view.onCalloutRightButtonListener.onCalloutRightButton(MarkerItems.get(list.get(i)));
							break;
						}
					}

					
					if(calloutid != "")	{						
						bAutoVisible = false;
						showcallot_id = calloutid;
						view.refreshMap();							 
					}
				}else{
					// Any other tap stops auto callouts. A tap inside the body rectangle keeps the
					// shown callout, as long as its ID is still found in MarkerItems; a tap
					// elsewhere clears the callout.
					bAutoVisible = false;

					calloutid = "";
					if(xCallout1 <= ex && yCallout1 <= ey && ex <= xCallout2 && ey <= yCallout2){
						bShowCallot = true;

						for(int i = 0; i < list.size(); i++){
							if(MarkerItems.get(list.get(i)).getID().equals(showcallot_id) ){
								calloutid = MarkerItems.get(list.get(i)).getID();
								break;
							}
						}
						
						showcallot_id = calloutid;
						view.refreshMap();	
					}else{
						bShowCallot = false;

						showcallot_id = "";
						view.refreshMap();	
					}									
				}
			}else{
				// A newly hit marker becomes the only callout shown. draw is told to request one
				// more refresh, and the view brings the marker to the front.
				if(showcallot_id != calloutid){	
					bAutoVisible = false;
					bShowCallot = true;
					showcallot_id = calloutid;
					mbReFreshMap = false;
					
					TMapMarkerItem item = view.getMarkerItemFromID(calloutid);
					view.bringMarkerToFront(item);
				}
			}

		}else{
			// With no markers at all, the flags are reset only when no callout ID remains.
			if(showcallot_id.equals("") ){
				bAutoVisible = false;
				bShowCallot = false;
			}
			view.refreshMap();	
		}
		
		
	}
	
	/**
	 * Draws markers with clustering, holding the MarkerItems lock as draw() does. ClusterItem is
	 * rebuilt on every call and ends up holding exactly the markers that were drawn at their
	 * rotated point.
	 */
	public void onClusterDraw(Canvas canvas){
		try {
		synchronized (MarkerItems) {
		ArrayList<String> list = new ArrayList<String>(MarkerItems.keySet());	
		boolean bClustering = false;
		// Cleared before the pass so it lists only the markers drawn this time.
		ClusterItem.clear();
		
		// Index of the later marker that most recently hid an earlier one. When the loop reaches
		// that marker and it is drawn, it gets view.getClusteringeIcon() instead of its own icon.
		// With markers A, B, C where A lies within 15 pixels of B, A is skipped, this becomes 1,
		// and B is drawn with the clustering icon. Only the most recent index is kept.
		int nClusterIndex = -1;
		for (int i = 0; i < list.size(); i++) {
			if (MarkerItems.get(list.get(i)).getVisible() == 2) {
				int x1 = view.getRotatedMapXForPoint(MarkerItems.get(list.get(i)).latitude,
						MarkerItems.get(list.get(i)).longitude);
				int y1 = view.getRotatedMapYForPoint(MarkerItems.get(list.get(i)).latitude,
						MarkerItems.get(list.get(i)).longitude);
				
				// With isRotate true, every shown marker takes this rotated path; with it false,
				// only markers that enable clustering do.
				if(MarkerItems.get(list.get(i)).getEnableClustering() || isRotate){
					// 뒤쪽 마커와 15픽셀 이내로 겹치면 이 마커는 그리지 않는다
					// A marker that opts out of clustering skips this test and is drawn as it is.
					for(int j = i + 1 ; MarkerItems.get(list.get(i)).getEnableClustering() && j < list.size(); j++){
						int x2 = view.getRotatedMapXForPoint(MarkerItems.get(list.get(j)).latitude, 
								MarkerItems.get(list.get(j)).longitude);
						int y2 = view.getRotatedMapYForPoint(MarkerItems.get(list.get(j)).latitude, 
								MarkerItems.get(list.get(j)).longitude);
						// Markers with a negative screen x or y, or not shown, never hide an earlier
						// marker.
						if(x2 <0 || y2 <0 || MarkerItems.get(list.get(j)).getVisible() != 2){
							continue;
						}
						
						// Uses the same fixed 15-pixel square as onClickEvent's neighbour test,
						// not scaled by density.
						if (x1 >= (x2 - 15) && x1 <= (x2 + 15) && y1 >= (y2 - 15) && y1 <= (y2 + 15)) {
							bClustering = true;
							nClusterIndex = j;
							break;
						}
					}
					
					if(!bClustering){
						ClusterItem.put(MarkerItems.get(list.get(i)).getID(), MarkerItems.get(list.get(i)));
						
						int x = view.getRotatedMapXForPoint(MarkerItems.get(list.get(i)).latitude,
								MarkerItems.get(list.get(i)).longitude);
						int y = view.getRotatedMapYForPoint(MarkerItems.get(list.get(i)).latitude,
								MarkerItems.get(list.get(i)).longitude);
						float xPos = MarkerItems.get(list.get(i)).getPositionX();
						float yPos = MarkerItems.get(list.get(i)).getPositionY();
						int nPos_x = 0; int nPos_y = 0;
						int nMarkerIconHalfWidth = MarkerItems.get(list.get(i)).getIcon().getWidth() / 2;
						int nMarkerIconHalfHeight = MarkerItems.get(list.get(i)).getIcon().getHeight() / 2;								
						if(xPos > 1 || yPos > 1)
						{
							nPos_x = 0;
							nPos_y = 0;
						}else
						{
							if(xPos < 0.5)
							{
								nPos_x = (int) (-((0.5 - xPos) * nMarkerIconHalfWidth)) * -1;
							}else
							{
								nPos_x = (int) (((xPos - 0.5) * nMarkerIconHalfWidth)) * -1;
							}
							if(yPos < 0.5)
							{
								nPos_y = (int) (-((0.5 - yPos) * nMarkerIconHalfHeight)) * -1;
							}else
							{
								nPos_y = (int) (((yPos - 0.5) * nMarkerIconHalfHeight)) * -1;
							}		
							
						}								
						canvas.save();
						canvas.rotate(-view.getRotate(),
								view.getCenterPointX(),
								view.getCenterPointY());
						
						
						canvas.translate(x - nMarkerIconHalfWidth + nPos_x, y - nMarkerIconHalfHeight + nPos_y);
						if(nClusterIndex == i){
							canvas.drawBitmap(view.getClusteringeIcon(),
									(float) 0.0,
									(float) 0.0,
									null);
						}else{
							canvas.drawBitmap(MarkerItems.get(list.get(i)).getIcon(),
									(float) 0.0,
									(float) 0.0,
									null);
						}
						
						canvas.restore();	

					}
					// Reset so the next marker starts unhidden.
					bClustering=false;
				}else{
					// With isRotate false, markers that opt out of clustering are drawn here unrotated,
					// as draw() draws them.
					if(!isRotate){
						int x = view.getMapXForPoint(MarkerItems.get(list.get(i)).longitude,
								MarkerItems.get(list.get(i)).latitude);
						int y = view.getMapYForPoint(MarkerItems.get(list.get(i)).longitude,
								MarkerItems.get(list.get(i)).latitude);
						float xPos = MarkerItems.get(list.get(i)).getPositionX();
						float yPos = MarkerItems.get(list.get(i)).getPositionY();
						int nPos_x = 0; int nPos_y = 0;

						if(xPos > 1 || yPos > 1)
						{
							nPos_x = 0;
							nPos_y = 0;
						}else
						{
							if(xPos < 0.5)
							{
								nPos_x = (int) (-((0.5 - xPos) * MarkerItems.get(list.get(i)).getIcon().getWidth() / 2)) * -1;
							}else
							{
								nPos_x = (int) (((xPos - 0.5) * MarkerItems.get(list.get(i)).getIcon().getWidth() / 2)) * -1;
							}
							if(yPos < 0.5)
							{
								nPos_y = (int) (-((0.5 - yPos) * MarkerItems.get(list.get(i)).getIcon().getHeight() / 2)) * -1;
							}else
							{
								nPos_y = (int) (((yPos - 0.5) * MarkerItems.get(list.get(i)).getIcon().getHeight() / 2)) * -1;
							}
						}
						canvas.drawBitmap(
								MarkerItems.get(list.get(i)).getIcon(),
								(float) (x - (MarkerItems.get(list.get(i)).getIcon().getWidth() / 2) + nPos_x),
								(float) (y - (MarkerItems.get(list.get(i)).getIcon().getHeight() / 2) + nPos_y),
								null);

					}
				}				
			}
		}
		}
		} catch (Exception e) {}
	}
	
	
}
