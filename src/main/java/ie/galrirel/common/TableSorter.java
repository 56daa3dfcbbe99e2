/*
 * Keeps an index array that maps each shown row to a row of the wrapped model. reindex rebuilds it
 * on every sortByColumn call and every change event from the wrapped model, and the change is then
 * fired on to this model's listeners. Every cell read, write and edit check goes through the
 * index. Until sortByColumn is called, sortColumn is -1, so rows keep the wrapped order.
 */
package ie.galrirel.common;

import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Sorting view of another table model: rows are shown in the order of
 * sortByColumn(), and getShadowValueAt() reads the wrapped DCSTableModel's
 * shadow value behind a shown row.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {

	private TableModel model;
	/**
	 * index[i] is the wrapped row shown at i. Its length is the wrapped row count at the last
	 * reindex.
	 */
	private Integer[] index = new Integer[0];
	private int sortColumn = -1;
	private boolean ascending = true;

	public TableSorter(TableModel model) {
		this.model = model;
		model.addTableModelListener(this);
		reindex();
	}

	public void sortByColumn(int column, boolean ascending) {
		this.sortColumn = column;
		this.ascending = ascending;
		reindex();
		fireTableDataChanged();
	}

	/**
	 * The row of the wrapped model behind a shown row.
	 */
	private int modelIndex(int row) {
		return index[row];
	}

	public Object getShadowValueAt(int row, int col) {
		if (model instanceof DCSTableModel) {
			return ((DCSTableModel) model).getShadowValueAt(modelIndex(row), col);
		}
		return null;
	}

	private void reindex() {
		index = new Integer[model.getRowCount()];
		for (int i = 0; i < index.length; i++) {
			index[i] = i;
		}
		// An out-of-range column, such as one left over after a structure change, keeps the
		// unsorted order.
		if (sortColumn < 0 || sortColumn >= model.getColumnCount()) {
			return;
		}
		Comparator<Integer> byValue = new Comparator<Integer>() {
			public int compare(Integer a, Integer b) {
				Object x = model.getValueAt(a, sortColumn);
				Object y = model.getValueAt(b, sortColumn);
				// Nulls come first when ascending. For example, null against "A" gives -1.
				if (x == null || y == null) {
					return x == y ? 0 : (x == null ? -1 : 1);
				}
				// Values of the same Comparable class sort naturally. Mixed classes fall back to
				// text, so Integer 10 against String "9" puts "10" first.
				if (x instanceof Comparable && x.getClass() == y.getClass()) {
					return ((Comparable) x).compareTo(y);
				}
				return x.toString().compareTo(y.toString());
			}
		};
		// The reversed comparator also moves nulls last. Arrays.sort on objects is stable, so
		// equal values keep their wrapped order.
		Arrays.sort(index, ascending ? byValue : byValue.reversed());
	}

	public void tableChanged(TableModelEvent e) {
		reindex();
		// A first row of HEADER_ROW marks a change of columns, which listeners must see as a
		// structure change.
		if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
			fireTableStructureChanged();
		} else {
			fireTableDataChanged();
		}
	}

	public int getRowCount() {
		return index.length;
	}

	public int getColumnCount() {
		return model.getColumnCount();
	}

	@Override
	public String getColumnName(int column) {
		return model.getColumnName(column);
	}

	@Override
	public Class getColumnClass(int column) {
		return model.getColumnClass(column);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return model.isCellEditable(modelIndex(row), column);
	}

	public Object getValueAt(int row, int column) {
		return model.getValueAt(modelIndex(row), column);
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		model.setValueAt(value, modelIndex(row), column);
	}
}
