/*
 * Converts between java.util.Date and a ten-digit decimal string holding (year - 1900) * 1000 +
 * day of year, using Calendar in the default time zone. The string constructor and valueOf both go
 * through _valueOf, which checks the text and yields midnight of that day.
 */
package com.talbevel.idmutils;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

public class UnicenterDate extends Date {
	public UnicenterDate(long timeMilliSeconds) {
		super(timeMilliSeconds);
	}
	
	public UnicenterDate(Date d) {
		super(d.getTime());
	}
	
	public UnicenterDate(String s) throws java.text.ParseException {
		super(_valueOf(s));
	}
	
	public String toString() {
		return UnicenterDate.toString(this);
	}
	
	public static UnicenterDate valueOf(String s) throws java.text.ParseException {
		return new UnicenterDate(_valueOf(s));
	}
	
	// Ten digits: (year - 1900) * 1000 + day of year
	public static String toString(Date d) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		DecimalFormat df = new DecimalFormat("0000000000");
		// For 1 March 2024 this gives 124 * 1000 + 61 = 124061, padded to "0000124061".
		return df.format(
			(cal.get(Calendar.YEAR)-1900)*1000 + cal.get(Calendar.DAY_OF_YEAR));
	}
	
	/**
	 * After the length and digit checks the number is split: for "0000124045", v / 1000 = 124
	 * gives year 2024 and v % 1000 = 45 gives day 45, 14 February. clear() zeroes the time fields,
	 * so the result is midnight.
	 */
	private static long _valueOf(String s) throws java.text.ParseException {
		if (s.length() != 10) {
			throw new java.text.ParseException(
				"UnicenterDate is not 10 digits in length",
				s.length());
		}
		
		for (int i = 0; i < 10; i++) {
			if (!Character.isDigit(s.charAt(i))) {
				throw new java.text.ParseException(
					"UnicenterDate has invalid character '" + s.charAt(i) + "'",
					i);
			}
		}
	
		long v = Long.parseLong(s);
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(Calendar.YEAR, (int) (v / 1000) + 1900);
		cal.set(Calendar.DAY_OF_YEAR, (int) (v % 1000));
		return cal.getTime().getTime();
	}
}
