/*
 * Opens jdata_tx on POSTGRES, plus a second plain JDBC connection that sees only committed rows.
 * Each named start raises Transactions' pending count and each end lowers it, firing a
 * "transactions" property change every time. Committing an inner transaction leaves nothing
 * visible; committing the outermost publishes all of its rows. Rolling back the outer one discards
 * what a committed inner one did.
 */
package ie.galrirel.JData;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 3: named, nested transactions; only the outermost commit reaches the database. */
class DataTransactionTest {

	/**
	 * Built from the current configuration section's url, user and password, so it reads the same
	 * database but not its uncommitted rows.
	 */
	private static Connection other;

	@BeforeAll
	static void setUp() throws Exception {
		DBConnection.newConnection("POSTGRES");
		Helper.executeUpdate("drop table if exists jdata_tx");
		Helper.executeUpdate("create table jdata_tx (id integer)");
		Configuration cfg = Configuration.retrieve();
		other = DriverManager.getConnection(cfg.getValue("url"), cfg.getValue("user"), cfg.getValue("password"));
	}

	@AfterAll
	static void tearDown() throws Exception {
		Helper.executeUpdate("drop table if exists jdata_tx");
		other.close();
		DBConnection.close();
	}

	/** rows as seen by an independent connection */
	private static int seen() throws Exception {
		try (ResultSet rs = other.createStatement().executeQuery("select count(*) from jdata_tx")) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	void onlyTheOutermostCommitReachesTheDatabaseAndRollbackUndoesAll() throws Exception {
		List<Object> fired = new ArrayList<>();
		// Records every change as name=value, to be compared with the full expected sequence at
		// the end.
		Transactions.getInstance().addPropertyChangeListener(e -> fired.add(e.getPropertyName() + "=" + e.getNewValue()));

		DBConnection.startTransaction("outer");
		Helper.executeUpdate("insert into jdata_tx values (1)");
		DBConnection.startTransaction("inner");
		Helper.executeUpdate("insert into jdata_tx values (2)");
		assertEquals(2, Transactions.getInstance().getTransactionsPending());
		DBConnection.commitOrRollback("inner", true);
		// The inner commit has not reached the database, so the other connection sees 0 rows.
		assertEquals(0, seen());
		assertTrue(DBConnection.isInTransaction());
		assertEquals(1, Transactions.getInstance().getTransactionsPending());
		DBConnection.commitOrRollback("outer", true);
		assertEquals(2, seen());
		assertFalse(DBConnection.isInTransaction());
		assertEquals(0, Transactions.getInstance().getTransactionsPending());

		DBConnection.startTransaction("a");
		DBConnection.startTransaction("b");
		Helper.executeUpdate("insert into jdata_tx values (3)");
		DBConnection.commitOrRollback("b", true);
		// Rolling back "a" also undoes the insert of 3 made under "b", so the count stays at 2.
		DBConnection.commitOrRollback("a", false);
		assertEquals(0, DBConnection.getTranNesting());
		assertEquals(0, Transactions.getInstance().getTransactionsPending());
		assertTrue(DBConnection.getStack().isEmpty());
		assertEquals(2, seen());
		// a commit with nothing outstanding is ignored; the connection is back in auto-commit
		DBConnection.commitOrRollback("a", true);
		// Outside any transaction the insert is visible at once, which makes 3.
		Helper.executeUpdate("insert into jdata_tx values (4)");
		assertEquals(3, seen());
		// Four starts and four ends give 1, 2, 1, 0 twice over; the ignored commit fires nothing.
		assertEquals(List.of("transactions=1", "transactions=2", "transactions=1", "transactions=0",
				"transactions=1", "transactions=2", "transactions=1", "transactions=0"), fired);
	}
}
