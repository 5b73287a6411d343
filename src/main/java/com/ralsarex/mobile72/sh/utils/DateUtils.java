package com.ralsarex.mobile72.sh.utils;

import java.util.Calendar;
import java.util.Locale;

public class DateUtils {

	/** The month as the SMS calls name it, e.g. "2026-12". */
	public static String getSmsMonthRequestFormat(Calendar calendar) {
		return String.format(Locale.US, "%04d-%02d", calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1);
	}
}
