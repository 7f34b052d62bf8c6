package se.melterel.tvclient.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

import se.melterel.tvclient.ServiceRegistry;

/**
 * Job 8's days: the guide's day starts at local midnight in the JAD's time zone, and daylight
 * savings starts on the last Sunday of March in every year.
 */
public class UtilsTest {

	static final long HOUR = 60 * 60 * 1000L;

	@Test
	public void daysStartAtLocalMidnightAndSummerTimeOnTheLastSundayOfMarch() {
		ServiceRegistry.instance().getDataProvider().getConfig().setTimeZone("GMT+01:00");
		// 2026-12-17 23:30 UTC is 00:30 on the 18th in GMT+01:00, whose day began at 23:00 UTC.
		long utcMidnight = 20804 * 24 * HOUR;
		long halfPastLocalMidnight = utcMidnight + 23 * HOUR + 30 * 60 * 1000L;
		assertEquals(utcMidnight + 23 * HOUR, Utils.getMillisAtBeginningOfDay(new Date(halfPastLocalMidnight)));

		// Saturday 2019-03-30, noon UTC: still winter time, 13:00 in GMT+01:00.
		long march30 = 17985 * 24 * HOUR + 12 * HOUR;
		assertEquals(13, Utils.getDate(new Date(march30)).get(Calendar.HOUR_OF_DAY));
		// Sunday 2019-03-31: summer time, 14:00.
		assertEquals(14, Utils.getDate(new Date(march30 + 24 * HOUR)).get(Calendar.HOUR_OF_DAY));
	}
}
