/*
 * Checks DCSWrappedResultSet over queries on legacy_rs. Strings come back trimmed, decimals are
 * rounded to the scale that was set while the raw value stays available, nulls read as empty
 * strings or zero, and column labels are matched in any case. It also checks that Execute runs a
 * query on its own thread and hands back its ResultSet, or null when the query fails.
 */
package ie.galrirel.common;

import static org.junit.jupiter.api.Assertions.*;

import ie.galrirel.JData.Configuration;
import ie.galrirel.JData.DBConnection;
import ie.galrirel.JData.Execute;

import java.math.BigDecimal;
import java.sql.ResultSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LegacyResultSetTest {

	@BeforeAll
	static void connect() {
		Configuration.create("config.ini");
		DBConnection.newConnection("POSTGRES");
		assertTrue(DCSUtils.executeStatement("create table if not exists legacy_rs (id integer primary key,"
			+ " name char(10), note varchar(20), amount numeric(10,3), qty integer)"));
		DCSUtils.executeStatement("delete from legacy_rs");
		// Row 1 holds padded text and a three-place amount; row 2 is null in every column except
		// id.
		DCSUtils.executeStatement("insert into legacy_rs values (1, 'Ann', '  hi ', 12.345, 7), (2, null, null, null, null)");
	}

	@Test
	void wrappedRecordsTrimStringsScaleDecimalsAndReadNullsAsZeroOrEmpty() throws Exception {
		DCSWrappedResultSet rs = new DCSWrappedResultSet(DCSUtils.getRecords("select * from legacy_rs order by id"));
		// With scale 2, the amount 12.345 reads as 12.35.
		rs.setBigDecimalScale(2);
		assertTrue(rs.next());
		assertEquals("Ann", rs.getString("name"));
		assertEquals("hi", rs.getObject("note"));
		assertEquals(new BigDecimal("12.35"), rs.getBigDecimal("amount"));
		// getBigDecimalRaw on column 4 keeps all three decimal places.
		assertEquals(new BigDecimal("12.345"), rs.getBigDecimalRaw(4));
		assertTrue(rs.next());
		assertEquals("", rs.getString(2));
		assertEquals("", rs.getObject("note"));
		// A null numeric reads as zero at the set scale, 0.00.
		assertEquals(new BigDecimal("0.00"), rs.getObject("amount"));
		assertEquals(0, rs.getInt("qty"));
		assertFalse(rs.next());
	}

	@Test
	void objectsByLabelInAnotherCase() throws Exception {
		DCSWrappedResultSet rs = new DCSWrappedResultSet(DCSUtils.getRecords("select note as remark, amount from legacy_rs where id = 1"));
		assertTrue(rs.next());
		// The labels remark and amount are found when asked for as REMARK and Amount.
		assertEquals("hi", rs.getObject("REMARK"));
		assertEquals(new BigDecimal("12.345"), rs.getObject("Amount"));
	}

	@Test
	void executeReturnsTheResultSetFromItsThread() throws Exception {
		Execute ex = new Execute(DBConnection.getConnection().createStatement(), "select note from legacy_rs where id = 1");
		ex.start();
		ResultSet rs = ex.getResults();
		assertTrue(rs.next());
		// The plain ResultSet from Execute is not wrapped, so the spaces in the note are kept.
		assertEquals("  hi ", rs.getString(1));

		Execute bad = new Execute(DBConnection.getConnection().createStatement(), "select * from legacy_missing");
		bad.start();
		assertNull(bad.getResults());	// the query failed on the worker thread
	}
}
