/*
 * Formats timestamps as date strings with one cached static SimpleDateFormat, rebuilt only when
 * the pattern changes. It also turns second-based timestamps into relative Chinese phrases such as
 * minutes or days ago, and falls back to a full date once the gap reaches 360 days.
 */
package elrarix.com.anna.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormat {
	private static SimpleDateFormat simpleDateFormat;
	private static String storePattern;

	/**
	 * Returns the cached formatter when the pattern equals storePattern; otherwise it builds a new
	 * one and remembers its pattern. A null pattern means "yyyy-MM-dd".
	 */
	private static SimpleDateFormat getSimpleDateFormat(String pattern) {
		if (pattern == null) {
			pattern = "yyyy-MM-dd";
		}
		if (storePattern != null) {
			if (storePattern.equals(pattern)) {
				if (simpleDateFormat == null) {
					// Covers a matching pattern whose formatter was never built.
					simpleDateFormat = new SimpleDateFormat(storePattern, Locale.CHINA);
				}
				return simpleDateFormat;
			} else {
				storePattern = pattern;
				simpleDateFormat = new SimpleDateFormat(storePattern, Locale.CHINA);
				return simpleDateFormat;
			}
		} else {
			storePattern = pattern;
			simpleDateFormat = new SimpleDateFormat(storePattern, Locale.CHINA);
			return simpleDateFormat;
		}
	}

	/**
	 * 将时间戳解析成日期
	 * 
	 * @param timestamp
	 *            时间戳
	 * @param pattern
	 *            日期字符串格式模式
	 * @return 解析到的日期字符串
	 */
	public static String formatDate(long timestamp, String pattern) {
		// Takes milliseconds, unlike formatProbableDate, which takes seconds.
		return getSimpleDateFormat(pattern).format(new Date(timestamp));
	}

	/**
	 * 根据时间戳描述可能的时间（如：...分钟前）
	 * 
	 * @param timestamp
	 *            时间戳（秒）
	 * @return 解析到的时间描述字符串
	 */
	public static String formatProbableDate(long timestamp) {
		// Current time in seconds, to match the unit of timestamp.
		long now = new Date().getTime() / 1000;
		long delta = now - timestamp;

		// A future timestamp gives a negative delta and also reads as just now.
		if (delta <= 60) {
			return "刚刚";
		} else if (delta < 3600) {
			// Integer division truncates, so a delta of 150 gives 2 minutes ago.
			return delta / 60 + "分钟前";
		} else if (delta < 86400) {
			return delta / 3600 + "小时前";
		} else if (delta < 86400 * 7) {
			return delta / 86400 + "天前";
		} else if (delta < 86400 * 30) {
			// For example, a 10-day delta of 864000 divided by 604800 gives 1 week ago.
			return delta / (86400 * 7) + "周前";
		} else if (delta < 86400 * 360) {
			// Months count as 30 days, so deltas from 30 to 359 days give 1 to 11.
			return delta / (86400 * 30) + "月前";
		} else {
			// Seconds are scaled to milliseconds for formatDate.
			return formatDate(timestamp * 1000L, "yyyy-MM-dd");
		}
	}
}
