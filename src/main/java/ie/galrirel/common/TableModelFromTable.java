package ie.galrirel.common;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * Copies a table's rows, in the order the table shows them, into a new model
 * with the same column names and classes (for reporting the sorted view).
 */
public class TableModelFromTable {

	private JTable table;

	public TableModelFromTable(JTable table) {
		this.table = table;
	}

	public TableModel getSortedModel() {
		final TableModel model = table.getModel();
		int columns = model.getColumnCount();
		String[] names = new String[columns];
		for (int c = 0; c < columns; c++) {
			names[c] = model.getColumnName(c);
		}
		DefaultTableModel sorted = new DefaultTableModel(names, 0) {
			@Override
			public Class getColumnClass(int column) {
				return model.getColumnClass(column);
			}
		};
		for (int r = 0; r < table.getRowCount(); r++) {
			int row = table.convertRowIndexToModel(r);
			Object[] values = new Object[columns];
			for (int c = 0; c < columns; c++) {
				values[c] = model.getValueAt(row, c);
			}
			sorted.addRow(values);
		}
		return sorted;
	}
}
