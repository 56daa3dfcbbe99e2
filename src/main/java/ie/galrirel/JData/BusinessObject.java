package ie.galrirel.JData;

/**
 * A business object wraps one JDataRow of an EntityTable. Implementations
 * also have a public constructor taking a JDataRow and a public static
 * getET() returning their EntityTable.
 */
public interface BusinessObject {
	public JDataRow getRow();

	public boolean isPersistent();

	public boolean isDeleted();

	public void setDeleted();

	public void save() throws JDataUserException;
}
