/*
 * Holds the row tests that each database subclass runs. The subclass's @BeforeAll calls connect
 * with its section and table DDL. The tests then use ErrorLoggingServiceDAO and LockRow over
 * DBConnection's static connection, and @AfterAll drops jdata_lock and closes that connection.
 */
package ie.galrirel.JData;

import static org.junit.jupiter.api.Assertions.*;

import ie.galrirel.common.ApplicationException;
import ie.galrirel.common.DCSComboBoxModel;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * Job 4, shared by one test class per database (EntityTables are static per JVM):
 * rows of errorloggingservice as ErrorLoggingServiceDAO, and the lock_count check.
 */
abstract class DataRows {

	/** A BusinessObject over jdata_lock, modelled on ErrorLoggingServiceDAO. */
	public static class LockRow implements BusinessObject {
		private static final EntityTable thisTable = new EntityTable("jdata_lock", LockRow.class, new String[] { "id" });
		private final JDataRow myRow;

		public LockRow() {
			// Marks the row as new; the test expects its first save to assign a primary key.
			myRow = new JDataRow(thisTable);
			myRow.setInCreation(true);
		}

		/**
		 * Wraps an existing row without changing its state.
		 */
		public LockRow(JDataRow dr) {
			myRow = dr;
		}

		public static EntityTable getET() {
			return thisTable;
		}

		public JDataRow getRow() {
			return myRow;
		}

		public boolean isPersistent() {
			return myRow.isPersistent();
		}

		public boolean isDeleted() {
			return myRow.isDeleted();
		}

		public void setDeleted() {
			myRow.setDeleted();
		}

		public void save() {
			myRow.save();
		}
	}

	/**
	 * Remembered so that a test can reconnect to the same database.
	 */
	private static String section;

	/** connects and creates jdata_lock (id, name, lock_count, amount) */
	static void connect(String section, String lockTableDDL) {
		DataRows.section = section;
		DBConnection.newConnection(section);
		// Drops the table first, so that one left by an earlier run does not make the create fail.
		Helper.executeUpdate("drop table if exists jdata_lock");
		Helper.executeUpdate(lockTableDDL);
	}

	@AfterAll
	static void tearDown() {
		Helper.executeUpdate("drop table if exists jdata_lock");
		DBConnection.close();
	}

	@Test
	void errorLogRowsInsertFindUpdateListAndDelete() throws Exception {
		// A unique name limits the later queries and the combo lookup to this test's row.
		String app = "jdata-" + System.nanoTime();
		ErrorLoggingServiceDAO e = new ErrorLoggingServiceDAO();
		e.setApplicationName(app);
		e.setPlatform(app + "-p");
		e.setMessage("first");
		e.setDateCreated(new Date());
		e.save();
		int id = e.getId();
		assertTrue(id > 0);

		ErrorLoggingServiceDAO found = ErrorLoggingServiceDAO.findbyPK(id);
		assertEquals(app, found.getApplicationName());
		assertNotNull(found.getDateCreated());
		found.setMessage("second");
		found.save();
		assertEquals("second", ErrorLoggingServiceDAO.findbyPK(id).getMessage());

		List all = ErrorLoggingServiceDAO.getET().listAll();
		assertTrue(all.stream().anyMatch(o -> ((ErrorLoggingServiceDAO) o).getId() == id));

		// Named parameters such as :app are bound from the HashMap's keys.
		MappedStatement.registerMS("errorloggingservice.BY_APP",
				"select * from errorloggingservice where application_name = :app and message = :msg");
		HashMap key = new HashMap();
		key.put("app", app);
		key.put("msg", "second");
		List byApp = ErrorLoggingServiceDAO.getET().buildList(key, "errorloggingservice.BY_APP");
		assertEquals(1, byApp.size());
		assertEquals(id, ((ErrorLoggingServiceDAO) byApp.get(0)).getId());
		// a name used twice binds both places
		MappedStatement.registerMS("errorloggingservice.BY_APP_TWICE",
				"select * from errorloggingservice where application_name = :app or platform = :app");
		// Only :app is left, and it is bound in both places; the platform is app + "-p", so only
		// the application_name branch matches, giving exactly 1 row.
		key.remove("msg");
		assertEquals(1, ErrorLoggingServiceDAO.getET().buildList(key, "errorloggingservice.BY_APP_TWICE").size());

		// Each combo entry shows a platform value and keeps the matching DAO as its shadow.
		DCSComboBoxModel combo = ErrorLoggingServiceDAO.getET().getComboModel("platform", true);
		int index = combo.getIndexOf(app + "-p");
		assertTrue(index >= 0);
		assertEquals(id, ((ErrorLoggingServiceDAO) combo.getShadow(index)).getId());

		// Saving a row marked deleted removes it, so both lookups by key must then fail with
		// JDataNotFoundException.
		found.setDeleted();
		found.save();
		assertThrows(JDataNotFoundException.class, () -> ErrorLoggingServiceDAO.findbyPK(id));
		assertThrows(JDataNotFoundException.class, () -> ErrorLoggingServiceDAO.getET().loadfirst(id));
	}

	@Test
	void registeredStatementsSurviveAReconnect() throws Exception {
		ErrorLoggingServiceDAO e = new ErrorLoggingServiceDAO();
		e.setApplicationName("jdata-reconnect");
		e.save();
		// Opening a new connection to the same section must leave findbyPK working on the new
		// connection.
		DBConnection.newConnection(section);
		ErrorLoggingServiceDAO found = ErrorLoggingServiceDAO.findbyPK(e.getId());
		assertEquals("jdata-reconnect", found.getApplicationName());
		found.setDeleted();
		found.save();
	}

	@Test
	void staleUpdateIsRefusedByLockCount() {
		LockRow row = new LockRow();
		row.getRow().setString("name", "one");
		row.save();
		Object id = row.getRow().getPK();
		assertNotNull(id);

		// Both copies are loaded with the same lock_count, before either of them is saved.
		LockRow a = (LockRow) LockRow.getET().loadbyPK(id);
		LockRow b = (LockRow) LockRow.getET().loadbyPK(id);
		a.getRow().setString("name", "two");
		a.save();
		// The update raises lock_count by one, to 1.
		assertEquals(1, a.getRow().getInt("lock_count"));
		b.getRow().setString("name", "stale");
		// b still holds the old lock_count, so its update is refused, and the database keeps "two"
		// with a count of 1.
		assertThrows(ApplicationException.class, b::save);
		LockRow now = (LockRow) LockRow.getET().loadbyPK(id);
		assertEquals("two", now.getRow().getString("name").trim());
		assertEquals(1, now.getRow().getInt("lock_count"));
	}

	@Test
	void newRowHashesAndDecimalsKeepTheirFraction() {
		LockRow row = new LockRow();
		// The unsaved row has no key yet, but it must still hash consistently so that a HashSet
		// finds it again.
		assertTrue(new HashSet<>(List.of(row.getRow())).contains(row.getRow()));
		// A double of 2.5 must read back as the BigDecimal 2.5 in both the current and the
		// original value, with its fraction kept.
		row.getRow().setColumnValue("amount", 2.5);
		row.save();
		LockRow again = (LockRow) LockRow.getET().loadbyPK(row.getRow().getPK());
		assertEquals(new BigDecimal("2.5"), again.getRow().getBigDecimal("amount"));
		assertEquals(new BigDecimal("2.5"), again.getRow().getOrigBigDecimal("amount"));
	}
}
