/*
 * Posts a status-bar notification when a broadcast arrives on a scheduled day. onReceive formats
 * today as yyyyMMdd and uses diffOfDate to check two things: that today lies between the first and
 * last dates of a fixed schedule, and that the "eventalarm" preference is on. It then scans the
 * schedule for today's entry. Only when that entry's area equals the single area hard-coded in the
 * check does it build a notification that opens Moongory, forwarding the broadcast's "name" extra
 * as "sendId". Any exception ends the method silently.
 */
package com.dravelor.moongory_danyang;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AlarmReceive extends BroadcastReceiver
{

	/**
	 * Returns end minus begin in whole days. Both yyyyMMdd strings are parsed to midnight, and the
	 * millisecond gap is divided by 86,400,000 with integer division. An end three days after
	 * begin gives 3, and an end before begin gives a negative count. A string that doesn't parse
	 * throws ParseException.
	 */
	public static long diffOfDate(String begin, String end) throws Exception
	{
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		Date beginDate = formatter.parse(begin);
		Date endDate = formatter.parse(end);

		long diff = endDate.getTime() - beginDate.getTime();
		long diffDays = diff / (24 * 60 * 60 * 1000);

		return diffDays;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Entries at the same index in this array and in eventAreaString belong together as one
		// scheduled day. The loop runs to this array's length and indexes the other array with the
		// same i, so both must stay the same length and in the same order.
		final String[] compareDateString = { "20140106", "20140107", "20140108", "20140109", "20140110", "20140111", "20140112", "20140113", "20140114", "20140115", "20140116", "20140117", "20140118", "20140119", "20140120", "20140121", "20140122", "20140123", "20140124", "20140125", "20140126", "20140127", "20140128", "20140129",
				"20140130", "20140131", "20140201", "20140202", "20140203", "20140204", "20140205", "20140206", "20140207", "20140208", "20140209", "20140210", "20140211", "20140212", "20140213", "20140214", "20140215", "20140216", "20140217", "20140218", "20140219", "20140220", "20140221", "20140222", "20140223", "20140224", "20140225",
				"20140226", "20140227", "20140228", "20140301", "20140302", "20140303", "20140304", "20140305", "20140306", "20140307", "20140308", "20140309", "20140310", "20140311", "20140312", "20140313", "20140314", "20140315", "20140316", "20140317", "20140318", "20140319", "20140320", "20140321", "20140322", "20140323", "20140324",
				"20140325", "20140326", "20140327", "20140328", "20140329", "20140330", "20140331", "20140401", "20140402", "20140403", "20140404", "20140405" };

		final String[] eventAreaString = { "영월", "평창", "제천", "단양", "영주", "봉화", "중부내륙", "영월", "평창", "제천", "단양", "영주", "봉화", "중부내륙", "봉화", "영월", "평창", "제천", "단양", "영주", "중부내륙", "봉화", "영월", "평창", "제천", "단양", "영주", "중부내륙", "영주", "봉화", "영월", "평창", "제천", "단양",
				"중부내륙", "영주", "봉화", "영월", "평창", "제천", "단양", "중부내륙", "단양", "영주", "봉화", "영월", "평창", "제천", "중부내륙", "단양", "영주", "봉화", "영월", "평창", "제천", "중부내륙", "제천", "단양", "영주", "봉화", "영월", "평창", "중부내륙", "제천", "단양", "영주", "봉화", "영월", "평창", "중부내륙",
				"평창", "제천", "단양", "영주", "봉화", "영월", "중부내륙", "평창", "제천", "단양", "영주", "봉화", "영월", "중부내륙", "영월", "평창", "제천", "단양", "영주", "봉화" };
		try
		{
			SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
			Date currentTime = new Date();
			String mTime = mSimpleDateFormat.format(currentTime);

			// result1 is the first scheduled date minus today and result2 is the last minus today.
			// Today is inside the schedule when result1 <= 0 and result2 >= 0; one day after the
			// first date gives result1 = -1.
			long result1 = diffOfDate(mTime, "20140106");
			long result2 = diffOfDate(mTime, "20140405");

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// Defaults to true, so the alarm runs unless the setting was saved as false.
			boolean eventalarm = prefs.getBoolean("eventalarm", true);

			if (result1 <= 0 && result2 >= 0 && eventalarm == true)
			{
				for (int i = 0; i < compareDateString.length; i++)
				{
					// break stops at the first match, so one broadcast posts at most one
					// notification.
					if (diffOfDate(mTime, compareDateString[i]) == 0 && eventAreaString[i].equals("제천"))
					{
						// 상단 상태바에 메세지 전송
						NotificationManager notifier = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
						Notification notify = new Notification(R.drawable.icon, "[" + eventAreaString[i] + "]여행퀴즈 3문제 쯤이야~ 풀어서 맞추고 경품받으세요.", System.currentTimeMillis());

						Intent notificationIntent = new Intent(context, Moongory.class);
						// Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending
						// intent and replaces its extras, so a tap delivers the newest sendId. If
						// the broadcast has no extras, getExtras() returns null, this line throws,
						// and the empty catch ends the method with nothing posted.
						PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, Moongory.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("sendId", intent.getExtras().getString("name")), PendingIntent.FLAG_UPDATE_CURRENT);

						notify.setLatestEventInfo(context, "제천여행", "[" + eventAreaString[i] + "]여행퀴즈 3문제 쯤이야~ 풀어서 맞추고 경품받으세요.", contentIntent);
						// Auto-cancel removes the notification once the user taps it.
						notify.flags |= Notification.FLAG_AUTO_CANCEL;

						// alert vibrate
						notify.vibrate = new long[] { 200, 200, 500, 300 };
						// A new Notification starts with number 0, so this shows a count of 1.
						notify.number++;

						// The fixed id 1 makes each new post replace the previous one instead of
						// stacking.
						notifier.notify(1, notify);
						break;
					}
				}
			}
		} catch (Exception e)
		{
		}
	}
}
