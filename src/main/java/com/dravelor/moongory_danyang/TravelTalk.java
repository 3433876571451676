/*
 * Lists the talk posts for one content number, fetched as XML from the board server, and opens a
 * post's read screen or the write screen from that list. loadTalkList clears and refills seven
 * parallel lists, one per post field, which IconicAdapter and the item click handler read by the
 * same row index. When no post loads, a single placeholder row marked with -1 values is shown and
 * clicking it does nothing. The list reloads when the write screen returns RESULT_OK, and a read
 * screen returning RESULT_OK has its rtError extra shown as a toast.
 */
package com.dravelor.moongory_danyang;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TravelTalk extends Activity{

	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult.
	 */
	private static final int TRAVEL_TALK_READ = 1;
	private static final int TRAVEL_TALK_WRITE = 2;
	/**
	 * Set from the etContentNumberValue extra in onCreate; sent as the num query parameter and
	 * passed on to the read and write screens.
	 */
	private String contentNumberString = "";
	
	/**
	 * Parallel lists indexed by row, where entry i of each belongs to the same post; rows show
	 * title, name and content, while ref, step and re_level go to the read screen.
	 */
	private ArrayList<String> titleList;
	private ArrayList<String> nameList; 
	private ArrayList<String> dateList;
	private ArrayList<String> refList;
	private ArrayList<String> stepList;
	private ArrayList<String> reLevelList;
	private ArrayList<String> contentList;
	
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.travel_talk_multi);
    	
		TextView backBtn = (TextView) findViewById(R.id.back_button);
		backBtn.setOnClickListener(new View.OnClickListener() {
	        
            public void onClick(View v) {
            	// A 50 ms vibration before closing.
            	Vibrator vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
  			  	vibe.vibrate(50);
            	finish();
            }
        });
       
		TextView writeBtn = (TextView)findViewById(R.id.write_button);
       	writeBtn.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
            	Intent i = new Intent(TravelTalk.this, TravelTalkWrite.class);
            	i.putExtra("etContentNumValue", contentNumberString);
            	startActivityForResult(i, TRAVEL_TALK_WRITE);
            }
        });
		
		// The write button's listener reads contentNumberString only when tapped, so setting it
		// here is enough; the load below needs it already set.
		Intent i = getIntent();
        contentNumberString = i.getStringExtra("etContentNumberValue");
    	
    	titleList = new ArrayList<String>();
    	nameList = new ArrayList<String>();
    	dateList = new ArrayList<String>();
    	refList = new ArrayList<String>();
    	stepList = new ArrayList<String>();
    	reLevelList = new ArrayList<String>();
    	contentList = new ArrayList<String>();
 
    	// The lists must exist before this first load, since doInBackground clears and fills them.
    	new loadTalkList().execute("");
		
	}
    
    /**
     * Only a RESULT_OK from the read screen reads data, turning its rtError extra into the toast
     * text; one from the write screen reloads the list.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
		switch(requestCode) {
        case (TRAVEL_TALK_READ):
            if (resultCode == Activity.RESULT_OK) {
                String error = data.getStringExtra("rtError");
            	Toast.makeText(getBaseContext(), error, Toast.LENGTH_LONG).show();
            }
            break;

        case (TRAVEL_TALK_WRITE):
            if (resultCode == Activity.RESULT_OK) {
            	new loadTalkList().execute("");
            }
            break;
         }
    }

    /**
     * getView inflates a fresh row for every position rather than reusing convertView, and fills
     * it from three of the parallel lists.
     */
    class IconicAdapter extends ArrayAdapter {
        Activity context;

        IconicAdapter(Activity context) {
            // Backed by titleList, so the row count is titleList's size and the other lists read
            // in getView must be at least that long.
            super(context, R.layout.travel_talk_item, titleList);
            this.context = context;
       }

       public View getView(final int position, View convertView, ViewGroup parent) {
           View row = context.getLayoutInflater().inflate(R.layout.travel_talk_item_multi, null);

           TextView titleText = (TextView) row.findViewById(R.id.list_txt_name);
           titleText.setText(titleList.get(position));
           // The view with id list_txt_date shows the poster's name.
           TextView nameText = (TextView) row.findViewById(R.id.list_txt_date);
           nameText.setText(nameList.get(position));
           TextView contentText = (TextView) row.findViewById(R.id.list_txt_content);
           contentText.setText(contentList.get(position));

           return(row);
       }
       
    }    

    // 여행톡 읽기 비동기화(doInBackground)
    private class loadTalkList extends AsyncTask<String, Void, Void>{

        private ProgressDialog Dialog = new ProgressDialog(TravelTalk.this);
        private String errorString = "";

        protected void onPreExecute() 
        {
        	Dialog.setMessage("여행톡 목록 로딩 중...");
        	Dialog.show();
        	// doInBackground refills the lists that the shown adapter reads, so the list shows none
        	// until onPostExecute attaches a new one.
        	((ListView)findViewById(R.id.list)).setAdapter(null);
        }

        protected Void doInBackground(String... urls) 
        {
            String request, resultString = "";

            // Refresh
            titleList.clear();
            nameList.clear();
            dateList.clear();
            refList.clear();
            stepList.clear();
            reLevelList.clear();
            contentList.clear();
            
            HttpClient client = new HttpClient();
            // The content number is appended as the num query parameter as it is, without URL
            // encoding.
            request = "http://m.travel-board.example/app_get_talk_list.asp?num=" + contentNumberString;
            GetMethod method = new GetMethod(request);        

            // Get 요청
            try {
              // Execute the method.
            	if (client.executeMethod(method) != HttpStatus.SC_OK) {
            		// A status other than 200 is thrown here, so the catch below records the
            		// status line as the error text and no body is read.
            		throw new IOException("Method failed: " + method.getStatusLine());
            	}

            	// Read the response body.
              	InputStream rstream = method.getResponseBodyAsStream();

              	// Process the response from the server.
              	BufferedReader br = new BufferedReader(new InputStreamReader (rstream));
              	String line;
              	// Lines are joined without their line breaks into one string for the parser.
              	while ((line = br.readLine()) != null)
              		resultString += line;

              	// Close the stream.
              	br.close();
            } 
            catch (Exception e) 
            { 	
            	errorString = e.toString();
            } 
            finally
            {
            	// Hands back the connection whether the request succeeded or failed.
            	method.releaseConnection();
            }

            // An error in either block is shown after the load; a reply that can't be parsed to its
            // end shows no posts, so no list is left longer than the others.
            try {
                // Runs even after a failed fetch; any exception here replaces the errorString set
                // above.
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();    //파서 객체 생성

                xpp.setInput( new StringReader( resultString ) );

                int eventType = xpp.getEventType();            
                while (eventType != XmlPullParser.END_DOCUMENT) 
                {            
                    if(eventType == XmlPullParser.START_DOCUMENT) {//문서 시작
                    	System.out.println("Start document");
                    } 
                    else if(eventType == XmlPullParser.END_DOCUMENT) 
                    {//문서 끝
                    	System.out.println("End document");
                    } 
                    else if(eventType == XmlPullParser.START_TAG) 
                    {//시작 테그
		            	// Each element appends to its own list in document order, so entry i of
		            	// every list comes from the i-th post only when each post has all seven
		            	// elements.
		            	if (xpp.getName().equals("title")) {
		            		titleList.add(xpp.nextText());
		            	}
		            	else if (xpp.getName().equals("name")) {
		            		nameList.add(xpp.nextText());
		            	}
		            	else if (xpp.getName().equals("date")) {
		            		dateList.add(xpp.nextText());
		            	}
		            	else if (xpp.getName().equals("ref")) {
		            		refList.add(xpp.nextText());
		            	}
		            	else if (xpp.getName().equals("step")) {
		            		stepList.add(xpp.nextText());
		            	}
		            	else if (xpp.getName().equals("re_level")) {
		            		reLevelList.add(xpp.nextText());
		            	}
		            	else if (xpp.getName().equals("content")) {
		            		contentList.add(xpp.nextText());
		            	}
		            	
                    }
                    else if(eventType == XmlPullParser.END_TAG) 
                    {
                    	System.out.println("End tag "+xpp.getName());
                    } 
                    eventType = xpp.next();
                }
                // A reply cut off part way ends the document with its elements still open.
                if (xpp.getDepth() > 0)
                	throw new XmlPullParserException("Unexpected end of the reply");
            }            
            catch (Exception e) 
            {  	
            	errorString = e.toString();
            	// Empties every list so none is left partly filled; the empty titleList then
            	// brings in the placeholder row.
            	for (ArrayList<String> l : Arrays.asList(titleList, nameList, dateList, refList, stepList, reLevelList, contentList))
            		l.clear();
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void unused) 
        {
        	Dialog.dismiss();
        	// The error is shown, but the list is still rebuilt below, with the placeholder row
        	// when nothing loaded.
        	if (errorString.length() > 0) {
        		Toast.makeText(getBaseContext(), errorString, Toast.LENGTH_LONG).show();
        	}

            // Placeholder row: -1 in ref, step and re_level marks it, and the empty strings keep
            // all seven lists the same length.
            if (titleList.size() == 0) {
        		titleList.add("[소통의 공간, 즐거운 대화 여행톡]");
        		nameList.add("");
        		dateList.add("");
        		refList.add("-1");
        		stepList.add("-1");
        		reLevelList.add("-1");
        		contentList.add("");
			}
    		
            ListView list = (ListView)findViewById(R.id.list); 
            
            // A new adapter over the refilled lists replaces the null one set in onPreExecute.
            IconicAdapter iAdapter = new IconicAdapter(TravelTalk.this); 
            list.setAdapter(iAdapter);
            
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
            	public void onItemClick(AdapterView<?> a, View v, int position, long id) { 
            		// A row opens only if any of its three values is not -1, so a row with all
            		// three -1, such as the placeholder, is skipped; ref "12", step "0", re_level
            		// "0" opens the read screen.
            		if (!refList.get(position).equals("-1") || !stepList.get(position).equals("-1") || !reLevelList.get(position).equals("-1")) {
                		Intent u = new Intent(TravelTalk.this, TravelTalkRead.class);
                		u.putExtra("etRefValue", refList.get(position));
                		u.putExtra("etStepValue", stepList.get(position));
                		u.putExtra("etReLevelValue", reLevelList.get(position));
                		u.putExtra("etContentNumValue", contentNumberString);
                    	startActivityForResult(u, TRAVEL_TALK_READ);
            		}
            	}
            });

        }
    }
}
