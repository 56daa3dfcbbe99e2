package ie.galrirel.JData;

import java.text.ParseException;

import javax.swing.text.DefaultFormatter;

/**
 * Formatter of String fields: the text is trimmed and an empty text is null.
 */
public class JDataStringFormatter extends DefaultFormatter {
	public JDataStringFormatter() {
		setOverwriteMode(false);
	}

	public Object stringToValue(String text) throws ParseException {
		return text == null || text.trim().length() == 0 ? null : text.trim();
	}
}
