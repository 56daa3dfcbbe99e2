package ie.galrirel.JData;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.swing.text.DateFormatter;

/**
 * Formatter of java.util.Date fields, UK format dd/MM/yyyy unless another is given;
 * an empty text is null.
 */
public class JDataDateFormatter extends DateFormatter {
	public JDataDateFormatter() {
		this(new SimpleDateFormat("dd/MM/yyyy"));
	}

	public JDataDateFormatter(SimpleDateFormat format) {
		super(format);
	}

	public Object stringToValue(String text) throws ParseException {
		return text == null || text.trim().length() == 0 ? null : super.stringToValue(text.trim());
	}
}
