/*
 * Tests DateUtil under a US default locale. fixYear moves dates with two-digit years into a
 * century window around the current year. The display date, time and date-time formats are checked
 * for several locales. replaceAllUnlessQuoted is tested on date patterns.
 */
package com.talbevel.idmutils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import junit.framework.TestCase;

/**
 * DateUtil: the century window and the display formats.
 */
public class DateUtilTestCase extends TestCase {

	private Locale defaultLocale;

	/** The tests run with one default locale. */
	protected void setUp() {
		// Locale.setDefault is JVM-wide, so tearDown puts the saved locale back.
		defaultLocale = Locale.getDefault();
		Locale.setDefault(Locale.US);
	}

	protected void tearDown() {
		Locale.setDefault(defaultLocale);
	}

	/**
	 * month is Calendar's zero-based constant; clear() zeroes the time fields, so two dates built
	 * alike are equal.
	 */
	private static Date date(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month, day);
		return cal.getTime();
	}

	/**
	 * The expected years follow from the asserts. In 2025, thisYear is 25: near is 35 and gives
	 * 2035, and far is 85, which is above 25 and gives 1985. Near the end of a century, near wraps
	 * and moves into the next century.
	 */
	public void testFixYearMovesTwoDigitYearsIntoTheWindow() {
		int century = 100 * (Calendar.getInstance().get(Calendar.YEAR) / 100);
		int thisYear = Calendar.getInstance().get(Calendar.YEAR) % 100;
		int near = (thisYear + 10) % 100;
		int far = (thisYear + 60) % 100;
		int nearYear = century + near + ((near < thisYear) ? 100 : 0);
		int farYear = century + far - ((far > thisYear) ? 100 : 0);

		assertEquals(date(nearYear, Calendar.MARCH, 4), DateUtil.fixYear(date(near, Calendar.MARCH, 4)));
		assertEquals(date(farYear, Calendar.MARCH, 4), DateUtil.fixYear(date(far, Calendar.MARCH, 4)));
		Date recent = date(1999, Calendar.MAY, 6);
		// A four-digit year comes back as the same object.
		assertSame(recent, DateUtil.fixYear(recent));
	}

	private static String format(java.text.DateFormat format) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(2024, Calendar.MARCH, 4, 14, 5, 9);
		// Newer JDK locale data puts a narrow no-break space before AM/PM; turning it into a plain
		// space keeps the expected strings the same on each JDK.
		return format.format(cal.getTime()).replace('\u202f', ' ');
	}

	public void testDisplayFormats() {
		assertEquals("3/4/2024", format(DateUtil.getDisplayDateFormat(Locale.US)));
		assertEquals("04/03/2024", format(DateUtil.getDisplayDateFormat(Locale.UK)));

		// (true, true) gives a 24-hour time with seconds. (false, false) gives a 12-hour time
		// without seconds, whose hour is padded to two digits for Germany.
		assertEquals("14:05:09", format(DateUtil.getDisplayTimeFormat(Locale.US, true, true)));
		assertEquals("2:05 PM", format(DateUtil.getDisplayTimeFormat(Locale.US, false, false)));
		assertEquals("02:05 PM", format(DateUtil.getDisplayTimeFormat(Locale.GERMANY, false, false)));

		assertEquals("3/4/2024, 14:05:09", format(DateUtil.getDisplayDateTimeFormat(Locale.US, true, true)));
		assertEquals("04.03.2024, 02:05 PM", format(DateUtil.getDisplayDateTimeFormat(Locale.GERMANY, false, false)));

		// The calendar and am/pm markers are those of the locale asked for.
		assertEquals("4/3/2567", format(DateUtil.getDisplayDateFormat(new Locale("th", "TH"))));
		// The Chinese time puts the locale's afternoon marker before the hour, with no space.
		assertEquals("\u4e0b\u53482:05", format(DateUtil.getDisplayTimeFormat(Locale.CHINA, false, false)));
		assertEquals("2024/3/4 \u4e0b\u53482:05", format(DateUtil.getDisplayDateTimeFormat(Locale.CHINA, false, false)));
	}

	/**
	 * Quoted parts are left alone, and the target is literal text, not a regex: "." replaces only
	 * the dot.
	 */
	public void testReplaceAllUnlessQuoted() {
		assertEquals("dd 'de' MMM dd", DateUtil.replaceAllUnlessQuoted("d 'de' MMM d", "d", "dd"));
		assertEquals("'d' dd 'd'", DateUtil.replaceAllUnlessQuoted("'d' d 'd'", "d", "dd"));
		assertEquals("yyyy/MM", DateUtil.replaceAllUnlessQuoted("yy/MM", "yy", "yyyy"));
		assertEquals("MM", DateUtil.replaceAllUnlessQuoted("MM", "yy", "yyyy"));
		assertEquals("mm:ss", DateUtil.replaceAllUnlessQuoted("mm.ss", ".", ":"));
	}
}
