/*
 * Holds one table's column definitions keyed by column name in a LinkedHashMap, so iterating
 * getMap() yields the columns in the order setColumnInfo first added them. It also keeps
 * table-level facts: the identity column name, a lock-count flag, when the definitions were
 * generated, the table name and whether the table exists. The setters only store values and check
 * nothing against each other.
 */
package ie.galrirel.JData;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The column definitions of one table, in the order of the database meta data.
 */
public class ColumnDefs implements Serializable {
	/**
	 * A second setColumnInfo for the same name replaces the definition but keeps its original
	 * position.
	 */
	private final LinkedHashMap columns = new LinkedHashMap();
	private String identity = null;
	private boolean lockCount = false;
	private Date generated = null;
	private String tableName = null;
	private boolean tableExists = false;

	public ColumnInfo getColumnInfo(String col) {
		// Returns null for a column name that was never set.
		return (ColumnInfo) columns.get(col);
	}

	public void setColumnInfo(String col, ColumnInfo info) {
		columns.put(col, info);
	}

	/**
	 * This is the live map, so changes made through it change these definitions.
	 */
	public Map getMap() {
		return columns;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public boolean isLockCount() {
		return lockCount;
	}

	public void setLockCount(boolean lockCount) {
		this.lockCount = lockCount;
	}

	public Date getGenerated() {
		return generated;
	}

	public void setGenerated(Date generated) {
		this.generated = generated;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public boolean getTableExists() {
		return tableExists;
	}

	public void setTableExists(boolean exists) {
		this.tableExists = exists;
	}
}
