package ie.galrirel.JData;

/**
 * MySQL dialect (MySQL Connector/J): DBHelper's defaults, the auto_increment column
 * left out of the INSERT and the key from getGeneratedKeys().
 */
public class DBMySQL extends DBHelper {

	public DBMySQL() {
	}
}
