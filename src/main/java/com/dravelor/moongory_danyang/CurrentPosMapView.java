/*
 * An activity that shows a Google map at the device's position and lets the user pick a category
 * of nearby places to plot. A one-second polling loop (checkLocation) reads the last known fix and
 * keeps latitudeString and longitudeString current. A category button starts an AsyncTask that
 * fetches XML for those coordinates and parses it with a SAX handler into parallel string lists,
 * one entry per record. updateOverlay turns the records of the chosen category into captioned
 * markers, and onMarkerClick looks a tapped marker up by index to fill a small or large popup.
 * currentMode locks the map while a popup is open, and exitflag ends the polling loop when the
 * activity leaves.
 */
package com.dravelor.moongory_danyang;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Registers itself as the marker click listener in the loaders' onPostExecute, so marker taps
 * reach onMarkerClick only after a category load has finished.
 */
public class CurrentPosMapView extends FragmentActivity implements OnMarkerClickListener {   

	/**
	 * Popup state. NONE means no popup is open, SHOW_INFO means the small popup is up, and
	 * SHOW_DETAIL_INFO means the large one is. Marker taps and the back key act only in NONE, so a
	 * second popup can never replace an open one.
	 */
	static final int NONE = 0; 
	static final int SHOW_INFO = 1;
	static final int SHOW_DETAIL_INFO = 2;
	
	/**
	 * Per-list cap kept by both XML handlers: once a list holds 50 entries, further values for
	 * that tag are dropped.
	 */
	public static final int MAX_CONTENT = 50;
		
	private int currentMode = NONE;
	
	private GoogleMap mapView;
	private String infoString = "";
	private String phoneString = "";
	private String contentString = "";
	private String photoString = "";
	private String mp3String = "";
	private String contentNumString = "";
	/**
	 * Parallel lists. Position i in each list describes the same record, and markerArray[i] is
	 * that record's marker. This alignment holds only while every record in the XML carries every
	 * tag the handler collects.
	 */
	private ArrayList <String> latitudeList;
	private ArrayList <String> longitudeList;
	private ArrayList <String> contentNumList;
	private ArrayList <String> titleList;
	private ArrayList <String> addressList;
	private ArrayList <String> mp3List;
	private ArrayList <String> phoneList;
	private ArrayList <String> photoList;
	private ArrayList <String> contentList;
	private ArrayList <String> busiTypeList;
	private ArrayList <String> themeList;
	private ArrayList <String> upsoList;
	private ArrayList <String> shoppingContentNumList;
	private ArrayList <String> pointItemList;
	private ArrayList <Bitmap> imageList;
	private ArrayList <String> detailUrlList;
	private ArrayList <String> typeList;
	private ArrayList <String> infoNumList;
	private Button mp3Button;
    private MediaPlayer mediaPlayer;
    private StreamingMediaPlayer audioStreamer;
    private boolean isPlaying = false;
    private ImageView photoImageView;
    private Button detailViewButton;
	private LocationManager locM;
	private LocationListener locL;
	private String bestProvider; 
	/**
	 * Set on every path that leaves the activity; checkLocation stops rescheduling itself once it
	 * sees true.
	 */
	private boolean exitflag = false;
	/**
	 * Compared with the tapped record's content number in the large popup's view button to decide
	 * whether an info number is returned.
	 */
	private String contentNumberString = "";
	/**
	 * Index of the record shown in the large popup, kept as decimal text and parsed back when the
	 * view button needs infoNumList.
	 */
	private String recordIndexString = "";
	/**
	 * Empty until a category button is tapped, then one of "C", "F", "L" or "S". It chooses the
	 * loader, which records updateOverlay draws, the caption rule and which popup a tap opens.
	 */
	private String categoryString = "";
	private boolean gpsFlag = false;
    /**
     * Becomes true at the first fix, so that the first-fix overlay is drawn only once.
     */
    boolean dataLoadFlag = false;
    /**
     * Last known position set by checkLocation. While it is null, updateOverlay draws no position
     * marker.
     */
    private LatLng currentLatLng = null;
    private android.location.Location currentLocation = null;
    private LatLng currentContentLatLng = null;
    private String currentContentString = "";
    /**
     * Rebuilt by updateOverlay with one slot per record. Slots for records that were filtered out
     * or have no coordinates stay null.
     */
    private Marker[] markerArray = null;
    /**
     * The last fix as decimal text. The loaders put these into their request query, so they must
     * be set before a category load is useful.
     */
    private String latitudeString;
    private String longitudeString;
	private String name;
	/**
	 * Twenty numbered icons indexed by record position. updateOverlay uses them only when
	 * categoryString is empty, and only for the first twenty records.
	 */
	private int[] markerResource = {R.drawable.point_01, R.drawable.point_02, R.drawable.point_03, R.drawable.point_04, R.drawable.point_05, R.drawable.point_06, R.drawable.point_07, R.drawable.point_08, R.drawable.point_09, R.drawable.point_10,
    		R.drawable.point_11, R.drawable.point_12, R.drawable.point_13, R.drawable.point_14, R.drawable.point_15, R.drawable.point_16, R.drawable.point_17, R.drawable.point_18, R.drawable.point_19, R.drawable.point_20};

	/**
	 * Applied to both the left and right channel of the click sound. VIBRATE_DURATION is in
	 * milliseconds.
	 */
	private static final float BEEP_VOLUME = 0.10f;
	private static final long VIBRATE_DURATION = 50L;
	private boolean playBeep = true;
	private boolean vibrate = true;
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		// A linear search over the drawn markers. The current-position marker is not stored here,
		// so tapping it matches nothing. Null slots never equal a real marker.
		for (int i = 0; i < markerArray.length; i++)
		{
			if (marker.equals(markerArray[i]))
			{
				// Restaurant and lodging categories open the small popup, which shows the marker's
				// composed title. Every other category opens the large popup, which shows the
				// record's content and photo.
				if (categoryString.equals("F") || categoryString.equals("L"))
				{
					infoString = marker.getTitle();
					
					// This re-checks the index against titleList, because markerArray is sized
					// from latitudeList and the two lists can differ in length.
					if (currentMode == NONE && (titleList.size() > i))
					{
						// Map gestures and the fragment view stay disabled while the popup is
						// open, so the map cannot pan under it. The OK button is the only shown
						// path that re-enables them.
						mapView = ((SupportMapFragment) getSupportFragmentManager()
				                .findFragmentById(R.id.fragment1)).getMap();
						mapView.getUiSettings().setAllGesturesEnabled(false);
						((SupportMapFragment) getSupportFragmentManager()
				                .findFragmentById(R.id.fragment1)).getView().setEnabled(false);
			            currentMode = SHOW_INFO;
			            
		            	LinearLayout smallPopup = (LinearLayout)findViewById(R.id.small_popup);
		        		smallPopup.setVisibility(View.VISIBLE);
			            
		        		TextView smallPopupCaptionText = (TextView)findViewById(R.id.small_popup_caption);
		        		TextView smallPopupTitleText = (TextView)findViewById(R.id.small_popup_title);
		        		TextView smallPopupTextText = (TextView)findViewById(R.id.small_popup_text);
		        		ImageView smallPopupTelBtnImage = (ImageView)findViewById(R.id.small_popup_tel_btn);
		        		ImageView smallPopupOkBtnImage = (ImageView)findViewById(R.id.small_popup_ok_btn);
		        		
		        		// The listener reads phoneString when tapped, not now, so it gets the
		        		// value assigned further down in this method. Dashes are removed and
		        		// ACTION_DIAL opens the dialer with the number filled in, without placing
		        		// the call. For example, "12-34-56" becomes "tel:123456".
		        		smallPopupTelBtnImage.setOnClickListener(new OnClickListener() {
		        			public void onClick(View v) {
		        				if (phoneString.length() > 0)
		        				{
		        					phoneString = phoneString.replaceAll("-", "");

		        					String num = "tel:" + phoneString;			        		

		        					startActivity(new Intent("android.intent.action.DIAL",Uri.parse(num)));
		        				}
		        			}
		        		});
		        		
		        		// Closing reverses every step of opening: the mode goes back to NONE,
		        		// gestures and the fragment view are re-enabled, and the popup is hidden.
		        		smallPopupOkBtnImage.setOnClickListener(new OnClickListener() {
		        			public void onClick(View v) {
		        				playBeepSoundAndVibrate();
		        				
				        		currentMode = NONE;
			            		mapView = ((SupportMapFragment) getSupportFragmentManager()
						                .findFragmentById(R.id.fragment1)).getMap();
			            		mapView.getUiSettings().setAllGesturesEnabled(true);
			            		((SupportMapFragment) getSupportFragmentManager()
						                .findFragmentById(R.id.fragment1)).getView().setEnabled(true);
				            	LinearLayout smallPopup = (LinearLayout)findViewById(R.id.small_popup);
				        		smallPopup.setVisibility(View.GONE);
		        			}
		        		});

		        		if (titleList.size() > i)
		        		{
		        			String captionString = "";
		        			
		        			// Restaurant caption rule, the same as in updateOverlay, so the popup
		        			// caption matches the marker label. A title longer than four
		        			// characters whose characters at index 2 and 3 form one of the listed
		        			// tags loses its first six characters. For example, a 10-character
		        			// title leaves 4. Shorter or untagged titles are shown whole.
		        			if (categoryString.equals("F") && typeList.get(i).equals("F"))
		        			{
		        				if (titleList.get(i).length() > 4)
		        				{
		        					String compString = titleList.get(i).substring(2, 4);
		        					if ((compString.equals("한식")) || (compString.equals("횟집")) || (compString.equals("중식")) || (compString.equals("기타")))
		        					{
		        						if (titleList.get(i).length() > 6)
		        							captionString = titleList.get(i).substring(6, titleList.get(i).length());
		        						else
		        							captionString = titleList.get(i);
		        					}
		        					else
		        						captionString = titleList.get(i);
		        				}
		        				else
		        					captionString = titleList.get(i);
		        			}
		        			else if (categoryString.equals("L"))
		        			{
		        				// Lodging caption rule. Titles tagged with the first group lose
		        				// six characters. The remaining tag loses nine characters when the
		        				// title is longer than nine, and six when it is longer than six.
		        				// For example, a 12-character title keeps 3 and an 8-character
		        				// title keeps 2.
		        				if (titleList.get(i).length() > 4)
		        				{
		        					String compString = titleList.get(i).substring(2, 4);
		        					if ((compString.equals("펜션")) || (compString.equals("민박")) || (compString.equals("기타")))
		        					{
		        						if (titleList.get(i).length() > 6)
		        							captionString = titleList.get(i).substring(6, titleList.get(i).length());
		        						else
		        							captionString = titleList.get(i);
		        					}
		        					else
		        					{
		        						if (compString.equals("모텔") || compString.equals("모텔"))
		        						{
		        							if (titleList.get(i).length() > 9)
		        								captionString = titleList.get(i).substring(9, titleList.get(i).length());
		        							else if (titleList.get(i).length() > 6)
			        							captionString = titleList.get(i).substring(6, titleList.get(i).length());
		        							else
		        								captionString = titleList.get(i);
		        						}
		        						else
		        							captionString = titleList.get(i);
		        					}
		        				}
		        				else
		        					captionString = titleList.get(i);
		        			}
		        			else
		        				captionString = titleList.get(i);
			        		smallPopupCaptionText.setText(captionString);
			        		// The caption line shows the trimmed name, and the title line shows
			        		// the full untrimmed title.
			        		smallPopupTitleText.setText(titleList.get(i));
		        		}
		        		else
		        		{
		        			smallPopupCaptionText.setText("");
		        			smallPopupTitleText.setText("");
		        		}
		        		// infoString holds the marker title that updateOverlay composed: the
		        		// address, the phone line, and the upso and thema values when they are
		        		// present.
		        		smallPopupTextText.setText(infoString);			
		        		
		        		// Saved for the dial button. An empty value makes that button do nothing.
		        		if (phoneList.size() > i)
		        			phoneString = phoneList.get(i);
		        		else
		        			phoneString = "";
					}
				}
				else
				{
					// Copies this record's fields into the fields that the large popup and its
					// listeners read, only while no popup is open. A list shorter than i + 1 leaves
					// that field empty instead of throwing.
					if (titleList.size() > i && currentMode == NONE)
	        		{			
						if (titleList.size() > i)
							infoString = titleList.get(i);
						else
							infoString = "";
		        		if (phoneList.size() > i)
		        			phoneString = phoneList.get(i);
		        		else
		        			phoneString = "";
		        		if (contentList.size() > i)
	        				contentString = contentList.get(i);
	        			else
	        				contentString = "";
	        			if (photoList.size() > i)
	        				photoString = photoList.get(i);
	        			else
	        				photoString = "";
	        			if (mp3List.size() > i)
	        				mp3String = mp3List.get(i);
	        			else
	        				mp3String = "";
	        			if (contentNumList.size() > i)
	        			{
	        				contentNumString = contentNumList.get(i);
	        			}
	        			else
	        			{
	        				contentNumString = "";
	        			}
	        			
						// The view button uses this index to read infoNumList for the same record.
						recordIndexString = String.valueOf(i);
					
					// Locks the map and marks the large popup as open before it is shown, as the
					// small popup does.
					if (currentMode == NONE)
		        	{
		            	mapView = ((SupportMapFragment) getSupportFragmentManager()
				                .findFragmentById(R.id.fragment1)).getMap();
		            	mapView.getUiSettings().setAllGesturesEnabled(false);
						((SupportMapFragment) getSupportFragmentManager()
				                .findFragmentById(R.id.fragment1)).getView().setEnabled(false);
		        		currentMode = SHOW_DETAIL_INFO;
		        		        			
	        			LinearLayout largePopup = (LinearLayout)findViewById(R.id.large_popup);
	        			largePopup.setVisibility(View.VISIBLE);

	        			ImageView largePopupTelBtnImage = (ImageView)findViewById(R.id.large_popup_tel_btn);
	        			ImageView largePopupViewBtnImage = (ImageView)findViewById(R.id.large_popup_view_btn);
	        			ImageView largePopupOkBtnImage = (ImageView)findViewById(R.id.large_popup_ok_btn);
	        			TextView largePopupCaptionText = (TextView)findViewById(R.id.large_popup_caption);
	        			TextView largePopupTitleText = (TextView)findViewById(R.id.large_popup_title);
	        			TextView largePopupTextText = (TextView)findViewById(R.id.large_popup_text);

		        		// Same dialing rule as the small popup: dashes are removed and the dialer
		        		// opens prefilled without calling.
		        		largePopupTelBtnImage.setOnClickListener(new OnClickListener() {
		        			public void onClick(View v) {
		        				if (phoneString.length() > 0)
		        				{
		        					phoneString = phoneString.replaceAll("-", "");

		        					String num = "tel:" + phoneString;			        		

		        					startActivity(new Intent("android.intent.action.DIAL",Uri.parse(num)));
		        				}
		        			}
		        		});
		        		
		        		// Hands the chosen record back to the caller. Any audio is paused,
		        		// exitflag stops polling, and the activity finishes with RESULT_OK. A
		        		// record without a content number leaves the button with no effect.
		        		largePopupViewBtnImage.setOnClickListener(new OnClickListener() {
		        			public void onClick(View v) {
		        				playBeepSoundAndVibrate(); 
		        				if (contentNumString.length() > 0)
								{						
									// isPlaying is only set by the dialog's mp3 button, which
									// first creates audioStreamer.
									if (isPlaying)
									{
										audioStreamer.getMediaPlayer().pause();
									}

									exitflag = true;

									// The intent has no action. The caller reads only its extras,
									// the content number and the title value.
									Uri uri = Uri.parse("content://picturelist/filename");	
									Intent listIntent = new Intent(null, uri);
									listIntent.putExtra("rtContentNumberValue", contentNumString);
									// When the record is the content the caller shows, the title
									// extra carries its info number from infoNumList at the stored
									// record index. Otherwise it is empty.
									if (contentNumString.equals(contentNumberString))
									{
										// parseInt turns the stored index back into i, so
										// infoNumList must hold an entry at that position.
										listIntent.putExtra("rtContentTitleValue", infoNumList.get(Integer.parseInt(recordIndexString)));	
									}
									else
									{
										listIntent.putExtra("rtContentTitleValue", "");
									}
									setResult(RESULT_OK, listIntent);
									finish();
								}
		        			}
		        		});
		        		
		        		// Pauses audio before the popup closes, then restores the map the same way
		        		// the small popup's OK button does.
		        		largePopupOkBtnImage.setOnClickListener(new OnClickListener() {
		        			public void onClick(View v) {
		        				if (isPlaying)
								{
									audioStreamer.getMediaPlayer().pause();
								}
								
								currentMode = NONE;
								
								playBeepSoundAndVibrate();
					            
					            mapView = ((SupportMapFragment) getSupportFragmentManager()
						                .findFragmentById(R.id.fragment1)).getMap();
					            mapView.getUiSettings().setAllGesturesEnabled(true);
								((SupportMapFragment) getSupportFragmentManager()
						                .findFragmentById(R.id.fragment1)).getView().setEnabled(true);
					            LinearLayout largePopup = (LinearLayout)findViewById(R.id.large_popup);
								largePopup.setVisibility(View.GONE);
		        			}
		        		});

		        		// The large popup applies no caption trimming. The caption and title both
		        		// show the full title, and the text shows the record's content.
		        		largePopupCaptionText.setText(infoString);
		        		largePopupTitleText.setText(infoString);
		        		largePopupTextText.setText(contentString);
		        		
		        		// The photo is fetched synchronously on the UI thread, which the onCreate
		        		// thread policy allows. No request is made when the record has no photo
		        		// path.
		        		if (photoString.length() > 0)
		        		{
		        			String fileName = photoString;
							String directory = photoString;
							// The split happens at the last '/'. directory keeps the path including
							// the slash, and fileName keeps the rest. Example: "/img/a b.jpg"
							// becomes "/img/" and "a b.jpg". Only the name is encoded, so the path
							// separators survive.
							for (int j = fileName.length() - 1; j > -1; j--)
							{
								if (fileName.charAt(j) == '/')
								{
									directory = directory.substring(0, j + 1);
									fileName = fileName.substring(j + 1, fileName.length());
									break;
								}
							}
		        			
				           	String encodedFileName = "";
							try 
							{
								// If EUC-KR is unavailable, encodedFileName stays empty and only the
								// directory part is requested.
								encodedFileName = URLEncoder.encode(fileName, "EUC-KR");
							}
							catch (UnsupportedEncodingException e) 
							{
								
							}
		                	// No host is prefixed here, unlike the audio path, so the stored photo
		                	// value must already be a complete URL for HttpGet to reach a server.
		                	downloadingFile(directory + encodedFileName);
		        		}
		        	}
	        	}
			}
			}
		}
		// Returning true consumes every marker tap, so the map skips its default reaction of
		// centering on the marker and opening its info window.
		return true;
	}
	

	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		
		// A thread policy built only with permitNetwork lets network calls run on the main thread.
		// downloadingFile relies on this, because marker taps call it directly.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
	    StrictMode.setThreadPolicy(policy);
	    
	    setContentView(R.layout.map_view2_multi);
	    
	    TextView backButton = (TextView)findViewById(R.id.back_button);
    	// Vibrates instead of playing the click sound, stops polling, and finishes with
    	// RESULT_CANCELED.
    	backButton.setOnClickListener(new OnClickListener() {
  		  public void onClick(View v) {
  			  Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
	 			vibrator.vibrate(VIBRATE_DURATION);
  			  exitflag = true;
	            setResult(RESULT_CANCELED);
				finish();
				if (isPlaying)
				{
					audioStreamer.getMediaPlayer().pause();
				}
  		  }
  	  	});
    	
    	// The pattern for every category button: tapping the active category again does nothing.
    	// The category is set before the task starts, so its onPostExecute draws only matching
    	// records. The zoom animates at once while the load is still running.
    	ImageView navi4Button = (ImageView)findViewById(R.id.navi4);
    	navi4Button.setOnClickListener(new OnClickListener() {
     		  public void onClick(View v) {
     			  if (categoryString.equals("C") == false)
     			  {
     				 playBeepSoundAndVibrate(); 
     				 categoryString = "C";
     				 new loadMapInfo().execute("");
     				 mapView = ((SupportMapFragment) getSupportFragmentManager()
  				                .findFragmentById(R.id.fragment1)).getMap();
  				           mapView.animateCamera(CameraUpdateFactory.zoomTo(15));
     			  }
     		  }
     	});
    	
    	// Restaurant category, loaded through the general list loader like the other non-shopping
    	// categories.
    	ImageView navi2Button = (ImageView)findViewById(R.id.navi2);
    	navi2Button.setOnClickListener(new OnClickListener() {
    		  public void onClick(View v) {
    			  if (categoryString.equals("F") == false)
    			  {
    				  playBeepSoundAndVibrate();
    				  categoryString = "F";
     				 new loadMapInfo().execute("");
     				 mapView = ((SupportMapFragment) getSupportFragmentManager()
				                .findFragmentById(R.id.fragment1)).getMap();
				           mapView.animateCamera(CameraUpdateFactory.zoomTo(15));
    			  }
    		  }
    	  	});
    	
    	// Lodging category. updateOverlay maps it to records whose type is "S".
    	ImageView navi3Button = (ImageView)findViewById(R.id.navi3);
    	navi3Button.setOnClickListener(new OnClickListener() {
    		  public void onClick(View v) {
    			  if (categoryString.equals("L") == false)
    			  {
    				 playBeepSoundAndVibrate();
    				  categoryString = "L";
     				 new loadMapInfo().execute("");
     				 mapView = ((SupportMapFragment) getSupportFragmentManager()
				                .findFragmentById(R.id.fragment1)).getMap();
				           mapView.animateCamera(CameraUpdateFactory.zoomTo(15));
    			  }
    		  }
    	  	});
    	
    	// The shopping category uses its own loader. Its handler tags every record with type "SP",
    	// which is the type updateOverlay matches for "S".
    	ImageView navi7Button = (ImageView)findViewById(R.id.navi7);
    	navi7Button.setOnClickListener(new OnClickListener() {
    		  public void onClick(View v) {
    			  if (categoryString.equals("S") == false)
    			  {
    				 playBeepSoundAndVibrate();
    				  categoryString = "S";
    				 new loadShoppingMapInfo().execute("");
    				 mapView = ((SupportMapFragment) getSupportFragmentManager()
				                .findFragmentById(R.id.fragment1)).getMap();
				           mapView.animateCamera(CameraUpdateFactory.zoomTo(15));
    			  }
    		  }
    	  	});
    	
    	// Three buttons act as a radio group: each sets one map type and swaps all three images so
    	// that only its own shows as on.
    	ImageView type1Button = (ImageView)findViewById(R.id.map_type1);
    	ImageView type2Button = (ImageView)findViewById(R.id.map_type2);
    	ImageView type3Button = (ImageView)findViewById(R.id.map_type3);
    	
    	type1Button.setOnClickListener(new OnClickListener() {
    		  public void onClick(View v) {
    			  mapView = ((SupportMapFragment) getSupportFragmentManager()
				                .findFragmentById(R.id.fragment1)).getMap();
    			  // 1 is GoogleMap.MAP_TYPE_NORMAL.
    			  mapView.setMapType(1);
    			  type1Button.setImageResource(R.drawable.goggle_map_01_on);
    			  type2Button.setImageResource(R.drawable.goggle_map_02_off);
    			  type3Button.setImageResource(R.drawable.goggle_map_03_off);
    		  }
    	 });
    	
    	type2Button.setOnClickListener(new OnClickListener() {
  		  public void onClick(View v) {
  			mapView = ((SupportMapFragment) getSupportFragmentManager()
				                .findFragmentById(R.id.fragment1)).getMap();
  			// 4 is GoogleMap.MAP_TYPE_HYBRID.
  			mapView.setMapType(4);
  			type1Button.setImageResource(R.drawable.goggle_map_01_off);
			  type2Button.setImageResource(R.drawable.goggle_map_02_on);
			  type3Button.setImageResource(R.drawable.goggle_map_03_off);
  		  }
    	});
    	
    	type3Button.setOnClickListener(new OnClickListener() {
    		  public void onClick(View v) {
    			  mapView = ((SupportMapFragment) getSupportFragmentManager()
  				                .findFragmentById(R.id.fragment1)).getMap();
    			  // 3 is GoogleMap.MAP_TYPE_TERRAIN.
    			  mapView.setMapType(3);
    			  type1Button.setImageResource(R.drawable.goggle_map_01_off);
    			  type2Button.setImageResource(R.drawable.goggle_map_02_off);
    			  type3Button.setImageResource(R.drawable.goggle_map_03_on);
    		  }
    	});
    	
		// The content the caller shows (DetailView); the launcher passes none.
		contentNumberString = getIntent().getStringExtra("etContentNumberValue");

		TextView view1 = (TextView)findViewById(R.id.title_bar_text);
		LinearLayout layout = (LinearLayout)findViewById(R.id.title_bar);
		
	    // The lists must exist before checkLocation runs below, because its first call can reach
	    // updateOverlay, which reads them.
	    latitudeList = new ArrayList<String>();
	    longitudeList = new ArrayList<String>();
	    contentNumList = new ArrayList<String>();
	    titleList = new ArrayList<String>();
	    addressList = new ArrayList<String>();
	    mp3List = new ArrayList<String>();
	    phoneList = new ArrayList<String>();
	    photoList = new ArrayList<String>();
	    contentList = new ArrayList<String>();
	    busiTypeList = new ArrayList<String>();
	    themeList = new ArrayList<String>();
	    upsoList = new ArrayList<String>();
	    pointItemList = new ArrayList<String>();
	    imageList = new ArrayList<Bitmap>();
	    detailUrlList = new ArrayList<String>();
	    typeList = new ArrayList<String>();
	    infoNumList = new ArrayList<String>();
	    shoppingContentNumList = new ArrayList<String>();

	    // Both popups start hidden. currentMode is NONE, which matches this state.
	    LinearLayout smallPopup = (LinearLayout)findViewById(R.id.small_popup);
		smallPopup.setVisibility(View.GONE);
		
        LinearLayout largePopup = (LinearLayout)findViewById(R.id.large_popup);
		largePopup.setVisibility(View.GONE);
		
		// Prepares the click sound once, before any button can call playBeepSoundAndVibrate.
		initBeepSound();
		
		// While gpsFlag is true, both the live updates and the polling loop move the camera to the
		// device.
		gpsFlag = true;
		try
        {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Criteria locationCritera = new android.location.Criteria();

            locationCritera.setAccuracy(android.location.Criteria.ACCURACY_FINE);
            locationCritera.setPowerRequirement(android.location.Criteria.POWER_LOW);

            locationCritera.setAltitudeRequired(true);
            locationCritera.setBearingRequired(false);
            locationCritera.setSpeedRequired(false);
            locationCritera.setCostAllowed(true);

            // The second argument limits the choice to enabled providers.
            String providerName = locationManager.getBestProvider(locationCritera, true);

            // Every live update recenters the camera at zoom 15. This runs alongside the
            // one-second poll, which only recenters.
            locL = new LocationListener()
            {
                public void onLocationChanged(android.location.Location location)
                {
                	if(gpsFlag)
                	{
	        			LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
	        			mapView = ((SupportMapFragment) getSupportFragmentManager()
				                .findFragmentById(R.id.fragment1)).getMap();
	        			mapView.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15));
                	}
                }

                public void onProviderDisabled(String provider){ }

                public void onProviderEnabled(String provider) { }

                public void onStatusChanged(String provider, int status, Bundle extras) { }
            };
            // Updates arrive no more often than every 1000 ms and only after moving at least 1
            // meter.
            locationManager.requestLocationUpdates(providerName, 1000, 1, locL);
        }
        catch (Exception e) { }
		
		// Starts the one-second polling loop. Each call schedules the next one.
		checkLocation();
	}
	
	public void checkLocation() {
		if(gpsFlag)
    	{
			try {
				LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
	            Criteria locationCritera = new Criteria();
	            locationCritera.setAccuracy(android.location.Criteria.ACCURACY_FINE);
	            locationCritera.setPowerRequirement(android.location.Criteria.POWER_LOW);
	            locationCritera.setAltitudeRequired(true);
	            locationCritera.setBearingRequired(false);
	            locationCritera.setSpeedRequired(false);
	            locationCritera.setCostAllowed(true);
	            String providerName = locationManager.getBestProvider(locationCritera, true);
	           	// Returns null before any provider has a fix. That case skips the whole block, and
	           	// the loop simply tries again a second later.
	           	android.location.Location l = locationManager.getLastKnownLocation(providerName);
	        	if (l != null)
	        	{
	        		// These fields feed the position marker in updateOverlay and the query text
	        		// the loaders send.
	        		currentLatLng = new LatLng(l.getLatitude(), l.getLongitude());
	        		latitudeString = String.valueOf(l.getLatitude());
	        		longitudeString = String.valueOf(l.getLongitude());
	           		mapView = ((SupportMapFragment) getSupportFragmentManager()
			                .findFragmentById(R.id.fragment1)).getMap();
	        		LatLng latlng = new LatLng(l.getLatitude(), l.getLongitude());
	        		// Recenters without changing the zoom, so the user's own zoom level is kept on
	        		// each poll.
	        		mapView.moveCamera(CameraUpdateFactory.newLatLng(latlng));
	        		
	        		// Runs once, at the first fix with no records loaded. The lists are still
	        		// empty, so updateOverlay draws only the position marker. dataLoadFlag stops
	        		// later polls from adding another position marker, since updateOverlay does
	        		// not clear the map.
	        		if ((latitudeList.size() == 0) && (dataLoadFlag == false))
			    	{
			    		dataLoadFlag = true;
			    		mapView.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15));
		        		updateOverlay();
			    	}
	        	}
			} 
            catch (Exception e) 
            {

            }
    	}
		// Reschedules itself until exitflag is set: by the paths that finish the activity, and by
		// onDestroy however it ends.
		Handler mHandler = new Handler();
		// Each call posts exactly one follow-up run, so the chain started in onCreate keeps a
		// single pending check at a time.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if (!exitflag)
				{
					checkLocation();
				}
			}
		}, 1000);
	}

	
	/**
	 * Builds a marker image with the icon centered over a text label. For a 40 by 50 icon, the
	 * bitmap is 440 by 80 and the icon sits at x 200 to 240. The label is centered at x 220 with
	 * its baseline at y 65. Returns null when the bitmap or canvas cannot be created.
	 */
	public Drawable drawDownText(Drawable d, String name)
	{
		Bitmap bitmap = null;
		try 
		{
			// The extra 400 pixels give 200 on each side for labels wider than the icon, and the
			// extra 30 give a band under the icon for one line of text.
			bitmap = Bitmap.createBitmap(d.getIntrinsicWidth() + 400, d.getIntrinsicHeight() + 30, Bitmap.Config.ARGB_8888);
		}
		catch (Exception e) 
		{
			Log.e(getClass().getName(), "!!!!!!!!!!!!!!bitmap!!!!!!!!!!",  e);
		}
		if( bitmap == null ) 
		{
			return null;
		}

		Canvas canvas = null;
		try 
		{
			canvas = new Canvas(bitmap);
		}
		catch (Exception e) 
		{
			Log.e(getClass().getName(), "!!!!!!!!!!!!!!canvas!!!!!!!!!!",  e);
		}
		if (canvas == null)
		{
			return null;
		}

		// Shifting the icon 200 pixels right centers it in the widened bitmap.
		d.setBounds(200, 0, d.getIntrinsicWidth() + 200, d.getIntrinsicHeight());
		d.draw(canvas);

		Paint textPaint = new Paint();
		if (textPaint == null)
		{
			return null;
		}
		textPaint.setTextSize(30);
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		// A white glow of radius 3 behind black text keeps the label readable over both light and
		// dark map tiles.
		textPaint.setShadowLayer(3.0f, 0f, 0f, Color.WHITE);
		textPaint.setColor(Color.BLACK);
		// The baseline 15 pixels below the icon places the 30-pixel text inside the added bottom
		// band.
		canvas.drawText(name, (d.getIntrinsicWidth() + 400) / 2, d.getIntrinsicHeight() + 15, textPaint); // 제목 글씨

		BitmapDrawable return_drawable = null;
		try 
		{
			return_drawable = new BitmapDrawable(bitmap);
		}
		catch (Exception e) 
		{
			Log.e(getClass().getName(), "!!!!!!!!!!!!!!return_drawable!!!!!!!!!!",  e);
		}
		if (return_drawable == null)
		{
			return null;
		}

		return return_drawable;
	}
	
	/**
	 * Great-circle distance in kilometers by the spherical law of cosines. For two points one
	 * degree of latitude apart on the same meridian, the arc is 1 degree, which gives 60 × 1.1515
	 * × 1.609344, about 111.19 km.
	 */
	private double distance(double lat1,double lon1,double lat2,double lon2) 
	{
        double theta, dist;
       
        theta = lon1 - lon2;
       
        dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
       
        dist = Math.acos(dist);
       
        dist = rad2deg(dist);
        // Degrees of arc times 60 gives nautical miles, and times 1.1515 turns them into statute
        // miles.
        dist = dist * 60 * 1.1515;
        // Statute miles to kilometers.
        dist = dist * 1.609344;
       
        return dist;
    }

    private double deg2rad(double deg)
    {
        return (deg*Math.PI/180.0);
    }

    private double rad2deg(double rad)
    {
    	return (rad*180.0/Math.PI);
    }
	
	/**
	 * Adds markers only and never removes any. The loaders call mapView.clear() first, so a redraw
	 * does not stack on old markers.
	 */
	protected void updateOverlay() {
		mapView = ((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment1)).getMap();
		boolean exist = false;
		
		if (markerArray != null)
		{
			markerArray = null;
		}
		// One slot per record, so a marker's slot index is also its record index in every parallel
		// list.
		markerArray = new Marker[latitudeList.size()];
		
		for (int i = 0; i < latitudeList.size(); i++)
		{
			exist = false;
			// Category to record type: C shows type "C", F shows "F", L shows "S", and S shows
			// "SP". Records of any other type are skipped.
			if (categoryString.equals("C"))
			{
				if (typeList.get(i).equals("C"))
				{
					exist = true;
				}
			}
			else if (categoryString.equals("F"))
			{
				if (typeList.get(i).equals("F"))
				{
					exist = true;
				}
			}
			else if (categoryString.equals("L"))
			{
				if (typeList.get(i).equals("S"))
				{
					exist = true;
				}
			}
			else if (categoryString.equals("S"))
			{
				if (typeList.get(i).equals("SP"))
				{
					exist = true;
				}
			}
			if (exist)
			{
				// Records with an empty coordinate get no marker, and their slot stays null.
				if (latitudeList.get(i).length() > 0 && longitudeList.get(i).length() > 0)
				{
					Drawable d;
					
					// With no category chosen, the icon follows the record position through
					// markerResource, and positions from 20 on share one icon. Otherwise each
					// category has its own icon.
					if (categoryString.length() == 0)
					{
						if (i < 20)
						{
							d = getResources().getDrawable(markerResource[i]);
						}
						else
						{
							d = getResources().getDrawable(R.drawable.point_00);
						}
					}
					else
					{
						if (categoryString.equals("F"))
						{
							d = getResources().getDrawable(R.drawable.map_icon1);
							BitmapDrawable bd = (BitmapDrawable)getResources().getDrawable(R.drawable.map_icon1_bitmap);
						}
						else if (categoryString.equals("L"))
						{
							d = getResources().getDrawable(R.drawable.map_icon2);
						}
						else if (categoryString.equals("S"))
						{
							d = getResources().getDrawable(R.drawable.map_icon3);
							BitmapDrawable bd = (BitmapDrawable)getResources().getDrawable(R.drawable.map_icon3_bitmap);
						}
						else
						{
							d = getResources().getDrawable(R.drawable.map_icon4);
						}
					}
					
					d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
					
					String captionString = "";
					
					// The same caption rules as the small popup in onMarkerClick. A change to one
					// should be made in both places so that marker labels and popup captions stay
					// in step.
					if (categoryString.equals("F"))
					{
						if (titleList.size() > i)
						{
							if (titleList.get(i).length() > 4)
							{
								String compString = titleList.get(i).substring(2, 4);
								if ((compString.equals("한식")) || (compString.equals("횟집")) || (compString.equals("중식")) || (compString.equals("기타")))
								{
									if (titleList.get(i).length() > 6)
										captionString = titleList.get(i).substring(6, titleList.get(i).length());
									else
										captionString = titleList.get(i);
								}
								else
									captionString = titleList.get(i);
							}
							else
								captionString = titleList.get(i);
						}
					}
					else if (categoryString.equals("L"))
					{
						if (titleList.size() > i)
						{
							if (titleList.get(i).length() > 4)
							{
								String compString = titleList.get(i).substring(2, 4);
								if ((compString.equals("펜션")) || (compString.equals("민박")) || (compString.equals("기타")))
								{
									if (titleList.get(i).length() > 6)
										captionString = titleList.get(i).substring(6, titleList.get(i).length());
									else
										captionString = titleList.get(i);
								}
								else
								{
									// Nine characters are dropped for long titles with this tag,
									// and six for titles of seven to nine characters.
									if (compString.equals("모텔") || compString.equals("모텔"))
									{
										
										if (titleList.get(i).length() > 9)
                                            captionString = titleList.get(i).substring(9, titleList.get(i).length());
										else if (titleList.get(i).length() > 6)
											captionString = titleList.get(i).substring(6, titleList.get(i).length());
										else
											captionString = titleList.get(i);
									}
									else
										captionString = titleList.get(i);
								}
							}
							else
								captionString = titleList.get(i);
						}
					}
					else
					{
						// Other categories label the marker with the full title, or leave it blank
						// when the title list is shorter.
						if (titleList.size() > i)
							captionString = titleList.get(i);
					}
					// The label is baked into the icon bitmap. The cast below holds because
					// drawDownText returns a BitmapDrawable whenever it succeeds.
					d = drawDownText(d, captionString);
					
					BitmapDrawable bd = (BitmapDrawable) d;
		
					Bitmap bMap = bd.getBitmap();
							
					// These locals shadow the fields of the same name, so drawing markers never
					// changes the coordinates the loaders send.
					String latitudeString = latitudeList.get(i);
					String longitudeString = longitudeList.get(i);
		
					// Only holds the parsed coordinates. parseDouble throws on text that is not a
					// number, which ends updateOverlay early.
					android.location.Location location = new android.location.Location("reverseGeocoded");
					location.setLatitude(Double.parseDouble(latitudeString));
					location.setLongitude(Double.parseDouble(longitudeString));
					
					// The title becomes the small popup's text: the address and the labelled phone
					// line, then the upso value and the labelled thema value when present. Every
					// branch reads addressList and phoneList at i, so both must have an entry
					// there.
					String markerTitle = "";
					if (categoryString.length() == 0)
					{
						markerTitle = titleList.get(i);
					}
					else if (themeList.size() > i)
					{
						if (themeList.get(i).length() > 0)
						{
							if (upsoList.size() > i)
							{
								if (upsoList.get(i).length() > 0)
									markerTitle = addressList.get(i) + "\n문의 : " + phoneList.get(i) + "\n" + upsoList.get(i) + "\n메뉴 : " + themeList.get(i);
								else
									markerTitle = addressList.get(i) + "\n문의 : " + phoneList.get(i);
							}
							else
								markerTitle = addressList.get(i) + "\n문의 : " + phoneList.get(i);
						}
						else
						{
							if (upsoList.size() > i)
							{
								if (upsoList.get(i).length() > 0)
									markerTitle = addressList.get(i) + "\n문의 : " + phoneList.get(i) + "\n" + upsoList.get(i);
								else
									markerTitle = addressList.get(i) + "\n문의 : " + phoneList.get(i);
							}
							else
								markerTitle = addressList.get(i) + "\n문의 : " + phoneList.get(i);
						}
					}
					else
						markerTitle = addressList.get(i) + "\n문의 : " + phoneList.get(i);
	
					int markerNumber = 0;
					if (categoryString.length() == 0)
					{
						if (i < 20)
						{
							markerNumber = markerResource[i];
						}
					}
					// The marker is stored at the record's index so that onMarkerClick can map a
					// tap back to the record.
					markerArray[i] = mapView.addMarker(
					        new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude()))
					            .title(markerTitle)
					        .icon(BitmapDescriptorFactory.fromBitmap(bMap)));
					// The map shows one info window at a time, so after the loop only the last
					// marker drawn keeps its window open.
					markerArray[i].showInfoWindow();
				}
			}
		}
		
		// The position marker is not kept in markerArray, so tapping it opens no popup.
		if (currentLatLng != null)
    	{
			Drawable d = getResources().getDrawable(R.drawable.map_current_location);
			
			d = drawDownText(d, "현재 위치");
			String markerTitle = "현재 위치";
			
			BitmapDrawable bd = (BitmapDrawable) d;
	
			Bitmap bMap = bd.getBitmap();
	
			Marker myMarker = mapView.addMarker(
			        new MarkerOptions().position(currentLatLng)
		            .title(markerTitle)
		        .icon(BitmapDescriptorFactory.fromBitmap(bMap)));
			myMarker.showInfoWindow();
    	}
	}

	/**
	 * Reverse-geocodes the point, passed to Geocoder as latitude and longitude, and builds text
	 * from the first address's locality and thoroughfare. The coordinate line is always appended.
	 * When a place name was found, a blank line separates it from the coordinates; otherwise only
	 * the coordinate line remains. Any geocoder failure, including an empty result list, is
	 * swallowed. The text is also toasted when manYn is true.
	 */
	private String showNowHere(double wiido, double kyeongdo, boolean manYn) {
		StringBuilder geoString = new StringBuilder();
		try {
			Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
			Address adr = geocoder.getFromLocation(wiido, kyeongdo, 1).get(0);
			if (null != adr.getLocality()) {
				geoString.append(adr.getLocality()).append(" ");
			}
			if (null != adr.getThoroughfare()) {
				geoString.append(adr.getThoroughfare());
			}
			if (!"".equals(geoString.toString())) {
				geoString.append("\n\n");
			}
		} catch (Exception e) {

		}
		geoString.append("위도 : ").append(wiido).append(" ,경도 : ").append(kyeongdo);

		if (manYn) {
			Toast.makeText(getApplicationContext(), geoString.toString(), Toast.LENGTH_SHORT).show();
		}

		return geoString.toString();
	}
    
	/**
	 * Managed dialogs are built once per id and reused, so values that change per record are
	 * filled in onPrepareDialog rather than here.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog mDlg = null;
		super.onCreateDialog(id);
		switch (id) {
		case 1:
			mDlg = new AlertDialog.Builder(this)
			.setTitle("알림")
				.setMessage(infoString)
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create();
			break;
		case 2:
	
				mDlg = new AlertDialog.Builder(this)
				.setView(createCustomView())
				.setPositiveButton("상세 보기", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
			        	if (contentNumString.length() > 0)
						{						
							if (isPlaying)
							{
								audioStreamer.getMediaPlayer().pause();
							}
							dialog.dismiss();
							exitflag = true;
	
							Uri uri = Uri.parse("content://picturelist/filename");	
							Intent listIntent = new Intent(null, uri);
							listIntent.putExtra("rtContentNumberValue", contentNumString);
							setResult(RESULT_OK, listIntent);
							finish();
						}
						
			        }
			    })       
			    .setNegativeButton("확인", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
			        	if (isPlaying)
						{
							audioStreamer.getMediaPlayer().pause();
						}
			        	
			            dialog.dismiss();
			        }
			    })
			    .setCancelable(false)
				.create();
			break;
		default:
			mDlg = null;
		}
		return mDlg;
	}
	
	/**
	 * Only one stream exists at a time: a running streamer is interrupted before a new one
	 * replaces it. If startStreaming throws an IOException, the error is logged and mp3Button
	 * stays enabled.
	 */
	private void startStreamingAudio(String path)
    {
        try 
        {
            if(audioStreamer != null) 
            {
            	audioStreamer.interrupt();
            }
            audioStreamer = new StreamingMediaPlayer(this/*context*/, null, mp3Button, null, null);
    
            audioStreamer.startStreaming(path, 5208, 216);
            mp3Button.setEnabled(false);
        } 
        catch(IOException e) 
        {
        	Log.e(getClass().getName(), "Error starting to stream audio.", e);
        }
        
    }
	
	/**
	 * skip keeps going until n bytes are skipped or the stream ends. When the wrapped skip returns
	 * 0, it reads one byte to tell a stall from the end of the stream. For example, with n = 100,
	 * a first skip of 60 followed by 0 reads one byte, bringing the total to 61, and the loop
	 * continues.
	 */
	class FlushedInputStream extends FilterInputStream {
	    public FlushedInputStream(InputStream inputStream)
	    {
	        super(inputStream);
	    }

	    public long skip(long n) throws IOException
	    {
	        long totalBytesSkipped = 0L;
	        while (totalBytesSkipped < n) {
	            long bytesSkipped = in.skip(n - totalBytesSkipped);
	            if (bytesSkipped == 0L) {
	                  int b = read();
	                  if (b < 0) {
	                      break;  // we reached EOF
	                  } else {
	                      bytesSkipped = 1; // we read one byte
	                  }
	           }
	            totalBytesSkipped += bytesSkipped;
	        }
	        return totalBytesSkipped;
	    }
	}  
	
	/**
	 * A blocking HTTP GET on the calling thread. The body is decoded into a bitmap and placed in
	 * the large popup's picture view. Any failure is shown as a toast with the exception text, the
	 * request is aborted, and the client is always closed.
	 */
	void downloadingFile(String fileURL)
    {
    	AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
    	HttpGet getRequest = null;
    	try
    	{
    		getRequest = new HttpGet(fileURL);
    	}
    	catch (Exception e)
    	{
    		Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();  
    	}
		
        try 
        {
            HttpResponse getResponse = client.execute(getRequest);
            final int statusCode = getResponse.getStatusLine().getStatusCode();

            // Any response body goes to the decoder. A body that does not decode as an image gives
            // null, which leaves the picture view empty.
            HttpEntity getResponseEntity = getResponse.getEntity();

            if (getResponseEntity != null) 
            {
	        	InputStream inputStream = null;
	            try 
	            {
	                inputStream = getResponseEntity.getContent(); 
	                BitmapFactory.Options options = new BitmapFactory.Options();
	                // A sample size of 1 decodes at full resolution.
	                options.inSampleSize = 1;
	    
	                Bitmap tempBitmap = BitmapFactory.decodeStream(new FlushedInputStream(inputStream),null,options);
	                
	                ImageView largePopupPicImageImage = (ImageView)findViewById(R.id.large_popup_pic_image);
	                largePopupPicImageImage.setImageBitmap(tempBitmap);
	
	            }
	            finally 
	            {
	                if (inputStream != null) 
	                {
	                    inputStream.close();
	                }
	                // Runs even when decoding throws, so the connection's body is always fully
	                // consumed.
	                getResponseEntity.consumeContent();
	            }
            }

        }
        catch (Exception e) 
        {
        	Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_LONG).show();  
        	if (getRequest != null)
        	{
        		getRequest.abort();
        	}
        	
        } 
        finally 
        {
            if (client != null) 
            {
                client.close();
            }
        } 
    }
	
	/**
	 * Runs before each showing of a managed dialog, which is why the record's current values are
	 * copied into the reused views here.
	 */
	@Override 
	public void onPrepareDialog(int id, Dialog dlg) { 
		super.onPrepareDialog(id, dlg); 
	
		switch (id) { 
	
			case 1: 
				((AlertDialog)dlg).setMessage(infoString); 
				break; 
	
			case 2: 
				
				if (isPlaying)
				{
					audioStreamer.getMediaPlayer().pause();
				}
				
				// findViewById works on the dialog because onCreateDialog has already set the
				// inflated detail layout as its view.
				TextView titleView = (TextView)(((AlertDialog)dlg).findViewById(R.id.title));
				titleView.setText(infoString);
					
				TextView phoneView = (TextView)(((AlertDialog)dlg).findViewById(R.id.phone));
				phoneView.setText(phoneString);
				
				TextView contentView = (TextView)(((AlertDialog)dlg).findViewById(R.id.content));
				contentView.setText(contentString);
				
				photoImageView = (ImageView)(((AlertDialog)dlg).findViewById(R.id.photo));
				// The same split-and-encode steps as the large popup: the path is split at the
				// last slash and only the file name is encoded.
				if (photoString.length() > 0)
				{
					String fileName = photoString;
					String directory = photoString;
					for (int j = fileName.length() - 1; j > -1; j--)
					{
						if (fileName.charAt(j) == '/')
						{
							directory = directory.substring(0, j + 1);
							fileName = fileName.substring(j + 1, fileName.length());
							break;
						}
					}
					
		           	String encodedFileName = "";
					try 
					{
						encodedFileName = URLEncoder.encode(fileName, "EUC-KR");
					}
					catch (UnsupportedEncodingException e) 
					{
						
					}
                	downloadingFile(directory + encodedFileName);
				}
				
				mp3Button = (Button)(((AlertDialog)dlg).findViewById(R.id.mp3_button));
				
				// Records without audio hide the button. Records with audio get a toggle that
				// starts streaming on the first tap and pauses on the next.
				if (mp3String.length() > 0)
				{									
					mp3Button.setOnClickListener(new Button.OnClickListener() 
					{
				        public void onClick(View view) 
				        {
				        	if (isPlaying == false)
				    		{
				    			isPlaying = true;
				    			
				    			String fileName = mp3String;
				    			String directory = mp3String;
				    			for (int j = fileName.length() - 1; j > -1; j--)
				    			{
				    				if (fileName.charAt(j) == '/')
				    				{
				    					directory = directory.substring(0, j + 1);
				    					fileName = fileName.substring(j + 1, fileName.length());
				    					break;
				    				}
				    			}
				    			
				        		String encodedFileName = "";
				    			try
				    			{
				    				encodedFileName = URLEncoder.encode(fileName, "EUC-KR");
				    			} 
				    			catch (UnsupportedEncodingException e) 
				    			{
				    				
				    			}
				    			// A fixed server address is prefixed here, so mp3 values are paths
				    			// on that server. The file name is encoded as EUC-KR and the
				    			// directory part is left unchanged.
				    			startStreamingAudio("http://www.mapguide.example" + directory + encodedFileName);
				    		}
				    		else
				    		{
				    			// Pausing keeps audioStreamer, but a later tap creates a new
				    			// streamer through startStreamingAudio rather than resuming this
				    			// one.
				    			audioStreamer.getMediaPlayer().pause();
				    			isPlaying = false;
				    		}
				        }
				    });	
				}
				else
				{
					mp3Button.setVisibility(View.GONE);
				}

				break; 
		} 
	} 
	
	/**
	 * Inflated without a parent. AlertDialog.Builder.setView attaches it when the dialog is built.
	 */
	private View createCustomView() {
	        return getLayoutInflater().inflate(R.layout.map_detail2, null);
	  }

	/**
	 * While a popup is open, back is ignored and the user must close it with its OK button. With
	 * no popup open, back behaves like the back button: it pauses audio, stops polling and
	 * finishes with RESULT_CANCELED.
	 */
	@Override
	public void onBackPressed() 
	{
		if (currentMode == NONE)
		{
			if (isPlaying)
			{
				audioStreamer.getMediaPlayer().pause();
			}
			exitflag = true;
			setResult(RESULT_CANCELED);
			finish();
		}
		else
		{
			return;
		}
	}

	/**
	 * However the activity ends, the polling loop stops, the location updates are removed and the
	 * click sound is released.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		exitflag = true;
		if (locL != null)
		{
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locL);
		}
		if (mediaPlayer != null)
		{
			mediaPlayer.release();
		}
	}
	
	/**
	 * Prepares the click sound once from a raw resource. If preparation fails, the player is
	 * released and set to null, and playBeepSoundAndVibrate then plays nothing. The file
	 * descriptor is closed in every case.
	 */
	private void initBeepSound() 
    {
		if (playBeep && mediaPlayer == null) 
		{
			// Play on the music stream.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	
			mediaPlayer.setOnCompletionListener(beepListener);
	
			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.click);
			try 
			{
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} 
			catch (IOException e) 
			{
				mediaPlayer.release();
				mediaPlayer = null;
			}
			finally
			{
				try
				{
					file.close();
				}
				catch (IOException e)
				{
				}
			}
		}
    }

	/**
	 * Vibrates instead of clicking when either the music or the ring volume is zero. For example,
	 * music at 5 and ring at 0 gives a 50 ms vibration. Otherwise the prepared click plays if it
	 * is available.
	 */
	private void playBeepSoundAndVibrate() 
	{
		AudioManager am = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
		int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		int ringVolume = am.getStreamVolume(AudioManager.STREAM_RING);
		if ((ringVolume == 0) || (volume == 0)) 
		{
			if (vibrate) 
			{
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(VIBRATE_DURATION);
			}
		} 
		else
		{
			if (playBeep && mediaPlayer != null) 
			{
				mediaPlayer.start();
			}
		}
	}
	
	/**
	 * Rewinds the player when it finishes, so the next start() plays the click from the beginning.
	 */
	private static class BeepListener implements OnCompletionListener 
	{
		public void onCompletion(MediaPlayer mediaPlayer) 
		{
			mediaPlayer.seekTo(0);
		}
	}
	
	/**
	 * A single shared listener instance, set on the click player in initBeepSound.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new BeepListener();
	/**
	 * Collects the general list response. Each recognized end tag appends the collected text to
	 * its list, up to MAX_CONTENT entries. Records are matched by position across the lists.
	 */
	public class MapDataHandler extends DefaultHandler{

		MapDataHandler(){}

		/**
		 * elementValue is reset at each start tag, so an element with no text stores an empty
		 * string.
		 */
		private String elementValue = null;
		/**
		 * True only between a start tag and the next end tag. Text that follows a closing tag,
		 * such as whitespace between elements, is ignored.
		 */
		private Boolean elementOn = false;

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			elementOn = true;
			elementValue = "";

			if (localName.equals("marker")) {
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			elementOn = false;

			// Both subject and title go into titleList, so a record that carries both tags adds
			// two titles and shifts the positions of all later titles.
			if (localName.equalsIgnoreCase("subject")) 
			{
				if (titleList.size() < MAX_CONTENT)
					titleList.add(elementValue);	
            } 
			else if (localName.equalsIgnoreCase("title")) 
			{
				if (titleList.size() < MAX_CONTENT)
					titleList.add(elementValue);	
            } 
			else if (localName.equalsIgnoreCase("place")) 
			{
				if (addressList.size() < MAX_CONTENT)
					addressList.add(elementValue);	
            } 
			else if (localName.equalsIgnoreCase("tel")) 
			{
				if (phoneList.size() < MAX_CONTENT)
					phoneList.add(elementValue);	
            } 
			else if (localName.equalsIgnoreCase("image")) 
			{
				if (photoList.size() < MAX_CONTENT)
					photoList.add(elementValue);	
            } 
			else if (localName.equalsIgnoreCase("number")) 
			{
				if (contentNumList.size() < MAX_CONTENT)
					contentNumList.add(elementValue);	
            } 
			else if (localName.equalsIgnoreCase("busiType")) 
			{
				if (busiTypeList.size() < MAX_CONTENT)
					busiTypeList.add(elementValue);	
            } 
			else if (localName.equalsIgnoreCase("thema")) 
			{
				if (themeList.size() < MAX_CONTENT)
					themeList.add(elementValue);	
            } 
			else if (localName.equalsIgnoreCase("upso")) 
			{
				if (upsoList.size() < MAX_CONTENT)
					upsoList.add(elementValue);	
            } 
			else if (localName.equalsIgnoreCase("info_num")) 
			{
				if (infoNumList.size() < MAX_CONTENT)
					infoNumList.add(elementValue);	
            } 
			else if (localName.equalsIgnoreCase("mp3")) 
			{
				if (mp3List.size() < MAX_CONTENT)
					mp3List.add(elementValue);	
            } 
			else if (localName.equalsIgnoreCase("detailUrl")) 
			{
				if (detailUrlList.size() < MAX_CONTENT)
					detailUrlList.add(elementValue);	
            } 
			else if (localName.equalsIgnoreCase("latitude")) 
			{
				if (latitudeList.size() < MAX_CONTENT)
					latitudeList.add(elementValue);	
            } 
			else if (localName.equalsIgnoreCase("longitude")) 
			{
				if (longitudeList.size() < MAX_CONTENT)
					longitudeList.add(elementValue);	
            } 
			else if (localName.equalsIgnoreCase("content")) 
			{
				if (contentList.size() < MAX_CONTENT)
					contentList.add(elementValue);	
            } 
			else if (localName.equalsIgnoreCase("type")) 
			{
				if (typeList.size() < MAX_CONTENT)
					typeList.add(elementValue);	
            } 
			else if (localName.equalsIgnoreCase("point_item")) 
			{
				if (pointItemList.size() < MAX_CONTENT)
					pointItemList.add(elementValue);	
            }
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// The parser may split an element's text into several chunks; each is appended until
			// the end tag.
			if (elementOn) {
				elementValue += new String(ch, start, length);
			}
		}

	}
	
	/**
	 * Collects the shopping response into the same shared lists as MapDataHandler, but only for
	 * the tags listed here.
	 */
	public class ShoppingDataHandler extends DefaultHandler{

		ShoppingDataHandler(){}

		private String elementValue = null;
		private Boolean elementOn = false;

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			elementOn = true;
			elementValue = "";

			if (localName.equals("marker")) {
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			elementOn = false;


			// Each subject also appends type "SP". This gives shopping records the type that
			// updateOverlay shows for category "S" and keeps typeList aligned with titleList.
			if (localName.equalsIgnoreCase("subject"))
			{
				if (titleList.size() < MAX_CONTENT)
					titleList.add(elementValue);
				if (typeList.size() < MAX_CONTENT)
					typeList.add("SP");
			}	
			else if (localName.equalsIgnoreCase("number"))
			{
				// The number goes to both the shared content list and the shopping-only list.
				if (contentNumList.size() < MAX_CONTENT)
					contentNumList.add(elementValue);	
				if (shoppingContentNumList.size() < MAX_CONTENT)
					shoppingContentNumList.add(elementValue);	
            } 
			else if (localName.equalsIgnoreCase("latitude"))
			{
				if (latitudeList.size() < MAX_CONTENT)
					latitudeList.add(elementValue);	
            }
			else if (localName.equalsIgnoreCase("longitude")) 
			{
				if (longitudeList.size() < MAX_CONTENT)
					longitudeList.add(elementValue);	
            }
			else if (localName.equalsIgnoreCase("place")) 
			{
				if (addressList.size() < MAX_CONTENT)
					addressList.add(elementValue);	
            }
			else if (localName.equalsIgnoreCase("mp3"))
			{
				if (mp3List.size() < MAX_CONTENT)
					mp3List.add(elementValue);	
            } 
			else if (localName.equalsIgnoreCase("tel"))
			{
				if (phoneList.size() < MAX_CONTENT)
					phoneList.add(elementValue);	
            }
			else if (localName.equalsIgnoreCase("image"))
			{
				if (photoList.size() < MAX_CONTENT)
					photoList.add(elementValue);	
            } 
			else if (localName.equalsIgnoreCase("content")) 
			{
				if (contentList.size() < MAX_CONTENT)
					contentList.add(elementValue);	
            }
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if (elementOn) {
				elementValue += new String(ch, start, length);
			}
		}
	}

	/**
	 * Loads the general list for the current coordinates. A progress dialog is shown before the
	 * work starts and dismissed after it ends. doInBackground replaces the shared lists off the UI
	 * thread, and onPostExecute redraws the map on it.
	 */
	private class loadMapInfo extends AsyncTask<String, Void, Void> {

		private ProgressDialog Dialog = new ProgressDialog(
				CurrentPosMapView.this);

		String errorString = "";

		@Override
		protected void onPreExecute() {
			Dialog.setMessage("지도 정보 로딩 중...");
			Dialog.show();
		}

		@Override
		protected Void doInBackground(String... urls) {
			
			// Every list MapDataHandler fills is cleared first, along with imageList, so records
			// from the previous category are not mixed in.
			latitudeList.clear();
		    longitudeList.clear();
		    contentNumList.clear();
		    titleList.clear();
		    addressList.clear();
		    mp3List.clear();
		    phoneList.clear();
		    photoList.clear();
		    contentList.clear();
		    busiTypeList.clear();
		    themeList.clear();
		    upsoList.clear();
		    pointItemList.clear();
		    imageList.clear();
		    detailUrlList.clear();
		    typeList.clear();
		    infoNumList.clear();
			// The query uses the coordinate strings from the most recent poll.
			String request = "http://m.mapguide.example/app_get_search_all_list.asp?latitude=" + latitudeString + "&logitude=" + longitudeString;

			if (request.length() > 0) {
				try {
					SAXParserFactory saxPF = SAXParserFactory.newInstance();
					saxPF.setNamespaceAware(true);
					SAXParser saxP = saxPF.newSAXParser();
					XMLReader xmlR = saxP.getXMLReader();
					// With external general and parameter entities turned off, the parser does not
					// fetch outside resources named in the XML.
					xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					URL url;
					url = new URL(request);
					MapDataHandler myDataHandler = new MapDataHandler();
					xmlR.setContentHandler(myDataHandler);
					// The response streams straight into the handler, which fills the lists as
					// tags close.
					xmlR.parse(new InputSource(url.openStream()));
				}
				catch (OutOfMemoryError e) 
				{
					Log.e("loadMapInfo", e.toString());
				}
				catch (Exception e) 
				{
					Log.e("loadMapInfo", e.toString());
				}

			} else {
				errorString = "non-URL";
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			// The dialog is dismissed before the map is touched, whatever the outcome.
			Dialog.dismiss();
			
			if (errorString.length() > 0) {
				Toast.makeText(CurrentPosMapView.this, errorString,
						Toast.LENGTH_LONG).show();
			} else {
				if (latitudeList.size() > 0 && longitudeList.size() > 0) {
					
					mapView = ((SupportMapFragment) getSupportFragmentManager()
			                .findFragmentById(R.id.fragment1)).getMap();
					// clear() removes every marker, including the position marker, which
					// updateOverlay adds again when a fix is known.
					mapView.clear();
					mapView.animateCamera(CameraUpdateFactory.zoomTo(15));
					mapView.setOnMarkerClickListener(CurrentPosMapView.this);
					updateOverlay();
				} else {
					
					mapView = ((SupportMapFragment) getSupportFragmentManager()
			                .findFragmentById(R.id.fragment1)).getMap();
					mapView.clear();
					mapView.animateCamera(CameraUpdateFactory.zoomTo(15));
					// Even with no records, the listener is registered and the map is left empty
					// at zoom 15.
					mapView.setOnMarkerClickListener(CurrentPosMapView.this);
				}
			}
		}
	}
	
	/**
	 * Fetches the shopping list but clears only shoppingContentNumList. Its handler still appends
	 * to the other shared lists. onPostExecute only dismisses the dialog and shows the error text,
	 * and never redraws the map.
	 */
	private class loadShoppingMapInfo2 extends AsyncTask<String, Void, Void> {

		private ProgressDialog Dialog = new ProgressDialog(
				CurrentPosMapView.this);

		String errorString = "";

		@Override
		protected void onPreExecute() {
			Dialog.setMessage("지도 정보 로딩 중...");
			Dialog.show();
		}

		@Override
		protected Void doInBackground(String... urls) {
			shoppingContentNumList.clear();
			
			String request = "http://m.mapguide.example/app_get_all_shopping_list.asp?lat=" + latitudeString + "&lng=" + longitudeString;

			if (request.length() > 0) {
				try {
					SAXParserFactory saxPF = SAXParserFactory.newInstance();
					saxPF.setNamespaceAware(true);
					SAXParser saxP = saxPF.newSAXParser();
					XMLReader xmlR = saxP.getXMLReader();
					xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					URL url;
					url = new URL(request);
					ShoppingDataHandler myDataHandler = new ShoppingDataHandler();
					xmlR.setContentHandler(myDataHandler);
					xmlR.parse(new InputSource(url.openStream()));
				}
				catch (OutOfMemoryError e) 
				{
					Log.e("loadShoppingMapInfo2", e.toString());
				}
				catch (Exception e) 
				{
					Log.e("loadShoppingMapInfo2", e.toString());
				}

			} else {
				errorString = "non-URL";
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			Dialog.dismiss();
			
			if (errorString.length() > 0) {
				Toast.makeText(CurrentPosMapView.this, errorString,
						Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * The shopping counterpart of loadMapInfo, with the same dialog, parsing and redraw steps.
	 */
	private class loadShoppingMapInfo extends AsyncTask<String, Void, Void> {

		private ProgressDialog Dialog = new ProgressDialog(
				CurrentPosMapView.this);

		String errorString = "";

		@Override
		protected void onPreExecute() {
			Dialog.setMessage("지도 정보 로딩 중...");
			Dialog.show();
		}

		@Override
		protected Void doInBackground(String... urls) {
			// Clears the lists ShoppingDataHandler fills, plus busiType, theme and upso.
			// infoNumList, pointItemList, detailUrlList and imageList keep their earlier contents.
			latitudeList.clear();
		    longitudeList.clear();
		    contentNumList.clear();
		    titleList.clear();
		    addressList.clear();
		    mp3List.clear();
		    phoneList.clear();
		    photoList.clear();
		    contentList.clear();
		    typeList.clear();
		    busiTypeList.clear();
		    themeList.clear();
		    upsoList.clear();
		    shoppingContentNumList.clear();
			String request = "http://m.mapguide.example/app_get_all_shopping_list.asp?lat=" + latitudeString + "&lng=" + longitudeString;

			if (request.length() > 0) {
				try {
					SAXParserFactory saxPF = SAXParserFactory.newInstance();
					saxPF.setNamespaceAware(true);
					SAXParser saxP = saxPF.newSAXParser();
					XMLReader xmlR = saxP.getXMLReader();
					xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					URL url;
					url = new URL(request);
					ShoppingDataHandler myDataHandler = new ShoppingDataHandler();
					xmlR.setContentHandler(myDataHandler);
					xmlR.parse(new InputSource(url.openStream()));
				}
				catch (OutOfMemoryError e) 
				{
					Log.e("loadShoppingMapInfo", e.toString());
				}
				catch (Exception e) 
				{
					Log.e("loadShoppingMapInfo", e.toString());
				}

			} else {
				errorString = "non-URL";
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			Dialog.dismiss();
			
			if (errorString.length() > 0) {
				Toast.makeText(CurrentPosMapView.this, errorString,
						Toast.LENGTH_LONG).show();
			} else {
				// Redraws only when coordinates arrived. updateOverlay then draws the records
				// typed "SP".
				if (latitudeList.size() > 0 && longitudeList.size() > 0) {
					
					mapView = ((SupportMapFragment) getSupportFragmentManager()
			                .findFragmentById(R.id.fragment1)).getMap();
					mapView.clear();
					mapView.animateCamera(CameraUpdateFactory.zoomTo(15));
					mapView.setOnMarkerClickListener(CurrentPosMapView.this);
					updateOverlay();
				} else {
					
					mapView = ((SupportMapFragment) getSupportFragmentManager()
			                .findFragmentById(R.id.fragment1)).getMap();
					mapView.clear();
					mapView.animateCamera(CameraUpdateFactory.zoomTo(15));
					mapView.setOnMarkerClickListener(CurrentPosMapView.this);
				}
			}
		}
	}

}
