/*
 * Formats the current moment for file names, either with separators or as a packed digit string
 * with milliseconds, and also returns raw epoch milliseconds; each call builds a new formatter.
 */
package com.hp.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 当前时间的几种写法，用于日志文件名和图片名
 */
public class DateUtil {

	/**
	 * @return 当前日期时间，如 2015-07-29_14-30-05（可作文件名）
	 */
	public static String getCurrentDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.CHINA).format(new Date());
	}

	/**
	 * @return 当前时间的毫秒数
	 */
	public static long getLongCurrentTime() {
		return System.currentTimeMillis();
	}

	/**
	 * @return 当前时间，如 20150729143005123
	 */
	public static String getStringCurrentTime() {
		// Every field is zero-padded to a fixed width, so these strings sort in time order as
		// plain text.
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
	}
}
