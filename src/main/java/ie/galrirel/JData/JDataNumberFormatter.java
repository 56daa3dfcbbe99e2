/*
 * Edits Integer values with the default locale's integer format; null or blank text becomes null
 * instead of a parse error, and other text is trimmed first.
 */
package ie.galrirel.JData;

import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.text.NumberFormatter;

/**
 * Formatter of Integer fields; an empty text is null.
 */
public class JDataNumberFormatter extends NumberFormatter {
	public JDataNumberFormatter() {
		super(NumberFormat.getIntegerInstance());
		setValueClass(Integer.class);
	}

	public Object stringToValue(String text) throws ParseException {
		return text == null || text.trim().length() == 0 ? null : super.stringToValue(text.trim());
	}
}
