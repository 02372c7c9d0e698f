package com.talbevel.idmutils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

/**
 * Date and time helpers. The display format getters build a new formatter on each call.
 */
public class DateUtil
{
	/**
	 * Moves a date whose year is below 100 into the century window around the
	 * current year (within 50 years either way), so e.g. a year of 3 becomes 2003.
	 * 
	 * @param vDate  Date to be converted
	 * @return   Date with the adjusted year, or the given date if its year is 100 or more
	 */
	public static Date fixYear(Date vDate)
	{
		Calendar cal;
		int			curYear;
		int			yearInput;
		int			newYear;
		
		// The current year must be read before setTime overwrites this calendar with the input
		// date.
		cal = Calendar.getInstance();
		curYear = cal.get(Calendar.YEAR);
		cal.setTime(vDate);
		yearInput = cal.get(Calendar.YEAR);
		newYear = yearInput;
		if (yearInput < 100)
		{
			// With a current year of 2024, 3 becomes 2003 and stays because it lies within
			// 1974..2074. 99 becomes 2099, which is past 2074, so it drops to 1999.
			newYear += 100*(curYear/100);
			if (newYear > (curYear+50))
			{
				newYear -= 100;
			}
			else if (newYear < (curYear-50))
			{
				newYear += 100;
			}
			// Only the year is replaced; month, day and time of day are kept.
			cal.set(Calendar.YEAR, newYear);
			vDate = cal.getTime();
		}
		return vDate;
	}
	
	
	/***
	 * Provides the DateFormat for displaying dates.  Warning! DFs aren't threadsafe so
	 * you may need to make it a local variable. 
	 * @param locale Locale, or null for the default locale
	 * @return DateFormat
	 */
	public static DateFormat getDisplayDateFormat(Locale locale)
	{
		DateFormat df = null;
		if (locale != null)
		{
			df = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT, locale);
		}
		else
		{
			df = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
		}
		
		// A formatter that is not a SimpleDateFormat is returned as the factory gave it, with no
		// pattern rewriting.
		if (df instanceof SimpleDateFormat)
		{
			String pattern = ((SimpleDateFormat)df).toPattern();
			
			//always use 4 digit year
			if (pattern.indexOf("yyyy") == -1)
			{
				// For example, "M/d/yy" becomes "M/d/yyyy". The "yyyy" check above keeps a
				// four-digit pattern from growing to eight y's.
				((SimpleDateFormat)df).applyPattern(pattern.replaceAll("yy", "yyyy"));
			}
		}
		
		return df;
	}
	
	
	/***
	 * Provides the DateFormat for displaying the time.  Warning! DFs aren't thread safe so
	 * you may need to make it a local variable. 
	 * @param locale Locale, or null for the default locale
	 * @param isDisplaySeconds  	true if seconds should be displayed, false otherwise.
	 * @param is24HTimeFormat  true if time is displayed in 24 hour format, false for 12 hour format.
	 * @return DateFormat
	 */
	public static DateFormat getDisplayTimeFormat(Locale locale, boolean isDisplaySeconds, boolean is24HTimeFormat)
	{
		DateFormat df = null;
		int timeFormat = SimpleDateFormat.SHORT;
		// LONG is the style that includes seconds. Its time zone part is stripped below.
		if (isDisplaySeconds) timeFormat = SimpleDateFormat.LONG;
		
		if (locale != null)
		{
			df = SimpleDateFormat.getTimeInstance(timeFormat, locale);
		}
		else
		{
			df = SimpleDateFormat.getTimeInstance(timeFormat);
		}
		
		if (df instanceof SimpleDateFormat)
		{
			String pattern = ((SimpleDateFormat)df).toPattern();
			
			//remove the timezone
			pattern = pattern.replaceAll(" z", "");
			pattern = pattern.replaceAll(" Z", "");
			
			if (is24HTimeFormat)
			{
				//remove the am/pm part
				pattern = pattern.replaceAll(" ah", " h");
				// " ah" must become " h" before this line; once h is turned into H, " aH" would no
				// longer match. For example, "h:mm a" ends up as "H:mm".
				pattern = pattern.replaceAll("h", "H");
				pattern = pattern.replaceAll(" a", "");
			}
			else
			{
				//change to 12 hour format
				pattern = pattern.replaceAll("H", "h");
				
				//make sure there is an a
				if (pattern.indexOf("a") == -1)
				{
					// Without a marker, 12-hour output could not tell morning from afternoon.
					pattern += " a";
				}
			}
			
			// trim drops any leading or trailing space left by the removals or by the appended "
			// a".
			((SimpleDateFormat)df).applyPattern(pattern.trim());
		}
		
		return df;
	}
	
	
	/***
	 * Gets a formatter that is just used for user display of the date and time.
	 * The time zone is left out of the pattern.
	 * Warning! DFs aren't thread safe so you may need to make it a local variable. 
	 * @param locale Locale, or null for the default locale
	 * @param isDisplaySeconds  	true if seconds should be displayed, false otherwise.
	 * @param is24HTimeFormat  true if time is displayed in 24 hour format, false for 12 hour format.
	 * @return DateFormat
	 */
	public static DateFormat getDisplayDateTimeFormat(Locale locale, boolean isDisplaySeconds, boolean is24HTimeFormat)
	{
		DateFormat df = null;
		int timeFormat = SimpleDateFormat.SHORT;
		if (isDisplaySeconds) timeFormat = SimpleDateFormat.LONG;
		if (locale != null)
		{
			df = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, timeFormat, locale);
		}
		else
		{
			df = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, timeFormat);
		}
		if (df instanceof SimpleDateFormat)
		{
			String pattern = ((SimpleDateFormat)df).toPattern();
			
			//always use 4 digit year
			if (pattern.indexOf("yyyy") == -1)
			{
				// Quoted literal text in the pattern is not rewritten here, unlike the time-only
				// variant above.
				pattern = replaceAllUnlessQuoted(pattern, "yy", "yyyy");
			}
			
			pattern = replaceAllUnlessQuoted(pattern, " z", "");
			pattern = replaceAllUnlessQuoted(pattern, " Z", "");
			if (is24HTimeFormat)
			{
				//drop the am/pm marker that follows the seconds
				pattern = replaceAllUnlessQuoted(pattern, "ss.a", "ss");
				
				
				//change to 24 hour format
				pattern = replaceAllUnlessQuoted(pattern, " ah", " h");
				pattern = replaceAllUnlessQuoted(pattern, "h", "H");
				pattern = replaceAllUnlessQuoted(pattern, " a", "");
			}
			else
			{
				//change to 12 hour format
				pattern = replaceAllUnlessQuoted(pattern, "H", "h");
				
				//make sure there is an a
				if (pattern.indexOf("a") == -1)
				{
					pattern += " a";
				}
			}
			((SimpleDateFormat)df).applyPattern(pattern.trim());
			
		}
		
		return df;
	}
	
	
	/**
	 * A utility method to substitute all instances of the 'from' 
	 * with the 'to' in the 'origString' unless it is in a quote.
	 */
	public static String replaceAllUnlessQuoted(String origString, String from, String to)
	{
		Character delimiter = Character.valueOf('\'');
		if (origString.indexOf(from) < 0)
		{
			return origString;
		}
		// This returns the text between the first pair of single quotes, or null when there are
		// fewer than two quotes.
		String sub = StringUtils.substringBetween(origString, delimiter.toString());
		if (sub == null)
		{
			return origString.replace(from, to);
		}
		StringBuilder sb = new StringBuilder();
		int				newIndex;
		int				index = 0;
		while (sub != null)
		{
			// For "d 'de' MMM" with from "d", the "d " before the quote is replaced, "'de'" is
			// copied verbatim and " MMM" is handled after the loop.
			String delimSub = delimiter + sub + delimiter;
			// The search starts at index so that an earlier identical quoted section is not
			// matched again.
			newIndex = origString.indexOf(delimSub, index);
			// If newIndex equals index, the quote starts right away and there is no unquoted text
			// to copy.
			if (newIndex > index)
			{
				sb.append(origString.substring(index, newIndex).replace(from, to));
			}
			sb.append(delimSub);
			index = newIndex+delimSub.length();
			// The next quoted section is looked for only after the closing quote just copied.
			sub = StringUtils.substringBetween(origString.substring(index), delimiter.toString());
		}
		// Unquoted text after the last quoted section still needs the substitution.
		if (index < origString.length())
		{
			sb.append(origString.substring(index).replace(from, to));
		}
		return sb.toString();
	}
}
