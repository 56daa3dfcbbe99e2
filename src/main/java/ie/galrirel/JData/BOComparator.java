package ie.galrirel.JData;

import java.util.Comparator;

/**
 * Orders business objects of one class by the value of one column; nulls first.
 */
public class BOComparator implements Comparator {
	private final String column;

	public BOComparator(Class boClass, String column) {
		this.column = column;
	}

	public int compare(Object o1, Object o2) {
		Object v1 = ((BusinessObject) o1).getRow().getColumnValue(column);
		Object v2 = ((BusinessObject) o2).getRow().getColumnValue(column);
		if (v1 == null || v2 == null) {
			return v1 == null ? (v2 == null ? 0 : -1) : 1;
		}
		if (v1 instanceof String) {
			return ((String) v1).trim().compareTo(((String) v2).trim());
		}
		return ((Comparable) v1).compareTo(v2);
	}
}
