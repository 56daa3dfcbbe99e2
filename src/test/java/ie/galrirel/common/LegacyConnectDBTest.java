/*
 * Checks that ConnectDB's transaction calls act on the same connection that DBConnection holds,
 * using the POSTGRES database. legacy_tx has a self-referencing foreign key that is only checked
 * at commit, so an insert with a missing parent goes through and fails only when committed, which
 * makes a commit error easy to produce. The tests share the table and the connection, and the last
 * test closes and reopens that connection.
 */
package ie.galrirel.common;

import static org.junit.jupiter.api.Assertions.*;

import ie.galrirel.JData.Configuration;
import ie.galrirel.JData.DBConnection;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LegacyConnectDBTest {

	@BeforeAll
	static void connect() {
		Configuration.create("config.ini");
		DBConnection.newConnection("POSTGRES");
		// Because the constraint is deferrable initially deferred, a row whose parent does not
		// exist is rejected only at commit.
		DCSUtils.executeStatement("create table if not exists legacy_tx (id integer primary key,"
			+ " parent integer references legacy_tx(id) deferrable initially deferred)");
		DCSUtils.executeStatement("delete from legacy_tx");
	}

	/**
	 * Counts legacy_tx rows that match the given SQL condition.
	 */
	private static int count(String where) throws SQLException {
		ResultSet rs = DCSUtils.getRecords("select count(*) from legacy_tx where " + where);
		rs.next();
		return rs.getInt(1);
	}

	@Test
	void transactionsRunOnTheJDataConnection() throws Exception {
		Connection c = ConnectDB.getConnection();
		assertSame(DBConnection.getConnection(), c);

		ConnectDB.startTransaction();
		assertFalse(c.getAutoCommit());
		assertTrue(ConnectDB.isInTransaction());
		DCSUtils.executeStatement("insert into legacy_tx values (1, null)");
		ConnectDB.rollback();
		// Rollback ends the transaction and turns autocommit back on, and the rolled-back row is
		// gone.
		assertTrue(c.getAutoCommit());
		assertEquals(0, count("id = 1"));

		ConnectDB.startTransaction();
		DCSUtils.executeStatement("insert into legacy_tx values (2, null)");
		ConnectDB.commit();
		assertFalse(ConnectDB.isInTransaction());
		assertEquals(1, count("id = 2"));
	}

	@Test
	void aFailedCommitIsTheCommitError() throws Exception {
		ConnectDB.startTransaction();
		DCSUtils.executeStatement("insert into legacy_tx values (3, 999)");	// checked at commit
		// The message has the form "Error <number>: <text>" for COMMIT_ERROR, the database's own
		// text names the table, and the SQLException is kept as the cause.
		DCException e = assertThrows(DCException.class, ConnectDB::commit);
		assertTrue(e.getMessage().startsWith("Error " + DCSError.COMMIT_ERROR.errorNumber() + ": "
			+ DCSError.COMMIT_ERROR.errorText()), e.getMessage());
		assertTrue(e.getOriginalDescription().contains("legacy_tx"), e.getOriginalDescription());
		assertInstanceOf(SQLException.class, e.getCause());
		// A failed commit leaves the transaction open, so it still has to be rolled back.
		assertTrue(ConnectDB.isInTransaction());
		ConnectDB.rollback();
		assertEquals(0, count("id = 3"));
	}

	@Test
	void aFailedRollbackOrConnectionIsAnError() throws Exception {
		DCException e = assertThrows(DCException.class, ConnectDB::rollback);	// not in a transaction
		assertTrue(e.getMessage().contains(DCSError.ROLLBACK_ERROR.errorText()), e.getMessage());
		// no Informix server here
		assertInstanceOf(SQLException.class, assertThrows(RuntimeException.class, ConnectDB::getNewConnection).getCause());
		// A connection is obtained first and then closed underneath ConnectDB, so the next
		// getConnection fails with an SQLException cause.
		ConnectDB.getConnection();
		DBConnection.close();
		try {
			assertInstanceOf(SQLException.class, assertThrows(RuntimeException.class, ConnectDB::getConnection).getCause());
		} finally {
			// Reopened so that later tests still have a connection.
			DBConnection.newConnection("POSTGRES");
		}
	}
}
