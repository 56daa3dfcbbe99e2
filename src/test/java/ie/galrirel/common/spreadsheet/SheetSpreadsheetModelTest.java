package ie.galrirel.common.spreadsheet;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class SheetSpreadsheetModelTest {

	@TempDir
	File dir;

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
		r.createCell(0).setCellValue("  A100 ");
		r.createCell(1).setCellValue(12);
		r.createCell(2).setCellValue(3.456);
		r.createCell(3).setCellValue(DUE);
		r.getCell(3).setCellStyle(dateStyle);
		s.createRow(2).createCell(0).setCellValue("B200");
		s.createRow(4).createCell(3).setCellValue("last column only");
		s.createRow(5);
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

		assertEquals(5, m.getColumnCount());	// row number + A..D
		assertEquals("D", m.getColumnName(4));
		assertEquals("1", m.getValueAt(0, 0));
		assertEquals("Plu", m.getValueAt(0, 1));
		assertEquals("A100", m.getStringFromModel(1, 1));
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
}
