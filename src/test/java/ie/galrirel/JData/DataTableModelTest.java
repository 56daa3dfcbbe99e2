/*
 * Builds jdata_tm on POSTGRES with three rows, plus two errorloggingservice rows tagged APP, then
 * checks Helper's converters. ResultSets and lists become DCSTableModels with visible and shadow
 * columns: a "<BD2>" prefix gives a BigDecimal column with two decimals, and "<M>" calls a method
 * on each business object. It also checks the row cap, combo models, group totals from
 * sumTableModel, sumTableModel2 and appendAndGroupModel, and some plain DCSTableModel behaviour.
 * The last test switches to MariaDB to count open statements, then returns to POSTGRES so that
 * tearDown runs on the right database.
 */
package ie.galrirel.JData;

import static org.junit.jupiter.api.Assertions.*;

import ie.galrirel.common.DCSComboBoxModel;
import ie.galrirel.common.DCSTableModel;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 5: queries to DCSTableModels (with shadow columns), combo models and group totals, on PostgreSQL. */
class DataTableModelTest {

	/**
	 * Unique per run, so tearDown deletes only this class's log rows.
	 */
	private static final String APP = "jdata-tm-" + System.nanoTime();

	@BeforeAll
	static void setUp() throws Exception {
		DBConnection.newConnection("POSTGRES");
		Helper.executeUpdate("drop table if exists jdata_tm");
		Helper.executeUpdate("create table jdata_tm (id integer primary key, grp varchar(10), name varchar(10), qty integer, amount numeric(10,2), rate double precision)");
		// executeUpdate returns the number of affected rows, here 3 from one multi-row insert.
		assertEquals(3, Helper.executeUpdate("insert into jdata_tm values (1, 'a', 'p', 1, 1.50, 0.29), (2, 'a', 'q', 2, 2.25, 1.13), (3, 'b', 'r', 5, 10.00, 0)"));
		for (String platform : new String[] { "x", "y" }) {
			ErrorLoggingServiceDAO e = new ErrorLoggingServiceDAO();
			e.setApplicationName(APP);
			e.setPlatform(platform);
			e.save();
		}
	}

	@AfterAll
	static void tearDown() {
		Helper.executeUpdate("drop table if exists jdata_tm");
		Helper.executeUpdate("delete from errorloggingservice where application_name = '" + APP + "'");
		DBConnection.close();
	}

	@Test
	void resultSetToTableModelWithShadowsMaxRowsAndGroupTotals() throws Exception {
		ResultSet rs = Helper.executeQuery("select * from jdata_tm order by id");
		// The arrays are the visible columns, the shadow columns and the headers, in that order.
		DCSTableModel tm = Helper.buildTM(rs, new String[] { "grp", "name", "qty", "<BD2>amount" }, new String[] { "id" },
				new String[] { "Group", "Name", "Qty", "Amount" });
		Helper.killResultSetandStatement(rs);
		assertEquals(3, tm.getRowCount());
		assertEquals(Integer.class, tm.getColumnClass(2));
		assertEquals(BigDecimal.class, tm.getColumnClass(3));
		assertEquals("b", tm.getValueAt(2, 0));
		// Shadow column 0 holds the id: view row 2 is group "b" with id 3.
		assertEquals(3, tm.getShadowValueAt(2, 0));

		// Groups on column 0 and appends one row per group with "Total" in column 1: group a sums
		// qty 1+2=3 and amount 1.50+2.25=3.75, group b sums 5 and 10.00. The model grows from 3
		// rows to 5, with the totals at rows 3 and 4 as two-decimal BigDecimals.
		Helper.sumTableModel(tm, 0, 1, "Total", null);
		assertEquals(5, tm.getRowCount());
		assertArrayEquals(new Object[] { "a", "Total", new BigDecimal("3.00"), new BigDecimal("3.75") }, ((java.util.Vector) tm.getDataVector().get(3)).toArray());
		assertArrayEquals(new Object[] { "b", "Total", new BigDecimal("5.00"), new BigDecimal("10.00") }, ((java.util.Vector) tm.getDataVector().get(4)).toArray());

		// With a cap of 2, the next buildTM reads only the first two of the three rows.
		Helper.setMaxTableRows(2);
		rs = Helper.executeQuery("select * from jdata_tm order by id");
		tm = Helper.buildTM(rs, new String[] { "grp", "<BD2>rate" }, new String[0], new String[] { "Group", "Rate" });
		assertEquals(2, tm.getRowCount());
		// doubles under <BD2> round to the nearest cent
		assertEquals(new BigDecimal("0.29"), tm.getValueAt(0, 1));
		assertEquals(new BigDecimal("1.13"), tm.getValueAt(1, 1));
		Helper.killResultSetandStatement(rs);

		// The arguments are the displayed column and the shadow column; the descending order puts
		// id 3 ("b") at index 0.
		DCSComboBoxModel combo = Helper.buildDCSComboFromSQL("select grp, id from jdata_tm order by id desc", "grp", "id");
		assertEquals(3, combo.getSize());
		assertEquals("b", combo.getElementAt(0));
		assertEquals(3, combo.getShadow(0));
	}

	@Test
	void columnsAddedToAnEmptyModelKeepTheirClasses() {
		// An empty model must keep the class given for each added column.
		DCSTableModel tm = new DCSTableModel();
		tm.addColumn("Name", String.class);
		tm.addColumn("Qty", Integer.class);
		assertEquals(String.class, tm.getColumnClass(0));
		assertEquals(Integer.class, tm.getColumnClass(1));
		assertFalse(tm.isCellEditable(0, 1));
	}

	@Test
	void rowsOfAModelWithoutShadowsAreCheckedRemovedAndReordered() throws Exception {
		DCSTableModel tm = new DCSTableModel();
		tm.addColumn("Name", String.class);
		// With type checking on, each added row is checked against the column classes.
		tm.setCheckTypes(true);
		for (String s : new String[] { "a", "b", "c" })
			tm.addDataRow(new Object[] { s });
		tm.removeDataRow(1);
		// reorder runs on the event thread; once "b" is removed the model is [a, c], and moving
		// row 0 to 1 gives [c, a].
		SwingUtilities.invokeAndWait(() -> tm.reorder(0, 1));
		assertEquals("c", tm.getValueAt(0, 0));
		assertEquals("a", tm.getValueAt(1, 0));
	}

	@Test
	void businessObjectsToTableModelWithTheObjectAsShadow() {
		String sql = "select * from errorloggingservice where application_name = '" + APP + "' order by platform";
		ResultSet rs = Helper.executeQuery(sql);
		// "<M>getId" fills the column by calling getId on each DAO, and each row's DAO is the
		// shadow of column 0.
		DCSTableModel tm = Helper.buildTM2(rs, new String[] { "platform", "<M>getId" }, ErrorLoggingServiceDAO.getET(),
				new String[] { "Platform", "Id" });
		Helper.killResultSetandStatement(rs);
		assertEquals(2, tm.getRowCount());
		ErrorLoggingServiceDAO first = (ErrorLoggingServiceDAO) tm.getShadowValueAt(0, 0);
		assertEquals("x", first.getPlatform());
		assertEquals(first.getId(), tm.getValueAt(0, 1));

		List list = ErrorLoggingServiceDAO.getET().buildListFromSQL(sql);
		// Given a list, the column classes come from the EntityTable's metadata: String for
		// platform and Integer for id.
		tm = Helper.buildTM(list, new String[] { "platform", "id" }, new String[] { "Platform", "Id" }, ErrorLoggingServiceDAO.getET());
		assertEquals(String.class, tm.getColumnClass(0));
		assertEquals(Integer.class, tm.getColumnClass(1));
		assertEquals("y", tm.getValueAt(1, 0));
		// The shadow is the list's own element, not a copy of it.
		assertSame(list.get(1), tm.getShadowValueAt(1, 0));
	}

	@Test
	void groupTotalsKeepFractionsAndAppendSumsEveryAddOnRow() {
		DCSTableModel tm = new DCSTableModel(new String[] { "Group", "Name", "Rate" }, new Class[] { String.class, String.class, Double.class });
		tm.addDataRow(new Object[] { "a", "p", 0.1 });
		tm.addDataRow(new Object[] { "a", "q", 0.2f });
		// A double 0.1 plus a float 0.2 must sum to exactly 0.3, with no binary rounding residue.
		assertEquals(new BigDecimal("0.3"), Helper.sumTMColumn(tm, 2));
		// Group a gains a total row at index 2 with 0.30.
		Helper.sumTableModel(tm, 0, 1, "Total", null);
		assertEquals(new BigDecimal("0.30"), tm.getValueAt(2, 2));
		// Row 0 ends up holding 0.60, which is 0.1 + 0.2 + 0.30: the total row added just above is
		// counted too.
		Helper.sumTableModel2(tm, new int[] { 0 });
		assertEquals(new BigDecimal("0.60"), tm.getValueAt(0, 2));

		DCSTableModel orig = new DCSTableModel(new String[] { "Group", "Qty" }, new Class[] { String.class, Integer.class });
		orig.addDataRow(new Object[] { "a", 1 });
		DCSTableModel addOn = new DCSTableModel(new String[] { "Group", "Qty" }, new Class[] { String.class, Integer.class });
		addOn.addDataRow(new Object[] { "b", 5 });
		addOn.addDataRow(new Object[] { "a", 2 });
		addOn.addDataRow(new Object[] { "b", 4 });
		// Groups on column 0: group a merges 1 with 2 into 3, and group b merges 5 with 4 into 9,
		// in orig only; addOn keeps its own rows.
		Helper.appendAndGroupModel(orig, addOn, "0", "");
		assertEquals(2, orig.getRowCount());
		assertEquals(3, orig.getValueAt(0, 1));
		assertEquals(9, orig.getValueAt(1, 1));
		assertEquals(5, addOn.getValueAt(0, 1));
	}

	@Test
	void rawUpdatesCloseTheirStatements() throws Exception {
		// MariaDB's connector can report its count of active statements; the finally block
		// switches back to POSTGRES for the rest of the class.
		DBConnection.newConnection("MARIADB");
		try {
			com.mysql.cj.jdbc.JdbcConnection con = DBConnection.getConnection().unwrap(com.mysql.cj.jdbc.JdbcConnection.class);
			int open = con.getActiveStatementCount();
			Helper.executeUpdate("create temporary table jdata_tm_tmp (id integer)");
			// The failing insert must release its statement too, so the count stays as it was
			// before both updates.
			assertThrows(RuntimeException.class, () -> Helper.executeUpdate("insert into jdata_tm_none values (1)"));
			assertEquals(open, con.getActiveStatementCount());
		} finally {
			DBConnection.newConnection("POSTGRES");
		}
	}
}
