/*
 * Shows an event screen whose layout depends on the screen size. Two image buttons open the same
 * web page in an outside viewer, and a third closes the screen.
 */
package com.dravelor.moongory_danyang;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class Event extends Activity
{
	/**
	 * Only used to pick the layout: 1.5 selects event_720 and 1 selects the default event layout.
	 */
	private double resolutionRatio = 1; // 1: 기본, 1.5: 720x1280
	private static final int SEARCH_LIST = 1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		/* 해상도 */
		int width = dm.widthPixels;
		int height = dm.heightPixels;

		// Only widths 720 to 800 at a height of exactly 1280, or exactly 800x1232, get 1.5. A
		// 1080x1920 screen keeps 1 and the default layout.
		if (width >= 720 && width <= 800 && height == 1280)
		{
			resolutionRatio = 1.5;
		} else if (width == 800 && height == 1232)
		{
			resolutionRatio = 1.5;
		}

		// Exact comparison works because resolutionRatio is only ever assigned the literals 1 and
		// 1.5.
		if (resolutionRatio == 1.5)
		{
			setContentView(R.layout.event_720);
		} else
		{
			setContentView(R.layout.event);
		}

		ImageView button1ImageView = (ImageView) findViewById(R.id.button01);
		button1ImageView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// ACTION_VIEW with an http Uri hands the page to whatever app handles web links,
				// and this activity stays open behind it.
				Intent i = new Intent(Intent.ACTION_VIEW);
				Uri u = Uri.parse("http://www.eventhost.example/test/demos_ev/index.html");
				i.setData(u);
				startActivity(i);
			}
		});

		ImageView button2ImageView = (ImageView) findViewById(R.id.button02);
		button2ImageView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(Intent.ACTION_VIEW);
				Uri u = Uri.parse("http://www.eventhost.example/test/demos_ev/index.html");
				i.setData(u);
				startActivity(i);
			}
		});

		ImageView button3ImageView = (ImageView) findViewById(R.id.button03);
		button3ImageView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Closes this screen and returns to the one that started it.
				finish();
			}
		});
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			break;
		}

		return super.onTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
	    finish();
	}
}
