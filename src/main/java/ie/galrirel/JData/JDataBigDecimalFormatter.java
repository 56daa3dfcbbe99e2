/*
 * Edits BigDecimal values shown with grouping and exactly scale decimals. Typed text is trimmed,
 * parsed as a BigDecimal and rounded half-up to that scale, and zero is set as the minimum unless
 * negatives are allowed.
 */
package ie.galrirel.JData;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.text.NumberFormatter;

/**
 * Formatter of BigDecimal fields with a fixed number of decimals; negative
 * values only when allowed. An empty text is null.
 */
public class JDataBigDecimalFormatter extends NumberFormatter {
	private final int scale;

	public JDataBigDecimalFormatter(int scale) {
		this(scale, false);
	}

	public JDataBigDecimalFormatter(int scale, boolean allowNegative) {
		super(createFormat(scale));
		this.scale = scale;
		setValueClass(BigDecimal.class);
		if (!allowNegative) {
			setMinimum(BigDecimal.ZERO);
		}
	}

	private static DecimalFormat createFormat(int scale) {
		DecimalFormat format = new DecimalFormat("#,##0");
		format.setMinimumFractionDigits(scale);
		format.setMaximumFractionDigits(scale);
		// Parsing straight into BigDecimal keeps the typed decimal digits instead of passing
		// through a double.
		format.setParseBigDecimal(true);
		return format;
	}

	public Object stringToValue(String text) throws ParseException {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		// With scale 2 and ',' grouping, "1,234.565" parses to 1234.565 and is rounded to 1234.57.
		return ((BigDecimal) super.stringToValue(text.trim())).setScale(scale, RoundingMode.HALF_UP);
	}
}
