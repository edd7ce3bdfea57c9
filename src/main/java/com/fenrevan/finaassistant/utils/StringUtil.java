/*
 * Static checks and formatting for strings from forms: emptiness and equality tests, regex checks
 * for phone numbers, names, passwords and numbers, and BigDecimal rounding and an upper limit for
 * amounts.
 */
package com.fenrevan.finaassistant.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 字符串判断与格式化
 */
public class StringUtil {
	/** 金额上限：一亿 */
	private static final BigDecimal MAX_AMOUNT = new BigDecimal("100000000");

	/**
	 * null、空串、只有空白字符或文字 "null"（拼接 null 得到的）时为空
	 */
	public static boolean isEmpty(String str) {
		// Whitespace is trimmed only for the length test, and "null" must match exactly, so " null
		// " counts as not empty.
		return str == null || str.trim().length() == 0 || "null".equals(str);
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * 两个字符串是否相同（都为null时也相同）
	 */
	public static boolean isSame(String str1, String str2) {
		return str1 == null ? str2 == null : str1.equals(str2);
	}

	/**
	 * 手机号：1开头的11位数字
	 */
	public static boolean isMobile(String str) {
		return str != null && str.matches("^1\\d{10}$");
	}

	/**
	 * 姓名：2到15个汉字，少数民族姓名可用"·"分隔
	 */
	public static boolean isName(String str) {
		// The length count includes the separator. The pattern needs Han characters on both sides
		// of each "·", so a leading or trailing dot fails.
		return str != null && str.matches("^[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*$")
				&& str.length() >= 2 && str.length() <= 15;
	}

	/**
	 * 密码：6到18位的字母与数字组合
	 */
	public static boolean isPassWord(String str) {
		// The lookaheads reject strings made only of digits or only of letters: "123456" fails and
		// "abc123" passes.
		return str != null && str.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,18}$");
	}

	/**
	 * 去掉所有空白字符
	 */
	public static String StrTrim(String str) {
		return str == null ? null : str.replaceAll("\\s", "");
	}

	/**
	 * 保留两位小数（四舍五入），不是数字时为"0.00"
	 */
	public static String keepTwoDecimal(String str) {
		try {
			// BigDecimal rounds the exact decimal value, so "1.005" gives "1.01". null and
			// non-numeric input land in the catch.
			return new BigDecimal(str.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
		} catch (Exception e) {
			return "0.00";
		}
	}

	/**
	 * 金额是否超过一亿（千分位逗号忽略）；不是数字时不算超出
	 */
	public static boolean isOutOfRange(String str) {
		try {
			// Exactly 100000000 is not out of range, but "100,000,000.01" is.
			return new BigDecimal(str.replaceAll(",", "").trim()).compareTo(MAX_AMOUNT) > 0;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 非负数，最多 digits 位小数
	 */
	public static boolean isDecimalNumber(String str, int digits) {
		// digits is written into the pattern, so it must be at least 1. With 2, "12.34" passes,
		// while "12.345" and "12." fail.
		return str != null && str.matches("^\\d+(\\.\\d{1," + digits + "})?$");
	}

	/**
	 * 全部由数字组成（至少一位）
	 */
	public static boolean isNumeric(String str) {
		// \d matches only ASCII 0-9 here, and an empty string fails.
		return str != null && str.matches("^\\d+$");
	}

	/**
	 * 非负整数
	 */
	public static boolean isNumber(String str) {
		return isNumeric(str);
	}
}
