package com.ralsarex.mobile72.sh.activity.utils;

import java.io.UnsupportedEncodingException;

/**
 * The letter a name is filed under: the first pinyin letter of a Chinese name, found from the
 * GB2312 code of its first character (the first-level characters are ordered by pinyin), the
 * upper-case letter of a Latin name, and "#" for anything else.
 */
public class GB2Alpha {

	/** The GB2312 codes where each letter's characters start; the last entry ends the range. */
	private static final int[] TABLE = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1,
			0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB,
			0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA };

	private static final char[] LETTERS = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K',
			'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z' };

	public String String2Alpha(String name) {
		if (name == null || name.length() == 0) {
			return "#";
		}
		char ch = name.charAt(0);
		if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
			return String.valueOf(Character.toUpperCase(ch));
		}
		int code = gbCode(ch);
		for (int i = 0; i < LETTERS.length; i++) {
			if (code >= TABLE[i] && code < TABLE[i + 1]) {
				return String.valueOf(LETTERS[i]);
			}
		}
		return "#";
	}

	private int gbCode(char ch) {
		try {
			byte[] bytes = String.valueOf(ch).getBytes("GB2312");
			if (bytes.length < 2) {
				return 0;
			}
			return ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
		} catch (UnsupportedEncodingException e) {
			return 0;
		}
	}
}
