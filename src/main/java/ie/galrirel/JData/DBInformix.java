/*
 * Informix dialect: after connecting it sets the session to wait for locks, uses "temp" for
 * temporary tables, inserts the serial column with the value 0, and after the insert reads the new
 * key from the Informix driver's statement.
 */
package ie.galrirel.JData;

import com.informix.jdbc.IfmxStatement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Informix dialect: the serial column is inserted as 0 and the key is read with
 * IfmxStatement.getSerial(); the session waits for locks.
 */
public class DBInformix extends DBHelper {

	public DBInformix() {
	}

	public void initDB(Connection c) throws SQLException {
		Statement s = c.createStatement();
		try {
			s.executeUpdate("set lock mode to wait");
		}
		finally {
			// Closing in finally frees the statement even when the lock-mode command fails.
			s.close();
		}
	}

	public String createTemporarySyntax() {
		return "temp";
	}

	public boolean needsIncColInserted() {
		return true;
	}

	public Object getValueForIncrementColumn() {
		return Integer.valueOf(0);
	}

	public boolean replaceDoubleQuotes() {
		return false;
	}

	public int performInsert(PreparedStatement ps, boolean hasIdentity) {
		try {
			ps.executeUpdate();
			// The cast needs ps to be an Informix driver statement; with hasIdentity false no key
			// is read and 0 is returned.
			return hasIdentity ? ((IfmxStatement) ps).getSerial() : 0;
		}
		catch (SQLException ex) {
			throw new JDataRuntimeException("Insert failed [" + ps + "] " + ex.getMessage() + " Error no: " + ex.getErrorCode(), ex);
		}
	}
}
