/*
 * Shows a car route on a map from a start address to a travel area, both passed in as intent
 * extras with their coordinates as strings. onCreate reads the six extras, sets up the map view
 * centred on the start point and starts loadTimeCarPath. That task fetches the car path in the
 * background, draws it, shows its length and picks a zoom level, and on success starts
 * loadRouteTime. loadRouteTime posts the same coordinates to the routes web service and reads the
 * total travel time from its XML reply. Both tasks read the activity's coordinate fields, so
 * onCreate must set them before either runs, and the refresh button reruns the whole chain.
 */
package com.dravelor.moongory_danyang;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanix.Tmap.TMapData;
import com.cysanix.Tmap.TMapPoint;
import com.cysanix.Tmap.TMapPolyLine;
import com.cysanix.Tmap.TMapView;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.FactoryConfigurationError;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class TravelRouteLookupActivity extends Activity{

	/**
	 * Created in onCreate and added to relativeLayout, the layout's map container; onBackPressed
	 * empties that container before finishing.
	 */
	private TMapView tmapview = null;
	private RelativeLayout relativeLayout = null;
	
	// 여행지명
	private String travelAreaNameString = "";
	
	// 여행지위도
	private String travelAreaLatitudeString = "";

	// 여행지경도
	private String travelAreaLongitudeString = "";
	
	// 현재주소
	private String startPosAddressString = "";

	// 현재위도 
	private String startPosLatitudeString = "";
	
	// 현재경도
	private String startPosLogitudeString = "";

	/**
	 * Every coordinate extra is read with Double.parseDouble, so each must be present and numeric,
	 * or onCreate throws before the map is shown.
	 */
	public void onCreate(Bundle savedInstanceState) 
	{
    	super.onCreate(savedInstanceState);

		Intent i = getIntent();
        startPosAddressString = i.getStringExtra("etAddressString");
        startPosLatitudeString = i.getStringExtra("etAddressLatitudeString");
        startPosLogitudeString = i.getStringExtra("etAddressLongitudeString");
        
        travelAreaNameString = i.getStringExtra("etTravelAreaNameValue");
        travelAreaLatitudeString = i.getStringExtra("etTravelAreaLatitudeValue");
        travelAreaLongitudeString = i.getStringExtra("etTravelAreaLongitudeValue");

        // Replaces this thread's StrictMode policy with one that permits network access; the route
        // lookups themselves run on AsyncTask background threads.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build(); 
        StrictMode.setThreadPolicy(policy); 

		setContentView(R.layout.tmap_view_multi);
	    relativeLayout = (RelativeLayout)findViewById(R.id.tmap);

        tmapview = new TMapView(this);
	    
	    tmapview.setSKPMapApiKey("YOUR_SKP_APP_KEY");		//발급받은 api key
	    tmapview.setZoomLevel(10);		//기본 줌레벨
	    tmapview.setTrackingMode(true);
	    tmapview.setTrafficInfo(true);
		
	    Bitmap bi1 = BitmapFactory.decodeResource(getResources(), R.drawable.tmap_point_start);
	    Bitmap bi2 = BitmapFactory.decodeResource(getResources(), R.drawable.tmap_point_goal);
		tmapview.setTMapPathIcon(bi1,bi2);		//매개변수는 Bitmap 객체 입니다.
	    // The map view methods take longitude first and latitude second, while the TMapPoint
	    // constructors below take latitude first; the extras are passed in the matching order.
	    tmapview.setCenterPoint(Double.parseDouble(startPosLogitudeString), Double.parseDouble(startPosLatitudeString));
	    
	    tmapview.setLocationPoint(Double.parseDouble(startPosLogitudeString), Double.parseDouble(startPosLatitudeString));
	    
	    // 거리계산
		TMapPolyLine tpolyline = new TMapPolyLine();
	    TMapPoint tmapPoint1 = new TMapPoint(Double.parseDouble(startPosLatitudeString), Double.parseDouble(startPosLogitudeString));
		TMapPoint tmapPoint2 = new TMapPoint(Double.parseDouble(travelAreaLatitudeString), Double.parseDouble(travelAreaLongitudeString));
		tpolyline.addLinePoint(tmapPoint1);
		tpolyline.addLinePoint(tmapPoint2);
		tpolyline.getDistance();
	    
	    relativeLayout.addView(tmapview);

		ImageView closeBtn = (ImageView) findViewById(R.id.close_button);
		closeBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
	    
		ImageView refreshBtn = (ImageView) findViewById(R.id.refresh_button);
		refreshBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Each tap makes a new task, which on success makes a new loadRouteTime, so both
				// the path and the travel time are fetched again.
				new loadTimeCarPath().execute("");
			}
		});
		
		TextView startTextView = (TextView) this.findViewById(R.id.start);
		TextView endTextView = (TextView) this.findViewById(R.id.end);
		startTextView.setText(startPosAddressString);
		endTextView.setText(travelAreaNameString);
		
		// First run of the chain; loadRouteTime starts only if this path lookup ends with no error
		// text.
		new loadTimeCarPath().execute("");
     }
	 
	 // 자동차 길찾기 비동기화(doInBackground)
	 private class loadTimeCarPath extends AsyncTask<String, Void, Void>{

	        /**
	         * Shown in onPreExecute and dismissed first thing in onPostExecute, whether or not the
	         * lookup failed.
	         */
	        private ProgressDialog Dialog = new ProgressDialog(TravelRouteLookupActivity.this);
	        /**
	         * Empty means success; doInBackground sets it to the exception text on a failure, and
	         * onPostExecute picks between the toast and drawing the path by its length.
	         */
	        String errorString = "";
	        Document doc = null;
	        TMapPolyLine mapPolyLine = null;

	        protected void onPreExecute() 
	        {

	        	Dialog.setMessage("경로 계산 중...");
	        	Dialog.show();       
	        }

	        /**
	         * Runs off the main thread and asks the map library for a car route between start and
	         * travel area; the result waits in mapPolyLine for onPostExecute, which runs on the
	         * main thread and may touch the views.
	         */
	        protected Void doInBackground(String... urls) 
	        {
	    	    TMapData tmapdata = new TMapData();                          
	    	    
	    	    ArrayList<TMapPoint> wayPoint = new ArrayList<TMapPoint>();
	    	    TMapPoint tmapPassPoint1 = new TMapPoint(Double.parseDouble(startPosLatitudeString), Double.parseDouble(startPosLogitudeString));
	    	    TMapPoint tmapPassPoint2 = new TMapPoint(Double.parseDouble(travelAreaLatitudeString), Double.parseDouble(travelAreaLongitudeString));
	    	    
	    	    wayPoint.add(tmapPassPoint1);
	    	    wayPoint.add(tmapPassPoint2);
	    	    
	    	    HashMap<String, String> pathInfo = new HashMap<String, String>();

	    	    pathInfo.put("rStName", startPosAddressString);
	    	    pathInfo.put("rStlat", startPosLatitudeString);
	    	    pathInfo.put("rStlon", startPosLogitudeString);

	    	    pathInfo.put("rGoName", travelAreaNameString);
	    	    pathInfo.put("rGolat", travelAreaLatitudeString);
	    	    pathInfo.put("rGolon", travelAreaLongitudeString);

	    	    pathInfo.put("type", "depart");
	    	    
	    	    Date date = new Date();
	    	 
				try {
					// Any exception or factory configuration error is turned into errorString
					// rather than rethrown, so onPostExecute still runs and reports it.
					mapPolyLine = tmapdata.findPathDataWithType(TMapData.TMapPathType.CAR_PATH, tmapPassPoint1, tmapPassPoint2);
				} catch (FactoryConfigurationError e) {
					e.printStackTrace();
					errorString = e.toString();
				} catch (Exception e) {
					e.printStackTrace();
					errorString = e.toString();
				}
	    	    return null;          
	        }

	        protected void onPostExecute(Void unused) 
	        {

	        	Dialog.dismiss();
	            if(errorString.length() > 0)
	            {
	            	Toast.makeText(getBaseContext(), errorString, Toast.LENGTH_LONG).show();
	            }
	            else
	            {
	            	tmapview.addTMapPath(mapPolyLine);
	                // The distance is treated as metres: 23456.7 is divided by 1000 and formatted
	                // with %.2f to give "이동거리 : 23.46km".
	                double distance = mapPolyLine.getDistance();
	                TextView distanceTextView = (TextView) TravelRouteLookupActivity.this.findViewById(R.id.distance);
	                distanceTextView.setText("이동거리 : " + String.format("%.2f", distance / 1000) + "km");
				    double distanceKm = distance / 1000;
					
					// Zoom bands by route length in km: under 10 gives 12, 10 to under 50 gives
					// 11, 50 to under 100 gives 10, 100 to under 200 gives 8, and 200 or more
					// gives 7; for example 75.3 km gives zoom 10.
					if (distanceKm < 10) {
			            tmapview.setZoomLevel(12);
					}
					else if (distanceKm < 50) {
			            tmapview.setZoomLevel(11);
					}
					else if (distanceKm >= 50 && distanceKm < 100) {
			            tmapview.setZoomLevel(10);
					}
					else if (distanceKm >= 100 && distanceKm < 200) {
			            tmapview.setZoomLevel(8);
					}
					else {
			            tmapview.setZoomLevel(7);
					}
					
				    // Recentres on the start point at the new zoom level and marks it again as the
				    // current location.
				    tmapview.setCenterPoint(Double.parseDouble(startPosLogitudeString), Double.parseDouble(startPosLatitudeString));
				    
				    tmapview.setLocationPoint(Double.parseDouble(startPosLogitudeString), Double.parseDouble(startPosLatitudeString));
				    
				    // The time lookup starts only after a path was drawn, so its progress dialog
				    // follows this task's.
				    new loadRouteTime().execute("");
	            }
	        }
	    }

	 // 자동차 소요시간 계산 비동기화(doInBackground)
	 private class loadRouteTime extends AsyncTask<String, Void, Void>{

	        private ProgressDialog Dialog = new ProgressDialog(TravelRouteLookupActivity.this);
	        private String errorString = "";
	        /**
	         * Text of the reply's totalTime element, read as seconds in onPostExecute, which
	         * parses it as an int.
	         */
	        private String totalTimeString = "";
	        private String timeString = "";
	        private String resultString = "";
	        private String request = "";

	        protected void onPreExecute() 
	        {
	        	Dialog.setMessage("소요 시간 계산 중...");
	        	Dialog.show();
	        }

	        /**
	         * Posts the start and end coordinates as a form body, asks for an XML reply, then
	         * pulls totalTime out of it with a pull parser.
	         */
	        protected Void doInBackground(String... urls) 
	        {
	            resultString = "";

	            HttpClient httpclient = new DefaultHttpClient();
	            HttpPost httppost = new HttpPost("https://apis.skplanetx.com/tmap/routes?version=1");
	            
	            try {
	            	
	            	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	            	// X carries longitude and Y latitude; reqCoordType and resCoordType ask for
	            	// WGS84 degrees on both sides, matching the strings from the intent.
	            	nameValuePairs.add(new BasicNameValuePair("endX", travelAreaLongitudeString));
	            	nameValuePairs.add(new BasicNameValuePair("endY", travelAreaLatitudeString));
	            	nameValuePairs.add(new BasicNameValuePair("startX", startPosLogitudeString));
	            	nameValuePairs.add(new BasicNameValuePair("startY", startPosLatitudeString));
	            	nameValuePairs.add(new BasicNameValuePair("reqCoordType", "WGS84GEO"));
	            	nameValuePairs.add(new BasicNameValuePair("resCoordType", "WGS84GEO"));
	            	
	         		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

	         		// The key goes in the appkey header, and the accept header asks for the XML
	         		// body that the parser below reads.
	         		httppost.setHeader("appkey", "YOUR_SKP_APP_KEY");
	         		httppost.setHeader("accept", "application/xml");
	         		
	         		HttpResponse response = httpclient.execute(httppost);
	         		HttpEntity resEntity = response.getEntity();      

	         		// With no entity, resultString stays empty and no totalTime is found, so the
	         		// check after parsing reports the missing time.
	         		if (resEntity != null) {    
	         			resultString = EntityUtils.toString(resEntity);
	                }  
	            } 
	            catch (ClientProtocolException e) {
	            	errorString = e.toString();
	            } catch (IOException e) {
	            	errorString = e.toString();
	            } finally {
	            	// The body has been read by now, so the client's connections can go.
	            	httpclient.getConnectionManager().shutdown();
	            }

	            // Runs even after a network error; any exception here replaces the errorString set
	            // above.
	            try {
	                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	                factory.setNamespaceAware(true);
	                XmlPullParser xpp = factory.newPullParser();    //파서 객체 생성

	                xpp.setInput( new StringReader( resultString ) );

	                int eventType = xpp.getEventType();            
	                while (eventType != XmlPullParser.END_DOCUMENT) 
	                {            
	                    if(eventType == XmlPullParser.START_DOCUMENT) {//문서 시작
	                    } 
	                    else if(eventType == XmlPullParser.END_DOCUMENT) 
	                    {//문서 끝
	                    } 
	                    else if(eventType == XmlPullParser.START_TAG) 
	                    {//시작 테그

		            		// If totalTime appears more than once, the last value wins; nextText
		            		// leaves the parser on the element's end tag, so the following next()
		            		// moves past it.
		            		if (xpp.getName().equals("totalTime")) 
		            		{
			                	totalTimeString = xpp.nextText();
		            		}
		            		else if (xpp.getName().equals("time")) 
		            		{
			                	timeString = xpp.nextText();
		            		}
	                    }
	                    eventType = xpp.next();
	                }
	            }            
	            catch (Exception e) 
	            {
	            	errorString = e.toString();
	            }
	            // An error status, an empty body or a body without totalTime leaves no time to show.
	            if (errorString.length() == 0 && totalTimeString.length() == 0) {
	            	errorString = "소요시간을 받지 못했습니다.";
	            }
	            return null;

	        }

	        @Override

	        protected void onPostExecute(Void unused) 
	        {
	        	Dialog.dismiss();
	            if(errorString.length() > 0)
	            {
	            	Toast.makeText(getBaseContext(), errorString, Toast.LENGTH_LONG).show();
	            }
	            else
	            {
		            TextView timeTextView = (TextView) TravelRouteLookupActivity.this.findViewById(R.id.time);
		            // Seconds under 60 are shown as seconds, under 3600 as whole minutes, else as
		            // hours and leftover minutes; 5430 gives 90 minutes, so "1시간 30분", and 150
		            // gives "2분" as integer division drops the seconds.
		            if (Integer.parseInt(totalTimeString) < 60) {
		            	timeTextView.setText("소요시간 : " + String.valueOf(Integer.parseInt(totalTimeString)) + "초");
		            }
		            else {
		            	if (Integer.parseInt(totalTimeString) / 60 < 60) {
			            	timeTextView.setText("소요시간 : " + String.valueOf((Integer.parseInt(totalTimeString) / 60)) + "분");
		            	}
		            	else {
			            	timeTextView.setText("소요시간 : " + String.valueOf((Integer.parseInt(totalTimeString) / 60) / 60) + "시간 " + String.valueOf((Integer.parseInt(totalTimeString) / 60) % 60) + "분");
		            	}
		            }
	            }
	        }
	    }
	
    /**
     * Empties the map container before finishing; an exception from that is only logged, so the
     * activity still finishes.
     */
    @Override
    public void onBackPressed() {
    	try {
    		relativeLayout.removeAllViews();
    	} catch (Exception e) {
    		Log.e("", e.toString());
    	}
    	
    	finish();
    }

}
