package ie.galrirel.JData;

/**
 * A validation error the user can correct; names the offending column.
 */
public class JDataUserException extends Exception {
	private String columnName = null;

	public JDataUserException(String message) {
		super(message);
	}

	public void setColumnName(String column) {
		columnName = column;
	}

	public String getColumnName() {
		return columnName;
	}
}
