/*
 * Maps first-level GB2312 Chinese characters to lowercase pinyin initials by their GB2312 code.
 * getSelling leaves ASCII as it is and sends every other char to initial, which encodes the char
 * and searches the CODES ranges.
 */
package com.fenrevan.finaassistant.utils;

import java.io.UnsupportedEncodingException;

/**
 * 汉字转拼音（用于按字母排序）：按 GB2312 一级汉字的编码区间（按拼音排列）取每个汉字的拼音首字母
 */
public class CharacterParser {
	/** 各首字母第一个汉字的 GB2312 编码（啊 芭 擦 搭 …… 匝），最后一项为一级汉字的结束 */
	private static final int[] CODES = { 45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614, 48119, 49062,
			49324, 49896, 50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698, 52980, 53689, 54481, 55290 };
	/**
	 * LETTERS has one entry fewer than CODES, so letter i covers codes from CODES[i] up to, but
	 * not including, CODES[i+1]. The letters i, u and v have no range.
	 */
	private static final char[] LETTERS = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n', 'o',
			'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z' };
	private static final CharacterParser INSTANCE = new CharacterParser();

	public static CharacterParser getInstance() {
		return INSTANCE;
	}

	/**
	 * 把字符串中的一级汉字换成拼音首字母（小写），其他字符不变
	 */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			buffer.append(c < 0x80 ? c : initial(c));
		}
		return buffer.toString();
	}

	private char initial(char c) {
		int code;
		try {
			byte[] bytes = String.valueOf(c).getBytes("GB2312");
			// Characters that do not encode to exactly two GB2312 bytes are returned unchanged.
			if (bytes.length != 2) {
				return c;
			}
			// The first byte is the high half and the second the low half. For example, a code of
			// 45300 lies between CODES[1] and CODES[2], giving 'b'. Codes outside all ranges fall
			// through and return c.
			code = (bytes[0] & 0xFF) << 8 | (bytes[1] & 0xFF);
		} catch (UnsupportedEncodingException e) {
			return c;
		}
		for (int i = 0; i < LETTERS.length; i++) {
			if (code >= CODES[i] && code < CODES[i + 1]) {
				return LETTERS[i];
			}
		}
		return c;
	}
}
