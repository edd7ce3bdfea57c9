/*
 * Static date-string conversions, each using a new SimpleDateFormat per call, plus an ID-card age
 * calculator. The string methods share one failure pattern: empty input gives "", and unparsable
 * input gives the input back, or 0 for getLong.
 */
package com.fenrevan.finaassistant.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Response;

/**
 * 日期格式转换
 */
public class DateUtil {

	/**
	 * 把 inPattern 格式的时间转成 outPattern 格式；为空时返回""，解析不了时原样返回
	 */
	public static String format(String src, String inPattern, String outPattern) {
		if (StringUtil.isEmpty(src)) {
			return "";
		}
		try {
			// parse reads from the start of the text and may ignore anything after a match, so
			// trailing characters do not cause a failure.
			Date date = new SimpleDateFormat(inPattern, Locale.getDefault()).parse(src);
			return new SimpleDateFormat(outPattern, Locale.getDefault()).format(date);
		} catch (ParseException e) {
			return src;
		}
	}

	/**
	 * 毫秒时间转成 pattern 格式
	 */
	public static String format(long time, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}

	/**
	 * pattern 格式的时间转成毫秒；解析不了时为0
	 */
	public static long getLong(String src, String pattern) {
		if (StringUtil.isEmpty(src)) {
			return 0;
		}
		try {
			return new SimpleDateFormat(pattern, Locale.getDefault()).parse(src).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * 服务器时间（如 2016-05-06T12:30:45.123 或 2016-05-06）转成 pattern 格式；为空时返回""，解析不了时原样返回
	 */
	public static String getServiceChangeToFormats(String src, String pattern) {
		if (StringUtil.isEmpty(src)) {
			return "";
		}
		// Replacing 'T' with a space lets ISO-style server timestamps match the space-separated
		// patterns.
		String time = src.replace('T', ' ');
		// Order matters. Because parse accepts a leading match, trying "yyyy-MM-dd" first would
		// succeed on a full timestamp and lose its time, so the longest pattern goes first.
		// Fractional seconds after the seconds field are left unparsed.
		String[] inPatterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
		for (String inPattern : inPatterns) {
			try {
				Date date = new SimpleDateFormat(inPattern, Locale.getDefault()).parse(time);
				return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
			} catch (ParseException e) {
				// 试下一种格式
			}
		}
		return src;
	}

	/**
	 * UTC 时间转成本地时区的 outPattern 格式；解析不了时原样返回
	 */
	public static String utcParseLocal(String src, String inPattern, String outPattern) {
		if (StringUtil.isEmpty(src)) {
			return "";
		}
		try {
			SimpleDateFormat in = new SimpleDateFormat(inPattern, Locale.getDefault());
			// The input is read as UTC and the output is written in the device's time zone. For
			// example, 08:00 UTC becomes 16:00 on a UTC+8 device.
			in.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date date = in.parse(src);
			SimpleDateFormat out = new SimpleDateFormat(outPattern, Locale.getDefault());
			out.setTimeZone(TimeZone.getDefault());
			return out.format(date);
		} catch (ParseException e) {
			return src;
		}
	}

	/**
	 * 按服务器时间（响应头 Date，没有时用本机时间）算出身份证持有人的周岁；身份证号不对时为""
	 */
	public static String idCardTOAge(Response response, String idcard) {
		if (idcard == null) {
			return "";
		}
		String birth;
		// An 18-digit number holds yyyyMMdd at offsets 6 to 13. A 15-digit number holds yyMMdd at
		// offsets 6 to 11, and the code prefixes it with "19".
		if (idcard.length() == 18) {
			birth = idcard.substring(6, 14);
		} else if (idcard.length() == 15) {
			birth = "19" + idcard.substring(6, 12);
		} else {
			return "";
		}
		Date now = null;
		String serverDate = response == null ? null : response.header("Date");
		if (serverDate != null) {
			try {
				// HTTP Date headers use English day and month names, hence Locale.US.
				now = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).parse(serverDate);
			} catch (ParseException e) {
				now = null;
			}
		}
		if (now == null) {
			now = new Date();
		}
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
			// Non-lenient parsing rejects impossible dates, such as month 13 or non-digit text, so
			// they return "" instead of rolling over into another date.
			sdf.setLenient(false);
			Calendar birthday = Calendar.getInstance();
			birthday.setTime(sdf.parse(birth));
			Calendar today = Calendar.getInstance();
			today.setTime(now);
			int age = today.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);
			// One is subtracted when this year's birthday has not come yet. Someone born on day 15
			// of month 6 has a year difference of 26 on day 6 of month 5, but an age of 25.
			if (today.get(Calendar.MONTH) < birthday.get(Calendar.MONTH)
					|| (today.get(Calendar.MONTH) == birthday.get(Calendar.MONTH)
					&& today.get(Calendar.DAY_OF_MONTH) < birthday.get(Calendar.DAY_OF_MONTH))) {
				age--;
			}
			return String.valueOf(age);
		} catch (ParseException e) {
			return "";
		}
	}
}
