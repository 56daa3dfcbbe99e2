package ie.galrirel.JData;

import java.io.Serializable;

/**
 * The definition of one column of a table, as read from the database meta data.
 */
public class ColumnInfo implements Serializable {
	private final String name;
	private final boolean nullable;
	private final int type;
	private int size = 0;
	private boolean autoInc;
	private boolean pk;
	private boolean lockCol = false;

	public ColumnInfo(String name, boolean nullable, int sqlType, boolean autoInc, boolean pk) {
		this.name = name;
		this.nullable = nullable;
		this.type = sqlType;
		this.autoInc = autoInc;
		this.pk = pk;
	}

	public String getName() {
		return name;
	}

	public boolean getNullable() {
		return nullable;
	}

	/** the java.sql.Types code of the column */
	public int getType() {
		return type;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public boolean getAutoInc() {
		return autoInc;
	}

	public void setAutoInc(boolean autoInc) {
		this.autoInc = autoInc;
	}

	public boolean getPk() {
		return pk;
	}

	public void setPk(boolean pk) {
		this.pk = pk;
	}

	public boolean isLockCol() {
		return lockCol;
	}

	public void setLockCol(boolean lockCol) {
		this.lockCol = lockCol;
	}

	/** the class of the column in a table model */
	public Class getJavaType() {
		return Helper.convertSql2JavaType(type);
	}
}
