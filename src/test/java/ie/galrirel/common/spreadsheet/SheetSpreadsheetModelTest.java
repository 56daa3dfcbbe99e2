package ie.galrirel.common.spreadsheet;

import static org.junit.jupiter.api.Assertions.*;

import ie.galrirel.JData.DBConnection;
import ie.galrirel.JData.Helper;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class SheetSpreadsheetModelTest {

	@TempDir
	File dir;

	/**
	 * Month 2 is March, because months start at 0.
	 */
	static final Date DUE = new GregorianCalendar(2024, 2, 15).getTime();

	/** Header, two data rows, a gap row, a row filled only in the last column, then blank rows. */
	private String write(String ext) throws Exception {
		Workbook wb = ext.equals("xls") ? new HSSFWorkbook() : new XSSFWorkbook();
		CellStyle dateStyle = wb.createCellStyle();
		dateStyle.setDataFormat(wb.getCreationHelper().createDataFormat().getFormat("dd/mm/yyyy"));
		Sheet s = wb.createSheet("Stock");
		Row h = s.createRow(0);
		h.createCell(0).setCellValue("Plu");
		h.createCell(1).setCellValue("Qty");
		h.createCell(2).setCellValue("Price");
		h.createCell(3).setCellValue("Due");
		Row r = s.createRow(1);
		// The spaces are expected to be trimmed: getStringFromModel gives "A100".
		r.createCell(0).setCellValue("  A100 ");
		r.createCell(1).setCellValue(12);
		// Expected back as the BigDecimal 3.46, rounded to two places.
		r.createCell(2).setCellValue(3.456);
		r.createCell(3).setCellValue(DUE);
		// Without a date format, POI treats the cell as a plain number, not a date.
		r.getCell(3).setCellStyle(dateStyle);
		s.createRow(2).createCell(0).setCellValue("B200");
		// Row 3 is never created and must still be read as an empty row inside the sheet.
		s.createRow(4).createCell(3).setCellValue("last column only");
		s.createRow(5);
		// A row holding only a blank cell still counts as blank and is dropped with row 5.
		s.createRow(6).createCell(1);	// a blank cell
		File f = new File(dir, "stock." + ext);
		try (FileOutputStream out = new FileOutputStream(f)) {
			wb.write(out);
		}
		return f.getPath();
	}

	@ParameterizedTest
	@ValueSource(strings = { "xls", "xlsx" })
	void readsTextNumbersAndDatesIntoColumnsAndDropsTrailingBlankRows(String ext) throws Exception {
		SpreadsheetModel m = new SpreadsheetModel(write(ext));

		// Column 0 holds the row number as text, counting from "1" for sheet row 0.
		assertEquals(5, m.getColumnCount());	// row number + A..D
		assertEquals("D", m.getColumnName(4));
		assertEquals("1", m.getValueAt(0, 0));
		assertEquals("Plu", m.getValueAt(0, 1));
		assertEquals("A100", m.getStringFromModel(1, 1));
		// A whole number comes back as an Integer, not a Double.
		assertEquals(Integer.valueOf(12), m.getValueAt(1, 2));
		assertEquals(new BigDecimal("3.46"), m.getValueAt(1, 3));
		assertEquals(DUE, m.getValueAt(1, 4));
		assertEquals("15/03/2024", m.getStringFromModel(1, 4));
		assertEquals(12, m.getIntFromModel(1, 2));
		assertNull(m.getValueAt(3, 1));	// a gap inside the sheet stays a row
		// the row with a value only in the last column is data; rows 5 and 6 are blank
		assertEquals(5, m.getRowCount());
		assertEquals("last column only", m.getValueAt(4, 4));
	}

	@ParameterizedTest
	@ValueSource(strings = { "xls", "xlsx" })
	void readsNumericFormulasBesideFormulasWithTextOrErrorResults(String ext) throws Exception {
		Workbook wb = ext.equals("xls") ? new HSSFWorkbook() : new XSSFWorkbook();
		Row r = wb.createSheet("Sums").createRow(0);
		// Only the numeric result is read back; the text and error results beside it must not stop
		// the read.
		r.createCell(0).setCellFormula("\"A\"&\"B\"");
		r.createCell(1).setCellFormula("1/0");
		r.createCell(2).setCellFormula("2*3");
		// evaluateAll stores the results in the file, so the reader gets them without evaluating.
		wb.getCreationHelper().createFormulaEvaluator().evaluateAll();
		File f = new File(dir, "sums." + ext);
		try (FileOutputStream out = new FileOutputStream(f)) {
			wb.write(out);
		}
		// Column 3 of the model is sheet column C, after the row number column: 2*3 = 6 as an
		// Integer.
		assertEquals(Integer.valueOf(6), new SpreadsheetModel(f.getPath()).getValueAt(0, 3));
	}

	@Test
	void stockCountSheetsFromTheDatabase() {
		DBConnection.newConnection("POSTGRES");
		// Dropping first clears tables left behind by a run that stopped before its finally.
		Helper.executeUpdate("drop table if exists cumulative_stock_count, product_type");
		Helper.executeUpdate("create table product_type (nsuk integer primary key, plu varchar(10), descr varchar(40), curr_cost_price numeric(10,2))");
		Helper.executeUpdate("create table cumulative_stock_count (product_type integer, stock_count_type integer, zone varchar(10), qty numeric(10,2), stock_count_date date)");
		Helper.executeUpdate("insert into product_type values (1, 'P1', 'Apple', 2.50), (2, 'P2', 'Pear', 1.00)");
		Helper.executeUpdate("insert into cumulative_stock_count values (1, 1, 'Z1', 5, '2024-03-15'), (1, 1, 'Z2', 3, '2024-03-15'),"
			+ " (2, 1, 'Z1', 4, '2024-03-15'), (1, 2, 'Z1', 6, '2024-03-16'), (1, 2, 'Z2', 3, '2024-03-16'), (2, 2, 'Z1', 4, '2024-03-16'),"
			+ " (2, 2, 'Z9', 10, '2024-03-16'), (9, 1, 'Z3', null, '2024-03-15')");
		try {
			// first and second counts summed over the chosen zones only, largest difference first
			SpreadsheetModel m = new SpreadsheetModel(List.of("Z1", "Z2"));
			assertEquals(3, m.getRowCount());
			assertEquals(List.of("P1", "Apple", 8, 9, 1), List.of(m.getValueAt(1, 1), m.getValueAt(1, 2), m.getValueAt(1, 3), m.getValueAt(1, 4), m.getValueAt(1, 5)));
			assertEquals(List.of("P2", "Pear", 4, 4, 0), List.of(m.getValueAt(2, 1), m.getValueAt(2, 2), m.getValueAt(2, 3), m.getValueAt(2, 4), m.getValueAt(2, 5)));
			// a count with no quantity, of a product with no product type
			m = new SpreadsheetModel("Z3", true);
			assertEquals(2, m.getRowCount());
			assertEquals(List.of("Z3", -1, 0), List.of(m.getValueAt(1, 1), m.getValueAt(1, 5), m.getValueAt(1, 6)));
		} finally {
			// Runs even when an assertion fails, so the tables and the connection do not outlive
			// the test.
			Helper.executeUpdate("drop table cumulative_stock_count, product_type");
			DBConnection.close();
		}
	}
}
