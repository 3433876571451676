/*
 * Home screen with five buttons, each opening a sub-screen through startActivityForResult.
 * onActivityResult reads a content number from the SEARCH, JECHEON_MAP and CURRENT_POS_MAP results
 * and opens DetailView for it. Results from the other two screens are ignored.
 */
package com.dravelor.moongory_danyang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;

/**
 * 시작 화면. 윗단 화면들을 띄우고, 그 화면이 돌려준 컨텐츠 번호는 DetailView로 연다.
 * AlarmReceive의 알림도 이 화면을 연다.
 */
public class Moongory extends Activity {

	// startActivityForResult 요청 코드 (버튼 순서 + 1)
	private static final int TRAVEL_CATEGORY = 1;
	private static final int SEARCH = 2;
	private static final int JECHEON_MAP = 3;
	private static final int CURRENT_POS_MAP = 4;
	private static final int YEONGWOL = 5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moongory);

		// screens and buttons are parallel arrays whose order must match the request-code
		// constants. Index i is sent as request code i + 1; for example search_button at index 1
		// sends 2, which is SEARCH.
		final Class<?>[] screens = { TravelCategory.class, Search.class, JecheonMap.class, CurrentPosMapView.class, Yeongwol.class };
		int[] buttons = { R.id.travel_category_button, R.id.search_button, R.id.jecheon_map_button, R.id.current_pos_map_button, R.id.yeongwol_button };
		for (int i = 0; i < buttons.length; i++) {
			final int n = i;
			findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(50);
					startActivityForResult(new Intent(Moongory.this, screens[n]), n + 1);
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled screens and results without an Intent open nothing.
		if (resultCode != RESULT_OK || data == null)
			return;

		// 각 화면이 돌려주는 컨텐츠 번호
		String contentNumber = null;
		switch (requestCode) {
		case SEARCH:
			// From Search, only a result whose rtMenuValue is DETAIL_VIEW carries a content to
			// open.
			if ("DETAIL_VIEW".equals(data.getStringExtra("rtMenuValue")))
				contentNumber = data.getStringExtra("rtContentNumValue");
			break;
		case JECHEON_MAP:
			contentNumber = data.getStringExtra("rtContentNumValue");
			break;
		case CURRENT_POS_MAP:
			// This screen returns the number under a different extra key from the other two.
			contentNumber = data.getStringExtra("rtContentNumberValue");
			break;
		}

		if (contentNumber != null) {
			Intent i = new Intent(this, DetailView.class);
			// DetailView is always opened as content type "1", with empty category and info
			// numbers.
			i.putExtra("etContentTypeValue", "1");
			i.putExtra("etContentNumberValue", contentNumber);
			i.putExtra("etCategoryNumberValue", "");
			i.putExtra("etInfoNumberValue", "");
			startActivity(i);
		}
	}
}
