package ie.galrirel.common;

import java.text.NumberFormat;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer for numbers: right aligned, in the locale's number format.
 */
public class CellAlignment extends DefaultTableCellRenderer {

	private NumberFormat format = NumberFormat.getInstance();

	public CellAlignment() {
		super();
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	@Override
	protected void setValue(Object value) {
		if (value instanceof Number) {
			setText(format.format(value));
		} else {
			super.setValue(value);
		}
	}
}
