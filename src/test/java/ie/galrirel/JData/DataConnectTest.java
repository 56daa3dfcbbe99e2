/*
 * Checks DBConnection.newConnection against config.ini sections. The section decides the database
 * type and the dialect helper, and its name is remembered as the current section. The major and
 * minor version that DBConnection reports must equal the dcssqlversion row, read back through a
 * plain JDBC connection built from the same section. Wrong passwords and unknown sections are
 * refused with the exceptions each database yields.
 */
package ie.galrirel.JData;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** Job 2: connecting from config.ini sections, the dialect chosen, logins and dcssqlversion. */
class DataConnectTest {

	/**
	 * DBConnection holds one static connection, so it is closed once all tests in the class are
	 * done.
	 */
	@AfterAll
	static void close() {
		DBConnection.close();
	}

	/** the version as stored, read through a separate JDBC connection */
	private static int[] storedVersion(String section) throws Exception {
		// setCurrent picks the section whose url, user and password getValue then returns; only
		// the first row of dcssqlversion is read.
		Configuration cfg = Configuration.retrieve();
		cfg.setCurrent(section);
		try (Connection c = DriverManager.getConnection(cfg.getValue("url"), cfg.getValue("user"), cfg.getValue("password"));
				ResultSet rs = c.createStatement().executeQuery("select major, minor from dcssqlversion")) {
			assertTrue(rs.next());
			return new int[] { rs.getInt(1), rs.getInt(2) };
		}
	}

	@Test
	void connectsToPostgresAndMariaDBWithTheirDialects() throws Exception {
		DBConnection.newConnection("POSTGRES");
		assertEquals(DBConnection.DB_POSTGRES, DBConnection.getDBType());
		assertInstanceOf(DBPostgres.class, DBConnection.getDBHelper());
		assertEquals("POSTGRES", DBConnection.getCurrentConfigSection());
		int[] v = storedVersion("POSTGRES");
		assertEquals(v[0], DBConnection.getMajorVersion());
		assertEquals(v[1], DBConnection.getMinorVersion());

		// The three-argument form supplies the login explicitly instead of taking it from the
		// section.
		DBConnection.newConnection("MARIADB", "dcs", "dcs");
		assertEquals(DBConnection.DB_MYSQL, DBConnection.getDBType());
		assertInstanceOf(DBMySQL.class, DBConnection.getDBHelper());
		assertEquals("MARIADB", DBConnection.getCurrentConfigSection());
		v = storedVersion("MARIADB");
		assertEquals(v[0], DBConnection.getMajorVersion());
		assertEquals(v[1], DBConnection.getMinorVersion());
	}

	@Test
	void wrongPasswordOrSectionIsRefused() {
		// On PostgreSQL a bad password is reported as a login error.
		assertThrows(JDataLoginException.class, () -> DBConnection.newConnection("POSTGRES", "dcs", "wrong"));
		// MariaDB's "Access denied" is not recognised as a login error: a plain connection failure
		JDataRuntimeException e = assertThrows(JDataRuntimeException.class, () -> DBConnection.newConnection("MARIADB", "dcs", "wrong"));
		assertFalse(e instanceof JDataLoginException);
		// A section missing from config.ini fails as a general runtime error.
		assertThrows(JDataRuntimeException.class, () -> DBConnection.newConnection("NO_SUCH_SECTION"));
	}
}
