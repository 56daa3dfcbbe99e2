/*
 * Exercises DBTable through Item, a subclass mapped to legacy_item. It covers setters followed by
 * insert, loading by a key map, update, delete, the rule that a keyed load must find exactly one
 * row, how nulls and timestamps read back, rounding to the column's scale, and buildTM. It also
 * checks that DCSUtils.setTableStandards sizes columns from javacolumns rows. connect creates the
 * table, adds the stamp column to an older table, and clears the rows and any javacolumns entries
 * named Legacy….
 */
package ie.galrirel.common;

import static org.junit.jupiter.api.Assertions.*;

import ie.galrirel.JData.Configuration;
import ie.galrirel.JData.DBConnection;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.HashMap;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LegacyDBTableTest {

	/** A row of legacy_item, as an application writes its DBTable subclasses. */
	static class Item extends DBTable {
		Item() {
			super();
		}

		Item(HashMap key) throws DCException {
			super(key);
		}

		Item(HashMap key, boolean acceptFirst) throws DCException {
			super(key, acceptFirst);
		}

		@Override
		protected void setTableName() {
			tableName = "legacy_item";
		}
	}

	@BeforeAll
	static void connect() {
		Configuration.create("config.ini");
		DBConnection.newConnection("POSTGRES");
		DCSUtils.executeStatement("create table if not exists legacy_item (nsuk serial primary key,"
			+ " code varchar(20), descr varchar(60), qty integer, price numeric(10,2), due date)");
		// Adds stamp to a legacy_item table created before the column existed.
		DCSUtils.executeStatement("alter table legacy_item add column if not exists stamp timestamp");
		DCSUtils.executeStatement("delete from legacy_item");
		DCSUtils.executeStatement("delete from javacolumns where name like 'Legacy%'");
	}

	/**
	 * A key map with one column and its value.
	 */
	private static HashMap key(String col, Object value) {
		HashMap k = new HashMap();
		k.put(col, value);
		return k;
	}

	@Test
	void insertLoadUpdateDeleteByKey() throws Exception {
		Item i = new Item();
		i.setString("code", "A100");
		i.setString("descr", "Widget");
		i.setInteger("qty", 5);
		i.setBigDecimal("price", new BigDecimal("2.5"));
		// Dates are set and read back as dd/MM/yyyy strings.
		i.setDate("due", "15/03/2024");
		i.insert();
		// getSerial returns the nsuk the database generated on insert.
		int id = i.getSerial();
		assertTrue(id > 0);

		Item loaded = new Item(key("nsuk", id));
		assertEquals("Widget", loaded.getString("descr"));
		assertEquals(5, loaded.getInt("qty"));
		// The numeric(10,2) column returns 2.50, and BigDecimal equality takes scale into account,
		// so 2.5 would not match.
		assertEquals(new BigDecimal("2.50"), loaded.getBigDecimal("price"));
		assertEquals("15/03/2024", loaded.getString("due"));

		loaded.setString("descr", "Gadget");
		loaded.setDate("due", "01/04/2024");
		loaded.update();
		// Loading by code finds the updated row, and qty, which was not touched, stays 5.
		Item again = new Item(key("code", "A100"));
		assertEquals("Gadget", again.getString("descr"));
		assertEquals("01/04/2024", again.getString("due"));
		assertEquals(5, again.getInt("qty"));

		// delete returns the number of rows removed; loading the deleted key afterwards throws
		// NO_ROWS_RETURNED_ERROR.
		assertEquals(1, again.delete());
		DCException e = assertThrows(DCException.class, () -> new Item(key("nsuk", id)));
		assertTrue(e.getMessage().startsWith("Error " + DCSError.NO_ROWS_RETURNED_ERROR.errorNumber() + ": "
			+ DCSError.NO_ROWS_RETURNED_ERROR.errorText()), e.getMessage());
	}

	@Test
	void aKeyMatchingTwoRowsIsAnErrorUnlessTheFirstIsAccepted() throws Exception {
		// Two rows share code B2: a plain load rejects them, and acceptFirst returns one of them.
		DCSUtils.executeStatement("insert into legacy_item (code, qty) values ('B2', 1), ('B2', 1)");
		DCException e = assertThrows(DCException.class, () -> new Item(key("code", "B2")));
		assertTrue(e.getMessage().contains(DCSError.MORE_THAN_ONE_RETURNED.errorText()));
		assertEquals(1, new Item(key("code", "B2"), true).getInt("qty"));
	}

	@Test
	void nullsTimestampsAndShortColumnNamesReadBack() throws Exception {
		DCSUtils.executeStatement("insert into legacy_item (code, stamp) values ('C3', '2024-03-15 10:20:30')");
		Item i = new Item(key("code", "C3"));
		// A null qty reads back as 0 through both getInt and getShort.
		assertEquals(0, i.getInt("qty"));
		assertEquals(0, i.getShort("qty"));
		// getColumn on the timestamp gives only the date part, 2024-03-15.
		assertEquals("2024-03-15", i.getColumn("stamp"));
		// The price column has scale 2, so 0.285 is held as 0.29.
		i.setDouble("price", 0.285);
		assertEquals(new BigDecimal("0.29"), i.getBigDecimal("price"));

		DCSUtils.executeStatement("insert into legacy_item (code, qty) values ('C3', 4)");
		ResultSet rs = DCSUtils.getRecords("select nsuk as id, descr, qty from legacy_item where code = 'C3' order by nsuk");
		// id and descr are the shown columns, with headers Id and Description, and qty is a shadow
		// column. The null descr in row 0 stays null, and the second C3 row's qty of 4 is read
		// through the shadow values.
		DCSTableModel tm = DBTable.buildTM(rs, new String[] { "id", "descr" }, new String[] { "qty" }, new String[] { "Id", "Description" });
		assertEquals(2, tm.getRowCount());
		assertNull(tm.getValueAt(0, 1));
		assertEquals(4, tm.getShadowValueAt(1, 0));
	}

	@Test
	void tableStandardsSizeColumnsFromJavaColumns() {
		// The javacolumns values give the preferred, maximum and minimum widths checked below:
		// 120, 300 and 40.
		DCSUtils.executeStatement("insert into javacolumns values ('LegacyQty', 120, 300, 40)");
		JTable t = new JTable(new DefaultTableModel(new Object[] { "LegacyQty", "LegacyOther" }, 0) {
			public Class getColumnClass(int c) {
				return c == 0 ? Double.class : String.class;
			}
		});
		DCSUtils.setTableStandards(t);
		TableColumn qty = t.getColumnModel().getColumn(0);
		assertEquals(120, qty.getPreferredWidth());
		assertEquals(300, qty.getMaxWidth());
		assertEquals(40, qty.getMinWidth());
		// The Double column also gets a CellAlignment renderer.
		assertInstanceOf(CellAlignment.class, qty.getCellRenderer());
		TableColumn other = t.getColumnModel().getColumn(1);	// no javacolumns row: left as it is
		// 75 is the default preferred width of a Swing TableColumn, so this column was left
		// unsized.
		assertEquals(75, other.getPreferredWidth());
		assertNull(other.getCellRenderer());
	}
}
