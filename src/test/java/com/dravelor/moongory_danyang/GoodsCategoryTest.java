/*
 * Tests GoodsCategory's two-level list. Picking a top-level group replaces the rows in place with
 * its items, and picking an item starts SearchList with parent, area, sub-area, category and title
 * extras. The back area steps up one level before it closes the screen. A menu chosen on the
 * bottom bar, or handed back by SearchList, becomes GoodsCategory's own result. A subclass whose
 * assets lack the database checks that a failed copy still lets the screen open.
 */
package com.dravelor.moongory_danyang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.widget.ListView;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class GoodsCategoryTest {

	@Before
	public void setUp() {
		AppHost.start();
	}

	/**
	 * Joins each row's text with a trailing ";", so "특산품;공예품;" means exactly those two rows in
	 * that order. Views are built with a null convertView, so no recycled row can leak in.
	 */
	private static String rows(Activity a) {
		ListView list = a.findViewById(R.id.list);
		String s = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			s += ((TextView) list.getAdapter().getView(i, null, list)).getText() + ";";
		return s;
	}

	private static Intent pick(Activity a, int row) {
		ListView list = a.findViewById(R.id.list);
		// Clicks with a null view through the list's item listener. It returns the activity this
		// click started, or null when the click only moved to the next level.
		list.performItemClick(null, row, 0);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void goodsCategoryOpensSearchListAndBacksOut() {
		GoodsCategory a = Robolectric.buildActivity(GoodsCategory.class).setup().get();
		assertEquals("특산품;공예품;", rows(a));
		// At the top level, a pick starts nothing and swaps in the group's items.
		assertNull(pick(a, 1));
		assertEquals("도자기;목공예;", rows(a));
		Intent i = pick(a, 1);
		assertEquals(SearchList.class.getName(), i.getComponent().getClassName());
		// Category "-1" is passed, and the title is the picked row's own text.
		assertEquals("3 31 2 -1 목공예", i.getStringExtra("etParentValue") + " " + i.getStringExtra("etAreaValue") + " "
				+ i.getStringExtra("etSubAreaValue") + " " + i.getStringExtra("etCategoryValue") + " " + i.getStringExtra("etTitleValue"));

		// (50, 70) is the back area: the first touch returns to the top level and keeps the screen
		// open, the second finishes it.
		AppHost.touch(a, 50, 70);
		assertEquals("특산품;공예품;", rows(a));
		assertFalse(a.isFinishing());
		AppHost.touch(a, 50, 70);
		assertTrue(a.isFinishing());
	}

	@Test
	public void bottomBarAndSearchListMenusAreHandedBack() {
		GoodsCategory a = Robolectric.buildActivity(GoodsCategory.class).setup().get();
		// (240, 750) lies on the bottom bar's search slot, which finishes the screen with
		// "SEARCH".
		AppHost.touch(a, 240, 750);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("SEARCH", shadowOf(a).getResultIntent().getStringExtra("rtMenuValue"));

		GoodsCategory b = Robolectric.buildActivity(GoodsCategory.class).setup().get();
		// The first pick only opens the group; the second pick's intent is the request that the
		// QRCODE result answers.
		pick(b, 0);
		shadowOf(b).receiveResult(pick(b, 0), Activity.RESULT_OK, new Intent().putExtra("rtMenuValue", "QRCODE"));
		assertTrue(b.isFinishing());
		assertEquals("QRCODE", shadowOf(b).getResultIntent().getStringExtra("rtMenuValue"));
	}

	/* A screen whose assets lack the database: the copy fails. */
	public static class NoDatabaseGoodsCategory extends GoodsCategory {
		@Override
		public AssetManager getAssets() {
			// Resources.getSystem() serves the platform's own assets, not the app's, so the
			// database file isn't found there.
			return Resources.getSystem().getAssets();
		}
	}

	/* A failed database copy shows its toast and the screen still opens. */
	@Test
	public void failedDatabaseCopyShowsItsToast() {
		GoodsCategory a = Robolectric.buildActivity(NoDatabaseGoodsCategory.class).setup().get();
		assertTrue(ShadowToast.showedToast("DB 파일을 생성할 수 없습니다."));
		assertFalse(a.isFinishing());
	}
}
