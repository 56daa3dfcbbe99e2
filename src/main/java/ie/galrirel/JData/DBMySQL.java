package ie.galrirel.JData;

/**
 * MySQL dialect (MySQL Connector/J): auto_increment column left out of the INSERT,
 * key from getGeneratedKeys().
 */
public class DBMySQL extends DBHelper {

	public DBMySQL() {
	}

	public String createTemporarySyntax() {
		return "temporary";
	}

	public boolean needsIncColInserted() {
		return false;
	}

	public Object getValueForIncrementColumn() {
		return null;
	}

	public boolean replaceDoubleQuotes() {
		return false;
	}
}
