/*
 * Checks an 18-character ID number in a fixed order: length, digits, birth date, date range,
 * region prefix, then check character. It returns the message for the first failure, or an empty
 * string when all checks pass.
 */
package com.fenrevan.finaassistant.utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 二代（18位）身份证号码校验
 */
public class IdCard {
	/** 前17位的加权因子 */
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	/** 加权和除以11的余数对应的校验码 */
	private static final String CHECK_CODES = "10X98765432";
	/** 省级行政区代码 */
	private static final String AREA_CODES = ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,"
			+ "50,51,52,53,54,61,62,63,64,65,71,81,82,91,";

	/**
	 * 校验身份证号码
	 *
	 * @return 有效时为""，否则为错误说明
	 */
	public static String IDCardValidate(String idCard) throws ParseException {
		if (idCard == null || idCard.length() != 18) {
			return "身份证号码长度应该为18位。";
		}
		String body = idCard.substring(0, 17);
		// Only the first 17 characters must be digits. The 18th is the check character and may be
		// X.
		if (!body.matches("\\d{17}")) {
			return "身份证号码除最后一位外，都应为数字。";
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		sdf.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		// Characters 6 to 13 hold the birth date. Non-lenient parsing rejects dates such as day 31
		// of a 30-day month instead of rolling them over. The index test confirms that all 8
		// characters were consumed.
		Date birthday = sdf.parse(idCard.substring(6, 14), position);
		if (birthday == null || position.getIndex() != 8) {
			return "身份证生日无效。";
		}
		Calendar earliest = Calendar.getInstance();
		earliest.set(1900, Calendar.JANUARY, 1, 0, 0, 0);
		if (birthday.after(new Date()) || birthday.before(earliest.getTime())) {
			return "身份证生日不在有效范围。";
		}
		// Wrapping the two-digit prefix in commas lets it match only a whole entry of the list,
		// never digits that span two neighbouring entries.
		if (!AREA_CODES.contains("," + idCard.substring(0, 2) + ",")) {
			return "身份证地区编码错误。";
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (body.charAt(i) - '0') * WEIGHTS[i];
		}
		// The weighted sum mod 11 indexes CHECK_CODES. A remainder of 0 needs '1', 2 needs 'X',
		// and 10 needs '2'.
		char check = CHECK_CODES.charAt(sum % 11);
		// toUpperCase lets a lowercase x pass.
		if (Character.toUpperCase(idCard.charAt(17)) != check) {
			return "身份证无效，不是合法的身份证号码。";
		}
		return "";
	}
}
