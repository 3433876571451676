/*
 * Checks that Event's first two buttons both open the same web page through an implicit
 * ACTION_VIEW intent, and that only the third button closes the screen.
 */
package com.dravelor.moongory_danyang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;

@RunWith(RobolectricTestRunner.class)
public class EventTest {

	@Before
	public void setUp() {
		AppHost.start();
	}

	@Test
	public void eventOpensThePageOutsideOrCloses() {
		Event a = Robolectric.buildActivity(Event.class).setup().get();
		for (int id : new int[] { R.id.button01, R.id.button02 }) {
			a.findViewById(id).performClick();
			Intent i = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, i.getAction());
			// No component means the intent is implicit: the system picks whichever app handles
			// the URL.
			assertNull(i.getComponent());
			assertEquals("http://www.eventhost.example/test/demos_ev/index.html", i.getDataString());
		}
		assertFalse(a.isFinishing());
		a.findViewById(R.id.button03).performClick();
		assertTrue(a.isFinishing());
		// Closing the screen starts nothing.
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
