package ie.galrirel.JData;

/**
 * Microsoft SQL Server dialect: identity column left out of the INSERT, key from
 * getGeneratedKeys() (the driver reads SCOPE_IDENTITY()).
 */
public class DBSQLServer extends DBHelper {

	public DBSQLServer() {
	}

	/** SQL Server marks temporary tables by a '#' name prefix, not a keyword. */
	public String createTemporarySyntax() {
		return "";
	}

	public boolean replaceDoubleQuotes() {
		return true;
	}
}
