/*
 * Turns a day/month/year string into a Date by trying each pattern in turn with strict,
 * whole-string parsing, and throws ParseException when none match. Both methods reuse one shared
 * static formatter field, so they are synchronized on the class.
 */
package ie.torletec.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A Utility Class to Parse a String to a Date (GB Format)
 */

public class ParseStringToDate {
	private static DateFormat df;
	private static String[] patterns = { "dd/MM/yyyy" };

	public static synchronized Date parse(String stringDate) throws ParseException {
		for (String pattern : patterns) {
			try {
				df = new SimpleDateFormat(pattern);
				// Strict mode rejects out-of-range fields, so a day of 31 in February fails
				// instead of rolling into March.
				df.setLenient(false);
				ParsePosition pos = new ParsePosition(0);
				Date date = df.parse(stringDate, pos);
				// Any unparsed trailing characters count as a failure.
				if (date == null || pos.getIndex() < stringDate.length())
					throw new ParseException(stringDate, pos.getErrorIndex());
				return date;
			} catch (ParseException e) {
				// Moves on to the next pattern.
				continue;
			}
		}
		throw new ParseException("Date is not Valid", 0);
	}

	/**
	 * Uses the formatter's default lenient mode, accepts a matching prefix, and returns null on
	 * failure instead of throwing.
	 */
	private static synchronized Date parsePattern(String stringDate, String parsePattern) {
		df = new SimpleDateFormat(parsePattern);
		Date date;
		try {
			date = df.parse(stringDate);
		} catch (ParseException e) {
			date = null;
		}
		return date;
	}

}
