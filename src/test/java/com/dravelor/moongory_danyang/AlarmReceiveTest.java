/*
 * Checks AlarmReceive: an alarm named quiz received outside the event window posts no
 * notification, and diffOfDate counts whole days between two yyyyMMdd strings, signed by their
 * order.
 */
package com.dravelor.moongory_danyang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiveTest {

	@Before
	public void setUp() {
		AppHost.start();
	}

	@Test
	public void alarmReceivePostsNothingOutsideTheEventWindow() {
		Context c = RuntimeEnvironment.getApplication();
		new AlarmReceive().onReceive(c, new Intent(c, AlarmReceive.class).putExtra("name", "quiz"));
		assertEquals(0, shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	@Test
	public void diffOfDateCountsWholeDays() throws Exception {
		// 2014 is not a leap year, so 28 February to 1 March is one day. A later second date gives
		// a positive count, and the reverse order gives a negative one.
		assertEquals(4, AlarmReceive.diffOfDate("20140106", "20140110"));
		assertEquals(-4, AlarmReceive.diffOfDate("20140110", "20140106"));
		assertEquals(1, AlarmReceive.diffOfDate("20140228", "20140301"));
	}
}
