package ie.galrirel.common;

import java.util.HashMap;

/**
 * A row of the javacolumns table: the preferred, maximum and minimum
 * width of a table column, keyed by its header ("name").
 */
public class JavaColumns extends DBTable {

	public JavaColumns(HashMap key) throws DCException {
		// The key picks the row, by its column header name.
		super(key);
	}

	@Override
	protected void setTableName() {
		tableName = "javacolumns";
	}
}
