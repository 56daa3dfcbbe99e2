package ie.galrirel.common;

import java.util.HashMap;

/**
 * A sparse two-dimensional store of values keyed by (row, column);
 * a cell never set reads as null.
 */
public class SparseArray2 {

	private final HashMap cells = new HashMap();

	/**
	 * Stores value at (row, col), replacing any value already there.
	 */
	public void add(int row, int col, Object value) {
		cells.put(key(row, col), value);
	}

	/**
	 * @return the value at (row, col), or null when unset
	 */
	public Object get(int row, int col) {
		return cells.get(key(row, col));
	}

	private static Long key(int row, int col) {
		return Long.valueOf(((long) row << 32) | (col & 0xffffffffL));
	}
}
