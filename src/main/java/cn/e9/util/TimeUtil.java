/*
 * Turns elapsed time into Chinese phrases and compares calendar dates. The two-calendar
 * getTimeInterval works from whole seconds taken from getTimeInervalInSeconds. It chooses a coarse
 * bucket for a day or more, or otherwise hours, minutes or seconds. getTimeInterval(Date) instead
 * compares date fields one at a time against the current time.
 */
package cn.e9.util;

import android.util.Log;

import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
	/**
	 * Returns null when either calendar is null. Intervals of 1 to 29 days and of 360 days or more
	 * both fall into the final catch-all phrase. Under one day, 7265 s gives 2 hours, 125 s gives
	 * 2 minutes, and 45 s gives 45 seconds. A difference of exactly -1 second equals the sentinel
	 * and also yields null.
	 */
	public static String getTimeInterval(Calendar createTime,
			Calendar currentTime) {
		long interval = getTimeInervalInSeconds(createTime, currentTime);
		if (interval == -1) {
			return null;
		}
		long day = interval / 24 / 3600;

		String timeInterval = null;
		if (day > 0) {
			if (day >= 30 && day < 90)
				timeInterval = "一个月以前";
			else if (day >= 90 && day < 180)
				timeInterval = "三个月以前";
			else if (day >= 180 && day < 360)
				timeInterval = "半年以前";
			else
				timeInterval = "很早以前";
		} else {
			long hour = interval % (24 * 3600) / 3600;
			long minute = interval % 3600 / 60;
			if (day <= 0) {
				if (hour > 0) {
					timeInterval = Long.toString(hour) + "小时以前";
				} else {
					if (minute > 0) {
						timeInterval = Long.toString(minute) + "分钟以前";
					} else {
						timeInterval = Long.toString(interval) + "秒以前";
					}
				}
			}
		}
		return timeInterval;
	}

	/**
	 * Integer division truncates toward zero, so 1999 ms gives 1; returns -1 when either argument
	 * is null.
	 */
	public static long getTimeInervalInSeconds(Calendar createTime,
			Calendar currentTime) {
		long interval = -1;
		if (createTime != null && currentTime != null) {
			Date d1 = createTime.getTime();
			Date d2 = currentTime.getTime();

			return (d2.getTime() - d1.getTime()) / 1000;
		}
		return interval;
	}

	/**
	 * Checks year, month, day, hour, minute and second in that order and reports only the first
	 * field that is below now. For example, December 31 of last year checked on January 1 gives 1
	 * year. Returns "" for null; a future date, or one equal down to the second, gives the "now"
	 * phrase.
	 */
	public static String getTimeInterval(Date poiDate) {
		String poitime = "";
		if (poiDate != null) {
			Date curdate = new Date();
			if (poiDate.after(curdate)) {
				poitime = "现在";
			} else if (poiDate.getYear() < curdate.getYear()) {
				int interval = curdate.getYear() - poiDate.getYear();
				poitime = Integer.toString(interval) + "年前";
			} else if (poiDate.getMonth() < curdate.getMonth()) {
				int interval = curdate.getMonth() - poiDate.getMonth();
				poitime = Integer.toString(interval) + "月前";
			} else if (poiDate.getDate() < curdate.getDate()) {
				int interval = curdate.getDate() - poiDate.getDate();
				poitime = Integer.toString(interval) + "天前";
			} else if (poiDate.getHours() < curdate.getHours()) {
				int interval = curdate.getHours() - poiDate.getHours();
				poitime = Integer.toString(interval) + "小时前";
			} else if (poiDate.getMinutes() < curdate.getMinutes()) {
				int interval = curdate.getMinutes() - poiDate.getMinutes();
				poitime = Integer.toString(interval) + "分钟前";
			} else if (poiDate.getSeconds() < curdate.getSeconds()) {
				int interval = curdate.getSeconds() - poiDate.getSeconds();
				poitime = Integer.toString(interval) + "秒前";
			} else {
				poitime = "现在";
			}
		}

		return poitime;
	}

	public static String getTimeInterval(Calendar createTime) {
		return getTimeInterval(createTime, Calendar.getInstance());
	}

	/**
	 * Compares year, month and day of month as each calendar reports them in its own time zone;
	 * both dates are logged either way, with MONTH zero-based.
	 */
	public static boolean isSameDay(Calendar date1, Calendar date2) {
		if ((date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR))
				&& (date1.get(Calendar.MONTH) == date2.get(Calendar.MONTH))
				&& (date1.get(Calendar.DATE) == date2.get(Calendar.DATE))) {
			Log.d("9E", "sameday---" + "date1:" + date1.get(Calendar.YEAR)
					+ "-" + date1.get(Calendar.MONTH) + "-"
					+ date1.get(Calendar.DATE) + "date2:"
					+ date2.get(Calendar.YEAR) + "-"
					+ date2.get(Calendar.MONTH) + "-"
					+ date2.get(Calendar.DATE));
			return true;
		}
		Log.d("9E", "not sameday---" + "date1:" + date1.get(Calendar.YEAR) + "-"
				+ date1.get(Calendar.MONTH) + "-" + date1.get(Calendar.DATE)
				+ "date2:" + date2.get(Calendar.YEAR) + "-"
				+ date2.get(Calendar.MONTH) + "-" + date2.get(Calendar.DATE));
		return false;
	}

	/**
	 * Calendar's DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), and each of the seven values
	 * has a case.
	 */
	public static String dayOfWeek(Calendar date) {
		StringBuilder sb = new StringBuilder();
		sb.append("星期");
		switch (date.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.SUNDAY:
			sb.append("天");
			break;
		case Calendar.MONDAY:
			sb.append("一");
			break;
		case Calendar.TUESDAY:
			sb.append("二");
			break;
		case Calendar.WEDNESDAY:
			sb.append("三");
			break;
		case Calendar.THURSDAY:
			sb.append("四");
			break;
		case Calendar.FRIDAY:
			sb.append("五");
			break;
		case Calendar.SATURDAY:
			sb.append("六");
			break;
		}
		return sb.toString();
	}
}
