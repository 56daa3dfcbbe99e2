/*
 * Saves ErrorLogReport data through DCSReportJfree8 as PDF, as CSV through a file chooser driven
 * from another thread, and as text with a chosen delimiter. Each output is checked against the two
 * fixture rows. It also checks that a report XML that cannot be found is reported when saving, and
 * that setXMLFile refuses a .txt definition.
 */
package ie.galrirel.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ie.galrirel.example.ErrorLogReport;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1 and 4: a report saved as PDF, as CSV and as delimited text. */
public class ReportPdfTest {
	@TempDir
	Path dir;

	@Test
	void savePdfWritesTheModelRows() throws Exception {
		DCSReportJfree8 r = new DCSReportJfree8();
		r.setTableModel(ReportTestSupport.model());
		r.setXMLFile(ReportTestSupport.XML);
		File pdf = dir.resolve("errors.pdf").toFile();
		r.savePDF(pdf.getPath());
		String text = ReportTestSupport.pdfText(pdf);
		// pdfText puts the page count first, so "1 pages" means both rows fit on a single page.
		assertTrue(text.startsWith("1 pages"), text);
		assertTrue(text.contains("7 05/03/2024 disk full on node seven"), text);
		assertTrue(text.contains("8 05/03/2024 printer out of paper"), text);

		// a new model reaches the report built by the first save
		DefaultTableModel next = ReportTestSupport.model();
		// Row 0, column 2 is the message of the first fixture row.
		next.setValueAt("the new rows", 0, 2);
		r.setTableModel(next);
		r.savePDF(pdf.getPath());
		assertTrue(ReportTestSupport.pdfText(pdf).contains("7 05/03/2024 the new rows"));
	}

	@Test
	void missingXmlIsReported() {
		DCSReportJfree8 r = new ErrorLogReport();
		r.setTableModel(ReportTestSupport.model());
		r.setXMLFile("NoSuchReport.xml");
		RuntimeException e = assertThrows(RuntimeException.class, () -> r.savePDF(dir.resolve("x.pdf").toString()));
		assertTrue(e.getMessage().contains("Report XML not found [NoSuchReport.xml]"), e.getMessage());
		// The .txt definition is refused by setXMLFile itself, before any save is attempted.
		assertThrows(RuntimeException.class, () -> r.setXMLFile("report.txt"));
	}

	@Test
	@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void csvFromTheChooserAndDelimitedText() throws Exception {
		// The CSV writes dates as dd/MMM/yyyy, so the expected lines format the fixture day the
		// same way; the month abbreviation depends on the default locale.
		String day = new SimpleDateFormat("dd/MMM/yyyy").format(ReportTestSupport.DAY);
		DCSReportJfree8 r = new ErrorLogReport();
		r.setTableModel(ReportTestSupport.model());
		File chosen = dir.resolve("errors").toFile();
		// The chooser is modal, so the helper thread selects the file and approves the selection
		// once the chooser shows.
		ReportTestSupport.whenShown(JFileChooser.class, c -> true, c -> {
			c.setSelectedFile(chosen);
			c.approveSelection();
		});
		r.saveAsCSV(null);
		// The file was chosen without an extension, and the save appends .csv, as the path read
		// here shows.
		List<String> csv = Files.readAllLines(dir.resolve("errors.csv"));
		assertEquals(List.of("\"id\",\"date_created\",\"message\"", "\"7\",\"" + day + "\",\"disk full on node seven\"",
				"\"8\",\"" + day + "\",\"printer out of paper\""), csv);

		r.setCSVFile(dir.resolve("errors.txt").toString());
		r.generateDelimitedReport(";");
		// Index 2 is the second data row after the header line; the given separator replaces the
		// comma while the values stay quoted.
		assertEquals("\"8\";\"" + day + "\";\"printer out of paper\"", Files.readAllLines(dir.resolve("errors.txt")).get(2));
	}
}
