/*
 * True for null or zero-length text; a single space counts as non-empty.
 */
package com.ralsarex.mobile72.sh.utils;

public class StringUtil {

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
