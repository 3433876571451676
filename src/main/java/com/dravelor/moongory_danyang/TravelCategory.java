/*
 * Runs a home screen of category buttons, a keyword search screen and entry points to a QR scanner
 * and an event page, all inside one activity. On start it copies a SQLite file from the assets to
 * storage and reads its "travel" table. Rows that carry three non-zero codes go into parallel
 * lists, and each home button passes one row's codes and title to SearchList. A touch strip at the
 * bottom of the screen switches modes. The search mode fetches an XML reply on a background task,
 * fills fresh per-search lists and hands four of them to a list adapter, after which a plain
 * thread loads row images. The home and search layouts are swapped with setContentView, so every
 * return home must find the views again and re-attach their listeners.
 */
package com.dravelor.moongory_danyang;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Swaps layouts inside one activity rather than starting activities for home and search.
 * currentMode records which layout is showing, and onBackPressed reads it to decide between
 * rebuilding home and finishing. The button wiring block appears in onCreate, onTouchEvent,
 * onActivityResult and onBackPressed, so a change to any button's mapping has to be made in all
 * four places or the home screen will behave differently depending on how the user got back to it.
 */
public class TravelCategory extends Activity {
	
	/**
	 * Search result columns for the activity. The searchKeyword task fills its own lists of the
	 * same names and, on success, copies the subject, place, point item and image lists into these
	 * fields, which IconicAdapter2 then reads by row position.
	 */
	private ArrayList<String> subjectList;
	private ArrayList<String> imageURLList;
	private ArrayList<String> numberList;
	private ArrayList<String> placeList;
	private ArrayList<String> pointItemList;
	private ArrayList<Bitmap> imageList;
	private ArrayList<String> typeList;
	private ArrayList<String> busiTypeList;
	private ArrayList<String> themaList;
	private ArrayList<String> upsoList;
	private ArrayList<String> detailUrlList;
	private ArrayList<String> latitudeList;
	private ArrayList<String> longitudeList;
	private ArrayList<String> telList;
	
	/**
	 * Parallel lists loaded from the travel table, one entry per row whose three codes are all
	 * non-zero and whose noview is 0. The same index in each list describes one category, and the
	 * home buttons read fixed indexes into them.
	 */
	private ArrayList<Integer> bigList;
	private ArrayList<Integer> middleList;
	private ArrayList<Integer> smallList;
	private ArrayList<String> titleList;
	/**
	 * Only rows with noview equal to 0 are added, so every entry stored here is 0.
	 */
	private ArrayList<Integer> noviewList;
	
	/**
	 * Created when the activity is constructed on the main thread, so runnables posted to it from
	 * the image thread run on the UI thread where views may be touched.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Request codes for startActivityForResult. onActivityResult switches on them, and results for
	 * DETAIL_VIEW fall to its default branch and are ignored.
	 */
	private static final int SEARCH_LIST = 1;
	private static final int QRCODE_SCAN = 20;
	private static final int DETAIL_VIEW = 10;
	private static final int SEARCH_LOCATION = 11;
	
	/**
	 * 0 means the home layout, 1 the QR scanner was launched, 2 the search layout, and 3 a contact
	 * choice. onBackPressed rebuilds home only for 2 and 3 and finishes the activity otherwise.
	 */
	private int currentMode = 0;
	
	/**
	 * Written by the search button's click handler just before the task starts, then read by
	 * doInBackground on the worker thread to build the query.
	 */
	private String keywordString = "";
	
	/**
	 * Looked up again in onPostExecute, because the search layout is inflated anew each time
	 * search mode is entered.
	 */
	private ListView list;
	
	/**
	 * The asset named by DB_NAME is copied to this directory under the same name, and loadData
	 * then opens the copy read-only.
	 */
	private static String DB_PATH = "/sdcard/";
    private static String DB_NAME = "jecheon.sqlite";
    
    /**
     * Counts the rows added to the category lists during loadData. It is reset to 0 before
     * reading, but the lists themselves are not cleared.
     */
    private int listcount = 0;
    private int currentPos = 0;
    
    /**
     * Area and sub-area codes, parsed to int in loadData to find the two table rows whose titles
     * make up the screen title.
     */
    private String areaString = "";
    private String subAreaString = "";
    /**
     * Built in loadData from the parent area title followed by a space and the sub-area title.
     */
    private String titleString = "";
    
    /**
     * Stays 1 unless onCreate recognises one of the larger screen sizes, where it becomes 1.5. It
     * picks between the normal and the _720 layouts and scales the touch strip coordinates in
     * onTouchEvent.
     */
    private double resolutionRatio = 1;
    
    /**
     * Holds "TRUE" or "FALSE" as decided once in onCreate. Every later rebuild of the home layout
     * reads it to decide whether to show the event button, without checking the date again.
     */
    private String isEventString = "FALSE";
    
    /**
     * Returns the number of whole days from begin to end, both given as yyyyMMdd text. The result
     * is negative when end is earlier than begin. Any text that cannot be parsed throws
     * ParseException, which reaches the caller as the declared Exception.
     */
    public static long diffOfDate(String begin, String end) throws Exception  {
    	  SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
    	  Date beginDate = formatter.parse(begin);
    	  Date endDate = formatter.parse(end);
    	    
    	  // Both dates are parsed with the same formatter and zone, so midnight to midnight
    	  // differs by a whole multiple of a day unless a daylight saving change falls in between.
    	  long diff = endDate.getTime() - beginDate.getTime();
    	  // Long division truncates toward zero. For example, an end two days after begin gives
    	  // 172,800,000 ms divided by 86,400,000, which is 2.
    	  long diffDays = diff / (24 * 60 * 60 * 1000);
    	                
    	  return diffDays ;
    }
    
	/**
	 * Sets up the home screen. The order matters: pick the layout, create the lists, load the
	 * database rows, decide the event button, and only then wire the fifteen category buttons,
	 * whose handlers index into the loaded lists.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
	    // Reads the display size in pixels to choose between the two layout families.
	    DisplayMetrics dm = new DisplayMetrics(); 
	    getWindowManager().getDefaultDisplay().getMetrics(dm); 

	    int width = dm.widthPixels ; 
	    int height = dm.heightPixels ; 
	    
	    // Only exact sizes match. A 720x1280 or 800x1280 screen, or an 800x1232 screen, gets ratio
	    // 1.5. Any other size, such as 1080x1920, keeps ratio 1 and the normal layouts.
	    if ((width >= 720 && width <= 800) && height == 1280) {
	    	resolutionRatio = 1.5;
	    }
	    else if (width == 800 && height == 1232) {
	    	resolutionRatio = 1.5;
	    }
	    
	    // The layout must be set before any findViewById below, or those lookups return null.
	    if (resolutionRatio == 1.5) {
            setContentView(R.layout.travel_category3_720);
	    }
	    else {
            setContentView(R.layout.travel_category3);
	    }
	    
	    // Fixed codes for the area whose title rows loadData looks for. They are stored as strings
	    // and parsed to int there.
	    areaString = "18";
	    subAreaString = "2";
        
	    // The lists must exist before loadData runs, because loadData appends to bigList,
	    // middleList, smallList, titleList and noviewList.
	    subjectList = new ArrayList<String>();
		imageURLList = new ArrayList<String>();
		numberList = new ArrayList<String>();
		placeList = new ArrayList<String>();
		pointItemList = new ArrayList<String>();
		imageList = new ArrayList<Bitmap>();
		typeList = new ArrayList<String>();
		busiTypeList = new ArrayList<String>();		
		themaList = new ArrayList<String>();
		upsoList = new ArrayList<String>();
		detailUrlList = new ArrayList<String>();
		latitudeList = new ArrayList<String>();
		longitudeList = new ArrayList<String>();
		telList = new ArrayList<String>();
		
		bigList = new ArrayList<Integer>();
		middleList = new ArrayList<Integer>();
		smallList = new ArrayList<Integer>();
		titleList = new ArrayList<String>();
		noviewList = new ArrayList<Integer>();
		
		// Prepares the click sound once, so later calls to playBeepSoundAndVibrate can start it
		// without loading the file again.
		initBeepSound();
	    
        // Copies and reads the database. All of the button handlers below depend on the lists this
        // fills.
        loadData();

    	try {
            // Formats today's date as yyyyMMdd digits so that diffOfDate can compare it with the
            // two fixed dates below.
            SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
            Date currentTime = new Date ( );
            String mTime = mSimpleDateFormat.format ( currentTime );
            
            // result1 counts the days from today to the window's first date and result2 the days
            // to its last date. For example, a day between the two dates gives result1 at or below
            // 0 and result2 at or above 0.
            long result1 = diffOfDate(mTime, "20130104");
            long result2 = diffOfDate(mTime, "20130203");
            
            // Both ends of the window are inclusive. Inside it, the Event activity opens straight
            // away and the event button is made visible so the user can open it again.
            if (result1 <= 0 && result2 >= 0) {
        	    Intent i = new Intent(TravelCategory.this, Event.class);
        	    startActivity(i);
        	    
        	    // Recorded so that the home rebuilds in onTouchEvent, onActivityResult and
        	    // onBackPressed can restore the same event button state.
        	    isEventString = "TRUE";
        	    
                ImageView eventButton = (ImageView)findViewById(R.id.event_button);
        	    eventButton.setVisibility(View.VISIBLE);
        	    
                eventButton.setOnClickListener(new OnClickListener() {
                	
        			public void onClick(View v) {
        				Intent i = new Intent(TravelCategory.this, Event.class);
               		    startActivity(i);
        			}
        		});
            }
            else {
                // Outside the window the event button is removed from the layout with GONE, so it
                // takes no space.
                isEventString = "FALSE";
                ImageView eventButton = (ImageView)findViewById(R.id.event_button);
            	eventButton.setVisibility(View.GONE);
            }
    	}
    	catch (Exception e2) {
    		
    	}
        
        // Each button passes one category row's codes and title to SearchList. The buttons do not
        // follow index order: button01 to 15 read rows 0, 1, 12, 8, 2, 3, 4, 5, 6, 7, 9, fixed
        // values, 10, 11 and 13. The table must therefore yield at least 14 qualifying rows, in
        // query order.
        TextView button01 = (TextView)findViewById(R.id.button01);
        button01.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
                Intent i = new Intent(TravelCategory.this, SearchList.class);
                // SearchList receives every value as a string, including the integer codes that
                // come from the lists.
                i.putExtra("etParentValue", "1");
                i.putExtra("etAreaValue", String.valueOf(bigList.get(0)));
                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(0)));
                i.putExtra("etCategoryValue", String.valueOf(smallList.get(0)));
                i.putExtra("etTitleValue", titleList.get(0));
                // SearchList reports the user's next menu choice through rtMenuValue, which
                // onActivityResult handles under SEARCH_LIST.
                startActivityForResult(i, SEARCH_LIST);
			}
		});

        TextView button02 = (TextView)findViewById(R.id.button02);
        button02.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
                Intent i = new Intent(TravelCategory.this, SearchList.class);
                i.putExtra("etParentValue", "1");
                i.putExtra("etAreaValue", String.valueOf(bigList.get(1)));
                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(1)));
                i.putExtra("etCategoryValue", String.valueOf(smallList.get(1)));
                i.putExtra("etTitleValue", titleList.get(1));
                startActivityForResult(i, SEARCH_LIST);
			}
		});
        
        // Reads row 12 rather than row 2. The position of each row in the list depends on the
        // order in which the query returns rows.
        TextView button03 = (TextView)findViewById(R.id.button03);
        button03.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
                Intent i = new Intent(TravelCategory.this, SearchList.class);
                i.putExtra("etParentValue", "1");
                i.putExtra("etAreaValue", String.valueOf(bigList.get(12)));
                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(12)));
                i.putExtra("etCategoryValue", String.valueOf(smallList.get(12)));
                i.putExtra("etTitleValue", titleList.get(12));
                startActivityForResult(i, SEARCH_LIST);
			}
		});
        
        // Reads row 8.
        TextView button04 = (TextView)findViewById(R.id.button04);
        button04.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
                Intent i = new Intent(TravelCategory.this, SearchList.class);
                i.putExtra("etParentValue", "1");
                i.putExtra("etAreaValue", String.valueOf(bigList.get(8)));
                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(8)));
                i.putExtra("etCategoryValue", String.valueOf(smallList.get(8)));
                i.putExtra("etTitleValue", titleList.get(8));
                startActivityForResult(i, SEARCH_LIST);
			}
		});
        
        // Reads row 2.
        TextView button05 = (TextView)findViewById(R.id.button05);
        button05.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
                Intent i = new Intent(TravelCategory.this, SearchList.class);
                i.putExtra("etParentValue", "1");
                i.putExtra("etAreaValue", String.valueOf(bigList.get(2)));
                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(2)));
                i.putExtra("etCategoryValue", String.valueOf(smallList.get(2)));
                i.putExtra("etTitleValue", titleList.get(2));
                startActivityForResult(i, SEARCH_LIST);
			}
		});
        
        TextView button06 = (TextView)findViewById(R.id.button06);
        button06.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
                Intent i = new Intent(TravelCategory.this, SearchList.class);
                i.putExtra("etParentValue", "1");
                i.putExtra("etAreaValue", String.valueOf(bigList.get(3)));
                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(3)));
                i.putExtra("etCategoryValue", String.valueOf(smallList.get(3)));
                i.putExtra("etTitleValue", titleList.get(3));
                startActivityForResult(i, SEARCH_LIST);
			}
		});
        
        TextView button07 = (TextView)findViewById(R.id.button07);
        button07.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
                Intent i = new Intent(TravelCategory.this, SearchList.class);
                i.putExtra("etParentValue", "1");
                i.putExtra("etAreaValue", String.valueOf(bigList.get(4)));
                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(4)));
                i.putExtra("etCategoryValue", String.valueOf(smallList.get(4)));
                i.putExtra("etTitleValue", titleList.get(4));
                startActivityForResult(i, SEARCH_LIST);
			}
		});

        TextView button08 = (TextView)findViewById(R.id.button08);
        button08.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
                Intent i = new Intent(TravelCategory.this, SearchList.class);
                i.putExtra("etParentValue", "1");
                i.putExtra("etAreaValue", String.valueOf(bigList.get(5)));
                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(5)));
                i.putExtra("etCategoryValue", String.valueOf(smallList.get(5)));
                i.putExtra("etTitleValue", titleList.get(5));
                startActivityForResult(i, SEARCH_LIST);
			}
		});
        
        TextView button09 = (TextView)findViewById(R.id.button09);
        button09.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
                Intent i = new Intent(TravelCategory.this, SearchList.class);
                i.putExtra("etParentValue", "1");
                i.putExtra("etAreaValue", String.valueOf(bigList.get(6)));
                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(6)));
                i.putExtra("etCategoryValue", String.valueOf(smallList.get(6)));
                i.putExtra("etTitleValue", titleList.get(6));
                startActivityForResult(i, SEARCH_LIST);
			}
		});

        TextView button10 = (TextView)findViewById(R.id.button10);
        button10.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
                Intent i = new Intent(TravelCategory.this, SearchList.class);
                i.putExtra("etParentValue", "1");
                i.putExtra("etAreaValue", String.valueOf(bigList.get(7)));
                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(7)));
                i.putExtra("etCategoryValue", String.valueOf(smallList.get(7)));
                i.putExtra("etTitleValue", titleList.get(7));
                startActivityForResult(i, SEARCH_LIST);
			}
		});
                
        // Reads row 9, because rows 8 and 12 are taken by button04 and button03.
        TextView button11 = (TextView)findViewById(R.id.button11);
        button11.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
                Intent i = new Intent(TravelCategory.this, SearchList.class);
                i.putExtra("etParentValue", "1");
                i.putExtra("etAreaValue", String.valueOf(bigList.get(9)));
                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(9)));
                i.putExtra("etCategoryValue", String.valueOf(smallList.get(9)));
                i.putExtra("etTitleValue", titleList.get(9));
                startActivityForResult(i, SEARCH_LIST);
			}
		});
   
        // Sends fixed codes and a fixed title instead of a database row, so changes to the travel
        // table do not affect this button.
        TextView button12 = (TextView)findViewById(R.id.button12);
        button12.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
                Intent i = new Intent(TravelCategory.this, SearchList.class);
                i.putExtra("etParentValue", "1");
                i.putExtra("etAreaValue", "18");
                i.putExtra("etSubAreaValue", "2");
                i.putExtra("etCategoryValue", "17");
                i.putExtra("etTitleValue", "촬영지");
                startActivityForResult(i, SEARCH_LIST);
			}
		});
        
        // Reads row 10.
        TextView button13 = (TextView)findViewById(R.id.button13);
        button13.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
                Intent i = new Intent(TravelCategory.this, SearchList.class);
                i.putExtra("etParentValue", "1");
                i.putExtra("etAreaValue", String.valueOf(bigList.get(10)));
                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(10)));
                i.putExtra("etCategoryValue", String.valueOf(smallList.get(10)));
                i.putExtra("etTitleValue", titleList.get(10));
                startActivityForResult(i, SEARCH_LIST);
			}
		});
        
        TextView button14 = (TextView)findViewById(R.id.button14);
        button14.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
                Intent i = new Intent(TravelCategory.this, SearchList.class);
                i.putExtra("etParentValue", "1");
                i.putExtra("etAreaValue", String.valueOf(bigList.get(11)));
                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(11)));
                i.putExtra("etCategoryValue", String.valueOf(smallList.get(11)));
                i.putExtra("etTitleValue", titleList.get(11));
                startActivityForResult(i, SEARCH_LIST);
			}
		});
        
        // Reads row 13, the highest index any button uses.
        TextView button15 = (TextView)findViewById(R.id.button15);
        button15.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
                Intent i = new Intent(TravelCategory.this, SearchList.class);
                i.putExtra("etParentValue", "1");
                i.putExtra("etAreaValue", String.valueOf(bigList.get(13)));
                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(13)));
                i.putExtra("etCategoryValue", String.valueOf(smallList.get(13)));
                i.putExtra("etTitleValue", titleList.get(13));
                startActivityForResult(i, SEARCH_LIST);
			}
		});
	}
	
    /**
     * Reports whether a database file exists at the storage path by trying to open it read-only. A
     * failed open throws SQLiteException, which leaves checkDB null and makes the method return
     * false.
     */
    private boolean checkDataBase() {
    	SQLiteDatabase checkDB = null;
    	
    	try {
    		
    		String myPath = DB_PATH + DB_NAME;
    		checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);    		
    	}
    	catch (SQLiteException e) {
    		//데이터 베이스 없음.
    	}
    	
    	// The handle was opened only as a test, so it is closed before the result is returned.
    	if (checkDB != null) {
    		checkDB.close();
    	}
    	
    	return (checkDB == null ? false : true);
    }    

    /**
     * Streams the asset byte for byte to the storage path in 1024-byte chunks. Any existing file
     * at that path is overwritten, and an IOException from the open, a read or a write reaches the
     * caller.
     */
    private void copyDataBase() throws IOException {
    	
    	//Asset으로 부터 DB를 읽어들일 Input 스트림을 만듬.
    	InputStream myInput = getAssets().open(DB_NAME);
    	// The same path that checkDataBase and loadData open.
    	String outFileName = DB_PATH + DB_NAME;
    	OutputStream myOutput = null;
    	try {
    		//복사할 대상 파일로 Output 스트림을 만듬.
    		myOutput = new FileOutputStream(outFileName);
    		
    		//파일을 복사함.
    		byte[] buffer = new byte[1024];
    		int total_length=0, length = 0;
    		// read returns -1 at the end of the stream, which ends the loop. A read of 0 bytes
    		// would also end it.
    		while ((length = myInput.read(buffer)) > 0)
    		{
    			myOutput.write(buffer, 0, length);
    			total_length += length;
    		}
    		int i=total_length;
    		// Pushes any buffered bytes out before the stream is closed in the finally block.
    		myOutput.flush();
    	}
    	finally {
    		//복사가 실패해도 스트림을 모두 닫아줌.
    		if (myOutput != null) {
    			// myOutput is still null if the FileOutputStream constructor threw, so it is only
    			// closed when it was opened.
    			myOutput.close();
    		}
    		// The asset stream is closed whether or not the copy succeeded.
    		myInput.close();
    	}
    }
    
    /**
     * Replaces any copy failure with a single IOException carrying a fixed message, so callers see
     * one failure type whatever the cause.
     */
    public void createDataBase() throws IOException {
    	try {
    		copyDataBase();
    	}
    	catch (IOException e) {
    		throw new IOException("Error copying database");
    	}
    }
        
    /**
     * Copies the database, then reads the travel table row by row into the category lists and sets
     * the screen title. Calling it twice appends every qualifying row a second time, because the
     * lists are not cleared.
     */
    public void loadData() {
    	
		try {
	    	// Copies on every call, even when a copy already exists. A failed copy is reported
	    	// with a toast, and reading then goes ahead against whatever file is already at the
	    	// path.
	    	createDataBase();
		}
		catch (IOException e) {
	        Toast.makeText(this, "DB 파일을 생성할 수 없습니다.", Toast.LENGTH_LONG).show();
		}
		
        listcount = 0;
        
		try {
		    // If no usable file is at the path, the open throws, and the outer catch shows the
		    // error text in a toast.
		    SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
		    
		    // Selects all columns, which the loop then reads by position 0 to 4. The column order
		    // in the table therefore has to be big, middle, small, title, noview.
		    String[] FROM = {"*"};
		    Cursor cursor = db.query("travel", FROM , null,null,null,null,null);
		    
		    // Lets the activity manage the cursor's lifecycle.
		    startManagingCursor(cursor);
		    // No ORDER BY is given, so rows arrive in whatever order the query returns them. That
		    // order decides both the button indexes and how the title is built.
		    while (cursor.moveToNext()) {
		    	int big = cursor.getInt(0);    	
		    	int middle = cursor.getInt(1);
		    	int small = cursor.getInt(2);
		    	String title = cursor.getString(3);
		    	int noview = cursor.getInt(4);
		    	
		    	// The parent area row has big 18, middle 0, small 0 and noview 0. Its title starts
		    	// titleString and replaces anything set before.
		    	if (big == Integer.parseInt(areaString) && middle == 0 && small == 0 && noview == 0) {
		    		titleString = title;
		    	}
		    	
		    	// The sub-area row has big 18, middle 2, small 0 and noview 0. Its title is
		    	// appended after a space, and the title view is updated. If this row comes before
		    	// the parent row, the prefix is whatever titleString held at that point.
		    	if (big == Integer.parseInt(areaString) && middle == Integer.parseInt(subAreaString) && small == 0 && noview == 0) {
		    		titleString = titleString + " " + title;
		    		TextView titleText = (TextView)findViewById(R.id.title);
		    		titleText.setText(titleString);
		    	}
		    	
		    	// Rows with all three codes non-zero and noview 0 become buttons. Each one adds
		    	// one entry to every list at the same index, which keeps the lists aligned.
		    	if (big != 0 && middle != 0 && small != 0 && noview == 0) {
			    	bigList.add(big);
			    	middleList.add(middle);
			    	smallList.add(small);
			    	titleList.add(title);
			    	noviewList.add(noview);
			    	listcount++;
		    	}
		    }
		    
		    // The database is closed only on the normal path. If an exception occurs before this
		    // point, control goes straight to the catch.
		    if (db != null) {
		        db.close();
		    }
		}
		
		catch (Exception e) {
            // Any failure, including a missing file or a non-numeric code string, is shown as text
            // in a toast. Rows read before the failure stay in the lists.
            Toast.makeText(this, "ERROR IN CODE:" + e.toString(), Toast.LENGTH_LONG).show();
		}
    }
	
	/**
	 * Treats the bottom strip of the screen as three tap zones. Activity.onTouchEvent only
	 * receives touches that no view consumed, so the zones respond where the layout itself does
	 * not handle the touch. Only ACTION_DOWN is checked, and the event is always passed on to
	 * super.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		  
	    // Coordinates are in pixels relative to the window, and the zone bounds below are scaled
	    // by resolutionRatio.
	    float x = event.getX();
	 
	    float y = event.getY();
	    
	 	switch(event.getAction()){
		 
	 	case MotionEvent.ACTION_DOWN:
	 		// The left zone is x 0 to 160 and y 715 to 800, times the ratio. At ratio 1.5 that is
	 		// x 0 to 240 and y 1072.5 to 1200. A tap exactly at x 160 times the ratio lands here,
	 		// because this branch is checked first.
	 		if (x >= 0 && y >= 715 * resolutionRatio && x <= 160 * resolutionRatio && y <= 800 * resolutionRatio) {
				 playBeepSoundAndVibrate();

                // Swapping the layout discards the old views and their listeners, so everything
                // below finds the new views and wires them again.
                if (resolutionRatio == 1.5) {
                    setContentView(R.layout.travel_category3_720);
                }
                else {
                    setContentView(R.layout.travel_category3);
                }
				
			    // Uses the stored event decision rather than checking the date again.
			    if(isEventString.equals("TRUE")) {
	                ImageView eventButton = (ImageView)findViewById(R.id.event_button);

				    eventButton.setVisibility(View.VISIBLE);
				    
		            eventButton.setOnClickListener(new OnClickListener() {
		            	
						public void onClick(View v) {
						    Intent i = new Intent(TravelCategory.this, Event.class);
						    startActivity(i);
						}
					});
			    }
			    else {
	                ImageView eventButton = (ImageView)findViewById(R.id.event_button);

				    eventButton.setVisibility(View.GONE);
			    }
				 
		        // Same button-to-row mapping as in onCreate.
		        TextView button01 = (TextView)findViewById(R.id.button01);
		        button01.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
		                Intent i = new Intent(TravelCategory.this, SearchList.class);
		                i.putExtra("etParentValue", "1");
		                i.putExtra("etAreaValue", String.valueOf(bigList.get(0)));
		                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(0)));
		                i.putExtra("etCategoryValue", String.valueOf(smallList.get(0)));
		                i.putExtra("etTitleValue", titleList.get(0));
		                startActivityForResult(i, SEARCH_LIST);
					}
				});

		        TextView button02 = (TextView)findViewById(R.id.button02);
		        button02.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
		                Intent i = new Intent(TravelCategory.this, SearchList.class);
		                i.putExtra("etParentValue", "1");
		                i.putExtra("etAreaValue", String.valueOf(bigList.get(1)));
		                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(1)));
		                i.putExtra("etCategoryValue", String.valueOf(smallList.get(1)));
		                i.putExtra("etTitleValue", titleList.get(1));
		                startActivityForResult(i, SEARCH_LIST);
					}
				});
		        
		        TextView button03 = (TextView)findViewById(R.id.button03);
		        button03.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
		                Intent i = new Intent(TravelCategory.this, SearchList.class);
		                i.putExtra("etParentValue", "1");
		                i.putExtra("etAreaValue", String.valueOf(bigList.get(12)));
		                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(12)));
		                i.putExtra("etCategoryValue", String.valueOf(smallList.get(12)));
		                i.putExtra("etTitleValue", titleList.get(12));
		                startActivityForResult(i, SEARCH_LIST);
					}
				});
		        
		        TextView button04 = (TextView)findViewById(R.id.button04);
		        button04.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
		                Intent i = new Intent(TravelCategory.this, SearchList.class);
		                i.putExtra("etParentValue", "1");
		                i.putExtra("etAreaValue", String.valueOf(bigList.get(8)));
		                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(8)));
		                i.putExtra("etCategoryValue", String.valueOf(smallList.get(8)));
		                i.putExtra("etTitleValue", titleList.get(8));
		                startActivityForResult(i, SEARCH_LIST);
					}
				});
		        
		        TextView button05 = (TextView)findViewById(R.id.button05);
		        button05.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
		                Intent i = new Intent(TravelCategory.this, SearchList.class);
		                i.putExtra("etParentValue", "1");
		                i.putExtra("etAreaValue", String.valueOf(bigList.get(2)));
		                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(2)));
		                i.putExtra("etCategoryValue", String.valueOf(smallList.get(2)));
		                i.putExtra("etTitleValue", titleList.get(2));
		                startActivityForResult(i, SEARCH_LIST);
					}
				});
		        
		        TextView button06 = (TextView)findViewById(R.id.button06);
		        button06.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
		                Intent i = new Intent(TravelCategory.this, SearchList.class);
		                i.putExtra("etParentValue", "1");
		                i.putExtra("etAreaValue", String.valueOf(bigList.get(3)));
		                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(3)));
		                i.putExtra("etCategoryValue", String.valueOf(smallList.get(3)));
		                i.putExtra("etTitleValue", titleList.get(3));
		                startActivityForResult(i, SEARCH_LIST);
					}
				});
		        
		        TextView button07 = (TextView)findViewById(R.id.button07);
		        button07.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
		                Intent i = new Intent(TravelCategory.this, SearchList.class);
		                i.putExtra("etParentValue", "1");
		                i.putExtra("etAreaValue", String.valueOf(bigList.get(4)));
		                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(4)));
		                i.putExtra("etCategoryValue", String.valueOf(smallList.get(4)));
		                i.putExtra("etTitleValue", titleList.get(4));
		                startActivityForResult(i, SEARCH_LIST);
					}
				});

		        TextView button08 = (TextView)findViewById(R.id.button08);
		        button08.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
		                Intent i = new Intent(TravelCategory.this, SearchList.class);
		                i.putExtra("etParentValue", "1");
		                i.putExtra("etAreaValue", String.valueOf(bigList.get(5)));
		                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(5)));
		                i.putExtra("etCategoryValue", String.valueOf(smallList.get(5)));
		                i.putExtra("etTitleValue", titleList.get(5));
		                startActivityForResult(i, SEARCH_LIST);
					}
				});
		        
		        TextView button09 = (TextView)findViewById(R.id.button09);
		        button09.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
		                Intent i = new Intent(TravelCategory.this, SearchList.class);
		                i.putExtra("etParentValue", "1");
		                i.putExtra("etAreaValue", String.valueOf(bigList.get(6)));
		                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(6)));
		                i.putExtra("etCategoryValue", String.valueOf(smallList.get(6)));
		                i.putExtra("etTitleValue", titleList.get(6));
		                startActivityForResult(i, SEARCH_LIST);
					}
				});

		        TextView button10 = (TextView)findViewById(R.id.button10);
		        button10.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
		                Intent i = new Intent(TravelCategory.this, SearchList.class);
		                i.putExtra("etParentValue", "1");
		                i.putExtra("etAreaValue", String.valueOf(bigList.get(7)));
		                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(7)));
		                i.putExtra("etCategoryValue", String.valueOf(smallList.get(7)));
		                i.putExtra("etTitleValue", titleList.get(7));
		                startActivityForResult(i, SEARCH_LIST);
					}
				});
		                
		        TextView button11 = (TextView)findViewById(R.id.button11);
		        button11.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
		                Intent i = new Intent(TravelCategory.this, SearchList.class);
		                i.putExtra("etParentValue", "1");
		                i.putExtra("etAreaValue", String.valueOf(bigList.get(9)));
		                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(9)));
		                i.putExtra("etCategoryValue", String.valueOf(smallList.get(9)));
		                i.putExtra("etTitleValue", titleList.get(9));
		                startActivityForResult(i, SEARCH_LIST);
					}
				});
		   
		        // Fixed codes and title, the same as button12 in onCreate.
		        TextView button12 = (TextView)findViewById(R.id.button12);
		        button12.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
		                Intent i = new Intent(TravelCategory.this, SearchList.class);
		                i.putExtra("etParentValue", "1");
		                i.putExtra("etAreaValue", "18");
		                i.putExtra("etSubAreaValue", "2");
		                i.putExtra("etCategoryValue", "17");
		                i.putExtra("etTitleValue", "촬영지");
		                startActivityForResult(i, SEARCH_LIST);
					}
				});
		        
		        TextView button13 = (TextView)findViewById(R.id.button13);
		        button13.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
		                Intent i = new Intent(TravelCategory.this, SearchList.class);
		                i.putExtra("etParentValue", "1");
		                i.putExtra("etAreaValue", String.valueOf(bigList.get(10)));
		                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(10)));
		                i.putExtra("etCategoryValue", String.valueOf(smallList.get(10)));
		                i.putExtra("etTitleValue", titleList.get(10));
		                startActivityForResult(i, SEARCH_LIST);
					}
				});
		        
		        TextView button14 = (TextView)findViewById(R.id.button14);
		        button14.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
		                Intent i = new Intent(TravelCategory.this, SearchList.class);
		                i.putExtra("etParentValue", "1");
		                i.putExtra("etAreaValue", String.valueOf(bigList.get(11)));
		                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(11)));
		                i.putExtra("etCategoryValue", String.valueOf(smallList.get(11)));
		                i.putExtra("etTitleValue", titleList.get(11));
		                startActivityForResult(i, SEARCH_LIST);
					}
				});
		        
		        TextView button15 = (TextView)findViewById(R.id.button15);
		        button15.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
		                Intent i = new Intent(TravelCategory.this, SearchList.class);
		                i.putExtra("etParentValue", "1");
		                i.putExtra("etAreaValue", String.valueOf(bigList.get(13)));
		                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(13)));
		                i.putExtra("etCategoryValue", String.valueOf(smallList.get(13)));
		                i.putExtra("etTitleValue", titleList.get(13));
		                startActivityForResult(i, SEARCH_LIST);
					}
				});
			
		        // Marks the home layout as showing, so Back will finish the activity from here.
		        currentMode = 0;
	 		}
	 		else if (x >= 160 * resolutionRatio && y >= 715 * resolutionRatio && x <= 320 * resolutionRatio && y <= 800 * resolutionRatio) {
	 			 playBeepSoundAndVibrate();

   			     Intent i = new Intent(TravelCategory.this, CaptureActivity.class);
   			     startActivityForResult(i, QRCODE_SCAN);
			     currentMode = 1;
	 		}
	 		else if (x >= 320 * resolutionRatio && y >= 715 * resolutionRatio && x <= 480 * resolutionRatio && y <= 800 * resolutionRatio) {
	 			 playBeepSoundAndVibrate();

                 // The search layout must provide the search button, the keyword field and the
                 // list view that onPostExecute looks up.
                 if (resolutionRatio == 1.5) {
  				     setContentView(R.layout.search_720);
  			    }
  			    else {
  				     setContentView(R.layout.search);
  			    }
 		         		        
  			     // The button starts a search only when the field holds at least one character. A
  			     // field of spaces counts, and an empty field does nothing.
  			     Button okButton = (Button)findViewById(R.id.search);
  		         okButton.setOnClickListener(new OnClickListener() {
  					public void onClick(View arg0) {
  				    	EditText keywordText = (EditText)findViewById(R.id.keyword);
  				    	if(keywordText.getText().toString().length() > 0) {
  				    		keywordString = keywordText.getText().toString();		   
  							// A new task object is needed for each search, because an AsyncTask
  							// instance can be executed only once. The string argument is not read
  							// by doInBackground.
  							new searchKeyword().execute("");
  				    	}
  					}
  				});

  			    // Lets Back return from search to the home layout.
  			    currentMode = 2;
  			    				    
				// Gives the keyword field focus and toggles the soft keyboard so it is ready for
				// typing as soon as the layout appears.
				EditText editText = (EditText) findViewById(R.id.keyword);
			    editText.setFocusable(true);
			    editText.setFocusableInTouchMode(true);
			    editText.requestFocus();
				InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMgr.toggleSoftInput(0, 0);
  			    
	 		}
	 		// Touch events other than ACTION_DOWN are ignored here and only reach super.
	 		break;

	 	default:
	 		break;
	 	}
	 	
		return super.onTouchEvent(event);
	}
	
    /**
     * Handles the menu choice a child activity sends back. The request code tells which child
     * replied, and rtMenuValue carries the choice.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
        super.onActivityResult(requestCode, resultCode, data);
        
        switch(requestCode) {
        case SEARCH_LIST:
        	// Only RESULT_OK is handled. A cancelled child, for example after Back, leaves the
        	// current layout as it is.
        	if(resultCode == Activity.RESULT_OK) {
	        	// Assumes rtMenuValue is present whenever the result is OK. A null value makes the
	        	// equals call below throw.
	        	String menuString = data.getStringExtra("rtMenuValue");
	        	// HOME rebuilds the home layout the same way onTouchEvent's left zone does,
	        	// including the event button state.
	        	if(menuString.equals("HOME")) { 
		    		 playBeepSoundAndVibrate();

                     if (resolutionRatio == 1.5) {
	                     setContentView(R.layout.travel_category3_720);
	                }
	                else {
	                     setContentView(R.layout.travel_category3);
	                }

		    		 
					 if(isEventString.equals("TRUE")){
		                ImageView eventButton = (ImageView)findViewById(R.id.event_button);
					    eventButton.setVisibility(View.VISIBLE);
					    
			            eventButton.setOnClickListener(new OnClickListener() {
			            	
							public void onClick(View v) {
							    Intent i = new Intent(TravelCategory.this, Event.class);
							    startActivity(i);
							}
						});
				    }
				    else{
		                ImageView eventButton = (ImageView)findViewById(R.id.event_button);
					    eventButton.setVisibility(View.GONE);
				    }

                    
		        	
		            // Same button-to-row mapping as in onCreate.
		            TextView button01 = (TextView)findViewById(R.id.button01);
		            button01.setOnClickListener(new OnClickListener() {
						public void onClick(View arg0) {
			                Intent i = new Intent(TravelCategory.this, SearchList.class);
			                i.putExtra("etParentValue", "1");
			                i.putExtra("etAreaValue", String.valueOf(bigList.get(0)));
			                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(0)));
			                i.putExtra("etCategoryValue", String.valueOf(smallList.get(0)));
			                i.putExtra("etTitleValue", titleList.get(0));
			                startActivityForResult(i, SEARCH_LIST);
						}
					});

		            TextView button02 = (TextView)findViewById(R.id.button02);
		            button02.setOnClickListener(new OnClickListener() {
						public void onClick(View arg0) {
			                Intent i = new Intent(TravelCategory.this, SearchList.class);
			                i.putExtra("etParentValue", "1");
			                i.putExtra("etAreaValue", String.valueOf(bigList.get(1)));
			                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(1)));
			                i.putExtra("etCategoryValue", String.valueOf(smallList.get(1)));
			                i.putExtra("etTitleValue", titleList.get(1));
			                startActivityForResult(i, SEARCH_LIST);
						}
					});
		            
		            TextView button03 = (TextView)findViewById(R.id.button03);
		            button03.setOnClickListener(new OnClickListener() {
						public void onClick(View arg0) {
			                Intent i = new Intent(TravelCategory.this, SearchList.class);
			                i.putExtra("etParentValue", "1");
			                i.putExtra("etAreaValue", String.valueOf(bigList.get(12)));
			                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(12)));
			                i.putExtra("etCategoryValue", String.valueOf(smallList.get(12)));
			                i.putExtra("etTitleValue", titleList.get(12));
			                startActivityForResult(i, SEARCH_LIST);
						}
					});
		            
		            TextView button04 = (TextView)findViewById(R.id.button04);
		            button04.setOnClickListener(new OnClickListener() {
						public void onClick(View arg0) {
			                Intent i = new Intent(TravelCategory.this, SearchList.class);
			                i.putExtra("etParentValue", "1");
			                i.putExtra("etAreaValue", String.valueOf(bigList.get(8)));
			                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(8)));
			                i.putExtra("etCategoryValue", String.valueOf(smallList.get(8)));
			                i.putExtra("etTitleValue", titleList.get(8));
			                startActivityForResult(i, SEARCH_LIST);
						}
					});
		            
		            TextView button05 = (TextView)findViewById(R.id.button05);
		            button05.setOnClickListener(new OnClickListener() {
						public void onClick(View arg0) {
			                Intent i = new Intent(TravelCategory.this, SearchList.class);
			                i.putExtra("etParentValue", "1");
			                i.putExtra("etAreaValue", String.valueOf(bigList.get(2)));
			                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(2)));
			                i.putExtra("etCategoryValue", String.valueOf(smallList.get(2)));
			                i.putExtra("etTitleValue", titleList.get(2));
			                startActivityForResult(i, SEARCH_LIST);
						}
					});
		            
		            TextView button06 = (TextView)findViewById(R.id.button06);
		            button06.setOnClickListener(new OnClickListener() {
						public void onClick(View arg0) {
			                Intent i = new Intent(TravelCategory.this, SearchList.class);
			                i.putExtra("etParentValue", "1");
			                i.putExtra("etAreaValue", String.valueOf(bigList.get(3)));
			                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(3)));
			                i.putExtra("etCategoryValue", String.valueOf(smallList.get(3)));
			                i.putExtra("etTitleValue", titleList.get(3));
			                startActivityForResult(i, SEARCH_LIST);
						}
					});
		            
		            TextView button07 = (TextView)findViewById(R.id.button07);
		            button07.setOnClickListener(new OnClickListener() {
						public void onClick(View arg0) {
			                Intent i = new Intent(TravelCategory.this, SearchList.class);
			                i.putExtra("etParentValue", "1");
			                i.putExtra("etAreaValue", String.valueOf(bigList.get(4)));
			                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(4)));
			                i.putExtra("etCategoryValue", String.valueOf(smallList.get(4)));
			                i.putExtra("etTitleValue", titleList.get(4));
			                startActivityForResult(i, SEARCH_LIST);
						}
					});

		            TextView button08 = (TextView)findViewById(R.id.button08);
		            button08.setOnClickListener(new OnClickListener() {
						public void onClick(View arg0) {
			                Intent i = new Intent(TravelCategory.this, SearchList.class);
			                i.putExtra("etParentValue", "1");
			                i.putExtra("etAreaValue", String.valueOf(bigList.get(5)));
			                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(5)));
			                i.putExtra("etCategoryValue", String.valueOf(smallList.get(5)));
			                i.putExtra("etTitleValue", titleList.get(5));
			                startActivityForResult(i, SEARCH_LIST);
						}
					});
		            
		            TextView button09 = (TextView)findViewById(R.id.button09);
		            button09.setOnClickListener(new OnClickListener() {
						public void onClick(View arg0) {
			                Intent i = new Intent(TravelCategory.this, SearchList.class);
			                i.putExtra("etParentValue", "1");
			                i.putExtra("etAreaValue", String.valueOf(bigList.get(6)));
			                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(6)));
			                i.putExtra("etCategoryValue", String.valueOf(smallList.get(6)));
			                i.putExtra("etTitleValue", titleList.get(6));
			                startActivityForResult(i, SEARCH_LIST);
						}
					});

		            TextView button10 = (TextView)findViewById(R.id.button10);
		            button10.setOnClickListener(new OnClickListener() {
						public void onClick(View arg0) {
			                Intent i = new Intent(TravelCategory.this, SearchList.class);
			                i.putExtra("etParentValue", "1");
			                i.putExtra("etAreaValue", String.valueOf(bigList.get(7)));
			                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(7)));
			                i.putExtra("etCategoryValue", String.valueOf(smallList.get(7)));
			                i.putExtra("etTitleValue", titleList.get(7));
			                startActivityForResult(i, SEARCH_LIST);
						}
					});
			                
		            TextView button11 = (TextView)findViewById(R.id.button11);
		            button11.setOnClickListener(new OnClickListener() {
						public void onClick(View arg0) {
			                Intent i = new Intent(TravelCategory.this, SearchList.class);
			                i.putExtra("etParentValue", "1");
			                i.putExtra("etAreaValue", String.valueOf(bigList.get(9)));
			                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(9)));
			                i.putExtra("etCategoryValue", String.valueOf(smallList.get(9)));
			                i.putExtra("etTitleValue", titleList.get(9));
			                startActivityForResult(i, SEARCH_LIST);
						}
					});
			   
		            // Fixed codes and title, the same as button12 in onCreate.
		            TextView button12 = (TextView)findViewById(R.id.button12);
		            button12.setOnClickListener(new OnClickListener() {
						public void onClick(View arg0) {
			                Intent i = new Intent(TravelCategory.this, SearchList.class);
			                i.putExtra("etParentValue", "1");
			                i.putExtra("etAreaValue", "18");
			                i.putExtra("etSubAreaValue", "2");
			                i.putExtra("etCategoryValue", "17");
			                i.putExtra("etTitleValue", "촬영지");
			                startActivityForResult(i, SEARCH_LIST);
						}
					});
		            
		            TextView button13 = (TextView)findViewById(R.id.button13);
		            button13.setOnClickListener(new OnClickListener() {
						public void onClick(View arg0) {
			                Intent i = new Intent(TravelCategory.this, SearchList.class);
			                i.putExtra("etParentValue", "1");
			                i.putExtra("etAreaValue", String.valueOf(bigList.get(10)));
			                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(10)));
			                i.putExtra("etCategoryValue", String.valueOf(smallList.get(10)));
			                i.putExtra("etTitleValue", titleList.get(10));
			                startActivityForResult(i, SEARCH_LIST);
						}
					});
		            
		            TextView button14 = (TextView)findViewById(R.id.button14);
		            button14.setOnClickListener(new OnClickListener() {
						public void onClick(View arg0) {
			                Intent i = new Intent(TravelCategory.this, SearchList.class);
			                i.putExtra("etParentValue", "1");
			                i.putExtra("etAreaValue", String.valueOf(bigList.get(11)));
			                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(11)));
			                i.putExtra("etCategoryValue", String.valueOf(smallList.get(11)));
			                i.putExtra("etTitleValue", titleList.get(11));
			                startActivityForResult(i, SEARCH_LIST);
						}
					});
		            
		            TextView button15 = (TextView)findViewById(R.id.button15);
		            button15.setOnClickListener(new OnClickListener() {
						public void onClick(View arg0) {
			                Intent i = new Intent(TravelCategory.this, SearchList.class);
			                i.putExtra("etParentValue", "1");
			                i.putExtra("etAreaValue", String.valueOf(bigList.get(13)));
			                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(13)));
			                i.putExtra("etCategoryValue", String.valueOf(smallList.get(13)));
			                i.putExtra("etTitleValue", titleList.get(13));
			                startActivityForResult(i, SEARCH_LIST);
						}
					});
		        	
    	        	// Marks the home layout as showing again after the rebuild.
    	        	currentMode = 0;
		    	}
	        	else if(menuString.equals("QRCODE")) {
	        		 playBeepSoundAndVibrate();

	        			   Intent i = new Intent(TravelCategory.this, CaptureActivity.class);
					       startActivityForResult(i, QRCODE_SCAN);
	        		
	        		currentMode = 1;
	        	}		        		
	        	else if(menuString.equals("SEARCH")) {
	        		 playBeepSoundAndVibrate();

		        	 if (resolutionRatio == 1.5) {
		    				setContentView(R.layout.search_720);
		    		}
		    		else {
		    				setContentView(R.layout.search);
		    		}
				    
				    // Each search click reads the field afresh and starts a new task.
				    Button okButton = (Button)findViewById(R.id.search);
		        	okButton.setOnClickListener(new OnClickListener() {
						public void onClick(View arg0) {
					    	EditText keywordText = (EditText)findViewById(R.id.keyword);
					    	if(keywordText.getText().toString().length() > 0) {
					    		keywordString = keywordText.getText().toString();	
								 
								new searchKeyword().execute("");
					    	}
						}
					});

				    currentMode = 2;
			        				
					EditText editText = (EditText) findViewById(R.id.keyword);
				    editText.setFocusable(true);
				    editText.setFocusableInTouchMode(true);
				    editText.requestFocus();
					InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	                inputMgr.toggleSoftInput(0, 0);
	        	}		        		
	        	else if(menuString.equals("CONTACT_US")) { 
		    		 // CONTACT_US only beeps and sets mode 3. The layout stays unchanged, and Back
		    		 // then rebuilds the home layout.
		    		 playBeepSoundAndVibrate();

	        	    currentMode = 3;
		    	}
        	}
        	break;
        // The scanner returns RESTART to scan again or SHOPPING to open a list. Any other value
        // does nothing.
        case QRCODE_SCAN:
        	if(resultCode == Activity.RESULT_OK) {
        		String menuString = data.getStringExtra("rtMenuValue");
	        	if(menuString.equals("RESTART")) {

	   			   // Launching under the same request code means the next scan's result comes back
	   			   // through this branch again.
	   			   Intent i = new Intent(TravelCategory.this, CaptureActivity.class);
			       startActivityForResult(i, QRCODE_SCAN);
	        	}
	        	else if(menuString.equals("SHOPPING")) {
	                // Opens SearchList with fixed codes and a fixed title, and its result is
	                // handled under SEARCH_LIST like a home button's.
	                Intent i = new Intent(TravelCategory.this, SearchList.class);
	                i.putExtra("etParentValue", "1");
	                i.putExtra("etAreaValue", "2");
	                i.putExtra("etSubAreaValue", "8");
	                i.putExtra("etCategoryValue", "31");
	                i.putExtra("etTitleValue", "영월군 쇼핑");
	                startActivityForResult(i, SEARCH_LIST);
	        	}
        	}
        	break;
        default:
        	break;
        }
    }
	
    /**
     * Shows one title per row from titleList. The row count comes from the list given to the
     * superclass at construction.
     */
    class IconicAdapter extends ArrayAdapter {
        Activity context;
        
        IconicAdapter(Activity context) {
          // Binds the adapter to the current titleList object, so rows added to that list later
          // also show once the view is refreshed.
          super(context, R.layout.travel_category_item, titleList);
          this.context=context;
        }
       
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call and convertView is not reused. The _720 row
            // layout is chosen by the same ratio as the screen layouts.
            LayoutInflater inflater=context.getLayoutInflater();
            View row=null;
            
            if (resolutionRatio == 1.5) {
                row = inflater.inflate(R.layout.travel_category_item_720, null);
            }
            else {
                row = inflater.inflate(R.layout.travel_category_item, null);
            }

            TextView titleText = (TextView)row.findViewById(R.id.list_txt_name);
            titleText.setText(titleList.get(position));
            
            return(row);
          }
    }
    
    /**
     * Shows the search results. The row count comes from subjectList, and the place and point item
     * texts are read at the same position, so those lists must be at least as long as subjectList.
     */
    class IconicAdapter2 extends ArrayAdapter {
        Activity context;
        
        IconicAdapter2(Activity context) {
          // Binds to the subjectList the activity holds at construction time, which is why
          // onPostExecute replaces the activity's lists before creating this adapter.
          super(context, R.layout.search_list_item, subjectList);
          this.context=context;
        }
       
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater=context.getLayoutInflater();
            View row=null;
            
            if (resolutionRatio == 1.5) {
                row = inflater.inflate(R.layout.search_list_item_720, null);
            }
            else {
                row = inflater.inflate(R.layout.search_list_item, null);
            }
            
            TextView titleText = (TextView)row.findViewById(R.id.list_txt_name);
            // Subject, place and point item must come from the same reply entry for a row to make
            // sense. This holds only when every entry in the reply carries each of those tags.
            titleText.setText(subjectList.get(position));

            TextView addressText = (TextView)row.findViewById(R.id.list_txt_address);
            addressText.setText(placeList.get(position));

            TextView pointItemText = (TextView)row.findViewById(R.id.list_txt_point_item);
            pointItemText.setText(pointItemList.get(position));
           
            // Images arrive one at a time from the loader thread. A row whose image has not
            // arrived yet keeps the layout's default, and the next invalidateViews redraws it.
            if(imageList.size() > position) {
            	ImageView imageView = (ImageView)row.findViewById(R.id.list_image);
            	imageView.setImageBitmap(imageList.get(position));
            } 
            return(row);
          }
    }
    
    /**
     * Fetches a URL and decodes the body as a bitmap. It returns null for a malformed URL, for a
     * connection or read failure, and when BitmapFactory cannot decode the data. It blocks, so it
     * must run off the UI thread, as the image thread does.
     */
    Bitmap downloadFile(String fileUrl) {
    	Bitmap bmImg = null; 
    	URL myFileUrl = null;
    	try {
    		myFileUrl = new URL(fileUrl);
    	}
    	catch(MalformedURLException e) {
    		e.printStackTrace();
    		return null;
    	}
    	try {
    		// openConnection returns HttpURLConnection for http and https URLs. Any other scheme
    		// makes this cast throw, and that exception is not an IOException.
    		HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
    		conn.setDoInput(true);
    		conn.connect();
    		conn.getContentLength();
    		InputStream is = conn.getInputStream();
    		// decodeStream reads the stream to the end and returns null if the bytes are not an
    		// image.
    		bmImg = BitmapFactory.decodeStream(is);
    		// The stream and the connection are released only on the success path. After an
    		// IOException the method just returns the null bitmap.
    		is.close();
    		conn.disconnect();
    		
    	}
    	catch (IOException e) {
    		e.printStackTrace();
    	}
        return bmImg;
    }
    
    /**
     * Back from the search layout or after a contact choice returns to the home layout. From home,
     * or with mode 1 still set after the scanner, it finishes the activity.
     */
    @Override
    public void onBackPressed() {
   		 
    	if(currentMode == 2 || currentMode == 3) {

	    	if (resolutionRatio == 1.5) {
	    				setContentView(R.layout.travel_category3_720);
	    	}
	    	else {
	    				setContentView(R.layout.travel_category3);
	    	}
		    
		    // Uses the stored event decision, as the other home rebuilds do.
		    if(isEventString.equals("TRUE")) {
	            ImageView eventButton = (ImageView)findViewById(R.id.event_button);

			    eventButton.setVisibility(View.VISIBLE);
			    
	            eventButton.setOnClickListener(new OnClickListener() {
	            	
					public void onClick(View v) {
					    Intent i = new Intent(TravelCategory.this, Event.class);
					    startActivity(i);
					}
				});
		    }
		    else {
				ImageView eventButton = (ImageView)findViewById(R.id.event_button);
			    eventButton.setVisibility(View.GONE);
		    }
			 
	        // Same button-to-row mapping as in onCreate.
	        TextView button01 = (TextView)findViewById(R.id.button01);
	        button01.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
	                Intent i = new Intent(TravelCategory.this, SearchList.class);
	                i.putExtra("etParentValue", "1");
	                i.putExtra("etAreaValue", String.valueOf(bigList.get(0)));
	                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(0)));
	                i.putExtra("etCategoryValue", String.valueOf(smallList.get(0)));
	                i.putExtra("etTitleValue", titleList.get(0));
	                startActivityForResult(i, SEARCH_LIST);
				}
			});

	        TextView button02 = (TextView)findViewById(R.id.button02);
	        button02.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
	                Intent i = new Intent(TravelCategory.this, SearchList.class);
	                i.putExtra("etParentValue", "1");
	                i.putExtra("etAreaValue", String.valueOf(bigList.get(1)));
	                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(1)));
	                i.putExtra("etCategoryValue", String.valueOf(smallList.get(1)));
	                i.putExtra("etTitleValue", titleList.get(1));
	                startActivityForResult(i, SEARCH_LIST);
				}
			});
	        
	        TextView button03 = (TextView)findViewById(R.id.button03);
	        button03.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
	                Intent i = new Intent(TravelCategory.this, SearchList.class);
	                i.putExtra("etParentValue", "1");
	                i.putExtra("etAreaValue", String.valueOf(bigList.get(12)));
	                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(12)));
	                i.putExtra("etCategoryValue", String.valueOf(smallList.get(12)));
	                i.putExtra("etTitleValue", titleList.get(12));
	                startActivityForResult(i, SEARCH_LIST);
				}
			});
	        
	        TextView button04 = (TextView)findViewById(R.id.button04);
	        button04.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
	                Intent i = new Intent(TravelCategory.this, SearchList.class);
	                i.putExtra("etParentValue", "1");
	                i.putExtra("etAreaValue", String.valueOf(bigList.get(8)));
	                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(8)));
	                i.putExtra("etCategoryValue", String.valueOf(smallList.get(8)));
	                i.putExtra("etTitleValue", titleList.get(8));
	                startActivityForResult(i, SEARCH_LIST);
				}
			});
	        
	        TextView button05 = (TextView)findViewById(R.id.button05);
	        button05.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
	                Intent i = new Intent(TravelCategory.this, SearchList.class);
	                i.putExtra("etParentValue", "1");
	                i.putExtra("etAreaValue", String.valueOf(bigList.get(2)));
	                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(2)));
	                i.putExtra("etCategoryValue", String.valueOf(smallList.get(2)));
	                i.putExtra("etTitleValue", titleList.get(2));
	                startActivityForResult(i, SEARCH_LIST);
				}
			});
	        
	        TextView button06 = (TextView)findViewById(R.id.button06);
	        button06.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
	                Intent i = new Intent(TravelCategory.this, SearchList.class);
	                i.putExtra("etParentValue", "1");
	                i.putExtra("etAreaValue", String.valueOf(bigList.get(3)));
	                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(3)));
	                i.putExtra("etCategoryValue", String.valueOf(smallList.get(3)));
	                i.putExtra("etTitleValue", titleList.get(3));
	                startActivityForResult(i, SEARCH_LIST);
				}
			});
	        
	        TextView button07 = (TextView)findViewById(R.id.button07);
	        button07.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
	                Intent i = new Intent(TravelCategory.this, SearchList.class);
	                i.putExtra("etParentValue", "1");
	                i.putExtra("etAreaValue", String.valueOf(bigList.get(4)));
	                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(4)));
	                i.putExtra("etCategoryValue", String.valueOf(smallList.get(4)));
	                i.putExtra("etTitleValue", titleList.get(4));
	                startActivityForResult(i, SEARCH_LIST);
				}
			});

	        TextView button08 = (TextView)findViewById(R.id.button08);
	        button08.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
	                Intent i = new Intent(TravelCategory.this, SearchList.class);
	                i.putExtra("etParentValue", "1");
	                i.putExtra("etAreaValue", String.valueOf(bigList.get(5)));
	                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(5)));
	                i.putExtra("etCategoryValue", String.valueOf(smallList.get(5)));
	                i.putExtra("etTitleValue", titleList.get(5));
	                startActivityForResult(i, SEARCH_LIST);
				}
			});
	        
	        TextView button09 = (TextView)findViewById(R.id.button09);
	        button09.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
	                Intent i = new Intent(TravelCategory.this, SearchList.class);
	                i.putExtra("etParentValue", "1");
	                i.putExtra("etAreaValue", String.valueOf(bigList.get(6)));
	                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(6)));
	                i.putExtra("etCategoryValue", String.valueOf(smallList.get(6)));
	                i.putExtra("etTitleValue", titleList.get(6));
	                startActivityForResult(i, SEARCH_LIST);
				}
			});

	        TextView button10 = (TextView)findViewById(R.id.button10);
	        button10.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
	                Intent i = new Intent(TravelCategory.this, SearchList.class);
	                i.putExtra("etParentValue", "1");
	                i.putExtra("etAreaValue", String.valueOf(bigList.get(7)));
	                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(7)));
	                i.putExtra("etCategoryValue", String.valueOf(smallList.get(7)));
	                i.putExtra("etTitleValue", titleList.get(7));
	                startActivityForResult(i, SEARCH_LIST);
				}
			});
	                
	        TextView button11 = (TextView)findViewById(R.id.button11);
	        button11.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
	                Intent i = new Intent(TravelCategory.this, SearchList.class);
	                i.putExtra("etParentValue", "1");
	                i.putExtra("etAreaValue", String.valueOf(bigList.get(9)));
	                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(9)));
	                i.putExtra("etCategoryValue", String.valueOf(smallList.get(9)));
	                i.putExtra("etTitleValue", titleList.get(9));
	                startActivityForResult(i, SEARCH_LIST);
				}
			});
	   
	        // Fixed codes and title, the same as button12 in onCreate.
	        TextView button12 = (TextView)findViewById(R.id.button12);
	        button12.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
	                Intent i = new Intent(TravelCategory.this, SearchList.class);
	                i.putExtra("etParentValue", "1");
	                i.putExtra("etAreaValue", "18");
	                i.putExtra("etSubAreaValue", "2");
	                i.putExtra("etCategoryValue", "17");
	                i.putExtra("etTitleValue", "촬영지");
	                startActivityForResult(i, SEARCH_LIST);
				}
			});
	        
	        TextView button13 = (TextView)findViewById(R.id.button13);
	        button13.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
	                Intent i = new Intent(TravelCategory.this, SearchList.class);
	                i.putExtra("etParentValue", "1");
	                i.putExtra("etAreaValue", String.valueOf(bigList.get(10)));
	                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(10)));
	                i.putExtra("etCategoryValue", String.valueOf(smallList.get(10)));
	                i.putExtra("etTitleValue", titleList.get(10));
	                startActivityForResult(i, SEARCH_LIST);
				}
			});
	        
	        TextView button14 = (TextView)findViewById(R.id.button14);
	        button14.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
	                Intent i = new Intent(TravelCategory.this, SearchList.class);
	                i.putExtra("etParentValue", "1");
	                i.putExtra("etAreaValue", String.valueOf(bigList.get(11)));
	                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(11)));
	                i.putExtra("etCategoryValue", String.valueOf(smallList.get(11)));
	                i.putExtra("etTitleValue", titleList.get(11));
	                startActivityForResult(i, SEARCH_LIST);
				}
			});
	        
	        TextView button15 = (TextView)findViewById(R.id.button15);
	        button15.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
	                Intent i = new Intent(TravelCategory.this, SearchList.class);
	                i.putExtra("etParentValue", "1");
	                i.putExtra("etAreaValue", String.valueOf(bigList.get(13)));
	                i.putExtra("etSubAreaValue", String.valueOf(middleList.get(13)));
	                i.putExtra("etCategoryValue", String.valueOf(smallList.get(13)));
	                i.putExtra("etTitleValue", titleList.get(13));
	                startActivityForResult(i, SEARCH_LIST);
				}
			});
     	
	        // Back again from here finishes the activity.
	        currentMode = 0;
    	}
    	else {
    		finish();
    	}
    }
    
	/**
	 * Runs one keyword search. onPreExecute shows a progress dialog, doInBackground fetches and
	 * parses the XML reply into the task's own lists, and onPostExecute either shows the error or
	 * binds the results. The lists here shadow the activity's fields of the same names, so inside
	 * the task those names refer to this search's lists.
	 */
	private class searchKeyword extends AsyncTask<String, Void, Void> {
	
		/**
		 * Created with the activity as its context when the task object is constructed, which
		 * happens on the UI thread at the click.
		 */
		private ProgressDialog Dialog = new ProgressDialog(TravelCategory.this);
	
		/**
		 * Empty means success. Each failure overwrites it, so a later failure replaces an earlier
		 * message, and onPostExecute shows only the last one.
		 */
		private String errorString = "";
		
		private ArrayList<String> subjectList;
		private ArrayList<String> imageURLList;
		private ArrayList<String> numberList;
		private ArrayList<String> placeList;
		private ArrayList<String> pointItemList;
		private ArrayList<Bitmap> imageList;
		private ArrayList<String> typeList;
		private ArrayList<String> busiTypeList;
		private ArrayList<String> themaList;
		private ArrayList<String> upsoList;
		private ArrayList<String> detailUrlList;
		private ArrayList<String> latitudeList;
		private ArrayList<String> longitudeList;
		private ArrayList<String> telList;
		
		/**
		 * Runs on the UI thread before the background work starts, so the dialog is visible
		 * throughout the fetch and parse.
		 */
		@Override
		protected void onPreExecute() {
			 Dialog.setMessage("검색 중...");
			 Dialog.show();
		}
	
		/**
		 * Runs on a worker thread and must not touch views. Its return value is always null, and
		 * results travel to onPostExecute through the task's fields.
		 */
		@Override
		protected Void doInBackground(String... urls) {
			
			// Each search fills fresh lists of its own; the lists on screen stay as they are until
			// onPostExecute hands these to the adapter on the UI thread.
			subjectList = new ArrayList<String>();
			imageURLList = new ArrayList<String>();
			numberList = new ArrayList<String>();
			placeList = new ArrayList<String>();
			pointItemList = new ArrayList<String>();
			imageList = new ArrayList<Bitmap>();
			typeList = new ArrayList<String>();
			busiTypeList = new ArrayList<String>();		
			themaList = new ArrayList<String>();
			upsoList = new ArrayList<String>();
			detailUrlList = new ArrayList<String>();
			latitudeList = new ArrayList<String>();
			longitudeList = new ArrayList<String>();
			telList = new ArrayList<String>();
			
			String encodingString = "";
			String encodingString2 = "";
			
			try {
				// Percent-encodes the keyword as UTF-8 so that spaces and non-ASCII text survive
				// in the query string. For example, a space becomes "+".
				encodingString = URLEncoder.encode(keywordString, "UTF-8");
			}
			catch (UnsupportedEncodingException e) {
				errorString = e.toString();
			}
			
			// A fixed town name, encoded the same way and sent as the gun parameter.
			String gunString = "제천시";
			
			try {
				encodingString2 = URLEncoder.encode(gunString, "UTF-8");
			}
			catch (UnsupportedEncodingException e) {
				errorString = e.toString();
			}
			
	        String request = "http://m.travel-guide.example/app_get_search_all_list.asp?gun=" + encodingString2 + "&kw=" + encodingString;
	        
	        String resultString = "";

	        // Apache Commons HttpClient issues the GET. executeMethod returns the HTTP status
	        // code.
	        HttpClient client = new HttpClient();
	        GetMethod method = new GetMethod(request);
	       
	        try {
		        int statusCode = client.executeMethod(method);
		           
		        // Any status other than 200 is turned into an exception so that the shared catch
		        // records it in errorString.
		        if (statusCode != HttpStatus.SC_OK) {
		            throw new IOException("Method failed: " + method.getStatusLine());
		        }
		
		        InputStream rstream = null;
		        //Read the response body
		 
		        rstream = method.getResponseBodyAsStream();
		 
		        //판독용 BufferedReader
		        BufferedReader br = new BufferedReader(new InputStreamReader(rstream));
		        String line="";
		        
		        // Lines are joined without separators. That is harmless between XML tags, but it
		        // removes line breaks inside text content.
		        while((line = br.readLine())!=null) {
		        	resultString += line;
		        }
		        br.close();	            
	        }
	        catch (Exception e) {
	        	errorString = e.toString();
	        }
	        finally {
	        	// Returns the connection to HttpClient whether the read succeeded or failed.
	        	method.releaseConnection();
	        }

	        try { 
	          // Parsing runs even when the fetch failed, against whatever text was read, possibly
	          // none. A parse failure then replaces the fetch error in errorString.
	          XmlPullParserFactory factory = XmlPullParserFactory.newInstance();            
	          // With namespace awareness on, getName returns the local name without any prefix.
	          factory.setNamespaceAware(true);
	            
	          XmlPullParser xpp = factory.newPullParser();
	            
	          xpp.setInput( new StringReader( resultString ) );

	          int eventType = xpp.getEventType();
	           
	          // Walks the reply one event at a time. Only start tags with a known name are used,
	          // and text between tags is skipped.
	          while (eventType != XmlPullParser.END_DOCUMENT) {
	               
	        	  if(eventType == XmlPullParser.START_DOCUMENT) {
	                   System.out.println("Start document");
	        	  }
	        	  else if(eventType == XmlPullParser.END_DOCUMENT) {
	                   System.out.println("End document");
	        	  }
	        	  else if(eventType == XmlPullParser.START_TAG) {
	                   // Each known tag appends its text to the list of that name. The lists grow
	                   // independently, so row n lines up across the lists only when every entry
	                   // in the reply has every tag, in the same order.
	                   if(xpp.getName().equals("subject")) {
	                	   // nextText returns the element's text and moves the parser to its end
	                	   // tag. The next call to next therefore goes past the end tag.
	                	   subjectList.add(xpp.nextText());
	                   }
	                   else if(xpp.getName().equals("place")) {
	                	   placeList.add(xpp.nextText());
	                   }
	                   else if(xpp.getName().equals("number")) {
	                	   numberList.add(xpp.nextText());
	                   }
	                   else if(xpp.getName().equals("image")) {
	                	   imageURLList.add(xpp.nextText());
	                   }
	                   else if(xpp.getName().equals("point_item")) {
	                	   pointItemList.add(xpp.nextText());
	                   }
	                   else if(xpp.getName().equals("type")) {
	                	   typeList.add(xpp.nextText());
	                   }
	                   else if(xpp.getName().equals("busiType")) {
	                	   busiTypeList.add(xpp.nextText());
	                   }
	                   else if(xpp.getName().equals("thema")) {
	                	   themaList.add(xpp.nextText());
	                   }
	                   else if(xpp.getName().equals("upso")) {
	                	   upsoList.add(xpp.nextText());
	                   }
	                   else if(xpp.getName().equals("detailUrl")) {
	                	   detailUrlList.add(xpp.nextText());
	                   }
	                   else if(xpp.getName().equals("latitude")) {
	                	   latitudeList.add(xpp.nextText());
	                   }
	                   else if(xpp.getName().equals("longitude")) {
	                	   longitudeList.add(xpp.nextText());
	                   }
	                   else if(xpp.getName().equals("tel")) {
	                	   telList.add(xpp.nextText());
	                   } 
				   }
	               else if(eventType == XmlPullParser.END_TAG) {
	                   System.out.println("End tag "+xpp.getName());
				   }
	               // Advances to the next event. Malformed XML throws here, and the outer catch
	               // records it.
	               eventType = xpp.next();
	          }
	          // A reply cut off part way ends the document with its elements still open.
	          if (xpp.getDepth() > 0)
	        	  throw new XmlPullParserException("Unexpected end of the reply");
		    }
	        catch (Exception e) {
	        	// Any exception from parsing, including the depth check, ends the loop. The lists
	        	// keep the entries added before the failure.
	        	errorString = e.toString();
	        }
	        
			return null ;
		}
			
		/**
		 * Runs on the UI thread after doInBackground. It dismisses the dialog first on every path,
		 * then either reports the error or shows the results and starts the image loader.
		 */
		@Override
		protected void onPostExecute(Void unused) {
	        Dialog.dismiss();
	        
	        // On any error the current list keeps whatever it showed before, because the
	        // activity's lists are not replaced.
	        if(errorString.length() > 0) {
	        	Toast.makeText(getBaseContext(), errorString, Toast.LENGTH_LONG).show();
	        }
	        else {  	
		    	// Looks up the list in the layout showing now. It must still be the search layout,
		    	// since R.id.list is taken from it.
		    	list = (ListView) findViewById(R.id.list);
		        
		        // The adapter reads the activity's lists: from here on they are this search's.
		        TravelCategory.this.subjectList = subjectList;
		        TravelCategory.this.placeList = placeList;
		        TravelCategory.this.pointItemList = pointItemList;
		        TravelCategory.this.imageList = imageList;
		        
		        IconicAdapter2 iAdapter = new IconicAdapter2(TravelCategory.this);
		        list.setAdapter(iAdapter);
		              
		        // Only type "C" rows open DetailView, passing that row's number. Taps on rows of
		        // other types do nothing.
		        list.setOnItemClickListener(new OnItemClickListener() {
		            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		            	
		            	// arg2 is the tapped position, and typeList and numberList are read at the
		            	// same index, so both must have an entry for every row.
		            	if(typeList.get(arg2).equals("C")) { 	            
			   			    Intent i = new Intent(TravelCategory.this, DetailView.class);
							i.putExtra("etContentTypeValue", "1");
							i.putExtra("etContentNumberValue", numberList.get(arg2));
							i.putExtra("etCategoryNumberValue", "");
							i.putExtra("etInfoNumberValue", "");
			            	startActivityForResult(i, DETAIL_VIEW);
			    		}
			            
		            }
		        });

				// Loads one image per entry on a plain thread so that network fetches stay off the
				// UI thread. Nothing stops it if another search starts, but it only adds to this
				// search's imageList.
				new Thread(new Runnable() {
		            public void run() { 
			    		// Loops over the image URLs, and typeList is read at the same index, so
			    		// typeList must be at least as long.
			    		for(int i=0;i<imageURLList.size();i++) {
			    			Bitmap bm = null;
			    			// Type "C" downloads the image from its URL. A download failure leaves
			    			// bm null, and the row then keeps no image.
			    			if(typeList.get(i).equals("C")) {
					    		try {
					    			bm = downloadFile(imageURLList.get(i));
					    		}
					    		catch (Exception e) {
					    		}
			    			}
			    			else if(typeList.get(i).equals("T")) {
			    		        // Types T, S, F and L use bundled icons and never touch the
			    		        // network.
			    		        BitmapDrawable bitmapDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.map_icon4);
			    				bm = bitmapDrawable.getBitmap();
			    			}
			    			else if(typeList.get(i).equals("S")) {
			    		        BitmapDrawable bitmapDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.map_icon2);
			    				bm = bitmapDrawable.getBitmap();
			    			}
			    			else if(typeList.get(i).equals("F")) {
			    		        BitmapDrawable bitmapDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.map_icon1);
			    				bm = bitmapDrawable.getBitmap();
			    			}
			    			else if(typeList.get(i).equals("L")) {
			    		        BitmapDrawable bitmapDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.map_icon3);
			    				bm = bitmapDrawable.getBitmap();
			    			}
			    			// Every row adds one image, null where it fails or its type has no icon, and adds it
			    			// on the UI thread to this search's own imageList, which the rows read there.
			    			final Bitmap image = bm;
			    			mHandler.post(new Runnable() {
			    				public void run() {
			    					imageList.add(image);
			    					list.invalidateViews();
			    				}
			    			});
			    		} 			    		
		            }
				}).start();    

	        }
	    }
	}
	
    /**
     * BEEP_VOLUME is applied to both the left and right channels. VIBRATE_DURATION is the
     * vibration length in milliseconds, used when the beep cannot be heard.
     */
    private static final float BEEP_VOLUME = 0.10f;
    private static final long VIBRATE_DURATION = 50L;

    /**
     * Both flags start true and are not changed anywhere, so the beep and the vibration fallback
     * are always allowed.
     */
    private boolean playBeep = true;
    private boolean vibrate = true;
    
    /**
     * Stays null if the click sound failed to prepare, and playBeepSoundAndVibrate then plays
     * nothing.
     */
    private MediaPlayer mediaPlayer;
    
    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private static class BeepListener implements MediaPlayer.OnCompletionListener {
      @Override
      public void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.seekTo(0);
      }
    }
    
    /**
     * A single listener instance is shared by the player for its whole life.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new BeepListener();
    
    /**
     * Builds and prepares the click player on the music stream. The null check means a second call
     * keeps the existing player.
     */
    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
          // Ties the hardware volume keys to the music stream while this activity is in front, the
          // same stream the beep plays on.
          setVolumeControlStream(AudioManager.STREAM_MUSIC);
          mediaPlayer = new MediaPlayer();
          mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
          mediaPlayer.setOnCompletionListener(beepListener);

          // The raw resource is opened as a descriptor with an offset and length, because the
          // sound sits inside the package file rather than as a file of its own.
          AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.click);
          try {
	          mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
	          // The descriptor can be closed once setDataSource has taken it.
	          file.close();
	          mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
	          // prepare blocks until the player is ready, so it runs on the UI thread during
	          // onCreate.
	          mediaPlayer.prepare();
          }
          catch (IOException e) {
              // A failure leaves the field null, and from then on the beep is skipped silently.
              mediaPlayer = null;
          }
        }
    }
    
    @Override
    protected void onDestroy() {
        // The beep player made in onCreate is released with the screen.
        if (mediaPlayer != null) {
          mediaPlayer.release();
          mediaPlayer = null;
        }
        super.onDestroy();
    }
    
    /**
     * Gives tap feedback. It vibrates when either the music or the ring volume is 0, and otherwise
     * plays the click sound.
     */
    private void playBeepSoundAndVibrate() {
    	AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);  
        int streamType = AudioManager.STREAM_MUSIC;
        int volume = audioManager.getStreamVolume(streamType);
        int ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
    	
        // For example, a phone with the ring volume at 0 but the music volume up still vibrates
        // instead of beeping.
        if (ringVolume == 0 || volume == 0) {
          if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
          }
        } else if (playBeep && mediaPlayer != null) {
          // Each start plays from the beginning, because the completion listener rewinds the
          // player after each play.
          mediaPlayer.start();
        }        
    }
}
