package ie.galrirel.common;

/**
 * Extra per-cell veto asked by {@link DCSTableModel#isCellEditable(int, int)}
 * for columns that are editable.
 */
public interface CustomIsCellEditable {
	public boolean isCellEditable(int row, int column, DCSTableModel model);
}
