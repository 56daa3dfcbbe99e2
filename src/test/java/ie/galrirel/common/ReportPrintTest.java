package ie.galrirel.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ie.galrirel.example.ErrorLogReport;

import java.awt.print.PrinterJob;
import java.io.File;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Job 3: reports printed on the default printer, CUPS-PDF (scripts/setup-db.sh),
 * which writes each job as a PDF to ~/PDF.
 */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
public class ReportPrintTest {

	private static DCSReportJfree8 report(Object message) {
		DCSReportJfree8 r = new ErrorLogReport();
		r.setTableModel(ReportTestSupport.model());
		r.getTableModel().setValueAt(message, 0, 2);
		return r;
	}

	@Test
	void printWithoutDialog() throws Exception {
		List<String> before = ReportTestSupport.spooled();
		assertTrue(report("printed without a dialog").printPDF(false));
		List<File> jobs = ReportTestSupport.printed(before, 1, 60000);
		assertEquals(1, jobs.size());
		String text = ReportTestSupport.pdfText(jobs.get(0));
		assertTrue(text.startsWith("1 pages") && text.contains("7 05/03/2024 printed without a dialog"), text);
	}

	@Test
	void printDialogPrintAndCancel() throws Exception {
		List<String> before = ReportTestSupport.spooled();
		ReportTestSupport.click("Cancel");
		assertFalse(report("cancelled").printPDF(true, PrinterJob.getPrinterJob()));
		ReportTestSupport.click("Print");
		assertTrue(report("printed after the dialog").printPDF(true, PrinterJob.getPrinterJob()));
		List<File> jobs = ReportTestSupport.printed(before, 1, 60000);
		assertEquals(1, jobs.size());
		assertTrue(ReportTestSupport.pdfText(jobs.get(0)).contains("printed after the dialog"));
	}

	@Test
	void printSeveralReportsAfterOneDialog() throws Exception {
		List<String> before = ReportTestSupport.spooled();
		Vector reports = new Vector();
		reports.add(report("first of two"));
		reports.add(report("second of two"));
		ReportTestSupport.click("Print");
		DCSReportJfree8.printPDF(reports);
		List<File> jobs = ReportTestSupport.printed(before, 2, 60000);
		assertEquals(2, jobs.size());
		String text = ReportTestSupport.pdfText(jobs.get(0)) + ReportTestSupport.pdfText(jobs.get(1));
		assertTrue(text.contains("first of two") && text.contains("second of two"), text);
	}
}
