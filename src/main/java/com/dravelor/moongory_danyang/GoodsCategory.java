/*
 * Browses a two-level category list stored in the "goods" table of an SQLite file. loadData copies
 * the bundled database asset to a fixed path on every call. It then reads the rows into five
 * parallel lists, filtered by the current selection: top-level rows when nothing is picked,
 * otherwise the sub rows of the chosen big value. Tapping a top-level row stores its big value and
 * reloads, and tapping a sub row starts SearchList with the selection. Menu choices, whether
 * returned by SearchList or made through touch regions, are handed back to the caller through
 * setResult before this screen finishes.
 */
package com.dravelor.moongory_danyang;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class GoodsCategory extends Activity {
	private ListView list;
	/**
	 * DB_PATH + DB_NAME is where copyDataBase writes the bundled asset and also where loadData and
	 * checkDataBase open it.
	 */
	private static String DB_PATH = "/sdcard/";
	private static String DB_NAME = "jecheon.sqlite";
	/**
	 * Counts the rows kept by the latest loadData and is reset to 0 at the start of each load.
	 */
	private int listcount = 0;
	private int currentPos = 0;

	/**
	 * The five lists are parallel: index i in each describes the same table row, and i is also the
	 * ListView position passed to the click listener.
	 */
	private ArrayList<Integer> bigList;
	private ArrayList<Integer> middleList;
	private ArrayList<Integer> smallList;
	private ArrayList<String> titleList;
	private ArrayList<Integer> noviewList;

	private static final int SEARCH_LIST = 1;
	/**
	 * -1 means nothing is chosen: a selectBig of -1 shows the top level, and any other value shows
	 * its sub entries. selectSmall is never assigned in this class, so the search always receives
	 * "-1" for it.
	 */
	private int selectBig = -1;
	private int selectMedium = -1;
	private int selectSmall = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_category);

		bigList = new ArrayList<Integer>();
		middleList = new ArrayList<Integer>();
		smallList = new ArrayList<Integer>();
		titleList = new ArrayList<String>();
		noviewList = new ArrayList<Integer>();

		loadData();

		list = (ListView) findViewById(R.id.list);
		GoodsCategory.IconicAdapter iAdapter = new GoodsCategory.IconicAdapter(this);
		list.setAdapter(iAdapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// At the top level the tapped position indexes bigList. Storing that value and
				// reloading refills titleList in place, and the same adapter then redraws it as
				// the sub list.
				if (selectBig == -1) {
					selectBig = bigList.get(arg2);
					loadData();
					// 전체 갱신
					((ArrayAdapter) list.getAdapter()).notifyDataSetChanged();
				} else {
					selectMedium = middleList.get(arg2);

					Intent i = new Intent(GoodsCategory.this, SearchList.class);

					// etParentValue is always "3" from this screen. The other values are sent as
					// strings, with the title taken from the tapped row.
					i.putExtra("etParentValue", "3");
					i.putExtra("etAreaValue", String.valueOf(selectBig));
					i.putExtra("etSubAreaValue", String.valueOf(selectMedium));
					i.putExtra("etCategoryValue", String.valueOf(selectSmall));
					i.putExtra("etTitleValue", titleList.get(arg2));

					// SEARCH_LIST lets onActivityResult recognise this request's result.
					startActivityForResult(i, SEARCH_LIST);
				}
				return;
			}
		});
	}

	/**
	 * Reports whether the database file can be opened read-only. The handle is closed again right
	 * away, and an SQLiteException counts as the file being absent.
	 */
	private boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		try {
			String myPath = DB_PATH + DB_NAME;
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {

		}

		if (checkDB != null) {

			checkDB.close();

		}

		return checkDB != null ? true : false;
	}

	/**
	 * Copies the bundled asset to DB_PATH + DB_NAME in 1 KB chunks, overwriting any existing file.
	 * The loop ends when read returns -1 at the end of the stream.
	 */
	private void copyDataBase() throws IOException {
		// Open your local db as the input stream
		InputStream myInput = getAssets().open(DB_NAME);

		// Path of the db file to write
		String outFileName = DB_PATH + DB_NAME;

		// Open the output file as the output stream
		OutputStream myOutput = null;
		try {
			myOutput = new FileOutputStream(outFileName);

			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int total_length = 0;
			int length;
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
				total_length += length;
			}

			myOutput.flush();
		} finally {
			// Close the streams
			myInput.close();
			// Both streams are closed even when the write fails; myOutput is still null if the
			// output file couldn't be created.
			if (myOutput != null) {
				myOutput.close();
			}
		}

	}

	/**
	 * Every call copies afresh. Any IOException is rethrown as a new one with a fixed message,
	 * which drops the original cause.
	 */
	public void createDataBase() throws IOException {
		// Always copy the database from the assets.
		try {
			this.copyDataBase();
		} catch (IOException e) {
			throw new IOException("Error copying database");
		}
	}

	/**
	 * Refills the parallel lists for the current selection. A failed copy only shows a toast, and
	 * the read still goes ahead against whatever file is already at the path. If opening or
	 * querying fails, the catch shows the error and the lists keep their previous contents,
	 * because they are cleared only after the query succeeds.
	 */
	public void loadData() {
		try {
			createDataBase();
		} catch (IOException e1) {

			Toast.makeText(this, "DB 파일을 생성할 수 없습니다.", Toast.LENGTH_LONG).show();
		}
		listcount = 0;
		try {
			SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME,
					null, SQLiteDatabase.OPEN_READONLY);
			// Columns are read by position below (0 big, 1 middle, 2 small, 3 title, 4 noview), so
			// this depends on the table's column order.
			String FROM[] = { "*" };
			Cursor cursor = db.query("goods", FROM, null, null, null, null,
					null);
			// Hands the cursor's lifecycle to the activity.
			startManagingCursor(cursor);

			bigList.clear();
			middleList.clear();
			smallList.clear();
			titleList.clear();
			noviewList.clear();

			while (cursor.moveToNext()) {

				if (selectBig == -1) {
					int big = cursor.getInt(0);
					int middle = cursor.getInt(1);
					int small = cursor.getInt(2);
					String title = cursor.getString(3);
					int noview = cursor.getInt(4);

					// Top-level rows have middle and small both 0 and noview 0. A row (2, 0, 0,
					// title, 0) is listed here, while (2, 1, 0, title, 0) is not.
					if (middle == 0 && small == 0 && noview == 0) {
						bigList.add(big);
						middleList.add(middle);
						smallList.add(small);
						titleList.add(title);
						noviewList.add(noview);

						listcount++;
					}
				} else {
					int big = cursor.getInt(0);
					int middle = cursor.getInt(1);
					int small = cursor.getInt(2);
					String title = cursor.getString(3);
					int noview = cursor.getInt(4);

					// Sub entries of the chosen big value: with selectBig 2, the row (2, 1, 0,
					// title, 0) is listed. Rows are listed only while no middle value is chosen.
					if (selectMedium == -1 && big == selectBig && middle != 0
							&& small == 0 && noview == 0) {
						bigList.add(big);
						middleList.add(middle);
						smallList.add(small);
						titleList.add(title);
						noviewList.add(noview);

						listcount++;
					}
				}
			}
			if (db != null) {
				db.close();
			}
		} catch (Exception e) {
			Toast.makeText(this, "ERROR IN CODE:" + e.toString(),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Hit areas are fixed pixel rectangles in this activity's touch coordinates. A back
			// area sits at the top left (x 0-110, y 40-108), and a bottom bar at y 715-839 has
			// three 160-pixel-wide columns for home, search and contact. A touch at (200, 800)
			// falls in the search column.
			if (x >= 0 && y >= 40 && x <= 110 && y <= 108) {
				((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(50);

				// Back at the top level closes the screen. Inside a sub list it clears both
				// selections and reloads the top level.
				if (selectBig == -1) {
					finish();
				} else {
					selectBig = -1;// 대 지역
					selectMedium = -1; // 중 지역

					loadData();
					// 전체 갱신
					((ArrayAdapter) list.getAdapter()).notifyDataSetChanged();
				}

				break;
			} else if (x >= 0 && y >= 715 && x <= 160 && y <= 839) {
				// 홈으로
				Uri d = Uri.parse("content://menu/home");
				// The caller reads rtMenuValue from this result to decide where to go.
				final Intent result = new Intent(null, d);
				result.putExtra("rtMenuValue", "HOME");
				setResult(RESULT_OK, result);

				finish();
				break;
			} else if (x >= 160 && y >= 715 && x <= 320 && y <= 839) {
				// 검색하기
				Uri d = Uri.parse("content://menu/search");
				final Intent result = new Intent(null, d);
				result.putExtra("rtMenuValue", "SEARCH");
				setResult(RESULT_OK, result);

				finish();
				break;
			} else if (x >= 320 && y >= 715 && x <= 480 && y <= 839) {
				// 문의하기
				Uri d = Uri.parse("content://menu/contac_us");
				final Intent result = new Intent(null, d);
				result.putExtra("rtMenuValue", "CONTACT_US");
				setResult(RESULT_OK, result);

				finish();
				break;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			break;

		case MotionEvent.ACTION_UP:
			break;
		}

		return super.onTouchEvent(event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case SEARCH_LIST:
			if (resultCode == RESULT_OK) {
				// Passes SearchList's menu choice on up by finishing with the same value. QRCODE
				// is relayed too, even though this screen's own bar has no such area. Any other
				// value leaves this screen open.
				String menuString = data.getStringExtra("rtMenuValue");

				if (menuString.equals("HOME")) {
					Uri d = Uri.parse("content://menu/home");
					final Intent result = new Intent(null, d);
					result.putExtra("rtMenuValue", "HOME");
					setResult(RESULT_OK, result);

					finish();
				} else if (menuString.equals("QRCODE")) {
					Uri d = Uri.parse("content://menu/qrcode");
					final Intent result = new Intent(null, d);
					result.putExtra("rtMenuValue", "QRCODE");
					setResult(RESULT_OK, result);

					finish();
				} else if (menuString.equals("SEARCH")) {
					Uri d = Uri.parse("content://menu/search");
					final Intent result = new Intent(null, d);
					result.putExtra("rtMenuValue", "SEARCH");
					setResult(RESULT_OK, result);

					finish();
				} else if (menuString.equals("CONTACT_US")) {
					Uri d = Uri.parse("content://menu/contac_us");
					final Intent result = new Intent(null, d);
					result.putExtra("rtMenuValue", "CONTACT_US");
					setResult(RESULT_OK, result);

					finish();
				}
			}
			break;
		}

	}

	class IconicAdapter extends ArrayAdapter {
		Activity context;

		IconicAdapter(Activity context) {
			// The adapter is built on titleList itself; loadData refills that list in place, and
			// notifyDataSetChanged redraws with the new titles.
			super(context, R.layout.goods_category_item, titleList);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call without reusing convertView. It reads the title
			// straight from the outer titleList, so the row matches the list that loadData last
			// filled.
			LayoutInflater inflater = context.getLayoutInflater();
			View row = inflater
					.inflate(R.layout.goods_category_item, null);
			
			TextView titleText = (TextView) row.findViewById(R.id.list_txt_name); 
			titleText.setText(GoodsCategory.this.titleList.get(position));
			
			return (row);
		}
	}
}
