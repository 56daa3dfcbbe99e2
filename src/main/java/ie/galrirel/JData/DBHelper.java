package ie.galrirel.JData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * One database dialect: insert syntax, serial/identity handling and session set-up.
 * The defaults are those of MySQL: the auto-increment column is left out of the INSERT.
 * The INSERT statements are prepared by MappedStatement with Statement.RETURN_GENERATED_KEYS
 * (except on Informix), so the default performInsert reads the key from getGeneratedKeys().
 */
public abstract class DBHelper {

	/** Runs once after connecting. */
	public void initDB(Connection c) throws SQLException {
	}

	/** The keyword that makes a table temporary ("create &lt;fragment&gt; table ..."). */
	public String createTemporarySyntax() {
		return "temporary";
	}

	/** Whether the auto-increment column appears in the INSERT. */
	public boolean needsIncColInserted() {
		return false;
	}

	/** The value placed in the auto-increment column before the insert. */
	public Object getValueForIncrementColumn() {
		return null;
	}

	/** Whether '"' is turned into '\'' in plain SQL text. */
	public boolean replaceDoubleQuotes() {
		return false;
	}

	/** Returns "insert into table (cols) values (values)"; serialCol is the auto-increment column or null. */
	public String buildSQLInsertStatement(String table, StringBuffer cols, StringBuffer values, String serialCol) {
		return "insert into " + table + " (" + cols + ") values (" + values + ")";
	}

	/**
	 * Runs the insert and returns the generated key when hasIdentity, otherwise 0.
	 * SQL errors come out as JDataRuntimeException.
	 */
	public int performInsert(PreparedStatement ps, boolean hasIdentity) {
		ResultSet rs = null;
		try {
			ps.executeUpdate();
			if (!hasIdentity)
				return 0;
			rs = ps.getGeneratedKeys();
			return (rs != null && rs.next()) ? rs.getInt(1) : 0;
		}
		catch (SQLException ex) {
			throw new JDataRuntimeException("Insert failed [" + ps + "] " + ex.getMessage() + " Error no: " + ex.getErrorCode(), ex);
		}
		finally {
			if (rs != null) {
				try {
					rs.close();
				}
				catch (SQLException e) {
				}
			}
		}
	}
}
